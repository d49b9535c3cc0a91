/*
 * A Robolectric test drives a locked app's pattern compare screen through ten wrong patterns and
 * follows the intruder photo to the vault's list. JpegCamera changes the camera shadow's picture
 * taking so that the JPEG callback gets an encoded image, and async tasks run inline so the image
 * is saved at once. The test sets up a back and a front camera, an installed app to name, a stored
 * pattern and preferences. It then draws wrong patterns with a local draw helper and drives the
 * surface, autofocus and main looper by hand, checking in order the open camera, the system stream
 * mute and the saved file. Last, it opens the vault and reads the app names in the intruder list.
 */
package renlevio.applock.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import renlevio.galleryvault.calculatorvault.IntruderListTest;
import renlevio.galleryvault.calculatorvault.R;
import renlevio.galleryvault.calculatorvault.RenleVioAppIntruderActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;

/** Job 2: wrong patterns on a locked app's pattern screen take a selfie, which the vault then lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = IntruderSelfieTest.JpegCamera.class)
public class IntruderSelfieTest {

    /** Robolectric's camera hands an empty picture to the JPEG callback; a device hands a JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The superclass still runs with jpeg null, so the shutter and raw callbacks behave as
            // in Robolectric's shadow. The JPEG callback is then given a 64 × 48 red bitmap
            // compressed at quality 90, with a null camera.
            super.takePicture(shutter, raw, null);
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void tenthWrongPatternTakesAFrontSelfieThatTheVaultLists() {
        Context app = RuntimeEnvironment.getApplication();
        // Runnable::run makes queued async tasks run on the calling thread at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 gets default info and camera 1 faces front, so when the last opened id is 1,
        // the front camera was chosen.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // The stored pattern is cells 0, 1, 2, 4, while the test always draws 0, 3, 6, 7, so every
        // attempt is wrong.
        lockpattern.util.Settings.Security.setPattern(app, "0124".toCharArray());
        // selfie on (the default), shutter sound off, photo at the tenth wrong pattern (the largest choice); a set-up vault
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("tryCount", 10).putBoolean("isMute", false)
                .putString("mpass", "1234").putString("seq_question", "q").putString("seq_answer", "a").commit();

        // Compare mode for com.example.chat matches the package installed above, so its label Chat
        // is what the intruder list should show.
        Intent lock = new Intent(RenleVioLockPatternActivity.ACTION_COMPARE_PATTERN, null, app, RenleVioLockPatternActivity.class)
                .putExtra("packName", "com.example.chat").putExtra("isStealthMode", false).putExtra("isFromLock", true);
        RenleVioLockPatternActivity screen = Robolectric.buildActivity(RenleVioLockPatternActivity.class, lock).setup().get();
        LockPatternView pattern = screen.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Nine wrong patterns are drawn, each followed by 2 s of looper time before the next one;
        // after them no camera may be open yet.
        for (int wrong = 1; wrong < 10; wrong++) {
            draw(pattern, 0, 3, 6, 7);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertNull(screen.camera);
        // The tenth wrong pattern reaches tryCount 10 and opens camera 1.
        draw(pattern, 0, 3, 6, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // the preview goes to the surface once it exists
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) screen.findViewById(R.id.KutCameraFragment)).getFakeSurfaceHolder();
        // The shadow holder only records its callbacks, so surfaceCreated is called on each of
        // them by hand to hand the camera a preview surface.
        surface.getCallbacks().forEach(callback -> callback.surfaceCreated(surface));
        assertEquals(surface, shadowOf(screen.camera).getPreviewDisplay());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // After one more second of looper time, autofocus has been requested and the system stream
        // is muted. A successful focus callback then leads to the picture, after which the stream
        // is unmuted and files/selfieVault holds exactly one file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(screen.camera).hasRequestedAutoFocus());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
        shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
        assertEquals(1, new File(app.getFilesDir(), "selfieVault").list().length);

        // The first activity the vault starts must be the intruder screen, whose rows list exactly
        // one app name, Chat.
        RenleVioMainActivity vault = Robolectric.buildActivity(RenleVioMainActivity.class).setup().get();
        Intent next = shadowOf(vault).getNextStartedActivity();
        assertEquals(RenleVioAppIntruderActivity.class.getName(), next.getComponent().getClassName());
        RecyclerView rows = Robolectric.buildActivity(RenleVioAppIntruderActivity.class, next).setup().get().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Chat"), IntruderListTest.apps(rows));
    }

    /** Drags a finger through the centres of the given cells (0 to 8, row by row). */
    private static void draw(LockPatternView view, int... cells) {
        // The view must already have a size from setup(). With width 0, side is 0 and every touch
        // lands at 0,0, and cells are placed from the top-left corner with no centring and no
        // waiting.
        float side = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = side * (cells[i] % 3 + 0.5f), y = side * (cells[i] / 3 + 0.5f);
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1)
                view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
        }
    }
}
