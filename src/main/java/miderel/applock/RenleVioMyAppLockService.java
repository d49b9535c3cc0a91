/*
 * Runs as a sticky foreground service that watches which app is in front and covers apps from a
 * stored locked list with a lock screen. A Timer calls LockCheckTask every half second; while the
 * screen is on, it reads the foreground package and launches either the pattern screen or
 * RenleVioAppLockActivity when that package is locked. CommandReceiver reloads the list, removes
 * one package from it, or shuts the service down. The static lockShowing flag is set when a lock
 * screen is launched and cleared once the home launcher comes to the front. Any shutdown that does
 * not go through stopLocking sends a restart broadcast from onDestroy.
 */
package miderel.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.RenleVioResetActivity;
import renlevio.galleryvault.calculatorvault.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioMyAppLockService extends Service {
    /**
     * Read once and compared against 21, 23 and 33 to choose which system APIs the service uses.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Set to the foreground package each time a lock screen is launched for it.
     */
    public static String currentLockedPackage;
    /**
     * Replaced as a whole by loadLockedPackages and by the reload in LockCheckTask, so any removal
     * made through unlockPackage lasts only until the next reload.
     */
    public static ArrayList<String> lockedPackages;

    /**
     * Stays true from the launch of a lock screen until LockCheckTask sees the launcher in front.
     */
    private static boolean lockShowing = false;

    PowerManager powerManager;
    UsageStatsManager usageStats;
    String launcherPackage;
    BroadcastReceiver commandReceiver;
    SharedPreferences preferences;
    /**
     * Set only by stopLocking, so that onDestroy neither unregisters the receiver a second time
     * nor sends the restart broadcast.
     */
    boolean stopRequested;
    Timer pollTimer;
    TimerTask pollTask;
    private boolean helperRunning;
    /**
     * Cleared on every screen-on tick and set by loadLockedPackages, so the list is reloaded once
     * per screen-off period.
     */
    private boolean listLoaded;

    static boolean getLockShowing() {
        return lockShowing;
    }

    /**
     * Builds the compare-pattern intent and attaches a forgot-pattern PendingIntent that opens the
     * reset screen; FLAG_CANCEL_CURRENT with the fixed request code 12345 replaces any earlier
     * PendingIntent of that kind.
     */
    private void launchLockPattern(String appPackName) {

        Intent resetIntent = new Intent(getApplicationContext(), RenleVioResetActivity.class);
        resetIntent.putExtra("isFromReset", true);
        PendingIntent resetPendingIntent = PendingIntent.getActivity(getApplicationContext(), 12345, resetIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final Intent checkPinIntent = new Intent(
                RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, null, getApplicationContext(),
                RenleVioLockPatternActivity.class);

        checkPinIntent.putExtra("packName", appPackName);
        checkPinIntent.putExtra("isStealthMode", preferences.getBoolean("stealthMode", false));

        checkPinIntent.putExtra("isFromLock", true);
        // A service has no activity task of its own, so NEW_TASK is needed for startActivity to
        // succeed from here.
        checkPinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        checkPinIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        checkPinIntent.putExtra(RenleVioLockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, resetPendingIntent);
        startActivity(checkPinIntent);

    }

    /**
     * The flag is set before stopSelf so that the onDestroy which follows skips both the second
     * unregister and the restart broadcast; stopForeground(true) also removes the notification.
     */
    private void stopLocking() {
        stopRequested = true;
        unregisterReceiver(commandReceiver);
        stopForeground(true);
        stopSelf();
    }

    private void unlockPackage(String packageName) {
        lockedPackages.remove(packageName);
    }

    @SuppressLint("InlinedApi")
    private void showForegroundNotification() {
        // Tapping the ongoing notification opens MideRelActivity.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, MideRelActivity.class), 0);

        String Title = getString(R.string.app_name);
        String Text = getString(R.string.app_name);
        int icon = R.drawable.ic_transparent;
        String id = "default";
        long when = System.currentTimeMillis();// This is when the notification will be shown

        // The id is the current time in whole seconds, kept within int range by the modulo; a time
        // of 5,000 ms gives id 5.
        int iUniqueId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification mNotification;
        // From API 26 a notification must name a channel, so the "default" channel is created
        // before the builder uses it.
        if (Build.VERSION.SDK_INT >= 26) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, Title, importance);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(mChannel);

            Notification.Builder notificationBuilder = new Notification.Builder(this, id)
                    .setContentTitle(Title)
                    .setSmallIcon(icon)
                    .setContentTitle(Title)
                    .setContentText(Text)
                    .setWhen(when)
                    .setContentIntent(pIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_DEFAULT);
            mNotification = notificationBuilder.build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentTitle(Title);
            notificationBuilder.setContentText(Text);
            notificationBuilder.setWhen(when);
            notificationBuilder.setContentIntent(pIntent);
            notificationBuilder.setOngoing(true);
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            mNotification = notificationBuilder.build();
        }
        // Foreground status with an ongoing notification makes the system less likely to kill the
        // service while it polls.
        startForeground(iUniqueId, mNotification);
    }

    private void startProtection() {
        showForegroundNotification();
        // The helper is started unless helperRunning is already true.
        if (!helperRunning) HelperService.launch(this);
    }

    /**
     * Asks AppLockManager for the stored list; an empty list stops the whole service, and
     * listLoaded is still set to true afterwards.
     */
    public void loadLockedPackages() {
        AppLockManager lockManager = new AppLockManager(getApplicationContext());
        lockedPackages = lockManager.getLockedPackages();
        Log.i("My App ", "" + lockedPackages.size());
        if (lockedPackages.size() == 0) {
            stopLocking();
        }
        listLoaded = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ActivityManager mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);// activity manager object
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // UsageStatsManager exists from API 21, and on later versions getForegroundPackage and the
        // event query below both depend on it.
        if (sdkVersion >= 21) usageStats = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        startProtection(); // shows the foreground notification

        // Get default home app; it is excluded from locking.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The home launcher is never locked, and its coming to the front is how the check task
        // learns that a lock screen has been left.
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        launcherPackage = resolveInfo.activityInfo.packageName;
        commandReceiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter(AppUtils.REFRESH_LIST_ACTION);
        filter.addAction(AppUtils.STOP_SELF_ACTION);
        filter.addAction(AppUtils.REMOVE_APP_ACTION);
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33; with it, broadcasts from other
        // apps do not reach this receiver.
        if (sdkVersion >= 33) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
        loadLockedPackages();

        pollTask = new LockCheckTask();
        pollTimer = new Timer();
        // The first check runs 500 ms after creation, and each later check follows 500 ms after
        // the one before.
        pollTimer.schedule(pollTask, 500, 500); // every half a second
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Both the timer and the task are cancelled so no check runs after the service is gone;
        // any exception is only printed.
        try {
            pollTimer.cancel();
            pollTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When shutdown did not come from stopLocking, the receiver is still registered, so it is
        // unregistered here and the restart action is broadcast.
        if (!stopRequested) {
            unregisterReceiver(commandReceiver);
            sendBroadcast(new Intent("renlevio.unstoppable.service"));
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string; REMOVE_APP_ACTION reads the package from the
            // "packName" extra.
            if (intent.getAction().equals(AppUtils.REFRESH_LIST_ACTION)) loadLockedPackages();
            else if (intent.getAction().equals(AppUtils.STOP_SELF_ACTION)) stopLocking();
            else if (intent.getAction().equals(AppUtils.REMOVE_APP_ACTION)) unlockPackage(intent.getStringExtra("packName"));
        }
    }

    class LockCheckTask extends TimerTask {
        @Override
        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        public void run() {
            // When getForegroundPackage throws, currentApp keeps this empty value and passes the
            // null check below.
            String currentApp = "";
            if (AppUtils.isScreenOn(powerManager)) {
                listLoaded = false;
                try {
                    currentApp = AppUtils.getForegroundPackage(usageStats, getApplicationContext());
                } catch (Exception e) {

                }
                if (currentApp != null) {
                    // The launcher in front while a lock screen is showing means the user left it;
                    // with "immediately" on (default true), reloading the list undoes any removals
                    // made after the last load.
                    if (lockShowing && currentApp.equals(launcherPackage)) {
                        if (preferences.getBoolean("immediately", true))
                            lockedPackages = new AppLockManager(getApplicationContext()).getLockedPackages();
                        lockShowing = false;
                    }

                    if (!currentApp.equals(launcherPackage)) {
                        if (lockedPackages.contains(currentApp)) {

                            // From API 23 the last 10 seconds of usage events are scanned, and
                            // only the final one is checked.
                            if (sdkVersion >= 23) {
                                long time = System.currentTimeMillis();
                                UsageEvents mUsageEvents = usageStats.queryEvents(time - 10000, time);
                                UsageEvents.Event e = new UsageEvents.Event();

                                Log.i("MyPackage", currentApp + " abc " + launcherPackage);

                                // Each call overwrites the same Event object, so after the loop e
                                // holds the newest event; with no events its package is null and
                                // no lock is shown.
                                while (mUsageEvents.hasNextEvent()) {
                                    mUsageEvents.getNextEvent(e);
                                }
                                // lock only if the latest event is this app moving to the foreground
                                if (currentApp.equals(e.getPackageName()) && e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {

                                    currentLockedPackage = currentApp;
                                    if (preferences.getBoolean("isPattern", false)) {
                                        launchLockPattern(currentApp);
                                    } else {
                                        Intent activityIntent = new Intent(getApplicationContext(), RenleVioAppLockActivity.class);
                                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(activityIntent);
                                    }
                                    lockShowing = true;
                                }
                                // This return is reached whether or not a lock was launched, so
                                // the code below runs only below API 23.
                                return;
                            }
                            // Below API 23 no event check is made, so any tick that finds a locked
                            // package in front launches the lock screen.
                            currentLockedPackage = currentApp;

                            if (preferences.getBoolean("isPattern", false)) {
                                launchLockPattern(currentApp);
                            } else {
                                Intent activityIntent = new Intent(getApplicationContext(), RenleVioAppLockActivity.class);
                                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(activityIntent);
                            }
                            lockShowing = true;
                        }
                    }
                }
            } else if (!listLoaded) loadLockedPackages();
        }
    }
}
