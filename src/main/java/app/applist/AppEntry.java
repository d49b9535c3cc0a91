/*
 * Represents one row of the app-lock list. A row is either an app backed by a PackageItemInfo or a
 * category header that has only a label and an empty package name. Sorting uses the category
 * first, then lock state, then label. Equality and hashing use the package name for app rows and
 * the label for header rows, so a HashSet keeps one copy of each app or header.
 */
package app.applist;

import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppEntry implements Comparable<AppEntry> {

	private final PackageItemInfo info;
	public final String packageName;

	private Drawable icon;
	public String label;
	private final int category;
	public boolean locked = true;

	public AppEntry(String title, int category) {
		this.label = title;
		this.info = null;
		this.packageName = "";
		this.category = category;
	}

	public AppEntry(String label, PackageItemInfo info, int category) {
		this.label = label;
		this.info = info;
		this.packageName = info.packageName;
		this.category = category;
	}

	@Override
	public int compareTo(AppEntry another) {
		// higher categories sort first; outside category 10, locked entries precede unlocked ones
		if (category != another.category) {
			// Example: this=8 and another=9 give 9 - 8 = 1, which puts the category-9 entry ahead.
			return another.category - category;
		}
		// The categories are equal at this point, so testing another's category covers both
		// entries.
		if (another.category != 10) {
			if (locked != another.locked) {
				return locked ? -1 : 1;
			}
		}
		if (label != null && another.label != null) {
			return label.compareTo(another.label);
		}
		return 0;
	}

	public Drawable loadIcon(PackageManager pm) {
		if (icon == null) {
			// Headers have no PackageItemInfo, so they never get an icon. The null is not cached,
			// so every call repeats this check.
			if (info == null) {
				return null;
			}
			// The icon is loaded once and cached. If setIconRes ran first, its drawable is
			// returned and this branch is skipped.
			icon = info.loadIcon(pm);
		}
		return icon;
	}

	@Override
	public final boolean equals(Object o) {
		if (o == null || !(o instanceof AppEntry)) {
			return false;
		}
		AppEntry another = (AppEntry) o;
		// An app row never equals a header row, even when the label matches.
		if (hasPackageName() != another.hasPackageName()) {
			return false;
		}
		if (hasPackageName()) {
			return packageName != null && packageName.equals(another.packageName);
		} else {
			return (label != null && label.equals(another.label));
		}
	}

	public String loadLabel(PackageManager pm) {
		if (label == null) {
			label = (String) info.loadLabel(pm);
		}
		return label;
	}

	@Override
	public int hashCode() {
		String s;
		if (hasPackageName()) {
			// The prefixes keep an app's hash apart from a header whose label equals a package
			// name, matching the two cases in equals.
			s = "bypkgname" + packageName;
		} else {
			s = "bytitle" + label;
		}
		return s.hashCode();
	}

	/**
	 * The header constructor stores "", so this is false for every header.
	 */
	public boolean hasPackageName() {
		return packageName != null && packageName.length() > 0;
	}

	public void setIconRes(Context ctx, int r) {
		icon = ctx.getResources().getDrawable(r);
	}

}
