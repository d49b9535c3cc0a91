/*
 * Shows a caller-supplied list of installed applications as rows with an icon and a label. The
 * ViewHolder stored in each row's tag lets a recycled row skip its findViewById lookups.
 */
package ui.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import renlevio.galleryvault.calculatorvault.R;

import java.util.List;

public class AppInfoAdapter extends BaseAdapter {

	
	private Context context;
	private List<ApplicationInfo> apps;
	private PackageManager packageManager;

	public AppInfoAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
		this.context = context;
		// The list is kept by reference, so a caller who changes it must call
		// notifyDataSetChanged.
		this.apps = apps;
		this.packageManager = packageManager;
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conv, ViewGroup parent) {
		ViewHolder holder;
		if(conv==null){
			// Inflating without a parent means the root's layout_ attributes are not applied from
			// the parent.
			conv = LayoutInflater.from(context).inflate(R.layout.layout_appinfo, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) conv.findViewById(R.id.ivIcon);
			holder.name = (TextView) conv.findViewById(R.id.tvName);
			conv.setTag(holder);
		}else{
			holder = (ViewHolder) conv.getTag();
		}
		
		ApplicationInfo info = apps.get(position);
		
		// The icon and label are loaded from the PackageManager on every bind and are not cached.
		holder.icon.setImageDrawable(info.loadIcon(packageManager));
		holder.name.setText(info.loadLabel(packageManager));
		return conv;
	}

	private class ViewHolder{
		ImageView icon;
		TextView name; 
	}
}
