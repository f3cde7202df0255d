/*
 * Shows one row per product in the price wave list: an image, the type name and three pairs of
 * price and sale quantity taken from the model's 1, 3 and All values. The image loads from the
 * model's URL, or uses the bundled default when the URL is missing. Unlike the new-product list,
 * these rows have no time field.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.StaPriceWaveOverListModel;

public class QianqxianPriceRaiseOverAdapter extends FBaseAdapter<StaPriceWaveOverListModel> {
    public QianqxianPriceRaiseOverAdapter(Context context) {
        super(context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // All eight views are found only once per inflated row and cached in the holder kept in
        // the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_qianxian_priceraiseover, parent, false);
            TextView txtProductName = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_ProductName);
            ImageView imgProductType = (ImageView) convertView.findViewById(R.id.img_PriceRaiseOver_Producttype);
            TextView txtSale1 = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_Sale1);
            TextView txtPrice1 = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_Price1);
            TextView txtSale3 = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_Sale3);
            TextView txtPrice3 = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_Price3);
            TextView txtSale7 = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_Sale7);
            TextView txtPrice7 = (TextView) convertView.findViewById(R.id.txt_PriceRaiseOver_Price7);

            holder = new ViewHolder();
            holder.txtProductName = txtProductName;
            holder.imgProductType = imgProductType;
            holder.txtSale1 = txtSale1;
            holder.txtPrice1 = txtPrice1;
            holder.txtSale3 = txtSale3;
            holder.txtPrice3 = txtPrice3;
            holder.txtSale7 = txtSale7;
            holder.txtPrice7 = txtPrice7;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StaPriceWaveOverListModel model = itemList.get(position);

        String imgUrl = model.getImgUrl();
        // A null or empty URL shows the local default image. Because every bind loads an image, a
        // recycled row never keeps the previous product's picture.
        if (imgUrl == null || imgUrl.isEmpty()) {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.imgProductType);
        } else {
            LoadImgUtil.loadimg(imgUrl, holder.imgProductType);
        }
        holder.txtProductName.setText(model.getTypeName());
        // Each price and quantity is joined to its per-kilogram or kilogram unit by plain string
        // concatenation, with no number formatting.
        holder.txtPrice1.setText(model.getPrice1() + "元/公斤");
        holder.txtSale1.setText(model.getSaleCount1() + "公斤");
        holder.txtPrice3.setText(model.getPrice3() + "元/公斤");
        holder.txtSale3.setText(model.getSaleCount3() + "公斤");
        // The views named with 7 are filled from the model's All price and All sale count.
        holder.txtPrice7.setText(model.getPriceAll() + "元/公斤");
        holder.txtSale7.setText(model.getSaleCountAll() + "公斤");


        return convertView;
    }

    /**
     * Holds the row's views. The field names mirror the layout ids, including the 7 suffix used
     * for the All figures.
     */
    private class ViewHolder {
        private TextView txtProductName;
        private ImageView imgProductType;
        private TextView txtSale1;
        private TextView txtPrice1;
        private TextView txtSale3;
        private TextView txtPrice3;
        private TextView txtSale7;
        private TextView txtPrice7;

    }


}
