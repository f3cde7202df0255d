/*
 * Binds an order's line items to rows showing a thumbnail, a title (with an icon for special
 * items), package weight and price text, a count, and a bottom bar holding either a refund button
 * or a status button. Which button appears, and which refund screen it opens, depends on
 * isCanRefund, the status description and whether the weight difference money is zero. Each screen
 * is started with the item id under "orderItemId". A tap on the product area goes to the Listener
 * along with the orderCode last passed to setOrderCode, which is null if it was never set.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.RefundActivity;
import com.galrilix.fruitstar.activity.RefundApplyActivity;
import com.galrilix.fruitstar.activity.RefundDifferenceActivity;
import com.galrilix.fruitstar.activity.RefundStatusActivity;
import com.galrilix.fruitstar.util.IconTextUtil;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SaOrderListItemModel;

/**
 * 订单商品信息列表适配器
 */
public class OrderProductInfoListAdapter extends FBaseAdapter<SaOrderListItemModel> {


    /**
     * Shared by all rows and only passed through to the listener; it identifies the order these
     * items belong to.
     */
    private String orderCode ;

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    /**
     * May be null; the product tap is ignored until one is set.
     */
    private Listener listener ;

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public OrderProductInfoListAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are cached in the tag on first inflation, so every visibility and click handler
        // below is set on each bind to override what a recycled row held before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_product_info1, parent, false);
            holder = new ViewHolder();
            holder.productLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_product);
            holder.productThumbnailImg = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
            holder.productNameTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            holder.productPackageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            holder.productPriceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            holder.productCountTxt = (TextView) convertView.findViewById(R.id.txt_product_count);
            holder.statusBtn = convertView.findViewById(R.id.btn_status);
            holder.refundBtn = convertView.findViewById(R.id.btn_refund);
            holder.directOriginTv = convertView.findViewById(R.id.tv_direct_origin);
            holder.bottomLl = convertView.findViewById(R.id.ll_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SaOrderListItemModel model = itemList.get(position);

        LoadImgUtil.loadimg(model.getImgUrl(), holder.productThumbnailImg);

        // 处理好货商品显示
        if (model.isSpecial()) {
            IconTextUtil.setText(context, holder.productNameTxt, model.getTitle(), R.drawable.icon_xq_haohuo);
        } else {
            holder.productNameTxt.setText(model.getTitle());
        }

        // Otherwise the text is the weight formatted by NumberUtil.formatMoney, followed by "公斤/"
        // and the package name.
        if (model.getPackageType() == PackageTypeEnum.散装) {
            holder.productPackageWeightTxt.setText("散装");
        } else {
            holder.productPackageWeightTxt.setText(NumberUtil.formatMoney(model.getPackageWeight()) + "公斤/" + model.getPackageName());
        }
        holder.productPriceTxt.setText("￥" + NumberUtil.formatMoney(model.getPackagePrice()) + "/" + model.getPackageName());
        holder.productCountTxt.setText("x" + String.valueOf(model.getCount()));

        // Any nonzero value, positive or negative, counts as a weight difference and selects the
        // difference screens below.
        double weightDiff = Double.valueOf(model.getWeightDiffMoney());
        String statusDesc = model.getStatusDesc();

        // Refundable items show only the refund button. With no weight difference it opens
        // RefundApplyActivity; otherwise it opens RefundActivity with type "btn". Non-refundable
        // items fall through to the status cases.
        if (model.isCanRefund()) {
            holder.refundBtn.setVisibility(View.VISIBLE);
            holder.statusBtn.setVisibility(View.GONE);
            if(weightDiff == 0){
                btnGotoRefundApply(holder.refundBtn,model.getItemId());
            }else{
                btnGotoRefund(holder.refundBtn,model.getItemId());
            }
        } else {
            holder.refundBtn.setVisibility(View.GONE);
            // For non-refundable items: a status text with no difference opens
            // RefundStatusActivity. A status text with a difference opens RefundActivity with type
            // "desc". A difference without status text shows "非标退款" and opens
            // RefundDifferenceActivity. If there is neither, the status button is hidden.
            if (!TextUtils.isEmpty(statusDesc) && weightDiff == 0) {
                holder.statusBtn.setVisibility(View.VISIBLE);
                holder.statusBtn.setText(statusDesc);
                statusGotoRefundStatus(holder.statusBtn, model.getItemId());
            } else if (!TextUtils.isEmpty(statusDesc) && weightDiff != 0) {
                holder.statusBtn.setVisibility(View.VISIBLE);
                holder.statusBtn.setText(statusDesc);
                statusGotoRefund(holder.statusBtn, model.getItemId());
            } else if (TextUtils.isEmpty(statusDesc) && weightDiff != 0) {
                holder.statusBtn.setVisibility(View.VISIBLE);
                holder.statusBtn.setText("非标退款");
                statusGotoRefundDiff(holder.statusBtn, model.getItemId());
            } else {
                holder.statusBtn.setVisibility(View.GONE);
            }
        }
        // The bottom bar is hidden only when neither button is visible, so a row with no refund
        // action takes no space for it.
        if (holder.refundBtn.getVisibility() == View.GONE && holder.statusBtn.getVisibility() == View.GONE) {
            holder.bottomLl.setVisibility(View.GONE);
        } else {
            holder.bottomLl.setVisibility(View.VISIBLE);
        }

        // The direct-origin label shows only for items that are not inner.
        if(model.isInner()){
            holder.directOriginTv.setVisibility(View.GONE);
        }else{
            holder.directOriginTv.setVisibility(View.VISIBLE);
        }
        // This runs after the package texts above and overwrites them for a 散装 sale type: the
        // weight shows "散装" and the price becomes per 公斤, e.g. "￥" plus the formatted price plus
        // "/公斤".
        if(model.getSaleType()==ProductSaleTypeEnum.散装){
            holder.productPackageWeightTxt.setText("散装");
            holder.productPriceTxt.setText("￥"+NumberUtil.formatMoney(model.getPackagePrice())+"/公斤");
        }

        // Replaced on every bind so the tap reports this row's model instead of a recycled row's
        // earlier item.
        holder.productLLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.OnItemClick( orderCode,model);
                }
            }
        });
        return convertView;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because the adapter starts activities from its stored
     * Context, which need not be an Activity.
     */
    private void btnGotoRefund(Button button, final int itemId) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefundActivity.class);
                intent.putExtra("orderItemId", itemId);
                // The "type" extra tells RefundActivity whether it came from the refund button
                // ("btn") or from a status button ("desc").
                intent.putExtra("type","btn");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    private void btnGotoRefundApply(Button button, final int itemId) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefundApplyActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    private void statusGotoRefundStatus(TextView textView, final int itemId) {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefundStatusActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
    private void statusGotoRefund(TextView textView, final int itemId) {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefundActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.putExtra("type","desc");
                // The text is read from the tapped view at click time, which is the statusDesc set
                // during the last bind.
                intent.putExtra("desc",((TextView)v).getText().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
    private void statusGotoRefundDiff(TextView textView, final int itemId) {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RefundDifferenceActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Receives the orderCode given to the adapter plus the tapped item's model.
     */
    public interface Listener{
        void OnItemClick (String orderCode,SaOrderListItemModel model);
    }

    /**
     * Caches the row's views; statusBtn and refundBtn are Buttons because the click helpers above
     * attach intents to them.
     */
    static class ViewHolder {
        LinearLayout productLLayout;
        ImageView productThumbnailImg;
        TextView productNameTxt;
        TextView productPackageWeightTxt;
        TextView productPriceTxt;
        TextView productCountTxt;
        Button statusBtn;
        Button refundBtn;
        TextView directOriginTv;
        LinearLayout bottomLl;
    }
}
