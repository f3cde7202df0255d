/*
 * Supplies the view-type-4 divider row placed between products in the printed out-code list.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeListAdapter;

/**
 * @desc 商品间分隔条
 * <p/>
 */
public class OutCodePrintedProductDivider implements OutCodePrintedContent {
    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container, LayoutInflater inflater, OutCodeListAdapter.GoOutActionListener listener) {
        // The divider holds no data, so a recycled view is returned as is and only a null one is
        // inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_shopping_cart_product_divider, container, false);
        }
        return convertView;
    }
}
