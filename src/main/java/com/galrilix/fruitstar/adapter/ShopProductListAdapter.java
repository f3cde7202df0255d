/*
 * Binds shop products to rows that show price, package info, badges and a quantity stepper made of
 * a reduce button, a number field and a plus button. Changes from either button or from typed text
 * are reported through Listener.OnProductNumChanged with the model and the new count. A single num
 * field is shared by all rows and is overwritten by the click handlers, the text watcher and the
 * stock check. Each inflated row owns one ProductNumTextWatcher bound to its holder. getView
 * updates the watcher's position before it writes the field, so the watcher resolves the current
 * item when setting the text fires it.
 */
package com.galrilix.fruitstar.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SpShopProductListModel;

/**
 * 店铺内产品列表适配器
 */
public class ShopProductListAdapter extends FBaseAdapter<SpShopProductListModel> {

    /**
     * Receiver of quantity changes; while it is null, the watcher returns without reading the
     * count, toggling visibility or checking stock.
     */
    private Listener listener;

    /**
     * Scratch count shared by every row, not per item; each handler reloads it from the field
     * before using it.
     */
    private int num; // 购买产品数量


    public ShopProductListAdapter(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_shop_product1, parent, false);
            holder = new ViewHolder();
            holder.productRLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlayout_product);
            holder.productImg = (ImageView) convertView
                    .findViewById(R.id.img_product_thumbnail);
            holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            holder.originPlaceTxt = (TextView) convertView.findViewById(R.id.txt_product_originplace);
            holder.packageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            holder.saleCountTxt = (TextView) convertView.findViewById(R.id.txt_product_salecount);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            holder.priceKGTxt = (TextView) convertView.findViewById(R.id.txt_product_pricekg);
            holder.packageTypeTxt = (TextView) convertView.findViewById(R.id.txt_product_packagetype);
            holder.reduceBtn = (ImageButton) convertView.findViewById(R.id.btn_reduce);
            holder.numEdt = (EditText) convertView.findViewById(R.id.edt_num);
            holder.plusBtn = (ImageButton) convertView.findViewById(R.id.btn_plus);
            holder.productPriceLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_product_price);
            holder.recommendTv = (TextView) convertView.findViewById(R.id.tv_recommend);
            // Created and added only once per inflated view, so a recycled row keeps exactly one
            // watcher instead of adding another on every bind.
            holder.productNumTextWatcher = new ProductNumTextWatcher(holder);
            holder.numEdt.addTextChangedListener(holder.productNumTextWatcher);
            holder.goodImg= (ImageView) convertView.findViewById(R.id.id_img_good);
            holder.iconImg= (ImageView) convertView.findViewById(R.id.id_img_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpShopProductListModel model = itemList.get(position);
        // This must run before the setText near the end of getView, which triggers the watcher;
        // otherwise the watcher would look up the item the recycled row showed before.
        holder.productNumTextWatcher.updatePosition(position);
        holder.productRLayout.setOnClickListener(new View.OnClickListener() {
            //点击进入产品详细
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("shopProductId",model.getId());
                context.startActivity(intent);
            }
        });

        holder.reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp = holder.numEdt.getText().toString();
                // An empty field counts as 0.
                if(TextUtils.isEmpty(temp)){
                    temp = "0";
                }
                num = Integer.valueOf(temp);
                // At 0 nothing is written, but the listener still receives 0. From "3",
                // setText("2") first fires the watcher, which reports 2, and then the listener
                // below reports 2 again.
                if (num > 0) {
                    holder.numEdt.setText(String.valueOf(--num));
                }

                if (listener != null) {
                    listener.OnProductNumChanged(model, num);
                }
            }
        });

        holder.plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //已抢光时不能添加购物车
                if ("抢光了".equals(model.getSpecialStatusDesc())) {
                    return;
                }

                // Same empty-as-zero reading as the reduce button. For example, "" becomes 0 and
                // then 1, and writing "1" fires the watcher, which may clamp it to the stock count
                // before the listener below is called with num.
                String temp = holder.numEdt.getText().toString();
                if(TextUtils.isEmpty(temp)){
                    temp = "0";
                }
                num = Integer.valueOf(temp);
                num++;
                holder.numEdt.setText(String.valueOf(num));

                if (listener != null) {
                    listener.OnProductNumChanged(model, num);
                }
            }
        });
        // Three cases: an authorized special shows the good image; a special without authorization
        // shows the recommend text; anything else hides both. INVISIBLE keeps the recommend text's
        // layout space, while GONE removes it.
        if (model.getSpecialAuth()) {
            holder.recommendTv.setVisibility(View.INVISIBLE);
            holder.goodImg.setVisibility(View.VISIBLE);
        } else if ((!model.getSpecialAuth()) && model.isSpecial()) {
            holder.recommendTv.setVisibility(View.VISIBLE);
            holder.goodImg.setVisibility(View.GONE);
        } else {
            holder.recommendTv.setVisibility(View.INVISIBLE);
            holder.goodImg.setVisibility(View.GONE);
        }

        // Exact text match on the status description chooses the sold-out icon, the
        // almost-sold-out icon, or no icon.
        if ("抢光了".equals(model.getSpecialStatusDesc())) {
            holder.iconImg.setVisibility(View.VISIBLE);
            holder.iconImg.setImageResource(R.drawable.icon_index_qgl);
        } else if ("即将抢光".equals(model.getSpecialStatusDesc())) {
            holder.iconImg.setVisibility(View.VISIBLE);
            holder.iconImg.setImageResource(R.drawable.icon_index_jqgl);
        } else {
            holder.iconImg.setVisibility(View.GONE);
        }
        LoadImgUtil.loadimg(model.getImgUrl(), holder.productImg);
        holder.titleTxt.setText(model.getTitle());
        holder.originPlaceTxt.setText(model.getOriginPlace());
        // Bulk items show a bulk label and a per-kilogram unit; all other package types show the
        // formatted package weight per box and a per-box unit.
        if (model.getPackageType() ==  PackageTypeEnum.散装) {
            //散装
            holder.packageWeightTxt.setText("散装");
            holder.packageTypeTxt.setText("公斤");
        }else{
            holder.packageWeightTxt.setText(NumberUtil.formatMoney(model.getPackageWeight().floatValue()) + "公斤/箱");
            holder.packageTypeTxt.setText("箱");
        }
        holder.saleCountTxt.setText((model.getSalePackageCount()));
        holder.priceTxt.setText(NumberUtil.formatMoney(model.getPrice().floatValue()));
        holder.priceKGTxt.setText("￥" + (model.getPrice_Kg() + "/公斤"));
        // Writing the cart count fires the watcher. With a listener set, binding a row therefore
        // reports the count, and a count of 0 hides the reduce button and the field.
        holder.numEdt.setText(String.valueOf(model.getShopCartCount()));
        return convertView;
    }

    /**
     * 判断特价产品是否超库存
     * @param model
     * @param holder
     */
    private void checkStockCount(SpShopProductListModel model, ViewHolder holder) {
        if (model.isSpecial() && num > model.getStockCount() && model.getStockCount()!=0) {
            this.num = model.getStockCount();
            holder.numEdt.setText(String.valueOf(num));
            Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
        }
    }

    static class ViewHolder {
        RelativeLayout productRLayout;
        ImageView productImg;
        TextView titleTxt;
        TextView originPlaceTxt;
        TextView packageWeightTxt;
        TextView saleCountTxt;
        TextView priceTxt;
        TextView priceKGTxt;
        TextView packageTypeTxt;
        ImageButton reduceBtn;
        EditText numEdt;
        ImageButton plusBtn;
        LinearLayout productPriceLLayout;
        TextView recommendTv;
        ProductNumTextWatcher productNumTextWatcher;
        ImageView goodImg;
        ImageView iconImg;
    }

    /**
     * Reads the typed count for one row; the holder is fixed when the watcher is made, and the
     * position is refreshed by getView on every bind.
     */
    class ProductNumTextWatcher implements TextWatcher, View.OnFocusChangeListener {

        private int position;
        private ViewHolder holder;

        public ProductNumTextWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        /**
         * 购买产品数量变化时获取购买数量
         * @param editable
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing the field reports nothing and leaves the stepper's visibility as it was.
            if (TextUtils.isEmpty(editable)) {
                return;
            }
            if (listener != null) {
                num = Integer.valueOf(editable.toString());
                // At 0 or below, the reduce button and the field both disappear, leaving only the
                // plus button; the next plus tap writes 1 and shows them again.
                if(num<=0){
                    holder.reduceBtn.setVisibility(View.GONE);
                    holder.numEdt.setVisibility(View.GONE);
                }else{
                    holder.reduceBtn.setVisibility(View.VISIBLE);
                    holder.numEdt.setVisibility(View.VISIBLE);
                }
                final SpShopProductListModel model = itemList.get(position);
                // The stock check runs before the report, so the listener receives the clamped num
                // when stock was exceeded.
                checkStockCount(model, holder);
                listener.OnProductNumChanged(model, num);
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Losing focus puts back the model's cart count, which discards any typed text the
            // model does not reflect. Gaining focus moves the cursor to the end and loads num from
            // the field.
            if (!hasFocus) {
                final SpShopProductListModel model = itemList.get(position);
                holder.numEdt.setText(String.valueOf(model.getShopCartCount()));
            } else {
                EditText tempEdt = (EditText) view;
                tempEdt.setSelection(tempEdt.getText().length());
                num = Integer.valueOf(tempEdt.getText().toString());
            }
        }
    }

    public interface Listener {
        void OnProductNumChanged(SpShopProductListModel model, int newNum);
    }
}
