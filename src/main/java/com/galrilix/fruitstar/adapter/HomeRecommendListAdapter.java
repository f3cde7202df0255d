/*
 * Binds each product in the inherited item list to one recommended-product row. A row shows an
 * image, title, origin, sales volume, per-kilogram price, specification, defect rate, a split
 * price, status and recommendation badges, and a tap area that opens the product's shop. Views are
 * inflated once per row and cached in a ViewHolder stored as the row's tag, so every call must
 * reset each view's text and visibility. Bulk products reuse the boxed-product text fields, and
 * those fields are overwritten at the end of binding.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.widget.InferiorProgressBar;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.ProductSaleTypeEnum;

public class  HomeRecommendListAdapter extends FBaseAdapter<PmProductListModel> {

    public HomeRecommendListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row brings its holder back through the tag, so only a freshly inflated row
        // pays for the findViewById lookups below.
        ViewHolder vh = null;

        if (null == view) {
            view = inflater.inflate(R.layout.item_list_home_recommend, viewGroup, false);
            vh = new ViewHolder();

            vh.productImg = (ImageView) view.findViewById(R.id.img_product);
            vh.goodImg = (ImageView) view.findViewById(R.id.img_good);
            vh.goodStatusImg = (ImageView) view.findViewById(R.id.id_img_icon);
            vh.productNameTv = (TextView) view.findViewById(R.id.tv_product_name);
            vh.originTv = (TextView) view.findViewById(R.id.tv_origin);
            vh.saleVolumeTv = (TextView) view.findViewById(R.id.tv_sale_volume);
            vh.unitPriceTv = (TextView) view.findViewById(R.id.tv_unit_price);
            vh.guigeTv = (TextView) view.findViewById(R.id.tv_guige);
            vh.priceOneTv = (TextView) view.findViewById(R.id.tv_price_one);
            vh.priceTwoTv = (TextView) view.findViewById(R.id.tv_price_two);
            vh.inferiorTv = (TextView) view.findViewById(R.id.tv_inferior);
            vh.progressBar = (InferiorProgressBar) view.findViewById(R.id.id_progress);
            vh.gotoShopRl = (RelativeLayout) view.findViewById(R.id.rl_goto_shop);
            vh.shopNameTv = (TextView) view.findViewById(R.id.tv_shop_name);
            vh.recommendTv = (TextView) view.findViewById(R.id.tv_recommend);
            vh.packageTypeTv = (TextView) view.findViewById(R.id.tv_price_msg);
            vh.invalidTv = (TextView) view.findViewById(R.id.tv_invalid);
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }

        // itemList, inflater and context are inherited from FBaseAdapter rather than declared
        // here.
        final PmProductListModel product = itemList.get(i);

        LoadImgUtil.loadListImg(product.getImgUrl(),vh.productImg);
        vh.productNameTv.setText(product.getTitle());
        vh.originTv.setText("产地:" + product.getOriginPlace());
        vh.saleVolumeTv.setText(product.getSalePackageCount() + "箱");
        vh.unitPriceTv.setText("单价:￥" + NumberUtil.formatMoney(product.getPrice_Kg()) + "/公斤");

        vh.shopNameTv.setText(product.getShopName());
        vh.guigeTv.setText("规格:" + product.getPackageWeight() + "公斤/箱");
        vh.packageTypeTv.setText("/"+product.getPackageName());
        // Putting the literal first sends a null status description to the hidden branch instead
        // of calling equals on null; "抢光了" (sold out) and "即将抢光" (almost sold out) each get their
        // own icon.
        if("抢光了".equals(product.getSpecialStatusDesc())) {
            vh.goodStatusImg.setVisibility(View.VISIBLE);
            vh.goodStatusImg.setImageResource(R.drawable.icon_index_qgl);
        }else if("即将抢光".equals(product.getSpecialStatusDesc())){
            vh.goodStatusImg.setVisibility(View.VISIBLE);
            vh.goodStatusImg.setImageResource(R.drawable.icon_index_jqgl);
        }else{
            vh.goodStatusImg.setVisibility(View.GONE);
        }


        // 次果率
        int defectiveRate = product.getDefectiveRate();
        vh.inferiorTv.setText(defectiveRate + "%次果率");
        // The same integer drives both the label and the bar, so a rate of 12 shows "12%次果率" and
        // sets the bar's count to 12.
        vh.progressBar.setCurrentCount(defectiveRate);

        // Splits the formatted price at its decimal point so the whole and fractional parts can be
        // styled in separate views; if formatMoney gives "12.50", the views read "￥12" and ".50".
        String[] prices = NumberUtil.formatMoney(product.getPrice()).split("\\.");
        String PriceFirst = prices[0];
        String PriceSecond = prices[1];
        vh.priceOneTv.setText("￥"+PriceFirst);
        vh.priceTwoTv.setText("." + PriceSecond);

        // Both branches set visibility because a recycled row may still carry the previous
        // product's state.
        if (product.getOnSale()) {
            vh.invalidTv.setVisibility(View.GONE);
        } else {
            vh.invalidTv.setVisibility(View.VISIBLE);
        }

        // A special-authorized product shows only the image badge, a special product without
        // authorization shows only the text tag, and any other product shows neither.
        if(product.getSpecialAuth()){
            vh.recommendTv.setVisibility(View.GONE);
            vh.goodImg.setVisibility(View.VISIBLE);
        }else if(product.getSpecial() && !product.getSpecialAuth()){
            vh.recommendTv.setVisibility(View.VISIBLE);
            vh.goodImg.setVisibility(View.GONE);
        }else {
            vh.recommendTv.setVisibility(View.GONE);
            vh.goodImg.setVisibility(View.GONE);
        }

        // 散装
        if (product.getSaleType() == ProductSaleTypeEnum.散装) {
            vh.guigeTv.setText("规格:" + "散装");
            vh.saleVolumeTv.setText(product.getSalePackageCount() + "公斤");
            vh.packageTypeTv.setText("/公斤");
        }

        // A new listener is attached on each bind so it captures this position's product rather
        // than the one the recycled row last showed.
        vh.gotoShopRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,ShopActivity.class);
                intent.putExtra("shopId" ,product.getShopId());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * A static holder for the looked-up child views of one row; it carries no product data of its
     * own.
     */
    static class ViewHolder {
        ImageView goodImg, productImg,goodStatusImg;
        TextView productNameTv, originTv, saleVolumeTv, unitPriceTv, guigeTv, priceOneTv, priceTwoTv, inferiorTv;
        InferiorProgressBar progressBar;
        RelativeLayout gotoShopRl;
        TextView shopNameTv,recommendTv,invalidTv,packageTypeTv ;
    }

}
