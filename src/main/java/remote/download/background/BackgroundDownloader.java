/*
 * Fetches one image over HTTP on a new thread and writes it into the backgrounds folder. It then
 * gives the listener exactly one success or failure call on the activity's UI thread. save does
 * the blocking work and returns its outcome, and download only threads it and posts the result.
 */
package remote.download.background;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import miderel.applock.RenleVioBackGroundsActivity;

/**
 * Downloads a background image into RenleVioBackGroundsActivity.backgroundDir, under the last
 * segment of its URL, and reports the result on the UI thread.
 */
public class BackgroundDownloader {

	public interface DownloadListener {
		void onDownloadComplete();

		void onDownloadFailed();
	}

	private final Activity activity;
	private final DownloadListener listener;

	public BackgroundDownloader(Activity activity, DownloadListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void download(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = save(url);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok)
							listener.onDownloadComplete();
						else
							listener.onDownloadFailed();
					}
				});
			}
		}).start();
	}

	private boolean save(String url) {
		File dir = new File(RenleVioBackGroundsActivity.backgroundDir);
		dir.mkdirs();
		// The name comes from the URL's last path segment, so .../a/bg1.jpg and .../b/bg1.jpg both
		// become bg1.jpg and overwrite each other.
		File target = new File(dir, new File(url).getName());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any final status other than 200 is treated as a failure, and this happens before a
			// file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so that a failed transfer leaves no truncated image
			// behind.
			target.delete();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
