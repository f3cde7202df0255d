/*
 * Fills one list row per order line item with its thumbnail, title (with an icon for special
 * items), package size, unit price, count, a refund-status note and an origin tag. The caller sets
 * orderCode, the listener and the price mode, and getView reads these fields each time it binds a
 * row. Tapping a row's product area hands orderCode and that row's model to the listener. Private
 * helpers attach click handlers that open the refund screens, each passing the item id as the
 * orderItemId extra.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.RefundActivity;
import com.galrilix.fruitstar.activity.RefundApplyActivity;
import com.galrilix.fruitstar.activity.RefundDifferenceActivity;
import com.galrilix.fruitstar.activity.RefundStatusActivity;
import com.galrilix.fruitstar.util.IconTextUtil;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SaOrderListItemModel;

public class OrderProductListAdapter extends FBaseAdapter<SaOrderListItemModel> {

    /**
     * Passed unchanged to Listener.OnItemClick for every tapped item; it stays null until
     * setOrderCode is called.
     */
    private String orderCode; //订单code

    private Listener listener;

    /**
     * When true, rows show getShifuPackagePrice instead of getPackagePrice; it is read at bind
     * time, so a change shows only on rows bound afterwards.
     */
    private boolean showShifuPrice;

    public OrderProductListAdapter(Context context) {
        super(context);
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setShowShifuPrice(boolean showShifuPrice){
        this.showShifuPrice = showShifuPrice;
    }

    /**
     * Row views are inflated and looked up once, then reused through the ViewHolder tag. Each call
     * sets the image, texts and both visibilities, so a recycled row keeps nothing from the item
     * it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_order_product, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.productLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_product);
            viewHolder.productThumbnailImg = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
            viewHolder.productNameTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            viewHolder.productPackageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            viewHolder.productPriceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            viewHolder.productCountTxt = (TextView) convertView.findViewById(R.id.txt_product_count);
            viewHolder.statusDescTxt = (TextView) convertView.findViewById(R.id.txt_status_desc);
            viewHolder.directOriginTv = (TextView) convertView.findViewById(R.id.tv_direct_origin);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SaOrderListItemModel model = itemList.get(position);

        LoadImgUtil.loadimg(model.getImgUrl(), viewHolder.productThumbnailImg);

        if (model.isSpecial()) {
            IconTextUtil.setText(context, viewHolder.productNameTxt, model.getTitle(), R.drawable.icon_xq_haohuo);
        } else {
            viewHolder.productNameTxt.setText(model.getTitle());
        }

        // Bulk items have no package size, so a fixed label replaces the weight text; otherwise
        // the formatted weight is followed by 公斤/ and the package name, e.g. weight 5 and name 箱
        // give the formatted 5 then 公斤/箱.
        if (model.getPackageType()== PackageTypeEnum.散装){
            viewHolder.productPackageWeightTxt.setText("散装");
        }else {
            viewHolder.productPackageWeightTxt.setText(NumberUtil.formatMoney(model.getPackageWeight()) + "公斤/" + model.getPackageName());
        }
        // showShifuPrice picks which package price is formatted and passed to getPriceStr.
        viewHolder.productPriceTxt.setText(StringUtil.getPriceStr(context, NumberUtil.formatMoney(showShifuPrice?model.getShifuPackagePrice():model.getPackagePrice()),14,12));
        // The count is prefixed with x, so a count of 3 reads x3.
        viewHolder.productCountTxt.setText("x" + String.valueOf(model.getCount()));

        // The weight-difference amount is compared with exactly zero below, so any non-zero value,
        // positive or negative, counts as a difference.
        double double_weightDiff = Double.valueOf(model.getWeightDiffMoney());
        String statusDesc = model.getStatusDesc();

        //主要是退款状态
        if (model.isCanRefund()) {
            // Refundable items show no status note at all.
            viewHolder.statusDescTxt.setVisibility(View.GONE);
        } else {
            // For items that can't be refunded, a non-empty statusDesc is shown as is whatever the
            // difference. With no statusDesc but a non-zero difference, the fixed label 非标退款 is
            // shown, and with neither the note is hidden. Example: an empty statusDesc and a
            // difference of 2.5 give 非标退款.
            if (!TextUtils.isEmpty(statusDesc) && double_weightDiff == 0) {
                viewHolder.statusDescTxt.setVisibility(View.VISIBLE);
                viewHolder.statusDescTxt.setText(statusDesc);
            } else if (!TextUtils.isEmpty(statusDesc) && double_weightDiff != 0) {
                viewHolder.statusDescTxt.setVisibility(View.VISIBLE);
                viewHolder.statusDescTxt.setText(statusDesc);
            } else if (TextUtils.isEmpty(statusDesc) && double_weightDiff != 0) {
                viewHolder.statusDescTxt.setVisibility(View.VISIBLE);
                viewHolder.statusDescTxt.setText("非标退款");
            }else{
                viewHolder.statusDescTxt.setVisibility(View.GONE);
            }

        }

        // Only items that are not flagged inner show the origin tag.
        if (model.isInner()) {
            viewHolder.directOriginTv.setVisibility(View.GONE);
        } else {
            viewHolder.directOriginTv.setVisibility(View.VISIBLE);
        }

        // A new click listener is attached on each bind, so the tap carries this row's model
        // rather than whatever item the recycled view showed last. The listener field is checked
        // at click time, so a listener set after binding is still used.
        viewHolder.productLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnItemClick(orderCode, model);
                }
            }
        });

        return convertView;
    }

    //去退款
    private void btnGotoRefund(Button btn, final int itemId) {

        // Opens the refund screen for the item and marks the source with type btn.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, RefundActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.putExtra("type", "btn");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    //去退款
    private void btnGotoRefundApply(Button btn, final int itemId) {

        // Follows the same pattern as btnGotoRefund but opens the refund application screen and
        // sends only the item id.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, RefundApplyActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    //退款记录
    private void statusGotoRefundStatus(TextView textView, final int itemId) {
        // Opens the refund record screen for the given item id.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, RefundStatusActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    //退款
    private void statusGotoRefund(TextView textView, final int itemId) {
        // Besides the item id, it passes type desc and the tapped TextView's current text as desc,
        // so the refund screen receives the status wording the user saw.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, RefundActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.putExtra("type", "desc");
                intent.putExtra("desc", ((TextView)view).getText().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    //退款差价
    private void statusGotoRefundDiff(TextView textView, final int itemId) {
        // Opens the price-difference refund screen for the given item id.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, RefundDifferenceActivity.class);
                intent.putExtra("orderItemId", itemId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        private LinearLayout productLLayout;
        private ImageView productThumbnailImg;
        private TextView productNameTxt;
        private TextView productPackageWeightTxt;
        private TextView productPriceTxt;
        private TextView productCountTxt;
        private TextView statusDescTxt;
        private TextView directOriginTv;
    }

    /**
     * Receives taps on a row's product area along with the adapter's current orderCode and that
     * row's item.
     */
    public interface Listener {
        public void OnItemClick(String orderCode, SaOrderListItemModel item);
    }
}
