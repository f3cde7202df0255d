/*
 * Binds special-price products into list rows showing image, title, spec, seven-day sales,
 * seven-day average price and current price. Rows reuse a holder from the view tag, and each shown
 * field is rewritten on every bind so no text carries over from an earlier item. The package type
 * decides whether the spec and unit read as bulk by kilogram or as boxes of a given weight.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.PmProductListModel;

public class SpecialProductListAdapter extends FBaseAdapter<PmProductListModel> {
    static class ViewHolder {
        RelativeLayout productRLayout;// 产品信息布局
        ImageView productImg;// 产品图片
        TextView titleTxt;// 标题
        TextView avgPriceTxt;// 均价
        TextView packageWeightTxt;// 产品规格
        TextView saleCountTxt;// 销售数量
        TextView priceTxt; // 现时价
        TextView packageTypeTxt; // 包装类型
    }

    public SpecialProductListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.item_list_special_product, viewGroup, false);
            holder = new ViewHolder();
            holder.productRLayout = (RelativeLayout) v
                    .findViewById(R.id.rlayout_product);
            holder.productImg = (ImageView) v
                    .findViewById(R.id.img_product_thumbnail);
            holder.titleTxt = (TextView) v.findViewById(R.id.txt_product_name);
            holder.avgPriceTxt = (TextView) v.findViewById(R.id.txt_last_7_days_avg_price);
            holder.packageWeightTxt = (TextView) v.findViewById(R.id.txt_product_packageweight);
            holder.saleCountTxt = (TextView) v.findViewById(R.id.txt_product_salecount);
            holder.priceTxt = (TextView) v.findViewById(R.id.txt_product_price);
            holder.packageTypeTxt = (TextView) v.findViewById(R.id.txt_product_packagetype);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // 通过position获取item对应的对象
        PmProductListModel item = itemList.get(position);
        // An empty image URL loads the bundled default picture instead, so a recycled row does not
        // keep the previous product's image.
        if (!item.getImgUrl().isEmpty()) {
            LoadImgUtil.loadListImg(item.getImgUrl(), holder.productImg);
        } else {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.productImg);
        }

        holder.titleTxt.setText(item.getTitle());
        // Bulk items show no weight and a per-kilogram unit; other types show the box weight, so a
        // weight of 10 gives "10公斤/箱" with unit "箱".
        if (item.getPackageType() == PackageTypeEnum.散装) {
            holder.packageWeightTxt.setText("散装");
            holder.packageTypeTxt.setText("公斤");
        } else {
            holder.packageWeightTxt.setText(item.getPackageWeight() + "公斤/箱");
            holder.packageTypeTxt.setText("箱");
        }
        holder.saleCountTxt.setText(item.getSale7());
        // Both prices go through NumberUtil.formatMoney; only the average gets the currency
        // suffix.
        holder.avgPriceTxt.setText(NumberUtil.formatMoney(item.getPrice7()) + "元");// 近7天均价
        holder.priceTxt.setText(NumberUtil.formatMoney(item.getPrice()));// 现时价
        return v;
    } // end method

}
