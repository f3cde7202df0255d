/*
 * Shows a paged list of ordinary orders filtered by the time range, product name and shop name
 * passed in the starting Intent, and lets the user act on each order from that list. getData loads
 * the page held in currentPage: a pull resets it to 0 and replaces the list, and reaching the last
 * row increments it and appends. Adapter callbacks start cancel, confirm-receipt or payment
 * requests; a payment tap fills shared fields (orderCode, receiptId, totalPrice, totalFreight, the
 * freight list and flags) that paymentPopupWindow reads to build the popup and the PaymentUtil.
 * EventBus messages, subscribed from onCreate until onDestroy, close the popup, pass on bank
 * results, reprice the order, or mark the list for a reload in onResume.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.ActivityUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.OrderListAdapter;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderOpRtnModel;
import com.galrilix.model.SaOrderPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索对应的结果数据
 */
public class MyOrderSearchResultActivity extends FBaseActivity {

    private PullToRefreshListView orderListPtr;
    private View emptyView;
    private OrderListAdapter listAdapter;
    /**
     * Zero-based index of the last page requested; getData reads it, while the pull and scroll
     * listeners, onResume and event handlers change it.
     */
    private int currentPage = 0;
    private PaymentPopupWindow paymentPopupWindow;
    /**
     * Set on each payment tap and read later by the popup, PaymentUtil and setMaxStockCount, so it
     * always names the order last chosen for payment.
     */
    private String orderCode;
    private int receiptId;
    /**
     * Per-item freight breakdown, filled only by directPay for orders that are not inner; the list
     * is reused and cleared there rather than replaced.
     */
    private List<FreightModel> freightModelList;
    /**
     * Freight and goods amounts handed to the popup; setMaxStockCount may replace both after a
     * stock change.
     */
    private double totalFreight;
    private double totalPrice;
    private PaymentUtil paymentUtil;
    private boolean isInner;
    private boolean shopIsHzBankPay;
    /**
     * Set by events that may arrive while the screen is in the background; onResume clears it and
     * reloads page 0.
     */
    private boolean isNeedToRefreshData = false;

