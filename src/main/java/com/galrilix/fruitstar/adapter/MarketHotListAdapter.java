/*
 * Shows a list of notices, each row with a title, detail text and a remote image taken from the
 * inherited item list. Child views are looked up once per inflated row and cached in a ViewHolder
 * that is set as the row's tag.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.StaNoticeListModel;

public class MarketHotListAdapter extends FBaseAdapter<StaNoticeListModel> {

    public MarketHotListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder{
        private TextView titleTv, contantTv;
        private ImageView img;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_list_notice, viewGroup, false);
            vh =new ViewHolder();
            vh.titleTv = (TextView) view .findViewById(R.id.id_title);
            vh.img = (ImageView) view .findViewById(R.id.id_img);
            vh.contantTv = (TextView) view .findViewById(R.id.id_contant);
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }

        // The base adapter's getItem result is cast back to the notice model before binding.
        StaNoticeListModel model = (StaNoticeListModel) getItem(i);
        vh.titleTv.setText(model.getTitle());
        vh.contantTv.setText(model.getDetails());
        // The image is reloaded on every bind, so a recycled row gets this notice's picture.
        LoadImgUtil.loadimg(model.getImgUrl(),vh.img);
        return view;
    }
}
