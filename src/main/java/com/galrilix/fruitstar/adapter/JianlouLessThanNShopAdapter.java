/*
 * Fills list rows where each item is a product type with an image, a name, and three price and
 * volume pairs. Prices are shown in yuan per kilogram and volumes in kilograms. Rows are inflated
 * once, their child views are cached in a ViewHolder kept as the row tag, and every getView call
 * rebinds them from the inherited item list.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.StaLessThan3ShopListModel;

public class JianlouLessThanNShopAdapter extends FBaseAdapter<StaLessThan3ShopListModel> {

    public JianlouLessThanNShopAdapter(Context context) {
        super(context);
    }

    /**
     * 自定义内部类实现缓存优化
     */
    private class ViewHolder {
        private ImageView imgProductType;
        private TextView txtProductName;
        private TextView txtSale1;
        private TextView txtPrice1;
        private TextView txtSale3;
        private TextView txtPrice3;
        /**
         * The views in this "7" pair receive the all-period values, getSaleCountAll and
         * getPriceAll, in getView.
         */
        private TextView txtSale7;
        private TextView txtPrice7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh = null;
        // A null convertView means there is no row to recycle, so a new one is inflated against
        // the parent without being attached, and its holder is built and stored.
        if(view == null){
            view = inflater.inflate(R.layout.item_jianlou_lessthannshop, parent,false);
            TextView txtProductName_t = (TextView) view.findViewById(R.id.txt_lessthanshop_ProductName);
            ImageView imgProductType_t = (ImageView) view.findViewById(R.id.img_lessthanshop_Producttype);
            TextView txtSale1_t = (TextView) view.findViewById(R.id.txt_lessthanshop_Sale1);
            TextView txtPrice1_t = (TextView) view.findViewById(R.id.txt_lessthanshop_Price1);
            TextView txtSale3_t = (TextView) view.findViewById(R.id.txt_lessthanshop_Sale3);
            TextView txtPrice3_t = (TextView) view.findViewById(R.id.txt_lessthanshop_Price3);
            TextView txtSale7_t = (TextView) view.findViewById(R.id.txt_lessthanshop_Sale7);
            TextView txtPrice7_t = (TextView) view.findViewById(R.id.txt_lessthanshop_Price7);
            vh = new ViewHolder();
            vh.txtProductName = txtProductName_t;
            vh.imgProductType=imgProductType_t;
            vh.txtSale1 = txtSale1_t;
            vh.txtPrice1 = txtPrice1_t;
            vh.txtSale3 = txtSale3_t;
            vh.txtPrice3 = txtPrice3_t;
            vh.txtSale7 = txtSale7_t;
            vh.txtPrice7 = txtPrice7_t;
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }

        StaLessThan3ShopListModel shopModel = itemList.get(position);
        // 加载图片
        String imgUrl  = shopModel.getImgUrl();
        // A missing or empty URL falls back to the bundled default image, which also replaces
        // whatever picture the recycled row was showing.
        if (imgUrl == null || imgUrl.isEmpty()) {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, vh.imgProductType);
        }else{
            LoadImgUtil.loadimg(imgUrl,vh.imgProductType);
        }

        vh.txtProductName.setText(shopModel.getTypeName());
        // Each value is concatenated with its unit, so a price of 5.5 renders as "5.5元/公斤" and a
        // volume of 200 renders as "200公斤".
        vh.txtPrice1.setText(shopModel.getPrice1() + "元/公斤");
        vh.txtSale1.setText(shopModel.getSaleCount1() + "公斤");
        vh.txtPrice3.setText(shopModel.getPrice3() + "元/公斤");
        vh.txtSale3.setText(shopModel.getSaleCount3() + "公斤");
        vh.txtPrice7.setText(shopModel.getPriceAll() + "元/公斤");
        vh.txtSale7.setText(shopModel.getSaleCountAll() + "公斤");
        return view;
    }
}
