/*
 * Static helpers shared by the app-lock tests fake the device state that the code under test
 * reads, and act as the user would. install and installHome register packages and launcher or home
 * resolve entries with Robolectric's package manager shadow. bringToFront adds usage stats and a
 * foreground event, so the next poll sees that package in front. draw, createPattern and tapDigits
 * feed touches and clicks into the lock screens, and await and draw idle the main looper so that
 * posted work runs before a test asserts. KeyClicks is a shadow that a test switches on through
 * @Config to count key clicks in a static counter.
 */
package miderel.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowPackageManager;

import renlevio.applock.lockpattern.LockPatternView;
import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.R;

/** Shared set-up of the app-lock tests: installed apps, drawing on the pattern view, waiting. */
public final class LockTestSupport {

    /**
     * This package name is given to the home resolve entry; tests bring it to the front to stand
     * for leaving an app.
     */
    public static final String HOME = "com.example.home";

    /** Counts the key clicks played (Robolectric's own shadow plays none and keeps no record). */
    @Implements(AudioManager.class)
    public static class KeyClicks extends ShadowAudioManager {
        /**
         * The counter is static, so every instance and every test shares it; a test sets it to 0
         * before it counts.
         */
        public static int count;

        @Implementation
        protected void playSoundEffect(int effectType) {
            // Only FX_KEY_CLICK is counted; any other sound effect is ignored.
            if (effectType == AudioManager.FX_KEY_CLICK) count++;
        }
    }

    /**
     * The activity is named pkg + ".Main", for example org.example.notes.Main, and it gets its own
     * ApplicationInfo for the same package.
     */
    private static ResolveInfo resolve(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = appInfo(pkg);
        return ri;
    }

    private static ApplicationInfo appInfo(String pkg) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        return ai;
    }

    /** Installs an app with a launcher activity, and a home app. */
    public static void install(String pkg, String label) {
        // The package is installed as a PackageInfo, so lookups of its info and label work. It is
        // also added as a MAIN/LAUNCHER resolve entry, so queries for launchable apps list it, and
        // both carry the label as a non-localized label.
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = appInfo(pkg);
        pi.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(pi);
        ResolveInfo ri = resolve(pkg);
        ri.nonLocalizedLabel = label;
        spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    public static void installHome() {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only a resolve entry for the HOME category is added; the home package itself is not
        // installed as a PackageInfo.
        spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), resolve(HOME));
    }

    /** Idles the main looper until the condition holds, at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time. Each round idles, checks and sleeps 20 ms, and after
        // 5000 ms the method returns without throwing, so a caller that needs the condition must
        // assert it itself.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // One last idle runs anything that was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the cells (row * 3 + column) on the screen's pattern view by touches. */
    public static void draw(Activity activity, int... cells) throws InterruptedException {
        View v = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        // An unlaid-out view has width 0 and every touch would land at 0,0, so the view is first
        // measured and laid out at exactly 300 × 300 pixels.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 300, 300);
        }
        // The grid is a centred square whose side is a third of the shorter edge. For a 300 × 300
        // view, side is 100 and left and top are both 0.
        float side = Math.min(v.getWidth(), v.getHeight()) / 3f;
        float left = (v.getWidth() - side * 3) / 2, top = (v.getHeight() - side * 3) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // The first cell starts the gesture with DOWN and the rest are MOVE events 10 ms
            // apart; an UP 5 ms after the last touch ends it.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Cell n sits at column n % 3 and row n / 3 and is touched at its centre. Cell 5 in a
            // 300 × 300 view gives x = 100 × 2.5 = 250 and y = 100 × 1.5 = 150.
            float x = left + side * (cells[i] % 3 + 0.5f), y = top + side * (cells[i] / 3 + 0.5f);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == cells.length - 1)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The screen may show a progress bar while it handles the pattern. Waiting, for at most 5
        // s, until the bar is not visible lets the result settle before the next step.
        View progress = activity.findViewById(R.id.alp_42447968_view_group_progress_bar);
        await(() -> progress.getVisibility() != View.VISIBLE);
    }

    /** Creates a pattern through the create screen as the user does: draw, continue, draw again, confirm. */
    public static Activity createPattern(Intent intent, int... cells) throws InterruptedException {
        // The caller's intent sets the screen's mode, and the activity is returned so the caller
        // can read its result; the confirm button is clicked after each drawing of the same cells.
        Activity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, intent).setup().get();
        draw(screen, cells);
        screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
        draw(screen, cells);
        screen.findViewById(R.id.alp_42447968_button_confirm).performClick();
        return screen;
    }

    /** Taps the passcode keys (buttons labelled with the digits). */
    public static void tapDigits(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // findViewsWithText can match any view whose text contains the digit, so only the
            // first Button whose whole text equals the digit is clicked. A character with no such
            // button is skipped without error.
            a.getWindow().getDecorView().findViewsWithText(found, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            for (View v : found)
                if (v instanceof android.widget.Button && String.valueOf(c).equals(((android.widget.Button) v).getText().toString())) {
                    v.performClick();
                    break;
                }
        }
    }

    /** Tells the usage stats that the package came to the front just now. */
    public static void bringToFront(String pkg) {
        android.app.usage.UsageStatsManager usm = (android.app.usage.UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USAGE_STATS_SERVICE);
        // Advancing the main looper's clock by one second first makes the timestamps of each call
        // later than those of the call before, so the newest foreground event belongs to this
        // package.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        long now = System.currentTimeMillis();
        // The daily stats show the package in use from 2 s to 0.1 s ago, and the
        // MOVE_TO_FOREGROUND event is at that same last-used time, now − 100 ms.
        shadowOf(usm).addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY, org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 2000).setLastTimeStamp(now - 100).setLastTimeUsed(now - 100).build());
        shadowOf(usm).addEvent(pkg, now - 100, android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);
    }
}
