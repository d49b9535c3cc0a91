/*
 * Shows the vault's image items one per page in a swipeable pager and offers a timed slideshow,
 * shuffle, rotation, sharing, deletion and export of the current picture. onCreate filters
 * RenleVioMainActivity.shownFiles into mediaItems, sizes the parallel rotations list and only then
 * attaches the adapter. From then on, currentPosition is the shared cursor: it is moved by page
 * scrolling, the previous and next buttons and the slideshow timer, and it is read by the rotate,
 * share, delete and export actions. Deletion and export run in background tasks, report the
 * removed item back through RenleVioMainActivity.instance and then finish this screen. Stopping
 * the activity arms a one-second check that may close both screens.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ui.adapter.PathAdapter;
import app.storage.config.AppPaths;
import uk.co.senab.photoview.PhotoView;
import renlevio.photoview.RotateTransformation;
import renlevio.photoview.TrickyViewPager;
import miderel.applock.AppUtils;
import miderel.applock.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioViewImageActivity extends Activity implements ViewPager.OnPageChangeListener, OnClickListener {

    TrickyViewPager viewPager;
    TextView imageNameView;
    ImagePagerAdapter pagerAdapter;
    /**
     * Set to this activity in onCreate; toggleControls uses it as the context for loading its fade
     * animations.
     */
    public static RenleVioViewImageActivity instance;
    /**
     * Slideshow step length in milliseconds, derived in onCreate from the stored interval in
     * seconds.
     */
    int intervalMillis;
    FrameLayout slideshowButton, pauseButton, shuffleButton;
    int imageCount;
    /**
     * Starts at the index chosen in the main list and may be overwritten in onCreate. It is then
     * kept in step by onPageScrolled, the navigation buttons and the slideshow.
     */
    int currentPosition = RenleVioMainActivity.selectedIndex;
    TimerTask slideshowTask;
    Timer slideshowTimer = new Timer();
    /**
     * Holds the one-shot security check armed in onStop, so that a later stop can cancel a
     * still-pending check.
     */
    Timer exitTimer;

    Random random;
    boolean shuffleEnabled;
    CheckBox shuffleCheckBox;
    RelativeLayout bottomBar, topBar;
    /**
     * Per-position rotation in degrees, indexed like mediaItems. The adapter reads it to draw a
     * page and the rotate buttons update it.
     */
    ArrayList<Float> rotations = new ArrayList<>();
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * Chosen face-down action, read from the "selectedPos" preference: 0 opens the home screen, 1
     * launches a stored package and 2 opens a stored URL.
     */
    public int faceDownMode;
    /**
     * Becomes true on the first face-down reading and is not reset anywhere in this class, so one
     * activity instance performs at most one face-down action.
     */
    boolean sensorTriggered;
    SharedPreferences preferences;
    String url;
    ViewPager.PageTransformer pageTransformer = new FadePageTransformer();
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    ArrayList<LockItem> mediaItems;
    /**
     * Extra milliseconds added to the slideshow period while shuffle is on. It takes effect only
     * when the slideshow is next started, because the period is fixed at scheduling time.
     */
    int shuffleDelay = 0;

    /**
     * Fades pages by their distance from the centre. Position 0 gives alpha 1, ±0.5 gives 0.3 +
     * 0.7 × 0.5 = 0.65, ±1 gives 0.3, and anything further off screen is fully transparent.
     */
    class FadePageTransformer implements ViewPager.PageTransformer {

        private float sideAlpha = .3f;

        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(sideAlpha + (1 - sideAlpha) * (1 - Math.abs(position)));
            }
        }
    }

    /**
     * Builds the stream URI handed to the share chooser. Below API 24 it uses a plain file URI.
     * From API 24 on it asks FileProvider for a content URI under the authority package name +
     * ".provider". A NullPointerException from the lookup is swallowed, so the result can be null.
     */
    public Uri getShareUri(String pkgName, File file) {
        Uri path = null;
        try {
            if (Build.VERSION.SDK_INT < 24) {
                path = Uri.fromFile(file);
            } else {
                path = FileProvider.getUriForFile(this, pkgName + ".provider", file);
            }
        } catch (NullPointerException e) {
        }
        return path;
    }

    /**
     * Creates one page view per mediaItems entry on demand and tags each view "iv" + position, so
     * that the rotate buttons can find the page that is showing via findViewWithTag. The count
     * comes straight from mediaItems, so that list must be filled before setAdapter is called.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }


        @Override
        public Object instantiateItem(View container, final int position) {
            final ImageView imageView;

            String url = mediaItems.get(position).path;

            // Paths ending in "gif" get a plain ImageView and an animated Glide request that
            // caches the source data on disk. Every other path gets a zoomable PhotoView whose
            // bitmap is rotated by the angle stored for that position, so a page that is recreated
            // after scrolling away keeps its rotation.
            if (url.endsWith("gif")) {
                imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                com.bumptech.glide.GifTypeRequest<String> xx = com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(url).asGif();
                xx.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                xx.crossFade();
                xx.into(imageView);
                ((ViewPager) container).addView(imageView);
                imageView.setTag("iv" + position);
            } else {
                imageView = new PhotoView(RenleVioViewImageActivity.this);
                imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                com.bumptech.glide.DrawableTypeRequest<String> b = com.bumptech.glide.Glide.with(getApplicationContext())
                        .load(url);
                b.transform(new RotateTransformation(getApplicationContext(), rotations.get(position)));
                b.into(imageView);
                ((ViewPager) container).addView(imageView);
                imageView.setTag("iv" + position);
            }

            return imageView;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }

    }

    /**
     * Runs when the fade-out ends and only then removes both bars from layout. During the fade
     * they stay VISIBLE, so a toggle call in that window still sees them as shown.
     */
    class HideControlsListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    class ConfirmDeleteClickListener implements OnClickListener {
        private final Dialog dialog;

        ConfirmDeleteClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View paramView) {
            // Deletes the item at the current cursor, not the item that was showing when the
            // dialog opened, so the cursor must not move while the dialog is up.
            new DeleteImageTask(mediaItems.get(currentPosition)).execute();
            dialog.dismiss();
        }
    }

    public class DeleteImageTask extends AsyncTask<Void, Void, Void> {
        LockItem item;
        ProgressDialog mAdia;

        public DeleteImageTask(LockItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The file removal happens off the UI thread. The list, the main screen and the
            // activity are touched only in onPostExecute, which runs on the UI thread afterwards.
            File imageFile = new File(item.path);
            imageFile.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (mAdia != null && mAdia.isShowing()) {
                    mAdia.dismiss();
                }
            } catch (Exception e) {
            }

            // Removes the item from both this list and the main screen's data before closing the
            // viewer, so the main list no longer shows the deleted file.
            mediaItems.remove(item);
            RenleVioMainActivity.instance.removeDeleted(item);
            finish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            mAdia = new ProgressDialog(RenleVioViewImageActivity.this);
            mAdia.setTitle("Please wait...");
            mAdia.setMessage("It takes a while, depending on file size");
            mAdia.setCancelable(false);
            mAdia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mAdia.show();
            super.onPreExecute();
        }
    }

    class CancelClickListener implements OnClickListener {
        private final Dialog dialog;

        CancelClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View paramView) {
            dialog.dismiss();
        }
    }

    /**
     * Handles a pick in the export destination dialog. folderPaths runs parallel to the labels
     * shown, so the clicked row's index selects the matching directory.
     */
    class FolderItemClickListener implements OnItemClickListener {
        private final Dialog dialog;
        private final ArrayList folderPaths;

        FolderItemClickListener(Dialog dialog, ArrayList folderPaths) {
            this.dialog = dialog;
            this.folderPaths = folderPaths;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            dialog.dismiss();
            // The chosen directory is stored in the shared AppPaths.restorePath, which
            // moveOutOfVault reads in the background task. It must therefore be set before the
            // task is started. A null entry falls back to a folder named after the app at the
            // external storage root.
            AppPaths.restorePath = (String) folderPaths.get(position);
            if (AppPaths.restorePath == null)
                AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            File extFolder = new File(AppPaths.restorePath);
            if (!extFolder.exists())
                extFolder.mkdirs();

            try {
                new ExportImageTask(mediaItems.get(currentPosition)).execute();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Moves one file out of the vault in the background, then drops it from this list and from the
     * main screen's data and closes the viewer.
     */
    class ExportImageTask extends AsyncTask<Void, Void, Void> {
        LockItem item;

        public ExportImageTask(LockItem item) {
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            moveOutOfVault(new File(item.path));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mediaItems.remove(item);
            RenleVioMainActivity.instance.removeExported(item);
            finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Copies a vault file to a share folder off the UI thread, then offers the copy through the
     * system share chooser. The copy, not the vault file, is what other apps receive.
     */
    class ShareImageTask extends AsyncTask<Void, Void, Void> {

        private final String destinationPath;
        private final String sourcePath;
        ProgressDialog progressDialog;

        ShareImageTask(String sourcePath, String destinationPath) {
            this.sourcePath = sourcePath;
            this.destinationPath = destinationPath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A failed copy only prints the stack trace, and onPostExecute still opens the
                // chooser for the destination path.
                org.apache.commons.io.FileUtils.copyFile(new File(sourcePath), new File(destinationPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                // Clear the shared copy again after five minutes
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 60 * 1000L), PendingIntent.getService(getApplicationContext(), 520, new Intent(getApplicationContext(), RenleVioClearCacheService.class), PendingIntent.FLAG_UPDATE_CURRENT));

                progressDialog.dismiss();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(getPackageName(), new File(destinationPath)));
                startActivity(Intent.createChooser(sharingIntent, "Share image using"));
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new ProgressDialog(RenleVioViewImageActivity.this) : new ProgressDialog(RenleVioViewImageActivity.this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage("preparing...");
            progressDialog.show();
        }
    }

    /**
     * Turning shuffle on sets a 2000 ms period bonus. With the default 2000 ms interval, a
     * slideshow started afterwards steps every 4000 ms; one already running keeps its old period.
     */
    class ShuffleCheckedListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ToastUtil.showToast(RenleVioViewImageActivity.this, "Shuffle Images " + (checked ? "ON" : "OFF"));
            shuffleEnabled = checked;
            shuffleDelay = checked ? 2000 : 0;
        }
    }

    /**
     * Runs once, one second after onStop, on the Timer's thread. If a call is ringing or another
     * app is in the foreground, it closes this screen and the main screen. If the screen is off,
     * it opens MideRelActivity and closes both. Both checks run on every pass, and any exception
     * is only printed.
     */
    class SecurityCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (AppUtils.isPhoneRinging(telephonyManager) || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())) {
                    RenleVioMainActivity.instance.finish();
                    finish();
                }
                if (!AppUtils.isScreenOn(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), MideRelActivity.class));
                    RenleVioMainActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires on the slideshow Timer's thread and hands each step to the UI thread, because the
     * pager and the bars may only be changed there.
     */
    class SlideshowTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new SlideshowAdvanceRunnable());
        }

        class SlideshowAdvanceRunnable implements Runnable {

            @Override
            public void run() {
                // Past the last image: stop the slideshow and restore the controls
                if (currentPosition >= imageCount) {
                    // With no shuffle, the cursor runs one past the last index before the stop.
                    // With 3 images, a tick at index 2 moves to 3 and asks the pager for page 3.
                    // The next tick sees 3 >= 3, steps back to 2 and cancels the timer.
                    currentPosition--;
                    slideshowTask.cancel();
                    slideshowTimer.cancel();
                    if (topBar.getVisibility() != View.VISIBLE)
                        toggleControls();
                    slideshowButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);

                } else {
                    if (shuffleEnabled) {
                        try {
                            // A shuffle pick can repeat the current index, so some ticks leave the
                            // same picture on screen.
                            currentPosition = random.nextInt(imageCount);
                            viewPager.setCurrentItem(currentPosition, true);
                        } catch (Exception e) {
                        }
                    } else {
                        currentPosition++;
                        viewPager.setCurrentItem(currentPosition, true);
                    }
                }
            }
        }

    }

    /**
     * Shows or hides both bars with a fade, choosing the direction from the top bar's visibility.
     * The fill-after flag keeps the faded state at the end of the animation, and the listeners
     * change real visibility only when each fade finishes. While the bars are hidden the status
     * bar is black; when they are shown it takes the app's status bar colour.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void toggleControls() {
        Animation hideFade = AnimationUtils.loadAnimation(instance, android.R.anim.fade_out);
        Animation showFade = AnimationUtils.loadAnimation(instance, android.R.anim.fade_in);

        hideFade.setFillAfter(true);
        showFade.setFillAfter(true);
        hideFade.setAnimationListener(new HideControlsListener());
        showFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (topBar.getVisibility() == View.VISIBLE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.BLACK);
            }

            topBar.startAnimation(hideFade);
            bottomBar.startAnimation(hideFade);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            }

            topBar.startAnimation(showFade);
            bottomBar.startAnimation(showFade);
        }

    }

    /**
     * Places the copy in a ".noMedia" folder under the app's Android/data directory on external
     * storage and keeps the original file name. For example, a vault file named a.jpg is copied to
     * <that folder>/a.jpg.
     */
    private void shareFile(String label) {

        String noMediaPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.noMedia";
        File noMediaFile = new File(noMediaPath);

        if (!noMediaFile.exists()) {
            noMediaFile.mkdirs();
        }

        String destinationFilePath = noMediaFile.getAbsolutePath() + "/" + new File(label).getName();
        new ShareImageTask(label, destinationFilePath).execute();
    }

    @Override
    public void onClick(View v) {
        ImageView imageView;
        String filePath;
        float angle;
        switch (v.getId()) {

            case R.id.btn_slideshow:

                // Hides the bars first, so the slideshow runs over the bare image.
                if (topBar.getVisibility() == View.VISIBLE)
                    toggleControls();
                viewPager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));

                // A cancelled java.util.Timer cannot schedule again, so each start cancels the old
                // timer and builds a new Timer and a new task.
                slideshowTimer.cancel();
                slideshowTimer = new Timer();
                slideshowTask = new SlideshowTask();
                // Delays are in milliseconds. With the default interval of 2 and shuffle on, the
                // first step comes after 2000 ms and the next ones every 4000 ms.
                slideshowTimer.scheduleAtFixedRate(slideshowTask, intervalMillis, intervalMillis + shuffleDelay);

                slideshowButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                break;


            case R.id.btn_pause:

                // Cancelling the timer as well ends its thread; the next slideshow start builds a
                // fresh one.
                slideshowTask.cancel();
                slideshowTimer.cancel();
                slideshowButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;

            case R.id.rlExport:
                if (AppPaths.restorePath == null)
                    AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

                // Builds two parallel lists, one of labels for the dialog and one of target
                // directories, so an index picked in the dialog maps to a path. The
                // internal-storage folder is always entry 0.
                final ArrayList<String> destinationDisplayArray = new ArrayList<>();
                final ArrayList<String> destinationArray = new ArrayList<>();
                destinationDisplayArray.add("Calculator folder (internal memory)");
                destinationArray.add(AppPaths.restorePath);
                // Index 1 of the external files dirs is the second storage volume, usually a
                // removable card. Its app-specific suffix is cut away to reach the volume root.
                // For example, /storage/CARD/Android/data/<package>/files/Calculator becomes
                // /storage/CARD/Calculator.
                File extFolder[] = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");

                if (extFolder != null && extFolder.length > 1) {
                    String extSdCardPath;
                    File file = new File(extFolder[1], "");
                    extSdCardPath = file.getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");
                    // The card entry is offered only if the cut worked, meaning the path no longer
                    // contains the package name.
                    if (!extSdCardPath.contains(getPackageName())) {
                        destinationDisplayArray.add("Calculator folder (external sdcard)");
                        destinationArray.add(extSdCardPath);
                    }
                }

                final Dialog listDialog = new Dialog(this, R.style.CustomDialogTheme);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.dialog_restore_chooser, null);
                TextView textView1 = ((TextView) convertView.findViewById(R.id.textView1));
                textView1.setTypeface(AppUtils.typeface);
                ListView listView = (ListView) convertView.findViewById(R.id.lvDirs);
                PathAdapter listAdapter = new PathAdapter(destinationDisplayArray, destinationArray, getApplicationContext());
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new FolderItemClickListener(listDialog, destinationArray));

                listDialog.setContentView(convertView);
                listDialog.show();
                break;

            case R.id.rlBack:
                onBackPressed();
                break;
            case R.id.rlDelete:

                // Opens a confirm dialog. Only the confirm button starts the background deletion
                // and the viewer closes when it completes; cancel just dismisses.
                final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
                LayoutInflater inflater2 = getLayoutInflater();
                View convertView2 = inflater2.inflate(R.layout.delete_dialog, null);
                dialog.setContentView(convertView2);

                convertView2.findViewById(R.id.rlConfirm).setOnClickListener(new ConfirmDeleteClickListener(dialog));
                convertView2.findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener(dialog));
                dialog.show();
                break;

            case R.id.btnPrevious:
                // Buttons stay within the range 0 to imageCount - 1. In shuffle mode the next
                // index is drawn at random from all pictures instead of stepping, at either end.
                if (shuffleEnabled || currentPosition > 0) {
                    currentPosition = shuffleEnabled ? random.nextInt(imageCount) : currentPosition - 1;
                    viewPager.setCurrentItem(currentPosition);
                }
                break;

            case R.id.btnNext:
                if (shuffleEnabled || currentPosition < imageCount - 1) {
                    currentPosition = shuffleEnabled ? random.nextInt(imageCount) : currentPosition + 1;
                    viewPager.setCurrentItem(currentPosition, true);
                }
                break;

            case R.id.flRLeft:
                // The rotate buttons add -90 or +90 degrees to the stored angle for the current
                // position, so two left turns from 0 give -90 and then -180. The angle is saved in
                // rotations before the visible page is turned, so a page rebuilt later starts at
                // the same angle.
                imageView = (ImageView) viewPager.findViewWithTag("iv" + currentPosition);
                filePath = mediaItems.get(currentPosition).path;
                angle = rotations.get(currentPosition) - 90;
                rotations.set(currentPosition, angle);
                rotateImage(filePath, angle, imageView);
                break;

            case R.id.flRRight:
                imageView = (ImageView) viewPager.findViewWithTag("iv" + currentPosition);
                filePath = mediaItems.get(currentPosition).path;
                angle = rotations.get(currentPosition) + 90;
                rotations.set(currentPosition, angle);
                rotateImage(filePath, angle, imageView);
                break;

            case R.id.flShare:
                // Shares a copy of the current item's file rather than the vault file itself.
                shareFile(mediaItems.get(currentPosition).path);
                break;
            case R.id.flShuffle:
                // Flips the checkbox, which runs ShuffleCheckedListener and so updates both the
                // flag and the slideshow delay.
                shuffleCheckBox.setChecked(!shuffleCheckBox.isChecked());
                break;
        }
    }

    /**
     * Turns only the on-screen view; the file on disk is left as it is.
     */
    private void rotateImage(String path, float angle, ImageView imageView) {

        imageView.setRotation(angle);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while images are viewed; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_pager);
        instance = this;

        random = new Random();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The stored "interval" is in seconds, so the default of 2 gives 2000 ms.
        intervalMillis = preferences.getInt("interval", 2) * 1000;

        // Wires the controls, then builds the item list and the matching rotations before the
        // adapter is created, because the adapter reads both.
        AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));
        shuffleCheckBox = (CheckBox) findViewById(R.id.btnShuffle);
        shuffleCheckBox.setOnCheckedChangeListener(new ShuffleCheckedListener());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // The "name" extra is compared with each item's name to find the picture to open first.
        String showImagePath = getIntent().getStringExtra("name");

        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.btnPrevious).setOnClickListener(this);
        findViewById(R.id.rlExport).setOnClickListener(this);
        findViewById(R.id.rlDelete).setOnClickListener(this);
        slideshowButton = (FrameLayout) findViewById(R.id.btn_slideshow);
        slideshowButton.setOnClickListener(this);
        pauseButton = (FrameLayout) findViewById(R.id.btn_pause);
        pauseButton.setOnClickListener(this);

        // Keeps only items whose type matches the open folder. currentPosition becomes the index
        // of the last kept item seen when the requested path is met. If the path is never met, the
        // index set from RenleVioMainActivity.selectedIndex stays.
        mediaItems = new ArrayList<>();
        Iterator iterator = RenleVioMainActivity.shownFiles.iterator();
        while (iterator.hasNext()) {
            LockItem item = (LockItem) iterator.next();
            if (item.type == AppPaths.TYPE_IMAGE)
                mediaItems.add(item);
            if (item.name.equals(showImagePath))
                currentPosition = mediaItems.size() - 1;

        }

        rotations = new ArrayList<>();
        // The loop runs while p <= size, so rotations holds one 0 entry per image plus one more.
        // For 3 images it has 4 entries, all 0.
        for (int p = 0; p <= mediaItems.size(); p++) {
            rotations.add(0f);
        }


        // imageCount is fixed here and later bounds the buttons, the slideshow and shuffle picks;
        // removals from mediaItems do not change it.
        imageCount = mediaItems.size();
        viewPager = (TrickyViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, pageTransformer);
        pagerAdapter = new ImagePagerAdapter(RenleVioViewImageActivity.this);
        viewPager.setAdapter(pagerAdapter);

        if (savedInstanceState != null)
            viewPager.setLocked(savedInstanceState.getBoolean("isLocked", false));
        viewPager.setCurrentItem(currentPosition);

        imageNameView = (TextView) findViewById(R.id.tv_imagename);
        topBar = (RelativeLayout) findViewById(R.id.rlTop);
        bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);

        try {
            String n = mediaItems.get(currentPosition).name;
            // Titles longer than 10 characters are cut to the first 10 plus "..". For example,
            // "holiday_photo.jpg" is shown as "holiday_ph..". An empty list or a bad index leaves
            // the title blank instead of failing.
            if (n.length() > 10)
                n = n.substring(0, 10) + "..";
            imageNameView.setText(n);
        } catch (Exception e1) {
            imageNameView.setText("");
        }


        try {

            // Face-down handling is set up only when the "faceDown" preference is on. It takes the
            // first accelerometer reported; any failure, such as having no accelerometer, is
            // swallowed and leaves the feature off.
            if (preferences.getBoolean("faceDown", false)) {
                faceDownMode = preferences.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        findViewById(R.id.flRLeft).setOnClickListener(this);
        findViewById(R.id.flRRight).setOnClickListener(this);
        findViewById(R.id.flShare).setOnClickListener(this);
        shuffleButton = (FrameLayout) findViewById(R.id.flShuffle);
        shuffleButton.setOnClickListener(this);
    }

    /**
     * Moves a vault file to the export directory, keeping its path below the vault root. If the
     * vault root is L and the export directory is R, then L/x/a.jpg goes to R/x/a.jpg. Both shared
     * paths fall back to defaults when null.
     */
    private void moveOutOfVault(File localFile) {
        if (AppPaths.restorePath == null)
            AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        File extFolder = new File(AppPaths.restorePath);
        if (!extFolder.exists())
            extFolder.mkdirs();
        if (AppPaths.lockerRootPath == null)
            AppPaths.lockerRootPath = getFilesDir().getAbsolutePath() + "/locker1762";
        File dstFile = new File(localFile.getAbsolutePath().replace(AppPaths.lockerRootPath, AppPaths.restorePath));

        // renameTo cannot move a file across storage volumes, so when it fails the file is copied
        // and the source is deleted by FileUtils.moveFile. A failure there is swallowed.
        if (!localFile.renameTo(dstFile)) {
            try {
                org.apache.commons.io.FileUtils.moveFile(localFile, dstFile);
            } catch (IOException e) {
            }
        }
        // The media scanner is told about the new location even if the move failed.
        AppUtils.notifyMediaScanner(getApplicationContext(), dstFile, "image/*");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any slideshow still running, so its tasks do not fire against a destroyed
        // activity.
        slideshowTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {

        // Sets the exit animation each time the activity pauses.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Re-registers the face-down listener that onStop removed. The sensorManager is non-null
        // only when onCreate enabled the feature.
        try {
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reacts to the accelerometer's z axis. A reading strictly between -10 and -9 means the screen
     * faces down; earth gravity is about 9.8 m/s², so lying flat face down gives about -9.8. Any
     * other reading, and any reading after the first trigger, is ignored.
     */
    class FaceDownSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];
                // Act only when the device lies face down
                if (!((z <= 9 || z >= 10) && z > -10 && z < -9))
                    return;
                if (sensorTriggered)
                    return;

                sensorTriggered = true;
                if (faceDownMode == 1) {
                    // Mode 1 launches the app whose package name is stored under "Package_Name".
                    // Mode 2 opens the link stored under "URL_Name". Mode 0 sends the user to the
                    // home screen. Failures are swallowed.
                    AppUtils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
                }
                if (faceDownMode == 2) {
                    url = preferences.getString("URL_Name", null);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                if (faceDownMode == 0) {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        try {
            // Stops face-down sensing while the activity is not visible; onResume registers it
            // again.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }

        // The security check is scheduled only when a telephony manager was obtained in onCreate.
        // The previous stop's timer is cancelled first.
        if (telephonyManager != null) {
            if (exitTimer != null)
                exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new SecurityCheckTask(), 1000);
        }
        super.onStop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPosition = position;
        try {
            String n = mediaItems.get(position).name;
            if (n.length() > 10)
                n = n.substring(0, 10) + "..";
            imageNameView.setText(n);
        } catch (Exception e1) {
            imageNameView.setText("");
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

}
