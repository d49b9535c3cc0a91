/*
 * Shows the list of installed apps with lock toggles and keeps a background lock service in step
 * with the chosen set. onCreate loads preferences, saves a default wallpaper once, asks for a lock
 * pattern on first run (request 1231), wires the header buttons and can register an accelerometer
 * listener. Item taps flip an entry's locked flag and store it through AppLockManager. onPause
 * starts or stops the service and broadcasts to it, depending on how many apps are locked. onStop
 * schedules a one-second check that closes this screen, and the main screen, once the app leaves
 * the foreground, the phone rings or the screen turns off; skipLockCheck suppresses the first two
 * cases.
 */
package miderel.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.applist.AppEntry;
import app.applist.AppListAdapter;
import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.AdManager;
import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;
import renlevio.galleryvault.calculatorvault.LockerDialogs;
import renlevio.galleryvault.calculatorvault.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RenleVioListApplicationActivity extends Activity implements AdapterView.OnItemClickListener, AppListAdapter.Listener {
	/**
	 * Static so it can be reached without a reference to the activity; reassigned on every
	 * onCreate.
	 */
	public static AppListAdapter appListAdapter;
	TextView hintView;
	AppLockManager lockManager;
	public static RenleVioListApplicationActivity instance;
	PowerManager powerManager;
	/**
	 * Set true just before opening a system settings screen so the delayed check from onStop does
	 * not finish the activity; onStart clears it again.
	 */
	private boolean skipLockCheck;
	TelephonyManager telephonyManager;
	Timer lockCheckTimer;
	SharedPreferences prefs;
	SharedPreferences.Editor prefEditor;
	/**
	 * True for two seconds after a first back press when no main screen instance exists; a second
	 * press in that window exits.
	 */
	boolean backPressed;
	AdManager adManager;

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy clears this flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_applist);
		// Assigned early because onPause, UsageAccessCheckRunnable and LockCheckTimerTask use it
		// as their Context.
		instance = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));

		findViewById(R.id.all_ll).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

		// The typeface is stored in a static field of AppUtils and is reloaded from assets on each
		// create.
		AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
		hintView = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		prefEditor = prefs.edit();
		((TextView) this.findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		((TextView) this.findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);

		ListView listView = (ListView) findViewById(R.id.listView1);
		appListAdapter = new AppListAdapter(this);
		appListAdapter.setListener(this);
		listView.setAdapter(appListAdapter);
		listView.setOnItemClickListener(this);

		lockManager = new AppLockManager(this);

		// Wallpaper

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The default wallpaper is written only when no lock_bg.jpg exists. The asset is decoded
		// at the display's pixel size and saved asynchronously.
		final File f = new File(getFilesDir() + "/lock_bg.jpg");

		if (!f.exists()) {

			saveWallpaper(this,
					AppUtils.decodeSampledBitmapFromAssets(RenleVioListApplicationActivity.this, "bg/wallpaper1.jpg", dm.widthPixels, dm.heightPixels));

		}

		// Wallpaper end

		if (prefs.getBoolean("passSet", true)) {

			// passSet defaults to true, so a first launch with nothing stored opens pattern
			// creation. onActivityResult clears the flag on success and finishes this screen on
			// cancel.
			startActivityForResult(new Intent(RenleVioLockPatternActivity.ACTION_CREATE_PATTERN, null, this, RenleVioLockPatternActivity.class), 1231);

		}

		// The hint and back buttons are shown only while the main screen is alive. Otherwise they
		// are hidden and back falls to the double-press exit.
		if (RenleVioMainActivity.instance != null) {

			findViewById(R.id.rlHint).setOnClickListener(new HintClickListener());
			findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());

		} else {

			findViewById(R.id.rlHint).setVisibility(View.GONE);
			findViewById(R.id.rlBack).setVisibility(View.GONE);
		}
		
		findViewById(R.id.rlSettings).setOnClickListener(new SettingsClickListener());

		try {

			// selectedPos picks the face-down action: 0 goes home, 1 launches the saved package, 2
			// opens the saved URL. Any exception here, such as a device with no accelerometer, is
			// swallowed so the screen still opens.
			if (prefs.getBoolean("faceDown", false)) {

				faceDownAction = prefs.getInt("selectedPos", 0);

				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

				faceSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

				sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);

			}

		} catch (Exception e) {
		}

		// On every create the package installer is inserted with the value 0, the same value
		// onItemClick stores for an unlocked entry. From API 23 the installer uses a different
		// package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			lockManager.insertPackage("com.google.android.packageinstaller", 0);
		} else {
			lockManager.insertPackage("com.android.packageinstaller", 0);
		}
		
		adManager = new AdManager();
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		adManager.loadAd(getApplicationContext(), RenleVioListApplicationActivity.this, adContainer);

	}

	class HintClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			AlertDialog.Builder b;
			// API 21 and later get the material light alert theme; older versions get the default
			// builder theme.
			if (Build.VERSION.SDK_INT >= 21) {
				b = new AlertDialog.Builder(RenleVioListApplicationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				b = new AlertDialog.Builder(RenleVioListApplicationActivity.this);
			}

			b.setTitle("Hint (Shortcut)");
			b.setIcon(R.drawable.icon_hint);
			b.setMessage(getResources().getString(R.string.hint_applock));
			b.setNeutralButton("Ok Got it", new GotItClickListener());
			b.create().show();
		}

		class GotItClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		}
	}

	class SettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// A plain start is tried first. If it throws, it is retried with
			// FLAG_ACTIVITY_NEW_TASK.
			try {
				startActivity(new Intent(getApplicationContext(), RenleVioApplockSettingActivity.class));
			} catch (Exception ex) {

				Intent intent = new Intent(getApplicationContext(), RenleVioApplockSettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
			overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
			
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();

		}
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// isfirstitemclick stays false until Enable is tapped in the accessibility dialog, so
		// until then every tap shows that dialog and toggles nothing.
		if (prefs.getBoolean("isfirstitemclick", false)) {

			AppEntry app = (AppEntry) appListAdapter.getItem(position);

			// Entries without a package name are not toggled.
			if (app.hasPackageName()) {
				app.locked = !app.locked;
				((ImageView) view.findViewById(R.id.applist_item_image)).setImageResource(app.locked ? R.drawable.app_lock : R.drawable.app_unlock);

				// Rows 1 and 2 are also mirrored into wifiLock and btLock. For example, tapping an
				// unlocked row 2 writes btLock=true and then stores state 1.
				if (position == 1 || position == 2) {

					if (position == 1) {

						prefEditor.putBoolean("wifiLock", app.locked);

					} else if (position == 2) {

						prefEditor.putBoolean("btLock", app.locked);

					}

					prefEditor.commit();
				}

				// State 1 means locked and 0 means unlocked.
				lockManager.updateLockState(app.packageName, app.locked ? 1 : 0);
			}

		} else {

			showAccessibilityDialog();

		}
	}

	@Override
	protected void onPause() {
		// The service is wanted only if at least one app is locked. The null check covers a pause
		// before lockManager was created.
		boolean shouldEnableService = lockManager != null && lockManager.getLockedApps().size() > 0;
		// When isFrozen is true, no service state is touched at all.
		if (!prefs.getBoolean("isFrozen", false)) {
			Intent action = null;
			if (shouldEnableService) {
				prefEditor.putBoolean("startApplock", true);
				prefEditor.commit();
				// With isAccess set, the running service is told to stop itself. Otherwise the
				// service is started and told to reload its list. With no locked apps,
				// startApplock is cleared and a stop broadcast is sent.
				if (prefs.getBoolean("isAccess", false)) {

					action = new Intent(AppUtils.STOP_SELF_ACTION);

				} else {

					startService(new Intent(instance, RenleVioMyAppLockService.class));
					action = new Intent(AppUtils.REFRESH_LIST_ACTION);

				}

			} else {

				prefEditor.putBoolean("startApplock", false);
				prefEditor.commit();
				action = new Intent(AppUtils.STOP_SELF_ACTION);

			}
			sendBroadcast(action);
		}

		super.onPause();

	}

	@Override
	protected void onResume() {

		if (prefs == null) {

			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}

		try {

			// Re-registers because onStop unregisters. sensorManager is set only when the
			// face-down feature was set up in onCreate.
			if (sensorManager != null) {

				sensorManager.registerListener(sensorListener, faceSensor, SensorManager.SENSOR_DELAY_NORMAL);

			}

		} catch (Exception e) {
		}

		super.onResume();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void openUsageAccessSettings() {

		// Keeps the onStop check from finishing this screen while the user is in the settings app.
		skipLockCheck = true;

		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 111);

	}

	@Override
	public void onAllSelectedChanged(boolean isAllSelected) {
	}

	@Override
	public void onLoadFinished() {
		hintView.setVisibility(View.GONE);
	}

	public boolean isIntentResolvable(Intent intent) {
		final PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		// True when at least one activity can handle the intent with the default category.
		return list.size() > 0;
	}

	@Override
	public void onBackPressed() {

		// Exits at once when the main screen exists or on the second press within two seconds.
		if (RenleVioMainActivity.instance != null || backPressed) {

			super.onBackPressed();

		} else {

			backPressed = true;

			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

			// The Handler is bound to the calling main thread, and the flag is reset after 2000
			// ms.
			new Handler().postDelayed(new ResetBackPressRunnable(), 2000);

		}
	}

	class ResetBackPressRunnable implements Runnable {
		@Override
		public void run() {
			backPressed = false;
		}
	}

	class UsageAccessCheckRunnable implements Runnable {
		@Override
		public void run() {
			final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

			// The permission dialog is shown only when the device actually has a usage access
			// settings screen.
			if (isIntentResolvable(intent)) {

				LockerDialogs.showPermissionDialog(instance);

			}

		}
	}

	String pendingUrl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request 1231 is pattern creation. On success, passSet is cleared so the prompt stops,
		// and isPattern records the lock type.
		if (resultCode == RESULT_OK && requestCode == 1231) {

			prefEditor.putBoolean("passSet", false);
			prefEditor.putBoolean("isPattern", true);
			prefEditor.commit();

			// Above KITKAT_WATCH, that is API 21 or later, a missing usage stats permission brings
			// up the permission dialog after a 500 ms delay.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && !LockerDialogs.hasUsageStatsPermission(instance)) {

				final Handler handler = new Handler();
				handler.postDelayed(new UsageAccessCheckRunnable(), 500);

			}

		} else if (requestCode == 1231 && resultCode != RESULT_OK) {

			Toast.makeText(RenleVioListApplicationActivity.this, "Must Create a pattern for your app lock", Toast.LENGTH_LONG).show();
			// Cancelling leaves passSet true, so the next create asks for a pattern again.
			finish();

		}
	}

	public int faceDownAction;

	SensorManager sensorManager;
	Sensor faceSensor;
	/**
	 * Set on the first face-down event and not reset anywhere in this class, so the action fires
	 * at most once per activity instance.
	 */
	boolean faceDownTriggered;

	class FaceDownSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			try {

				// This is the z-axis acceleration in m/s². Lying face down gives about -9.8 from
				// gravity, so z=-9.6 falls in the window and z=-8.5 does not.
				float z = event.values[2];

				// React only when the device lies face down
				if (z > -10 && z < -9) {

					if (!faceDownTriggered) {

						faceDownTriggered = true;

						if (faceDownAction == 1) {

							AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));

						}

						if (faceDownAction == 2) {

							// The URL is kept in pendingUrl. Any exception from parsing or
							// launching is swallowed by the catch below.
							pendingUrl = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl)));

						}

						if (faceDownAction == 0) {
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
						}

					}

				}

			} catch (Exception ex) {
			}

		}

	}

	private SensorEventListener sensorListener = new FaceDownSensorListener();

	

	private void showAccessibilityDialog() {
		// Uses the device default light dialog theme.
		AlertDialog.Builder b = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

		b.setTitle("BIND ACCESSIBILITY SERVICE");
		b.setMessage("You must allow the accessibility service to use applock so that you can use the applock feature fast and reduce battery usage.");
		b.setPositiveButton("Enable", new EnableAccessibilityListener());
		b.setOnCancelListener(new NoOpCancelListener());
		b.create().show();

	}

	class EnableAccessibilityListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
			skipLockCheck = true;
			// Setting this flag makes later item taps toggle locks. skipLockCheck keeps the trip
			// to accessibility settings from finishing the screen.
			prefEditor.putBoolean("isfirstitemclick", true);
			prefEditor.commit();
			startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			Toast.makeText(getApplicationContext(), "Tap on Calculator", Toast.LENGTH_LONG).show();
		}
	}

	class NoOpCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Cleared each time the activity becomes visible again.
		skipLockCheck = false;
	}

	@Override
	public void onStop() {

		super.onStop();

		try {

			if (sensorManager != null) {

				// Stops sensor callbacks while the screen is not visible.
				sensorManager.unregisterListener(sensorListener);

			}

		} catch (Exception e) {
		}

		// Any earlier pending check is cancelled, so only one runs, once, 1000 ms after the stop
		// and on the timer's own thread.
		if (telephonyManager != null) {
			if (lockCheckTimer != null) lockCheckTimer.cancel();
			lockCheckTimer = new Timer();
			lockCheckTimer.schedule(new LockCheckTimerTask(), 1000);
		}
	}

	class LockCheckTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				// The foreground test uses contains, so any package name that includes this app's
				// package name counts as this app.
				if (AppUtils.isPhoneRinging(telephonyManager)
						|| !AppUtils.getForegroundPackageName(instance).contains(getPackageName())) {
					if (!skipLockCheck) {
						if (RenleVioMainActivity.instance != null) {
							RenleVioMainActivity.instance.finish();
							RenleVioMainActivity.instance = null;
						}

						finish();

					}

				}

				// Unlike the check above, a screen-off event is handled even when skipLockCheck is
				// set: MideRelActivity is opened and both screens are finished.
				if (!AppUtils.isScreenOn(powerManager)) {

					startActivity(new Intent(getApplicationContext(), MideRelActivity.class));

					if (RenleVioMainActivity.instance != null) {

						RenleVioMainActivity.instance.finish();
						RenleVioMainActivity.instance = null;

					}

					finish();

				}

			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns at once. The file may not exist yet when onCreate continues.
	 */
	void saveWallpaper(Context context, Bitmap bitmap) {

		new SaveWallpaperTask(bitmap).execute();

	}

	/**
	 * Writes the bitmap as a full quality JPEG off the main thread.
	 */
	class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {
		private final Bitmap bitmap;

		SaveWallpaperTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Uses the same path that onCreate checks, written as a JPEG at quality 100.
				FileOutputStream fos = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

}
