package com.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dd.slideshow.maker.SlideshowUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sampled bitmap decoding and scaling for the slideshow renderer.
 */
public class ImageUtils {

	/**
	 * Decodes the bounds first, then the bitmap sampled down by calculateInSampleSize.
	 */
	public static Bitmap decodeSampledFile(File file, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the requested size,
	 * or 1 if the image already fits. outWidth and outHeight must come from a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeFile(Context context, String path, int reqWidth,
			int reqHeight) {
		return decodeSampledFile(new File(path), reqWidth, reqHeight);
	}

	/**
	 * Sampled decode of an asset. AssetManager.open throws IOException when there is no such
	 * asset, for example for an absolute file path; callers fall back to the frame folder on it.
	 */
	public static Bitmap decodeAsset(Context context, String assetPath,
			int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getAssets().open(assetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		try (InputStream in = context.getAssets().open(assetPath)) {
			return BitmapFactory.decodeStream(in, null, options);
		}
	}

	/**
	 * Scales up or down, keeping the aspect ratio, so the longer side equals
	 * SlideshowUtils.screenWidth and the picture fits the square render canvas. Example: 2000x1000
	 * with screenWidth 1080 becomes 1080x540.
	 */
	public static Bitmap scaleToFit(Bitmap source) {
		float scale = (float) SlideshowUtils.screenWidth
				/ Math.max(source.getWidth(), source.getHeight());
		return Bitmap.createScaledBitmap(source,
				Math.round(source.getWidth() * scale),
				Math.round(source.getHeight() * scale), true);
	}
}
