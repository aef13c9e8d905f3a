/*
 * Feeds a RecyclerView one header cell followed by one row per label, each row showing a label and
 * its matching icon resource. Position 0 is the header (view type 0) and every later position p is
 * a row (type 1) showing entry p-1 of both arrays, so the count is one more than the label count.
 * Both view types share RowHolder, and taps on any cell, header included, are reported through the
 * listener with the adapter position.
 */
package slideshow.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dd.slideshow.maker.R;
import dd.slideshow.maker.SlideshowUtils;

public class HeaderListAdapter extends RecyclerView.Adapter {

    private String[] labels;
    /**
     * Indexed in step with labels, so it needs at least as many entries.
     */
    private int[] icons;
    public HeaderListAdapter(String[] labels, int[] icons) {
        this.labels = labels;
        this.icons = icons;
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // add one for the header
        return labels.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * Left at 0 for header holders, which makes bindRow skip the text and icon setup.
         */
        int viewType;
        TextView text;
        ImageView icon;
        public RowHolder(View itemView, int viewType) {
            super(itemView);
            if(viewType == 1) {
                text = (TextView) itemView.findViewById(R.id.rowText);
                text.setTypeface(SlideshowUtils.typeface);
                icon = (ImageView) itemView.findViewById(R.id.rowIcon);
                this.viewType = 1;
            }
        }
    }

    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    public HeaderListAdapter.OnRowClickListener listener;
    public void setListener(HeaderListAdapter.OnRowClickListener listener) {
        this.listener = listener;
    }

    public void bindRow(RowHolder holder, final int position) {
        if(holder.viewType ==1) {
            // Shifted by one for the header: position 1 shows labels[0].
            holder.text.setText(labels[position - 1]);
            holder.icon.setImageResource(icons[position - 1]);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter position, so the first label arrives as 1 and the header as
                // 0; the listener must be set before any tap.
                listener.onRowClick(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindRow((RowHolder)holder, position);
    }

    public RowHolder createRowHolder(ViewGroup parent, int viewType) {
        RowHolder holder;
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.frag_list_item, parent, false);
            holder = new RowHolder(itemView,viewType);
        } else if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.header_layout, parent, false);
            holder = new RowHolder(itemView,viewType);
        } else {
            // getItemViewType only produces 0 or 1, so this branch is not reached from this
            // adapter.
            holder = null;
        }
        return holder;
    }
}
