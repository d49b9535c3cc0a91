/*
 * Exercises the app list screen. The first test goes from the calculator passcode through creating
 * a pattern and the usage-access prompt to the grouped rows. The second locks an app by tapping it
 * and checks the lock after reopening. The third loads a long list on a worker thread and checks
 * drawn and recycled rows. Rows are always read through the screen's static adapter, and loading
 * is asynchronous, so each test waits for rows before reading them.
 */
package miderel.applock;

import static miderel.applock.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.applist.AppEntry;
import renlevio.applock.lockpattern.RenleVioLockPatternActivity;
import renlevio.galleryvault.calculatorvault.R;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    /**
     * Builds the screen and blocks until the static adapter reports at least one row.
     */
    private static RenleVioListApplicationActivity openList() throws InterruptedException {
        RenleVioListApplicationActivity list = Robolectric.buildActivity(RenleVioListApplicationActivity.class).setup().get();
        await(() -> RenleVioListApplicationActivity.appListAdapter.getCount() > 0);
        return list;
    }

    /**
     * Reads labels through the static adapter field rather than through a particular screen
     * instance.
     */
    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < RenleVioListApplicationActivity.appListAdapter.getCount(); i++)
            rows.add(((AppEntry) RenleVioListApplicationActivity.appListAdapter.getItem(i)).label);
        return rows;
    }

    /**
     * Besides home, four apps that end up in four different groups, as the expected rows of the
     * first test show.
     */
    static void installSome() {
        installHome();
        install("com.whatsapp", "WhatsApp");
        install("com.android.vending", "Play Store");
        install("com.android.dialer", "Phone");
        install("org.example.notes", "Notes");
    }

    @Test
    public void firstVisitAsksPatternThenListsGroups() throws Exception {
        installSome();
        // Marks setup as done and stores passcode "1234" for the calculator screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirstTime", false).putString("mpass", "1234").commit();
        Activity calculator = Robolectric.buildActivity(renlevio.galleryvault.calculatorvault.MideRelActivity.class).setup().get();
        // Pressing char4 down to char1 makes the calculator start the app list, as the next
        // assertion checks.
        for (int key : new int[]{R.id.char4, R.id.char3, R.id.char2, R.id.char1}) calculator.findViewById(key).performClick();
        Intent reversed = shadowOf(calculator).getNextStartedActivity();
        assertEquals(RenleVioListApplicationActivity.class.getName(), reversed.getComponent().getClassName());
        RenleVioListApplicationActivity list = Robolectric.buildActivity(RenleVioListApplicationActivity.class, reversed).setup().get();
        // With no pattern saved yet, the list screen first asks for one to be created, for result.
        ShadowActivity.IntentForResult ask = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(RenleVioLockPatternActivity.ACTION_CREATE_PATTERN, ask.intent.getAction());
        Activity screen = createPattern(ask.intent, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        // Usage stats access is set to ignored, so the screen treats it as not granted.
        android.app.AppOpsManager ops = (android.app.AppOpsManager) list.getSystemService(android.content.Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), list.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        Intent usage = new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
        android.content.pm.ResolveInfo settingsApp = new android.content.pm.ResolveInfo();
        settingsApp.activityInfo = new android.content.pm.ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "UsageAccess";
        // Registers a settings activity so the usage-access Intent resolves when the dialog's
        // button is tapped.
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(usage, settingsApp);
        // Delivers the pattern screen's result back to the list, which continues its first-visit
        // flow.
        shadowOf(list).receiveResult(ask.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs main-looper work due within 600 ms, after which the usage-access dialog is present.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
        // After the flow, passSet is false, pattern mode is on, and the drawn cells are saved as
        // "0125".
        assertFalse(prefs.getBoolean("passSet", true));
        assertTrue(prefs.getBoolean("isPattern", false));
        assertEquals("0125", new String(lockpattern.util.Settings.Security.getPattern(list)));

        await(() -> RenleVioListApplicationActivity.appListAdapter.getCount() > 0);
        // Eleven rows, four group headers each followed by their apps. Leading spaces only aid
        // reading, because the check trims and lowercases. For example, " WhatsApp" matches any
        // label that contains "whatsapp".
        String[] want = {"Advanced", " Wifi", "Bluetooth", "Social", " WhatsApp", "Important", "Play Store", "System", "Phone", "Apps", "Notes"};
        assertEquals(want.length, rows().size());
        for (int i = 0; i < want.length; i++)
            assertTrue(rows().get(i) + " vs " + want[i], rows().get(i).toLowerCase().contains(want[i].trim().toLowerCase()));
    }

    @Test
    public void tapLocksAppAndItLastsAcrossRestart() throws Exception {
        installSome();
        // Starts from the state the first test ends in, so no pattern request comes up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("passSet", false).commit();
        ActivityController<RenleVioListApplicationActivity> controller = Robolectric.buildActivity(RenleVioListApplicationActivity.class).setup();
        RenleVioListApplicationActivity list = controller.get();
        await(() -> RenleVioListApplicationActivity.appListAdapter.getCount() > 0);
        ListView view = list.findViewById(R.id.listView1);
        int notes = rows().indexOf("Notes");
        // The first tap on Notes raises a dialog. Confirming it locks nothing, as the empty set
        // shows.
        view.performItemClick(view.getAdapter().getView(notes, null, view), notes, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(new AppLockManager(list).getLockedPackages().isEmpty());

        android.view.View row = view.getAdapter().getView(notes, null, view);
        // The second tap on the same row locks Notes.
        view.performItemClick(row, notes, 0);
        assertTrue(new AppLockManager(list).getLockedPackages().contains("org.example.notes"));
        // Cleared first, so the service read after pausing is the one the pause started.
        shadowOf(list).clearStartedServices();
        controller.pause();
        assertEquals(RenleVioMyAppLockService.class.getName(), shadowOf(list).getNextStartedService().getComponent().getClassName());
        // The screen is closed and a new one is built, so the lock must come from stored state.
        list.finish();

        openList();
        AppEntry e = (AppEntry) RenleVioListApplicationActivity.appListAdapter.getItem(rows().indexOf("Notes"));
        assertTrue(e.locked);
    }

    /** A long list, with the Settings app and a messenger that calls itself "Settings". */
    @Test
    public void longListWithSettingsAppsLoadsSortedAndScrolls() throws Exception {
        installSome();
        // Two apps share the label "Settings": the system settings package and a messenger.
        install("com.android.settings", "Settings");
        install("com.viber.voip", "Settings");
        // Thirty more apps, App 10 to App 39, make the list longer than one screen.
        for (int i = 10; i < 40; i++) install("org.example.app" + i, "App " + i);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("passSet", false).commit();
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected instead of run, so the test decides when loading happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        RenleVioListApplicationActivity list = Robolectric.buildActivity(RenleVioListApplicationActivity.class).setup().get();
        ListView view = list.findViewById(R.id.listView1);
        // the apps are read on a worker thread while the screen is drawn
        for (Runnable r : background) {
            // Each task runs on a real thread and is joined. Its result is then waiting on the
            // main looper until the idle call below.
            Thread worker = new Thread(r);
            worker.start();
            worker.join();
        }
        // a frame drawn before the loaded list is handed over shows no rows out of order
        layout(list);
        List<String> drawn = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++)
            drawn.add(((AppEntry) view.getItemAtPosition(view.getFirstVisiblePosition() + i)).label);
        // Idling delivers the loaded list to the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows().contains("Settings"));
        // Rows drawn before the hand-over must match the start of the final order.
        assertEquals(drawn, rows().subList(0, drawn.size()));
        layout(list);

        // scrolling hands the Settings row to other apps; only Settings shows its icon as an image
        for (int step = 0; step < 3; step++) {
            // Selecting the last visible row scrolls about one page. Three steps push the Settings
            // rows' views into reuse.
            view.setSelection(view.getLastVisiblePosition());
            layout(list);
            for (int i = 0; i < view.getChildCount(); i++) {
                ImageView icon = view.getChildAt(i).findViewById(R.id.listIcon);
                String label = ((AppEntry) view.getItemAtPosition(view.getFirstVisiblePosition() + i)).label;
                // A recycled row showing any other app must carry no image.
                if (icon != null && !label.equals("Settings")) assertNull(label, icon.getDrawable());
            }
        }
    }

    /**
     * Measures and lays out the window at exactly 480 by 800, so the list creates its child views.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
