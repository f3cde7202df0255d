/*
 * Runs the order confirmation screen. It takes the cart list and total price from the launching
 * intent, loads the default address, coupons and freight data through actionClient, and recomputes
 * the payable amount whenever a selection or a server answer changes them. isInner, read from the
 * first cart item, picks one of two freight modes: the inner mode asks the server for this order's
 * freight and offers freight vouchers, and the outer mode sums per-item freight locally. calculate
 * derives totalCount, totalPrice, coupon money, freight and mPayMoney from these shared fields,
 * and most selection handlers and data callbacks end by calling it, directly or through
 * getFreightTopInfo. Submitting builds a CommitOrderModel and passes the returned pay code to
 * PaymentActivity, while a stock shortage error trims the cart instead. EventBus messages,
 * subscribed between onCreate and onDestroy, close the screen, correct amounts after stock changes
 * and forward bank payment results.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.control.SwitchButton;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.RomUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.core.view.SimulateListView;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OrderConfirmListAdapter;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.fruitstar.entity.ProductStockCountErrorModel;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.CouponChoicePopupWindow;
import com.galrilix.fruitstar.view.FreightPromptOrderConfirmPopupWindow;
import com.galrilix.fruitstar.view.FreightRulesPopupWindow;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.fruitstar.view.ProductCouponPopupWindow;
import com.galrilix.fruitstar.view.ProductGoodStockCountPopupWindow;
import com.galrilix.fruitstar.widget.SlideHolderScrollView;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaCouponModel;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.galrilix.model.SaReceiptAddressDetailModel;
import com.galrilix.model.SaReceiptAddressListModel;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;
import com.galrilix.model.SpFreightConfigModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 确认订单
 *
 */

public class OrderConfirmActivity1 extends FBaseActivity {
    private static final String TAG = OrderConfirmActivity1.class.getSimpleName();
    /**
     * Request code used when starting both the address creation screen and the address list
     * screen; onActivityResult reads the returned receiptId under this code. It shares the value
     * 0x01 with COMMIT_ORDER_SUCCESS, but the two never meet because one is an activity request
     * code and the other a Handler message code.
     */
    private static final int REQUEST_ADDRESS_LIST = 0x01;// 请求收货地址列表
    /**
     * Message code that mHandler checks before it treats msg.obj as an order code and opens the
     * payment popup.
     */
    private static final int COMMIT_ORDER_SUCCESS = 0x01;// 提交订单成功
    // 确认下单-内外部下单的设置值
    private static final int MAX_FREIGHT_COUNT = 99999;
    private SlideHolderScrollView scrollView;
    private RelativeLayout freightRl;
    private TextView freightTv;
    private RelativeLayout freightDiscountRl;
    private TextView freightDiscountTv;
    private LinearLayout zitiAddressLl;
    /**
     * 内外部下单.
     */
    private boolean isInner;
    /**
     * 顶部的运费提示布局
     */
    private LinearLayout freightPromptLl;
    private TextView freightPromptTv;
    /**
     * Created in initView only when isInner is true; showFreightPromptPop and getFreightAllConfig
     * use it, and both are reached only in inner mode.
     */
    private FreightPromptOrderConfirmPopupWindow promptOrderConfirmPopupWindow;
    private LinearLayout titleLl;
    private LinearLayout contentTopView;
    private LinearLayout freightFreeLLayout; // 运费是否免邮
    private TextView freightFreeTxt; // 运费是否免邮

    /** 购物车列表 */
    private List<SaShopCartListModel> shopCartList;
    private LinearLayout contentLl;
    /**
     * 普通商品列表View
     */
    private SimulateListView productList;
    private TextView productPriceTv;
    private OrderConfirmListAdapter listAdapter;
    private LinearLayout shippingAddressEmptyLLayout;
    private LinearLayout shippingAddressLLayout;
    private TextView shippingAddressUserNameTxt;
    private TextView shippingAddressMobilePhTxt;
    private TextView shippingAddressTxt;
    private TextView addressBtTv;
    private Button shippingExpressBtn;
    private ImageView shippingExpressImg;
    private Button shippingSelfBtn;
    private ImageView shippingSelfImg;
    private TextView freightTxt;
    private LinearLayout freightDescLLayout;
    /**
     * Freight handed to the payment popup and PaymentUtil. getOutFreight sets it in outer mode;
     * paymentPopupWindow, onSubmit and setMaxStockCountMerge overwrite it from freightData or the
     * server model.
     */
    private double actualFreight;   // 实际支付的运费
    private RelativeLayout submitRLayout;
    private View rootView;
    /**
     * Starts as the intent extra, then calculate replaces it with the sum of price times count
     * over all cart items; setMaxStockCount and setMaxStockCountMerge may overwrite it with server
     * amounts.
     */
    private double totalPrice;
    private TextView totalPriceTxt;

    /**
     * One FreightModel per cart item, built by getOutFreightData in outer mode only; getOutFreight
     * sums it and the rules popup and payment popup display it.
     */
    private List<FreightModel> freightModelList;

    /**
     * Pay type handed to the payment popup parameters; onSubmit uses the type the popup returns
     * instead.
     */
    private OrderPayTypeEnum orderPayType = OrderPayTypeEnum.支付宝;
    /**
     * Current receipt type; isNeedFreight compares it with 送货上门, and methodSelect changes it.
     */
    private OrderReceiptTypeEnum orderReceiptType = OrderReceiptTypeEnum.送货上门;

    private PaymentPopupWindow paymentPopupWindow;
    /**
     * 优惠券
     */
    private RelativeLayout couponRl;
    private TextView couponDesriptionTv;
    private TextView couponDiscountTxt;
    /**
     * Freight vouchers from the server, replaced wholesale by initCouponData. Its size decides
     * whether calculate shows couponRl, and the voucher popup callback indexes into it.
     */
    private List<SaFreightCouponModel> couponLists = new ArrayList<>(); // 免邮劵数据
    private CouponChoicePopupWindow couponPopupWindow;  //免邮劵选择dialog

    /**
     * Chosen freight voucher. setDescription copies its id and money into discountFreightId and
     * discountFreight, which calculate and the order submission read; null means no voucher.
     */
    private SaFreightCouponModel discountFreightModel;
    private int discountFreightId = 0;     // 免邮劵ID
    private double discountFreight = 0;    // 免邮劵金额
    /* 订单提交*/
    private int receiptId;
    /**
     * Freight left after the voucher, recomputed by calculate; it is never below zero.
     */
    private double totalFreightMoney = 0;   //实际付的邮费
    /**
     * Final payable amount from calculate: goods minus coupons, floored at zero, plus freight. The
     * submit button refuses to send an order while it is 0, and it is passed to PaymentActivity as
     * payMoney.
     */
    private double mPayMoney = 0;
    private PaymentUtil paymentUtil;

    /**
     * 是否是HzBank支付
     */
    private boolean isHzBankPay;

