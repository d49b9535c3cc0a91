/*
 * Exercises the add screen's import paths end to end under Robolectric. Each path is a chain of
 * activities opened with Vault.next: main, imports, albums, picker, or imports then note. Results
 * go back up the chain with Vault.answer in the reverse order the activities were started. Files
 * come from shared external storage, and the tests check that each one is moved into the app's
 * locker1762 folder rather than copied. Each test also checks how the pickers and the new-folder
 * dialog handle empty or invalid input.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VaultImportTest {

    @Before
    public void setUp() throws Exception {
        Vault.reset();
    }

    @Test
    public void picturesVideosAndNoteGoIntoTheVault() throws Exception {
        // Two pictures in one camera album and one video, each written a minute after the last.
        File pic = Vault.shared("DCIM/Camera/beach.png");
        Vault.shared("DCIM/Camera/dog.png");
        File clip = Vault.shared("Movies/clip.mp4");
        RenleVioMainActivity main = Vault.open();

        // pictures: add -> albums -> picker -> one picture
        main.findViewById(R.id.add_btn).performClick();
        Activity imports = Vault.next(main);
        Vault.click(imports.getWindow().getDecorView(), R.id.btnImportImages);
        Activity albums = Vault.next(imports);
        // The first album in the list, here the camera album holding both pictures.
        Vault.tap((GridView) albums.findViewById(R.id.gvAlbumList), 0);
        Activity picker = Vault.next(albums);
        GridView grid = picker.findViewById(R.id.gridview);
        // Selects only the toggle in the grid's second cell; the assertions below show that cell
        // holds beach.png, so dog.png stays behind.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.toggleButton1).performClick();
        Vault.click(picker.getWindow().getDecorView(), R.id.rlGetSelected);
        // Results travel back one level at a time: picker to albums, albums to imports, imports to
        // main.
        Vault.answer(albums, picker);
        Vault.answer(imports, albums);
        Vault.answer(main, imports);
        Vault.wait(1000);
        assertEquals("File Added", ShadowToast.getTextOfLatestToast());
        Vault.wait(1000); // then the warning that uninstalling deletes the hidden files
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Vault.idle();
        // The import counter counts one completed import, not one per file.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("addCount", 0));
        // The source file is gone and a file of the same name is in the vault, so the import moved
        // it.
        assertFalse(pic.exists());
        assertTrue(new File(main.getFilesDir(), "locker1762/beach.png").exists());
        assertTrue(Vault.indexOf("beach.png") >= 0);

        // videos
        main.findViewById(R.id.add_btn).performClick();
        imports = Vault.next(main);
        Vault.click(imports.getWindow().getDecorView(), R.id.btnImportVideos);
        albums = Vault.next(imports);
        Vault.tap((GridView) albums.findViewById(R.id.gvAlbumList), 0);
        picker = Vault.next(albums);
        grid = picker.findViewById(R.id.gridview);
        // clip.mp4 is the only video, so it sits in the first cell.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggleButton1).performClick();
        Vault.click(picker.getWindow().getDecorView(), R.id.rlGetSelected);
        Vault.answer(albums, picker);
        Vault.answer(imports, albums);
        Vault.answer(main, imports);
        // Videos are moved as well.
        assertFalse(clip.exists());
        assertTrue(Vault.indexOf("clip.mp4") >= 0);

        // a note
        main.findViewById(R.id.add_btn).performClick();
        imports = Vault.next(main);
        Vault.click(imports.getWindow().getDecorView(), R.id.btnImportNote);
        // The note editor opens straight from the imports screen, with no album or picker step.
        Activity note = Vault.next(imports);
        ((EditText) note.findViewById(R.id.etText)).setText("milk");
        // The saved note is named after its text plus .txt, so "milk" becomes milk.txt.
        Vault.click(note.getWindow().getDecorView(), R.id.rlBtnSave);
        Vault.answer(imports, note);
        Vault.answer(main, imports);
        assertTrue(Vault.indexOf("milk.txt") >= 0);
        // beach.png, clip.mp4 and milk.txt; dog.png was never selected.
        assertEquals(3, RenleVioMainActivity.shownFiles.size());
    }

    @Test
    public void pickersOfAnAlbumEmptiedMeanwhileTakeSelectAllAndDeselectAll() throws Exception {
        File pic = Vault.shared("DCIM/Camera/beach.png");
        File clip = Vault.shared("Movies/clip.mp4");
        RenleVioMainActivity main = Vault.open();
        main.findViewById(R.id.add_btn).performClick();
        Activity imports = Vault.next(main);

        Vault.click(imports.getWindow().getDecorView(), R.id.btnImportImages);
        Activity albums = Vault.next(imports);
        // Deleting the picture after the album list is built leaves an album whose picker finds
        // nothing.
        assertTrue(pic.delete()); // gone while the album list is open
        Vault.tap((GridView) albums.findViewById(R.id.gvAlbumList), 0);
        Activity picker = Vault.next(albums);
        assertEquals("0 Picture(s)", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
        // Select all and deselect all on an empty grid must not fail or close the picker.
        Vault.click(picker.getWindow().getDecorView(), R.id.rlSelectAll);
        Vault.click(picker.getWindow().getDecorView(), R.id.rlDeselectAll);
        assertFalse(picker.isFinishing());

        // The same imports activity is used again for the video path, while the earlier picker is
        // still open.
        Vault.click(imports.getWindow().getDecorView(), R.id.btnImportVideos);
        albums = Vault.next(imports);
        assertTrue(clip.delete());
        Vault.tap((GridView) albums.findViewById(R.id.gvAlbumList), 0);
        picker = Vault.next(albums);
        assertEquals("0 Video(s)", ((TextView) picker.findViewById(R.id.tv_count)).getText().toString());
        Vault.click(picker.getWindow().getDecorView(), R.id.rlSelectAll);
        Vault.click(picker.getWindow().getDecorView(), R.id.rlDeselectAll);
        Vault.click(picker.getWindow().getDecorView(), R.id.rlGetSelected);
        // With nothing selected, confirming shows a toast and keeps the picker open.
        assertEquals("must select atleast One Video", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void newFolderRefusesEmptyAndTakenNames() throws Exception {
        Vault.inVault("Trip/sea.png", "x");
        RenleVioMainActivity main = Vault.open();
        main.findViewById(R.id.add_btn).performClick();
        Activity imports = Vault.next(main);
        Vault.click(imports.getWindow().getDecorView(), R.id.btnImportFolder);
        // The folder option opens a dialog on the imports screen instead of a new activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        // An empty name is refused with a toast.
        Vault.click(dialog.getWindow().getDecorView(), R.id.rlCreate);
        assertEquals("Enter Some name first.", ShadowToast.getTextOfLatestToast());
        // Trip already exists in the vault, written at the top of this test.
        name.setText("Trip");
        Vault.click(dialog.getWindow().getDecorView(), R.id.rlCreate);
        assertEquals("Name already exists. try another name", ShadowToast.getTextOfLatestToast());
        assertFalse(imports.isFinishing());
        name.setText("Work");
        Vault.click(dialog.getWindow().getDecorView(), R.id.rlCreate);
        // A valid name creates the folder, and the imports screen's result makes main list it.
        Vault.answer(main, imports);
        assertTrue(new File(main.getFilesDir(), "locker1762/Work").isDirectory());
        assertTrue(Vault.indexOf("Work") >= 0);
    }

    @Test
    public void screenOffOnTheAddScreenClosesTheVault() throws Exception {
        // Vault.next sets Vault.controller, so the screen turned off below is the imports screen.
        RenleVioMainActivity main = Vault.open();
        main.findViewById(R.id.add_btn).performClick();
        Activity imports = Vault.next(main);
        Vault.screenOffOnTheLastScreen();
        assertTrue(imports.isFinishing());
        assertTrue(main.isFinishing());
        // The imports screen is the one that starts the calculator, and main finishes along with
        // it.
        assertEquals(MideRelActivity.class.getName(), shadowOf(imports).getNextStartedActivity().getComponent().getClassName());
    }
}
