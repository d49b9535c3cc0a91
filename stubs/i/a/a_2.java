// Stand-in for the unserved lock-pattern library: its display and security settings, kept in SharedPreferences.
package i.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class a_2 {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lockpattern_settings", Context.MODE_PRIVATE);
    }

    private static char[] chars(String value) {
        return value == null ? null : value.toCharArray();
    }

    /** Display settings. */
    public static final class a_3 {
        public static int a(Context context) {
            return f(context, prefs(context).getInt("captchaWiredDots", 4));
        }

        public static int b(Context context) {
            return g(context, prefs(context).getInt("maxRetries", 5));
        }

        public static int c(Context context) {
            return h(context, prefs(context).getInt("minWiredDots", 4));
        }

        public static boolean d(Context context) {
            return prefs(context).getBoolean("stealthMode", false);
        }

        public static void e(Context context, boolean stealthMode) {
            prefs(context).edit().putBoolean("stealthMode", stealthMode).apply();
        }

        public static int f(Context context, int captchaDots) {
            return captchaDots < 1 || captchaDots > 9 ? 4 : captchaDots;
        }

        public static int g(Context context, int maxRetries) {
            return maxRetries < 1 ? 5 : maxRetries;
        }

        public static int h(Context context, int minDots) {
            return minDots < 1 || minDots > 9 ? 4 : minDots;
        }
    }

    /** Security settings. */
    public static final class b_2 {
        public static char[] a(Context context) {
            return chars(prefs(context).getString("encrypterClass", null));
        }

        public static char[] b(Context context) {
            return chars(prefs(context).getString("pattern", null));
        }

        public static boolean c(Context context) {
            return prefs(context).getBoolean("autoSavePattern", false);
        }

        public static void d(Context context, boolean autoSave) {
            prefs(context).edit().putBoolean("autoSavePattern", autoSave).apply();
        }

        public static void e(Context context, char[] pattern) {
            prefs(context).edit().putString("pattern", pattern == null ? null : new String(pattern)).apply();
        }
    }
}
