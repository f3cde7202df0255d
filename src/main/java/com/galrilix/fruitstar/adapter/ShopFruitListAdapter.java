package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.ShopFbitModel;

/**
 * Shop names for filtering the fruit-coin records (the first entry is "全部", shop id -1). The
 * shop chosen now is shown in the main colour.
 */
public class ShopFruitListAdapter extends FBaseAdapter<ShopFbitModel> {

    private int shopId = -1;

    public ShopFruitListAdapter(Context context) {
        super(context);
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_tv_type_name, parent, false);
        }
        ShopFbitModel model = itemList.get(position);
        TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(model.getShopName());
        tv.setTextColor(context.getResources().getColor(model.getShopId() == shopId
                ? R.color.color_main_ff6633 : R.color.color_txt_title_333333));
        return convertView;
    }
}
