/*
 * Lists user messages, each row showing a title, description, send time and rounded product image.
 * A tap navigates to a screen chosen by the message's source type, passing its source id as the
 * matching extra. The count is one more than the number of messages, and the last position is
 * shown with its content and time hidden. Rows are recycled through a ViewHolder kept as the view
 * tag, so both branches of getView set the visibility of the shared views.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.MyCouponActivity;
import com.galrilix.fruitstar.activity.MyFreightInfoAcyivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ProductListActivity;
import com.galrilix.fruitstar.activity.RefundDifferenceActivity;
import com.galrilix.fruitstar.activity.RefundFreightStatusActivity;
import com.galrilix.fruitstar.activity.RefundStatusActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.activity.SpecialProductListActivity;
import com.galrilix.fruitstar.activity.my.PersonInfoActivity;
import com.galrilix.model.SmMessageListModel;

public class MessageListAdapter extends FBaseAdapter<SmMessageListModel> {

    public MessageListAdapter(Context context) {
        super(context);
    }

    // one extra trailing row, rendered empty
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    /**
     * Holds one row's views; mainLl is both the visible content block and the tap target.
     */
    private class ViewHolder{
        private LinearLayout mainLl;
        private TextView titleTv,contentTv ,timeTv;
        private ImageView productImg;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null ;
        if(null == view) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.item_message, viewGroup, false);
            vh.mainLl = (LinearLayout) view.findViewById(R.id.id_ll_main);
            vh.titleTv = (TextView) view.findViewById(R.id.id_tv_title);
            vh.productImg = (ImageView) view.findViewById(R.id.id_img_product);
            vh.contentTv = (TextView) view.findViewById(R.id.id_tv_content);
            vh.timeTv = (TextView) view.findViewById(R.id.id_tv_time);
            view.setTag(vh);
        }else {
            vh = (ViewHolder) view.getTag();
        }

        // With three messages, getCount is 4 and position 3 takes this branch, so getItem is never
        // asked for an index past the data.
        if (i == getCount() -1) {
            // Hiding these views leaves the row in place but empty; the other branch makes them
            // visible again when the row is reused for a real message.
            vh.mainLl.setVisibility(View.GONE);
            vh.timeTv.setVisibility(View.GONE);
        }else {
            // Only real message positions, from 0 to getCount minus 2, reach this line.
            final SmMessageListModel model = (SmMessageListModel) getItem(i);
            vh.mainLl.setVisibility(View.VISIBLE);
            vh.timeTv.setVisibility(View.VISIBLE);

            vh.titleTv.setText(model.getTitle());
            vh.contentTv.setText(model.getDescription());
            vh.timeTv.setText(model.getSendTime());
            LoadImgUtil.loadRoundImg(model.getImgUrl(), vh.productImg, 5, R.drawable.bg_default_image);

            // The type is held as a final local so the listener uses this row's message, not
            // whatever a recycled row shows later.
            final String type = model.getSourceType();
            vh.mainLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The meaning of sourceId depends on type: it is a number for the product,
                        // refund, shop and freight targets, a plain string for an order code or a
                        // search keyword, and it is not read for the coupon, special-list and
                        // profile targets.
                        String sourceId = model.getSourceId();
                        switch (type) {
                            case "ProductDetail":
                                Intent intent = new Intent(context, ProductInfoActivity.class);
                                intent.putExtra("shopProductId", Integer.valueOf(sourceId));
                                context.startActivity(intent);
                                break;
                            case "Sa_Order":
                                intent = new Intent(context, OrderInfoActivity.class);
                                intent.putExtra("orderCode", sourceId);
                                context.startActivity(intent);
                                break;
                            case "Sa_Refund":
                                intent = new Intent(context, RefundStatusActivity.class);
                                intent.putExtra("orderItemId", Integer.valueOf(sourceId));
                                context.startActivity(intent);
                                break;
                            case "ProductList":
                                intent = new Intent(context, ProductListActivity.class);
                                intent.putExtra("keyword", sourceId);
                                context.startActivity(intent);
                                break;
                            case "ShopIndex":
                                intent = new Intent(context, ShopActivity.class);
                                intent.putExtra("shopId", Integer.valueOf(sourceId));
                                context.startActivity(intent);
                                break;
                            case "Sa_Refund_WeightDiff":
                                intent = new Intent(context, RefundDifferenceActivity.class);
                                intent.putExtra("orderItemId", Integer.valueOf(sourceId));
                                context.startActivity(intent);
                                break;
                            // An AppIndex message is consumed without opening any screen.
                            case "AppIndex":
                                break;
                            case "Sa_FreightCoupon":
                                intent = new Intent(context, MyCouponActivity.class);
                                context.startActivity(intent);
                                break;
                            case "Sa_FreightRefund":
                                intent = new Intent(context, RefundFreightStatusActivity.class);
                                intent.putExtra("FreightId", Integer.valueOf(sourceId));
                                context.startActivity(intent);
                                break;
                            case "Sa_FreightByDayRefund":
                                intent = new Intent(context, MyFreightInfoAcyivity.class);
                                // The freight screen receives a gotoType of "notify" alongside the
                                // freight id.
                                intent.putExtra("gotoType", "notify");
                                intent.putExtra("freightId", Integer.valueOf(sourceId));
                                context.startActivity(intent);
                                break;
                            case "SpecialProductList":
                                intent = new Intent(context, SpecialProductListActivity.class);
                                context.startActivity(intent);
                                break;
                            case "Um_User":
                                intent = new Intent(context, PersonInfoActivity.class);
                                context.startActivity(intent);
                            default:
                                break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        T.showShort(context,"数据有误！");
                    }
                }
            });
        }

        return view;
    }
}
