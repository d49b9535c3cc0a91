/*
 * Plays the video named by the "videoPath" extra full-screen with a media controller, and restores
 * the playback position and play state after the activity is recreated. When the "faceDown"
 * preference is on, an accelerometer listener watches for the device being laid face down. It then
 * acts once per activity instance, depending on "selectedPos": it shows the home screen, launches
 * a stored package or opens a stored URL. onStop unregisters the sensor and schedules a check one
 * second later. That check closes this screen and the main screen when a call rings or another app
 * is in front, and also starts MideRelActivity when the screen is off. onResume registers the
 * sensor again.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import miderel.applock.AppUtils;

public class RenleVioVideoViewNEWActivity extends Activity {
    String url;
    /**
     * The first accelerometer in the sensor list; stays null while the face-down feature is off.
     */
    Sensor faceSensor;
    private MediaController mMediaController;
    /**
     * Set when the face-down action fires and never reset here, so the action runs at most once
     * per activity instance.
     */
    boolean actionDone;
    PowerManager powerManager;
    /**
     * Read from the "selectedPos" preference with default 0: 0 shows the home screen, 1 launches
     * the package in "Package_Name", 2 opens "URL_Name". Any other value does nothing.
     */
    public int selectedPos;
    SharedPreferences prefs;
    SensorManager sensorManager;
    TelephonyManager telephonyManager;
    String videoPath;
    VideoView videoView;
    /**
     * Keeps the pending exit check so that the next onStop can cancel it before scheduling a new
     * one.
     */
    Timer exitTimer;
    /**
     * Created once with the activity, so the same listener object is registered in onCreate and
     * onResume and unregistered in onStop.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();

    /**
     * Sends the on-screen back button through onBackPressed, the same path as the hardware key.
     */
    class BackButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    // Closes the vault once the app leaves the foreground, a call is active or the screen is off.
    class ExitCheckTask extends TimerTask {
        ExitCheckTask() {
        }

        /**
         * Runs on the Timer's own background thread about one second after onStop. Any exception
         * from the checks or the finish calls is swallowed, so the task simply ends.
         */
        public void run() {
            try {
                // The two checks are independent. With the screen off while another app is in
                // front, both blocks run and finish is called twice; the second call has no
                // further effect.
                if (AppUtils.isPhoneRinging(RenleVioVideoViewNEWActivity.this.telephonyManager) || !AppUtils.getForegroundPackageName(RenleVioVideoViewNEWActivity.this.getApplicationContext()).equals(RenleVioVideoViewNEWActivity.this.getPackageName())) {
                    RenleVioMainActivity.instance.finish();
                    RenleVioVideoViewNEWActivity.this.finish();
                }
                if (!AppUtils.isScreenOn(RenleVioVideoViewNEWActivity.this.powerManager)) {
                    // Only the screen-off case opens MideRelActivity, so that screen is what the
                    // user sees on return.
                    RenleVioVideoViewNEWActivity.this.startActivity(new Intent(RenleVioVideoViewNEWActivity.this.getApplicationContext(), MideRelActivity.class));
                    RenleVioMainActivity.instance.finish();
                    RenleVioVideoViewNEWActivity.this.finish();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * While the controller is shown, key events go to its window rather than to the activity, so
     * the back key is caught here.
     */
    class KeyInterceptingController extends MediaController {
        KeyInterceptingController(Context c) {
            super(c);
        }

        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back arrives as both a down and an up event, so finish can be called twice; the
                // event is still passed on so the controller also handles it.
                RenleVioVideoViewNEWActivity.this.finish();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    class FaceDownSensorListener implements SensorEventListener {
        FaceDownSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the acceleration along the device's z axis in m/s². Gravity gives
                // about +9.8 when the screen faces up and about -9.8 when it faces down, for
                // example -9.81 passes the test below.
                float az = event.values[2];
                // A z value between -10 and -9 means the device lies face down
                if (((az <= 9.0f || az >= 10.0f) && az > -10.0f && az < -9.0f) && !RenleVioVideoViewNEWActivity.this.actionDone) {
                    RenleVioVideoViewNEWActivity.this.actionDone = true;
                    // All three checks compare the same selectedPos, so at most one branch runs.
                    if (RenleVioVideoViewNEWActivity.this.selectedPos == 1) {
                        AppUtils.launchApp(RenleVioVideoViewNEWActivity.this.getApplicationContext(), RenleVioVideoViewNEWActivity.this.getPackageManager(), RenleVioVideoViewNEWActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (RenleVioVideoViewNEWActivity.this.selectedPos == 2) {
                        // If the preference is missing, url stays null and the parse fails; the
                        // catch below absorbs that and no page opens.
                        RenleVioVideoViewNEWActivity.this.url = RenleVioVideoViewNEWActivity.this.prefs.getString("URL_Name", null);
                        RenleVioVideoViewNEWActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RenleVioVideoViewNEWActivity.this.url)));
                    }
                    // selectedPos 0 shows the home screen.
                    if (RenleVioVideoViewNEWActivity.this.selectedPos == 0) {
                        Intent tt = new Intent(Intent.ACTION_MAIN);
                        tt.addCategory(Intent.CATEGORY_HOME);
                        // Bringing the launcher forward sends this app to the background, which
                        // triggers onStop and its exit check.
                        tt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RenleVioVideoViewNEWActivity.this.startActivity(tt);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public RenleVioVideoViewNEWActivity() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Stays 0 on a fresh start, so the seekTo below is a no-op jump to the beginning.
        int seekPosition = 0;
        super.onCreate(savedInstanceState);

        // Keeping the screen on is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_new);
        View fNightMode = findViewById(R.id.viewNightMode);
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        findViewById(R.id.btnBack).setOnClickListener(new BackButtonListener());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AppUtils.applyNightModeVisibility(fNightMode);
        this.videoView = (VideoView) findViewById(R.id.videoView1);
        this.videoPath = getIntent().getStringExtra("videoPath");
        this.mMediaController = new KeyInterceptingController(this);
        this.videoView.setVideoURI(Uri.parse(this.videoPath));
        this.videoView.setMediaController(this.mMediaController);
        boolean bIsPlaying = false;
        // A fresh start begins playing at once. After recreation the saved position is restored
        // and playback resumes only if it was playing. For example, a saved 42000 with isPlaying
        // false seeks to 42 s and stays paused.
        if (savedInstanceState != null) {
            seekPosition = savedInstanceState.getInt("videoPosition");
            bIsPlaying = savedInstanceState.getBoolean("isPlaying");
        } else {
            this.videoView.start();
        }
        this.videoView.seekTo(seekPosition);
        if (bIsPlaying) {
            this.videoView.start();
        }
        try {
            // With the feature off, sensorManager stays null, and onResume and onStop skip all
            // sensor calls.
            if (this.prefs.getBoolean("faceDown", false)) {
                this.selectedPos = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // With no accelerometer, get(0) throws and the catch leaves the feature off.
                this.faceSensor = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                this.sensorManager.registerListener(this.sensorListener, this.faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    protected void onPause() {
        // Sets the animations used when this screen leaves the foreground.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    protected void onResume() {
        try {
            // Registers again the listener that onStop removed, so face-down detection works again
            // after the screen returns.
            if (this.sensorManager != null) {
                this.sensorManager.registerListener(this.sensorListener, this.faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getCurrentPosition is in milliseconds, which is the unit seekTo reads back in onCreate.
        outState.putInt("videoPosition", this.videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", this.videoView.isPlaying());
    }

    public void onStart() {
        super.onStart();
    }

    protected void onStop() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.sensorListener);
            }
        } catch (Exception e) {
        }
        // telephonyManager is set in onCreate, so this block runs on every stop once the screen
        // has been created.
        if (this.telephonyManager != null) {
            // The one-second delay lets a switch between this app's own screens finish before the
            // foreground app is checked. The previous stop's timer is cancelled first.
            if (this.exitTimer != null) {
                this.exitTimer.cancel();
            }
            this.exitTimer = new Timer();
            this.exitTimer.schedule(new ExitCheckTask(), 1000);
        }
        super.onStop();
    }
}
