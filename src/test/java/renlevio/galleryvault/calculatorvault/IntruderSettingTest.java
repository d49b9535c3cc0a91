/*
 * Checks the intruder settings screen. Tapping the enable and sound rows turns isSelfie and isMute
 * off, the try-count list stores its choice in tryCount, and the help dialog opens and closes. A
 * second screen built afterwards must show the stored state. chooseTryCount opens the list and
 * taps an entry by index.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 1: the intruder-selfie settings. */
@RunWith(RobolectricTestRunner.class)
public class IntruderSettingTest {

    /**
     * These are the default shared preferences of the test application; both tests read back what
     * the screen wrote there.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void switchesTryCountAndHelpAreKept() {
        RenleVioIntruderSettingActivity screen = Robolectric.buildActivity(RenleVioIntruderSettingActivity.class).setup().get();
        screen.findViewById(R.id.rlEnable).performClick();
        screen.findViewById(R.id.rlSound).performClick();
        // The defaults passed here are true, so these checks pass only if the taps stored false.
        assertFalse(prefs.getBoolean("isSelfie", true));
        assertFalse(prefs.getBoolean("isMute", true));
        chooseTryCount(screen, 2);
        // The default of 1 differs from the expected 3, so the value must come from the tap on
        // entry index 2.
        assertEquals(3, prefs.getInt("tryCount", 1));

        // Every media source is given an empty MediaInfo before help is opened, so the media
        // player shadow has info for any source the help plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        screen.findViewById(R.id.rl_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.button1).performClick();
        assertFalse(help.isShowing());

        // A new screen reads the stored values back: isSelfie off gives the OFF text, and tryCount
        // 3 gives "3 times".
        RenleVioIntruderSettingActivity again = Robolectric.buildActivity(RenleVioIntruderSettingActivity.class).setup().get();
        assertEquals("Intruder Detector is turned OFF", ((TextView) again.findViewById(R.id.tvIntruder)).getText().toString());
        assertEquals("3 times", ((TextView) again.findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void lastChoiceTenTimesStoresTen() {
        RenleVioIntruderSettingActivity screen = Robolectric.buildActivity(RenleVioIntruderSettingActivity.class).setup().get();
        AlertDialog choice = chooseTryCount(screen, -1);
        // The last list entry must read "10 times", store 10 and be shown in tvCount on the same
        // screen.
        assertEquals("10 times", choice.getListView().getItemAtPosition(choice.getListView().getCount() - 1).toString());
        assertEquals(10, prefs.getInt("tryCount", 1));
        assertEquals("10 times", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());
    }

    /** Opens the try-count list and taps entry {@code index} (-1: the last one). */
    private static AlertDialog chooseTryCount(RenleVioIntruderSettingActivity screen, int index) {
        screen.findViewById(R.id.rl_tryCount).performClick();
        // Pending main-looper work runs before the latest alert dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // -1, or any negative index, maps to count - 1; for a ten-entry list that is 9.
        shadowOf(choice).clickOnItem(index < 0 ? choice.getListView().getCount() - 1 : index);
        return choice;
    }
}
