/*
 * Serves the app's MediaStore reads, inserts and deletes from three in-memory row lists (images,
 * audio, video), so screens that browse media can run in tests. install clears FileProvider's
 * cached roots and the app's static selection state, then registers a new instance. Tests fill the
 * lists through addImage and addAudio, or the app inserts rows. Each call picks its list and
 * column names from the URI path, and every row is an Object array laid out in that column order.
 * settle lets background loads finish before a test asserts.
 */
package dd.slideshow.maker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper. Robolectric has no media provider: this one answers the app's MediaStore queries
 * from rows a test gives (column 1 of the unprojected image rows is the file's path, as on a
 * device). It also writes real pictures and waits for background work.
 */
public class TestMedia extends ContentProvider {
    /**
     * These arrays fix the slot order of every stored row, so image slot 1 holds the path and
     * audio slot 2 the duration.
     */
    static final String[] IMAGE_COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
    static final String[] AUDIO_COLUMNS = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE};
    static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE};

    final List<Object[]> images = new ArrayList<>();
    final List<Object[]> audio = new ArrayList<>();
    final List<Object[]> videos = new ArrayList<>();

    /** Registers a fresh provider for the "media" authority and resets the app's shared state. */
    public static TestMedia install() {
        try {
            // FileProvider keeps the first test's storage roots for the whole run.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails install at once instead of leaving the old roots
            // cached.
            throw new RuntimeException(e);
        }
        // These app statics can carry over between tests in one run. Each test therefore starts
        // with empty folder, image and selection lists, no filter or frame chosen (-1) and no
        // music selected.
        SlideshowUtils.folderMap.clear();
        SlideshowUtils.imageList.clear();
        SlideshowUtils.selectedItems.clear();
        SlideshowUtils.filterIndex = -1;
        SlideshowUtils.frameIndex = -1;
        SlideshowUtils.preselectFrame = false;
        MyApplication.setMusicSelected(false);
        return Robolectric.setupContentProvider(TestMedia.class, "media");
    }

    /** Writes a w x h JPEG of one colour into dir and lists it in bucket dir's name. */
    public String addImage(File dir, String name, int color, long dateTaken) throws IOException {
        // The picture is always 64x48. The id is 1-based from the list size, so a first image
        // a.jpg in /x/Camera becomes {1, /x/Camera/a.jpg, Camera, dateTaken}.
        String path = writePicture(new File(dir, name), color, 64, 48);
        images.add(new Object[]{images.size() + 1, path, dir.getName(), dateTaken});
        return path;
    }

    public void addAudio(String name, String path, long durationMs) {
        audio.add(new Object[]{name, path, durationMs, name});
    }

    public static String writePicture(File file, int color, int w, int h) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so colours read back may differ slightly from
            // color.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Lets background tasks finish and runs what they post to the main thread. */
    public static void settle() {
        // Thirty rounds of 30 ms give background threads about 0.9 s. Each idle runs what is
        // posted to the main looper so far, so work posted in turn is picked up in a later round.
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private List<Object[]> table(Uri uri) {
        String path = uri.getPath();
        // Any path without /images/ or /audio/ falls to the video list; columns must test in the
        // same order.
        return path.contains("/images/") ? images : path.contains("/audio/") ? audio : videos;
    }

    private String[] columns(Uri uri) {
        String path = uri.getPath();
        return path.contains("/images/") ? IMAGE_COLUMNS : path.contains("/audio/") ? AUDIO_COLUMNS : VIDEO_COLUMNS;
    }

    /** The rows that match a "column = ?" selection, or all rows without one. */
    private List<Object[]> matching(Uri uri, String selection, String[] args) {
        List<Object[]> rows = new ArrayList<>();
        // Only the first "name = ?" counts, compared as text with args[0]. For
        // "bucket_display_name = ?" with {"Camera"}, column is 2. A name the table lacks gives -1,
        // which lets every row through.
        Matcher m = selection == null ? null : Pattern.compile("(\\w+)\\s*=\\s*\\?").matcher(selection);
        int column = m != null && m.find() ? Arrays.asList(columns(uri)).indexOf(m.group(1)) : -1;
        for (Object[] row : table(uri)) {
            if (column < 0 || String.valueOf(row[column]).equals(args[0])) rows.add(row);
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> all = Arrays.asList(columns(uri));
        List<Object[]> rows = matching(uri, selection, args);
        if (sortOrder != null) {
            // "LOWER(title) DESC" becomes {title, DESC}. Rows are then sorted by the lowercased
            // text of that column and reversed for DESC, so numbers sort as text.
            String[] order = sortOrder.replace("LOWER(", "").replace(")", "").split(" ");
            int column = all.indexOf(order[0]);
            rows.sort((a, b) -> String.valueOf(a[column]).toLowerCase().compareTo(String.valueOf(b[column]).toLowerCase()));
            if (order.length > 1 && order[1].equals("DESC")) Collections.reverse(rows);
        }
        String[] names = projection != null ? projection : columns(uri);
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) values[i] = row[all.indexOf(names[i])];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] names = columns(uri);
        Object[] row = new Object[names.length];
        for (int i = 0; i < names.length; i++) row[i] = values.get(names[i]);
        table(uri).add(row);
        // The returned id is the new list size, e.g. .../3 for a third row, not the row's own _ID.
        return Uri.withAppendedPath(uri, String.valueOf(table(uri).size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Object[]> rows = matching(uri, selection, args);
        // removeAll compares arrays by identity, so exactly the rows found by matching are
        // removed.
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
