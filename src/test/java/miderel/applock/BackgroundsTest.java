/*
 * Checks choosing lock screen backgrounds against a local BackgroundServer whose address is stored
 * in "backgrounds_url" before each test. Tapping an entry twice downloads and then applies it. The
 * gallery path goes through cropping. Each case is verified by the centre colour of the saved
 * lock_bg.jpg and by the views that show it.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.R;
import renlevio.galleryvault.calculatorvault.RenleVioCropBgActivity;
import server.BackgroundServer;

/**
 * Native graphics mode makes bitmaps decode and draw real pixels, which the colour checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest {

    Application app;
    /**
     * Started before each test and stopped after it.
     */
    BackgroundServer server = new BackgroundServer();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port, and the returned number goes into the stored
        // URL.
        int port = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backgrounds_url", "http://127.0.0.1:" + port + "/").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The colour in the middle of the saved lock background. */
    int lockBackground() {
        // The middle pixel is compared with a tolerance because JPEG saving can shift colours
        // slightly.
        Bitmap bg = BitmapFactory.decodeFile(app.getFilesDir() + "/lock_bg.jpg");
        return bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2);
    }

    /**
     * Alpha is ignored, and each channel must differ by less than 12. For example, 0x009688 and
     * 0x0A9080 differ by 10, 6 and 8, so they count as near.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    static int colorOf(android.graphics.drawable.Drawable d) {
        // A missing drawable yields 0, which is not near 0x009688 because the green channels
        // differ by 150.
        if (d == null) return 0;
        // Draws the drawable into a 20 by 20 bitmap and samples its centre.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 20, 20);
        d.draw(new android.graphics.Canvas(b));
        return b.getPixel(10, 10);
    }

    static void tap(RenleVioBackGroundsActivity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView1);
        // Builds the row view for that position so the click has a real view to pass to the
        // listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    @Test
    public void downloadOneFromTheLockScreenThenPickABundledOne() throws Exception {
        Activity lock = Robolectric.buildActivity(RenleVioLockPatternActivity.class,
                new Intent(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN)).setup().get();
        lock.findViewById(R.id.rlThemeIcon).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(lock).getNextStartedActivityForResult();
        RenleVioBackGroundsActivity screen = (RenleVioBackGroundsActivity) Robolectric.buildActivity(RenleVioBackGroundsActivity.class, asked.intent).setup().get();
        await(() -> screen.backgrounds.size() == 5);
        assertEquals(5, screen.backgrounds.size());
        // The first tap on entry 3 downloads it to a file and marks it selected. The second tap
        // applies it and closes the screen.
        tap(screen, 3);
        await(() -> screen.backgrounds.get(3).selected);
        assertTrue(new File(screen.backgrounds.get(3).name).isFile());
        tap(screen, 3);
        await(screen::isFinishing);
        // 0x009688 is the colour expected from the downloaded entry 3.
        assertTrue(near(0x009688, lockBackground()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Once the result is fed back, the lock screen's image and the passcode screen's
        // background both show the new colour.
        shadowOf(lock).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        android.widget.ImageView shown = lock.findViewById(R.id.imageView1);
        await(() -> near(0x009688, colorOf(shown.getDrawable())));
        assertTrue(near(0x009688, colorOf(shown.getDrawable())));
        Activity passcode = Robolectric.buildActivity(RenleVioAppLockActivity.class).setup().get();
        assertTrue(near(0x009688, colorOf(((android.view.View) passcode.findViewById(R.id.tvLockEntry).getParent()).getBackground())));

        // A screen opened without the lock screen's Intent still lists five entries, with index 2,
        // bg2.png, marked as selected.
        RenleVioBackGroundsActivity again = (RenleVioBackGroundsActivity) Robolectric.buildActivity(RenleVioBackGroundsActivity.class).setup().get();
        await(() -> again.backgrounds.size() == 5);
        assertTrue(again.backgrounds.get(2).name.endsWith("bg2.png") && again.backgrounds.get(2).selected);
        // Entry 0 is applied on a single tap, and the teal background is replaced.
        tap(again, 0);
        await(again::isFinishing);
        assertFalse(near(0x009688, lockBackground()));
    }

    @Test
    public void pickFromTheGalleryAndCrop() throws Exception {
        // A 500 by 800 solid pink image saved as PNG stands in for the gallery pick.
        Bitmap picked = Bitmap.createBitmap(500, 800, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xFFE91E63);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RenleVioBackGroundsActivity screen = Robolectric.buildActivity(RenleVioBackGroundsActivity.class).setup().get();
        screen.findViewById(R.id.rlBtnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The gallery result leads straight to the crop screen, for result.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(RenleVioCropBgActivity.class, crop.intent).setup().get();
        ViewGroup cropLayout = cropper.findViewById(R.id.rl_crop);
        await(() -> cropLayout.getChildCount() > 0);
        android.view.View root = cropper.getWindow().getDecorView();
        // 1 << 30 is MeasureSpec.EXACTLY, so the crop view is laid out at 480 by 800 before Next
        // is pressed.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, 1 << 30), android.view.View.MeasureSpec.makeMeasureSpec(800, 1 << 30));
        root.layout(0, 0, 480, 800);
        cropper.findViewById(R.id.btn_next).performClick();
        await(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Null data is enough here, because the screen only needs the OK code to finish.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertTrue(near(0xE91E63, lockBackground()));
    }
}
