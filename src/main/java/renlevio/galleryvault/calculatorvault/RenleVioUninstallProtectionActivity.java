/*
 * Switches uninstall protection on and off. The switch state is saved as the boolean uninstall;
 * turning it on explains the feature and then asks the system to activate the device admin
 * component, and turning it off removes that admin. When the faceDown preference is set, an
 * accelerometer listener runs while the screen is shown. The first time the device lies face down,
 * it opens the home screen, a stored app or a stored URL, according to the saved choice. On stop,
 * a one-off timer task closes this screen and two others when a call is ringing, another app is in
 * front, or the screen is off.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import renlevio.deviceadmin.MyAdmin;
import miderel.applock.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioUninstallProtectionActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set once the face-down action has run and never cleared in this class, so the action fires
     * at most once per activity instance.
     */
    boolean faceDownTriggered;

    ComponentName adminComponent;

    DevicePolicyManager devicePolicyManager;

    PowerManager powerManager;

    TelephonyManager telephonyManager;

    Sensor accelerometer;

    SensorManager sensorManager;

    // Set while the device admin request screen is shown
    boolean requestingAdmin;

    /**
     * Chooses the face-down action, read from selectedPos: 0 opens the home screen, 1 the stored
     * app, 2 the stored URL. Any other value does nothing.
     */
    public int selectedAction;

    /**
     * A single listener instance, so the same object that is registered is the one unregistered in
     * onStop.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();

    SwitchCompat protectionSwitch;

    String url;

    SharedPreferences.Editor prefsEditor;

    SharedPreferences prefs;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // sensorManager is only created in onCreate when faceDown is on. Otherwise the null check
        // skips registration, and the catch ignores any failure.
        try {
            SensorManager sensorManager = this.sensorManager;
            if (sensorManager != null) {
                sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception unused) {
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            SensorManager sensorManager = this.sensorManager;
            if (sensorManager != null) {
                // Unregistering happens in onStop rather than onPause, so sensing continues while
                // the screen is only partly covered.
                sensorManager.unregisterListener(this.sensorListener);
            }
        } catch (Exception unused) {
        }
        if (this.telephonyManager != null) {
            // ProtectionCheckTask runs once, one second after the stop, on the Timer's own thread
            // rather than the UI thread.
            new Timer().schedule(new ProtectionCheckTask(), 1000);
        }
        super.onStop();
    }

    /**
     * Marks the admin request as open, so ProtectionCheckTask does not close the screens while the
     * system admin screen is in front. onActivityResult and onStart clear the flag. Request code 1
     * ties the answer to onActivityResult.
     */
    private void requestDeviceAdmin() {
        this.requestingAdmin = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, this.adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Admin Permissions need to Prevent application from Uninstallation and disable Applock.");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result closes the admin request. If the user declines code 1, the switch is turned
        // off, which runs onCheckedChanged again; that stores uninstall as false and calls
        // removeActiveAdmin.
        this.requestingAdmin = false;
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Without permission Protection will not work", Toast.LENGTH_LONG).show();
            this.protectionSwitch.setChecked(false);
        }
    }

    /**
     * Only the uninstall switch is handled. The preference is saved before the admin is granted,
     * so uninstall is true while the dialog and admin screen are showing. Declining later resets
     * it through the switch. Turning the switch off removes the admin directly, without a dialog.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() != R.id.uninstall_toggle) {
            return;
        }
        this.prefsEditor.putBoolean("uninstall", isChecked);
        this.prefsEditor.commit();
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("Information");
            builder.setMessage("By Start Protection, You will be asked to activate Device Administrator Permission for this app. CalculatorVault App uses device administrator permission for prevention of accidentaly Uninstallation and nothing else. To Uninstall this app you need to deactivate device administrator. You can easily deactivate by Turning off Start Protection from the app or you can go to Settings->Security->Device Administrators from your phone anytime.");
            builder.setPositiveButton("OK", new DialogOkListener());
            // Dismissing the dialog by back or an outside touch turns the switch back off, which
            // saves false and removes the admin.
            builder.setOnCancelListener(new DialogCancelListener());
            builder.create().show();
            return;
        }
        this.devicePolicyManager.removeActiveAdmin(this.adminComponent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_uninstall_protection);
        AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));
        findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        findViewById(R.id.rlstart).setOnClickListener(new ToggleClickListener());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = this.prefs.edit();
        this.devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        this.adminComponent = new ComponentName(this, MyAdmin.class);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.protectionSwitch = (SwitchCompat) findViewById(R.id.uninstall_toggle);

        // The saved state is applied before the listener is attached, so restoring it does not
        // reopen the dialog or remove the admin.
        this.protectionSwitch.setChecked(this.prefs.getBoolean("uninstall", false));
        this.protectionSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        TextView tvHead = (TextView) findViewById(R.id.textView1);
        TextView tvDes1 = findViewById(R.id.textView2);
        TextView tvAction = findViewById(R.id.textView3);
        TextView tvNote = findViewById(R.id.textView4);
        tvHead.setTypeface(AppUtils.typeface);
        tvDes1.setTypeface(AppUtils.typeface);
        tvAction.setTypeface(AppUtils.typeface);
        tvNote.setTypeface(AppUtils.typeface);
        try {
            // The sensor is set up only when faceDown is enabled. On a device with no
            // accelerometer, get(0) throws, and the empty catch skips registration here.
            if (this.prefs.getBoolean("faceDown", false)) {
                this.selectedAction = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                List sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                this.accelerometer = (Sensor) sensorList.get(0);
                this.sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning to this screen, including from the admin screen, clears the flag.
        this.requestingAdmin = false;
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            RenleVioUninstallProtectionActivity.this.onBackPressed();
        }
    }

    /**
     * Tapping the whole row flips the switch, which then goes through onCheckedChanged just like a
     * direct tap.
     */
    class ToggleClickListener implements View.OnClickListener {
        ToggleClickListener() {
        }

        @Override
        public void onClick(View view) {
            SwitchCompat toggle = RenleVioUninstallProtectionActivity.this.protectionSwitch;
            toggle.setChecked(!toggle.isChecked());
        }
    }

    class DialogOkListener implements DialogInterface.OnClickListener {
        DialogOkListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            RenleVioUninstallProtectionActivity.this.requestDeviceAdmin();
        }
    }

    class DialogCancelListener implements DialogInterface.OnCancelListener {
        DialogCancelListener() {
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            RenleVioUninstallProtectionActivity.this.protectionSwitch.setChecked(false);
        }
    }

    class FaceDownSensorListener implements SensorEventListener {
        FaceDownSensorListener() {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                float z = sensorEvent.values[2];
                // Z-axis gravity between -10 and -9 means the device lies face down
                if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f && !RenleVioUninstallProtectionActivity.this.faceDownTriggered) {
                    RenleVioUninstallProtectionActivity.this.faceDownTriggered = true;
                    // Package_Name and URL_Name are read at trigger time, not in onCreate. If
                    // URL_Name is missing, Uri.parse receives null and throws, and the catch below
                    // swallows it.
                    if (RenleVioUninstallProtectionActivity.this.selectedAction == 1) {
                        AppUtils.launchApp(RenleVioUninstallProtectionActivity.this.getApplicationContext(), RenleVioUninstallProtectionActivity.this.getPackageManager(), RenleVioUninstallProtectionActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (RenleVioUninstallProtectionActivity.this.selectedAction == 2) {
                        RenleVioUninstallProtectionActivity.this.url = RenleVioUninstallProtectionActivity.this.prefs.getString("URL_Name", null);
                        RenleVioUninstallProtectionActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RenleVioUninstallProtectionActivity.this.url)));
                    }
                    if (RenleVioUninstallProtectionActivity.this.selectedAction == 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RenleVioUninstallProtectionActivity.this.startActivity(intent);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Closes RenleVioMainActivity.instance, RenleVioSettingActivity._instance and this screen.
     * Each finish call goes through a static reference; if one is null, the exception ends the
     * whole pass in the empty catch, skipping the remaining finishes and the screen-off check.
     */
    class ProtectionCheckTask extends TimerTask {
        ProtectionCheckTask() {
        }

        @Override
        public void run() {
            try {
                // Closes the three screens when a call is ringing or the foreground package is not
                // this app. This is skipped while requestingAdmin is true.
                if ((AppUtils.isPhoneRinging(RenleVioUninstallProtectionActivity.this.telephonyManager) || !AppUtils.getForegroundPackageName(RenleVioUninstallProtectionActivity.this.getApplicationContext()).equals(RenleVioUninstallProtectionActivity.this.getPackageName())) && !RenleVioUninstallProtectionActivity.this.requestingAdmin) {
                    RenleVioMainActivity.instance.finish();
                    RenleVioSettingActivity._instance.finish();
                    RenleVioUninstallProtectionActivity.this.finish();
                }
                // This check ignores requestingAdmin. A screen that is off first starts
                // MideRelActivity and then closes the three screens. Both checks can fire in the
                // same pass.
                if (!AppUtils.isScreenOn(RenleVioUninstallProtectionActivity.this.powerManager)) {
                    RenleVioUninstallProtectionActivity.this.startActivity(new Intent(RenleVioUninstallProtectionActivity.this.getApplicationContext(), MideRelActivity.class));
                    RenleVioMainActivity.instance.finish();
                    RenleVioSettingActivity._instance.finish();
                    RenleVioUninstallProtectionActivity.this.finish();
                }
            } catch (Exception unused) {
            }
        }
    }
}
