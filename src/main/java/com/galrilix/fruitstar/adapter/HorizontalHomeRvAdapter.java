/*
 * Feeds a horizontal RecyclerView of market products, each shown as a rounded image, a title and a
 * per-box price. Tapping an item opens the product detail screen, keyed by the product id. Data
 * arrives through setDatas, which swaps the backing list and asks the view to redraw; until then
 * the adapter reports zero items.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.model.Product4MarketIndexModel;

import java.util.ArrayList;
import java.util.List;

public class HorizontalHomeRvAdapter extends RecyclerView.Adapter<HorizontalHomeRvAdapter.ViewHolder> {
    /**
     * Starts as an empty list, so getItemCount returns 0 and nothing is bound before data is set.
     */
    private List<Product4MarketIndexModel> datas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public HorizontalHomeRvAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Its fields are filled by onCreateViewHolder in the outer class, not by this constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;
        private TextView titleTv, priceTv;
        private LinearLayout itemLl;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_home_hor_rv, parent, false);
        ViewHolder vh = new ViewHolder(view);

        vh.headImg = (ImageView) view.findViewById(R.id.id_img_head);
        vh.titleTv = (TextView) view.findViewById(R.id.id_tv_title);
        vh.priceTv = (TextView) view.findViewById(R.id.id_tv_price);
        vh.itemLl = (LinearLayout) view.findViewById(R.id.id_ll_item);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The model is final so the click listener below opens the item bound at this position.
        final Product4MarketIndexModel model = datas.get(position);

        // The 10 is passed to LoadImgUtil as the rounding value, and the default background is
        // used as the placeholder.
        LoadImgUtil.loadRoundImg(model.getImgUrl(),holder.headImg,10,R.drawable.bg_default_image);
        holder.titleTv.setText(model.getTitle());
        holder.priceTv.setText("￥" + model.getPackagePrice() + "/箱");

        holder.itemLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("shopProductId", Integer.valueOf(model.getId()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * A null or empty list is ignored and the previous items stay on screen. Otherwise the given
     * list object itself becomes the backing list, so later changes the caller makes to it appear
     * after the next redraw.
     */
    public void setDatas(List<Product4MarketIndexModel> list) {
        if (null != list && list.size() > 0) {
            datas = list;
            notifyDataSetChanged();
        }
    }

}
