/*
 * Robolectric tests check the Wi-Fi and Bluetooth locks. When a state broadcast says a radio came
 * on, the app switches it off again and starts an unlock screen, and the radio comes back on only
 * after the right pattern or passcode. setUp turns both locks on, turns selfie off, and stores
 * passcode "1234" and pattern "0125". `turnedOn` sends the broadcast and lets the delayed unlock
 * request run. It returns the started intent, or null when nothing was started. Each test builds
 * the lock screen from that intent and unlocks it with the LockTestSupport helpers.
 */
package renlevio.galleryvault.calculatorvault;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miderel.applock.RenleVioAppLockActivity;
import renlevio.applock.lockpattern.RenleVioLockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class WifiBtLockTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes these values before setUp returns, so they are in place before any
        // broadcast is sent.
        prefs.edit().putBoolean("wifiLock", true).putBoolean("btLock", true).putBoolean("isSelfie", false).putString("password", "1234").commit();
        // The stored pattern is cells 0, 1, 2 and 5 as characters, matching the later draw(screen,
        // 0, 1, 2, 5).
        lockpattern.util.Settings.Security.setPattern(app, "0125".toCharArray());
    }

    /** The system tells of the new state; a second later the receiver asks for the unlock. */
    Intent turnedOn(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Advancing 1100 ms runs tasks posted with up to that delay, so a one-second delay fires
        // with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wifiOnAsksForThePatternFirst() throws Exception {
        // isPattern picks the pattern screen; the Bluetooth test leaves it unset and gets the
        // passcode activity.
        prefs.edit().putBoolean("isPattern", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first, so the false check below shows that the receiver turned it
        // off.
        wifi.setWifiEnabled(true);
        Intent lock = turnedOn(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertTrue(lock.getBooleanExtra("wifiLock", false));
        Activity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, lock).setup().get();
        android.view.View icon = screen.findViewById(R.id.ivAppIcon);
        // The icon background appears only some time after setup, so the test polls for it before
        // checking it.
        await(() -> icon.getBackground() != null);
        assertNotNull(icon.getBackground());
        draw(screen, 0, 1, 2, 5);
        assertTrue(wifi.isWifiEnabled());
        // The default of true makes a missing key fail this check, so the unlock must have stored
        // false.
        assertFalse(prefs.getBoolean("wifiDisabled", true));
        // Now on by the user's unlock: the state change asks nothing more.
        assertNull(turnedOn(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothOnAsksForThePasscodeFirst() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        bt.enable();
        // The broadcast reports STATE_TURNING_ON, not STATE_ON, and the lock still reacts.
        Intent lock = turnedOn(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        assertFalse(bt.isEnabled());
        // This intent names its target class, so the component is compared instead of an action.
        assertEquals(RenleVioAppLockActivity.class.getName(), lock.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RenleVioAppLockActivity.class, lock).setup().get();
        tapDigits(screen, "1234");
        assertTrue(screen.isFinishing());
        assertTrue(bt.isEnabled());
    }
}
