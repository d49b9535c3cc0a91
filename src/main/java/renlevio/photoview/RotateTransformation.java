package renlevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Simple class to rotate the image with a specific angle provided.
 */
public class RotateTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
	/**
	 * Rotation angle in degrees; zero leaves the bitmap's orientation unchanged.
	 */
	private float degrees = 0f;

	/**
	 * Constructor takes the angle with which the given image has to be rotated
	 * 
	 * @param context
	 *            the context
	 * @param degrees
	 *            the angle of rotation
	 */
	public RotateTransformation(Context context, float degrees) {
		super(context);
		this.degrees = degrees;
	}

	@Override
	protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Matrix matrix = new Matrix();

		matrix.postRotate(this.degrees);

		// return transformed image
		return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(),
				toTransform.getHeight(), matrix, true);
	}

	@Override
	public String getId() {
		// The id includes the angle so results with different angles are kept apart.
		return "rotate" + this.degrees;
	}

}
