/*
 * Drives the first launch and the forgotten-passcode reset end to end under Robolectric. launch
 * grants storage and camera permissions, opens the calculator as if from the launcher, and hands
 * back the activity it starts. The first test walks through the passcode, security question and
 * recovery email screens; the second cancels the first-run screen; the third fails the reset
 * answer three times, mails the code, then answers correctly and sets a new passcode. Preferences
 * and calculator input come from CalculatorTest's static methods.
 */
package renlevio.galleryvault.calculatorvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.calculator;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.next;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.prefs;
import static renlevio.galleryvault.calculatorvault.CalculatorTest.press;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import app.storage.config.AppPaths;
import miderel.applock.RenleVioListApplicationActivity;

/** First run from the launcher, and the forgotten-passcode reset. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * Sets the text directly on the view with that id; it throws ClassCastException if the view is
     * not an EditText and NullPointerException if the id is not found.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The launcher opens the calculator, which asks for the first passcode. */
    static MideRelActivity launch(Intent[] setup) {
        // These permissions are granted before the calculator starts, so the setup screen only has
        // the others left to ask for, which the first test checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        MideRelActivity calc = Robolectric.buildActivity(MideRelActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The started intent comes back through a one-element array because the return value is
        // already the calculator; callers must pass an array with at least one slot.
        setup[0] = shadowOf(calc).getNextStartedActivity();
        return calc;
    }

    @Test
    public void passcodeThenQuestionMakesVaultAndOpensRecoveryEmail() {
        Intent[] setup = new Intent[1];
        MideRelActivity calc = launch(setup);
        assertEquals(RenleVioStartSetPasswordActivity.class.getName(), setup[0].getComponent().getClassName());
        RenleVioStartSetPasswordActivity start = Robolectric.buildActivity(RenleVioStartSetPasswordActivity.class, setup[0]).setup().get();
        // storage and camera were granted before: the contact permissions are still asked for
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertTrue(asked != null && Arrays.asList(asked.requestedPermissions).contains("android.permission.READ_CONTACTS"));
        // The permission request shows up on the setup screen as a started REQUEST_PERMISSIONS
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(start));
        type(start, R.id.new_pwd, "2468");
        // A repeat that does not match, 2469 against 2468, must leave the question part hidden
        // after create is tapped.
        type(start, R.id.repeat_pwd, "2469");
        start.findViewById(R.id.create_btn).performClick();
        assertEquals(View.GONE, start.findViewById(R.id.llOp2).getVisibility());
        type(start, R.id.repeat_pwd, "2468");
        start.findViewById(R.id.create_btn).performClick();
        // The main looper is advanced two seconds before the question part is checked, so delayed
        // work posted by the create tap can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, start.findViewById(R.id.llOp2).getVisibility());
        type(start, R.id.et_que, "Pet?");
        type(start, R.id.et_ans, "Rex");
        start.findViewById(R.id.save_btn).performClick();
        assertTrue(start.isFinishing());
        assertEquals("Rex", prefs().getString("seq_answer", null));

        // The setup screen's result is fed back to the calculator by hand; the vault root folder
        // and the email screen are checked only after this.
        shadowOf(calc).receiveResult(setup[0], shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
        assertTrue(new File(AppPaths.lockerRootPath).isDirectory());
        Intent email = shadowOf(calc).getNextStartedActivity();
        assertEquals(RenleVioSetEmailActivity.class.getName(), email.getComponent().getClassName());
        RenleVioSetEmailActivity mail = Robolectric.buildActivity(RenleVioSetEmailActivity.class, email).setup().get();
        type(mail, R.id.etRecoveryEmail, "me@example.org");
        mail.findViewById(R.id.btnSaveEmail).performClick();
        assertEquals("me@example.org", prefs().getString("regEmail", null));

        // the reversed new passcode opens the app lock list, the old default's reverse does not
        press(calc, "0000");
        assertEquals(null, next(calc));
        // 8642 is 2468 read backwards, and these digits are pressed after C.
        press(calc, "C8642");
        assertEquals(RenleVioListApplicationActivity.class.getName(), next(calc));
    }

    @Test
    public void cancellingTheFirstRunEndsTheApp() {
        Intent[] setup = new Intent[1];
        MideRelActivity calc = launch(setup);
        // A RESULT_CANCELED with no data from the setup screen must finish the calculator.
        shadowOf(calc).receiveResult(setup[0], Activity.RESULT_CANCELED, null);
        assertTrue(calc.isFinishing());
    }

    @Test
    public void resetCodeAnswerAndNewPasscodeThatOpensTheVault() {
        // The question, answer and email are stored before the calculator opens, so the reset
        // screen has an answer to compare and an address to mail.
        prefs().edit().putString("seq_question", "Pet?").putString("seq_answer", "Rex")
                .putString("regEmail", "me@example.org").commit();
        // The passcode 2468 given here is what the mailed text must contain later, and at the end
        // it must no longer open anything.
        MideRelActivity calc = calculator("2468");
        // Entering 1223334444 followed by = on the calculator starts the reset screen.
        press(calc, "1223334444=");
        Intent resetIntent = shadowOf(calc).getNextStartedActivity();
        assertEquals(RenleVioResetActivity.class.getName(), resetIntent.getComponent().getClassName());
        RenleVioResetActivity reset = Robolectric.buildActivity(RenleVioResetActivity.class, resetIntent).setup().get();
        View mail = reset.findViewById(R.id.llMail);
        // Three wrong answers, Max against Rex, are sent; the mail part must be hidden before each
        // one and visible only after the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, mail.getVisibility());
            type(reset, R.id.et_ans, "Max");
            reset.findViewById(R.id.save_btn).performClick();
        }
        assertEquals(View.VISIBLE, mail.getVisibility());
        assertEquals(View.GONE, reset.findViewById(R.id.llNewPwd).getVisibility());
        reset.findViewById(R.id.send_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(reset).getNextStartedActivity();
        assertEquals("mailto:me@example.org", sent.getDataString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("2468"));

        // The answer is typed in lower case, rex against the stored Rex, and is still accepted, so
        // the comparison ignores case.
        type(reset, R.id.et_ans, "rex");
        reset.findViewById(R.id.save_btn).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.llNewPwd).getVisibility());
        type(reset, R.id.new_pwd, "1357");
        type(reset, R.id.repeat_pwd, "1357");
        reset.findViewById(R.id.save_btn).performClick();
        assertTrue(reset.isFinishing());
        // After the reset, the next started activity is the home screen, not the calculator.
        assertTrue(shadowOf(reset).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A new calculator is built so the new passcode is read from storage: 2468 now opens
        // nothing and 1357 opens the vault.
        calc = Robolectric.buildActivity(MideRelActivity.class).setup().get();
        press(calc, "2468");
        assertEquals(null, next(calc));
        press(calc, "C1357");
        assertEquals(RenleVioMainActivity.class.getName(), next(calc));
    }
}
