/*
 * Shows a pattern-lock screen for three intent actions: drawing a new pattern in two rounds,
 * comparing a drawing with a stored pattern, and redrawing an animated captcha. Drawings reach
 * PatternListener, which hands them to background tasks that encode or encrypt and compare them,
 * then update the UI when they finish. Results go out through setResult, an optional
 * ResultReceiver and optional PendingIntents. When the screen guards an app, Wi-Fi or Bluetooth, a
 * correct pattern or fingerprint releases the package from a locked list or turns the radio back
 * on, and a set number of failures can take a camera photo saved to private storage. Default
 * shared preferences switch on fingerprint unlock, a fake crash cover and the photo capture, and
 * onCreate must read the extras and metadata before initLayout runs.
 */
package renlevio.applock.lockpattern;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import renlevio.galleryvault.calculatorvault.FingerprintAuthHandler;
import renlevio.galleryvault.calculatorvault.LockerStore;
import renlevio.galleryvault.calculatorvault.R;

import miderel.applock.AppUtils;
import miderel.applock.CameraPreview;
import miderel.applock.RenleVioBackGroundsActivity;
import miderel.applock.RenleVioMyAppLockService;
import miderel.applock.WindowChangeDetectingService;

import lockpattern.util.Encrypter;
import lockpattern.util.InvalidEncrypterException;
import lockpattern.util.LoadingTask;
import lockpattern.util.UI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The activity owns all lock-screen state; its inner classes are non-static, so tasks, listeners
 * and camera callbacks read and write these fields directly while the activity is alive.
 */
@SuppressLint("NewApi")
public class RenleVioLockPatternActivity extends Activity {

	/**
	 * X position of the last ACTION_DOWN on the fake-cover button, in pixels, recorded by
	 * SwipeTouchListener.
	 */
	protected int touchDownX;
	/**
	 * X position of the matching ACTION_UP; touchUpX minus touchDownX is the rightward swipe
	 * distance.
	 */
	protected int touchUpX;
	/**
	 * Distance a swipe must cover to hide the fake cover: 45% of the button width once it is
	 * measured, or 200 px if it is still below 50 at touch-down.
	 */
	private int swipeThreshold;
	/**
	 * Set only when fingerprint unlock is enabled in preferences and the screen was opened from
	 * the lock service.
	 */
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	/**
	 * AndroidKeyStore instance loaded in initKeyStore and used again in initCipher to fetch the
	 * generated key.
	 */
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	/**
	 * AES/CBC/PKCS7 cipher built in initCipher; it is wrapped in cryptoObject so a fingerprint
	 * match authorises it.
	 */
	private Cipher cipher;
	/**
	 * Kept so onResume can restart fingerprint authentication with the same crypto object after
	 * onPause cancelled it.
	 */
	private FingerprintManager.CryptoObject cryptoObject;
	/**
	 * Non-null only after initCipher succeeded; onPause and onResume test it before they cancel or
	 * restart listening.
	 */
	FingerprintAuthHandler fingerprintHelper;
	/**
	 * Camera preview that startSelfieCapture adds to the layout before a photo is taken.
	 */
	CameraPreview selfieView;
	/**
	 * The fully qualified class name, used as the prefix of every action and extra key below so
	 * these keys cannot collide with short keys such as "packName".
	 */
	private static final String TAG = RenleVioLockPatternActivity.class
			.getName();

    /**
     * this call is used to create a new pattern
     */
    public static final String ACTION_CREATE_PATTERN = TAG + ".CREATE_PATTERN";

    /**
     * this call is used to compare pattern with saved pattern
     */
    public static final String ACTION_COMPARE_PATTERN = TAG + ".COMPARE_PATTERN";

    /**
     * this call is used to verify captcha
     */
    public static final String ACTION_VERIFY_CAPTCHA = TAG + ".VERIFY_CAPTCHA";

    /**
     *  pattern try count
     */
    public static final String EXTRA_RETRY_COUNT = TAG + ".RETRY_COUNT";

    /**
     * Style resource id applied in onCreate before super.onCreate, because a theme must be set
     * before the window is created.
     */
    public static final String EXTRA_THEME = TAG + ".THEME";

    /**
     * Holds different types by action: a char[] encoded or encrypted pattern for create and
     * compare, and an ArrayList of cells for the captcha.
     */
    public static final String EXTRA_PATTERN = TAG + ".PATTERN";

    /**
     * Optional ResultReceiver that gets the same result code as setResult, with a Bundle holding
     * the retry count or the created pattern.
     */
    public static final String EXTRA_RESULT_RECEIVER = TAG + ".RESULT_RECEIVER";

    /**
     * Optional PendingIntent sent with RESULT_OK and resultIntent from finishWithPattern.
     */
    public static final String EXTRA_PENDING_INTENT_OK = TAG + ".PENDING_INTENT_OK";

    /**
     * Optional PendingIntent sent from finishWithResult for every non-OK outcome, including codes
     * 2 and 3, not only RESULT_CANCELED.
     */
    public static final String EXTRA_PENDING_INTENT_CANCELLED = TAG + ".PENDING_INTENT_CANCELLED";

    /**
     * If present during compare, the confirm button becomes a forgot-pattern button that sends
     * this intent and then finishes with code 3.
     */
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = TAG + ".PENDING_INTENT_FORGOT_PATTERN";

    /**
     * Round of the create flow: CONTINUE while the first drawing is taken, DONE while the
     * confirming second drawing is taken.
     */
    private enum Stage {
        CONTINUE,
        FORGOT_PATTERN,
        DONE
    }

    /**
     * UI properties.
     */
    private TextView infoText;
    /**
     * Drawing surface; its listener is patternListener and its display mode switches between
     * Correct, Wrong and Animate.
     */
    private LockPatternView patternView;
    /**
     * Footer holding the cancel and confirm buttons; shown only for create, or for compare when a
     * forgot-pattern intent was supplied.
     */
    private View footerView;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Progress overlay passed to each LoadingTask; its no-op click listener keeps taps from
     * reaching views beneath it.
     */
    private View progressView;
    /**
     * Only the most recent background task is kept here, so onDestroy and the back key can cancel
     * just that one.
     */
    private LoadingTask<Void, Void, Object> runningTask;

    /**
     * Minimum number of cells a new pattern must connect; handlePattern rejects shorter drawings.
     */
    private int minWiredDots;
    /**
     * Failed compare attempts allowed; when failCount reaches it, CheckPatternTask closes the
     * screen with result code 2.
     */
    private int maxRetries;
    /**
     * Number of cells requested from PatternCodec.createCaptcha when a captcha is generated.
     */
    private int captchaDots;
    /**
     * When true, the confirmed new pattern is also written through Settings.Security.setPattern.
     */
    private boolean autoSavePattern;
    /**
     * When true, the view is put in stealth mode so the drawn path is hidden.
     */
    private boolean stealthMode;
    /**
     * Null until the create flow first lays out, which sets CONTINUE; it survives layout rebuilds,
     * so the button text matches the current round.
     */
    private Stage stage;
    /**
     * Created once in onCreate and reused by every finish path, so extras added earlier, such as
     * the retry count, stay on it.
     */
    private Intent resultIntent;
    /**
     * prefs and ed are assigned in onCreate after initLayout, so code that reads them must run
     * after onCreate has reached that point.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor ed ;
    /**
     * Optional pattern encrypter from metadata or settings; when null, patterns are compared in
     * their PatternCodec encoding instead.
     */
    private Encrypter encrypter;
    /**
     * Wrong compare attempts in this activity instance; finishWithPattern reports failCount + 1 as
     * the total number of attempts.
     */
    private int failCount = 0;
    /**
     * Screen size in pixels, used as the target when the captured photo is downsampled.
     */
    private int screenHeight;
    private int screenWidth;

    /**
     * These listeners and the runnable are created once per activity and reused, so
     * removeCallbacks(clearErrorRunnable) can cancel a pending clear by identity.
     */
    private final View.OnClickListener progressClickListener = new EmptyClickListener();

