/*
 * Shows freight periods in a ListView, using the list, inflater and context inherited from
 * FBaseAdapter. Each row shows the paid, discounted and refunded amounts and the period, and sets
 * up three taps. The status button opens the refund screen while the row has no refund status and
 * the refund status screen once it has one. The row body opens the freight detail screen.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.MyFreightInfoAcyivity;
import com.galrilix.fruitstar.activity.RefundFreightActivity;
import com.galrilix.fruitstar.activity.RefundFreightStatusActivity;
import com.galrilix.model.SaFreightPeroidModel;

/**
 * 我的物流运费adapter
 *
 */
public class FreightAdapter extends FBaseAdapter<SaFreightPeroidModel> {

    public FreightAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Views are looked up only when a new row is inflated; a reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_freight_list, parent, false);
            holder = new ViewHolder();
            holder.contentRl = (RelativeLayout) convertView.findViewById(R.id.id_rl_content);
            holder.freightTv = (TextView) convertView.findViewById(R.id.id_tv_freight);
            holder.discountTv = (TextView) convertView.findViewById(R.id.id_tv_discount);
            holder.refundTv = (TextView) convertView.findViewById(R.id.id_tv_refund);
            holder.timeTv = (TextView) convertView.findViewById(R.id.id_tv_time);
            holder.statusBtn = (Button) convertView.findViewById(R.id.id_btn_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All click listeners are set again on every call, capturing this position's model, so a
        // reused row never acts on the item it showed before.
        final SaFreightPeroidModel model = itemList.get(position);
        holder.freightTv.setText("￥" + NumberUtil.formatMoney(model.getPayMoney()));
        holder.discountTv.setText("￥" + NumberUtil.formatMoney(model.getDisCountFreight()));
        holder.refundTv.setText("￥" + NumberUtil.formatMoney(model.getRefundMoney()));
        holder.timeTv.setText(model.getStartTime() + " - " + model.getEndTime());

        // With no refund status the button reads 退款 and opens the refund screen; with one, it
        // shows that text and opens the status screen.
        if (TextUtils.isEmpty(model.getRefundStatus())) {
            holder.statusBtn.setText("退款");
            holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RefundFreightActivity.class);
                    // Needed because context may not be an Activity, and starting an activity from
                    // a non-Activity context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FreightId", model.getId());
                    // The remaining amount is paid minus refunded, rounded by formatting and
                    // parsed back to a Double: 100 paid with 30 refunded passes 70.
                    intent.putExtra("actualPayMoney", new Double(NumberUtil.formatMoney(model.getPayMoney() - model.getRefundMoney())));
                    context.startActivity(intent);
                }
            });
        } else {
            holder.statusBtn.setText(model.getRefundStatus());
            holder.statusBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RefundFreightStatusActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FreightId", model.getId());
                    intent.putExtra("actualPayMoney", new Double(NumberUtil.formatMoney(model.getPayMoney() - model.getRefundMoney())));
                    context.startActivity(intent);
                }
            });
        }

        holder.contentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyFreightInfoAcyivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The detail screen gets the id under freightId with a lower-case f, unlike the
                // FreightId key used for both refund screens.
                intent.putExtra("gotoType", "freightList");
                intent.putExtra("freightId", model.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        public RelativeLayout contentRl;
        public TextView freightTv;
        public TextView discountTv;
        public TextView refundTv;
        public TextView timeTv;
        private Button statusBtn;
    }
}
