/*
 * Static helpers shared across the app lock: bitmap downsampling, finding the foreground app,
 * night-mode preference state, accessibility-service checks, launching apps and registering files
 * with the media store. Night mode is a shared static flag: loadNightMode fills it from default
 * preferences, and applyNightModeVisibility reads it, while saveNightMode writes only the
 * preference, so call loadNightMode afterwards to refresh the flag. Bitmap decoding runs a
 * bounds-only pass first, then calculateInSampleSize, then a real decode. notifyMediaScanner uses
 * getFileUri to build the broadcast URI on older platforms.
 */
package miderel.applock;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppUtils {

    /**
     * A non-static inner class needs an enclosing object, so this instance exists only to
     * construct PackageColorMap below.
     */
    static AppUtils instance = new AppUtils();
    /**
     * LinkedHashMap keeps insertion order, so iterating this map follows the order of the put
     * calls in the constructor.
     */
    public static LinkedHashMap<String, Integer> packageColors = instance. new PackageColorMap();

    class PackageColorMap extends LinkedHashMap<String, Integer> {
        PackageColorMap() {
            put("com.whatsapp", 0xff30b844); //WhatsApp
            put("com.facebook.katana", 0xff3b5998); //Facebook
            put("com.tencent.mm", 0xff00d20d); //WeChat
            put("com.facebook.orca", 0xff0084ff); // Facebook Messenger
            put("com.viber.voip", 0xff8f5db7); //Viber
            put("jp.naver.line.android", 0xff00c300); //Line
            put("com.imo.android.imoim", 0xff1f59ae); //Imo
            put("com.google.android.apps.messaging", 0xff00abf7); //Google msg
            put("com.instagram.android", 0xffe1306c); //Instagram
            put("com.snapchat.android", 0xfffffc00); //Snapchat
            put("com.twitter.android", 0xff55acee); //Twitter
            put("org.telegram.messenger", 0xff0088cc); //Telegram
            put("com.skype.raider", 0xff00aded); //Skype
            put("com.bsb.hike", 0xff3db1fb); //Hike
            put("com.nimbuzz", 0xffff9c1c); //Nimbuz
            put("com.tinder", 0xfff16464); //Tinder
            put("com.bbm", 0xff414141); //BBM
        }
    }
    /**
     * Static values shared by every caller; GalleryAdapter sizes thumbnails from screenWidth, so
     * it must be set before any thumbnail row is built.
     */
    public static int screenWidth, screenHeight;
    public static boolean nightMode;

    public static int selectedIndex;
    public static int appCounter;
    public static Typeface typeface;

    public static String REMOVE_APP_ACTION = "renlevio.galleryvault.calculatorvault.removeapp";
    public static String STOP_SELF_ACTION = "applock.list.stopself";
    public static String REFRESH_LIST_ACTION = "applock.list.refreshList";

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request.
     * Example: a 4000x3000 source with 500x500 requested gives halves 2000x1500; the factor goes
     * 1→2→4, then 1500/8=187 is not above 500, so the loop stops at 4 and the decode comes out
     * 1000x750. Sources already within the request return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp on a 480 dpi screen gives 30
        // px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromAssets(Context context, String path, int reqWidth,
                                                       int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Stays null if either open fails, since the IOException is only logged.
        Bitmap bm = null;
        try {
            // The asset is opened twice because the first stream is consumed by the bounds pass.
            InputStream in = context.getAssets().open(path);
            bm = BitmapFactory.decodeStream(in, new Rect(), options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(path);
            bm = BitmapFactory.decodeStream(in, new Rect(), options);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Both foreground lookups switch at API 21; this one uses running processes, the other usage
     * stats.
     */
    public static String getForegroundPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= 21)
            return getForegroundPackageFromProcesses(context);
        else return getForegroundPackageFromTasks(context);
    }

    public static String getForegroundPackage(UsageStatsManager usageStatsManager, Context context) {
        if (Build.VERSION.SDK_INT >= 21)
            return getForegroundPackageFromUsageStats(usageStatsManager, context);
        else return getForegroundPackageFromTasks(context);
    }

    public static String getForegroundPackageFromProcesses(Context context) {
        try {
            // processState is not public, so it is read through reflection
            Field processStateField = null;
            try {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo result = null;
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                // Only processes marked foreground with no specific importance reason are examined
                // further.
                if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || processInfo.importanceReasonCode != ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
                    continue;
                }
                Integer state = null;
                try {
                    state = processStateField.getInt(processInfo);
                } catch (Exception e) {
                }
                if (state != null && state == 2 /*ActivityManager.PROCESS_STATE_TOP*/) {
                    result = processInfo;
                    break;
                }
            }
            // When no process qualifies, result is still null here, so this access throws and the
            // outer catch returns an empty string.
            return result.processName;
        } catch (Exception e) {

            return "";
        }
    }

    @TargetApi(21)
    public static String getForegroundPackageFromUsageStats(UsageStatsManager fUsageStatsManager, Context context) {
        try {
            String foreground = null;
            long now = System.currentTimeMillis();
            // Asks for usage records from the last ten seconds only, so an app not used in that
            // window is not reported.
            List<UsageStats> stats = fUsageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, now - 10000, now);

            if (stats == null)
                return null;

            // Keyed by last-used time, so lastKey is the most recently used package; two records
            // with the same timestamp keep only the later one put.
            SortedMap<Long, UsageStats> statsSortedMap = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                statsSortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }

            if (!statsSortedMap.isEmpty())
                foreground = statsSortedMap.get(statsSortedMap.lastKey()).getPackageName();

            return foreground;
        } catch (Exception e) {
            Log.d("main", "Wxxxxexx " + e);
            return null;
        }
    }


    @SuppressWarnings("deprecation")
    public static String getForegroundPackageFromTasks(Context context) {
        ActivityManager.RunningTaskInfo foregroundTaskInfo;

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Requests at most one task, the top one, whose top activity names the foreground package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActivityManager.getRunningTasks(1);

        if (runningTaskInfo != null) {
            foregroundTaskInfo = runningTaskInfo.get(0);
            return foregroundTaskInfo.topActivity.getPackageName();
        }

        return null;
    }

    public static void loadNightMode(Context context) {
        nightMode = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNightMode", false);
    }

    /**
     * From API 24 a content URI is built through FileProvider with the authority suffixed by
     * ".provider"; older versions get a plain file URI. A NullPointerException is swallowed and
     * yields null.
     */
    public static Uri getFileUri(Context context, String authority, File file) {
        Uri fileUri = null;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(context,
                        authority + ".provider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        } catch (NullPointerException e) {
        }

        return fileUri;
    }


    public static boolean isAccessibilityServiceEnabled(Context context) {

        // Matches the package/class form in which enabled services are listed in secure settings.
        String name = context.getPackageName() + "/" + WindowChangeDetectingService.class.getCanonicalName();

        // Stays 0 when the setting is missing, so the method then reports false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');


        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // The enabled list is colon-separated; each entry is compared case-insensitively
                // with this app's service name.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void saveNightMode(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putBoolean("isNightMode", value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    public static boolean isPhoneRinging(TelephonyManager telMgr) {
        int callState = telMgr.getCallState();
        return callState == TelephonyManager.CALL_STATE_RINGING;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(PowerManager pm) {
        // API 20 and later use isInteractive; older versions use isScreenOn.
        if ((Build.VERSION.SDK_INT >= 20 && pm.isInteractive()) || (Build.VERSION.SDK_INT < 20 && pm.isScreenOn())) {
            return true;
        }
        return false;
    }

    public static void applyNightModeVisibility(View v) {
        if (nightMode) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when the package has no launch intent or starting it fails; the failure case
     * also shows a toast.
     */
    public static boolean launchApp(Context context, PackageManager packageManager, String packageName) {
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Applications Not Found", Toast.LENGTH_LONG).show();
            }
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    public static void notifyMediaScanner(Context context, File file, String type) {
        if (Build.VERSION.SDK_INT >= 20 && type.equals("video/*")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Video.Media.MIME_TYPE, type);
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        } else if (Build.VERSION.SDK_INT >= 20 && type.equals("image/*")) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, type);
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } else if (Build.VERSION.SDK_INT >= 19 && (type.equals("image/*") || type.equals("video/*"))) {
            // On API 19 a scan broadcast is sent with the URI from getFileUri, using the package
            // name as the authority base.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri =
                    getFileUri(context, context.getPackageName(), file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

        } else if (type.equals("image/*") || type.equals("video/*")) {

            // Below API 19 the same scan broadcast is sent, built in one step.
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    getFileUri(context, context.getPackageName(), file)));
        }
    }

}
