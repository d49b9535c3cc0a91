/*
 * Runs a calculator whose display also serves as the unlock field. Digit buttons build the entry
 * string, and operator buttons fold it into accumulator, runningValue and lastValue. Equals
 * finishes the pending operation, then compares the display with the stored password to open
 * RenleVioMainActivity, or with its reverse to open the app list. With needEqual off,
 * PasswordWatcher makes the same comparison on every display change. onCreate reads preferences,
 * launches first-run password setup for a result, optionally starts fingerprint unlock through an
 * Android keystore key, and registers receivers that onDestroy unregisters.
 */
package renlevio.galleryvault.calculatorvault;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.storage.config.AppPaths;

import renlevio.deviceadmin.MyAdmin;
import renlevio.material.widget.PaperButton;

import miderel.applock.AppUtils;
import miderel.applock.RenleVioAppReciever;
import miderel.applock.RenleVioBootReciever;
import miderel.applock.RenleVioListApplicationActivity;

import ui.adapter.ColorAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Class to display Calculator GUI and underlying implementation.
 */
public class MideRelActivity extends Activity {

    // variables for two operands
    float operand;
    /**
     * onClickListenerReset restores these to 0, 1 and 1. Operators copy their result into all
     * three, and the handlers read an exact 0 or 1 as "no operand yet". Plus and minus work on
     * accumulator, divide on runningValue, and multiply on lastValue.
     */
    Float accumulator = 0.0f, lastValue = 1.0f, runningValue = 1.0f;
    // input string
    String inputText, entry = "";
    // required variables
    boolean needEqual;
    // operator handlers.
    char pendingOperator;
    /**
     * Counts divisions started from a cleared state. Only the first-operand branch of
     * onClickListenerDivide raises it, and reset sets it back to zero.
     */
    int operationCount;
    // get shared preference editor handler
    SharedPreferences.Editor prefsEditor;
    // variables for password from shared preference
    String password;
    /**
     * The password reversed character by character, so "1234" becomes "4321". Matching it opens
     * the application list instead of the main activity. It is rebuilt wherever password is
     * assigned, in onCreate and onActivityResult.
     */
    String reversedPassword;
    // digit variables
    String digit0;
    String digit1;
    String digit2;
    String digit3;
    String digit4;
    String digit5;
    String digit6;
    String digit7;
    String digit8;
    String digit9;
    // calculator primary handlers.
    EditText answerField;
    /**
     * Shows the pending expression above the answer field, such as "3 +". Equals and reset clear
     * it.
     */
    TextView tempText;
    // button objects
    PaperButton zeroButton;
    PaperButton doubleZeroButton;
    PaperButton oneButton;
    PaperButton twoButton;
    PaperButton threeButton;
    PaperButton fourButton;
    PaperButton fiveButton;
    PaperButton sixButton;
    PaperButton sevenButton;
    PaperButton eightButton;
    PaperButton nineButton;
    PaperButton plusButton;
    PaperButton minusButton;
    PaperButton multiplyButton;
    PaperButton divideButton;
    PaperButton deleteButton;
    PaperButton resetButton;
    PaperButton equalButton;
    PaperButton squareRootButton;
    // shared preference handler
    SharedPreferences prefs;
    // request code
    int passwordRequestCode = 143;

    // object for MyAdmin
    MyAdmin adminReceiver;
    /**
     * Each receiver is registered in onCreate and unregistered in onDestroy, so it receives
     * broadcasts only while this activity instance exists.
     */
    RenleVioBootReciever bootReceiver;
    RenleVioAppReciever appReceiver;
    WifiBluetoothReceiver wifiReceiver;
    AlarmReciever alarmReceiver;

    // variables for fingerprint
    private FingerprintManager fingerprintManager;
    /**
     * Set only when the "isFinger" preference is true. keyStore and cipher are then filled by
     * initKeyStore and initCipher, in that order.
     */
    private KeyguardManager keyguardManager;
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Stays null unless fingerprint authentication was started in onCreate; onPause and onResume
     * check it before cancelling or restarting.
     */
    FingerprintAuthHandler fingerprintHandler;

    // variable for vibrator
    Vibrator vibrator;

