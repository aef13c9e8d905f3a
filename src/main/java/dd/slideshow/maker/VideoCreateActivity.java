/*
 * Builds a slideshow video from the selected photos. The screen previews the photos as a timed
 * sequence with an optional filter, frame and music track, and the create action renders each
 * photo to a numbered JPEG and hands the sequence to an external encoder process. Selection state
 * lives in static fields of SlideshowUtils (filterIndex, frameIndex, bitmap, selectedItems), so
 * the tab listeners, the preview in animateSlide and the render path in renderFrame all read the
 * same choice. Creation runs as a chain of background tasks: RenderTask, then PrepareTask, then
 * EncodeTask, then finishRunnable. FrameLoaderTask and FilterTask fill the thumbnail strips, and
 * their tile order must match frameItems and filterList because a click maps a tile's position
 * straight to an index in those lists.
 */
package dd.slideshow.maker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import filters.FilterEight;
import filters.FilterEleven;
import filters.FilterFifteen;
import filters.FilterFour;
import filters.FilterFourteen;
import filters.FilterNine;
import filters.FilterOne;
import filters.FilterSeven;
import filters.FilterSix;
import filters.FilterTen;
import filters.FilterThirteen;
import filters.FilterThree;
import filters.FilterTwelve;
import filters.FilterTwo;

import com.imaging.ImageUtils;
import com.bumptech.glide.Glide;

import customgallery.pictures.NewImageAlbumActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import slideshow.adapters.Bounds;
import slideshow.adapters.MusicAdapter;
import slideshow.adapters.MusicItem;
import slideshow.adapters.Option;

/**
 * Acts as the seek bar listener for the music position bar; the seconds-per-photo bar has its own
 * seekBarListener. It is also the GPUImage response listener that receives the filter thumbnails
 * one at a time.
 */
