/*
 * Stores intruder-selfie records in an SQLite table with an autoincrement id, a picture path, a
 * time as text and an app name. Each method opens the database, does one insert, query or delete,
 * and closes it again. The methods are synchronized on the store, so calls on one store object run
 * one at a time and none closes the connection while another is using it.
 */
package renlevio.galleryvault.calculatorvault;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import ui.adapter.IntruderInfo;

/**
 * Keeps the intruder-selfie records (picture path, time, app name) in a small database.
 */
public class LockerStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "intruders.db";
    private static final String TABLE = "intruders";

    public LockerStore(Context context) {
        // This is version 1, and onUpgrade is empty, so raising the version number would leave the
        // table as it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times are stored as TEXT, so the list order comes from the id, not from the time values.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time TEXT, appName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addItem(String path, String time, String appName) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", time);
        values.put("appName", appName);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * All records, oldest first.
     */
    public synchronized ArrayList<IntruderInfo> getAllIntruders() {
        ArrayList<IntruderInfo> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by id ASC gives insertion order; the column indexes 0 to 2 below follow the
        // order of this projection.
        Cursor cursor = db.query(TABLE, new String[]{"path", "time", "appName"}, null, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            list.add(new IntruderInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        db.close();
        return list;
    }

    public synchronized void removePath(String path) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes every row whose path matches exactly, so duplicate records of one picture all
        // go; an unknown path deletes nothing.
        db.delete(TABLE, "path = ?", new String[]{path});
        db.close();
    }
}
