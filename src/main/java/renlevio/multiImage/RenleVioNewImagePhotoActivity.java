/*
 * Shows the images of one album, named by the "albumName" intent extra, in a selectable grid and
 * returns the chosen file paths to the caller under "paths" with RESULT_OK. LoadImagesTask runs
 * loadImages off the UI thread, then fills the header, draws the newest image as a circular
 * thumbnail and creates the ImageAdapter, which reports selection counts back through
 * onIndexChanged. The select-all, deselect-all and get-selected handlers act only once that
 * adapter exists. When the "faceDown" preference is on, an accelerometer listener runs a stored
 * action on a face-down reading, and each onStop schedules a one-second check that finishes this
 * and other activities if a call is ringing, another app is in front or the screen is off.
 */
package renlevio.multiImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;

import app.storage.config.AppPaths;

import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.RenleVioImportActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;
import renlevio.galleryvault.calculatorvault.R;

import miderel.applock.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioNewImagePhotoActivity extends Activity implements View.OnClickListener, app.callback.IndexListener {

	TextView albumNameText;
	TextView countText;
	TextView selectedCountText;
	ImageView albumThumb;
	private GridView gridView = null;
	ImageAdapter adapter;
	SensorManager sensorManager;
	Sensor sensor;
	private SensorEventListener sensorListener = new FaceDownListener();
	/**
	 * Face-down action read from preferences: 0 opens the home screen, 1 launches the stored
	 * package, 2 opens the stored URL.
	 */
	public int selectedPos;
	SharedPreferences prefs;
	String urlName;
	/**
	 * Set on the first face-down reading; nothing in this class clears it, so the action fires at
	 * most once per activity instance.
	 */
	boolean faceDownHandled;
	TelephonyManager telephonyManager;
	/**
	 * Rebuilt by each loadImages call and used to drop rows whose file path was already added.
	 */
	ArrayList<String> seenPaths;
	PowerManager powerManager;
	Timer myTimer;

	/**
	 * Loads the images of an album in the background.
	 */
	class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {

		private final String albumName;

		LoadImagesTask(String album) {
			this.albumName = album;
		}

		@Override
		protected ArrayList<ImageItem> doInBackground(Void... params) {
			// Runs on a worker thread; the MediaStore query happens here, away from the UI.
			return loadImages(albumName);
		}

		@Override
		protected void onPostExecute(ArrayList<ImageItem> result) {
			// Runs on the UI thread, so views can be updated here.
			albumNameText.setText(albumName);
			countText.setText(result.size() + " Picture(s)");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// An empty album hides the header, the get-selected bar and the grid and shows the
			// no-image text instead.
			if (result.size() < 1) {
				findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_header).setVisibility(View.GONE);
				findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
			} else {
				com.bumptech.glide.BitmapTypeRequest<String> glideUrl = Glide.with(getApplicationContext())
						.load(result.get(0).path).asBitmap();
				glideUrl.centerCrop();
				glideUrl.error(R.drawable.error_image);
				glideUrl.into(new ThumbnailTarget(albumThumb));
				// The adapter exists only from this point, which is why the click handlers check
				// it for null.
				adapter = new ImageAdapter(RenleVioNewImagePhotoActivity.this, result, false,
						RenleVioNewImagePhotoActivity.this);
				adapter.setCheckVisibility(View.VISIBLE);
				gridView.setAdapter(adapter);
			}
		}

		/**
		 * Target that shows the loaded bitmap as the album thumbnail.
		 */
		class ThumbnailTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {

			ThumbnailTarget(ImageView view) {
				super(view);
			}

			@Override
			protected void setResource(Bitmap resource) {
				// Glide hands the decoded bitmap here instead of setting it directly, so it can be
				// wrapped as a circle.
				RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
						.create(getResources(), resource);
				circularBitmapDrawable.setCircular(true);
				albumThumb.setImageDrawable(circularBitmapDrawable);
			}
		}
	}

	/**
	 * Same query as AlbumAdapter.countImages: images whose bucket display name equals albumName,
	 * newest first. Each becomes an ImageItem marked as a file and as cached, named after its
	 * file.
	 */
	private ArrayList<ImageItem> loadImages(String albumName) {

		ArrayList<ImageItem> albums = new ArrayList<ImageItem>();

		seenPaths = new ArrayList<String>();
		try {
			String select = "bucket_display_name = ?";
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, select,
					new String[] { albumName }, "datetaken DESC");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				do {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					if (!seenPaths.contains(path)) {
						albums.add(new ImageItem(path, true, new File(path)
								.getName(), true));
						seenPaths.add(path);
					}

				} while (cursor.moveToNext());
				cursor.close();

			} else
				cursor.close();
		} catch (Exception e) {
			// On any exception the items collected so far are returned, possibly none.
			e.printStackTrace();
		}

		return albums;
	}

	@Override
	public void onIndexChanged(int count) {
		selectedCountText.setText(count + " items(s) selected");
	}

	class GetSelectedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Before loading ends there is no adapter, which counts as an empty selection and
			// shows the toast.
			ArrayList<String> paths = adapter == null ? new ArrayList<String>() : adapter.getSelectedPaths();
			if (!paths.isEmpty()) {
				Intent intent = new Intent();
				// The ArrayList goes in as a Serializable extra under "paths".
				intent.putExtra("paths", paths);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(RenleVioNewImagePhotoActivity.this,
						"must select atleast One Image", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlDeselectAll:
			if (adapter != null)
				adapter.clearSelection();
			break;
		case R.id.rlSelectAll:
			if (adapter != null)
				adapter.toggleSelectAll();
			break;
		default:
			break;
		}
	}

	class SecurityCheckTask extends TimerTask {
		@Override
		public void run() {
			// An exception at any step ends the run silently and skips the later finish calls.
			try {
				// Runs on the Timer's thread one second after onStop. If a call is ringing or
				// another package is in the foreground, it finishes the main, album and import
				// activities and this one.
				if (AppUtils.isPhoneRinging(telephonyManager)
						|| (!AppUtils
								.getForegroundPackageName(getApplicationContext())
								.equals(getPackageName()))) {
					RenleVioMainActivity.instance.finish();
					RenleVioNewImageAlbumActivity.instance.finish();
					RenleVioImportActivity.instance.finish();
					finish();
				}
				// Checked independently of the first test; when the screen is off it also starts
				// MideRelActivity before finishing the same activities.
				if (!AppUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(),
							MideRelActivity.class));
					RenleVioMainActivity.instance.finish();
					RenleVioNewImageAlbumActivity.instance.finish();
					RenleVioImportActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity's window is shown; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_new_video_images);
		AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));
		findViewById(R.id.head)
				.setBackgroundColor(
						getResources().getColor(R.color.toolbar_color_unselected));

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		gridView = (GridView) findViewById(R.id.gridview);

		albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);

		// Album thumbnail side is 120/480 of the screen height on large screens and of the width
		// otherwise, for example a width of 720 gives 180 px.
		if (RenleVioNewImageAlbumActivity.largeScreen || RenleVioNewImageAlbumActivity.xLargeScreen) {
			int dimen = 120 * AppPaths.screenHeight / 480;
			albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(dimen,
					dimen));
		} else {
			int dimen = 120 * AppPaths.screenWidth / 480;
			albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(dimen,
					dimen));

		}

		albumNameText = (TextView) findViewById(R.id.tv_albumName);
		countText = (TextView) findViewById(R.id.tv_count);
		selectedCountText = (TextView) findViewById(R.id.tv_selected_count);

		albumNameText.setTypeface(AppUtils.typeface);
		countText.setTypeface(AppUtils.typeface);
		selectedCountText.setTypeface(AppUtils.typeface);

		// Loading starts before the buttons get listeners; until it finishes the adapter is null.
		new LoadImagesTask(getIntent().getStringExtra("albumName")).execute();
		findViewById(R.id.rlGetSelected).setOnClickListener(
				new GetSelectedClickListener());
		findViewById(R.id.rlSelectAll).setOnClickListener(this);
		findViewById(R.id.rlDeselectAll).setOnClickListener(this);

		try {
			if (prefs.getBoolean("faceDown", false)) {
				selectedPos = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				// A device without an accelerometer makes get(0) throw, and the catch swallows it,
				// leaving sensor null.
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER)
						.get(0);
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {

		}
	}
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		try {
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {

		}
		overridePendingTransition(R.anim.activitychange,
				android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {

		}
		// Each stop schedules a new one-shot timer in place of the previous one; the check runs
		// even if the user returns within that second.
		if (telephonyManager != null) {
			if (myTimer != null)
				myTimer.cancel();
			myTimer = new Timer();
			myTimer.schedule(new SecurityCheckTask(), 1000);
		}
	}

	class FaceDownListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				float z = event.values[2];
				// This holds only for z strictly between -10 and -9, the reading when gravity acts
				// along the negative z axis, that is with the screen facing down; any value in
				// that range already satisfies the first clause. For example -9.8 passes, while
				// 9.8 and -10.5 fail.
				if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f) {
					if (!faceDownHandled) {
						// Set before acting so later events in the same face-down position do not
						// repeat the action.
						faceDownHandled = true;
						if (selectedPos == 1) {
							AppUtils.launchApp(getApplicationContext(),
									getPackageManager(),
									prefs.getString("Package_Name", null));

						}
						if (selectedPos == 2) {

							urlName = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(urlName)));
						}

						if (selectedPos == 0) {
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);

						}
					}

				}
			} catch (Exception e) {

			}
		}
	}
}
