/*
 * Lists the items of one order inside the order row. Each item shows its title, its box weight,
 * its box count, its amount and its refund total, with a divider under every item except the last
 * one.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaOrderListItemModel;

public class PurchaseSupplierOrdersInnerAdapter extends FBaseAdapter<SaOrderListItemModel>{

    public PurchaseSupplierOrdersInnerAdapter(Context context){
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_purchase_supplier_orders_inner, parent, false);
            holder = new ViewHolder();

            holder.productNameTv = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.pageWeightTv = (TextView) convertView.findViewById(R.id.tv_page_weight);
            holder.boxNumbTv = (TextView) convertView.findViewById(R.id.tv_box_numb);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.tv_money);
            holder.refundTv = (TextView) convertView.findViewById(R.id.tv_refund);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        SaOrderListItemModel model = itemList.get(position);
        holder.productNameTv.setText(model.getTitle());
        // The box weight goes through the same money formatter as the amounts before the
        // kilograms-per-box unit is added. The box count is shown raw.
        holder.pageWeightTv.setText("箱重：" + NumberUtil.formatMoney(model.getPackageWeight()) + "公斤/箱");
        holder.boxNumbTv.setText(model.getCount() + "箱");
        holder.moneyTv.setText(NumberUtil.formatMoney(model.getMoney()) + "元");
        holder.refundTv.setText("退款总额：" + NumberUtil.formatMoney(model.getRefundMoney()) + "元");
        // With 3 items, only position 2 hides the divider. The else branch is needed because a
        // recycled view may have come from a last row with its divider hidden.
        if(position == getCount() - 1){
            holder.line.setVisibility(View.GONE);
        } else{
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
    /**
     * Holds the row's views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView productNameTv;
        TextView pageWeightTv;
        TextView boxNumbTv;
        TextView moneyTv;
        TextView refundTv;
        View line;
    }

}
