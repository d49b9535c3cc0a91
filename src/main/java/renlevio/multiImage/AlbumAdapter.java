/*
 * Binds a list of albums or single images to rows that each show a square thumbnail, a name cut to
 * 12 characters and, for album rows, an image count read from MediaStore. The thumbnail size is
 * computed once in the constructor from the screen dimensions and shared by all rows. For album
 * rows, getView calls countImages, which returns the count and also stores the newest image path
 * in the shared coverPath field that getView passes to Glide right after, so these two steps must
 * stay in that order. Toggling a row's button writes the new state back into that ImageItem
 * through CheckedListener, using the position kept in the button's tag.
 */
package renlevio.multiImage;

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

import com.bumptech.glide.Glide;

import app.storage.config.AppPaths;

import renlevio.galleryvault.calculatorvault.R;

import miderel.applock.AppUtils;

import java.util.List;

/**
 * Adapter for album list items, each shown with a cover thumbnail and its image count.
 */
@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {

    /**
     * List of albums in the list.
     */
    List<ImageItem> albums;

    /**
     * {@link LayoutInflater} for the list item views.
     */
    LayoutInflater inflater;

    /**
     * Application context.
     */
    Context context;

    /**
     * Screen width and height used to size the thumbnails.
     */
    int thumbWidth = AppPaths.screenWidth;
    /**
     * Both start from the static screen size in AppPaths when the adapter is created; the
     * constructor replaces values below 1.
     */
    int thumbHeight = AppPaths.screenHeight;

    /**
     * Params for layout of thumbnail.
     */
    RelativeLayout.LayoutParams thumbParams;

    /**
     * Image View for the thumbnail.
     */
    ImageView thumbView;

    /**
     * Path of the newest image found by the latest countImages call, or null when the album had
     * none or the query failed; getView reads it right after that call.
     */
    String coverPath;

    public AlbumAdapter(Context activity, List<ImageItem> list, boolean multiple) {
        this.albums = list;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = activity;
        // A width or height below 1 falls back to 720 or 1280, so on a small screen the side
        // becomes 120*720/720 = 120 px instead of 0.
        thumbWidth = thumbWidth < 1 ? 720 : thumbWidth;
        thumbHeight = thumbHeight < 1 ? 1280 : thumbHeight;
        if (!RenleVioNewImageAlbumActivity.largeScreen && !RenleVioNewImageAlbumActivity.xLargeScreen) {
            // On small screens, widths under 330 give a side of 30*width/720, for example
            // 30*320/720 = 13 px. Wider screens give 120*width/720, so 720 gives 120 px. On large
            // screens the side is 150*height/1280, so 1280 gives 150 px.
            if (thumbWidth < 330) {
                thumbParams = new RelativeLayout.LayoutParams(30 * thumbWidth / 720,
                        30 * thumbWidth / 720);
            } else if (thumbWidth < 490) {
                thumbParams = new RelativeLayout.LayoutParams(120 * thumbWidth / 720,
                        120 * thumbWidth / 720);
            } else {
                thumbParams = new RelativeLayout.LayoutParams(120 * thumbWidth / 720,
                        120 * thumbWidth / 720);
            }
        } else {
            thumbParams = new RelativeLayout.LayoutParams(150 * thumbHeight / 1280,
                    150 * thumbHeight / 1280);
        }
        // The same params object, with its 2 px margins, is set on every row's thumbnail, so
        // changing it affects all rows.
        thumbParams.setMargins(2, 2, 2, 2);
    }

    /**
     * Counts the images in the album and remembers its newest image as the cover.
     */
    private int countImages(String album) {
        Cursor cursor = null;
        // Cleared first so that a failed or empty query cannot leave the previous album's cover in
        // place.
        coverPath = null;
        try {
            String select = "bucket_display_name = ?";
            // Rows match on the album's display name and are sorted newest first, so the first row
            // supplies the cover and the row count is the image count.
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, select,
                    new String[] { album }, "datetaken DESC");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                coverPath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
            cursor.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
            return 0;
        }
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int checkVisibility = View.GONE;

    ToggleButton checkBox;

    @Override
    public View getView(int arg0, View v, ViewGroup arg2) {
        if (v == null) {
            v = inflater.inflate(R.layout.raw_item_album, null);
        }

        TextView albumName = (TextView) v.findViewById(R.id.textView1);
        albumName.setTypeface(AppUtils.typeface);
        TextView albumSize = (TextView) v.findViewById(R.id.textView2);
        albumSize.setTypeface(AppUtils.typeface);


        checkBox = (ToggleButton) v
                .findViewById(R.id.toggleButton1);
        // Every row uses the adapter-wide visibility, which starts as GONE.
        checkBox.setVisibility(checkVisibility);

        // A fresh listener replaces the one from the row's earlier binding; it reads the position
        // from the button's tag at the time of the change.
        checkBox.setOnCheckedChangeListener(new CheckedListener());

        String album = albums.get(arg0).name;
        // Names over 12 characters are cut: "CameraUploads" (13) becomes "CameraUpload..". Only
        // the shown text changes; countImages below still gets the full name.
        if (album.length() > 12)
            album = album.substring(0, 12) + "..";
        albumName.setText(album);
        albumName.setTypeface(AppUtils.typeface);

        thumbView = (ImageView) v.findViewById(R.id.imageButton1);
        thumbView.setLayoutParams(thumbParams);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        com.bumptech.glide.DrawableTypeRequest<String> loader;
        // isFile == false marks a folder entry, which shows its count and newest image. Otherwise
        // the item's own path is loaded.
        if (!albums.get(arg0).isFile) {
            albumName.setVisibility(View.VISIBLE);

            // countImages must run before the Glide call below, because it is what sets coverPath
            // for this album.
            albumSize.setText(countImages(albums.get(arg0).name) + " Image(s)");

            loader = Glide.with(context).load(coverPath);

            loader.centerCrop();

            loader.placeholder(R.drawable.error_image);

            loader.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

            loader.error(R.drawable.error_image);

        } else {
            albumSize.setText("");
            // Cached items load without a placeholder and cross-fade in; others show the error
            // drawable as a placeholder while loading.
            if (albums.get(arg0).cached) {
                loader = Glide.with(context).load(albums.get(arg0).path);

                loader.centerCrop();

                loader.error(R.drawable.error_image);

                loader.crossFade();

            } else {
                loader = Glide.with(context).load(albums.get(arg0).path);

                loader.centerCrop();

                loader.placeholder(R.drawable.error_image);

                loader.error(R.drawable.error_image);

            }


        }
        loader.into(thumbView);
        // The tag is set before setChecked so that, when setChecked fires CheckedListener on a
        // recycled row, the value is written to this position rather than to the row's previous
        // one.
        checkBox.setTag(arg0);
        checkBox.setChecked(albums.get(arg0).selected);
        return v;
    }

    class CheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton cb, boolean selected) {
            albums.get((Integer) cb.getTag()).setSelected(selected);
        }
    }
}
