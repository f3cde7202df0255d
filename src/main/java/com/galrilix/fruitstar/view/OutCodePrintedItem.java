/*
 * Binds one order line, an SaOrderListItemModel, into a product row for OutCodeListAdapter and
 * reports view type 2. getView inflates the product layout only when no view can be reused and
 * caches its children in a ViewHolder kept as the view's tag. It then refills every shown field
 * from the model on each call. A tap on the checkbox area flips the box and reports the position
 * and new state through GoOutActionListener. getModel gives back the parent order rather than the
 * line.
 */
package com.galrilix.fruitstar.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OutCodeListAdapter;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;

/**
 * @desc 子项目View
 * <p/>
 */

public class OutCodePrintedItem  implements OutCodePrintedContent {

    private SaOrderListItemModel model;
    /**
     * The order this line belongs to, returned by getModel.
     */
    private SaOrderListModel parent;

    public OutCodePrintedItem(SaOrderListItemModel model, SaOrderListModel parent){
        this.model = model;
        this.parent = parent;
    }

    public SaOrderListModel getModel() {
        return parent;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * 获取Item View
     * @param position
     * @param convertView
     * @param container
     * @param inflater
     * @param listener
     * @return Item View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup container, LayoutInflater inflater, final OutCodeListAdapter.GoOutActionListener listener) {
        final ViewHolder holder;
        // Without a convertView the row is inflated and its children found once; with one, the
        // ViewHolder saved in its tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_out_code_product, container, false);
            // 生成viewHolder
            holder = new ViewHolder();
            holder.productLLayout = (LinearLayout) convertView
                    .findViewById(R.id.llayout_product); // 商品信息容器
            holder.chkLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_chk); // 选择商品容器
            holder.shopProductChk = (CheckBox) convertView.findViewById(R.id.chk_shop_product); // 商品选中标识
            holder.productThumbnailImg = (ImageView) convertView
                    .findViewById(R.id.img_product_thumbnail); // 商品缩图
            holder.productNameTxt = (TextView) convertView
                    .findViewById(R.id.txt_product_name); // 商品名称
            holder.productPackageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight); // 商品包装
            holder.productPriceTxt = (TextView) convertView
                    .findViewById(R.id.txt_product_price); // 商品价格
            holder.productPriceLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_product_price); // 商品价格容器
            holder.productNumbTxt = (TextView) convertView.findViewById(R.id.txt_product_numb); // 商品数量

            // Keeping the holder as the tag is what lets later binds skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取产品缩图地址
        String thumbnail = model.getImgUrl();
        // An empty URL loads the default image, which also replaces what a recycled view last showed.
        if (!TextUtils.isEmpty(thumbnail)) {
            LoadImgUtil.loadListImg(thumbnail,
                    holder.productThumbnailImg);
        } else {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.productThumbnailImg);
        }
        // Recycled rows still show the previous item, so the checked state and every text below
        // are set on each call.
        holder.shopProductChk.setChecked(model.isChecked());
        // 商品名称
        holder.productNameTxt.setText(model.getTitle());
        // 包装单位（公斤/箱，散装）
        if (model.getPackageType() == PackageTypeEnum.散装)
        {//散装
            // Bulk packaging shows 散装; otherwise the text is the weight per box, e.g. 15 becomes
            // 15公斤/箱.
            holder.productPackageWeightTxt
                    .setText("散装");
        } else {//箱装
            holder.productPackageWeightTxt.setText(model.getPackageWeight() + "公斤/箱");
        }
        // 商品价格
        holder.productPriceTxt
                .setText(String.valueOf(model.getPackagePrice()));
        //购买数量
        holder.productNumbTxt.setText("x" + model.getCount());

        if (model.isShopSettled())//商家信息已结算
        {
            // The checkbox appears only for lines where isShopSettled is true, and GONE collapses
            // its space otherwise.
            holder.shopProductChk.setVisibility(View.VISIBLE);
        } else {
            holder.shopProductChk
                    .setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so its captured position and holder belong to this
        // item, not to whatever the recycled row held before.
        holder.chkLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling before the callback means checkGroup receives the new state; the model
                // itself is not updated here and is read again on the next bind.
                holder.shopProductChk
                        .toggle();
                if (listener != null) {
                    listener.checkGroup(position, holder.shopProductChk.isChecked());
                }
            }
        });


        return convertView;
    }

    /**
     * Caches one row's child views for reuse across binds.
     */
    static class ViewHolder {

        LinearLayout productLLayout; // 商品信息容器
        LinearLayout chkLLayout; // 选择商品

        CheckBox shopProductChk; // 商品是否已选
        ImageView productThumbnailImg; // 商品缩图
        TextView productNameTxt; // 商品名称
        TextView productPackageWeightTxt; // 单重包装，公斤/箱
        TextView productPriceTxt; // 商品价格
        LinearLayout productPriceLLayout; //商品单价格
        TextView productNumbTxt;//商品数量

    }

}
