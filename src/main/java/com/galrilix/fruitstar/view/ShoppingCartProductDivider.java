/*
 * Plain divider row placed between products in the cart list, with view type 3. It inflates its
 * layout once and returns recycled views unchanged; position, focus and listener are not used.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;

/**
 * 购物车商品分割条
 */

public class ShoppingCartProductDivider implements ShoppingCartContent {

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public View getView(int smallPosition, ShoppingCartListAdapter.EditTextFocus editTextFocus, View convertView, ViewGroup parent, LayoutInflater inflater, ShoppingCartListAdapter.ShoppingCartActionListener listener
    ) {
        // A recycled divider needs no binding.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_shopping_cart_product_divider,
                    parent,
                    false);
        }
        return convertView;
    }
}
