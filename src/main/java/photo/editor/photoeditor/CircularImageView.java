package photo.editor.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its bitmap cropped to a circle inside a ring of the border colour. Without a bitmap
 * drawable only the ring is drawn.
 */
public class CircularImageView extends ImageView {

	private int borderWidth = 4;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		float innerRadius = radius - borderWidth;

		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// centre-crop the bitmap onto the inner circle
			float scale = 2 * innerRadius
					/ Math.min(bitmap.getWidth(), bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2,
					cy - bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			imagePaint.setShader(shader);
			canvas.drawCircle(cx, cy, innerRadius, imagePaint);
		}

		// the ring fills the space between the image and the view edge
		borderPaint.setStrokeWidth(borderWidth);
		canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
	}
}
