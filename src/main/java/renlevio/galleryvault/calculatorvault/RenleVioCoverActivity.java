/*
 * Shows one switch bound to the "isFakeCover" flag in the default preferences; the switch starts
 * off when the key is absent. Every change is committed immediately, so there is no save step and
 * Back keeps whatever was set.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Turns the fake cover ("isFakeCover"), which the pattern lock shows over a locked app, on and off.
 */
public class RenleVioCoverActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Switch coverSwitch = (Switch) findViewById(R.id.swFakeCover);
        // The stored value is applied before the listener is attached, so loading it does not
        // trigger a write.
        coverSwitch.setChecked(prefs.getBoolean("isFakeCover", false));
        coverSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.btnCoverBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        prefs.edit().putBoolean("isFakeCover", isChecked).commit();
    }
}
