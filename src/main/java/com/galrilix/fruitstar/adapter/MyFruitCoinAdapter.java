/*
 * Lists shops with their fruit-coin balance, using the view-holder pattern of FBaseAdapter
 * subclasses.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.ShopFbitModel;

/**
 * 我的果币: one row per shop with its fruit-coin balance.
 */
public class MyFruitCoinAdapter extends FBaseAdapter<ShopFbitModel> {

    public MyFruitCoinAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is only built for a newly inflated row; recycled rows carry theirs in the
        // tag, which saves the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_my_fruit_coin, parent, false);
            holder = new ViewHolder();
            holder.shopNameTv = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.fbitTv = (TextView) convertView.findViewById(R.id.tv_fbit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopFbitModel model = itemList.get(position);
        holder.shopNameTv.setText(model.getShopName());
        // The balance goes through the money formatter, so it is shown in the same style as the
        // prices.
        holder.fbitTv.setText(NumberUtil.formatMoney(model.getFBit()));
        return convertView;
    }

    /**
     * Holds the two text views looked up once per inflated row.
     */
    static class ViewHolder {
        TextView shopNameTv;
        TextView fbitTv;
    }
}
