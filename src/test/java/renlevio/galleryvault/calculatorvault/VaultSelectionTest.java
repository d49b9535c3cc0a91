/*
 * Robolectric tests drive multi-select on the main vault list and check each bulk action against
 * the files on disk. A long-press on one row starts selection, and the toggle button on each
 * further row adds it. The first test runs restore, move and delete in turn on one set of six
 * entries. The second test checks that a move into a folder already holding a file of the same
 * name is refused as a whole. setUp seeds the entries, and the `select` helper lays the list out
 * before it reads any row views.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VaultSelectionTest {

    RenleVioMainActivity main;
    ListView list;
    File vault;

    @Before
    public void setUp() throws Exception {
        Vault.reset();
        Vault.inVault("Box/keep.png", "x");
        // Six entries in all: the folder Box and five loose files, each holding "x", so a later
        // content check can tell a file seeded here from one added by a test.
        for (String name : new String[]{"a.png", "b.png", "c.mp4", "d.png", "e.txt"}) Vault.inVault(name, "x");
        main = Vault.open();
        list = main.findViewById(R.id.listView1);
        vault = new File(main.getFilesDir(), "locker1762");
    }

    /** Long-presses the first name, then ticks the others. */
    private void select(String... names) {
        Vault.layout(main);
        int first = Vault.indexOf(names[0]);
        // `first` serves as both the child index and the adapter position, and these agree only
        // while the list shows its top row first.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first), first, first);
        Vault.idle();
        // Rows are read again after the long-press, so the toggles clicked are the views present
        // once selection is on.
        Vault.layout(main);
        for (int i = 1; i < names.length; i++) {
            list.getChildAt(Vault.indexOf(names[i])).findViewById(R.id.toggleButton1).performClick();
        }
    }

    @Test
    public void selectSeveralThenRestoreMoveDelete() {
        select("a.png", "c.mp4");
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_edit).getVisibility());
        main.findViewById(R.id.rlRestore).performClick();
        Vault.tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs), 0);
        // The count is read from the newest dialog shown; "2/2" means both picked items were
        // restored.
        assertEquals("2/2", ((TextView) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1).findViewById(R.id.tvCount)).getText().toString());
        File out = new File(Environment.getExternalStorageDirectory(), "Calculator");
        assertTrue(new File(out, "a.png").exists());
        assertTrue(new File(out, "c.mp4").exists());
        // Restored files leave the vault list, so a.png no longer has an index.
        assertEquals(-1, Vault.indexOf("a.png"));

        select("b.png", "e.txt");
        main.findViewById(R.id.rlMove).performClick();
        RenleVioMoveFileActivity move = (RenleVioMoveFileActivity) Vault.next(main);
        // Row 0 is the one folder in the list, Box.
        Vault.tap((ListView) move.findViewById(R.id.listView1), 0); // "Box"
        Vault.click(move.getWindow().getDecorView(), R.id.rlMove);
        Vault.answer(main, move);
        assertTrue(new File(vault, "Box/b.png").exists());
        assertTrue(new File(vault, "Box/e.txt").exists());

        // Box now holds keep.png, b.png and e.txt, so this deletes a folder with content together
        // with a loose file.
        select("d.png", "Box");
        main.findViewById(R.id.rlDelete).performClick();
        Vault.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rlConfirm);
        assertFalse(new File(vault, "d.png").exists());
        assertFalse(new File(vault, "Box").exists());
        // Six entries minus two restored, two moved into Box and these two deleted leaves 6 - 2 -
        // 2 - 2 = 0 shown.
        assertEquals(0, RenleVioMainActivity.shownFiles.size());
        // The progress maximum of 2 counts the two picked entries, not the files inside Box.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 2));
    }

    @Test
    public void movingOntoASameNamedFileIsRefused() throws Exception {
        // A loose keep.png with different content is added, and the activity is reopened so the
        // list shows it beside Box/keep.png.
        Vault.inVault("keep.png", "mine");
        main = Vault.open();
        list = main.findViewById(R.id.listView1);
        select("a.png", "keep.png");
        main.findViewById(R.id.rlMove).performClick();
        RenleVioMoveFileActivity move = (RenleVioMoveFileActivity) Vault.next(main);
        Vault.tap((ListView) move.findViewById(R.id.listView1), 0); // "Box"
        Vault.click(move.getWindow().getDecorView(), R.id.rlMove);
        assertEquals("Source and Destination is same.Please select another folder.", ShadowToast.getTextOfLatestToast());
        assertFalse(move.isFinishing());
        // Box/keep.png still holds the seeded "x", so it was not overwritten.
        assertEquals("x", new String(Files.readAllBytes(new File(vault, "Box/keep.png").toPath())));
        assertTrue(new File(vault, "keep.png").exists());
        // a.png has no clash yet still stays put, so the refusal stops the whole move and not only
        // the clashing file.
        assertTrue(new File(vault, "a.png").exists());
    }
}
