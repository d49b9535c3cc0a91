/*
 * Shows the stored intruder records in a RecyclerView, in reverse of the store's order, with a
 * demo layout when the list is empty and a header row on a first run. If the faceDown preference
 * is on, an accelerometer listener runs a chosen action the first time the device lies screen
 * down. It can go to the home screen, launch a saved package or open a saved URL. When the
 * activity stops, a one-second timer checks whether a call is ringing, another package is in front
 * or the screen is off. It then finishes this screen and the other vault screens through their
 * static instances, and after the screen goes off it also brings up MideRelActivity.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.SuppressLint;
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
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioApplockSettingActivity;
import miderel.applock.RenleVioListApplicationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import ui.adapter.IntruderAdapter;
import ui.adapter.IntruderInfo;

@SuppressLint("NewApi")
public class RenleVioAppIntruderActivity extends Activity {
    private ArrayList<IntruderInfo> intruderList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private IntruderAdapter adapter;
    /**
     * True only when the isNew preference was set at this launch; the adapter then shows a header
     * row, which shifts adapter positions by one.
     */
    boolean firstRun = false;
    LinearLayout demoLayout;
    SharedPreferences prefs;
    Sensor accelerometer;
    SensorManager sensorManager;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    View nightModeView;
    /**
     * Set in onCreate so other code can reach the live screen, and never cleared here.
     */
    public static RenleVioAppIntruderActivity instance;
    private SensorEventListener sensorListener = new FaceDownListener();
    /**
     * Read from selectedPos: 0 goes to the home screen, 1 launches the saved package, 2 opens the
     * saved URL.
     */
    public int faceDownAction;
    /**
     * Set when the face-down action fires and never reset here, so the action runs at most once
     * per instance.
     */
    boolean actionTriggered;
    String url;
    Timer exitTimer;

    /**
     * On an empty list the demo layout is shown and, on a first run, the adapter's header is also
     * turned off; any entry hides the demo layout again.
     */
    public void updateEmptyView() {
        if (intruderList.size() < 1) {
            if (firstRun) {
                adapter.disableHeader();
            }
            demoLayout.setVisibility(View.VISIBLE);
        } else {
            demoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The list and adapter share one list, so the item is removed here first and the adapter is
     * then told about that position, shifted past the header row when one is shown.
     */
    public void removeItem(int position) {
        intruderList.remove(position);
        adapter.notifyItemRemoved(firstRun ? position + 1 : position);
        updateEmptyView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_intruder);
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        // isNew is cleared at once, so the header appears only on the first opening after the flag
        // was set.
        if (prefs.getBoolean("isNew", false)) {
            firstRun = true;
            editor.putBoolean("isNew", false);
            editor.commit();
        }
        nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightModeVisibility(nightModeView);
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ImageButton) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RenleVioIntruderSettingActivity.class));
            }
        });
        demoLayout = (LinearLayout) findViewById(R.id.llDemo);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(RenleVioAppIntruderActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LockerStore db = new LockerStore(getApplicationContext());
        intruderList = db.getAllIntruders();
        // The adapter is given this same list object, which is why removeItem edits the list
        // before notifying the adapter.
        Collections.reverse(intruderList);
        adapter = new IntruderAdapter(getApplicationContext(), intruderList, firstRun);
        recyclerView.setAdapter(adapter);

        updateEmptyView();
        // With no accelerometer, get(0) throws after sensorManager is already set, and the empty
        // catch drops the error, leaving face-down detection without a listener.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                // selectedPos defaults to 0, the home screen action.
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
                        .get(0);
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPause() {
        // Sets the exit animation for this screen as it leaves.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // sensorManager is non-null only when face-down was turned on in onCreate, so the
            // listener removed in onStop is registered again here.
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // Any pending check is cancelled before a new one is scheduled 1000 ms later, so at
            // most one exit check waits at a time.
            if (exitTimer != null)
                exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new ExitCheckTask(), 1000);
        }
        super.onStop();
    }

    // Closes the vault screens once the app has left the foreground, a call is active or the screen is off
    class ExitCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Runs on the timer thread about a second after onStop; a ringing phone or a
                // different package in front closes this screen and every vault screen whose
                // static instance is set.
                if (AppUtils.isPhoneRinging(telephonyManager)
                        || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())) {
                    finish();
                    if (RenleVioSettingActivity._instance != null)
                        RenleVioSettingActivity._instance.finish();
                    if (RenleVioApplockSettingActivity.instance != null)
                        RenleVioApplockSettingActivity.instance.finish();
                    if (RenleVioListApplicationActivity.instance != null)
                        RenleVioListApplicationActivity.instance.finish();
                    if (RenleVioMainActivity.instance != null)
                        RenleVioMainActivity.instance.finish();
                }
                // This check is separate from the one above, so both blocks can run in one pass;
                // only this one also opens MideRelActivity, where CLEAR_TOP removes any activities
                // above an existing instance in the task.
                if (!AppUtils.isScreenOn(powerManager)) {
                    finish();
                    if (RenleVioSettingActivity._instance != null)
                        RenleVioSettingActivity._instance.finish();
                    if (RenleVioApplockSettingActivity.instance != null)
                        RenleVioApplockSettingActivity.instance.finish();
                    if (RenleVioListApplicationActivity.instance != null)
                        RenleVioListApplicationActivity.instance.finish();
                    if (RenleVioMainActivity.instance != null)
                        RenleVioMainActivity.instance.finish();
                    Intent dialogIntent = new Intent(getApplicationContext(), MideRelActivity.class);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(dialogIntent);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the z axis of the accelerometer, which reads about +9.8 m/s² lying face up and about
     * -9.8 lying face down.
     */
    class FaceDownListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];
                // The face-up band from 9 to 10 does nothing, a reading of -9.8 falls in the
                // face-down band, and tilted readings such as -8 match neither.
                if (z > 9.0f && z < 10.0f) {
                } else if (z > -10.0f && z < -9.0f) {
                    // Device lies screen down: run the chosen action once
                    if (!actionTriggered) {
                        actionTriggered = true;
                        if (faceDownAction == 1) {
                            // The saved package name is read at the moment the action fires, and
                            // any failure to launch it is swallowed by the outer catch.
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (faceDownAction == 2) {
                            // With no saved URL, Uri.parse(null) throws and the outer catch drops
                            // the error, so nothing opens and actionTriggered stays true.
                            url = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                        }
                        if (faceDownAction == 0) {
                            // A MAIN intent in the HOME category opens the launcher, leaving this
                            // screen behind it.
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
