/*
 * Binds each fruit-coin flow record to a row with three text views: the title joined with the shop
 * name, the operation time, and the signed coin amount. A row is inflated only when no recycled
 * view is passed in. Its views are then cached in a ViewHolder stored as the view tag. The
 * amount's colour is picked from the sign of the amount string.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SaFbitFlowRecordListModel;

/**
 * 果币明细
 */
public class MyFruitCoinDetailAdapter extends FBaseAdapter<SaFbitFlowRecordListModel> {
    /**
     * Caches one row's text views so findViewById runs only when that row is first inflated.
     */
    private class ViewHolder {
        private TextView oneTv;
        private TextView threeTv;
        private TextView twoTv;
    }


    public MyFruitCoinDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_fruit_coin_deatil, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.oneTv = (TextView) convertView.findViewById(R.id.tv_one);
            viewHolder.twoTv = (TextView) convertView.findViewById(R.id.tv_two);
            viewHolder.threeTv = (TextView) convertView.findViewById(R.id.tv_three);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SaFbitFlowRecordListModel model = itemList.get(position);
        // The two parts are joined with a literal separator, e.g. title "Refund" and shop "Shop A"
        // show as "Refund - Shop A".
        viewHolder.oneTv.setText(model.getTitle() + " - " + model.getShopName());
        viewHolder.threeTv.setText(model.getOpTime());
        viewHolder.twoTv.setText(model.getFbit());

        // The amount is a string, and a leading minus marks an outgoing entry. Both branches set a
        // colour because a recycled row may still carry the other one.
        if (model.getFbit().startsWith("-")) {
            //出账
            viewHolder.twoTv.setTextColor(Color.parseColor("#FF6633"));
        } else {
            viewHolder.twoTv.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }
}
