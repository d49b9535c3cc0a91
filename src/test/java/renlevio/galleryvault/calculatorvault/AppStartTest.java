/*
 * A Robolectric test resolves the app's own launcher activity as a launcher would, starts it, and
 * follows the first activity it opens, saving a PNG of each screen. It expects exactly one
 * launcher entry, that the entry is the calculator, and that on a fresh install the calculator
 * goes to the set-password screen. screenshot() lays the window out at 480 × 800 and draws it with
 * the native graphics the class's GraphicsMode turns on.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: opens the app as the launcher does, on a first run, and writes what the
 * user sees to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensCalculatorThenFirstRunSetup() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        // The class is loaded from the resolved name, so the test starts whatever activity the
        // manifest declares as launcher.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        Activity calculator = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs work the calculator posts, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calculator instanceof MideRelActivity);
        screenshot(calculator, "calculator.png");

        // On a first run the calculator's next started activity must be the set-password screen.
        Intent next = shadowOf(calculator).getNextStartedActivity();
        assertEquals(RenleVioStartSetPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity firstRun = Robolectric.buildActivity(RenleVioStartSetPasswordActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(firstRun, "first-run.png");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 × 800 before drawing, so that it
        // fills the bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory; mkdirs creates it if needed,
        // and a file of the same name is overwritten.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
