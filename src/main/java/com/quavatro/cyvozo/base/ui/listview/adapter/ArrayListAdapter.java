/*
 * Base adapter that answers count, item and id from the list it holds, leaving the row views to
 * subclasses.
 */
package com.quavatro.cyvozo.base.ui.listview.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses fill items and make the row views.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
    /**
     * The caller's list is kept as given, not copied, so changes to it show once
     * notifyDataSetChanged is called.
     */
    protected final List<T> items;

    /**
     * A null list starts the adapter empty.
     */
    protected ArrayListAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed. hasStableIds
        // keeps BaseAdapter's false.
        return position;
    }
}
