/*
 * Builds the one-off AlertDialogs that the vault, settings and app-lock screens show, plus the
 * usage-access check. Each dialog is built and shown in a single call, and no state is kept
 * between calls. Their only lasting effects are the SharedPreferences keys "showHinttNew",
 * "forgetHintNew", "addCount" and "neverRate", and intents started from the caller's activity.
 * Methods that take an Editor write through the caller's editor and commit it, so anything the
 * caller had already staged in that editor is committed too.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

import app.storage.config.AppPaths;
import miderel.applock.RenleVioApplockSettingActivity;
import miderel.applock.RenleVioListApplicationActivity;

/**
 * Dialogs and checks shared by the vault and app lock screens.
 */
public class LockerDialogs {

    /**
     * One message serves both hint dialogs, so the settings screen and the vault screen show the
     * same text.
     */
    private static final String FORGET_HINT = "Forgot your password? Type 1223334444 in the calculator and press = to reset it with your security answer.";

    /**
     * Makes the vault root folder and the export folder after the first password is set.
     */
    public static void createLockerFolders(Context context) {
        // mkdirs returns false both when it fails and when the folder already exists; the result
        // is ignored, so repeated calls change nothing and a failure goes unreported.
        new File(AppPaths.lockerRootPath).mkdirs();
        // The export folder is made only when its path is set; new File with a null path would
        // throw a NullPointerException.
        if (AppPaths.externalAppDir != null)
            new File(AppPaths.externalAppDir).mkdirs();
    }

    /**
     * Shows the forgot-password hint from the settings screen.
     */
    public static void showHintDialogWithoutToggle(Activity activity) {
        // The OK button has a null listener, so pressing it only dismisses the dialog and no
        // preference is written, unlike the vault-screen version.
        new AlertDialog.Builder(activity)
                .setTitle("Hint")
                .setMessage(FORGET_HINT)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows the forgot-password hint on the vault screen. Closing it stops the hint on every
     * launch ("showHinttNew"); the box stops it for good ("forgetHintNew").
     */
    public static void showForgetHintDialog(Activity activity, final SharedPreferences.Editor editor) {
        // The check box is built in code and passed in as the dialog's view, so its state can be
        // read when OK is pressed.
        final CheckBox neverBox = new CheckBox(activity);
        neverBox.setText("Don't show again");
        new AlertDialog.Builder(activity)
                .setTitle("Hint")
                .setMessage(FORGET_HINT)
                .setView(neverBox)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both keys are written only from OK; closing the dialog with Back or a
                        // touch outside writes neither key.
                        editor.putBoolean("showHinttNew", false);
                        editor.putBoolean("forgetHintNew", neverBox.isChecked());
                        // commit writes synchronously on the UI thread and also saves whatever
                        // else the caller had staged in this editor.
                        editor.commit();
                    }
                })
                .show();
    }

    /**
     * Sends the saved password to the registered email through the user's mail app.
     */
    public static void showSetPasswordDialog(final Activity activity, final String email, final String pass) {
        new AlertDialog.Builder(activity)
                .setTitle("Send Password")
                .setMessage("Your password will be sent to " + email)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the
                        // address is used exactly as the caller passed it, with no check here.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " password");
                        intent.putExtra(Intent.EXTRA_TEXT, "Your password is: " + pass);
                        try {
                            // startActivity throws ActivityNotFoundException when no app handles
                            // the intent; the catch turns that into a toast instead of a crash.
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "No email app found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Warns that the hidden files live inside the app. Each confirmation counts in "addCount",
     * which the vault screen reads to stop showing it after an add.
     */
    public static void showUninstallWarningDialog(final Activity activity, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle("Information")
                .setMessage("Your hidden files are stored inside this app. Uninstalling the app deletes them: restore them before you uninstall.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count is read from the default preferences but written through the
                        // caller's editor, so both must refer to the same file for the count to
                        // grow; each OK adds one, e.g. 0 becomes 1.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        editor.putInt("addCount", prefs.getInt("addCount", 0) + 1);
                        editor.commit();
                    }
                })
                .show();
    }

    /**
     * Asks for a store rating; rating or "Never" sets "neverRate".
     */
    public static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate Us")
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the store is opened, so it is already saved
                        // even when no store app is found.
                        prefs.edit().putBoolean("neverRate", true).commit();
                        try {
                            // A market: URI targets the store app's page for this package; if no
                            // store app is installed, the catch below shows a toast.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            Toast.makeText(activity, "No store app found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("neverRate", true).commit();
                    }
                })
                .show();
    }

    /**
     * Asks for usage access, which the app lock needs to see the foreground app.
     */
    public static void showPermissionDialog(final RenleVioListApplicationActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission Required")
                .setMessage("Allow usage access so App Lock can detect which app is opened.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity opens the settings screen; this dialog does not look at
                        // what the user grants there.
                        activity.openUsageAccessSettings();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Reads the usage-stats app-op for this app's uid and package; only MODE_ALLOWED counts, so
     * MODE_DEFAULT or MODE_IGNORED give false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns an error mode instead of throwing a SecurityException when the
        // uid and package do not match.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Lets the user pick passcode or pattern; the current type is preselected and the chosen
     * one is set up by the settings screen.
     */
    public static void showLockTypeDialog(final RenleVioApplockSettingActivity settings) {
        new AlertDialog.Builder(settings)
                .setTitle("Lock Type")
                .setSingleChoiceItems(new String[]{"Passcode", "Pattern"}, settings.isPatternLock() ? 1 : 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chooser is dismissed before setup starts; picking the item that is
                        // already checked still runs its setup again.
                        dialog.dismiss();
                        if (which == 0)
                            settings.startPasscodeSetup();
                        else
                            settings.startPatternSetup();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
