/*
 * Binds the home product list, one PmProductListModel per row, and passes two kinds of taps out of
 * the row. A tap on the buy button sends the product, the button and its on-screen position to an
 * OnAddCartListener set with setListener. A tap on the row opens ProductInfoActivity for the
 * product's shopProductId. Rows are inflated once and reused through a ViewHolder held in the
 * view's tag.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.ProductSaleTypeEnum;

/**
 * 主页商品List适配器
 */
public class HomeProductListAdapter extends FBaseAdapter<PmProductListModel> {
    public void setListener(OnAddCartListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while it is null, addCart ignores buy taps.
     */
    private OnAddCartListener listener;

    public HomeProductListAdapter(Context context) {
        super(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        View view;
        if (convertView == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.item_home_product_list, parent, false);

            vh.productRl = (RelativeLayout) view.findViewById(R.id.rl_product);
            vh.productImg = (ImageView) view.findViewById(R.id.img_product);
            vh.productNameTv = (TextView) view.findViewById(R.id.tv_product_name);
            vh.unitPriceTv = (TextView) view.findViewById(R.id.tv_price_unit);
            vh.guigeTv = (TextView) view.findViewById(R.id.tv_guige);
            vh.priceOneTv = (TextView) view.findViewById(R.id.tv_price_one);
            vh.priceTwoTv = (TextView) view.findViewById(R.id.tv_price_two);
            vh.buyImgBtn = (ImageButton) view.findViewById(R.id.img_btn_buy);
            vh.stateImg = (ImageView) view.findViewById(R.id.img_sold_state);
            vh.msgPriceTv = (TextView) view.findViewById(R.id.tv_price_msg);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        final PmProductListModel item = itemList.get(position);
        // 加载图片
        LoadImgUtil.loadListImg(item.getImgUrl(), vh.productImg);
        // 加载名字
        vh.productNameTv.setText(item.getTitle());
        // 加载公斤单价
        vh.unitPriceTv.setText(NumberUtil.formatMoney(item.getPrice_Kg()) + "元/公斤");
        // 加载规格
        vh.guigeTv.setText(NumberUtil.formatMoney(item.getPackageWeight()) + "公斤/" + item.getPackageName());
        //加载最右边的单位
        vh.msgPriceTv.setText("/" + item.getPackageName());
        // The formatted price is split at its decimal point so that the whole and fractional parts
        // can show in separate text views. For a formatted value such as 12.50, the views read ￥12
        // and .50. This expects the formatted string to contain a point.
        String finalStr = NumberUtil.formatMoney(item.getPrice());
        String[] split = finalStr.split("\\.");
        String str1 = split[0];
        String str2 = split[1];
        vh.priceOneTv.setText("￥" + str1);
        vh.priceTwoTv.setText("." + str2);
        //加入购物车
        vh.buyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLocationInWindow fills pos with the button's x and y in the window, and the
                // callback receives them unchanged.
                int[] pos = new int[2];
                view.getLocationInWindow(pos);
                addCart((ImageView) view, item, pos);
            }
        });
        //是否上架
        if (item.getInner()) {
            vh.stateImg.setVisibility(View.GONE);
        } else {
            vh.stateImg.setVisibility(View.VISIBLE);
        }
        //根据不同的数据类型填充数据
        if (item.getSaleType().equals(ProductSaleTypeEnum.散装)) {
            vh.guigeTv.setText("散装");
            vh.msgPriceTv.setText("/公斤");
        }

        //item点击跳到详情
        vh.productRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("shopProductId", item.getShopProductId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        RelativeLayout productRl;
        ImageView productImg;
        TextView productNameTv;
        TextView unitPriceTv;
        TextView guigeTv;
        TextView priceOneTv;
        TextView priceTwoTv;
        ImageButton buyImgBtn;
        ImageView stateImg;
        TextView msgPriceTv;
    }

    public interface OnAddCartListener {
        /**
         * Receives the tapped product, the buy button as an ImageView, and the button's window
         * coordinates, with x at index 0 and y at index 1.
         */
        void callback(PmProductListModel product, ImageView img, int[] pos);
    }

    private void addCart(ImageView mImageView, PmProductListModel item, int[] pos) {
        if (listener == null) {
            return;
        }
        listener.callback(item, mImageView, pos);
    }
}
