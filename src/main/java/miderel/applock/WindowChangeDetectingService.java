/*
 * Watches window-state changes as an accessibility service. When a package in lockedPackages comes
 * to the front, it starts either a pattern lock screen or RenleVioAppLockActivity.
 * reloadLockedApps fills the static lockedPackages from AppLockManager and clears
 * lastPromptedPackage; it runs on connection, on every screen-off broadcast, and on reaching the
 * home screen when "immediately" is true. lastPromptedPackage stops repeat prompts for the same
 * package until the home screen, the system UI or a reload clears it. onServiceConnected must load
 * prefs before events are handled, since onAccessibilityEvent reads it.
 */
package miderel.applock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.RenleVioResetActivity;

import java.util.ArrayList;

public class WindowChangeDetectingService extends AccessibilityService {
	/**
	 * Resolved again on every window event, so a change of default launcher is picked up.
	 */
	private String homePackage = "";
	public static ArrayList<String> lockedPackages = new ArrayList<String>();
	String lastPromptedPackage = "";
	/**
	 * Set to the package about to be locked, just before a lock screen is started for it.
	 */
	public static String currentPackage;

	SharedPreferences prefs;

	ScreenOffReceiver screenOffReceiver;

	/**
	 * Starts RenleVioLockPatternActivity in compare mode for the package. It passes the stealth
	 * preference and a pending intent to RenleVioResetActivity, flagged isFromReset, for the
	 * forgot-pattern path.
	 */
	private void showPatternLock(String packageToBeOpened) {

		Intent intent = new Intent(getApplicationContext(), RenleVioResetActivity.class);
		intent.putExtra("isFromReset", true);
		// FLAG_CANCEL_CURRENT drops any pending intent made earlier with the same request code, so
		// the one passed on carries these extras.
		PendingIntent changePendingIntent = PendingIntent.getActivity(getApplicationContext(), 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		{
			Intent intent1 = new Intent(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, null, getApplicationContext(), RenleVioLockPatternActivity.class);
			intent1.putExtra("packName", packageToBeOpened);
			intent1.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
			intent1.putExtra("isFromLock", true);
			intent1.putExtra("fromAccess", true);
			// NEW_TASK is required because the activity is started from a service rather than an
			// activity.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent1.putExtra(RenleVioLockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, changePendingIntent);
			startActivity(intent1);
		}
	}

	public void reloadLockedApps() {
		AppLockManager appLockManager = new AppLockManager(getApplicationContext());
		lockedPackages = appLockManager.getLockedPackages();
		lastPromptedPackage = "";
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			// Saving the name of the incoming package into a variable
			String packageName = (String) event.getPackageName();

			// skip windows without a package, our own app and a frozen lock
			if (packageName == null || packageName.equals(this.getPackageName()) || prefs.getBoolean("isFrozen", false)) {
				return;
			}

			// resolve the launcher's package
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			// MATCH_DEFAULT_ONLY resolves the launcher that would handle a plain home intent.
			homePackage = getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

			if (packageName.equals(homePackage)) {
				// user is on the home package, lets reset the last prompted
				// package so that user get to see the last package
				lastPromptedPackage = "";

				boolean immediately = prefs.getBoolean("immediately", true);
				if (immediately) {
					reloadLockedApps();
				}
				return;
			}

			// Any package whose name contains "systemui" clears the last prompt, and the event
			// then continues to the locked-package check. For example, pulling down the shade over
			// a locked app lets that app prompt again.
			if (packageName.contains("systemui")) {
				// after user pull down the notification, set last prompted to
				// empty so that this can be reopened.
				lastPromptedPackage = "";
			}

			// only locked packages are handled
			if (!lockedPackages.contains(packageName)) {
				return;
			}

			// prompt only once per package until the last prompted one is reset
			if (!lastPromptedPackage.equals(packageName)) {

				// Set before either branch, so the pattern screen and the PIN screen both see it.
				currentPackage = packageName;

				// save this package to lastPromted.
				lastPromptedPackage = packageName;

				// When "isPattern" is true the pattern screen is shown and the
				// RenleVioAppLockActivity start below is skipped.
				if (prefs.getBoolean("isPattern", false)) {
					showPatternLock(packageName);
					return;
				}

				Intent myIntent = new Intent(getApplicationContext(), RenleVioAppLockActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtra("fromAccess", true);
				getApplicationContext().startActivity(myIntent);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i("CurrentActivity", "Service Destroy");
		// Starts RenleVioMyAppLockService as this service is destroyed.
		startService(new Intent(getApplicationContext(), RenleVioMyAppLockService.class));
		// Any exception from unregistering is swallowed, so destruction still reaches
		// super.onDestroy.
		try {
			if (screenOffReceiver != null) {
				unregisterReceiver(screenOffReceiver);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onInterrupt() {
		Log.i("CurrentActivity", "Service interrupt");
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		reloadLockedApps();
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// Only window-state changes are requested, the one event type onAccessibilityEvent acts
		// on.
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}
		this.setServiceInfo(info);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenOffReceiver = new ScreenOffReceiver();
		// ACTION_SCREEN_OFF reaches only receivers registered at run time, so the receiver is
		// registered here rather than in the manifest.
		registerReceiver(screenOffReceiver, filter);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("CurrentActivity", "Service unbind");
		return super.onUnbind(intent);
	}

	class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A reload on screen off clears lastPromptedPackage, so the next window event for a
			// locked package prompts again.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				reloadLockedApps();
			}
		}
	}
}
