/*
 * Shows the goods of a refunded order as a checkable list for freight refunds. getView inflates or
 * reuses a row and fills its holder from the SaOrderListItemModel at that position. It also ties a
 * click on the checkbox row to that model's checked flag, so itemList itself holds the selection.
 * clickListener is a second way to flip the same flag by position, and it redraws the list.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaOrderListItemModel;

/**
 * 运费退款（退款的订单）商品列表（选择）适配器
 */
public class FreightProductChoiceItemAdapter extends FBaseAdapter<SaOrderListItemModel> {

    public FreightProductChoiceItemAdapter(Context context) {
        super(context);

    }

    /**
     * The holder is final so that the click listener created below can reach this row's checkbox.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_freight_product_choice_item_list, parent, false);
            vh = new ViewHolder();
            vh.cbkLl = (LinearLayout) convertView.findViewById(R.id.id_ll_cbk);
            vh.ckb = (CheckBox) convertView.findViewById(R.id.id_ckb);
            vh.headImg = (ImageView) convertView.findViewById(R.id.id_img_head);
            vh.titleTv = (TextView) convertView.findViewById(R.id.id_tv_product_name);
            vh.guigeTv = (TextView) convertView.findViewById(R.id.id_tv_guige);
            vh.unitPriceTv = (TextView) convertView.findViewById(R.id.id_tv_unit_price);
            vh.countTv = (TextView) convertView.findViewById(R.id.id_tv_count);
            vh.goodImg = (ImageView) convertView.findViewById(R.id.id_img_good);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();

        }
        SaOrderListItemModel item = itemList.get(position);
        // The checkbox is set from the model on every bind, because a recycled row would otherwise
        // keep the previous item's check state.
        vh.ckb.setChecked(item.isChecked());

        LoadImgUtil.loadRoundImg(item.getImgUrl(), vh.headImg, 5, R.drawable.bg_default_image);
        vh.titleTv.setText(item.getTitle());
        vh.guigeTv.setText("规格：" + item.getPackageWeight() + "公斤/每箱");
        vh.unitPriceTv.setText("￥" + NumberUtil.formatMoney(item.getPackagePrice()) + "/箱");
        vh.countTv.setText("x" + item.getCount());
        // The good image shows only when the item is special and is hidden otherwise, so a reused
        // row never keeps it by mistake.
        if (item.getSpecial()) {
            vh.goodImg.setVisibility(View.VISIBLE);
        } else {
            vh.goodImg.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so that a recycled row acts on the position it now
        // shows. The box is toggled first and its state is then copied into the model, so the view
        // and the model agree after every click.
        vh.cbkLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vh.ckb.toggle();
                if (vh.ckb.isChecked()) {
                    itemList.get(position).setChecked(true);
                } else {
                    itemList.get(position).setChecked(false);
                }
            }
        });

        return convertView;
    }


    public final class ViewHolder {


        public CheckBox ckb;
        public ImageView headImg;
        public TextView titleTv;
        public TextView guigeTv;
        public TextView unitPriceTv;
        public TextView countTv;
        public LinearLayout cbkLl;
        public ImageView goodImg;


        public ViewHolder() {
        }

    }

    /**
     * Flips the checked flag of the item at position without touching any view;
     * notifyDataSetChanged then makes getView redraw the checkboxes from the models.
     */
    public void clickListener(int position) {
        itemList.get(position).setChecked(!itemList.get(position).isChecked());
        notifyDataSetChanged();

    }
}
