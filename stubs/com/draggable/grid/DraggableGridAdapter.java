// Stand-in for the draggable-grid library's adapter base: a BaseAdapter over its own copy of the items.
package com.draggable.grid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DraggableGridAdapter extends BaseAdapter {
    protected Context context;
    private final List<Object> items;

    public DraggableGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items = new ArrayList<Object>(items);
    }

    public Context getContext() {
        return context;
    }

    public List<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
