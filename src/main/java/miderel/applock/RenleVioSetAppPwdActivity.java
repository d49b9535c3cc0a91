/*
 * Collects a four-digit passcode twice from an on-screen keypad. When both entries match, it
 * stores the code under "password" in the default shared preferences and returns it to the caller
 * as the "pass" extra with RESULT_OK. Each digit key appends to enteredDigits and enteredKeys and
 * copies the string into a disabled EditText. updateDots then lights one toggle per digit, and
 * handlePasscodeEntry acts once the text reaches four characters. A mismatch clears the input and
 * shakes the dots. When the activity pauses, a timer task may close this and the other vault
 * screens.
 */
package miderel.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import renlevio.galleryvault.calculatorvault.MideRelActivity;
import renlevio.galleryvault.calculatorvault.RenleVioMainActivity;
import renlevio.galleryvault.calculatorvault.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RenleVioSetAppPwdActivity extends Activity implements View.OnClickListener {


    /**
     * Read only by SecurityCheckTask to test whether the screen is on.
     */
    PowerManager pm;
    /**
     * Supplies the call state for SecurityCheckTask, and onPause schedules the check only when
     * this is non-null.
     */
    TelephonyManager tm;
    /**
     * Replaced on every onPause; the previous timer is cancelled first, so at most one check is
     * pending.
     */
    Timer securityTimer;

    /**
     * Disabled in onCreate so only the keypad changes it; its text length is the trigger tested by
     * handlePasscodeEntry.
     */
    private EditText passcodeEditText ;
    SharedPreferences.Editor prefsEditor;

    LinearLayout dotsLayout;

    Vibrator vibrator;

    /**
     * Grows and shrinks in step with enteredKeys; the delete key trims one character from each,
     * and only when enteredKeys is non-empty.
     */
    String enteredDigits = "";
    ArrayList<String> enteredKeys = new ArrayList<String>();


    ToggleButton dot1, dot2, dot3, dot4;

    Animation shakeAnimation;

    /**
     * Null while the first entry is being collected. Once set it is kept for the life of the
     * activity, so after a mismatch the user only re-enters the confirmation.
     */
    String firstPasscode = null;
    TextView statusText;

    View.OnClickListener digitListener = new DigitClickListener();

    /**
     * Called after every key press. It returns early until exactly four characters are present, so
     * the first three digits only move the dots.
     */
    private void handlePasscodeEntry() {
        if(passcodeEditText.getText().length() != 4){
            return;
        }
        if(firstPasscode == null){
            statusText.setText("Confirm Passcode");
            firstPasscode = passcodeEditText.getText().toString();
            passcodeEditText.setText("");
            enteredDigits = "";
            enteredKeys.clear();
            // The dots are cleared after 200 ms rather than at once, so the fourth dot lit just
            // before this call stays visible briefly.
            new Handler().postDelayed(new DotsUpdateRunnable(), 200);
        }else{
            if(passcodeEditText.getText().toString().equals(firstPasscode)){
                prefsEditor.putString("password", firstPasscode);
                // commit writes synchronously, so the stored value is in place before the result
                // is returned and the activity finishes.
                prefsEditor.commit();
                Toast.makeText(this,"Applock Password Set\n Pass: "+firstPasscode, Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                // The caller also receives the code in the result intent, separate from the stored
                // preference.
                intent.putExtra("pass", firstPasscode);
                setResult(RESULT_OK, intent);
                finish();
            }else{
                statusText.setText("Wrong Match");
                statusText.setTextColor(Color.RED);
                passcodeEditText.setText("");
                enteredDigits = "";
                enteredKeys.clear();
                // The dots are not cleared here; ShakeAnimationListener.onAnimationEnd calls
                // updateDots, so the four dots of the wrong entry stay lit while the row shakes.
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(100);
            }
        }
    }

    // one checked dot per entered digit
    void updateDots() {
        // A length above four matches no case and leaves the dots as they were;
        // handlePasscodeEntry resets or finishes at four, so this does not arise through the
        // keypad.
        switch (enteredDigits.length()) {
            case 0:
                dot1.setChecked(false);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 1:
                dot1.setChecked(true);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 2:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 3:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(false);
                break;
            case 4:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(true);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rDelete:
                if (!enteredKeys.isEmpty()) {
                    // The pattern ".$" matches the last character, so for example "123" becomes
                    // "12", keeping enteredDigits in step with enteredKeys.
                    enteredDigits = enteredDigits.replaceFirst(".$", "");
                    enteredKeys.remove(enteredKeys.size() - 1);
                    updateDots();
                }
                break;
            case R.id.rClose:
                // Cancels with no data, so the caller gets no "pass" extra and nothing is written
                // to preferences.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_app_pwd);

        pm = (PowerManager) getSystemService(POWER_SERVICE);
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // One editor is taken here and reused by the commit in handlePasscodeEntry.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        passcodeEditText = (EditText) findViewById(R.id.lock_editText1);
        // With the field disabled, the system keyboard never edits it and digits arrive only
        // through DigitClickListener.
        passcodeEditText.setEnabled(false);
        statusText = (TextView) findViewById(R.id.lock_textView1);

        findViewById(R.id.rClose).setOnClickListener(this);

        findViewById(R.id.rDelete).setOnClickListener(this);

        // All ten digit keys share one listener, which tells them apart by view id.
        findViewById(R.id.r0).setOnClickListener(digitListener);
        findViewById(R.id.r1).setOnClickListener(digitListener);
        findViewById(R.id.r2).setOnClickListener(digitListener);
        findViewById(R.id.r3).setOnClickListener(digitListener);
        findViewById(R.id.r4).setOnClickListener(digitListener);
        findViewById(R.id.r5).setOnClickListener(digitListener);
        findViewById(R.id.r6).setOnClickListener(digitListener);
        findViewById(R.id.r7).setOnClickListener(digitListener);
        findViewById(R.id.r8).setOnClickListener(digitListener);
        findViewById(R.id.r9).setOnClickListener(digitListener);

        // Every key, including close and delete, also gets its own touch listener built with the
        // application context.
        findViewById(R.id.r0).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r1).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r2).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r3).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r4).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r5).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r6).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r7).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r8).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.r9).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));

        findViewById(R.id.rClose).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new miderel.applock.ScaleOnTouchListener(RenleVioSetAppPwdActivity.this.getApplicationContext()));

        // The four toggles stand for digits one to four from left to right, as updateDots sets
        // them.
        dot1 = (ToggleButton) findViewById(R.id.imageView1);
        dot2 = (ToggleButton) findViewById(R.id.imageView2);
        dot3 = (ToggleButton) findViewById(R.id.imageView3);
        dot4 = (ToggleButton) findViewById(R.id.imageView4);

        ((TextView) findViewById(R.id.lock_textView1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView9)).setTypeface(AppUtils.typeface);
        ((TextView) findViewById(R.id.textView0)).setTypeface(AppUtils.typeface);
        statusText.setTypeface(AppUtils.typeface);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // Attached once here, so every shake started by a mismatch ends in
        // ShakeAnimationListener.onAnimationEnd.
        shakeAnimation.setAnimationListener(new ShakeAnimationListener());
    }

    /**
     * Posted with a delay by handlePasscodeEntry, so the dots are refreshed only after
     * enteredDigits has been emptied.
     */
    class DotsUpdateRunnable implements Runnable {

        @Override
        public void run() {
            updateDots();
        }

    }

    class ShakeAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation arg0) {
            // enteredDigits was emptied by the mismatch branch, so this clears all four dots. The
            // prompt returns to confirm mode because firstPasscode stays set.
            updateDots();
            statusText.setText("Confirm Passcode");
            statusText.setTextColor(Color.WHITE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    class DigitClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each digit case adds the same character to enteredKeys and enteredDigits and shows
            // the new string. An id that matches no case still goes through updateDots and
            // handlePasscodeEntry.
            switch (v.getId()) {
                case R.id.r0:
                    enteredDigits += "0";
                    enteredKeys.add("0");
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r1:
                    enteredKeys.add("1");
                    enteredDigits += "1";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r2:
                    enteredKeys.add("2");
                    enteredDigits += "2";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r3:
                    enteredKeys.add("3");
                    enteredDigits += "3";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r4:
                    enteredKeys.add("4");
                    enteredDigits += "4";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r5:
                    enteredKeys.add("5");
                    enteredDigits += "5";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r6:
                    enteredKeys.add("6");
                    enteredDigits += "6";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r7:
                    enteredKeys.add("7");
                    enteredDigits += "7";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r8:
                    enteredKeys.add("8");
                    enteredDigits += "8";
                    passcodeEditText.setText(enteredDigits);
                    break;
                case R.id.r9:
                    enteredKeys.add("9");
                    enteredDigits += "9";
                    passcodeEditText.setText(enteredDigits);
                    break;
            }
            // The dots are updated before the check, so the fourth dot is lit before
            // handlePasscodeEntry resets the input or finishes.
            updateDots();
            handlePasscodeEntry();
        }

    }


    @Override
    protected void onPause() {
        // Without a TelephonyManager no check is scheduled, since the task reads the call state.
        if (tm != null) {
            if (securityTimer != null) securityTimer.cancel();
            securityTimer = new Timer();
            // The task runs once, 500 ms after the pause, on the timer's own thread rather than
            // the UI thread.
            securityTimer.schedule(new SecurityCheckTask(), 500);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Applies the activitychange animation for this screen, with the platform fade-out for the
        // screen it replaces.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    // closes the vault screens on an incoming call, when another app is in front, or when the screen is off
    class SecurityCheckTask extends TimerTask {

        @Override
        public void run() {

            try {

                // Any exception from the foreground lookup is caught below, and the screen-off
                // check still runs.
                if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING || !AppUtils.getForegroundPackageName(getApplicationContext()).equals(getPackageName())) {

                    // Closes the list and main screens through their static instance fields, each
                    // only when set, then closes this activity.
                    if (RenleVioListApplicationActivity.instance != null) {
                        RenleVioListApplicationActivity.instance.finish();
                    }

                    if (RenleVioMainActivity.instance != null) {
                        RenleVioMainActivity.instance.finish();
                    }

                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs whether or not the block above finished the activity; with the screen off,
            // MideRelActivity is opened before the same screens are closed.
            if (!AppUtils.isScreenOn(pm)) {

                startActivity(new Intent(getApplicationContext(), MideRelActivity.class));

                if (RenleVioListApplicationActivity.instance != null) {
                    RenleVioListApplicationActivity.instance.finish();
                }

                if (RenleVioMainActivity.instance != null) {
                    RenleVioMainActivity.instance.finish();
                }

                finish();
            }
        }
    }
}
