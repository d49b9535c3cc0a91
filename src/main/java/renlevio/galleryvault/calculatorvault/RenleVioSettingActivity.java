/*
 * A settings screen for the calculator vault. onCreate reads the default SharedPreferences into
 * switches and labels, and every toggle, dialog choice or picker selection writes back through one
 * shared editor that commits at once. Clicks on the face-down, fingerprint, night and equals rows
 * only flip their switch, so saving happens in onCheckedChanged. While face-down is enabled,
 * accelerometer readings trigger the stored action: go home, launch a chosen app or open a saved
 * website. onStop unregisters the sensor and schedules a one-second check that closes this screen
 * and the main activity when the phone rings, another app is in front or the screen is off.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.storage.config.AppPaths;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioApplockSettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ui.adapter.AppInfoAdapter;

/**
 * The activity is its own listener for row clicks, switch changes and the face-down choice made in
 * RadioChoiceDialog.
 */
public class RenleVioSettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		RadioChoiceDialog.RadioChoiceListener {
	View nightModeView;
	RelativeLayout adFreeLayout;
	SwitchCompat nightModeSwitch;
	TextView emailText, intervalText, actionText;
	SwitchCompat equalSwitch, fingerSwitch;
	SwitchCompat faceDownSwitch;
	/**
	 * Both managers are fetched only on API 23 and above, in onCreate's fingerprint block.
	 */
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	/**
	 * One editor is reused by every write path, and each path ends with a commit.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SensorManager sensorManager;
	Sensor accelerometer;
	boolean hasAccelerometer;
	/**
	 * Static reference set in onCreate and handed to helpers that need this Activity, such as the
	 * hint dialog, night mode loading and the ad manager.
	 */
	public static RenleVioSettingActivity _instance;

	AdManager adMp;
	int chosenAction;
	String savedUrl, selectedPackage;
	/**
	 * selectedAction mirrors the "selectedPos" preference: 0 closes to the home screen, 1 launches
	 * a chosen app, 2 opens a saved website; the sensor listener reads it from memory.
	 */
	public int selectionCode, selectedAction;
	/**
	 * faceDownEnabled decides whether onResume registers the sensor listener and whether onStop
	 * unregisters it.
	 */
	boolean faceDownTriggered, actionPending = false, faceDownEnabled;
	/**
	 * Shared by the fingerprint row when fingerprint is unavailable; it shows the row's tag text
	 * as a toast.
	 */
	View.OnClickListener clicked = new ToastClickListener();
	private SensorEventListener sensorListener = new SensorMotionListener();
	String url;
	/**
	 * tm and powerManager are only read by StopCheckTask; onStop schedules that task only when tm
	 * is non-null.
	 */
	TelephonyManager tm;
	PowerManager powerManager;
	/**
	 * Replaced on every onStop after the previous timer is cancelled, so only one pending check
	 * exists.
	 */
	Timer timer;

	@TargetApi(21)
	private void changeInterval() {
		// The two arrays are parallel: the tapped index picks both the label shown and the seconds
		// stored.
		final CharSequence[] items = { "1 sec", "2 sec", "4 sec", "8 sec", "20 sec", "40 sec", "1 min" };
		final int[] seconds = { 1, 2, 4, 8, 20, 40, 60 };
		AlertDialog.Builder b;

		// The Material light alert theme is used on API 21 and above; older versions get the
		// default dialog theme.
		if (Build.VERSION.SDK_INT >= 21) {
			b = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			b = new AlertDialog.Builder(this);
		}
		b.setTitle("Select Slideshow Interval");
		b.setItems(items, new IntervalClickListener(items, seconds));
		AlertDialog alert = b.create();
		alert.show();
	}

	private void adChange() {
		adMp.refreshAd();
	}

