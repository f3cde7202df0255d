/*
 * Binds a sectioned list of shop products, each row showing price, origin, spec and promotion
 * badges plus a quantity stepper (minus button, editable count, plus button). The buttons only
 * rewrite the count field. The per-row ProductNumTextWatcher reacts to every text change: it
 * toggles the stepper's look, clamps the count to special-price stock through checkStockCount, and
 * reports a changed count to the registered Listener. The adapter-wide num field is shared by
 * every row's buttons and watcher as the count currently being handled. Section headers come from
 * SectionIndexer methods that compare each item's section id with the first item holding that id.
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
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SpShopProductListModel;

/**
 * 店铺产品的适配器
 */
public class ShopProductListAdapter2 extends FBaseAdapter<SpShopProductListModel> implements SectionIndexer {
    /**
     * Receives quantity changes; while it is null the watcher does nothing at all, so neither the
     * stepper visibility nor the stock check runs.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's views so a recycled row skips findViewById; it also owns the one watcher
     * bound to that row's count field.
     */
    static class ViewHolder {
        LinearLayout typeLl;//类型布局
        TextView typeTxt;//类型名称
        ImageView productImg;// 产品图片
        ImageView goodImg;//惠
        ImageView goodStatusImg;//抢光了和即将抢光

        TextView packageNameTxt;// 规格省略号
        TextView productNameTv;// 产品名称
        TextView originTv;// 产地
        TextView saleVolumeTv;// 销量
        TextView unitPriceTv;// 单价，起售价
        TextView guigeTv;// 规格
        TextView priceOneTv;//价格
        TextView priceTwoTv;
        TextView recommendTv;//采购推荐
        ImageButton reduceBtn;// -
        EditText numEdt;// 数量
        ImageButton plusBtn;// +
        RelativeLayout productRl;// 点击层
        ProductNumTextWatcher productNumTextWatcher;// 产品数量输入框监听
    }

    /**
     * 产品数量输入框监听
     */
    class ProductNumTextWatcher implements TextWatcher, View.OnFocusChangeListener {
        /**
         * Index of the item this row currently shows; getView updates it on every bind because a
         * recycled row's watcher outlives the item it was created for.
         */
        private int position;
        private ViewHolder holder;

        public ProductNumTextWatcher(ViewHolder holder) {
            this.holder = holder;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // An empty field, for example while the user deletes digits, is ignored so the parse
            // below only sees text; the count stays as last set.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (listener != null) {

                // Parsing into the shared num field lets checkStockCount read and clamp the same
                // value.
                num = Integer.valueOf(s.toString());
                // A count of zero collapses the stepper to just the plus button drawn as a cart
                // icon; any positive count shows minus, the field and the plus icon.
                if (num <= 0) {
                    holder.reduceBtn.setVisibility(View.GONE);
                    holder.numEdt.setVisibility(View.GONE);
                    holder.plusBtn.setBackgroundResource(R.drawable.icon_shop_cart);

                } else {
                    holder.reduceBtn.setVisibility(View.VISIBLE);
                    holder.numEdt.setVisibility(View.VISIBLE);
                    holder.plusBtn.setBackgroundResource(R.drawable.icon_shop_jia);
                }

                // Looked up by the position set in updatePosition; getView sets that before it
                // writes the cart count into the field, so even the first pass sees the right
                // item.
                SpShopProductListModel model = itemList.get(position);
                // May replace num with the stock limit and rewrite the field, which re-enters this
                // method with the clamped value before the comparison below runs.
                checkStockCount(model, holder);


                // Only a count that differs from the model's cart count is reported, so getView's
                // own setText of the stored count triggers no callback unless the stock check
                // clamps it.
                if (model.getShopCartCount() != num) {
                    listener.OnProductNumChanged(model, num);
                }
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On losing focus the field is reset to the model's cart count, so a typed value the
            // listener did not store back into the model is replaced; on gaining focus the caret
            // moves to the end and num is loaded from the field.
            if (!hasFocus) {
                SpShopProductListModel model = itemList.get(position);
                holder.numEdt.setText(String.valueOf(model.getShopCartCount()));
            } else {
                EditText et = (EditText) v;
                et.setSelection(et.getText().length());
                num = Integer.valueOf(et.getText().toString());

            }
        }
    }


