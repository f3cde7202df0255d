/*
 * Lists orders in a ListView, one row per order with its shop name, total count and total money.
 * Each row also holds a horizontal RecyclerView of the order's items filled by ImageSingleAdapter.
 * When canOperation is true, tapping the row content or the id_view view opens the order detail
 * screen for that order's code; otherwise no click listeners are set here.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.adapter.decoration.SpacesItemDecoration;
import com.galrilix.model.SaOrderListModel;

public class FreightInfoAdapter extends FBaseAdapter<SaOrderListModel> {

    // 是否可以操作(点击)
    private boolean canOperation = false;

    public FreightInfoAdapter(Context context) {
        super(context);
    }

    /**
     * Read inside getView, so it affects rows bound after the call.
     */
    public void setCanOperation(boolean canOperation) {
        this.canOperation = canOperation;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_freight_info_list, parent, false);
            holder = new ViewHolder();
            holder.contentLl = (LinearLayout) convertView.findViewById(R.id.id_ll_content);
            holder.shopNameTv = (TextView) convertView.findViewById(R.id.id_tv_shop_name);
            holder.listLl = (LinearLayout) convertView.findViewById(R.id.id_ll_list);
            holder.countTv = (TextView) convertView.findViewById(R.id.id_tv_total_count);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.id_tv_money);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.id_hor_listview);
            // Layout manager and spacing are attached only when a row is inflated;
            // addItemDecoration adds another decoration on each call, so doing this on reuse would
            // widen the gaps every time.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(linearLayoutManager);

            //设置item之间的间隔
            SpacesItemDecoration decoration = new SpacesItemDecoration((int) context.getResources().getDimension(R.dimen.size_10));
            holder.recyclerView.addItemDecoration(decoration);
            holder.view = convertView.findViewById(R.id.id_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SaOrderListModel model = itemList.get(position);

        // A fresh image adapter on every bind keeps a reused row from showing the previous order's
        // images.
        ImageSingleAdapter adapter = new ImageSingleAdapter(context);
        holder.recyclerView.setAdapter(adapter);
        holder.shopNameTv.setText(model.getShopName());
        holder.countTv.setText(String.valueOf(model.getTotalCount()));
        // The total is shown as returned, without NumberUtil formatting.
        holder.moneyTv.setText("￥" + model.getTotalMoney());

        // With no items the new adapter is left empty.
        if (model.getItems() != null && model.getItems().size() > 0) {
            adapter.setDatas(model.getItems());
        }

        if (canOperation) {
            holder.contentLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both listeners open the same screen, keyed by the order code.
                    intent.putExtra("orderCode", model.getCode());
                    context.startActivity(intent);
                }
            });

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("orderCode", model.getCode());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    public final class ViewHolder {
        LinearLayout contentLl;
        TextView shopNameTv;
        LinearLayout listLl;
        TextView countTv;
        TextView moneyTv;
        RecyclerView recyclerView;
        View view;
    }
}
