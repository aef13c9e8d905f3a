/*
 * Drives PhotoEditorActivity under Robolectric on a 64x48 JPEG whose quadrants are red, green,
 * blue and yellow. It checks the filter, background, crop and rotate panels through view clicks
 * and the Apply menu item. setUp installs TestMedia, writes the picture into the app's temp folder
 * and opens the editor on its path. click and apply settle after each action, so background work
 * and main-thread posts finish before the checks. Results are read from the static
 * ImageState.sourceBitmap and from the bitmap shown in ivImage.
 */
package photo.editor.photoeditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;
import dd.slideshow.maker.TestMedia;
import filters.FilterFifteen;
import filters.FilterOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    /**
     * The editor loads the picture as 320x240 (see the first corners check). Each quadrant then
     * spans 160x120, well clear of the corner samples.
     */
    static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;
    File file;
    PhotoEditorActivity a;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        file = new File(SlideshowUtils.getExternalAppDir(RuntimeEnvironment.getApplication()) + "/temp/p.jpg");
        file.getParentFile().mkdirs();
        // 64x48, one colour per quadrant
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        int[] colors = {TL, TR, BL, BR};
        Paint p = new Paint();
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            // i % 2 picks the column (x 0 or 32) and i / 2 the row (y 0 or 24). For example, i = 3
            // fills (32,24)-(64,48) yellow, the bottom-right quadrant.
            c.drawRect(i % 2 * 32, i / 2 * 24, i % 2 * 32 + 32, i / 2 * 24 + 24, p);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // setup runs create, start and resume; settle then waits for the picture to load.
        a = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent().putExtra("path", file.getPath())).setup().get();
        TestMedia.settle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        TestMedia.settle();
    }

    private void apply() {
        // Stands in for the user pressing the Apply action in the toolbar.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_apply));
        TestMedia.settle();
    }

    private boolean visible(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * Each RGB channel may drift by up to 39 and alpha is ignored, which absorbs JPEG and scaling
     * error. For example, expected FFFF0000 accepts F0100A (differences 15, 16, 10).
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** Asserts the size and the colours at the four corners. */
    private static void corners(Bitmap b, int w, int h, int tl, int tr, int bl, int br) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        // Samples sit 2 px in from each edge; for 320x240 these are (2,2), (317,2), (2,237) and
        // (317,237).
        int[] got = {b.getPixel(2, 2), b.getPixel(w - 3, 2), b.getPixel(2, h - 3), b.getPixel(w - 3, h - 3)};
        int[] want = {tl, tr, bl, br};
        for (int i = 0; i < 4; i++)
            assertTrue("corner " + i + ": " + Integer.toHexString(got[i]), near(want[i], got[i]));
    }

    @Test
    public void filterPreviewsAndApplyCommits() {
        Bitmap source = ImageState.sourceBitmap;
        ImageView image = a.findViewById(R.id.ivImage);
        click(R.id.btnFilter);
        assertTrue(visible(R.id.horizontalScrollView1));
        assertEquals(15, a.filterThumbLayouts.size());
        assertEquals(15, ((LinearLayout) a.findViewById(R.id.llFilterThumbs)).getChildCount());
        click(R.id.btnFilter);
        // After a second press of Filter, the last thumbnail's circular image must still be a
        // child of the frame held at index 14 of thumbFrames.
        assertSame(a.thumbFrames.get(14), a.filterThumbLayouts.get(14).findViewById(R.id.circular_image_view).getParent());
        a.filterThumbLayouts.get(14).performClick();
        // A tapped filter must preview exactly what that filter class produces from the unchanged
        // source.
        assertEquals(new FilterFifteen(a).apply(source).getPixel(2, 2), shown(image).getPixel(2, 2));
        a.filterThumbLayouts.get(1).performClick();
        int grey = shown(image).getPixel(2, 2);
        assertEquals(new FilterOne(a).apply(source).getPixel(2, 2), grey);
        // Index 1 is FilterOne. Its preview of the red corner must have equal red and blue, which
        // the test takes as grey.
        assertEquals(Color.red(grey), Color.blue(grey));
        // Previewing must not replace sourceBitmap; only Apply commits.
        assertSame(source, ImageState.sourceBitmap);
        apply();
        assertFalse(visible(R.id.horizontalScrollView1));
        assertEquals(grey, ImageState.sourceBitmap.getPixel(2, 2));
        assertEquals(grey, shown(image).getPixel(2, 2));
    }

    @Test
    public void backgroundTilesAnEffectAndNoBackgroundRemovesIt() throws Exception {
        click(R.id.btnBackg);
        LinearLayout thumbs = a.findViewById(R.id.llBgThumbs);
        String[] effects = a.getAssets().list("effects");
        // One "no background" entry plus one thumbnail per file in assets/effects. Child i for i
        // >= 1 shows effects[i-1].
        assertEquals(1 + effects.length, thumbs.getChildCount());
        View frame = a.findViewById(R.id.flImage);
        thumbs.getChildAt(2).performClick();
        Bitmap bg = ((BitmapDrawable) frame.getBackground()).getBitmap();
        Bitmap pattern = BitmapFactory.decodeStream(a.getAssets().open("effects/" + effects[1]));
        // The point lies in the second tile column and third tile row at offset (3,1). With a
        // 100x80 pattern, for example, (103,161) must match pattern pixel (3,1), which shows the
        // background is tiled from (0,0).
        int x = pattern.getWidth() + 3, y = 2 * pattern.getHeight() + 1;
        assertEquals(ImageState.previewWidth, bg.getWidth());
        assertEquals(pattern.getPixel(3, 1), bg.getPixel(x, y));
        thumbs.getChildAt(0).performClick();
        assertNull(frame.getBackground());
        // Back closes the panel but keeps the chosen background and leaves the editor open.
        thumbs.getChildAt(1).performClick();
        a.onBackPressed();
        assertFalse(visible(R.id.horizontalScrollViewBg));
        assertNotNull(frame.getBackground());
        assertFalse(a.isFinishing());
        click(R.id.btnBackg);
        assertEquals(1 + effects.length, thumbs.getChildCount());
        // reopened while the cancelled load's thumbnails still wait for the main thread
        a.onBackPressed();
        a.findViewById(R.id.btnBackg).performClick();
        // Sleeping without idling lets the cancelled load finish while its posts still wait. The
        // reopen after the next back must not add those late thumbnails on top of the new set.
        Thread.sleep(500);
        a.onBackPressed();
        click(R.id.btnBackg);
        assertEquals(1 + effects.length, thumbs.getChildCount());
    }

    @Test
    public void cropRatioFixesTheAspectAndApplyTakesTheCrop() {
        click(R.id.btnCrop);
        assertTrue(visible(R.id.llCropThumbs));
        assertTrue(visible(R.id.CropImageView));
        click(R.id.flCrop1);
        // The chosen ratio's selector turns blue and the others stay white.
        assertEquals(0xFF0072BC, ((ColorDrawable) a.findViewById(R.id.selector_flCrop1).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.selector_flCrop0).getBackground()).getColor());
        apply();
        Bitmap b = ImageState.sourceBitmap;
        assertFalse(visible(R.id.llCropThumbs));
        assertFalse(visible(R.id.CropImageView));
        assertEquals(b.getWidth(), shown(a.findViewById(R.id.ivImage)).getWidth());
        // The flCrop1 ratio yields a square up to 1 px of rounding. Its height must stay within
        // the 240 px source and above 100.
        assertTrue(b.getWidth() + "x" + b.getHeight(), Math.abs(b.getWidth() - b.getHeight()) <= 1);
        assertTrue(b.getHeight() <= 240 && b.getHeight() > 100);
    }

    @Test
    public void rotateAndFlipMoveTheCornersAndApplyCommits() {
        corners(ImageState.sourceBitmap, 320, 240, TL, TR, BL, BR);
        click(R.id.btnRotate);
        assertTrue(visible(R.id.llRotates));
        click(R.id.btnRight);
        // A right turn swaps the size to 240x320. The original left column, TL above BL, becomes
        // the top row as BL then TL.
        corners(ImageState.sourceBitmap, 240, 320, BL, TL, BR, TR);
        click(R.id.btnLeft);
        click(R.id.btnLeft);
        // Two left turns after one right equal one left turn from the original.
        corners(ImageState.sourceBitmap, 240, 320, TR, BR, TL, BL);
        click(R.id.btnFlipHoriz);
        // Each rotate and flip changes sourceBitmap at once, before Apply; the mirror swaps left
        // and right.
        corners(ImageState.sourceBitmap, 240, 320, BR, TR, BL, TL);
        click(R.id.btnFlipVert);
        corners(ImageState.sourceBitmap, 240, 320, BL, TL, BR, TR);
        apply();
        assertFalse(visible(R.id.llRotates));
        corners(ImageState.sourceBitmap, 240, 320, BL, TL, BR, TR);
        corners(shown(a.findViewById(R.id.ivImage)), 240, 320, BL, TL, BR, TR);
    }

    @Test
    public void applyWithNoPanelSavesTheFrameAsPng() throws Exception {
        click(R.id.btnRotate);
        click(R.id.btnRight);
        apply();
        apply();
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The first four bytes are the PNG signature, so the second Apply rewrote the JPEG as PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        // The saved image is the whole preview frame, previewWidth wide, not just the picture.
        assertEquals(ImageState.previewWidth, w);
        // the rotated picture is centred in the frame: its top-left quadrant is now blue
        assertTrue(near(BL, saved.getPixel(w / 2 - 10, h / 2 - 10)));
        assertTrue(near(TL, saved.getPixel(w / 2 + 10, h / 2 - 10)));
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesAPanelFirstThenTheEditorWithoutSaving() throws Exception {
        byte[] before = Files.readAllBytes(file.toPath());
        Bitmap source = ImageState.sourceBitmap;
        click(R.id.btnFilter);
        a.filterThumbLayouts.get(1).performClick();
        a.onBackPressed();
        assertFalse(visible(R.id.horizontalScrollView1));
        assertFalse(a.isFinishing());
        // Back from the filter panel restores the very source bitmap object to the view.
        assertSame(source, shown(a.findViewById(R.id.ivImage)));
        click(R.id.btnRotate);
        click(R.id.btnRight);
        a.onBackPressed();
        // Back also undoes an unapplied rotation, even though rotating had already replaced
        // sourceBitmap.
        corners(ImageState.sourceBitmap, 320, 240, TL, TR, BL, BR);
        corners(shown(a.findViewById(R.id.ivImage)), 320, 240, TL, TR, BL, BR);
        click(R.id.btnFilter);
        assertEquals(15, a.filterThumbLayouts.size());
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving with back sets no OK result and leaves the file's bytes untouched. The Up button
        // in the second editor behaves the same.
        assertNotEquals(-1, shadowOf(a).getResultCode());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));

        PhotoEditorActivity home = Robolectric.buildActivity(PhotoEditorActivity.class,
                new Intent().putExtra("path", file.getPath())).setup().get();
        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(home.isFinishing());
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sampleSizeAndSquareFit() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 3000;
        o.outHeight = 4000;
        // Expected factors for a 1080x1820 request: 3000x4000 gives 2, 8000x8000 gives 4, and
        // 1000x8000, already narrower than 1080, gives 1.
        assertEquals(2, a.calculateInSampleSize(o, 1080, 1820));
        o.outWidth = o.outHeight = 8000;
        assertEquals(4, a.calculateInSampleSize(o, 1080, 1820));
        o.outWidth = 1000;
        assertEquals(1, a.calculateInSampleSize(o, 1080, 1820));
        ImageState.previewWidth = 1080;
        Bitmap wide = a.fitToSquare(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
        // The longer side is scaled to previewWidth with the aspect kept. 2000x1000 gives
        // 1080x540, and 100x200 is enlarged to 540x1080.
        assertEquals("1080x540", wide.getWidth() + "x" + wide.getHeight());
        Bitmap tall = a.fitToSquare(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        assertEquals("540x1080", tall.getWidth() + "x" + tall.getHeight());
    }
}
