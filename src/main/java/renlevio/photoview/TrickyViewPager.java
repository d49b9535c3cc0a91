package renlevio.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Hackyish custom pager that will handle {@link IllegalArgumentException} arising out of
 * touch interception and can be locked against touches
 */
public class TrickyViewPager extends androidx.viewpager.widget.ViewPager{

	private boolean locked = false;
	public TrickyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked, touches are neither intercepted nor handled, so paging is disabled.
		if (!locked) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
		}
		else
		    return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (locked)
            return false;
        return super.onTouchEvent(event);
    }


    public void setLocked(boolean isLocked) {
		locked = isLocked;
	}

}
