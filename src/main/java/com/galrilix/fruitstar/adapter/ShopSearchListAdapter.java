/*
 * Binds shop search results, one row per shop with its logo, name, an optional guarantee badge,
 * product count and a horizontal strip of its products. Each recycled row keeps its own nested
 * ShopSearchListItemAdapter, created once with the row and given the current shop's items on every
 * bind. The go-to-shop label opens ShopActivity for that shop, and a shop with no items shows the
 * empty text instead of the strip.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.model.SpShopSearchItemModel;
import com.galrilix.model.SpShopSearchListModel;

import java.util.List;

public class ShopSearchListAdapter extends FBaseAdapter<SpShopSearchListModel> {

    /**
     * Holds a row's views together with the nested adapter, so the strip's adapter and layout
     * manager are set up only when the row is first inflated.
     */
    static class ViewHolder {
        ImageView shopLogoImg;// 店铺Logo
        TextView shopNameTv;// 店铺名称
        ImageView baoImg;//展示保证图片
        TextView countTv;//共多少件商品
        TextView gotoTv;//进店逛逛
        RecyclerView listView;//商品列表
        ShopSearchListItemAdapter adapter;
        TextView emptyTv;// 空
    }

    public ShopSearchListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        final ViewHolder holder;
        // 重用view
        if (v == null) {
            v = inflater.inflate(R.layout.item_shop_search_list, viewGroup, false);
            // 获取控件对象
            holder = new ViewHolder();
            holder.shopLogoImg = (ImageView) v.findViewById(R.id.img_shop_logo);
            holder.shopNameTv = (TextView) v.findViewById(R.id.tv_shop_name);
            holder.baoImg = (ImageView) v.findViewById(R.id.img_bao);
            holder.countTv = (TextView) v.findViewById(R.id.tv_count);
            holder.gotoTv = (TextView) v.findViewById(R.id.tv_goto_shop);
            holder.listView = (RecyclerView) v.findViewById(R.id.lv);
            holder.adapter = new ShopSearchListItemAdapter(context);
            holder.listView.setAdapter(holder.adapter);
            // A horizontal layout makes the product strip scroll sideways inside the vertical
            // list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.listView.setLayoutManager(linearLayoutManager);

            holder.emptyTv = (TextView) v.findViewById(R.id.tv_empty);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final SpShopSearchListModel model = itemList.get(position);
        // 设置数据
        LoadImgUtil.loadListImg(model.getImgUrl(), holder.shopLogoImg);
        holder.shopNameTv.setText(model.getName());
        // Badge visibility is set in both branches because a recycled row may still show the
        // previous shop's state.
        if (model.getBound()) {
            holder.baoImg.setVisibility(View.VISIBLE);
        } else {
            holder.baoImg.setVisibility(View.GONE);
        }
        holder.countTv.setText("共" + model.getProductCount() + "件商品");
        // Re-registered on every bind so the click captures this row's shop id rather than one
        // from an earlier bind.
        holder.gotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", model.getId());
                context.startActivity(intent);
            }
        });


        List<SpShopSearchItemModel> items = model.getProductItems();
        // A null or empty item list hides the strip without updating its adapter, so the nested
        // adapter keeps the previous shop's items while hidden; they are replaced the next time
        // this row binds a shop that has items.
        if (items != null && items.size() > 0) {
            holder.listView.setVisibility(View.VISIBLE);
            holder.adapter.setDatas(items);
            holder.emptyTv.setVisibility(View.GONE);
        } else {
            holder.listView.setVisibility(View.GONE);
            holder.emptyTv.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Makes a layout open ProductInfoActivity for the given product id, passed under the same
     * extra key the shop product list uses.
     */
    private void setListener(LinearLayout ll, final int productId) {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("shopProductId", productId);
                context.startActivity(intent);
            }
        });
    }
}