    /**
     * Shared by every row: the last count parsed or computed by any row's watcher or buttons, not
     * a per-row value.
     */
    private int num;// EditText保存的值

    public ShopProductListAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row reuses the holder from the view tag; a new row inflates the layout and
        // attaches one watcher as both text and focus listener.
        if (v == null) {
            v = inflater.inflate(R.layout.item_list_shop_product2, viewGroup, false);
            holder = new ViewHolder();
            holder.typeLl = (LinearLayout) v.findViewById(R.id.ll_type);
            holder.typeTxt = (TextView) v.findViewById(R.id.txt_type);
            holder.productImg = (ImageView) v.findViewById(R.id.img_product);
            holder.goodImg = (ImageView) v.findViewById(R.id.img_good);
            holder.goodStatusImg = (ImageView) v.findViewById(R.id.id_img_icon);
            holder.productNameTv = (TextView) v.findViewById(R.id.tv_product_name);
            holder.originTv = (TextView) v.findViewById(R.id.tv_origin);
            holder.saleVolumeTv = (TextView) v.findViewById(R.id.tv_sale_volume);
            holder.unitPriceTv = (TextView) v.findViewById(R.id.tv_unit_price);
            holder.guigeTv = (TextView) v.findViewById(R.id.tv_guige);
            holder.priceOneTv = (TextView) v.findViewById(R.id.tv_price_one);
            holder.priceTwoTv = (TextView) v.findViewById(R.id.tv_price_two);
            holder.recommendTv = (TextView) v.findViewById(R.id.tv_recommend);
            holder.reduceBtn = (ImageButton) v.findViewById(R.id.btn_reduce);
            holder.numEdt = (EditText) v.findViewById(R.id.edt_num);
            holder.plusBtn = (ImageButton) v.findViewById(R.id.btn_plus);
            holder.productNumTextWatcher = new ProductNumTextWatcher(holder);
            holder.numEdt.addTextChangedListener(holder.productNumTextWatcher);// 添加数量改变监听
            holder.numEdt.setOnFocusChangeListener(holder.productNumTextWatcher);
            holder.productRl = (RelativeLayout) v.findViewById(R.id.rl_product);
            holder.packageNameTxt = (TextView) v.findViewById(R.id.tv_price_msg);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final SpShopProductListModel model = itemList.get(position);

        // A header shows only on the first item of its section, which relies on items of one
        // section being contiguous; with section ids [3,3,7] headers appear at positions 0 and 2.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.typeLl.setVisibility(View.VISIBLE);
            holder.typeTxt.setText(model.getTypeName());
        } else {
            holder.typeLl.setVisibility(View.GONE);
        }
        // Must run before the field's text is set further down, because that setText fires the
        // watcher, which reads the item at this position.
        holder.productNumTextWatcher.updatePosition(position);

