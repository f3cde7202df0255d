/*
 * Shows the shops and items passed in the intent, lets the user choose a receipt address, a
 * delivery type and, for inner carts, a freight coupon, then shows the item total plus freight. It
 * submits the order and opens a payment popup. Control runs from onCreate through initView,
 * initListener and getData. Address callbacks call getFreightTopInfo, which asks the server for
 * freight and coupons and ends in calculate, where the freight and total texts are refreshed. The
 * isInner flag picks between server-side freight with coupons and local per-item freight
 * templates. Later results (stock fixes, bank pay results, pay completion) arrive as EventBus
 * MessageEvents, so the register in onCreate and the unregister in onDestroy must stay paired.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.control.SwitchButton;
import com.galrilix.core.util.CallUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OrderConfirmListAdapter;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.fruitstar.entity.ProductStockCountErrorModel;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.CouponChoicePopupWindow;
import com.galrilix.fruitstar.view.FreightPromptOrderConfirmPopupWindow;
import com.galrilix.fruitstar.view.FreightRulesPopupWindow;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.fruitstar.view.ProductGoodStockCountPopupWindow;
import com.galrilix.fruitstar.view.ShippingMethodPopupWindow;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderTypeEnum;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能说明：确认订单
 */
public class OrderConfirmActivity extends FBaseActivity {
    private static final String TAG = OrderConfirmActivity.class.getSimpleName();
    //商品运费模板
    private List<FreightModel> freightModelList;
    //定义支付类型
    private OrderPayTypeEnum orderPayType = OrderPayTypeEnum.支付宝;

    //定义配送类型
    private OrderReceiptTypeEnum orderReceiptType = OrderReceiptTypeEnum.送货上门;

    //要提交的收货地址ID
    private int receiptId;
    /**
     * Read from the "isHzBankPay" intent extra and passed unchanged into the payment popup
     * parameters.
     */
    private boolean shopIsHzBankPay;

    //应付运费金额
    private double totalFreightMoney = 0;
    //收货地址
    private LinearLayout shippingAddressEmptyLLayout;
    private LinearLayout shippingAddressLLayout;
    private TextView shippingAddressUserNameTxt;
    private TextView shippingAddressMobilePhTxt;
    private TextView shippingAddressTxt;
    private TextView shippingAddressDefaultTxt;
    private LinearLayout shippingMethodLLayout;
    private TextView shippingMethodTxt;

    //运费
    private TextView freightTxt;
    /**
     * Freight handed to payment. It is set by getOutFreight for outer carts and from freightData
     * for inner carts, without the coupon discount. setMaxStockCountMerge overwrites it with the
     * server amount.
     */
    private LinearLayout freightDescLLayout;
    //实际运费
    private double actualFreight;
    //商品列表
    private ListView productList;
    //合计
    private TextView totalPriceTxt;
    //提交
    private RelativeLayout submitRLayout;

    /**
     * Request code for both address screens. It shares the value 1 with COMMIT_ORDER_SUCCESS, but
     * the two live in separate spaces (onActivityResult versus mHandler), so they never meet.
     */
    private static final int REQUEST_ADDRESS_LIST = 1;

    private static final int COMMIT_ORDER_SUCCESS = 1;
    /**
     * Comes from the intent. errProcessIn changes counts and removes items in this list in place,
     * then notifies the adapter that was given it.
     */
    private List<SaShopCartListModel> shopCartList;
    /**
     * Starts as the "totalPrice" intent extra and is shown before any computation. calculate
     * replaces it with the cart sum without freight. The stock-reset callbacks replace it with
     * server amounts.
     */
    private double totalPrice;

    /**
     * Config rows whose max is at or above this value are shown as open-ended "以上" ranges in
     * getFreightAllConfig.
     */
    private static final int MAX_FREIGHT_COUNT = 99999;
    //运费配置
    private FreightPromptOrderConfirmPopupWindow promptOrderConfirmPopupWindow;
    private RelativeLayout freightPromptRl;
    private TextView freightPromptTv;

    private OrderConfirmListAdapter listAdapter;

    private PaymentUtil paymentUtil;
    private PaymentPopupWindow paymentPopupWindow;
    private String orderCode;

    private View rootView;
    /**
     * Last successful calFreight result. While it is null, calculate returns before updating the
     * texts for inner home delivery.
     */
    private SaFreightCalModel freightData;

