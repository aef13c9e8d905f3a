/*
 * Shows the app's saved slideshow videos as a grid of square thumbnails, with actions to create,
 * play, share and delete them. When the view is created, it stores the screen size in
 * SlideshowUtils. A background task then fills the shared videos list, and on the main thread
 * VideoGridAdapter is attached and reads that same list. Each cell's share and delete buttons
 * carry their row position as a tag, which is copied into selectedIndex before the share intent or
 * the delete dialog uses it. Tapping a cell opens the player and finishes the hosting
 * MainActivity; the banner ad follows the fragment's resume, pause and destroy.
 */
package dd.slideshow.maker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.a.a.a.f;

import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import customgallery.pictures.NewImageAlbumActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set to the fragment whose view was most recently created, so other code can reach it
     * statically.
     */
    public static MainFragment instance;
    GridView gridView;
    VideoGridAdapter adapter;
    Activity activity;
    /**
     * Backing list for the grid: loadVideos refills it, the delete dialog removes from it, and the
     * adapter and item click read it by position.
     */
    ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

    /**
     * Position of the item that the last delete or share tap applies to; read by the dialog's Yes
     * handler and by shareVideo.
     */
    int selectedIndex;

    private AdView adView;

    private String showcaseId = "asdf";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDeleteDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete SlideShow?");

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.setPositiveButton("Yes,Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The path is read before the list entry is removed; then the file is deleted, its
                // MediaStore entry is dropped so gallery apps stop listing it, and the grid is
                // refreshed.
                File file = new File(videos.get(selectedIndex).path);
                file.delete();
                SlideshowUtils.removeFromMediaStore(activity, file, "video/*");
                videos.remove(selectedIndex);
                adapter.notifyDataSetChanged();
                MyApplication.getInstance().onUserAction(getActivity());
            }
        });
        // Dismissing with back or an outside tap also counts as a user action, as both buttons do.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyApplication.getInstance().onUserAction(getActivity());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity and instance are set first because the ad, the adapter, the dialogs and the
        // listeners below all rely on them.
        activity = getActivity();
        instance = this;

        View mainView = inflater.inflate(R.layout.activity_main, container, false);

        gridView = (GridView) mainView.findViewById(R.id.gridView1);

        adView = (AdView) mainView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // The screen size is stored before the adapter is built, since VideoGridAdapter sizes its
        // cells from SlideshowUtils.screenWidth.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        SlideshowUtils.screenWidth = displayMetrics.widthPixels;
        SlideshowUtils.screenHeight = displayMetrics.heightPixels;

        // Collects the saved .mp4 slideshows from the app folder, newest first
        new AsyncTask<Void, Void, Void>() {


            // Runs off the main thread. It only picks up names ending in ".mp4", and the match is
            // case-sensitive; the list is refilled on each new view, and stays empty if the folder
            // is missing.
            protected Void loadVideos(Void... params) {
                videos.clear();
                String directory = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_dir_name);
                File videoDirectory = new File(directory);

                // listFiles returns null when the path is not a readable directory, so the loop
                // runs only when that listing succeeds.
                if (videoDirectory != null && videoDirectory.exists() && videoDirectory.listFiles() != null) {
                    File[] videoAsFiles = videoDirectory.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(".mp4");
                        }
                    });

                    for (File f : videoAsFiles) {
                        videos.add(new VideoItem(f.getName(), f.getAbsolutePath()));
                    }
                }
                // Sorting an empty list does nothing, so the sort runs whether or not the folder
                // existed.
                Collections.sort(videos, new NewestFirstComparator());
                return null;
            }

            // Runs on the main thread once loading is done, so the grid is first bound to the
            // already-filled list.
            protected void showVideos(Void result) {
                super.onPostExecute(result);
                adapter = new VideoGridAdapter();
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(MainFragment.this);
            }

            // The standard AsyncTask callbacks only delegate: doInBackground calls loadVideos on a
            // pool thread, and onPostExecute calls showVideos on the main thread.
            @Override
            protected Void doInBackground(Void[] params) {
                return loadVideos(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                showVideos(result);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The floating button opens the picture picker to start a new slideshow.
        mainView.findViewById(R.id.fab_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, NewImageAlbumActivity.class));
                MyApplication.getInstance().onUserAction(getActivity());
            }
        });


        new f.a_2(getActivity())
                .a((View) mainView.findViewById(R.id.fab_image_button))
                .a((CharSequence) "GOT IT")
                .c("Create a new Project!")
                .a()
                .b(true)
                .c(true)
                .b(10)
                .a(true)
                .b()
                .b("Select the pictures you want to create a slideshow!")
                .a(1000)
                .a(showcaseId)
                .d();


        return mainView;
    }


    /**
     * Pairs a video's file name with its absolute path; the path is what thumbnails, sharing,
     * deleting, playing and sorting use.
     */
    class VideoItem {
        String name, path;

        public VideoItem(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Binds the videos list to grid cells and gives every cell the same square layout params.
     */
    class VideoGridAdapter extends BaseAdapter {
        LinearLayout.LayoutParams layoutParams;


        public VideoGridAdapter() {
            int width = SlideshowUtils.screenWidth;
            int height = SlideshowUtils.screenHeight;

            // A width below 1 falls back to 720.
            if (width < 1)
                width = 720;
            // Each cell is a square of half the width minus 15 px, with 2 px margins: 1080 gives
            // 525, and the 720 fallback gives 345.
            int size = width / 2 -15;
            layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(2, 2, 2, 2);
            layoutParams.gravity = Gravity.CENTER;

        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes when an earlier item is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Listeners are attached only when a cell is first inflated. Recycled cells keep them,
            // so the listeners read the position from the button tag instead of capturing it.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.raw_video_item_main, null);


                holder = new ViewHolder();

                FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.flMain);
                fl.setLayoutParams(layoutParams);

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivImage);

                holder.deleteButton = (RippleView) convertView.findViewById(R.id.ivDelete);

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = (int) v.getTag();
                        showDeleteDialog();
                    }
                });

                holder.shareButton = (RippleView) convertView.findViewById(R.id.ivShare);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = (int) v.getTag();
                        shareVideo();
                    }

                    private void shareVideo() {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        // FileProvider needs an authority that matches a provider declared in the
                        // manifest; the content URI together with the read-grant flag lets the
                        // receiving app open the file.
                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".my.package.name.provider", new File(videos.get(selectedIndex).path));
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(share,
                                "Share video using"));
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide draws the thumbnail from the video path, cropped to fill the square, and shows
            // the launcher icon if loading fails.
            Glide.with(activity).load(videos.get(position).path).centerCrop().crossFade().error(R.drawable.ic_launcher).into(holder.thumbnail);
            // Tags are reset on every bind because a recycled cell may have shown a different
            // position before.
            holder.deleteButton.setTag(position);
            holder.shareButton.setTag(position);


            return convertView;
        }

        class ViewHolder {
            ImageView thumbnail;
            RippleView deleteButton;
            RippleView shareButton;
        }
    }


    /**
     * Orders videos by file modification time, newest first: for times 2000 and 1000, compare
     * returns Long.compare(1000, 2000) = -1, so the newer file sorts first. lastModified gives 0
     * for a missing file, which places it last.
     */
    public class NewestFirstComparator implements Comparator<VideoItem> {
        public int compareByModified(VideoItem o1, VideoItem o2) {
            long date1 = new File(o1.path).lastModified();
            long date2 = new File(o2.path).lastModified();
            return Long.compare(date2, date1);
        }

        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return compareByModified(lhs, rhs);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = videos.get(position).path;

        Intent intent = new Intent(activity, ViewVideoActivity.class);
        // The player receives the path, a flag saying it was opened from the list, and the list
        // position.
        intent.putExtra("videourl", path);
        intent.putExtra("fromList", true);
        intent.putExtra("index", position);
        startActivity(intent);
        // The hosting MainActivity is finished after the player starts, and its static instance
        // serves as the context for onUserAction.
        MainActivity.instance.finish();
        MyApplication.getInstance().onUserAction(MainActivity.instance);

    }


    @Override
    public void onResume() {
        // The ad is resumed, paused and destroyed along with the fragment; the null check covers
        // calls made before onCreateView has set it.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        System.gc();
        super.onDestroy();
    }

}
