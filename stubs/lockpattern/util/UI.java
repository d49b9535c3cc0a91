// Stand-in for the unserved lock-pattern library: sizes a dialog window.
package lockpattern.util;

import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public final class UI {

    /** A floating (dialog) window gets nine tenths of the screen's shorter side as width. */
    public static void adjustDialogSize(Window window) {
        if (!window.isFloating()) {
            return;
        }
        DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
        window.setLayout(Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 10,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
