/*
 * Builds one row per shop of the order being confirmed. Each row holds a nested product list, a
 * buyer note bound to the shop model, a subtotal that is also stored on the model, and the coupon
 * text. Taps on the shop name or the coupon area go to the listener, which receives the model or
 * the row position. Row views are recycled, so a holder keeps the model it shows now.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaCouponModel;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;

/**
 * 提交订单店铺列表: one row per shop with its products, shop coupon, buyer note and subtotal.
 */
public class OrderConfirmListAdapter extends FBaseAdapter<SaShopCartListModel> {

    /**
     * May be null; both click handlers check it before calling.
     */
    private Listener listener;

    public interface Listener {
        void OnShopClicked(SaShopCartListModel shopCartListModel);

        /**
         * Receives the row position, which is also the index of the shop in getData().
         */
        void OnShopCouponClick(int position);
    }

    public OrderConfirmListAdapter(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_confirm_shop, parent, false);
            holder = new ViewHolder();
            holder.shopNameLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_shop_name);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.productList = (SimulateListView) convertView.findViewById(R.id.list_product);
            // Each recycled row keeps its own product adapter, and later binds only swap that
            // adapter's list.
            holder.listAdapter = new OrderConfirmProductListAdapter(context);
            holder.productList.setAdapter(holder.listAdapter);
            holder.couponLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_shop_coupon);
            holder.couponTxt = (TextView) convertView.findViewById(R.id.txt_shop_coupon);
            holder.buyerBakEdt = (EditText) convertView.findViewById(R.id.edt_buyer_bak);
            holder.totalTxt = (TextView) convertView.findViewById(R.id.txt_total);
            // One watcher per row; it writes to the shop the row shows now.
            holder.buyerBakEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.model != null) {
                        holder.model.setBuyerBak(s.toString());
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing holder.model before setText makes the watcher skip the text change setText
        // fires; otherwise a recycled row would write the new shop's note into the previous shop's
        // model. The model is set only afterwards.
        final SaShopCartListModel model = itemList.get(position);
        holder.model = null;
        holder.buyerBakEdt.setText(model.getBuyerBak() == null ? "" : model.getBuyerBak());
        holder.model = model;

        holder.shopNameTxt.setText(model.getShopName());
        // Sets the shop's own items list and notifies, which makes the SimulateListView rebuild
        // its product rows.
        holder.listAdapter.setItemsWithoutClear(model.getItems());

        // The shop's totals come from its items; the shop coupons are offered against them.
        int count = 0;
        double money = 0;
        for (SaShopCartItemModel item : model.getItems()) {
            // For example, items priced 2.5 × 4 and 3 × 1 give count 5 and money 13.0, shown as
            // 共5件商品 and the formatted subtotal.
            count += item.getCount();
            money += item.getPrice() * item.getCount();
        }
        // The totals are written back into the shop model on every bind, so the model holds them
        // only once its row has been drawn.
        model.setTotalCount(count);
        model.setTotalPrice(money);
        holder.totalTxt.setText("共" + count + "件商品  小计：￥" + NumberUtil.formatMoney(money));

        // Same text rule as the platform coupon row: the chosen coupon's amount, else how many
        // real coupons there are (the list ends with the "no coupon" placeholder).
        SaCouponModel coupon = model.getShopCoupon();
        // A coupon list of 3 entries counts as 2 usable coupons; a list with only the placeholder
        // counts 0, and an empty list counts -1, and both of these show 无可用.
        int couponCount = model.getCouponList() == null ? 0 : model.getCouponList().size() - 1;
        // A coupon with id 0 counts as no coupon chosen.
        if (coupon != null && coupon.getId() != 0) {
            holder.couponTxt.setText("-￥" + coupon.getMoney());
        } else if (couponCount > 0) {
            holder.couponTxt.setText(couponCount + "张可用");
        } else {
            holder.couponTxt.setText("无可用");
        }

        // The listeners are set again on every bind, so a recycled row reports the model and
        // position it shows now and not those of its earlier use.
        holder.shopNameLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnShopClicked(model);
                }
            }
        });
        holder.couponLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnShopCouponClick(position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        /**
         * The model the row shows now, or null during rebinding; the watcher writes only to this.
         */
        SaShopCartListModel model;
        LinearLayout shopNameLLayout;
        TextView shopNameTxt;
        SimulateListView productList;
        OrderConfirmProductListAdapter listAdapter;
        LinearLayout couponLLayout;
        TextView couponTxt;
        EditText buyerBakEdt;
        TextView totalTxt;
    }
}
