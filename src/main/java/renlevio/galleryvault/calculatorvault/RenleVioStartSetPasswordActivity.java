/*
 * Collects a new password, typed twice, then a security question and answer, and stores all three
 * in the default shared preferences before finishing with the password as the result. onCreate
 * asks for storage, camera, account, contact and call permissions, loads the fonts and wires two
 * click listeners. CreatePasswordListener checks both password entries and, when they match, fades
 * out the password section and fades in the next one through FadeOutEndListener.
 * SaveQuestionListener writes the password that CreatePasswordListener stored on the activity, so
 * saving relies on an earlier create click having set it.
 */
package renlevio.galleryvault.calculatorvault;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import miderel.applock.AppUtils;

public class RenleVioStartSetPasswordActivity extends Activity {


    /**
     * Both are overwritten on every create click from the two password fields. password is later
     * written to preferences and returned by the save step.
     */
    String confirmPassword;
    String password;

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true when the system is below API 23 or all seven permissions are already granted.
     * Otherwise it starts an asynchronous request with code 111 and returns false. The user's
     * answer arrives in onRequestPermissionsResult, not here.
     */
    boolean checkPermissions() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int accounts = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        // Requests the permissions when any of them has not been granted yet
        if (Build.VERSION.SDK_INT >= 23 && (writeStorage != PackageManager.PERMISSION_GRANTED || readStorage != PackageManager.PERMISSION_GRANTED || camera != PackageManager.PERMISSION_GRANTED || accounts != PackageManager.PERMISSION_GRANTED || readContacts != PackageManager.PERMISSION_GRANTED || writeContacts != PackageManager.PERMISSION_GRANTED || callPhone != PackageManager.PERMISSION_GRANTED)) {
            // The order of this array fixes the order of grantResults read in
            // onRequestPermissionsResult. For example, index 6 is CALL_PHONE.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE}, 111);
            return false;
        }
        return true;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Canwrite is an API 23 call, which is why the NewApi lint warning is suppressed. A
        // matching result is only logged and changes nothing else.
        if (requestCode == 101 && Settings.System.canWrite(this)) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        // The return value is ignored, so the form is built even while the permission dialog is
        // pending. A refusal is handled later by finishing the activity.
        checkPermissions();
        RelativeLayout relativeLayout = findViewById(R.id.bottom);
        // One editor is shared with the save listener, which is the only place it is committed.
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        EditText passwordField = (EditText) findViewById(R.id.new_pwd);
        EditText repeatField = (EditText) findViewById(R.id.repeat_pwd);
        EditText questionField = (EditText) findViewById(R.id.et_que);
        EditText answerField = (EditText) findViewById(R.id.et_ans);
        LinearLayout passwordLayout = findViewById(R.id.llOp1);
        LinearLayout repeatLayout = findViewById(R.id.llOp2);
        Button createButton = findViewById(R.id.create_btn);
        // The font is cached in a shared static field, so later screens reuse the same Typeface
        // instead of loading the asset again.
        if (AppUtils.typeface == null) {
            AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        }
        createButton.setOnClickListener(new CreatePasswordListener(passwordField, repeatField, passwordLayout, repeatLayout));
        Button saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new SaveQuestionListener(questionField, answerField, prefsEditor));
        TextView textView = findViewById(R.id.textView1);
        TextView textView2 = findViewById(R.id.textView2);
        TextView textView3 = findViewById(R.id.textView3);
        textView.setTypeface(AppUtils.typeface);
        textView2.setTypeface(AppUtils.typeface);
        textView3.setTypeface(AppUtils.typeface);
        Typeface styleTypeface = Typeface.createFromAsset(getAssets(), "style.otf");
        TextView headerText = findViewById(R.id.header_text);
        // This is the same view as textView (R.id.textView1), so the style font set below replaces
        // the font set on it above.
        TextView textView5 = findViewById(R.id.textView1);
        TextView option1Text = findViewById(R.id.tvOption1);
        TextView option2Text = findViewById(R.id.tvOption2);
        headerText.setTypeface(styleTypeface);
        textView5.setTypeface(styleTypeface);
        option1Text.setTypeface(AppUtils.typeface);
        option2Text.setTypeface(AppUtils.typeface);
        if (AppUtils.typeface != null) {
            saveButton.setTypeface(AppUtils.typeface);
            createButton.setTypeface(AppUtils.typeface);
            passwordField.setTypeface(AppUtils.typeface);
            repeatField.setTypeface(AppUtils.typeface);
            answerField.setTypeface(AppUtils.typeface);
            questionField.setTypeface(AppUtils.typeface);
        }
    }

    @Override
    protected void onPause() {
        // Plays the exit animation as this screen leaves.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 101 is checked as a single result in grantResults[0]. Code 111 carries the seven
        // results requested in checkPermissions, in that array's order. Any other code is ignored,
        // and any refusal shows a toast and closes the screen.
        if (requestCode != 101) {
            if (requestCode != 111) {
                return;
            }
            // An empty array, which the system passes when the request is interrupted, counts as a
            // refusal.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED || grantResults[2] != PackageManager.PERMISSION_GRANTED || grantResults[3] != PackageManager.PERMISSION_GRANTED || grantResults[4] != PackageManager.PERMISSION_GRANTED || grantResults[5] != PackageManager.PERMISSION_GRANTED || grantResults[6] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Setting Premission not granted", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    /**
     * Saves the security question, its answer and the password from the create step under
     * seq_question, seq_answer and mpass. Both texts need at least one non-blank character but are
     * stored untrimmed. For example, "  pet " passes and is saved with its spaces.
     */
    class SaveQuestionListener implements View.OnClickListener {

        private final SharedPreferences.Editor prefsEditor;
        private final EditText questionField;
        private final EditText answerField;

        SaveQuestionListener(EditText questionField, EditText answerField, SharedPreferences.Editor prefsEditor) {
            this.questionField = questionField;
            this.answerField = answerField;
            this.prefsEditor = prefsEditor;
        }

        @Override public void onClick(View v) {
            String question = questionField.getText().toString();
            String answer = answerField.getText().toString();
            if (question.trim().length() < 1) {
                showMessage("Please Enter Question");
                return;
            }
            if (answer.trim().length() < 1) {
                showMessage("Please Enter Answer");
                return;
            }
            prefsEditor.putString("seq_question", question);
            prefsEditor.putString("seq_answer", answer);
            prefsEditor.putString("mpass", password);
            // commit writes synchronously, so the values are on disk before the activity finishes.
            prefsEditor.commit();
            Intent intent = new Intent();
            // The caller receives the password under the extra key pass, together with RESULT_OK.
            intent.putExtra("pass", password);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The password is not trimmed, unlike the question and answer, so a single space is accepted.
     * The confirmation must equal it exactly, and the empty and mismatch cases each show their own
     * message.
     */
    class CreatePasswordListener implements View.OnClickListener {

        private final EditText passwordField;
        private final EditText repeatField;
        private final LinearLayout passwordLayout;
        private final LinearLayout repeatLayout;

        CreatePasswordListener(EditText passwordField, EditText repeatField, LinearLayout passwordLayout, LinearLayout repeatLayout) {
            this.passwordField = passwordField;
            this.repeatField = repeatField;
            this.passwordLayout = passwordLayout;
            this.repeatLayout = repeatLayout;
        }

        @Override
        public void onClick(View v) {
            password = passwordField.getText().toString();
            confirmPassword = repeatField.getText().toString();
            if (password.length() < 1) {
                showMessage("Please Enter New Password");
                return;
            }
            if (confirmPassword.length() < 1) {
                showMessage("Please reEnter Password");
                return;
            } else if (!confirmPassword.equals(password)) {
                showMessage("Please reEnter Correct Password");
                return;
            } else {
                Animation animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                Animation animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                // The fade-in is handed to the fade-out's listener, so the second section starts
                // to appear only after the first has finished fading.
                animFadeOut.setAnimationListener(new FadeOutEndListener(passwordLayout, repeatLayout, animFadeIn));
                passwordLayout.startAnimation(animFadeOut);
            }
        }

        /**
         * At the end of the fade-out, hides the first section with GONE so it no longer takes
         * space. It then shows the second section and starts its fade-in. The start and repeat
         * callbacks do nothing.
         */
        class FadeOutEndListener implements Animation.AnimationListener {

            private final LinearLayout hideLayout;
            private final LinearLayout showLayout;
            private final Animation showAnimation;

            FadeOutEndListener(LinearLayout hideLayout, LinearLayout showLayout, Animation showAnimation) {
                this.hideLayout = hideLayout;
                this.showLayout = showLayout;
                this.showAnimation = showAnimation;
            }

            @Override public void onAnimationEnd(Animation animation) {
                hideLayout.setVisibility(View.GONE);
                showLayout.setVisibility(View.VISIBLE);
                showLayout.startAnimation(showAnimation);
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }

            @Override public void onAnimationStart(Animation animation) {
            }
        }
    }
}
