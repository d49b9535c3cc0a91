/*
 * Robolectric tests switch the lock type between passcode and pattern from the settings screen,
 * and change an existing pattern. The settings activity starts its sub-screens for a result.
 * answer() takes that request, builds the named activity from the same intent and lets a User
 * callback operate it, then returns the screen's result code and data to the settings activity.
 * The tests check the stored preferences, the pattern kept by lockpattern.util.Settings.Security,
 * and the lock-type label on the settings screen.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.R;

@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {

    /**
     * The callback may throw, so helpers that wait or touch, such as draw, can be called inside
     * the lambdas.
     */
    interface User { void use(Activity screen) throws Exception; }

    /** Runs the screen that the settings asked for as the user does, and hands its result back. */
    static Activity answer(Activity settings, User user) throws Exception {
        // This takes the oldest pending start-for-result request off the queue, and the activity
        // class to build is loaded from its component name.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        user.use(screen);
        // Idling lets the screen finish posted work, such as setting its result, before that
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // receiveResult hands the code and data to the settings activity as the reply to the same
        // request intent.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    static void tapKeys(Activity pwd, int... ids) {
        for (int id : ids) pwd.findViewById(id).performClick();
    }

    /**
     * Item 0 of the lock-type dialog is passcode and item 1 is pattern.
     */
    static void chooseLockType(Activity settings, int which) {
        settings.findViewById(R.id.rl_LockType).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setPasscodeThenPattern() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Because the test starts from isPattern true, choosing passcode has to change it to
        // false.
        prefs.edit().putBoolean("isPattern", true).commit();
        Activity settings = Robolectric.buildActivity(RenleVioApplockSettingActivity.class).setup().get();
        TextView type = settings.findViewById(R.id.textView6);

        chooseLockType(settings, 0);
        answer(settings, pwd -> {
            // The passcode is entered twice as 1234, with an idle in between so the screen can
            // move on to its second entry.
            tapKeys(pwd, R.id.r1, R.id.r2, R.id.r3, R.id.r4);
            shadowOf(Looper.getMainLooper()).idle();
            tapKeys(pwd, R.id.r1, R.id.r2, R.id.r3, R.id.r4);
        });
        assertFalse(prefs.getBoolean("isPattern", true));
        assertEquals("1234", prefs.getString("password", null));
        assertEquals("Passcode", type.getText().toString());

        chooseLockType(settings, 1);
        answer(settings, screen -> {
            assertEquals(RenleVioLockPatternActivity.ACTION_CREATE_PATTERN, screen.getIntent().getAction());
            // Cells 6, 7 and 8 are the bottom row from left to right, and cell 5 is middle right;
            // the stored pattern is those indexes as the characters 6785.
            draw(screen, 6, 7, 8, 5);
            screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
            draw(screen, 6, 7, 8, 5);
            screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
        });
        assertTrue(prefs.getBoolean("isPattern", false));
        assertEquals("6785", new String(lockpattern.util.Settings.Security.getPattern(settings)));
        assertEquals("Pattern", type.getText().toString());
    }

    @Test
    public void changePatternAfterConfirmingOldOne() throws Exception {
        lockpattern.util.Settings.Security.setPattern(RuntimeEnvironment.getApplication(), "0125".toCharArray());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isPattern", true).commit();
        Activity settings = Robolectric.buildActivity(RenleVioApplockSettingActivity.class).setup().get();

        settings.findViewById(R.id.rl_changePattern).performClick();
        // The stored pattern is 0, 1, 2, 5 and the old-pattern screen first shows the
        // draw-old-pattern prompt. Drawing 3, 4, 5, 8 is wrong, and afterwards no create screen
        // has been asked for.
        answer(settings, old -> {
            assertEquals(old.getString(R.string.alp_42447968_msg_draw_an_old_pattern),
                    ((TextView) old.findViewById(R.id.alp_42447968_textview_info)).getText().toString());
            draw(old, 3, 4, 5, 8);
        });
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        settings.findViewById(R.id.rl_changePattern).performClick();
        // The right old pattern leads at once to a second request, this time for the create
        // screen, which answer() then serves.
        answer(settings, old -> draw(old, 0, 1, 2, 5));
        answer(settings, screen -> {
            assertEquals(RenleVioLockPatternActivity.ACTION_CREATE_PATTERN, screen.getIntent().getAction());
            draw(screen, 2, 4, 6, 7);
            screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
            draw(screen, 2, 4, 6, 7);
            screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
        });
        // The new pattern 2, 4, 6, 7 replaces the old one and is read back as 2467.
        assertEquals("2467", new String(lockpattern.util.Settings.Security.getPattern(settings)));
    }
}
