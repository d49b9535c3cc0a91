// Stand-in for the unserved lock-pattern library: sizes a dialog window.
package i.a;

import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public final class d_2 {

    /** A floating (dialog) window gets nine tenths of the screen's shorter side as width. */
    public static void b(Window window) {
        if (!window.isFloating()) {
            return;
        }
        DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
        window.setLayout(Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 10,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
