/*
 * Shows and edits the intruder-detector settings kept in the default SharedPreferences: detection
 * on or off ("isSelfie"), mute shutter ("isMute") and how many wrong password attempts count
 * ("tryCount", 1 to 10). Switch changes are written at once through one shared editor, and tapping
 * a row toggles its switch. The attempt count is picked from a list dialog. When the "faceDown"
 * preference is set, an accelerometer listener runs the action stored under "selectedPos" once the
 * phone lies face down. Each onStop schedules a one-second check that closes this and the other
 * listed vault screens, and starts MideRelActivity if the screen went off.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioApplockSettingActivity;
import miderel.applock.RenleVioListApplicationActivity;

import java.util.Timer;
import java.util.TimerTask;

public class RenleVioIntruderSettingActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Filled once in onCreate from "isSelfie"; onCheckedChanged does not touch it.
     */
    TextView intruderText;
    /**
     * Shows the saved count as "N times"; TryCountClickListener rewrites it after each pick.
     */
    TextView tryCountText;
    SwitchCompat enableSwitch, shutterSwitch;

    /**
     * Stays null unless the face-down feature was on in onCreate, so onResume and onStop test it
     * before registering or unregistering.
     */
    SensorManager sensorManager;
    private SensorEventListener sensorListener;
    Sensor sensor;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    MediaPlayer mp;
    Timer exitTimer;
    /**
     * Face-down action read from "selectedPos": 0 opens the home screen, 1 launches the saved
     * package, 2 opens the saved URL, and any other value does nothing.
     */
    public int selectedAction;
    String targetUrl;
    View soundRow, enableRow, nightModeView;
    /**
     * Set by the first face-down reading so the action runs only once; nothing in this class
     * clears it.
     */
    boolean actionTriggered;

    TelephonyManager telephonyManager;
    PowerManager powerManager;

    /**
     * One listener instance is built here so the same object is registered in onCreate and
     * onResume and unregistered in onStop.
     */
    public RenleVioIntruderSettingActivity() {
        sensorListener = new FaceDownSensorListener();
    }

    /**
     * Each change is committed at once, and commit writes synchronously on the UI thread. Any
     * other id falls through to a commit with nothing pending.
     */
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.enable_btn:
                this.prefsEditor.putBoolean("isSelfie", isChecked);
                break;
            case R.id.shutter_btn:
                this.prefsEditor.putBoolean("isMute", isChecked);
                break;
        }
        this.prefsEditor.commit();
    }

    /**
     * Tapping the enable or sound row flips its switch, which fires onCheckedChanged and saves the
     * new value.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlEnable:
                enableSwitch.setChecked(!enableSwitch.isChecked());
                break;
            case R.id.rlSound:
                shutterSwitch.setChecked(!shutterSwitch.isChecked());
                break;
            case R.id.rl_tryCount:
                // Index i maps to i + 1 times in TryCountClickListener. Keep labels and stored
                // values in step when editing this list.
                CharSequence[] items = {"1 times", "2 times", "3 times",
                        "4 times", "5 times", "6 times", "7 times", "8 times", "9 times",
                        "10 times"};
                AlertDialog.Builder builder;
                // The Material light alert theme exists only from Lollipop; older devices get the
                // default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Wrong Password attempts");
                builder.setItems(items, new TryCountClickListener());
                builder.create().show();
                break;
            case R.id.rl_help:
                // A new MediaPlayer is created on every tap; the previous one is released here and
                // the last one in onDestroy.
                if (this.mp != null) {
                    this.mp.release();
                }
                this.mp = MediaPlayer.create(this.getApplicationContext(), R.raw.shuttersound);
                this.mp.start();
                // Help: plays the shutter sound and opens the selfie dialog, whose button
                // dismisses it.
                Dialog dialog2 = new Dialog(this, R.style.CustomDialogTheme);
                View view2 = this.getLayoutInflater().inflate(R.layout.selfie_dialog, null);
                View button = view2.findViewById(R.id.button1);
                button.setOnClickListener(new DismissDialogListener(dialog2));
                dialog2.setContentView(view2);
                dialog2.show();
                // The content fades out, and FadeInRestartListener then fades it back in, so the
                // view blinks once.
                Animation anim2 = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.abc_fade_out);
                anim2.setAnimationListener(new FadeInRestartListener(view2));
                view2.startAnimation(anim2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_intruder_setting);
        // Both services are used only by the exit check scheduled in onStop.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        nightModeView = findViewById(R.id.viewNightMode);

        // Ad loading is best effort: any exception is ignored so the settings screen still opens.
        try {
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
            mAdView.loadAd(adRequest);
        } catch (Exception e) {

        }
        AppUtils.applyNightModeVisibility(nightModeView);
        // The up arrow is turned into a back press in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        prefsEditor = prefs.edit();
        TextView tv1 = (TextView) findViewById(R.id.tvEnable);
        tv1.setTypeface(AppUtils.typeface);
        intruderText = (TextView) findViewById(R.id.tvIntruder);
        intruderText.setTypeface(AppUtils.typeface);
        // An unsaved "isSelfie" reads as ON, the same default the switch uses below.
        intruderText.setText(new StringBuilder("Intruder Detector is turned ")
                .append(prefs.getBoolean("isSelfie", true) ? "ON"
                        : "OFF").toString());
        tryCountText = (TextView) findViewById(R.id.tvCount);
        tryCountText.setTypeface(AppUtils.typeface);
        // With no saved count the default is 1, so a fresh install shows "1 times".
        tryCountText.setText(new StringBuilder().append(prefs.getInt("tryCount", 1)).append(" times").toString());
        TextView tv3 = (TextView) findViewById(R.id.tv2);
        tv3.setTypeface(AppUtils.typeface);
        TextView tv4 = (TextView) findViewById(R.id.tvSound);
        tv4.setTypeface(AppUtils.typeface);
        TextView tvHelp = (TextView) findViewById(R.id.tvHelp);
        tvHelp.setTypeface(AppUtils.typeface);
        this.enableSwitch = (SwitchCompat) findViewById(R.id.enable_btn);
        this.shutterSwitch = (SwitchCompat) findViewById(R.id.shutter_btn);
        this.enableSwitch.setChecked(this.prefs.getBoolean("isSelfie", true));
        this.shutterSwitch.setChecked(this.prefs.getBoolean("isMute", true));
        // Listeners are attached only after the saved states are applied, so restoring them writes
        // nothing back.
        this.enableSwitch.setOnCheckedChangeListener(this);
        this.shutterSwitch.setOnCheckedChangeListener(this);
        enableRow = findViewById(R.id.rlEnable);
        soundRow = findViewById(R.id.rlSound);

        findViewById(R.id.rl_tryCount).setOnClickListener(this);
        findViewById(R.id.rl_help).setOnClickListener(this);
        enableRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        // Face-down watching starts only when enabled and uses the first accelerometer in the
        // sensor list. On a device without one, get(0) throws and the catch skips registration.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Both onCreateView overrides only delegate to the superclass.
     */
    @Override
    public View onCreateView(String parent, Context context, AttributeSet attributeSet) {
        return super.onCreateView(parent, context, attributeSet);
    }

    @Override
    public View onCreateView(View parent, String s, Context context, AttributeSet attributeSet) {
        return super.onCreateView(parent, s, context, attributeSet);
    }

    /**
     * Releases the player left over from the last help tap.
     */
    protected void onDestroy() {
        if (this.mp != null) {
            this.mp.release();
        }
        super.onDestroy();
    }

    /**
     * Home (up) acts as back; the superclass result is still returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the face-down listener again after onStop removed it; with the feature off,
     * sensorManager is null and nothing is registered.
     */
    protected void onResume() {
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
        }
        super.onResume();
    }

    /**
     * Sensor listening stops whenever the screen is hidden. Any earlier timer is cancelled and a
     * fresh one runs IntruderCheckTask one second later.
     */
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception ex) {
        }
        // The exit check is scheduled only if the telephony service was obtained in onCreate.
        if (telephonyManager != null) {
            if (exitTimer != null) {
                exitTimer.cancel();
            }
            exitTimer = new Timer();
            exitTimer.schedule(new IntruderCheckTask(), 1000);
        }
        super.onStop();
    }

    /**
     * Runs on the Timer thread one second after onStop. A ringing call or another app in the
     * foreground finishes this screen, the listed vault screens that have a live static instance,
     * and the main screen. A screen that is off does the same and also starts MideRelActivity with
     * CLEAR_TOP. Both checks run in turn, so one call can meet both conditions. Exceptions are
     * only printed.
     */
    class IntruderCheckTask extends TimerTask {

        @Override
        public void run() {
            try {
                if (AppUtils.isPhoneRinging(telephonyManager) || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())) {
                    finish();
                    if (RenleVioListApplicationActivity.instance != null) {
                        RenleVioListApplicationActivity.instance.finish();
                    }
                    if (RenleVioApplockSettingActivity.instance != null) {
                        RenleVioApplockSettingActivity.instance.finish();
                    }
                    if (RenleVioAppIntruderActivity.instance != null) {
                        RenleVioAppIntruderActivity.instance.finish();
                    }
                    if (RenleVioSettingActivity._instance != null) {
                        RenleVioSettingActivity._instance.finish();
                    }
                    RenleVioMainActivity.instance.finish();
                }
                if (!AppUtils.isScreenOn(powerManager)) {
                    finish();
                    if (RenleVioListApplicationActivity.instance != null) {
                        RenleVioListApplicationActivity.instance.finish();
                    }
                    if (RenleVioApplockSettingActivity.instance != null) {
                        RenleVioApplockSettingActivity.instance.finish();
                    }
                    if (RenleVioAppIntruderActivity.instance != null) {
                        RenleVioAppIntruderActivity.instance.finish();
                    }
                    if (RenleVioSettingActivity._instance != null) {
                        RenleVioSettingActivity._instance.finish();
                    }
                    RenleVioMainActivity.instance.finish();
                    Intent intent = new Intent(getApplicationContext(), MideRelActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Dismisses the help dialog it was built with.
     */
    class DismissDialogListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissDialogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            this.dialog.dismiss();
        }
    }

    class FaceDownSensorListener implements SensorEventListener {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is acceleration along the axis out of the screen in m/s², about +9.8
                // face up and about -9.8 face down. A reading of -9.81 falls inside the window.
                float z = event.values[2];
                // Device lies face down
                if (z > -10.0f && z < -9.0f) {
                    if (!RenleVioIntruderSettingActivity.this.actionTriggered) {
                        RenleVioIntruderSettingActivity.this.actionTriggered = true;
                        if (RenleVioIntruderSettingActivity.this.selectedAction == 1) {
                            // The package comes from "Package_Name"; if nothing was saved, null is
                            // passed on.
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }

                        if (RenleVioIntruderSettingActivity.this.selectedAction == 2) {
                            // A missing "URL_Name" makes Uri.parse(null) throw, and the outer
                            // catch ends the event quietly; actionTriggered is already set.
                            targetUrl = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                        }

                        if (RenleVioIntruderSettingActivity.this.selectedAction == 0) {
                            // Opening the home screen hides this activity, so onStop runs and
                            // schedules its exit check.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Starts a fade-in on the same view when the fade-out ends, which gives the help dialog its
     * blink.
     */
    class FadeInRestartListener implements Animation.AnimationListener {
        private final View animatedView;

        FadeInRestartListener(View view) {
            animatedView = view;
        }

        public void onAnimationEnd(Animation animation) {
            Animation anim2 = AnimationUtils.loadAnimation(RenleVioIntruderSettingActivity.this.getApplicationContext(), R.anim.abc_fade_in);
            animatedView.startAnimation(anim2);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Maps the tapped index to the stored count: index 0 gives 1, and index 9 gives 10.
     */
    class TryCountClickListener implements DialogInterface.OnClickListener {
        TryCountClickListener() {
        }

        public void onClick(DialogInterface dialog, int item) {
            dialog.dismiss();
            // The label and the saved value both use item + 1, so they stay in step.
            RenleVioIntruderSettingActivity.this.tryCountText.setText(new StringBuilder(String.valueOf(item + 1)).append(" times").toString());
            RenleVioIntruderSettingActivity.this.prefsEditor.putInt("tryCount", item + 1);
            RenleVioIntruderSettingActivity.this.prefsEditor.commit();
        }
    }
}
