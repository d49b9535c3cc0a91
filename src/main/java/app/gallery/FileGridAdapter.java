/*
 * Backs a list or grid of locker items (folders, images, videos, text files): each row shows a
 * thumbnail loaded by type, a truncated name, a selection toggle and an optional popup menu.
 * Selection state lives on each LockItem's selected flag, so listeners, getView and the selection
 * getters all read and write the same shared list. The popup menu offers share, rename, move,
 * delete and restore. Delete, restore and move are handed back to the hosting activity by
 * position. Sharing copies the file into a hidden folder on a background task, schedules a
 * cache-cleanup service and opens the system share chooser.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import app.storage.config.AppPaths;

import renlevio.galleryvault.calculatorvault.RenleVioClearCacheService;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMoveFileActivity;
import renlevio.galleryvault.calculatorvault.LockItem;
import renlevio.galleryvault.calculatorvault.R;

import miderel.applock.AppUtils;
import miderel.applock.ToastUtil;

import ui.adapter.PathAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class FileGridAdapter extends BaseAdapter {
	
	Activity activity;
	/**
	 * Holds the caller's list itself rather than a copy, so changes the activity makes to that
	 * list show up here after notifyDataSetChanged.
	 */
	ArrayList<LockItem> items = new ArrayList<>();
	private static LayoutInflater inflater = null;

	boolean gridMode;
    /**
     * Both sizes are read from AppPaths once, when the adapter is created, and feed the thumbnail
     * size formulas in the constructor.
     */
    int portraitSize = AppPaths.screenWidth, landscapeSize = AppPaths.screenHeight;
	/**
	 * Small is used for list-mode image and video thumbnails, large for grid mode, and wrap for
	 * folder and text icons that keep their drawable size.
	 */
	RelativeLayout.LayoutParams smallParams, largeParams,wrapParams;
	/**
	 * Visibility of the selection toggle and its touch container; GONE means selection mode is
	 * off, which also makes the popup button visible.
	 */
	int visibility = View.GONE;
	/**
	 * When true, the popup menu button is hidden on every row and no menu listener is attached.
	 */
	boolean hidePopup;

    /**
     * Recomputes the shared AppPaths thumbnail sizes for the current orientation, so creating an
     * adapter changes those global values for any other code that reads them.
     */
    public FileGridAdapter(Activity act,ArrayList<LockItem> its,boolean hide) {
    	this.hidePopup = hide;
    	inflater = (LayoutInflater)act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		activity = act;
		items = its;
		inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// layoutRes is static, so it must be set to the grid or list layout before construction;
		// changing it later does not update gridMode.
		gridMode = layoutRes == R.layout.raw_item_grid;
		
		if(isLandscape(act.getResources().getConfiguration().orientation)){
			// Sizes scale from a 720-pixel reference: with a screen height of 720 in landscape,
			// small is 720*100/720 = 100 and large is 720*114/720 = 114. In portrait with a width
			// of 1080, they are 150 and 1080*134/720 = 201.
			AppPaths.thumbSmall = landscapeSize*100/720;
			AppPaths.thumbLarge = (landscapeSize*114/720);
		}else{
			AppPaths.thumbSmall = portraitSize*100/720;
			AppPaths.thumbLarge = portraitSize*134/720;
		}

    	this.smallParams = new RelativeLayout.LayoutParams(AppPaths.thumbSmall,AppPaths.thumbSmall);
        this.largeParams = new RelativeLayout.LayoutParams(AppPaths.thumbLarge,AppPaths.thumbLarge);
        this.wrapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Rows are centred only in portrait; in landscape the params keep their default top-left
        // placement.
        if(!isLandscape(act.getResources().getConfiguration().orientation)){
			smallParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			largeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			wrapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
 	}
	
	/**
	 * Value 2 is Android's Configuration.ORIENTATION_LANDSCAPE; portrait, square and undefined all
	 * count as not landscape.
	 */
	private boolean isLandscape(int orientation){
		switch (orientation) {
		case 2:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only clears the flags; the caller must call notifyDataSetChanged for the toggles to redraw.
	 */
	public void clearSelections() {
		for(LockItem item : this.items){
			item.selected = false;
		}
	}

	/**
	 * On API 24 and above, builds a content URI through FileProvider with the authority prefix
	 * plus ".provider", which must match a provider declared for the app. Older versions use a
	 * file URI. A NullPointerException yields null, which the share intent then carries as its
	 * stream.
	 */
	public Uri getShareUri(String prefix,File file){
		try {
			if (Build.VERSION.SDK_INT >= 24) {
				return FileProvider.getUriForFile(activity, prefix + ".provider", file);
			} else {
				return Uri.fromFile(file);
			}
		}catch(NullPointerException ex){
			return null;
		}
	}

	/**
	 * Returns a new list in adapter order; an empty list means nothing is selected.
	 */
	public ArrayList<LockItem> getSelectedItems() {
		ArrayList<LockItem> selectedItems = new ArrayList<>();
		for(LockItem item : this.items){
			if(item.isSelected()){
				selectedItems.add(item);
			}
		}
		return selectedItems;
	}

	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selectedPaths = new ArrayList<>();
		for(LockItem item : this.items){
			if(item.isSelected()){
				selectedPaths.add(item.path);
			}
		}
		return selectedPaths;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {return items.get(position);}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shared across all adapter instances: a recycled view is reused only after at least one view
	 * has been inflated with a holder tag.
	 */
	public static boolean viewsReady;
	/**
	 * Chooses the row layout for every adapter; the grid layout switches on grid mode, which means
	 * shorter names and large thumbnails.
	 */
	public static int layoutRes = R.layout.raw_item_list;
	/**
	 * Rebuilds each row from its LockItem: reuses or inflates the view, applies selection
	 * visibility, truncates the name, picks thumbnail size, border and image by type, then stores
	 * the position in the tags the listeners read.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A recycled view keeps the listeners attached when it was inflated; only per-row data is
		// rebound below.
		if(convertView != null && viewsReady){holder = (ViewHolder) convertView.getTag();}
		else{
			convertView = inflater.inflate(layoutRes, null);
			holder = new ViewHolder();
			viewsReady = true;
			
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_main);
			// One listener object per inflated view; it finds the row through the container's tag
			// rather than a captured position, so it stays correct after recycling.
			holder.container.setOnTouchListener(new TouchSelectListener());
			
			holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
			holder.nameView.setTypeface(AppUtils.typeface);
			
			holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());
			
			convertView.setTag(holder);
		
		}
		
		// The toggle and its container share one visibility, so selection mode shows or hides both
		// together.
		holder.checkBox.setVisibility(visibility);
		holder.container.setVisibility(visibility);
		
		String name = items.get(position).name;
		
		// Grid names keep 12 characters and list names 20 before ".." is appended. For example,
		// "holiday_photo_01.jpg" (20 characters) becomes "holiday_phot.." in a grid but stays
		// whole in a list.
		if(gridMode){
			if(name.length()>12){
				name = name.substring(0, 12)+"..";
			}
		}else{
			if(name.length()>20){
				name = name.substring(0, 20)+"..";
			}
		}
		
		holder.nameView.setText(name);
		
		holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageButton1);
		holder.maskView = (ImageView) convertView.findViewById(R.id.ivMask);
		holder.popupButton = (ImageView) convertView.findViewById(R.id.iv_popup);
		// The popup button is the inverse of selection mode: hidden while toggles show, shown when
		// they are GONE.
		holder.popupButton.setVisibility(visibility==View.GONE ? View.VISIBLE : View.GONE);
		if(hidePopup){
			holder.popupButton.setVisibility(View.GONE);
		}else {
			holder.popupButton.setOnClickListener(new PopupMenuListener(position));
		}
		// Files get a border; the video branch below overrides it with the green border.
		if(items.get(position).isFile){
			((RelativeLayout)holder.thumbnail.getParent()).setBackgroundResource(R.drawable.borderxml);
		}else{
			((RelativeLayout)holder.thumbnail.getParent()).setBackgroundResource(0);
		}
		String path = items.get(position).path;
		// The item's type is compared against the AppPaths type
		// constants; a value matching none leaves the previous row's thumbnail in a recycled view.
		int filetype = items.get(position).type;
		// Video thumbnails get a play-mask overlay and Glide loads a frame from the file path. The
		// error_video drawable stands in while loading and on failure.
		if(filetype == AppPaths.TYPE_VIDEO){
			
			if(gridMode)holder.thumbnail.setLayoutParams(largeParams);
			else holder.thumbnail.setLayoutParams(smallParams);
			holder.maskView.setVisibility(View.VISIBLE);
			((RelativeLayout)holder.thumbnail.getParent()).setBackgroundResource(R.drawable.green_borderxml);
            holder.maskView.setImageResource(R.drawable.video_thumb);
            com.bumptech.glide.DrawableTypeRequest<String> cc = Glide.with(activity).load(path);
            cc.centerCrop();
            cc.crossFade();
            cc.placeholder(R.drawable.error_video);
            cc.error(R.drawable.error_video);
            cc.into(holder.thumbnail);

        }else if(filetype == AppPaths.TYPE_FOLDER){
			
			holder.maskView.setVisibility(View.GONE);
			holder.thumbnail.setLayoutParams(wrapParams);
			if(gridMode) {
                // Loading an empty string makes Glide show the placeholder, so the placeholder
                // drawable serves as the folder icon itself.
                com.bumptech.glide.DrawableTypeRequest<String> cc = Glide.with(activity).load("");
                cc.dontAnimate();
                cc.placeholder(R.drawable.folder_icon_grid);
                cc.into(holder.thumbnail);
            }else {
                com.bumptech.glide.DrawableTypeRequest<String> cc = Glide.with(activity).load("");
                cc.dontAnimate();
                cc.placeholder(R.drawable.folder_icon);
                cc.into(holder.thumbnail);
            }
        }else if(filetype == AppPaths.TYPE_IMAGE){
			
			 holder.maskView.setVisibility(View.GONE);
			 if(gridMode)
				 holder.thumbnail.setLayoutParams(largeParams);
			 else
				 holder.thumbnail.setLayoutParams(smallParams);
            com.bumptech.glide.DrawableTypeRequest<String> cc = Glide.with(activity).load(path);
            cc.placeholder(R.drawable.error_image);
            cc.centerCrop();
            cc.error(R.drawable.error_image);
            // Image thumbnails are not written to Glide's disk cache; each load reads the file
            // again.
            cc.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
            cc.into(holder.thumbnail);

        }else if(filetype == AppPaths.TYPE_TEXT){

            holder.maskView.setVisibility(View.GONE);
			holder.thumbnail.setLayoutParams(wrapParams);
			if(gridMode) {
                com.bumptech.glide.DrawableTypeRequest<String> cc = Glide.with(activity).load("");
                cc.dontAnimate();
                cc.placeholder(R.drawable.text_icon_grid);
                cc.into(holder.thumbnail);
			}else {
                com.bumptech.glide.DrawableTypeRequest<String> cc = Glide.with(activity).load("");
                cc.dontAnimate();
                cc.placeholder(R.drawable.text_icon);
                cc.into(holder.thumbnail);

            }
        }
		
		// Tags are set before setChecked, so if setChecked fires the CheckedChangeListener, it
		// writes the same value back to this row's item instead of a previous row's.
		holder.checkBox.setTag(position);
		holder.container.setTag(position);
		
		holder.checkBox.setChecked(items.get(position).selected);
		return convertView;
	}
	
	/**
	 * Marks the item without refreshing; the caller decides when to redraw.
	 */
	public void selectItem(int position){
		items.get(position).setSelected(true);
	}
	
	/**
	 * Takes effect as rows are next bound in getView, so the caller must trigger a redraw.
	 */
	public void setSelectionVisibility(int visibility) {
		this.visibility = visibility;
	}

	// Copies the file into the app's hidden folder and shares the copy
	public void shareFile(String path){
		// The copy goes under Android/data/<package>/.noMedia on external storage; the folder is
		// created on first use.
		File noMediaDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"+activity.getPackageName()+"/.noMedia");
		if(!noMediaDir.exists()){
			noMediaDir.mkdirs();
		}
		// The copy keeps the source file name, so copying a second file with the same name
		// replaces the earlier copy.
		String destPath = noMediaDir.getAbsolutePath()+"/"+new File(path).getName();
		new CopyFileTask(path,destPath).execute();
	}
	
	 /**
	  * Caches a row's child views in the row's tag so a recycled row skips findViewById for name,
	  * toggle and container.
	  */
	 private class ViewHolder {
		  public TextView nameView;
		  public ImageView thumbnail;
		  public ToggleButton checkBox;
		  public LinearLayout container;
		  public ImageView maskView;
		  public ImageView popupButton;
		 }
	 /**
	  * Tapping the row container toggles selection when the finger lifts. Returning true consumes
	  * every touch event, so the gesture does not reach views underneath.
	  */
	 class TouchSelectListener implements View.OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				int pos = (Integer) v.getTag();
				items.get(pos).setSelected(!items.get(pos).selected);
				// A full redraw is what updates the toggle to match the flipped flag.
				notifyDataSetChanged();
			}
			return true;
		}
		 
	 }
	 
	 /**
	  * Writes the toggle state straight to the item at the position stored in the button's tag by
	  * getView.
	  */
	 class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			items.get((Integer) buttonView.getTag()).setSelected(isChecked);
		}

	 }
	 
	 /**
	  * Captures the position at bind time; the menu actions below act on the item at that index
	  * when tapped.
	  */
	 class PopupMenuListener implements View.OnClickListener{
		private final int position;
		public PopupMenuListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			showPopup(v,position);
		}
	
		@SuppressLint("NewApi") 
		private void showPopup(View v, int position){
			 // Share is offered only for viewable items; rename, move, delete and restore are always
			 // wired.
			 PopupWindow popup = new PopupWindow(activity);
			 final LockItem item = (LockItem) getItem(position);
			 View view = activity.getLayoutInflater().inflate(R.layout.pop_menu_item, null);
			 if(item.viewable){
				 
				 view.findViewById(R.id.item_share).setOnClickListener(new ShareClickListener(popup,item));
				 
			 }else{
				 
				 view.findViewById(R.id.item_share).setVisibility(View.GONE);
			 }
			 view.findViewById(R.id.item_rename).setOnClickListener(new RenameClickListener(popup,item));
			 view.findViewById(R.id.item_move).setOnClickListener(new MoveClickListener(popup,item));
			 view.findViewById(R.id.item_delete).setOnClickListener(new DeleteClickListener(popup,position));
			 view.findViewById(R.id.item_restore).setOnClickListener(new RestoreClickListener(popup,position));
			 popup.setContentView(view);
			 popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			 // An empty background with outside-touch and focus enabled lets a tap outside the
			 // popup or the back key dismiss it.
			 popup.setBackgroundDrawable(new BitmapDrawable());
			 popup.setOutsideTouchable(true);
			 popup.setFocusable(true);
			 popup.setWidth((int) AppUtils.dpToPx(150, activity));
			 // The menu drops below the anchor, shifted 10 px right and 100 px up so it overlaps
			 // the button row; width is fixed at 150 dp.
			 popup.showAsDropDown(v,10,-100);
		}
		class ShareClickListener implements View.OnClickListener{
			 
		private final PopupWindow popup;
		private final LockItem item;
		public ShareClickListener(PopupWindow popup,LockItem item) {
			 this.popup = popup;
			 this.item = item;
			 }

		@Override
		public void onClick(View v) {
					popup.dismiss();
					// The popup is closed first, and sharing then goes through a confirmation
					// dialog rather than starting at once.
					showShareDialog(item);
				}

			}
		class RenameClickListener implements View.OnClickListener{
			
		private final PopupWindow popup;
		private final LockItem item;
		public RenameClickListener(PopupWindow popup,LockItem item) {
			this.popup = popup; this.item = item;}

		@Override
		public void onClick(View v) {
					popup.dismiss();
					// Reuses the shared custom dialog layout, showing its rename section and
					// hiding its create section.
					final Dialog dialog = new Dialog(activity,R.style.CustomDialogTheme);
					LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.custom_dialog, null);
					TextView tvTitle = (TextView) view.findViewById(R.id.textView1);
					tvTitle.setTypeface(AppUtils.typeface);
					tvTitle.setText("Rename");
					
					view.findViewById(R.id.rlRename).setVisibility(View.VISIBLE);
					view.findViewById(R.id.rlCreate).setVisibility(View.GONE);
					
					RelativeLayout rlCancel = (RelativeLayout) view.findViewById(R.id.rlCancel);
					final EditText etName = (EditText) view.findViewById(R.id.editText1);

					// For files the text after the last dot is stripped so only the base name is
					// edited, as the extension is added back on rename; folders and names without
					// a dot are edited whole.
					String name = item.name;
					if(!new File(item.path).isDirectory()){
						String filename = item.name;
						etName.setHint("Enter file name");
						if(filename.contains("."))name = filename.substring(0,filename.lastIndexOf("."));
					}
					etName.setText(name);
					try{
					// Places the cursor at the end of the prefilled name; any failure here is
					// ignored and the dialog still opens.
					etName.setSelection(name.length());
					}catch(Exception ex){}
					etName.setTypeface(AppUtils.typeface);
					
					view.findViewById(R.id.rlRename).setOnClickListener(new RenameConfirmListener(item,etName,dialog));
					rlCancel.setOnClickListener(new CancelListener(dialog));
					
					dialog.setContentView(view);
					dialog.show();
					
				}
			
			
			class RenameConfirmListener implements View.OnClickListener{
			
				private final Dialog dialog;
				private final LockItem item;
				private final EditText etName;
			public RenameConfirmListener(LockItem item,EditText etName,Dialog dialog) {
			this.item = item; this.etName = etName; this.dialog = dialog;}

			@Override
			public void onClick(View v) {
						// Disabled until the outcome is known, so a double tap cannot rename
						// twice; both failure paths enable it again.
						v.setClickable(false);
						File file = new File(item.path);
						String filename = file.getName();
						String name = etName.getText().toString();
						if(name.length()>0){
							String ext = "";
							// Files keep their original extension taken from the last dot; folders
							// and names without a dot get none.
							if(!file.isDirectory() && filename.contains(".")){
								// The extension comes from the original name's last dot. For
								// example, "archive.tar.gz" renamed to "backup" becomes
								// "backup.gz", since only ".gz" is kept.
								ext = "."+filename.substring(filename.lastIndexOf(".")+1,filename.length());
							}
							// Renaming never overwrites an existing file with the target name; a
							// rename that fails leaves the item as it was.
							File renamedFile = new File(file.getParent()+"/"+name+ext);
							// The existence check runs first, so renameTo is attempted only when
							// the target name is free. Both cases, a taken name or a failed
							// rename, show the same "already exists" toast.
							if(!renamedFile.exists() && file.renameTo(renamedFile)){
								// Both branches update the item's name and path to the new file,
								// close the dialog and redraw the row; the non-viewable branch
								// also calls delete on the old path first.
								if(item.viewable){
									item.name = name+ext;
									item.path = renamedFile.getPath();
									dialog.dismiss();
									notifyDataSetChanged();
								}else{
									file.delete();
									item.name = name+ext;
									item.path = renamedFile.getPath();
									dialog.dismiss();
									notifyDataSetChanged();
									}
								}else{
									ToastUtil.showToast(activity,"Name already exists. try another name");
									v.setClickable(true);
									}
							}else{
								ToastUtil.showToast(activity,"Enter Some name first.");
								v.setClickable(true);
							}
						}
					}
			
		}
		class MoveClickListener implements View.OnClickListener{
		 
		private final PopupWindow popup;
		private final LockItem item;
		public MoveClickListener(PopupWindow popup,LockItem item) {
			this.popup = popup; this.item = item;}
		@Override
		public void onClick(View v) {
					popup.dismiss();
					// The chooser activity gets the item's path under the "filePath" extra.
					Intent it = new Intent(activity,RenleVioMoveFileActivity.class);
					it.putExtra("filePath", item.path);
					// Request code 9510 identifies this move in the hosting activity's
					// onActivityResult, which handles the outcome.
					activity.startActivityForResult(it, 9510);
				}
			}
		class DeleteClickListener implements View.OnClickListener{
		
		private final PopupWindow popup;
		private final int position;
		public DeleteClickListener(PopupWindow popup,int position) {
			this.popup = popup; 
		 this.position = position;}
		@Override
		public void onClick(View v) {
					popup.dismiss();
					final Dialog dialog = new Dialog(activity,R.style.CustomDialogTheme);
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.delete_dialog, null);
					dialog.setContentView(view);
					
					// Deletion happens only on confirm; cancel just closes the dialog.
					view.findViewById(R.id.rlConfirm).setOnClickListener(new ConfirmDeleteListener(position,dialog));
					view.findViewById(R.id.rlCancel).setOnClickListener(new CancelListener(dialog));
					dialog.show();
				}
			}
			class CancelListener implements View.OnClickListener{
				
				private final Dialog dialog;
			public CancelListener(Dialog dialog) {
			this.dialog = dialog;}

			@Override
			public void onClick(View v) {
						dialog.dismiss();
					}
				}
			/**
			 * Delegates to the hosting activity, which must be a RenleVioMainActivity or the cast
			 * fails; the activity owns the deletion and the list update.
			 */
			class ConfirmDeleteListener implements View.OnClickListener{
				
				private final int position;
				private final Dialog dialog;
			public ConfirmDeleteListener(int position, Dialog dialog) {
			this.position = position; this.dialog = dialog;}

			@Override
			public void onClick(View v) {
						((RenleVioMainActivity)activity).deleteItem(position);
						dialog.dismiss();
					}
				}
		class RestoreClickListener implements View.OnClickListener{
		 
		private final PopupWindow popup;
		private final int position;
		public RestoreClickListener(PopupWindow popup,int position) {
			this.popup = popup; 
			this.position = position;}
		@SuppressLint("InflateParams")
		@Override
		public void onClick(final View v) {
					popup.dismiss();
					
					// The first restore target defaults to a folder named after the app at the
					// external storage root and is remembered in AppPaths across restores.
					if(AppPaths.restorePath == null){
						AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+activity.getResources().getString(R.string.app_name);
					}
					ArrayList<String> names = new ArrayList<>();
					ArrayList<String> paths = new ArrayList<>();
					names.add("Calculator folder (internal memory)");
					paths.add(AppPaths.restorePath);
					// Index 0 is primary storage; index 1, when present, is a secondary volume
					// such as an SD card.
					File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(activity, "Calculator");
					if(externalFilesDirs != null){
						if(externalFilesDirs.length > 1){
							String externalPath = new File(externalFilesDirs[1], "").getAbsolutePath();
							String toRemove = "/Android/data/"+activity.getPackageName()+"/files";
							// Strips the app-specific part so the target lands at the volume root.
							// For example,
							// "/storage/sdcard1/Android/data/<package>/files/Calculator" becomes
							// "/storage/sdcard1/Calculator".
							externalPath = externalPath.replace(toRemove, "");
							// If the stripping did not match and the package name remains, the SD
							// card option is left out.
							if(!externalPath.contains(activity.getPackageName())){
								names.add("Calculator folder (external sdcard)");
								paths.add(externalPath);
							}
						}
					}
					
					
					final Dialog dialog = new Dialog(activity,R.style.CustomDialogTheme);
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.dialog_restore_chooser, null);
					TextView tvTitle = (TextView) view.findViewById(R.id.textView1);
					tvTitle.setTypeface(AppUtils.typeface);
					ListView listView = (ListView) view.findViewById(R.id.lvDirs);
					PathAdapter adaptee = new PathAdapter(names,paths,activity);
					listView.setAdapter(adaptee);
					// names and paths are parallel lists, so the tapped row index picks the
					// matching path.
					listView.setOnItemClickListener(new FolderItemClickListener(dialog,paths,position));
					dialog.setContentView(view);
					dialog.show();
				}
			
			/**
			 * Handles a tap in the restore chooser: stores the chosen folder in AppPaths, creates
			 * it if needed, then asks the activity to restore the captured item.
			 */
			class FolderItemClickListener implements AdapterView.OnItemClickListener{
			
			
				private final Dialog dialog;
				private final ArrayList folders;
				private final int position;
			public FolderItemClickListener(Dialog dialog,ArrayList folders,int position) {
			this.dialog = dialog; 
			this.folders = folders;
			this.position = position;}

				@Override
				public void onItemClick(AdapterView<?> parentView, View clickedView, int index, long id) {
					dialog.dismiss();
					// The choice is stored globally, so later restores start from the last folder
					// picked.
					AppPaths.restorePath = (String) folders.get(index);
					if(AppPaths.restorePath == null){
						AppPaths.restorePath = Environment.getExternalStorageDirectory()+"/"+activity.getResources().getString(R.string.app_name);
					}
					// The target folder is created before the activity restores into it.
					File dir = new File(AppPaths.restorePath);
					if(!dir.exists()){
						dir.mkdirs();
					}
					(( RenleVioMainActivity)activity).restoreItem(position);
				}
		 
			}
		}
		}
	 // Asks for confirmation before sharing a file outside the locker
	 @SuppressWarnings("deprecation")
	private void showShareDialog(final LockItem item) {
			AlertDialog.Builder builder = null;
			// On API 21 and above the dialog uses the Material light alert theme; older versions
			// use the default.
			if (Build.VERSION.SDK_INT >= 21) {
				builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(activity);
			}
			
			builder.setTitle("Confirm");
			
			// Anything not a video or an image is labelled "Text File" in the message.
			builder.setMessage("Share "+(item.type == AppPaths.TYPE_VIDEO ? "Video" : (item.type == AppPaths.TYPE_IMAGE ? "Picture": "Text File"))+" outside locker? Locker will close during share.");
			 
			builder.setPositiveButton("SHARE", new ShareConfirmListener(item));
			builder.setNegativeButton("CANCEL", new DismissListener());
			AlertDialog alert = builder.create();
			alert.show();
		}

		/**
		 * Runs when SHARE is tapped: checks the file size, then either shows a limit notice or
		 * starts the copy-and-share.
		 */
		class ShareConfirmListener implements AlertDialog.OnClickListener{
		
		private final LockItem item;
		public ShareConfirmListener(LockItem item) {
			this.item = item;}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				long filesize = 0;
				File file = new File(item.path);
				filesize = file.length()+filesize;
				// Integer division floors the size, so the limit triggers only from 201 MB. For
				// example, 210,000,000 bytes is 200 MB and passes, while 220,000,000 bytes is 209
				// MB and is refused.
				long fileSizeInMB = filesize / (1024 * 1024);
				if(fileSizeInMB>200){
					// Reuses the delete dialog layout as a one-button notice: cancel hidden,
					// confirm relabelled OK and wired only to dismiss.
					final Dialog dialogLimit = new Dialog(activity,R.style.CustomDialogTheme);
					LayoutInflater inflater = activity.getLayoutInflater();
					View view = inflater.inflate(R.layout.delete_dialog, null);
					dialogLimit.setContentView(view);
					TextView tvTitle = (TextView) view.findViewById(R.id.textView1);
					tvTitle.setText("Size Limit!!!!");
					TextView tvDialogText = (TextView) view.findViewById(R.id.tv_dialogText);
					tvDialogText.setText("sorry, you can not share more than 200 MB of file from locker at a time. "+"\n"+"you tried to share "+fileSizeInMB+" MB file");
					TextView tvDelete = (TextView) view.findViewById(R.id.tvDelete);
					tvDelete.setText("OK");
					view.findViewById(R.id.rlCancel).setVisibility(View.GONE);
					View okBtn = view.findViewById(R.id.rlConfirm);
					okBtn.setOnClickListener(new DismissDialogListener(dialogLimit));
					dialogLimit.show();
				}else{
					shareFile(item.path);
				}
			}
	 }
		/**
		 * Copies the file off the UI thread behind a non-cancelable progress dialog, then builds
		 * and launches the share chooser on the UI thread.
		 */
		class CopyFileTask extends AsyncTask<Void, Void, Void>{
		
			private final String sourcePath;
			private final String destPath;
			ProgressDialog pd;
			
			CopyFileTask(String source, String destinationPath){
				sourcePath = source;
				destPath = destinationPath;
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A failed copy is only logged; the share still proceeds with the destination
					// path.
					org.apache.commons.io.FileUtils.copyFile(new File(sourcePath), new File(destPath));
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Void result) {
				// Any exception from scheduling, dismissing or launching is swallowed, so the
				// share may silently not open.
				try{
				
				// Schedules the cache cleanup five minutes from now
				AlarmManager m = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
				long timetoRun = System.currentTimeMillis()+5*60*1000;
				Intent intent = new Intent(activity,RenleVioClearCacheService.class);
				// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
				// new share replaces the pending cleanup alarm and pushes it five minutes further.
				PendingIntent pIntent = PendingIntent.getService(activity, 520, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				m.set(AlarmManager.RTC_WAKEUP, timetoRun, pIntent);
				// The progress dialog is dismissed before the chooser opens.
				pd.dismiss();
				
					Intent intentShare = new Intent(Intent.ACTION_SEND);
					 File file = new File(destPath);
					 // The MIME type comes from the lowercased text after the last dot; for
					 // example, "Clip.MP4" gives "mp4", which maps to "video/mp4".
					 intentShare.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(destPath.substring(destPath.lastIndexOf(".")+1).toLowerCase()));
					
					 intentShare.putExtra(Intent.EXTRA_STREAM,getShareUri(activity.getPackageName(), file));
					 activity.startActivity(Intent.createChooser(intentShare, "Share image using"));
				
				}catch(Exception ex){}
				
			}

			/**
			 * Both version branches create the same plain ProgressDialog.
			 */
			@SuppressWarnings("deprecation")
			@Override
			protected void onPreExecute() {
				 if (Build.VERSION.SDK_INT >= 21) {
					 pd = new ProgressDialog(activity);
					}else{
					 pd = new ProgressDialog(activity);
					}
				 pd.setCancelable(false);
				 pd.setMessage("preparing...");
				 pd.show();
			}
			
		}
		
		/**
		 * Closes a custom Dialog from a view click, as used by the size-limit notice.
		 */
		class DismissDialogListener implements View.OnClickListener{
		
			private final Dialog dialog;
			
			DismissDialogListener(Dialog dialog){
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
			
		}
		
		/**
		 * Closes an AlertDialog from its button callback, as used by the share dialog's CANCEL.
		 */
		class DismissListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		}
}
