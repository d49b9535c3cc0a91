/*
 * Backs a list or grid of video albums: each row shows a shortened album name, a toggle bound to
 * the item's selected flag and a cover loaded with Glide. For items not flagged as files, getView
 * calls countVideosInAlbum. That method queries the MediaStore for the album's bucket and leaves
 * the newest video's path in the shared coverPath field. getView reads coverPath right afterwards,
 * so the two steps must stay in that order. One LayoutParams object, sized from the screen width
 * once in the constructor, is shared by every cover view.
 */
package renlevio.multiVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import app.storage.config.AppPaths;

import renlevio.galleryvault.calculatorvault.R;
import renlevio.multiImage.ImageItem;

import java.util.List;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {

    ToggleButton toggleButton;
    ImageView coverView, maskView;
    String coverPath;
    List<ImageItem> albums;
    LayoutInflater inflater;
    Context context;
    /**
     * visibility defaults to View.GONE and is applied to each row's toggle in getView;
     * defaultCount is the count shown when the media query throws.
     */
    int visibility = View.GONE, screenWidth, defaultCount;
    RelativeLayout.LayoutParams layoutParams;


    public AlbumAdapter(Context context, final List<ImageItem> albums) {
        super();
        this.albums = albums;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        screenWidth = AppPaths.screenWidth;
        defaultCount = AppPaths.defaultCount;
        // Cover size is a fraction of a 720-wide reference: a 320 px screen gives 320*120/720 = 53
        // by 320*125/720 = 55, and a 720 px screen gives 150 by 150.
        if (screenWidth < 330)
            layoutParams = new RelativeLayout.LayoutParams(screenWidth * 120 / 720, screenWidth * 125 / 720);
        else if (screenWidth < 490)
            layoutParams = new RelativeLayout.LayoutParams(screenWidth * 130 / 720, screenWidth * 130 / 720);
        else
            layoutParams = new RelativeLayout.LayoutParams(screenWidth * 150 / 720, screenWidth * 150 / 720);
        layoutParams.setMargins(2,2,2,2);
    }


    private int countVideosInAlbum(String album) {
        Cursor cur;
        // Reset first so a previous album's cover can't carry over when this query throws or
        // returns no rows.
        coverPath = null;
        try {
         /*
         * Query the Media DB for the videos of the given album, newest first.
         * The path of the newest one is kept as the album cover.
         **/
            cur = context
                    .getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                            new String[]{album},
                            MediaStore.Video.Media.DATE_TAKEN + " DESC");
            // On an empty album coverPath stays null, so the row shows error_video.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
                coverPath = cur.getString(dataColumn);
                // The count is read before close, since a closed cursor can no longer be queried.
                int count = cur.getCount();
                cur.close();
                return count;
            }
            cur.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query reports defaultCount, and coverPath again stays null.
            return defaultCount;
        }
    }


    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever the list order changes.
        return (long) i;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Inflated only when no recycled view is passed; a recycled row is rebound field by field
        // below.
        if (view == null)
            view = inflater.inflate(R.layout.raw_item_album, null);

        TextView txtAlbum = view.findViewById(R.id.textView1);
        TextView albumCount = view.findViewById(R.id.textView2);
        toggleButton = view.findViewById(R.id.toggleButton1);
        toggleButton.setVisibility(visibility);
        // The listener is attached here and the tag is set before setChecked at the end. The
        // change fired by setChecked therefore writes the row's own selected value back to its own
        // item, not to the item the recycled view showed before.
        toggleButton.setOnCheckedChangeListener(new CheckedChangeListener());
        String albumName = albums.get(position).name;

        // Names over nine characters are cut to nine plus "..", so "Photography" becomes
        // "Photograp..".
        txtAlbum.setText(albumName.length() > 9 ? albumName.substring(0, 9) + ".." : albumName);

        coverView = view.findViewById(R.id.imageButton1);
        maskView = view.findViewById(R.id.iv_mask);
        // Hidden on every bind so a recycled row doesn't keep the mask of a cached item.
        maskView.setVisibility(View.GONE);
        coverView.setLayoutParams(layoutParams);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Items flagged as files already carry a cover path; the others are counted and take their
        // cover from the query.
        if (albums.get(position).isFile) {
            albumCount.setText("");
            if (albums.get(position).cached)
                maskView.setVisibility(View.VISIBLE);
            DrawableTypeRequest<String> txt = Glide.with(context).load(albums.get(position).path);
            txt.placeholder(R.drawable.error_video);
            txt.error(R.drawable.error_video);
            txt.into(coverView);
        } else {
            txtAlbum.setVisibility(View.VISIBLE);
            // This call must come before the Glide load below, because it is what sets coverPath
            // for this album.
            albumCount.setText(countVideosInAlbum(albums.get(position).name) + " Video(s)");
            DrawableTypeRequest<String> txt = Glide.with(context).load(coverPath);
            txt.placeholder(R.drawable.error_video);
            txt.error(R.drawable.error_video);
            txt.into(coverView);
        }

        toggleButton.setTag(position);
        toggleButton.setChecked(albums.get(position).selected);
        return view;
    }

    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The tag holds the row position as an Integer, set in getView before setChecked.
            albums.get(((Integer) compoundButton.getTag())).setSelected(b);
        }
    }
}
