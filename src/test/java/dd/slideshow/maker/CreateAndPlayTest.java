/*
 * Robolectric tests that build slideshows with real ffmpeg runs and then drive the video player
 * screen. open() writes JPEG pictures into the app's temp folder, registers them in
 * SlideshowUtils.selectedItems and only then starts VideoCreateActivity. create() clicks the
 * create menu item, polls the main looper until encoding ends, and keeps the first rendered frame
 * in the rendered field for pixel checks. probe() and duration() read stream types and length back
 * from ffprobe. player() copies a generated clip into the SlideshowMaker folder and opens
 * ViewVideoActivity on it for the play, share and delete tests, so ffmpeg and ffprobe must be on
 * the PATH.
 */
package dd.slideshow.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CreateAndPlayTest {
    /**
     * Generated once and shared by all tests in the JVM; player() makes it again only if the temp
     * file has gone.
     */
    private static File clip;
    private TestMedia media;
    /**
     * Frame decoded while create() polls; it stays null until the encoder has written
     * temp1/temp_00001.jpg.
     */
    private Bitmap rendered;
    /**
     * Kept so a test can drive the player's lifecycle with pause() and resume().
     */
    private ActivityController<ViewVideoActivity> playerScreen;

    @Before
    public void setUp() {
        media = TestMedia.install();
    }

    /**
     * Merging stderr into stdout means one stream drains all output before waitFor; a nonzero exit
     * fails the test with that output as the message.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static String probe(File f) throws Exception {
        // With default=nw=1, ffprobe prints bare lines such as codec_type=video and
        // duration=6.000000, with no section wrappers.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "default=nw=1", f.getPath());
    }

    private static double duration(String info) {
        // Takes the first match, so "duration=6.040000" gives 6.04; without a match the assertion
        // fails and shows the whole probe output.
        Matcher m = Pattern.compile("duration=([\\d.]+)").matcher(info);
        assertTrue(info, m.find());
        return Double.parseDouble(m.group(1));
    }

    private static void assertNear(int expected, int pixel) {
        // Sums absolute red, green and blue differences and ignores alpha; for white against
        // 0xFFF0F0F0 that is 15+15+15 = 45, under the limit of 60, which allows for JPEG drift.
        int d = Math.abs(Color.red(expected) - Color.red(pixel)) + Math.abs(Color.green(expected) - Color.green(pixel))
                + Math.abs(Color.blue(expected) - Color.blue(pixel));
        assertTrue(Integer.toHexString(pixel), d < 60);
    }

    private VideoCreateActivity open() throws Exception {
        // temp_00000.jpg is written green but never added to selectedItems; only files 1 and 2
        // (red, blue) are selected.
        File temp = new File(SlideshowUtils.getExternalAppDir(RuntimeEnvironment.getApplication()) + "/temp");
        TestMedia.writePicture(new File(temp, "temp_00000.jpg"), Color.GREEN, 80, 40);
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++)
            SlideshowUtils.selectedItems.add(TestMedia.writePicture(
                    new File(temp, String.format("temp_%05d.jpg", i + 1)), colors[i], 80, 40));
        // setup() runs create, start and resume; settle() then lets work posted during startup
        // finish.
        VideoCreateActivity a = Robolectric.buildActivity(VideoCreateActivity.class).setup().get();
        TestMedia.settle();
        return a;
    }

    /** Creates the slideshow and waits for the encoding to end, never letting finishRunnable run. */
    private File create(VideoCreateActivity a) throws Exception {
        shadowOf(a).clickMenuItem(R.id.action_create);
        File appDir = new File(SlideshowUtils.getExternalAppDir(a));
        // Polls for at most 1200 × 100 ms = 120 s; the loop goes on while there is no output path
        // yet or the app directory still exists.
        for (int i = 0; i < 1200 && (a.outputVideoPath.isEmpty() || appDir.exists()); i++) {
            Thread.sleep(100);
            // The frame is read only after outputVideoPath is set and before the directory is
            // deleted; decodeFile gives null until the file exists, so it is retried.
            if (rendered == null && !a.outputVideoPath.isEmpty())
                rendered = BitmapFactory.decodeFile(appDir + "/temp1/temp_00001.jpg");
            // The test runs on the main looper, so posted progress and completion callbacks run
            // only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        a.handler.removeCallbacks(a.finishRunnable);
        // Fails if the loop hit its time limit before the working directory was removed.
        assertFalse(appDir.exists());
        File mp4 = new File(a.outputVideoPath);
        // The video lands in SlideshowMaker on external storage, named video_ followed by digits
        // and underscores.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SlideshowMaker"), mp4.getParentFile());
        assertTrue(mp4.getName().matches("video_[\\d_]+\\.mp4"));
        // The rendered frame is a square whose side is the activity's screenWidth, with a white
        // corner pixel around the picture.
        int w = a.screenWidth;
        assertEquals(w, rendered.getWidth());
        assertEquals(w, rendered.getHeight());
        assertNear(Color.WHITE, rendered.getPixel(2, 2));
        return mp4;
    }

    @Test
    public void createWithoutMusicEncodesEachPictureForTheBarsSeconds() throws Exception {
        VideoCreateActivity a = open();
        a.findViewById(R.id.btnSecond).performClick();
        ((SeekBar) a.findViewById(R.id.seekSlideSecs)).setProgress(20);
        File mp4 = create(a);
        assertNear(Color.RED, rendered.getPixel(a.screenWidth / 2, a.screenWidth / 2));
        String info = probe(mp4);
        assertTrue(info, info.contains("codec_type=video"));
        assertFalse(info, info.contains("codec_type=audio"));
        assertEquals(6.0, duration(info), 0.3);
        // The finished video has to be the first row in the test media store.
        assertEquals(mp4.getPath(), media.videos.get(0)[0]);
    }

    @Test
    public void createWithMusicFilterAndCustomSecondsAddsAudioAndFiltersFrames() throws Exception {
        // A 5 s sine tone encoded as mp3 by ffmpeg; it is registered with TestMedia so the picker
        // lists it, and with ShadowMediaPlayer so the player can prepare it at 5000 ms.
        File track = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        track.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=5", "-c:a", "libmp3lame", track.getPath());
        media.addAudio("tone.mp3", track.getPath(), 5000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoCreateActivity a = open();
        a.findViewById(R.id.btnFilter).performClick();
        TestMedia.settle();
        // Tile 1 is the filter that the last assertion expects to turn the red picture into grey
        // 76,76,76.
        a.effectTiles.get(1).performClick();
        a.findViewById(R.id.selectmusic).performClick();
        // Idles for a second so the music list can load before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("tone.mp3", ((TextView) a.findViewById(R.id.tvMusicTrackName)).getText().toString());
        a.findViewById(R.id.btnSecond).performClick();
        a.findViewById(R.id.radioButtonCustom).performClick();
        a.findViewById(R.id.llCustomTIme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText("1");
        dialog.findViewById(R.id.btnDone).performClick();
        String info = probe(create(a));
        assertTrue(info, info.contains("codec_type=video") && info.contains("codec_type=audio"));
        assertEquals(2.0, duration(info), 0.3);
        assertNear(Color.rgb(76, 76, 76), rendered.getPixel(a.screenWidth / 2, a.screenWidth / 2));
    }

    private ViewVideoActivity player(String name) throws Exception {
        // A 2 s red 64x64 mpeg4 clip made by ffmpeg's lavfi colour source.
        if (clip == null || !clip.exists()) {
            clip = File.createTempFile("clip", ".mp4");
            clip.deleteOnExit();
            run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=red:s=64x64:d=2", "-c:v", "mpeg4", clip.getPath());
        }
        File f = new File(Environment.getExternalStorageDirectory(), "SlideshowMaker/" + name);
        f.getParentFile().mkdirs();
        Files.copy(clip.toPath(), f.toPath());
        playerScreen = Robolectric.buildActivity(ViewVideoActivity.class,
                new Intent().putExtra("videourl", f.getPath())).setup();
        return playerScreen.get();
    }

    private static String text(ViewVideoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseAndSeek() throws Exception {
        ViewVideoActivity a = player("x.mp4");
        assertEquals("x.mp4", text(a, R.id.tvVideoNAme));
        ShadowVideoView video = shadowOf(a.videoView);
        assertEquals(a.videoPath, video.getVideoPath());
        // ShadowVideoView decodes nothing, so the duration is set by hand and the prepared
        // callback is called directly with a null player.
        video.setDuration(2000);
        video.getOnPreparedListener().onPrepared(null);
        View play = a.findViewById(R.id.btnPlayVideo);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, a.videoView.getVisibility());
        assertTrue(a.videoView.isPlaying());
        // Tapping the video frame pauses playback and brings back the play button.
        a.findViewById(R.id.flVideoView).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(a.videoView.isPlaying());
        SeekBar bar = a.findViewById(R.id.sbVideo);
        bar.setProgress(1000);
        // setProgress does not fire the touch callbacks, so onStopTrackingTouch is called by hand
        // to seek to 1000 ms, which reads "00:01".
        a.onStopTrackingTouch(bar);
        assertEquals(1000, a.videoView.getCurrentPosition());
        assertEquals("00:01", text(a, R.id.tvStartVideo));

        // sent to the background while playing: the video stops with its surface, then comes back
        play.performClick();
        playerScreen.pause();
        // Pausing the view here mimics playback stopping along with the surface.
        a.videoView.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second in the background the bar has not moved from the paused position.
        assertEquals(1000, bar.getProgress());
        playerScreen.resume();
        assertTrue(a.videoView.isPlaying());
        assertEquals(1000, a.videoView.getCurrentPosition());
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        ViewVideoActivity a = player("video_12_05_2024_10_11_12.mp4");
        // A long name is cut to its first 15 characters plus "..." and the extension:
        // "video_12_05_202" + "..." + "mp4".
        assertEquals("video_12_05_202...mp4", text(a, R.id.tvVideoNAme));
        shadowOf(a).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The shared URI is a content URI from the app's FileProvider authority rather than a file
        // path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("dd.slideshow.maker.my.package.name.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/SlideshowMaker/video_12_05_2024_10_11_12.mp4"));
    }

    @Test
    public void deleteRemovesTheFileAndItsRowAndOpensTheMainScreen() throws Exception {
        ViewVideoActivity a = player("x.mp4");
        File f = new File(a.videoPath);
        // Adds a media-store row for the file so the test can check that deleting removes it.
        media.videos.add(new Object[]{f.getPath(), "video/*"});
        shadowOf(a).clickMenuItem(R.id.action_delete);
        Button yes = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Yes,Delete", yes.getText().toString());
        yes.performClick();
        // Runs the posted work from the dialog click so the deletion, finish and next activity can
        // be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.exists());
        assertTrue(media.videos.isEmpty());
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
