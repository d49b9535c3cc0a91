package miderel.applock;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import renlevio.galleryvault.calculatorvault.R;

/**
 * Passcode lock shown over a locked app, or over Wi-Fi or Bluetooth ("wifiLock", "btLock") when
 * they were turned off. The "password" passcode releases the app for the service that showed this
 * screen ("fromAccess": the accessibility service, else the polling service), or turns Wi-Fi or
 * Bluetooth back on; Back goes home and keeps the lock. The app-lock settings' sound and vibration
 * switches give a key click per digit and a vibration on a wrong passcode.
 */
public class RenleVioAppLockActivity extends Activity {

    SharedPreferences prefs;
    boolean fromAccess;
    boolean wifiLock;
    boolean btLock;
    String packName;
    String enteredDigits = "";
    TextView entryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_pass);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);
        wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        btLock = getIntent().getBooleanExtra("btLock", false);
        // The starters pass no package: the service that showed this screen holds it.
        packName = fromAccess ? WindowChangeDetectingService.currentPackage : RenleVioMyAppLockService.currentLockedPackage;
        entryText = (TextView) findViewById(R.id.tvLockEntry);
        // The lock background chosen in the backgrounds screen, as on the pattern lock.
        Drawable background = Drawable.createFromPath(getFilesDir() + "/lock_bg.jpg");
        // createFromPath gives null when no picture was saved, and the layout's own background
        // then stays.
        if (background != null) ((View) entryText.getParent()).setBackground(background);
        TextView appName = (TextView) findViewById(R.id.tvLockAppName);
        if (wifiLock) {
            appName.setText("Wifi");
        } else if (btLock) {
            appName.setText("Bluetooth");
        } else {
            // A null or unknown package throws here, and the label then stays as in the layout.
            try {
                appName.setText(getPackageManager().getApplicationInfo(packName, 0).loadLabel(getPackageManager()));
            } catch (Exception e) {
            }
        }
        findViewById(R.id.btnLockDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredDigits.length() > 0) {
                    enteredDigits = enteredDigits.substring(0, enteredDigits.length() - 1);
                    // Every remaining character is shown as '*'. The keys only add digits, and "."
                    // matches each of them.
                    entryText.setText(enteredDigits.replaceAll(".", "*"));
                }
            }
        });
    }

    /**
     * Digit keys of the layout. The passcode has four digits (see RenleVioSetAppPwdActivity), so
     * the fourth digit checks it.
     */
    public void onDigit(View v) {
        if (prefs.getBoolean("sound_flag_app", true)) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
        enteredDigits += ((Button) v).getText();
        entryText.setText(enteredDigits.replaceAll(".", "*"));
        // Nothing is checked before the fourth digit. For example, "12" waits, and the fourth key
        // compares "1234" with the stored passcode.
        if (enteredDigits.length() < 4) {
            return;
        }
        // With no stored "password", getString gives null, so no entry matches.
        if (enteredDigits.equals(prefs.getString("password", null))) {
            unlock();
        } else {
            Toast.makeText(this, "Wrong passcode", Toast.LENGTH_SHORT).show();
            if (prefs.getBoolean("vib_flag_app", false)) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
            }
            // A wrong entry starts over from empty, so the next four digits are checked afresh.
            enteredDigits = "";
            entryText.setText("");
        }
    }

    private void unlock() {
        // The flag is cleared before the radio call, so it stays cleared even when that call
        // throws. The screen closes either way.
        try {
            if (wifiLock) {
                prefs.edit().putBoolean("wifiDisabled", false).commit();
                ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
            } else if (btLock) {
                prefs.edit().putBoolean("btDisabled", false).commit();
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
        }
        // Only an app lock releases a package. The accessibility service's set is changed
        // directly; the polling service hears of it by broadcast.
        if (!wifiLock && !btLock && packName != null) {
            if (fromAccess) {
                WindowChangeDetectingService.lockedPackages.remove(packName);
            } else {
                Intent intent = new Intent(AppUtils.REMOVE_APP_ACTION);
                intent.putExtra("packName", packName);
                sendBroadcast(intent);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Home is started first, so the locked app stays out of view when this screen closes.
        super.onBackPressed();
    }
}
