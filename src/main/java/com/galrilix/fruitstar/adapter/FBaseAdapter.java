package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the items, the context and an inflater. Subclasses
 * write getView.
 */
public abstract class FBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> itemList = new ArrayList<>();

    public FBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getData() {
        return itemList;
    }

    /**
     * Shows the given list itself: callers add to it and notify (picture grids, chosen items), and
     * PicGridAdapter removes a deleted picture from it.
     */
    public void setItems(List<T> items) {
        itemList = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    /**
     * Shows the given list itself (no copy): later changes to it show up after the next notify.
     */
    public void setItemsWithoutClear(List<T> items) {
        setItems(items);
    }

    public void addItems(List<T> items) {
        if (items != null) {
            itemList.addAll(items);
        }
        notifyDataSetChanged();
    }
}
