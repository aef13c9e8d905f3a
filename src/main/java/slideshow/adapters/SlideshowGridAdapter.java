/*
 * Shows the chosen slideshow images as square thumbnails in a draggable grid, each cell with edit
 * and delete buttons. Edit opens PhotoEditorActivity for the image after recording the cell
 * position in shared state, and delete asks for confirmation before removing the image from
 * several shared lists, the disk and the album counts. SlideshowUtils.selectedItems,
 * SlideshowUtils.imageList and the grid's own items are all removed from by the same position, so
 * they must stay in the same order.
 */
package slideshow.adapters;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.draggable.grid.DraggableGridAdapter;

import customgallery.pictures.Album;
import customgallery.pictures.NewImageAlbumActivity;

import dd.slideshow.maker.DirectSelectionActivity;
import dd.slideshow.maker.DynamicListActivity;
import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.editor.photoeditor.PhotoEditorActivity;

public class SlideshowGridAdapter extends DraggableGridAdapter {
    LinearLayout.LayoutParams itemParams;

    public SlideshowGridAdapter(Context context, List<?> items,
                                int columnCount) {
        super(context, items, columnCount);
        // Each cell is a square half the screen width less 30 px, e.g. 510 for a 1080-px-wide
        // screen, centered.
        itemParams = new LinearLayout.LayoutParams((SlideshowUtils.screenWidth / 2) - 30, (SlideshowUtils.screenWidth / 2) - 30);
        itemParams.gravity = Gravity.CENTER;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder;
        // Lollipop and later get the Material light alert theme; older versions use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete SlideShow?");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes,Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String mainFilePath = SlideshowUtils.selectedItems.get(position);
                SlideshowUtils.selectedItems.remove(position);
                // Only the path from selectedItems is deleted from disk; the matching imageList
                // path is dropped from the lists below.
                deleteFile(mainFilePath);

                String actualpath = SlideshowUtils.imageList.get(position);
                SlideshowUtils.imageList.remove(position);
                File f = new File(actualpath);
                Log.d("donna", "name: " + f.getName());
                getItems().remove(position);
                // Only the first folder list holding the path is changed; the loop stops after it.
                for (ArrayList<String> list : SlideshowUtils.folderMap.values()) {
                    if (list.contains(actualpath)) {
                        list.remove(actualpath);
                        String parentPath = new File(actualpath).getParent();
                        // lower the image count of the album that held the removed image
                        for(Album model : NewImageAlbumActivity.instance.albums) {
                            Log.d("donna","model path "+model.path);
                            if(model.path.equals(parentPath)) {
                                model.count--;
                                break;
                            }
                        }
                        break;
                    }
                }
                // Redraws the grid so later cells pick up their shifted positions in new click
                // listeners.
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void deleteFile(String path) {
        File fileDelete = new File(path);
        // Missing paths are skipped; the boolean returned by delete is not checked.
        if (fileDelete.exists()) {
            fileDelete.delete();
        }
    }

    private class GridItemHolder {
        private ImageView thumbImage;
        Button editButton, deleteButton;
        FrameLayout mainLayout;

        private GridItemHolder(View view) {
            thumbImage = (ImageView) view.findViewById(R.id.ivThumbImg);
            editButton= (Button) view.findViewById(R.id.btnEdit);
            deleteButton = (Button) view.findViewById(R.id.btnDelete);
            mainLayout = (FrameLayout) view.findViewById(R.id.flMain);
            // All cells share the one itemParams instance built in the constructor.
            mainLayout.setLayoutParams(itemParams);
        }

        void bind(final String path, final int position) {

            // The signature is the file's last-modified time, so an image rewritten in place by
            // the editor gets a new cache key and reloads instead of showing the cached thumbnail.
            Glide.with(context)
                    .load(path)
                    .signature(new StringSignature(new File(path).lastModified() + ""))
                    .into(thumbImage);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editedPosition holds this cell's position before the editor opens with
                    // request code 99.
                    SlideshowUtils.editedPosition = position;
                    Intent intent = new Intent(context, PhotoEditorActivity.class);
                    intent.putExtra("path", path);
                    // The context must be a DynamicListActivity or a DirectSelectionActivity; a
                    // failed cast selects the second, and any other host throws a
                    // ClassCastException from the catch block.
                    try {
                        ((DynamicListActivity) context).startActivityForResult(intent, 99);
                    } catch (ClassCastException e) {
                        ((DirectSelectionActivity) context).startActivityForResult(intent, 99);
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        View cellView = convertView;
        // Recycled cells reuse the holder stored in the view tag instead of looking up their views
        // again.
        if (cellView == null) {
            cellView = LayoutInflater.from(getContext()).inflate(
                    R.layout.dynamic_grid_raw_item, null);
            holder = new GridItemHolder(cellView);
            cellView.setTag(holder);
        } else {
            holder = (GridItemHolder) cellView.getTag();
        }

        Object item = getItem(position);
        // The item's toString result is used as the image path.
        holder.bind(item.toString(), position);
        return cellView;
    }
}
