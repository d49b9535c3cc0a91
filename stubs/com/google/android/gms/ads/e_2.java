// Stand-in for the ads SDK's AdRequest (built with e_2.a_2().d()); it carries nothing.
package com.google.android.gms.ads;

public class e_2 {

	public static class a_2 {
		public e_2 d() {
			return new e_2();
		}
	}
}
