/*
 * Full-screen popup, anchored at the bottom of the window, where the user picks a quantity for one
 * product and confirms adding it to the cart. The constructor builds the views first and then
 * wires the listeners, because the handlers use the button fields that initView assigns. The
 * starting quantity comes from the hosting ProductInfoActivity's cart count. Minus, plus, typing
 * and confirm all read and overwrite the shared num field from the text box. For special products,
 * typed values are capped at the stock count. On confirm the shop product id and quantity go to
 * the Listener and the popup closes.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.PmProductDetailModel;

public class ShoppingCartPopupWindow extends PopupWindow {

    private Context context;
    /**
     * Shared by all handlers; each one re-reads it from the text box before using it.
     */
    private int num = 1; //数量
    private View rootView;
    private ImageButton reduceBtn;  // 减少
    private EditText numEdt;  // 数量
    private ImageButton plusBtn;  // 添加
    private Button addToCartBtn;
    private ImageButton closeBtn;
    private PmProductDetailModel data;
    private Listener listener;

    public interface Listener {
        void OnConfirmBtnClicked(int productId, int quantity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 构造方法
     */
    public ShoppingCartPopupWindow(Context context, View rootView, PmProductDetailModel data) {
        this.context = context;
        this.rootView = rootView;
        this.data = data;
        initView();
        initListener();
    }

    /**
     * 获得用户在编辑框中输入的数量的字符串并且去除两边的空格
     */
    private String getNumbStr() {
        return numEdt.getText().toString().trim();
    }

    private void initListener() {
        final ShoppingCartPopupWindow popupWindow = this;
        reduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 数量减少
                String strNum = getNumbStr();
                // Empty text is ignored. From "3" the field becomes "2" and plus is re-enabled; at
                // 1 the minus button is disabled instead of going to 0.
                if (TextUtils.isEmpty(strNum) == false) {
                    num = Integer.valueOf(strNum);
                    if (num > 1) {
                        // setText runs the text watcher below, so special products are checked
                        // against stock again.
                        numEdt.setText(String.valueOf(--num));
                        if (plusBtn.isEnabled() == false) {
                            plusBtn.setEnabled(true);
                        }
                    } else {
                        reduceBtn.setEnabled(false);
                    }
                }
            }
        });
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 数量增加
                String strNum = getNumbStr();
                // For example "4" becomes 5, which is within the 99999 ceiling from getStockCount,
                // so the field shows "5"; the real stock cap for special products comes from the
                // text watcher.
                if (TextUtils.isEmpty(strNum) == false) {
                    strNum = numEdt.getText().toString();
                    num = Integer.valueOf(strNum);
                    num++;
                    if (num <= getStockCount()) {
                        numEdt.setText(String.valueOf(num));
                        if (reduceBtn.isEnabled() == false) {
                            reduceBtn.setEnabled(true);
                        }
                    } else {
                        plusBtn.setEnabled(false);
                    }
                }
            }
        });
        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input or input with a leading zero, such as "0" or "012", is rejected with
                // a short message and the popup stays open.
                if(getNumbStr().isEmpty() || getNumbStr().startsWith("0")){
                    T.showShort(context, "请重新输入购买数量");
                } else {
                    num = Integer.valueOf(getNumbStr());
                    if (listener != null) {
                        listener.OnConfirmBtnClicked(data.getShopProductId(), num);
                    }
                    // The popup closes after a valid quantity even when no listener is set.
                    popupWindow.dismiss();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        numEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String stockStr = s.toString().trim();
                if (stockStr.length() > 0) {
                    // Only special products are checked, and text with a leading zero is skipped,
                    // which also avoids parsing "0".
                    if(data.isSpecial() && !stockStr.startsWith("0")) {
                        num = Integer.valueOf(stockStr);
                        checkStockCount(data);
                    }
                }
            }
        });
    }

    /**
     * With stock 10, typing 15 sets num and the field to 10 and shows a toast. That setText runs
     * the watcher again with 10, which is not above stock, so it stops there.
     */
    private void checkStockCount(PmProductDetailModel productModel){
        if(productModel.isSpecial() && num > productModel.getStockCount()){
            num = productModel.getStockCount();
            numEdt.setText("" + num);
            Toast.makeText(context,"库存不足",Toast.LENGTH_SHORT).show();
        }
    }

    private double getStockCount(){
        // Fixed ceiling used only by the plus button; it does not read the product's stock.
        double result = 99999;
        return result;
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // Inflated with no parent because it becomes the popup's own content; the slide-in
        // animation starts on the inner panel.
        View view = View.inflate(context, R.layout.popupwindow_shopping_cart, null);
        LinearLayout llayoutShoppingCartPopup = (LinearLayout) view.findViewById(R.id.llayout_shopping_cart_popup);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_bottom_in);
        // 添加动画
        llayoutShoppingCartPopup.startAnimation(animation);
        // 设置popupwindow的宽度和高度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置宽度(与屏幕一样宽)
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//设置高度(和屏幕一样高)
        // 设置背景颜色
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4D000000")));
        this.setFocusable(true);
        this.setOutsideTouchable(true);//触摸PopupWindow外部时消失
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        // A second setSoftInputMode call replaces the first value, so adjust-resize is the mode in
        // effect.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setContentView(view);
        TextView productNameTxt = (TextView) view.findViewById(R.id.txt_product_name);
        TextView productPackageWeightTxt = (TextView) view.findViewById(R.id.txt_product_packageweight);
        TextView productPriceTxt = (TextView) view.findViewById(R.id.txt_product_price);
        TextView productPackageTypeTxt = (TextView) view.findViewById(R.id.txt_product_packagetype);
        TextView productPricekgTxt = (TextView) view.findViewById(R.id.txt_product_pricekg);
        ImageView productThumbnailImg = (ImageView) view.findViewById(R.id.img_product_thumbnail);
        LinearLayout kuncunLlayout = (LinearLayout) view.findViewById(R.id.id_ll_kucun);
        TextView kucunTv = (TextView) view.findViewById(R.id.txt_product_kucun);
        reduceBtn = (ImageButton) view.findViewById(R.id.btn_reduce);
        numEdt = (EditText) view.findViewById(R.id.edt_num);
        plusBtn = (ImageButton) view.findViewById(R.id.btn_plus);
        addToCartBtn=(Button)view.findViewById(R.id.btn_add_to_cart);
        closeBtn = (ImageButton) view.findViewById(R.id.btn_close);
        // 加载商品图片
        ProductInfoActivity activity = (ProductInfoActivity) context;
        LoadImgUtil.loadimg(data.getMainImgUrl(), productThumbnailImg);
        // 设置购物车商品数量
        num = activity.getMyCartProductCount();
        // A cart count of zero or less starts the popup at 1.
        if (num <= 0) {
            num = 1;
        }
        numEdt.setText(String.valueOf(num));
        productNameTxt.setText(data.getTitle());  //商品名称
        // 把商品的信息加载到popupwindow上
        productPriceTxt.setText(NumberUtil.formatMoney(data.getPrice()));
        productPricekgTxt.setText("￥" + NumberUtil.formatMoney(data.getPrice_Kg()) + "/公斤");
        if (data.getPackageType() == PackageTypeEnum.散装) {
            productPackageWeightTxt.setText("散装");
            productPackageTypeTxt.setText("公斤");
        } else {
            productPackageWeightTxt.setText(NumberUtil.formatMoney(data.getPackageWeight()) + "公斤/" + data.getPackageName());
            productPackageTypeTxt.setText(data.getPackageName());
        }
        if(data.isSpecial()){
            kuncunLlayout.setVisibility(View.VISIBLE);
            // Stock is shown as the count joined to the package name, for example 20 and "箱" give
            // "20箱".
            kucunTv.setText(data.getStockCount() + data.getPackageName());
        } else {
            kuncunLlayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        // Placed at the bottom of the window that holds rootView, with no offset.
        this.showAtLocation(rootView,
                Gravity.BOTTOM, 0, 0);
    }

}
