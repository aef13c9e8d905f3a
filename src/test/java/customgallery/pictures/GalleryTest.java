package customgallery.pictures;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import dd.slideshow.maker.DynamicListActivity;
import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;
import dd.slideshow.maker.TestMedia;
import dd.slideshow.maker.VideoCreateActivity;
import photo.editor.photoeditor.PhotoEditorActivity;
import slideshow.adapters.SlideshowGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private String b1, b2, z1;
    private ActivityController<NewImageAlbumActivity> albumScreen;

    @Before
    public void setUp() throws Exception {
        TestMedia media = TestMedia.install();
        File root = Environment.getExternalStorageDirectory();
        z1 = media.addImage(new File(root, "Pictures/Zoo"), "z1.jpg", Color.GREEN, 100);
        b1 = media.addImage(new File(root, "DCIM/Park"), "b1.jpg", Color.RED, 300);
        b2 = media.addImage(new File(root, "DCIM/Park"), "b2.jpg", Color.BLUE, 200);
    }

    private NewImageAlbumActivity gallery() {
        albumScreen = Robolectric.buildActivity(NewImageAlbumActivity.class).setup();
        return albumScreen.get();
    }

    private NewImagePhotoActivity open(NewImageAlbumActivity a, int pos) {
        ((GridView) a.findViewById(R.id.gridview)).performItemClick(null, pos, pos);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NewImagePhotoActivity.class.getName(), i.getComponent().getClassName());
        NewImagePhotoActivity p = Robolectric.buildActivity(NewImagePhotoActivity.class, i).setup().get();
        TestMedia.settle();
        return p;
    }

    private View cell(BaseAdapter adapter, int pos, int id) {
        return adapter.getView(pos, null, null).findViewById(id);
    }

    private void toggle(NewImagePhotoActivity p, int pos) {
        cell(p.imageAdapter, pos, R.id.toggleButton1).performClick();
    }

    private NewImageAlbumActivity chooseAllAndNext() {
        NewImageAlbumActivity a = gallery();
        for (int i = 1; i >= 0; i--) {
            NewImagePhotoActivity p = open(a, i);
            shadowOf(p).clickMenuItem(R.id.action_select);
            shadowOf(p).clickMenuItem(R.id.action_ok);
        }
        shadowOf(a).clickMenuItem(R.id.action_next);
        return a;
    }

    private void delete(SlideshowGridAdapter ad, int pos) {
        cell(ad, pos, R.id.btnDelete).performClick();
        Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Yes,Delete", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumGridShowsOneCellPerBucketAndOpensIt() {
        NewImageAlbumActivity a = gallery();
        assertEquals(2, a.albums.size());
        assertEquals("Park", a.albums.get(0).fileName);
        assertEquals(new File(b1).getParent(), a.albums.get(0).path);
        assertEquals("Zoo", a.albums.get(1).fileName);
        assertEquals(new File(z1).getParent(), a.albums.get(1).path);
        assertEquals("Park (2)", ((TextView) cell(a.adapter, 0, R.id.tvAlbumName)).getText().toString());
        assertEquals("Zoo (1)", ((TextView) cell(a.adapter, 1, R.id.tvAlbumName)).getText().toString());
        assertEquals(View.GONE, cell(a.adapter, 0, R.id.tvSelectedCount).getVisibility());
        assertEquals("Zoo", open(a, 1).getIntent().getStringExtra("albumName"));

        NewImagePhotoActivity empty = Robolectric.buildActivity(NewImagePhotoActivity.class,
                new Intent().putExtra("albumName", "Gone")).setup().get();
        TestMedia.settle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoImage).getVisibility());
        shadowOf(empty).clickMenuItem(R.id.action_select);
        shadowOf(empty).clickMenuItem(R.id.action_deselect);
        shadowOf(empty).clickMenuItem(R.id.action_ok);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void chosenPicturesAreBadgedAndStoredPerAlbum() {
        NewImageAlbumActivity a = gallery();
        NewImagePhotoActivity p = open(a, 0);
        assertEquals(2, p.imageAdapter.getCount());
        toggle(p, 1);
        assertEquals(1, a.albums.get(0).count);
        TextView badge = (TextView) cell(a.adapter, 0, R.id.tvSelectedCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(Arrays.asList(b2), SlideshowUtils.folderMap.get("Park"));

        p = open(a, 0);
        assertTrue(((ToggleButton) cell(p.imageAdapter, 1, R.id.toggleButton1)).isChecked());
        assertFalse(((ToggleButton) cell(p.imageAdapter, 0, R.id.toggleButton1)).isChecked());
        toggle(p, 0);
        assertEquals(2, a.albums.get(0).count);
        shadowOf(p).clickMenuItem(R.id.action_ok);
        assertTrue(p.isFinishing());
        assertEquals(Arrays.asList(b1, b2), SlideshowUtils.folderMap.get("Park"));

        p = open(a, 0);
        shadowOf(p).clickMenuItem(R.id.action_deselect);
        assertEquals(0, a.albums.get(0).count);
        assertEquals(View.GONE, cell(a.adapter, 0, R.id.tvSelectedCount).getVisibility());
        shadowOf(p).clickMenuItem(R.id.action_select);
        assertEquals(2, a.albums.get(0).count);
        assertEquals(Arrays.asList(b1, b2), p.imageAdapter.getSelectedPaths());
        shadowOf(p).clickMenuItem(R.id.action_deselect);
        shadowOf(p).clickMenuItem(R.id.action_ok);
        assertFalse(SlideshowUtils.folderMap.containsKey("Park"));
    }

    @Test
    public void nextWithNothingChosenOnlyToasts() {
        NewImageAlbumActivity a = gallery();
        shadowOf(a).clickMenuItem(R.id.action_next);
        assertEquals("Please select at least one picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void nextCopiesTheChosenPicturesInAlbumOrder() throws Exception {
        File temp = new File(SlideshowUtils.getExternalAppDir(Robolectric.buildActivity(Activity.class).get()), "temp");
        File old = new File(TestMedia.writePicture(new File(temp, "temp_00009.jpg"), Color.BLACK, 8, 8));
        NewImageAlbumActivity a = chooseAllAndNext();
        assertEquals(Arrays.asList(b1, b2, z1), SlideshowUtils.imageList);
        List<String> copies = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File copy = new File(temp, "temp_0000" + i + ".jpg");
            assertArrayEquals(Files.readAllBytes(new File(SlideshowUtils.imageList.get(i - 1)).toPath()),
                    Files.readAllBytes(copy.toPath()));
            copies.add(copy.getAbsolutePath());
        }
        assertEquals(copies, SlideshowUtils.selectedItems);
        assertFalse(old.exists());
        assertEquals(DynamicListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingAChosenPictureRemovesItEverywhere() {
        NewImageAlbumActivity a = chooseAllAndNext();
        DynamicListActivity d = Robolectric.buildActivity(DynamicListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        SlideshowGridAdapter ad = (SlideshowGridAdapter) ((GridView) d.findViewById(R.id.gridview)).getAdapter();
        assertEquals(3, ad.getCount());
        String copy = SlideshowUtils.selectedItems.get(2);
        delete(ad, 2);
        assertFalse(new File(copy).exists());
        assertEquals(2, SlideshowUtils.selectedItems.size());
        assertFalse(SlideshowUtils.selectedItems.contains(copy));
        assertEquals(new ArrayList<Object>(SlideshowUtils.selectedItems), ad.getItems());
        assertEquals(Arrays.asList(b1, b2), SlideshowUtils.imageList);
        assertTrue(SlideshowUtils.folderMap.get("Zoo").isEmpty());
        assertEquals(Arrays.asList(b1, b2), SlideshowUtils.folderMap.get("Park"));
        assertEquals(2, a.albums.get(0).count);
        assertEquals(0, a.albums.get(1).count);
        delete(ad, 0);
        albumScreen.pause().resume();
        TextView badge = (TextView) cell(a.adapter, 0, R.id.tvSelectedCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        assertEquals(View.GONE, cell(a.adapter, 1, R.id.tvSelectedCount).getVisibility());
    }

    @Test
    public void editRefreshAndNextFromTheChosenGrid() {
        NewImageAlbumActivity a = chooseAllAndNext();
        DynamicListActivity d = Robolectric.buildActivity(DynamicListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        SlideshowGridAdapter ad = (SlideshowGridAdapter) ((GridView) d.findViewById(R.id.gridview)).getAdapter();
        cell(ad, 1, R.id.btnEdit).performClick();
        Intent edit = shadowOf(d).getNextStartedActivity();
        assertEquals(99, shadowOf(d).getNextStartedActivityForResult().requestCode);
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(SlideshowUtils.selectedItems.get(1), edit.getStringExtra("path"));
        assertEquals(1, SlideshowUtils.editedPosition);
        int[] changes = {0};
        ad.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        shadowOf(d).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals(0, changes[0]);
        shadowOf(d).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertEquals(1, changes[0]);

        shadowOf(d).clickMenuItem(R.id.action_next);
        assertEquals(VideoCreateActivity.class.getName(),
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        for (int i = 2; i >= 0; i--) delete(ad, i);
        shadowOf(d).clickMenuItem(R.id.action_next);
        assertEquals("Please select at least one picture", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
