/*
 * Shows one row per order with its code, order time and formatted total amount. Each row also
 * embeds a non-scrolling nested list of that order's items, filled through its own inner adapter.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaOrderListModel;

public class PurchaseSupplierOrdersAdapter extends FBaseAdapter<SaOrderListModel>{

    public PurchaseSupplierOrdersAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_purchase_supplier_orders, parent, false);
            holder = new ViewHolder();

            holder.orderNumberTv = (TextView) convertView.findViewById(R.id.tv_order_number);
            holder.orderTimeTv = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.listView = (SimulateListView) convertView.findViewById(R.id.listview);
            holder.orderMoneyTv = (TextView) convertView.findViewById(R.id.tv_order_money);
            // The inner adapter is created and attached only once per inflated row. Recycled rows
            // reuse it and just receive the new order's items below.
            holder.adapter = new PurchaseSupplierOrdersInnerAdapter(context);
            holder.listView.setAdapter(holder.adapter);

            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        SaOrderListModel model = itemList.get(position);
        holder.orderNumberTv.setText("订单编号：" + model.getCode());
        holder.orderTimeTv.setText("下单时间：" + model.getOrderTime());
        // The total is run through NumberUtil.formatMoney and followed by the yuan unit.
        holder.orderMoneyTv.setText("商品总额：" + NumberUtil.formatMoney(model.getTotalMoney()) + "元");

        // The nested list is refilled on every bind, including for recycled rows, so it always
        // shows the items of the order at this position.
        holder.adapter.setItemsWithoutClear(model.getItems());

        return convertView;
    }

    class ViewHolder {
        TextView orderNumberTv;
        TextView orderTimeTv;
        SimulateListView listView;
        TextView orderMoneyTv;
        PurchaseSupplierOrdersInnerAdapter adapter;
    }

}
