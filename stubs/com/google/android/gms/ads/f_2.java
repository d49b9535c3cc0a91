// Stand-in for the ads SDK's AdSize: the two banner size constants the app names.
package com.google.android.gms.ads;

public class f_2 {
	public static final f_2 g = new f_2();
	public static final f_2 m = new f_2();
}
