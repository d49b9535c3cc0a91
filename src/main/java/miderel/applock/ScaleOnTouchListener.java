/*
 * Plays the scale_btn animation on the touched view for every touch event it receives, loading the
 * animation anew each time. Returning false leaves the event unconsumed, so the view's own click
 * and press handling still runs.
 */
package miderel.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import renlevio.galleryvault.calculatorvault.R;

public class ScaleOnTouchListener implements View.OnTouchListener {
    Context context;

    public ScaleOnTouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Animation myAnim = AnimationUtils.loadAnimation(this.context, R.anim.scale_btn);
        v.startAnimation(myAnim);
        return false;
    }
}
