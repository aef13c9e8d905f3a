/*
 * Lists music tracks in a RecyclerView with striped rows, a formatted duration and a radio button,
 * and lets a tap pick one track. A tap records the choice in shared SlideshowUtils fields and
 * starts playback through the running VideoCreateActivity, while binding reads those fields back
 * to decide which radio is checked.
 */
package slideshow.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;
import dd.slideshow.maker.VideoCreateActivity;

import java.util.ArrayList;

/**
 * The chosen row index is stored in SlideshowUtils.checkedMusicRow, its title in musicTitle and
 * its length in whole seconds in musicSeconds, so only one row is selected across the app.
 */
public class MusicAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Each item's duration must parse as a long; it is treated as milliseconds.
     */
    ArrayList<MusicItem> items;

    public MusicAdapter(Context context, ArrayList<MusicItem> items) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    class MusicHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView durationView;
        RadioButton radioButton;

        public MusicHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_title);
            durationView = (TextView) itemView.findViewById(R.id.tvDuration);
            radioButton = (RadioButton) itemView.findViewById(R.id.toggleButton1);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindHolder(final MusicHolder holder, final int position) {
        // Even positions get a tinted background and odd ones stay transparent, giving alternating
        // stripes.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(0xFFF6E7E5);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        holder.titleView.setText(items.get(position).title);
        holder.durationView.setText(SlideshowUtils.formatDuration(Long.parseLong(items.get(position).duration)));
        // Only the row whose index equals checkedMusicRow is shown checked.
        holder.radioButton.setChecked(SlideshowUtils.checkedMusicRow == position);
        // The position is captured at bind time; when the holder is recycled and rebound, this
        // listener is replaced.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this holder's radio is checked here; other rows read the new
                // checkedMusicRow when they are next bound.
                holder.radioButton.setChecked(true);
                SlideshowUtils.checkedMusicRow = position;
                SlideshowUtils.musicTitle = items.get(position).title;
                // Integer division truncates to whole seconds: a duration of "185400" ms gives
                // "185".
                SlideshowUtils.musicSeconds = Long.parseLong(items.get(position).duration) / 1000 + "";
                // VideoCreateActivity.instance must be set while this list is shown.
                VideoCreateActivity.instance.playMusic(items.get(position).path);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((MusicHolder) holder, position);
    }


    public MusicHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent drops the root layout params from the XML, so the width is
        // set to the full screen width and the height to wrap content on the next line.
        final View root = inflater.inflate(R.layout.music_item_row, null);
        root.setLayoutParams(new ViewGroup.LayoutParams(SlideshowUtils.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MusicHolder(root);
    }
}
