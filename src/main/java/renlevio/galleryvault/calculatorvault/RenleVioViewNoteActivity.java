/*
 * Shows a text note stored at the "filePath" extra in an editable field; a file that does not
 * exist yet is created empty. The "isnew" extra marks a note made for this screen, and that file
 * is deleted on Cancel or Back. Save writes the text, renames the file after its first eight
 * characters and finishes with RESULT_OK; Cancel and Back finish with RESULT_CANCELED. Face-down
 * detection is set up only when the file already existed, and it acts as selected by
 * "selectedPos". Every onStop schedules a one-second check that finishes the open vault screens
 * when a call rings, another app is in front or the screen is off.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import miderel.applock.AppUtils;
import miderel.applock.ToastUtil;

public class RenleVioViewNoteActivity extends Activity implements View.OnClickListener {
    String url;
    Sensor faceSensor;
    EditText noteEditText;
    /**
     * Points at the path given in the intent; saveNote may rename the file on disk, but this
     * object keeps the old path.
     */
    File noteFile;
    /**
     * The path saveNote writes to, which is the same file as noteFile at write time.
     */
    String filePath;
    /**
     * From the "isnew" extra with default false; when true, Cancel and Back delete the file so an
     * abandoned new note leaves nothing on disk.
     */
    boolean isNew;
    /**
     * Set on the first face-down detection and never cleared here, so the action fires at most
     * once per instance.
     */
    boolean actionDone;
    PowerManager powerManager;
    /**
     * 0 shows the home screen, 1 launches the "Package_Name" app, 2 opens "URL_Name"; it is read
     * from preferences only when face-down is enabled.
     */
    public int selectedPos;
    SharedPreferences prefs;
    SensorManager sensorManager;
    TelephonyManager telephonyManager;
    Timer exitTimer;
    /**
     * A single listener object, so unregisterListener in onStop removes exactly what onCreate and
     * onResume registered.
     */
    private SensorEventListener sensorListener = new NoteFaceDownSensorListener();

    // Closes the vault once the app leaves the foreground, a call is active or the screen is off.
    // The add screen goes last: its instance is null when the note was opened from the list.
    class NoteExitCheckTask extends TimerTask {
        NoteExitCheckTask() {
        }

        /**
         * Runs on the Timer's background thread; any exception from the checks or finish calls is
         * caught and ignored.
         */
        public void run() {
            try {
                if (AppUtils.isPhoneRinging(RenleVioViewNoteActivity.this.telephonyManager) || !AppUtils.getForegroundPackageName(RenleVioViewNoteActivity.this.getApplicationContext()).equals(RenleVioViewNoteActivity.this.getPackageName())) {
                    RenleVioMainActivity.instance.finish();
                    RenleVioViewNoteActivity.this.finish();
                    RenleVioImportActivity.instance.finish();
                }
                if (!AppUtils.isScreenOn(RenleVioViewNoteActivity.this.powerManager)) {
                    // Only the screen-off case opens MideRelActivity, and it does so before the
                    // vault screens are finished.
                    RenleVioViewNoteActivity.this.startActivity(new Intent(RenleVioViewNoteActivity.this.getApplicationContext(), MideRelActivity.class));
                    RenleVioMainActivity.instance.finish();
                    RenleVioViewNoteActivity.this.finish();
                    RenleVioImportActivity.instance.finish();
                }
            } catch (Exception e) {
            }
        }
    }

    class NoteFaceDownSensorListener implements SensorEventListener {
        NoteFaceDownSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the z-axis acceleration in m/s²; lying face down reads about -9.8,
                // for example -9.81 passes.
                float az = event.values[2];
                // A z value between -10 and -9 means the device lies face down
                if (((az <= 9.0f || az >= 10.0f) && az > -10.0f && az < -9.0f) && !RenleVioViewNoteActivity.this.actionDone) {
                    RenleVioViewNoteActivity.this.actionDone = true;
                    // The three branches test one value, so at most one runs.
                    if (RenleVioViewNoteActivity.this.selectedPos == 1) {
                        AppUtils.launchApp(RenleVioViewNoteActivity.this.getApplicationContext(), RenleVioViewNoteActivity.this.getPackageManager(), RenleVioViewNoteActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (RenleVioViewNoteActivity.this.selectedPos == 2) {
                        // A missing URL preference makes the parse fail, and the catch below
                        // swallows it.
                        RenleVioViewNoteActivity.this.url = RenleVioViewNoteActivity.this.prefs.getString("URL_Name", null);
                        RenleVioViewNoteActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RenleVioViewNoteActivity.this.url)));
                    }
                    if (RenleVioViewNoteActivity.this.selectedPos == 0) {
                        Intent tt = new Intent(Intent.ACTION_MAIN);
                        tt.addCategory(Intent.CATEGORY_HOME);
                        // Bringing the launcher forward moves this app to the background, so
                        // onStop schedules the exit check.
                        tt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        RenleVioViewNoteActivity.this.startActivity(tt);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public RenleVioViewNoteActivity() {
    }

    /**
     * Writes the text, then renames the file after its first 8 characters, e.g. "Shopping list"
     * becomes "Shopping.txt", unless another file has that name.
     */
    private void saveNote() {
        // The writer uses the platform default charset, and opening the file this way replaces its
        // previous contents.
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(new File(this.filePath)))) {
            out.write(this.noteEditText.getText().toString());
            // Closing here flushes the text to disk before the file is renamed; the try's own
            // close then does nothing to the already closed writer.
            out.close();
            String nf = this.noteEditText.getText().toString();
            // Text of eight characters or fewer is used whole, for example "Hi" gives "Hi.txt".
            // The name includes any spaces and newlines among those characters.
            if (nf.length() > 8) {
                nf = nf.substring(0, 8);
            }
            // The new name is in the note's current folder.
            File named = new File(this.noteFile.getParent() + "/" + nf + ".txt");
            // Reopening "Shopping.txt" whose text still starts with "Shopping" finds the file
            // itself existing, so no rename happens. A clash with a different note also keeps the
            // current name.
            if (!named.exists()) {
                // renameTo returns false on failure, and the note then keeps its old name.
                this.noteFile.renameTo(named);
            }
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public void onBackPressed() {
        // The caller always sees RESULT_CANCELED on Back, even after an earlier failed save.
        setResult(RESULT_CANCELED);
        if (this.isNew) {
            this.noteFile.delete();
        }
        super.onBackPressed();
    }

    public void onClick(View v) {
        // Stays RESULT_CANCELED for the Cancel button.
        int res = RESULT_CANCELED;
        switch (v.getId()) {
            case R.id.rlBtnCancel:
                // An existing note is left unchanged on Cancel; only a new one is removed.
                if (this.isNew) {
                    this.noteFile.delete();
                    break;
                }
                break;
            case R.id.rlBtnSave:
                // Only length is checked, so text made only of spaces or a newline is accepted and
                // saved.
                if (this.noteEditText.getText().toString().length() < 1) {
                    ToastUtil.showToast(this, "Can not create empty notes");
                    return;
                } else {
                    saveNote();
                    // A failed write keeps the screen open with the text.
                    if (!isFinishing()) {
                        return;
                    }
                    // saveNote already finished with RESULT_OK; setting it again keeps the same
                    // result.
                    res = RESULT_OK;
                    break;
                }
            // Only the Save and Cancel views use this listener in onCreate; any other id returns
            // without finishing.
            default:
                return;
        }
        // On Cancel this finishes the screen with RESULT_CANCELED.
        setResult(res);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the screen on is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_view_note);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));
        // The save bar starts in the unselected toolbar color.
        findViewById(R.id.rl_save).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        TextView tv_for_date = (TextView) findViewById(R.id.tv_for_Date);
        tv_for_date.setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvSave)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.tvCancel)).setTypeface(AppUtils.typeface);
        this.noteEditText = (EditText) findViewById(R.id.etText);
        findViewById(R.id.rlBtnSave).setOnClickListener(this);
        findViewById(R.id.rlBtnCancel).setOnClickListener(this);
        Intent i = getIntent();
        this.filePath = i.getStringExtra("filePath");
        // Missing extra means false, so the file is treated as an existing note and never deleted
        // by Cancel or Back.
        this.isNew = i.getBooleanExtra("isnew", false);
        this.noteFile = new File(this.filePath);
        // An existing file is loaded into the editor; a missing one is created empty so that
        // saveNote and the delete on cancel have a file to act on.
        if (this.noteFile.exists()) {
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(this.noteFile));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a "\n", so the text gains a trailing newline even if the file
                    // had none. For example, "a\nb" loads as "a\nb\n", and saving writes that
                    // back.
                    sb.append(line + "\n");
                }
                // The text is shown only if the whole file was read; on a read error the editor
                // stays empty.
                this.noteEditText.setText(sb);
                br.close();
            } catch (IOException e) {
            }
            try {
                // This setup sits in the existing-file branch, so a note created on this screen
                // never gets face-down detection.
                if (this.prefs.getBoolean("faceDown", false)) {
                    this.selectedPos = this.prefs.getInt("selectedPos", 0);
                    this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                    // A missing accelerometer throws and the catch leaves the feature off.
                    this.faceSensor = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                    this.sensorManager.registerListener(this.sensorListener, this.faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            } catch (Exception e2) {
            }
        } else {
            try {
                // createNewFile fails with an IOException if the parent folder does not exist; the
                // stack trace is printed and the screen still opens.
                this.noteFile.createNewFile();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        // Shows the current time, not the file's date, as the abbreviated month, the day and a
        // 12-hour time with an AM/PM marker, formatted in the default locale.
        tv_for_date.setText(new SimpleDateFormat("MMM,d hh:mm:a").format(Calendar.getInstance().getTime()));
        this.noteEditText.setTypeface(AppUtils.typeface);
    }

    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    protected void onPause() {
        // 0 keeps the default animation for the incoming screen, and R.anim.exit plays for this
        // one.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    protected void onResume() {
        try {
            // Registers the listener again after onStop removed it; nothing happens when the
            // feature is off.
            if (this.sensorManager != null) {
                this.sensorManager.registerListener(this.sensorListener, this.faceSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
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
        // The one-second delay lets a switch between this app's screens finish before the
        // foreground app is checked. The previous stop's timer is cancelled first.
        if (this.telephonyManager != null) {
            // The earlier Timer is cancelled so that only the newest stop's check runs.
            if (this.exitTimer != null) {
                this.exitTimer.cancel();
            }
            this.exitTimer = new Timer();
            this.exitTimer.schedule(new NoteExitCheckTask(), 1000);
        }
        super.onStop();
    }
}
