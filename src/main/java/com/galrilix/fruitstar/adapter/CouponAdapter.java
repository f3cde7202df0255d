/*
 * Binds each SaCouponModel to a coupon list row, filling the amount, the threshold line, the
 * validity and a type-specific icon, title and scope line, then styling the row for the
 * adapter-wide status. The status field is set through setStatus and applies to every row alike
 * rather than to each coupon, so one list shows a single status and must be redrawn after
 * setStatus to take effect. The use button reports the row position to the OnUseClickListener
 * given to setListener. Expired and used rows are desaturated by a paint on a hardware layer.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.model.FreightCouponStatusEnum;
import com.galrilix.model.SaCouponModel;

public class CouponAdapter extends FBaseAdapter<SaCouponModel> {

    /**
     * Defaults to the unused, unexpired state, so without a setStatus call every row shows the use
     * button in full colour.
     */
    private FreightCouponStatusEnum status = FreightCouponStatusEnum.未使用未过期;
    /**
     * Read when the button is tapped, not when the row is bound, so a listener set after rows are
     * drawn still gets taps, and with none set taps do nothing.
     */
    private OnUseClickListener listener;

    public CouponAdapter(Context context) {
        super(context);
    }

    public void setStatus(FreightCouponStatusEnum status) {
        this.status = status;
    }

    public void setListener(OnUseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: child views are looked up once on inflate and cached in the tag, so
        // every bind below must reset text and visibility, or a reused row would keep the previous
        // coupon's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_coupon, parent, false);
            holder = new ViewHolder();

            holder.icImg = (ImageView) convertView.findViewById(R.id.img_coupon_ic);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_coupon_title);
            holder.moneyTxt = (TextView) convertView.findViewById(R.id.txt_coupon_money);
            holder.contentTxt = (TextView) convertView.findViewById(R.id.txt_coupon_content);
            holder.descTxt = (TextView) convertView.findViewById(R.id.txt_coupon_desc);
            holder.timeTxt = (TextView) convertView.findViewById(R.id.txt_coupon_time);
            holder.useBtn = (Button) convertView.findViewById(R.id.btn_use);
            holder.usedImg = (ImageView) convertView.findViewById(R.id.img_used);
            holder.expireImg = (ImageView) convertView.findViewById(R.id.img_expire);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SaCouponModel model = (SaCouponModel) getItem(position);
        holder.moneyTxt.setText(String.valueOf(model.getMoney()));

        // The threshold line shows only for a positive minimum; for example minimum 50 and money
        // 10 gives "满50减10", while a minimum of 0 hides the line.
        if (model.getMinMoney() > 0) {
            holder.contentTxt.setText("满" + model.getMinMoney() + "减" + model.getMoney());
            holder.contentTxt.setVisibility(View.VISIBLE);
        } else
            holder.contentTxt.setVisibility(View.GONE);

        holder.timeTxt.setText(model.getValidTerm());
        // Shop coupons load the remote shop image and name the shop in both title and scope line;
        // freight coupons and every other type use a bundled header drawable with fixed text.
        switch (model.getType()) {
            case 商家券:
                LoadImgUtil.loadListImg(model.getShopImgUrl(), holder.icImg);
                holder.titleTxt.setText(model.getShopName());
                holder.descTxt.setText("仅限" + model.getShopName());
                break;
            case 运费券:
                LoadImgUtil.loadLocalImg(R.drawable.sale_yunfei_header, holder.icImg);
                holder.titleTxt.setText("运费抵用券");
                holder.descTxt.setText("仅限第三方配送使用");
                break;
            default:
                LoadImgUtil.loadLocalImg(R.drawable.sale_shop_header, holder.icImg);
                holder.titleTxt.setText("果星云市场");
                holder.descTxt.setText("平台优惠券");
                break;
        }

        // Each handled status sets all three of the used badge, expired badge and use button, plus
        // the greyscale layer, so nothing carries over from the row's previous binding.
        switch (status) {
            case 未使用未过期:
                holder.usedImg.setVisibility(View.GONE);
                holder.expireImg.setVisibility(View.GONE);
                holder.useBtn.setVisibility(View.VISIBLE);
                setGreyscale(convertView, false);
                break;
            case 未使用已过期:
                holder.usedImg.setVisibility(View.GONE);
                holder.expireImg.setVisibility(View.VISIBLE);
                holder.useBtn.setVisibility(View.GONE);
                setGreyscale(convertView, true);
                break;
            case 已使用:
                holder.usedImg.setVisibility(View.VISIBLE);
                holder.expireImg.setVisibility(View.GONE);
                holder.useBtn.setVisibility(View.GONE);
                setGreyscale(convertView, true);
                break;
        }

        // A fresh listener is attached on each bind so the captured position matches the item this
        // recycled view now shows.
        holder.useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(position);
            }
        });

        return convertView;
    }

    /**
     * With flag true, saturation 0.1 keeps about a tenth of the colour, and putting the filter
     * paint on a hardware layer greys the whole row including its children; with false the layer
     * is dropped so a reused row regains full colour.
     */
    private void setGreyscale(View view, boolean flag) {
        if (flag) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0.1f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        } else {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Callback for the use button; receives the adapter position of the tapped row.
     */
    public interface OnUseClickListener {
        void onClick(int position);
    }

    private class ViewHolder {

        ImageView icImg;
        TextView titleTxt;
        TextView moneyTxt;
        TextView contentTxt;
        TextView descTxt;
        TextView timeTxt;
        Button useBtn;
        ImageView usedImg;
        ImageView expireImg;
    }
}
