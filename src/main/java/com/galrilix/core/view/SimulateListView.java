/*
 * Lays out one child per adapter item in a vertical LinearLayout, so it never scrolls or recycles
 * views beyond the current set. setAdapter and setOnItemClickListener both trigger a full rebuild,
 * as does the registered DataSetObserver when the adapter notifies. During a rebuild the old
 * children are offered back to getView at the same positions.
 */
package com.galrilix.core.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical, non-scrolling list: one child view per adapter item, for use inside a ScrollView or
 * a list row. It rebuilds its children whenever the adapter reports a change.
 */
public class SimulateListView extends LinearLayout {

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * One observer instance, so it can be unregistered from an old adapter and registered with a
     * new one.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public SimulateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter's later notifications from rebuilding this
        // view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    /** Rows become clickable only with a listener, so without one a tap reaches the enclosing row. */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        fillViews();
    }

    private void fillViews() {
        // The children are collected before removeAllViews so they can be passed to getView as
        // convertView; child 2 is offered back for item 2, and so on.
        List<View> oldViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // When the new count is larger, the extra positions get null and the adapter inflates
            // fresh views.
            View view = adapter.getView(i, i < oldViews.size() ? oldViews.get(i) : null, this);
            if (onItemClickListener != null) {
                // Each click handler captures its own position, and the id is read from the
                // adapter at click time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onItemClick(SimulateListView.this, v, position, adapter.getItemId(position));
                    }
                });
            }
            addView(view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SimulateListView parent, View view, int position, long id);
    }
}
