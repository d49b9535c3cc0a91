/*
 * Answers media queries by walking shared storage on every call. A uri path containing "/video/"
 * collects .mp4 files; any other path collects .png and .jpg files. Rows come back newest first,
 * with the parent folder name as the bucket, and any non-null selection keeps only the bucket
 * equal to args[0]. Delete reports 1 only when the file at args[0] no longer exists; insert echoes
 * the uri, update returns 0 and getType returns null.
 */
package renlevio.galleryvault.calculatorvault;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test stand-in for MediaStore ("media"): rows are the pictures and videos found in shared storage. */
public class FakeMediaStore extends ContentProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean video = uri.getPath().contains("/video/");
        List<File> found = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), video, found);
        // "datetaken DESC": newest first
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "bucket_display_name", "bucket_id", "datetaken"});
        for (File f : found) {
            String bucket = f.getParentFile().getName();
            // Any non-null selection is treated as a match of the bucket name against args[0]; the
            // selection text itself is never read.
            if (selection == null || bucket.equals(args[0])) {
                // bucket_id is the hashCode of the folder name, so two folders with the same name
                // in different places, such as two "Camera" directories, share one id.
                cursor.addRow(new Object[]{f.getAbsolutePath(), bucket, bucket.hashCode(), f.lastModified()});
            }
        }
        return cursor;
    }

    private static void scan(File dir, boolean video, List<File> out) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, and that branch then just
        // ends.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) scan(f, video, out);
            else if (f.getName().matches(video ? ".*\\.mp4" : ".*\\.(png|jpg)")) out.add(f);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The count is 1 only when the file is already gone, so nothing is removed here; another
        // part of the code must delete the file first.
        return new File(args[0]).exists() ? 0 : 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
