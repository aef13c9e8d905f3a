/*
 * Tests MainActivity and MainFragment against a test media store installed by TestMedia. video()
 * writes small files into the SlideshowMaker folder with chosen modification times and registers
 * them with SlideshowUtils.addToMediaStore, so a test controls both which videos exist and their
 * order. The tests cover the video grid (ordering, play, delete, share), the first-run tip, drawer
 * rows, and the exit and rate dialog driven by the rateCount and neverRate preferences. The
 * duration formatters in SlideshowUtils are checked at the end.
 */
package dd.slideshow.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import customgallery.pictures.NewImageAlbumActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private TestMedia media;
    private File dir;

    @Before
    public void setUp() {
        media = TestMedia.install();
        // Videos shown in the grid are read from this folder.
        dir = new File(Environment.getExternalStorageDirectory(), "SlideshowMaker");
        dir.mkdirs();
    }

    private File video(String name, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Sixteen placeholder bytes are enough: the tests check file listing and deletion, not
            // playback.
            out.write(new byte[16]);
        }
        // The modification time decides the grid order, so each call passes a distinct value.
        f.setLastModified(modified);
        SlideshowUtils.addToMediaStore(RuntimeEnvironment.getApplication(), f, "video/*");
        return f;
    }

    private MainActivity open() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestMedia.settle();
        return a;
    }

    private GridView grid(MainActivity a) {
        GridView g = a.findViewById(R.id.gridView1);
        // populateItems builds the child views so getChildAt can return cells for clicks.
        shadowOf(g).populateItems();
        return g;
    }

    private String startedClass(MainActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private Dialog exit(MainActivity a) {
        // A back press either finishes the activity, and the helper returns null, or leaves it
        // open with a dialog, which is returned.
        a.onBackPressed();
        return a.isFinishing() ? null : ShadowDialog.getLatestDialog();
    }

    @Test
    public void gridListsVideosNewestFirstAndTapOpensThePlayer() throws IOException {
        File old = video("old.mp4", 1_000_000L);
        File mid = video("mid.mp4", 2_000_000L);
        File news = video("new.mp4", 3_000_000L);
        // The .txt file is newest, yet the count of 3 below shows it is left out of the grid.
        video("note.txt", 4_000_000L);
        MainActivity a = open();
        GridView g = grid(a);
        assertEquals(3, g.getAdapter().getCount());
        assertEquals(news.getPath(), ((MainFragment.VideoItem) g.getAdapter().getItem(0)).path);
        assertEquals(mid.getPath(), ((MainFragment.VideoItem) g.getAdapter().getItem(1)).path);
        assertEquals(old.getPath(), ((MainFragment.VideoItem) g.getAdapter().getItem(2)).path);
        MainFragment.VideoItem first = (MainFragment.VideoItem) g.getAdapter().getItem(0);
        // The comparator reports 0 for an item compared with itself.
        assertEquals(0, MainFragment.instance.new NewestFirstComparator().compare(first, first));

        // the fragment's view is built again, as on coming back from the back stack
        a.getSupportFragmentManager().beginTransaction().detach(MainFragment.instance).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(MainFragment.instance).commitNow();
        TestMedia.settle();
        g = grid(a);
        assertEquals(3, g.getAdapter().getCount());

        // Position 1 in newest-first order is mid.mp4; the intent also carries fromList and the
        // index, and MainActivity finishes.
        g.performItemClick(g.getChildAt(1), 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(mid.getPath(), i.getStringExtra("videourl"));
        assertTrue(i.getBooleanExtra("fromList", false));
        assertEquals(1, i.getIntExtra("index", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteButtonRemovesFileMediaRowAndCell() throws IOException {
        File old = video("old.mp4", 1_000_000L);
        File news = video("new.mp4", 2_000_000L);
        MainActivity a = open();
        GridView g = grid(a);
        // Cell 1 is old.mp4, since the grid shows newest first.
        g.getChildAt(1).findViewById(R.id.ivDelete).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertTrue(news.exists());
        // Only new.mp4's row is left in the media store, stored as its absolute path.
        assertEquals(1, media.videos.size());
        assertEquals(news.getAbsolutePath(), media.videos.get(0)[0]);
        assertEquals(1, g.getAdapter().getCount());
        assertEquals(news.getPath(), ((MainFragment.VideoItem) g.getAdapter().getItem(0)).path);
    }

    @Test
    public void shareButtonSendsAContentUriToAChooser() throws IOException {
        video("old.mp4", 1_000_000L);
        File news = video("new.mp4", 2_000_000L);
        MainActivity a = open();
        // Cell 0 is the newest video, new.mp4.
        grid(a).getChildAt(0).findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        // The receiving app is given read access to the content URI through the grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("dd.slideshow.maker.my.package.name.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + news.getName()));
    }

    @Test
    public void firstRunTipShowsAfterOneSecondOnlyOnce() {
        open();
        // No tip at 700 ms but one at 1100 ms, so the tip is posted between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create a new Project!", shadowOf(tip).getTitle().toString());
        assertEquals("GOT IT", tip.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.isShowing());

        // A second MainActivity shows no new tip within 2 s; the latest dialog is still the first
        // one.
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(tip, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerRowsAndPlusButtonStartAProjectOrExit() {
        MainActivity a = open();
        RecyclerView list = a.findViewById(R.id.drawer_list);
        // Drawer row 1 and the plus button both start NewImageAlbumActivity; row 2 opens the rate
        // and exit dialog without finishing.
        View row1 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("New Slideshow", ((TextView) row1.findViewById(R.id.rowText)).getText().toString());
        row1.performClick();
        assertEquals(NewImageAlbumActivity.class.getName(), startedClass(a));
        a.findViewById(R.id.fab_image_button).performClick();
        assertEquals(NewImageAlbumActivity.class.getName(), startedClass(a));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rlRate) != null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void backOnFreshInstallPromptsAndItsExitFinishes() {
        // With no rateCount stored, the first back press shows the dialog instead of finishing.
        MainActivity a = open();
        Dialog d = exit(a);
        assertTrue(d.isShowing());
        assertFalse(a.isFinishing());
        d.findViewById(R.id.rlExit).performClick();
        assertTrue(a.isFinishing());
        assertFalse(d.isShowing());
    }

    @Test
    public void ratePromptAlternatesUntilRated() {
        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each back press raises rateCount by one: 1 finishes with no prompt and stores 2; 2
        // prompts; after rating, 3 and 4 both finish with no prompt and leave 5, so neverRate
        // stops the prompt that count 4 would have shown.
        prefs.edit().putInt("rateCount", 1).commit();
        assertNull(exit(open()));
        assertEquals(2, prefs.getInt("rateCount", 0));

        MainActivity a = open();
        Dialog d = exit(a);
        d.findViewById(R.id.rlRate).performClick();
        // The rate row opens an ACTION_VIEW intent, sets neverRate and dismisses the dialog.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean("neverRate", false));
        assertFalse(d.isShowing());

        assertNull(exit(open()));
        assertNull(exit(open()));
        assertEquals(5, prefs.getInt("rateCount", 0));
    }

    @Test
    public void durationFormats() {
        // formatDuration gives mm:ss under an hour and h:mm:ss above; formatDurationText drops
        // zero parts, so 3605000 ms (1 h 0 m 5 s) gives "1h5sec".
        assertEquals("01:05", SlideshowUtils.formatDuration(65000));
        assertEquals("1:02:05", SlideshowUtils.formatDuration(3725000));
        assertEquals("1h2m5sec", SlideshowUtils.formatDurationText(3725000));
        assertEquals("1h5sec", SlideshowUtils.formatDurationText(3605000));
        assertEquals("5sec", SlideshowUtils.formatDurationText(5000));
    }
}
