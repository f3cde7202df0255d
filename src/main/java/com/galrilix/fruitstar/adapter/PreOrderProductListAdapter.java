/*
 * Binds pre-order product summaries into rows with a thumbnail, title, orderable and ordered
 * quantities, package size, market sales and average price, two prices, a sample badge, a
 * no-deposit badge and the closing time. The package type picks the units: bulk products are
 * counted in 公斤, others in 箱 with a per-box weight. Both badges have their visibility set in each
 * branch, so recycled rows don't keep a previous item's badges.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SpPreOrderRtListModel;

public class PreOrderProductListAdapter extends FBaseAdapter<SpPreOrderRtListModel> {

    public PreOrderProductListAdapter(Context context) {
        super(context);
    }

    /**
     * Row views are inflated once and looked up again from the ViewHolder tag on reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_pre_order_product, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnailImg = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
            viewHolder.productNameTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            viewHolder.canPreOrderCountTxt = (TextView) convertView.findViewById(R.id.txt_product_can_preorder_count);
            viewHolder.preOrderCountTxt = (TextView) convertView.findViewById(R.id.txt_product_preorder_count);
            viewHolder.packageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            viewHolder.saleCountTxt = (TextView) convertView.findViewById(R.id.txt_product_salecount);
            viewHolder.avgPriceTxt = (TextView) convertView.findViewById(R.id.txt_product_avg_price);
            viewHolder.priceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            viewHolder.provideSimpleLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_provide_simple);
            viewHolder.noDepositLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_no_deposit);
            viewHolder.endTimeTxt = (TextView) convertView.findViewById(R.id.txt_pre_order_end_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SpPreOrderRtListModel model = itemList.get(position);

        LoadImgUtil.loadListImg(model.getImgUrl(), viewHolder.thumbnailImg);
        viewHolder.productNameTxt.setText(model.getTitle());
        // Example: a bulk item with 200 orderable shows 200公斤 and the label 散装, while a boxed item
        // of weight 10 with 50 orderable shows 50箱 and 10公斤/箱.
        if (model.getPackageType()== PackageTypeEnum.散装){
            viewHolder.packageWeightTxt.setText("散装");
            viewHolder.canPreOrderCountTxt.setText(model.getCanPreOrderCount() + "公斤");
            viewHolder.preOrderCountTxt.setText(model.getPreOrderCount() + "公斤");
        }else {
            viewHolder.canPreOrderCountTxt.setText(model.getCanPreOrderCount() + "箱");
            viewHolder.preOrderCountTxt.setText(model.getPreOrderCount() + "箱");
            viewHolder.packageWeightTxt.setText(model.getPackageWeight() + "公斤/箱");
        }

        viewHolder.saleCountTxt.setText(model.getMarketSaleCount());
        // The market price is formatted with NumberUtil.formatMoney and labelled as a price per
        // kilogram.
        viewHolder.avgPriceTxt.setText(NumberUtil.formatMoney(model.getMarketPrice()) + "元/公斤");

        // Both prices share one text, joined by a comma and left unformatted.
        viewHolder.priceTxt.setText(model.getPrice1() + "," + model.getPrice2());

        // The sample badge appears only when isSample is true.
        if (model.isSample()) {
            viewHolder.provideSimpleLLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.provideSimpleLLayout.setVisibility(View.GONE);
        }

        // Any deposit percentage above zero hides the no-deposit badge, and zero or a negative
        // value shows it.
        if (model.getDepsitPercent() > 0) {
            viewHolder.noDepositLLayout.setVisibility(View.GONE);
        } else {
            viewHolder.noDepositLLayout.setVisibility(View.VISIBLE);
        }

        // The end time is shown exactly as the model supplies it.
        viewHolder.endTimeTxt.setText(model.getEndTime());

        return convertView;
    }

    static class ViewHolder {
        private ImageView thumbnailImg;
        private TextView productNameTxt;
        private TextView canPreOrderCountTxt;
        private TextView preOrderCountTxt;
        private TextView packageWeightTxt;
        private TextView saleCountTxt;
        private TextView avgPriceTxt;
        private TextView priceTxt;
        private LinearLayout provideSimpleLLayout;
        LinearLayout noDepositLLayout;
        private TextView endTimeTxt;
    }
}
