/*
 * Shows the cart items on the order confirmation screen: thumbnail, title, packaging text, unit
 * label, price, quantity and an origin label. Rows are inflated from
 * item_list_order_confirm_product, and their views are cached in a ViewHolder on the row tag. Each
 * bind sets every view from the current SaShopCartItemModel, choosing a default image when the URL
 * is empty. It prefixes an icon to the title for items with special auth and hides the origin
 * label for inner items. The steps run in a set order: the sale-type check comes last, so its bulk
 * text overrides the packaging text written earlier from the package type.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.util.IconTextUtil;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SaShopCartItemModel;

/**
 * 提交订单商品列表
 */
public class OrderConfirmProductListAdapter extends FBaseAdapter<SaShopCartItemModel> {

    /**
     * Holds the eight views of one row, filled once when the row is inflated.
     */
    static class ViewHolder {
        RelativeLayout productLLayout;
        ImageView productThumbnailImg;
        TextView productNameTxt;
        TextView productPackageWeightTxt;
        TextView productPriceTxt;
        TextView productCountTxt;
        TextView directOriginTv;
        TextView packageNameTxt;
    }

    private Integer indexCount;

    public OrderConfirmProductListAdapter(Context context) {
        super(context);
    }

    private Integer getIndexCount() {
        if (indexCount == null) {
            indexCount = this.getCount() - 1;
        }
        return indexCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_confirm_product, parent, false);
            holder = new ViewHolder();
            holder.productLLayout = (RelativeLayout) convertView.findViewById(R.id.llayout_product);
            holder.productThumbnailImg = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
            holder.productNameTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            holder.productPackageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            holder.productPriceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            holder.productCountTxt = (TextView) convertView.findViewById(R.id.txt_product_count);
            holder.directOriginTv = (TextView) convertView.findViewById(R.id.tv_direct_origin);
            holder.packageNameTxt = (TextView) convertView.findViewById(R.id.txt_product_package_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SaShopCartItemModel item = itemList.get(position);


        String imgUrl = item.getImgUrl();
        // A null or empty URL falls back to the local default drawable, so a reused row never
        // shows another item's thumbnail.
        if (!TextUtils.isEmpty(imgUrl)) {
            LoadImgUtil.loadimg(imgUrl, holder.productThumbnailImg);
        } else {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.productThumbnailImg);
        }

        // Non-bulk packaging shows the formatted package weight, then 公斤/, then the package name.
        if (item.getPackageType() == PackageTypeEnum.散装) {
            holder.productPackageWeightTxt.setText("散装");
        } else {//自定义封装
            holder.productPackageWeightTxt.setText(NumberUtil.formatMoney(item.getPackageWeight()) + "公斤/" + item.getPackageName());
        }

        // Set here for every item, but the sale-type check below replaces it with "/公斤" for bulk
        // sales.
        holder.packageNameTxt.setText("/" + item.getPackageName());

        // The formatted price is passed, with the context and two fixed integer arguments, to
        // StringUtil.getPriceStr, which builds the displayed text.
        holder.productPriceTxt.setText(StringUtil.getPriceStr(context, NumberUtil.formatMoney(item.getPrice()), 20, 16));
        //设置购买量
        holder.productCountTxt.setText(String.valueOf(item.getCount()));


        //赋上产品名称,若有优选标记,则先赋上优选图标
        if (item.isSpecialAuth()) {
            //设置前面的图标
            IconTextUtil.setText(context, holder.productNameTxt
                    , item.getTitle(), R.drawable.icon_xq_haohuo);
        } else {
            // Both branches set the name so a recycled row never keeps an icon-prefixed title from
            // an earlier item.
            holder.productNameTxt.setText(item.getTitle());
        }

        //判断是否是产地直采
        if (item.getInner()) {
            // An inner item hides the origin label and any other item shows it; both branches are
            // needed because rows are reused.
            holder.directOriginTv.setVisibility(View.GONE);
        } else {
            holder.directOriginTv.setVisibility(View.VISIBLE);
        }


        //设置是否散装
        if (item.getSaleType() == ProductSaleTypeEnum.散装) {
            // This must stay after the package-type branch: a bulk sale type forces "散装" and the
            // per-kilogram unit, even when the package type is not bulk. Items with a non-bulk
            // sale type keep the texts set above.
            holder.productPackageWeightTxt.setText("散装");
            holder.packageNameTxt.setText("/公斤");
        }


        return convertView;
    }
}
