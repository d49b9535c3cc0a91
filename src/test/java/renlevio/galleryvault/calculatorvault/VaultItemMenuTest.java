/*
 * Exercises each entry of the per-row popup menu on the vault's main screen: rename, move, delete,
 * restore and share. setUp writes one folder and five loose files whose names test extension
 * handling: "Savings .txt" has a trailing space in its base name, "png" has no extension, and
 * sky.webp is a kind the vault shows no icon for. menu lays the screen out so the list makes its
 * rows, then clicks the row's popup icon and the chosen entry. Move tests read the static
 * RenleVioMoveFileActivity.fileItems list to find row positions and loaded contents.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VaultItemMenuTest {

    RenleVioMainActivity main;
    ListView list;
    File vault;

    @Before
    public void setUp() throws Exception {
        Vault.reset();
        Vault.inVault("Album/old.png", "x");
        Vault.inVault("pic.png", "x");
        Vault.inVault("sun.png", "x");
        Vault.inVault("Savings .txt", "x");
        Vault.inVault("png", "x");
        Vault.inVault("sky.webp", "x");
        main = Vault.open();
        list = main.findViewById(R.id.listView1);
        vault = new File(main.getFilesDir(), "locker1762");
    }

    /** Opens the row's menu and taps one of its entries. */
    private void menu(String name, int entry) {
        // Position in shownFiles, which is the adapter order the ListView shows.
        int pos = Vault.indexOf(name);
        Vault.layout(main);
        // A ListView only has child views for visible rows, so the position is offset by the first
        // visible one.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        row.findViewById(R.id.iv_popup).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        Vault.idle();
    }

    /**
     * Types the new name into the rename dialog and confirms it.
     */
    private void rename(String name, String to) {
        menu(name, R.id.item_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(to);
        dialog.findViewById(R.id.rlRename).performClick();
        Vault.idle();
    }

    @Test
    public void renameMoveDeleteRestoreShare() throws Exception {
        // The typed name has no extension, and the file's .png is kept, giving cat.png.
        rename("pic.png", "cat");
        assertTrue(new File(vault, "cat.png").exists());
        assertTrue(Vault.indexOf("cat.png") >= 0);

        menu("cat.png", R.id.item_move);
        RenleVioMoveFileActivity move = (RenleVioMoveFileActivity) Vault.next(main);
        Vault.tap((ListView) move.findViewById(R.id.listView1), 0); // "Album"
        Vault.click(move.getWindow().getDecorView(), R.id.rlMove);
        Vault.answer(main, move);
        assertTrue(new File(vault, "Album/cat.png").exists());
        // After the move, cat.png is in Album and no longer in the root listing.
        assertEquals(-1, Vault.indexOf("cat.png"));

        menu("Savings .txt", R.id.item_delete);
        Vault.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rlConfirm);
        assertFalse(new File(vault, "Savings .txt").exists());
        assertEquals(-1, Vault.indexOf("Savings .txt"));

        // Restores the whole folder, including cat.png moved into it above.
        menu("Album", R.id.item_restore);
        Vault.tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs), 0);
        // Row 0 of the directory list leads to Calculator in shared storage, where the folder
        // keeps its name.
        File restored = new File(Environment.getExternalStorageDirectory(), "Calculator/Album");
        assertTrue(new File(restored, "old.png").exists());
        assertTrue(new File(restored, "cat.png").exists());
        assertFalse(new File(vault, "Album").exists());

        // Share asks first; getButton(-1) is the dialog's positive button.
        menu("sun.png", R.id.item_share);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        Vault.idle();
        // Sharing copies the file outside the vault, into the app's .noMedia folder in shared
        // storage.
        File copy = new File(Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName() + "/.noMedia/sun.png");
        assertTrue(copy.exists());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // five minutes later the alarm starts the cleaner
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(AlarmManager.class));
        // The cleaner is started from the intent saved in the scheduled alarm's PendingIntent,
        // with flags 0 and start id 1.
        Intent clean = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(RenleVioClearCacheService.class, clean).create().startCommand(0, 1);
        assertFalse(copy.exists());
        // Only the shared copy is removed; the vault file stays.
        assertTrue(new File(vault, "sun.png").exists());
    }

    @Test
    public void renameToAnExistingNameIsRefused() {
        // "sun" plus the kept .png gives sun.png, which is already taken.
        rename("pic.png", "sun");
        assertEquals("Name already exists. try another name", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(vault, "pic.png").exists());
        assertTrue(Vault.indexOf("pic.png") >= 0);
    }

    @Test
    public void failedRenameKeepsTheNote() {
        // Slashes make the target a path into folders that do not exist, so the rename fails and
        // the file stays where it was.
        rename("Savings .txt", "no/such/folder");
        assertTrue(new File(vault, "Savings .txt").exists());
        assertTrue(Vault.indexOf("Savings .txt") >= 0);
    }

    /**
     * Scans from row 0, so a name that is not listed runs past the end and throws
     * IndexOutOfBoundsException.
     */
    private static int moveRow(String name) {
        int row = 0;
        while (!RenleVioMoveFileActivity.fileItems.get(row).name.equals(name)) row++;
        return row;
    }

    @Test
    public void renameKeepsOneExtensionOrNone() {
        // A file with no extension gets none added.
        rename("png", "cat");
        assertTrue(new File(vault, "cat").exists());
        assertTrue(Vault.indexOf("cat") >= 0);
        // a file of a kind the vault does not show keeps one extension when its name is edited
        menu("sky.webp", R.id.item_rename);
        EditText box = ShadowDialog.getLatestDialog().findViewById(R.id.editText1);
        // The box starts with the current name including .webp, so only the base name changes.
        box.setText(box.getText().toString().replace("sky", "cloud"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rlRename).performClick();
        assertTrue(new File(vault, "cloud.webp").exists());
    }

    @Test
    public void aNoteInTheMoveListIsNoFolder() {
        menu("pic.png", R.id.item_move);
        RenleVioMoveFileActivity move = (RenleVioMoveFileActivity) Vault.next(main);
        // nor is a picture of a kind the vault does not show
        Vault.tap((ListView) move.findViewById(R.id.listView1), moveRow("sky.webp"));
        assertEquals("Select Directory or Paste here", ShadowToast.getTextOfLatestToast());
        int note = moveRow("Savings .txt");
        Vault.tap((ListView) move.findViewById(R.id.listView1), note);
        assertEquals("Select Directory or Paste here", ShadowToast.getTextOfLatestToast());
        // The note is listed with the text type, yet tapping it does not open it as a folder.
        assertEquals(app.storage.config.AppPaths.TYPE_TEXT, RenleVioMoveFileActivity.fileItems.get(note).type);
        // still in pic.png's own folder
        Vault.click(move.getWindow().getDecorView(), R.id.rlMove);
        // The current folder is the one pic.png is already in, so the move is refused and the
        // screen stays open.
        assertEquals("Source and Destination is same.Please select another folder.", ShadowToast.getTextOfLatestToast());
        assertFalse(move.isFinishing());
        assertTrue(new File(vault, "pic.png").exists());
        assertTrue(new File(vault, "Savings .txt").exists());
    }

    @Test
    public void aFolderTappedWhileAnotherLoadsIsTheOneOpened() throws Exception {
        // Written after the vault opened; the move list reads the disk, so Box still appears in
        // it.
        Vault.inVault("Box/keep.png", "x");
        menu("pic.png", R.id.item_move);
        RenleVioMoveFileActivity move = (RenleVioMoveFileActivity) Vault.next(main);
        ListView rows = move.findViewById(R.id.listView1);
        int album = moveRow("Album"), box = moveRow("Box");
        // Background loading runs at once, but its results wait on the main looper, so Album has
        // not finished loading when Box is tapped.
        rows.performItemClick(null, album, album); // Album still loading
        rows.performItemClick(null, box, box);
        Vault.idle();
        // After the looper runs, the list shows Box's contents, not Album's.
        assertEquals("keep.png", RenleVioMoveFileActivity.fileItems.get(0).name);
        Vault.click(move.getWindow().getDecorView(), R.id.rlMove);
        Vault.answer(main, move);
        // The move goes to the folder tapped last.
        assertTrue(new File(vault, "Box/pic.png").exists());
    }
}
