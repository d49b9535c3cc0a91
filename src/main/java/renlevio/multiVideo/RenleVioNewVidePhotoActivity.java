/*
 * Shows the videos of one MediaStore album in a grid, lets the user pick some and returns their
 * paths to the caller. onCreate starts LoadVideosTask, which runs loadVideos off the UI thread and
 * then fills the header and builds an ImageAdapter, passing this activity as its index listener.
 * When the "faceDown" preference is set, an accelerometer listener runs a chosen action the first
 * time the device lies face down. Each onStop schedules a one-second check that finishes this and
 * related activities when the phone rings, another app comes to the front or the screen turns off.
 */
package renlevio.multiVideo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.util.DisplayMetrics;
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

import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.RenleVioImportActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;
import renlevio.galleryvault.calculatorvault.R;

import renlevio.multiImage.ImageItem;

import miderel.applock.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioNewVidePhotoActivity extends Activity implements View.OnClickListener, app.callback.IndexListener {
	ImageAdapter adapter;
	ImageView thumbnail;
	TextView albumNameText;
	TextView countText;
	TextView selectedCountText;
	ArrayList<String> selectedPaths;

	/**
	 * Runs on the task's background thread. It queries videos whose bucket display name equals
	 * album, newest first by date taken, and resets selectedPaths so it can use it as a seen-set.
	 * On any exception it returns what was collected so far, so the result may be empty or
	 * partial.
	 */
	private ArrayList<ImageItem> loadVideos(String album) {
		ArrayList<ImageItem> paths = new ArrayList<ImageItem>();
		selectedPaths = new ArrayList<String>();
		try {
			final String[] columns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_ID };
			final String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
			Cursor imagecursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { album }, orderBy + "");

			// The cursor is closed on both branches, including when there are no rows.
			if (imagecursor.getCount() > 0) {
				imagecursor.moveToFirst();
				int bucketID = imagecursor.getColumnIndex(columns[1]);
				do {
					String path = imagecursor.getString(imagecursor.getColumnIndex(columns[0]));
					// Rows sharing one file path give only one item, so the grid never lists a
					// file twice.
					if (!selectedPaths.contains(path)) {
						paths.add(new ImageItem(path, true, new File(path).getName(), true));
						selectedPaths.add(path);
					}
				} while (imagecursor.moveToNext());
				imagecursor.close();
			} else {
				imagecursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paths;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onIndexChanged(int count) {
		// For example, a count of 3 shows "3 items(s) selected".
		selectedCountText.setText(count + " items(s) selected");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlDeselectAll:
			if (adapter != null)
				adapter.clearSelection();
			break;
		case R.id.rlGetSelected:
			// The adapter is only created once loading finds at least one video, so before that
			// the result is empty and the toast is shown.
			ArrayList<String> result = adapter == null ? new ArrayList<String>() : adapter.getSelectedPaths();
			if (result.isEmpty()) {
				Toast.makeText(this, "must select atleast One Video", Toast.LENGTH_LONG).show();
			} else {

				Intent codeIntent = new Intent();
				// The caller reads the chosen paths from the "paths" extra of the result intent.
				codeIntent.putExtra("paths", result);
				setResult(RESULT_OK, codeIntent);
				finish();
			}
			break;
		case R.id.rlSelectAll:

			if (adapter != null)
				adapter.toggleSelectAll();
			break;
		}
	}

	private GridView gridView = null;
	PowerManager pm;
	TelephonyManager manager;
	SharedPreferences settings;
	SensorManager sm;
	Sensor accelerometer;
	public int selectedPosition;
	boolean isActionTrigered = false;
	String url;
	Timer exitTimer;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on for the life of the activity, and onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_new_video_images);
		AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		findViewById(R.id.head)
				.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		gridView = (GridView) findViewById(R.id.gridview);
		thumbnail = ((ImageView) findViewById(R.id.iv_albumThumb));
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// The thumbnail is a square a quarter of the screen width. Multiplying before dividing
		// keeps integer precision, so a 1080 px width gives 1080*120/480 = 270 px.
		thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(width * 120 / 480, width * 120 / 480));
		albumNameText = ((TextView) findViewById(R.id.tv_albumName));
		albumNameText.setTypeface(AppUtils.typeface);
		TextView textView1 = ((TextView) findViewById(R.id.textView1));
		textView1.setText("Video Gallery");
		textView1.setTypeface(AppUtils.typeface);
		countText = ((TextView) findViewById(R.id.tv_count));
		selectedCountText = ((TextView) findViewById(R.id.tv_selected_count));
		countText.setTypeface(AppUtils.typeface);
		selectedCountText.setTypeface(AppUtils.typeface);
		new LoadVideosTask(getIntent().getStringExtra("albumName")).execute(new Void[0]);

		findViewById(R.id.rlGetSelected).setOnClickListener(this);
		findViewById(R.id.rlSelectAll).setOnClickListener(this);
		findViewById(R.id.rlDeselectAll).setOnClickListener(this);
		// selectedPos picks the face-down action: 0 goes to the home screen, 1 launches the saved
		// package and 2 opens the saved URL. Failures such as a device with no accelerometer are
		// swallowed, leaving the feature off.
		try {
			if (settings.getBoolean("faceDown", false)) {
				selectedPosition = settings.getInt("selectedPos", 0);
				sm = (SensorManager) getSystemService(SENSOR_SERVICE);
				accelerometer = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sm.registerListener(sl, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	private SensorEventListener sl = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// z is the acceleration along the axis out of the screen. It is about +9.8 when
				// face up and about -9.8 when face down, so only the (-10, -9) band acts.
				// isActionTrigered is never reset here, so the action fires at most once per
				// activity instance.
				float z = event.values[2];
				// Act only when the phone lies face down
				if (z > 9 && z < 10) {
				} else if (z > -10 && z < -9) {
					if (!isActionTrigered) {
						isActionTrigered = true;
						if (selectedPosition == 1)
							AppUtils.launchApp(getApplicationContext(), getPackageManager(),
									settings.getString("Package_Name", null));
						if (selectedPosition == 2) {
							url = settings.getString("URL_Name", null);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						}
						if (selectedPosition == 0) {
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

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onPause() {
		// A custom exit animation is played when the activity is paused.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		try {
			// The listener is re-registered after onStop removed it. sm is non-null only when the
			// face-down feature was set up in onCreate.
			if (sm != null)
				sm.registerListener(sl, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
		}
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
			if (sm != null) {
				sm.unregisterListener(sl);
			}
		} catch (Exception e) {
		}
		// manager is set in onCreate, so a check is scheduled on each stop. Any earlier timer is
		// cancelled first so only one check is pending.
		if (manager != null) {
			if (exitTimer != null)
				exitTimer.cancel();
			exitTimer = new Timer();
			exitTimer.schedule(new ExitTimerTask(), 1000);
		}
	}

	class ExitTimerTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread one second after onStop. The two checks are independent, so
			// both can run. When the screen is off, MideRelActivity is started before the
			// activities held in the static instance fields are finished. Any exception, such as
			// one of those instances being null, silently skips the remaining finish calls.
			try {
				if (AppUtils.isPhoneRinging(manager) || !AppUtils.getForegroundPackageName(getApplicationContext())
						.equals(getPackageName())) {
					RenleVioMainActivity.instance.finish();
					RenleVioNewVideoAlbumActivity.instance.finish();
					RenleVioImportActivity.instance.finish();
					finish();
				}
				if (!AppUtils.isScreenOn(pm)) {
					startActivity(new Intent(getApplicationContext(), MideRelActivity.class));
					RenleVioMainActivity.instance.finish();
					RenleVioNewVideoAlbumActivity.instance.finish();
					RenleVioImportActivity.instance.finish();
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {
		private final String albumName;

		LoadVideosTask(String albumName) {
			this.albumName = albumName;
		}

		protected ArrayList<ImageItem> doInBackground(Void... paramArrayOfVoid) {
			// The album name captured in the constructor is queried here.
			ArrayList<ImageItem> localArrayList = loadVideos(this.albumName);
			return localArrayList;
		}

		/**
		 * Runs on the UI thread. The header always gets the album name and count. With zero
		 * videos, no thumbnail or adapter is set, and adapter stays null, which onClick guards
		 * against.
		 */
		protected void onPostExecute(ArrayList<ImageItem> paramArrayList) {
			albumNameText.setText(albumName);
			countText.setText(paramArrayList.size() + " Video(s)");
			if (paramArrayList.size() > 0) {
				// The first item is the newest video, because the query orders by date taken
				// descending.
				com.bumptech.glide.BitmapTypeRequest<String> request = Glide.with(getApplicationContext()).load(paramArrayList.get(0).path).asBitmap();
				request.centerCrop();
				request.error(R.drawable.error_video);
				request.into(new ThumbnailTarget(thumbnail));
				adapter = new ImageAdapter(RenleVioNewVidePhotoActivity.this, paramArrayList,
						RenleVioNewVidePhotoActivity.this);
				adapter.setItemVisibility(View.VISIBLE);
				gridView.setAdapter(adapter);
			}
		}

		protected void onPreExecute() {
			// This placeholder stays until onPostExecute replaces it with the album name.
			albumNameText.setText("Loading Videos");
			super.onPreExecute();
		}

		class ThumbnailTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
			ThumbnailTarget(ImageView view) {
				super(view);
			}

			/**
			 * Glide hands over the decoded frame here, and it is shown as a circular drawable
			 * rather than the plain bitmap.
			 */
			protected void setResource(Bitmap paramBitmap) {
				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), paramBitmap);
				drawable.setCircular(true);
				thumbnail.setImageDrawable(drawable);
			}
		}
	}

}
