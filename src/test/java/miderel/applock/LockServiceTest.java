/*
 * Drives the polling lock service. Its timer is cancelled and its poll task is run once by hand
 * with Notes in front, and the lock screen it starts is then unlocked. The pattern and passcode
 * screens each refuse a wrong entry and accept the stored one, which removes Notes from the
 * service's locked set. "Forgot" leads to the security-question reset and a new pattern.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.R;
import renlevio.galleryvault.calculatorvault.RenleVioResetActivity;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installHome();
        install("org.example.notes", "Notes");
        new AppLockManager(app).updateLockState("org.example.notes", 1);
        lockpattern.util.Settings.Security.setPattern(app, "0125".toCharArray());
        // The passcode screen checks "1234", and selfie capture is off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSelfie", false).putString("password", "1234").commit();
    }

    /** Starts the polling service, brings the locked app to the front, and returns the lock screen it opens. */
    Intent poll(boolean pattern) {
        // Chooses between the pattern screen and the passcode screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPattern", pattern).commit();
        RenleVioMyAppLockService service = Robolectric.buildService(RenleVioMyAppLockService.class).create().get();
        // With the timer cancelled, only the manual run below polls, so exactly one lock screen is
        // started.
        service.pollTimer.cancel();
        bringToFront("org.example.notes");
        service.pollTask.run();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rightPatternLetsLockedAppThroughWrongIsRefused() throws Exception {
        Intent lock = poll(true);
        assertEquals(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        // The lock screen learns which package it guards from "packName".
        assertEquals("org.example.notes", lock.getStringExtra("packName"));
        Activity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, lock).setup().get();
        assertEquals(screen.getString(R.string.alp_42447968_msg_draw_pattern_to_unlock),
                ((android.widget.TextView) screen.findViewById(R.id.alp_42447968_textview_info)).getText().toString());
        // Cells 3, 4, 5 and 8 do not match "0125", so the screen stays open and Notes stays
        // locked.
        draw(screen, 3, 4, 5, 8);
        assertFalse(screen.isFinishing());
        assertTrue(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
        draw(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        // The removal from the locked set is seen only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
    }

    /**
     * KeyClicks counts key click sounds through a static field, so it is reset before use.
     */
    @Test
    @Config(shadows = KeyClicks.class)
    public void rightPasscodeLetsLockedAppThroughWrongIsRefusedBackGoesHome() throws Exception {
        KeyClicks.count = 0;
        Intent lock = poll(false);
        assertEquals(RenleVioAppLockActivity.class.getName(), lock.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(RenleVioAppLockActivity.class, lock).setup().get();
        tapDigits(screen, "9999");
        assertFalse(screen.isFinishing());
        // the app-lock settings' defaults: sound on, vibration off
        assertEquals(4, KeyClicks.count);
        assertFalse(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
        // Back from the passcode screen starts the home screen instead of returning to the locked
        // app.
        screen.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // A fresh screen with the same Intent, since the first one was left on the refused entry.
        screen = Robolectric.buildActivity(RenleVioAppLockActivity.class, lock).setup().get();
        tapDigits(screen, "1234");
        assertTrue(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RenleVioMyAppLockService.lockedPackages.contains("org.example.notes"));
    }

    @Test
    public void forgotLeadsToSecurityQuestionReset() throws Exception {
        Activity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, poll(true)).setup().get();
        // On the compare screen this button starts the reset flow.
        screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reset = shadowOf(app).getNextStartedActivity();
        assertEquals(RenleVioResetActivity.class.getName(), reset.getComponent().getClassName());
        // The stored answer is "blue", and the typed "Blue" is accepted, so the answer check
        // ignores case.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("seq_answer", "blue").commit();
        Activity question = Robolectric.buildActivity(RenleVioResetActivity.class, reset).setup().get();
        ((android.widget.EditText) question.findViewById(R.id.et_ans)).setText("Blue");
        question.findViewById(R.id.save_btn).performClick();
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals(RenleVioLockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        // The new cells 8, 7, 6 and 3 replace the old pattern, as the saved "8763" shows.
        createPattern(create, 8, 7, 6, 3);
        assertEquals("8763", new String(lockpattern.util.Settings.Security.getPattern(app)));
    }
}
