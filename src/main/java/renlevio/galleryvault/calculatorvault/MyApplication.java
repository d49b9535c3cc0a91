/*
 * Registers an app resource id as the key Glide uses to store its request tag on views, when the
 * application process starts.
 */
package renlevio.galleryvault.calculatorvault;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;

public class MyApplication extends Application {
    public void onCreate() {
        super.onCreate();
        ViewTarget.setTagId(R.id.glide_tag);
    }
}
