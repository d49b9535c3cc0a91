// Stand-in for the unserved lock-pattern library: resolves a theme attribute to a resource id.
package lockpattern.util;

import android.content.Context;
import android.content.res.TypedArray;

public final class ResourceUtils {

    /** The resource id that the theme gives to {@code attr}, or 0 when it is unset. */
    public static int resolveAttribute(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getResourceId(0, 0);
        } finally {
            values.recycle();
        }
    }
}
