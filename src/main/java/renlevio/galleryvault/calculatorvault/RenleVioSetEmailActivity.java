/*
 * Edits the recovery e-mail kept under "regEmail" in the default preferences, starting from the
 * saved address or an empty field. Save trims the text and accepts it only if it matches Android's
 * e-mail address pattern. A valid address is committed, RESULT_OK is set and the screen closes.
 * Skip is shown only when the screen is started with "fromReset" set to true; it closes with
 * RESULT_CANCELED and writes nothing.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Saves the recovery e-mail under "regEmail" and answers RESULT_OK (the settings screen re-reads
 * it for request 87); "fromReset" offers a Skip that leaves the saved address as it is.
 */
public class RenleVioSetEmailActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;
    EditText emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        emailText = (EditText) findViewById(R.id.etRecoveryEmail);
        emailText.setText(prefs.getString("regEmail", ""));
        findViewById(R.id.btnSaveEmail).setOnClickListener(this);
        findViewById(R.id.btnSkipEmail).setOnClickListener(this);
        // Without that extra the Skip button is GONE, so the only ways out are a valid save or
        // Back.
        findViewById(R.id.btnSkipEmail).setVisibility(
                getIntent().getBooleanExtra("fromReset", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSaveEmail:
                String email = emailText.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(this, "Please enter a valid e-mail", Toast.LENGTH_SHORT).show();
                    return;
                }
                prefs.edit().putString("regEmail", email).commit();
                Toast.makeText(this, "Recovery e-mail saved", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnSkipEmail:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
