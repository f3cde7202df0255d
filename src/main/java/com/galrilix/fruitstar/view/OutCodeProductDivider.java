/*
 * Supplies a product divider row for the exit code list. It holds no data, so a recycled view is
 * returned as it is and only a missing one is inflated.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeAdapter;

public class OutCodeProductDivider implements OutCodeContent {

    @Override
    public int getViewType() {
        // Differs from the shop divider (2) and the top row (0), so each layout is recycled only
        // into rows of its own kind.
        return 3;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent, LayoutInflater inflater, OutCodeAdapter.GoOutActionListener listener) {
        if (v == null) {
            return inflater.inflate(R.layout.item_list_shopping_cart_product_divider, parent, false);
        } else {
            return v;
        }
    }
}
