/*
 * Lets the user pick a destination folder inside the vault and moves one file or a list of files
 * there. LoadFilesTask builds each folder listing off the UI thread, with folders first and then
 * files. It stores the result in the static fileItems, which both the adapter and item clicks
 * read. Tapping a folder descends into it, and back climbs to the parent until the folder named
 * lockFolderName, where the activity is cancelled. Moves use File.renameTo and report RESULT_OK or
 * RESULT_CANCELED to the caller. Pausing schedules a one-second check that closes the vault when a
 * call rings, another app is in front or the screen is off.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.gallery.FileGridAdapter;
import app.storage.config.AppPaths;
import miderel.applock.AppUtils;
import miderel.applock.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioMoveFileActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The folder being browsed. It starts at the AppPaths root and changes on folder taps and back
	 * presses.
	 */
	String currentPath = AppPaths.rootPath;
	/**
	 * Replaced as a whole by each listing; onItemClick indexes it by position, so it must match
	 * the adapter's data.
	 */
	public static ArrayList<LockItem> fileItems = new ArrayList<LockItem>();

	FileGridAdapter adapter;
	/**
	 * The single file to move, from the "filePath" extra; used only when the "filePaths" list is
	 * empty.
	 */
	String sourcePath;
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * Back navigation ends at a folder with this name, and doInBackground falls back to a folder
	 * of this name.
	 */
	private String lockFolderName = "locker1762";
	TextView statusText;
	ListView listView;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	Timer exitTimer;

	private void loadFiles() {
		new LoadFilesTask().execute();
	}

	class LoadFilesTask extends AsyncTask<Void, Void, Void> {
		ArrayList<LockItem> loadedItems;

		/**
		 * path must be an existing, readable directory, since listFiles otherwise returns null.
		 * Two passes over one listing put every folder before every file, each in listFiles order.
		 * The display name is the text after the last "/", so ".../Photos" gives "Photos".
		 */
		private ArrayList<LockItem> buildFileList(String path) {
			ArrayList<LockItem> tempList = new ArrayList<LockItem>();

			File file = new File(path);
			File[] files = file.listFiles();

			// ADD FOLDERS
			for (File temp_file : files) {
				if (!temp_file.isDirectory()) {
					continue;
				}
				String temp_parent = temp_file.getAbsolutePath();
				// Folders are stored as not a file and not data, with type TYPE_FOLDER.
				LockItem tempLockItem = new LockItem(temp_parent,
						false,
						temp_parent.substring(
								temp_parent.lastIndexOf("/") + 1,
								temp_parent.length()), false,
						AppPaths.TYPE_FOLDER);
				tempList.add(tempLockItem);
			}

			// Add FILE ITEMS
			for (File temp_file : files) {
				if (!temp_file.isDirectory()) {
					String temp_parent = temp_file.getAbsolutePath();
					boolean isData;

					int itemType = AppPaths.TYPE_IMAGE;
					// Matching is by the extension after the last dot, in any case. Notes are data
					// too; files that match nothing stay TYPE_IMAGE, as initialised above, with
					// isData false.
					String ext = temp_file.getName().substring(temp_file.getName().lastIndexOf(".") + 1).toLowerCase();
					if (ext.equals("jpg")
							|| ext.equals("jpeg")
							|| ext.equals("png")
							|| ext.equals("gif")) {
						itemType = AppPaths.TYPE_IMAGE;
						isData = true;
					} else if (ext.equals("mp4")
							|| ext.equals("3gp")
							|| ext.equals("avi")
							|| ext.equals("mkv")) {
						itemType = AppPaths.TYPE_VIDEO;
						isData = true;
					} else {
						isData = ext.equals("txt");
						if (ext.equals("txt")) {
							itemType = AppPaths.TYPE_TEXT;
						}
					}
					LockItem tempLockItem = new LockItem(temp_parent,
							true,
							temp_parent.substring(
									temp_parent.lastIndexOf("/") + 1,
									temp_parent.length()), isData, itemType);
					tempList.add(tempLockItem);
				}
			}
			return tempList;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null or one-character path, such as "/" after climbing to the top, falls back to
			// the vault folder under the app's private files directory.
			String curPath;
			if (currentPath == null || currentPath.length() <= 1)
				curPath = getFilesDir() + "/" + lockFolderName;
			else
				curPath = currentPath;

			loadedItems = buildFileList(curPath);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, so the shared list and the adapter are swapped here rather
			// than in doInBackground. The static layoutRes is set before the adapter is built so
			// rows use the list layout.
			fileItems = loadedItems;
			FileGridAdapter.layoutRes = R.layout.raw_item_list;
			adapter = new FileGridAdapter(RenleVioMoveFileActivity.this, fileItems, true);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(RenleVioMoveFileActivity.this);
			statusText.setVisibility(View.GONE);
			// An empty folder shows "Move Here...", because this folder itself is the move target.
			if (adapter.getCount() < 1) {
				Log.d("sure", "list empty");
				statusText.setVisibility(View.VISIBLE);
				statusText.setText("Move Here...");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("Loading Directories...");
			super.onPreExecute();
		}
	}

	@Override
	public void onBackPressed() {

		// Back climbs one level, and at the lockFolderName folder the picker is cancelled.
		// getParent returns null at the top; the next load then uses the fallback, and the next
		// back press takes the else branch.
		if (currentPath != null) {
			File curFile = new File(currentPath);

			if (curFile.getName().toString().trim()
					.equalsIgnoreCase(lockFolderName)) {
				setResult(RESULT_CANCELED);
				finish();
			} else {
				currentPath = curFile.getParent();
				loadFiles();

			}
		} else {
			Toast.makeText(getApplicationContext(), "Error. try again",
					Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_move_file);
		findViewById(R.id.rl_header_content).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		AppUtils.applyNightModeVisibility(findViewById(R.id.viewNightMode));
		statusText = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// onPreExecute runs inside this call, so statusText must already be assigned.
		// onPostExecute runs later on the UI thread, after listView is found below.
		loadFiles();
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener());
		findViewById(R.id.rlMove).setOnClickListener(new MoveClickListener());
		sourcePath = getIntent().getStringExtra("filePath");
		// A missing "filePaths" extra becomes an empty list, which sends a move down the
		// single-file path.
		selectedPaths = getIntent().getStringArrayListExtra("filePaths");
		if (selectedPaths == null) {
			selectedPaths = new ArrayList<>();
		}
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setTypeface(AppUtils.typeface);
		TextView tv2 = (TextView) findViewById(R.id.textView2);
		tv2.setTypeface(AppUtils.typeface);
	}

	class CancelClickListener implements View.OnClickListener {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();

		}

	}

	class MoveClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// A multi-selection takes priority. renameTo replaces an existing target, so a name
			// already in the chosen folder (or the item's own folder) is refused first; other
			// failed moves still report RESULT_OK.
			if (selectedPaths.size() > 0) {
				for (String selectedPath : selectedPaths) {
					if (new File(currentPath + "/" + new File(selectedPath).getName()).exists()) {
						ToastUtil.showToast(RenleVioMoveFileActivity.this,"Source and Destination is same.Please select another folder.");
						return;
					}
				}
				for (String selectedPath : selectedPaths) {
					File selectedFile = new File(selectedPath);
					selectedFile.renameTo(new File(
							currentPath + "/" + selectedFile.getName()));
				}
				setResult(RESULT_OK);
				finish();
				return;
			}
			File f = new File(sourcePath);
			// An existing target, for example the item itself in its own folder, is refused with
			// the toast; renameTo would replace it.
			File target = new File(currentPath + "/" + f.getName());
			if (!target.exists() && f.renameTo(target)) {
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtil.showToast(RenleVioMoveFileActivity.this,"Source and Destination is same.Please select another folder.");
			}
		}
	}

	/**
	 * position indexes fileItems, the list the current adapter was built on.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
		LockItem secItem = fileItems.get(position);
		// Only folders can be opened.
		if (secItem.type != AppPaths.TYPE_FOLDER) {
			try {
				Toast.makeText(getApplicationContext(),
						"Select Directory or Paste here", Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
			}
		} else {
			// Descending only resets currentPath and reloads; the new listing replaces fileItems.
			currentPath = secItem.path;
			loadFiles();

		}
	}

	@Override
	protected void onPause() {
		if (telephonyManager != null) {
			if (exitTimer != null)
				exitTimer.cancel();
			exitTimer = new Timer();
			// One-off check, a second later, whether the vault must be closed; it replaces the previous pause's
			exitTimer.schedule(new LockCheckTask(), 1000);
		}
		// Pairs with the slide-up in onResume for the enter and leave animation.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(R.anim.slideup, android.R.anim.fade_out);
		super.onResume();
	}

	/**
	 * Runs on the Timer thread. A ringing call or another app in front finishes the main screen
	 * and this one. A screen that is off also starts MideRelActivity first. Exceptions are
	 * ignored.
	 */
	class LockCheckTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (AppUtils.isPhoneRinging(telephonyManager) || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())) {
					RenleVioMainActivity.instance.finish();
					RenleVioMoveFileActivity.this.finish();
				}
				if (!AppUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(), MideRelActivity.class));
					RenleVioMainActivity.instance.finish();
					RenleVioMoveFileActivity.this.finish();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * onStart and onStop only delegate to the superclass.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
