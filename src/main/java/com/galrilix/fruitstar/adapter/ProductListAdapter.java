/*
 * Binds each PmProductListModel to a product row with thumbnail, title, origin, package weight and
 * unit, sales count, prices, shop name, defect rate bar, stock status icon and recommendation
 * badge. getView fills or reuses a ViewHolder, and each conditional sets the views it touches in
 * both branches, since rows are recycled and would otherwise keep an earlier product's state. Two
 * click listeners, replaced on every bind, open ProductInfoActivity with the product's
 * shopProductId or ShopActivity with its shopId.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.widget.InferiorProgressBar;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.PmProductListModel;

/**
 * 产品列表
 */
public class ProductListAdapter extends FBaseAdapter<PmProductListModel> {


    public ProductListAdapter(Context context) {
        super(context);
    }

    /**
     * Inflation and findViewById run only when convertView is null; otherwise the holder comes
     * from the view's tag.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_product, parent, false);
            holder = new ViewHolder();
            holder.productRLayout = (RelativeLayout) convertView.findViewById(R.id.rlayout_product);
            holder.productImg = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            holder.originPlaceTxt = (TextView) convertView.findViewById(R.id.txt_product_originplace);
            holder.packageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            holder.saleCountTxt = (TextView) convertView.findViewById(R.id.txt_product_salecount);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            holder.packageTypeTxt = (TextView) convertView.findViewById(R.id.txt_product_packagetype);
            holder.priceKGTxt = (TextView) convertView.findViewById(R.id.txt_product_pricekg);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.gotoShopTv  = (TextView) convertView.findViewById(R.id.tv_goto_shop);
            holder.shopBuildingLLayout = (LinearLayout) convertView
                    .findViewById(R.id.llayout_shop_building);
            holder.productPriceLLayout = (LinearLayout) convertView
                    .findViewById(R.id.llayout_product_price);
            holder.recommendTv = (TextView)convertView.findViewById(R.id.tv_recommend);
            holder.inferiorTv = (TextView)convertView.findViewById(R.id.id_tv_inferior);
            holder.progressBar = (InferiorProgressBar) convertView.findViewById(R.id.id_progress);
            holder.iconImg = (ImageView) convertView.findViewById(R.id.id_img_icon);
            holder.goodImg = (ImageView) convertView.findViewById(R.id.id_img_good);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // product is final so the click listeners below can capture the item bound at this
        // position.
        final PmProductListModel product = itemList.get(i);

        // An empty image URL falls back to the local default image; that branch also replaces an
        // image left over from a recycled row.
        if (!product.getImgUrl().isEmpty()) {
            LoadImgUtil.loadimg(product.getImgUrl(), holder.productImg);
        } else {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.productImg);
        }
        holder.titleTxt.setText(product.getTitle());
        holder.originPlaceTxt.setText(product.getOriginPlace());

        // Bulk products show "散装" as the weight and 公斤 as the price unit; boxed products show the
        // formatted weight with "公斤/箱" and 箱 as the unit.
        if (product.getPackageType() == PackageTypeEnum.散装) {
            holder.packageWeightTxt.setText("散装");
            holder.packageTypeTxt.setText("公斤");
        } else {
            holder.packageWeightTxt.setText(NumberUtil
                    .formatMoney(product.getPackageWeight()) + "公斤/箱");
            holder.packageTypeTxt.setText("箱");
        }
        holder.saleCountTxt.setText(product.getSalePackageCount());
        holder.priceTxt.setText(NumberUtil.formatMoney(product.getPrice()));
        // The per-kilogram price is the formatted amount wrapped in a ￥ prefix and a /公斤 suffix.
        holder.priceKGTxt.setText("￥"
                + NumberUtil.formatMoney(product.getPrice_Kg()) + "/公斤");
        holder.shopNameTxt.setText(product.getShopName());
        // Settled products show the price block and hide the shop building block; others show the
        // reverse, so exactly one of the two is visible.
        if (product.getSettled()) {
            holder.productPriceLLayout.setVisibility(View.VISIBLE);
            holder.shopBuildingLLayout.setVisibility(View.GONE);
        } else {
            holder.productPriceLLayout.setVisibility(View.GONE);
            holder.shopBuildingLLayout.setVisibility(View.VISIBLE);
        }

        // The literal is the receiver of equals, so a null status fails both tests and reaches the
        // branch that hides the icon. "抢光了" and "即将抢光" each select their own icon.
        if("抢光了".equals(product.getSpecialStatusDesc())){
            holder.iconImg.setVisibility(View.VISIBLE);
            holder.iconImg.setImageResource(R.drawable.icon_index_qgl);
        }else if("即将抢光".equals(product.getSpecialStatusDesc())){
            holder.iconImg.setVisibility(View.VISIBLE);
            holder.iconImg.setImageResource(R.drawable.icon_index_jqgl);
        }else{
            holder.iconImg.setVisibility(View.GONE);
        }

        // One defect rate feeds both the percentage text and the progress bar; a rate of 12 sets
        // the bar to 12 and the text to 次果率, the formatted 12 and %.
        int inferiorCount = product.getDefectiveRate();
        holder.inferiorTv.setText("次果率"+NumberUtil.formatMoney(inferiorCount)+"%");
        holder.progressBar.setCurrentCount(inferiorCount);

        // Special auth takes precedence, showing the good-product image and hiding the text badge.
        // The second test is reached only when special auth is false, so it shows the badge for
        // special products; with neither flag both are hidden.
        if(product.getSpecialAuth()){//正品推荐
            holder.recommendTv.setVisibility(View.GONE);
            holder.goodImg.setVisibility(View.VISIBLE);
        }else if(product.getSpecial() && !product.getSpecialAuth()){//自营推荐
            holder.recommendTv.setVisibility(View.VISIBLE);
            holder.goodImg.setVisibility(View.GONE);
        }else{//无推荐
            holder.recommendTv.setVisibility(View.GONE);
            holder.goodImg.setVisibility(View.GONE);
        }
        // The listener is set on every bind so a recycled row opens the product it currently
        // shows.
        holder.productRLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ProductInfoActivity.class);
                intent.putExtra("shopProductId", product.getShopProductId());
                context.startActivity(intent);
            }
        });
        // Likewise reset on every bind, so the shop link uses the shopId of the product now in
        // this row.
        holder.gotoShopTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ShopActivity.class);
                intent.putExtra("shopId", product.getShopId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views once per inflated row; iconImg and goodImg are private but still
     * reachable from the enclosing adapter.
     */
    static class ViewHolder {

        ImageView productImg;
        RelativeLayout productRLayout;
        LinearLayout productPriceLLayout;
        LinearLayout shopBuildingLLayout;
        TextView titleTxt;
        TextView originPlaceTxt;
        TextView packageWeightTxt;
        TextView saleCountTxt;
        TextView priceTxt;
        TextView packageTypeTxt;
        TextView priceKGTxt;
        TextView shopNameTxt;
        TextView gotoShopTv;
        TextView recommendTv;
        InferiorProgressBar progressBar;
        TextView inferiorTv;
        private ImageView iconImg;
        private ImageView goodImg;
    }
}
