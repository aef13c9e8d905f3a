package photo.editor.photoeditor;

import android.graphics.Bitmap;

/**
 * Editor state shared between PhotoEditorActivity and its tasks.
 */
public class ImageState {

	// screen size in pixels, set in PhotoEditorActivity.onCreate
	public static int previewWidth;
	public static int previewHeight;

	// the committed image
	public static Bitmap sourceBitmap;

	// selected filter: -1 for the original, otherwise the filter index
	public static int filterIndex;
}
