/*
 * Binds SaCouponModel items to rows of a compact coupon list showing amount, validity, a coupon
 * count and a one-line description. The description joins a type prefix with a threshold phrase,
 * and the count is shown with the suffix "张".
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SaCouponModel;

public class CouponHomePopAdapter extends FBaseAdapter<SaCouponModel> {

    public CouponHomePopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are looked up once on inflate and reused from the tag on recycled rows;
        // every field is rewritten on each bind.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_coupon_home_pop, parent, false);
            holder = new ViewHolder();

            holder.moneyTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_money);
            holder.countTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_count);
            holder.descTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_desc);
            holder.timeTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SaCouponModel model = (SaCouponModel) getItem(position);
        holder.moneyTxt.setText(String.valueOf(model.getMoney()));
        holder.timeTxt.setText(model.getValidTerm());

        // The prefix is the shop name for shop coupons, a fixed freight text for freight coupons
        // and "平台" for any other type.
        String desc = null;
        switch (model.getType()) {
            case 商家券:
                desc = model.getShopName();
                break;
            case 运费券:
                desc = "运费抵用券";
                break;
            default:
                desc = "平台";
                break;
        }

        // For example a platform coupon with minimum 100 and money 20 reads "平台满100减20优惠券"; with
        // no positive minimum it reads "平台优惠券".
        if (model.getMinMoney() > 0) {
            desc += "满" + model.getMinMoney() + "减" + model.getMoney() + "优惠券";
        } else {
            desc += "优惠券";
        }

        holder.descTxt.setText(desc);
        // Shows how many coupons of this kind the item stands for, e.g. 3 becomes "3张".
        holder.countTxt.setText(model.getCouponCount() + "张");
        return convertView;
    }

    private class ViewHolder {

        TextView moneyTxt;
        TextView countTxt;
        TextView descTxt;
        TextView timeTxt;
    }
}
