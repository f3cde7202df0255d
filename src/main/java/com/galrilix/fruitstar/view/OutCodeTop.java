/*
 * Renders the shop header row of the exit code list from a SaOrderListModel. It shows a checkbox
 * whose visibility depends on whether the shop is settled, the shop name and the shop region. The
 * first call inflates the layout and keeps the child views in a ViewHolder tag. Every call rebinds
 * state and installs fresh click listeners that report checkbox toggles and shop-name taps to
 * OutCodeAdapter's GoOutActionListener.
 */
package com.galrilix.fruitstar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeAdapter;
import com.galrilix.model.SaOrderListModel;

public class OutCodeTop implements OutCodeContent {

    /**
     * Model for this one row; getModel exposes it to callers holding the content object.
     */
    private SaOrderListModel model;

    public SaOrderListModel getModel() {
        return model;
    }

    public OutCodeTop(SaOrderListModel model) {
        this.model = model;
    }

    static class ViewHolder {
        CheckBox shopChk;
        TextView shopNameTxt;
        LinearLayout shopNameLLayout;//商铺名字整块区域（checkbox除外）
        LinearLayout chkLLayout;//勾选框
        LinearLayout areaLl;
        TextView areaTv;
    }

    @Override
    public int getViewType() {
        // Type 0 separates this row from the divider types 2 and 3, because getView casts a
        // recycled tag to this ViewHolder.
        return 0;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent, LayoutInflater inflater, final OutCodeAdapter.GoOutActionListener listener) {
        ViewHolder holder;
        // The inflate and lookups happen only for a new view; a recycled view brings its cached
        // holder in its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.item_list_shopping_cart, parent, false);
            holder = new ViewHolder();
            holder.shopNameLLayout = (LinearLayout) v.findViewById(R.id.llayout_shop_name);
            holder.shopNameTxt = (TextView) v.findViewById(R.id.txt_shop_name);
            holder.chkLLayout = (LinearLayout) v.findViewById(R.id.llayout_chk);
            holder.shopChk = (CheckBox) v.findViewById(R.id.chk_shop);
            holder.areaTv = (TextView) v.findViewById(R.id.id_tv_area);
            holder.areaLl = (LinearLayout) v.findViewById(R.id.id_ll_area);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Visibility is set on both paths so a recycled row never keeps the last shop's checkbox
        // state.
        if (model.isShopSettled()) {
            holder.shopChk.setVisibility(View.VISIBLE);
        } else {
            holder.shopChk.setVisibility(View.GONE);
        }

        holder.shopChk.setChecked(model.isChecked());
        holder.shopNameTxt.setText(model.getShopName());

        // A final copy is needed because the anonymous click listener may only capture final
        // locals.
        final ViewHolder finalHolder = holder;
        holder.chkLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is toggled before the listener is called, so checkGroup receives
                // the new state: checked becomes false, unchecked becomes true.
                finalHolder.shopChk.toggle();
                if (listener != null) {
                    listener.checkGroup(position, finalHolder.shopChk.isChecked());
                }
            }
        });

        //点击商铺名
        holder.shopNameLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShopNameClicked(model);
                }
            }
        });
        // The region area is forced visible on each bind.
        holder.areaLl.setVisibility(View.VISIBLE);
        holder.areaTv.setText(model.getShopRegion());
        return v;
    }
}
