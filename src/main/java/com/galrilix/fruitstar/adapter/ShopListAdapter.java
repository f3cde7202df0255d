/*
 * Binds SpShopListModel items to shop rows with a name, a logo and a phone icon, reusing views
 * through a ViewHolder kept as the view's tag. When the image URL is null or empty, a bundled
 * drawable is loaded instead. The phone icon is shown only when the shop has a link phone, and
 * tapping it passes that number to CallUtil.toCall.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.CallUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SpShopListModel;

/**
 * 店铺显示
 */
public class ShopListAdapter extends FBaseAdapter<SpShopListModel> {

    public ShopListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_excellent_shop, parent, false);
            holder = new ViewHolder();

            holder.excellentShopLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_excellent_shop);
            holder.excellentShopImg = (ImageView) convertView.findViewById(R.id.img_excellent_shop);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.linkImg= (ImageView) convertView.findViewById(R.id.id_img_link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpShopListModel shop = itemList.get(position);
        holder.shopNameTxt.setText(shop.getName());
        String imgUrl=shop.getImgUrl();
        // An image is loaded on every bind, so a recycled view never keeps the previous shop's
        // logo; a null or empty URL falls back to the local header drawable.
        if(imgUrl!=null && !imgUrl.isEmpty()){
            LoadImgUtil.loadimg(imgUrl,holder.excellentShopImg);
        }else{
            LoadImgUtil.loadLocalImg(R.drawable.icon_youxiugys_header,holder.excellentShopImg);
        }
        // TextUtils.isEmpty treats null and "" alike, so both hide the icon, and a view that is
        // GONE receives no taps.
        if (TextUtils.isEmpty(shop.getLinkPhone())) {
            holder.linkImg.setVisibility(View.GONE);
        } else {
            holder.linkImg.setVisibility(View.VISIBLE);
        }
        // Set on every bind so the click uses this row's shop; the final local keeps it reachable
        // from the listener.
        holder.linkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtil.toCall(context,shop.getLinkPhone());
            }
        });


        return convertView;
    }
    static class ViewHolder {
        LinearLayout excellentShopLLayout;
        ImageView excellentShopImg;
        TextView shopNameTxt;
        ImageView linkImg;
    }
}
