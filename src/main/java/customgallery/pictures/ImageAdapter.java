/*
 * Binds picture entries to square grid cells, each with an image loaded by Glide and a toggle for
 * selection. The adapter keeps a running selectedCount that starts from the constructor value and
 * changes on each toggle click, select-all or clear. Every change is reported through
 * NewImageAlbumActivity.instance.updateSelectedAlbum, which must be non-null at that moment. total
 * is refreshed only when getCount runs, and select-all relies on it.
 */
package customgallery.pictures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter {

	boolean selectMode;
	LinearLayout.LayoutParams itemParams;

	/**
	 * selectedCount is a running tally that is never recounted from items; total is cached by
	 * getCount.
	 */
	int selectedCount, total;

	boolean allSelected;
	Context context;
	LayoutInflater inflater;
	int itemWidth = SlideshowUtils.screenWidth;
	int itemHeight = SlideshowUtils.screenHeight;

	/**
	 * Applied to every toggle on each bind; setToggleVisibility does not refresh views, so it
	 * affects only rows bound after the call.
	 */
	int toggleVisibility = View.GONE;

	public void clearSelection() {
		for (Album img : items) {
			img.selected = false;
		}
		allSelected = false;
		selectedCount = 0;

		NewImageAlbumActivity.instance.updateSelectedAlbum(selectedCount);

		notifyDataSetChanged();
	}

	public void setToggleVisibility(int visibility) {
		toggleVisibility = visibility;
	}

	public void toggleSelectAll() {
		// Flips the flag rather than checking items, so after the user has ticked every picture by
		// hand (which sets allSelected in the toggle handler) this call deselects all.
		allSelected = !allSelected;
		for (Album img : items) {
			img.selected = allSelected;
		}
		// Uses the cached total, which stays 0 until getCount has run.
		selectedCount = allSelected ? total : 0;

		NewImageAlbumActivity.instance.updateSelectedAlbum(selectedCount);

		notifyDataSetChanged();
	}

	List<Album> items;

	public ImageAdapter(Context cont, List<Album> images, boolean selMode,
			int selCount) {
		selectedCount = selCount;
		items = images;
		selectMode = selMode;
		inflater = (LayoutInflater) cont
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = cont;

		itemWidth = itemWidth < 1 ? 720 : itemWidth;
		itemHeight = itemHeight < 1 ? 1280 : itemHeight;

		// Three cells across the screen: a width of 720 gives 240-pixel squares with a 1-pixel
		// margin on each side.
		itemParams = new LinearLayout.LayoutParams(itemWidth / 3, itemWidth / 3);
		itemParams.setMargins(1, 1, 1, 1);
		itemParams.gravity = Gravity.CENTER;
	}

	/**
	 * Returns paths in list order, or an empty list when nothing is selected.
	 */
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selectedPaths = new ArrayList<String>();
		for (Album img : items) {
			if (img.isSelected())
				selectedPaths.add(img.path);
		}
		return selectedPaths;
	}

	@Override
	public int getCount() {
		total = items.size();
		return total;
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder = new ImageViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageButton1);
			holder.image.setLayoutParams(itemParams);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			// The listener is created once per new cell and is reused for every position that cell
			// is recycled for, so it reads the current position from the tag set on each bind.
			holder.toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean checked;
					int pos = (Integer) v.getTag();
					checked = items.get(pos).selected;
					items.get(pos).setSelected(!checked);
					// Example: with 3 of 5 selected, ticking one gives 4 and allSelected false,
					// and ticking the last gives 5 and allSelected true. No refresh is needed
					// because the ToggleButton already shows its new state.
					selectedCount = !checked ? selectedCount + 1: selectedCount - 1;
					allSelected = selectedCount == total;

					NewImageAlbumActivity.instance.updateSelectedAlbum(selectedCount);
				}
			});

			holder.label = (TextView) convertView.findViewById(R.id.textView1);
			holder.label.setTypeface(SlideshowUtils.typeface);
			
			holder.border = (LinearLayout) convertView.findViewById(R.id.rl_border);

			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		holder.toggle.setVisibility(toggleVisibility);

		
		String name = items.get(position).fileName;
		// Names longer than 8 characters keep 9 characters plus two dots.
		name = name.length() > 8 ? name.substring(0, 9) + ".." : name;

		holder.label.setText(name);
		holder.label.setVisibility(View.GONE);

		Album img = items.get(position);
		if (img.hasThumb) {
			
			DrawableRequestBuilder<String> glideRequest;
			if(items.get(position).useCache){
				if((itemWidth/3) < 1)
					itemWidth = 300;
				glideRequest = Glide.with(context).load(img.path).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.error_image);
			}else{
				// Entries without useCache get an empty bitmap drawable as the cell's border
				// background.
				holder.border.setBackgroundDrawable(new BitmapDrawable());
				if((itemWidth/3) < 1)
					itemWidth = 300;
				glideRequest = Glide.with(context).load(img.path).error(R.drawable.error_image).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().crossFade();
			}
			
			
			glideRequest.into(holder.image);
		}
		// Tag and checked state are reset on each bind; setChecked does not fire the click
		// listener, so rebinding never changes selectedCount.
		holder.toggle.setTag(position);
		holder.toggle.setChecked(items.get(position).selected);

		return convertView;
	}

	class ImageViewHolder {
		ToggleButton toggle;
		ImageView image;
		TextView label;
		LinearLayout border;
	}
}