    private RelativeLayout couponRl;
    private CouponChoicePopupWindow couponPopupWindow;
    /**
     * Set only by initCouponData, which runs when the server returns more than one coupon. The
     * coupon popup callback indexes into this list by position.
     */
    private List<SaFreightCouponModel> couponLists;

    /**
     * Copied from discountFreightModel by setDescription. It is sent as the freight coupon id on
     * commit, and 0 means no coupon.
     */
    private int discountFreightId = 0;
    /**
     * Coupon money subtracted from the payable freight in calculate, flooring the result at zero.
     */
    private double discountFreight = 0.00;
    private TextView couponDesriptionTv;
    private LinearLayout contentLl;

    /**
     * Currently chosen coupon. It comes from the isOpt entry of a server list, a pick in the
     * coupon popup, or the coupon returned by the payment popup.
     */
    private SaFreightCouponModel discountFreightModel;

    /**
     * Taken from the first item of the first shop in onCreate. The whole order is then treated as
     * inner or outer.
     */
    private boolean isInner;
    /**
     * Sum of item counts, recomputed by calculate and errProcessIn. It is sent to calFreight and
     * copied to PaymentPopupWindow.ORDER_COUNT.
     */
    private int totalCount = 0;

    private SwitchButton switchButton;
    private RelativeLayout invoiceRl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry "shopCartList" with at least one shop whose item list is
        // non-empty, because isInner reads index 0 of both lists. Views are bound before listeners
        // attach, and getData runs last so its callbacks find bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm);
        shopCartList = (List<SaShopCartListModel>) this.getIntent().getSerializableExtra("shopCartList");
        shopIsHzBankPay = this.getIntent().getBooleanExtra("isHzBankPay", false);
        totalPrice = this.getIntent().getDoubleExtra("totalPrice", 0);
        isInner = shopCartList.get(0).getItems().get(0).getInner();
        initView();
        initListener();
        getData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both address screens return here. Any result that carries data reloads the address by
        // its "receiptId" extra, which reads as 0 when absent. A null intent keeps the current
        // address.
        switch (requestCode) {
            case REQUEST_ADDRESS_LIST:
                if (data != null) {
                    receiptId = data.getIntExtra("receiptId", 0);
                    getShippingAddress();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        initTitleBar("确认订单");

        contentLl = (LinearLayout) this.findViewById(R.id.id_ll_content);

        productList = (ListView) findViewById(R.id.list_product);
        listAdapter = new OrderConfirmListAdapter(context);
        productList.setAdapter(listAdapter);
        // The list shows the cart directly; counts changed later by errProcessIn appear after
        // notifyDataSetChanged.
        listAdapter.setItems(shopCartList);

        totalPriceTxt = (TextView) findViewById(R.id.txt_total_price);
        totalPriceTxt.setText(NumberUtil.formatMoney(totalPrice));

        shippingAddressEmptyLLayout = (LinearLayout) findViewById(R.id.llayout_shippiing_address_empty);
        shippingAddressLLayout = (LinearLayout) findViewById(R.id.llayout_shipping_address);
        shippingAddressUserNameTxt = (TextView) findViewById(R.id.txt_shipping_address_username);
        shippingAddressMobilePhTxt = (TextView) findViewById(R.id.txt_shipping_address_mobileph);
        shippingAddressTxt = (TextView) findViewById(R.id.txt_shipping_address);
        shippingAddressDefaultTxt = (TextView) findViewById(R.id.txt_shipping_address_defult);

        shippingMethodLLayout = (LinearLayout) findViewById(R.id.llayout_shipping_method);
        shippingMethodTxt = (TextView) findViewById(R.id.txt_shipping_method);
        // The label shows the enum's string form, so it matches the constant chosen in the
        // shipping method popup.
        shippingMethodTxt.setText(String.valueOf(orderReceiptType));

        freightTxt = (TextView) findViewById(R.id.txt_freight);
        freightTxt.setText("￥" + "0");
        freightDescLLayout = (LinearLayout) findViewById(R.id.llayout_freight_desc);

        submitRLayout = (RelativeLayout) findViewById(R.id.rlayout_submit);
        rootView = findViewById(R.id.llayout_order_confirm);

        freightPromptRl = (RelativeLayout) findViewById(R.id.id_rl_freight_prompt);
        freightPromptTv = (TextView) findViewById(R.id.id_tv_freight_prompt);
        couponRl = (RelativeLayout) findViewById(R.id.id_rl_coupon);
        couponDesriptionTv = (TextView) findViewById(R.id.id_tv_coupon_description);

        switchButton = (SwitchButton) this.findViewById(R.id.switch_btn);
        invoiceRl = (RelativeLayout) this.findViewById(R.id.rl_invoice);

        // Only inner carts get the freight prompt popup and the coupon row. For outer carts both
        // rows stay hidden, so their click handlers cannot be reached.
        if (isInner) {
            if (promptOrderConfirmPopupWindow == null) {
                promptOrderConfirmPopupWindow = new FreightPromptOrderConfirmPopupWindow(context);
            }
            freightPromptRl.setVisibility(View.VISIBLE);
            couponRl.setVisibility(View.VISIBLE);
        } else {
            freightPromptRl.setVisibility(View.GONE);
            couponRl.setVisibility(View.GONE);
        }

        couponPopupWindow = new CouponChoicePopupWindow(context);
        // Marks only the tapped position as selected and clears the rest; for example, position 1
        // of 3 leaves index 1 selected. The chosen coupon is then copied into discountFreightId
        // and discountFreight before calculate recomputes the total.
        couponPopupWindow.setOnCallBack(new CouponChoicePopupWindow.OnCallBack() {
            @Override
            public void callBack(int position) {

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

    private void initListener() {
        couponRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponPopupWindow.showPopupWindow(rootView);
            }
        });
        // Both address screens return through REQUEST_ADDRESS_LIST. The list screen is told it was
        // opened from order confirmation through the "intoType" extra.
        shippingAddressEmptyLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShippingAddressCreateActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS_LIST);
            }
        });

        shippingAddressLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShippingAddressListActivity.class);
                intent.putExtra("intoType", "OrderConfirm");
                startActivityForResult(intent, REQUEST_ADDRESS_LIST);
            }
        });

        freightDescLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //框内运费提示
                if (isInner) {
                    showFreightPromptPop();
                } else {
                    showFreightRulesPop();
                }
            }
        });

        shippingMethodLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outer carts cannot change delivery type and stay on 送货上门, so their freight
                // always comes from the local templates.
                if (!isInner) return;
                new ShippingMethodPopupWindow(context, rootView, orderReceiptType, new ShippingMethodPopupWindow.OnDismiss() {
                    @Override
                    public void onSubmit(OrderReceiptTypeEnum orderReceiptTypeEnum) {
                        orderReceiptType = orderReceiptTypeEnum;
                        shippingMethodTxt.setText(String.valueOf(orderReceiptType));
                        // The coupon and freight prompt rows make sense only for home delivery.
                        // getFreightTopInfo then either recalculates without freight or asks the
                        // server again for the new type.
                        if (isNeedFreight()) {
                            couponRl.setVisibility(View.VISIBLE);
                            freightPromptRl.setVisibility(View.VISIBLE);
                        } else {
                            couponRl.setVisibility(View.GONE);
                            freightPromptRl.setVisibility(View.GONE);
                        }
                        getFreightTopInfo();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });

        listAdapter.setListener(new OrderConfirmListAdapter.Listener() {
            @Override
            public void OnShopClicked(SaShopCartListModel saShopCartListModel) {
                ShopActivity.startMe(context, saShopCartListModel.getShopId());

            }

            @Override
            public void OnShopCouponClick(int shopId) {

            }
        });

        //提交
        submitRLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block a second submit while the request runs. It is re-enabled on
                // failure or once the payment popup is shown.
                submitRLayout.setClickable(false);
                // Flattens all shops into one item list. Each item carries the receipt type, the
                // normal order type, the product id, the count and its own shop's buyer note.
                List<CommitOrderItemModel> itemModelList = new ArrayList<>();
                for (SaShopCartListModel model : shopCartList) {
                    for (SaShopCartItemModel itemModel : model.getItems()) {
                        CommitOrderItemModel commitOrderModel = new CommitOrderItemModel();
                        commitOrderModel.setReceiptType(orderReceiptType);
                        commitOrderModel.setOrderType(OrderTypeEnum.普通订单);
                        commitOrderModel.setId(itemModel.getShopProductId());
                        commitOrderModel.setCount(itemModel.getCount());
                        commitOrderModel.setBuyerBak(model.getBuyerBak());
                        itemModelList.add(commitOrderModel);
                    }
                }

                CommitOrderModel commitOrderModel = new CommitOrderModel();
                commitOrderModel.setReceiptType(orderReceiptType);
                commitOrderModel.setReceiptId(receiptId);
                commitOrderModel.setItems(itemModelList);
                // The coupon id is sent only for inner home delivery. Pickup and outer orders
                // always send 0.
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
                        if (!TextUtils.isEmpty(data)) {
                            // The returned order code goes through mHandler, which opens the
                            // payment popup. With an empty code no popup opens.
                            Message msg = Message.obtain(mHandler);
                            msg.what = COMMIT_ORDER_SUCCESS;
                            msg.obj = data;
                            msg.sendToTarget();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        submitRLayout.setClickable(true);
                        dialogUtil.dismissProgressDialog();
                        // A stock shortage returns a JSON list in message, which getErrorMsg
                        // parses. Any other error is shown as text.
                        if (errorEvent.equals("Sa_Order_StockLack")) {
                            getErrorMsg(message);
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        //减免运费
        freightPromptRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreightPromptPop();
            }
        });
        //电话订购
        invoiceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.toCall(OrderConfirmActivity.this, "4000000000");
            }
        });
        //开关
        switchButton.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                // The switch only shows or hides the order-by-phone row.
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
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMMIT_ORDER_SUCCESS:
                    orderCode = (String) msg.obj;
                    paymentPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 功能说明：运费、规则
     **/
    private void showFreightRulesPop() {
        FreightRulesPopupWindow freightRulesPopupWindow = new FreightRulesPopupWindow(context);
        freightRulesPopupWindow.setData(freightModelList);
        freightRulesPopupWindow.showPopupWindow(getWindow().getDecorView());
    }

    /**
     * 功能说明：运费、提示
     **/
    private void showFreightPromptPop() {
        promptOrderConfirmPopupWindow.showPopupWindow(getWindow().getDecorView());
    }


    private void getErrorMsg(String message) {
        // Parses message as a JSON array of stock errors and lists them in a popup. Confirming
        // clamps the cart through errProcessIn; cancelling leaves it unchanged.
        Gson gson = new Gson();
        final List<ProductStockCountErrorModel> errorList = gson.fromJson(message,
                new TypeToken<List<ProductStockCountErrorModel>>() {
                }.getType());

        ProductGoodStockCountPopupWindow popupWindow = new ProductGoodStockCountPopupWindow(context);
        popupWindow.setMsg(errorList);
        popupWindow.showPopupWindow(getWindow().getDecorView());
        popupWindow.setListener(new ProductGoodStockCountPopupWindow.Listener() {
            @Override
            public void okCallback() {
                dialogUtil.showProgressDialog();
                errProcessIn(errorList);  //框内
            }

            @Override
            public void cancleCallback() {

            }
        });
    }

    /**
     * 库存不足处理 框内
     */
    private void errProcessIn(List<ProductStockCountErrorModel> errorList) {
        // For each shop, sets every matching item's count to the reported stock and removes items
        // with stock 0, then recomputes that shop's count and price. Example: count 5 with stock 2
        // becomes 2, and at price 3.5 the shop total is 7.0.
        totalCount = 0;
        int numTotal = 0;
        float priceTotal = 0.0f;
        for (int i = 0; i < shopCartList.size(); i++) {
            SaShopCartListModel shopCart = shopCartList.get(i);
            numTotal = 0;
            priceTotal = 0.0f;
            for (int j = 0; j < errorList.size(); j++) {
                ProductStockCountErrorModel err = errorList.get(j);
                for (int k = 0; k < shopCart.getItems().size(); k++) {
                    SaShopCartItemModel shopCartItem = shopCart.getItems().get(k);
                    if (shopCartItem.getShopProductId() == err.getId()) {
                        //如有出错，将对应商品的库存 赋值给 商品数量
                        shopCartItem.setCount(err.getStockCount());
                        //如是库存为0的商品 则删除
                        if (err.getStockCount() == 0) {
                            shopCart.getItems().remove(k);
                        }
                    }
                }
            }
            for (SaShopCartItemModel shopCartItem : shopCart.getItems()) {
                numTotal += shopCartItem.getCount();
                priceTotal += shopCartItem.getCount() * shopCartItem.getPrice();
            }
            totalCount += numTotal;
            shopCart.setTotalCount(numTotal);
            shopCart.setTotalPrice(priceTotal);
        }
        // The refresh runs in this order: rebuild the outer templates (a no-op for inner carts),
        // recompute the totals, redraw the list, and ask the server again for inner freight with
        // the new totalCount.
        getOutFreightData();
        calculate();
        listAdapter.notifyDataSetChanged();
        getFreightTopInfo();
        dialogUtil.dismissProgressDialog();
    }

    /**
     * 是否需要运费（送货上门）
     */
    private boolean isNeedFreight() {
        // Only 送货上门 needs freight; any other receipt type is freight-free.
        if (OrderReceiptTypeEnum.送货上门.equals(orderReceiptType)) {
            return true;
        } else {
            return false;
        }
    }

    private void calculate() {
        // Resets and rebuilds count and price from the cart. A null or empty cart returns before
        // the texts are touched, so they keep their previous values.
        totalCount = 0;
        totalPrice = 0.0;
        totalFreightMoney = 0.0;

        if (shopCartList == null || shopCartList.size() == 0) return;
        for (SaShopCartListModel model : shopCartList) {
            for (SaShopCartItemModel itemModel : model.getItems()) {
                totalCount += itemModel.getCount();
                totalPrice += (itemModel.getPrice() * itemModel.getCount());
            }
        }

        // A static field shares the count with the payment popup.
        PaymentPopupWindow.ORDER_COUNT = totalCount;

        // An order with no items posts "money_zero", and helloEventBus handles that by finishing
        // the screen.
        if (totalCount == 0) {
            EventBus.getDefault().post(new MessageEvent("money_zero", ""));
        }

        // Inner home delivery subtracts the coupon from the server freight. Example: freight 12
        // and coupon 5 give 7, while coupon 15 gives 0. Outer home delivery uses the templates;
        // pickup is 0.
        if (isNeedFreight() && isInner) {
            if (freightData == null) return;
            double freight = freightData.getPayFreight();
            if (freight <= discountFreight) {
                totalFreightMoney = 0.00;
            } else {
                totalFreightMoney = freight - discountFreight;
            }
        } else if (isNeedFreight() && !isInner) {
            totalFreightMoney = getOutFreight();
        } else {
            totalFreightMoney = 0;
        }

        freightTxt.setText("￥" + NumberUtil.formatMoney(totalFreightMoney));
        // totalPrice itself stays without freight; only the displayed total adds it.
        totalPriceTxt.setText(NumberUtil.formatMoney(totalPrice + totalFreightMoney));
    }

    /**
     * Sums the first-unit fee plus the extra-unit fee for each further unit, per item. Example:
     * first 10, extra 2, count 3 gives 10 + 2 × 2 = 14. It also stores the result in
     * actualFreight.
     */
    private double getOutFreight() {
        float result = 0;
        if (freightModelList != null && freightModelList.size() != 0) {
            for (FreightModel model : freightModelList) {
                result = result + model.getFirstFreight() + model.getOneMoreFreight() * (model.getCount() - 1);
            }
        }
        return actualFreight = result;
    }

    private void paymentPopupWindow() {

        // For inner carts the freight passed to payment is the server's payable amount before the
        // coupon. The coupon goes in separately through setDiscountFreightModel.
        if (isInner) {
            actualFreight = isNeedFreight() ? freightData.getPayFreight() : 0;
        }
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(true);
        params.setOrderPayType(orderPayType);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(actualFreight);
        params.setIsHzBankPay(shopIsHzBankPay);
        paymentPopupWindow = new PaymentPopupWindow(context, titleBar, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum orderPayTypes, SaFreightCouponModel discountFreightModel) {
                // For inner carts it adopts the coupon returned by the popup when it is non-null,
                // and refreshes the description and freight before building PaymentUtil.
                if (isInner) {
                    setDiscountFreight(discountFreightModel == null ? null : discountFreightModel);
                    setDescription();
                    actualFreight = isNeedFreight() ? freightData.getPayFreight() : 0;
                }
                paymentUtil = new PaymentUtil(OrderConfirmActivity.this);
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                paymentUtil.setMergeOrder(true);
                paymentUtil.setPrice(totalPrice);
                paymentUtil.setFreightMoney(actualFreight);
                paymentUtil.setInner(isInner);
                // Coupon money and id reach PaymentUtil only for home delivery with a chosen
                // coupon; otherwise both are zero.
                if (isNeedFreight() && OrderConfirmActivity.this.discountFreightModel != null) {
                    paymentUtil.setDiscountFreight(OrderConfirmActivity.this.discountFreightModel.getMoney());
                    paymentUtil.setFreightCouponId(OrderConfirmActivity.this.discountFreightModel.getId());
                } else {
                    paymentUtil.setDiscountFreight(0.00);
                    paymentUtil.setFreightCouponId(0);
                }
                // Only 支付宝 and 农行网银 start a payment; 微信 and 平安银行 show a not-supported message.
                switch (orderPayTypes) {
                    case 支付宝:
                        paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.支付宝);
                        paymentUtil.pay();
                        break;
                    case 农行网银:
                        paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.农行网银);
                        paymentUtil.pay();
                        break;
                    case 微信:
                    case 平安银行:
                        Toast.makeText(context, "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel(PaymentPopupWindow window) {
                closePayment();
            }
        });
        paymentPopupWindow.setFreightModelList(freightModelList);
        paymentPopupWindow.setInner(isInner);
        paymentPopupWindow.setDiscountFreightModel(discountFreightModel == null ? null : discountFreightModel);
        paymentPopupWindow.setData();
        paymentPopupWindow.show(getWindow().getDecorView(), ScreenUtil.getScreenHeight(context) - titleBar.getMeasuredHeight());
        // Re-enables submit now that the popup is up.
        submitRLayout.setClickable(true);
    }

    private void setDiscountFreight(SaFreightCouponModel freight) {
        // A null argument is ignored, so the current coupon choice is kept.
        if (freight != null) {
            discountFreightModel = freight;
        }
    }

    private void closePayment() {
        // Confirming goes to MyOrderActivity and closes this screen. The order was already
        // committed before the popup opened, so it stays in the order list unpaid.
        AlertDialog dialog = new AlertDialog(OrderConfirmActivity.this).builder();
        dialog.setMsg("您确定要取消支付吗？")
                .setNegativeButton("再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OrderConfirmActivity.this, MyOrderActivity.class));
                finish();
            }
        });
        dialog.show();
    }

    private void getData() {
        // The address request is asynchronous. The first calculate therefore runs with current
        // data, and inner freight only appears once the address and freight callbacks finish.
        getDefaultShippingAddress();
        if (isInner) {
            getFreightAllConfig();
        } else {
            //商品运费模板
            getOutFreightData();
        }
        calculate();
    }


    /**
     * 功能说明：获取商品运费配置数据模板数据
     **/
    private void getOutFreightData() {
        // Clears before rebuilding so repeated calls, after stock changes or "MsgChangeOrder", do
        // not duplicate entries.
        if (isInner) return;
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        for (SaShopCartListModel model : shopCartList) {
            for (SaShopCartItemModel itemModel : model.getItems()) {
                FreightModel freightModel = new FreightModel(itemModel.getTitle(), itemModel.getFirstFreight(),
                        itemModel.getAddPerFreight(), itemModel.getCount(), itemModel.getPackageName(), itemModel.getSaleType());
                freightModelList.add(freightModel);
            }
        }
    }

    /**
     * 功能说明：显示实际运费及优惠券等
     **/
    private void getFreightTopInfo() {
        // Outer carts return at once, and pickup only recalculates. Otherwise calFreight runs with
        // the current address and count; positive freight goes on to the coupon lookup, and zero
        // freight recalculates directly. On failure only a message shows and freightData keeps its
        // last value.
        if (!isInner) return;
        if (!isNeedFreight()) {
            calculate();
            return;
        }
        actionClient.getFreightAction().calFreight(receiptId, totalCount, new ActionCallbackListener<SaFreightCalModel>() {
            @Override
            public void onSuccess(SaFreightCalModel data) {
                if (data != null) {
                    freightData = data;
                    freightPromptTv.setText("您之前的订单累积已支付运费￥"
                            + NumberUtil.formatMoney(data.getPeroidTotalFreight())
                            + ",本次订单只需要再支付运费￥"
                            + NumberUtil.formatMoney(data.getPayFreight()) + "即可");

                    if (data.getPayFreight() > 0) {
                        getCouponInfo(data.getPayFreight(), receiptId);
                    } else {
                        calculate();
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getCouponInfo(double payFreight, int addressId) {
        actionClient.getFreightAction().findAllMyWithOptTwo(payFreight, addressId, new ActionCallbackListener<List<SaFreightCouponModel>>() {
            @Override
            public void onSuccess(List<SaFreightCouponModel> data) {
                // The coupon row is shown only for more than one entry. With one or none it is
                // hidden and no coupon from this response is preselected, yet totals are still
                // recalculated.
                if (data.size() > 1) {
                    couponRl.setVisibility(View.VISIBLE);
                    initCouponData(data);
                    couponPopupWindow.setCouponLists(data);
                } else {
                    couponRl.setVisibility(View.GONE);
                }
                calculate();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void initCouponData(List<SaFreightCouponModel> data) {
        // Every entry flagged isOpt is marked selected, and the last flagged one becomes
        // discountFreightModel.
        for (int i = 0; i < data.size(); i++) {
            SaFreightCouponModel couponModel = data.get(i);
            if (couponModel.isOpt()) {
                discountFreightModel = couponModel;
                setDescription();
                couponModel.setSelected(true);
            } else {
                couponModel.setSelected(false);
            }
        }
        couponLists = data;
    }

    private void setDescription() {
        // Does nothing until a coupon is chosen. A coupon id of 0 is treated as the "没有使用优惠券"
        // entry.
        if (discountFreightModel == null) return;
        discountFreightId = discountFreightModel.getId();
        discountFreight = discountFreightModel.getMoney();
        if (discountFreightModel.getId() == 0) {
            couponDesriptionTv.setText("没有使用优惠券");
        } else {
            couponDesriptionTv.setText("使用了一张" + discountFreightModel.getTitle());
        }
    }

    private void getFreightAllConfig() {
        // Builds one text line per config row. Example: min 1, max 5, freight 10 gives "商品数量：1-5箱
        // 10元" followed by a line break. A row whose max reaches MAX_FREIGHT_COUNT gives "…箱以上"
        // with no line break.
        actionClient.getOrderAction().findFreightAllConfig(new ActionCallbackListener<List<SpFreightConfigModel>>() {
            @Override
            public void onSuccess(List<SpFreightConfigModel> data) {
                if (data != null) {
                    String freightDetailText = "";
                    for (SpFreightConfigModel model : data) {
                        if (model.getMax() >= MAX_FREIGHT_COUNT) {
                            freightDetailText += "商品数量：" + model.getMin() + "箱以上 " + model.getFreight() + "元";
                        } else {
                            freightDetailText += "商品数量：" + model.getMin() + "-" + model.getMax() + "箱 " + model.getFreight() + "元\n";
                        }
                    }
                    promptOrderConfirmPopupWindow.setFreightDetailedTv(freightDetailText);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void getDefaultShippingAddress() {
        // A returned address fills the address block, stores its id in receiptId and in the static
        // PaymentPopupWindow.RECEIPT_ID, and then asks for freight. A null result shows the
        // empty-address block instead.
        actionClient.getShippingAddressAction().getDefault(new ActionCallbackListener<SaReceiptAddressListModel>() {
            @Override
            public void onSuccess(SaReceiptAddressListModel data) {
                if (data != null) {
                    receiptId = data.getId();
                    PaymentPopupWindow.RECEIPT_ID = receiptId;
                    shippingAddressEmptyLLayout.setVisibility(View.GONE);
                    shippingAddressLLayout.setVisibility(View.VISIBLE);
                    shippingAddressUserNameTxt.setText(data.getUserName());
                    shippingAddressMobilePhTxt.setText(data.getMobilePh());
                    shippingAddressTxt.setText(data.getAddress());
                    if (data.getDefault()) {
                        shippingAddressDefaultTxt.setVisibility(View.VISIBLE);
                    } else {
                        shippingAddressDefaultTxt.setVisibility(View.GONE);
                    }
                    getFreightTopInfo();
                } else {
                    shippingAddressEmptyLLayout.setVisibility(View.VISIBLE);
                    shippingAddressLLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getShippingAddress() {
        // Same flow as getDefaultShippingAddress, but the detail model builds the address text
        // from province, city, county and street.
        actionClient.getShippingAddressAction().getDetail(receiptId, new ActionCallbackListener<SaReceiptAddressDetailModel>() {
            @Override
            public void onSuccess(SaReceiptAddressDetailModel data) {
                if (data != null) {
                    receiptId = data.getId();
                    PaymentPopupWindow.RECEIPT_ID = receiptId;
                    shippingAddressEmptyLLayout.setVisibility(View.GONE);
                    shippingAddressLLayout.setVisibility(View.VISIBLE);
                    shippingAddressUserNameTxt.setText(data.getUserName());
                    shippingAddressMobilePhTxt.setText(data.getMobilePh());
                    String address = data.getProvinceName() + data.getCityName() + data.getCountyName() + data.getAddress();
                    shippingAddressTxt.setText(address);
                    if (data.getDefault()) {
                        shippingAddressDefaultTxt.setVisibility(View.VISIBLE);
                    } else {
                        shippingAddressDefaultTxt.setVisibility(View.GONE);
                    }
                    getFreightTopInfo();
                } else {
                    shippingAddressEmptyLLayout.setVisibility(View.VISIBLE);
                    shippingAddressLLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 功能说明：eventBus需要使用
     **/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        // "confirm_pay" and "money_zero" close the screen. The two stock events reset amounts on
        // the open payment popup. "MsgChangeOrder" reloads everything through getData.
        switch (event.event) {
            case "confirm_pay": {
                this.finish();
                break;
            }
            case "stockcount_over_ok": {
                setMaxStockCount();
                break;
            }
            case "stockcount_over_ok_merge": {
                setMaxStockCountMerge(event.msg);
                break;
            }
            case "stockcount_over_cancle": {
                break;
            }
            case "money_zero": {
                this.finish();
                break;
            }
            case "ABC_BANK_PAY_RESULT":
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(event.msg);
                }
                break;
            case "MsgChangeOrder":
                getData();
                break;

            case "pay_result":
                // Closes the popup, leaves this screen and opens the order list.
                paymentPopupWindow.dismiss();
                finish();
                this.startActivity(new Intent(context, MyOrderActivity.class));
                break;
            default:
                break;

        }
    }

    /**
     * 从确认订单重新 设置库存情况
     */
    private void setMaxStockCount() {
        // Resets stock using this screen's committed order code. For inner carts the server's
        // freight and order money replace the local values before the payment popup is refreshed.
        dialogUtil.showProgressDialog();
        actionClient.getFreightAction().setMaxStockCountByPayCodeTwo(orderCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    if (isInner) {
                        if (isNeedFreight()) {
                            freightData.setPayFreight(data.getFreight());
                        }
                        totalPrice = data.getOrderMoney();
                    }
                    paymentPopupWindow.resetData(data);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void setMaxStockCountMerge(String msg) {
        dialogUtil.showProgressDialog();
        // Uses the code carried in the event message instead of orderCode.
        actionClient.getFreightAction().setMaxStockCountByPayCodeTwo(msg, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    // calculate() overwrites totalPrice with the cart sum,
                    // so the server amounts must be assigned after it or they would be lost.
                    getOutFreightData();
                    calculate();
                    if (isInner) {
                        // Example for outer carts: order money 58 and freight 8 give totalPrice 50
                        // and actualFreight 8. Inner carts keep the server's order money
                        // unchanged.
                        actualFreight = data.getFreight();
                        totalPrice = data.getOrderMoney();

                    } else {
                        actualFreight = data.getFreight();
                        totalPrice = data.getOrderMoney() - data.getFreight();
                    }

                    paymentPopupWindow.resetData(data);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //库存不足 框外处理方式
    private void errProcessOut(List<ProductStockCountErrorModel> errorList) {
        // Shows a stock message and closes the screen.
        Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the payment popup is showing opens the cancel confirmation and skips the
        // default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && paymentPopupWindow != null && paymentPopupWindow.isShowing()) {
            closePayment();
            return false;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
