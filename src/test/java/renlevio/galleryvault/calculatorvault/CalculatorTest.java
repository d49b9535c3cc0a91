/*
 * Robolectric tests work the calculator screen key by key and check its display, what it starts,
 * and what it stores. calculator() marks the first run as done and stores the passcode before
 * building the activity, so each screen reads those values when it is created. press() maps a
 * compact key string to buttons, and next() reports the next started activity. The tests cover
 * chained arithmetic and sign cases, passcode routes with and without needEqual, the menu's
 * colour, policy, rate and share items, and fingerprint sign-in.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.security.Security;

import miderel.applock.RenleVioListApplicationActivity;

/** The calculator and what it opens: sums, the passcodes, the menu and the fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The calculator after the first run, with the given passcode. */
    static MideRelActivity calculator(String pass) {
        // commit writes synchronously, so the activity built on the next line sees both values.
        prefs().edit().putBoolean("isFirstTime", false).putString("mpass", pass).commit();
        return Robolectric.buildActivity(MideRelActivity.class).setup().get();
    }

    /** Presses keys: digits, D (00), . + - * / r (root) = < (del) C. */
    static void press(Activity a, String keys) {
        // Each entry is a key character followed by the rest of its resource id name; '+' found at
        // index 0 gives plus_btn, and 'D' gives char00.
        String ids = "+plus_btn -minus_btn *multiply_btn /divide_btn rsquareroot_btn =equal_btn <del_btn Creset_btn Dchar00";
        for (char k : keys.toCharArray()) {
            int at = ids.indexOf(k);
            // A digit maps to one of the ids char0 to char9. A key missing from the table, such as
            // '.', gives a null name and is looked up as a view whose tag equals the character.
            String name = Character.isDigit(k) ? "char" + k : at < 0 ? null : ids.substring(at + 1).split(" ")[0];
            View key = name == null ? a.getWindow().getDecorView().findViewWithTag(String.valueOf(k))
                    : a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
            key.performClick();
        }
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // This returns the class name of the next started activity, its action when it has no
        // component, or null when nothing was started. Each call uses up one started intent.
        return i == null || i.getComponent() == null ? (i == null ? null : i.getAction()) : i.getComponent().getClassName();
    }

    @Test
    public void keysChainOperandsAndShowResultAndPendingLine() {
        MideRelActivity calc = calculator("9876");
        // Operands chain from left to right with no precedence: 12 + 3 is 15, shown with the
        // pending * on the temporary line.
        press(calc, "12+3*");
        assertEquals("15 *", shown(calc, R.id.tvTempText));
        // Continuing from 15 *: 15 × 2 = 30, 30 − 4 = 26, and 26 / 2 = 13; after = the pending
        // line is empty.
        press(calc, "2-4/2=");
        assertEquals("13", shown(calc, R.id.ans_edittext));
        assertEquals("", shown(calc, R.id.tvTempText));
        // r takes the square root, so 9r gives 3 and 3 + 1.5 = 4.5.
        press(calc, "C9r+1.5=");
        assertEquals("4.5", shown(calc, R.id.ans_edittext));
        // 5, then 00, gives 500; 1 gives 5001; and delete removes the last digit, leaving 500,
        // which /8= turns into 62.5.
        press(calc, "C5D1<");
        assertEquals("500", shown(calc, R.id.ans_edittext));
        press(calc, "/8=");
        assertEquals("62.5", shown(calc, R.id.ans_edittext));
        press(calc, "C-5+2");
        // A long click on equals also evaluates −5 + 2 = −3.
        calc.findViewById(R.id.equal_btn).performLongClick();
        assertEquals("-3", shown(calc, R.id.ans_edittext));
    }

    @Test
    public void subtractingFromAZeroResultKeepsTheSign() {
        MideRelActivity calc = calculator("9876");
        // A zero intermediate keeps the sign of what follows: 5 − 5 − 3 = −3, 0 − 5 = −5, and
        // after 5 − 5 = 0 a new −3= gives −3.
        press(calc, "5-5-3=");
        assertEquals("-3", shown(calc, R.id.ans_edittext));
        press(calc, "C0-5=");
        assertEquals("-5", shown(calc, R.id.ans_edittext));
        press(calc, "C5-5=-3=");
        assertEquals("-3", shown(calc, R.id.ans_edittext));
    }

    @Test
    public void divisionAfterAResultOfOneDividesIt() {
        MideRelActivity calc = calculator("9876");
        // A result of 1 is divided like any other: 3 − 2 = 1 and then /4 gives 0.25, as does 0.5 +
        // 0.5 = 1. Finally 8 − 4 = 4 and 4 / 4 = 1.
        press(calc, "3-2=/4=");
        assertEquals("0.25", shown(calc, R.id.ans_edittext));
        press(calc, "C0.5+0.5=/4=");
        assertEquals("0.25", shown(calc, R.id.ans_edittext));
        press(calc, "C8-4=/4=");
        assertEquals("1", shown(calc, R.id.ans_edittext));
    }

    @Test
    public void passcodeOpensVaultReversedOpensAppLockNeedEqualWaitsForEquals() {
        MideRelActivity calc = calculator("1234");
        // With passcode 1234, the three keys 123 start nothing. The fourth digit opens the vault
        // without =, and the calculator finishes.
        press(calc, "123");
        assertNull(next(calc));
        press(calc, "4");
        assertEquals(RenleVioMainActivity.class.getName(), next(calc));
        assertTrue(calc.isFinishing());

        calc = calculator("1234");
        // The reversed passcode 4321 opens the app-lock list instead.
        press(calc, "4321");
        assertEquals(RenleVioListApplicationActivity.class.getName(), next(calc));

        // With needEqual set, the full passcode starts nothing until = is pressed.
        prefs().edit().putBoolean("needEqual", true).commit();
        calc = calculator("1234");
        press(calc, "1234");
        assertNull(next(calc));
        press(calc, "=");
        assertEquals(RenleVioMainActivity.class.getName(), next(calc));
    }

    @Test
    public void menuColourIsKeptPolicyShowsBundledPageOfflineRateAndShare() {
        MideRelActivity calc = calculator("9876");
        PopupWindow menu = openMenu(calc);
        menu.getContentView().findViewById(R.id.llbg).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        GridView grid = colours.findViewById(R.id.gvColorList);
        // populateItems creates the grid's item views from its adapter, which a grid that has not
        // been laid out lacks, so that item 2 can be clicked.
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(2);
        assertTrue(!colours.isShowing());
        // Item 2 of the colour grid closes the dialog and stores 0xff4caf50 as CalcColor, and a
        // newly built calculator paints its key background in that colour.
        assertEquals(0xff4caf50, prefs().getInt("CalcColor", 0));
        View plus = calculator("9876").findViewById(R.id.plus_btn);
        StateListDrawable keys = (StateListDrawable) plus.getBackground();
        assertEquals(0xff4caf50, ((android.graphics.drawable.GradientDrawable) keys.getCurrent()).getColor().getDefaultColor());

        openMenu(calc).getContentView().findViewById(R.id.llprivacypolicy).performClick();
        Intent policy = shadowOf(calc).getNextStartedActivity();
        assertEquals(RenleVioPrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // With no active network, the policy page must load the bundled asset Privacypolicy.html.
        shadowOf((ConnectivityManager) calc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RenleVioPrivacyPolicyActivity page = Robolectric.buildActivity(RenleVioPrivacyPolicyActivity.class, policy).setup().get();
        assertEquals("file:///android_asset/Privacypolicy.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        openMenu(calc).getContentView().findViewById(R.id.llrateus).performClick();
        // Rate opens a market: details URI for this package, and share opens a chooser whose
        // wrapped intent's text ends with the package name.
        assertEquals("market://details?id=" + calc.getPackageName(), shadowOf(calc).getNextStartedActivity().getDataString());
        openMenu(calc).getContentView().findViewById(R.id.lltellyrfrd).performClick();
        Intent share = shadowOf(calc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(calc.getPackageName()));
    }

    /**
     * The colour row opens the popup menu, read from the activity's popupWindow field; each call
     * opens it again.
     */
    private static PopupWindow openMenu(MideRelActivity calc) {
        calc.findViewById(R.id.rlColor).performClick();
        return calc.popupWindow;
    }

    @Test
    public void fingerprintOpensVaultWhenOn() {
        // The provider is registered before the calculator is created, so that it is in place when
        // the activity sets up fingerprint listening.
        Security.addProvider(new TestKeyStore.Provider());
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint permission, a secure keyguard, detected hardware and one enrolled
        // fingerprint are set up, and isFinger turns the feature on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        ShadowKeyguardManager keyguard = shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
        keyguard.setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        prefs().edit().putBoolean("isFinger", true).commit();

        MideRelActivity calc = calculator("9876");
        // A failed scan starts nothing, and a later successful scan opens the vault.
        sensor.authenticationFails();
        assertNull(next(calc));
        sensor.authenticationSucceeds();
        assertEquals(RenleVioMainActivity.class.getName(), next(calc));
    }
}
