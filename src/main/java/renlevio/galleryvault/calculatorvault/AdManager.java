package renlevio.galleryvault.calculatorvault;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.h_2;

/**
 * Places banner ads into the screens' ad containers through the ads SDK stand-in (stubs/), which
 * shows nothing and uses no network.
 */
public class AdManager {
	h_2 adView;

	/** The stand-in SDK needs no set-up. */
	public void init(Activity activity, Context context) {
	}

	public void loadBanner(Context context, ViewGroup container, boolean top) {
		loadBanner(context, container, top, f_2.g);
	}

	public void loadBanner(Context context, ViewGroup container, boolean top, f_2 size) {
		if (container == null)
			return;
		adView = new h_2(context);
		container.removeAllViews();
		container.addView(adView);
		adView.b(new e_2.a_2().d());
	}

	public void refreshAd() {
		if (adView != null)
			adView.b(new e_2.a_2().d());
	}

	public void loadAd(Context context, Activity activity, ViewGroup container) {
		init(activity, context);
		loadBanner(context, container, false);
	}

	/** The stand-in SDK has no full-screen ads to preload. */
	public void preloadAds(Context context) {
	}
}
