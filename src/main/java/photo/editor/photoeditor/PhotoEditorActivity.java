/*
 * Loads the image named by the "path" intent extra, scales it to the screen width, and lets the
 * user apply GPU filters, tiled background patterns, rotations, flips and crops before saving the
 * framed result as a PNG over the same file. Two bitmaps carry the state: workingBitmap is the
 * image shown and accepted so far, and ImageState.sourceBitmap is the base each tool reads, which
 * the rotate panel also overwrites with every step. onClick opens one panel per tool. The Apply
 * menu item copies that panel's result into both bitmaps and then calls onBackPressed to close the
 * panel, while Back alone drops filter, rotate and crop changes. Filter and background thumbnails
 * are built on AsyncTasks and added to their layouts on the UI thread.
 */
package photo.editor.photoeditor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import filters.FilterOne;
import filters.FilterTwo;
import filters.FilterThree;
import filters.FilterFour;
import filters.FilterSix;
import filters.FilterSeven;
import filters.FilterEight;
import filters.FilterNine;
import filters.FilterTen;
import filters.FilterEleven;
import filters.FilterTwelve;
import filters.FilterThirteen;
import filters.FilterFourteen;
import filters.FilterFifteen;

import com.edmodo.cropper.CropImageView;

import dd.slideshow.maker.MyApplication;
import dd.slideshow.maker.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PhotoEditorActivity extends AppCompatActivity implements OnClickListener,
		GPUImage.ResponseListener {

	//frame layout background
	FrameLayout imageFrame;

	// togle buttons
	LinearLayout buttonsLayout, filterThumbsLayout, backgroundThumbsLayout,
			rotateLayout, cropThumbsLayout;
	//thumbs frames
	FrameLayout cropFrame0, cropFrame1, cropFrame2, cropFrame3, cropFrame4,
			cropFrame5;
	
	//thumbs selectors
	View cropSelector0, cropSelector1, cropSelector2, cropSelector3,
			cropSelector4, cropSelector5;
	
	//float values for flip holizontal and vertical
	float verticalScale = 1f, verticalScaleFlipped = -1f, tempVerticalScale,
			horizontalScale = 1f, horizontalScaleFlipped = -1f,
			tempHorizontalScale;

	// for rotated by left and right
	ImageView rotateImageView;
	/**
	 * Shown only while the rotate preview is active; rotateImageView inside it carries the
	 * rotation animation while imageView is hidden.
	 */
	FrameLayout rotateFrame;
	// for flipped holizontally and vertically
	ImageView flipImageView;
	/**
	 * Shown only while the flip preview is active; the flip animations run on this frame rather
	 * than on flipImageView.
	 */
	FrameLayout flipFrame;

	// values of rotated and flip angles
	float rotation, rotationTarget;
	
	/**
	 * The image shown in imageView and accepted so far; Apply copies it into
	 * ImageState.sourceBitmap, and the filter click listener replaces it with each filtered
	 * preview.
	 */
	Bitmap workingBitmap;

	// Sources Image View
	ImageView imageView;

	// Scroller
	HorizontalScrollView filterScroll, backgroundScroll;

	// Sources Image path
	String imagePath;

	// Count of added filter thumbnails
	private int thumbCounter;

	// Thumbnail border colors
	int selectedBorderColor, backgroundBorderColor, defaultBorderColor;
	/**
	 * Position 0 holds the original-image thumbnail and later positions hold filter thumbnails in
	 * arrival order; the filter click listener finds a thumbnail's position by identity in this
	 * list.
	 */
	ArrayList<LinearLayout> filterThumbLayouts;
	/**
	 * Kept parallel to filterThumbLayouts, with both lists appended together, so the same position
	 * selects the frame whose border is recoloured.
	 */
	ArrayList<FrameLayout> thumbFrames = new ArrayList<FrameLayout>();

	/**
	 * Filter at position i belongs to the thumbnail at position i + 1, because the original
	 * thumbnail takes position 0.
	 */
	List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
	CropImageView cropView;
	/**
	 * Created only in the btnRotate case, so the flip buttons depend on the rotate panel having
	 * been opened first.
	 */
	BitmapTransformer transformer;

	Animation rotateLeftAnimation;

	/**
	 * isFlipped tells whether the flip preview or the rotate preview is showing; rotatePending is
	 * set when the rotate panel opens, so the first flip press rebuilds the flip preview even if
	 * isFlipped is still true from an earlier session.
	 */
	boolean isFlipped = false, rotatePending = false;
	GPUImage gpuImage;
	/**
	 * Filled by LoadEffectsTask from the assets "effects" folder; a background thumbnail's tag is
	 * an index into this array.
	 */
	String[] effectNames;

	/**
	 * Kept so onBackPressed can cancel the running task when the background panel closes.
	 */
	private LoadEffectsTask effectsTask;

	/**
	 * Clearing first means opening the filter panel again rebuilds exactly fourteen filters
	 * instead of appending duplicates, and the counter restarts so new thumbnail tags begin at 1.
	 */
	private void initFilters() {
		filters.clear();
		filters.add(new FilterOne(getApplicationContext()));
		filters.add(new FilterTwo(getApplicationContext()));
		filters.add(new FilterThree(getApplicationContext()));
		filters.add(new FilterFour(getApplicationContext()));
		filters.add(new FilterSix(getApplicationContext()));
		filters.add(new FilterSeven(getApplicationContext()));
		filters.add(new FilterEight(getApplicationContext()));
		filters.add(new FilterNine(getApplicationContext()));
		filters.add(new FilterTen(getApplicationContext()));
		filters.add(new FilterEleven(getApplicationContext()));
		filters.add(new FilterTwelve(getApplicationContext()));
		filters.add(new FilterThirteen(getApplicationContext()));
		filters.add(new FilterFourteen(getApplicationContext()));
		filters.add(new FilterFifteen(getApplicationContext()));

		thumbCounter = 0;
	}

	/**
	 * Lists the pattern images under assets/effects, decodes a square thumbnail of each in the
	 * background and posts it to backgroundThumbsLayout; onPreExecute first adds the "no
	 * background" entry and sizes every thumbnail from the screen height.
	 */
	class LoadEffectsTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Starts at -1 so the "no background" entry added in onPreExecute gets tag -1; each effect
		 * thumbnail then gets 0, 1, 2 and so on, matching its index in effectNames.
		 */
		int thumbIndex = -1;
		int defaultThumbIndex;
		/**
		 * Overwritten in onPreExecute, which runs before doInBackground, so the background
		 * thumbnails are extracted at the final size.
		 */
		int thumbSize = 100;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				effectNames = getAssets().list("effects");
				for (String effectName : effectNames) {
					// Checked once per file, and again in each posted runnable, so cancelling
					// the task on Back stops further thumbnails, even once a new task has replaced
					// effectsTask.
					if (!isCancelled()) {
						final CircularImageView thumbView = new CircularImageView(
								getApplicationContext());
						thumbView.setBorderColor(backgroundBorderColor);
						InputStream ims = getAssets().open(
								"effects/" + effectName);
						// extractThumbnail centre-crops the full decoded image to a thumbSize
						// square, so non-square patterns lose their edges in the thumbnail only.
						final Bitmap thumb = ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeStream(ims), thumbSize,
								thumbSize);
						ims.close();
						runOnUiThread(new Runnable() {
							public void run() {
								if (isCancelled())
									return;
								thumbView.setLayoutParams(new RelativeLayout.LayoutParams(
										thumbSize, thumbSize));
								thumbView.setImageBitmap(thumb);
								// thumbIndex is read and incremented only inside these runnables,
								// which the UI thread runs in posting order, so tags follow the
								// order of effectNames.
								thumbView.setTag(thumbIndex);
								thumbView
										.setOnClickListener(backgroundClickListener);
								thumbIndex++;
								backgroundThumbsLayout.addView(thumbView);
							}
						});
					}
				}
			} catch (IOException e) {
				// The catch sits outside the loop, so a failing list or open call stops all later
				// thumbnails while those already posted stay.
				Log.d("asd", "" + e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			// Example: a screen 1920 pixels high falls through both checks and gets 110-pixel
			// thumbnails; one 800 pixels high gets 80.
			if (ImageState.previewHeight < 490) {
				defaultThumbIndex = 5;
				thumbSize = 50;
			}

			else if (ImageState.previewHeight < 1000) {
				defaultThumbIndex = 10;
				thumbSize = 80;
			}

			else {
				defaultThumbIndex = 19;
				thumbSize = 110;
			}

			// "no background" thumbnail, tagged -1
			final CircularImageView thumbView = new CircularImageView(
					getApplicationContext());
			thumbView.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize,
					thumbSize));
			thumbView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.no_bg));
			thumbView.setBorderColor(selectedBorderColor);
			thumbView.setTag(thumbIndex);
			thumbView.setOnClickListener(backgroundClickListener);
			thumbIndex++;
			backgroundThumbsLayout.addView(thumbView);

			super.onPreExecute();
		}
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request.
	 * Example: a 4000x3000 image with a 720x1180 request has halves 2000 and 1500; at 1 both
	 * exceed the request, so it becomes 2; at 2, 750 is not above 1180, so 2 is returned. If the
	 * image already fits, the result is 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		int inSampleSize = 1;
		final int height = options.outHeight;

		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Scales the source to fit inside a previewWidth square, keeping its aspect ratio, and
	 * up-scales small sources too. Example: a 2000x1500 source with previewWidth 1080 is scaled by
	 * min(1080/2000, 1080/1500) = 0.54.
	 */
	Bitmap fitToSquare(Bitmap source) {

		Bitmap result = null;
		Matrix matrix = new Matrix();

		RectF src = new RectF(0, 0, source.getWidth(), source.getHeight());
		RectF dst = new RectF(0, 0, ImageState.previewWidth,
				ImageState.previewWidth);

		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);

		return result;
	}

	/**
	 * Receives each filtered thumbnail that GPUImage produces for BuildFilterThumbsTask and hands
	 * it to addFilterThumbnail.
	 */
	@Override
	public void response(Object item) {
		addFilterThumbnail((Bitmap) item);
	}

	// AsynTask za rad sa slikama i thumbnailima
	private class BuildFilterThumbsTask extends
			AsyncTask<Void, Integer, Bitmap> {

		/**
		 * onPreExecute runs on the UI thread before any filter result arrives, so a fresh list and
		 * the original thumbnail at position 0 are in place first.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			filterThumbLayouts = new ArrayList<LinearLayout>();
			addOriginalThumbnail();
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {

			// Filters a 100x100 centre-cropped copy of workingBitmap with each entry of filters;
			// the results arrive through response() rather than as this task's return value.
			GPUImage.getBitmapForMultipleFilters(
					ThumbnailUtils.extractThumbnail(workingBitmap, 100, 100),
					filters, PhotoEditorActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Resets the counter so the next build of the panel starts its tags at 1 again.
			thumbCounter = 0;
		}
	}

	// add filter thumbnails
	public void addFilterThumbnail(final Bitmap thumb) {
		// Posted to the UI thread because response() is called from the background filtering work,
		// and views may be touched only on the UI thread.
		runOnUiThread(new Runnable() {
			private int selectedThumb;
			
			public void run() {
				LinearLayout linearLayout = new LinearLayout(
						getApplicationContext());
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				linearLayout.setGravity(Gravity.CENTER);
				View creativeLayout = getLayoutInflater().inflate(
						R.layout.lay_thumb, null);
				LinearLayout llThumb = (LinearLayout) creativeLayout
						.findViewById(R.id.llThumb);
				CircularImageView imageView = (CircularImageView) creativeLayout
						.findViewById(R.id.circular_image_view);
				imageView.setBorderColor(defaultBorderColor);
				imageView.setBorderWidth(2);
				imageView.setImageBitmap(thumb);
				thumbCounter++;
				// Tags run 1, 2, 3 and so on in arrival order; the original thumbnail holds tag 0.
				llThumb.setTag(thumbCounter);
				llThumb.setOnClickListener(thumbClickListener);
				filterThumbLayouts.add(llThumb);
				linearLayout.addView(creativeLayout);
				// Assumes the thumbnail image sits directly inside a FrameLayout in lay_thumb, the
				// same frame the click listener later recolours through getChildAt(0).
				thumbFrames.add((FrameLayout)imageView.getParent());
				filterThumbsLayout.addView(linearLayout);
				if (thumbCounter == selectedThumb)
					imageView.setBorderColor(selectedBorderColor);
			}
		});
	}

	/**
	 * Builds the unfiltered thumbnail from ImageState.sourceBitmap and marks it selected, since
	 * the panel opens showing the unfiltered image; it must run on the UI thread.
	 */
	public void addOriginalThumbnail() {
		LinearLayout linearLayout = new LinearLayout(this.getApplicationContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER);
		View creativeLayout = getLayoutInflater().inflate(R.layout.lay_thumb,
				null);
		LinearLayout llThumb = (LinearLayout) creativeLayout
				.findViewById(R.id.llThumb);
		CircularImageView imageView = (CircularImageView) creativeLayout
				.findViewById(R.id.circular_image_view);
		imageView.setBorderWidth(2);
		imageView.setImageBitmap(ThumbnailUtils.extractThumbnail(
				ImageState.sourceBitmap, 100, 100));
		llThumb.setTag(0);
		llThumb.setOnClickListener(thumbClickListener);
		filterThumbLayouts.add(llThumb);
		linearLayout.addView(creativeLayout);
		thumbFrames.add((FrameLayout)imageView.getParent());
		filterThumbsLayout.addView(linearLayout);
		imageView.setBorderColor(selectedBorderColor);
	}

	/**
	 * Highlights the clicked thumbnail and shows either the unfiltered source or the source with
	 * the matching filter applied.
	 */
	OnClickListener thumbClickListener = new OnClickListener() {

		private int selectedThumb;

		@Override
		public void onClick(View view) {
			int index = 0;
			// Views are compared by identity, not by tag, to find the thumbnail's position.
			while (index < filterThumbLayouts.size()) {
				if (view == filterThumbLayouts.get(index))
					break;
				index++;
			}
			// the clicked view is not one of the filter thumbnails
			if (index == filterThumbLayouts.size())
				return;
			// selectedThumb keeps the 0-based list position and index becomes 1-based. Position 0
			// is the original thumbnail, so a filter thumbnail at position p maps to filters.get(p
			// - 1). Example: clicking the third thumbnail gives selectedThumb 2, index 3,
			// filterIndex 1 and filters.get(1).
			selectedThumb = index++;
			// Every frame is recoloured each click, so exactly one border shows as selected.
			for (int i = 0; i < thumbFrames.size(); i++) {
				if (i == selectedThumb)
					((CircularImageView) thumbFrames.get(i).getChildAt(0)).setBorderColor(selectedBorderColor);
				else
					((CircularImageView) thumbFrames.get(i).getChildAt(0))
							.setBorderColor(defaultBorderColor);
			}
			// index 1 is the original thumbnail: imageView shows the source, but workingBitmap is
			// left as it was.
			if (index == 1) {
				ImageState.filterIndex = -1;
				imageView.setImageBitmap(ImageState.sourceBitmap);
			} else {
				ImageState.filterIndex = index - 2;
				// The filter always runs on ImageState.sourceBitmap rather than on the previous
				// preview, so choosing a second filter replaces the first instead of stacking on
				// it; the result goes into workingBitmap for Apply to keep.
				final GPUImageFilter filter = filters.get(selectedThumb - 1);
				gpuImage.setFilter(filter);
				gpuImage.setImage(ImageState.sourceBitmap);
				Bitmap bitmap = gpuImage.getBitmapWithFilterApplied();
				workingBitmap = bitmap;
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * Colours the chosen background thumbnail and paints its pattern, tiled, as the background of
	 * imageFrame; the change takes effect at once and is not undone by Back.
	 */
	OnClickListener backgroundClickListener = new OnClickListener() {

		int rectOrigin;

		@Override
		public void onClick(View view) {
			// Assumes every child of backgroundThumbsLayout is a CircularImageView, which holds
			// for the views LoadEffectsTask adds.
			for (int i = 0; i < backgroundThumbsLayout.getChildCount(); i++) {
				if (view == backgroundThumbsLayout.getChildAt(i))
					((CircularImageView) view).setBorderColor(selectedBorderColor);
				else
					((CircularImageView) backgroundThumbsLayout.getChildAt(i))
							.setBorderColor(backgroundBorderColor);
			}
			// tag -1 removes the background
			if (Integer.parseInt("" + view.getTag()) == -1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imageFrame.setBackground(null);
					return;
				}
				imageFrame.setBackgroundDrawable(null);
				return;
			}
			try {
				// The tag doubles as the index into effectNames, so tag 0 opens the first listed
				// effect.
				InputStream ims = getAssets().open(
						"effects/" + effectNames[Integer.parseInt("" + view.getTag())]);
				Bitmap pattern = BitmapFactory.decodeStream(ims);
				ims.close();
				// The pattern fills a previewWidth square matching imageFrame, so it shows around
				// the image wherever the fitted image is narrower than the square, for example the
				// 270 rows left by a 1080x810 image in a 1080 square.
				Bitmap background = Bitmap.createBitmap(ImageState.previewWidth,
						ImageState.previewWidth, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(background);
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				// tile the effect image over the whole square
				paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT));
				// rectOrigin is never assigned, so it stays 0 and the fill covers the whole
				// square.
				canvas.drawRect(new Rect(rectOrigin, rectOrigin,
						ImageState.previewWidth, ImageState.previewWidth), paint);
				// View.setBackground exists only from API 16 (JELLY_BEAN); older devices take the
				// setBackgroundDrawable path.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					imageFrame.setBackgroundDrawable(new BitmapDrawable(background));
					return;
				}
				imageFrame.setBackground(new BitmapDrawable(getResources(),
						background));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Runs for every panel, including the call made by Apply, so the next filter panel starts
		// with empty frame bookkeeping.
		thumbFrames.clear();
		thumbCounter = 0;
		// Panels are checked in this order. Closing filters drops an unapplied preview by
		// restoring workingBitmap from sourceBitmap; closing rotate drops unapplied transforms by
		// restoring sourceBitmap from workingBitmap, which they leave untouched. Apply has already
		// copied the result into both before calling here.
		if (filterScroll.getVisibility() == View.VISIBLE) {
			filterScroll.setVisibility(View.GONE);
			workingBitmap = ImageState.sourceBitmap;

		} else if (backgroundScroll.getVisibility() == View.VISIBLE) {
			backgroundScroll.setVisibility(View.GONE);
			// Returns early because a background change is already applied to imageFrame and
			// imageView needs no reset.
			effectsTask.cancel(true);
			return;

		} else if (rotateLayout.getVisibility() == View.VISIBLE) {
			rotateLayout.setVisibility(View.GONE);
			ImageState.sourceBitmap = workingBitmap;
			rotateImageView.setImageBitmap(null);
			flipImageView.setImageBitmap(null);
			rotateImageView.clearAnimation();
			flipImageView.clearAnimation();
			rotateFrame.setVisibility(View.GONE);
			flipFrame.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else if (cropThumbsLayout.getVisibility() == View.VISIBLE) {
			cropView.setImageBitmap(null);
			cropView.setVisibility(View.GONE);
			cropThumbsLayout.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		} else {
			// With no panel open, Back leaves the editor without saving.
			finish();
			MyApplication.getInstance().onActivityClosed(
					getApplicationContext());
			return;
		}
		// Redraws the main view from workingBitmap after any panel closes, so an unapplied filter
		// preview disappears.
		imageView.setImageBitmap(workingBitmap);
	}

	/**
	 * Opens a tool panel, or performs one rotate or flip step. Only the rotate and flip cases fall
	 * through to the end, where their result replaces ImageState.sourceBitmap, so each step builds
	 * on the one before.
	 */
	@Override
	public void onClick(View v) {
		Bitmap resultBitmap = null;
		switch (v.getId()) {
		case R.id.btnFilter:
			initFilters();
			filterScroll.setVisibility(View.VISIBLE);
			filterThumbsLayout.removeAllViews();
			thumbFrames.clear();
			// Run on the thread pool so this task does not wait behind another AsyncTask, such as
			// a running LoadEffectsTask, on the serial executor.
			new BuildFilterThumbsTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			return;
		case R.id.btnBackg:
			backgroundThumbsLayout.removeAllViews();
			// A new task object is needed each time, since an AsyncTask runs only once.
			effectsTask = new LoadEffectsTask();
			effectsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
			backgroundScroll.setVisibility(View.VISIBLE);
			return;
		case R.id.btnRotate:
			// Rotate and flip steps work on sourceBitmap, so it starts from the accepted image,
			// and Back copies workingBitmap back to drop them.
			ImageState.sourceBitmap = workingBitmap;
			rotateLayout.setVisibility(View.VISIBLE);
			transformer = new BitmapTransformer(PhotoEditorActivity.this);
			imageView.setVisibility(View.GONE);
			rotateFrame.setVisibility(View.VISIBLE);
			rotatePending = true;
			rotateLeftAnimation = AnimationUtils.loadAnimation(this,
					R.anim.r_left);
			// rotationTarget stays rotation + 90 throughout, so each step animates from the
			// current angle to the next one.
			rotation = 0;
			rotationTarget = 90;
			verticalScale = 1;
			verticalScaleFlipped = -1;
			horizontalScale = 1;
			horizontalScaleFlipped = -1;
			rotateImageView.setImageBitmap(ImageState.sourceBitmap);
			return;
		case R.id.btnCrop:
			cropThumbsLayout.setVisibility(View.VISIBLE);
			cropFrame0 = (FrameLayout) findViewById(R.id.flCrop0);
			cropFrame1 = (FrameLayout) findViewById(R.id.flCrop1);
			cropFrame2 = (FrameLayout) findViewById(R.id.flCrop2);
			cropFrame3 = (FrameLayout) findViewById(R.id.flCrop3);
			cropFrame4 = (FrameLayout) findViewById(R.id.flCrop4);
			cropFrame5 = (FrameLayout) findViewById(R.id.flCrop5);
			cropFrame0.setOnClickListener(cropClickListener);
			cropFrame1.setOnClickListener(cropClickListener);
			cropFrame2.setOnClickListener(cropClickListener);
			cropFrame3.setOnClickListener(cropClickListener);
			cropFrame4.setOnClickListener(cropClickListener);
			cropFrame5.setOnClickListener(cropClickListener);
			cropSelector0 = findViewById(R.id.selector_flCrop0);
			cropSelector1 = findViewById(R.id.selector_flCrop1);
			cropSelector2 = findViewById(R.id.selector_flCrop2);
			cropSelector3 = findViewById(R.id.selector_flCrop3);
			cropSelector4 = findViewById(R.id.selector_flCrop4);
			cropSelector5 = findViewById(R.id.selector_flCrop5);
			// The crop view starts from the accepted image; Apply reads its cropped result with
			// getCroppedImage.
			cropView = (CropImageView) findViewById(R.id.CropImageView);
			cropView.setVisibility(View.VISIBLE);
			cropView.setImageBitmap(workingBitmap);
			return;
		case R.id.btnLeft:
			rotatePending = false;
			// Coming from the flip preview, the rotate preview restarts at angle 0 on the current
			// sourceBitmap, which already includes the earlier flips.
			if (isFlipped) {
				rotateFrame.setVisibility(View.VISIBLE);
				flipFrame.setVisibility(View.GONE);
				rotateImageView.setImageBitmap(ImageState.sourceBitmap);
				flipImageView.setImageBitmap(null);
				isFlipped = false;
				rotation = 0;
				rotationTarget = 90;
			}
			// Example from rotation 0 and target 90: both drop to -90 and 0, and the animation
			// runs from 0 to -90, a quarter-turn counter-clockwise that stays in place through
			// setFillAfter.
			rotation -= 90;
			rotationTarget -= 90;
			RotateAnimation rotateLeftAnimation = new RotateAnimation(
					rotationTarget, rotation, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateLeftAnimation.setDuration(300);
			rotateLeftAnimation.setFillAfter(true);
			rotateLeftAnimation.setFillEnabled(true);
			rotateImageView.startAnimation(rotateLeftAnimation);
			// The static rotateBitmap does the real rotation; the animation above only previews
			// it.
			resultBitmap = BitmapTransformer.rotateBitmap(
					ImageState.sourceBitmap, 2);
			break;
		case R.id.btnRight:
			rotatePending = false;
			if (isFlipped) {
				rotateFrame.setVisibility(View.VISIBLE);
				flipFrame.setVisibility(View.GONE);
				rotateImageView.setImageBitmap(ImageState.sourceBitmap);
				flipImageView.setImageBitmap(null);
				isFlipped = false;
				rotation = 0;
				rotationTarget = 90;
			}
			// The animation is built before the angles move, running from rotation to
			// rotationTarget; from 0 it turns 0 to 90, then both advance by 90.
			RotateAnimation rotateRightAnimation = new RotateAnimation(
					rotation, rotationTarget, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateRightAnimation.setDuration(300);
			rotateRightAnimation.setFillAfter(true);
			rotation += 90;
			rotationTarget += 90;
			rotateRightAnimation.setFillEnabled(true);
			rotateImageView.startAnimation(rotateRightAnimation);
			resultBitmap = BitmapTransformer.rotateBitmap(
					ImageState.sourceBitmap, 1);
			break;
		case R.id.btnFlipHoriz:

			// The flip preview is rebuilt from the current sourceBitmap when switching from
			// rotation or right after the panel opens, with both axes reset to unflipped.
			if (!isFlipped || rotatePending) {
				flipFrame.setVisibility(View.VISIBLE);
				rotateFrame.setVisibility(View.GONE);
				flipImageView.setImageBitmap(ImageState.sourceBitmap);
				rotateImageView.setImageBitmap(null);
				rotatePending = false;
				isFlipped = true;
				horizontalScale = 1;
				horizontalScaleFlipped = -1;
				verticalScale = 1;
				verticalScaleFlipped = -1;
			}

			// From a reset state the x scale goes 1 to -1 and the y scale 1 to 1, a mirror about
			// the vertical axis; the swap below flips the x pair so the next press animates -1
			// back to 1.
			ScaleAnimation horizontalFlipAnimation = new ScaleAnimation(
					horizontalScale, horizontalScaleFlipped, verticalScale,
					-verticalScaleFlipped, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			horizontalFlipAnimation.setDuration(500);
			horizontalFlipAnimation.setFillAfter(true);
			horizontalFlipAnimation.setFillEnabled(true);
			flipFrame.startAnimation(horizontalFlipAnimation);
			flipFrame.setSaveEnabled(true);
			// Swapping the pair records the new horizontal state, which the vertical flip then
			// keeps: with horizontalScale -1 and horizontalScaleFlipped 1, its x animation runs
			// from -1 to -1.
			tempHorizontalScale = horizontalScaleFlipped;
			horizontalScaleFlipped = horizontalScale;
			horizontalScale = tempHorizontalScale;
			// transformer is non-null only after the btnRotate case has run.
			resultBitmap = transformer.flipBitmap(ImageState.sourceBitmap, 2);
			break;
		case R.id.btnFlipVert:
			if (!isFlipped || rotatePending) {
				flipFrame.setVisibility(View.VISIBLE);
				rotateFrame.setVisibility(View.GONE);
				flipImageView.setImageBitmap(ImageState.sourceBitmap);
				rotateImageView.setImageBitmap(null);
				rotatePending = false;
				isFlipped = true;
				horizontalScale = 1;
				horizontalScaleFlipped = -1;
				verticalScale = 1;
				verticalScaleFlipped = -1;
			}
			ScaleAnimation verticalFlipAnimation = new ScaleAnimation(
					horizontalScale, -horizontalScaleFlipped, verticalScale,
					verticalScaleFlipped, RotateAnimation.RELATIVE_TO_SELF,
					0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			verticalFlipAnimation.setDuration(500);
			verticalFlipAnimation.setFillAfter(true);
			verticalFlipAnimation.setFillEnabled(true);
			flipFrame.startAnimation(verticalFlipAnimation);
			flipFrame.setSaveEnabled(true);
			// Same swap for the vertical pair, so the horizontal flip keeps the current vertical
			// state.
			tempVerticalScale = verticalScaleFlipped;
			verticalScaleFlipped = verticalScale;
			verticalScale = tempVerticalScale;
			resultBitmap = transformer.flipBitmap(ImageState.sourceBitmap, 1);
			break;
		default:
			return;

		}
		// Reached only by the rotate and flip cases, because every other case returns.
		ImageState.sourceBitmap = resultBitmap;
	}

	/**
	 * Reads the screen size into ImageState, decodes the image in two passes, and sets up the
	 * shared views and button listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoeditor);
		gpuImage = new GPUImage(getApplicationContext());
		selectedBorderColor = getResources().getColor(R.color.green);
		backgroundBorderColor = getResources().getColor(R.color.pink);
		defaultBorderColor = getResources().getColor(R.color.purple);

		buttonsLayout = (LinearLayout) findViewById(R.id.llButtons);
		rotateLayout = (LinearLayout) findViewById(R.id.llRotates);
		filterThumbsLayout = (LinearLayout) findViewById(R.id.llFilterThumbs);
		cropThumbsLayout = (LinearLayout) findViewById(R.id.llCropThumbs);

		backgroundThumbsLayout = (LinearLayout) findViewById(R.id.llBgThumbs);
		filterScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		backgroundScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollViewBg);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageState.previewHeight = dm.heightPixels;
		ImageState.previewWidth = dm.widthPixels;

		imagePath = getIntent().getStringExtra("path");

		final Options options = new Options();
		options.inJustDecodeBounds = true;

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#606060'>Photo Editor</font>"));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns
		// null, so this assignment is replaced a few lines down.
		workingBitmap = BitmapFactory.decodeFile(imagePath, options);
		// The height target leaves 100 pixels of the screen for the other views.
		options.inSampleSize = calculateInSampleSize(options,
				ImageState.previewWidth, ImageState.previewHeight - 100);
		options.inJustDecodeBounds = false;
		workingBitmap = fitToSquare(BitmapFactory.decodeFile(imagePath,
				options));
		// ImageState.sourceBitmap is built from workingBitmap, and the view shows it.
		ImageState.sourceBitmap = Bitmap.createBitmap(workingBitmap);
		imageView = (ImageView) findViewById(R.id.ivImage);
		imageView.setImageBitmap(ImageState.sourceBitmap);

		// One previewWidth square LayoutParams, centred, is shared by imageFrame and the rotate
		// and flip frames, so all three overlap exactly.
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				ImageState.previewWidth, ImageState.previewWidth);
		imageFrame = (FrameLayout) findViewById(R.id.flImage);
		imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageFrame.setLayoutParams(imageLayoutParams);

		//buttons
		findViewById(R.id.btnFilter).setOnClickListener(this);
		findViewById(R.id.btnBackg).setOnClickListener(this);

		findViewById(R.id.btnCrop).setOnClickListener(this);
		findViewById(R.id.btnRotate).setOnClickListener(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.btnRight).setOnClickListener(this);
		findViewById(R.id.btnFlipHoriz).setOnClickListener(this);
		findViewById(R.id.btnFlipVert).setOnClickListener(this);
		rotateImageView = (ImageView) findViewById(R.id.ivExtraSupport);
		rotateFrame = (FrameLayout) findViewById(R.id.flExtraSupport);
		flipImageView = (ImageView) findViewById(R.id.ivExtraSupport1);
		flipFrame = (FrameLayout) findViewById(R.id.flExtraSupport1);
		// The same LayoutParams object is reused for the two preview frames.
		rotateFrame.setLayoutParams(imageLayoutParams);
		flipFrame.setLayoutParams(imageLayoutParams);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		return true;
	}

	/**
	 * Handles three cases: the home button closes without saving, any item with no panel open
	 * saves, and Apply with a panel open keeps that panel's result before closing it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			MyApplication.getInstance().onActivityClosed(
					getApplicationContext());
			return true;
		}

		// With no panel open, this menu item saves. The whole frame, background pattern included,
		// is rendered through the drawing cache and written as PNG over the source file; PNG
		// ignores the quality value. If the file cannot be opened, the activity stays open.
		if ((rotateLayout.getVisibility() != View.VISIBLE)
				&& (cropThumbsLayout.getVisibility() != View.VISIBLE)
				&& (backgroundScroll.getVisibility() != View.VISIBLE)
				&& (filterScroll.getVisibility() != View.VISIBLE)) {
			imageFrame.setDrawingCacheEnabled(true);

			try {
				Bitmap image = imageFrame.getDrawingCache();
				FileOutputStream out = new FileOutputStream(new File(imagePath));
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				imageFrame.setDrawingCacheEnabled(false);
				setResult(RESULT_OK);
				finish();
				MyApplication.getInstance().onActivityClosed(
						getApplicationContext());

			} catch (IOException e) {

			}

			// Reached whether or not the save succeeded; on an IOException nothing is written and
			// the editor stays open.
			return super.onOptionsItemSelected(item);
		}

		// Any other item with a panel open skips this block and only closes the panel, just like
		// Back.
		if (item.getItemId() == R.id.action_apply) {
			Bitmap resultBitmap = null;
			if (rotateLayout.getVisibility() == View.VISIBLE) {
				// The rotate and flip steps have already built their result in
				// ImageState.sourceBitmap.
				resultBitmap = ImageState.sourceBitmap;
				workingBitmap = resultBitmap;
			}

			else if (cropThumbsLayout.getVisibility() == View.VISIBLE) {
				resultBitmap = cropView.getCroppedImage();
				workingBitmap = resultBitmap;
			}

			else if (filterScroll.getVisibility() == View.VISIBLE) {
				// the filtered image is already in workingBitmap
			}
			// Both bitmaps now hold the applied result, so the restores that onBackPressed does
			// for filter and rotate keep it.
			ImageState.sourceBitmap = Bitmap.createBitmap(workingBitmap);

		}
		// Closes whichever panel is open through the same path as Back.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the crop view's aspect rule for the chosen crop thumbnail and highlights that
	 * thumbnail's selector.
	 */
	private OnClickListener cropClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// All selectors are cleared first, so only the chosen one ends up highlighted.
			cropSelector0.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cropSelector1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cropSelector2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cropSelector3.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cropSelector4.setBackgroundColor(Color.parseColor("#FFFFFF"));
			cropSelector5.setBackgroundColor(Color.parseColor("#FFFFFF"));
			switch (v.getId()) {
			case R.id.flCrop0:
				// flCrop0 lets the crop box take any shape; the other thumbnails fix the ratio
				// given as x then y.
				cropView.setFixedAspectRatio(false);
				cropSelector0.setBackgroundColor(Color.parseColor("#0072BC"));
				cropSelector1.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector2.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector4.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector5.setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.flCrop1:
				cropView.setFixedAspectRatio(true);
				// A square crop box, the same shape as the preview frame.
				cropView.setAspectRatio(1, 1);
				cropSelector0.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector1.setBackgroundColor(Color.parseColor("#0072BC"));
				cropSelector2.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector4.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector5.setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.flCrop2:
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(2, 3);
				cropSelector0.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector1.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector2.setBackgroundColor(Color.parseColor("#0072BC"));
				cropSelector3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector4.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector5.setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.flCrop3:
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(3, 2);
				cropSelector0.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector1.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector2.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector3.setBackgroundColor(Color.parseColor("#0072BC"));
				cropSelector4.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector5.setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.flCrop4:
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(3, 4);
				cropSelector0.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector1.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector2.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector4.setBackgroundColor(Color.parseColor("#0072BC"));
				cropSelector5.setBackgroundColor(Color.parseColor("#FFFFFF"));
				break;
			case R.id.flCrop5:
				cropView.setFixedAspectRatio(true);
				cropView.setAspectRatio(4, 3);
				cropSelector0.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector1.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector2.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector3.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector4.setBackgroundColor(Color.parseColor("#FFFFFF"));
				cropSelector5.setBackgroundColor(Color.parseColor("#0072BC"));
				break;
			default:
				break;
			}
		}
	};
}