    private String orderCode;
    /**
     * Runs on the main thread. For COMMIT_ORDER_SUCCESS it stores msg.obj as orderCode, which
     * setMaxStockCount later sends to the server, and then opens the payment popup.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMMIT_ORDER_SUCCESS) {
                orderCode = (String) msg.obj;
                paymentPopupWindow();
            }
        }
    };
    /**
     * Sum of all item counts, recomputed by calculate and errProcessIn; sent to calFreight and to
     * PaymentActivity as packageCount.
     */
    private int totalCount = 0; // 订单总数量

    /**
     * 发票
     */
    private RelativeLayout invoiceRl;
    private SwitchButton switchButton;

    /*
     * 平台优惠券
     * */
    private LinearLayout platformCouponLLayout;
    private TextView platformCouponContentTxt;
    private TextView platformCouponMoneyTxt;
    /**
     * Raw coupon list from findAllMyProductCoupon; onFilterCoupon splits it into the platform list
     * and the per-shop lists.
     */
    private List<SaCouponModel> mCouponList;
    /**
     * Chosen platform coupon, whose money calculate subtracts and whose id the submission sends (0
     * when null).
     */
    private SaCouponModel mPerfectPlatformCoupon;
    /**
     * Platform coupons whose minimum spend fits totalPrice, sorted by money from high to low, with
     * an empty entry appended by onCheckPerfectCoupon.
     */
    private List<SaCouponModel> mPlatformCouponList;
    /**
     * Sum of the chosen shop coupons plus the chosen platform coupon, recomputed by calculate.
     */
    private double totalCouponMoney = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 19 and above the status bar is made translucent and switched to light mode before
        // the content view is inflated.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            RomUtil.setLightStatusBar(this, true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm1);
        // Precondition: the intent must carry a non-empty shopCartList whose first shop has at
        // least one item, because the next lines index element 0 of both lists.
        shopCartList = (List<SaShopCartListModel>) getIntent().getSerializableExtra("shopCartList");
        totalPrice = getIntent().getDoubleExtra("totalPrice", 0);
        isHzBankPay = shopCartList.get(0).isShopIsHzBankPay();
        isInner = shopCartList.get(0).getItems().get(0).getInner();
        // Order matters: initView creates listAdapter, which initListener uses, and creates the
        // prompt popup that getFreightAllConfig writes into from getData.
        initView();
        initListener();
        getData();
        // Paired with the unregister call in onDestroy; helloEventBus receives events only between
        // the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both address screens return here under the same request code. A missing data intent
        // leaves the current address untouched; a missing extra gives receiptId 0 before
        // getShippingAddress reloads it.
        if (requestCode == REQUEST_ADDRESS_LIST) {// 选择收货地址
            if (null != data) {
                receiptId = data.getIntExtra("receiptId", 0);// 获取收货地址ID
                getShippingAddress();
            }
        }
    }

    private void initView() {
        initTopTitle();
        //设置上下滑动
        scrollView = (SlideHolderScrollView) findViewById(R.id.scrollView);
        contentTopView = (LinearLayout) findViewById(R.id.ll_content_top);
        contentLl = (LinearLayout) findViewById(R.id.id_ll_content);

        productList = (SimulateListView) findViewById(R.id.list_product);
        listAdapter = new OrderConfirmListAdapter(context);
        productList.setAdapter(listAdapter);
        // The adapter shows the same SaShopCartListModel objects this activity edits, so coupon
        // choices and stock trims appear after notifyDataSetChanged without setting the items
        // again.
        listAdapter.setItems(shopCartList);

        totalPriceTxt = (TextView) findViewById(R.id.txt_total_price);
        shippingAddressEmptyLLayout = (LinearLayout) findViewById(R.id.llayout_shippiing_address_empty);
        shippingAddressLLayout = (LinearLayout) findViewById(R.id.llayout_shipping_address);
        shippingAddressUserNameTxt = (TextView) findViewById(R.id.txt_shipping_address_username);
        shippingAddressMobilePhTxt = (TextView) findViewById(R.id.txt_shipping_address_mobileph);
        shippingAddressTxt = (TextView) findViewById(R.id.txt_shipping_address);
        addressBtTv = (TextView) findViewById(R.id.tv_address_bt);
        shippingExpressBtn = (Button) findViewById(R.id.btn_shipping_express);
        shippingExpressImg = (ImageView) findViewById(R.id.img_shipping_express);
        shippingSelfBtn = (Button) findViewById(R.id.btn_shipping_self);
        shippingSelfImg = (ImageView) findViewById(R.id.img_shipping_self);
        freightTxt = (TextView) findViewById(R.id.txt_freight);
        // Placeholder shown until calculate writes the real freight.
        freightTxt.setText("￥0");
        freightDescLLayout = (LinearLayout) findViewById(R.id.llayout_freight_desc);

        submitRLayout = (RelativeLayout) findViewById(R.id.rlayout_submit);
        rootView = findViewById(R.id.llayout_order_confirm);
        freightPromptLl = (LinearLayout) findViewById(R.id.ll_freight_prompt);
        freightPromptTv = (TextView) findViewById(R.id.id_tv_freight_prompt);

        // 平台优惠券
        platformCouponLLayout = (LinearLayout) findViewById(R.id.llayout_platform_coupon);
        platformCouponContentTxt = (TextView) findViewById(R.id.txt_platform_coupon_content);
        platformCouponMoneyTxt = (TextView) findViewById(R.id.txt_platform_coupon_money);
    
        couponRl = (RelativeLayout) findViewById(R.id.id_rl_coupon);
        couponDesriptionTv = (TextView) findViewById(R.id.id_tv_coupon_description);

        // 发票
        switchButton = (SwitchButton) findViewById(R.id.switch_btn);

        invoiceRl = (RelativeLayout) findViewById(R.id.rl_invoice);
        /* 底部*/
        productPriceTv = (TextView) findViewById(R.id.tv_product_price);
        freightRl = (RelativeLayout) findViewById(R.id.rl_freight);
        freightTv = (TextView) findViewById(R.id.tv_freight);
        freightDiscountRl = (RelativeLayout) findViewById(R.id.rl_freight_discount);
        freightDiscountTv = (TextView) findViewById(R.id.tv_freight_discount);
        couponDiscountTxt = (TextView) findViewById(R.id.txt_coupon_discount);
        zitiAddressLl = (LinearLayout) findViewById(R.id.ll_address_ziti);
        freightFreeTxt = (TextView) findViewById(R.id.txt_freight_free);
        freightFreeLLayout = (LinearLayout) findViewById(R.id.ll_freight_free);

        // Only inner mode gets the freight prompt popup and shows the prompt bar, voucher row and
        // voucher discount row; outer mode hides them.
        if (isInner) {
            if (promptOrderConfirmPopupWindow == null) {
                promptOrderConfirmPopupWindow = new FreightPromptOrderConfirmPopupWindow(context);
            }
            freightPromptLl.setVisibility(View.VISIBLE);
            couponRl.setVisibility(View.VISIBLE);
            freightDiscountRl.setVisibility(View.VISIBLE);
        } else {
            freightPromptLl.setVisibility(View.GONE);
            couponRl.setVisibility(View.GONE);
            freightDiscountRl.setVisibility(View.GONE);
        }
        // Created for both modes; getCouponInfo fills its list when more than one voucher is
        // available.
        couponPopupWindow = new CouponChoicePopupWindow(context);
        couponPopupWindow.setOnCallBack(new CouponChoicePopupWindow.OnCallBack() {

            @Override
            public void callBack(int position) {
                // Marks only the tapped voucher as selected. setDescription must run before
                // calculate, because calculate reads discountFreight rather than the model itself.
                for (int i = 0; i < couponLists.size(); i++) {
                    if (position == i) {
                        couponLists.get(i).setSelected(true);
                    } else {
                        couponLists.get(i).setSelected(false);
                    }
                }
                discountFreightModel = couponLists.get(position);
                setDescription();
                couponPopupWindow.refresh();
                calculate();
            }
        });
    }

    private void initTopTitle() {
        titleLl = (LinearLayout)findViewById(R.id.ll_title);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftImageResource(R.drawable.nav_icon_back);
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setTitle("确认订单");
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListener() {
        /* 优惠券弹窗 */
        couponRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the freight voucher chooser anchored to the root layout.
                couponPopupWindow.showPopupWindow(rootView);
            }
        });

        // 新增收货地址
        shippingAddressEmptyLLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens address creation with the same request code, so a new address returns
                // through onActivityResult like a picked one.
                Intent intent = new Intent(context, ShippingAddressCreateActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS_LIST);
            }
        });

        // 确认或者新增收货地址
        shippingAddressLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShippingAddressListActivity.class);
                // Passes intoType "OrderConfirm" to the list screen; the chosen receiptId comes
                // back through onActivityResult.
                intent.putExtra("intoType", "OrderConfirm");
                startActivityForResult(intent, REQUEST_ADDRESS_LIST);
            }
        });
    
        freightDescLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inner mode shows the server tier text in the prompt popup; outer mode shows the
                // per-item freight rules built from freightModelList.
                if (isInner) {
                    showFreightPromptPop();
                } else {
                    showFreightRulesPop();
                }
            }
        });

        // 送货或自提
        shippingExpressBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both receipt buttons go through methodSelect, which restyles the buttons and
                // recomputes freight.
                methodSelect(OrderReceiptTypeEnum.送货上门);
            }
        });

        shippingSelfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methodSelect(OrderReceiptTypeEnum.自提);
            }
        });

        platformCouponLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to choose until getProductCoupon has filled the list; once filled it
                // holds at least the empty entry.
                if(mPlatformCouponList == null || mPlatformCouponList.size() == 0) {
                    return;
                }

                new ProductCouponPopupWindow(context, mPlatformCouponList, new ProductCouponPopupWindow.OnCallBack() {
                    @Override
                    public void callBack(int index) {
                        // The index refers to mPlatformCouponList, the same list given to the
                        // popup, so the chosen coupon is read back by position.
                        mPerfectPlatformCoupon = mPlatformCouponList.get(index);
                        setPlatformCouponView();
                        calculate();
                    }
                }).showPopupWindow(rootView);
            }
        });

        listAdapter.setListener(new OrderConfirmListAdapter.Listener() {
            @Override
            public void OnShopClicked(SaShopCartListModel shopCartListModel) {
                ShopActivity.startMe(context, shopCartListModel.getShopId());
            }

            @Override
            public void OnShopCouponClick(int position) {
                // Shops without matching coupons get no popup.
                final SaShopCartListModel model = (SaShopCartListModel) listAdapter.getItem(position);
                if(model == null || model.getCouponList() == null || model.getCouponList().size() == 0) {
                    return;
                }

                new ProductCouponPopupWindow(context, model.getCouponList(), new ProductCouponPopupWindow.OnCallBack() {
                    @Override
                    public void callBack(int index) {
                        SaCouponModel mModel = model.getCouponList().get(index);
                        // The coupon is stored on the shop model itself; calculate adds its money
                        // and the submission sends its id for every item of that shop.
                        model.setShopCoupon(mModel);
                        listAdapter.notifyDataSetChanged();
                        calculate();
                    }
                }).showPopupWindow(rootView);
            }
        });

        // 提交订单
        submitRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission while the payable amount is zero; in inner delivery mode this
                // also covers the time before the first calFreight answer, since calculate returns
                // early and leaves mPayMoney at 0.
                if(mPayMoney == 0) {
                    Toast.makeText(context, "无法提交，应付商品金额为0！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabled to block repeat taps while the request runs; onFailure enables it
                // again, and a successful order with a pay code finishes the activity.
                submitRLayout.setClickable(false);
                List<CommitOrderItemModel> items = new ArrayList<>();
                // Each cart item becomes one CommitOrderItemModel carrying the shared receipt type
                // and its shop's buyer note and coupon.
                for (SaShopCartListModel shopModel: shopCartList) {
                    for (SaShopCartItemModel sItem: shopModel.getItems()) {
                        CommitOrderItemModel item = new CommitOrderItemModel();
                        item.setReceiptType(orderReceiptType);
                        item.setOrderType(OrderTypeEnum.普通订单);
                        item.setId(sItem.getShopProductId());
                        item.setCount(sItem.getCount());
                        item.setBuyerBak(shopModel.getBuyerBak());
                        // 0 is sent when the shop has no chosen coupon.
                        item.setProductCouponId(shopModel.getShopCoupon() != null ? shopModel.getShopCoupon().getId() : 0);
                        items.add(item);
                    }
                }
                CommitOrderModel commitOrderModel = new CommitOrderModel();
                commitOrderModel.setReceiptType(orderReceiptType);
                commitOrderModel.setReceiptId(receiptId);
                commitOrderModel.setItems(items);
                // 0 is sent when no platform coupon is chosen.
                commitOrderModel.setProductCouponId(mPerfectPlatformCoupon != null ? mPerfectPlatformCoupon.getId() : 0);
                // A freight voucher id is sent only for inner mode with 送货上门; pickup or outer mode
                // always sends 0.
                if (isNeedFreight() && isInner) {
                    commitOrderModel.setFreightCouponId(discountFreightId);
                } else {
                    commitOrderModel.setFreightCouponId(0);
                }
                dialogUtil.showProgressDialog();
                actionClient.getOrderAction().commitOrder(commitOrderModel, new ActionCallbackListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        dialogUtil.dismissProgressDialog();
                        Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
                        // Only a non-empty pay code moves on to PaymentActivity; otherwise just
                        // the success toast appears.
                        if (!TextUtils.isEmpty(data)) {
                            Intent intent = new Intent(OrderConfirmActivity1.this, PaymentActivity.class);
                            intent.putExtra("payMoney", mPayMoney);
                            intent.putExtra("payCode", data);
                            intent.putExtra("isMergePay", true);
                            intent.putExtra("receiptId", receiptId);
                            intent.putExtra("packageCount", totalCount);
                            intent.putExtra("freightCouponId", discountFreightId);
                            intent.putExtra("isPayMoneyWithFreight", true);
                            intent.putExtra("isHzBankPay", isHzBankPay);
                            // CLEAR_TOP removes activities above an existing PaymentActivity in
                            // the task before it is shown.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        submitRLayout.setClickable(true);
                        dialogUtil.dismissProgressDialog();
                        // For a stock shortage the server puts a JSON list of product stock counts
                        // into errorMessage, which getErrorMsg parses.
                        if (errorCode.equals("Sa_Order_StockLack")) {
                            getErrorMsg(errorMessage);
                        } else {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        freightPromptLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreightPromptPop();
            }
        });
    
        invoiceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice row dials a fixed service number through CallUtil.
                CallUtil.toCall(OrderConfirmActivity1.this, "4000000000");
            }
        });

        switchButton.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // The switch is set explicitly, and the invoice row is shown only while it is on.
                switchButton.toggleSwitch(true);
                invoiceRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void toggleToOff() {
                switchButton.toggleSwitch(false);
                invoiceRl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Records the receipt type, then restyles the two buttons and switches the address, freight
     * and voucher rows between delivery and pickup layouts.
     */
    private void methodSelect(OrderReceiptTypeEnum receiptType) {
        orderReceiptType = receiptType;
        if (isNeedFreight()) {
            // In the delivery branch the express button gets the orange style and the pickup
            // button the gray style; the pickup branch below does the reverse.
            shippingSelfBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_dark_gray_corners_button));
            shippingSelfBtn.setTextColor(Color.parseColor("#333333"));
            shippingSelfImg.setVisibility(View.GONE);
            shippingExpressBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_dark_orange_corners_button));
            shippingExpressBtn.setTextColor(Color.parseColor("#ffffff"));
            shippingExpressImg.setVisibility(View.GONE);
            couponRl.setVisibility(View.VISIBLE);
            if (isInner) {
                freightPromptLl.setVisibility(View.VISIBLE);
            } else {
                freightPromptLl.setVisibility(View.GONE);
            }
            shippingAddressLLayout.setVisibility(View.VISIBLE);
            zitiAddressLl.setVisibility(View.GONE);
            freightRl.setVisibility(View.VISIBLE);
            freightDiscountRl.setVisibility(View.VISIBLE);
            freightFreeLLayout.setVisibility(View.VISIBLE);
        } else {
            shippingExpressBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_dark_gray_corners_button));
            shippingExpressBtn.setTextColor(Color.parseColor("#333333"));
            shippingExpressImg.setVisibility(View.GONE);
            shippingSelfBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_dark_orange_corners_button));
            shippingSelfBtn.setTextColor(Color.parseColor("#ffffff"));
            shippingSelfImg.setVisibility(View.GONE);
            couponRl.setVisibility(View.GONE);
            freightPromptLl.setVisibility(View.GONE);
            shippingAddressLLayout.setVisibility(View.GONE);
            if (isInner) {
                // The pickup address block is shown only in inner mode; outer pickup shows no
                // address at all.
                zitiAddressLl.setVisibility(View.VISIBLE);
            } else {
                zitiAddressLl.setVisibility(View.GONE);
            }
            freightRl.setVisibility(View.GONE);
            freightDiscountRl.setVisibility(View.GONE);
            freightFreeLLayout.setVisibility(View.GONE);
        }
        // Recomputes totals for the new receipt type and, in inner mode, asks the server for
        // freight again.
        getFreightTopInfo();
    }

    private void showFreightRulesPop() {
        FreightRulesPopupWindow freightRulesPopupWindow = new FreightRulesPopupWindow(context);
        // In outer mode getData builds freightModelList before this popup can be opened.
        freightRulesPopupWindow.setData(freightModelList);
        freightRulesPopupWindow.showPopupWindow(getWindow().getDecorView());
    }

    private void showFreightPromptPop() {
        promptOrderConfirmPopupWindow.showPopupWindow(getWindow().getDecorView());
    }

    private void getErrorMsg(String msg) {
        Gson gson = new Gson();
        // A TypeToken is needed so Gson can parse a generic List of ProductStockCountErrorModel
        // from the error JSON.
        final List<ProductStockCountErrorModel> errorList = gson.fromJson(msg, new TypeToken<List<ProductStockCountErrorModel>>(){}
                .getType());
        // 弹窗提示
        ProductGoodStockCountPopupWindow stockCountPopupWindow = new ProductGoodStockCountPopupWindow(context);
        stockCountPopupWindow.setMsg(errorList);
        stockCountPopupWindow.showPopupWindow(getWindow().getDecorView());
        // OK shows the progress dialog and trims the cart to the reported stock; cancel leaves the
        // cart as it is.
        stockCountPopupWindow.setListener(new ProductGoodStockCountPopupWindow.Listener() {
            @Override
            public void okCallback() {
                dialogUtil.showProgressDialog();
                errProcessIn(errorList);
            }

            @Override
            public void cancleCallback() {}
        });
    }

    private void errProcessOut(List<ProductStockCountErrorModel> errorList) {
        Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
        finish();
    }

    private void errProcessIn(List<ProductStockCountErrorModel> errorList) {
        // Totals are rebuilt from scratch because items may be reduced or removed below.
        totalCount = 0;
        int num = 0;
        float price = 0;
        for (int i = 0; i < shopCartList.size(); i++) {
            SaShopCartListModel shopCartListModel = shopCartList.get(i);
            num = 0;
            price = 0;
            // Each error entry is matched to cart items by shopProductId, and the item count is
            // set to the stock count the server reports.
            for (int j = 0; j < errorList.size(); j++) {
                ProductStockCountErrorModel errorModel = errorList.get(j);
                for (int k = 0; k < shopCartListModel.getItems().size(); k++) {
                    SaShopCartItemModel itemModel = shopCartListModel.getItems().get(k);
                    if (itemModel.getShopProductId() == errorModel.getId()) {
                        itemModel.setCount(errorModel.getStockCount());
                        if (errorModel.getStockCount() == 0) {
                            // Items with zero stock are removed from their shop's list.
                            shopCartListModel.getItems().remove(k);
                            // Stepping k back keeps the item that shifted into slot k from being
                            // skipped after a removal.
                            k--;
                        }
                    }
                }
            }
            // Per-shop count and price are summed again from the remaining items; price is built
            // in float, for example 2 items at 3.5 plus 1 at 10 give 17.
            for (SaShopCartItemModel itemModel : shopCartListModel.getItems()) {
                num += itemModel.getCount();
                price += (itemModel.getCount() * itemModel.getPrice());
            }
            totalCount += num;
            shopCartListModel.setTotalCount(num);
            shopCartListModel.setTotalPrice(price);
        }
        // Outer freight rows are rebuilt first so calculate sums the new counts; getFreightTopInfo
        // then recalculates and, in inner mode, asks the server for freight on the new totals.
        getOutFreightData();
        calculate();
        listAdapter.notifyDataSetChanged();
        getFreightTopInfo();
        dialogUtil.dismissProgressDialog();
    }

    private boolean isNeedFreight() {
        // Only 送货上门 incurs freight; any other receipt type, including null, returns false.
        if (OrderReceiptTypeEnum.送货上门.equals(orderReceiptType)) {
            return true;
        } else {
            return false;
        }
    }

    private void calculate() {
        // 重置数量及金额
        totalCount = 0;
        totalPrice = 0;
        totalFreightMoney = 0;
        totalCouponMoney = 0;
        mPayMoney = 0;
        // With no cart list every total, mPayMoney included, stays 0 and the labels keep their old
        // text.
        if (shopCartList == null || shopCartList.size() == 0) {
            return;
        }
        // 商品总额
        for (SaShopCartListModel shopModel: shopCartList) {
            for (SaShopCartItemModel item: shopModel.getItems()) {
                totalCount += item.getCount();
                // The static PaymentPopupWindow.ORDER_COUNT is written on every item; after the
                // loop it holds the full count.
                PaymentPopupWindow.ORDER_COUNT = totalCount;
                totalPrice += item.getPrice() * item.getCount();
            }
            if(shopModel.getShopCoupon() != null) {
                totalCouponMoney += shopModel.getShopCoupon().getMoney();
            }
        }
        // The platform coupon is added on top of the shop coupons; both come only from choices
        // made in the coupon popups or onCheckPerfectCoupon.
        if (mPerfectPlatformCoupon != null) {
            totalCouponMoney += mPerfectPlatformCoupon.getMoney();
        }
        // 商品数量为0时通知关闭页面
        if (totalCount == 0) {
            // An empty order posts money_zero, which helloEventBus handles by finishing this
            // screen.
            EventBus.getDefault().post(new MessageEvent("money_zero", ""));
        }

        if (isNeedFreight()) {
            if (isInner) {
                // Until calFreight has answered, inner delivery leaves mPayMoney at 0 and skips
                // the total labels below.
                if (freightData == null) {
                    return;
                }
                double payFreight = freightData.getPayFreight();
                freightTv.setText("￥" + payFreight);
                // The voucher reduces freight but never below zero: freight 12 with a voucher of 5
                // gives 7, and a voucher of 15 gives 0.
                if (payFreight > discountFreight) {
                    totalFreightMoney = (payFreight - discountFreight);
                } else {
                    totalFreightMoney = 0;
                }
            } else {
                // Outer freight is summed from freightModelList by getOutFreight.
                totalFreightMoney = getOutFreight();
                freightTv.setText("￥" + totalFreightMoney);
            }
        } else {
            totalFreightMoney = 0;
            freightTv.setText("￥0");
        }

        // Coupons lower only the goods amount, floored at zero, and freight is added afterwards:
        // goods 120, coupons 30 and freight 10 give 100, while goods 20 with coupons 30 give only
        // the freight.
        double totalM = totalPrice - totalCouponMoney;
        mPayMoney = (totalM < 0 ? 0 : totalM) + totalFreightMoney;
        if (mPayMoney < 0) {mPayMoney = 0;}

        freightTxt.setText("￥" + NumberUtil.formatMoney(totalFreightMoney));
        totalPriceTxt.setText(NumberUtil.formatMoney(mPayMoney));
        productPriceTv.setText("￥" + NumberUtil.formatMoney(totalPrice));
        couponDiscountTxt.setText("-￥" + NumberUtil.formatMoney(totalCouponMoney));

        // The voucher row shows only for delivery and when more than one voucher is held.
        if (couponLists.size() > 1 && isNeedFreight()) {
            couponRl.setVisibility(View.VISIBLE);
        } else {
            couponRl.setVisibility(View.GONE);
        }
    }

    private double getOutFreight() {
        // Each item costs its first-unit freight plus the extra-unit freight for every unit after
        // the first: first 10, extra 2 and count 3 give 10 + 2 * 2 = 14. A count of 0 yields first
        // minus extra.
        float freight = 0f;
        if (freightModelList != null && freightModelList.size() != 0) {
            for (FreightModel model: freightModelList) {
                freight = freight + model.getFirstFreight() + model.getOneMoreFreight() * (model.getCount() - 1);
            }
        }
        // The sum is also kept in actualFreight, which paymentPopupWindow passes on in outer mode.
        actualFreight = freight;
        return actualFreight;
    }

    private void paymentPopupWindow() {
        if (isNeedFreight()) {
            // Inner delivery takes freight from the server result, outer delivery from the last
            // getOutFreight sum, and pickup pays none.
            actualFreight = isInner ? freightData.getPayFreight() : actualFreight;
        } else {
            actualFreight = 0;
        }
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(true);
        params.setOrderPayType(orderPayType);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(actualFreight);
        params.setIsHzBankPay(isHzBankPay);
        // onSubmit runs when the user confirms payment in the popup; onCancel asks whether to
        // abandon payment.
        paymentPopupWindow = new PaymentPopupWindow(this, titleBar, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum orderPayTypeEnum, SaFreightCouponModel freightCouponModel) {
                if (isInner) {
                    // A null voucher from the popup keeps the current one; setDescription then
                    // refreshes the discount fields.
                    setDiscountFreight(freightCouponModel);
                    setDescription();
                    actualFreight = isNeedFreight() ? freightData.getPayFreight() : 0;
                }
                paymentUtil = new PaymentUtil(OrderConfirmActivity1.this);
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                paymentUtil.setMergeOrder(true);
                // The price comes from the popup's own payable amount rather than mPayMoney.
                paymentUtil.setPrice(paymentPopupWindow.getActualPayMoney());
                paymentUtil.setFreightMoney(actualFreight);
                paymentUtil.setInner(isInner);
                paymentUtil.setFBit(paymentPopupWindow.getFBit());
                paymentUtil.setFBitPwd(paymentPopupWindow.getFBitPwd());
                // A voucher is sent only for delivery; otherwise discount and id are 0.
                if (isNeedFreight() && freightCouponModel != null) {
                    paymentUtil.setDiscountFreight(freightCouponModel.getMoney());
                    paymentUtil.setFreightCouponId(freightCouponModel.getId());
                } else {
                    paymentUtil.setDiscountFreight(0);
                    paymentUtil.setFreightCouponId(0);
                }
                paymentUtil.setmOrderPayTypeEnum(orderPayTypeEnum);
                paymentUtil.pay();
            }
        
            @Override
            public void onCancel(PaymentPopupWindow alertDialog) {
                closePayment();
            }
        });
    
        // The popup gets the freight rows, mode and current voucher before setData and show, which
        // use them.
        paymentPopupWindow.setFreightModelList(freightModelList);
        paymentPopupWindow.setInner(isInner);
        paymentPopupWindow.setDiscountFreightModel(discountFreightModel == null ? null : discountFreightModel);
        paymentPopupWindow.setData();
        // The popup height is the screen height minus the title bar, so the title bar stays
        // visible above it.
        paymentPopupWindow.show(
                getWindow().getDecorView(),
                ScreenUtil.getScreenHeight(context) - titleBar.getMeasuredHeight());
        // The submit button is enabled again once the popup is up.
        submitRLayout.setClickable(true);
    }
    
    private void setDiscountFreight(SaFreightCouponModel discountFreightModel) {
        // A null argument leaves the current voucher unchanged.
        if (discountFreightModel != null) {
            this.discountFreightModel = discountFreightModel;
        }
    }

    /**
     * 关闭支付弹窗
     */
    private void closePayment() {
        // The negative button only closes the dialog; the positive one opens the order list and
        // finishes this screen.
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg("您确定要取消支付吗？").setNegativeButton("再想想", new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderConfirmActivity1.this, MyOrderActivity.class));
                finish();
            }
        });
        dialog.show();
    }

    private void getData() {
        // The address and coupon requests are asynchronous; calculate at the end runs first with
        // whatever data is already present, and each callback recalculates later.
        getDefaultShippingAddress();
        if (isInner) {
            getFreightAllConfig();
        } else {
            getOutFreightData();
        }
        getProductCoupon();
        calculate();
    }

    /** 获取平台优惠券 */
    private void getProductCoupon() {
        dialogUtil.showProgressDialog();
        // The progress dialog is dismissed on success and failure alike; a null list leaves
        // coupons as they were.
        actionClient.getCouponAction().findAllMyProductCoupon(new ActionCallbackListener<List<SaCouponModel>>() {
            @Override
            public void onSuccess(List<SaCouponModel> saCouponModels) {
                if (saCouponModels != null) {
                    mCouponList = saCouponModels;

                    onFilterCoupon();
                    onCheckPerfectCoupon();
                }
                dialogUtil.dismissProgressDialog();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dialogUtil.dismissProgressDialog();
            }
        });
    }

    /** 优惠券分组（平台券、商家券） */
    private void onFilterCoupon() {
        // Rebuilt on each load: the platform list and every shop's coupon list start empty, so
        // repeated calls do not duplicate entries.
        mPlatformCouponList = new ArrayList<>();
        for (SaShopCartListModel cartModel: shopCartList) {
            cartModel.setCouponList(new ArrayList<SaCouponModel>());
        }
        for (SaCouponModel model: mCouponList) {
            if (model.getType() == CouponTypeEnum.平台券) {
                // A platform coupon applies when its minimum spend is 0 or at most totalPrice: a
                // 100 minimum passes at 120 but not at 80.
                if (model.getMinMoney() <= totalPrice || model.getMinMoney() == 0) {
                    mPlatformCouponList.add(model);
                }
            }
            if (model.getType() == CouponTypeEnum.商家券) {
                for (SaShopCartListModel cartModel: shopCartList) {
                    if (cartModel.getCouponList() == null) {
                        cartModel.setCouponList(new ArrayList<SaCouponModel>());
                    }
                    // Shop coupons go only to the shop with the same shopId and are checked
                    // against that shop's own total price.
                    if (model.getShopId() == cartModel.getShopId()) {
                        if (model.getMinMoney() <= cartModel.getTotalPrice() || model.getMinMoney() == 0) {
                            cartModel.getCouponList().add(model);
                        }
                    }
                }
            }
        }
        // 根据优惠券金额排序
        Collections.sort(mPlatformCouponList, new Comparator<SaCouponModel>() {
            @Override
            public int compare(SaCouponModel o1, SaCouponModel o2) {
                // o2 is compared with o1, so the largest money amount comes first.
                return o2.getMoney().compareTo(o1.getMoney());
            }
        });
        for (SaShopCartListModel model: shopCartList) {
            if (model.getCouponList() == null) {
                model.setCouponList(new ArrayList<SaCouponModel>());
            }
            Collections.sort(model.getCouponList(), new Comparator<SaCouponModel>() {
                @Override
                public int compare(SaCouponModel o1, SaCouponModel o2) {
                    // Same high-to-low order for each shop's list, so element 0 is the largest
                    // coupon there.
                    return o2.getMoney().compareTo(o1.getMoney());
                }
            });
        }
    }

    private void onCheckPerfectCoupon() {
        // 默认使用优惠券（默认选择金额最大的优惠券）
        if (mPlatformCouponList != null) {
            // The empty entry is appended after sorting, so the list always ends with it and has
            // at least one element.
            mPlatformCouponList.add(SaCouponModel.createEmpty());
        }
        if(mPlatformCouponList.size() > 0) {
            // With the list sorted high to low, element 0 is the largest usable coupon, or the
            // empty entry when none qualify.
            mPerfectPlatformCoupon = mPlatformCouponList.get(0);
            mPerfectPlatformCoupon.setSelected(true);
            setPlatformCouponView();
        }
        for (SaShopCartListModel carListModel: shopCartList) {
            if (carListModel.getCouponList() != null) {
                // Each shop list also gets an empty entry, and element 0 becomes the shop's
                // default coupon the same way.
                carListModel.getCouponList().add(SaCouponModel.createEmpty());
            }
            if(carListModel.getCouponList().size() > 0) {
                SaCouponModel model = carListModel.getCouponList().get(0);
                model.setSelected(true);
                carListModel.setShopCoupon(model);
            }
        }
        listAdapter.notifyDataSetChanged();
        // Totals are recomputed with the default coupons applied.
        calculate();
    }

    private void setPlatformCouponView() {
        // A size of 1 means the list holds only the appended empty entry, so "none available" is
        // shown; otherwise the count excludes that entry.
        if (mPlatformCouponList == null || mPlatformCouponList.size() == 1) {
            platformCouponMoneyTxt.setText("无可用");
        } else {
            platformCouponMoneyTxt.setText((mPlatformCouponList.size() - 1) + "张可用");
        }
        platformCouponContentTxt.setText("");
        if (mPerfectPlatformCoupon != null) {
            // A chosen coupon shows its discount and, when it has a minimum spend, a "spend X,
            // save Y" line.
            platformCouponMoneyTxt.setText("-￥"+mPerfectPlatformCoupon.getMoney());
            if (mPerfectPlatformCoupon.getMinMoney() > 0) {
                platformCouponContentTxt.setText("满" + mPerfectPlatformCoupon.getMinMoney()
                        + "减" + mPerfectPlatformCoupon.getMoney());
            }
            // A coupon with id 0 shows the available count instead of a discount.
            if (mPerfectPlatformCoupon.getId() == 0) {
                platformCouponMoneyTxt.setText((mPlatformCouponList.size() - 1) + "张可用");
            }
        }
    }

    /**
     * Server freight result for inner mode; calculate cannot compute inner delivery freight while
     * it is null.
     */
    private SaFreightCalModel freightData;

    /**
     * 计算优费
     */
    private void getOutFreightData() {
        // Outer mode only; inner freight comes from calFreight.
        if (isInner) {
            return;
        }
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        // Rebuilt each time, one row per cart item, so counts trimmed by errProcessIn take effect.
        freightModelList.clear();
        for (SaShopCartListModel shopModel: shopCartList) {
            for (SaShopCartItemModel item: shopModel.getItems()) {
                FreightModel freightModel = new FreightModel(
                        item.getTitle(),
                        item.getFirstFreight(),
                        item.getAddPerFreight(),
                        item.getCount(),
                        item.getPackageName(),
                        item.getSaleType());
                freightModelList.add(freightModel);
            }
        }
    }
    
    /**
     * 获取运费的信息
     */
    private void getFreightTopInfo() {
        // Recalculating first gives totalCount and totalPrice current values before they are sent
        // to calFreight.
        calculate();
        if (!isInner) {
            return;
        }
        // The server computes freight from the address, item count and goods price for inner mode.
        actionClient.getFreightAction().calFreight(
                receiptId, totalCount, totalPrice,
                new ActionCallbackListener<SaFreightCalModel>() {
            @Override
            public void onSuccess(SaFreightCalModel saFreightCalModel) {
                if (saFreightCalModel != null) {
                    freightData = saFreightCalModel;
                    freightPromptTv.setText("您之前的订单累积已支付运费￥" + NumberUtil.formatMoney(
                            saFreightCalModel.getPeroidTotalFreight())
                            + ",本次订单只需要再支付运费￥" + NumberUtil.formatMoney(
                                    saFreightCalModel.getPayFreight()) + "即可");
                    // The shortfall to free freight is threshold minus goods price: threshold 199
                    // and price 150 with freight due show "still 49 short"; otherwise "free
                    // freight" is shown.
                    double dis = saFreightCalModel.getFreeFreightOrderMoney() - totalPrice;
                    if (dis > 0 && saFreightCalModel.getPayFreight() > 0) {
                        freightFreeTxt.setText("单笔商品订单金额满" + NumberUtil.formatMoney(
                                saFreightCalModel.getFreeFreightOrderMoney())
                                + "元免运费，还差" + NumberUtil.formatMoney(dis) + "元");
                    } else {
                        freightFreeTxt.setText("已免运费");
                    }

                    if (saFreightCalModel.getPayFreight() > 0) {
                        // Vouchers are fetched only when freight is due; with zero freight the
                        // voucher list is emptied, the voucher cleared and totals recomputed.
                        getCouponInfo(saFreightCalModel.getPayFreight(), receiptId);   //获取免邮劵
                    } else {
                        initCouponData(new ArrayList<SaFreightCouponModel>());
                        discountFreightModel = null;
                        setDescription();
                        calculate();
                    }
                }
                // Scrolls back to the top after every answer, null result included.
                scrollView.scrollTo(0,0);
            }
    
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCouponInfo(final double payFreight, int receiptId) {
        actionClient.getFreightAction().findAllMyWithOptTwo(payFreight, receiptId,
                new ActionCallbackListener<List<SaFreightCouponModel>>() {
                    @Override
                    public void onSuccess(List<SaFreightCouponModel> saFreightCouponModels) {
                        // The chooser popup only gets the list when there is more than one voucher
                        // and the order is delivered; initCouponData runs in both cases.
                        if (saFreightCouponModels.size() > 1 && isNeedFreight()) {
                            couponRl.setVisibility(View.VISIBLE);
                            initCouponData(saFreightCouponModels);
                            couponPopupWindow.setCouponLists(saFreightCouponModels);
                        } else {
                            couponRl.setVisibility(View.GONE);
                            initCouponData(saFreightCouponModels);
                        }
                        // Recalculates with the voucher that initCouponData may have preselected.
                        calculate();
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initCouponData(List<SaFreightCouponModel> mFreightCouponModelList) {
        if(mFreightCouponModelList == null) {
            return;
        }
        // 手机端默认使用优惠券（勾选优惠券）
        for (int i = 0; i < mFreightCouponModelList.size(); i++) {
            SaFreightCouponModel model = mFreightCouponModelList.get(i);
            // Vouchers flagged isOpt are preselected; if several are flagged, the last one wins.
            // With none flagged the previous voucher stays chosen.
            if (model.isOpt()) {
                discountFreightModel = model;
                setDescription();
                model.setSelected(true);
            } else {
                model.setSelected(false);
            }
        }
        // The list object itself is kept, so later selection flags change the same models the
        // popup shows.
        couponLists = mFreightCouponModelList;
    }

    private void setDescription() {
        if (discountFreightModel == null) {
            // A null model resets the label and clears discountFreightId and discountFreight.
            discountFreightId = 0;
            discountFreight = 0;
            freightDiscountTv.setText("-￥0.00");
            return;
        }
        // These two fields, not the model, are what calculate and the submission read.
        discountFreightId = discountFreightModel.getId();
        discountFreight = discountFreightModel.getMoney();
        // Id 0 stands for no voucher: the discount row is hidden though discountFreight still
        // takes the model's money.
        if (discountFreightModel.getId() == 0) {
            couponDesriptionTv.setText("没有使用优惠券");
            freightDiscountRl.setVisibility(View.GONE);
        } else {
            couponDesriptionTv.setText("-￥" + discountFreightModel.getMoney());
            freightDiscountTv.setText("-￥" + discountFreightModel.getMoney());
            if (isNeedFreight()) {
                freightDiscountRl.setVisibility(View.VISIBLE);
            } else {
                freightDiscountRl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 确认订单- 内外展示设置值
     */
    private void getFreightAllConfig() {
        actionClient.getOrderAction().findFreightAllConfig(new ActionCallbackListener<List<SpFreightConfigModel>>() {
            @Override
            public void onSuccess(List<SpFreightConfigModel> data) {
                if (data != null) {
                    String freightDetailedStr = "";
                    for (SpFreightConfigModel model : data) {
                        // Tiers print one per line: min 1, max 5, freight 10 gives "1-5 boxes 10
                        // yuan" plus a newline. A max at or above MAX_FREIGHT_COUNT prints as "min
                        // boxes and up" with no newline.
                        if (model.getMax() >= MAX_FREIGHT_COUNT) {
                            freightDetailedStr += "商品数量：" + model.getMin() + "箱以上 " + model.getFreight() + "元";
                        } else {
                            freightDetailedStr += "商品数量：" + model.getMin() + "-" + model.getMax() + "箱 " + model.getFreight() + "元";
                            freightDetailedStr += "\n";
                        }
                    }
                    promptOrderConfirmPopupWindow.setFreightDetailedTv(freightDetailedStr);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getDefaultShippingAddress() {
        actionClient.getShippingAddressAction().getDefault(new ActionCallbackListener<SaReceiptAddressListModel>() {
            @Override
            public void onSuccess(SaReceiptAddressListModel model) {
                if (model != null) {
                    // The id is also stored in the static PaymentPopupWindow.RECEIPT_ID for the
                    // payment popup to read.
                    receiptId = model.getId();
                    PaymentPopupWindow.RECEIPT_ID = receiptId;
                    shippingAddressEmptyLLayout.setVisibility(View.GONE);
                    shippingAddressLLayout.setVisibility(View.VISIBLE);
                    shippingAddressUserNameTxt.setText(model.getUserName());
                    shippingAddressMobilePhTxt.setText(model.getMobilePh());
                    addressBtTv.setText(model.getAddress());
                    if (model.getDefault()) {
                        // The default address gets an inline image: the img src string is handed
                        // to the ImageGetter, which parses it as a drawable resource id and sizes
                        // it to its intrinsic bounds.
                        shippingAddressTxt.setText(Html.fromHtml(
                                model.getAddress() + "<img src='2131231165'>",
                                new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String source) {
                                        int id = Integer.parseInt(source);
                                        Drawable d = ResourcesCompat.getDrawable(
                                                getResources(), id, null);
                                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                        return d;
                                    }
                                }, null));
                    } else {
                        shippingAddressTxt.setText(model.getAddress());
                    }
                    // A new address changes inner freight, so freight info is fetched again.
                    getFreightTopInfo();
                } else {
                    // With no default address the add-address row is shown and receiptId keeps its
                    // earlier value.
                    shippingAddressEmptyLLayout.setVisibility(View.VISIBLE);
                    shippingAddressLLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getShippingAddress() {
        actionClient.getShippingAddressAction().getDetail(receiptId, new ActionCallbackListener<SaReceiptAddressDetailModel>() {
            @Override
            public void onSuccess(SaReceiptAddressDetailModel model) {
                if (model != null) {
                    receiptId = model.getId();
                    PaymentPopupWindow.RECEIPT_ID = receiptId;
                    shippingAddressEmptyLLayout.setVisibility(View.GONE);
                    shippingAddressLLayout.setVisibility(View.VISIBLE);
                    shippingAddressUserNameTxt.setText(model.getUserName());
                    shippingAddressMobilePhTxt.setText(model.getMobilePh());
                    // The detail model carries split address parts, joined here without
                    // separators.
                    String address = model.getProvinceName() + model.getCityName()
                            + model.getCountyName() + model.getAddress();
                    addressBtTv.setText(address);
                    if (model.getDefault()) {
                        shippingAddressTxt.setText(Html.fromHtml(
                                address + "<img src='2131231165'>", new Html.ImageGetter() {
                                    @Override
                                    public Drawable getDrawable(String source) {
                                        int id = Integer.parseInt(source);
                                        Drawable d = ResourcesCompat.getDrawable(
                                                getResources(), id, null);
                                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                        return d;
                                    }
                                }, null));
                    } else {
                        shippingAddressTxt.setText(address);
                    }
                    getFreightTopInfo();
                } else {
                    shippingAddressEmptyLLayout.setVisibility(View.VISIBLE);
                    shippingAddressLLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        // Runs on the main thread; events not listed are ignored.
        switch (event.event) {
            case "MsgChangeOrder":
                // Reloads address, freight, coupons and totals.
                getData();
                break;
            case "money_zero":
                finish();
                break;
            case "stockcount_over_ok": // 数量不足
                // Uses orderCode from the commit message to correct the amounts in the open
                // payment popup.
                setMaxStockCount();
                break;
            case "stockcount_over_cancle": // 取消
                break;
            case "stockcount_over_ok_merge": // 数量不足合并
                // event.msg carries the pay code for the merged order.
                setMaxStockCountMerge(event.msg);
                break;
            case "pay_result": // 支付完成
                // After payment the popup is closed, this screen finished and the order list
                // opened.
                paymentPopupWindow.dismiss();
                finish();
                startActivity(new Intent(context, MyOrderActivity.class));
                break;
            case "confirm_pay":
                finish();
                break;
            case "setting_pay_finish":
                if (paymentPopupWindow != null) {
                    // Only refreshes when the payment popup has been created.
                    paymentPopupWindow.refreshFBitData();
                }
                break;
            case "ABC_BANK_PAY_RESULT": // 农行支付返回结果
                // paymentUtil is assigned only in onSubmit, so the result is handled only after a
                // payment has started here.
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(event.msg);
                }
                break;
        }
    }
    
    /**
     * 下单正常，但因库存不足导致结算数据异常的情况修正
     */
    private void setMaxStockCount() {
        dialogUtil.showProgressDialog();
        // The server returns corrected order money and freight for orderCode, which the open
        // payment popup then shows.
        actionClient.getFreightAction().setMaxStockCountByPayCodeTwo(
                orderCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel model) {
                dialogUtil.dismissProgressDialog();
                if (model != null) {
                    // Only inner mode copies the server amounts back, and the freight only for
                    // delivery; freightData must already be set from calFreight.
                    if (isInner) {
                        if (isNeedFreight()) {
                            freightData.setPayFreight(model.getFreight());
                        }
                        totalPrice = model.getOrderMoney();
                    }
                    paymentPopupWindow.resetData(model);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * 合并支付下单，或库存不足导致结算数据异常的修正
     */
    private void setMaxStockCountMerge(String payCode) {
        dialogUtil.showProgressDialog();
        actionClient.getFreightAction().setMaxStockCountByPayCodeTwo(
                payCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel model) {
                dialogUtil.dismissProgressDialog();
                if (model != null) {
                    // getData reloads everything and runs calculate synchronously, so the amounts
                    // set next override calculate's totalPrice until a later callback
                    // recalculates.
                    getData();

                    if (isInner) {
                        actualFreight = model.getFreight();
                        totalPrice = model.getOrderMoney();
                    } else {
                        actualFreight = model.getFreight();
                        // Outer order money includes freight, so it is subtracted: order money 110
                        // with freight 10 gives totalPrice 100.
                        totalPrice = model.getOrderMoney() - model.getFreight();
                    }

                    paymentPopupWindow.resetData(model);
                }
            }
            @Override
            public void onFailure(String errorCode, String errorMessage) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the payment popup is open asks for confirmation and skips the default back
        // handling in super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && paymentPopupWindow != null && paymentPopupWindow.isShowing()) {
            closePayment();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
