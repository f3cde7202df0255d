/*
 * Contract for one kind of shopping cart row: each implementation builds its own view from the
 * group position, inflater and recycled view. It also reports a view type, and it gets the
 * adapter's focus helper and action listener to work with.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;

public interface ShoppingCartContent {
    View getView(int groupPos, ShoppingCartListAdapter.EditTextFocus editTextFocus,
                 View view, ViewGroup viewGroup, LayoutInflater layoutInflater, ShoppingCartListAdapter.ShoppingCartActionListener listener);

    int getViewType();
}
