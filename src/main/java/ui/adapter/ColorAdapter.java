/*
 * Shows one color swatch per int in colors by tinting the shape background of each row's
 * ImageView.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import renlevio.galleryvault.calculatorvault.R;

@SuppressLint("NewApi") public class ColorAdapter extends BaseAdapter {

	private int[] colors;
	private Activity activity;

	public ColorAdapter(Activity activity, int[] colors) {
		this.activity = activity;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position, not the color value.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View conv, ViewGroup parent) {
		View view;
		if (conv == null) {
			view = activity.getLayoutInflater().inflate(R.layout.raw_item_color, null);
		} else {
			view = conv;
		}
		ImageView iv;
		iv = (ImageView) view.findViewById(R.id.iv1);
		// The layout's background must be a GradientDrawable, or this cast throws
		// ClassCastException.
		GradientDrawable background = (GradientDrawable) iv.getBackground();
		background.setColor(colors[pos]);
		// The background is set again through the API that matches the device level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			iv.setBackground(background);
		} else {
			iv.setBackgroundDrawable(background);
		}
		return view;
	}
}
