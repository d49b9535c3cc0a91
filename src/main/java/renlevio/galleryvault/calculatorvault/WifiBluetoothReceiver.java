/*
 * Listens for Wi-Fi and Bluetooth state broadcasts and acts only when the "wifiLock" or "btLock"
 * preference is on. When Wi-Fi reaches the enabled state, or Bluetooth starts turning on, the
 * radio is switched off again if the stored "wifiDisabled" or "btDisabled" flag is true (true by
 * default). One second later, a runnable on the receiving thread's Handler checks the radio. If it
 * is still off, it starts the pattern screen when "isPattern" is set, or RenleVioAppLockActivity
 * otherwise, and marks which radio is involved with an extra. The Wi-Fi runnable is posted only
 * when the radio was switched off, while the Bluetooth one is posted in every turning-on case.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;

import miderel.applock.RenleVioAppLockActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {
    /**
     * Set from each onReceive so that the delayed runnables and launchPatternLock can start
     * activities after onReceive returns; every broadcast overwrites it.
     */
    private Context context;

    class BluetoothStateRunnable implements Runnable {
        private final BluetoothAdapter adapter;
        private final SharedPreferences prefs;

        BluetoothStateRunnable(BluetoothAdapter adapter, SharedPreferences prefs) {
            this.adapter = adapter;
            this.prefs = prefs;
        }

        public void run() {
            // Acts only if the radio is still off one second later; if it is on again by then,
            // nothing is shown.
            if (!this.adapter.isEnabled()) {
                if (this.prefs.getBoolean("isPattern", false)) {
                    // Returning here means only the pattern screen opens, not both lock screens.
                    WifiBluetoothReceiver.this.launchPatternLock(this.prefs, "com.bt");
                    return;
                }
                Intent intentLock_bt = new Intent(WifiBluetoothReceiver.this.context, RenleVioAppLockActivity.class);
                // A new task is needed to start an activity from a receiver context.
                intentLock_bt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells the lock screen that Bluetooth, not Wi-Fi, triggered it.
                intentLock_bt.putExtra("btLock", true);
                WifiBluetoothReceiver.this.context.startActivity(intentLock_bt);
            }
        }
    }

    class WifiStateRunnable implements Runnable {
        private final WifiManager wifiManager;
        private final SharedPreferences prefs;

        WifiStateRunnable(WifiManager wifiManager, SharedPreferences prefs) {
            this.wifiManager = wifiManager;
            this.prefs = prefs;
        }

        public void run() {
            // If Wi-Fi is already back on after the one-second delay, no lock screen is started.
            if (!this.wifiManager.isWifiEnabled()) {
                if (this.prefs.getBoolean("isPattern", false)) {
                    WifiBluetoothReceiver.this.launchPatternLock(this.prefs, "com.wifi");
                    return;
                }
                Intent intentLock_Wifi = new Intent(WifiBluetoothReceiver.this.context, RenleVioAppLockActivity.class);
                intentLock_Wifi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tells the lock screen that Wi-Fi triggered it.
                intentLock_Wifi.putExtra("wifiLock", true);
                WifiBluetoothReceiver.this.context.startActivity(intentLock_Wifi);
            }
        }
    }

    public WifiBluetoothReceiver() {
        getClass().getSimpleName();
    }

    /**
     * Starts the pattern-compare screen for the given radio, with a pending intent to
     * RenleVioResetActivity for the forgot-pattern path.
     */
    private void launchPatternLock(SharedPreferences prefs, String pack) {
        Intent uiIntent = new Intent(this.context, RenleVioResetActivity.class);
        uiIntent.putExtra("isFromReset", true);
        // FLAG_CANCEL_CURRENT replaces an older pending intent with request code 12345.
        PendingIntent responsePendingIntent = PendingIntent.getActivity(this.context, 12345, uiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent responseIntent = new Intent(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, null, this.context, RenleVioLockPatternActivity.class);
        responseIntent.putExtra("packName", pack);
        responseIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        responseIntent.putExtra("isFromLock", true);
        // Any value other than "com.wifi" is treated as Bluetooth.
        if (pack.equals("com.wifi")) {
            responseIntent.putExtra("wifiLock", true);
        } else {
            responseIntent.putExtra("btLock", true);
        }
        responseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The pattern screen appears without a transition animation.
        responseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The pattern screen receives this pending intent to open the reset screen when the user
        // forgets the pattern.
        responseIntent.putExtra(RenleVioLockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, responsePendingIntent);
        this.context.startActivity(responseIntent);
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Commits below are synchronous, so each flag is stored before onReceive returns.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean shouldLockWifi = prefs.getBoolean("wifiLock", false);
        boolean shouldLockBt = prefs.getBoolean("btLock", false);
        // The action is compared ignoring case; any other action does nothing.
        if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            if (shouldLockWifi) {
                // WIFI_STATE_UNKNOWN is the default when the extra is absent.
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        editor.putBoolean("wifiDisabled", true);
                        editor.commit();
                        return;
                    case WifiManager.WIFI_STATE_ENABLED:
                        final WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
                        // With no stored value this defaults to true, so the first enable after
                        // the lock is switched on turns Wi-Fi off.
                        if (prefs.getBoolean("wifiDisabled", true)) {
                            wifiManager.setWifiEnabled(false);
                            // The Handler uses the looper of the thread running onReceive, so the
                            // check runs there one second later.
                            new Handler().postDelayed(new WifiStateRunnable(wifiManager, prefs), 1000);
                            return;
                        }
                        return;
                }
            }
        } else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED) && shouldLockBt) {
            // Acting at turning-on catches Bluetooth before it is fully up.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Defaults to true, so Bluetooth is switched off unless "btDisabled" was
                    // stored as false.
                    if (prefs.getBoolean("btDisabled", true)) {
                        bluetoothAdapter.disable();
                    }
                    // Posted whether or not disable was called, so the lock screen still appears
                    // if Bluetooth is off one second later.
                    new Handler().postDelayed(new BluetoothStateRunnable(bluetoothAdapter, prefs), 1000);
                    return;
                case BluetoothAdapter.STATE_ON:
                    // Reaching the fully on state sets the flag to true, so the next turning-on is
                    // blocked.
                    editor.putBoolean("btDisabled", true);
                    editor.commit();
                    return;
                default:
                    return;
            }
        }
    }
}
