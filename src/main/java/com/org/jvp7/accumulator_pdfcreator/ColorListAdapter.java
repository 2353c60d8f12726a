/*
 * Wraps another ListAdapter and passes every call through to it unchanged, except that getView
 * restyles each row as white 15 sp text when that row is a TextView. Counts, ids, view types and
 * observer registration all come from the wrapped adapter. A ListView given this wrapper therefore
 * sees the same data and gets the same change notifications, and only the look of text rows
 * differs.
 */
package com.org.jvp7.accumulator_pdfcreator;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

public final class ColorListAdapter implements android.widget.ListAdapter {

    public final ListAdapter adapter;

    public ColorListAdapter(android.widget.ListAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public final boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }


    @Override
    public final boolean isEnabled(int position) {
        return adapter.isEnabled(position);

    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public final int getCount() {
        return adapter.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public final boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The wrapped adapter builds or recycles the row first. A row that is not a TextView makes
        // the cast throw ClassCastException, which is caught so the row is returned unstyled. A
        // null row casts to null and is skipped.
        View view = adapter.getView(position, convertView, parent);
        TextView textView = null;
        try {
            textView = (TextView) view;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(textView != null) {
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
        }

        return view;
    }

    @Override
    public final int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }
    @Override
    public final int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }
    @Override
    public final boolean isEmpty() {
        return adapter.isEmpty();
    }
}