    private final View.OnClickListener cancelClickListener = new CancelClickListener();

    private final View.OnClickListener confirmClickListener = new ConfirmClickListener();

    private final Runnable clearErrorRunnable = new ClearErrorRunnable();

    private final LockPatternView.OnPatternListener patternListener = new PatternListener();
    /**
     * Package of the guarded app from the "packName" extra; when it is null the app info header is
     * hidden and no package is released on success.
     */
    private String packName;
    /**
     * Chooses how a guarded package is released: true edits
     * WindowChangeDetectingService.lockedPackages directly, false uses the lock service's list or
     * a broadcast.
     */
    boolean fromAccess;
    RelativeLayout mainLayout;
    /**
     * Set from the "fromReset" extra; it only changes which prompt strings compare mode shows.
     */
    boolean fromReset;
    /**
     * Set from "isFromLock"; it gates the home-screen jump on back, fingerprint unlock, the fake
     * cover and photo capture.
     */
    boolean fromLock;
    /**
     * Failure number at which startSelfieCapture acts, read from the "tryCount" preference with a
     * default of 1.
     */
    int tryLimit;
    /**
     * Counts calls to startSelfieCapture; capture fires only when it equals tryLimit, so each
     * instance captures at most once.
     */
    private int selfieCounter;

    /**
     * Directory for captured photos under the app's files dir; it ends with "/" because file names
     * are appended directly.
     */
    String selfiePath;
    /**
     * The "isMute" preference, default true; when false the system stream is muted before capture
     * and unmuted after saving.
     */
    boolean muted;

    /**
     * Collapses the view with a circular animation centred at the bottom middle, shrinking the
     * radius from the larger side to zero; for a 1080x1920 layout the centre is (540, 1920) and
     * the radius goes from 1920 to 0. The animation's end or cancel callback does the unlock
     * clean-up and finishes the activity.
     */
    private void revealView(final View view)
    {
        Animator revealAnimator;
        revealAnimator =
                ViewAnimationUtils.createCircularReveal(view,
                        view.getWidth() / 2, view.getHeight(), Math.max(view.getWidth(), view.getHeight()), 0);
        // OvershootInterpolator lets the radius pass its end value briefly before settling, over
        // the 500 ms set below.
        revealAnimator.setInterpolator(new OvershootInterpolator());
        revealAnimator.setDuration(500);
        view.setVisibility(View.VISIBLE);
        revealAnimator.start();
        // The listener is attached after start(); the end and cancel callbacks it relies on arrive
        // on later frames, after this method has returned.
        revealAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The layout is hidden first so nothing of the lock screen shows while finish()
                // runs.
                mainLayout.setVisibility(View.GONE);
                // Wi-Fi and Bluetooth locks have no app package to release; for app locks packName
                // is removed from the list that matches how the screen was opened.
                if(!wifiLock && !btLock) {
                    if (fromAccess) {
                        WindowChangeDetectingService.lockedPackages.remove(packName);
                    } else if (RenleVioMyAppLockService.currentLockedPackage != null&&RenleVioMyAppLockService.lockedPackages!=null) {
                        RenleVioMyAppLockService.lockedPackages.remove(packName);
                    }
                }
                finish();
                // No window transition, since the reveal already removed the content.
                overridePendingTransition(0, 0);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // Same clean-up as the end callback, but here the fromAccess branch removes
                // packName even for Wi-Fi or Bluetooth locks; only the service-list branch checks
                // the radio flags.
                mainLayout.setVisibility(View.GONE);
                if (fromAccess) {
                    WindowChangeDetectingService.lockedPackages.remove(packName);
                } else if (RenleVioMyAppLockService.currentLockedPackage != null) {
                    if (RenleVioMyAppLockService.lockedPackages != null && !wifiLock && !btLock) {
                        RenleVioMyAppLockService.lockedPackages.remove(packName);
                    }
                }
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Used only in create mode. A drawing shorter than minWiredDots is marked wrong and cleared
     * after one second; otherwise the first round is saved and the second round is checked against
     * it. For example, with minWiredDots 4 a three-cell drawing only shows the connect-4-dots
     * message.
     */
    private void handlePattern(final List<LockPatternView.Cell> pattern) {
        if (pattern.size() < minWiredDots) {
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            infoText.setText(getResources().
                    getQuantityString(R.plurals.alp_42447968_pmsg_connect_x_dots, minWiredDots, minWiredDots));
            // After 1000 ms clearErrorRunnable clears the drawing and onPatternCleared restores
            // the normal text and mode.
            patternView.postDelayed(clearErrorRunnable, 1000);
        }
        else {
            // A char[] under EXTRA_PATTERN means the first round is already stored by
            // SavePatternTask; onPatternStart and onPatternCleared remove it while stage is
            // CONTINUE, which sends the next drawing back to saving.
            if (getIntent().hasExtra(EXTRA_PATTERN)) {
                runningTask = new VerifySavedPatternTask(this, progressView, pattern);
                runningTask.execute();
            }
            else {
                runningTask = new SavePatternTask(this, progressView, pattern);
                runningTask.execute();
            }
        }
    }

    /**
     * Shared by compare and captcha mode; a null drawing is ignored and no task is started.
     */
    private void verifyPattern(final List<LockPatternView.Cell> pattern) {
        if (pattern!=null) {
            runningTask = new CheckPatternTask(this, progressView, pattern);
            runningTask.execute();
        }
    }

    /**
     * Set from the "wifiLock" and "btLock" extras in onCreate; when both are false the screen
     * guards an app. Every branch tests wifiLock first, so it wins if both are set.
     */
    boolean wifiLock;
    boolean btLock;

    /**
     * Runs on fingerprint success: clears the matching "wifiDisabled" or "btDisabled" preference,
     * turns that radio on, then collapses the screen through revealView. A failure to enable the
     * radio shows a toast, but the unlock still goes ahead.
     */
    private void restoreConnectivity() {
        try
        {
            if (wifiLock) {
                ed.putBoolean("wifiDisabled",false);
                // commit() writes synchronously, so the flag is stored before the radio is
                // switched on.
                ed.commit();
                WifiManager wifi = (WifiManager) this
                        .getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(true);
            }  else if (btLock) {
                ed.putBoolean("btDisabled",false);
                ed.commit();
                // getDefaultAdapter() returns null on a device without Bluetooth; the resulting
                // exception lands in the catch below and shows the toast.
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        }
        catch (Exception we)
        {
            Toast.makeText(getApplicationContext(),"not able to start "+(wifiLock?"WiFi":"Bluetooth"), Toast.LENGTH_SHORT).show();
        }
        // Posting delays the animation until the layout has been measured, so revealView gets a
        // real width and height for its centre and radius.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // If the reveal cannot be created, the catch repeats the same package release
                    // and finishes with a fade-out instead.
                    revealView(mainLayout);

                }catch (Exception le)
                {
                    if(!wifiLock && !btLock) {
                        if (fromAccess) {
                            WindowChangeDetectingService.lockedPackages.remove(packName);
                        } else if (RenleVioMyAppLockService.currentLockedPackage != null && RenleVioMyAppLockService.lockedPackages != null) {
                            RenleVioMyAppLockService.lockedPackages.remove(packName);
                        }
                    }
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        });
    }


    /**
     * Finishes without success: sets resultCode on resultIntent and sends it to the ResultReceiver
     * and the cancelled PendingIntent when present. Codes used here are RESULT_CANCELED, 2 after
     * too many failures and 3 after forgot-pattern. Only compare mode attaches failCount.
     */
    private void finishWithResult(int resultCode)
    {
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            resultIntent.putExtra(EXTRA_RETRY_COUNT, failCount);
        }
        setResult(resultCode, resultIntent);