    /**
     * Overwritten in initView with the Intent extras, which are null when an extra is missing, and
     * passed unchanged with every page request.
     */
    private String startTime ="";
    private String endTime = "";
    private String productName = "";
    private String shopName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_search_result);
        // initView must run before getData, because getData uses orderListPtr and the filter
        // fields that initView sets.
        this.initView();
        this.getData();
        this.initListener();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("搜索结果");
        orderListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_order);
        emptyView = findViewById(R.id.llayout_list_empty);
        listAdapter = new OrderListAdapter(context);
        orderListPtr.setAdapter(listAdapter);
        orderListPtr.setEmptyView(emptyView);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        productName = getIntent().getStringExtra("productName");
        shopName = getIntent().getStringExtra("shopName");
    }

    private void getData() {
        // Captured so the callbacks can compare against currentPage after later requests change
        // it. Example: page 2 is requested, then a pull sets currentPage to 0; when page 2
        // arrives, 2 > 0, so it is ignored.
        final int page = currentPage;
        if (page == 0) {
            // Only a first-page load shows the refresh indicator; appended pages load without it.
            orderListPtr.setRefreshing();
        }
        // The type is always 普通订单 and the status is always 全部, so only the four text filters
        // narrow the result.
        actionClient.getOrderAction().findRtOrderTwo(page, OrderTypeEnum.普通订单,
                OrderStatusEnum.全部, startTime, endTime, productName, shopName,
                new ActionCallbackListener<SaOrderPageModel>() {
                    @Override
                    public void onSuccess(SaOrderPageModel model) {
                        // A page asked for before a pull reset the list is dropped; the reload replaces it.
                        if (page > currentPage) {
                            return;
                        }
                        if (model != null) {
                            // Page 0 replaces the adapter's rows and later pages append to them,
                            // so rows keep the order of the page requests.
                            if (page == 0) {
                                listAdapter.setItems(model.getModels());
                            } else {
                                listAdapter.addItems(model.getModels());
                            }
                            orderListPtr.finishRefresh();
                        } else {
                            // On success, finishRefresh is called only when a model arrives. A null
                            // page turns off over-scroll instead.
                            orderListPtr.setPullToRefreshOverScrollEnabled(false);
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        orderListPtr.finishRefresh();
                        // Moves the counter back so the next last-row event asks for the same page
                        // again. Example: page 3 fails while currentPage is 3, so it becomes 2 and
                        // the next scroll retries 3. A page that a newer request has replaced is
                        // left alone.
                        if (page > 0 && currentPage == page) {
                            currentPage = page - 1;
                        }
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initListener() {
        orderListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                // A pull always restarts from page 0 and replaces the whole list.
                currentPage = 0;
                getData();
            }
        });

        orderListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Incremented before the load, once for each last-row event.
                currentPage++;
                getData();
            }
        });
        listAdapter.setListener(new OrderListAdapter.OrderActionListener() {
            @Override
            public void onNameClick(SaOrderListModel orderModel) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", orderModel.getShopId());
                startActivity(intent);
            }

            @Override
            public void onItemClick(SaOrderListModel orderModel) {
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("orderCode", orderModel.getCode());
                startActivity(intent);
            }

            @Override
            public void onCancelOrderBtnClick(final SaOrderListModel orderModel) {
                // Only the positive button calls cancelOrder; the negative button's handler is
                // empty.
                new AlertDialog(MyOrderSearchResultActivity.this).builder().setMsg("您是否要取消订单？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder(orderModel);
                    }
                }).show();
            }

            @Override
            public void onPaymentBtnClick(SaOrderListModel model) {
                orderCode = model.getCode();

                receiptId = model.getReceiptId();
                // Static fields on PaymentPopupWindow, so the receipt id and item count are shared
                // by every popup instance, not kept per window.
                PaymentPopupWindow.RECEIPT_ID = receiptId;
                PaymentPopupWindow.ORDER_COUNT = model.getTotalCount();

                // Reset so that an earlier order's freight is not carried over: the inner path
                // gets freight from calFreight, and the other path sums it in directPay.
                totalFreight = 0;

                isInner = model.isInner();
                shopIsHzBankPay = model.isShopIsHzBankPay();
                // Inner orders pay the full total and get freight from the server by address.
                // Other orders have the stored freight taken off and recomputed per item. Example:
                // totalMoney 50 and freight 8 give totalPrice 42, and directPay supplies the
                // freight.
                if(isInner) {
                    totalPrice = model.getTotalMoney();
                    gotoPay(model.getTotalCount());
                } else{
                    totalPrice = model.getTotalMoney() - model.getFreight();
                    directPay(model);
                }
            }

            @Override
            public void onPayDepositBtnClick(SaOrderListModel orderModel) {
                Toast.makeText(context, "普通订单不需要付定金", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPayRetainBtnClick(SaOrderListModel orderModel) {
                Toast.makeText(context, "普通订单不需要付尾款", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConfirmProductBtnClick(final SaOrderListModel orderModel) {

                String tips = "请确认已经收到货物！点击确定收货就归卖家了哦！";
                // Every item is checked; if any item's status is 退款中, the prompt changes to a
                // warning that confirming receipt closes the refund.
                for (SaOrderListItemModel orderListItemModel : orderModel.getItems()) {
                    if (orderListItemModel.getStatusDesc().equals("退款中")) {
                        tips = "该订单中存在有退款记录的宝贝，确认收货将关闭退款。";
                    }
                }

                new AlertDialog(MyOrderSearchResultActivity.this).builder().setMsg(tips)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        confirmReceipt(orderModel);
                    }
                }).show();

            }


            @Override
            public void onCustomerServiceBtnClick(SaOrderListModel orderModel) {
                Intent intent = new Intent(context, ContactActivity.class);
                startActivity(intent);
            }

            @Override
            public void onLogisticsTrackingClick(SaOrderListModel orderModel) {
                Intent intent = new Intent(MyOrderSearchResultActivity.this, OrderTrackingActivity.class);
                intent.putExtra("orderCode", orderModel.getCode());
                startActivity(intent);
            }

            @Override
            public void onCheckBoxClick(SaOrderListModel listModel) {

            }
        });

    }
    /**
     * Sums freight for each item as first-unit freight plus the per-extra-unit charge for each
     * further unit, records a FreightModel per item for the popup, then opens the popup. Example:
     * first 10, extra 2, count 3 gives 10 + 2 × 2 = 14.
     */
    private void directPay(SaOrderListModel model) {
        totalFreight = 0;
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        for(SaOrderListItemModel item : model.getItems()) {
            totalFreight += item.getFirstFreight() + item.getAddPerFreight() * (item.getCount() - 1);
            FreightModel freightModel = new FreightModel(item.getTitle(), item.getFirstFreight(), item.getAddPerFreight(),
                    item.getCount(), item.getPackageName(), item.getSaleType());
            freightModelList.add(freightModel);
        }
        // Payment popups always open with 支付宝 as the preset type.
        paymentPopupWindow(OrderPayTypeEnum.支付宝);
    }
    /**
     * 确认收货
     */
    private void confirmReceipt(final SaOrderListModel orderModel) {
        // On success the row's model is updated in place from the server reply and redrawn; the
        // list is not reloaded.
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().confirmReceiptWithCloseRefund(orderModel.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {

            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                orderModel.parse(data);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 计算运费
     */
    private void gotoPay(int count) {
        // With receiptId 0 there is no freight request, and totalFreight stays at the 0 set by the
        // caller. Otherwise the server's payable freight is used. A null reply leaves the popup
        // unopened, with no message.
        if (receiptId == 0) {
            paymentPopupWindow(OrderPayTypeEnum.支付宝);
        } else {
            actionClient.getFreightAction().calFreight(receiptId, count, new ActionCallbackListener<SaFreightCalModel>() {
                @Override
                public void onSuccess(SaFreightCalModel freightCalModel) {
                    if (freightCalModel != null) {
                        totalFreight = freightCalModel.getPayFreight();
                        paymentPopupWindow(OrderPayTypeEnum.支付宝);
                    }
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    T.showShort(context, message);
                }
            });
        }
    }
    private void paymentPopupWindow(OrderPayTypeEnum opte) {
        // Builds the popup from the fields set during the payment tap; each call creates a new
        // window and replaces the paymentPopupWindow field.
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(false);
        params.setOrderPayType(opte);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(totalFreight);
        params.setIsHzBankPay(shopIsHzBankPay);
        paymentPopupWindow = new PaymentPopupWindow(context, titleBar, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum opte, SaFreightCouponModel freightCouponModel) {
                // A new PaymentUtil is made for each submit and kept in a field, so a later
                // ABC_BANK_PAY_RESULT event can reach it.
                paymentUtil = new PaymentUtil(MyOrderSearchResultActivity.this);
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                // The amount charged comes from the popup's actual pay money, not from totalPrice.
                paymentUtil.setPrice(paymentPopupWindow.getActualPayMoney());
                paymentUtil.setFreightMoney(totalFreight);
                paymentUtil.setFBit(paymentPopupWindow.getFBit());
                paymentUtil.setFBitPwd(paymentPopupWindow.getFBitPwd());
                // With no coupon chosen, both the freight discount and the coupon id are sent as
                // 0.
                if (freightCouponModel != null) {

                    paymentUtil.setDiscountFreight(freightCouponModel.getMoney());
                    paymentUtil.setFreightCouponId(freightCouponModel.getId());
                } else {
                    paymentUtil.setDiscountFreight(0);
                    paymentUtil.setFreightCouponId(0);
                }
                // Only 支付宝 and 农行网银 start a payment; 微信 and 平安银行 show a toast, and other values do
                // nothing because the switch has no default.
                switch (opte) {
                    case 支付宝:
                        paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.支付宝);
                        paymentUtil.pay();
                        break;
                    case 农行网银:
                        paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.农行网银);
                        paymentUtil.pay();
                        break;
                    case 微信:
                        Toast.makeText(context, "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
                        break;
                    case 平安银行:
                        Toast.makeText(context, "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel(PaymentPopupWindow paymentPopupWindow) {
                paymentPopupWindow.dismiss();
            }
        });
        // These setters run after construction but before setData and show, so the data is in
        // place before the popup lays itself out.
        paymentPopupWindow.setFreightModelList(freightModelList);
        paymentPopupWindow.setInner(isInner);
        paymentPopupWindow.setDiscountFreightModel(null);//未使用优惠券
        paymentPopupWindow.setData();
        // The popup's height is the screen height minus the measured title bar height.
        paymentPopupWindow.show(getWindow().getDecorView(), ScreenUtil.getScreenHeight(context) - titleBar.getMeasuredHeight());
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final SaOrderListModel orderModel) {
        // Same flow as confirmReceipt: the row is updated in place from the reply and redrawn, or
        // an error toast is shown.
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().cancelOrder(orderModel.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {

            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                orderModel.parse(data);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the main thread, so it can touch views and start loads directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent messageEvent) {
        switch (messageEvent.event) {
            case "MsgChangeOrder": {
                // These events only set the flag, so the reload waits until the screen resumes
                // instead of running in the background.
                isNeedToRefreshData = true;
            } break;
            case "apply_refund": {
                isNeedToRefreshData = true;
            } break;
            case "goto_myOrder": {
                isNeedToRefreshData = true;
            } break;
            case "ABC_BANK_PAY_RESULT": {
                // paymentUtil is assigned only in the popup's onSubmit, so this event is handled
                // only when a payment has been started here.
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(messageEvent.msg);
                }
            } break;
            case "confirm_pay": {
                paymentPopupWindow.setDismiss();
            }
            break;
            case "stockcount_over_cancle": {
                paymentPopupWindow.setDismiss();
            } break;
            case "stockcount_over_ok": {
                // The order is repriced at once only when this activity is on top; otherwise only
                // a reload on resume is marked.
                if (ActivityUtil.isTopActivity(this)) {
                    setMaxStockCount();
                } else {
                    isNeedToRefreshData = true;
                }
            } break;
            case "pay_result": {
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.dismiss();
                }
                // After a payment result the list reloads from page 0, so the order statuses shown
                // are the server's.
                currentPage = 0;
                getData();
            } break;
            case "setting_pay_finish": {
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.refreshFBitData();
                }
            } break;
        }
    }
    private void setMaxStockCount() {
        dialogUtil.showProgressDialog();
        // Uses orderCode from the last payment tap. On success it reloads page 0 and updates the
        // popup totals; freight is replaced only when receiptId is nonzero, the same rule gotoPay
        // uses.
        actionClient.getFreightAction().setMaxStockCountByCodeTwo(orderCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel saMoneyAndFreightModel) {
                dialogUtil.dismissProgressDialog();
                if (saMoneyAndFreightModel != null) {
                    currentPage = 0;
                    getData();
                    if (receiptId != 0) {
                        totalFreight = saMoneyAndFreightModel.getFreight();
                    }
                    totalPrice = saMoneyAndFreightModel.getOrderMoney();
                    paymentPopupWindow.resetData(saMoneyAndFreightModel);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the popup is showing, back only closes it and returns without calling super,
            // so the activity stays open.
            if (paymentPopupWindow != null) {
                if (paymentPopupWindow.isShowing()) {
                    paymentPopupWindow.dismiss();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedToRefreshData) {
            // The flag is cleared before loading, so one resume triggers one reload.
            isNeedToRefreshData = false;
            currentPage = 0;
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends the subscription that onCreate started.
        EventBus.getDefault().unregister(this);
    }
}
