// Stand-in for the unserved lock-pattern library: its display and security settings, kept in SharedPreferences.
package lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Settings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lockpattern_settings", Context.MODE_PRIVATE);
    }

    private static char[] chars(String value) {
        return value == null ? null : value.toCharArray();
    }

    /** Display settings. */
    public static final class Display {
        public static int getCaptchaWiredDots(Context context) {
            return validateCaptchaWiredDots(context, prefs(context).getInt("captchaWiredDots", 4));
        }

        public static int getMaxRetries(Context context) {
            return validateMaxRetries(context, prefs(context).getInt("maxRetries", 5));
        }

        public static int getMinWiredDots(Context context) {
            return validateMinWiredDots(context, prefs(context).getInt("minWiredDots", 4));
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean("stealthMode", false);
        }

        public static void setStealthMode(Context context, boolean stealthMode) {
            prefs(context).edit().putBoolean("stealthMode", stealthMode).apply();
        }

        public static int validateCaptchaWiredDots(Context context, int captchaDots) {
            return captchaDots < 1 || captchaDots > 9 ? 4 : captchaDots;
        }

        public static int validateMaxRetries(Context context, int maxRetries) {
            return maxRetries < 1 ? 5 : maxRetries;
        }

        public static int validateMinWiredDots(Context context, int minDots) {
            return minDots < 1 || minDots > 9 ? 4 : minDots;
        }
    }

    /** Security settings. */
    public static final class Security {
        public static char[] getEncrypterClass(Context context) {
            return chars(prefs(context).getString("encrypterClass", null));
        }

        public static char[] getPattern(Context context) {
            return chars(prefs(context).getString("pattern", null));
        }

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean("autoSavePattern", false);
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            prefs(context).edit().putBoolean("autoSavePattern", autoSave).apply();
        }

        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString("pattern", pattern == null ? null : new String(pattern)).apply();
        }
    }
}
