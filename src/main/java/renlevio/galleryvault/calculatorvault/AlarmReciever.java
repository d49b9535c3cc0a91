/*
 * On a broadcast, turns app locking back on and clears the frozen flag in the default shared
 * preferences. Then, unless the isAccess flag is set, it starts the app lock service and
 * broadcasts the list refresh action.
 */
package renlevio.galleryvault.calculatorvault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioMyAppLockService;

public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("startApplock", true);
        editor.putBoolean("isFrozen", false);

        // commit writes synchronously, so both flags are stored before the service is started and
        // the refresh is broadcast.
        editor.commit();

        // A missing isAccess key counts as false, so the service starts by default.
        if (!prefs.getBoolean("isAccess", false)) {
            context.startService(
                    new Intent(context, RenleVioMyAppLockService.class));
            context.sendBroadcast(new Intent(AppUtils.REFRESH_LIST_ACTION));
        }

    }
}
