/*
 * Holds static state shared across the app's screens, plus stateless helpers for pixel conversion,
 * two duration formats, external-storage paths, media store entries and a rate prompt. The rate
 * prompt works in two steps. checkRatePrompt reads and advances a counter in the default shared
 * preferences, then either shows the dialog built by showRateDialog or finishes the activity. The
 * dialog's rate buttons write the "neverRate" flag back through the same editor. The media store
 * helpers choose a content resolver call or a broadcast by platform level, and both identify the
 * entry by the file's absolute path.
 */
package dd.slideshow.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide values shared between screens. screenWidth and screenHeight are filled in by
 * MainFragment, VideoCreateActivity and ViewVideoActivity as they start.
 */
public class SlideshowUtils {

    static public int screenWidth;
    static public int screenHeight;
    static public Typeface typeface;
    /**
     * The collections are created once when the class loads and are shared by reference, so
     * clearing or refilling one from any screen changes what every other screen reads. None of
     * them is synchronized.
     */
    public static HashMap<String, ArrayList<String>> folderMap = new HashMap<String, ArrayList<String>>();
    public static ArrayList<String> imageList = new ArrayList<String>();
    public static ArrayList<String> videoList = new ArrayList<String>();
    public static List<String> selectedItems = new ArrayList<String>();
    public static Bitmap bitmap = null;
    public static int editedPosition;
    public static int thumbWidth;

    public static int checkedMusicRow;

    public static int selectedMusicIndex;

    public static String musicTitle;
    public static String musicSeconds;
    public static boolean preselectFrame;
    public static String preselectFramePath;
    /**
     * Unlike the fields above, these are protected, so only code in this package or in subclasses
     * can read or set them.
     */
    protected static int frameIndex;
    protected static int filterIndex;

    /**
     * Scales by the display density through TypedValue.applyDimension, and the int cast truncates
     * toward zero: at density 1.5, 15 dp gives 22.5 and returns 22.
     */
    public static int dpToPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Splits milliseconds into hours, minutes and seconds with integer division and drops any
     * leftover milliseconds. Hours appear only when non-zero and are not padded, while minutes and
     * seconds are padded to two digits: 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public static String formatDuration(long val) {

        int hr = (int) (val / (1000 * 60 * 60));
        int min = (int) ((val % (1000 * 60 * 60)) / (1000 * 60));
        int secs = (int) (((val % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        String time = "";

        if (hr > 0) {
            time += hr + ":";
        }

        String sec = secs < 10 ? ("0" + secs) : "" + secs;
        String mi = min < 10 ? ("0" + min) : "" + min;

        time += mi + ":" + sec;

        return time;

    }

    /**
     * Builds the path by concatenation only; the directory is neither checked nor created here.
     */
    public static String getExternalAppDir(final Context context) {
        return Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/" + context.getPackageName();
    }

    /**
     * A dialog is offered when "rateCount" is even and the user has not rated. Otherwise the
     * activity is finished. Both paths advance the counter, so the dialog comes every other time,
     * and a fresh install with count 0 prompts on the first call.
     */
    public static void checkRatePrompt(final Activity activity) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = settings.edit();
        int count = settings.getInt("rateCount", 0);
        boolean noThanks = settings.getBoolean("neverRate", false);

        if (count % 2 == 0 && !noThanks) {
            // The prompt path commits the bumped count before showing the dialog and leaves the
            // activity open. It closes only if the user taps the dialog's exit button.
            editor.putInt("rateCount", count + 1).commit();
            showRateDialog(activity, editor);
        } else {
            count++;
            editor.putInt("rateCount", count);
            editor.commit();
            activity.finish();

        }

    }

    /**
     * Each click handler closes over the same dialog and editor. Both rate targets open the store
     * listing. They try the market: scheme first and fall back to the web page when no app handles
     * it, then set "neverRate" so checkRatePrompt stops offering the dialog.
     */
    private static void showRateDialog(final Activity mActivity,
                                       final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mActivity);
        View rateView = mActivity.getLayoutInflater().inflate(
                R.layout.rate_dialog, null);

        dialog.setContentView(rateView);

        rateView.findViewById(R.id.rlRate).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            mActivity
                                    .startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + mActivity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            mActivity
                                    .startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + mActivity.getPackageName())));
                        }

                        editor.putBoolean("neverRate", true);
                        editor.commit();
                        dialog.dismiss();

                    }
                });

        rateView.findViewById(R.id.animation_view).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            mActivity
                                    .startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id="
                                                    + mActivity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            mActivity
                                    .startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + mActivity.getPackageName())));
                        }

                        editor.putBoolean("neverRate", true);
                        editor.commit();
                        dialog.dismiss();

                    }
                });
        // Tapping this button and cancelling the dialog, for example with back, both dismiss it
        // and report this activity to MyApplication.onScreenEvent.
        rateView.findViewById(R.id.rlCancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        MyApplication.getInstance().onScreenEvent(mActivity);
                    }
                });
        rateView.findViewById(R.id.rlExit).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Finishes the activity before dismissing the dialog that belongs to it.
                        mActivity.finish();
                        dialog.dismiss();

                    }
                });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                MyApplication.getInstance().onScreenEvent(mActivity);

            }
        });

        dialog.show();

    }

    public static void removeFromMediaStore(Context context, File file,
                                            String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (type.equals("video/*"))
                context.getContentResolver().delete(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?",
                        new String[]{file.getAbsolutePath()});
            else
                context.getContentResolver().delete(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?",
                        new String[]{file.getAbsolutePath()});
        } else {
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }

    /**
     * Same split as formatDuration, but as compact unpadded text where hours and minutes appear
     * only when non-zero and seconds always do. 3725000 gives "1h2m5sec", 3605000 gives "1h5sec"
     * and 5000 gives "5sec".
     */
    public static String formatDurationText(long val) {
        int hr = (int) (val / (1000 * 60 * 60));

        int min = (int) ((val % (1000 * 60 * 60)) / (1000 * 60));
        int secs = (int) (((val % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        String time = "";

        if (hr > 0) {
            time += hr + "h";
        }

        if (min > 0)
            time += min + "m";
        time += "" + secs;
        time += "sec";
        return time;
    }

    /**
     * Names a folder at the root of external storage after the app_dir_name string resource. As
     * with getExternalAppDir, the folder is not created here.
     */
    public static String getAppFolderPath(final Context mContext) {
        return Environment.getExternalStorageDirectory().getPath()
                + "/"
                + mContext.getResources().getString(R.string.app_dir_name);
    }

    public static void addToMediaStore(Context context, File file,
                                       String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (type.equals("video/*")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.MIME_TYPE, type);

                context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else if (type.equals("image/*")) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, type);

                context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

        } else {
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }
}
