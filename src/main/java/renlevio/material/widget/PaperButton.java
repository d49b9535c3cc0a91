package renlevio.material.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import renlevio.galleryvault.calculatorvault.MideRelActivity;

/**
 * Calculator key: a flat coloured key showing its label, darker while pressed. Clicks come from
 * android:onClick; a long press goes to the long touch listener.
 */
public class PaperButton extends TextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public PaperButton(Context context) {
        this(context, null);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A textSize set in the layout XML wins; 24sp applies only when none is given.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "textSize") == null)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        setClickable(true);
        // Starts light grey. A later setColor replaces both the background and the label colour.
        setColor(0xFFF5F5F5);
    }

    /**
     * Sets the key colour; the label turns dark or white to stay readable on it.
     */
    public void setColor(int color) {
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first state that matches. The empty state matches
        // everything, so it must be added after the pressed one.
        background.addState(new int[]{android.R.attr.state_pressed}, shape(blend(color, Color.BLACK, 0.3f)));
        background.addState(new int[]{}, shape(color));
        setBackground(background);
        // For example, 0xFFF5F5F5 gives 245 > 150, so the label is dark. 0xFF2196F3 gives about
        // 125.6, so the label is white.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        setTextColor(luminance > 150 ? 0xFF212121 : Color.WHITE);
    }

    public void setOnLongTouchListener(final MideRelActivity.LongTouchListener listener) {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongTouch();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Drops a press in progress (and its pending long press), e.g. before the screen closes.
     */
    public void cancelPress() {
        cancelLongPress();
        setPressed(false);
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A radius of 4dp in pixels: at density 2 this is 8px.
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        return drawable;
    }

    /**
     * amount is the share of with. Blending 245 with black at 0.3 gives (int)(245 * 0.7) = 171,
     * and alpha is kept from color.
     */
    private static int blend(int color, int with, float amount) {
        float keep = 1 - amount;
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * keep + Color.red(with) * amount),
                (int) (Color.green(color) * keep + Color.green(with) * amount),
                (int) (Color.blue(color) * keep + Color.blue(with) * amount));
    }
}
