/*
 * Binds ImageItems to grid cells that show a Glide-loaded thumbnail and a toggle button, and keeps
 * a running selection count that it reports to the IndexListener after every change. A tap on a
 * cell's toggle flips the item's selected flag and adjusts the count; clearSelection and
 * toggleSelectAll set every item at once and rebind the grid. totalCount is refreshed only inside
 * getCount, so the select-all count and the allSelected check depend on the grid having asked for
 * it. getSelectedPaths reads the flags from the items, not from views, so it includes cells that
 * are off screen.
 */
package renlevio.multiImage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import app.storage.config.AppPaths;

import renlevio.galleryvault.calculatorvault.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for the grid items in {@link renlevio.multiImage.RenleVioNewImagePhotoActivity}
 */
@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter {

    /**
     * List for the images.
     */
    List<ImageItem> images;
    /**
     * Inflater for custom view initialisation.
     */
    LayoutInflater inflater;
    
    /**
     * Param to specity the layout params of the image thumbnails.
     */
    LinearLayout.LayoutParams thumbParams;
    
    /**
     * Application Context.
     */
    Context context;

    /**
     * Screen width used to size the thumbnails.
     */
    int defaultSize;
    
    /**
     * Screen height, used to size the thumbnails on large screens.
     */
    int fallbackSize;
    
    /**
     * Callback for selection/deselection of the items.
     */
    app.callback.IndexListener listener;

    /**
     * Flag to toggle the visibility of check Boxes.
     */
    int checkVisibility;
    
    /**
     * Flag to show if all items are selected or not.
     */
    boolean allSelected;

    /**
     * Number of selected items and total number of items in the list.
     */
    int totalCount, selectedCount;
    
    /**
     * ViewHolder class for the list views.
     *
     */
    private class ViewHolder {
        /**
         * Views are looked up once per inflated cell and reused through the cell's tag.
         */
        ToggleButton checkBox;
        ImageView thumb;
        ImageView mask;
    }

    public ImageAdapter(Context activity, List<ImageItem> list, boolean multi,
            app.callback.IndexListener listener) {
        defaultSize = AppPaths.screenWidth;
        fallbackSize = AppPaths.screenHeight;
        checkVisibility = View.GONE;
        this.images = list;
        this.listener = listener;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activity;
        // Square side in pixels: widths under 330 use 160/480 (320 gives 106), 330 to 489 use
        // 150/480 (480 gives 150), wider ones use 160/480 (720 gives 240); large screens use
        // 180/480 of the height (1280 gives 480).
        if (!RenleVioNewImageAlbumActivity.largeScreen && !RenleVioNewImageAlbumActivity.xLargeScreen) {
            if (defaultSize < 330) {
                thumbParams = new LinearLayout.LayoutParams(160 * defaultSize / 480,
                        160 * defaultSize / 480);
            } else if (defaultSize < 490) {
                thumbParams = new LinearLayout.LayoutParams(150 * defaultSize / 480,
                        150 * defaultSize / 480);
            } else {
                thumbParams = new LinearLayout.LayoutParams(160 * defaultSize / 480,
                        160 * defaultSize / 480);
            }
        } else {
            thumbParams = new LinearLayout.LayoutParams(180 * fallbackSize / 480,
                    180 * fallbackSize / 480);
        }
    }

    public void clearSelection() {
        for (ImageItem item : images) {
            item.selected = false;
        }
        // allSelected is cleared as well so that the next toggleSelectAll selects everything.
        allSelected = false;
        selectedCount = 0;
        listener.onIndexChanged(0);
        // Rebinding the visible cells updates their toggles from the cleared flags.
        this.notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> list = new ArrayList<String>();
        for (ImageItem item : images) {
            if (item.isSelected()) {
                list.add(item.path);
            }
        }
        return list;
    }

    public void toggleSelectAll() {
        // The direction comes from allSelected, not from the items: after a user ticks 5 of 5
        // cells by hand, allSelected is true and the next call deselects all.
        allSelected = !allSelected;
        for (ImageItem item : images) {
            item.selected = allSelected;
        }
        // totalCount is the size recorded by the last getCount call.
        selectedCount = allSelected ? totalCount : 0;
        listener.onIndexChanged(selectedCount);
        this.notifyDataSetChanged();
    }

    public void setCheckVisibility(int check) {
        // Applied as cells are bound; no rebind is requested here.
        this.checkVisibility = check;
    }

    @Override
    public int getCount() {
        // The grid calls this before binding, which keeps totalCount current for the selection
        // logic.
        totalCount = images.size();
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.raw_item_image, null);
            holder = new ViewHolder();
            holder.checkBox = (ToggleButton) convertView
                    .findViewById(R.id.toggleButton1);
            // A click listener rather than a checked-change listener, so setChecked during binding
            // does not change the count.
            holder.checkBox.setOnClickListener(new ItemClickListener());
            holder.thumb = (ImageView) convertView
                    .findViewById(R.id.imageButton1);
            holder.mask = (ImageView) convertView.findViewById(R.id.iv_mask);
            holder.mask.setVisibility(View.GONE);
            holder.thumb.setLayoutParams(thumbParams);
            holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkBox.setVisibility(checkVisibility);

        com.bumptech.glide.DrawableTypeRequest<String> loader = Glide.with(context).load(images.get(position).path);

        loader.centerCrop();

        loader.placeholder(R.drawable.error_image);

        loader.error(R.drawable.error_image);

        // Disk caching is off for these thumbnails.
        loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
        loader.into(holder.thumb);

        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(images.get(position).selected);
        return convertView;
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // The new state is the item's flag inverted, read from the model rather than from the
            // button.
            boolean selected = !images.get(position).selected;
            images.get(position).setSelected(selected);
            // Net effect is +1 or -1 on the running count, which then goes to the listener.
            selectedCount = selected ? ++selectedCount : --selectedCount;
            listener.onIndexChanged(selectedCount);
            // With 5 items and the fifth one ticked, 5 == 5 sets allSelected, so toggleSelectAll
            // will then clear all.
            allSelected = selectedCount == totalCount;
        }
    }
}
