/*
 * Clears a stored "isFrozen" flag, turning "startApplock" back on. Then, when startApplock holds
 * (default true) and "isAccess" is false, it starts RenleVioMyAppLockService.
 */
package miderel.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RenleVioBootReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		if(prefs.getBoolean("isFrozen", false)){
			edit.putBoolean("isFrozen", false);
			edit.putBoolean("startApplock", true);
			// The commit happens before the check below, so a cleared freeze starts the service at
			// once.
			edit.commit();
		}
		if(prefs.getBoolean("startApplock", true)){
			if(!prefs.getBoolean("isAccess", false)){
				context.startService(new Intent(context,RenleVioMyAppLockService.class));
			
		}
		}
		
	}

}
