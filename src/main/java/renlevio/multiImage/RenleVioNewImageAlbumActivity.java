/*
 * Shows the device's picture albums in a grid and passes the chosen pictures back up the chain.
 * loadAlbums queries the media store newest first and keeps one entry per bucket name. Tapping an
 * entry opens the photo picker for that album; when the picker returns RESULT_OK, its intent is
 * forwarded unchanged with RESULT_OK and this screen closes. Each stop schedules the import
 * screen's one-second exit check on this activity.
 */
package renlevio.multiImage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import renlevio.galleryvault.calculatorvault.R;
import renlevio.galleryvault.calculatorvault.RenleVioImportActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.HashSet;

/**
 * Lists the picture albums (media store buckets); a tapped album opens the picker with
 * "albumName", and the picked "paths" are handed back to the import screen.
 */
public class RenleVioNewImageAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate; because it is static, it points at the most recently created instance.
     */
    public static RenleVioNewImageAlbumActivity instance;
    /**
     * Static and recomputed in each onCreate; only an exact LARGE or XLARGE size sets a flag, so
     * NORMAL and SMALL leave both false.
     */
    public static boolean largeScreen;
    public static boolean xLargeScreen;

    ArrayList<ImageItem> albums;
    Timer exitTimer;

    /**
     * One album item per bucket name, newest first; the item's path is the newest file of the
     * bucket and album=false makes the adapters count the bucket and show its cover.
     */
    public static ArrayList<ImageItem> loadAlbums(ContentResolver resolver, Uri mediaUri) {
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        HashSet<String> names = new HashSet<String>();
        // A null projection fetches all columns; query can return null, and then an empty list
        // comes back.
        Cursor cursor = resolver.query(mediaUri, null, null, null, "datetaken DESC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
            // names.add returns false for a name already seen, so only the first, newest row of
            // each bucket becomes an album, and rows with no bucket name are skipped; rows Camera,
            // Camera, Screenshots give two albums, Camera then Screenshots.
            if (name != null && names.add(name)) {
                list.add(new ImageItem(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)), false, name, false));
            }
        }
        cursor.close();
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        instance = this;
        // The mask keeps only the size bits of screenLayout, which are then compared with the size
        // constants.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        largeScreen = size == Configuration.SCREENLAYOUT_SIZE_LARGE;
        xLargeScreen = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        ((TextView) findViewById(R.id.tvAlbumListTitle)).setText("Picture Albums");
        albums = loadAlbums(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // An empty result only shows the message; the grid is still given the empty list.
        if (albums.isEmpty()) {
            findViewById(R.id.tvAlbumListEmpty).setVisibility(View.VISIBLE);
        }
        GridView gridView = (GridView) findViewById(R.id.gvAlbumList);
        gridView.setAdapter(new AlbumAdapter(this, albums, false));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RenleVioNewImagePhotoActivity.class);
        intent.putExtra("albumName", albums.get(position).name);
        // Request code 1 is the only one used here, so onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passing data on unchanged keeps the picker's "paths" extra for the import screen;
            // any other result leaves this list open.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // a stop replaces the one-second check of the stop before
        if (exitTimer != null) exitTimer.cancel();
        // A new Timer is made on each stop because a cancelled Timer refuses new tasks with an
        // IllegalStateException.
        exitTimer = new Timer();
        // The task is given this activity, so the check can finish this list together with the
        // import and vault screens.
        exitTimer.schedule(new RenleVioImportActivity.ExitCheckTask(this), 1000);
    }
}
