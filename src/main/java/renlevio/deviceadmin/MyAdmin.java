/*
 * Receives device administration callbacks and answers each one with a short toast through the
 * shared showToast helper. Enabling or disabling the admin reports the protection state, and the
 * password callbacks report a change, a failure or a success. When the user asks to remove the
 * admin rights, onDisableRequested returns a warning text instead of showing a toast.
 */
package renlevio.deviceadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MyAdmin extends DeviceAdminReceiver {

    void showToast(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows the returned text in its confirmation prompt before the admin rights
        // are removed.
        return "Disabling uninstall protection cause less secure calculator.";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "Uninstall Protection : disabled");
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "Uninstall Protection : enabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw changed");
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw failed");
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, "Sample Device Admin: pw succeeded");
    }

}
