/*
 * Binds SaCouponModel items to rows of a selectable coupon list in which an item whose id is 0 is
 * the "no coupon" choice. Each row holds both a coupon section and a no-coupon section; the id
 * picks the visible one, and the model's selected flag sets that section's checkbox. It shows
 * amount, threshold, scope line and validity, with no icon, title or status styling.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SaCouponModel;

public class CouponPopAdapter extends FBaseAdapter<SaCouponModel> {
    public CouponPopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are found once on inflate and cached in the tag, so recycled rows go
        // straight to binding.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_coupon_pop, parent, false);
            holder = new ViewHolder();

            holder.couponLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_coupon);
            holder.noCouponLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_no_coupon);

            holder.moneyTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_money);
            holder.contentTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_content);
            holder.descTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_desc);
            holder.timeTxt = (TextView) convertView
                    .findViewById(R.id.txt_coupon_time);
            holder.couponCk = (CheckBox) convertView.findViewById(R.id.ck_coupon);
            holder.noCouponCk = (CheckBox) convertView.findViewById(R.id.id_ckb_coupon_no);
            convertView.setTag(holder);
        } else {
            holder = (CouponPopAdapter.ViewHolder) convertView.getTag();
        }
        SaCouponModel model = (SaCouponModel) getItem(position);

        // Nonzero id: fill the coupon details and show the coupon section; the fields are only
        // written here because the no-coupon section displays none of them.
        if (model.getId()!=0) {
            holder.moneyTxt.setText(String.valueOf(model.getMoney()));
            // The threshold line shows only for a positive minimum; minimum 30 and money 5 gives
            // "满30减5", otherwise the line is hidden.
            if (model.getMinMoney() > 0) {
                holder.contentTxt.setText("满" + model.getMinMoney() + "减" + model.getMoney());
                holder.contentTxt.setVisibility(View.VISIBLE);
            } else
                holder.contentTxt.setVisibility(View.GONE);

            holder.timeTxt.setText(model.getValidTerm());

            // The scope line names the shop for shop coupons, third-party delivery for freight
            // coupons and the platform for any other type.
            switch (model.getType()) {
                case 商家券:
                    holder.descTxt.setText("仅限" + model.getShopName());
                    break;
                case 运费券:
                    holder.descTxt.setText("仅限第三方配送使用");
                    break;
                default:
                    holder.descTxt.setText("平台优惠券");
                    break;
            }
            // Writing the flag directly covers both true and false, so a reused row never keeps
            // the previous item's tick.
            holder.couponCk.setChecked(model.isSelected());
            holder.couponLLayout.setVisibility(View.VISIBLE);
            holder.noCouponLLayout.setVisibility(View.GONE);
        }else {
            holder.couponLLayout.setVisibility(View.GONE);
            holder.noCouponLLayout.setVisibility(View.VISIBLE);
            holder.noCouponCk.setChecked(model.isSelected());
        }
        return convertView;
    }


    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        LinearLayout couponLLayout;
        LinearLayout noCouponLLayout;
        TextView moneyTxt;
        TextView contentTxt;
        TextView descTxt;
        TextView timeTxt;
        CheckBox couponCk;
        CheckBox noCouponCk;
    }
}
