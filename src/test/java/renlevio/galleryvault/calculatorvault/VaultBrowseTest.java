/*
 * Drives the vault's main screen under Robolectric and checks its ordering through the static
 * RenleVioMainActivity.shownFiles list. setUp writes five entries, each a minute newer than the
 * one before. The Trip and Work folders take their mtime from the file written inside them, which
 * gives the order old.png, Trip, mid.mp4, new.txt, Work. Each test enters the vault by typing the
 * passcode on the calculator.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaultBrowseTest {

    @Before
    public void setUp() throws Exception {
        Vault.reset();
        Vault.inVault("old.png", "x");
        Vault.inVault("Trip/sea.png", "x");
        Vault.inVault("mid.mp4", "x");
        Vault.inVault("new.txt", "x");
        Vault.inVault("Work/plan.txt", "x");
    }

    /**
     * Names of the rows currently listed, in their shown order.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (LockItem item : RenleVioMainActivity.shownFiles) names.add(item.name);
        return names;
    }

    /**
     * Opens the sort popup and clicks one radio button in the popup window shown last.
     */
    private static void sort(RenleVioMainActivity main, int radio) {
        main.findViewById(R.id.rlSort).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(radio).performClick();
        Vault.idle();
    }

    @Test
    public void gridListSortEnterFolderAndBack() throws Exception {
        RenleVioMainActivity main = Vault.open();
        ListView list = main.findViewById(R.id.listView1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        main.findViewById(R.id.grid_style).performClick();
        GridView grid = main.findViewById(R.id.gridView1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        Vault.layout(main);
        // A GridView makes child views only during layout, so the count is checked after
        // Vault.layout.
        assertEquals(5, grid.getChildCount());
        main.findViewById(R.id.list_style).performClick();

        // Folders come first and each group runs oldest first: Trip (2) before Work (5), then
        // old.png (1), mid.mp4 (3), new.txt (4).
        assertEquals("[Trip, Work, old.png, mid.mp4, new.txt]", names().toString());
        sort(main, R.id.radioNew);
        // Newest first, still folders first: Work (5), Trip (2), then new.txt (4), mid.mp4 (3),
        // old.png (1).
        assertEquals("[Work, Trip, new.txt, mid.mp4, old.png]", names().toString());
        sort(main, R.id.radioFiles);
        // Files now come before folders, and the newest-first order from the previous sort is
        // kept.
        assertEquals("[new.txt, mid.mp4, old.png, Work, Trip]", names().toString());

        Vault.tap(list, Vault.indexOf("Trip"));
        assertEquals("[sea.png]", names().toString());
        main.onBackPressed();
        Vault.wait(1000);
        // Back from the folder returns to the root with the last sort still applied.
        assertEquals("[new.txt, mid.mp4, old.png, Work, Trip]", names().toString());
        main.onBackPressed();
        main.onBackPressed();
        Vault.idle();
        assertTrue(main.isFinishing());
        // Leaving the vault starts the calculator screen again.
        assertEquals(MideRelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFileOfAnotherKindIsNoFolder() throws Exception {
        // A sixth entry of a kind the vault shows no icon for.
        Vault.inVault("sky.webp", "x");
        RenleVioMainActivity main = Vault.open();
        Vault.tap((ListView) main.findViewById(R.id.listView1), Vault.indexOf("sky.webp"));
        // Tapping it opened nothing, because the listing still has all six root entries.
        assertEquals(6, RenleVioMainActivity.shownFiles.size());
        assertTrue(Vault.indexOf("sky.webp") >= 0);
    }

    @Test
    public void screenOffClosesTheVaultAndShowsTheCalculator() throws Exception {
        RenleVioMainActivity main = Vault.open();
        Vault.screenOffOnTheLastScreen();
        assertTrue(main.isFinishing());
        assertEquals(MideRelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