public class VideoCreateActivity extends android.support.v7.app.AppCompatActivity implements OnSeekBarChangeListener,
		GPUImage.ResponseListener<Bitmap> {
	HorizontalScrollView filterScrollView, frameScrollView;
	FrameLayout previewFrame, selectedFrameTile, recycleContainer;
	ImageView slideImageView, frameImageView;
	ImageButton playButton, closeMusicButton;
	LinearLayout filterListLayout, frameListLayout, seekbarLayout;
	RelativeLayout frameButton, filterButton, secondButton, selectMusicButton, musicPanel;
	TextView musicTrackNameView, trackDurationView, startTimeView, endTimeView, slidesDemoView, totalDurationView, seekTimeView;
	/**
	 * Created with the activity on the UI thread, so the delayed finishRunnable posted from
	 * EncodeTask.onPostExecute runs on that thread.
	 */
	Handler handler = new Handler();
	MediaPlayer mediaPlayer = null;
	SeekBar musicSeekBar, slideSecondsSeekBar;
	/**
	 * timeRegex picks "time=" followed by hours, minutes and seconds with hundredths out of
	 * encoder log lines. The per-photo seconds are kept as strings and parsed wherever they are
	 * used. seekSecondsString holds whole seconds of the music offset and goes straight into the
	 * encoder command.
	 */
	String outputVideoPath = "", musicPath = null, timeRegex = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d", extraTextValue = "",
			secondsPerSlide = "2", customSeconds = "2", seekSecondsString = "0";
	public String imageExtension = ".jpg";
	
	RadioButton timerRadio, customRadio;
	String[] assetFrameNames;
	List<GPUImageFilter> filterList;
	GPUImage gpuImage;

	/**
	 * Holds the decoded preview photos in selectedItems order. The preview indexes into it by
	 * slide number, and it is emptied before rendering to free memory.
	 */
	ArrayList<Bitmap> slideBitmaps = new ArrayList<Bitmap>();
	ArrayList<String> tempFilePaths;
	/**
	 * While creating is true, the home button does nothing. previewRunning is flipped by each tap
	 * of the play button, so its value decides whether the next tap starts or stops the preview.
	 */
	boolean creating = false, playing = false, previewRunning = false;
	/**
	 * musicListLoading stays true until the background music query has attached its adapter. The
	 * music tab refuses to open until then.
	 */
	private boolean customMode, filterMode, musicListLoading = true;
	/**
	 * Hold the FrameLayout parents of the tile images, kept at the same positions as effectTiles
	 * and frameTiles, so that a selected position can be recolored as the highlight.
	 */
	ArrayList<FrameLayout> effectThumbs = new ArrayList<FrameLayout>(), frameThumbs = new ArrayList<FrameLayout>();
	ArrayList<LinearLayout> frameTiles, effectTiles;
	Bitmap thumbBitmap;
	/**
	 * A currentSlideIndex of -1 means the preview is reset to the first slide. seekPosition is in
	 * milliseconds because the music bar's maximum is the track duration. totalDuration is in
	 * seconds (photos times seconds per photo), and remainingDuration is the track's seconds left
	 * after the seek offset.
	 */
	int currentSlideIndex = -1, screenWidth, screenHeight, previewSize, selectedFrameIndex, selectedEffectIndex,
			seekPosition = 0, unusedCounter = 0, totalDuration, remainingDuration;
	ArrayList<Option> frameItems = new ArrayList<Option>();
	/**
	 * Static, so it outlives this activity instance. It records the player position when the
	 * preview is paused.
	 */
	public static int pausedPosition;
	FrameLoaderTask frameLoaderTask;
	RecyclerView recyclerView;
	Animation listOutAnimation;
	View selectorMusic, selectorTimer, selectorFilter, selectorFrame;
	/**
	 * A float copy of totalDuration set in parseProgress, so the progress division runs in
	 * floating point.
	 */
	private float totalSeconds;
	/**
	 * Gates response(): filter thumbnails that arrive while this is false are dropped, and
	 * FrameLoaderTask sets it to false.
	 */
	private boolean thumbsEnabled;
	/**
	 * Numbers the filter thumbnails as they arrive. It is reset to 0 before and after each
	 * FilterTask run.
	 */
	private int filterThumbCount;
	int lastProgress = 0;
	double progressPercent = 0;
	private MusicAdapter musicAdapter;
	private ImageView animatedImage;

	/**
	 * Static reference set in onCreate. It is used as the Context for dialogs, Glide, file helpers
	 * and the tasks.
	 */
	public static VideoCreateActivity instance;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Starts with no music, so EncodeTask picks the video-only command unless a track is
		// chosen later.
		MyApplication.setMusicSelected(false);
		this.creating = false;
		this.setContentView(R.layout.slideshow_create_layout);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setTitle(Html.fromHtml("<font color='#606060'>Preview</font>"));
		VideoCreateActivity.instance = this;
		this.initFilters();
		// A single GPUImage serves both the preview and the render. Each use sets the filter and
		// the image before reading the result.
		gpuImage = new GPUImage(instance);
		// Get device dimensions
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The screen size is stored in SlideshowUtils statics, which readDimensions, renderFrame
		// and updatePreviewLayout use as decode and layout sizes.
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		SlideshowUtils.screenWidth = displaymetrics.widthPixels;
		SlideshowUtils.screenHeight = displaymetrics.heightPixels;
		this.recycleContainer = (FrameLayout) this.findViewById(R.id.flRecycle);
		this.bindViews();
		
		// When this slide-out animation ends, animationListener hides recycleContainer. This is
		// how the music list closes.
		this.listOutAnimation = AnimationUtils.loadAnimation(VideoCreateActivity.instance, R.anim.list_top_out);
		this.listOutAnimation.setAnimationListener(this.animationListener);
		
		// Requires at least one selected photo, otherwise get(0) throws.
		String path = SlideshowUtils.selectedItems.get(0);
		// An 80 by 80 sampled copy of the first photo. It is the source for every filter thumbnail
		// and the backdrop of each frame tile.
		this.thumbBitmap = ImageUtils.decodeSampledFile(new File(path), 80, 80);
		File imgFile = new  File(path);
	    // The first photo is shown at full decode size as the still preview before any slides are
	    // loaded.
	    if(imgFile.exists()){
	        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	        this.slideImageView.setImageBitmap(myBitmap);

	    }
		// The preview square side is the screen width less width*15/480. For a width of 1080,
		// 16200/480 truncates to 33, so previewSize is 1047. updatePreviewLayout scales frame
		// margins by this value.
		this.previewSize = SlideshowUtils.screenWidth - SlideshowUtils.screenWidth * 15 / 480;
		this.frameLoaderTask = new FrameLoaderTask();
		// The frame strip starts loading at once. The filter tab cancels this task, and the frame
		// tab restarts it when the strip is empty.
		this.frameLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		linearLayoutManager.scrollToPosition(0);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(false);
		// The MediaStore query runs off the UI thread. The adapter is attached in onPostExecute,
		// which runs on the UI thread.
		new AsyncTask<Void,Void,Void>(){
			
			protected Void doInBackground (Void...params) {
				
				musicListLoading = true;
				musicAdapter = new MusicAdapter(VideoCreateActivity.this, queryMusic());
				
				return null;
				
				
			}
			
			protected void onPostExecute (Void data) {
				
				super.onPostExecute(data);
				// The flag is cleared only after the adapter exists, so musicClickListener never
				// shows a list without one.
				musicListLoading = false;
				recyclerView.setAdapter(musicAdapter);
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		this.getMenuInflater().inflate(R.menu.video_edit, menu);
		return true;
	}
	
	@Override
	protected void onDestroy () {
		
		super.onDestroy();
		// The player is stopped only if it is playing, then released and dropped so no later call
		// reaches it.
		if (this.mediaPlayer != null) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.stop();
			}
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		// The shared render bitmap is recycled here. Any exception from recycle is ignored.
		if (SlideshowUtils.bitmap != null) try {
			SlideshowUtils.bitmap.recycle();
		} catch (Exception e) {}
		if (this.slideBitmaps != null) slideBitmaps.clear();
		if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
		// A collection hint after the bitmaps are dropped.
		System.gc();
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home is consumed but ignored while a video is being created, so the encode chain is
			// not left without its activity.
			if ( ! this.creating) {
				onBackPressed();
			}
			return true;
		} else if (item.getItemId() == R.id.action_create) {
			// Resets the preview. With currentSlideIndex and index both -1, animateSlide takes its
			// else branch and puts slide 0 in the view. clearAnimation then drops the timed
			// animation, so playback does not continue during the render.
			this.currentSlideIndex = -1;
			this.animateSlide(this.slideImageView, this.currentSlideIndex, false);
			animatedImage.clearAnimation();
			animatedImage.setVisibility(View.VISIBLE);
			this.playButton.setVisibility(View.VISIBLE);
			this.previewRunning = false;
			
			// Not cancelable. It is dismissed in finishRunnable, or in onDestroy if the activity
			// goes away first. EncodeTask updates its message through postProgress.
			progressDialog = new ProgressDialog(instance);
			progressDialog.setTitle("Please Wait...");
			progressDialog.setMessage("Creating SlideShow..");
			progressDialog.setCancelable(false);
			progressDialog.show();

			try {
				this.creating = true;
				if (mediaPlayer != null) this.mediaPlayer.pause();
			} catch (Exception e) {}
			// The preview bitmaps are released before rendering. RenderTask decodes the photos
			// again from the temp folder.
			if (slideBitmaps != null && slideBitmaps.size() > 0) {
				
				slideBitmaps.clear();
			}
			
			// Get device dimensions
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// renderFrame sizes its square canvas from these instance fields, so they must be set
			// before RenderTask starts.
			this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			this.screenHeight = displaymetrics.heightPixels;
			this.screenWidth = displaymetrics.widthPixels;
			// Start task for rendering effects
			new RenderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}
		// For action_create, control also reaches this line, so the framework's own handling
		// decides the return value.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is in milliseconds because playMusic sets the bar maximum to the track
		// duration. For example, 75500 shows "01:15" and stores "75" as the encoder's seek
		// seconds. This also fires when playMusic resets the bar to 0.
		this.seekPosition = progress;
		try {
			this.startTimeView.setText(formatTime(this.seekPosition));
			this.seekSecondsString = "" + this.seekPosition / 1000;
		} catch (ParseException e) {}
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		// Each resume clears the shared filter, frame and music selections back to none (-1).
		SlideshowUtils.filterIndex = -1;
		SlideshowUtils.frameIndex = -1;
		SlideshowUtils.selectedMusicIndex = -1;
		// Slides are reloaded only when the list is empty, for example after the create action
		// cleared it.
		if (this.slideBitmaps.size() <= 0) this.runOnUiThread(new Runnable() {
			
			@Override
			public void run () {
				loadSlideBitmaps();
			}
		});
	}
	
	@Override
	public void onStartTrackingTouch (SeekBar seekBar) {
		// Dragging the music bar pauses the track and resets the preview to its first slide.
		if (this.mediaPlayer != null) this.mediaPlayer.pause();
		
		this.currentSlideIndex = -1;
		this.animateSlide(this.slideImageView, this.currentSlideIndex, false);
		this.animatedImage.clearAnimation();
		this.animatedImage.setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.VISIBLE);
		
		previewRunning = false;
	}
	
	@Override
	public void onStopTrackingTouch (SeekBar seekBar) {
		// On release, the player is moved to seekPosition and left paused, so the next preview
		// start plays the track from the chosen point.
		if (this.mediaPlayer != null) {
			this.mediaPlayer.start();
			this.mediaPlayer.seekTo(this.seekPosition);
			this.mediaPlayer.pause();
		}
	}
	
	/**
	 * Position and size of the photo inside the selected built-in frame, or null when no frame applies.
	 */
	private Bounds computeLayout (int screenWidth, int screenHeight) {
		// The returned left and top are offsets, but right and bottom hold the photo's width and
		// height, not edges. Callers pass them to LayoutParams and createScaledBitmap as sizes.
		// For case 3 on a 1000 by 1000 canvas: left 80, top 80, width 1000-(80+80)=840, height
		// 1000-(80+100)=820.
		Bounds bounds = new Bounds();
		// The case is read from the shared SlideshowUtils.frameIndex, not from a parameter. The
		// values -1 and 0, and any index above 31, return null, and callers then center the photo
		// without frame bounds.
		switch (SlideshowUtils.frameIndex) {
			case - 1 :
				return null;
			case 0 :
				return null;
			case 1 :
				// In case 1 the left offset is also taken from the height. On a 1080 by 1080
				// canvas: top 183, left 183, width 1080-(183+183)=714, height 1080-(183+237)=660.
				bounds.top = screenHeight * 17 / 100;
				bounds.left = screenHeight * 17 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 17 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 22 / 100));
				break;
			case 2 :
				bounds.left = screenWidth * 17 / 100;
				bounds.top = screenHeight * 17 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 18 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 18 / 100));
				break;
			case 3 :
				bounds.left = screenWidth * 8 / 100;
				bounds.top = screenHeight * 8 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 8 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 10 / 100));
				break;
			case 4 :
			// Frames 4 and 28 share the same 1 percent margins on each side.
			case 28 :
				bounds.left = screenWidth * 1 / 100;
				bounds.top = screenHeight * 1 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 1 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 1 / 100));
				break;
			case 5 :
				bounds.left = screenWidth * 5 / 100;
				bounds.top = screenHeight * 4 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 5 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 30 / 100));
				break;
			case 6 :
				bounds.left = screenWidth * 7 / 100;
				bounds.top = screenHeight * 9 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 10 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 10 / 100));
				break;
			case 7 :
				bounds.left = screenWidth * 4 / 100;
				bounds.top = 0;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 6 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 20 / 100));
				break;
			case 8 :
				bounds.left = screenWidth * 5 / 100;
				// In case 8 the top offset is scaled by the width, so it equals the left offset.
				bounds.top = screenWidth * 5 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 6 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 20 / 100));
				break;
			case 9 :
				bounds.left = screenWidth * 9 / 100;
				bounds.top = screenHeight * 11 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 9 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 11 / 100));
				break;
			case 10 :
				bounds.left = screenWidth * 5 / 100;
				bounds.top = screenHeight * 5 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 5 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 5 / 100));
				break;
			case 11 :
				bounds.left = screenWidth * 12 / 100;
				bounds.top = screenHeight * 23 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 10 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 15 / 100));
				break;
			case 12 :
				bounds.left = screenWidth * 5 / 100;
				bounds.top = screenHeight * 5 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 15 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 15 / 100));
				break;
			case 13 :
				bounds.left = screenWidth * 12 / 100;
				bounds.top = screenHeight * 6 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 16 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 20 / 100));
				break;
			case 14 :
				bounds.left = screenWidth * 4 / 100;
				bounds.top = screenHeight * 14 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 5 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 8 / 100));
				break;
			case 15 :
				bounds.left = screenWidth * 5 / 100;
				bounds.top = screenHeight * 5 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 10 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 5 / 100));
				break;
			case 16 :
				bounds.left = screenWidth * 16 / 100;
				bounds.top = screenHeight * 22 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 11 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 21 / 100));
				break;
			case 17 :
				bounds.left = screenWidth * 22 / 100;
				bounds.top = screenHeight * 18 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 5 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 10 / 100));
				break;
			case 18 :
				bounds.left = screenWidth * 10 / 100;
				bounds.top = screenHeight * 9 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 12 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 12 / 100));
				break;
			case 19 :
				bounds.left = screenWidth * 8 / 100;
				bounds.top = screenHeight * 8 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 8 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 8 / 100));
				break;
			case 20 :
				bounds.left = screenWidth * 10 / 100;
				bounds.top = screenHeight * 10 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 10 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 15 / 100));
				break;
			case 21 :
				bounds.left = screenWidth * 10 / 100;
				bounds.top = screenHeight * 8 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 10 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 12 / 100));
				break;
			case 22 :
				bounds.left = screenWidth * 15 / 100;
				bounds.top = screenHeight * 15 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 15 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 15 / 100));
				break;
			case 23 :
				bounds.left = screenWidth * 5 / 100;
				bounds.top = screenHeight * 8 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 5 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 3 / 100));
				break;
			case 24 :
				bounds.left = screenWidth * 16 / 100;
				bounds.top = screenHeight * 16 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 16 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 16 / 100));
				break;
			case 25 :
				bounds.left = screenWidth * 10 / 100;
				bounds.top = screenHeight * 10 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 10 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 10 / 100));
				break;
			case 26 :
				bounds.left = screenWidth * 20 / 100;
				bounds.top = screenHeight * 20 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 20 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 20 / 100));
				break;
			case 27 :
				bounds.left = screenWidth * 12 / 100;
				bounds.top = screenHeight * 15 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 12 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 20 / 100));
				break;
			case 29 :
				bounds.left = screenWidth * 12 / 100;
				bounds.top = screenHeight * 9 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 12 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 12 / 100));
				break;
			case 30 :
				bounds.left = screenWidth * 5 / 100;
				bounds.top = screenHeight * 8 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 20 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 8 / 100));
				break;
			case 31 :
				bounds.left = screenWidth * 3 / 100;
				bounds.top = screenHeight * 3 / 100;
				bounds.right = screenWidth - (bounds.left + (screenWidth * 12 / 100));
				bounds.bottom = screenHeight - (bounds.top + (screenHeight * 3 / 100));
				break;
			default :
				return null;
		}
		return bounds;
	}
	
	/**
	 * Reads the frame specific margins (percentages) from dimen.txt in the frame folder.
	 */
	private Bounds readDimensions (Option item) {
		// dimen.txt sits beside the frame image in the same folder. The "file:" prefix is stripped
		// before the file is opened.
		String fileName = new File(item.label).getParentFile().getPath() + "/dimen.txt";
		FileInputStream stream = null;
		BufferedReader r;
		Bounds bounds = new Bounds();
		// These defaults (origin, full width, full screen height) are returned unchanged when
		// dimen.txt is missing or cannot be read.
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = SlideshowUtils.screenWidth;
		bounds.bottom = SlideshowUtils.screenHeight;
		try {
			stream = new FileInputStream(fileName.replace("file:", ""));
			r = new BufferedReader(new InputStreamReader(stream));
			// The first line holds four whitespace-separated percentages: left, top, right margin
			// and bottom margin. All are scaled by the screen width because the render canvas is
			// square. For "10 10 10 20" and a width of 1000: offset (100,100), width 800, height
			// 700.
			int[] values = this.parseIntList(r.readLine());
			bounds.left = SlideshowUtils.screenWidth * values[0] / 100;
			bounds.top = SlideshowUtils.screenWidth * values[1] / 100;
			int right = SlideshowUtils.screenWidth * values[2] / 100;
			int bottom = SlideshowUtils.screenWidth * values[3] / 100;
			bounds.right = SlideshowUtils.screenWidth - (bounds.left + right);
			bounds.bottom = SlideshowUtils.screenWidth - (bounds.top + bottom);
			// The reader is closed only after a successful parse. The exceptions are only logged.
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bounds;
	}
	
	/**
	 * Splits on single whitespace characters, so each extra space yields an empty token that
	 * becomes -1. "5 10" gives [5,10], and "5  10" gives [5,-1,10]. Tokens that are not numbers
	 * also become -1.
	 */
	public int[] parseIntList (String line) {
		String[] strings = line.split("\\s"); // whitespace separated values
		int[] values = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			try {
				values[i] = Integer.parseInt(strings[i]);
			} catch (NumberFormatException e) {
				/* there are invalid values, handle it */
				values[i] = -1;
			}
		}
		return values;
	}
	
	/**
	 * Draws SlideshowUtils.bitmap onto a new square canvas the width of the screen, filled black
	 * or white to match the app background. It then optionally applies the chosen filter and
	 * overlays the chosen frame. The caller stores the returned canvas bitmap back into
	 * SlideshowUtils.bitmap.
	 */
	private Bitmap renderFrame (boolean frame, boolean filter) {
		Bitmap slide = null;
		Paint paint = new Paint();
		if (MyApplication.getBackgroundColor() == Color.BLACK) paint.setColor(Color.BLACK);
		else paint.setColor(Color.WHITE);
		// The output is always a square whose side is the screen width, whatever the screen
		// height.
		Bitmap frameBitmap = Bitmap.createBitmap(this.screenWidth, this.screenWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frameBitmap);
		canvas.drawRect(0, 0, this.screenWidth, this.screenWidth, paint);
		Option option = null;
		Bounds bounds = null;
		if (frame) {
			// frameIndex is used as a position in frameItems, so it must have been set from a tile
			// of the same list.
			option = this.frameItems.get(SlideshowUtils.frameIndex);
			// Frame folders created under getFilesDir() have the package name in their path, so
			// they read their margins from dimen.txt. Asset frames use the fixed table in
			// computeLayout, scaled to the square canvas.
			if (option.label.contains(this.getPackageName())) bounds = this.readDimensions(option);
			else bounds = this.computeLayout(this.screenWidth, this.screenWidth);
		}
		if (filter && frame) {
			// The filter is applied first, and the filtered result replaces the shared source
			// bitmap before the photo is placed.
			gpuImage.setFilter(filterList.get(SlideshowUtils.filterIndex));
			gpuImage.setImage(SlideshowUtils.bitmap);
			SlideshowUtils.bitmap = gpuImage.getBitmapWithFilterApplied();
			// With no bounds, the photo is scaled to fit and centered. With bounds, it is
			// stretched to the exact width and height, ignoring its aspect ratio.
			if (bounds == null) {
				slide = ImageUtils.scaleToFit(SlideshowUtils.bitmap);
				// Integer halves center the photo. A 1080 canvas with an 800 pixel slide gives an
				// offset of 140.
				float left = canvas.getWidth() / 2 - slide.getWidth() / 2;
				float top = canvas.getHeight() / 2 - slide.getHeight() / 2;
				canvas.drawBitmap(slide, left, top, null);
			} else {
				slide = Bitmap.createScaledBitmap(SlideshowUtils.bitmap, bounds.right, bounds.bottom, false);
				canvas.drawBitmap(slide, bounds.left, bounds.top, null);
			}
			try {
				Bitmap frameShade = ImageUtils.decodeAsset(instance,
						option.label.replace("file:///android_asset/", ""), SlideshowUtils.screenWidth,
						SlideshowUtils.screenWidth);
				frameShade = Bitmap.createScaledBitmap(frameShade, this.screenWidth, this.screenWidth, false);
				canvas.drawBitmap(frameShade, 0, 0, null);
			} catch (IOException e) {
				Bitmap bitmap = ImageUtils.decodeFile(instance,
						option.label.replace("thumb", "frame").replace("file://", ""), SlideshowUtils.screenWidth,
						SlideshowUtils.screenWidth);
				bitmap = Bitmap.createScaledBitmap(bitmap, this.screenWidth, this.screenWidth, false);
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
		} else if (frame) {
			// The same placement and overlay as the filter-and-frame branch, without the filter
			// step.
			if (bounds == null) {
				slide = ImageUtils.scaleToFit(SlideshowUtils.bitmap);
				float left = canvas.getWidth() / 2 - slide.getWidth() / 2;
				float top = canvas.getHeight() / 2 - slide.getHeight() / 2;
				canvas.drawBitmap(slide, left, top, null);
			} else {
				slide = Bitmap.createScaledBitmap(SlideshowUtils.bitmap, bounds.right, bounds.bottom, false);
				canvas.drawBitmap(slide, bounds.left, bounds.top, null);
			}
			try {
				Bitmap frameShade = ImageUtils.decodeAsset(instance,
						option.label.replace("file:///android_asset/", ""), SlideshowUtils.screenWidth,
						SlideshowUtils.screenWidth);
				frameShade = Bitmap.createScaledBitmap(frameShade, this.screenWidth, this.screenWidth, false);
				canvas.drawBitmap(frameShade, 0, 0, null);
			} catch (IOException e) {
				Bitmap bitmap = ImageUtils.decodeFile(instance,
						option.label.replace("thumb", "frame").replace("file://", ""), SlideshowUtils.screenWidth,
						SlideshowUtils.screenWidth);
				bitmap = Bitmap.createScaledBitmap(bitmap, this.screenWidth, this.screenWidth, false);
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
		} else if (filter) {
			// Filter only: the filtered photo is centered, with no frame.
			gpuImage.setFilter(filterList.get(SlideshowUtils.filterIndex));
			gpuImage.setImage(SlideshowUtils.bitmap);
			SlideshowUtils.bitmap = gpuImage.getBitmapWithFilterApplied();
			slide = ImageUtils.scaleToFit(SlideshowUtils.bitmap);
			float left = canvas.getWidth() / 2 - slide.getWidth() / 2;
			float top = canvas.getHeight() / 2 - slide.getHeight() / 2;
			canvas.drawBitmap(slide, left, top, null);
		} else {
			// Neither filter nor frame: the photo is scaled to fit and centered on the background.
			slide = ImageUtils.scaleToFit(SlideshowUtils.bitmap);
			float left = canvas.getWidth() / 2 - slide.getWidth() / 2;
			float top = canvas.getHeight() / 2 - slide.getHeight() / 2;
			canvas.drawBitmap(slide, left, top, null);
		}
		return frameBitmap;
	}
	
	/**
	 * Formats milliseconds as mm:ss, and minutes do not wrap into hours. 75500 gives "01:15", and
	 * 3725000 gives "62:05".
	 */
	public static String formatTime (long millis) {
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
	}
	
	/**
	 * Returns the text after the last dot, so "song.mp3" gives "mp3". With no dot, lastIndexOf
	 * gives -1, so the whole string comes back.
	 */
	public static String fileExtension (String path) {
		try {
			// Strings of three characters or fewer, and any exception, fall through to return the
			// input unchanged.
			if (path.length() > 3) return path.substring(path.lastIndexOf(".") + 1, path.length());
		} catch (Exception e) {}
		return path;
	}
	
	private void postProgress (final float progress) {
		// parseProgress runs on EncodeTask's background thread, so the dialog update is posted to
		// the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run () {
				// totalSeconds holds totalDuration as copied in parseProgress, in seconds, the same
				// unit as progress. 15 points are added and the sum capped at 100: 10 s of a 20 s
				// video shows 65%, and 18 s shows 100%.
				progressPercent = (progress * 100.0) /totalSeconds;
				if(progressPercent + 15.0 > 100.0) {
					progressPercent = 100.0;
				}
				else {
					progressPercent += 15.0;
				}
				
				// The percentage is rounded to a whole number in the message, for example
				// "Creating SlideShow..65%".
				progressDialog.setMessage("Creating SlideShow.." + String.format("%.0f",progressPercent) + "%" );
			}
		});
	}
	
	/**
	 * Writes the shared bitmap as a numbered JPEG. reversed chooses the temp1 folder, which
	 * EncodeTask reads, and otherwise the temp folder.
	 */
	private void saveTempFrame (int index, boolean reversed) {
		String path = SlideshowUtils.getExternalAppDir(instance) + "/temp";
		File mFile = new File(path);
		// Nothing is written unless the temp folder already exists, whichever folder is the
		// target.
		if ( ! mFile.exists()) return;
		path = reversed ? SlideshowUtils.getExternalAppDir(instance) + "/temp1" : SlideshowUtils.getExternalAppDir(
				instance) + "/temp";
		File directory = new File(path);
		if ( ! directory.exists()) directory.mkdir();
		// Five-digit zero padding matches the encoder's temp_%05d.jpg input pattern. Index 1
		// becomes temp_00001.jpg.
		File file = new File(path, "temp_" + String.format(Locale.US, "%05d", index) + ".jpg");
		
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 100. A write failure is only logged and leaves a gap in the
			// sequence.
			SlideshowUtils.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the slide at the given index and moves on to the next one when its display time is over.
	 */
	private void animateSlide (final ImageView v, final int index, final boolean screenChange) {
		animatedImage = v;
		// Display time per slide comes from the custom or the timer seconds, for example "3" gives
		// 3000 ms.
		float val = Float.parseFloat(this.customMode ? this.customSeconds : this.secondsPerSlide);
		int duration = (int) (val * 1000);
		v.setVisibility(View.INVISIBLE);
		// A new index shows that slide. When the index equals currentSlideIndex, which is how
		// reset calls with -1 arrive, slide index+1 is shown instead, so -1 shows slide 0.
		if (this.currentSlideIndex != index) {
			if (this.slideBitmaps.size() > 0) {
				if (SlideshowUtils.filterIndex != -1) {
					gpuImage.setFilter(filterList.get(SlideshowUtils.filterIndex));
					gpuImage.setImage(this.slideBitmaps.get(index));
					Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
					v.setImageBitmap(filtered);
				} else v.setImageBitmap(this.slideBitmaps.get(index));
			}
		} else {
			if (this.slideBitmaps.size() > 0) {
				if (SlideshowUtils.filterIndex != -1) {
					gpuImage.setFilter(filterList.get(SlideshowUtils.filterIndex));
					gpuImage.setImage(this.slideBitmaps.get(index + 1));
					Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
					v.setImageBitmap(filtered);
				} else v.setImageBitmap(this.slideBitmaps.get(index + 1));
			}
		}
		
		// The fades are effectively instant: 0 ms in, and 1 ms out after the display time. The
		// animation works as a timer whose end moves the preview on.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(0);
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(duration);
		fadeOut.setDuration(1);
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(1);
		v.setAnimation(animation);
		// Runs when a slide's display time ends, and decides whether to advance, restart or stop
		// the preview.
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationEnd (Animation animation) {
				
				// A forward step: the slide just shown was index.
				if (currentSlideIndex != index) {
					
					// More slides remain, so the index is recorded and the next slide is shown.
					// With 3 slides, index 1 advances to 2. Index 2 fails 2 > 2 and ends the run.
					if (slideBitmaps.size() - 1 > index) {
						
						currentSlideIndex = index;
						
						animateSlide(v, index + 1, screenChange);
						
					}
					
					else {
						if (screenChange) // restart from the first slide
						animateSlide(v, 0, screenChange);
						
						// At the end of the run, the music is paused and moved back to the chosen
						// start point.
						if (mediaPlayer != null) {
							
							mediaPlayer.pause();
							
							mediaPlayer.seekTo(seekPosition);
							
						}
						
						// Resets the preview state so the next play tap starts again at slide 0.
						currentSlideIndex = -1;
						
						previewRunning = false;
						
						slideImageView.setVisibility(View.VISIBLE);
						
						// The first slide is shown again as the still image, filtered if a filter
						// is chosen.
						if (slideBitmaps.size() > 0) {
							
							if (SlideshowUtils.filterIndex == -1) slideImageView.setImageBitmap(slideBitmaps.get(0));
							
							else {
								
								gpuImage.setFilter(filterList.get(SlideshowUtils.filterIndex));
								
								gpuImage.setImage(slideBitmaps.get(0));
								
								Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
								
								slideImageView.setImageBitmap(filtered);
								
							}
							
						}
						
						playButton.setVisibility(View.VISIBLE);
						
					}
					
				}
				
				else {
					
					// A reset call ended, with index equal to currentSlideIndex.
					slideImageView.setVisibility(View.VISIBLE);
					
					// After a track has been set, playing is true, so the index is forced back to
					// -1 and slide 0 is shown.
					if (playing) currentSlideIndex = -1;
					
					if (slideBitmaps.size() > 0) {
						
						if (SlideshowUtils.filterIndex == -1) slideImageView.setImageBitmap(slideBitmaps.get(currentSlideIndex + 1));
						
						else {
							
							gpuImage.setFilter(filterList.get(SlideshowUtils.filterIndex));
							
							gpuImage.setImage(slideBitmaps.get(currentSlideIndex + 1));
							
							Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
							
							slideImageView.setImageBitmap(filtered);
							
						}
					}
					
				}
				
			}
			
			@Override
			public void onAnimationRepeat (Animation arg0) {}
			
			@Override
			public void onAnimationStart (Animation arg0) {}
			
		});
		
	}
	
	/**
	 * Removes files depth first, and asks SlideshowUtils to drop each removed file's media store
	 * entry.
	 */
	private void deleteRecursively (File mfile) {
		if (mfile.isDirectory()) for (File child : mfile.listFiles())
			deleteRecursively(child);
		// A directory can be deleted only after its children are gone, which the recursion above
		// ensures.
		mfile.delete();
		if ( !mfile.isDirectory())
			SlideshowUtils.removeFromMediaStore(instance, mfile, "image/*");
	}
	
	/**
	 * Collects the temp_00 files in path, sorted by name, skipping temp_00000.jpg.
	 */
	private void loadTempFiles (String path) {
		tempFilePaths = new ArrayList<String>();
		File file = new File(path);
		if (file.exists()) {
			File[] mFiles = file.listFiles(new TempFileFilter());
			// Zero padding makes name order the same as numeric order, so the render keeps the
			// slide sequence.
			Arrays.sort(mFiles);
			if (mFiles != null && mFiles.length > 0) {
				int len = mFiles.length;
				// Each file except temp_00000.jpg is added. RenderTask renumbers from 1 when it
				// saves.
				for (int i = 0; i < len; i++)
					if ( ! mFiles[i].getName().equals("temp_00000.jpg")) tempFilePaths.add(mFiles[i].getAbsolutePath());
			}
		}
	}
	
	/**
	 * Reads the encoded time from an ffmpeg output line and returns the progress in percent.
	 */
	private int parseProgress (String line) {
		int progress = 0;
		// The pattern is compiled again on each call, once per encoder log line.
		Pattern pattern = Pattern.compile(this.timeRegex);
		
		Matcher matcher = null;
		
		matcher = pattern.matcher(line);
		// Each "time=" match is converted to seconds: the text after '=' is split on ':' into
		// hours, minutes and seconds. For "time=00:00:10.00" with totalDuration 20, second is 10,
		// progress is 50, and the dialog shows 65%.
		if ( !TextUtils.isEmpty(line) && line.contains("time=")) while (matcher.find()) {
			String timestamp = matcher.group();
			timestamp = timestamp.substring(timestamp.lastIndexOf('=') + 1);
			String[] parts = timestamp.split(":");
			float second = Float.valueOf(parts[0]) * 3600 + Float.valueOf(parts[1]) * 60 + Float.valueOf(parts[2]);
			// totalDuration is copied here so postProgress divides by the same value.
			this.totalSeconds = this.totalDuration;
			progress = (int) ((second * 100) / this.totalSeconds);
			this.postProgress(second);
		}
		else {
			// A line without "time=" returns the previous progress unchanged.
			return lastProgress;
		}
		lastProgress = progress;
		return lastProgress;
	}
	
	/**
	 * Returns the names under an asset folder with the folder prefixed, for example "frame/x.png".
	 */
	private String[] listAssets (String path) {
		AssetManager manager = this.getAssets();
		
		String[] files = null;
		try {
			files = manager.list(path);
			
		} catch (IOException e) {}
		// Turns each bare name into a path relative to the asset root.
		for (int i = 0; i < files.length; i++)
			files[i] = path + "/" + files[i];
		return files;
	}
	
	private ArrayList<MusicItem> queryMusic () {
		ArrayList<MusicItem> ar = new ArrayList<MusicItem>();
		// Reads display name, file path and duration from the external MediaStore audio table,
		// sorted by lowercase title.
		Cursor mCursor = this.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, }, null,
				null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
		// An empty result skips the loop and returns an empty list.
		if (mCursor.moveToFirst()) do {
			
			String name = mCursor.getString(0);
			
			// Keeps only names whose extension contains "mp3" or "m4a". MusicItem receives the
			// name, path and duration as strings.
			if (fileExtension(name).contains("mp3") || fileExtension(name).contains("m4a")) ar.add(new MusicItem(name, mCursor.getString(1), mCursor.getString(2)));
			
		} while (mCursor.moveToNext());
		
		return ar;
	}
	
	private void bindViews () {
		// Wires the tab buttons, the timing controls and the preview views, and sets the initial
		// duration text.
		final View customTimeView = this.findViewById(R.id.llCustomTIme);
		this.customRadio = (RadioButton) this.findViewById(R.id.radioButtonCustom);
		this.timerRadio = (RadioButton) this.findViewById(R.id.radioButtonTimer);
		this.customRadio.setTypeface(SlideshowUtils.typeface);
		this.timerRadio.setTypeface(SlideshowUtils.typeface);
		
		// The two radios uncheck each other by hand. Custom mode makes totalDuration the photo
		// count times customSeconds, so 10 photos at "5" give 50 seconds.
		this.customRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick (View v) {
				timerRadio.setChecked(false);
				
				customMode = true;
				totalDuration = SlideshowUtils.selectedItems.size() * Integer.parseInt(customSeconds);
				totalDurationView.setText("Total Duration: "
						+ SlideshowUtils.formatDurationText(SlideshowUtils.selectedItems.size() * Integer.parseInt(customSeconds) * 1000));
			}
			
		});
		// Timer mode bases totalDuration on the seek bar's secondsPerSlide instead.
		this.timerRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick (View v) {
				
				customRadio.setChecked(false);
				customMode = false;
				totalDuration = SlideshowUtils.selectedItems.size() * Integer.parseInt(secondsPerSlide);
				totalDurationView.setText("Total Duration: "
						+ SlideshowUtils.formatDurationText(SlideshowUtils.selectedItems.size() * Integer.parseInt(secondsPerSlide) * 1000));
			}
			
		});
		final TextView customText = (TextView) this.findViewById(R.id.tvCustom);
		// Opens a dialog for custom seconds per photo.
		customTimeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick (View v) {
				final Dialog timerDialog = new Dialog(VideoCreateActivity.instance, android.R.style.Theme_Translucent_NoTitleBar);
				View dialogView = getLayoutInflater().inflate(R.layout.slide_timer_dialog, null);
				timerDialog.setContentView(dialogView);
				TextView dialogText = (TextView) dialogView.findViewById(R.id.textView1);
				dialogText.setTypeface(SlideshowUtils.typeface);
				final EditText textInput = (EditText) dialogView.findViewById(R.id.editText1);
				
				Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancel);
				Button done = (Button) dialogView.findViewById(R.id.btnDone);
				cancelButton.setTypeface(SlideshowUtils.typeface);
				done.setTypeface(SlideshowUtils.typeface);
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick (View v) {
						timerDialog.dismiss();
						
					}
				});
				done.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick (View v) {
						// Empty input gets one toast, and values outside 1 to 25 get another. An
						// accepted value is stored and, in custom mode, the totals are recomputed
						// at once. In timer mode it waits until the custom radio is tapped.
						if (textInput.getText().toString().length() > 0) if (Integer.parseInt(textInput.getText().toString()) > 0
								&& Integer.parseInt(textInput.getText().toString()) < 26) {
							customText.setText(textInput.getText().toString());
							customSeconds = textInput.getText().toString();
							if (customMode) {
								totalDuration = SlideshowUtils.selectedItems.size() * Integer.parseInt(customSeconds);
								totalDurationView.setText("Total Duration: "
										+ SlideshowUtils.formatDurationText(SlideshowUtils.selectedItems.size()
												* (Integer.parseInt(customSeconds) * 1000)));
							}
							timerDialog.dismiss();
						} else Toast.makeText(VideoCreateActivity.instance, "Please Enter Value Between 1-25", Toast.LENGTH_LONG).show();
						else Toast.makeText(VideoCreateActivity.instance, "Please Enter Value First", Toast.LENGTH_LONG).show();
					}
				});
				timerDialog.show();
			}
		});
		
		this.slideImageView = (ImageView) this.findViewById(R.id.slide_1);
		this.frameImageView = (ImageView) this.findViewById(R.id.slide_frame);
		this.playButton = (ImageButton) this.findViewById(R.id.btnPlay);
		
		// Tapping the photo and tapping the play button share one listener, so both toggle the
		// preview.
		this.slideImageView.setOnClickListener(this.playClickListener);
		this.playButton.setOnClickListener(this.playClickListener);
		
		this.previewFrame = (FrameLayout) this.findViewById(R.id.flPreview);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
		this.selectMusicButton = (RelativeLayout) this.findViewById(R.id.selectmusic);
		this.selectMusicButton.setOnClickListener(this.musicClickListener);
		this.musicTrackNameView = (TextView) this.findViewById(R.id.tvMusicTrackName);
		this.trackDurationView = (TextView) this.findViewById(R.id.tvTrackDuration);
		this.seekTimeView = (TextView) this.findViewById(R.id.tvSeekTime);
		this.musicTrackNameView.setTypeface(SlideshowUtils.typeface);
		this.trackDurationView.setTypeface(SlideshowUtils.typeface);
		this.seekTimeView.setTypeface(SlideshowUtils.typeface);
		// Music panel layout for controlling playback.
		this.musicPanel = (RelativeLayout) this.findViewById(R.id.llSelctedMusic);
		this.closeMusicButton = (ImageButton) this.findViewById(R.id.btnCloseMusic);
		this.closeMusicButton.setOnClickListener(this.closeMusicClickListener);
		this.filterButton = (RelativeLayout) this.findViewById(R.id.btnFilter);
		this.filterButton.setOnClickListener(this.filterClickListener);
		this.frameButton = (RelativeLayout) this.findViewById(R.id.btnFrame);
		
		this.frameButton.setOnClickListener(this.frameClickListener);
		this.secondButton = (RelativeLayout) this.findViewById(R.id.btnSecond);
		this.secondButton.setOnClickListener(this.secondClickListener);
		// The scroll view and the layout for the filter list.
		this.filterListLayout = (LinearLayout) this.findViewById(R.id.llhsList);
		this.filterScrollView = (HorizontalScrollView) this.findViewById(R.id.hsFilterList);
		// The scroll view and the layout for the frame list.
		this.frameListLayout = (LinearLayout) this.findViewById(R.id.llFrameList);
		this.frameScrollView = (HorizontalScrollView) this.findViewById(R.id.hsFrameList);
		// Music seek bar listener.
		this.musicSeekBar = (SeekBar) this.findViewById(R.id.sbMusic);
		this.musicSeekBar.setOnSeekBarChangeListener(this);
		this.startTimeView = (TextView) this.findViewById(R.id.tvStartVideo);
		this.endTimeView = (TextView) this.findViewById(R.id.tvEndVideo);
		this.slidesDemoView = (TextView) this.findViewById(R.id.tvSlidesDemo);
		this.totalDurationView = (TextView) this.findViewById(R.id.tvVidDemo);
		// The initial total assumes the default of 2 seconds per photo.
		this.slidesDemoView.setText(SlideshowUtils.selectedItems.size() + " photos");
		this.totalDurationView.setText("Total Duration: "
				+ SlideshowUtils.formatDurationText(SlideshowUtils.selectedItems.size() * 2 * 1000));
		this.startTimeView.setTypeface(SlideshowUtils.typeface);
		this.endTimeView.setTypeface(SlideshowUtils.typeface);
		this.totalDurationView.setTypeface(SlideshowUtils.typeface);
		this.slidesDemoView.setTypeface(SlideshowUtils.typeface);
		this.seekbarLayout = (LinearLayout) this.findViewById(R.id.llSeekbar);
		this.slideSecondsSeekBar = (SeekBar) this.findViewById(R.id.seekSlideSecs);
		this.slideSecondsSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
		// Progress maps to seconds as progress/10+1, so "2" becomes 10. The listener is attached
		// first, so a change of value here runs seekBarListener, which sets secondsPerSlide and
		// totalDuration.
		this.slideSecondsSeekBar.setProgress((Integer.parseInt(this.secondsPerSlide) - 1) * 10);
		
		// Colored strips under the tabs. Each tab listener paints its own strip blue and the
		// others white.
		selectorMusic = findViewById(R.id.selector_music);
		selectorTimer = findViewById(R.id.selector_timer);
		selectorFilter = findViewById(R.id.selector_filter);
		selectorFrame = findViewById(R.id.selector_frame);
		
	}
	
	/**
	 * Hides the filter strip, the seconds panel and the music panel together.
	 */
	private void hideLayers () {
		this.filterListLayout.setVisibility(View.GONE);
		this.seekbarLayout.setVisibility(View.GONE);
		this.musicPanel.setVisibility(View.GONE);
	}
	
	/**
	 * Lays out the preview for a frame stored in a folder. It loads the frame image into the
	 * overlay and places the photo by dimen.txt percentages scaled to previewSize. Both view
	 * updates go through runOnUiThread because FrameLoaderTask calls this from a background
	 * thread.
	 */
	private void updatePreviewLayout () {
		// Uses selectedFrameIndex, so the caller must set it first.
		final Option option = this.frameItems.get(this.selectedFrameIndex);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run () {
				Bitmap bitmap = ImageUtils.decodeFile(instance, option.label.replace("file:", ""), SlideshowUtils.screenWidth, SlideshowUtils.screenWidth);
				frameImageView.setImageBitmap(bitmap);
			}
		});
		String fileName = new File(option.label).getParentFile().getPath() + "/dimen.txt";
		FileInputStream stream = null;
		BufferedReader r;
		Bounds bounds = new Bounds();
		bounds.left = 0;
		bounds.top = 0;
		bounds.right = SlideshowUtils.screenWidth;
		// These defaults apply when dimen.txt cannot be read.
		bounds.bottom = SlideshowUtils.screenHeight;
		try {
			stream = new FileInputStream(fileName.replace("file:", ""));
			r = new BufferedReader(new InputStreamReader(stream));
			// For previewSize 1047 and "10 10 10 20": offset (104,104), width 1047-(104+104)=839,
			// height 1047-(104+209)=734.
			int[] values = this.parseIntList(r.readLine());
			bounds.left = this.previewSize * values[0] / 100;
			bounds.top = this.previewSize * values[1] / 100;
			int right = this.previewSize * values[2] / 100;
			int bottom = this.previewSize * values[3] / 100;
			Log.d("FrameDimen", "right: " + right + " Bottom: " + bottom);
			bounds.right = this.previewSize - (bounds.left + right);
			bounds.bottom = this.previewSize - (bounds.top + bottom);
			r.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The width and height come from right and bottom, and the offset is applied as margins.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.right, bounds.bottom);
		params.setMargins(bounds.left, bounds.top, 0, 0);
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run () {
				slideImageView.setLayoutParams(params);
				slideImageView.setScaleType(ScaleType.FIT_XY);
			}
		});
	}
	
	/**
	 * Decodes the selected photos for the preview.
	 */
	private void loadSlideBitmaps () {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.screenHeight = displaymetrics.heightPixels;
		this.screenWidth = displaymetrics.widthPixels;
		String path = SlideshowUtils.getExternalAppDir(instance) + "/temp";
		// Cleared first so that a reload does not duplicate slides.
		if (this.slideBitmaps != null && this.slideBitmaps.size() > 0) this.slideBitmaps.clear();
		File checkFile = new File(path);
		
		// The temp folder and its temp_00 files must exist, but the bitmaps themselves are decoded
		// from the selectedItems paths.
		if (checkFile.exists()) {
			File files[] = checkFile.listFiles(new TempFileFilter());
			if (files != null && files.length > 0) for (int i = 0; i < SlideshowUtils.selectedItems.size(); i++) {
				try {
					// The sampled decode targets the screen width less 200 by the screen width,
					// for example 880 by 1080 on a 1080 wide screen.
					this.slideBitmaps.add(ImageUtils.decodeSampledFile(new File(SlideshowUtils.selectedItems.get(i)), this.screenWidth - 200, this.screenWidth));
				} catch (OutOfMemoryError e) {
					// On running out of memory, the slides loaded so far are kept and the rest are
					// skipped.
					Toast.makeText(instance, "some of pictures removed from list due to memory overload", Toast.LENGTH_LONG).show();
					
					break;
				}
			}
		}
	}
	
	/**
	 * Clears the tab backgrounds. Each caller then marks the active tab through its selector
	 * strip.
	 */
	private void clearTabBackgrounds () {
		this.selectMusicButton.setBackgroundResource(0);
		this.filterButton.setBackgroundResource(0);
		this.frameButton.setBackgroundResource(0);
		this.secondButton.setBackgroundResource(0);
	}
	
	private void initFilters () {
		// The list order is the filter numbering. Filter tile i shows filterList[i - 1], and
		// SlideshowUtils.filterIndex stores i - 1, which animateSlide and renderFrame use later.
		// Reordering the list changes which filter a tile applies.
		this.filterList = new ArrayList<GPUImageFilter>();
		this.filterList.add(new FilterOne(this.getApplicationContext()));
		this.filterList.add(new FilterTwo(this.getApplicationContext()));
		this.filterList.add(new FilterThree(this.getApplicationContext()));
		this.filterList.add(new FilterFour(this.getApplicationContext()));
		this.filterList.add(new FilterSix(this.getApplicationContext()));
		this.filterList.add(new FilterSeven(this.getApplicationContext()));
		this.filterList.add(new FilterEight(this.getApplicationContext()));
		this.filterList.add(new FilterNine(this.getApplicationContext()));
		this.filterList.add(new FilterTen(this.getApplicationContext()));
		this.filterList.add(new FilterEleven(this.getApplicationContext()));
		this.filterList.add(new FilterTwelve(this.getApplicationContext()));
		this.filterList.add(new FilterThirteen(this.getApplicationContext()));
		this.filterList.add(new FilterFourteen(this.getApplicationContext()));
		this.filterList.add(new FilterFifteen(this.getApplicationContext()));
		// The counter is reset so the first thumbnail from FilterTask is numbered 1.
		this.filterThumbCount = 0;
	}
	
	@Override
	public void response (final Bitmap bitmap) {
		// Called once per filter by GPUImage.getBitmapForMultipleFilters in FilterTask, so
		// thumbnails arrive in filterList order. filterThumbCount numbers them from 1 because tile
		// 0 comes from addFirstEffectTile. Callbacks are dropped while thumbsEnabled is false.
		if (this.thumbsEnabled) this.runOnUiThread(new Runnable() {
			
			@Override
			public void run () {
				LinearLayout pane = new LinearLayout(getApplicationContext());
				pane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				pane.setGravity(Gravity.CENTER);
				int num = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
				int left = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
				pane.setPadding(left, num, left, num);
				View layout = getLayoutInflater().inflate(R.layout.lay_thumb1, null);
				LinearLayout llThumb = (LinearLayout) layout.findViewById(R.id.llThumb);
				ImageView imageView = (ImageView) layout.findViewById(R.id.circular_image_view);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setImageBitmap(bitmap);
				// Incremented on the UI thread in arrival order. The tag then equals the tile's
				// position in effectTiles, which effectClickListener compares with
				// selectedEffectIndex.
				filterThumbCount++;
				llThumb.setTag(filterThumbCount);
				llThumb.setOnClickListener(effectClickListener);
				// Checked again when the runnable runs, because FrameLoaderTask may clear the flag
				// after the post.
				if (thumbsEnabled) {
					effectTiles.add(llThumb);
					pane.addView(layout);
					effectThumbs.add((FrameLayout) imageView.getParent());
					filterListLayout.addView(pane);
					// Restores the highlight when the strip is rebuilt with a filter already
					// chosen.
					if (filterThumbCount == selectedEffectIndex) ((FrameLayout) imageView.getParent()).setBackgroundColor(Color.parseColor("#0072BC"));
				}
			}
		});
	}
	
	/**
	 * Adds a frame loaded from a folder. It goes before the last entry of frameItems, so the last
	 * item stays at the end.
	 */
	public void addFrame (String path) {
		// With 10 items, the new one goes in at position 9, and the list grows to 11.
		this.frameItems.add(this.frameItems.size() - 1, new Option(path, true));
		LinearLayout pane = new LinearLayout(this.getApplicationContext());
		pane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		pane.setGravity(Gravity.CENTER);
		int num = (int) this.getResources().getDimension(R.dimen.effect_thumb_padding);
		int left = (int) this.getResources().getDimension(R.dimen.effect_thumb_paddingleft);
		pane.setPadding(left, num, left, num);
		View layout = this.getLayoutInflater().inflate(R.layout.lay_thumb1, null);
		
		LinearLayout llThumb = (LinearLayout) layout.findViewById(R.id.llThumb);
		ImageView imageView = (ImageView) layout.findViewById(R.id.circular_image_view);
		ImageView iv_image = (ImageView) layout.findViewById(R.id.iv_thumb);
		// The first photo's thumbnail shows behind the frame image.
		iv_image.setImageBitmap(this.thumbBitmap);
		
		Glide.with(instance).load(path).fitCenter().crossFade().into(imageView);
		// The tag is the insertion position: new size 11 minus 2 gives "9".
		llThumb.setTag( (this.frameItems.size() - 2) + "");
		llThumb.setOnClickListener(this.frameItemClickListener);
		llThumb.setOnLongClickListener(this.frameLongClickListener);
		// frameTiles and frameThumbs get the same insertion position, so positions still match
		// frameItems.
		this.frameTiles.add(this.frameTiles.size() - 1, llThumb);
	
		pane.addView(layout, pane.getChildCount()-2);
		this.frameListLayout.addView(pane, this.frameListLayout.getChildCount() - 1);
		this.frameThumbs.add(this.frameThumbs.size() - 1, (FrameLayout) imageView.getParent());
		// The shifted last tile gets its new position as its tag, here "10", because clicks parse
		// the tag.
		this.frameTiles.get(this.frameItems.size() - 1).setTag((this.frameItems.size() - 1) + "");
	}
	
	/**
	 * Toggles the preview. A stopped preview starts at slide currentSlideIndex+1 together with the
	 * music. A running one is paused and the music position saved. Any exception is swallowed, and
	 * previewRunning may already have flipped by then.
	 */
	OnClickListener playClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			try {
				playing = false;
				// previewRunning false means the tap starts the preview.
				if ( ! previewRunning) {
					
					// Slides are loaded lazily here if onResume found none.
					if (slideBitmaps.size() <= 0) loadSlideBitmaps();
					if (slideBitmaps.size() > 0) {
						playButton.setVisibility(View.GONE);
						slideImageView.setImageBitmap(slideBitmaps.get(0));
						// After a reset, currentSlideIndex is -1, so playback starts at slide 0.
						animateSlide(slideImageView, currentSlideIndex + 1, false);
						
						if (mediaPlayer != null) mediaPlayer.start();
					} else Toast.makeText(getApplicationContext(), "image copy failed", Toast.LENGTH_SHORT).show();
				} else {
					
					// Stopping: the index equals currentSlideIndex, so animateSlide shows the next
					// slide, and clearAnimation halts the timer there.
					if (slideBitmaps.size() > 0) {
						playButton.setVisibility(View.VISIBLE);
						animateSlide(slideImageView, currentSlideIndex, false);
						if (mediaPlayer != null && mediaPlayer.isPlaying()) {
							// The position is saved before pausing.
							pausedPosition = mediaPlayer.getCurrentPosition();
							mediaPlayer.pause();
						}
						animatedImage.clearAnimation();
						animatedImage.setVisibility(View.VISIBLE);
					}
				}
				// Flipped after either branch, so the next tap does the opposite.
				previewRunning = ! previewRunning;
				
			} catch (Exception e) {}
		}
		
	};
	/**
	 * Toggles the music list panel. It refuses while the list is still loading, and resets the
	 * preview before showing the list.
	 */
	OnClickListener musicClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			
			filterMode = false;
			// The list cannot open until onCreate's background query has built the adapter.
			if (musicListLoading) {
				Toast.makeText(instance, "Loading music list..please try after some seconds..", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Re-enables the frame tab, which disables itself while shown.
			frameButton.setClickable(true);
			try {
				if (mediaPlayer != null) mediaPlayer.pause();
				currentSlideIndex = -1;
				animateSlide(slideImageView, currentSlideIndex, false);
				animatedImage.clearAnimation();
				animatedImage.setVisibility(View.VISIBLE);
				
				playButton.setVisibility(View.VISIBLE);
				previewRunning = false;
			} catch (Exception e) {}
			// A hidden list slides in. A visible one slides out, and listOutAnimation's listener
			// hides the container when it ends.
			if (recycleContainer.getVisibility() != View.VISIBLE) {
				clearTabBackgrounds();
				selectorMusic.setBackgroundColor(Color.parseColor("#0072BC"));
				selectorFilter.setBackgroundColor(Color.parseColor("#FFFFFF"));
				selectorFrame.setBackgroundColor(Color.parseColor("#FFFFFF"));
				selectorTimer.setBackgroundColor(Color.parseColor("#FFFFFF"));
				hideLayers();
				// Refreshes the adapter so it redraws before being attached again.
				musicAdapter.notifyDataSetChanged();
				recycleContainer.setVisibility(View.VISIBLE);
				frameScrollView.setVisibility(View.GONE);
				recyclerView.setAdapter(musicAdapter);
				recyclerView.startAnimation(AnimationUtils.loadAnimation(instance, R.anim.list_top_in));
				if (musicListLoading) {
					ArrayList<MusicItem> data = new ArrayList<MusicItem>();
					data.add(new MusicItem("", "", "1"));
					recyclerView.setAdapter(new MusicAdapter(instance, data));
					return;
				}
			} else {
				// Closing the list shows the selected-track panel again if a track is set.
				if (MyApplication.isMusicSelected()) musicPanel.setVisibility(View.VISIBLE);
				else selectMusicButton.setBackgroundResource(0);
				recyclerView.startAnimation(listOutAnimation);
			}
		}

		
	};
	/**
	 * Listener for the filter tab button.
	 */
	OnClickListener filterClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			// Re-enables the frame tab, which disables itself while shown.
			frameButton.setClickable(true);
			// Cancelling stops FrameLoaderTask's loop from adding more frame tiles, because it
			// checks isCancelled before each one.
			frameLoaderTask.cancel(true);
			frameScrollView.setVisibility(View.GONE);
			filterScrollView.setVisibility(View.VISIBLE);
			seekbarLayout.setVisibility(View.GONE);
			filterListLayout.setVisibility(View.VISIBLE);
			currentSlideIndex = -1;
			recycleContainer.setVisibility(View.GONE);
			musicPanel.setVisibility(View.GONE);
			animateSlide(slideImageView, currentSlideIndex, false);
			animatedImage.clearAnimation();
			animatedImage.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			previewRunning = false;
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(seekPosition);
			}
			clearTabBackgrounds();
			selectorMusic.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorFilter.setBackgroundColor(Color.parseColor("#0072BC"));
			selectorFrame.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorTimer.setBackgroundColor(Color.parseColor("#FFFFFF"));
			// Filter thumbnails are built only once
			if (!filterMode && filterListLayout.getChildCount() <1) new FilterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			filterMode = true;
		}
	
	};
	
	/**
	 * Listener for the frame tab button.
	 */
	OnClickListener frameClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			// The frame tab disables itself while shown, and every other tab turns it back on.
			view.setClickable(false);
			frameScrollView.setVisibility(View.VISIBLE);
			filterScrollView.setVisibility(View.GONE);
			recycleContainer.setVisibility(View.GONE);
			seekbarLayout.setVisibility(View.GONE);
			musicPanel.setVisibility(View.GONE);
			currentSlideIndex = -1;
			animateSlide(slideImageView, currentSlideIndex, false);
			animatedImage.clearAnimation();
			animatedImage.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			previewRunning = false;
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(seekPosition);
			}
			clearTabBackgrounds();
			filterMode = false;
			selectorMusic.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorFilter.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorFrame.setBackgroundColor(Color.parseColor("#0072BC"));
			selectorTimer.setBackgroundColor(Color.parseColor("#FFFFFF"));

			filterScrollView.setVisibility(View.GONE);
			frameScrollView.setVisibility(View.VISIBLE);
			// The strip is rebuilt only when empty, for example after an early cancel left it with
			// no tiles.
			if (frameListLayout.getChildCount() < 1) {
				frameLoaderTask = new FrameLoaderTask();
				frameLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	
	};
	/**
	 * Shows the seconds-per-photo panel and resets the preview.
	 */
	OnClickListener secondClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View v) {
			filterMode = false;
			filterScrollView.setVisibility(View.GONE);
			frameScrollView.setVisibility(View.GONE);
			frameButton.setClickable(true);
			// The panel holds the radio buttons and the seconds seek bar.
			seekbarLayout.setVisibility(View.VISIBLE);
			musicPanel.setVisibility(View.GONE);
			recycleContainer.setVisibility(View.GONE);
			currentSlideIndex = -1;
			animateSlide(slideImageView, currentSlideIndex, false);
			animatedImage.clearAnimation();
			animatedImage.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			previewRunning = false;
			if (mediaPlayer != null) {
				mediaPlayer.pause();
				mediaPlayer.seekTo(seekPosition);
			}
			clearTabBackgrounds();
			selectorMusic.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorFilter.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorFrame.setBackgroundColor(Color.parseColor("#FFFFFF"));
			selectorTimer.setBackgroundColor(Color.parseColor("#0072BC"));
		}
	
	};
	
	
	/**
	 * Selects a filter tile and resets the preview to show it.
	 */
	OnClickListener effectClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			// Tags are Integers, so the text form is parsed. Tapping the selected tile again does
			// nothing. selectedEffectIndex starts at 0, so tapping the unfiltered tile first
			// returns at once.
			if (selectedEffectIndex == Integer.parseInt(view.getTag() + "")) return;
			// The tile is matched by identity in effectTiles, and its position becomes the
			// selection.
			for (int i = 0; i < effectTiles.size(); i++)
				if (view == effectTiles.get(i)) {
					selectedEffectIndex = i;
					
					for (int j = 0; j < effectThumbs.size(); j++)
						if (j == selectedEffectIndex) effectThumbs.get(j).setBackgroundColor(Color.parseColor("#0072BC"));
						else effectThumbs.get(j).setBackgroundColor(Color.parseColor("#FFFFFF"));
						
					// Tile 0 is the unfiltered thumbnail and tile i uses filterList[i - 1], so
					// filterIndex = i - 1, and -1 means no filter.
					if (i == 0) {
						SlideshowUtils.filterIndex = -1;
						
						if (mediaPlayer != null) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(seekPosition);
						}
						currentSlideIndex = -1;
						animateSlide(slideImageView, currentSlideIndex, false);
						animatedImage.clearAnimation();
						animatedImage.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.VISIBLE);
						previewRunning = false;
						animatedImage.clearAnimation();
						animatedImage.setVisibility(View.VISIBLE);
					} else {
						if (mediaPlayer != null) {
							mediaPlayer.pause();
							mediaPlayer.seekTo(seekPosition);
						}
						SlideshowUtils.filterIndex = i - 1;
						currentSlideIndex = -1;
						animateSlide(slideImageView, currentSlideIndex, false);
						animatedImage.clearAnimation();
						animatedImage.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.VISIBLE);
						animatedImage.clearAnimation();
						animatedImage.setVisibility(View.VISIBLE);
						previewRunning = false;
					}
					break;
				}
			}
	};
	
	
	OnLongClickListener frameLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick (View v) {
			// The frame tile's tag is its position string in frameItems.
			int index = Integer.parseInt(v.getTag() + "");
			String path = frameItems.get(index).label;
			File dir = new File(path).getParentFile();
			// Deletes every file in the frame's folder and then the folder itself. The entry and
			// its tile stay in the lists. Asset frames, the no-frame tile among them, have no
			// folder to list and are kept.
			String[] children = dir.list();
			if (children == null) return true;
			for (String child : children)
				(new File(dir, child)).delete();
			dir.delete();
			return true;
		}
	};

	
	OnClickListener frameItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			// The tag is parsed here, but the selected position comes from the identity search
			// below.
			int index = Integer.parseInt( (String) view.getTag());
			// The matching tile's position in frameTiles is the same as its position in
			// frameItems.
			for (int i = 0; i < frameTiles.size(); i++)
				if (view == frameTiles.get(i)) {
					selectedFrameIndex = i;
					
					for (int j = 0; j < frameThumbs.size(); j++)
						if (j == selectedFrameIndex) {
							
							// The selected tile's parent is kept and highlighted, and every other
							// tile is set to white.
							selectedFrameTile = frameThumbs.get(j);
							selectedFrameTile.setBackgroundColor(Color.parseColor("#0072BC"));
						} else frameThumbs.get(j).setBackgroundColor(Color.parseColor("#FFFFFF"));
						
					if (mediaPlayer != null) {
						mediaPlayer.pause();
						mediaPlayer.seekTo(seekPosition);
					}
					currentSlideIndex = -1;
					animateSlide(slideImageView, currentSlideIndex, false);
					animatedImage.clearAnimation();
					animatedImage.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
					previewRunning = false;
					// Tile 0 means no frame: frameIndex -1 makes RenderTask skip frames, the photo
					// fills the preview again, and the overlay is cleared.
					if (i == 0) {
						SlideshowUtils.frameIndex = -1;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT);
						slideImageView.setLayoutParams(params);
						
						slideImageView.setScaleType(ScaleType.FIT_CENTER);
						
						frameImageView.setImageBitmap(null);
					} else {
						// frameIndex stores the frameItems position, which renderFrame later uses
						// to look up the same list.
						SlideshowUtils.frameIndex = i;
						final Option option = frameItems.get(i);
						// Every Option built in this class is created with selected set to true.
						if (option.selected) {
							// The layout is computed from the preview's measured size. For folder
							// frames, the asset decode below throws, and updatePreviewLayout
							// replaces this layout with the dimen.txt bounds.
							int screenWidth = previewFrame.getWidth();
							int screenHeight = previewFrame.getHeight();
							Bounds bounds = computeLayout(screenWidth, screenHeight);
							
							if (bounds == null) {
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT);
								slideImageView.setLayoutParams(params);
								slideImageView.setScaleType(ScaleType.FIT_CENTER);
							} else {
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.right, bounds.bottom);
								params.setMargins(bounds.left, bounds.top, 0, 0);
								slideImageView.setLayoutParams(params);
								slideImageView.setScaleType(ScaleType.FIT_XY);
							}
							
							// Asset frames are decoded at the screen width less 50 on each side.
							try {
								frameImageView.setImageBitmap(ImageUtils.decodeAsset(instance,option.label.replace(
										"file:///android_asset/", ""),SlideshowUtils.screenWidth-50,SlideshowUtils.screenWidth-50));
							} catch (IOException e) {
								// Not an asset frame: load it from the frame folder
								updatePreviewLayout();
							}
							
						}
						
					}
					
					break;
				}
			}
	};
	/**
	 * Shown by the create action and dismissed in finishRunnable or onDestroy.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Removes the chosen track and resets the preview.
	 */
	OnClickListener closeMusicClickListener = new OnClickListener() {
		
		@Override
		public void onClick (View view) {
			currentSlideIndex = -1;
			SlideshowUtils.selectedMusicIndex = -1;
			animateSlide(slideImageView, currentSlideIndex, false);
			animatedImage.clearAnimation();
			animatedImage.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			previewRunning = false;
			// Stops the player and drops the reference, so playMusic creates a new player next
			// time.
			if (mediaPlayer != null) mediaPlayer.stop();
			mediaPlayer = null;
			musicPath = null;
			musicPanel.setVisibility(View.GONE);
			selectMusicButton.setVisibility(View.VISIBLE);
			// Clears the flag that EncodeTask reads, so the next video is made without audio.
			MyApplication.setMusicSelected(false);
		}
	};
	/**
	 * Maps the seconds bar to whole seconds per photo.
	 */
	OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch (SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch (SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged (SeekBar seekBar, int arg1, boolean fromUser) {
			// Progress 0 to 9 gives 1 second, 10 to 19 gives 2, and 35 gives 4.
			int seconds = (arg1 / 10) + 1;
			secondsPerSlide = seconds + "";
			seekTimeView.setText(secondsPerSlide + "sec per photo");
			// In custom mode the totals stay based on customSeconds.
			if ( ! customMode) {
				totalDuration = SlideshowUtils.selectedItems.size() * seconds;
				totalDurationView.setText("Total Duration: "
						+ SlideshowUtils.formatDurationText(SlideshowUtils.selectedItems.size() * seconds * 1000));
			}
		}
	};
	Animation.AnimationListener animationListener = new AnimationListener() {
		
		@Override
		public void onAnimationEnd (Animation arg0) {
			// Hides the music list container once its slide-out animation ends.
			recycleContainer.setVisibility(View.GONE);
			
		}
		
		@Override
		public void onAnimationRepeat (Animation arg0) {}
		
		@Override
		public void onAnimationStart (Animation arg0) {}
		
	};
	
	/**
	 * Plays a track chosen by file path, fills the music panel, and leaves the player paused at 0
	 * with the seek bar sized to the track.
	 */
	public void playMusic (String filePath) {
		
		
		this.recycleContainer.setVisibility(View.GONE);
		// Setting playing makes animateSlide's reset branch show slide 0.
		this.playing = true;
		try {
			if (this.slideBitmaps.size() > 0) {
				animateSlide(this.slideImageView, this.currentSlideIndex, false);
				animatedImage.clearAnimation();
				animatedImage.setVisibility(View.VISIBLE);
				
			}
		} catch (Exception e) {}
		this.previewRunning = false;
		this.slideImageView.setVisibility(View.VISIBLE);
		this.playButton.setVisibility(View.VISIBLE);
		this.musicTrackNameView.setText(SlideshowUtils.musicTitle + "");
		this.trackDurationView.setText("Duration: " + SlideshowUtils.musicSeconds + "s");
		this.musicPanel.setVisibility(View.VISIBLE);
		MyApplication.setMusicSelected(true);
		this.musicPath = filePath;
		try {
			
			// An existing player is reset and reused instead of being replaced.
			if (this.mediaPlayer == null) {
				this.mediaPlayer = new MediaPlayer();
				this.mediaPlayer.setDataSource(this.musicPath);
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				this.mediaPlayer.reset();
				this.mediaPlayer.setDataSource(this.musicPath);
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			// prepare blocks until the file is ready. Any failure from here on is swallowed,
			// leaving the panel without timing.
			this.mediaPlayer.prepare();
			this.mediaPlayer.start();
			// The bar's maximum is the duration in milliseconds, so its progress and seekPosition
			// are in milliseconds too.
			this.musicSeekBar.setMax(this.mediaPlayer.getDuration());
			this.musicSeekBar.setProgress(0);
			this.seekPosition = 0;
			this.mediaPlayer.seekTo(0);
			// The player is started, moved to 0 and paused, so it is ready without sounding.
			this.mediaPlayer.pause();
			this.startTimeView.setText("00:00");
			try {
				this.endTimeView.setText(formatTime(this.mediaPlayer.getDuration()));
			} catch (ParseException e) {
				
			}
			
			this.filterScrollView.setVisibility(View.GONE);
			this.seekbarLayout.setVisibility(View.GONE);
			this.musicPanel.setVisibility(View.VISIBLE);
		} catch (Exception e) {}
	}
	
	/**
	 * Does no work in the background. Its only effect is starting EncodeTask from onPostExecute on
	 * the UI thread.
	 */
	class PrepareTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground (Void... params) {
			return false;
		}
		
		@Override
		protected void onPostExecute (Boolean prepared) {
			super.onPostExecute(prepared);
			EncodeTask encodeTask = new EncodeTask();
			encodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Runs the external encoder over the rendered frames, optionally mixing in the chosen track,
	 * then cleans up and schedules the finish.
	 */
	class EncodeTask extends AsyncTask {
		
		@Override
		@SuppressLint("SdCardPath")
		protected Void doInBackground (Object... arg0) {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
			String dateString = dateFormat.format(calendar.getTime());
			// EncodeTask reads the temp1 folder, which RenderTask fills.
			String path = SlideshowUtils.getExternalAppDir(instance) + "/temp1";
			// The file name carries a timestamp to the second (day, month, year, hour, minute,
			// second), so each run writes a new file.
			outputVideoPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ VideoCreateActivity.this.getResources().getString(R.string.app_dir_name) + "/video_" + dateString
					+ ".mp4";
			if ( ! (new File(SlideshowUtils.getAppFolderPath(instance)).exists())) new File(SlideshowUtils.getAppFolderPath(
					instance)).mkdirs();
			// The seconds per picture the preview shows: the custom value in custom mode.
			String seconds = customMode ? customSeconds : secondsPerSlide;
			// Images are read as a numbered sequence at 1/seconds frames per second, so
			// each picture lasts that many seconds, and the output is written at 2 frames
			// per second. "-ss" stands before the second "-i", so it skips seekSecondsString
			// seconds into the music, not into the video. "-map 0:0" and "-map 1:0" take the first
			// stream of each input, and "-shortest" ends the file with the shorter one. Example:
			// 10 slides at 2 s give 20 s of video; a 180 s track sought to 30 s is cut after 20 s.
			String[] complexCommand = { com.d.a.f.b(VideoCreateActivity.this), "-y", "-framerate",
					"1/" + seconds, "-i", path + "/temp_%05d.jpg", "-ss", seekSecondsString, "-i", musicPath,
					"-map", "0:0", "-map", "1:0",
					"-vcodec", "mpeg4", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p", "-strict", "experimental", "-shortest", "-preset", "ultrafast", outputVideoPath };
			
			// The shorter command applies only when a player exists.
			if (mediaPlayer != null) {
				// The track's seconds left after the seek offset. For a 180 second track sought to
				// 170, 10 remain. Against 20 seconds of slides, 10 < 20 picks the command without
				// -map and -shortest.
				remainingDuration = mediaPlayer.getDuration() / 1000 - Integer.parseInt(seekSecondsString);
				// Music shorter than the slideshow: keep the full video length
				if (remainingDuration < totalDuration) complexCommand = new String[] { com.d.a.f.b(VideoCreateActivity.this), "-y", "-framerate",
						"1/" + seconds, "-i", path + "/temp_%05d.jpg", "-ss", seekSecondsString, "-i", musicPath,
						"-vcodec", "mpeg4", "-acodec", "aac", "-r", "2",
						"-pix_fmt", "yuv420p", "-strict", "experimental",
						"-preset", "ultrafast", outputVideoPath };
			}
			// The video-only command has no audio input.
			String[] simpleCommand = { com.d.a.f.b(VideoCreateActivity.this), "-y", "-framerate",
					"1/" + seconds, "-i", path + "/temp_%05d.jpg",
					"-vcodec", "mpeg4", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", outputVideoPath };
			// Chooses the command by the shared music flag, which playMusic and onActivityResult
			// set and closeMusicClickListener clears.
			if (MyApplication.isMusicSelected()) {
				java.lang.Process ffmpegProcess = null;
				System.gc();
				
				try {
					// Any IOException, including a failed start, is swallowed. The finally block
					// still runs.
					ffmpegProcess = Runtime.getRuntime().exec(complexCommand);
					// The outer loop repeats until com.d.a.i.b returns true for the process.
					while ( ! com.d.a.i.b(ffmpegProcess)) {
						// The encoder's log lines, which carry the "time=" progress, are read from
						// its error stream.
						BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
						
						String line;
						
						while ((line = reader.readLine()) != null)
							parseProgress(line);
					}
					// The output is registered with the media store only after the read loop has
					// finished.
					SlideshowUtils.addToMediaStore(getApplicationContext(), new File(outputVideoPath), "video/*");
				} catch (IOException e) {
				} finally {
					com.d.a.i.a(ffmpegProcess);
				}
			}
			else {
				java.lang.Process ffmpegProcess = null;
				System.gc();
				
				try {
					ffmpegProcess = Runtime.getRuntime().exec(simpleCommand);
					while ( ! com.d.a.i.b(ffmpegProcess)) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getErrorStream()));
						
						String line;
						
						while ((line = reader.readLine()) != null)
							parseProgress(line);
					}
					SlideshowUtils.addToMediaStore(getApplicationContext(), new File(outputVideoPath), "video/*");
				} catch (IOException e) {
				} finally {
					com.d.a.i.a(ffmpegProcess);
				}

			}
			return null;
		}
		
		@Override
		protected void onPreExecute () {
			// Sets creating on the UI thread before the encoder starts.
			creating = true;
		}
		
		@Override
		protected void onPostExecute (Object result) {
			// Removes the whole external app folder, temp and temp1 included, along with the media
			// store entries of the removed files.
			deleteRecursively(new File(SlideshowUtils.getExternalAppDir(instance)));
			// Resets the shared background color that renderFrame reads.
			MyApplication.setBackgroundColor(0);
			creating = false;
			// finishRunnable runs 2 seconds later on the UI thread.
			handler.postDelayed(finishRunnable, 2000);
		}
		
	}
	
	/*****
	 * Display toast after encoding and open previewer activity.
	 ****/
	Runnable finishRunnable = new Runnable() {
		
		@Override
		public void run () {
			// The dialog is dismissed only if it is still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(VideoCreateActivity.instance, "Slideshow Created...", Toast.LENGTH_LONG).show();
			handler.removeCallbacks(finishRunnable);
			Intent startSlides = new Intent(instance, ViewVideoActivity.class);
			startSlides.putExtra("videourl", outputVideoPath);
			startActivity(startSlides);
			// Finishes the earlier screens held in static fields before closing this one.
			if (NewImageAlbumActivity.instance != null) NewImageAlbumActivity.instance.finish();
			if (DynamicListActivity.activity != null) DynamicListActivity.activity.finish();
			if (DirectSelectionActivity.activity != null) DirectSelectionActivity.activity.finish();
			if (MainActivity.instance != null) MainActivity.instance.finish();
			finish();
			MyApplication.getInstance().onScreenExit(getApplicationContext());
			// Ends the process, so nothing posted after this runs.
			System.exit(0);
		}
	};
	
	/**
	 * Renders each temp photo with the chosen frame and filter into temp1 as temp_00001.jpg
	 * upward, then chains to PrepareTask.
	 */
	class RenderTask extends AsyncTask {
		
		@Override
		protected Object doInBackground (Object... arg0) {
			String destPath = SlideshowUtils.getExternalAppDir(instance) + "/temp";
			// Fills tempFilePaths with the sorted temp_00 files other than temp_00000.jpg.
			loadTempFiles(destPath);
			int len = tempFilePaths.size();
			for (int i = 0; i < len; i++) {
				// A bounds-only decode reads the photo size, so the second decode can sample it
				// down toward the screen width.
				BitmapFactory.Options bfo = new BitmapFactory.Options();
				bfo.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(tempFilePaths.get(i), bfo);
				
				bfo.inSampleSize = ImageUtils.calculateInSampleSize(bfo, screenWidth, screenWidth);
				bfo.inJustDecodeBounds = false;
				SlideshowUtils.bitmap = BitmapFactory.decodeFile(tempFilePaths.get(i), bfo);
				// Picks the renderFrame variant from the shared selection: frameIndex > -1 means a
				// frame is chosen, and filterIndex > -1 means a filter is chosen. Example:
				// frameIndex 3 and filterIndex -1 call renderFrame(true, false).
				SlideshowUtils.bitmap = SlideshowUtils.frameIndex > -1 && SlideshowUtils.filterIndex > -1 ? renderFrame(true,
						true) : SlideshowUtils.frameIndex > -1 ? renderFrame(true, false) : SlideshowUtils.filterIndex > -1 ? renderFrame(
						false, true) : renderFrame(false, false);
				// Saved as i+1 into temp1, so the sequence starts at temp_00001.jpg whatever the
				// source numbers were.
				saveTempFrame(i + 1, true);
			}
			// Only the last rendered bitmap is still referenced here, and it is recycled.
			if (SlideshowUtils.bitmap != null) {
				SlideshowUtils.bitmap.recycle();
				SlideshowUtils.bitmap = null;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute (Object args) {
			// Runs on the UI thread after all frames are saved.
			PrepareTask prepareTask = new PrepareTask();
			prepareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
	}
	
	/**
	 * Accepts the temp photo files by name prefix.
	 */
	public static class TempFileFilter implements FilenameFilter {
		
		@SuppressLint("DefaultLocale")
		@Override
		public boolean accept (File dir, String name) {
			// Case-insensitive prefix test. With five-digit numbering, it matches temp_00000
			// through temp_00999.
			return (name.toLowerCase().startsWith("temp_00"));
		}
		
	}
	
	/**
	 * Fills the frame strip, asset frames first and then one entry per folder under VideoFrame,
	 * building one tile per entry on the UI thread.
	 */
	private class FrameLoaderTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			// Filter thumbnails still arriving are dropped from now on.
			thumbsEnabled = false;
			frameTiles = new ArrayList<LinearLayout>();
			// The item list is cleared so the new tile positions match it.
			frameItems.clear();
		}
		
		@Override
		protected Boolean doInBackground (Void... arg0) {
			// Asset frames come first, so an asset frame's list position equals its asset index.
			VideoCreateActivity.this.assetFrameNames = listAssets("frame");
			for (String filePath : assetFrameNames)
				frameItems.add(new Option("file:///android_asset/" + filePath, true));
			// The folder is created if missing, so listFiles has a directory to read.
			if ( ! new File(getFilesDir() + "/VideoFrame").exists()) new File(getFilesDir() + "/VideoFrame").mkdirs();
			File[] folders = new File(getFilesDir() + "/VideoFrame").listFiles();
			int index = 0;
			
			// Each folder adds its frame.png after the assets, in listing order.
			for (File folder : folders) {
				// When SlideshowUtils.preselectFrame is set, the folder whose path equals
				// SlideshowUtils.preselectFramePath is preselected. The flag is cleared after one
				// use.
				if (SlideshowUtils.preselectFrame) if (folder.getAbsolutePath().equals(SlideshowUtils.preselectFramePath)) {
					// A preselected folder's position is its folder index plus the asset count.
					// With 32 assets, the third folder is position 34.
					SlideshowUtils.frameIndex = index + assetFrameNames.length;
					selectedFrameIndex = index + assetFrameNames.length;
				}
				frameItems.add(new Option(folder.getAbsolutePath() + "/frame.png", true));
				index++;
			}
			// The preview is laid out from this background thread. updatePreviewLayout posts its
			// own view changes.
			if (SlideshowUtils.preselectFrame) {
				updatePreviewLayout();
				SlideshowUtils.preselectFrame = false;
			}
			int len = frameItems.size();
			for (int i = 0; i < len; i++) {
				// The loop stops when the task is cancelled, for example by the filter tab,
				// leaving a partial strip.
				if (VideoCreateActivity.this.frameLoaderTask.isCancelled()) break;
				final int itemIndex = i;
				// Each tile is built on the UI thread and captures its position in the final
				// itemIndex.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run () {
						
						LinearLayout pane = new LinearLayout(getApplicationContext());
						
						pane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
						
						pane.setGravity(Gravity.CENTER);
						int num = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
						int left = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
						pane.setPadding(left, num, left, num);
						
						View layout = getLayoutInflater().inflate(R.layout.lay_thumb1, null);
						
						LinearLayout llThumb = (LinearLayout) layout.findViewById(R.id.llThumb);
						
						ImageView imageView = (ImageView) layout.findViewById(R.id.circular_image_view);
						
						ImageView iv_image = (ImageView) layout.findViewById(R.id.iv_thumb);
						
						Option frameItem = VideoCreateActivity.this.frameItems.get(itemIndex);
						
						// Position 0 shows the no-frame drawable, and tapping it clears the frame.
						if (itemIndex == 0) imageView.setImageResource(R.drawable.no_frame);
						else {
							
							iv_image.setImageBitmap(thumbBitmap);
							
							Glide.with(instance).load(frameItem.label).fitCenter().crossFade().into(imageView);
						}
						
						// The tag is the position as a string, which the click listeners parse.
						llThumb.setTag("" + itemIndex);
						
						llThumb.setOnClickListener(frameItemClickListener);
						
						llThumb.setOnLongClickListener(frameLongClickListener);
						
						frameTiles.add(llThumb);
						
						pane.addView(layout);
						
						frameListLayout.addView(pane);
						
						frameThumbs.add((FrameLayout) imageView.getParent());
						
						// Highlights the tile at selectedFrameIndex, such as a preselected folder
						// frame.
						if (itemIndex == selectedFrameIndex) {
							
							selectedFrameTile = (FrameLayout) imageView.getParent();
							
							selectedFrameTile.setBackgroundColor(Color.parseColor("#0072BC"));
							
						}
						
					}
					
				});
			}
			return true;
		}
		
		protected void onPostExecute (Boolean done) {
			
		}
		
	}
	
	/**
	 * Builds the filter strip: the unfiltered tile first, then one thumbnail per filter delivered
	 * through response().
	 */
	private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
		
		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			// A new list, so tile positions restart from 0.
			effectTiles = new ArrayList<LinearLayout>();
			thumbsEnabled = true;
			// Tile 0 is added on the UI thread before any filtered thumbnail can arrive.
			VideoCreateActivity.this.addFirstEffectTile();
		}
		
		@Override
		protected Bitmap doInBackground (Void... params) {
			// Each filtered thumbnail is delivered to response(Bitmap)
			GPUImage.getBitmapForMultipleFilters(thumbBitmap, filterList, VideoCreateActivity.this);
			
			return null;
		}
		
		protected void onPostExecute (Bitmap params) {
			
			// The counter is reset for a later rebuild of the strip.
			filterThumbCount = 0;
		}
		
	}
	
	/**
	 * Adds tile 0, the unfiltered thumbnail, highlighted as the current choice.
	 */
	public void addFirstEffectTile () {
		
		LinearLayout pane = new LinearLayout(getApplicationContext());
		
		pane.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		pane.setGravity(Gravity.CENTER);
		int num = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
		int left = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
		pane.setPadding(left, num, left, num);
		View layout = getLayoutInflater().inflate(R.layout.lay_thumb1, null);
		LinearLayout llThumb = (LinearLayout) layout.findViewById(R.id.llThumb);
		ImageView imageView = (ImageView) layout.findViewById(R.id.circular_image_view);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setImageBitmap(thumbBitmap);
		// An Integer tag of 0, which effectClickListener reads as no filter.
		llThumb.setTag(0);
		llThumb.setOnClickListener(effectClickListener);
		
		effectTiles.add(llThumb);
		
		pane.addView(layout);
		
		effectThumbs.add((FrameLayout) imageView.getParent());
		filterListLayout.addView(pane);
		((FrameLayout) imageView.getParent()).setBackgroundColor(Color.parseColor("#0072BC"));
		
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 99 returns a track as a URI in data. Request 85 returns a folder path extra.
		if (resultCode == RESULT_OK && requestCode == 99) {
			
			this.playing = true;
			try {
				if (this.slideBitmaps.size() > 0) {
					// screenChange true makes the sequence restart from slide 0 when it ends.
					animateSlide(this.slideImageView, this.currentSlideIndex, true);
					animatedImage.clearAnimation();
					animatedImage.setVisibility(View.VISIBLE);
					// The first slide is set again as the still image.
					this.slideImageView.setImageBitmap(this.slideBitmaps.get(0));
				}
			} catch (Exception e) {}
			this.previewRunning = false;
			this.slideImageView.setVisibility(View.VISIBLE);
			this.playButton.setVisibility(View.VISIBLE);
			this.musicTrackNameView.setText(SlideshowUtils.musicTitle + "");
			this.trackDurationView.setText("Duration: " + SlideshowUtils.musicSeconds + "s");
			this.musicPanel.setVisibility(View.VISIBLE);
			this.selectMusicButton.setVisibility(View.GONE);
			MyApplication.setMusicSelected(true);
			// The URI's text form is used as the data source.
			this.musicPath = data.getData().toString();
			try {
				
				// The same player setup as playMusic: the player is left paused at 0, with the bar
				// sized to the duration in milliseconds.
				if (this.mediaPlayer == null) {
					this.mediaPlayer = new MediaPlayer();
					this.mediaPlayer.setDataSource(this.musicPath);
					this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				} else {
					this.mediaPlayer.reset();
					this.mediaPlayer.setDataSource(this.musicPath);
					this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
				this.mediaPlayer.prepare();
				this.mediaPlayer.start();
				this.musicSeekBar.setMax(this.mediaPlayer.getDuration());
				this.musicSeekBar.setProgress(0);
				this.seekPosition = 0;
				this.mediaPlayer.seekTo(0);
				this.mediaPlayer.pause();
				this.startTimeView.setText("00:00");
				try {
					this.endTimeView.setText(formatTime(this.mediaPlayer.getDuration()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			} catch (IOException e) {
				
			}
			
		} else if (resultCode == RESULT_OK && requestCode == 85) {
			// The folder's frame.png is inserted before the last frame entry.
			this.addFrame(data.getStringExtra("path") + "/frame.png");
		}
	}
	
	@Override
	public void onBackPressed () {
		// When the music list is open, back closes it with the slide-out animation instead of
		// leaving the screen.
		if (this.recycleContainer.getVisibility() == View.VISIBLE) {
			this.selectMusicButton.setBackgroundResource(0);
			
			this.recyclerView.startAnimation(this.listOutAnimation);
			return;
		}
		// Otherwise the screen closes and the app is told it has left.
		this.finish();
		MyApplication.getInstance().onScreenExit(getApplicationContext());
	}
	
	}
