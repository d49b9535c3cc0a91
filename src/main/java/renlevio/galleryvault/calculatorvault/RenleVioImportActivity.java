package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;

import app.storage.config.AppPaths;
import miderel.applock.AppUtils;
import miderel.applock.ToastUtil;

import renlevio.multiImage.RenleVioNewImageAlbumActivity;
import renlevio.multiVideo.RenleVioNewVideoAlbumActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Add screen of the vault: moves picked pictures or videos out of the shared storage into the
 * current vault folder (AppPaths.rootPath), opens the note editor on a new note there, or makes a
 * new folder there, and answers RESULT_OK once something was added.
 */
public class RenleVioImportActivity extends Activity implements View.OnClickListener {

    /**
     * Read by the pickers and the note editor, which finish this screen when the vault closes.
     */
    public static RenleVioImportActivity instance;

    static final int PICK_IMAGES = 1;
    static final int PICK_VIDEOS = 2;
    static final int NEW_NOTE = 3;

    Dialog folderDialog;
    EditText folderName;
    Timer exitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        // Holds the newest import screen; the exit check finishes it through this field.
        instance = this;
        findViewById(R.id.btnImportImages).setOnClickListener(this);
        findViewById(R.id.btnImportVideos).setOnClickListener(this);
        findViewById(R.id.btnImportNote).setOnClickListener(this);
        findViewById(R.id.btnImportFolder).setOnClickListener(this);
        findViewById(R.id.btnImportCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnImportImages:
                startActivityForResult(new Intent(this, RenleVioNewImageAlbumActivity.class), PICK_IMAGES);
                break;
            case R.id.btnImportVideos:
                startActivityForResult(new Intent(this, RenleVioNewVideoAlbumActivity.class), PICK_VIDEOS);
                break;
            case R.id.btnImportNote:
                Intent note = new Intent(this, RenleVioViewNoteActivity.class);
                // The name uses the current milliseconds, as in "note<millis>.txt", so each new
                // note gets its own file in the current folder.
                note.putExtra("filePath", AppPaths.rootPath + "/note" + System.currentTimeMillis() + ".txt");
                note.putExtra("isnew", true);
                startActivityForResult(note, NEW_NOTE);
                break;
            case R.id.btnImportFolder:
                // The rename dialog's layout, with its Create button.
                folderDialog = new Dialog(this, R.style.CustomDialogTheme);
                View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
                ((TextView) view.findViewById(R.id.textView1)).setText("New folder");
                view.findViewById(R.id.rlRename).setVisibility(View.GONE);
                view.findViewById(R.id.rlCreate).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rlCreate).setOnClickListener(this);
                view.findViewById(R.id.rlCancel).setOnClickListener(this);
                folderName = (EditText) view.findViewById(R.id.editText1);
                folderName.setHint("Enter folder name");
                folderDialog.setContentView(view);
                folderDialog.show();
                break;
            case R.id.rlCreate:
                // As rename does, an empty name or one already in the current folder is refused.
                String name = folderName.getText().toString();
                // A name containing "/" makes nested folders, because mkdirs creates every missing
                // parent.
                File folder = new File(AppPaths.rootPath, name);
                if (name.length() == 0) {
                    ToastUtil.showToast(this, "Enter Some name first.");
                } else if (folder.exists()) {
                    ToastUtil.showToast(this, "Name already exists. try another name");
                } else if (folder.mkdirs()) {
                    folderDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case R.id.rlCancel:
                folderDialog.dismiss();
                break;
            case R.id.btnImportCancel:
                finish();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // a stop replaces the one-second check of the stop before
        if (exitTimer != null) exitTimer.cancel();
        exitTimer = new Timer();
        // The check waits a second and runs on the timer's thread, once the next screen is in
        // front. Moving to another screen of this app keeps this package in front, so nothing
        // closes.
        exitTimer.schedule(new ExitCheckTask(this), 1000);
    }

    /**
     * The vault screens' check, one second after an add screen (this one or an album list) stops:
     * a ringing call or another app in front closes that screen, this one and the vault; screen
     * off also opens the calculator first.
     */
    public static class ExitCheckTask extends TimerTask {
        private final Activity activity;

        public ExitCheckTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                // The calculator is started before anything is finished, so it is what shows when
                // the screen comes back on.
                boolean screenOff = !AppUtils.isScreenOn((PowerManager) activity.getSystemService(POWER_SERVICE));
                if (screenOff) {
                    activity.startActivity(new Intent(activity.getApplicationContext(), MideRelActivity.class));
                }
                if (screenOff || AppUtils.isPhoneRinging((TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE))
                        || !AppUtils.getForegroundPackageName(activity.getApplicationContext()).equals(activity.getPackageName())) {
                    // The screens are finished in this order. An exception after the first finish
                    // is swallowed and leaves the later screens open.
                    activity.finish();
                    instance.finish();
                    RenleVioMainActivity.instance.finish();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or note editor adds nothing, and this screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == NEW_NOTE) {
            setResult(RESULT_OK);
            finish();
        } else if (data != null && data.getStringArrayListExtra("paths") != null) {
            // Any request other than PICK_IMAGES is treated as a video, which chooses the store
            // its rows are removed from.
            Uri mediaUri = requestCode == PICK_IMAGES ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            new MoveFilesTask(data.getStringArrayListExtra("paths"), mediaUri).execute();
        }
    }

    /**
     * Moves each picked file into the current vault folder (rename, or copy and delete across
     * volumes) and drops its row from the media store, then answers RESULT_OK.
     */
    class MoveFilesTask extends AsyncTask<Void, Void, Void> {
        private final ArrayList<String> paths;
        private final Uri mediaUri;
        ProgressDialog progressDialog;

        MoveFilesTask(ArrayList<String> paths, Uri mediaUri) {
            this.paths = paths;
            this.mediaUri = mediaUri;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RenleVioImportActivity.this);
            progressDialog.setMessage("Adding files to locker...");
            // Not cancelable, so the user cannot leave while files are being moved.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            File folder = new File(AppPaths.rootPath);
            // Makes the folder in case it is missing. Both move paths need an existing parent.
            folder.mkdirs();
            for (String path : paths) {
                File source = new File(path);
                File target = new File(folder, source.getName());
                // A name already in the folder gets a time prefix, so no vault file is overwritten.
                if (target.exists()) {
                    // For example, "a.jpg" becomes "<millis>_a.jpg".
                    target = new File(folder, System.currentTimeMillis() + "_" + source.getName());
                }
                try {
                    // renameTo fails across volumes. moveFile then copies and deletes the source,
                    // and it throws if the target exists.
                    if (!source.renameTo(target)) {
                        FileUtils.moveFile(source, target);
                    }
                    // Reached only when the move did not throw, so a file that failed keeps its
                    // media store row. Rows are matched by their original path.
                    getContentResolver().delete(mediaUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
                } catch (Exception e) {
                    // One failed file does not stop the rest.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // dismiss can throw once the window is gone; that is ignored so the result is
                // still set.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // RESULT_OK is sent even when every file failed to move.
            setResult(RESULT_OK);
            finish();
        }
    }
}
