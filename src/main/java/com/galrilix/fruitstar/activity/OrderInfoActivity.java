/*
 * Shows one order's details, keyed by the "orderCode" intent extra, and runs the actions allowed
 * on it: cancel, confirm receipt, pay, call the shop or driver, and open product, freight,
 * tracking or contact screens. getData fetches the order and refills every view; it also stores
 * the model and the freight and price state (isInner, isHzBankPay, totalPrice, totalFreight,
 * freightModelList) that the payment popup reads later. Cancel and confirm-receipt call getData
 * again on success, so the screen always shows the server's latest state. EventBus messages,
 * registered in onCreate and unregistered in onDestroy, either refresh the order or drive the open
 * payment popup. Click handlers that read model expect at least one getData call to have
 * succeeded.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OrderProductInfoListAdapter;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.OrderOpEnum;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.galrilix.model.SaOrderDetailModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderOpRtnModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every server call goes through actionClient and reports back through ActionCallbackListener. The
 * views are updated from those callbacks, and so are the shared fields below.
 */
public class OrderInfoActivity extends FBaseActivity {

    private final static String TAG = OrderInfoActivity.class.getSimpleName();
    private ImageView orderStatusImg;
    private TextView orderStatusTxt;
    private TextView shippingUserTxt;
    private TextView shippingPhoneTxt;
    private TextView shippingAddressTxt;
    private LinearLayout shippingAddressLLayout;
    private TextView shopNameTxt;
    private ImageView shopLogoImg;
    private OrderProductInfoListAdapter listAdapter;
    private ListView productList;
    private TextView productMoneyTxt;
    private TextView totalMoneyTxt;
    private TextView discountMoneyTxt;
    private TextView payMoneyTxt;
    private TextView orderCodeTxt;
    private TextView payFlowTxt;
    private TextView createTimeTxt;
    private TextView payTimeTxt;
    private TextView buyerBakTxt;
    private TextView deliverNumberTxt;
    private TextView deliverChannelTxt;
    private LinearLayout deliverInfoLLayout;
    private Button cancelOrderBtn;
    private Button customerServiceBtn;
    private Button paymentBtn;
    private Button confirmProductBtn;
    private Button commentBtn;
    private Button logisticsTrackingBtn;
    private ImageView callShopImg;
    /**
     * Order key taken from the launching intent. getData, cancelOrder, confirmReceipt,
     * setMaxStockCount and the tracking screen all use it.
     */
    private String orderCode;
    private View rootView;
    /**
     * Last order detail returned by findOrderDetail. It stays null until the first fetch succeeds,
     * and a null response leaves the previous value in place.
     */
    private SaOrderDetailModel model;
    /**
     * Rebuilt each time the pay button is tapped. Event cases and setMaxStockCount act on
     * whichever popup was created most recently.
     */
    private PaymentPopupWindow paymentPopupWindow;
    private LinearLayout shippingCarLLayout;
    private TextView shippingCarUserTxt;
    private TextView shippingCarPhoneTxt;
    private TextView shippingDescTxt;
    private View splitLine;
    /**
     * Set in three places: from the order's freight for out-of-city orders, from calFreight for
     * in-city unpaid delivery orders, and from setMaxStockCount. It is passed both to the popup
     * and to PaymentUtil.
     */
    private double totalFreight;// 总运费
    /**
     * For in-city orders this is the order's total money; otherwise it is the product money only,
     * because freight is carried separately in totalFreight.
     */
    private double totalPrice;// 总价
    /**
     * Rebuilt only for out-of-city orders, with one entry per order item. The payment popup
     * receives it as is, so it may still be null if getData never took the out-of-city path.
     */
    private List<FreightModel> freightModelList;// 运费model
    private PaymentUtil paymentUtil;
    /**
     * Read from the first item only. Whether getFreightTopInfo calls the server and how totalPrice
     * is computed both depend on this single flag.
     */
    private boolean isInner;// 是否本市配送
    private LinearLayout bottomLl;
    private LinearLayout freightContentLl;
    private TextView freightTv;
    private TextView freightPromptTv;
    /**
     * Copied from the order detail on every fetch and forwarded to the popup parameters.
     */
    private boolean isHzBankPay;// 店铺是否支持HzBank支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info1);
        // Must be read before getData runs, because every request in this screen sends it.
        orderCode = getIntent().getStringExtra("orderCode");
        // initView has to come first, because initListener attaches handlers to the views and the
        // adapter that initView creates.
        initView();
        initListener();
        getData();
        // Registered after the first fetch has started. The fetch is asynchronous, so events can
        // still arrive before its callback returns.
        EventBus.getDefault().register(this);
    }

    private void initListener() {
        // Cancelling goes through a confirmation dialog. Only its positive button calls
        // cancelOrder, and the negative button just closes the dialog.
        cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(OrderInfoActivity.this).builder().setMsg("您是否要取消订单？").setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                    }
                }).show();
            }
        });
        callShopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the shop phone from the loaded model, so this needs a successful getData
                // first.
                CallUtil.toCall(OrderInfoActivity.this, model.getShopLinkPhone());
            }
        });
        confirmProductBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default question changes to a warning if any item's status description
                // equals "退款中". The warning text says that confirming receipt will close those
                // refunds.
                String msg = "您是否要确认收货？";
                List<SaOrderListItemModel> items = model.getItems();
                for (SaOrderListItemModel item : items) {
                    if (item.getStatusDesc().equals("退款中")) {
                        msg = "该订单中存在有退款记录的宝贝，确认收货将关闭退款。";
                    }
                }
                // The negative button has an empty listener, so it only dismisses the dialog. The
                // positive button calls confirmReceipt, which uses the
                // confirmReceiptWithCloseRefund request.
                new AlertDialog(OrderInfoActivity.this).builder().setMsg(msg).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceipt();
                    }
                }).show();
            }
        });
        shippingCarPhoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the number from the view's own text, which getData fills with the
                // deliverer's phone only when a deliverer name exists.
                String phone = shippingCarPhoneTxt.getText().toString().trim();
                CallUtil.toCall(OrderInfoActivity.this, phone);
            }
        });
        customerServiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ContactActivity.class);
                startActivity(i);
            }
        });
        // An item tap opens a different product screen depending on the whole order's type. 预购订单
        // orders go to PreOrderProductInfoActivity under the "preOrderProductId" extra; all others
        // go to ProductInfoActivity under "shopProductId".
        listAdapter.setListener(new OrderProductInfoListAdapter.Listener() {
            @Override
            public void OnItemClick(String event, SaOrderListItemModel model) {
                if (OrderInfoActivity.this.model.getOrderType() == OrderTypeEnum.预购订单) {
                    Intent i = new Intent(context, PreOrderProductInfoActivity.class);
                    i.putExtra("preOrderProductId", model.getShopProductId());
                    startActivity(i);
                } else {
                    Intent i = new Intent(context, ProductInfoActivity.class);
                    i.putExtra("shopProductId", model.getShopProductId());
                    startActivity(i);
                }
            }
        });
        paymentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the model's code rather than the orderCode field, and always opens the
                // popup with 支付宝 as the initial pay type.
                paymentPopupWindow(model.getCode(), OrderPayTypeEnum.支付宝);
            }
        });

        freightContentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the receipt id and pay time so the freight screen can describe this
                // order's freight. The "orderInfo" gotoType tells that screen which caller opened
                // it.
                Intent intent = new Intent(OrderInfoActivity.this, MyFreightInfoAcyivity.class);
                intent.putExtra("gotoType", "orderInfo");
                intent.putExtra("receiptId", model.getReceiptId());
                intent.putExtra("payTime", model.getPayTime());
                startActivity(intent);
            }
        });
        logisticsTrackingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OrderInfoActivity.this, OrderTrackingActivity.class);
                i.putExtra("orderCode", orderCode);
                startActivity(i);
            }
        });
    }

    /**
     * Builds a fresh popup from the current totals and shows it. setPayCode(false) and the HzBank
     * flag are set in the parameters, and the orderCode parameter shadows the field inside this
     * method.
     */
    private void paymentPopupWindow(final String orderCode, OrderPayTypeEnum opte) {
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(false);
        params.setOrderPayType(opte);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(totalFreight);
        params.setIsHzBankPay(isHzBankPay);
        // On submit, a new PaymentUtil is created per payment. It takes the amount the popup
        // computed (getActualPayMoney), not totalPrice, together with totalFreight, the FBit
        // amount and password, and the chosen pay type.
        paymentPopupWindow = new PaymentPopupWindow(context, titleBar, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum opte, SaFreightCouponModel discountFreightModel) {
                paymentUtil = new PaymentUtil(OrderInfoActivity.this);
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(model.getOrderType());
                paymentUtil.setPrice(paymentPopupWindow.getActualPayMoney());
                paymentUtil.setFreightMoney(totalFreight);
                paymentUtil.setFBit(paymentPopupWindow.getFBit());
                paymentUtil.setFBitPwd(paymentPopupWindow.getFBitPwd());
                // When no freight coupon is chosen, both the discount and the coupon id are sent
                // as 0, so that PaymentUtil never reads a stale coupon from a previous submit.
                if (discountFreightModel != null) {
                    paymentUtil.setDiscountFreight(discountFreightModel.getMoney());
                    paymentUtil.setFreightCouponId(discountFreightModel.getId());
                } else {
                    paymentUtil.setDiscountFreight(0);
                    paymentUtil.setFreightCouponId(0);
                }
                paymentUtil.setmOrderPayTypeEnum(opte);
                paymentUtil.pay();
            }

            @Override
            public void onCancel(PaymentPopupWindow mPaymentPopupWindow) {
                mPaymentPopupWindow.dismiss();
            }
        });
        // The freight list, the in-city flag and a cleared freight discount must all be set before
        // setData, which builds the popup content from them.
        paymentPopupWindow.setFreightModelList(freightModelList);
        paymentPopupWindow.setInner(isInner);
        paymentPopupWindow.setDiscountFreightModel(null);
        paymentPopupWindow.setData();
        // Popup height is the screen height minus the title bar. For example, a 1920 px screen
        // with a 144 px title bar gives 1776 px.
        paymentPopupWindow.show(getWindow().getDecorView(), ScreenUtil.getScreenHeight(context) - titleBar.getMeasuredHeight());
    }

    /**
     * 确认收货
     */
    private void confirmReceipt() {
        // The confirm dialog stays up until the callback. On success, getData is started before
        // the dialog is dismissed with the success state.
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().confirmReceiptWithCloseRefund(orderCode, new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                getData();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissConfirmDialogWithError();
                // On failure the order is not refetched; only the server's message is shown.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Follows the same pattern as confirmReceipt: a refetch on success, and a toast with the
        // server message on failure.
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().cancelOrder(orderCode, new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                getData();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 查找订单信息
     */
    private void getData() {
        // The progress dialog is dismissed at the start of both callbacks, before any view is
        // touched.
        dialogUtil.showProgressDialog();
        actionClient.getOrderAction().findOrderDetail(orderCode, new ActionCallbackListener<SaOrderDetailModel>() {
            @Override
            public void onSuccess(SaOrderDetailModel orderDetail) {
                dialogUtil.dismissProgressDialog();
                // A null detail leaves the screen and all shared fields exactly as they were after
                // the previous fetch.
                if (orderDetail != null) {
                    model = orderDetail;
                    // 根据第一个商品的isInner判断是否本市配送
                    SaOrderListItemModel saOrderListItemModel = orderDetail.getItems().get(0);
                    isInner = saOrderListItemModel.isInner();
                    isHzBankPay = orderDetail.isShopIsHzBankPay();

                    // These are static fields on PaymentPopupWindow, shared by all instances. The
                    // popup therefore sees the receipt id and item count of whichever order was
                    // fetched last.
                    PaymentPopupWindow.RECEIPT_ID = orderDetail.getReceiptId();
                    PaymentPopupWindow.ORDER_COUNT = orderDetail.getTotalCount();

                    orderStatusTxt.setText(orderDetail.getStatusDesc());
                    shippingUserTxt.setText(orderDetail.getReceiptUser());
                    shippingPhoneTxt.setText(orderDetail.getReceiptPhone());
                    shippingAddressTxt.setText(orderDetail.getReceiptAddress());
                    shopNameTxt.setText(orderDetail.getShopName());
                    if (!TextUtils.isEmpty(orderDetail.getShopImgUrl())) {
                        LoadImgUtil.loadimg(orderDetail.getShopImgUrl(), shopLogoImg);
                    }
                    // An empty remark is replaced with "无" on the model itself, so later reads of
                    // model see that text too.
                    if (TextUtils.isEmpty(orderDetail.getBuyerBak())) {
                        orderDetail.setBuyerBak("无");
                    }
                    buyerBakTxt.setText(orderDetail.getBuyerBak());
                    listAdapter.setItems(orderDetail.getItems());
                    productMoneyTxt.setText("￥" + NumberUtil.formatMoney(orderDetail.getProductMoney()));
                    totalMoneyTxt.setText("￥" + NumberUtil.formatMoney(orderDetail.getTotalMoney()));
                    discountMoneyTxt.setText("- ￥" + NumberUtil.formatMoney(orderDetail.getDisCountMoney()));
                    // The amount actually paid is shown through StringUtil.getPriceStr with sizes
                    // 20 and 14, while the other amounts are plain "￥" strings.
                    payMoneyTxt.setText(StringUtil.getPriceStr(context, NumberUtil.formatMoney(orderDetail.getShiFuMoney()), 20, 14));
                    orderCodeTxt.setText(orderDetail.getCode());
                    payFlowTxt.setText(orderDetail.getPayFlowNo());
                    createTimeTxt.setText(orderDetail.getOrderTime());
                    payTimeTxt.setText(orderDetail.getPayTime());
                    //对送货车信息的显示隐藏进行判断
                    if (TextUtils.isEmpty(orderDetail.getDeliverUserName())) {
                        shippingCarLLayout.setVisibility(View.GONE);
                        splitLine.setVisibility(View.GONE);
                    } else {
                        shippingCarLLayout.setVisibility(View.VISIBLE);
                        splitLine.setVisibility(View.VISIBLE);
                        shippingCarUserTxt.setText(orderDetail.getDeliverUserName());
                        shippingCarPhoneTxt.setText(orderDetail.getDeliverPhone());
                        shippingDescTxt.setText("您的订单由" + orderDetail.getDeliverUserName() + "为您配送！");
                    }

                    // 自提时隐藏运费栏，送货上门时仅本市配送显示
                    if (orderDetail.getReceiptType() == OrderReceiptTypeEnum.自提) {
                        shippingUserTxt.setText("地址");
                        shippingAddressTxt.setText("自提");
                        freightContentLl.setVisibility(View.GONE);
                    } else {

                        if (saOrderListItemModel.isInner()) {
                            freightContentLl.setVisibility(View.VISIBLE);
                        } else {
                            freightContentLl.setVisibility(View.GONE);
                        }
                    }
                    // Fetches freight only for 送货上门 orders in an unpaid status. getFreightTopInfo
                    // then also skips the request unless isInner is true.
                    if (orderDetail.getReceiptType() == OrderReceiptTypeEnum.送货上门 && (orderDetail.getStatus() == OrderStatusEnum.待付款 || orderDetail.getStatus() == OrderStatusEnum.待付尾款||orderDetail.getStatus()==OrderStatusEnum.待支付)) {
                        getFreightTopInfo(orderDetail.getReceiptId(), orderDetail.getTotalCount());
                    }
                    // Shows the stored freight total for paid delivery orders. 待付尾款 is not
                    // excluded here, so for that status both this line and the calFreight request
                    // above apply.
                    if (orderDetail.getReceiptType() == OrderReceiptTypeEnum.送货上门  && orderDetail.getStatus() != OrderStatusEnum.待支付&& orderDetail.getStatus() != OrderStatusEnum.待付款) {
                        freightPromptTv.setText("运费总额：￥" + NumberUtil.formatMoney(orderDetail.getFreight()));
                    }
                    // Delivery number and channel are shown only for 送货上门 orders in 待收货 or 交易成功;
                    // every other case hides the block.
                    if (orderDetail.getReceiptType() == OrderReceiptTypeEnum.送货上门 && (orderDetail.getStatus() == OrderStatusEnum.待收货 || orderDetail.getStatus() == OrderStatusEnum.交易成功)) {
                        deliverInfoLLayout.setVisibility(View.VISIBLE);
                        deliverNumberTxt.setText(orderDetail.getDeliverNumber());
                        deliverChannelTxt.setText(orderDetail.getDeliverChannel());
                    } else {
                        deliverInfoLLayout.setVisibility(View.GONE);
                    }
                    setVisibilityButton(orderDetail.getSupportOp());
                    setOrderStatusImg(orderDetail.getStatus());

                    // 非本市配送且有运费时显示所含运费
                    if (!isInner && orderDetail.getFreight() > 0) {
                        freightTv.setText("(含运费" + orderDetail.getFreight() + "元)");
                    } else {
                        freightTv.setText("(不含运费)");
                    }
                    // For in-city orders, totalFreight is left unchanged here and comes from the
                    // asynchronous calFreight callback, which may arrive after this point.
                    // Out-of-city orders take freight and product money from the detail and
                    // rebuild the freight list.
                    if (isInner) {
                        totalPrice = orderDetail.getTotalMoney();
                    } else {
                        totalFreight = orderDetail.getFreight();
                        totalPrice = orderDetail.getProductMoney();
                        getFreight(orderDetail);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                // For "SYS_NoLogin", the stored login flag is cleared and every collected activity
                // is finished before the login screen opens.
                if ("SYS_NoLogin".equals(errorCode)) {//未登录
                    SPUtil.put(context, "USER_LOGIN_IN", false);
                    ActivityCollector.finishAll();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取运费
     */
    private void getFreight(SaOrderDetailModel orderDetail) {
        // The list is created lazily and cleared before refilling, so repeated fetches never
        // accumulate duplicate entries. Each item becomes one FreightModel holding its first-unit
        // and per-additional-unit freight, count, package name and sale type.
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        for (SaOrderListItemModel model : orderDetail.getItems()) {
            FreightModel freightModel = new FreightModel(model.getTitle(), model.getFirstFreight(), model.getAddPerFreight(), model.getCount(), model.getPackageName(), model.getSaleType());
            freightModelList.add(freightModel);
        }
    }

    /**
     * For out-of-city orders, this returns without a request, leaving totalFreight as it was.
     */
    private void getFreightTopInfo(int receiptId, final int totalNum) {
        if (!isInner) {
            return;
        }
        // No progress dialog is shown here. On success only totalFreight changes and no view is
        // updated; a null result keeps the old value.
        actionClient.getFreightAction().calFreight(receiptId, totalNum, new ActionCallbackListener<SaFreightCalModel>() {
            @Override
            public void onSuccess(SaFreightCalModel data) {
                if (data != null) {
                    // 设置运费
                    totalFreight = data.getPayFreight();
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every view field must be bound here before initListener or getData uses them. The adapter is
     * attached to the list now and receives its items in getData.
     */
    private void initView() {
        initTitleBar("订单详情");
        rootView = findViewById(R.id.llayout_order_info);
        orderStatusImg = (ImageView) findViewById(R.id.img_order_status);
        orderStatusTxt = (TextView) findViewById(R.id.txt_order_status);
        shippingUserTxt = (TextView) findViewById(R.id.txt_shipping_user);
        shippingPhoneTxt = (TextView) findViewById(R.id.txt_shipping_phone);
        shippingAddressTxt = (TextView) findViewById(R.id.txt_shipping_address);
        shippingAddressLLayout = (LinearLayout) findViewById(R.id.llayout_shipping_address);
        shopNameTxt = (TextView) findViewById(R.id.txt_shop_name);
        shopLogoImg = (ImageView) findViewById(R.id.img_shop_logo);
        productList = (ListView) findViewById(R.id.list_product);
        listAdapter = new OrderProductInfoListAdapter(OrderInfoActivity.this);
        productList.setAdapter(listAdapter);
        productMoneyTxt = (TextView) findViewById(R.id.txt_product_money);
        freightTv = (TextView) findViewById(R.id.tv_freight);
        callShopImg = (ImageView) findViewById(R.id.img_call_shop);
        totalMoneyTxt = (TextView) findViewById(R.id.txt_total_money);
        discountMoneyTxt = (TextView) findViewById(R.id.txt_discount_money);
        payMoneyTxt = (TextView) findViewById(R.id.txt_pay_money);
        orderCodeTxt = (TextView) findViewById(R.id.txt_order_code);
        payFlowTxt = (TextView) findViewById(R.id.txt_order_pay_flow);
        createTimeTxt = (TextView) findViewById(R.id.txt_order_create_time);
        payTimeTxt = (TextView) findViewById(R.id.txt_order_pay_time);
        buyerBakTxt = (TextView) findViewById(R.id.txt_buyer_bak);
        deliverInfoLLayout = (LinearLayout) findViewById(R.id.llayout_deliver_info);
        deliverNumberTxt = (TextView) findViewById(R.id.txt_deliver_number);
        deliverChannelTxt = (TextView) findViewById(R.id.txt_deliver_channel);
        bottomLl = (LinearLayout) findViewById(R.id.id_ll_bottom);
        cancelOrderBtn = (Button) findViewById(R.id.btn_cancel_order);
        customerServiceBtn = (Button) findViewById(R.id.btn_customer_service);
        paymentBtn = (Button) findViewById(R.id.btn_payment);
        confirmProductBtn = (Button) findViewById(R.id.btn_confirm_product);
        commentBtn = (Button) findViewById(R.id.btn_comment);
        freightContentLl = (LinearLayout) findViewById(R.id.id_ll_freight_content);
        freightPromptTv = (TextView) findViewById(R.id.id_tv_freight_prompt);
        logisticsTrackingBtn = (Button) findViewById(R.id.btn_logistics_tracking);
        shippingCarLLayout = (LinearLayout) findViewById(R.id.llayout_shipping_car);
        shippingCarUserTxt = (TextView) findViewById(R.id.txt_shipping_car_user);
        shippingCarPhoneTxt = (TextView) findViewById(R.id.txt_shipping_car_phone);
        shippingDescTxt = (TextView) findViewById(R.id.txt_shipping_desc);
        splitLine = findViewById(R.id.split_line);
    }

    /**
     * Each button is shown only when all bits of its operation value are set in the orderOp mask
     * from the server; otherwise it is hidden.
     */
    private void setVisibilityButton(int orderOp) {
        if ((OrderOpEnum.取消订单.getValue() & orderOp) == OrderOpEnum.取消订单.getValue()) {
            cancelOrderBtn.setVisibility(View.VISIBLE);
        } else {
            cancelOrderBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.申请售后.getValue() & orderOp) == OrderOpEnum.申请售后.getValue()) {
            customerServiceBtn.setVisibility(View.VISIBLE);
        } else {
            customerServiceBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.付款.getValue() & orderOp) == OrderOpEnum.付款.getValue()) {
            paymentBtn.setVisibility(View.VISIBLE);
        } else {
            paymentBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.确定收货.getValue() & orderOp) == OrderOpEnum.确定收货.getValue()) {
            confirmProductBtn.setVisibility(View.VISIBLE);
        } else {
            confirmProductBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.物流.getValue() & orderOp) == OrderOpEnum.物流.getValue()) {
            logisticsTrackingBtn.setVisibility(View.VISIBLE);
        } else {
            logisticsTrackingBtn.setVisibility(View.GONE);
        }

        if ((OrderOpEnum.评价.getValue() & orderOp) == OrderOpEnum.评价.getValue()) {
            commentBtn.setVisibility(View.VISIBLE);
        } else {
            commentBtn.setVisibility(View.GONE);
        }

        // The bottom bar is hidden only when the mask equals exactly 无操作 or 退款. Nothing here sets
        // it back to VISIBLE, so once hidden it stays hidden across later refreshes.
        if (orderOp == OrderOpEnum.无操作.getValue() || orderOp == OrderOpEnum.退款.getValue()) {
            bottomLl.setVisibility(View.GONE);
        }
    }

    private void setOrderStatusImg(OrderStatusEnum orderStatus) {
        // Statuses without a case fall to default, which keeps whatever image was loaded before.
        switch (orderStatus) {
            case 待收货:
                LoadImgUtil.loadLocalImg(R.drawable.order_icon_xq_daishouhuo, orderStatusImg);
                break;
            case 待发货:
                LoadImgUtil.loadLocalImg(R.drawable.order_icon_xq_daifahuo, orderStatusImg);
                break;
            case 交易成功:
            case 交易完成:
                LoadImgUtil.loadLocalImg(R.drawable.order_icon_xq_jiaoyichenggong, orderStatusImg);
                break;
            case 交易关闭:
                LoadImgUtil.loadLocalImg(R.drawable.order_icon_xq_jiaoyiclose, orderStatusImg);
                break;
            case 待付款:
            case 待付尾款:
            case 待支付:
                LoadImgUtil.loadLocalImg(R.drawable.order_icon_xq_daifukuan, orderStatusImg);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread because it touches views. paymentUtil exists only after a payment
     * was submitted from the popup, and paymentPopupWindow only after the popup was opened once,
     * so the two pay-result cases check them for null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent messageEvent) {
        // Event names are matched as exact strings, and any name not listed is ignored.
        switch (messageEvent.event) {
            case "MsgChangeOrder":
                getData();
                break;
            // The bank result message is forwarded to the PaymentUtil from the last submit, and
            // the order is refetched either way.
            case "ABC_BANK_PAY_RESULT":
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(messageEvent.msg);
                }
                getData();
                break;
            case "pay_result":// 支付结果返回
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.dismiss();
                }
                getData();
                break;
            // After the FBit password is reset elsewhere, the open popup reloads its FBit data;
            // the order itself is not refetched.
            case "setting_pay_finish":// F币重置密码
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.refreshFBitData();
                }
                break;
            // This case closes the screen without refreshing.
            case "money_zero":
                finish();
                break;
            case "confirm_pay":
                paymentPopupWindow.setDismiss();
                break;
            // The stock check is run again through setMaxStockCount, which then resets the popup
            // with the new amounts.
            case "stockcount_over_ok":
                //点击确定之后，重新调用接口，判断是否超过最大库存
                setMaxStockCount();
                break;
            case "stockcount_over_cancle":
                //点击取消关闭支付弹窗
                paymentPopupWindow.setDismiss();
                break;
        }
    }

    //点击确定之后，重新调用接口，判断是否超过最大库存
    private void setMaxStockCount() {
        dialogUtil.showProgressDialog();
        // Recomputes the totals from the server's answer. With an order money of 58.5 and freight
        // of 8.5, an in-city order gets totalPrice 58.5, while an out-of-city order gets 50.0;
        // both get totalFreight 8.5.
        actionClient.getFreightAction().setMaxStockCountByCodeTwo(orderCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    if (isInner) {
                        totalFreight = data.getFreight();
                        totalPrice = data.getOrderMoney();
                    } else {
                        totalFreight = data.getFreight();
                        totalPrice = data.getOrderMoney() - data.getFreight();
                    }
                    // getData runs asynchronously, so when its callback returns, its own
                    // assignments to totalPrice and totalFreight replace the values set just
                    // above. The popup is reset with the same server data immediately.
                    getData();
                    paymentPopupWindow.resetData(data);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // On failure the totals and the popup are left unchanged.
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the registration in onCreate, so no events reach this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
