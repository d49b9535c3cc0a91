/*
 * Reports whether the active network is connected, through one shared instance that keeps no state
 * and asks the system again on every call.
 */
package renlevio.galleryvault.calculatorvault;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected active network.
 */
public class ConnectionDetector {
	private static ConnectionDetector instance;

	public static synchronized ConnectionDetector getInstance(Context context) {
		if (instance == null)
			instance = new ConnectionDetector();
		return instance;
	}

	public boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
