/*
 * Shows one row per product type name, drawing the checked type with a white background and orange
 * text and every other type on a grey background with dark text.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SpShopProductTypeWithItemModel;

public class ProductTypeListAdapter extends FBaseAdapter<SpShopProductTypeWithItemModel>{

    public ProductTypeListAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_list_product_type, parent, false);
            holder = new ViewHolder();
            holder.typeTxt = (TextView) convertView.findViewById(R.id.txt_type);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        SpShopProductTypeWithItemModel model = itemList.get(position);
        holder.typeTxt.setText(model.getTypeName());
        // Both branches set the background and the text colour, so a recycled row never keeps the
        // look of the type it showed before.
        if(!model.getCheck()){
            convertView.setBackgroundColor(Color.parseColor("#f3f5f7"));
            holder.typeTxt.setTextColor(Color.parseColor("#333333"));
        } else{
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.typeTxt.setTextColor(Color.parseColor("#ff6633"));
        }
        // On every bind, the row's current list index is written back into the model, so each
        // model holds the index it was last drawn at.
        model.setPosition(position);

        return convertView;

    }

    static class ViewHolder{
        TextView typeTxt;

    }
}
