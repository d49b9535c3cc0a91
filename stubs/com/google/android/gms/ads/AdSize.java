// Stand-in for the ads SDK's AdSize: the two banner size constants the app names.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize g = new AdSize();
	public static final AdSize m = new AdSize();
}
