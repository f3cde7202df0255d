/*
 * Lists freight rules on the order confirmation screen, one row per FreightModel: a name plus two
 * lines for the first-unit charge and each added unit. The wording depends on the sale type.
 * Non-bulk items are charged per package, using the model's package name. Bulk items use a
 * first-weight charge and a per-kilogram increment. Views are cached in a ViewHolder on the row
 * tag.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.model.ProductSaleTypeEnum;

/**
 * 提交订单中的运费说明列表
 */
public class OrderConfirmFreightAdapter extends FBaseAdapter<FreightModel> {

    public OrderConfirmFreightAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_confirm_freight, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.firstFreightTv = (TextView) convertView.findViewById(R.id.tv_first_freight);
            viewHolder.oneMoreFreightTv = (TextView) convertView.findViewById(R.id.tv_one_more_freight);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FreightModel freightModel = itemList.get(position);
        viewHolder.nameTv.setText(freightModel.getName());
        // For a non-bulk item with package name 箱, first freight 10 and extra 5, the lines read
        // "1.第1箱运费10元" and "2.每多加一箱运费累加5元".
        if (freightModel.getSaleType() != ProductSaleTypeEnum.散装) {
            viewHolder.firstFreightTv.setText("1.第1" + freightModel.getPackageName() + "运费" + freightModel.getFirstFreight() + "元");
            viewHolder.oneMoreFreightTv.setText("2.每多加一" + freightModel.getPackageName() + "运费累加" + freightModel.getOneMoreFreight() + "元");
        } else {
            // Bulk items have no package unit, so the text speaks of first weight and of each
            // extra kilogram instead.
            viewHolder.firstFreightTv.setText("1.首重运费" + freightModel.getFirstFreight() + "元");
            viewHolder.oneMoreFreightTv.setText("2.每多加一公斤运费累加" + freightModel.getOneMoreFreight() + "元");
        }


        return convertView;
    }

    /**
     * Caches the row's three text views; both freight lines are rewritten on every bind, so reuse
     * leaves no stale text.
     */
    static class ViewHolder {
        TextView nameTv;
        TextView firstFreightTv;
        TextView oneMoreFreightTv;
    }
}
