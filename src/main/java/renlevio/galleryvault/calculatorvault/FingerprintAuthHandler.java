/*
 * Runs a FingerprintManager scan tied to a CancellationSignal and forwards the system's success
 * and failure reports to the stored AuthCallback. cancelAuthentication stops the scan, and the
 * next authenticate replaces a cancelled signal with a new one.
 */
package renlevio.galleryvault.calculatorvault;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Runs one fingerprint authentication and passes its outcome to an {@link AuthCallback}.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressWarnings("deprecation")
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {

    public interface AuthCallback {
        void onSucceeded();

        void onFailed();
    }

    private CancellationSignal cancellationSignal;
    public AuthCallback callback;

    public FingerprintAuthHandler(Context context) {
    }

    public void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, AuthCallback callback) {
        this.callback = callback;
        // A cancelled signal cannot be reused, so a new scan after cancelAuthentication gets a
        // fresh one.
        if (cancellationSignal == null || cancellationSignal.isCanceled())
            cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void cancelAuthentication() {
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }

    public void initCancellation() {
        cancellationSignal = new CancellationSignal();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (callback != null)
            callback.onSucceeded();
    }

    @Override
    public void onAuthenticationFailed() {
        if (callback != null)
            callback.onFailed();
    }
}
