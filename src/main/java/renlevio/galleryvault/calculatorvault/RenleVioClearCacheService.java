package renlevio.galleryvault.calculatorvault;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

/**
 * Started by the alarm set after a share: deletes the share copies that the vault and the image
 * viewer put in the app's ".noMedia" folder on the external storage.
 */
public class RenleVioClearCacheService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // listFiles returns null when the folder is missing or unreadable. Only direct entries are
        // deleted; a non-empty subfolder is not.
        File[] copies = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.noMedia").listFiles();
        if (copies != null) {
            for (File copy : copies) {
                copy.delete();
            }
        }
        stopSelf(startId);
        // NOT_STICKY: if the process is killed, the service is not restarted, and the folder waits
        // for the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
