/*
 * Checks that turning on the fake cover in the app lock settings makes the pattern screen for a
 * locked app open behind a crash-style message that names that app. The test locks one installed
 * package, stores a pattern and sets isSelfie to false. It then flips the switch on the cover
 * screen reached from settings and opens the pattern screen in compare mode for that package. A
 * horizontal swipe on the message's button hides the message, and drawing the stored pattern
 * finishes the screen.
 */
package renlevio.galleryvault.calculatorvault;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miderel.applock.AppLockManager;
import miderel.applock.RenleVioApplockSettingActivity;
import renlevio.applock.lockpattern.RenleVioLockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class FakeCoverTest {

    @Test
    public void coverOnShowsStoppedMessageBeforeThePattern() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install("org.example.notes", "Notes");
        // The lock state is recorded for the same package name that the lock intent carries below,
        // so both refer to one app.
        new AppLockManager(app).updateLockState("org.example.notes", 1);
        lockpattern.util.Settings.Security.setPattern(app, "0125".toCharArray());
        // isSelfie is committed as false before any screen is built, so the pattern screen reads
        // it as off from the start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isSelfie", false).commit();

        Activity settings = Robolectric.buildActivity(RenleVioApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_fakecover).performClick();
        // The cover screen is built from the intent that the settings row started, so it gets
        // whatever extras that row put on it.
        Activity cover = Robolectric.buildActivity(RenleVioCoverActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        cover.findViewById(R.id.swFakeCover).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isFakeCover", false));

        Intent lock = new Intent(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, null, app, RenleVioLockPatternActivity.class)
                .putExtra("packName", "org.example.notes").putExtra("isFromLock", true);
        Activity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, lock).setup().get();
        // Idling the main looper runs the work the pattern screen posted during setup; the
        // message's text and visibility are checked only after that.
        shadowOf(Looper.getMainLooper()).idle();
        // The message layout is taken as the parent of button1, and textView1 is looked up inside
        // that layout rather than in the whole screen.
        View fake = ((View) screen.findViewById(R.id.button1).getParent());
        assertEquals("Unfortunately, Notes has stopped", ((TextView) fake.findViewById(R.id.textView1)).getText().toString());
        assertTrue(fake.isShown());

        View ok = fake.findViewById(R.id.button1);
        long t = SystemClock.uptimeMillis();
        // A down at x 0 and an up at x 300 fifty milliseconds later make a horizontal drag across
        // the button, and the message must be hidden afterwards.
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 10, 0));
        assertFalse(fake.isShown());
        // The cells 0, 1, 2, 5 match the pattern "0125" stored above, so the correct pattern
        // finishes the screen.
        draw(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
    }
}
