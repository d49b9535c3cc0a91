// Stand-in for the ads SDK's AdView: an empty view that loads nothing and uses no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class h_2 extends View {

	public h_2(Context context) {
		super(context);
	}

	public h_2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public h_2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Takes no room, as an ad that never loads. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/** loadAd: the stand-in shows no ad. */
	public void b(e_2 request) {
	}
}
