/*
 * Binds each order item's image URL into an ImageView of a RecyclerView row, loading it through
 * LoadImgUtil's list loader.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.SaOrderListItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of the item pictures of one order.
 */
public class ImageSingleAdapter extends RecyclerView.Adapter<ImageSingleAdapter.ViewHolder> {
    /**
     * Starts empty, so the strip shows nothing until setDatas is called.
     */
    private List<SaOrderListItemModel> datas = new ArrayList<>();
    private LayoutInflater inflater;

    public ImageSingleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.id_img);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching to the RecyclerView, while the parent
        // still supplies the layout params.
        return new ViewHolder(inflater.inflate(R.layout.item_image_single, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Called again for recycled holders, so every bind reloads the image for the current
        // position.
        LoadImgUtil.loadListImg(datas.get(position).getImgUrl(), holder.img);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The given list is kept as is, without a copy; the whole strip redraws on the notify.
     */
    public void setDatas(List<SaOrderListItemModel> list) {
        datas = list;
        notifyDataSetChanged();
    }
}
