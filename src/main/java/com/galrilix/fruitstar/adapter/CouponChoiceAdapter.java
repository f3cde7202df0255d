/*
 * Binds SaFreightCouponModel items to rows of a coupon choice list in which an item with id 0
 * stands for a "no coupon" choice. Every row layout holds both a coupon section and a no-coupon
 * section; the id decides which one is visible, and the model's selected flag drives that
 * section's checkbox. The adapter only displays selection and never changes the flags, so whoever
 * toggles them must refresh the list.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.model.SaFreightCouponModel;

public class CouponChoiceAdapter extends FBaseAdapter<SaFreightCouponModel> {

    public CouponChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once on inflate and cached in the tag, so a recycled row skips
        // the lookups and only rebinding is needed.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_coupon_pop_choice, parent, false);

            holder = new ViewHolder();
            holder.couponLl = (LinearLayout) convertView.findViewById(R.id.id_ll_coupon);
            holder.noCouponLl = (LinearLayout) convertView.findViewById(R.id.id_ll_no_coupon);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.id_tv_coupon_money);
            holder.titleTv = (TextView) convertView.findViewById(R.id.id_tv_coupon_title);
            holder.timeTv = (TextView) convertView.findViewById(R.id.id_tv_coupon_time);
            holder.couponCkb = (CheckBox) convertView.findViewById(R.id.id_ckb_coupon);
            holder.noCouponCkb = (CheckBox) convertView.findViewById(R.id.id_ckb_coupon_no);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SaFreightCouponModel model = (SaFreightCouponModel) getItem(position);
        // Any nonzero id shows the coupon section with amount, title and the validity prefixed by
        // "有效期："; an id of 0 shows only the no-coupon section.
        if (model.getId() != 0) {
            holder.couponLl.setVisibility(View.VISIBLE);
            holder.noCouponLl.setVisibility(View.GONE);
            holder.moneyTv.setText(String.valueOf(model.getMoney()));
            holder.titleTv.setText(model.getTitle());
            holder.timeTv.setText("有效期：" + model.getValidTerm());

            // The checkbox is set in both branches so a recycled row never keeps the previous
            // item's tick.
            if (model.isSelected()) {
                holder.couponCkb.setChecked(true);
            } else {
                holder.couponCkb.setChecked(false);
            }
        } else {
            // The no-coupon choice has no amount, title or validity; only its own checkbox
            // reflects the selected flag.
            holder.couponLl.setVisibility(View.GONE);
            holder.noCouponLl.setVisibility(View.VISIBLE);
            if (model.isSelected()) {
                holder.noCouponCkb.setChecked(true);
            } else {
                holder.noCouponCkb.setChecked(false);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout couponLl;
        private LinearLayout noCouponLl;
        private TextView titleTv;
        private TextView moneyTv;
        private TextView timeTv;
        private CheckBox couponCkb;
        private CheckBox noCouponCkb;
    }
}
