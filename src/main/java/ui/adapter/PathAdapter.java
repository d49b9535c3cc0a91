/*
 * Shows two parallel lists, one row per index with the name and path found at that index. Each row
 * is reused through a ViewHolder stored in its tag.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import renlevio.galleryvault.calculatorvault.R;

import java.util.ArrayList;

public class PathAdapter extends BaseAdapter {

	ArrayList<String> names;
	ArrayList<String> paths;
	LayoutInflater inflater;

	public PathAdapter(ArrayList<String> names, ArrayList<String> paths,
			Context ctx) {
		this.names = names;
		this.paths = paths;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// The count comes from names, so paths must be at least as long or getView throws.
		return names.size();
	}

	@Override
	public Object getItem(int pos) {
		// Always null, so callers must read names and paths directly.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	class ViewHolder {
		TextView nameView;
		TextView pathView;
	}

	@Override
	public View getView(int pos, View convView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout_ attributes are not applied from the
			// parent.
			view = inflater.inflate(R.layout.list_item_with_path_layout, null);
			holder.nameView = (TextView) view.findViewById(R.id.textView1);
			holder.pathView = (TextView) view.findViewById(R.id.textView2);
			view.setTag(holder);
		} else {
			// A recycled view already carries its holder, so its lookups are skipped.
			holder = (ViewHolder) convView.getTag();
			view = convView;
		}
		holder.nameView.setText(names.get(pos));
		holder.pathView.setText(paths.get(pos));
		return view;
	}
}
