/*
 * Binds SpShopExcellentListModel items to supplier rows showing a rounded avatar and the name,
 * with two click targets per row. Tapping the row opens ShopActivity with the shop id in the
 * "shopId" extra, and tapping the phone icon passes the link phone to CallUtil.toCall. The phone
 * icon is visible only when the phone is non-empty. Items are read straight from the base
 * adapter's itemList.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.CallUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.model.SpShopExcellentListModel;

/**
 * 优秀供应商列表适配器
 */
public class ExcellentShopListAdapter extends FBaseAdapter<SpShopExcellentListModel> {
    public ExcellentShopListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once on inflate and cached in the tag; recycled rows reuse the
        // holder and are fully rebound below.
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_list_excellent_shop,
                    parent, false);

            holder = new ViewHolder();
            holder.excellentShopLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_excellent_shop);
            holder.excellentShopImg = (ImageView) convertView.findViewById(R.id.img_excellent_shop);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.linkImg = (ImageView) convertView.findViewById(R.id.id_img_link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取model对象
        SpShopExcellentListModel model = itemList.get(position);

        // Id and phone go into final locals so each anonymous listener captures this item's values
        // rather than whatever the recycled row shows later.
        final int shopId = model.getId();

        final String linkNumb = model.getLinkPhone();

        holder.shopNameTxt.setText(model.getName());
        LoadImgUtil.loadRoundImg(model.getImgUrl(), holder.excellentShopImg, 5, R.drawable.icon_youxiugys_header);

        // TextUtils.isEmpty treats both null and "" as empty; visibility is set in both branches
        // so a reused row is always corrected.
        if (TextUtils.isEmpty(linkNumb)) {
            holder.linkImg.setVisibility(View.GONE);
        } else {
            holder.linkImg.setVisibility(View.VISIBLE);
        }
        // Both listeners are replaced on every bind, and both use the context the adapter was
        // built with.
        holder.excellentShopLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳到供应商馆页面
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", shopId);
                context.startActivity(intent);
            }
        });
        holder.linkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 号码拨打
                CallUtil.toCall(context, linkNumb);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        /**
         * 整个店主部分
         */
        LinearLayout excellentShopLLayout;
        // 店铺头像
        ImageView excellentShopImg;
        // 店名
        TextView shopNameTxt;
        /**
         * 拨打电话按钮
         */
        ImageView linkImg;
    }
}
