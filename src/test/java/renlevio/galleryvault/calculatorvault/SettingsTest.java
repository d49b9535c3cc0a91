/*
 * Exercises the vault's settings screen under Robolectric and reads each choice back where the app
 * uses it: the calculator, the image viewer, the sensor listener and the uninstall protection
 * screen. settings opens the calculator with passcode 1234, enters it, builds the vault and taps
 * its settings row. checked reads a switch, and okay accepts the latest alert dialog. Face-down
 * uses a shadowed accelerometer, fingerprint uses a shadowed keyguard and fingerprint manager, and
 * uninstall protection uses the shadowed device policy manager.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.calculator;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.next;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.prefs;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.press;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.shown;
import static renlevio.galleryvault.calculatorvault.FirstRunTest.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioApplockSettingActivity;
import renlevio.deviceadmin.MyAdmin;

/** The settings screen reached from the vault, each row read back where the app reads it, and uninstall protection. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens the vault with the passcode and taps its settings button. */
    static RenleVioSettingActivity settings() {
        // The calculator is prepared with 1234 and the same digits are pressed, so the next
        // started activity is the vault.
        MideRelActivity calc = calculator("1234");
        press(calc, "1234");
        Activity vault = Robolectric.buildActivity(RenleVioMainActivity.class, shadowOf(calc).getNextStartedActivity()).setup().get();
        vault.findViewById(R.id.rlSetting).performClick();
        Intent open = shadowOf(vault).getNextStartedActivity();
        return Robolectric.buildActivity(RenleVioSettingActivity.class, open).setup().get();
    }

    static boolean checked(Activity a, int id) {
        // The view must implement Checkable, such as a switch or check box, or the cast throws.
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    static void okay() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceDownAndItsActionCloseOrWebsite() {
        // The accelerometer is added to the shadow sensor manager before settings opens, so the
        // face-down switch finds a sensor to register with.
        ShadowSensorManager sensors = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        RenleVioSettingActivity s = settings();
        s.findViewById(R.id.rlFaceDown).performClick();
        assertTrue(checked(s, R.id.face_btn));
        assertTrue(prefs().getBoolean("faceDown", false));

        s.findViewById(R.id.rlFaceDownAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 2 of the action list is the website choice, which opens a second dialog holding an
        // EditText for the address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog web = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(web).getView()).setText("example.org");
        web.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, prefs().getInt("selectedPos", 0));
        assertEquals(s.getString(R.string.action_website) + "http://example.org", shown(s, R.id.tvFDAction));

        // A z value of -9.5 counts as lying face down; with the website choice stored, it starts a
        // view of that address.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.5f}).build());
        assertEquals("http://example.org", shadowOf(s).getNextStartedActivity().getDataString());
        s.onStop(); // Settings closes: the listener the switch registered goes with it
        assertTrue(sensors.getListeners().isEmpty());

        // The new screen is built without going through the vault; the faceDown preference stored
        // above stays on.
        s = Robolectric.buildActivity(RenleVioSettingActivity.class).setup().get();
        s.findViewById(R.id.rlFaceDownAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the other-app choice; its dialog lists apps in lvApp, and the shadow must
        // populate the items before one can be clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        shadowOf(apps).populateItems();
        shadowOf(apps).performItemClick(0);
        // Row 0 is this app itself, stored as Package_Name and shown with the label Calculator.
        assertEquals(s.getPackageName(), prefs().getString("Package_Name", null));
        assertEquals(s.getString(R.string.action_another_app) + "Calculator", shown(s, R.id.tvFDAction));
        s.findViewById(R.id.rlFaceDownAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The default passed here is 2, so reading 0 shows the tap on item 0 stored it.
        assertEquals(0, prefs().getInt("selectedPos", 2));
        // Face up at +9.8 starts nothing, while face down at -9.5 with item 0 chosen goes to the
        // home screen.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        assertEquals(null, next(s));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.5f}).build());
        assertTrue(shadowOf(s).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        s = Robolectric.buildActivity(RenleVioSettingActivity.class).setup().get();
        s.findViewById(R.id.rlFaceDown).performClick(); // turned off: lying face down does nothing
        assertFalse(prefs().getBoolean("faceDown", true));
        // With the switch off, the same face-down event starts nothing.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.5f}).build());
        assertEquals(null, next(s));
    }

    @Test
    public void switchesHintRateAndAppLockRowsAreReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        // A secure keyguard and a fingerprint manager with hardware and one enrolled print are set
        // up so the fingerprint row can turn on.
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        RenleVioSettingActivity s = settings();
        // Each of the three rows is tapped once, and all three must end up checked.
        for (int row : new int[]{R.id.rlEqual, R.id.rlFingerMode, R.id.rlNightMode})
            s.findViewById(row).performClick();
        assertTrue(checked(s, R.id.equal_btn) && checked(s, R.id.finger_btn) && checked(s, R.id.night_btn));
        assertTrue(prefs().getBoolean("isFinger", false));
        // needEqual on a freshly built calculator shows that the equal-sign choice was stored.
        assertTrue(calculator("1234").needEqual);

        // a restart forgets the statics: the calculator loads night mode for the screens after it
        AppUtils.nightMode = false;
        calculator("1234");
        // The protection screen must show viewNightMode because night mode was loaded again by the
        // calculator.
        Activity protection = Robolectric.buildActivity(RenleVioUninstallProtectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, protection.findViewById(R.id.viewNightMode).getVisibility());

        s.findViewById(R.id.rlHint).performClick();
        // The hint dialog must show 1223334444, the same input FirstRunTest enters on the
        // calculator to start the reset.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1223334444"));
        s.findViewById(R.id.rl_rateApp).performClick();
        // The rate row opens an address that ends in id= followed by this package name.
        assertTrue(shadowOf(s).getNextStartedActivity().getDataString().endsWith("id=" + s.getPackageName()));
        s.findViewById(R.id.btnApplocksettings).performClick();
        assertEquals(RenleVioApplockSettingActivity.class.getName(), next(s));
    }

    @Test
    public void intervalIsShownAndDrivesTheSlideshowInSeconds() {
        RenleVioSettingActivity s = settings();
        // 2 sec is shown before any choice is made.
        assertEquals("2 sec", shown(s, R.id.tvIntervalTime));
        s.findViewById(R.id.rl_interval).performClick();
        // Item 2 of the interval list is 4 sec, stored as 4 under interval.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("4 sec", shown(s, R.id.tvIntervalTime));
        assertEquals(4, prefs().getInt("interval", 0));
        RenleVioViewImageActivity viewer = Robolectric.buildActivity(RenleVioViewImageActivity.class, new Intent()).setup().get();
        // The stored 4 seconds must reach the viewer as 4000 milliseconds.
        assertEquals(4000, viewer.intervalMillis);
    }

    @Test
    public void changePasscodeAndRecoveryEmailRows() {
        RenleVioSettingActivity s = settings();
        s.findViewById(R.id.rl_changePassword).performClick();
        Intent change = shadowOf(s).getNextStartedActivity();
        RenleVioChangePasscodeActivity c = Robolectric.buildActivity(RenleVioChangePasscodeActivity.class, change).setup().get();
        // A wrong old passcode, 9999 against 1234, must keep the screen open; only the right one
        // saves.
        type(c, R.id.etOldPasscode, "9999");
        type(c, R.id.etNewPasscode, "5678");
        type(c, R.id.etRepeatPasscode, "5678");
        c.findViewById(R.id.btnSavePasscode).performClick();
        assertFalse(c.isFinishing());
        type(c, R.id.etOldPasscode, "1234");
        c.findViewById(R.id.btnSavePasscode).performClick();
        assertTrue(c.isFinishing());
        // A new calculator reads the changed passcode: 1234 now opens nothing and 5678 opens the
        // vault.
        MideRelActivity calc = Robolectric.buildActivity(MideRelActivity.class).setup().get();
        press(calc, "1234");
        assertEquals(null, next(calc));
        press(calc, "C5678");
        assertEquals(RenleVioMainActivity.class.getName(), next(calc));

        s.findViewById(R.id.rl_recovery).performClick();
        // The email screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent email = shadowOf(s).getNextStartedActivityForResult().intent;
        RenleVioSetEmailActivity e = Robolectric.buildActivity(RenleVioSetEmailActivity.class, email).setup().get();
        // A value that is not in mail format is refused, and the screen stays open.
        type(e, R.id.etRecoveryEmail, "not a mail");
        e.findViewById(R.id.btnSaveEmail).performClick();
        assertFalse(e.isFinishing());
        type(e, R.id.etRecoveryEmail, "me@example.org");
        e.findViewById(R.id.btnSaveEmail).performClick();
        // The result is passed back by hand so that settings can show the saved address in
        // textView5.
        shadowOf(s).receiveResult(email, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("me@example.org", shown(s, R.id.textView5));
    }

    @Test
    public void uninstallProtectionAsksForDeviceAdminAndRemovesIt() {
        RenleVioSettingActivity s = settings();
        s.findViewById(R.id.rl_uninstall_protection).performClick();
        Activity p = Robolectric.buildActivity(RenleVioUninstallProtectionActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        DevicePolicyManager dpm = (DevicePolicyManager) p.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(p, MyAdmin.class);
        // Both description texts must be non-empty before anything is tapped.
        assertFalse(shown(p, R.id.textView2).isEmpty() || shown(p, R.id.textView4).isEmpty());

        p.findViewById(R.id.rlstart).performClick();
        // Tapping start shows a dialog, and accepting it starts the device-admin request for
        // MyAdmin.
        okay();
        Intent ask = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // A cancelled request leaves the toggle off.
        shadowOf(p).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(checked(p, R.id.uninstall_toggle));

        p.findViewById(R.id.rlstart).performClick();
        okay();
        ask = shadowOf(p).getNextStartedActivityForResult().intent;
        // The admin is marked active in the shadow before RESULT_OK arrives, so the screen finds
        // it active when it checks.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(p).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(checked(p, R.id.uninstall_toggle) && prefs().getBoolean("uninstall", false));

        // A third tap with protection on removes the admin and clears uninstall, and no dialog is
        // accepted first.
        p.findViewById(R.id.rlstart).performClick();
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(prefs().getBoolean("uninstall", true));
    }
}
