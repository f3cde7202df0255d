/*
 * Binds a list of shop-search product models to RecyclerView rows, each showing an image loaded
 * through LoadImgUtil and a title. onCreateViewHolder inflates a row, and ViewHolder looks up its
 * two views once. onBindViewHolder then only reads the model at the given position and fills those
 * views. setDatas swaps the backing list and triggers a full rebind.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SpShopSearchItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Product previews (picture and title) of one shop in the shop search results.
 */
public class ShopSearchListItemAdapter extends RecyclerView.Adapter<ShopSearchListItemAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setDatas is called.
     */
    private List<SpShopSearchItemModel> datas = new ArrayList<>();
    private LayoutInflater inflater;

    public ShopSearchListItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;
        private TextView titleTv;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.id_img);
            titleTv = (TextView) itemView.findViewById(R.id.id_tv_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_shop_search_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SpShopSearchItemModel model = datas.get(position);
        LoadImgUtil.loadListImg(model.getImgUrl(), holder.img);
        holder.titleTv.setText(model.getTitle());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show only after
     * another notify call. Passing null makes the next getItemCount throw.
     */
    public void setDatas(List<SpShopSearchItemModel> list) {
        datas = list;
        notifyDataSetChanged();
    }
}
