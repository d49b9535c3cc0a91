package renlevio.galleryvault.calculatorvault;

import java.lang.reflect.Field;

/**
 * The app under test: Robolectric makes a new Application for each test in one JVM, so Glide's
 * once-per-process state is reset before MyApplication sets its tag id again.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Class<?> target = Class.forName("com.bumptech.glide.request.target.ViewTarget");
            reset(target, "tagId", null);
            reset(target, "isTagUsedAtLeastOnce", false);
            reset(Class.forName("com.bumptech.glide.Glide"), "glide", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Must run after the resets: MyApplication's onCreate sets Glide's tag id, which Glide
        // refuses once an id is already set or used, as after an earlier test.
        super.onCreate();
    }

    private static void reset(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
