/*
 * Tests the slideshow preview in VideoCreateActivity without encoding. setUp writes red, green and
 * blue 64x48 pictures as temp_00001 to temp_00003 and adds them to SlideshowUtils.selectedItems
 * before each test opens the activity. The tests cover play and pause, the seconds-per-slide bar
 * and custom dialog, music picking, filter and frame tiles, and reloading a preselected folder
 * frame. The last test checks helper rules: list parsing, extensions, time formats, the temp-file
 * filter and ffmpeg progress parsing.
 */
package dd.slideshow.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Grey that filter tile 1 gives the red picture, both on its thumbnail and on the preview.
     */
    private static final int GREY = Color.rgb(76, 76, 76);
    private TestMedia media;
    private VideoCreateActivity act;

    @Before
    public void setUp() throws Exception {
        media = TestMedia.install();
        // Built as the prefix "temp_0000" plus 1, 2 or 3 and ".jpg".
        String temp = SlideshowUtils.getExternalAppDir(RuntimeEnvironment.getApplication()) + "/temp/temp_0000";
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++)
            SlideshowUtils.selectedItems.add(TestMedia.writePicture(new File(temp + (i + 1) + ".jpg"), colors[i], 64, 48));
    }

    private void open() {
        act = Robolectric.buildActivity(VideoCreateActivity.class).setup().get();
        TestMedia.settle();
    }

    private <T extends View> T view(int id) {
        return act.findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        TestMedia.settle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Samples the centre pixel of the view's bitmap drawable.
     */
    private static int pixel(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void assertColor(int expected, ImageView v) {
        int c = pixel(v);
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) within 4 each; alpha is
        // never checked.
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(Integer.toHexString(c), expected >> shift & 255, c >> shift & 255, 4);
    }

    private static View tile(ViewGroup list, int i) {
        // Each list child wraps its tile, and the tile is the wrapper's first child.
        return ((ViewGroup) list.getChildAt(i)).getChildAt(0);
    }

    @Test
    public void playShowsTheFirstSlideAndASecondTapPauses() {
        open();
        View play = view(R.id.btnPlay);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertColor(Color.RED, view(R.id.slide_1));
        // A second tap pauses: the button comes back and the first red slide stays shown.
        play.performClick();
        TestMedia.settle();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.slide_1).getVisibility());
        assertColor(Color.RED, view(R.id.slide_1));
    }

    @Test
    public void secondsPerSlideFollowTheBarAndTheCustomDialog() {
        open();
        click(view(R.id.btnSecond));
        ((SeekBar) view(R.id.seekSlideSecs)).setProgress(35);
        assertEquals("4sec per photo", text(R.id.tvSeekTime));
        assertEquals("Total Duration: 12sec", text(R.id.tvVidDemo));
        click(view(R.id.radioButtonCustom));
        // In custom mode the total follows the custom value (6 s over three photos), not the bar,
        // so moving the bar to 0 changes only the per-photo label.
        assertEquals("Total Duration: 6sec", text(R.id.tvVidDemo));
        ((SeekBar) view(R.id.seekSlideSecs)).setProgress(0);
        assertEquals("1sec per photo", text(R.id.tvSeekTime));
        assertEquals("Total Duration: 6sec", text(R.id.tvVidDemo));
        click(view(R.id.llCustomTIme));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editText1);
        // An empty value and values outside 1–25 each show a toast and keep the dialog open.
        String[][] cases = {{"", "Please Enter Value First"}, {"0", "Please Enter Value Between 1-25"},
                {"26", "Please Enter Value Between 1-25"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            click(dialog.findViewById(R.id.btnDone));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // A valid 5 closes the dialog and gives 3 × 5 = 15 s in total.
        input.setText("5");
        click(dialog.findViewById(R.id.btnDone));
        assertFalse(dialog.isShowing());
        assertEquals("5", text(R.id.tvCustom));
        assertEquals("Total Duration: 15sec", text(R.id.tvVidDemo));
    }

    @Test
    public void aPickedTrackPlaysWithItsStartAndCanBeClosed() {
        // Of the four tracks only A.m4a and b.mp3 are listed, with A.m4a first.
        for (String n : new String[]{"b.mp3", "c.wav", "A.m4a", "d.ogg"}) media.addAudio(n, "/music/" + n, 30000);
        // Media info lets ShadowMediaPlayer prepare b.mp3 with a 30000 ms length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/b.mp3"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        open();
        click(view(R.id.selectmusic));
        RecyclerView list = view(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_title);
        assertEquals("A.m4a", first.getText().toString());
        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.VISIBLE, view(R.id.llSelctedMusic).getVisibility());
        assertEquals("b.mp3", text(R.id.tvMusicTrackName));
        assertEquals("Duration: 30s", text(R.id.tvTrackDuration));
        assertEquals("00:30", text(R.id.tvEndVideo));
        assertTrue(MyApplication.isMusicSelected());
        ((SeekBar) view(R.id.sbMusic)).setProgress(15500);
        assertEquals("00:15", text(R.id.tvStartVideo));
        // a second track for the same player, which like a device's refuses a source it already has
        shadowOf(act.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        act.onActivityResult(99, Activity.RESULT_OK, new Intent().setData(Uri.parse("/music/b.mp3")));
        // Loading the second track resets the music bar to 0.
        assertEquals(0, ((SeekBar) view(R.id.sbMusic)).getProgress());
        click(view(R.id.btnCloseMusic));
        assertEquals(View.GONE, view(R.id.llSelctedMusic).getVisibility());
        assertFalse(MyApplication.isMusicSelected());
    }

    @Test
    public void filterTilesRecolourThePreview() {
        open();
        click(view(R.id.btnFilter));
        assertEquals(View.VISIBLE, view(R.id.hsFilterList).getVisibility());
        ViewGroup list = view(R.id.llhsList);
        // Tile 0 shows the unfiltered red picture and tile 1 the grey filter.
        assertEquals(15, list.getChildCount());
        assertColor(Color.RED, tile(list, 0).findViewById(R.id.circular_image_view));
        assertColor(GREY, tile(list, 1).findViewById(R.id.circular_image_view));
        click(tile(list, 1));
        // filterIndex is the tile position minus one, so tile 1 gives 0 and tile 0 gives -1,
        // meaning no filter.
        assertEquals(0, SlideshowUtils.filterIndex);
        assertColor(GREY, view(R.id.slide_1));
        click(tile(list, 0));
        assertEquals(-1, SlideshowUtils.filterIndex);
        assertColor(Color.RED, view(R.id.slide_1));
    }

    @Test
    public void framesFromAssetsAndFoldersPlaceThePhoto() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VideoFrame/mine");
        TestMedia.writePicture(new File(dir, "frame.png"), Color.YELLOW, 40, 40);
        try (FileWriter w = new FileWriter(new File(dir, "dimen.txt"))) {
            // The assertions below read these four numbers as percentages of side s: 10 for both
            // side margins, 5 for the top and 15 for the bottom.
            w.write("10 5 10 15\n");
        }
        open();
        click(view(R.id.btnFrame));
        assertEquals(View.VISIBLE, view(R.id.hsFrameList).getVisibility());
        ViewGroup list = view(R.id.llFrameList);
        // Tile 0 is "no frame", tiles 1 to 3 are asset frames and tile 4 is the folder frame;
        // frameIndex equals the tile position.
        assertEquals(5, list.getChildCount());
        ImageView slide = view(R.id.slide_1), frame = view(R.id.slide_frame);
        View preview = view(R.id.flPreview);
        int w = preview.getWidth(), h = preview.getHeight();
        assertTrue(tile(list, 0).performLongClick());
        click(tile(list, 3));
        assertEquals(3, SlideshowUtils.frameIndex);
        assertTrue(((BitmapDrawable) frame.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeStream(act.getAssets().open("frame/frame_03.png"))));
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) slide.getLayoutParams();
        // Asset frames use 8% of the preview size; with w = 400 that gives a left margin of 32 and
        // a width of 400 − 64 = 336, and the height loses 8% above and 10% below.
        assertArrayEquals(new int[]{w * 8 / 100, h * 8 / 100, w - 2 * (w * 8 / 100), h - h * 8 / 100 - h * 10 / 100},
                new int[]{p.leftMargin, p.topMargin, p.width, p.height});
        click(tile(list, 4));
        assertEquals(4, SlideshowUtils.frameIndex);
        assertColor(Color.YELLOW, frame);
        // For the folder frame, screenWidth 480 gives s = 465, so left 46, top 23, width 465 − 92
        // = 373 and height 465 − 23 − 69 = 373.
        int s = SlideshowUtils.screenWidth - SlideshowUtils.screenWidth * 15 / 480;
        p = (FrameLayout.LayoutParams) slide.getLayoutParams();
        assertArrayEquals(new int[]{s * 10 / 100, s * 5 / 100, s - 2 * (s * 10 / 100), s - s * 5 / 100 - s * 15 / 100},
                new int[]{p.leftMargin, p.topMargin, p.width, p.height});
        click(tile(list, 0));
        assertEquals(-1, SlideshowUtils.frameIndex);
        // Tile 0 clears the frame bitmap and restores the slide to full width.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, slide.getLayoutParams().width);

        // coming back with a folder frame preselected: rendering and preview take the same item
        SlideshowUtils.preselectFrame = true;
        SlideshowUtils.preselectFramePath = dir.getAbsolutePath();
        // Only create() runs here; the preselect flags must be set first so the preselected frame
        // is picked while the activity is created.
        act = Robolectric.buildActivity(VideoCreateActivity.class).create().get();
        TestMedia.settle();
        assertEquals(act.selectedFrameIndex, SlideshowUtils.frameIndex);
        assertEquals(dir.getAbsolutePath() + "/frame.png", act.frameItems.get(SlideshowUtils.frameIndex).label);
    }

    @Test
    public void rules() throws Exception {
        open();
        // An empty token between the two spaces becomes -1.
        assertArrayEquals(new int[]{10, -1, 5}, act.parseIntList("10  5"));
        // Returns the text after the last dot; a name without a dot comes back whole, and so does
        // "a.m".
        assertEquals("mp3", VideoCreateActivity.fileExtension("a.b.mp3"));
        assertEquals("song", VideoCreateActivity.fileExtension("song"));
        assertEquals("a.m", VideoCreateActivity.fileExtension("a.m"));
        assertNull(VideoCreateActivity.fileExtension(null));
        // Minutes do not roll over into hours: 3725000 ms gives 62:05.
        assertEquals("02:05", VideoCreateActivity.formatTime(125000));
        assertEquals("62:05", VideoCreateActivity.formatTime(3725000));
        VideoCreateActivity.TempFileFilter f = new VideoCreateActivity.TempFileFilter();
        // The filter ignores case and accepts TEMP_00999.JPG, but rejects temp_01000.jpg and names
        // without the temp_ prefix.
        assertTrue(f.accept(null, "TEMP_00999.JPG"));
        assertFalse(f.accept(null, "temp_01000.jpg"));
        assertFalse(f.accept(null, "a_00001.jpg"));
        // parseProgress is private, so it is called through reflection.
        Method parse = VideoCreateActivity.class.getDeclaredMethod("parseProgress", String.class);
        parse.setAccessible(true);
        act.totalDuration = 131;
        act.progressDialog = new ProgressDialog(act);
        act.progressDialog.show();
        // time=00:01:05.50 is 65.5 s, and 65.5 / 131 gives 50; a line without a time also returns
        // 50.
        assertEquals(50, parse.invoke(act, "frame=  5 size=  1kB time=00:01:05.50 bitrate=1.0kbits/s"));
        assertEquals(50, parse.invoke(act, "Stream mapping:"));
        TestMedia.settle();
        // The dialog text is checked only after settle() has run the posted updates.
        assertEquals("Creating SlideShow..65%", shadowOf(act.progressDialog).getMessage().toString());
    }
}
