/*
 * Backs an adapter view with a list of NamedPath entries, inflating raw_item_bg per row and
 * recycling rows through a ViewHolder kept in the view tag. Each thumbnail is loaded by Glide from
 * the entry's name when it is selected and from its path otherwise, and the download overlay shows
 * only for unselected entries.
 */
package miderel.applock;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import renlevio.galleryvault.calculatorvault.R;

import java.util.ArrayList;

import ui.adapter.NamedPath;

public class GalleryAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<NamedPath> items;
    private LayoutInflater inflater = null;

    public GalleryAdapter(Activity act, ArrayList<NamedPath> coll, String WALLPAPER_PATH) {
        this.activity = act;
        this.items = coll;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.raw_item_bg, null);

            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.iv1);
            holder.downloadContainer = convertView.findViewById(R.id.flDownload);

            // Height is 320/800 of the screen width in integer math, e.g. a 1080 px wide screen
            // gives 320*1080/800 = 432 px.
            holder.thumbnail.setLayoutParams(new
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 320 * AppUtils.screenWidth / 800));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NamedPath path = (NamedPath) getItem(position);
        // Rows are recycled, so the image and overlay visibility are reset on every call rather
        // than only when the row is created.
        Glide.with(activity).load(path.selected ? path.name : path.path).into(holder.thumbnail);
        holder.downloadContainer.setVisibility(path.selected ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView thumbnail;
        FrameLayout downloadContainer;
    }
}
