/*
 * Checks the natural ordering and equality of AppEntry: sorting puts higher categories first, then
 * locked apps, then labels, and equality compares package names for apps and titles for headers.
 */
package app.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppEntryTest {

    /**
     * Builds an app row around an ApplicationInfo that carries only the package name, with the
     * lock flag set after construction.
     */
    private static AppEntry app(String label, String pkg, int category, boolean locked) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        AppEntry e = new AppEntry(label, info, category);
        e.locked = locked;
        return e;
    }

    /**
     * Sorts a copy with AppEntry's own compareTo and returns the labels in the resulting order.
     */
    private static List<String> sorted(AppEntry... entries) {
        List<AppEntry> list = new ArrayList<>(Arrays.asList(entries));
        Collections.sort(list);
        List<String> labels = new ArrayList<>();
        for (AppEntry e : list) labels.add(e.label);
        return labels;
    }

    @Test
    public void higherCategoryFirstThenLockedThenLabel() {
        // Header (category 11) comes first, then Zed (9). Among the two category-8 apps, locked
        // Bee comes before unlocked Cat even though Cat's label would sort later anyway.
        assertEquals(Arrays.asList("Header", "Zed", "Bee", "Cat"), sorted(
                app("Cat", "c", 8, false), app("Bee", "b", 8, true),
                app("Zed", "z", 9, false), new AppEntry("Header", 11)));
    }

    @Test
    public void categoryTenIgnoresLockState() {
        // In category 10 the locked Beta does not jump ahead, so Alpha wins on its label.
        assertEquals(Arrays.asList("Alpha", "Beta"), sorted(
                app("Beta", "b", 10, true), app("Alpha", "a", 10, false)));
    }

    @Test
    public void appsEqualByPackageHeadersByTitle() {
        // The rows differ in label, category and lock state but share package "p", so they are
        // equal. The headers differ only in category, and a header titled "p" is still not equal
        // to an app whose package is "p".
        assertEquals(app("One", "p", 1, true), app("Two", "p", 2, false));
        assertEquals(new AppEntry("Social", 3), new AppEntry("Social", 5));
        assertNotEquals(new AppEntry("p", 3), app("p", "p", 3, true));
    }
}
