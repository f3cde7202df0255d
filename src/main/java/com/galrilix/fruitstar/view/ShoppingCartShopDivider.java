/*
 * Plain divider row between shops in the cart list, with view type 2. It inflates its layout only
 * for a new row and returns recycled ones as they are; the other arguments are not used.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;

public class ShoppingCartShopDivider implements ShoppingCartContent {

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(int groupPosition, ShoppingCartListAdapter.EditTextFocus editTextFocus, View convertView, ViewGroup parent, LayoutInflater inflater, final ShoppingCartListAdapter.ShoppingCartActionListener listener) {
        // There is no data to bind, so a reused view is returned unchanged.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_shopping_cart_shop_divider,
                    parent,
                    false);
        }
        return convertView;
    }
}
