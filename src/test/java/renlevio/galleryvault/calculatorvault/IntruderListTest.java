/*
 * Checks the intruder list and the screen that shows one intruder photo large, using real JPEG
 * files in the app's selfieVault folder and records added through LockerStore. The first test
 * expects rows newest first and waits for the photo to load. The second deletes a record while the
 * list header is shown, and the third copies a photo into the vault and finds it in the vault's
 * file list. apps reads the app names from the laid-out rows, and record writes one photo plus its
 * record; native graphics mode makes the bitmaps real pixels.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 3 and 4: the intruder list, the photo shown large, delete and "lock selfie". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntruderListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsNewestFirstAndTapShowsThePhotoLarge() throws Exception {
        // The second record is a day later, so it must come first in the list.
        record("2026-01-01 10_00_00", "Chat");
        record("2026-01-02 11_00_00", "Mail");
        RecyclerView rows = Robolectric.buildActivity(RenleVioAppIntruderActivity.class).setup().get().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Mail", "Chat"), apps(rows));

        // Row 1 is Chat, the older record; the large screen's intent is read from the
        // application's shadow, not from the list activity's.
        rows.getChildAt(1).performClick();
        RenleVioExpandIntruderActivity large = Robolectric.buildActivity(RenleVioExpandIntruderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("2026-01-01 10_00_00", ((TextView) large.findViewById(R.id.tvTime)).getText().toString());
        assertTrue(((TextView) large.findViewById(R.id.tvAppName)).getText().toString().contains("Chat"));
        ImageView photo = large.findViewById(R.id.ivImage);
        // The loop waits for work outside the main looper: up to 100 rounds of a 50 ms sleep plus
        // an idle, about five seconds in all, until a drawable is set.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(photo.getDrawable());
    }

    /** The list opens with its header after a new selfie ("isNew"); the tapped row must go. */
    @Test
    public void deleteWithTheHeaderShownRemovesRecordFileAndThatRow() throws Exception {
        File chat = record("2026-01-01 10_00_00", "Chat");
        record("2026-01-02 11_00_00", "Mail");
        // With isNew set the list gains a header row, which moves every record row down by one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isNew", true).commit();
        RecyclerView rows = Robolectric.buildActivity(RenleVioAppIntruderActivity.class).setup().get().findViewById(R.id.recyclerview);
        assertEquals(Arrays.asList("Mail", "Chat"), apps(rows));

        // Index 2 is Chat: the header is at 0 and Mail is at 1.
        rows.getChildAt(2).performClick();
        RenleVioExpandIntruderActivity large = Robolectric.buildActivity(RenleVioExpandIntruderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        large.findViewById(R.id.btn_delete).performClick();
        // rlConfirm in the latest dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        // back on the list, a tap on the deleted row before the list updates opens nothing
        rows.getChildAt(2).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Two seconds of looper time let the delayed finish and the list refresh run before the
        // results are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(large.isFinishing());
        assertFalse(chat.exists());
        // Only the Mail record is left in the store.
        assertEquals(1, new LockerStore(app).getAllIntruders().size());
        assertEquals(Arrays.asList("Mail"), apps(rows));
    }

    @Test
    public void lockSelfieCopiesThePhotoIntoTheVault() throws Exception {
        File chat = record("2026-01-01 10_00_00", "Chat");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mpass", "1234")
                .putString("seq_question", "q").putString("seq_answer", "a").commit();
        RenleVioMainActivity vault = Robolectric.buildActivity(RenleVioMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = vault.findViewById(R.id.listView1);
        // The vault's file list starts empty, so the IntruderSelfie entry checked at the end can
        // only come from this copy.
        assertEquals(0, files.getAdapter().getCount());

        // The large screen is opened directly with path, time, appName and pos extras, with no
        // list involved.
        Intent open = new Intent(app, RenleVioExpandIntruderActivity.class).putExtra("path", chat.getPath())
                .putExtra("time", "2026-01-01 10_00_00").putExtra("appName", "Chat").putExtra("pos", 0);
        RenleVioExpandIntruderActivity large = Robolectric.buildActivity(RenleVioExpandIntruderActivity.class, open).setup().get();
        large.findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copy keeps the photo's file name and sits under locker1762/IntruderSelfie in the
        // app's files folder.
        assertTrue(new File(app.getFilesDir(), "locker1762/IntruderSelfie/" + chat.getName()).exists());
        // The list view is measured and laid out at 480 by 800 so that its first child row exists
        // and can be read.
        files.measure(0, 0);
        files.layout(0, 0, 480, 800);
        assertEquals("IntruderSelfie", ((TextView) files.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
    }

    /** A photo in the selfie folder and its record, as the pattern screen leaves them. */
    private File record(String time, String appName) throws Exception {
        // The file is named after the time string, for example "2026-01-01 10_00_00.jpg" inside
        // selfieVault.
        File photo = new File(app.getFilesDir(), "selfieVault/" + time + ".jpg");
        photo.getParentFile().mkdirs();
        // A 64 by 48 red bitmap, compressed as JPEG at quality 90, gives a real image file for the
        // large view to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new LockerStore(app).addItem(photo.getPath(), time, appName);
        return photo;
    }

    /** The app names that the list's rows show, top to bottom (header and rate rows skipped). */
    public static List<String> apps(RecyclerView rows) {
        // Pending main-looper work runs first and the list is then laid out at 480 by 800, so rows
        // are bound before they are read; only rows that fit in that height are counted.
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null)
                names.add(title.getText().toString().replaceAll(".*break in your (.*) security.*", "$1"));
        }
        return names;
    }
}
