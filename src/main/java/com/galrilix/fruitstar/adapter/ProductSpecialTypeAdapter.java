/*
 * Shows the names of code/name product grades, one per row, in the shared single-text layout. It
 * has no selection state, so every row is drawn the same way.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.CodeNameModel;

/**
 * Product grades (third level of the category picker).
 */
public class ProductSpecialTypeAdapter extends FBaseAdapter<CodeNameModel> {

    public ProductSpecialTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tv_type_name, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text)).setText(itemList.get(position).getName());
        return convertView;
    }
}
