/*
 * Backs a selectable grid of media thumbnails: getView binds each recycled cell through a
 * ViewHolder, loads a Glide thumbnail for items flagged as files and mirrors each item's selected
 * flag in a toggle. Selection lives in the items plus the selectedCount, totalCount and
 * allSelected fields. clearSelection, toggleSelectAll and the click listener keep these in step
 * and report the selected count to the IndexListener. totalCount is refreshed only inside
 * getCount, so select-all relies on the widget having counted the list.
 */
package renlevio.multiVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import app.callback.IndexListener;

import app.storage.config.AppPaths;

import renlevio.galleryvault.calculatorvault.R;
import renlevio.multiImage.ImageItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter {

    int visibility = View.GONE, screenWidth, selectedCount, totalCount;
    List<ImageItem> items;
    LayoutInflater inflater;
    Context context;
    LinearLayout.LayoutParams layoutParams;
    boolean allSelected;
    IndexListener listener;

    public ImageAdapter(Context context, final List<ImageItem> imageItems,IndexListener listener) {
        super();
        this.items = imageItems;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        screenWidth = AppPaths.screenWidth;
        int defaultCount = AppPaths.defaultCount;


        // Cells are sized against a 480-wide reference: widths below 490 use 140/480, so 320 gives
        // 93 by 93, and wider screens use 150/480, so 720 gives 225 by 225.
        if (screenWidth < 330)
            layoutParams = new LinearLayout.LayoutParams(screenWidth * 140 / 480, screenWidth * 140/ 480);
        else if (screenWidth < 490)
            layoutParams = new LinearLayout.LayoutParams(screenWidth * 140/ 480, screenWidth * 140 / 480);
        else
            layoutParams = new LinearLayout.LayoutParams(screenWidth * 150 / 480, screenWidth * 150 / 480);
        layoutParams.setMargins(2, 2, 2, 2);
    }

    public void clearSelection(){
        // Resets every item, the flag and the count, then reports 0 and redraws so the visible
        // toggles update.
        for(ImageItem imageItem:items)imageItem.selected=false;
        allSelected = false;
        selectedCount=0;
        listener.onIndexChanged(0);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths(){
        ArrayList<String> ptr = new ArrayList<>();
        // Paths come back in list order, and the list is empty when nothing is selected.
        for (ImageItem item:items)if(item.isSelected())ptr.add(item.path);
        return ptr;
    }

    public void toggleSelectAll(){
        allSelected=!allSelected;
        for(ImageItem imageItem:items)
            imageItem.selected=allSelected;
        // With 5 items, the first call selects all and reports 5, and the next deselects all and
        // reports 0, whatever single items were picked before.
        selectedCount = allSelected ? totalCount :0;
        listener.onIndexChanged(selectedCount);
        notifyDataSetChanged();

    }

    /**
     * Takes effect only on the next getView, since it stores the value without notifying.
     */
    public void setItemVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public int getCount() {
        totalCount=items.size();
        return totalCount;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.raw_item_image, null);
            holder = new ViewHolder();
            holder.checkBox = view.findViewById(R.id.toggleButton1);
            // A click listener, unlike a checked-change listener, is not fired by setChecked
            // below, so binding a recycled cell leaves the model untouched.
            holder.checkBox.setOnClickListener(new ItemClickListener());
            holder.imageView = view.findViewById(R.id.imageButton1);
            holder.imageView.setLayoutParams(layoutParams);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        holder.checkBox.setVisibility(visibility);

        // Only items flagged as files load a thumbnail; other recycled rows keep whatever image
        // they showed before.
        if (items.get(position).isFile) {
            DrawableTypeRequest<String> txt = Glide.with(context).load(items.get(position).path);
            txt.placeholder(R.drawable.error_video);
            txt.error(R.drawable.error_video);
            txt.into(holder.imageView);
        }

        // Set on every bind because recycled cells move between positions; ItemClickListener reads
        // it.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(items.get(position).selected);
        return view;
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            boolean nextSelection= !items.get(position).selected;
            items.get(position).setSelected(nextSelection);
            // The count moves by one per click. With totalCount 3 and 2 selected, selecting the
            // third gives 3 and sets allSelected, so the next toggleSelectAll deselects
            // everything.
            selectedCount = nextSelection ? selectedCount+1 :selectedCount-1;
            listener.onIndexChanged(selectedCount);
            allSelected = selectedCount==totalCount;
        }
    }

    /**
     * holds the view objects of a row
     * to prevent them from being repeatedly looked up
     **/
    private class ViewHolder {
        ToggleButton checkBox;
        ImageView imageView;
    }

}
