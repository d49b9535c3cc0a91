package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Places banner ads into the screens' ad containers through the ads SDK stand-in (stubs/), which
 * shows nothing and uses no network.
 */
public class AdManager {
	AdView adView;

	/** The stand-in SDK needs no set-up. */
	public void init(Activity activity, Context context) {
	}

	public void loadBanner(Context context, ViewGroup container, boolean top) {
		loadBanner(context, container, top, AdSize.g);
	}

	public void loadBanner(Context context, ViewGroup container, boolean top, AdSize size) {
		if (container == null)
			return;
		// Each call makes a new AdView and replaces whatever the container held. refreshAd reloads
		// only the latest one.
		adView = new AdView(context);
		container.removeAllViews();
		container.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void refreshAd() {
		// There is nothing to reload before the first loadBanner.
		if (adView != null)
			adView.loadAd(new AdRequest.Builder().build());
	}

	public void loadAd(Context context, Activity activity, ViewGroup container) {
		init(activity, context);
		loadBanner(context, container, false);
	}

	/** The stand-in SDK has no full-screen ads to preload. */
	public void preloadAds(Context context) {
	}
}
