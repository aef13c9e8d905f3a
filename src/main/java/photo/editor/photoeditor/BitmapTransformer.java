package photo.editor.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates and flips bitmaps for the rotate panel. Each call returns a new bitmap.
 */
public class BitmapTransformer {

	public BitmapTransformer(Context context) {
	}

	/** 1 turns 90 degrees clockwise, 2 turns 90 degrees anticlockwise. */
	public static Bitmap rotateBitmap(Bitmap source, int direction) {
		Matrix matrix = new Matrix();
		matrix.postRotate(direction == 1 ? 90 : -90);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/** 2 mirrors left to right, 1 mirrors top to bottom. */
	public Bitmap flipBitmap(Bitmap source, int direction) {
		Matrix matrix = new Matrix();
		if (direction == 2)
			matrix.preScale(-1, 1);
		else
			matrix.preScale(1, -1);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}
}
