package customgallery.pictures;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import dd.slideshow.maker.DynamicListActivity;
import dd.slideshow.maker.MyApplication;
import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Grid of the device's image buckets. The album that is opened gets its chosen count as a badge;
 * Next copies the chosen pictures into the temp folder and opens DynamicListActivity.
 */
public class NewImageAlbumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	public static NewImageAlbumActivity instance;
	public ArrayList<Album> albums = new ArrayList<Album>();
	AlbumAdapter adapter;
	int openAlbum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_video_images);
		instance = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#606060'>Select Album</font>"));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		loadAlbums();
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setNumColumns(2);
		adapter = new AlbumAdapter(this, albums, true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * One album per bucket, newest first. As in the other media queries, column 1 of the
	 * unprojected query is the file path.
	 */
	private void loadAlbums()
	{
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cursor == null)
			return;
		HashSet<String> buckets = new HashSet<String>();
		int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext())
		{
			String bucket = cursor.getString(bucketColumn);
			if (buckets.add(bucket))
				albums.add(new Album(new File(cursor.getString(1)).getParent(), true, bucket, true));
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		openAlbum = position;
		Intent intent = new Intent(this, NewImagePhotoActivity.class);
		intent.putExtra("albumName", albums.get(position).fileName);
		startActivity(intent);
	}

	/**
	 * Back in view, each badge shows its album's count, which deleting a chosen picture lowers.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		for (Album album : albums)
			album.setPosition(album.count);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called by ImageAdapter on every change of the open album's selection.
	 */
	public void updateSelectedAlbum(int count)
	{
		Album album = albums.get(openAlbum);
		album.count = count;
		album.setPosition(count);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_next, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			MyApplication.getInstance().onScreenClosed(getApplicationContext());
			return true;
		}
		if (item.getItemId() == R.id.action_next)
		{
			SlideshowUtils.imageList.clear();
			for (Album album : albums)
			{
				if (SlideshowUtils.folderMap.containsKey(album.fileName))
					SlideshowUtils.imageList.addAll(SlideshowUtils.folderMap.get(album.fileName));
			}
			if (SlideshowUtils.imageList.isEmpty())
			{
				Toast.makeText(this, "Please select at least one picture", Toast.LENGTH_SHORT).show();
				return true;
			}
			copyToTemp();
			startActivity(new Intent(this, DynamicListActivity.class));
			MyApplication.getInstance().onUserAction(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies the chosen pictures to temp/temp_00001.jpg, temp_00002.jpg … (the folder emptied
	 * first); the copies are what the later screens edit and render.
	 */
	private void copyToTemp()
	{
		File temp = new File(SlideshowUtils.getExternalAppDir(this) + "/temp");
		File[] old = temp.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		temp.mkdirs();
		SlideshowUtils.selectedItems.clear();
		for (int i = 0; i < SlideshowUtils.imageList.size(); i++)
		{
			File copy = new File(temp, "temp_" + String.format(Locale.US, "%05d", i + 1) + ".jpg");
			try
			{
				InputStream in = new FileInputStream(SlideshowUtils.imageList.get(i));
				OutputStream out = new FileOutputStream(copy);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				in.close();
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			SlideshowUtils.selectedItems.add(copy.getAbsolutePath());
		}
	}
}