        // result receiver
        ResultReceiver resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            // Other actions send a null Bundle, which ResultReceiver.send accepts.
            Bundle resultData = null;
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                resultData = new Bundle();
                resultData.putInt(EXTRA_RETRY_COUNT, failCount);
            }
            resultReceiver.send(resultCode, resultData);
        }

        // cancelled pending intent
        final PendingIntent cancelIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_CANCELLED);
        if (cancelIntent != null) {
            // Errors from send, such as a cancelled PendingIntent, are only logged, so the
            // activity still finishes.
            try {
                cancelIntent.send(this, resultCode, resultIntent);
            }
            catch (Throwable th) {
                Log.e(TAG, "Error sending PendingIntent: " + cancelIntent, th);
            }
        }

        // finish activity
        finish();
    }

    /**
     * Success path. Create mode returns the stored pattern. Other modes return failCount + 1, the
     * total attempts including this one, so two failures and then a match report 3. When a package
     * is guarded it is released directly or by broadcast.
     */
    private void finishWithPattern(final char[] pattern) {
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            resultIntent.putExtra(EXTRA_PATTERN, pattern);
        }
        else {
            resultIntent.putExtra(EXTRA_RETRY_COUNT, failCount + 1);
            if(packName!=null)
            {
                if(fromAccess)
                {
                    WindowChangeDetectingService.lockedPackages.remove(packName);
                }
                else
                {
                    // The broadcast action is this app's own package name followed by
                    // ".removeapp", with packName as its extra, so only receivers registered for
                    // that action in this app's process space react.
                    Intent i = new Intent(getPackageName()+".removeapp");
                    i.putExtra("packName",packName);
                    sendBroadcast(i);
                }
            }
        }

        // RESULT_OK replaces the RESULT_CANCELED default set in onCreate.
        setResult(RESULT_OK, resultIntent);

        // result receiver
        ResultReceiver resultReceiver = getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            // Unlike finishWithResult, the success bundle is always created, holding either the
            // pattern or the attempt count.
            Bundle resultData = new Bundle();
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                resultData.putCharArray(EXTRA_PATTERN, pattern);
            }
            else {
                resultData.putInt(EXTRA_RETRY_COUNT, failCount + 1);
            }
            resultReceiver.send(RESULT_OK, resultData);
        }

        // ok pending intent
        final PendingIntent okIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
        if (okIntent != null) {
            try {
                // The OK intent gets the same resultIntent extras as setResult.
                okIntent.send(this, RESULT_OK, resultIntent);
            }
            catch (Throwable th) {
                Log.e(TAG, "Error sending PendingIntent: " + okIntent, th);
            }
        }

        // finish activity
        finish();
    }

    /**
     * Inflates the layout and wires it for the current action; onCreate calls it once and
     * onConfigurationChanged calls it again after a configuration change. Fields it reads, such as
     * stealthMode, packName, wifiLock and btLock, must already be set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initLayout() {
        // inflate content
        setContentView(R.layout.alp_42447968_lock_pattern_activity);

        // retrieve layout components
        infoText = (TextView)findViewById(R.id.alp_42447968_textview_info);
        patternView = (LockPatternView)findViewById(R.id.alp_42447968_view_lock_pattern);
        footerView = findViewById(R.id.alp_42447968_viewgroup_footer);
        cancelButton = (Button)findViewById(R.id.alp_42447968_button_cancel);
        confirmButton = (Button)findViewById(R.id.alp_42447968_button_confirm);
        progressView = findViewById(R.id.alp_42447968_view_group_progress_bar);
        progressView.setOnClickListener(progressClickListener);
        // Text, confirm-enabled state, display mode and pattern are read from the newly inflated
        // views and seed the action-specific setup below.
        CharSequence info = null;
        if (infoText != null) {
            info = infoText.getText();
        }
        Boolean isConfirmEnabled = null;
        if (confirmButton != null) {
            isConfirmEnabled = confirmButton.isEnabled();
        }
        LockPatternView.DisplayMode displayMode = null;
        if (patternView != null) {
            displayMode = patternView.getDisplayMode();
        }
        List<LockPatternView.Cell> pattern = null;
        if (patternView != null) {
            pattern = patternView.getPattern();
        }

        // modify window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        // With a package name the icon and label are loaded in the background; without one the app
        // info block is hidden.
        packName = getIntent().getStringExtra("packName");

        if (packName != null)
        {
            new LoadAppIconTask(packName).execute();
        }else
        {
            findViewById(R.id.llAppInfo).setVisibility(View.GONE);
        }
        UI.adjustDialogSize(getWindow());

        // Loads the custom background from lock_bg.jpg in the files dir. The file's lastModified
        // time is Glide's cache signature, so replacing the file produces a new key and a fresh
        // load; a missing file falls back to the bundled lock_bg drawable.
        File file = new File(getFilesDir() + "/" +"lock_bg"+ ".jpg");
        DrawableTypeRequest<File> imageRequest = Glide.with(getApplicationContext()).load(file);
        imageRequest.centerCrop();
        imageRequest.dontAnimate();
        imageRequest.error(R.drawable.lock_bg);
        imageRequest.signature(new StringSignature(file.lastModified() + ""));
        imageRequest.placeholder(new ColorDrawable(Color.DKGRAY));
        imageRequest.into((ImageView)findViewById(R.id.imageView1));


        // update pattern view size for tablets
        final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            final int patternViewSize = getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
            ViewGroup.LayoutParams patterViewLayoutParams = patternView.getLayoutParams();
            patterViewLayoutParams.width = patternViewSize;
            patterViewLayoutParams.height = patternViewSize;
            patternView.setLayoutParams(patterViewLayoutParams);
        }

        // check whether device is on tactile feedback mode
        boolean tactileFeedbackEnabled = false;
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
                tactileFeedbackEnabled = true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        // customize pattern view
        patternView.setTactileFeedbackEnabled(tactileFeedbackEnabled);
        // In stealth mode create and compare get the listener, the hidden-path mode and their own
        // prompts here; the action blocks after this if/else run again for every action and set
        // the prompts and buttons once more.
        if (stealthMode) {
            if (!ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                patternView.setInStealthMode(true);
                patternView.setOnPatternListener(patternListener);
                if (pattern != null && displayMode != null && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                    patternView.setPattern(displayMode, pattern);
                }
                if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                    cancelButton.setOnClickListener(cancelClickListener);
                    confirmButton.setOnClickListener(confirmClickListener);
                    cancelButton.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                    if (info == null) {
                        infoText.setText(info);
                    } else {
                        infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                    }
                    // First layout starts the create flow at CONTINUE; a rebuild keeps the current
                    // stage so the button reads Continue or Confirm as before.
                    if (stage == null) {
                        stage = Stage.CONTINUE;
                    }
                    switch (stage) {
                        case CONTINUE:
                            confirmButton.setText(R.string.alp_42447968_cmd_continue);
                            break;
                        case DONE:
                            confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                            break;
                    }
                    if (isConfirmEnabled != null) {
                        confirmButton.setEnabled(isConfirmEnabled);
                    }
                }
                else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                    if (!TextUtils.isEmpty(info)) {
                        infoText.setText(info);
                    }
                    else {
                        if(fromReset)
                        {
                            infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                        }
                        else
                        {
                            infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                        }
                    }
                    // A forgot-pattern PendingIntent turns the confirm button into an
                    // always-enabled forgot-pattern button.
                    if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {
                        confirmButton.setOnClickListener(confirmClickListener);
                        confirmButton.setText(R.string.alp_42447968_cmd_forgot_pattern);
                        confirmButton.setEnabled(true);
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
                else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                    infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                    if (!getIntent().hasExtra(EXTRA_PATTERN)) {
                        // The captcha is generated once and kept on the intent, so a rebuilt
                        // layout and CheckPatternTask compare against the same cells.
                        getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, PatternCodec.createCaptcha(captchaDots));
                    }
                    final ArrayList<LockPatternView.Cell> captcha = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                    // Animate mode replays the captcha; onPatternDetected ignores drawings while
                    // this mode is active.
                    patternView.setPattern(LockPatternView.DisplayMode.Animate, captcha);
                }
            }
        }
        else {
            // explicitly set inStealthMode
            patternView.setInStealthMode(false);

            patternView.setOnPatternListener(patternListener);
            patternView.setPattern(displayMode, pattern);
        }

        // Create mode shows both buttons; confirm stays disabled until a save or a matching second
        // drawing enables it.
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            cancelButton.setOnClickListener(cancelClickListener);
            confirmButton.setOnClickListener(confirmClickListener);
            cancelButton.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            if (info == null) {
                infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
            }
            else {
                infoText.setText(info);
            }
            if (stage == null) {
                stage = Stage.CONTINUE;
            }
            switch (stage) {
                case CONTINUE:
                    confirmButton.setText(R.string.alp_42447968_cmd_continue);
                    break;
                case DONE:
                    confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                    break;
            }
            if (isConfirmEnabled != null) {
                confirmButton.setEnabled(isConfirmEnabled);
            }
        }
        else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            // Layout text wins when it is not empty; otherwise fromReset chooses between the
            // old-pattern and the unlock prompt.
            if (!TextUtils.isEmpty(info)) {
                infoText.setText(info);
            }
            else {
                if(fromReset)
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                }
                else
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
            // Same forgot-pattern wiring as in the stealth branch, so the button is present in
            // both modes.
            if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {
                confirmButton.setOnClickListener(confirmClickListener);
                confirmButton.setText(R.string.alp_42447968_cmd_forgot_pattern);
                confirmButton.setEnabled(true);
                footerView.setVisibility(View.VISIBLE);
            }
        }
        else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
            // Captcha mode prompts for a redraw and replays the stored or newly generated captcha.
            infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            if (!getIntent().hasExtra(EXTRA_PATTERN)) {
                getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, PatternCodec.createCaptcha(captchaDots));
            }
            final ArrayList<LockPatternView.Cell> captcha = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
            patternView.setPattern(LockPatternView.DisplayMode.Animate, captcha);
        }
    }

    /**
     * Fills the dot, retry, auto-save, captcha and stealth settings from this activity's manifest
     * metadata when a key is present, passing numbers through the Settings.Display validators;
     * otherwise each value comes from stored settings. An encrypter class name, if any, is loaded
     * without initialising it and created through its no-argument constructor.
     */
    private void readMetaData() {
        Bundle metaData = null;
        try {
            // If the activity info cannot be found, metaData stays null and every setting falls
            // back to the stored value.
            metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        minWiredDots = metaData != null && metaData.containsKey("minWiredDots") ?
                lockpattern.util.Settings.Display.validateMinWiredDots(this, metaData.getInt("minWiredDots")) :
                lockpattern.util.Settings.Display.getMinWiredDots(this);
        maxRetries = metaData != null && metaData.containsKey("maxRetries") ?
                lockpattern.util.Settings.Display.validateMaxRetries(this, metaData.getInt("maxRetries")) :
                lockpattern.util.Settings.Display.getMaxRetries(this);
        autoSavePattern = metaData != null && metaData.containsKey("autoSavePattern") ?
                metaData.getBoolean("autoSavePattern") :
                lockpattern.util.Settings.Security.isAutoSavePattern(this);
        captchaDots = metaData != null && metaData.containsKey("captchaWiredDots") ?
                lockpattern.util.Settings.Display.validateCaptchaWiredDots(this, metaData.getInt("captchaWiredDots")) :
                lockpattern.util.Settings.Display.getCaptchaWiredDots(this);
        stealthMode = metaData != null && metaData.containsKey("stealthMode") ?
                metaData.getBoolean("stealthMode") :
                lockpattern.util.Settings.Display.isStealthMode(this);

        // The class name is carried as char[] because the settings getter returns char[]; it is
        // turned into a String only for Class.forName.
        char[] encrypterClass = metaData != null && metaData.containsKey("encrypterClass") ?
                metaData.getString("encrypterClass").toCharArray() :
                lockpattern.util.Settings.Security.getEncrypterClass(this);
        if (encrypterClass != null) {
            try {
                Class<?> clazz = Class.forName(new String(encrypterClass), false, getClassLoader());
                encrypter = (Encrypter)clazz.newInstance();
            }
            catch (Throwable th) {
                // Any load or instantiation failure, including a class that is not an Encrypter,
                // becomes InvalidEncrypterException and escapes onCreate.
                throw new InvalidEncrypterException();
            }
        }
    }
    /**
     * Loads the guarded target's icon off the UI thread. Wi-Fi and Bluetooth locks return bundled
     * drawables and get their names in onPostExecute; app locks look up ApplicationInfo, post the
     * label to the UI thread and return the icon. An unknown package returns null and leaves the
     * icon view unchanged.
     */
    private class LoadAppIconTask extends AsyncTask<Void, Void, Drawable> {
        String packageName;
        public LoadAppIconTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if(wifiLock)
            {
                return  getResources().getDrawable(R.drawable.wifi);
            }
            if(btLock)
            {
                return  getResources().getDrawable(R.drawable.bluetooth);
            }
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
                // The label is set through runOnUiThread because views may only be changed on the
                // UI thread and this runs on a worker thread.
                runOnUiThread(new SetAppLabelRunnable(info));
                return info.loadIcon(getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // setBackground exists only from Jelly Bean on, so older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    ((ImageView)findViewById(R.id.ivAppIcon)).setBackgroundDrawable(result);
                } else {
                    ApplicationInfo info = null;
                    try {
                        info = getPackageManager().getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // An app whose label equals "Settings" gets the icon as the image content;
                    // every other icon becomes the view's background.
                    if (info != null && info.loadLabel(getPackageManager()).equals("Settings")) {
                        (( ImageView) findViewById(R.id.ivAppIcon))
                                .setImageDrawable(result);
                    } else {
                        (( ImageView)findViewById(R.id.ivAppIcon))
                                .setBackground(result);
                    }
                }
            }
            // Radio locks never post SetAppLabelRunnable, since doInBackground returns before the
            // lookup, so their names are set here.
            if(wifiLock)
            {
                ((TextView)findViewById(R.id.tvAppName)).setText("Wifi");
            }
            else if(btLock)
            {
                ((TextView)findViewById(R.id.tvAppName)).setText("Bluetooth");
            }
            super.onPostExecute(result);
        }
        /**
         * Sets the name text on the UI thread from the captured ApplicationInfo; for app locks it
         * uses the label loaded through the package manager.
         */
        class SetAppLabelRunnable implements Runnable {
            private final ApplicationInfo appInfo;
            SetAppLabelRunnable(ApplicationInfo appInfo) {
                this.appInfo = appInfo;
            }
            @Override
            public void run() {
                String dashboardTxt = "Wifi";
                if(wifiLock) dashboardTxt = "Wifi";
                else if(btLock) dashboardTxt = "Bluetooth";
                else dashboardTxt = (String) appInfo.loadLabel(getPackageManager());
                ((TextView)findViewById(R.id.tvAppName)).setText(dashboardTxt);
            }
        }
    }

    /**
     * Saves the first create-mode drawing: encrypted when an encrypter exists, otherwise in its
     * PatternCodec encoding. onPostExecute stores the result as a char[] under EXTRA_PATTERN on
     * the activity's intent, which makes the next drawing a confirmation, and enables the Continue
     * button.
     */
    class SavePatternTask extends LoadingTask<Void, Void, Object> {

        private final List pattern;

        SavePatternTask(Context ctx, View progress, List pattern) {
            super(ctx, progress);
            this.pattern = pattern;
        }

        @Override
        protected Object doInBackground(Void... args) {
            if (encrypter != null) {
                return encrypter.encrypt(RenleVioLockPatternActivity.this, pattern);
            }
            else {
                return PatternCodec.encode(pattern).toCharArray();
            }
        }

        @Override
        protected void onPostExecute(final Object output) {
            super.onPostExecute(output);
            // The cast requires the encrypter to return a char[]; the same char[] is later
            // compared by VerifySavedPatternTask and returned by ConfirmClickListener.
            getIntent().putExtra(EXTRA_PATTERN, (char[]) output);
            infoText.setText(R.string.alp_42447968_msg_pattern_recorded);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Checks the confirming drawing against the stored first round: with an encrypter the stored
     * value is decrypted and compared as a cell list, otherwise the encoded char arrays are
     * compared. A match enables Confirm; a mismatch disables it and shows the error for one second
     * while the first round stays stored for another try.
     */
    class VerifySavedPatternTask extends LoadingTask<Void, Void, Object> {

        private final List pattern;

        VerifySavedPatternTask(Context ctx, View progress, List pattern) {
            super(ctx, progress);
            this.pattern = pattern;
        }

        @Override
        protected Object doInBackground(Void... args) {
            if (encrypter != null) {
                return pattern.equals(encrypter.decrypt(RenleVioLockPatternActivity.this, getIntent().getCharArrayExtra(EXTRA_PATTERN)));
            }
            else {
                return Arrays.equals(getIntent().getCharArrayExtra(EXTRA_PATTERN), PatternCodec.encode(pattern).toCharArray());
            }
        }

        @Override
        protected void onPostExecute(final Object output) {
            super.onPostExecute(output);
            final boolean match = (Boolean)output;
            if (match) {
                infoText.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
                confirmButton.setEnabled(true);
            }
            else {
                infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                confirmButton.setEnabled(false);
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                patternView.postDelayed(clearErrorRunnable, 1000);
            }
        }
    }

    /**
     * Receives the JPEG bytes from takePicture and moves the disk work to SavePhotoTask off the UI
     * thread.
     */
    class PhotoCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new SavePhotoTask(data).execute();
        }

        /**
         * Writes the photo as selfiePath plus a timestamp plus ".jpg", then replaces it with a
         * downsampled, rotated copy and records it in LockerStore with the target's name. Every
         * branch, whether the raw write succeeded or threw, ends by re-encoding, recording the
         * entry and setting the "isNew" preference.
         */
        class SavePhotoTask extends AsyncTask<Void, Void, Void> {

            private final byte[] data;
            SavePhotoTask(byte[] data) {
                this.data = data;
            }

            @Override
            protected Void doInBackground(Void... params) {

                File dir = new File(selfiePath);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                // Underscores between hour, minute and second keep the name free of colons; photos
                // taken in the same second get the same name.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime());
                String pictureFile = selfiePath+timeStamp+".jpg";
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(pictureFile);
                    // When the raw write succeeds, control skips the catch blocks and reaches the
                    // re-encode step after them.
                    try {
                        output.write(data);
                        output.close();
                        output.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                        // First pass reads only the image bounds so AppUtils.calculateInSampleSize
                        // can choose a sample size for the screen width and the screen height
                        // minus 100 before the real decode.
                        bitmapFatoryOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);

                        bitmapFatoryOptions.inSampleSize = AppUtils.calculateInSampleSize(bitmapFatoryOptions, screenWidth, screenHeight - 100);
                        bitmapFatoryOptions.inJustDecodeBounds = false;
                        bitmapFatoryOptions.inPurgeable = true;
                        bitmapFatoryOptions.inInputShareable = true;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);
                        // photoRotation is the angle computed when the camera was opened, so the
                        // saved file shows the picture upright.
                        bitmap = rotateBitmap(bitmap, photoRotation);
                        output = new FileOutputStream(pictureFile);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                        output.close();
                        output.flush();

                        LockerStore recentItems = new LockerStore(getApplicationContext());
                        String appName;
                        if(wifiLock)
                        {
                            appName = "Wifi";
                        }
                        else if(btLock)
                        {
                            appName = "Bluetooth";
                        }else {
                            // In this branch the name falls back to "app lock" when the lookup
                            // fails; the other branches fall back to null.
                            appName = "app lock";
                            try {
                                ApplicationInfo ai = getPackageManager().getApplicationInfo(packName, 0);
                                appName = (String) ai.loadLabel(getPackageManager());
                            } catch (PackageManager.NameNotFoundException em) {
                            }
                        }
                        recentItems.addItem(pictureFile, timeStamp, appName);
                        // "isNew" is set after each recorded photo.
                        ed.putBoolean("isNew",true);
                        ed.commit();
                        bitmap.recycle();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                        bitmapFatoryOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);

                        bitmapFatoryOptions.inSampleSize = AppUtils.calculateInSampleSize(bitmapFatoryOptions, screenWidth, screenHeight - 100);
                        bitmapFatoryOptions.inJustDecodeBounds = false;
                        bitmapFatoryOptions.inPurgeable = true;
                        bitmapFatoryOptions.inInputShareable = true;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);
                        bitmap = rotateBitmap(bitmap, photoRotation);
                        output = new FileOutputStream(pictureFile);

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                        output.close();
                        output.flush();

                        LockerStore recentItems = new LockerStore(getApplicationContext());
                        String appName;
                        if(wifiLock)
                        {
                            appName = "Wifi";
                        }
                        else if(btLock)
                        {
                            appName = "Bluetooth";
                        }else {
                            try {
                                ApplicationInfo ai = getPackageManager().getApplicationInfo(packName, 0);
                                appName = (String) ai.loadLabel(getPackageManager());
                            } catch (PackageManager.NameNotFoundException em) {
                                em.printStackTrace();
                                appName = null;
                            }
                        }
                        recentItems.addItem(pictureFile, timeStamp, appName);
                        ed.putBoolean("isNew",true);
                        ed.commit();
                        bitmap.recycle();
                        return null;
                    }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                    BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                    bitmapFatoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);

                    bitmapFatoryOptions.inSampleSize = AppUtils.calculateInSampleSize(bitmapFatoryOptions, screenWidth, screenHeight - 100);
                    bitmapFatoryOptions.inJustDecodeBounds = false;
                    bitmapFatoryOptions.inPurgeable = true;
                    bitmapFatoryOptions.inInputShareable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);
                    bitmap = rotateBitmap(bitmap, photoRotation);
                    try {
                        output = new FileOutputStream(pictureFile);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    try {
                        output.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        output.flush();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    LockerStore recentItems = new LockerStore(getApplicationContext());
                    // The name starts as "Bluetooth" and is replaced for Wi-Fi or looked up for an
                    // app lock, giving the same result as the if/else chains in the other
                    // branches.
                    String appName = "Bluetooth";
                    if(wifiLock)
                    {
                        appName = "Wifi";
                    }
                    else if(!btLock)
                    {
                        try {
                            ApplicationInfo ai = getPackageManager().getApplicationInfo(packName, 0);
                            appName = (String) ai.loadLabel(getPackageManager());
                        } catch (PackageManager.NameNotFoundException em) {
                            em.printStackTrace();
                            appName = null;
                        }
                    }
                    recentItems.addItem(pictureFile, timeStamp, appName);
                    ed.putBoolean("isNew",true);
                    ed.commit();
                    bitmap.recycle();
                    return  null;
                }catch (IOException e) {
                    e.printStackTrace();
                    BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                    bitmapFatoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);

                    bitmapFatoryOptions.inSampleSize = AppUtils.calculateInSampleSize(bitmapFatoryOptions, screenWidth, screenHeight - 100);
                    bitmapFatoryOptions.inJustDecodeBounds = false;
                    bitmapFatoryOptions.inPurgeable = true;
                    bitmapFatoryOptions.inInputShareable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);
                    bitmap = rotateBitmap(bitmap, photoRotation);
                    try {
                        output = new FileOutputStream(pictureFile);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    try {
                        output.close();
                        output.flush();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    LockerStore recentItems = new LockerStore(getApplicationContext());
                    String appName;
                    if(wifiLock)
                    {
                        appName = "Wifi";
                    }
                    else if(btLock)
                    {
                        appName = "Bluetooth";
                    }else {
                        try {
                            ApplicationInfo ai = getPackageManager().getApplicationInfo(packName, 0);
                            appName = (String) ai.loadLabel(getPackageManager());
                        } catch (PackageManager.NameNotFoundException em) {
                            em.printStackTrace();
                            appName = null;
                        }
                    }
                    recentItems.addItem(pictureFile, timeStamp, appName);
                    ed.putBoolean("isNew",true);
                    ed.commit();
                    bitmap.recycle();
                    return null;
                }

                // the raw data was written; it is replaced by a scaled and rotated copy
                BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
                bitmapFatoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);

                // The target height keeps 100 px off the screen height; on a 1080x1920 screen the
                // target is 1080 by 1820.
                bitmapFatoryOptions.inSampleSize = AppUtils.calculateInSampleSize(bitmapFatoryOptions, screenWidth, screenHeight - 100);
                bitmapFatoryOptions.inJustDecodeBounds = false;
                bitmapFatoryOptions.inPurgeable = true;
                bitmapFatoryOptions.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapFatoryOptions);
                // If rotation fails, the unrotated bitmap is saved as is.
                try {
                    bitmap = rotateBitmap(bitmap, photoRotation);
                }
                catch (Exception e) {
                }
                try {
                    output = new FileOutputStream(pictureFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
                    output.close();
                    output.flush();
                    LockerStore recentItems = new LockerStore(getApplicationContext());
                    String appName = "Bluetooth";
                    if(wifiLock)
                    {
                        appName = "Wifi";
                    }
                    else if(!btLock)
                    {
                        try {
                            ApplicationInfo ai = getPackageManager().getApplicationInfo(packName, 0);
                            appName = (String) ai.loadLabel(getPackageManager());
                        } catch (PackageManager.NameNotFoundException em) {
                            em.printStackTrace();
                            appName = null;
                        }
                    }
                    recentItems.addItem(pictureFile, timeStamp, appName);
                    ed.putBoolean("isNew",true);
                    ed.commit();
                    bitmap.recycle();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }
            /**
             * Undoes the system-stream mute that startSelfieCapture applied before focusing, but
             * only when the user's "isMute" preference is false.
             */
            @Override
            protected void onPostExecute(Void aVoid) {
                if (!muted) {
                    //noinspection deprecation
                    try {
                        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        audio.setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering; createBitmap sizes the result
     * to the rotated bounds, so a 4000x3000 source at 90 degrees gives 3000x4000.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Passed as the shutter callback to takePicture; it does nothing at the moment of capture.
     */
    class ShutterListener implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
        }
    }
    /**
     * Takes the picture when focusing ends, whether or not focus succeeded, asking only for the
     * JPEG callback; errors from takePicture are ignored.
     */
    class AutoFocusListener implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(shutterListener, null, pictureCallback);
            }catch (Exception lm) {

            }
        }
    }
    /**
     * Decides whether a compare or captcha drawing is correct. Compare uses the EXTRA_PATTERN
     * char[] or, if that is missing, the pattern stored in settings, and with no pattern at all
     * the result is false. Captcha compares the drawn cells with the stored captcha list. On a
     * match onPostExecute finishes with success; on a miss it counts the failure.
     */
    class CheckPatternTask extends LoadingTask<Void, Void, Object> {

        private final List pattern;

        CheckPatternTask(Context ctx, View progress, List pattern) {
            super(ctx, progress);
            this.pattern = pattern;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Void... args) {
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                char[] patternData = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                if (patternData == null) {
                    patternData = lockpattern.util.Settings.Security.getPattern(RenleVioLockPatternActivity.this);
                }
                if (patternData != null) {
                    // With an encrypter the stored data is decrypted and compared as cells;
                    // otherwise the drawing is encoded and compared character by character.
                    return encrypter != null ?
                            pattern.equals(encrypter.decrypt(RenleVioLockPatternActivity.this, patternData)) :
                            Arrays.equals(patternData, PatternCodec.encode(pattern).toCharArray());
                }
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                return pattern.equals(getIntent().getParcelableArrayListExtra(EXTRA_PATTERN));
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Object output) {
            super.onPostExecute(output);
            final boolean match = (Boolean)output;
            // Before finishing, a matching pattern on a radio lock clears its disabled preference
            // and turns Wi-Fi or Bluetooth back on; a failure only shows a toast.
            if (match) {
                try
                {
                    if(wifiLock){
                        ed.putBoolean("wifiDisabled",false);
                        ed.commit();
                        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifi.setWifiEnabled(true);
                    }else if (btLock) {
                        ed.putBoolean("btDisabled",false);
                        ed.commit();
                        BluetoothAdapter.getDefaultAdapter().enable();

                    }
                }
                catch (Exception we)
                {
                    Toast.makeText(getApplicationContext(),"not able to start "+(wifiLock?"WiFi":"Bluetooth"), Toast.LENGTH_SHORT).show();
                }
                // null is passed because only create mode puts a pattern on the result.
                finishWithPattern(null);
            }
            else {

                // The retry count on resultIntent is updated before the limit check, so both the
                // close path and later finishes carry it.
                failCount++;
                resultIntent.putExtra(EXTRA_RETRY_COUNT, failCount);
                // With maxRetries 3 the third wrong drawing shows the toast, runs onBackPressed,
                // which goes home when fromLock is set, and finishes with code 2.
                if(failCount>=maxRetries) {
                    Toast.makeText(getApplicationContext(), "Maximum Try Over", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    finishWithResult(2);
                }else {
                    // Called on every earlier failure; it acts only when its counter equals
                    // tryLimit, so with tryLimit 2 only the second failure captures a photo.
                    startSelfieCapture();
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    infoText.setText(R.string.alp_42447968_msg_try_again);
                    patternView.postDelayed(clearErrorRunnable, 1000);
                }
            }
        }
    }

    /**
     * Needs initKeyStore to have run first. Builds an AES/CBC/PKCS7 cipher and initialises it for
     * encryption with the "example_key" key; because that key requires user authentication, the
     * cipher is then handed to fingerprint authentication. Any failure shows a toast and returns
     * false, and fingerprint unlock is skipped.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("example_key",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"Failed to init Cipher",Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * Generates an AES key under "example_key" in AndroidKeyStore for encryption and decryption
     * with CBC and PKCS7, marked as needing user authentication, so it can only be used through an
     * authenticated operation such as the fingerprint CryptoObject.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            // A missing algorithm or provider is turned into an unchecked exception that escapes
            // onCreate.
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("example_key",KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }
    /**
     * Starts the capture chain: focus, then takePicture in AutoFocusListener, then PhotoCallback
     * and SavePhotoTask; camera must already be open.
     */
    public void triggerAutoFocus() {
        camera.autoFocus(autoFocusListener);
    }

    /**
     * Opened lazily by startSelfieCapture, replaced by CameraErrorListener on error, and released
     * in onDestroy.
     */
    Camera camera;
    /**
     * Degrees the captured image is rotated by before saving, computed from the camera orientation
     * and display rotation.
     */
    int photoRotation;

    /**
     * Routes drawing events by action: start and clear update prompts and reset create-mode state,
     * and a finished drawing goes to handlePattern or verifyPattern.
     */
    class PatternListener implements LockPatternView.OnPatternListener {
        @Override
        public void onPatternCleared() {
            // A pending error clear is cancelled so it cannot wipe a drawing the user has already
            // started.
            patternView.removeCallbacks(clearErrorRunnable);

            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                confirmButton.setEnabled(false);
                // While stage is CONTINUE a clear also discards the saved first drawing; during
                // DONE the first round is kept for the comparison.
                if (stage == Stage.CONTINUE) {
                    getIntent().removeExtra(EXTRA_PATTERN);
                    infoText.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                }
                else {
                    infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if(fromReset)
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                }
                else
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                // After a clear the captcha is replayed so the user can see it again.
                final ArrayList<LockPatternView.Cell> captcha = getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                patternView.setPattern(LockPatternView.DisplayMode.Animate, captcha);
            }
        }

        @Override
        public void onPatternStart() {
            patternView.removeCallbacks(clearErrorRunnable);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                infoText.setText(R.string.alp_42447968_msg_release_finger_when_done);
                confirmButton.setEnabled(false);
                // Starting a new first-round drawing drops any earlier saved drawing, so
                // handlePattern saves the new one instead of comparing it.
                if (stage == Stage.CONTINUE) {
                    getIntent().removeExtra(EXTRA_PATTERN);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                if(fromReset)
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                }
                else
                {
                    infoText.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            }
            else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // Captcha drawings are checked only when the view is not animating, so touches during
            // the replay are not judged.
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                handlePattern(pattern);
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction()) ||
                    (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()) && !LockPatternView.DisplayMode.Animate.equals(patternView.getDisplayMode()))) {
                verifyPattern(pattern);
            }
        }
    }

    /**
     * Posted with a one-second delay after a wrong or too-short drawing; it clears the view and
     * then runs onPatternCleared so prompt and mode return to their normal state.
     */
    class ClearErrorRunnable implements Runnable {
        @Override
        public void run() {
            patternView.clearPattern();
            patternListener.onPatternCleared();
        }
    }

    /**
     * Keeps the id of the opened camera so an error can release it and open the same camera again.
     */
    class CameraErrorListener implements Camera.ErrorCallback
    {
        private final int camId;

        CameraErrorListener(int id){

            this.camId = id;
        }
        @SuppressWarnings("deprecation")
        public void onError(int error, Camera camera) {
            RenleVioLockPatternActivity.this.camera.release();
            RenleVioLockPatternActivity.this.camera = android.hardware.Camera.open(camId);
        }
    }

    /**
     * In create mode the first press moves from CONTINUE to DONE and asks for a confirming
     * drawing, with Confirm disabled until VerifySavedPatternTask finds a match; the second press
     * returns the stored pattern and saves it when autoSavePattern is set. In compare mode the
     * button is forgot-pattern: it sends that intent and finishes with code 3.
     */
    class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                if (stage == Stage.CONTINUE) {
                    stage = Stage.DONE;
                    patternView.clearPattern();
                    infoText.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                    confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                    confirmButton.setEnabled(false);
                }
                else {
                    final char[] pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                    // onCreate writes auto-save as true to settings before readMetaData, so this
                    // is true unless the manifest metadata sets "autoSavePattern".
                    if (autoSavePattern) {
                        lockpattern.util.Settings.Security.setPattern(RenleVioLockPatternActivity.this, pattern);
                    }
                    finishWithPattern(pattern);
                }
            }
            else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                try {
                    final PendingIntent forgotIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN);
                    if (forgotIntent != null) {
                        forgotIntent.send();
                    }
                }
                catch (Throwable th) {
                    Log.e(TAG, "Error sending pending intent: " + null, th);
                }
                finishWithResult(3);
            }
        }
    }

    /**
     * Attached only in create mode; it ends the flow with RESULT_CANCELED.
     */
    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finishWithResult(RESULT_CANCELED);
        }
    }

    /**
     * Consumes clicks on the progress overlay so they do nothing.
     */
    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * When opened by the lock service, the home screen is started first, then the default back
     * handling finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if(fromLock) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds the layout in place; because the activity is not recreated, stage, failCount and
     * the intent extras keep their values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // re-initialize layout
        initLayout();
    }

    /**
     * Order matters: the theme and theme resources are applied before super.onCreate; auto-save
     * and stealth settings are written before readMetaData reads them; wifiLock and btLock are
     * read before initLayout; prefs is read after it. A missing theme-resource attribute stops
     * creation with a RuntimeException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // update theme
        if (getIntent().hasExtra(EXTRA_THEME)) {
            // The dark theme is used only if the extra is present but not an int.
            setTheme(getIntent().getIntExtra(EXTRA_THEME, R.style.Alp_42447968_Theme_Dark));
        }
        fromAccess = getIntent().getBooleanExtra("fromAccess",false);
        // update theme resources
        int resId = lockpattern.util.ResourceUtils.resolveAttribute(this, R.attr.alp_42447968_theme_resources);
        if (resId != 0) {
            getTheme().applyStyle(resId, true);
        } else {
            throw new RuntimeException("Please provide theme resource via attribute `alp_42447968_theme_resources`. " +
                    "For example: <item name=\"alp_42447968_theme_resources\">@style/Alp_42447968.ThemeResources.Light</item>");
        }
        super.onCreate(savedInstanceState);
        lockpattern.util.Settings.Security.setAutoSavePattern(RenleVioLockPatternActivity.this, true);

        // Stealth mode comes from the "isStealthMode" extra, default false, and readMetaData reads
        // it back unless the metadata sets "stealthMode".
        lockpattern.util.Settings.Display.setStealthMode(RenleVioLockPatternActivity.this,getIntent()
                .getBooleanExtra("isStealthMode",false));
        fromLock = getIntent().getBooleanExtra("isFromLock",false);
        fromReset = getIntent().getBooleanExtra("fromReset",false);


        // read meta data
        readMetaData();

        // create result intent
        resultIntent = new Intent();
        // RESULT_CANCELED is the default result, so leaving the screen by any path other than the
        // finish methods reports a cancel.
        setResult(RESULT_CANCELED, resultIntent);

        // read before initLayout, whose icon task reads them
        wifiLock = getIntent().getBooleanExtra("wifiLock",false);
        btLock = getIntent().getBooleanExtra("btLock",false);
        // initialize layout
        initLayout();
        prefs=  PreferenceManager.getDefaultSharedPreferences(this);
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {

        }
        // Defaults to true, which leaves the system stream untouched during capture.
        muted= prefs.getBoolean("isMute",true);
        ed = prefs.edit();
        selfiePath = getFilesDir()+"/selfieVault/";
        // The default of 1 means the first wrong drawing triggers the photo when capture is
        // enabled.
        tryLimit = prefs.getInt("tryCount",1);
        mainLayout = (RelativeLayout) findViewById(R.id.rll_main);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // Fingerprint unlock needs the "isFinger" preference and a lock-service launch. Missing
        // hardware, no secure lock screen together with no enrolled fingers, or a missing
        // permission each show a toast and skip it; otherwise a key and cipher are prepared and a
        // match runs restoreConnectivity, while failed reads are ignored.
        if (prefs.getBoolean("isFinger",false)&&fromLock) {
            keyguardManager =
                    (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager =
                    (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            } else if (!keyguardManager.isKeyguardSecure() && !fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this, "Register at least one fingerprint in Settings",
                        Toast.LENGTH_LONG).show();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,
                        "Fingerprint authentication permission not enabled", Toast.LENGTH_LONG).show();
            } else {
                initKeyStore();
                if(initCipher())
                {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);

                    fingerprintHelper =
                            new FingerprintAuthHandler(this);
                    fingerprintHelper.authenticate(fingerprintManager, cryptoObject, new FingerprintAuthHandler.AuthCallback() {

                        @Override
                        public void onSucceeded() {restoreConnectivity();}

                        @Override
                        public void onFailed() {}
                    });
                }
            }
        }
        // The fake cover shows a "has stopped" message naming the target: "Wifi", "Bluetooth", the
        // app label, or "App" when the lookup fails. A swipe past swipeThreshold hides the cover;
        // the first plain click shows a swipe hint once and later clicks act as back.
        if(prefs.getBoolean("isFakeCover",false)&&fromLock)
        {
            ViewStub stub = (ViewStub)findViewById(R.id.stub1);
            View inflated = stub.inflate();

            String appName = "Wifi";

            if(wifiLock)
            {
                appName = "Wifi";
            }
            else if(btLock)
            {
                appName = "Bluetooth";
            }
            else {
                try {
                    ApplicationInfo ap = getPackageManager().getApplicationInfo(packName, 0);
                    appName = (String) ap.loadLabel(getPackageManager());
                } catch (PackageManager.NameNotFoundException em) {
                    appName  = "App";
                }
            }
            TextView tv =  (TextView)inflated.findViewById(R.id.textView1);
            tv.setText("Unfortunately, "+appName+" has stopped");
            Button button = (Button) inflated.findViewById(R.id.button1);
            // Posted so the threshold is computed after the button has a measured width.
            button.post(new RenleVioLockPatternActivity.SetSwipeWidthRunnable(button));

            // Add a listener to the button
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "isFirstFake" defaults to true and is cleared after the hint, so the hint
                    // appears only once.
                    if (prefs.getBoolean("isFirstFake",true)) {
                        Toast.makeText(getApplicationContext(),"Swipe from left to right on button.",Toast.LENGTH_SHORT).show();
                        ed.putBoolean("isFirstFake",false);
                        ed.commit();
                        return;
                    }
                    onBackPressed();
                }
            });
            button.setOnTouchListener(new RenleVioLockPatternActivity.SwipeTouchListener(inflated));
        }
        // Opens the background picker with request code 999; onActivityResult reloads the
        // background when it returns OK.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),RenleVioBackGroundsActivity.class);
                i.putExtra("fromLock",true);
                startActivityForResult(i,999);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker rewrote lock_bg.jpg, so its new lastModified time becomes a new Glide
        // signature and the image is loaded again instead of coming from cache.
        if(requestCode == 999){
            if(resultCode == RESULT_OK) {
                File file = new File(getFilesDir() + "/" +"lock_bg"+ ".jpg");
                DrawableTypeRequest<File> imageRequest = Glide.with(getApplicationContext()).load(file);
                imageRequest.centerCrop();
                imageRequest.dontAnimate();
                imageRequest.placeholder(new ColorDrawable(Color.DKGRAY));
                imageRequest.signature(new StringSignature(file.lastModified() + ""));
                imageRequest.error(R.drawable.lock_bg);
                imageRequest.into((ImageView)findViewById(R.id.imageView1));

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets swipeThreshold from the measured button width; a 400 px button gives 180 px.
     */
    class SetSwipeWidthRunnable implements Runnable {

        private final Button button;

        SetSwipeWidthRunnable(Button button) {

            this.button = button;
        }

        @Override
        public void run() {
            // a swipe over 45% of the button width dismisses the fake cover
            swipeThreshold = (45 * button.getWidth()) / 100;
        }
    }

    /**
     * Detects a rightward swipe on the fake-cover button. A swipe of at least swipeThreshold hides
     * the cover; a swipe of at least 50 px but shorter is still consumed so it does not count as a
     * click; anything smaller returns false and the button's click handling runs. With threshold
     * 180, a 120 px swipe does nothing and a 30 px tap clicks.
     */
    class SwipeTouchListener implements View.OnTouchListener {

        private final View target;

        SwipeTouchListener(View target) {

            this.target = target;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = (int)event.getX();
                    // A width not yet measured gives a threshold below 50, for example 0, so 200
                    // px is used instead.
                    if(swipeThreshold < 50) swipeThreshold = 200;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchUpX = (int)event.getX();
                    // Only rightward movement counts because the difference must be positive; a
                    // leftward swipe falls through to the click handling.
                    if( (touchUpX - touchDownX) >= swipeThreshold){
                        target.setVisibility(View.GONE);
                        return true;
                    }
                    if( (touchUpX - touchDownX) >= 50){
                        return true;
                    }
                    break;
                }
            }
            return false;
        }
    }


    /**
     * Cancels the last background task and stops and releases the camera, leaving the field null;
     * errors during release are ignored.
     */
    @Override
    protected void onDestroy() {
        if (runningTask != null) {
            runningTask.cancel(true);
        }
        try{
            if(camera!=null)
            {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            System.gc();
        }catch (Exception es)
        {

        }
        super.onDestroy();
    }

    /**
     * Back in compare mode cancels the running check, goes home when opened by the lock service,
     * and finishes with RESULT_CANCELED; other actions keep the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            if (runningTask != null) {
                runningTask.cancel(true);
            }
            if(fromLock) {
                onBackPressed();
            }
            finishWithResult(RESULT_CANCELED);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fingerprint listening stops while the activity is paused so it does not keep running in the
     * background; onResume starts it again.
     */
    @Override
    protected void onPause() {
        if(fingerprintHelper!=null)
        {
            if(fingerprintHelper.callback!=null)
            {
                fingerprintHelper.cancelAuthentication();
            }
        }
        overridePendingTransition(0, R.anim.lock_fade_out);
        super.onPause();
    }
    /**
     * Restarts fingerprint listening when the helper holds a callback, calling initCancellation
     * first and then authenticating with the same crypto object; a match runs restoreConnectivity.
     */
    @Override
    protected void onResume() {
        overridePendingTransition(0, 0);
        if(fingerprintHelper!=null)
        {
            if(fingerprintHelper.callback!=null)
            {
                fingerprintHelper.initCancellation();
                fingerprintHelper.authenticate(fingerprintManager, cryptoObject, new FingerprintAuthHandler.AuthCallback() {

                    @Override
                    public void onSucceeded() {
                        restoreConnectivity();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }
        super.onResume();
    }

    /**
     * Before Honeycomb a touch-down outside the window, padded by the window touch slop, cancels
     * the screen. With a slop of 16 and a 600 px wide decor view, x = -20 or x = 620 counts as
     * outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && getWindow().peekDecorView() != null) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
                final View decorView = getWindow().getDecorView();
                boolean isOutsideView = x < -slop || y < -slop
                        || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop);
                if (isOutsideView) {
                    finishWithResult(RESULT_CANCELED);
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Counts failures and captures once, when the count equals tryLimit, the "isSelfie" preference
     * (default true) is on and the screen was opened by the lock service. It inflates the camera
     * stub, adds a CameraPreview, opens camera 1 when there are two or more cameras and camera 0
     * otherwise, then after one second mutes the system stream if wanted and starts autofocus.
     * Errors at either step are ignored.
     */
    public  void startSelfieCapture()
    {
        selfieCounter++;
        if (selfieCounter == tryLimit&&prefs.getBoolean("isSelfie",true)&&fromLock) {
            try {
                FrameLayout mainLayout = (FrameLayout) findViewById(R.id.flMain);
                ViewStub stub = (ViewStub)findViewById(R.id.viewStub1);
                SurfaceView cameraFragment = (SurfaceView)stub.inflate().findViewById(R.id.KutCameraFragment);
                selfieView = new CameraPreview(this,cameraFragment);
                mainLayout.addView(selfieView);
                selfieView.setKeepScreenOn(true);
                if (camera == null) {
                    int cameraId = Camera.getNumberOfCameras() < 2 ? 0 : 1;
                    camera = Camera.open(cameraId);
                    Camera.CameraInfo info =
                            new Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    // Subtracting the display rotation from the sensor orientation, with +360
                    // keeping it positive, gives the photo angle: a sensor at 270 with the display
                    // turned 90 degrees gives (270 - 90 + 360) % 360 = 180.
                    int rotation = (info.orientation - RenleVioLockPatternActivity.this.getWindowManager().getDefaultDisplay().getRotation() * 90
                            + 360) % 360;

                    photoRotation = rotation;
                    camera.startPreview();
                    camera.setErrorCallback(new CameraErrorListener(
                            cameraId));
                }

                if (camera != null)
                    selfieView.setCamera(camera);
            }catch (Exception lo)
            {

            }
            // The one-second delay gives the preview time to start before focusing and taking the
            // picture.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!muted) {
                            //noinspection deprecation
                            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            audio.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        triggerAutoFocus();
                    }catch (Exception lm) {

                    }
                }
            }, 1000);
        }
    }
    /**
     * Camera callbacks are created once per activity and passed to autoFocus and takePicture on
     * each capture.
     */
    Camera.ShutterCallback shutterListener = new ShutterListener();
    Camera.PictureCallback pictureCallback = new PhotoCallback();
    Camera.AutoFocusCallback autoFocusListener = new AutoFocusListener();
}
