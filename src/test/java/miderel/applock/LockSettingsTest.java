/*
 * Robolectric tests work the app-lock settings screen through its rows and dialogs, then check the
 * effects on shared preferences, scheduled alarms, the polling service and the lock screens it
 * starts. setUp registers a home activity and an installed notes package and marks notes as
 * locked. settings() builds a fresh settings activity, and choose() clicks a row and picks one
 * item from the dialog it opens. unlockedNotes() runs single polls of the service by hand with
 * notes in front, then lets notes through, and the relock tests start from there. The relock
 * assertions read the static lockedPackages set on the service class.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import renlevio.galleryvault.calculatorvault.R;

@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    /**
     * Both fields are assigned again by setUp before each test; prefs is the default shared
     * preferences that the settings screen's choices are read back from.
     */
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The home resolve entry and the notes package must be registered before any screen or
        // service queries the package manager; lock state 1 is the state under which a poll shows
        // the lock over notes.
        installHome();
        install("org.example.notes", "Notes");
        new AppLockManager(app).updateLockState("org.example.notes", 1);
    }

    Activity settings() {
        // setup() takes the activity through create, start and resume, so the rows exist and their
        // click listeners are set before a test clicks them.
        return Robolectric.buildActivity(RenleVioApplockSettingActivity.class).setup().get();
    }

    /**
     * Item indexes start at 0 and follow the dialog's list order; idling the main looper
     * afterwards lets the dialog's click handling and any work it posts finish before the caller
     * asserts.
     */
    void choose(Activity settings, int row, int item) {
        settings.findViewById(row).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The polling service shows the lock over the app, which is then let through. */
    RenleVioMyAppLockService unlockedNotes() {
        // Cancelling the timer right away means only the explicit pollTask.run() calls poll, so
        // each test decides exactly when and how often the service looks at the foreground app.
        RenleVioMyAppLockService service = Robolectric.buildService(RenleVioMyAppLockService.class).create().get();
        service.pollTimer.cancel();
        bringToFront("org.example.notes");
        service.pollTask.run();
        // The first poll with notes in front must start the lock screen activity.
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // The REMOVE_APP_ACTION broadcast carries the package under the packName extra; once the
        // looper is idled, notes is no longer in lockedPackages.
        app.sendBroadcast(new Intent(AppUtils.REMOVE_APP_ACTION).putExtra("packName", "org.example.notes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
        return service;
    }

    @Test
    public void relockAtOnceOnGoingHome() {
        // No relock choice is made here, so the default behaviour applies: a single poll with home
        // in front puts notes back into lockedPackages.
        RenleVioMyAppLockService service = unlockedNotes();
        bringToFront(HOME);
        service.pollTask.run();
        assertTrue(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
    }

    @Test
    public void relockAfterScreenOff() {
        Activity settings = settings();
        // Item 1 of the relock dialog must store immediately as false. The default of true passed
        // to getBoolean makes the assertion fail if the key was never written.
        choose(settings, R.id.rlRelock, 1);
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", ((TextView) settings.findViewById(R.id.tvImmediately)).getText().toString());

        RenleVioMyAppLockService service = unlockedNotes();
        bringToFront(HOME);
        // Going home alone no longer relocks under this setting.
        service.pollTask.run();
        assertFalse(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
        // Once the power manager reports the screen as not interactive, the next poll relocks
        // notes.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        service.pollTask.run();
        assertTrue(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
    }

    @Test
    public void freezeForAnHourThenTheAlarmTurnsLockingBackOn() {
        Activity settings = settings();
        // now is read before the choice is made, so the alarm time can be checked against it with
        // a tolerance of 1000 ms.
        long now = System.currentTimeMillis();
        // Item 1 of the freeze dialog is the one-hour choice, so the alarm is expected at now +
        // 3600000 ms (60 × 60 × 1000).
        choose(settings, R.id.rlFreeze, 1);
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertTrue(((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 3600000, alarm.triggerAtTime, 1000);

        // Firing the alarm by hand and idling runs whatever receives it. The test then expects
        // isFrozen cleared, startApplock set, and the polling service started again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(RenleVioMyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void enableAgainCancelsTheFreezeAlarm() {
        Activity settings = settings();
        // Item 3 freezes and schedules an alarm; choosing item 0 afterwards must clear isFrozen
        // and leave no alarm scheduled at all.
        choose(settings, R.id.rlFreeze, 3);
        choose(settings, R.id.rlFreeze, 0);
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    /**
     * KeyClicks replaces the audio manager's shadow for this test only, so key-click sounds can be
     * counted.
     */
    @Test
    @Config(shadows = KeyClicks.class)
    public void switchesLastAndReachTheLockScreens() {
        Activity settings = settings();
        settings.findViewById(R.id.rl_stealth).performClick();
        settings.findViewById(R.id.rlSound).performClick();
        settings.findViewById(R.id.rlVib).performClick();
        // Each click flips a switch. A second activity built afterwards reads the stored values
        // back: stealth and vibration end up on, and sound, which starts on, ends up off.
        Activity again = settings();
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.stealth_btn)).isChecked());
        assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.sound_btn)).isChecked());
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.vib_btn)).isChecked());

        prefs.edit().putBoolean("isPattern", true).commit();
        RenleVioMyAppLockService service = Robolectric.buildService(RenleVioMyAppLockService.class).create().get();
        service.pollTimer.cancel();
        bringToFront("org.example.notes");
        service.pollTask.run();
        // The intent for the lock screen that the poll starts must carry isStealthMode true, taken
        // from the saved stealth switch.
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("isStealthMode", false));

        // sound off, vibration on: the passcode lock is silent and vibrates on a wrong passcode
        KeyClicks.count = 0;
        // 9999 differs from the stored 1234 in every digit, so the full four-key entry is a wrong
        // passcode.
        prefs.edit().putString("password", "1234").commit();
        tapDigits(Robolectric.buildActivity(RenleVioAppLockActivity.class).setup().get(), "9999");
        assertEquals(0, KeyClicks.count);
        // 100 is the length in milliseconds of the last vibration the shadow vibrator received.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void lockNewAppsAndUninstallProtection() {
        Activity settings = settings();
        settings.findViewById(R.id.rlLockNew).performClick();
        settings.findViewById(R.id.rlUninstallProtection).performClick();
        // Turning on uninstall protection puts the system package installer's package into the
        // locked list.
        assertTrue(new AppLockManager(app).getLockedPackages().contains("com.google.android.packageinstaller"));

        // Robolectric registers manifest receivers without their data scheme: hand the system's broadcast on as it would.
        new RenleVioAppReciever().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.fresh")));
        // With lock-new on, a PACKAGE_ADDED broadcast for a new package adds it to the locked
        // list, and PACKAGE_REMOVED for the same package takes it out again.
        assertTrue(new AppLockManager(app).getLockedPackages().contains("org.example.fresh"));
        new RenleVioAppReciever().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.fresh")));
        assertFalse(new AppLockManager(app).getLockedPackages().contains("org.example.fresh"));
    }
}
