/*
 * Fills one page of the home recommended-goods grid. Each PmProductListModel is shown with its
 * image, name, packing, per-kilo price, box price and a status icon, and tapping the card opens
 * ProductInfoActivity with the shopProductId. When fill is on, getCount pads the page with one
 * extra cell, and getView draws a fill image in cell 3 instead of a product.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.model.PmProductListModel;

/**
 * 首页推荐商品ViewPager里的GridView适配器
 */
public class HomeGoodVPGridviewAdapter extends FBaseAdapter<PmProductListModel> {

    /**
     * True by default; setNeedFill(false) makes getCount report just the list size, with no
     * padding.
     */
    private boolean isNeedFill = true;

    public HomeGoodVPGridviewAdapter(Context context) {
        super(context);

    }

    @Override
    public int getCount() {
        // With fill on, a list whose size is a multiple of four is shown as is, and any other size
        // gets one extra cell; three products give four cells.
        return isNeedFill ? (itemList.size() % 4 == 0 ? itemList.size() : itemList.size() + 1) : itemList.size();
    }

    public void setNeedFill(boolean b) {
        this.isNeedFill = b;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vp_gridview_good, parent, false);
            vh = new ViewHold();
            vh.productImg = (ImageView) convertView.findViewById(R.id.id_img_product);
            vh.productNameTv = (TextView) convertView.findViewById(R.id.id_tv_product_name);
            vh.guigeTv = (TextView) convertView.findViewById(R.id.id_tv_product_guige);
            vh.unitPriceTv = (TextView) convertView.findViewById(R.id.id_tv_product_unit_price);
            vh.priceTv = (TextView) convertView.findViewById(R.id.id_tv_product_price);
            vh.iconImg = (ImageView) convertView.findViewById(R.id.id_img_icon);
            vh.contentFl = (FrameLayout) convertView.findViewById(R.id.id_fl_content);
            vh.fillImg = (ImageView) convertView.findViewById(R.id.id_img_fill);
            vh.contentLl = (LinearLayout) convertView.findViewById(R.id.id_ll_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHold) convertView.getTag();
        }
        // Cell 3 shows only the fill image whenever the list size is not a multiple of four. With
        // three products, positions 0 to 2 show goods and position 3 is the padding cell, which
        // has no model and so never reaches itemList.get.
        if (itemList.size() % 4 != 0 && position == 3) {
            vh.contentLl.setVisibility(View.GONE);
            vh.fillImg.setVisibility(View.VISIBLE);
        } else {
            // Both visibilities are set again here because a reused cell may have been the fill
            // cell before.
            vh.contentLl.setVisibility(View.VISIBLE);
            vh.fillImg.setVisibility(View.GONE);

            final PmProductListModel item = itemList.get(position);
            LoadImgUtil.loadimg(item.getImgUrl(), vh.productImg);
            vh.productNameTv.setText(item.getTitle());
            vh.guigeTv.setText("规格:" + NumberUtil.formatMoney(item.getPackageWeight()) + "公斤/箱");
            vh.unitPriceTv.setText("单价:" + "￥" + NumberUtil.formatMoney(item.getPrice_Kg()) + "/公斤");
            vh.priceTv.setText(NumberUtil.formatMoney(item.getPrice()) + "/箱");
            // The status description picks the badge: 抢光了 and 即将抢光 each get their own icon, and
            // any other value hides it, so a reused cell loses an old badge.
            if ("抢光了".equals(item.getSpecialStatusDesc())) {
                vh.iconImg.setVisibility(View.VISIBLE);
                vh.iconImg.setImageResource(R.drawable.icon_index_qgl);
            } else if ("即将抢光".equals(item.getSpecialStatusDesc())) {
                vh.iconImg.setVisibility(View.VISIBLE);
                vh.iconImg.setImageResource(R.drawable.icon_index_jqgl);
            } else {
                vh.iconImg.setVisibility(View.GONE);
            }
            vh.contentFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductInfoActivity.class);
                    intent.putExtra("shopProductId", item.getShopProductId());
                    context.startActivity(intent);
                }
            });

        }
        return convertView;
    }

    static class ViewHold {

        ImageView productImg;
        TextView productNameTv;
        TextView guigeTv;
        TextView unitPriceTv;
        TextView priceTv;
        ImageView iconImg;
        FrameLayout contentFl;
        ImageView fillImg;
        LinearLayout contentLl;

    }
}
