/*
 * Handles taps on a zoomable image through a PhotoViewAttacher: double taps step the zoom at the
 * touch point. A confirmed single tap toggles the viewer's controls through the activity's static
 * instance, then passes the tap to the attacher's photo or view listener. The attacher can be
 * swapped with setAttacher, and both tap handlers return false while it is null.
 */
package renlevio.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import renlevio.galleryvault.calculatorvault.RenleVioViewImageActivity;

/**
 * simple app specific tap listener
 * used in {@link RenleVioViewImageActivity} when image is zoomed
 */
public class PhotoTapListener implements GestureDetector.OnDoubleTapListener {

	private uk.co.senab.photoview.PhotoViewAttacher attacher;
	public PhotoTapListener(uk.co.senab.photoview.PhotoViewAttacher attacher) {
		setAttacher(attacher);
	}

	public void setAttacher(uk.co.senab.photoview.PhotoViewAttacher attacher) {
		this.attacher = attacher;
	}

	@Override
	public boolean onDoubleTap(MotionEvent ev) {
		if (attacher == null)return false;
		try {
			// With minimum 1, medium 1.75 and maximum 3, scale 1 goes to 1.75, 1.75 goes to 3, and
			// 3 goes back to 1.
			float scale = attacher.getScale();
			float x = ev.getX();
			float y = ev.getY();
			// cycle medium -> maximum -> minimum zoom
			if (scale < attacher.getMediumScale())
				attacher.setScale(attacher.getMediumScale(), x, y, true);
			else if (scale < attacher.getMediumScale() || scale >= attacher.getMaximumScale())
				attacher.setScale(attacher.getMinimumScale(), x, y, true);
			else
				attacher.setScale(attacher.getMaximumScale(), x, y, true);
		} catch (ArrayIndexOutOfBoundsException e) {
			// The exception is swallowed and the double tap still counts as handled.
			return true;
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent ev) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent ev) {
		if (attacher == null)return false;
		ImageView imageView = attacher.getImageView();
        RenleVioViewImageActivity pg_main =  RenleVioViewImageActivity.instance;
		if (pg_main != null)
			pg_main.toggleControls();

		if (attacher.getOnPhotoTapListener() != null) {
			RectF displayRect = attacher.getDisplayRect();
			if (null != displayRect) {
				float x = ev.getX(), y = ev.getY();
				// Check to see if the user tapped on the photo
				if (displayRect.contains(x, y)) {

					// Tap position as a fraction of the shown image, so left 100, width 400 and x
					// 300 give 0.5.
					float xResult = (x - displayRect.left)
							/ displayRect.width();
					float yResult = (y - displayRect.top)
							/ displayRect.height();

					attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
					return true;
				}
			}
		}
		// Reached for taps outside the image or with no photo listener; it gets raw view
		// coordinates, and the method returns false.
		if (attacher.getOnViewTapListener() != null)
			attacher.getOnViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
		return false;
	}
}
