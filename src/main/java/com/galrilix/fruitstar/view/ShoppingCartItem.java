/*
 * Builds and binds one product row of the shopping cart list, reusing a recycled row through a
 * ViewHolder kept in the view's tag. Taps on the checkbox, the minus and plus buttons, typed
 * quantities and taps on the product are passed to the adapter's action listener with the row's
 * position. The static isUserOp flag is cleared before getView fills the row and set again
 * afterwards, so checkbox and text changes made while binding are not reported as user actions.
 * ProductNumTextWatcher stores the row's current position and the shared EditTextFocus, so the
 * focused quantity field keeps its cursor when the list redraws.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShoppingCartListAdapter;
import com.galrilix.fruitstar.util.IconTextUtil;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;

import java.lang.ref.SoftReference;

public class ShoppingCartItem implements ShoppingCartContent {
    /**
     * The model is held softly, so getModel returns null once the garbage collector has cleared
     * the referent.
     */
    private SoftReference<SaShopCartItemModel> refModel;
    private SaShopCartListModel parent;
    private Context context;
    /**
     * Static, so one flag is shared by every item and every watcher; it is false only while some
     * getView call is binding a row.
     */
    private static boolean isUserOp;//是否是用户手动操作 用于区分是手动调用选择 还是刷新视图选择

    public ShoppingCartItem(Context context, SaShopCartItemModel productModel, SaShopCartListModel shopModel) {
        this.refModel = new SoftReference<>(productModel);
        this.parent = shopModel;
        this.context = context;
    }

    public SaShopCartItemModel getModel() {
        return this.refModel.get();
    }

    @Override
    public int getViewType() {
        // Type 1 marks product rows; the shop divider returns 2 and the product divider returns 3.
        return 1;
    }

    public SaShopCartListModel getParent() {
        return parent;
    }

    @Override
    public View getView(final int productPosition, ShoppingCartListAdapter.EditTextFocus editTextFocus, View convertView, ViewGroup parent, LayoutInflater inflater, final ShoppingCartListAdapter.ShoppingCartActionListener listener) {
        ViewHolder finalHolder;
        // Views and the quantity watcher are created only when a new row is inflated, so a
        // recycled row never gets a second watcher; the watcher's position is updated on every
        // bind instead.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_shopping_cart_product, parent, false);
            finalHolder = new ViewHolder();
            finalHolder.productLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_product);
            finalHolder.chkLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_chk);
            finalHolder.clickLLayout = (LinearLayout) convertView.findViewById(R.id.id_ll_click);
            finalHolder.shopProductChk = (CheckBox) convertView.findViewById(R.id.chk_shop_product);
            finalHolder.shopProductDisableImg = (ImageView) convertView.findViewById(R.id.img_shop_product_disable);
            finalHolder.productThumbnailImg = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
            finalHolder.productNameTxt = (TextView) convertView.findViewById(R.id.txt_product_name);
            finalHolder.productPackageWeightTxt = (TextView) convertView.findViewById(R.id.txt_product_packageweight);
            finalHolder.productPriceTxt = (TextView) convertView.findViewById(R.id.txt_product_price);
            finalHolder.reduceBtn = (ImageButton) convertView.findViewById(R.id.btn_reduce);
            finalHolder.numEdt = (EditText) convertView.findViewById(R.id.edt_num);
            finalHolder.plusBtn = (ImageButton) convertView.findViewById(R.id.btn_plus);
            finalHolder.shoppingCartNumLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_shopping_cart_num);
            finalHolder.productPriceLLayout = (LinearLayout) convertView.findViewById(R.id.llayout_product_price);
            //数量输入框绑定
            finalHolder.productNumTextWatcher = new ProductNumTextWatcher(finalHolder, listener);
            // The focus tracker passed on the first inflate stays attached to this view for as
            // long as it is reused.
            finalHolder.productNumTextWatcher.setEditTextFocus(editTextFocus);
            finalHolder.numEdt.addTextChangedListener(finalHolder.productNumTextWatcher);
            finalHolder.numEdt.setOnTouchListener(finalHolder.productNumTextWatcher);
            finalHolder.soldOutFl = (FrameLayout) convertView.findViewById(R.id.fl_sold_out);
            finalHolder.disableStatusTv = (TextView) convertView.findViewById(R.id.tv_disable_status);
            finalHolder.directOriginTv = (TextView) convertView.findViewById(R.id.tv_direct_origin);
            finalHolder.packageNametTxt = (TextView) convertView.findViewById(R.id.txt_product_package_name);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        final SaShopCartItemModel productModel = this.getModel();
        //更新数量输入框的位置以及点击位置
        finalHolder.productNumTextWatcher.updatePosition(productPosition);
        final ViewHolder finalHolder1 = finalHolder;
        finalHolder.chkLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wider check area toggles the box only when it is visible; disabled rows hide
                // it, so tapping them does nothing.
                if(finalHolder1.shopProductChk.getVisibility() ==View.VISIBLE){
                    boolean isChecked= !finalHolder1.shopProductChk.isChecked();
                    finalHolder1.shopProductChk.setChecked(isChecked); //点击也触发setOnCheckedChangeListener事件
                }
            }
        });

        finalHolder.shopProductChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Binding calls setChecked later in this method, which fires this callback; the
                // flag keeps that call from being sent as a user choice.
                if (listener != null && isUserOp) {
                    listener.checkChild(productPosition, isChecked);
                }
            }
        });
        finalHolder.reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doReduce(productPosition, finalHolder1.numEdt, finalHolder1.shopProductChk.isChecked());
                }
            }
        });
        finalHolder.plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doPlus(productPosition, finalHolder1.numEdt, finalHolder1.shopProductChk.isChecked());
                }
            }
        });

        // Cleared here, after the listeners are installed and before setChecked and setText run,
        // so none of those calls reach the listener.
        isUserOp = false;
        LoadImgUtil.loadRoundImg(productModel.getImgUrl(), finalHolder.productThumbnailImg, 3, R.drawable.bg_default_image);

        //判断商品状态 专了 正常  抢光了就是显示已售罄
        if (!productModel.isOnSale() || "抢光了".equals(productModel.getSpecialStatusDesc())) { //商品已下架或已抢光
            finalHolder.shopProductChk.setVisibility(View.GONE);
            finalHolder.shopProductDisableImg.setVisibility(View.VISIBLE);
            finalHolder.shoppingCartNumLLayout.setVisibility(View.GONE);
            finalHolder.productPriceLLayout.setVisibility(View.GONE);
            finalHolder.disableStatusTv.setVisibility(View.VISIBLE);
            if (!productModel.isOnSale()) {
                finalHolder.disableStatusTv.setText("商品已下架");
            }
            // This check runs after the off-sale one, so when both hold, the stock message is the
            // one shown.
            if ("抢光了".equals(productModel.getSpecialStatusDesc())) {
                finalHolder.disableStatusTv.setText("商品库存不足");
            }

        } else {
            // Only available rows restore their saved checked state; isUserOp is false here, so
            // the listener is not called.
            finalHolder.shopProductChk.setChecked(productModel.isChecked());
            finalHolder.shopProductChk.setVisibility(View.VISIBLE);
            finalHolder.shopProductDisableImg.setVisibility(View.GONE);
            finalHolder.shoppingCartNumLLayout.setVisibility(View.VISIBLE);
            finalHolder.productPriceLLayout.setVisibility(View.VISIBLE);
            finalHolder.disableStatusTv.setVisibility(View.GONE);
        }

        //查看商品详情
        finalHolder.productThumbnailImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(productModel);
                }
            }
        });
        finalHolder.clickLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(productModel);
                }
            }
        });
        if (productModel.isSpecialAuth()) {
            IconTextUtil.setText(context, finalHolder.productNameTxt, productModel.getTitle(), R.drawable.icon_xq_haohuo);
        } else {
            finalHolder.productNameTxt.setText(productModel.getTitle());
        }
        //判断商品状态 专了 正常  抢光了就是显示已售罄
        if ("抢光了".equals(productModel.getSpecialStatusDesc())) {
            finalHolder.soldOutFl.setVisibility(View.VISIBLE);
        } else {
            finalHolder.soldOutFl.setVisibility(View.GONE);
        }
        // The direct-origin label shows only for products whose getInner is false.
        if (productModel.getInner()) {
            finalHolder.directOriginTv.setVisibility(View.GONE);
        } else {
            finalHolder.directOriginTv.setVisibility(View.VISIBLE);
        }
        if (productModel.getPackageType() == PackageTypeEnum.散装) {
            finalHolder.productPackageWeightTxt.setText("散装");
        } else {
            // For packaged goods the label is the formatted weight, then 公斤/, then the package
            // name.
            finalHolder.productPackageWeightTxt.setText(NumberUtil.formatMoney(productModel.getPackageWeight()) + "公斤/" + productModel.getPackageName());
        }
        finalHolder.productPriceTxt.setText(StringUtil.getPriceStr(context, NumberUtil.formatMoney(productModel.getPrice()), 18, 12));
        // Setting the text runs afterTextChanged, which updates the minus button; the new count is
        // not reported because isUserOp is still false.
        finalHolder.numEdt.setText(String.valueOf(productModel.getCount()));
        finalHolder.packageNametTxt.setText("/" + productModel.getPackageName());
        //更新数量输入焦点
        if (editTextFocus.getPosition() == productPosition) {
            if (!finalHolder.numEdt.isFocused()) {
                finalHolder.numEdt.requestFocus();
            }
            Editable etext = finalHolder.numEdt.getText();
            finalHolder.numEdt.setSelection(TextUtils.isEmpty(etext) ? 0 : etext.length());
            finalHolder.numEdt.setCursorVisible(true);
        } else {
            if (finalHolder.numEdt.isFocused()) {
                finalHolder.numEdt.clearFocus();
            }
            finalHolder.numEdt.setCursorVisible(false);
        }
        // Bulk sale type overrides the package texts set above whatever the package type is, so
        // this block must stay after them.
        if (productModel.getSaleType() == ProductSaleTypeEnum.散装) {
            finalHolder.productPackageWeightTxt.setText("散装");
            finalHolder.packageNametTxt.setText("/公斤");
        }


        // Set only after every programmatic change, so later taps and edits on any row are
        // reported.
        isUserOp = true;
        return convertView;
    }


    /**
     * Cached child views of one inflated product row, stored as the row's tag.
     */
    static class ViewHolder {
        LinearLayout productLLayout;
        LinearLayout chkLLayout;
        LinearLayout clickLLayout;
        CheckBox shopProductChk;
        ImageView shopProductDisableImg;
        ImageView productThumbnailImg;//缩小版的商品图标
        TextView productNameTxt;
        TextView productPackageWeightTxt;
        TextView productPriceTxt;
        ImageButton reduceBtn;
        EditText numEdt;
        ImageButton plusBtn;
        LinearLayout shoppingCartNumLLayout;
        LinearLayout productPriceLLayout;
        ProductNumTextWatcher productNumTextWatcher;
        FrameLayout soldOutFl;
        TextView disableStatusTv;
        TextView directOriginTv;
        TextView packageNametTxt;
    }


    /**
     * One watcher exists per inflated row and handles both text changes and touches on the
     * quantity field. Its holder is fixed, and getView updates its position on each bind.
     */
    class ProductNumTextWatcher implements TextWatcher, View.OnTouchListener {
        private ViewHolder holder;
        /**
         * Last quantity parsed from the field.
         */
        private int num;
        private int position;
        private ShoppingCartListAdapter.EditTextFocus editTextFocus;  //光标在哪个位置
        private ShoppingCartListAdapter.ShoppingCartActionListener listener;

        public ProductNumTextWatcher(ViewHolder holder,
                                     ShoppingCartListAdapter.ShoppingCartActionListener listener) {
            this.holder = holder;
            this.listener = listener;
        }

        public void setEditTextFocus(ShoppingCartListAdapter.EditTextFocus editTextFocus) {
            this.editTextFocus = editTextFocus;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field is ignored, so clearing the text sends no count and the minus button
            // keeps its state.
            if (TextUtils.isEmpty(editable)) {
                return;
            }
            //输入框中只有一个0时重置为1
            // Replacing the text runs this method again with "1", so 0 is never reported.
            if ("0".equals(editable.toString())) {
                editable.replace(0, editable.length(), "1");
                return;
            }

            String strNum = editable.toString();
            // Parsed as a decimal int, so "05" gives 5.
            num = Integer.valueOf(strNum);
            // The minus button is disabled at 1 or below, for example for "1", and enabled from 2
            // upward.
            if (num <= 1) {
                holder.reduceBtn.setEnabled(false);
            } else {
                holder.reduceBtn.setEnabled(true);
            }
            // Reported only for edits made outside binding.
            if (listener != null && isUserOp) {
                listener.onProductNumChanged(position, num);
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // On finger up this row is recorded as the focused one, so the next bind
                    // restores focus and cursor here.
                    this.editTextFocus.setPosition(position);

                    //点击到edt选中
                    v.requestFocus();//获取焦点 光标出现
                    ((EditText) v).setCursorVisible(true);//显示光标
                    v.onWindowFocusChanged(true);
                    break;
            }
            // Returning false leaves the touch to the EditText, which still places the cursor and
            // handles input.
            return false;
        }

    }

}
