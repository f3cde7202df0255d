/*
 * Supplies the view-type-3 divider row placed between shop groups in the printed out-code list.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeListAdapter;

/**
 * @desc 商家的供货商间的分隔条
 * <p/>
 */
public class OutCodePrintedShopDivider implements OutCodePrintedContent {
    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container, LayoutInflater inflater, OutCodeListAdapter.GoOutActionListener listener) {
        // With no data to bind, an existing view is returned unchanged and a new one is inflated
        // only when convertView is null.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_shopping_cart_shop_divider, container, false);
        }
        return convertView;
    }
}
