package miderel.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Package added/removed/replaced: a newly installed app is locked when "instaLock" is on, an
 * uninstalled one is unlocked; an update keeps its state. The lock service then reloads its list.
 */
public class RenleVioAppReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both halves of an update carry EXTRA_REPLACING. Skipping them keeps the app's lock
        // state.
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String packageName = intent.getData().getSchemeSpecificPart();
        AppLockManager lockManager = new AppLockManager(context);
        // The lock manager stores 1 for locked and 0 for unlocked.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instaLock", false)) {
            // addPackage does nothing for a known package, so updateLockState forces the lock even
            // when an old 0 entry is left.
            lockManager.addPackage(packageName, 1);
            lockManager.updateLockState(packageName, 1);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            lockManager.updateLockState(packageName, 0);
        } else {
            // Other actions change nothing, so no refresh is sent.
            return;
        }
        context.sendBroadcast(new Intent(AppUtils.REFRESH_LIST_ACTION));
    }
}
