/*
 * Plays a single video file named in the starting intent. A thumbnail shows until the first play,
 * and the screen has a seek bar, elapsed and total time labels, a banner ad, and action bar items
 * to share or delete the file. One click listener toggles play and pause for both the video area
 * and the play button. Starting play posts progressUpdater, which polls the position every 500 ms
 * and moves the bar and elapsed label until the video stops. The playing flag is shared by that
 * listener, the completion listener, onResume and the seek bar, while onPause stops the polling
 * loop. videoPath must be set before the thumbnail task and setVideoPath read it.
 */
package dd.slideshow.maker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ViewVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    File folder;
    TextView videoNameText;
    int videoIndex;

    /**
     * onCreate sets this to the newest instance. It is the context for the delete dialog and for
     * the media store call that dialog makes.
     */
    public static ViewVideoActivity activeInstance;
    private AdView adView;
    VideoView videoView;
    ImageView screenImage;
    RelativeLayout videoLayout;
    ImageButton playButton;
    TextView startTimeText, endTimeText;
    SeekBar seekBar;
    String baseName;
    /**
     * onCreate reads this from the "videoPath" extra, then initViews replaces it with the
     * "videourl" extra. The later value is the one the thumbnail task, the player, sharing and
     * deletion use.
     */
    String videoPath = "";
    /**
     * True from a play tap until a pause tap or completion. It survives onPause so that onResume
     * can restart playback.
     */
    boolean playing = false;
    /**
     * Total length in milliseconds, 0 until onPrepared. The seek bar uses the same unit, so bar
     * progress is a playback position.
     */
    int duration = 0;
    Handler handler = new Handler();
    boolean thumbnailVisible = true;
    /**
     * Shared by the video area and the play button. The first tap swaps the thumbnail for the
     * video view, which stays until completion swaps them back. Each tap then starts or pauses,
     * and playing is flipped last.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (thumbnailVisible) {
                screenImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                thumbnailVisible = false;


            }
            if (!playing) {

                // Resumes from wherever the bar sits, so a drag made while paused takes effect
                // here. After completion the bar is at 0, so play restarts from the beginning.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                // The first progress tick comes half a second after start.
                handler.postDelayed(progressUpdater, 500);
                playButton.setVisibility(View.GONE);


            } else {

                videoView.pause();

                // Pausing stops the polling loop, so the bar stays where the pause left it.
                handler.removeCallbacks(progressUpdater);
                playButton.setVisibility(View.VISIBLE);
            }
            playing = !playing;

        }
    };
    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(hideRunnable);


        }
    };
    /**
     * Reschedules itself only while the video plays and the position differs from duration. For
     * example, with duration 10000 and position 4500, the bar goes to 4500, the label to "00:04",
     * and another tick follows in 500 ms.
     */
    Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (videoView.isPlaying()) {
                int progress = videoView.getCurrentPosition();

                seekBar.setProgress(progress);
                try {
                    startTimeText.setText(formatDuration(progress));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // A position exactly equal to duration resets the bar and label to the start and
                // ends the loop.
                if (progress != duration) {
                    handler.postDelayed(progressUpdater, 500);
                    return;
                } else {
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");

                }

            } else {

                // A tick that finds the video no longer playing moves the bar and label to the
                // full duration and ends the loop.
                seekBar.setProgress(duration);
                try {
                    startTimeText.setText(formatDuration(duration));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
            // Clears any further pending tick so that stopping leaves none behind.
            handler.removeCallbacks(progressUpdater);
        }
    };

    /**
     * Counts whole minutes without rolling them into hours and keeps the leftover seconds, both
     * padded to two digits: 65000 gives "01:05" and 3725000 gives "62:05".
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String formatDuration(long millis){

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );

    }

    /**
     * Ignores its string arguments and reads the videoPath field on the background thread, so it
     * must start after videoPath is set. onPostExecute applies the bitmap to the thumbnail view on
     * the UI thread. ThumbnailUtils may return null when no frame can be read.
     */
    public class ThumbnailTask extends
            AsyncTask<String, Void, Bitmap> {

        protected Bitmap createThumbnail(String... files) {
            return ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);

        }

        protected void showThumbnail(Bitmap bMap) {

            screenImage.setImageBitmap(bMap);

        }

        @Override
        protected Bitmap doInBackground(String... files) {

            return createThumbnail(files);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

    }

    /**
     * Looks up the views, attaches the seek bar and click listeners, and builds the name label
     * from the file named by the "videourl" extra.
     */
    private void initViews() {
        videoView = (VideoView) findViewById(R.id.vvScreen);
        screenImage = (ImageView) findViewById(R.id.ivScreen);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(ViewVideoActivity.this);
        startTimeText = (TextView) findViewById(R.id.tvStartVideo);
        endTimeText = (TextView) findViewById(R.id.tvEndVideo);
        startTimeText.setTypeface(SlideshowUtils.typeface);
        endTimeText.setTypeface(SlideshowUtils.typeface);
        videoLayout = (RelativeLayout) findViewById(R.id.flVideoView);
        videoLayout.setOnClickListener(playClickListener);
        playButton = (ImageButton) findViewById(R.id.btnPlayVideo);
        playButton.setOnClickListener(playClickListener);
        videoNameText = (TextView) findViewById(R.id.tvVideoNAme);
        videoPath = getIntent().getStringExtra("videourl");

        if (new File(videoPath).exists()) {
            File ff=new File(videoPath);
            baseName=ff.getName();
            // Names longer than 15 characters keep their first 15, then "..", then the extension
            // with its dot. "my_holiday_slideshow.mp4" is shown as "my_holiday_slid...mp4", and
            // baseName becomes "my_holiday_slideshow".
            String lastName = baseName.substring(baseName.lastIndexOf("."), baseName.length());
            String fName = ff.getName();

            if (fName.length() > 15) {
                fName = fName.substring(0, 15) + ".." + lastName;
            }
            baseName = baseName.substring(0, baseName.lastIndexOf("."));

            videoNameText.setText(fName);
        } else {
            // A path with no file behind it leaves the label empty.
            videoNameText.setText("");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDeleteDialog() {
        AlertDialog.Builder builder;
        // Uses the Material light alert theme where it exists and the default dialog theme before
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activeInstance, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activeInstance);
        }
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete SlideShow?");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Confirming deletes the file and removes its media store row by path whatever delete()
        // returned. It then closes this screen and opens MainActivity.
        builder.setPositiveButton("Yes,Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                File fdelete = new File(videoPath);
                fdelete.delete();
                SlideshowUtils.removeFromMediaStore(activeInstance, fdelete, "video/*");
                finish();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                MyApplication.getInstance().onScreenEvent(getApplicationContext());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                MyApplication.getInstance().onScreenEvent(getApplicationContext());


            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    private void shareVideo() {
        Intent share = new Intent(Intent.ACTION_SEND);

        // The authority is the package name plus a fixed suffix and has to match a FileProvider
        // the app declares. getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri videoUri = FileProvider.getUriForFile(ViewVideoActivity.this, getPackageName() + ".my.package.name.provider", new File(videoPath));


        share.setType("video/*");
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Lets the chosen app read the content URI without a storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share video using"));

    }

    /**
     * Pauses a running video, opens MainActivity, then lets the default back handling finish this
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (videoView != null) {

            if (videoView.isPlaying()) {
                videoView.pause();

            }
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        MyApplication.getInstance().onScreenEvent(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_view_layout);

        activeInstance = this;

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Overwrites the shared screen size with this display's size in pixels.
        SlideshowUtils.screenWidth = displaymetrics.widthPixels;
        SlideshowUtils.screenHeight = displaymetrics.heightPixels;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // Uses the "folderPath" preference, defaulting to a folder named after the app in external
        // storage. If the chosen folder is missing and cannot be made, it falls back to that
        // default.
        folder = new File(settings.getString("folderPath",
                Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name)));

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                folder = new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name));
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
        }


        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");

        // Defaults to 0 when the intent carries no index.
        videoIndex = intent.getIntExtra("index", 0);

        initViews();


        thumbnailVisible = true;
        // The thread pool lets the thumbnail load alongside other AsyncTasks instead of queuing
        // behind them.
        new ThumbnailTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
        // Preparation is asynchronous, so duration and the bar's maximum are known only once
        // onPrepared runs.
        videoView.setVideoPath(videoPath);

        seekBar.setProgress(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#606060'>My Slideshow</font>"));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        // Returning true marks the error handled, so VideoView shows no dialog of its own and the
        // completion listener does not fire.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                Toast.makeText(getApplicationContext(),
                        "Video Player Not Supproting",
                        Toast.LENGTH_SHORT).show();

                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                duration = videoView.getDuration();
                seekBar.setMax(duration);
                startTimeText.setText("00:00");
                try {
                    endTimeText.setText(formatDuration(duration));
                } catch (ParseException ignored) {
                }
            }
        });

        // Puts the screen back to its opening state: play button shown, bar and label at zero,
        // loop stopped, and the thumbnail in front of the video.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                playButton.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                startTimeText.setText("00:00");

                handler.removeCallbacks(progressUpdater);
                playing = false;

                screenImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                thumbnailVisible = true;

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_view, menu);
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {

        // suspend releases the media player. The null checks cover a destroy that happens before
        // the views were found.
        if (videoView != null) {
            videoView.suspend();
            videoView.destroyDrawingCache();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen without starting MainActivity, unlike back.
            finish();
            MyApplication.getInstance().onScreenEvent(getApplicationContext());
        } else if (item.getItemId() == R.id.action_share) {
            shareVideo();

        } else if (item.getItemId() == R.id.action_delete) {

            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress loop stops here, so a tick cannot pin the bar to the end while the video is
     * away; onResume plays on from the bar if the video was playing.
     */
    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    /**
     * Left empty so that dragging does not seek; the seek happens once, on release, in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    protected void onResume() {

        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // The play tap seeks to the bar, starts the video and the progress loop again.
        if (playing) {
            // Cleared first because the listener flips the flag: it takes the start branch, seeks
            // to the bar, restarts the loop and sets playing back to true.
            playing = false;
            playClickListener.onClick(playButton);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks to the released position and updates the elapsed label, then starts the video again if
     * it was playing. While the thumbnail is still showing, the seek applies to the hidden video,
     * and the next play tap seeks to the bar anyway.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int progress = seekBar.getProgress();

        videoView.seekTo(progress);
        try {

            startTimeText.setText(formatDuration(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (playing)
            videoView.start();

    }

}
