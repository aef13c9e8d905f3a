/*
 * Lets the user pick pictures from one media-store bucket, named by the albumName extra, and saves
 * the picks into SlideshowUtils.folderMap under that name. onCreate starts a background task that
 * builds one entry per image, newest first. That task pre-selects paths already stored for the
 * bucket and counts them into selectedCount. onPostExecute then shows either the empty message or
 * a grid whose adapter starts from that count. OK and the back key write the selected paths to the
 * map or drop the key when none are selected, while the home arrow closes without saving.
 */
package customgallery.pictures;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import dd.slideshow.maker.MyApplication;
import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;

import java.io.File;
import java.util.ArrayList;

public class NewImagePhotoActivity extends AppCompatActivity
{
	String albumName;
	String currentPath;
	ImageAdapter imageAdapter;
	private GridView gridView = null;
	ArrayList<Album> pictures;

	int selectedCount;

	private ArrayList<Album> loadPictures(String folder)
	{
		ArrayList<Album> mimages = new ArrayList<Album>();

		String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
		// Any failure, including a null cursor, is swallowed, and the entries gathered so far are
		// returned.
		try
		{
			ArrayList<String> folderImages = new ArrayList<String>();
			// Copies the paths stored by an earlier visit so each row can be matched against them.
			if (SlideshowUtils.folderMap.containsKey(folder))
			{
				if (!SlideshowUtils.folderMap.get(folder).isEmpty())
					folderImages.addAll(SlideshowUtils.folderMap.get(folder));
			}

			// Seeds the adapter's running count with the stored paths still found below, so single
			// toggles start from the right number.
			selectedCount = 0;

			Cursor  cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, where, new String[] { folder },
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				String path, fName;
				File file;
				Album album;
				do
				{
					// Column 1 of the all-columns result is taken as the image's file path.
					path = cursor.getString(1);
					file = new File(path);
					fName = file.getName();
					// Every picture gets hasThumb and useCache set, so the adapter loads each one
					// through its useCache branch.
					album = new Album(path, true, fName, true);
					// A stored path that no longer appears in the bucket is never marked, so the
					// next save leaves it out.
					if (folderImages.contains(path))
					{
						album.setSelected(true);
						selectedCount++;
					}
					mimages.add(album);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e)
		{
		}

		return mimages;
	}

	@Override
	public void onBackPressed()
	{
		// With no adapter, which happens when the bucket had no images or loading has not
		// finished, back leaves the map untouched, unlike OK, which removes the key.
		if (imageAdapter != null)
		{
			ArrayList<String> selected = imageAdapter.getSelectedPaths();
			if(!selected.isEmpty())
				SlideshowUtils.folderMap.put(albumName, selected);
			else
			{
				if(SlideshowUtils.folderMap.containsKey(albumName))
					SlideshowUtils.folderMap.remove(albumName);
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		currentPath = getIntent().getStringExtra("currentPath");
		setContentView(R.layout.activity_new_video_images);
		gridView = (GridView) findViewById(R.id.gridview);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#606060'>Select Pictures</font>"));
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

		albumName = getIntent().getStringExtra("albumName");

		// selectedCount is written on the pool thread and read in onPostExecute; AsyncTask makes
		// the background writes visible there.
		new AsyncTask<Void, Void, ArrayList<Album>>()
		{
			@Override
			protected ArrayList<Album> doInBackground(Void... params)
			{
				return loadPictures(albumName);
			}

			protected void showPictures(ArrayList<Album> results)
			{
				pictures = results;
				// An empty result leaves imageAdapter null, which the menu and back handlers
				// check.
				if (pictures.size() < 1)
				{
					findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				} else
				{
					imageAdapter = new ImageAdapter(NewImagePhotoActivity.this, pictures, false, selectedCount);
					// Toggle visibility is set before the adapter is attached, so the first bind
					// already shows the toggles.
					imageAdapter.setToggleVisibility(View.VISIBLE);
					gridView.setAdapter(imageAdapter);
				}
			}

			@Override
			protected void onPostExecute(ArrayList<Album> result)
			{
				showPictures(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_images, menu);


		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// Home closes without saving, so selection changes made on this screen are lost.
			case android.R.id.home:
				finish();
				MyApplication.getInstance().onScreenClosed(getApplicationContext());
				break;
			// imageAdapter is only set once loading finds at least one image; without it there is
			// nothing to select and OK stores no pictures.
			case R.id.action_select:
				if (imageAdapter != null)
					imageAdapter.toggleSelectAll();
				break;
			case R.id.action_deselect:
				if (imageAdapter != null)
					imageAdapter.clearSelection();
				break;
			case R.id.action_ok:
				// Without an adapter the list is empty, so OK also removes any entry stored
				// earlier for the bucket.
				ArrayList<String> selected = imageAdapter == null ? new ArrayList<String>() : imageAdapter.getSelectedPaths();
				if(!selected.isEmpty())
				{
					SlideshowUtils.folderMap.put(albumName,selected);
					finish();
					MyApplication.getInstance().onScreenClosed(getApplicationContext());
				}else
				{
					if(SlideshowUtils.folderMap.containsKey(albumName))
						SlideshowUtils.folderMap.remove(albumName);
					finish();
					MyApplication.getInstance().onScreenClosed(getApplicationContext());
				}
				break;
		}

		// Every case, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
}
