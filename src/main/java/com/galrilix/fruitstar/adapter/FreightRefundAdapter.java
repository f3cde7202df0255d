/*
 * Lists the orders with a freight refund as rows of one image and one name, each drawn from a
 * NameCodeWithIdModel in itemList. getView inflates a row once and keeps its two views in a
 * ViewHolder stored as the view's tag. It then rebinds the text and the image on every call,
 * whether the row is new or reused.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.NameCodeWithIdModel;

/**
 * 运费退款（退款的订单）列表适配器
 */
public class FreightRefundAdapter extends FBaseAdapter<NameCodeWithIdModel> {

    public FreightRefundAdapter(Context context) {
        super(context);

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_freight_refund_list, parent, false);
            vh = new ViewHolder();
            vh.productImg = (ImageView) convertView.findViewById(R.id.id_img_product);
            vh.productNameTv = (TextView) convertView.findViewById(R.id.id_tv_name);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        NameCodeWithIdModel item = itemList.get(position);
        vh.productNameTv.setText(item.getName());
        LoadImgUtil.loadListImg(item.getUrl(), vh.productImg);
        return convertView;
    }

    /**
     * Caches the name text and the product image of one row, so reused rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView productNameTv;
        public ImageView productImg;
    }
}