        // Click listeners are reassigned on every bind so they capture this position's model
        // rather than one from an earlier use of the row.
        holder.productRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductInfoActivity.class);
                intent.putExtra("shopProductId", model.getId());
                context.startActivity(intent);
            }
        });

        // 减数量
        holder.reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numStr = holder.numEdt.getText().toString();
                // An empty field counts as 0, and the count only drops while above zero, so this
                // button never writes a negative number; the new text reaches the listener through
                // the watcher.
                numStr = TextUtils.isEmpty(numStr) ? "0" : numStr;
                num = Integer.valueOf(numStr);
                if (num > 0) {
                    holder.numEdt.setText(String.valueOf(--num));
                }

            }
        });
        // 加数量
        holder.plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sold-out item ignores plus clicks, while minus still works.
                if ("抢光了".equals(model.getSpecialStatusDesc())) {//抢光了不能点击
                    return;
                }

                //1.计算出加之后的值
                String numStr = holder.numEdt.getText().toString();
                // Empty is treated as 0, so the first click writes 1, which the watcher then turns
                // into the full stepper.
                numStr = TextUtils.isEmpty(numStr) ? "0" : numStr;
                //2..设置值
                num = Integer.valueOf(numStr);
                num++;
                holder.numEdt.setText(String.valueOf(num));
            }
        });


        // Special access shows the badge image; a special item without that access shows the
        // recommendation text instead; any other item shows neither.
        if (model.getSpecialAuth()) {//限制可见的情况下，可见就增加图片
            holder.recommendTv.setVisibility(View.GONE);
            holder.goodImg.setVisibility(View.VISIBLE);
        } else {
            if (model.isSpecial() && !model.getSpecialAuth()) {//是特价了，限制可见的情况下，非选中的就增加文字
                holder.recommendTv.setVisibility(View.VISIBLE);
                holder.goodImg.setVisibility(View.GONE);
            } else {
                holder.recommendTv.setVisibility(View.GONE);
                holder.goodImg.setVisibility(View.GONE);
            }
        }
        // The status image matches only these two exact status strings; any other text hides it.
        if ("抢光了".equals(model.getSpecialStatusDesc())) {
            holder.goodStatusImg.setVisibility(View.VISIBLE);
            holder.goodStatusImg.setImageResource(R.drawable.icon_index_qgl);
        } else if ("即将抢光".equals(model.getSpecialStatusDesc())) {
            holder.goodStatusImg.setVisibility(View.VISIBLE);
            holder.goodStatusImg.setImageResource(R.drawable.icon_index_jqgl);
        } else {
            holder.goodStatusImg.setVisibility(View.GONE);
        }

        LoadImgUtil.loadimg(model.getImgUrl(), holder.productImg);

        // The formatted price is split at the decimal point so the whole and fractional parts can
        // be styled apart; if formatMoney returned "12.50", the views would read "￥12" and ".50".
        String[] price = NumberUtil.formatMoney(model.getPrice().floatValue()).split("\\.");
        String rangeOne = price[0];
        String rangeTwo = price[1];
        holder.priceOneTv.setText("￥" + rangeOne);
        holder.priceTwoTv.setText("." + rangeTwo);
        holder.packageNameTxt.setText("/" + model.getPackageName());
        holder.productNameTv.setText(model.getTitle());
        holder.originTv.setText("产地:" + model.getOriginPlace());

        //数量 / 规格
        holder.saleVolumeTv.setText(model.getSalePackageCount() + model.getPackageName());

        // 单价
        holder.unitPriceTv.setText("单价:￥" + model.getPrice_Kg() + "/公斤");
        holder.guigeTv.setText("规格:" + model.getPackageWeight() + "公斤/" + model.getPackageName());

        // Fires the watcher, which sets the stepper's visibility for this item's count.
        holder.numEdt.setText(String.valueOf(model.getShopCartCount()));


        // Bulk items override the spec, sales and unit texts set above, so these lines must stay
        // after the defaults.
        if (model.getSaleType().equals(ProductSaleTypeEnum.散装)) {
            holder.guigeTv.setText("规格:散装");
            holder.saleVolumeTv.setText(model.getSalePackageCount() + "公斤");//销量/存货
            holder.packageNameTxt.setText("/公斤");

        }

        return v;
    }


    /**
     * 验证库存
     *
     * @param model 产品数据
     */
    private void checkStockCount(SpShopProductListModel model, ViewHolder holder) {
        // 特价的才需要自动判断库存，库存为0表示无限制
        if (model.isSpecial() && num > model.getStockCount() && model.getStockCount() != 0) {
            // 需要设置购物车数量为库存
            num = model.getStockCount();
            // With a special price, stock 5 and num 7, num becomes 5 and the field is rewritten,
            // which fires the watcher again with 5 before the toast shows.
            holder.numEdt.setText(String.valueOf(num));
            Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called with the item and its new count after the stock clamp.
     */
    public static interface Listener {
        // 产品数量改变
        public void OnProductNumChanged(SpShopProductListModel model, int count);
    }

    /**
     * 根据ListView的当前位置获取分类ID
     */
    public int getSectionForPosition(int position) {
        // Uses the item's own section id as the section number.
        return itemList.get(position).getSectionId();
    }

    /**
     * 根据分类ID获取其第一次出现的位置
     */
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first index whose section id matches, or -1 if none; each
        // call can read up to getCount() items, and getView calls it for every bound row.
        for (int i = 0; i < getCount(); i++) {
            SpShopProductListModel sortModel = itemList.get(i);
            if (sortModel.getSectionId() == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section label objects are supplied; only the position and section mapping above is
        // used.
        return null;
    }

}
