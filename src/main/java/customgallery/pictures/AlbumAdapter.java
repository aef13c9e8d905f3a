/*
 * Binds a list of folder entries to adapter rows, each showing a thumbnail, a name with its live
 * image count, and a badge. For every row it queries the media store for that folder's images,
 * newest first. That query gives the count and the first image's path, which Glide then loads into
 * the thumbnail without disk caching. Row sizes come from the screen width held in SlideshowUtils,
 * and views are reused through a holder stored as the row's tag.
 */
package customgallery.pictures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;

import java.util.List;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	FrameLayout.LayoutParams thumbParams, nameParams;
	/**
	 * Static, so every instance shares one list and each new adapter replaces the list seen by all
	 * earlier ones.
	 */
	public static List<Album> albums;
	int thumbWidth = SlideshowUtils.screenWidth;
	int thumbHeight = SlideshowUtils.screenHeight;
	boolean showCount;

	public AlbumAdapter(Context cont, List<Album> images, boolean count) {
		albums = images;
		showCount = count;
		inflater = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = cont;

		// A screen size below 1 falls back to 720x1280. With a width of 720, thumbnails are 720/2
		// - 30 = 330 pixels square, and names are 330 pixels wide and 40 dp high.
		thumbWidth = thumbWidth < 1 ? 720 : thumbWidth;
		thumbHeight = thumbHeight < 1 ? 1280 : thumbHeight;

		thumbParams = new FrameLayout.LayoutParams(
				thumbWidth / 2 - 30, thumbWidth / 2 - 30);
		thumbParams.gravity = Gravity.CENTER;

		nameParams = new FrameLayout.LayoutParams(
				thumbWidth / 2 - 30, SlideshowUtils.dpToPixels(context, 40));
		nameParams.gravity = Gravity.CENTER;
	}

	// Path of the newest image found by the last countImages call, used as the thumbnail
	String firstImagePath;

	/**
	 * Queries the media store on every call, and getView calls it on the UI thread. When the
	 * bucket is empty or the query fails, it returns 0 and firstImagePath is null.
	 */
	private int countImages(String folderName) {
		int count = 0;
		firstImagePath = null;
		try {
			String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME
					+ " = ?";
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where,
					new String[] { folderName }, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Column 1 of the all-columns result is read as the file path of the newest image,
				// which the DESC sort puts first.
				firstImagePath = cursor.getString(1);
				count = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int arg0) {
		return albums.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;
		if (convertView == null) {

			// Inflation, lookups, sizing and fonts happen once per new row; recycled rows only get
			// new text, badge and image below.
			convertView = inflater.inflate(R.layout.raw_item_folders, null);
			holder = new AlbumViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.ivAlbumThumb);
			holder.thumbnail.setLayoutParams(thumbParams);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvAlbumName);
			holder.countView = (TextView) convertView.findViewById(R.id.tvSelectedCount);
			holder.nameView.setTypeface(SlideshowUtils.typeface);
			holder.countView.setTypeface(SlideshowUtils.typeface);

			holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.nameView.setLayoutParams(nameParams);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		Album album = albums.get(position);
		String name = album.fileName;
		// Names over 12 characters are cut to 12 plus two dots, so a 14-character name shows as
		// its first 12 characters followed by "..".
		name = name.length() > 12 ? name.substring(0, 12) + ".." : name;
		// Must run before the Glide load below, because it sets firstImagePath as a side effect;
		// the label then reads, for example, "Name (42)".
		int total = countImages(albums.get(position).fileName);
		holder.nameView.setText(name + " (" + total + ")");


		int pos = album.getPosition();
		holder.countView.setText(pos+"");

		// The badge shows the entry's position value and is hidden when that value is zero or
		// negative.
		holder.countView.setVisibility(pos > 0 ? View.VISIBLE : View.GONE);

		// Loads the path that countImages set for this row, which is null when the folder has no
		// images or the query failed.
		Glide.with(context).load(firstImagePath).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.error_image).into(holder.thumbnail);

		return convertView;
	}

	private class AlbumViewHolder {
		TextView nameView, countView;
		ImageView thumbnail;
	}
}
