/*
 * Binds SpShopExcellentListModel items to a fuller supplier row: rounded avatar, name, a star
 * badge, an expandable description and a call button. Tapping the row opens ShopActivity with the
 * shop id in the "shopId" extra, and the call button passes the link phone to CallUtil.toCall. The
 * badge and description are shown or hidden per item, while the call button is never hidden
 * whatever the phone value. Items are read straight from the base adapter's itemList.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.view.ExpandableTextView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.model.SpShopExcellentListModel;

public class ExcellentShopListAdapter1 extends FBaseAdapter<SpShopExcellentListModel> {
    public ExcellentShopListAdapter1(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Child views are looked up once on inflate and cached in the tag, so every per-item value
        // below is rewritten on each bind.
        ViewHolder holder = null;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_list_excellent_shop1,
                    parent, false);

            holder = new ViewHolder();
            holder.excellentShopLLayout = (RelativeLayout) convertView.findViewById(R.id.llayout_excellent_shop);
            holder.excellentShopImg = (ImageView) convertView.findViewById(R.id.img_excellent_shop);
            holder.shopNameTxt = (TextView) convertView.findViewById(R.id.txt_shop_name);
            holder.starTv = (TextView) convertView.findViewById(R.id.tv_product_star);
            holder.callBtn = (Button) convertView.findViewById(R.id.btn_call);
            holder.contentTv = (ExpandableTextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取model对象
        SpShopExcellentListModel model = itemList.get(position);

        // Id and phone go into final locals so the anonymous listeners capture this item's values,
        // not those of a later item shown in the same recycled row.
        final int shopId = model.getId();

        final String linkNumb = model.getLinkPhone();

        holder.shopNameTxt.setText(model.getName());
        LoadImgUtil.loadRoundImg(model.getImgUrl(), holder.excellentShopImg, 5, R.drawable.icon_youxiugys_header);


        // The description view is hidden when the text is null or empty; otherwise the text is set
        // before the view is made visible.
        String content = model.getStarDesc();

        if (TextUtils.isEmpty(content)) {
            holder.contentTv.setVisibility(View.GONE);
        } else {
            holder.contentTv.setText(content);
            holder.contentTv.setVisibility(View.VISIBLE);
        }

        // The badge shows only for star suppliers; setting visibility in both branches keeps a
        // recycled row from showing a previous item's badge.
        boolean isStar = model.getStar();
        if (isStar) {
            holder.starTv.setVisibility(View.VISIBLE);
        } else {
            holder.starTv.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, and both use the context the adapter was built
        // with.
        holder.excellentShopLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳到供应商馆页面
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", shopId);
                context.startActivity(intent);
            }
        });
        holder.callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 号码拨打
                CallUtil.toCall(context, linkNumb);
            }
        });

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; one holder lives in each inflated
     * row's tag.
     */
    static class ViewHolder {
        /**
         * 整个店主部分
         */
        RelativeLayout excellentShopLLayout;
        /**
         * 店铺头像
         */
        ImageView excellentShopImg;
        /**
         * 店名
         */
        TextView shopNameTxt;
        /**
         * 明星图标
         */
        TextView starTv;
        /**
         * 拨打电话按钮
         */
        Button callBtn;
        /**
         * 内容
         */
        ExpandableTextView contentTv;

    }
}
