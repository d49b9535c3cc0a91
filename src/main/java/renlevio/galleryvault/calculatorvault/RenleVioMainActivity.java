/*
 * Runs the vault's main screen. It lists the current locker folder, held in the global
 * AppPaths.rootPath, as a list or a grid, and lets the user open, sort, select, delete, move and
 * restore items. loadFiles reads the folder on a background thread into the static shownFiles
 * list. The adapter, the sort listener, item clicks and the file tasks then read and edit that
 * list in place, followed by notifyDataSetChanged. Moving between folders rewrites rootPath and
 * reloads, so back presses climb toward the locker root. A long click enters edit mode, whose
 * header buttons act on the adapter's selection; view and sort choices persist in the default
 * SharedPreferences.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.daimajia.numberprogressbar.NumberProgressBar;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioListApplicationActivity;
import miderel.applock.ToastUtil;

import app.gallery.FileGridAdapter;
import app.storage.config.AppPaths;
import ui.adapter.PathAdapter;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RenleVioMainActivity extends Activity implements OnClickListener,OnItemClickListener,OnItemLongClickListener
{
	/**
	 * The list the adapter displays. loadFiles replaces it wholesale, while sorting, deletion,
	 * restore and folder navigation edit it in place. Each edit must be followed by
	 * adapter.notifyDataSetChanged on the UI thread.
	 */
	public static ArrayList<LockItem> shownFiles = new ArrayList<LockItem>();
	FileGridAdapter adapter;
	ImageButton addButton,appLockButton;
	/**
	 * Set in onCreate and used as a Context for animations, intents and dialogs started from inner
	 * classes and delayed runnables.
	 */
	public static RenleVioMainActivity instance;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * True after stepping into a subfolder, so loadFiles plays the enter animation. onBackPressed
	 * clears it when climbing up.
	 */
	boolean inFolder;
	RelativeLayout addButtonContainer;
	PopupWindow sortPopup;
	/**
	 * Loaded from the "isNewFirst" and "foldersFirst" preferences in onCreate, and written back by
	 * the sort listener after each change.
	 */
	boolean newestFirst,foldersFirst;
	boolean editMode;
	RelativeLayout headerLayout,headerEditLayout;
	/**
	 * A copy of the last listing read from disk, refilled by loadFiles and cleared before each
	 * reload in onActivityResult.
	 */
	ArrayList<LockItem> allFiles = new ArrayList<LockItem>();
	FrameLayout listStyleButton,gridStyleButton;
	ListView listView;
	GridView gridView;
	boolean gridMode;
	/**
	 * Read from "appUse" at creation. onDestroy stores it plus one, and the hint check in onCreate
	 * compares it with 10.
	 */
	int appUseCount;
	/**
	 * Stays true for 2 seconds after the first back press at the locker root, so a second press in
	 * that window exits.
	 */
	boolean backPressedOnce;
	View nightModeView;
	TextView emptyText;
	/**
	 * Read from "selectedPos". The sensor listener maps 0 to the home screen, 1 to launching a
	 * saved package and 2 to opening a saved URL; any other value does nothing.
	 */
	public int faceDownAction;
	TelephonyManager telephonyManager;
	SensorManager sensorManager;
	Sensor sensor;
	/**
	 * Latches on the first face-down reading. Only the sensor listener sets it, and nothing in
	 * this class resets it.
	 */
	boolean sensorTriggered;
	String pendingUrl;
	PowerManager powerManager;
	Timer exitTimer;
	/**
	 * Name of the locker root directory under getFilesDir. Folder names are compared with it to
	 * decide whether the screen is at the root.
	 */
	private  String lockerFolderName = "locker1762";
	private SensorEventListener sensorListener = new SensorListener();


	/**
	 * Watches the accelerometer registered in onCreate and onResume and fires the configured
	 * face-down action once.
	 */
	class SensorListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			try
			{
				// values[2] is the z-axis acceleration in m/s², near -9.8 when the screen faces
				// the ground. The check below passes only for z strictly between -10 and -9: for
				// example -9.6 passes and -8.5 does not, because the first clause holds for every
				// value in that range.
				float vk = event.values[2];
				// device is lying face down
				if ((vk <= 9.0f || vk >= 10.0f) && vk > -10.0f && vk < -9.0f)
				{
					if (!sensorTriggered)
					{
						// Set before acting so that further readings while the phone stays face
						// down do not repeat the action.
						sensorTriggered = true;
						if (faceDownAction == 1)
						{
							// The package to launch comes from the "Package_Name" preference.
							AppUtils.launchApp(getApplicationContext(),
									getPackageManager(), prefs.getString("Package_Name", null));
						}
						if (faceDownAction == 2)
						{
							// The URL is read from "URL_Name" and opened with a view intent; any
							// exception is swallowed by the surrounding catch.
							pendingUrl = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl)));
						}
						if (faceDownAction == 0)
						{
							// A home-category intent sends the user to the launcher, covering the
							// vault.
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);
						}
					}
				}

			} catch (Exception ignored)
			{

			}

		}

	}


	private void loadFiles()
	{
		// onPreExecute shows a loading text and settles rootPath. doInBackground reads the disk,
		// and onPostExecute builds a fresh adapter on the UI thread around the new list.
		new AsyncTask<Void,Void,Void>()
		{
			
			
			// Builds the display order, oldest first by modification time. Folders and files are
			// grouped separately, each group is reversed when newestFirst is set, and foldersFirst
			// decides which group comes first.
			private ArrayList<LockItem> listFolder(String folderPath)
			{
				ArrayList<LockItem> foldersList = new ArrayList<LockItem>();
				ArrayList<LockItem> imagesList = new ArrayList<LockItem>();
				ArrayList<LockItem> allFiles = new ArrayList<LockItem>();


				File parent = new File(folderPath);
				File[] files = parent.listFiles();
				// Sorted ascending by lastModified. Times 300, 100, 200 become 100, 200, 300, and
				// the newestFirst reversal below turns a group into 300, 200, 100.
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File a, File b) { return Long.compare(a.lastModified(), b.lastModified()); }
				});


				for (File f : files)
				{
					if (f.isDirectory())
					{
						String path = f.getAbsolutePath();
						// A folder's name is the text after the last slash. Folders are never
						// viewable and are typed TYPE_FOLDER.
						LockItem lockItem = new LockItem(path, false, path.substring(path.lastIndexOf("/") + 1, path.length()), false, AppPaths.TYPE_FOLDER);
						foldersList.add(lockItem);
					}
				}
				if (newestFirst && !foldersList.isEmpty())
				{
					Collections.reverse(foldersList);
				}

				for (File f : files)
				{
					if (!f.isDirectory())
					{
						String path = f.getAbsolutePath();
						String name = f.getName();
						// Extensions not matched below keep TYPE_IMAGE but stay not viewable.
						int mediaType = AppPaths.TYPE_IMAGE;
						boolean isViewable = false;
						// The type comes from the extension after the last dot, in any case.
						String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
						if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif"))
						{
							// onItemClick opens viewable items, and only plain folders are navigated into.
							isViewable = true;
							mediaType = AppPaths.TYPE_IMAGE;
						} else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("wmv") || ext.equals("mkv"))
						{
							isViewable = true;
							mediaType = AppPaths.TYPE_VIDEO;
						} else if (ext.equals("txt"))
						{
							isViewable = true;
							mediaType = AppPaths.TYPE_TEXT;
						}
						LockItem lockItem = new LockItem(path, true, name, isViewable, mediaType);
						imagesList.add(lockItem);
					}
				}
				if (newestFirst && !imagesList.isEmpty())
				{
					Collections.reverse(imagesList);
				}


				// foldersFirst only decides which group leads; each group keeps its own date
				// order.
				if (foldersFirst)
				{
					allFiles.addAll(foldersList);
					allFiles.addAll(imagesList);
				} else
				{
					allFiles.addAll(imagesList);
					allFiles.addAll(foldersList);
				}
				return allFiles;
			}
			
			
			@Override
			protected void onPreExecute() 
			{
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText("Loading data...");
				emptyText.setTypeface(AppUtils.typeface);



				// A missing rootPath, or one shorter than 5 characters, falls back to the locker
				// root inside the app's files directory.
				if(AppPaths.rootPath == null || AppPaths.rootPath.length() < 5)
				{
					AppPaths.rootPath = getFilesDir()+"/"+lockerFolderName;
				}

				// The app lock button is shown only while the locker root itself is listed.
				if(new File(AppPaths.rootPath).getName().equals(lockerFolderName))
				{
					appLockButton.setVisibility(View.VISIBLE);
				}
				else
				{
					appLockButton.setVisibility(View.GONE);
				}
				super.onPreExecute();
			};
			
			@Override
			protected Void doInBackground(Void... arg0)
			{
				// shownFiles is reassigned to a new list here, on the background thread; the
				// adapter made in onPostExecute wraps this new list.
				shownFiles = listFolder(AppPaths.rootPath);
				allFiles.clear();

				for(LockItem item : shownFiles)
				{
					allFiles.add(item);
				}


				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				if(gridMode)
				{
					// The static row layout is set before the adapter is constructed, to match the
					// current view mode.
					FileGridAdapter.layoutRes = R.layout.raw_item_grid;
					adapter = new FileGridAdapter(RenleVioMainActivity.this, shownFiles, false);
					gridView.setVisibility(View.VISIBLE);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(RenleVioMainActivity.this);
					gridView.setOnItemLongClickListener(RenleVioMainActivity.this);
					// The enter animation plays only after stepping into a folder, not on the
					// first load or after going back.
					if(inFolder)
					{
						Animation anim = AnimationUtils.loadAnimation(instance, R.anim.activitychange);
						gridView.startAnimation(anim);
					}
				}
				else
				{
					FileGridAdapter.layoutRes = R.layout.raw_item_list;
					adapter = new FileGridAdapter(RenleVioMainActivity.this, shownFiles, false);
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(RenleVioMainActivity.this);
					listView.setOnItemLongClickListener(RenleVioMainActivity.this);
					if(inFolder)
					{
						Animation anim = AnimationUtils.loadAnimation(instance, R.anim.activitychange);
						listView.startAnimation(anim);
					}
				}
				// When nothing is listed, the loading text is replaced with the add-files hint.
				if( shownFiles.size() >0)
				{
					emptyText.setVisibility(View.GONE);
				}
				else
				{
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getResources().getString(R.string.add_files_string));
				}
				super.onPostExecute(result);
			}
			
		}.execute();
		
	}

	public void showMessage(String message)
	{
		// Delays the toast by one second. new Handler() binds to the calling thread's Looper, so
		// this must be called from a thread that has one, such as the UI thread.
		new Handler().postDelayed(new ShowToastRunnable(message), 1000);
	}
	
	
	private void showEmptyState()
	{
		// Only shows the hint when the adapter is empty and never hides it. adapter must already
		// have been created by loadFiles or a view-mode click.
		if(adapter.getCount() <1)
		{
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getResources().getString(R.string.add_files_string));
		}
	}
	
	private void exitEditMode()
	{
		// Restores the normal status bar colour that enterEditMode replaced, on Lollipop and
		// later.
		if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
		}
		editMode = false;
		// Hides the selection controls and drops every selected item before the adapter redraws.
		adapter.setSelectionVisibility(View.GONE);
		adapter.clearSelections();
		adapter.notifyDataSetChanged();
		addButtonContainer.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaleup_and_come);
		addButton.startAnimation(animation);
		if(appLockButton.getVisibility() == View.VISIBLE)
		appLockButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaleup_and_come));
		
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rev_header_animation);
		// The edit header is hidden only when its exit animation ends, so the animation stays
		// visible.
		animation2.setAnimationListener(new AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation arg0)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				headerEditLayout.setVisibility(View.GONE);
			}
		});
		headerEditLayout.startAnimation(animation2);
		headerLayout.setVisibility(View.VISIBLE);
		headerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rev_header_edit_animation));
	}
	
	@Override
	public void onBackPressed()
	{
		// While in edit mode, back only leaves edit mode and does not navigate.
		if(editMode)
		{
			exitEditMode();
		}
		else
		{

			File lockerFolder = new File(AppPaths.rootPath);
			String folderName  = lockerFolder.getName().toString().trim();
			// Any folder whose name does not match the locker root, ignoring case, is a subfolder,
			// so back climbs to its parent.
			if (!(folderName.equalsIgnoreCase(lockerFolderName))) {
				AppPaths.rootPath = new File(AppPaths.rootPath).getParent();
				inFolder = false;
				Animation animation = AnimationUtils.loadAnimation(instance, R.anim.exit);
				animation.setAnimationListener(new ReloadAfterAnimation());
				// A non-empty listing animates out and reloads when the animation ends, via
				// ReloadAfterAnimation. An empty listing has nothing to animate and reloads at
				// once.
				if (shownFiles.size() > 0) {
					if (gridMode) {
						gridView.startAnimation(animation);
					} else {
						listView.startAnimation(animation);
					}
				} else {
					loadFiles();
				}
			}
			else
			{
				handleBackExit();
			}
		}
	}
	
	private void handleBackExit()
	{
		// The second back press within the 2-second window opens MideRelActivity, then finishes
		// this screen through the default back handling.
		if(backPressedOnce)
		{
			startActivity(new Intent(getApplicationContext(), MideRelActivity.class));
			super.onBackPressed();
		}
		else
		{
			backPressedOnce = true;
			Toast.makeText(this, "back twice to exit", Toast.LENGTH_SHORT).show();
			// After 2000 ms the flag clears, so a later press starts the two-press sequence again.
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					backPressedOnce = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * Used by onBackPressed to reload the parent folder's listing only after the exit animation
	 * finishes.
	 */
	class ReloadAfterAnimation implements AnimationListener
	{

		@Override
		public void onAnimationEnd(Animation animation)
		{
			loadFiles();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			
		}
		
	}
	
	RadioGroup.OnCheckedChangeListener sortListener = new SortChangeListener();
	
	/**
	 * Shared by both radio groups. checkedId tells whether the date order or the grouping changed,
	 * and the other setting keeps its value.
	 */
	class SortChangeListener implements RadioGroup.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (checkedId)
			{
			case R.id.radioOld:
				newestFirst = false;
				break;
			case R.id.radioNew:
				newestFirst = true;
				break;
			case R.id.radioFiles:
				foldersFirst = false;
				break;
			case R.id.radioFolders:
				foldersFirst = true;
				break;

			default:
				break;
			}
			
			
			// Despite the names, imagesList collects the items that are not viewable, folders
			// among them, and foldersList collects the viewable ones.
			ArrayList<LockItem> imagesList = new ArrayList<LockItem>();
			ArrayList<LockItem> foldersList = new ArrayList<LockItem>();
			for(LockItem item : shownFiles)
			{
				// Items are split by the viewable flag, that is viewable content versus folders,
				// reusing the already loaded list rather than re-reading the disk.
				if(item.viewable)
				{
					foldersList.add(item);
				}
				else
				{
					imagesList.add(item);
				}
			}
			// Only a date choice reverses the groups, and the reversal relies on the list being in
			// the other date order. For example, a group a, b, c listed oldest first becomes c, b,
			// a.
			if(checkedId == R.id.radioNew || checkedId == R.id.radioOld)
			{
				if(!imagesList.isEmpty())
				{
					Collections.reverse(imagesList);
				}
				if(!foldersList.isEmpty())
				{
					Collections.reverse(foldersList);
				}
			}

			
			
			shownFiles.clear();
			// With foldersFirst, the group that is not viewable, which holds the folders, goes
			// first.
			if(foldersFirst)
			{
				shownFiles.addAll(imagesList);
				shownFiles.addAll(foldersList);
			}
			else
			{
				shownFiles.addAll(foldersList);
				shownFiles.addAll(imagesList);
			}
			
			if(gridMode)
				gridView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
			else
				listView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
			
			adapter.notifyDataSetChanged();
			// commit writes the preferences synchronously, so the choice survives even if the
			// activity ends right after.
			prefsEditor.putBoolean("isNewFirst", newestFirst);
			prefsEditor.putBoolean("foldersFirst", foldersFirst);
			prefsEditor.commit();
			
			
			// The popup closes after any single change.
			sortPopup.dismiss();
		}
		
	}
	
	
	private void showSortPopup()
	{
		// A new popup is built on every open, so it always reflects the current newestFirst and
		// foldersFirst.
		sortPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.sort_popup, null);
		RadioButton newR = (RadioButton) view.findViewById(R.id.radioNew);
		RadioButton  oldR = (RadioButton) view.findViewById(R.id.radioOld);
		RadioButton  foldersR = (RadioButton) view.findViewById(R.id.radioFolders);
		RadioButton  filesR = (RadioButton) view.findViewById(R.id.radioFiles);
		// The radio buttons are checked before the listeners are attached below, so restoring the
		// current state does not trigger a re-sort.
		if(newestFirst)
			newR.setChecked(true);
		else
			oldR.setChecked(true);
		
		if(foldersFirst)
			foldersR.setChecked(true);
		else
			filesR.setChecked(true);
		
		
		RadioGroup radioGroup1 = (RadioGroup) view.findViewById(R.id.radioGroup1);
		RadioGroup radioGroup2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
		radioGroup1.setOnCheckedChangeListener(sortListener);
		radioGroup2.setOnCheckedChangeListener(sortListener);
		sortPopup.setContentView(view);
		sortPopup.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup dismiss it.
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.setOutsideTouchable(true);
		sortPopup.setFocusable(true);
		sortPopup.setWidth((int)AppUtils.dpToPx(150, this));
		// The popup drops below the sort button, shifted 10 pixels right and raised by 50dp.
		sortPopup.showAsDropDown(findViewById(R.id.rlSort),10,-(int)AppUtils.dpToPx(50, this));
	}

	/**
	 * Public entry points that act on the item at the given position in shownFiles. The index must
	 * be valid for the current list.
	 */
	public void restoreItem(int index)
	{
		new RestoreTask(shownFiles.get(index)).execute();
	}

	public void deleteItem(int index)
	{
		new DeleteTask(shownFiles.get(index)).execute();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.grid_style:
			{
				// The flag is saved under "isGrid" so that onCreate restores the mode. Both static
				// adapter settings are reset before a new adapter is built for the grid.
				gridMode = true;
				prefsEditor.putBoolean("isGrid", true);
				prefsEditor.commit();
				FileGridAdapter.layoutRes = R.layout.raw_item_grid;
				FileGridAdapter.viewsReady = false;
				listStyleButton.setVisibility(View.VISIBLE);
				gridStyleButton.setVisibility(View.GONE);
				adapter = new FileGridAdapter(this, shownFiles, false);
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			}
			case R.id.list_style:
			{
				// Mirror of the grid case: it saves list mode, swaps the style buttons and shows
				// the list with a fresh adapter.
				gridMode = false;
				prefsEditor.putBoolean("isGrid", false);
				prefsEditor.commit();
				FileGridAdapter.layoutRes = R.layout.raw_item_list;
				FileGridAdapter.viewsReady = false;
				listStyleButton.setVisibility(View.GONE);
				gridStyleButton.setVisibility(View.VISIBLE);
				adapter = new FileGridAdapter(this, shownFiles, false);
				listView.setAdapter(adapter);
				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				break;
			}
			case R.id.add_btn:
				// Request code 98794 is handled in onActivityResult, which reloads the listing on
				// success.
				startActivityForResult(new Intent(getApplicationContext(), RenleVioImportActivity.class), 98794);
				break;
			case R.id.btn_applock:
				Intent int2 = new Intent(instance, RenleVioListApplicationActivity.class);
				 startActivity(int2);
				break;
			case R.id.rlSort:
				showSortPopup();
				break;
			case R.id.rlCalc:
				// This screen finishes before the calculator starts, with a shrink and grow
				// transition.
				finish();
				startActivity(new Intent(instance, MideRelActivity.class));
				overridePendingTransition(R.anim.shrink_to_middle,R.anim.grow_from_middle);
				break;
			case R.id.rlSetting:
				startActivity(new Intent(getApplicationContext(), RenleVioSettingActivity.class));
				overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
				break;
			case R.id.rlCancel:
				exitEditMode();
				break;
				case R.id.rlRestore:
				{
					// The default restore target is a folder named after the app on primary
					// external storage.
					if(AppPaths.restorePath == null)
					{
						AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
					}

					ArrayList<String> dirNames = new ArrayList<String>();
					ArrayList<String> dirPaths = new ArrayList<String>();

					dirNames.add("Calculator folder (internal memory)");
					dirPaths.add(AppPaths.restorePath);

					// The second entry of getExternalFilesDirs is the removable card's app folder.
					// For example, /storage/CARD/Android/data/<package>/files/Calculator becomes
					// /storage/CARD/Calculator once the app-specific part is removed. It is
					// offered only if the package name no longer appears in the path.
					File[] extDirs = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Calculator");
					if (extDirs != null)
					{
						if (extDirs.length > 1)
						{
							String dirPath = new File(extDirs[1], "").getAbsolutePath();
							dirPath = dirPath.replace("/Android/data/" + getPackageName() + "/files", "");

							if (!dirPath.contains(getPackageName()))
							{
								dirNames.add("Calculator folder (external sdcard)");
								dirPaths.add(dirPath);
							}
						}

					}

					Dialog pickerDialog = new Dialog(this, R.style.CustomDialogTheme);
					View view = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
					TextView title = (TextView) view.findViewById(R.id.textView1);
					title.setTypeface(AppUtils.typeface);
					ListView lv = (ListView) view.findViewById(R.id.lvDirs);
					PathAdapter pathAdapter = new PathAdapter(dirNames, dirPaths, getApplicationContext());
					lv.setAdapter(pathAdapter);
					// dirPaths is indexed in step with dirNames, so a clicked row's position picks
					// the matching path.
					lv.setOnItemClickListener(new RestoreTargetListener(pickerDialog, dirPaths));

					pickerDialog.setContentView(view);
					pickerDialog.show();

					break;
				}

			case R.id.rlMove:
			{
				// Moving needs at least one selected item; the chosen paths go to the move screen
				// under request code 9510.
				ArrayList<String> selectedFilepaths = adapter.getSelectedPaths();
				if(selectedFilepaths.size() > 0)
				{
					Intent intent4 = new Intent(getApplicationContext(), RenleVioMoveFileActivity.class);
					intent4.putExtra("filePaths", selectedFilepaths);
					startActivityForResult(intent4, 9510);
				}
				else
					showMessage("Select atleast one item");
				break;
			}
			case R.id.rlInfo:

				LockerDialogs.showUninstallWarningDialog(RenleVioMainActivity.this, prefsEditor);

				break;
			
			case R.id.rlDelete:
			{
				final Dialog deleteDialog  = new Dialog(RenleVioMainActivity.this, R.style.CustomDialogTheme);
				View view = getLayoutInflater().inflate(R.layout.delete_dialog, null);
				TextView textView = (TextView) view.findViewById(R.id.textView1);
				textView.setTypeface(AppUtils.typeface);
				TextView dialogTextView = (TextView) view.findViewById(R.id.tv_dialogText);
				dialogTextView.setTypeface(AppUtils.typeface);
				deleteDialog.setContentView(view);
				// Confirm deletes the adapter's current selection; cancel only closes the dialog.
				view.findViewById(R.id.rlConfirm).setOnClickListener(new DeleteConfirmListener(deleteDialog));
				view.findViewById(R.id.rlCancel).setOnClickListener(new CancelClickListener(deleteDialog));
				deleteDialog.show();
				break;
			}

		}
	}



	class CancelClickListener implements View.OnClickListener
	{
		private final Dialog deleteDialog;

		CancelClickListener(Dialog deleteDialog)
		{
			this.deleteDialog = deleteDialog;
		}

		@Override
		public void onClick(View v)
		{

			deleteDialog.dismiss();
		}
	}

	/**
	 * Handles a click in the restore-target picker: it stores the chosen folder globally, then
	 * unhides the selected items into it.
	 */
	class RestoreTargetListener implements OnItemClickListener
	{
		private final Dialog chooseTargetDialog;
		private final ArrayList targetPaths;

		RestoreTargetListener(Dialog chooseTargetDialog, ArrayList paths) {
			this.chooseTargetDialog = chooseTargetDialog;
			this.targetPaths = paths;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			chooseTargetDialog.dismiss();
			// UnhideTask builds every destination path from this global value, and its
			// onPostExecute resets the value to the default.
			AppPaths.restorePath = (String) targetPaths.get(position);


			ArrayList<LockItem> selectedItems = adapter.getSelectedItems();

			if(selectedItems.size() < 1)
			{
				ToastUtil.showToast(RenleVioMainActivity.this,"No items selected to restore");
			}
			else
			{

				if (AppPaths.restorePath == null) {
					AppPaths.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
				}

				File restoreDir = new File(AppPaths.restorePath);
				// The target folder is created ahead of time so that moves into it have a parent
				// directory.
				if (!restoreDir.exists()) {
					restoreDir.mkdirs();
				}

				new UnhideTask(selectedItems).execute();
			}
		}
	}

	class DeleteConfirmListener implements View.OnClickListener
	{
		private final Dialog deleteDialog;

		DeleteConfirmListener(Dialog deleteDialog)
		{
			this.deleteDialog = deleteDialog;
		}

		@Override
		public void onClick(View v)
		{

			// The selection is read before the dialog is dismissed; an empty selection only shows
			// a toast.
			ArrayList<LockItem> selectedItems = adapter.getSelectedItems();
			deleteDialog.dismiss();
			if(selectedItems.size() < 1)
			{
				ToastUtil.showToast(RenleVioMainActivity.this,"No items selected to delete");
			}
			else
			{
				new MultiDeleteTask(selectedItems).execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results neither reload nor touch the lists.
		if(resultCode != RESULT_OK)
			return;
		switch (requestCode)
		{
		case 98794:
		{
			// The rate prompt is shown while "addCount" is below 2; the warning dialog counts it.
			if(prefs.getInt("addCount", 0) < 2)
			{
				showRatePrompt();
				
			}

			
			// rateCount counts successful imports. The rate dialog appears when the stored count
			// is 5 or 8 before the increment, that is on the sixth and ninth import, unless
			// "neverRate" is set.
			int appInstallNumber = prefs.getInt("rateCount", 0);
	    	boolean neverShow = prefs.getBoolean("neverRate", false);
	    	
	    	if((appInstallNumber == 5 || prefs.getInt("rateCount", 0) == 8) && !neverShow)
	    	{
				LockerDialogs.showRateDialog(instance,prefs);
				
	    	}
	    	
	    	prefsEditor.putInt("rateCount", appInstallNumber+1);
	    	prefsEditor.commit();
			
			// Both lists are emptied here and refilled by loadFiles after the switch.
			shownFiles.clear();
			allFiles.clear();
			showMessage("File Added");
			break;
		}
			// Request 423 is the note viewer returning OK; the listing simply reloads.
			case 423:
			{
				shownFiles.clear();
				allFiles.clear();
				break;
			}
		case 9510:
		{
			// After a move, edit mode ends before the reload so the selection state does not
			// linger.
			exitEditMode();
			shownFiles.clear();
			allFiles.clear();
			showMessage( "File(s) Moved");
			
			break;
		}
		// Unknown request codes return early, without reloading.
		default:
			return;
		}
		loadFiles();
	}

	public void removeDeleted(LockItem item)
	{
		// Must run on the UI thread, because it edits the adapter's list and redraws it.
		shownFiles.remove(item);
		adapter.notifyDataSetChanged();
		showMessage("File Deleted");
	}
	
	public void removeExported(LockItem item)
	{
		shownFiles.remove(item);
		adapter.notifyDataSetChanged();
		showMessage("File Exported");
	}

	public void addIntruderSelfie(String path)
	{
		// Inserted at the top as a folder-type item whose path is the given path.
		shownFiles.add(0,new LockItem(path, false, "IntruderSelfie",false,AppPaths.TYPE_FOLDER));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Switches the header to the selection toolbar, hides the add and app lock buttons with
	 * animations, and turns on selection in the adapter.
	 */
	private void enterEditMode(int index)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.toolbar_color_selected_dark));
		}
		
		headerEditLayout.setVisibility(View.VISIBLE);
		addButton.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaledown_and_go));
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btn_scaledown_and_go);
		// The app lock button is animated only while it is visible, which is only at the locker
		// root.
		if(appLockButton.getVisibility() == View.VISIBLE)
		appLockButton.startAnimation(animation);
		
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.header_animation);
		animation2.setAnimationListener(new AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation arg0)
			{
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			
			}
			
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				// The normal header and add button are hidden only once the header animation ends.
				headerLayout.setVisibility(View.GONE);
				addButtonContainer.setVisibility(View.GONE);
				
			}
		});
		headerLayout.startAnimation(animation2);
		headerEditLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.header_edit_animation));
		
		adapter.setSelectionVisibility(View.VISIBLE);
		// A negative index enters edit mode with nothing preselected; otherwise the long-pressed
		// position starts selected.
		if(index >= 0)
		adapter.selectItem(index);
		adapter.notifyDataSetChanged();
		
		editMode = true;
	}

	AdManager adManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		
		// Keeps the screen on while this activity exists; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults on a first run are list view, oldest first and folders first.
		gridMode = prefs.getBoolean("isGrid", false);
		newestFirst = prefs.getBoolean("isNewFirst", false);
		foldersFirst = prefs.getBoolean("foldersFirst", true);
		prefsEditor = prefs.edit();
		instance = this;
		
		RelativeLayout rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
		
		nightModeView = findViewById(R.id.viewNightMode);
		AppUtils.applyNightModeVisibility(nightModeView);

		
		emptyText = (TextView) findViewById(R.id.textView2);
		emptyText.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(AppUtils.typeface);
		TextView rlSortText = (TextView) findViewById(R.id.textView3);
		rlSortText.setTypeface(AppUtils.typeface);


		
		
		appUseCount = prefs.getInt("appUse", 0);
		// The hint dialog appears one second after creation while "showHinttNew" is unset or true,
		// or when the stored use count is exactly 10 and "forgetHintNew" is not set.
		if(prefs.getBoolean("showHinttNew", true) || (!prefs.getBoolean("forgetHintNew", false) && appUseCount == 10))
		new Handler().postDelayed(new ShowHintRunnable(), 1000);


		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// Clears the adapter's static ready flag before any adapter is built for this instance.
		FileGridAdapter.viewsReady = false;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The screen size is stored in static fields on AppPaths.
		AppPaths.screenHeight = displaymetrics.heightPixels;
		AppPaths.screenWidth = displaymetrics.widthPixels;
		headerLayout = (RelativeLayout) findViewById(R.id.header);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));
		addButtonContainer = (RelativeLayout) findViewById(R.id.rl_addBtn);
		
		headerEditLayout = (RelativeLayout) findViewById(R.id.header_edit);

		
		// rootPath is static, so a new instance keeps the folder last visited; it defaults to the
		// locker root only when null.
		if(AppPaths.rootPath == null)
		{
			AppPaths.rootPath = getFilesDir()+"/"+lockerFolderName;
		}
		
		File appRootfolder = new File(AppPaths.rootPath);
		if(!appRootfolder.exists())
		{
			appRootfolder.mkdirs();
		}


		addButton = (ImageButton) findViewById(R.id.add_btn);
		addButton.setOnClickListener(this);
		gridStyleButton = (FrameLayout) findViewById(R.id.grid_style);
		gridStyleButton.setOnClickListener(this);
		listStyleButton = (FrameLayout) findViewById(R.id.list_style);
		listStyleButton.setOnClickListener(this);
		findViewById(R.id.rlCalc).setOnClickListener(this);
		findViewById(R.id.rlSetting).setOnClickListener(this);
		findViewById(R.id.rlSort).setOnClickListener(this);
		findViewById(R.id.rlCancel).setOnClickListener(this);
		findViewById(R.id.rlRestore).setOnClickListener(this);
		findViewById(R.id.rlMove).setOnClickListener(this);
		findViewById(R.id.rlDelete).setOnClickListener(this);
		findViewById(R.id.rlInfo).setOnClickListener(this);
		appLockButton = (ImageButton) findViewById(R.id.btn_applock);
		appLockButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView1);
		// The list view gets its long-click listener only in loadFiles, once an adapter is
		// attached.
		listView.setOnItemClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		
		// Only the button that switches to the other mode is shown.
		gridStyleButton.setVisibility(gridMode ? View.GONE : View.VISIBLE);
		listStyleButton.setVisibility(gridMode ? View.VISIBLE : View.GONE);

		// Loading is asynchronous, so onCreate returns before the listing is ready.
		loadFiles();

			// When the "isNew" preference is set, the intruder screen opens on top of this one.
			if(prefs.getBoolean("isNew", false)){
				Intent int1 = new Intent(getApplicationContext(), RenleVioAppIntruderActivity.class);
				startActivity(int1);
			}

		try {
			// Face-down detection is wired only when the "faceDown" preference is on. It uses the
			// first accelerometer, and failures such as a missing sensor are swallowed.
			if (prefs.getBoolean("faceDown", false)) {

				faceDownAction = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);


			}
		} catch (Exception ignored) {
		}


		// A banner ad is loaded into adContainer through AdManager.
		adManager = new AdManager();
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		adManager.loadBanner(getApplicationContext(), adContainer,true,com.google.android.gms.ads.AdSize.m);

	}

	@Override
	protected void onDestroy()
	{
		if(prefsEditor != null) {
			// Counts one more use each time the activity is destroyed; the count feeds the hint
			// check in onCreate.
			prefsEditor.putInt("appUse", appUseCount + 1);
			prefsEditor.commit();
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Records the clicked position of the last viewable item opened.
	 */
	static int selectedIndex;

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3)
	{


		try
		{
			// The position indexes shownFiles directly, and any exception here is swallowed.
			LockItem lockItem = shownFiles.get(index);
			// Viewable items open a viewer chosen by media type.
			if(lockItem.viewable)
			{
				selectedIndex = index;
				if(lockItem.type == AppPaths.TYPE_TEXT)
				{
					Intent intent = new Intent(getApplicationContext(), RenleVioViewNoteActivity.class);
					intent.putExtra("filePath", lockItem.path);
					// The note viewer is started for a result with code 423, so an OK return
					// reloads the listing.
					startActivityForResult(intent, 423);
				}
				else if(lockItem.type == AppPaths.TYPE_IMAGE)
				{
					Intent intent = new Intent(getApplicationContext(), RenleVioViewImageActivity.class);
					// The image viewer receives only the file name, not its path.
					intent.putExtra("name", lockItem.name);
					startActivity(intent);
				}
				else if(lockItem.type == AppPaths.TYPE_VIDEO)
				{
					Intent intent = new Intent(getApplicationContext(), RenleVioVideoViewNEWActivity.class);
					intent.putExtra("videoPath", lockItem.path);
					startActivity(intent);
				}
			}
			else if(lockItem.type == AppPaths.TYPE_FOLDER)
			{
				// Navigating into a folder clears the list, points the global root at it, and
				// reloads with the enter animation. Files of other kinds open nothing.
				FileGridAdapter.viewsReady = false;
				shownFiles.clear();
				AppPaths.rootPath =lockItem.path;
				inFolder = true;
				loadFiles();
			}


		} catch (Exception ignored)
		{}

		
	}
	
	class ShowHintRunnable implements Runnable
	{

		@Override
		public void run()
		{
			LockerDialogs.showForgetHintDialog(instance,prefsEditor);
		}
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3)
	{
		// A long press enters edit mode with that item preselected, and returning true consumes
		// the event so no click follows.
		enterEditMode(index);
		
		return true;
	}
	
	class ShowToastRunnable implements Runnable
	{
		private final  String message;

		ShowToastRunnable(String message)
		{
			this.message = message;
		}

		@Override
		public void run()
		{
			Toast.makeText(RenleVioMainActivity.this, message, Toast.LENGTH_LONG).show();
		}
		
	}


	/**
	 * Deletes one item, a file or a whole folder, off the UI thread behind a non-cancelable
	 * progress dialog, then refreshes the listing.
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog progressDialog;
		LockItem lockItem;

		public DeleteTask(LockItem lockItem)
		{
			this.lockItem = lockItem;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(RenleVioMainActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// A folder is emptied first, because File.delete removes only empty directories; the
			// folder itself is deleted on the next line.
			File file = new File(lockItem.path);
			if(file.isDirectory())
			{
				deleteDirectory(file);
			}
			file.delete();
			// The item is removed from shownFiles on the background thread, and the adapter is
			// told in onPostExecute.
			shownFiles.remove(lockItem);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			} catch (Exception ex)
			{
			}

			adapter.notifyDataSetChanged();
			showEmptyState();
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Deletes every selected item and advances a counter per item; shownFiles is updated only
	 * after all deletions finish.
	 */
	class MultiDeleteTask extends AsyncTask<Void, Integer,Void>
	{
		ProgressDialog progressDialog;
		ArrayList<LockItem> selected_items;
		
		public MultiDeleteTask(ArrayList<LockItem> selected_items)
		{
			this.selected_items = selected_items;
		}
		
		@Override
		protected void onPreExecute()
		{


			
			progressDialog = new ProgressDialog(RenleVioMainActivity.this);
			progressDialog.setTitle("Please wait...");
				progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			// The dialog's maximum is the item count, so 4 selected items step the bar through 1
			// to 4.
			progressDialog.setMax(selected_items.size());
			super.onPreExecute();
		};
		
		@Override
		protected Void doInBackground(Void... params)
		{
			int count = 0;
			for(LockItem lockItem : selected_items)
			{
				File file = new File(lockItem.path);
				if(file.isDirectory())
				{
					deleteDirectory(file);
				}
				file.delete();
				count++;
				publishProgress(count);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		};
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			} catch (Exception ex)
			{
			}


			// The deleted items are dropped from the list before edit mode ends and the adapter
			// redraws.
			shownFiles.removeAll(selected_items);
			exitEditMode();
			adapter.notifyDataSetChanged();
			showEmptyState();
			super.onPostExecute(result);
		};
	}


	/**
	 * Moves one locked item, a file or a folder tree, out to AppPaths.restorePath, reporting each
	 * file's copy progress as a percentage.
	 */
	class RestoreTask extends AsyncTask<Void, String, File>
	{
		String mimeType;
		ProgressDialog progressDialog;
		int fileCount;
		LockItem lockItem;

		public RestoreTask(LockItem lockItem)
		{
			this.lockItem = lockItem;
			// Counting runs in the constructor, on the thread that creates the task.
			countFiles(new File(lockItem.path));
		}

		private void countFiles(File folder)
		{
			// fileCount counts files and subfolders alike. A folder holding a.jpg and sub/b.mp4
			// gives 3.
			File[] files = folder.listFiles();
			if(files != null)
			{
				for(int i = 0; i < files.length; i++)
				{
					fileCount++;
					File file = files[i];
					if(file.isDirectory())
					{
						countFiles(file);
					}
				}
			}
		}

		private void restoreFile(File file)
		{
			String filepath = file.getAbsolutePath();
			String name = file.getName().toLowerCase();
			// The extension is the lower-cased text after the last dot. A name without a dot
			// yields the whole name, which matches no type.
			String ext = name.substring(name.lastIndexOf(".") + 1, name.length());

			if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif"))
				mimeType = "image/*";
			else if(ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mkv") || ext.equals("wmv"))
				mimeType = "video/*";
			else if(ext.equals("txt"))
				mimeType = "";
			else
				mimeType = "";
			// The destination replaces the current rootPath in the file's path with restorePath.
			// With rootPath R/Trips and restorePath D, the file R/Trips/x/a.jpg goes to D/x/a.jpg.
			File destinationFile = new File(filepath.replace(AppPaths.rootPath, AppPaths.restorePath));
			if(!destinationFile.getParentFile().exists())
				destinationFile.getParentFile().mkdirs();
			// A rename is tried first. When it fails, for example across storage volumes, the
			// bytes are streamed to the destination instead.
			if(!file.renameTo(destinationFile))
			{
				try (InputStream inputStream = new FileInputStream(file);
					OutputStream outputStream = new FileOutputStream(destinationFile))
				{
					byte[] buf = new byte[1024];
					int len;
					long copiedBytes = 0;
					// The percentage is copied bytes times 100 over the starting size. After 512
					// of 2048 bytes it reports 25.
					int totalBytes = inputStream.available();
					while ((len = inputStream.read(buf)) != -1)
					{
						copiedBytes += len;
						publishProgress((int)(copiedBytes*100/totalBytes) + "");
						outputStream.write(buf, 0, len);
					}
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					// The source is removed after the copy, with FileUtils.forceDelete used if a
					// plain delete fails.
					if(!file.delete())
					{
						FileUtils.forceDelete(file);
					}
					if(mimeType.length() > 2)
					{
						AppUtils.notifyMediaScanner(getApplicationContext(), destinationFile, mimeType);
					}
				}
				catch (Exception e)
				{
					try
					{
						// If the stream copy throws, FileUtils.moveFile is tried. If that fails as
						// well, the failure toast is posted to the UI thread.
						FileUtils.moveFile(file, destinationFile);
						if(mimeType.length() > 2)
						{
							AppUtils.notifyMediaScanner(getApplicationContext(), destinationFile, mimeType);
						}
					}
					catch (IOException e2)
					{
						runOnUiThread(new RestoreFailedRunnable());
					}
				}
			}
		}

		private void restoreDirectory(File folder)
		{
			// Recurses into subfolders and deletes each one after its contents have been moved
			// out.
			for (File file : folder.listFiles())
			{
				if (file.isDirectory())
				{
					restoreDirectory(file);
					file.delete();
				} else
				{
					restoreFile(file);
				}
			}
		}

		@Override
		protected File doInBackground(Void... params)
		{
			File file = new File(lockItem.path);
			if(!file.isDirectory())
			{
				restoreFile(file);
			}
			else
			{
				// A folder is descended into only if it has entries; it is then deleted itself.
				if(file.list().length > 0)
				{
					restoreDirectory(file);
				}
				file.delete();
			}
			// Removed from shownFiles on the background thread, before onPostExecute refreshes the
			// adapter.
			shownFiles.remove(lockItem);
			return file;
		}

		@Override
		protected void onPostExecute(File result)
		{
			try
			{
				// restorePath goes back to the default folder after every restore, so a chosen
				// target applies only once.
				AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			} catch (Exception ex)
			{
			}

			adapter.notifyDataSetChanged();
			showEmptyState();
			Toast.makeText(RenleVioMainActivity.this, "File restored", Toast.LENGTH_SHORT).show();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			// Progress arrives as a percentage string and is parsed back to an int;
			// ProgressDialog's default maximum is 100.
			progressDialog.setProgress(Integer.parseInt(values[0]));
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute()
		{
			// A Material light alert theme is used on Lollipop and later.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				progressDialog = new ProgressDialog(RenleVioMainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
			else
				progressDialog = new ProgressDialog(RenleVioMainActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Restoring ...");
			progressDialog.setMessage("please do not press home button or Lock the screen.");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

		class RestoreFailedRunnable implements Runnable
		{
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), "Exception,File Export Failed..", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Moves all selected items to AppPaths.restorePath behind a custom dialog that shows the item
	 * number and a per-file percentage.
	 */
	class UnhideTask extends AsyncTask<Void, Integer,Void>
	{

		ProgressDialog progressDialog;
		NumberProgressBar progressBar;
		ArrayList<LockItem> selected_items;
		TextView countView;
		/**
		 * processed starts at 1, so the label reads "1/total" for the first item. lastProgress -1
		 * lets the first value, 0, through.
		 */
		int total,processed = 1,lastProgress = -1;
		String mimeType;
		
		
		public UnhideTask(ArrayList<LockItem> selected_items)
		{
			this.selected_items = selected_items;
		}
		
		
		private void unhideDirectory(File folder_path)
		{

			File[] files = folder_path.listFiles();

			for (File file : files)
			{

				if (file.isDirectory())
				{
					unhideDirectory(file);
					file.delete();
				} else
				{
					// Each file inside a folder resets the bar to 0 before its own copy progress
					// starts.
					lastProgress = -1;
					publishProgress(0);
					unhideFile(file);
				}
			}
		}
		
		private void unhideFile(File file)
		{
			String name = file.getName().toLowerCase();
			String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
			
			String filepath = file.getAbsolutePath();
			if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif"))
				mimeType = "image/*";
			else if(ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mkv") || ext.equals("wmv"))
				mimeType = "video/*";
			else if(ext.equals("txt"))
				mimeType = "";
			else
				mimeType = "";
			// The destination mapping matches RestoreTask: the current rootPath in the path is
			// replaced with restorePath.
			File destinationFile = new File(filepath.replace(AppPaths.rootPath, AppPaths.restorePath));
			if(!destinationFile.getParentFile().exists())
				destinationFile.getParentFile().mkdirs();
			if(!file.renameTo(destinationFile))
			{
				try (InputStream inputStream = new FileInputStream(file);
					OutputStream outputStream = new FileOutputStream(destinationFile))
				{
					byte[] buf = new byte[1024];
					 int len;
					 long copiedBytes = 0;
					   int totalBytes = inputStream.available();
					   while ((len = inputStream.read(buf)) != -1)
					   {
						  copiedBytes += len;
						  publishProgress((int)(copiedBytes*100/totalBytes));
					      outputStream.write(buf, 0, len);
					   }
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					if(!file.delete())
					{
						FileUtils.forceDelete(file);
					}
					if(mimeType.length() > 2)
					{
						AppUtils.notifyMediaScanner(getApplicationContext(), destinationFile, mimeType);
					}
				}
				catch (Exception e)
				{
					try
					{
						FileUtils.moveFile(file, destinationFile);
						if(mimeType.length() > 2)
						{
							AppUtils.notifyMediaScanner(getApplicationContext(), destinationFile, mimeType);
						}
					}
					catch (IOException e2)
					{
						runOnUiThread(new FailureToastRunnable());

					}
				}
				
			}
			
		}
		
		class FailureToastRunnable implements Runnable
		{

			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), "Exception,File Export Failed..", Toast.LENGTH_LONG).show();

			}
		}
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(RenleVioMainActivity.this);
			View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
			 progressDialog.show();
			  // The custom layout is set after show, and the widgets are then looked up in that
			  // inflated view.
			  progressDialog.setContentView(view);
			   progressDialog.setCancelable(false);
			progressBar = (NumberProgressBar) view.findViewById(R.id.progressBar1);
			TextView textView = (TextView) view.findViewById(R.id.textView2);
			((TextView) view.findViewById(R.id.tvTitle)).setText("Unhiding..");
			countView = (TextView)view.findViewById(R.id.tvCount);
			// total counts the selected items, not the files inside selected folders.
			total = selected_items.size();
			countView.setText("1/"+total);
			countView.setTypeface(AppUtils.typeface);
			textView.setTypeface(AppUtils.typeface);
				textView.startAnimation(AnimationUtils.loadAnimation(RenleVioMainActivity.this, R.anim.textslidedown));
			super.onPreExecute();
		};
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			for(LockItem lockItem : selected_items)
			{
				File lockFile = new File(lockItem.path);
				// The item label updates on the UI thread before each item is processed.
				runOnUiThread(new ProgressTextRunnable(lockFile));
				if(!lockFile.isDirectory())
				{
					unhideFile(lockFile);

				}
				else
				{
					if(lockFile.list().length > 0)
					{
						unhideDirectory(lockFile);
					}
					lockFile.delete();
				}

				// After each item, the bar is reset to 0 and the counter moves on to the next item
				// number.
				lastProgress = -1;
				publishProgress(0);
				processed++;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// The bar only moves forward. With lastProgress at 40, a value of 35 is ignored, while
			// 0 after a reset to -1 is shown.
			if(values[0] - lastProgress > 0)
			{
				progressBar.setProgress(values[0]);
				lastProgress = values[0];
			}
			super.onProgressUpdate(values);
		}
		
		class ProgressTextRunnable implements Runnable
		{

			 private final  File lockFile;

			ProgressTextRunnable(File lockFile)
			{
				this.lockFile = lockFile;
			}

			@Override
			public void run()
			{
				if(lockFile.isDirectory())
				{
					countView.setText(processed+"/"+total+"\n(directory)");
				}
				else
				{
					countView.setText(processed+"/"+total);
				}
				
			}
			
		}
		
		@Override
		protected void onPostExecute(Void result)
		{

			try
			{
				// restorePath is reset to its default even when no target folder was chosen for
				// this run.
				AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name);
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			} catch (Exception ex)
			{
			}

			shownFiles.removeAll(selected_items);
			adapter.notifyDataSetChanged();
			showEmptyState();
			// onBackPressed leaves edit mode if it is on; otherwise it climbs a folder or starts
			// the two-press exit.
			onBackPressed();
			Toast.makeText(RenleVioMainActivity.this, "Files are restored", Toast.LENGTH_SHORT).show();

			super.onPostExecute(result);
		};
		
	}
	
	/**
	 * Recursively empties pathDir but leaves pathDir itself, which every caller deletes
	 * afterwards.
	 */
	private void deleteDirectory(File pathDir)
	{
		for(File file : pathDir.listFiles())
		{
			if(file.isDirectory())
				deleteDirectory(file);
			file.delete();
		}
		
	}


	/**
	 * Runs once on the Timer thread, one second after onStop, and closes the vault when it is
	 * left.
	 */
	class AppGuardTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{

				// A ringing phone, or another package in the foreground, finishes this activity.
				if(AppUtils.isPhoneRinging(telephonyManager))
				{
					finish();
				}
				else if(!AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName()))
				{
					finish();
				}
				// A screen that is off also finishes this activity and brings the calculator
				// forward with FLAG_ACTIVITY_CLEAR_TOP.
				if (!AppUtils.isScreenOn(powerManager))
				{
					finish();
					Intent int1 = new Intent(getApplicationContext(), MideRelActivity.class);
					int1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(int1);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Night mode is reapplied on every resume, so a change made in settings shows on return.
		if (nightModeView != null)
			AppUtils.applyNightModeVisibility(nightModeView);

		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			// sensorManager is set only when face-down detection was enabled in onCreate, so the
			// listener is re-registered only then.
			if (sensorManager != null)
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception ignored) {
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		try

		{
			// The sensor listener is dropped while the activity is not visible and re-registered
			// in onResume.
			if (sensorManager != null)
				sensorManager.unregisterListener(sensorListener);
		} catch (Exception ignored) {
		}


		// Any pending guard is cancelled and a new one is scheduled one second after each stop.
		if(telephonyManager != null)
		{

			TimerTask timerTask = new AppGuardTask();
			// A fresh Timer is made on each stop; the previous one's thread is cancelled first.
			if(exitTimer != null)
				exitTimer.cancel();
			exitTimer = new Timer();
			exitTimer.schedule(timerTask, 1000);

		}
	}

	/**
	 * Despite the name, this posts the uninstall warning dialog two seconds later;
	 * onActivityResult calls it while "addCount" is below 2.
	 */
	void showRatePrompt()
	{
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				LockerDialogs.showUninstallWarningDialog(RenleVioMainActivity.this,prefsEditor);
			}
		}, 2000);
	}
}
