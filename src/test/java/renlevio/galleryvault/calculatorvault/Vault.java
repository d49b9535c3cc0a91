package renlevio.galleryvault.calculatorvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;

import app.storage.config.AppPaths;

/** Shared set-up for the vault tests: a user past the first run, a fake MediaStore, files in shared storage. */
final class Vault {
    /**
     * Counter behind the file times set in write. reset does not clear it, so times keep rising
     * across tests in one JVM.
     */
    static int made;

    static void reset() throws Exception {
        // FileProvider keeps the first test's storage roots; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Cleared so no path worked out against an earlier test's storage carries over.
        AppPaths.rootPath = null;
        AppPaths.restorePath = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirstTime", false).putBoolean("showHinttNew", false).commit();
        // "media" is the MediaStore authority, so the app's MediaStore queries reach
        // FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // background work runs at once; its results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Types the default passcode on the calculator keys and opens what it starts. */
    static RenleVioMainActivity open() {
        Activity calc = Robolectric.buildActivity(MideRelActivity.class).setup().get();
        for (int i = 0; i < 4; i++) calc.findViewById(R.id.char0).performClick();
        return (RenleVioMainActivity) next(calc);
    }

    static ActivityController<? extends Activity> controller;

    static Activity next(Activity from) {
        // Takes the intent off the started queue, so each one is opened once. If nothing was
        // started, classOf fails on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Kept for screenOffOnTheLastScreen, which pauses and stops the screen opened last.
        controller = Robolectric.buildActivity(classOf(intent), intent).setup();
        idle();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished activity's result back to the one that started it. */
    static void answer(Activity caller, Activity finished) {
        // receiveResult finds the request code by the started intent, so finished must have been
        // built from that intent, as next does.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Turns the screen off, leaves the screen opened last, and lets its one-second check run. */
    static void screenOffOnTheLastScreen() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.PowerManager.class)).setIsInteractive(false);
        // Set before the pause, so the screen already reads as off when the activity leaves.
        controller.pause().stop();
        // Real time passes here and idle() advances no clock, so the sleep must outlast the
        // one-second check.
        Thread.sleep(1500);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        // Moves the looper clock on: wait(1000) runs anything posted with a delay of up to 1000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static File shared(String path) throws Exception {
        return write(new File(Environment.getExternalStorageDirectory(), path), "x");
    }

    static File inVault(String path, String text) throws Exception {
        return write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762/" + path), text);
    }

    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes());
        }
        f.setLastModified(1500000000000L + 60000L * ++made); // each one a minute newer
        // The folder takes its file's time, so writing Trip/sea.png makes Trip exactly as new as
        // sea.png.
        f.getParentFile().setLastModified(f.lastModified());
        return f;
    }

    /** Lays the screen out at phone size, so that lists make their rows. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static void tap(AdapterView<?> list, int position) {
        // No view is passed, so item listeners may use only the position and id.
        list.performItemClick(null, position, position);
        idle();
    }

    static int indexOf(String name) {
        for (int i = 0; i < RenleVioMainActivity.shownFiles.size(); i++) {
            if (RenleVioMainActivity.shownFiles.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