	@Override
	public void onChoiceSelected(int whichButton) {
		// Only choice 0 is saved here. Choices 1 and 2 open a picker and save only when it
		// confirms, so cancelling keeps the previous selectedPos and label.
		switch (whichButton) {
		case 0:// CLOSE CURRENT APP SELECTED
			selectedAction = 0;
			editor.putString("CloseAppIns", "CLS_APP");
			editor.putInt("selectedPos", selectedAction);
			editor.commit();
			actionText.setText(getResources().getString(R.string.action_close_app));
			break;
		case 1:// another app is selected
			showAppPicker();
			break;
		case 2:// website is selected
			showWebsiteDialog();// show website dialog
			break;

		default:
			break;
		}
	}

	/**
	 * IF the user selected the option to open any website on face down , then
	 * that website url will be set here
	 */

	@TargetApi(21)
	public void showWebsiteDialog() {
		AlertDialog.Builder build;

		if (Build.VERSION.SDK_INT >= 21) {
			build = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			build = new AlertDialog.Builder(this);
		}
		build.setTitle("New Website");
		// The buttons get null listeners here; the real handlers are attached in onShow.
		build.setMessage("Enter your URL here").setPositiveButton("OK", null).setNegativeButton("CANCEL", null);
		build.setCancelable(false);

		EditText urlTxt = new EditText(getApplicationContext());
		urlTxt.setTextColor(Color.BLACK);
		urlTxt.setTypeface(AppUtils.typeface);
		urlTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final AlertDialog dial = build.create();
		dial.setView(urlTxt);
		// Buttons exist only once the dialog is shown, so they are wired in the show listener.
		// Replacing their view click handler skips AlertDialog's automatic dismiss, which lets an
		// invalid URL keep the dialog open.
		dial.setOnShowListener(new WebsiteDialogListener(dial, urlTxt));

		dial.show();
	}

