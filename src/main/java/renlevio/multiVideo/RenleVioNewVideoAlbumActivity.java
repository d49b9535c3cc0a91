/*
 * Shows a grid of video albums loaded through the image album screen's static loader, pointed at
 * the video content table. A tap starts the video picker for result, and an OK result is passed
 * straight back to this screen's caller before it finishes. Each stop schedules a one-shot exit
 * check on a timer.
 */
package renlevio.multiVideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import renlevio.galleryvault.calculatorvault.R;
import renlevio.galleryvault.calculatorvault.RenleVioImportActivity;
import renlevio.multiImage.ImageItem;
import renlevio.multiImage.RenleVioNewImageAlbumActivity;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Lists the video albums (media store buckets); a tapped album opens the video picker with
 * "albumName", and the picked "paths" are handed back to the import screen.
 */
public class RenleVioNewVideoAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreate, so it refers to the most recently created album screen.
     */
    public static RenleVioNewVideoAlbumActivity instance;

    /**
     * Grid positions index this list, because the adapter is built from it.
     */
    ArrayList<ImageItem> albums;
    Timer exitTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        instance = this;
        ((TextView) findViewById(R.id.tvAlbumListTitle)).setText("Video Albums");
        albums = RenleVioNewImageAlbumActivity.loadAlbums(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // With no albums, the empty label is shown, but the grid still gets an adapter with no
        // items.
        if (albums.isEmpty()) {
            findViewById(R.id.tvAlbumListEmpty).setVisibility(View.VISIBLE);
        }
        GridView gridView = (GridView) findViewById(R.id.gvAlbumList);
        gridView.setAdapter(new AlbumAdapter(this, albums));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RenleVioNewVidePhotoActivity.class);
        // The clicked position indexes the albums list that backs the grid, so this is the tapped
        // album's name.
        intent.putExtra("albumName", albums.get(position).name);
        // Request code 1 is never checked in onActivityResult, so any OK result is forwarded.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves this screen open, so another album can be chosen.
        if (resultCode == RESULT_OK) {
            // The picker's Intent is reused unchanged as this screen's result, and finishing
            // delivers it to the caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // a stop replaces the one-second check of the stop before
        if (exitTimer != null) exitTimer.cancel();
        exitTimer = new Timer();
        // The task gets this screen and runs once on the timer's own thread after 1000 ms.
        exitTimer.schedule(new RenleVioImportActivity.ExitCheckTask(this), 1000);
    }
}
