/*
 * Lists orders for choosing freight products. Each ListView row shows the shop name, status text,
 * total count and total money, and nests a NoScrollListView of the order's items backed by
 * FreightProductChoiceItemAdapter. Taps on a nested item are passed on to that row's item adapter.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrilix.core.view.NoScrollListView;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaOrderListModel;

/**
 * 选择运单产品的适配器
 *
 */
public class FreightProductChoiceAdapter extends FBaseAdapter<SaOrderListModel> {

    public FreightProductChoiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_freight_product_choice_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.shopNameTv = (TextView) convertView.findViewById(R.id.txt_shop_name);
            viewHolder.orderStatusTv = (TextView) convertView.findViewById(R.id.txt_order_status);
            viewHolder.listView = (NoScrollListView) convertView.findViewById(R.id.id_lv_product);
            viewHolder.productCountTv = (TextView) convertView.findViewById(R.id.txt_total_count);
            viewHolder.moneyTv = (TextView) convertView.findViewById(R.id.id_tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SaOrderListModel model = itemList.get(position);

        // A new item adapter on every bind means a reused row holds only this order's items; it is
        // final so the click listener below reaches the same instance.
        final FreightProductChoiceItemAdapter adapter = new FreightProductChoiceItemAdapter(context);
        viewHolder.listView.setAdapter(adapter);
        viewHolder.shopNameTv.setText(model.getShopName());
        viewHolder.orderStatusTv.setText(model.getStatusDesc());
        viewHolder.productCountTv.setText(String.valueOf(model.getTotalCount()));
        viewHolder.moneyTv.setText("￥" + model.getTotalMoney()); //金额
        adapter.setItems(model.getItems());

        // Replaced on every bind, so taps go to the adapter created for the current order.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int positionP, long id) {
                // positionP indexes the nested item list, not the order list.
                adapter.clickListener(positionP);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView shopNameTv;       //店名
        TextView orderStatusTv;    //订单状态
        NoScrollListView listView; //商品列表
        TextView productCountTv;   //商品总数
        TextView moneyTv;          //总金额
    }
}
