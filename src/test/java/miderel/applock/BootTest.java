/*
 * Checks when RenleVioMyAppLockService is started without the user. A boot broadcast starts it
 * only while "startApplock" is true, and a destroyed service starts itself again unless the stop
 * broadcast came first.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installHome();
        // One locked app is present in every test.
        new AppLockManager(app).updateLockState("org.example.notes", 1);
    }

    /**
     * Sends the broadcast, lets the main looper run the receivers, and returns the next started
     * service or null.
     */
    Intent afterBroadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceWhenLockingIsOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startApplock", true).commit();
        assertEquals(RenleVioMyAppLockService.class.getName(), afterBroadcast(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startApplock", false).commit();
        // With locking turned off, the same boot broadcast starts nothing.
        assertNull(afterBroadcast(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void killedServiceStartsAgainButNotWhenStoppedOnPurpose() {
        org.robolectric.android.controller.ServiceController<RenleVioMyAppLockService> killed = Robolectric.buildService(RenleVioMyAppLockService.class).create();
        // Cleared so the only service seen afterwards is one started by the destroy.
        shadowOf(app).clearStartedServices();
        killed.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RenleVioMyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        RenleVioMyAppLockService service = Robolectric.buildService(RenleVioMyAppLockService.class).create().get();
        // The stop broadcast marks the shutdown as intended, so the following onDestroy starts
        // nothing.
        app.sendBroadcast(new Intent(AppUtils.STOP_SELF_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
