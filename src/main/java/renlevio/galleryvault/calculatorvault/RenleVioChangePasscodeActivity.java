/*
 * Lets the user replace the calculator passcode stored under "mpass" in the default preferences.
 * Save runs three checks in order: the typed current passcode must match, the new one must not be
 * empty, and both new entries must agree. The first check that fails shows a toast and leaves the
 * screen open. Only when all three pass is the value saved, RESULT_OK set and the screen closed;
 * Cancel closes without setting a result, so the caller gets RESULT_CANCELED.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Changes the calculator passcode "mpass": the current one must match, the new one is typed twice.
 */
public class RenleVioChangePasscodeActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;
    EditText oldPasscode, newPasscode, repeatPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        oldPasscode = (EditText) findViewById(R.id.etOldPasscode);
        newPasscode = (EditText) findViewById(R.id.etNewPasscode);
        repeatPasscode = (EditText) findViewById(R.id.etRepeatPasscode);
        findViewById(R.id.btnSavePasscode).setOnClickListener(this);
        findViewById(R.id.btnCancelPasscode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every other click is treated as Save, because only these two buttons are wired to this
        // listener.
        if (v.getId() == R.id.btnCancelPasscode) {
            finish();
            return;
        }
        String newValue = newPasscode.getText().toString();
        // The same default as the calculator, which reads "mpass" with "0000".
        if (!oldPasscode.getText().toString().equals(prefs.getString("mpass", "0000"))) {
            showMessage("Current passcode is wrong");
        } else if (newValue.length() < 1) {
            showMessage("Please Enter New Password");
        } else if (!newValue.equals(repeatPasscode.getText().toString())) {
            showMessage("Both passwords did not match.");
        } else {
            // commit writes before finish, so the calculator reads the new passcode at once.
            prefs.edit().putString("mpass", newValue).commit();
            showMessage("Passcode changed");
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
