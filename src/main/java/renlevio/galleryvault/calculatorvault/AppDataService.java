package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import ui.adapter.NamedPath;

/**
 * Reads the list of remote backgrounds. The server address is the "backgrounds_url" preference,
 * else the "backgrounds.url" system property, else this machine. The list file holds one
 * "imageUrl thumbUrl" pair a line; relative URLs are resolved against the server address.
 */
public class AppDataService {
	public static final String PREF_SERVER_URL = "backgrounds_url";
	public static final String LIST_FILE = "backgrounds.txt";

	public static String getServerUrl(Activity activity) {
		// The system property is used only when the preference is unset.
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_SERVER_URL,
				System.getProperty("backgrounds.url", "http://127.0.0.1:8765/"));
	}

	public ArrayList<NamedPath> fetchAppBackgrounds(Activity activity) {
		ArrayList<NamedPath> list = new ArrayList<NamedPath>();
		HttpURLConnection connection = null;
		try {
			URL base = new URL(getServerUrl(activity));
			connection = (HttpURLConnection) new URL(base, LIST_FILE).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines with fewer than two fields are skipped, and extra fields are ignored.
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 2)
					continue;
				// name = image URL, path = thumbnail URL
				list.add(new NamedPath(new URL(base, parts[0]).toString(), new URL(base, parts[1]).toString()));
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return list;
	}
}
