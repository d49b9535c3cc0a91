/*
 * Runs the app-lock settings screen. onCreate reads the default SharedPreferences to set each
 * switch, label and row visibility, then wires click and check listeners that write changes back
 * through one shared editor, committing after each write. Changing the lock type goes through the
 * passcode or pattern setup activities, and onActivityResult turns their results into the
 * isPattern preference and the visible rows. Freezing schedules an AlarmManager broadcast and
 * sends a stop broadcast; unfreezing cancels that alarm and may start the lock service. The
 * lifecycle methods register and unregister an optional face-down accelerometer listener, refresh
 * the accessibility state in onStart, and in onStop schedule a delayed check that may finish the
 * vault screens.
 */
package miderel.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.AdManager;
import renlevio.galleryvault.calculatorvault.AlarmReciever;
import renlevio.galleryvault.calculatorvault.RenleVioAppIntruderActivity;
import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.RenleVioCoverActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;
import renlevio.galleryvault.calculatorvault.RenleVioSettingActivity;
import renlevio.galleryvault.calculatorvault.LockerDialogs;
import renlevio.galleryvault.calculatorvault.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioApplockSettingActivity extends Activity implements OnClickListener {
    /**
     * Static reference assigned in onCreate. It serves as the Context for the lock type dialog,
     * for the "not changed" toast and for the foreground check in the onStop timer.
     */
    public static RenleVioApplockSettingActivity instance;
    PowerManager pm;
    public int selectedPos;
    SharedPreferences prefs;
    /**
     * Created once in onCreate and shared by every listener and dialog in this class. Each write
     * is followed by commit(), so a value is saved before the handler returns.
     */
    SharedPreferences.Editor prefEditor;

    TelephonyManager tManager;
    /**
     * Holds the delayed exit check scheduled in onStop. Any earlier timer is cancelled before a
     * new one is made, so only the latest check stays pending.
     */
    Timer exitTimer;
    TextView freezeTimeText;
    TextView immediatelyText;
    TextView lockTypeText;
    TextView newIntruderText;
    TextView newFakeCoverText;
    TextView accessStatusText;
    SwitchCompat stealthSwitch;
    SwitchCompat soundSwitch;
    SwitchCompat vibSwitch;
    SwitchCompat instaLockSwitch;
    SwitchCompat uninstallSwitch;

    /**
     * Accessibility service state, read in onCreate and refreshed in every onStart. It picks which
     * dialog the rlAccess row opens, whether onDestroy sends the stop broadcast, and whether
     * unfreezing starts RenleVioMyAppLockService.
     */
    boolean accessEnabled;
    /**
     * Set to true just before system accessibility settings are opened. While it is true, the
     * onStop timer does not finish the vault screens for a foreground change; onStart clears it
     * when the screen comes back.
     */
    boolean returningFromSettings;
    SensorManager sm;
    Sensor faceDownSensor;
    /**
     * Registered only when sm is non-null. sm is assigned only when the faceDown preference was
     * true in onCreate.
     */
    private SensorEventListener faceDownListener = new FaceDownSensorListener();
    /**
     * Latch that lets the face-down action run once. This class sets it but never clears it.
     */
    boolean sensorFired;
    View patternLayout;
    View passcodeLayout;
    /**
     * Request code for checking the current pattern. A RESULT_OK under this code leads on to
     * pattern creation.
     */
    private int changePatternRequestCode = 998;
    View nightModeView;

    AdManager adManager;
    /**
     * The URL last read from URL_Name for the face-down action.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_applock_setting);
        nightModeView=findViewById(R.id.viewNightMode);
        AppUtils.applyNightModeVisibility(nightModeView);
        // Loaded before any other setup step, because almost every view below takes its initial
        // state from these preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        instance = this;
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        prefEditor = prefs.edit();

        lockTypeText = findViewById(R.id.textView6);
        lockTypeText.setTypeface(AppUtils.typeface);
        // When isPattern was never stored, the lock type defaults to passcode. The same flag
        // decides which of the pattern and passcode change rows is shown, and onActivityResult
        // keeps the label and rows in step later.
        boolean isPattern = prefs.getBoolean("isPattern", false);
        lockTypeText.setText(isPattern ? "Pattern" : "Passcode");
        View changePasswordView = findViewById(R.id.rl_changePassword);
        View changeLockTypeView = findViewById(R.id.rl_LockType);
        patternLayout = findViewById(R.id.llPattern);
        passcodeLayout = (View)findViewById(R.id.llPasscode);
        patternLayout.setVisibility(isPattern ? View.VISIBLE : View.GONE);
        passcodeLayout.setVisibility(isPattern ? View.GONE : View.VISIBLE);
        View changePatternView = findViewById(R.id.rl_changePattern);
        View lockThemesView = findViewById(R.id.rl_lock_themes);

        changePatternView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);
        changeLockTypeView.setOnClickListener(this);
        lockThemesView.setOnClickListener(this);

        // Taken at creation for the initial label. onStart reads the state again each time the
        // screen becomes visible.
        accessEnabled = AppUtils.isAccessibilityServiceEnabled(getApplicationContext());
        findViewById(R.id.rl_intruder).setOnClickListener(this);
        findViewById(R.id.rl_fakecover).setOnClickListener(this);
        findViewById(R.id.rlAccess).setOnClickListener(this);
        findViewById(R.id.rlLockNew).setOnClickListener(this);

        freezeTimeText = (TextView) findViewById(R.id.tvFreezeTime);
        immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        accessStatusText = (TextView) findViewById(R.id.tvAccessibility);
        accessStatusText.setText(accessEnabled ? "Enabled" :"Turn on Accessibility Service");
        newFakeCoverText = (TextView) findViewById(R.id.tvNewFakeCover);
        newIntruderText = (TextView) findViewById(R.id.tvNewIntruder);
        // The "new" badges show until the user first opens the fake cover or intruder screen.
        // onClick then stores false, so they stay hidden on later visits.
        newFakeCoverText.setVisibility(prefs.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        newIntruderText.setVisibility(prefs.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        // When frozen, the label shows the time string saved by freezeUntil. Otherwise the label
        // keeps its layout text.
        if (prefs.getBoolean("isFrozen", false))
            freezeTimeText.setText("Disabled until " + prefs.getString("frozenTime", ""));
        // Relock defaults to immediately when the key is absent.
        immediatelyText.setText(prefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");
        immediatelyText.setTypeface(AppUtils.typeface);
        freezeTimeText.setTypeface(AppUtils.typeface);
        soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
        vibSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
        stealthSwitch = (SwitchCompat) findViewById(R.id.stealth_btn);
        stealthSwitch.setChecked(prefs.getBoolean("stealthMode", false));
        soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
        vibSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));
        // The listeners are attached after setChecked, so restoring the stored values does not
        // fire them and rewrite the same keys.
        soundSwitch.setOnCheckedChangeListener(new SoundCheckListener());
        vibSwitch.setOnCheckedChangeListener(new VibCheckListener());
        stealthSwitch.setOnCheckedChangeListener(new StealthCheckListener());
        // Tapping a whole row flips its switch, which fires that switch's check listener, and the
        // listener saves the new value.
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.rl_stealth).setOnClickListener(new StealthToggleClickListener());
        findViewById(R.id.rlSound).setOnClickListener(new SoundToggleClickListener());
        findViewById(R.id.rlVib).setOnClickListener(new VibToggleClickListener());
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView14)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView20)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView66)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView31)).setTypeface(AppUtils.typeface);
        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
        uninstallSwitch.setChecked(this.prefs.getBoolean("uninstallProtection", false));
        instaLockSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
        // Same order as the other switches: the stored state is restored first, then the listener
        // that persists changes is attached.
        instaLockSwitch.setChecked(this.prefs.getBoolean("instaLock", false));
        instaLockSwitch.setOnCheckedChangeListener(new InstaLockListener());
        // Saves the flag, then sets the package installer's lock state to 1 (locked) or 0
        // (unlocked) through AppLockManager. It also applies the change to the in-memory locked
        // list of whichever lock service has one, checking RenleVioMyAppLockService before
        // WindowChangeDetectingService. If neither list exists, only the stored state changes.
        uninstallSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefEditor.putBoolean("uninstallProtection", isChecked);
                prefEditor.commit();
                boolean subsFlag;
                // The installer's package name differs from Android M onward, so the switch
                // targets the name that matches the running SDK.
                String packageName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "com.google.android.packageinstaller" : "com.android.packageinstaller";
                AppLockManager lockManager = new AppLockManager(getApplicationContext());
                // subsFlag always equals isChecked; it chooses both the stored lock state and
                // whether the name is added to or removed from the live list.
                if (isChecked) {
                    subsFlag = true;
                } else {
                    subsFlag = false;
                }
                lockManager.setPackageLockState(packageName, subsFlag ? 1 : 0);
                ArrayList<String> arrayList;
                if (subsFlag) {
                    // Editing the running service's list applies the change at once, without
                    // waiting for the service to reload its state from storage.
                    arrayList = RenleVioMyAppLockService.lockedPackages;
                    if (arrayList == null) {
                        arrayList = WindowChangeDetectingService.lockedPackages;
                        if (arrayList == null) {
                            return;
                        }
                    }
                    arrayList.add(packageName);
                    return;
                }
                arrayList = RenleVioMyAppLockService.lockedPackages;
                if (arrayList == null) {
                    arrayList = WindowChangeDetectingService.lockedPackages;
                    if (arrayList == null) {
                        return;
                    }
                }
                arrayList.remove(packageName);
            }
        });
        findViewById(R.id.rlFreeze).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreezeDialog();
            }
        });
        findViewById(R.id.rlRelock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRelockDialog();
            }
        });
        findViewById(R.id.rlUninstallProtection).setOnClickListener(this);
        try {
            // The sensor is set up only when the face-down feature is on. selectedPos picks the
            // action once, here: 0 opens the home screen, 1 launches the stored package and 2
            // opens the stored URL.
            if (prefs.getBoolean("faceDown", false)) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

                // The first accelerometer in the list is used. If the list is empty, get(0) throws
                // and the empty catch skips registration.
                faceDownSensor = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sm.registerListener(faceDownListener, faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        // A banner is requested into adContainer, then further ads are preloaded with the
        // application context.
        adManager = new AdManager();
        RelativeLayout linearLayout=findViewById(R.id.adContainer);
        adManager.loadBanner(getApplicationContext(),linearLayout,false,com.google.android.gms.ads.AdSize.g);

        adManager.preloadAds(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // While the accessibility service is on, leaving this screen for good sends the stop
        // action broadcast.
        if (accessEnabled) {
            sendBroadcast(new Intent(AppUtils.STOP_SELF_ACTION));
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Replaces the default transition with the exit animation whenever this screen is paused.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    private void onAccessChangeDone() {
    }

    /**
     * Reads the same isPattern flag that onActivityResult writes, and defaults to passcode when
     * the flag is absent.
     */
    public boolean isPatternLock() {
        return prefs.getBoolean("isPattern", false);
    }

    /**
     * Schedules a wakeup broadcast to AlarmReciever at timemillis, using request code 1 and
     * FLAG_UPDATE_CURRENT. A new freeze therefore replaces a pending one with the same intent, and
     * FreezeTimeClickListener builds the same PendingIntent when it cancels the alarm.
     */
    public void freezeUntil(long timemillis) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timemillis, PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // The saved text holds only hour, minute and AM/PM with no date. For example, a 12-hour
        // freeze started at 9:30 PM shows "Disabled until 09:30 AM".
        String timenow = new SimpleDateFormat("hh:mm aa").format(new Date(timemillis));
        freezeTimeText.setText("Disabled until " + timenow);
        prefEditor.putString("frozenTime", timenow);
        prefEditor.commit();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFreezeDialog() {
        // options and timeoptions match by index. Item 2, "Disable for 3 hour", maps to 10800000
        // ms, which is 3 × 3600000. Index 0 re-enables the lock, so its 0 is never added to a
        // time.
        CharSequence[] options = new CharSequence[]{"Enable App Lock", "Disable for 1 hour", "Disable for 3 hour", "Disable for 6 hour", "Disable for 9 hour", "Disable for 12 hour"};
        long[] timeoptions = new long[]{0, 3600000, 10800000, 21600000, 32400000, 43200000};
        Builder freezeDialog;
        // On Lollipop and later the dialog uses the light Material alert theme; earlier versions
        // use the default builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            freezeDialog = new Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            freezeDialog = new AlertDialog.Builder(this);
        }
        freezeDialog.setTitle("Set Time");
        freezeDialog.setItems(options, new FreezeTimeClickListener(timeoptions));
        AlertDialog dialog = freezeDialog.create();
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showRelockDialog() {
        CharSequence[] options = new CharSequence[]{"Immediately", "After screen turns off"};
        Builder set;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set = new Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            set = new AlertDialog.Builder(this);
        }
        set.setTitle("Re-Lock App");
        // Index 0 stores immediately as true and index 1 as false, and the label text follows. The
        // commit after the switch saves either choice.
        set.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        prefEditor.putBoolean("immediately", true);
                        immediatelyText.setText("Immediately");
                        break;
                    case 1:
                        prefEditor.putBoolean("immediately", false);
                        immediatelyText.setText("After screen turns off");
                        break;
                }
                prefEditor.commit();
            }
        });
        AlertDialog dialog = set.create();
        dialog.show();
    }

    /**
     * Offers only a positive button, which opens accessibility settings.
     */
    private void showAccessibilityDialog() {
        Builder build = new Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        build.setTitle("BIND ACCESSIBILITY SERVICE");
        build.setMessage("You must allow the accessibility service to use applock so that you can use the applock feature fast and reduce battery usage.");
        build.setPositiveButton("Enable", new EnableAccessibilityListener());
        // The cancel listener does nothing, so backing out leaves all state unchanged.
        build.setOnCancelListener(new DialogCancelListener());
        build.create().show();
    }

    /**
     * Reuses the exit_dialog layout as a confirm dialog. Its confirm row opens system
     * accessibility settings and its cancel row only dismisses.
     */
    private void showDisableAccessDialog() {
        final Dialog exitDialog = new Dialog(this, R.style.CustomDialogTheme);
        View popupView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        exitDialog.setContentView(popupView);
        TextView titleText = (TextView) popupView.findViewById(R.id.tv_dialogText);
        titleText.setTypeface(AppUtils.typeface);
        titleText.setTextSize(AppUtils.dpToPx(10.0f, getApplicationContext()));
        titleText.setText("Disable accessibily service for app lock?");
        // The confirm row also sets returningFromSettings, so leaving for system settings does not
        // close the vault screens.
        popupView.findViewById(R.id.rlExit).setOnClickListener(new EnableAccessibilityClickListener(exitDialog));
        popupView.findViewById(R.id.rlCancel).setOnClickListener(new DismissDialogClickListener(exitDialog));
        exitDialog.show();
    }

    /**
     * Request code 987 sends the result to the passcode branch of onActivityResult, which records
     * the passcode type only on RESULT_OK.
     */
    public void startPasscodeSetup() {
        startActivityForResult(new Intent(getApplicationContext(), RenleVioSetAppPwdActivity.class), 987);
    }

    /**
     * Opens the pattern activity in create mode. Request code 654 sends the result to the pattern
     * branch of onActivityResult.
     */
    public void startPatternSetup() {
        startActivityForResult(new Intent(RenleVioLockPatternActivity.ACTION_CREATE_PATTERN, null, this, RenleVioLockPatternActivity.class), 654);
    }

    @Override
    @SuppressLint({"WrongConstant"})
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A change-password request (121) that was not RESULT_OK only gets the "not changed"
        // toast. Every other request goes to the branches below.
        if (requestCode != 121 || resultCode == RESULT_OK) {
            Toast t;
            // The lock type preference and the visible rows
            // change only on RESULT_OK, so a cancelled setup keeps the previous type.
            if (requestCode == 987) {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                    this.prefEditor.putBoolean("isPattern", false);
                    this.prefEditor.commit();
                    this.lockTypeText.setText("Passcode");
                    this.patternLayout.setVisibility(View.GONE);
                    this.passcodeLayout.setVisibility(View.VISIBLE);
                } else {
                    t = Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG);
                    t.show();
                }
            } else if (requestCode == 654) {
                // Mirrors the passcode branch: on success it stores isPattern as true and shows
                // the pattern rows. Both outcomes build a toast, and one show() call after the if
                // displays it.
                if (resultCode == RESULT_OK) {
                    this.prefEditor.putBoolean("isPattern", true);
                    this.prefEditor.commit();
                    this.lockTypeText.setText("Pattern");
                    this.patternLayout.setVisibility(View.VISIBLE);
                    this.passcodeLayout.setVisibility(View.GONE);
                    t = Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG);
                } else {
                    t = Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG);
                }
                t.show();
            } else if (requestCode == this.changePatternRequestCode && resultCode == RESULT_OK) {
                startPatternSetup();
            }
        } else {
            // Only a change-password request (121) that did not return RESULT_OK reaches this
            // toast.
            Toast.makeText(instance, "Password did not changed ", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            // With the service on, this opens the disable dialog; otherwise it opens the enable
            // dialog. onAccessChangeDone has an empty body.
            case R.id.rlAccess:
                if (accessEnabled) {
                    showDisableAccessDialog();
                    onAccessChangeDone();
                    return;
                }
                showAccessibilityDialog();
                onAccessChangeDone();
                return;
            // Flipping the switch fires InstaLockListener, which saves the value; the uninstall
            // row below works the same way through its own listener.
            case R.id.rlLockNew:
                instaLockSwitch.setChecked(!instaLockSwitch.isChecked());
                onAccessChangeDone();
                return;
            case R.id.rlUninstallProtection:
                uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
                onAccessChangeDone();
                return;
            case R.id.rl_LockType:
                LockerDialogs.showLockTypeDialog(instance);
                return;
            // isFromReset is passed to the password activity. Request code 121 sends a result
            // other than RESULT_OK to the "did not change" toast.
            case R.id.rl_changePassword:
                i = new Intent(getApplicationContext(), RenleVioSetAppPwdActivity.class);
                i.putExtra("isFromReset", true);
                startActivityForResult(i, 121);
                return;
            case R.id.rl_changePattern:
                // Compare mode checks the current pattern first. fromReset goes along as an extra,
                // and RESULT_OK under request 998 then calls startPatternSetup.
                i = new Intent(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, null, this, RenleVioLockPatternActivity.class);
                i.putExtra("isStealthMode", false);
                i.putExtra("fromReset", true);
                startActivityForResult(i, this.changePatternRequestCode);
                return;
            // Opening the screen clears its "new" badge once, and commits the change only while
            // the badge is still visible.
            case R.id.rl_fakecover:
                startActivity(new Intent(getApplicationContext(), RenleVioCoverActivity.class));
                if (newFakeCoverText.getVisibility() == View.VISIBLE) {
                    newFakeCoverText.setVisibility(View.GONE);
                    prefEditor.putBoolean("tvNewFakeCover", false);
                    prefEditor.commit();
                    return;
                }
                return;
            case R.id.rl_intruder:
                startActivity(new Intent(getApplicationContext(), RenleVioAppIntruderActivity.class));
                if (newIntruderText.getVisibility() == View.VISIBLE) {
                    newIntruderText.setVisibility(View.GONE);
                    prefEditor.putBoolean("tvNewIntruder", false);
                    prefEditor.commit();
                    return;
                }
                return;
            case R.id.rl_lock_themes:
                startActivity(new Intent(getApplicationContext(), RenleVioBackGroundsActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onStop() {
        try {
            // Stops sensor updates while the screen is not visible. onResume registers the
            // listener again.
            if (sm != null) {
                sm.unregisterListener(this.faceDownListener);
            }
        } catch (Exception e) {
        }
        if (tManager != null) {
            // Shortly after leaving, close the vault screens if a call came in, another app is in front or the screen went off
            if (exitTimer != null) exitTimer.cancel();
            // The check runs 500 ms after stopping, by which time the new foreground app or the
            // screen-off state can be seen.
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Runs on the timer's background thread. A ringing phone, or any
                        // foreground package other than this app, counts as leaving, unless
                        // returningFromSettings marks a trip to system settings. Exceptions here
                        // are printed, and the screen-off check below still runs.
                        if (AppUtils.isPhoneRinging(tManager) || !AppUtils.getForegroundPackageName(instance).equals(getPackageName())) {
                            if (!returningFromSettings) {
                                if (RenleVioMainActivity.instance != null) {
                                    RenleVioMainActivity.instance.finish();
                                }
                                if (RenleVioSettingActivity._instance != null) {
                                    RenleVioSettingActivity._instance.finish();
                                }
                                if (RenleVioListApplicationActivity.instance != null) {
                                    RenleVioListApplicationActivity.instance.finish();
                                }
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The screen-off check is separate and ignores returningFromSettings. It opens
                    // MideRelActivity and finishes the same screens as the branch above.
                    if (!AppUtils.isScreenOn(pm)) {
                        startActivity(new Intent(getApplicationContext(), MideRelActivity.class));
                        if (RenleVioMainActivity.instance != null) {
                            RenleVioMainActivity.instance.finish();
                        }
                        if (RenleVioSettingActivity._instance != null) {
                            RenleVioSettingActivity._instance.finish();
                        }
                        if (RenleVioListApplicationActivity.instance != null) {
                            RenleVioListApplicationActivity.instance.finish();
                        }
                        finish();
                    }
                }
            }, 500);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        try {
            // Registers again with the sensor saved in onCreate. sm stays null when face-down is
            // off, so nothing is registered then.
            if (this.sm != null) {
                this.sm.registerListener(this.faceDownListener, this.faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Reads the accessibility state again each time the screen becomes visible, so returning
        // from system settings updates the label, the accessEnabled field and the isAccess
        // preference.
        boolean isAccessEnabled = AppUtils.isAccessibilityServiceEnabled(getApplicationContext());
        this.accessEnabled = isAccessEnabled;
        this.accessStatusText.setText(isAccessEnabled ? "Enabled" : "Turn on Accessibility Service");
        this.prefEditor.putBoolean("isAccess", this.accessEnabled);
        this.prefEditor.commit();
        // After a settings trip, the flag is cleared so later starts skip this block. If the
        // service is now on, the stop action is broadcast, as onDestroy does.
        if (this.returningFromSettings) {
            this.returningFromSettings = false;
            if (this.accessEnabled) {
                sendBroadcast(new Intent(AppUtils.STOP_SELF_ACTION));
            }
        }
        super.onStart();
    }

    /**
     * Closes the dialog it was given. The disable-accessibility dialog uses it for its cancel row.
     */
    class DismissDialogClickListener implements OnClickListener {
        private final Dialog dialog;

        DismissDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            this.dialog.dismiss();
        }
    }

    /**
     * Acts on accelerometer z values. The first face-down reading runs the action chosen by
     * selectedPos, and any exception from the action is swallowed by the catch.
     */
    class FaceDownSensorListener implements SensorEventListener {
        FaceDownSensorListener() {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Gravity on the z axis between -10 and -9 means the device lies face down
                float z = event.values[2];
                // A face-up reading, with z between 9 and 10, returns at once.
                if (z > 9.0f && z < 10.0f) {
                    return;
                }
                // For example, z = -9.6 while the latch is clear runs the action. z = -8.5, or any
                // event after the latch is set, does nothing.
                if (z <= -10.0f || z >= -9.0f || sensorFired) {
                } else {
                    sensorFired = true;
                    // These are separate ifs on one value, so at most one action runs. A
                    // selectedPos other than 0, 1 or 2 only sets the latch.
                    if (selectedPos == 1) {
                        AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedPos == 2) {
                        url = prefs.getString("URL_Name", null);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (selectedPos == 0) {
                        Intent intentmain = new Intent(Intent.ACTION_MAIN);
                        intentmain.addCategory(Intent.CATEGORY_HOME);
                        intentmain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intentmain);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles the freeze dialog. Index 0 cancels the pending alarm and stores startApplock as true
     * and isFrozen as false; without accessibility it also starts RenleVioMyAppLockService and
     * broadcasts a list refresh. Any other index freezes for timeoptions[which] ms from now,
     * stores the opposite flags and broadcasts the stop action.
     */
    class FreezeTimeClickListener implements DialogInterface.OnClickListener {
        private final long[] timeoptions;

        FreezeTimeClickListener(long[] timeoptions) {
            this.timeoptions = timeoptions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                // Uses the same context, request code 1 and target as freezeUntil, so it matches
                // the pending alarm's PendingIntent. Cancelling it both as a PendingIntent and
                // through AlarmManager clears the scheduled wakeup.
                PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
                pending.cancel();
                ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).cancel(pending);
                freezeTimeText.setText("App Lock Enabled");
                prefEditor.putBoolean("startApplock", true);
                prefEditor.putBoolean("isFrozen", false);
                prefEditor.commit();
                if (!accessEnabled) {
                    startService(new Intent(getApplicationContext(), RenleVioMyAppLockService.class));
                    sendBroadcast(new Intent(AppUtils.REFRESH_LIST_ACTION));
                }
            } else {
                // Example: which = 1 at 2:00 PM gives now + 3600000 ms, an alarm at 3:00 PM and
                // the label "Disabled until 03:00 PM".
                freezeUntil(System.currentTimeMillis() + this.timeoptions[which]);
                prefEditor.putBoolean("startApplock", false);
                prefEditor.putBoolean("isFrozen", true);
                prefEditor.commit();
                sendBroadcast(new Intent(AppUtils.STOP_SELF_ACTION));
            }
        }
    }

    /**
     * Sends the back row through onBackPressed, so it behaves like the system back key.
     */
    class BackClickListener implements OnClickListener {
        BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Has an empty body; cancelling the accessibility dialog leaves state unchanged.
     */
    class DialogCancelListener implements OnCancelListener {
        DialogCancelListener() {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Sets returningFromSettings before leaving, so the onStop timer does not finish the vault
     * screens while system settings is in front. It then dismisses the dialog it was given.
     */
    class EnableAccessibilityClickListener implements OnClickListener {
        private final Dialog dialog;

        EnableAccessibilityClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            returningFromSettings = true;
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_LONG).show();
            this.dialog.dismiss();
        }
    }

    /**
     * Positive button of the enable dialog. Like the confirm row of the disable dialog, it sets
     * returningFromSettings before opening accessibility settings.
     */
    class EnableAccessibilityListener implements DialogInterface.OnClickListener {
        EnableAccessibilityListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            returningFromSettings = true;
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(getApplicationContext(), "Tap on Calculator", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores instaLock. It fires both from the switch itself and from the rlLockNew row, which
     * flips the switch.
     */
    class InstaLockListener implements OnCheckedChangeListener {
        InstaLockListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefEditor.putBoolean("instaLock", isChecked);
            prefEditor.commit();
        }
    }

    /**
     * Stores sound_flag_app, which is restored in onCreate with a default of true.
     */
    class SoundCheckListener implements OnCheckedChangeListener {
        SoundCheckListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefEditor.putBoolean("sound_flag_app", isChecked);
            prefEditor.commit();
        }
    }

    /**
     * Flipping the switch fires SoundCheckListener, which saves the value.
     */
    class SoundToggleClickListener implements OnClickListener {
        SoundToggleClickListener() {
        }

        @Override
        public void onClick(View v) {
            soundSwitch.setChecked(!soundSwitch.isChecked());
        }
    }

    /**
     * Stores stealthMode, which is restored in onCreate with a default of false.
     */
    class StealthCheckListener implements OnCheckedChangeListener {
        StealthCheckListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefEditor.putBoolean("stealthMode", isChecked);
            prefEditor.commit();
        }
    }

    /**
     * Flipping the switch fires StealthCheckListener, which saves the value.
     */
    class StealthToggleClickListener implements OnClickListener {
        StealthToggleClickListener() {
        }

        @Override
        public void onClick(View v) {
            stealthSwitch.setChecked(!stealthSwitch.isChecked());
        }
    }

    /**
     * Stores vib_flag_app, which is restored in onCreate with a default of false.
     */
    class VibCheckListener implements OnCheckedChangeListener {
        VibCheckListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefEditor.putBoolean("vib_flag_app", isChecked);
            prefEditor.commit();
        }
    }

    /**
     * Flipping the switch fires VibCheckListener, which saves the value.
     */
    class VibToggleClickListener implements OnClickListener {
        VibToggleClickListener() {
        }

        @Override
        public void onClick(View v) {
            vibSwitch.setChecked(!vibSwitch.isChecked());
        }
    }
}