    /**
     * Method to perform click on Rate Us Link
     */
    private void rateApp() {
        // get app package name from context
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        // The market scheme needs an installed store app. If nothing handles it, startActivity
        // throws ActivityNotFoundException and the catch opens the same listing over http.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store page off the history stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // if google play not installed in device
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + getPackageName())));
        }
    }

    /**
     * Method to share app
     */
    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // The package name is appended straight after the share_message text, with no separator
        // added here.
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + getPackageName());
        // The chooser title "share via" is shown even when a default share target exists.
        this.startActivity(Intent.createChooser(i, "share via"));
    }

    /**
     * Method to open list app activity
     */
    private void openListApps() {
        // open ListApplication
        Intent intent = new Intent(this, RenleVioListApplicationActivity.class);
        // start activity
        startActivity(intent);

        // add transition
        overridePendingTransition(R.anim.grow_from_middle,
                R.anim.shrink_to_middle);

        // finish
        finish();
    }

    /**
     * Method to open main activity
     */
    private void openMainActivity() {
        // Finishing after the start removes the calculator from the back stack, so Back from
        // RenleVioMainActivity does not return to it.
        Intent intent = new Intent(this, RenleVioMainActivity.class);
        // start activity
        startActivity(intent);
        // add transition
        overridePendingTransition(R.anim.grow_from_middle,
                R.anim.shrink_to_middle);
        // finish current
        finish();
    }

    /**
     * Method to initialize cipher for implementing fingerprint authentication
     *
     * @return boolean true if cipher is initialized otherwise false
     */
    public boolean initCipher() {
        // Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the "sample_key"
        // entry. initKeyStore has to run first, because it creates keyStore and the key.
        try {
            // get the cipher from key store
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm or padding is treated as unrecoverable and rethrown unchecked,
            // rather than being reported through the false return.
            throw new RuntimeException("Failed to get Cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        // Any exception while loading the store, fetching the key or initialising the cipher shows
        // a toast and returns false. onCreate then skips fingerprint setup, and the calculator
        // still unlocks by password.
        try {
            // get key store
            keyStore.load(null);
            // get key
            SecretKey key = (SecretKey) keyStore.getKey("sample_key", null);
            // init cipher
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            // show message
            Toast.makeText(getApplicationContext(), "Faile to init cifer",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Method to initialize key store for implementing fingerprint
     * authentication
     */
    @TargetApi(23)
    protected void initKeyStore() {
        try {
            // The "AndroidKeyStore" provider holds the keys in the platform keystore.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The generator uses the same provider, so the generated key is stored in keyStore
            // under its alias, where initCipher looks it up.
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            keyStore.load(null);
            // The key spec allows encrypt and decrypt with CBC and PKCS7 padding, which matches
            // the transformation initCipher requests. setUserAuthenticationRequired(true) makes
            // the key usable only after the user authenticates.
            keyGenerator
                    .init(new KeyGenParameterSpec.Builder("sample_key",
                            KeyProperties.PURPOSE_ENCRYPT
                                    | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());

            // Each call generates a key under the same "sample_key" alias, so this runs on every
            // onCreate that has fingerprint unlock enabled.
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        } catch (CertificateException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Kept as a field so the row listeners created inside showMenu can dismiss the window they
     * belong to.
     */
    PopupWindow popupWindow;

    /**
     * Method to initialize popup window
     *
     * @param context context of the caller
     * @param anchor  anchor view while popping up
     */
    public void showMenu(Context context, View anchor) {
        // A new popup is built each time the menu opens; its content is the pop_window layout.
        popupWindow = new PopupWindow(this);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater inflater = getLayoutInflater();
        View fullView = inflater.inflate(R.layout.pop_window, null);
        popupWindow.setContentView(fullView);

        // The popup has four rows: theme colour, privacy policy, rate, and share.
        LinearLayout l1 = (LinearLayout) fullView.findViewById(R.id.llbg);
        LinearLayout l3 = (LinearLayout) fullView.findViewById(R.id.llprivacypolicy);
        LinearLayout l4 = (LinearLayout) fullView.findViewById(R.id.llrateus);
        LinearLayout l5 = (LinearLayout) fullView.findViewById(R.id.lltellyrfrd);

        l1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Opens a dialog with a grid of twenty colours; picking one is handled by
                // ColorPickListener, which saves the colour and recolours the buttons.
                final Dialog dialog = new Dialog(MideRelActivity.this, R.style.Theme_Dialog_noActionBar);
                View contentView = getLayoutInflater().inflate(
                        R.layout.grid_dialog_color, null);
                TextView tv = (TextView) contentView.findViewById(R.id.textView1);
                tv.setText("Calculator Theme");
                GridView gridView = (GridView) contentView
                        .findViewById(R.id.gvColorList);
                // The adapter array and the listener array must list the same colours in the same
                // order, because ColorPickListener maps the clicked position straight into its own
                // array.
                gridView.setAdapter(new ColorAdapter(
                        MideRelActivity.this, new int[]{ 0xfff44336,
                        0xff303f9f, 0xff4caf50, 0xffff9800, 0xffff4081,
                        0xff2196f3, 0xff8bc34a, 0xffff5722, 0xff03a9f4, 0xffcddc39,
                        0xff795548, 0xff9c27b0, 0xff00bcd4, 0xffffeb3b,
                        0xff9e9e9e, 0xff212121, 0xff009688, 0xffffc107 , 0xff607d8b , 0xffffecb3}));
                gridView.setOnItemClickListener(new ColorPickListener(dialog,
                        new int[]{ 0xfff44336, 0xff303f9f, 0xff4caf50,
                                0xffff9800, 0xffff4081, 0xff2196f3, 0xff8bc34a,
                                0xffff5722, 0xff03a9f4, 0xffcddc39, 0xff795548,
                                0xff9c27b0, 0xff00bcd4, 0xffffeb3b,
                                0xff9e9e9e, 0xff212121, 0xff009688, 0xffffc107, 0xff607d8b, 0xffffecb3}));
                dialog.setContentView(contentView);
                dialog.show();
                // Each row closes the menu as soon as its action has started.
                popupWindow.dismiss();
            }
        });
        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy screen without finishing the calculator.
                startActivity(new Intent(getApplicationContext(), RenleVioPrivacyPolicyActivity.class));
                popupWindow.dismiss();
            }
        });

        l4.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                    rateApp();
                popupWindow.dismiss();
            }
        });

        l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
                popupWindow.dismiss();
            }
        });

        // Focusable and outside-touchable let Back or a tap elsewhere close the menu.
        popupWindow.setFocusable(true);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Drops the menu below the anchor, shifted 20 pixels down.
        popupWindow.showAsDropDown(anchor, 0, 20);
    }

    /**
     * Method to perform actions on code {@link MideRelActivity#passwordRequestCode}
     *
     * @param requestCode request code to perform action
     * @param resultCode  result code returned from any other activity
     * @param data        intent returned from any other activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first-run password screen uses passwordRequestCode. A successful result stores
        // "isFirstTime" as false, so onCreate will not launch that screen again.
        if (requestCode == passwordRequestCode && resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstTime", false);
            editor.commit();

            // The new password from the "pass" extra replaces the one read in onCreate, and its
            // reverse is rebuilt to match.
            password = data.getStringExtra("pass");
            reversedPassword = new StringBuffer(password).reverse().toString();
            Toast.makeText(this, "Enter or Calculate password to open Locker", Toast.LENGTH_LONG).show();
            // Creates the locker folders, then opens the email setup screen with the "fromReset"
            // extra set to true.
            LockerDialogs.createLockerFolders(this);

            Intent intent = new Intent(getApplicationContext(), RenleVioSetEmailActivity.class);
            intent.putExtra("fromReset", true);
            startActivity(intent);

            // Calls cancelPress on each of the nineteen calculator buttons.
            zeroButton.cancelPress();
            doubleZeroButton.cancelPress();
            oneButton.cancelPress();
            twoButton.cancelPress();
            threeButton.cancelPress();
            fourButton.cancelPress();
            fiveButton.cancelPress();
            sixButton.cancelPress();
            sevenButton.cancelPress();
            eightButton.cancelPress();
            nineButton.cancelPress();
            plusButton.cancelPress();
            divideButton.cancelPress();
            minusButton.cancelPress();
            multiplyButton.cancelPress();
            resetButton.cancelPress();
            deleteButton.cancelPress();
            squareRootButton.cancelPress();
            equalButton.cancelPress();
        } else if (requestCode == passwordRequestCode && resultCode != RESULT_OK) {
            // Leaving password setup without RESULT_OK closes the calculator, so the app cannot be
            // used until a password is set.
            Toast.makeText(this, "You have to set password to start Application", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * zero button onclick listener
     *
     * @param zeroButton passed zero button object
     */
    public void onClickListener0(View zeroButton) {
        // After equals, pendingOperator is '=', so a new digit first clears the old result and
        // starts a fresh number. Every digit handler begins this way.
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        if (entry != "") {
            // The typed digit comes from the button's view tag, so the layout tags decide what
            // each button appends.
            digit0 = (String) this.zeroButton.getTag();
            entry = entry + digit0;
        } else {
            entry = "0";
        }
        answerField.setText(entry);
    }

    /**
     * zero zero click listener
     *
     * @param doubleZeroButton passed zero zero button
     */
    public void onClickListener00(View doubleZeroButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        if (entry != "") {
            digit0 = (String) this.doubleZeroButton.getTag();
            entry = entry + digit0;
        } else {
            // Sets entry to "00"; any later press appends the button tag instead.
            entry = "00";
        }
        answerField.setText(entry);
    }

    /**
     * one button click listener
     *
     * @param oneButton passed one button object
     */
    public void onClickListener1(View oneButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        // Digits accumulate only in entry, and answerField mirrors it, so PasswordWatcher sees
        // every keystroke. For example, typing 1 then 2 gives entry "12".
        digit1 = (String) this.oneButton.getTag();
        entry = entry + digit1;
        answerField.setText(entry);
    }

    /**
     * two button click listener
     *
     * @param twoButton passed two button object
     */
    public void onClickListener2(View twoButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        if (pendingOperator == '=') {
            onClickListenerEqual(equalButton);
        }
        digit2 = (String) this.twoButton.getTag();
        entry = entry + digit2;
        answerField.setText(entry);
    }

    /**
     * three button click listener
     *
     * @param threeButton passed three button object
     */
    public void onClickListener3(View threeButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit3 = (String) this.threeButton.getTag();
        entry = entry + digit3;
        answerField.setText(entry);
    }

    /**
     * four button click listener
     *
     * @param fourButton passed four button object
     */
    public void onClickListener4(View fourButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit4 = (String) this.fourButton.getTag();
        entry = entry + digit4;
        answerField.setText(entry);
    }

    /**
     * five button click listener
     *
     * @param fiveButton passed five button object
     */
    public void onClickListener5(View fiveButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit5 = (String) this.fiveButton.getTag();
        entry = entry + digit5;
        answerField.setText(entry);
    }

    /**
     * six button click listener
     *
     * @param sixButton passed six button object
     */
    public void onClickListener6(View sixButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit6 = (String) this.sixButton.getTag();
        entry = entry + digit6;
        answerField.setText(entry);
    }

    /**
     * seven button click listener
     *
     * @param sevenButton passed seven button object
     */
    public void onClickListener7(View sevenButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit7 = (String) this.sevenButton.getTag();
        entry = entry + digit7;
        answerField.setText(entry);
    }

    /**
     * eight button click listener
     *
     * @param eightButton passed eight button object
     */
    public void onClickListener8(View eightButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit8 = (String) this.eightButton.getTag();
        entry = entry + digit8;
        answerField.setText(entry);
    }

    /**
     * nine button click listener
     *
     * @param nineButton passed nine button object
     */
    public void onClickListener9(View nineButton) {
        if (pendingOperator == '=') {
            onClickListenerReset(resetButton);
        }
        digit9 = (String) this.nineButton.getTag();
        entry = entry + digit9;
        answerField.setText(entry);
    }

    /**
     * divide button click listener
     *
     * @param divideButton passed divide button object
     */
    public void onClickListenerDivide(View divideButton) {
        // A different pending operator is finished through equals first. For example, 3 + 4 ÷
        // computes 7 before the division starts. Equals also runs the password check on that
        // intermediate result.
        if (pendingOperator == '+')
            onClickListenerEqual(plusButton);
        else if (pendingOperator == '-')
            onClickListenerEqual(minusButton);
        else if (pendingOperator == '*')
            onClickListenerEqual(multiplyButton);
        pendingOperator = '/';
        // The operand is read from the display text, not from entry, so the display can supply an
        // operand when nothing has been typed.
        inputText = answerField.getText().toString();
        try {
            tempText.setText(answerField.getText().toString() + " "
                    + pendingOperator);
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }

        if (!"".equals(entry) && runningValue == 1) {
            // No first number yet only when nothing has run since reset: a result of 1 from
            // another operation has left it in the accumulator.
            if (operationCount == 0 && accumulator == 0) {
                // From a cleared state, 8 ÷ sets runningValue to 8 / 1 = 8 and counts one
                // operation. Typing 2 and pressing equals then takes the runningValue != 1 branch
                // and gives 8 / 2 = 4.
                runningValue = operand / runningValue;
                operationCount = operationCount + 1;
            } else if (operand == 0) {
                Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG)
                        .show();
            } else {
                // A previous result of exactly 1 becomes the dividend. For example, 3 − 2 = leaves
                // 1, and then ÷ 4 = gives 1 / 4 = 0.25.
                runningValue = runningValue / operand;
            }
            // The quotient is copied into lastValue and accumulator, so a following +, − or ×
            // continues from it.
            lastValue = runningValue;
            accumulator = runningValue;
            // "#.####" keeps at most four decimals and drops trailing zeros, so 8 / 3 shows 2.6667
            // and 8 / 2 shows 4.
            answerField.setText(new DecimalFormat("#.####")
                    .format(accumulator));
        } else if (!"".equals(entry) && runningValue != 1) {
            try {
                // float division gives infinity rather than throwing, so zero is refused here
                if (operand == 0) throw new ArithmeticException();
                runningValue = runningValue / operand;
            } catch (Exception e) {
                Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG)
                        .show();
            }
            // After a refused division, runningValue is unchanged, so the display keeps the
            // previous dividend.
            lastValue = runningValue;
            accumulator = runningValue;
            answerField.setText(new DecimalFormat("#.####").format(runningValue));
        } else {
            // With nothing typed, only the operator changes and the display keeps its text.
            answerField.setText(inputText);
        }
        // Clearing entry makes the next digit start the second operand.
        entry = "";
        tempText.setText(answerField.getText().toString() + " "
                + pendingOperator);
        // Only a real button press, with a non-null view, resets the display to "0". Equals passes
        // null, so the computed result stays visible for the password comparison.
        if (divideButton != null) {
            answerField.setText("0");
        }
    }

    /**
     * equals button click listener
     *
     * @param equalButton passed equals button object
     */
    public void onClickListenerEqual(View equalButton) {
        // Each operator handler is called with null so it computes without clearing the display,
        // leaving the result in answerField for the comparisons below.
        if (pendingOperator == '+')
            onClickListenerPlus(null);
        else if (pendingOperator == '-')
            onClickListenerMinus(null);
        else if (pendingOperator == '*')
            onClickListenerMultiply(null);
        else if (pendingOperator == '/')
            onClickListenerDivide(null);
        // The comparison uses the exact display text, so a password can be typed or calculated.
        // For example, password "1234" opens the main activity after 1000 + 234 =.
        if (answerField.getText().toString().equals(password)) {
            openMainActivity();
        } else if (answerField.getText().toString().equals(reversedPassword)) {
            openListApps();
        }
        // A display of exactly "1223334444" opens the reset screen and closes the calculator.
        if (answerField.getText().toString().equals("1223334444")) {
            startActivity(new Intent(getApplicationContext(), RenleVioResetActivity.class));
            finish();
        }

        // Marks the calculation finished, so the next digit clears it through
        // onClickListenerReset.
        pendingOperator = '=';
        tempText.setText("");
    }

    /**
     * minus button click listener
     *
     * @param minusButton passed minus button object
     */
    public void onClickListenerMinus(View minusButton) {
        // Like the other operators, minus first completes a different pending operator through
        // equals.
        if (pendingOperator == '+')
            onClickListenerEqual(plusButton);
        else if (pendingOperator == '*')
            onClickListenerEqual(multiplyButton);
        else if (pendingOperator == '/')
            onClickListenerEqual(divideButton);
        pendingOperator = '-';

        inputText = answerField.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }

        // A minus pressed in a cleared state with nothing typed starts a negative number instead:
        // entry becomes "-", so typing 5 then gives "-5".
        if ("".equals(entry) && accumulator == 0 && runningValue == 1) {
            entry = entry + "-";
        } else if (!"".equals(entry)) {
            // For the first operand, accumulator is still 0 and the typed number is taken as is;
            // later ones are subtracted. For example, 9 − 4 = sets accumulator to 9, then to 9 − 4
            // = 5.
            if (accumulator == 0 && runningValue == 1) {
                try {
                    accumulator = Float.parseFloat(entry) - accumulator;
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible",
                            Toast.LENGTH_LONG).show();
                    accumulator = 0.0f;
                }
                answerField.setText(new DecimalFormat("#.####")
                        .format(accumulator));
            } else {
                try {
                    accumulator = accumulator - Float.parseFloat(entry);
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible",
                            Toast.LENGTH_LONG).show();
                    accumulator = 0.0f;
                }
                answerField.setText(new DecimalFormat("#.####")
                        .format(accumulator));
            }
            // The difference becomes the base for ÷ and × as well.
            runningValue = accumulator;
            lastValue = accumulator;
            entry = "";
        }
        tempText.setText(answerField.getText().toString() + " "
                + pendingOperator);
        // As in the other operators, only a button press clears the display.
        if (minusButton != null) {
            answerField.setText("0");
        }
    }

    /**
     * multiply button click listener
     *
     * @param multiplyButton passed multiply button object
     */
    public void onClickListenerMultiply(View multiplyButton) {
        if (pendingOperator == '/') {
            onClickListenerEqual(divideButton);
        } else if (pendingOperator == '+') {
            onClickListenerEqual(plusButton);
        } else if (pendingOperator == '-') {
            onClickListenerEqual(minusButton);
        }

        pendingOperator = '*';
        inputText = answerField.getText().toString();
        try {
            // The operand is parsed from the display; while digits are being typed, the display
            // equals entry.
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }
        if (!"".equals(entry)) {
            // lastValue starts at 1 after reset, so the first × multiplies by 1. For example, 6 ×
            // 7 = gives 1 × 6 = 6, then 6 × 7 = 42.
            lastValue = lastValue * operand;
            accumulator = lastValue;
            runningValue = lastValue;
            answerField.setText(new DecimalFormat("#.####").format(lastValue));
        } else {
            answerField.setText(inputText);
        }
        entry = "";
        tempText.setText(answerField.getText().toString() + " "
                + pendingOperator);
        if (multiplyButton != null) {
            answerField.setText("0");
        }
    }

    /**
     * plus button click listener
     *
     * @param plusButton passed plus button object
     */
    public void onClickListenerPlus(View plusButton) {
        if (pendingOperator == '-') {
            onClickListenerEqual(minusButton);
        } else if (pendingOperator == '*') {
            onClickListenerEqual(multiplyButton);
        } else if (pendingOperator == '/') {
            onClickListenerEqual(divideButton);
        }
        pendingOperator = '+';

        // The display text is added rather than entry; while typing, both hold the same digits.
        // For example, 3 + 4 = sets accumulator to 0 + 3 = 3, then to 3 + 4 = 7.
        if (!"".equals(entry)) {
            try {
                accumulator = accumulator
                        + Float.parseFloat(answerField.getText().toString());
            } catch (Exception e) {
                Toast.makeText(this, "this calculation not possible",
                        Toast.LENGTH_LONG).show();
                accumulator = 0.0f;
            }
            answerField.setText(new DecimalFormat("#.####")
                    .format(accumulator));
        } else {
            // With nothing typed, the accumulator is shown unchanged, so repeated + presses do not
            // add again.
            answerField.setText(new DecimalFormat("#.####")
                    .format(accumulator));
        }
        // The sum becomes the base for ÷ and ×, which keeps the three value fields in step.
        runningValue = accumulator;
        lastValue = accumulator;
        entry = "";
        tempText.setText(answerField.getText().toString() + " "
                + pendingOperator);
        if (plusButton != null) {
            answerField.setText("0");
        }
    }

    /**
     * point button click listener
     *
     * @param pointButton passed point button object
     */
    public void onClickListenerPoint(View pointButton) {
        // Scans entry for an existing dot, so a number gets at most one decimal point.
        boolean flag = false;
        if (entry != null && entry.length() > 0)
            for (int i = 0; i < entry.length(); i++) {
                if (entry.charAt(i) == '.') {
                    flag = true;
                    break;
                }
            }
        if (!flag)
            if ("".equals(entry)) {
                // An empty entry gets "0." so the number never starts with a bare dot.
                entry += "0.";
            } else {
                entry += ".";
            }
        answerField.setText(entry);
    }

    /**
     * reset button click listener
     *
     * @param resetButton reset button object
     */
    public void onClickListenerReset(View resetButton) {
        // Restores the starting state the operators test for: accumulator 0, runningValue and
        // lastValue 1, no pending operator and no counted division. The display shows "0".
        entry = "";
        tempText.setText("");
        accumulator = 0f;
        runningValue = 1f;
        lastValue = 1f;
        pendingOperator = ' ';
        operationCount = 0;
        answerField.setText(new DecimalFormat("#.####").format(accumulator));
    }

    /**
     * square root button click listener
     *
     * @param squareRootButton square button object
     */
    public void onClickListenerSquareRoot(View squareRootButton) {
        // A pending binary operator is completed through equals before the root is taken.
        if (pendingOperator == '+')
            onClickListenerEqual(plusButton);
        else if (pendingOperator == '*')
            onClickListenerEqual(multiplyButton);
        else if (pendingOperator == '-')
            onClickListenerEqual(divideButton);
        else if (pendingOperator == '/')
            onClickListenerEqual(divideButton);
        // '^' is not among the operators onClickListenerEqual dispatches, so equals computes
        // nothing after a root.
        pendingOperator = '^';

        inputText = answerField.getText().toString();
        try {
            operand = Float.parseFloat(inputText);
        } catch (Exception e) {
            Toast.makeText(this, "this calculation not possible",
                    Toast.LENGTH_LONG).show();
            operand = 0;
        }

        // With nothing typed and accumulator 0, entry becomes "0" and nothing is computed.
        if ("".equals(entry) && accumulator == 0) {
            entry = entry + "0";
        } else if (!"".equals(entry)) {
            // With digits typed, both branches replace accumulator with the root of the typed
            // number, discarding any earlier value. For example, entry "16" gives 4.
            if (accumulator == 0) {
                try {
                    accumulator = (float) Math.sqrt(Float.valueOf(entry));
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible",
                            Toast.LENGTH_LONG).show();
                    accumulator = 0.0f;
                }
                answerField.setText(new DecimalFormat("#.####")
                        .format(accumulator));
            } else {
                try {
                    accumulator = (float) Math.sqrt(Float.valueOf(entry));
                } catch (Exception e) {
                    Toast.makeText(this, "this calculation not possible",
                            Toast.LENGTH_LONG).show();
                    accumulator = 0.0f;
                }
                answerField.setText(new DecimalFormat("#.####")
                        .format(accumulator));
            }
            runningValue = accumulator;
            lastValue = accumulator;
            entry = "";
        } else {
            // With nothing typed and a non-zero accumulator, the root of the current result is
            // taken. For example, 9 becomes 3.
            try {
                accumulator = (float) Math.sqrt(Float.valueOf(accumulator));
            } catch (Exception e) {
                Toast.makeText(this, "this calculation not possible",
                        Toast.LENGTH_LONG).show();
                accumulator = 0.0f;
            }
            answerField.setText(new DecimalFormat("#.####")
                    .format(accumulator));
            runningValue = accumulator;
            lastValue = accumulator;
            entry = "";
        }
        // Unlike the binary operators, no operator symbol is appended to tempText.
        tempText.setText(answerField.getText().toString() + " ");
        if (squareRootButton != null) {
            answerField.setText("0");
        }
    }

    /**
     * delete button click listener
     *
     * @param deleteButton delete button object
     */
    public void onClickListener_del(View deleteButton) {
        // Drops the last typed character, so "125" becomes "12". An empty entry is treated like
        // reset.
        if (!"".equals(entry)) {
            StringBuilder strBuffer = new StringBuilder(80);
            strBuffer.append(entry);
            entry = strBuffer.deleteCharAt(strBuffer.length() - 1).toString();
            answerField.setText(entry);
        } else
            onClickListenerReset(null);
    }

    /**
     * Called when the activity is first created.
     */
    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get default prefs and prefs editor
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // This editor is reused later by the fingerprint hint and by ColorPickListener.
        prefsEditor = prefs.edit();

        boolean debug = AppPaths.debugMode;

        setContentView(R.layout.activity_calc);

        // Loads the shared typeface before answerField applies it.
        AppUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");

        tempText = (TextView) findViewById(R.id.tvTempText);

        // Sets app-wide paths in AppPaths; the locker root lies inside the private files
        // directory.
        AppPaths.lockerRootPath = getFilesDir() + "/locker" + "1762";

        AppPaths.externalAppDir = Environment.getExternalStorageDirectory()
                + "/" + getResources().getString(R.string.app_name);

        // get saved night mode from prefs
        AppUtils.loadNightMode(getApplicationContext());

        findViewById(R.id.rlColor).setOnClickListener(new ShowMenuClickListener());

        // get password from prefs
        password = prefs.getString("mpass", "0000");
        // The password comes from "mpass" with default "0000". That default reads the same
        // reversed, and equals tests password first, so it opens the main activity.
        reversedPassword = new StringBuffer(password).reverse().toString();

        // The wallpaper is prepared only when the stored "password" preference is not four
        // characters long (the default "000" counts) and lock_bg.jpg does not exist. It is decoded
        // from assets at screen size and written in the background.
        if (prefs.getString("password", "000").length() != 4) {
            File file = new File(getFilesDir() + "/lock_bg.jpg");
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (!file.exists()) {
                Bitmap b = AppUtils.decodeSampledBitmapFromAssets(
                        MideRelActivity.this, "bg/wallpaper1.png",
                        dm.widthPixels, dm.heightPixels);
                saveWallpaper(MideRelActivity.this, b);
            }
        }

        // Used by the fingerprint failure callbacks for a 100 ms vibration.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // get need equal from shared preferences
        needEqual = prefs.getBoolean("needEqual", false);

        // Initializing calculator GUI and associating listeners
        answerField = (EditText) findViewById(R.id.ans_edittext);
        answerField.setTypeface(AppUtils.typeface);

        zeroButton = (PaperButton) findViewById(R.id.char0);
        doubleZeroButton = (PaperButton) findViewById(R.id.char00);
        oneButton = (PaperButton) findViewById(R.id.char1);
        twoButton = (PaperButton) findViewById(R.id.char2);
        threeButton = (PaperButton) findViewById(R.id.char3);
        fourButton = (PaperButton) findViewById(R.id.char4);
        fiveButton = (PaperButton) findViewById(R.id.char5);
        sixButton = (PaperButton) findViewById(R.id.char6);
        sevenButton = (PaperButton) findViewById(R.id.char7);
        eightButton = (PaperButton) findViewById(R.id.char8);
        nineButton = (PaperButton) findViewById(R.id.char9);
        plusButton = (PaperButton) findViewById(R.id.plus_btn);
        minusButton = (PaperButton) findViewById(R.id.minus_btn);
        multiplyButton = (PaperButton) findViewById(R.id.multiply_btn);
        divideButton = (PaperButton) findViewById(R.id.divide_btn);
        deleteButton = (PaperButton) findViewById(R.id.del_btn);
        resetButton = (PaperButton) findViewById(R.id.reset_btn);
        squareRootButton = (PaperButton) findViewById(R.id.squareroot_btn);
        equalButton = (PaperButton) findViewById(R.id.equal_btn);

        // long touch on equal button performs equal
        equalButton.setOnLongTouchListener(new EqualLongPressListener());

        // The display starts as "0", the formatted accumulator.
        answerField.setText(new DecimalFormat("#.####").format(accumulator));

        // The watcher is added after the initial text is set, so the starting "0" is not checked
        // against the password.
        answerField.addTextChangedListener(new PasswordWatcher());

        // check for first time run
        if (prefs.getBoolean("isFirstTime", true)) {
            // Until onActivityResult stores "isFirstTime" as false, every start launches password
            // setup; the result arrives there with passwordRequestCode.
            Intent intent = new Intent(getApplicationContext(), RenleVioStartSetPasswordActivity.class);

            startActivityForResult(intent, passwordRequestCode);
        }

        // check whether fingerprint unlock is enabled in prefs
        if (prefs.getBoolean("isFinger", false)) {

            // Fingerprint unlock needs hardware, a secure lock screen with at least one enrolled
            // fingerprint, and the USE_FINGERPRINT permission. Each missing condition only shows a
            // toast.
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            Toast toast;

            if (!fingerprintManager.isHardwareDetected()) {

                toast = Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG);

                toast.show();

            } else {

                if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {

                    toast = Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG);

                    toast.show();

                } else {

                    // Hardware available, check the fingerprint permission
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {

                        // Key generation must come before initCipher, which reads the key back by
                        // alias.
                        initKeyStore();

                        if (initCipher()) {

                            /** Creates {@link FingerprintManager.CryptoObject} with the help of cipher object*/
                            cryptoObject = new FingerprintManager.CryptoObject(cipher);

                            //Creates FingerprintAuthHandler and pass the reference of current activity context
                            fingerprintHandler = new FingerprintAuthHandler(this);

                            //starts authentication
                            fingerprintHandler.authenticate(fingerprintManager, cryptoObject, new FingerprintCallback());

                            // The hint toast appears once; the flag is committed as false the
                            // first time setup succeeds.
                            if (prefs.getBoolean("isFirstFinger", true)) {

                                prefsEditor.putBoolean("isFirstFinger", false);
                                prefsEditor.commit();

                                toast = Toast.makeText(getApplicationContext(), "Hint: you can also use fingerprint", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }

                    } else {
                        toast = Toast.makeText(this, "Fingerprint authentication permission not enabled", Toast.LENGTH_LONG);

                        toast.show();

                    }
                }
            }
        }

        // Colours the control buttons from the saved "CalcColor" preference.
        applyButtonColors();

        // Register receivers
        adminReceiver = new MyAdmin();

        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);

        // These receivers are registered at runtime, so they only receive broadcasts between here
        // and onDestroy.
        registerReceiver(adminReceiver, filter);

        bootReceiver = new RenleVioBootReciever();
        IntentFilter bootReceiverIntentFilter = new IntentFilter();
        bootReceiverIntentFilter.addAction("renlevio.unstoppable.service");
        bootReceiverIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        registerReceiver(bootReceiver, bootReceiverIntentFilter);

        appReceiver = new RenleVioAppReciever();
        IntentFilter appReceviergISfilter = new IntentFilter();
        appReceviergISfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appReceviergISfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        appReceviergISfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so the filter needs the "package" data scheme
        // to match them.
        appReceviergISfilter.addDataScheme("package");
        registerReceiver(appReceiver, appReceviergISfilter);

        wifiReceiver = new WifiBluetoothReceiver();
        IntentFilter wifiReceiverISfilter = new IntentFilter();
        wifiReceiverISfilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        wifiReceiverISfilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        wifiReceiverISfilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        registerReceiver(wifiReceiver, wifiReceiverISfilter);

        alarmReceiver = new AlarmReciever();
        IntentFilter alarmReceiverISfilter = new IntentFilter();
        registerReceiver(alarmReceiver, alarmReceiverISfilter);

    }

    // Unregister receivers when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here; the null checks skip any that
        // was never created.
        if (adminReceiver != null) {
            unregisterReceiver(adminReceiver);
        }
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        if (appReceiver != null) {
            unregisterReceiver(appReceiver);
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
        }
    }

    /**
     * Save the background image
     */
    void saveWallpaper(Context context, Bitmap bitmap) {
        // The bitmap is handed to SaveWallpaperTask so the JPEG write runs off the main thread.
        SaveWallpaperTask task = new SaveWallpaperTask(bitmap);
        task.execute();
    }

    /**
     * Method to pause current fingerprint authentication
     */
    @Override
    protected void onPause() {
        // Stops listening while the activity is not in front; onResume restarts it.
        if (fingerprintHandler != null && fingerprintHandler.callback != null)
            fingerprintHandler.cancelAuthentication();
        super.onPause();
    }

    /**
     * Method to resume current fingerprint authentication
     */
    @Override
    protected void onResume() {
        if (fingerprintHandler != null && fingerprintHandler.callback != null) {
            // initCancellation is called before authenticate again, in that order, after onPause
            // cancelled the earlier attempt.
            fingerprintHandler.initCancellation();

            fingerprintHandler.authenticate(fingerprintManager, cryptoObject, new FingerprintResumeCallback());
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Auth callback for the fingerprint authentication started in onCreate
     */
    class FingerprintCallback implements FingerprintAuthHandler.AuthCallback {

        @Override
        public void onFailed() {
            // A failed fingerprint only vibrates for 100 ms; the user can try again or type the
            // password.
            vibrator.vibrate(100);

        }

        @Override
        public void onSucceeded() {
            // A recognised fingerprint opens the main activity and finishes the calculator.
            openMainActivity();

        }
    }

    /**
     * Callback class for resuming fingerprint authentication
     */
    class FingerprintResumeCallback implements FingerprintAuthHandler.AuthCallback {

        @Override
        public void onFailed() {

            // Behaves like FingerprintCallback, for the attempt restarted in onResume.
            vibrator.vibrate(100);

        }

        @Override
        public void onSucceeded() {
            openMainActivity();

        }
    }

    /**
     * Interface for long touch on equals button
     */
    public interface LongTouchListener {
        /**
         * Implemented by EqualLongPressListener and attached to equalButton in onCreate.
         */
        void onLongTouch();
    }

    /**
     * Opens the popup menu when the colour area is tapped.
     */
    class ShowMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tapped view becomes the anchor, so the menu drops beneath it.
            showMenu(getApplicationContext(), v);
        }
    }

    /**
     * Listener class on long touch on equals button
     */
    class EqualLongPressListener implements LongTouchListener {

        @Override
        public void onLongTouch() {
            // A long press runs equals with a null view, the same path the operators use
            // internally.
            onClickListenerEqual(null);

        }
    }

    /**
     * Text watcher for checking password from calculator
     */
    class PasswordWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {

            // Matching ignores case and runs on every change. With needEqual false, the screen
            // opens the moment the display equals the password, without equals. For example,
            // password "1234" opens on the fourth digit. With needEqual true, only
            // onClickListenerEqual opens it.
            if (cs.toString().equalsIgnoreCase(password)) {
                if (needEqual == false)
                    openMainActivity();
            } else if (cs.toString().equalsIgnoreCase(reversedPassword)) {
                if (needEqual == false)
                    openListApps();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Item listener for the theme dialog; it maps a grid position to a colour.
     */
    class ColorPickListener implements AdapterView.OnItemClickListener {
        private final Dialog dialog;
        private final int[] color;

        ColorPickListener(Dialog dialog, int[] color) {
            this.dialog = dialog;
            this.color = color;

        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // The dialog closes first, then the colour at the clicked position is committed under
            // "CalcColor" and applied at once.
            dialog.dismiss();

            prefsEditor.putInt("CalcColor",color[position]);
            prefsEditor.commit();
            // store the selected color
            AppUtils.appCounter=color[position];
            applyButtonColors();
        }
    }

    /**
     * Tints only the eight operator and control buttons; the digit buttons keep their layout
     * colour. When "CalcColor" is unset, the white_dark1 resource colour is used.
     */
    public void applyButtonColors () {
        plusButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        minusButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        multiplyButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        divideButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        deleteButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        resetButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        squareRootButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
        equalButton.setColor(prefs.getInt("CalcColor", getResources().getColor(R.color.white_dark1)));
    }

    /**
     * Async Task for saving background image
     */
    class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {

        /**
         * The bitmap decoded from assets in onCreate.
         */
        private final Bitmap bitmap;

        SaveWallpaperTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Writes the JPEG at quality 100 to lock_bg.jpg, the file onCreate checks so it
                // does not rebuild the wallpaper next time. Write failures are only printed.
                FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