	/**
	 * Keeps only installed packages for which the PackageManager returns a launch intent, in the
	 * order the system lists them; the result can be empty.
	 */
	public List<ApplicationInfo> getLaunchableApps(Context context) {

		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> launchable = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo app : apps) {
			if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
				launchable.add(app);
			}
		}

		return launchable;
	}

	public void showAppPicker() {
		// The adapter receives the filtered launchable list, so every row can be opened by
		// AppUtils.launchApp later.
		AppInfoAdapter appAdpter = new AppInfoAdapter(this, getLaunchableApps(this), getPackageManager());

		Dialog appPickDialog = new Dialog(this);
		appPickDialog.setContentView(R.layout.app_layout);
		ListView lv = (ListView) appPickDialog.findViewById(R.id.lvApp);
		lv.setAdapter(appAdpter);
		lv.setOnItemClickListener(new AppPickListener(appPickDialog));
		appPickDialog.show();

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 87 is the request code the recovery row uses; on success the label shows the newly
		// stored recovery email.
		if (requestCode == 87) {
			if (resultCode == Activity.RESULT_OK) {
				emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
			}
		}
		// The ad is refreshed after any result, whatever the request code.
		adChange();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#
	 *      onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@TargetApi(12)
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Toast toast;
		switch (buttonView.getId()) {
		case R.id.face_btn: // enable face down
			if (isChecked) {

				// setChecked(false) calls back into this method with isChecked false, so the else
				// branch stores faceDown as false. faceDownEnabled is already false, so nothing is
				// unregistered.
				if (!hasAccelerometer) {
					Toast.makeText(getApplicationContext(), "Accelerometer sensor is not preset to avail this function.", Toast.LENGTH_LONG)
							.show();
					faceDownSwitch.setChecked(false);
					
					adChange();
				} else {
					editor.putBoolean("faceDown", true);
					editor.commit();
					// Registering here covers the case where the switch is turned on while the
					// screen is already showing; faceDownEnabled follows, so onStop unregisters.
					sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
					faceDownEnabled = true;
					adChange();
				}
			}

			else { // disable face down functionality
				editor.putBoolean("faceDown", false);
				editor.commit();
				// The unregister call is guarded by the flag so that it matches an earlier
				// registration.
				if (faceDownEnabled) {
					sensorManager.unregisterListener(sensorListener);
					faceDownEnabled = false;
				}
				
				adChange();

			}
			break;

		case R.id.stealth_btn: // stealth Mode Settings

			// Saved by the commit after the switch, like the other cases that only put values.
			editor.putBoolean("stealthMode", isChecked);

			adChange();
			
			break;

		case R.id.equal_btn: // Need =
			editor.putBoolean("needEqual", isChecked);
			if (isChecked) {
				toast = Toast.makeText(getApplicationContext(), "Remember to press = button after enter correct password into calculator",
						Toast.LENGTH_LONG);
				toast.show();
				
				adChange();
			} else {
				
				adChange();
			}
			break;

		case R.id.finger_btn: // isFinger
			if (isChecked) {
				toast = Toast.makeText(getApplicationContext(), "Fingerprint enabled for calculator and App lock", Toast.LENGTH_SHORT);
				editor.putBoolean("isFinger", true);
			} else {
				toast = Toast.makeText(getApplicationContext(), "Fingerprint Disabled", Toast.LENGTH_SHORT);
				editor.putBoolean("isFinger", false);
			}

			toast.show();
			adChange();
			
			break;

		case R.id.night_btn: // Night mode
			// Turning night mode on makes the overlay visible and fades it to full alpha. Turning
			// it off only fades it to zero alpha and leaves it visible.
			AppUtils.nightMode = isChecked;
			editor.putBoolean("isNightMode", isChecked);
			if (isChecked) {
				nightModeView.setVisibility(View.VISIBLE);
				nightModeView.animate().alpha(1.0f);
			} else {

				nightModeView.animate().alpha(0.0f);

			}
			adChange();
			break;
		}
		// One commit covers the stealth, equals, fingerprint and night cases, which only put
		// values.
		editor.commit();

	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// Most cases return and skip the transition at the end; only btnApplocksettings and
		// rl_recovery break, so only they get the activitychange and fade-out animation.
		switch (view.getId()) {
		case R.id.rlFaceDown:
			// Flipping the switch fires onCheckedChanged, which saves the new state and registers
			// or unregisters the sensor.
			faceDownSwitch.setChecked(!faceDownSwitch.isChecked());
			adChange();
			return;

		case R.id.rlFingerMode:

			fingerSwitch.setChecked(!fingerSwitch.isChecked());
			adChange();
			return;

		case R.id.rlHint:
			LockerDialogs.showHintDialogWithoutToggle(_instance);
			return;

		case R.id.rlNightMode:
			nightModeSwitch.setChecked(!nightModeSwitch.isChecked());
			adChange();
			return;

		case R.id.rl_changePassword:
			startActivity(new Intent(getApplicationContext(), RenleVioChangePasscodeActivity.class));
			overridePendingTransition(R.anim.activitychange, 0);
			return;
		case R.id.rlEqual:
			equalSwitch.setChecked(!equalSwitch.isChecked());
			adChange();
			return;

		case R.id.rlBack:
			onBackPressed();
			return;

		case R.id.btnApplocksettings:
			startActivity(new Intent(getApplicationContext(), RenleVioApplockSettingActivity.class));
			break;

		case R.id.rlFaceDownAction:// on face down choose action
			// The current selectedAction is passed as "position" so the radio dialog opens with
			// that option preselected.
			FragmentManager fragmentManager = getFragmentManager();
			RadioChoiceDialog dialog = new RadioChoiceDialog();
			Bundle args = new Bundle();
			args.putInt("position", selectedAction);
			dialog.setArguments(args);

			dialog.show(fragmentManager, "alert_dialog_radio");
			
			adChange();
			return;

		case R.id.rl_rateApp:
			Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(storeIntent);
			return;
		case R.id.rl_recovery:
			// The request code must stay 87 to match onActivityResult, which refreshes the email
			// label.
			final Intent t = new Intent(getApplicationContext(), RenleVioSetEmailActivity.class);
			t.putExtra("fromReset", true);
			startActivityForResult(t, 87);
			break;

		case R.id.rl_uninstall_protection:
			// "isNew" is cleared before the uninstall protection screen opens.
			editor.putBoolean("isNew", false);
			editor.commit();
			startActivity(new Intent(getApplicationContext(), RenleVioUninstallProtectionActivity.class));
			
			adChange();
			return;

		case R.id.rl_interval:
			changeInterval();
			adChange();
			return;

		// Ids without a case, including the ad-free row, do nothing.
		default:
			return;
		}

		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@TargetApi(23)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		_instance = this;
		findViewById(R.id.toolbar1).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		nightModeView = findViewById(R.id.viewNightMode);

		adFreeLayout = (RelativeLayout) findViewById(R.id.rlAdFree);
		adFreeLayout.setOnClickListener(this);

		// The ad-free row stays visible only when "hideAd" is false and AppPaths.adsEnabled is
		// true. With the default of true, or with ads disabled, it is gone.
		if (!prefs.getBoolean("hideAd", true)) {
			if (!AppPaths.adsEnabled)// for ad-free version no Ad will display
				adFreeLayout.setVisibility(View.GONE);
		} else {
			adFreeLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.rl_changePassword).setOnClickListener(this);
		findViewById(R.id.rlFaceDown).setOnClickListener(this);
		findViewById(R.id.rlFaceDownAction).setOnClickListener(this);
		findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);
		findViewById(R.id.rl_recovery).setOnClickListener(this);
		findViewById(R.id.rlNightMode).setOnClickListener(this);
		findViewById(R.id.rl_interval).setOnClickListener(this);
		findViewById(R.id.rlEqual).setOnClickListener(this);
		findViewById(R.id.rl_rateApp).setOnClickListener(this);
		findViewById(R.id.btnApplocksettings).setOnClickListener(this);
		findViewById(R.id.rlBack).setOnClickListener(this);
		findViewById(R.id.rlHint).setOnClickListener(this);
		
		nightModeSwitch = (SwitchCompat) findViewById(R.id.night_btn);
		AppUtils.loadNightMode(_instance);
		// Each switch is set before its change listener is attached, so loading saved state does
		// not write back or register the sensor twice. The same order holds for face-down, equals
		// and fingerprint.
		nightModeSwitch.setChecked(AppUtils.nightMode);
		nightModeView.setVisibility(View.GONE);
		AppUtils.applyNightModeVisibility(nightModeView);
		fingerSwitch = (SwitchCompat) findViewById(R.id.finger_btn);
		nightModeSwitch.setOnCheckedChangeListener(this);
		faceDownSwitch = (SwitchCompat) findViewById(R.id.face_btn);
		faceDownEnabled = prefs.getBoolean("faceDown", false);
		faceDownSwitch.setChecked(faceDownEnabled);
		faceDownSwitch.setOnCheckedChangeListener(this);

		equalSwitch = (SwitchCompat) findViewById(R.id.equal_btn);
		equalSwitch.setChecked(prefs.getBoolean("needEqual", false));
		equalSwitch.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.tvQue)).setText(prefs.getString("seq_question", "Doesn't save any question yet."));
		((TextView) findViewById(R.id.tvAns)).setText(prefs.getString("seq_answer", "default"));

		View fingerLayout = findViewById(R.id.rlFingerMode);// for finger print
		// The fingerprint switch is usable only on API 23 and above, with the hardware present, a
		// secure keyguard and at least one enrolled fingerprint. Otherwise the row toasts its tag
		// text. If the manager is null, the row gets no click listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
			if (null != fingerprintManager) {
				keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				if (!fingerprintManager.isHardwareDetected()) {
					fingerSwitch.setClickable(false);
					fingerSwitch.setEnabled(false);
					fingerLayout.setTag("Suitable FingerPrint hardware not detected in your phone");
					fingerLayout.setOnClickListener(clicked);
				} else {
					// needs a secure lock screen and at least one enrolled fingerprint
					if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
						fingerSwitch.setClickable(false);
						fingerSwitch.setEnabled(false);
						fingerLayout.setTag("Please set atLeast one fingerprint on your phone");
						fingerLayout.setOnClickListener(clicked);

					} else {
						// now we can enable fingerprint switch
						fingerLayout.setOnClickListener(this);
						fingerSwitch.setChecked(prefs.getBoolean("isFinger", false));
						fingerSwitch.setOnCheckedChangeListener(this);
					}
				}
			}

		} else {
			fingerSwitch.setClickable(false);
			fingerSwitch.setEnabled(false);
			fingerLayout.setTag("Suitable FingerPrint hardware not detected in your phone");
			fingerLayout.setOnClickListener(clicked);
		}

		emailText = (TextView) findViewById(R.id.textView5);
		emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
		emailText.setTypeface(AppUtils.typeface);

		intervalText = (TextView) findViewById(R.id.tvIntervalTime);
		actionText = (TextView) findViewById(R.id.tvFDAction);

		intervalText.setTypeface(AppUtils.typeface);
		actionText.setTypeface(AppUtils.typeface);
		// The stored value is in seconds and is always shown with " sec". A 60-second choice
		// therefore reads "60 sec" here, although the dialog showed "1 min".
		intervalText.setText(prefs.getInt("interval", 2) + " sec");
		selectedAction = prefs.getInt("selectedPos", 0);
		// Position 0 shows the close-app text, 1 appends the saved app label, and any other value
		// is treated as a website with the saved URL appended.
		actionText.setText(selectedAction == 0 ? getResources().getString(R.string.action_close_app) : (selectedAction == 1
				? getResources().getString(R.string.action_another_app) + prefs.getString("app_name", "")
				: getResources().getString(R.string.action_website) + prefs.getString("URL_Name", "")));

		// The first listed accelerometer is used. If the lookup throws, hasAccelerometer keeps its
		// default of false, which later blocks turning face-down on.
		try {
			sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				hasAccelerometer = true;
				accelerometer = sensors.get(0);
			} else {
				hasAccelerometer = false;
			}
		} catch (Exception ex) {
		}
		// Registration happens here and again in onResume, while onStop unregisters when
		// faceDownEnabled is set, at creation or by the switch.
		if (faceDownEnabled) {
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// The banner loads into adContainer after init receives the activity; adChange later
		// refreshes it.
		adMp = new AdManager();
		RelativeLayout adParent = (RelativeLayout) findViewById(R.id.adContainer);
		adMp.init(_instance, getApplicationContext());
		adMp.loadBanner(getApplicationContext(), adParent, false);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The exit animation is set on every pause, not only when finishing.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// This repeats the registration from onCreate whenever the activity comes back into view
		// with face-down enabled.
		if (faceDownEnabled) {
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (faceDownEnabled) {
			sensorManager.unregisterListener(sensorListener);
		}

		if (tm != null) {
			if (timer != null) timer.cancel();
			timer = new Timer();
			// After 1000 ms StopCheckTask runs on the Timer's own thread.
			timer.schedule(new StopCheckTask(), 1000);
		}
	}

	class AppPickListener implements AdapterView.OnItemClickListener {
		private final Dialog pickerDialog;

		AppPickListener(Dialog pickerDialog) {
			this.pickerDialog = pickerDialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// The adapter's item at the tapped position is the ApplicationInfo taken from
			// getLaunchableApps.
			ApplicationInfo appInfo = (ApplicationInfo) ((AppInfoAdapter) parent.getAdapter()).getItem(pos);
			selectedPackage = appInfo.packageName;
			editor.putString("Package_Name", selectedPackage);

			// The visible label is stored separately from the package name so that onCreate can
			// rebuild the action text without the PackageManager.
			editor.putString("app_name", appInfo.loadLabel(getPackageManager()).toString());
			actionPending = true;
			selectedAction = 1;
			editor.putInt("selectedPos", selectedAction);
			editor.commit();
			chosenAction = 1;

			pickerDialog.dismiss();
			// The label is read back from prefs right after the commit, so the text matches what
			// onCreate will show next time.
			actionText.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));

		}

	}

	class IntervalClickListener implements DialogInterface.OnClickListener {
		private final CharSequence[] labels;
		private final int[] intervals;

		IntervalClickListener(CharSequence[] labels, int[] intervals) {
			this.labels = labels;
			this.intervals = intervals;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// For example, which = 4 shows "20 sec" and stores 20.
			intervalText.setText(labels[which]);
			int interval = intervals[which];
			editor.putInt("interval", interval);
			editor.commit();

		}
	}

	class SensorMotionListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent se) {
			// The z value is gravity along the screen axis: about +9.8 when face up and about −9.8
			// when face down. Only readings strictly between −10 and −9 pass both checks.
			if (se.values[2] > 9 && se.values[2] < 10) {
				return;
			}
			if (se.values[2] <= -10 || se.values[2] >= -9) {
				return;
			}
			// the face-down action fires only once
			if (faceDownTriggered) {
				return;
			}
			faceDownTriggered = true;

			// The action comes from the in-memory selectedAction, while the package name and URL
			// are reread from prefs at trigger time.
			if (selectedAction == 1) {// user wants to open another app
				AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
			}
			if (selectedAction == 2) {// WILL OPEN A SPECIFIC WEB SITE
				savedUrl = prefs.getString("URL_Name", null);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(savedUrl));
				startActivity(myIntent);
				actionPending = true;
				selectedAction = 2;
			}

			if (selectedAction == 0) {// will close the current app
				// A HOME intent with NEW_TASK puts the launcher in front, leaving this app in the
				// background.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
			}

		}
	}

	class StopCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				// The two checks are separate, so both can act in one run; the screen-off case
				// also opens MideRelActivity before finishing. The catch keeps any exception from
				// escaping, because an uncaught exception ends a java.util.Timer thread.
				if (AppUtils.isPhoneRinging(tm) || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())) {
					RenleVioMainActivity.instance.finish();// finish main activity
					finish();
				}

				if (!(AppUtils.isScreenOn(powerManager))) {
					startActivity(new Intent(getApplicationContext(), MideRelActivity.class));
					RenleVioMainActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class ToastClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag holds the reason text set in onCreate for an unavailable fingerprint switch.
			Toast.makeText(getApplicationContext(), (String) v.getTag(), Toast.LENGTH_LONG).show();
		}
	}

	class WebsiteDialogListener implements DialogInterface.OnShowListener {
		private final AlertDialog dialog;
		private final EditText urlField;

		WebsiteDialogListener(AlertDialog dialog, EditText urlField) {
			this.dialog = dialog;
			this.urlField = urlField;
		}

		
		@Override
		public void onShow(DialogInterface diag) {
			// The submit and cancel handlers receive the dialog captured at creation and the one
			// passed to onShow.
			Button b1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			b1.setOnClickListener(new UrlSubmitListener(urlField, diag));
			Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			b2.setOnClickListener(new CancelClickListener(dialog));
		}

		class CancelClickListener implements View.OnClickListener {
			private final AlertDialog dialog;

			CancelClickListener(AlertDialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				// Dismissing is needed here because replacing the button's click handler removed
				// AlertDialog's automatic dismiss.
				dialog.dismiss();
				actionPending = false;
			}
		}

		class UrlSubmitListener implements View.OnClickListener {
			private final EditText urlField;
			private final DialogInterface dialogRef;

			UrlSubmitListener(EditText urlField, DialogInterface dialogRef) {
				this.urlField = urlField;
				this.dialogRef = dialogRef;
			}

			@Override
			public void onClick(View v) {
				String enteredUrl = urlField.getEditableText().toString();
				if (Patterns.WEB_URL.matcher(enteredUrl).matches()) {

					if (!enteredUrl.startsWith("https://") && !enteredUrl.startsWith("http://")) {
						enteredUrl = "http://" + enteredUrl;
					}
					url = enteredUrl;
					dialogRef.dismiss();
					selectedAction = 2;
					editor.putString("URL_Name", url);
					editor.putInt("selectedPos", selectedAction);
					editor.commit();
					actionText.setText(getResources().getString(R.string.action_website) + enteredUrl);

				} else {
					// The dialog stays open, so the user can correct the text or cancel.
					Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
					actionPending = false;
					selectionCode = 2;
				}
				chosenAction = 2;
			}
		}
	}
}
