/*
 * Binds market notice models to rows showing a title, detail text and a picture. Views are found
 * once per inflated row and cached in a static ViewHolder on the view tag. The picture comes from
 * the item's URL through LoadImgUtil, or from a local default drawable when the URL is empty.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.MarketNoticeListModel;

/**
 * 采购指南adapter
 */
public class NoticeListAdapter extends FBaseAdapter<MarketNoticeListModel> {

    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_notice, parent, false);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.id_title);
            holder.img = (ImageView) convertView.findViewById(R.id.id_img);
            holder.contantTv = (TextView) convertView.findViewById(R.id.id_contant);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Reads the item through getItem and casts it to the model type, unlike the other
        // adapters, which index itemList directly.
        MarketNoticeListModel marketNoticeListModel = (MarketNoticeListModel) getItem(position);
        holder.titleTv.setText(marketNoticeListModel.getTitle());
        holder.contantTv.setText(marketNoticeListModel.getDetails());

        String imgUrl = marketNoticeListModel.getImgUrl();
        // TextUtils.isEmpty is true for both null and "", so either case falls to the default
        // image. Some image is set in every case, so a recycled row never keeps the previous
        // item's picture.
        if (!TextUtils.isEmpty(imgUrl)) {
            LoadImgUtil.loadimg(imgUrl, holder.img);
        } else {
            LoadImgUtil.loadLocalImg(R.drawable.bg_default_image, holder.img);
        }

        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the three views of one row.
     */
    public static class ViewHolder {
        private TextView titleTv;
        private ImageView img;
        private TextView contantTv;
    }

}
