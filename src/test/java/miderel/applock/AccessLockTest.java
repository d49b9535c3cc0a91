/*
 * Drives the accessibility-based lock end to end. A window change for a locked app starts the
 * pattern screen, the right pattern removes the app from the service's locked set, and a later
 * window change to the home screen puts it back.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class AccessLockTest {

    /**
     * Builds the window-state event the platform would send and hands it straight to the service.
     */
    static void opened(WindowChangeDetectingService service, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void accessibilityServiceShowsPatternAndRelocksOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installHome();
        install("org.example.notes", "Notes");
        // State 1 is what makes Notes bring up the lock screen below.
        new AppLockManager(app).updateLockState("org.example.notes", 1);
        // The stored pattern is cells 0, 1, 2 and 5, the same cells drawn further down.
        lockpattern.util.Settings.Security.setPattern(app, "0125".toCharArray());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPattern", true).putBoolean("isSelfie", false).commit();
        WindowChangeDetectingService service = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // Robolectric's create() only runs onCreate, so the connect callback is called by hand.
        service.onServiceConnected();

        // a window the platform reports without a package is passed over
        opened(service, null);
        // Nothing is started for an event without a package.
        assertNull(shadowOf(app).getNextStartedActivity());
        opened(service, "org.example.notes");
        Intent lock = shadowOf(app).getNextStartedActivity();
        // The extra marks the lock screen as started from the accessibility path.
        assertTrue(lock.getBooleanExtra("fromAccess", false));
        Activity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, lock).setup().get();
        draw(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        assertFalse(WindowChangeDetectingService.lockedPackages.contains("org.example.notes"));
        // Switching to the home screen re-locks Notes, so opening it again asks once more.
        opened(service, HOME);
        assertTrue(WindowChangeDetectingService.lockedPackages.contains("org.example.notes"));
    }
}
