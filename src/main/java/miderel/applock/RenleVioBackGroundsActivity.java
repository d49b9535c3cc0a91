/*
 * Lets the user pick a lock-screen background from a grid built from three sources: images bundled
 * in the "bg" asset folder, files already saved in the app's private BackGround folder, and, when
 * a network is connected, a list fetched on a worker thread and merged in on the UI thread.
 * Tapping an entry whose selected flag is false downloads it through BackgroundDownloader, and
 * DownloadCallback then repoints the entry to its local copy, so a second tap applies it. Applying
 * decodes a screen-sized bitmap, writes it to lock_bg.jpg on an AsyncTask, then finishes. When not
 * opened from the lock screen, a gallery pick passes the image path to a crop activity.
 */
package miderel.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import remote.download.background.BackgroundDownloader;
import renlevio.galleryvault.calculatorvault.AppDataService;
import renlevio.galleryvault.calculatorvault.RenleVioCropBgActivity;
import renlevio.galleryvault.calculatorvault.R;
import ui.adapter.NamedPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RenleVioBackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Backs the adapter, so list indexes are the grid positions used by onItemClick and
	 * DownloadCallback.
	 */
	ArrayList<NamedPath> backgrounds = new ArrayList<NamedPath>();
	GalleryAdapter adapter;

	/**
	 * Absolute paths of files found in the background folder at creation, used to skip remote
	 * entries already downloaded.
	 */
	ArrayList<String> existingPaths = new ArrayList<String>();

	/**
	 * Set in onCreate before the fetch thread starts, and read by addBackgrounds and
	 * DownloadCallback.
	 */
	public static String backgroundDir;
	boolean fromLock;
	SharedPreferences prefs;
	String assetFolder;

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Reads the MediaStore DATA column of the first row. Without a cursor it falls back to the
	 * URI's own path, and a null URI gives null.
	 */
	public String getPathFromUri(Uri uri) {
		if (uri == null)
			return null;

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}

	/**
	 * A remote entry is dropped when backgroundDir plus its file name is already on disk. For
	 * example, a name ending in "sky.jpg" is compared with backgroundDir + "/sky.jpg". An
	 * exception stops the loop, but the adapter is still refreshed.
	 */
	public void addBackgrounds(ArrayList<NamedPath> bgs) {
		try {
			for (NamedPath namedPath : bgs) {
				if (!existingPaths.contains(backgroundDir + "/"
						+ new File(namedPath.name).getName()))
					backgrounds.add(namedPath);

			}
		} catch (Exception e) {
		}
		adapter.notifyDataSetChanged();
	}

	public void saveLockBackground(Bitmap bitmap) {
		new SaveLockBackgroundTask(bitmap).execute();
	}

	class SaveLockBackgroundTask extends AsyncTask<Void, Void, Void> {
		private final Bitmap bitmap;

		SaveLockBackgroundTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		protected Void doInBackground(Void... params) {
			try {

				// The same file is overwritten on each save, so only the latest choice is kept.
				FileOutputStream out = new FileOutputStream(new File(getFilesDir()
						+ "/lock_bg.jpg"));
				bitmap.compress(
						Bitmap.CompressFormat.JPEG,
						100,
						out);
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(RenleVioBackGroundsActivity.this,
					"Lock Background has been set", Toast.LENGTH_LONG).show();
			// Opened from the lock screen, the caller gets RESULT_OK. Otherwise a second toast is
			// shown. Both paths finish.
			if (fromLock)
				setResult(RESULT_OK, new Intent());
			else

				Toast.makeText(getApplicationContext(),
						"Applock background changed", Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(RenleVioBackGroundsActivity.this, "Saving..",
					Toast.LENGTH_SHORT).show();
		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_grounds);
		findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		prefs.edit();

		// When true, the gallery button is hidden further down, so only grid entries can be
		// applied.
		fromLock = getIntent().getBooleanExtra("fromLock", false);
		AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored for onItemClick, which decodes bitmaps to these bounds.
		AppUtils.screenWidth = metrics.widthPixels;
		AppUtils.screenHeight = metrics.heightPixels;

		assetFolder = "bg";

		TextView textView = (TextView) findViewById(R.id.textView1);

		GridView gridView = (GridView) findViewById(R.id.gridView1);
		try {
			String[] bgs = getAssets().list(assetFolder);
			for (String string : bgs) {
				backgrounds.add(new NamedPath("file:///android_asset/"
						+ assetFolder + "/" + string, null, true));

			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		// The folder is created if absent before it is listed.
		backgroundDir = getFilesDir().getAbsolutePath() + "/" + "BackGround";
		File backDirFile = new File(backgroundDir);
		if (!backDirFile.exists())
			backDirFile.mkdirs();

		File[] backgroundFiles = backDirFile.listFiles();

		// Local files are recorded in existingPaths before the fetch thread starts, so
		// addBackgrounds can filter against them.
		for (File file : backgroundFiles) {
			String path = file.getAbsolutePath();
			existingPaths.add(path);
			backgrounds.add(new NamedPath(path, null, true));

		}

		adapter = new GalleryAdapter(this, backgrounds, assetFolder);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(this);

		// The fetch runs off the main thread. Its results are posted back through runOnUiThread
		// because the list and adapter change there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isNetworkAvailable()) {
					final ArrayList<NamedPath> bg = new AppDataService()
							.fetchAppBackgrounds(RenleVioBackGroundsActivity.this);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addBackgrounds(bg);
						}
					});
				}
			}
		}).start();

		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());

		if (!fromLock)
			findViewById(R.id.rlBtnGallery).setOnClickListener(
					new PickImageListener());
		else
			findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			onBackPressed();
		}

	}

	class PickImageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Request code 1001 is matched in onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		String msg = "";
		if (resultCode == Activity.RESULT_OK && requestCode == 1001
				&& data != null)
		{
			// The error text is shown only if opening the crop screen throws. On success the
			// method returns early and the activity stays open until the crop result arrives.
			msg = "Error setting gallry background\n try again";
			try
			{
				String imagePath = getPathFromUri(data.getData());
				Intent intent = new Intent(getApplicationContext(),
						RenleVioCropBgActivity.class);
				intent.putExtra("path", imagePath);

				// Code 5565 marks the crop result. When it comes back RESULT_OK, a toast is shown
				// and the activity finishes.
				startActivityForResult(intent, 5565);
				return;
			}
			catch (Exception e)
			{}

		}
		else if(requestCode == 5565 && resultCode == RESULT_OK)
		{
			msg = "Lock Background has been set";
		}
		else
		{
			// Any other result, such as a cancelled pick, leaves the activity open without a
			// message.
			return;
		}

		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		finish();
	}

	

	/**
	 * Keeps the grid position of the entry being downloaded so completion updates that entry.
	 */
	class DownloadCallback implements BackgroundDownloader.DownloadListener {
		private final int selectedIndex;

		DownloadCallback(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public void onDownloadComplete() {
			// The downloaded entry now points to its copy in the local background folder
			NamedPath namedPath = backgrounds.get(selectedIndex);
			namedPath.selected = true;
			// For example, a remote name ending in "sky.jpg" becomes backgroundDir + "/sky.jpg".
			// Setting selected makes the next tap apply it instead of downloading again.
			namedPath.name = backgroundDir + "/"
					+ new File(namedPath.name).getName();
			namedPath.path = null;

			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(),
					"Select again to apply background", Toast.LENGTH_LONG)
					.show();

		}

		@Override
		public void onDownloadFailed() {
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		NamedPath namedPath = backgrounds.get(position);
		// Unselected entries are remote and must be downloaded first. Selected ones are decoded
		// and saved.
		if (!namedPath.selected) {
			new BackgroundDownloader(this, new DownloadCallback(position)).download(namedPath.name);
		} else {
			Bitmap bitmap;
			// Asset paths lose the URL prefix before decoding. Both branches cap the height at the
			// screen height minus 100 pixels.
			if (namedPath.name.contains("android_asset"))
				bitmap = AppUtils.decodeSampledBitmapFromAssets(
						getApplicationContext(),
						backgrounds
								.get(position).name
								.replace("file:///android_asset/", ""),
						AppUtils.screenWidth, AppUtils.screenHeight - 100);
			else
				bitmap = AppUtils.decodeSampledBitmap(namedPath.name, AppUtils.screenWidth,
						AppUtils.screenHeight - 100);
			saveLockBackground(bitmap);
		}
	}

	@Override
	protected void onPause() {
		// The exit animation is set before super.onPause.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {

		super.onStop();
	}

}
