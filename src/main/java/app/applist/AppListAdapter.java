/*
 * Builds and shows the sectioned list of apps that can be locked, each with a lock or unlock
 * image. The constructor starts LoadAppsTask. Its background step fills allApps with fixed Wifi
 * and Bluetooth rows, selected packages, launcher apps and category headers, registers packages
 * with AppLockManager, and marks each entry's lock state. onPostExecute then copies the set into
 * items, sorts it and redraws. getView picks a header row or an app row depending on whether the
 * entry has a package name. A Listener hears when loading finishes and when select-all changes.
 */
package app.applist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import renlevio.galleryvault.calculatorvault.R;

import miderel.applock.AppLockManager;
import miderel.applock.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListAdapter extends BaseAdapter {

	/**
	 * HashSet.add keeps the first equal entry. For example, an app already added with category 8
	 * stays in category 8 when the same package is later offered as a category-1 launcher entry.
	 */
	private final Set<AppEntry> allApps;
	/**
	 * Empty until onPostExecute replaces it, so getCount returns 0 while loading runs.
	 */
	private List<AppEntry> items;
	private final Context context;
	private final PackageManager packageManager;
	private final LayoutInflater inflater;
	private Listener listener;

	private boolean allSelected;
	private boolean loaded;

	public AppListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager = context.getPackageManager();
		allApps = new HashSet<AppEntry>();
		items = new ArrayList<AppEntry>();
		// Loading starts here. A listener set after onPostExecute has already run never receives
		// onLoadFinished.
		new LoadAppsTask().execute();
	}

	/**
	 * Adds the fixed rows and the category headers. Wifi and Bluetooth go in category 10 under
	 * header 11. Packages keyed in AppUtils.packageColors go in 8 under header 9. Play Store and
	 * Settings go in 6 under header 7. The dialer goes in 4 under header 5. Header 3 sits above
	 * the launcher apps of category 1.
	 */
	private void loadEntries(Collection<AppEntry> data, AppLockManager lm) {
		List<String> localLockedList = new ArrayList<String>(
				AppUtils.packageColors.keySet());
		List<String> localImportantList = Arrays.asList(
				"com.android.vending", "com.android.settings");
		List<String> system = Arrays.asList("com.android.dialer");
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		PackageItemInfo wifi = new PackageItemInfo();
		wifi.packageName = "com.wifi";
		wifi.icon = R.drawable.ic_launcher;
		wifi.labelRes = R.string.app_name;

		// Category 10 ignores lock state, so labels decide the order here. The leading space (32)
		// sorts below 'B' (66), so " Wifi" comes before "Bluetooth".
		AppEntry wifiItem = new AppEntry(" Wifi", wifi, 10);
		// Presetting the icon means loadIcon returns this drawable instead of loading the
		// PackageItemInfo's launcher icon.
		wifiItem.setIconRes(context, R.drawable.wifi);
		data.add(wifiItem);
		data.add(new AppEntry(
				context.getString(R.string.applist_tit_advanced),
				11));

		PackageItemInfo bt = new PackageItemInfo();
		bt.packageName = "com.bt";
		bt.icon = R.drawable.ic_launcher;
		bt.labelRes = R.string.app_name;

		AppEntry btItem = new AppEntry("Bluetooth", bt, 10);
		btItem.setIconRes(context, R.drawable.bluetooth);
		data.add(btItem);
		// This header equals the one added above by label, so the set keeps only one of them.
		data.add(new AppEntry(
				context.getString(R.string.applist_tit_advanced),
				11));
		boolean hasLocal = false;
		boolean hasImportant = false;
		boolean hasSystem = false;
		for (PackageItemInfo pp : packages) {
			if (localLockedList.contains(pp.packageName)) {
				String appLabelName = pp.loadLabel(pm).toString();

				if (appLabelName.equals("Settings")) {
					// This runs on the worker thread, so the toast is shown from the UI thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, pp.packageName, Toast.LENGTH_LONG)
									.show();
						}
					});
				}

				if (appLabelName.equals("WhatsApp")) {
					// The leading space moves WhatsApp ahead of the other category-8 entries that
					// have the same lock state.
					appLabelName = " WhatsApp";
				}
				data.add(new AppEntry(appLabelName, pp,
						8));
				hasLocal = true;
			}

			if (localImportantList.contains(pp.packageName)) {
				data.add(new AppEntry(pp.loadLabel(pm).toString(), pp,
						6));
				hasImportant = true;
			}

			if (system.contains(pp.packageName)) {
				data.add(new AppEntry(pp.loadLabel(pm).toString(), pp,
						4));
				hasSystem = true;
			}

			// Headers are added on every pass, but label equality keeps one copy each. A section
			// header appears once its flag is set by the first matching package.
			data.add(new AppEntry(context.getString(R.string.applist_tit_apps),
					3));
			if (hasLocal) {
				data.add(new AppEntry(
						context.getString(R.string.applist_tit_social),
						9));
			}
			if (hasImportant) {
				data.add(new AppEntry(
						context.getString(R.string.applist_tit_important),
						7));
			}
			if (hasSystem) {
				data.add(new AppEntry(
						context.getString(R.string.applist_tit_system),
						5));
			}

		}
	}

	/**
	 * Builds an app row, reusing convertView when one is given. The lock image shows the entry's
	 * locked flag, and the label and icon come from the entry's cached loaders.
	 */
	private View createAppView(int position, View convertView, ViewGroup parent) {
		AppEntry aInfo = items.get(position);
		View rowView;
		ImageView image;
		TextView textView;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.applist_item_app, parent, false);
		} else {
			rowView = convertView;
		}
		image = (ImageView) rowView.findViewById(R.id.applist_item_image);

		image.setImageResource(aInfo.locked ? R.drawable.app_lock
				: R.drawable.app_unlock);
		textView = (TextView) rowView.findViewById(R.id.listName);
		textView.setText(aInfo.loadLabel(packageManager));
		textView.setTypeface(AppUtils.typeface);
		image = (ImageView) rowView.findViewById(R.id.listIcon);
		Drawable drawable = aInfo.loadIcon(packageManager);
		if (drawable == null) {
			image.setVisibility(View.GONE);
		} else {
			applyIcon(image, drawable, aInfo.loadLabel(packageManager));
		}
		return rowView;
	}

	/**
	 * Header rows show the stored label directly and never touch the PackageManager.
	 */
	private View createCategoryView(int position, View convertView,
			ViewGroup parent) {
		AppEntry aInfo = items.get(position);
		View rowView;
		TextView textView;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.applist_item_category, parent,
					false);
		} else {
			rowView = convertView;
		}
		textView = (TextView) rowView.findViewById(R.id.listName);
		textView.setText(aInfo.label);
		textView.setTypeface(AppUtils.typeface);
		return rowView;
	}

	private void setAllSelected(boolean selected) {
		// The listener fires only on a real change, so refresh notifies it only when select-all
		// was previously true.
		if (allSelected != selected) {
			allSelected = selected;
			if (listener != null) {
				listener.onAllSelectedChanged(selected);
			}
		}
	}

	@SuppressLint("NewApi")
	private void applyIcon(View view, Drawable drawble, String label) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawble);
		} else {
			try {
				// A recycled row may hold the other kind of icon, so that one is cleared.
				if (label.equals("Settings")) {
					view.setBackground(null);
					((ImageView) view).setImageDrawable(drawble);
				} else {
					((ImageView) view).setImageDrawable(null);
					view.setBackground(drawble);
				}

			} catch (Exception ex) {
				Toast.makeText(context, drawble + "######" + label,
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * This runs on the background thread and fills allApps; onPostExecute copies it into items and
	 * sorts it on the UI thread.
	 */
	void loadApps() {
		AppLockManager lm = new AppLockManager(context);
		loadEntries(allApps, lm);

		final Set<AppEntry> localApps = allApps;
		Intent baseIntent = new Intent(Intent.ACTION_MAIN);
		baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> apps = packageManager.queryIntentActivities(
				baseIntent, 0);
		AppEntry entry;
		for (ResolveInfo app : apps) {
			// Skips this app's own launcher entry so it cannot lock itself.
			if (context.getPackageName().equals(app.activityInfo.packageName)) {
				continue;
			}
			entry = new AppEntry(app.loadLabel(packageManager).toString(),
					app.activityInfo, 1);
			localApps.add(entry);
			lm.addPackage(entry.packageName, 0);
		}
		lm.addPackage("com.wifi", 0);
		lm.addPackage("com.bt", 0);

		ArrayList<String> lPackages = lm.getLockedPackages();
		// Every entry in the set, headers included, takes its state from the locked list. This
		// runs before items is built, so sorting sees the final state.
		for (AppEntry ie : allApps) {
			ie.locked = lPackages.contains(ie.packageName);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is app rows and type 1 is headers, matching getViewTypeCount. This means a
		// recycled convertView always has the right layout.
		return items.get(position).hasPackageName() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppEntry item = items.get(position);
		if (item.hasPackageName()) {
			return createAppView(position, convertView, parent);
		} else {
			return createCategoryView(position, convertView, parent);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Sorts by AppEntry.compareTo, redraws, then clears select-all.
	 */
	public void refresh() {
		Collections.sort(items);
		notifyDataSetChanged();
		setAllSelected(false);
	}

	private class LoadAppsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			loadApps();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The set is copied only after the background step ends, so the list the UI reads is
			// never changed from the worker thread.
			items = new ArrayList<AppEntry>(allApps);
			refresh();

			if (listener != null) {
				loaded = true;
				listener.onLoadFinished();
			}
		}
	}

	public interface Listener {

		public void onLoadFinished();

		public void onAllSelectedChanged(boolean selected);
	}

}
