/*
 * Shows the signed-in user's ordinary orders in a pull-to-refresh list, split by status tabs, and
 * lets the user pay, merge-pay, cancel, confirm receipt, or open detail, shop, tracking and
 * contact screens. Tab selection, pull-down and scrolling to the end all funnel into getData,
 * which picks a page and a query and hands the result to setListData. Payment shares mutable
 * fields (order code, totals, receipt id, inner flag, selected orders) between the row callbacks,
 * the merge button, the payment popup and the EventBus handler. The popup also reads static order
 * count and receipt id on PaymentPopupWindow, which are set before it is built.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ContactActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.OrderTrackingActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.OrderListAdapter;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.fruitstar.entity.TabEntity;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.FreightPromptOrderConfirmPopupWindow;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderRefundStatusEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaFreightPeroidModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderOpRtnModel;
import com.galrilix.model.SaOrderPageModel;
import com.galrilix.model.SpFreightConfigModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that owns the order list, the merge-payment bar and the payment popup; it subscribes to
 * EventBus once, on first view creation, to react to payment and stock results.
 */
public class MyOrderFragment extends FBaseFragment implements OnTabSelectListener {

    /**
     * Freight tiers whose upper bound reaches this value are printed as open-ended ("min and
     * above") in the freight prompt.
     */
    private static final int MAX_FREIGHT_COUNT = 99999;
    private PullToRefreshListView orderListPtr;
    private View emptyView;
    private OrderListAdapter listAdapter;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private CommonTabLayout tabLayout;
    private String[] mTitles = {"全部", "待付款", "待发货", "待收货", "退款/售后"};
    private TitleBar titleBar;
    private PaymentUtil paymentUtil;
    private PaymentPopupWindow paymentPopupWindow;
    private View rootView;
    private OrderStatusEnum orderStatus = OrderStatusEnum.全部;
    /**
     * Zero-based page index for the current query; 0 means the list is replaced, higher values
     * append.
     */
    private int currentPage = 0;
    private TextView freightTimeTv, buyCountTv, actualFreightTv;
    private RelativeLayout mergeRl;
    private Button mergeBtn;
    /**
     * Order code(s) being paid: one code for a single payment, or comma-joined codes for a merged
     * payment, built by calPayData.
     */
    private String orderCode;
    /**
     * Goods amount to pay, excluding freight for non-inner orders; for inner orders it is the
     * whole order money.
     */
    private double totalPrice;
    private double totalFreight;
    /**
     * Passed to the adapter on every load; only the tab at position 1 sets it true.
     */
    private boolean isCanPay = false;
    private boolean isInner;
    private int receiptId;
    /**
     * Orders ticked for merged payment; the same list instance is shared with the adapter, so
     * clearing it here also clears the adapter's view of it.
     */
    private List<SaOrderListModel> payList = new ArrayList<>();
    private List<FreightModel> freightModelList;
    /**
     * Copied from the order (or the first selected order) and forwarded to the payment popup
     * parameters.
     */
    private boolean isHzBankPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its listeners are built only once per fragment instance, so EventBus
        // registration happens once; registering the same subscriber twice would make EventBus
        // throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_order, null);
            initView();
            getData();
            EventBus.getDefault().register(this);
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化View
     */
    private void initView() {
        initTitleBar();
        initTab();
        initListView();
        mergeRl = (RelativeLayout) rootView.findViewById(R.id.rl_merge);
        mergeBtn = (Button) rootView.findViewById(R.id.btn_merge_pay);
        initListener();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setTitle("我的订单");
    }

    private void initTab() {
        // 初始化tab
        tabLayout = (CommonTabLayout) rootView.findViewById(R.id.tablayout);
        // Arrays are sized from mTitles so every title gets a tab entry; tab positions 0 to 4 are
        // decoded in setOrderStatus.
        int[] mIconUnselectIds = new int[mTitles.length];
        int[] mIconSelectIds = new int[mTitles.length];
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(this);
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        orderListPtr = (PullToRefreshListView) rootView.findViewById(R.id.ptr_list_order);
        emptyView = rootView.findViewById(R.id.llayout_list_empty);
        // The adapter receives payList itself, so rows can reflect which orders are ticked.
        listAdapter = new OrderListAdapter(context);
        listAdapter.setPayList(payList);
        // The header shows period freight info filled by getFreightInfo; tapping it opens the
        // freight tier prompt.
        final View headView = LayoutInflater.from(context).inflate(R.layout.header_my_order, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFreightPromptPop();
            }
        });
        orderListPtr.getRefreshableView().addHeaderView(headView);
        orderListPtr.setAdapter(listAdapter);
        orderListPtr.setEmptyView(emptyView);

        freightTimeTv = (TextView) headView.findViewById(R.id.id_tv_freight_time);
        buyCountTv = (TextView) headView.findViewById(R.id.id_tv_buy_count);
        actualFreightTv = (TextView) headView.findViewById(R.id.id_tv_actual_freight);
    }

    private void initListener() {
        this.orderListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                // A pull-down restarts from page 0 and drops any ticked orders, since the rows
                // they came from are about to be replaced.
                currentPage = 0;
                mergeRl.setVisibility(View.GONE);
                payList.clear();
                getData();
            }
        });
        orderListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row requests the next page; setListData appends it because the
                // page is above 0.
                currentPage++;
                getData();
            }
        });
        listAdapter.setListener(new OrderListAdapter.OrderActionListener() {
            @Override
            public void onNameClick(SaOrderListModel ro) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", ro.getShopId());
                startActivity(intent);
            }

            @Override
            public void onPaymentBtnClick(final SaOrderListModel ro) {
                // These fields and the popup's static values must be set before the popup is
                // built, because paymentPopupWindow and gotoPay read them rather than the order.
                orderCode = ro.getCode();
                receiptId = ro.getReceiptId();
                PaymentPopupWindow.RECEIPT_ID = receiptId;
                PaymentPopupWindow.ORDER_COUNT = ro.getTotalCount();
                isInner = ro.isInner();
                isHzBankPay = ro.isShopIsHzBankPay();
                // Inner orders pay their whole total as goods and get freight from the server in
                // gotoPay; other orders split it, for example total 120 with freight 20 gives
                // totalPrice 100 and totalFreight 20.
                if (isInner) {
                    totalFreight = 0;
                    totalPrice = ro.getTotalMoney();
                    gotoPay(ro.getTotalCount(), false);
                } else {
                    totalFreight = ro.getFreight();
                    totalPrice = ro.getTotalMoney() - ro.getFreight();
                    directPay(ro);
                }
            }

            @Override
            public void onPayDepositBtnClick(SaOrderListModel ro) {
                Toast.makeText(context, "普通订单不需要付定金", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPayRetainBtnClick(SaOrderListModel ro) {
                Toast.makeText(context, "普通订单不需要付尾款", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConfirmProductBtnClick(final SaOrderListModel orderListModel) {
                String msg = "请确认已经收到货物！点击确定收货就归卖家了哦！";
                // If any item's status description equals 退款中 the message switches to the warning
                // that confirming receipt closes the refund; otherwise the default prompt is kept.
                for (SaOrderListItemModel item : orderListModel.getItems()) {
                    if (item.getStatusDesc().equals("退款中"))
                        msg = "该订单中存在有退款记录的宝贝，确认收货将关闭退款。";
                }
                new AlertDialog(getActivity())
                        .builder()
                        .setMsg(msg)
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmReceipt(orderListModel);
                    }
                }).show();
            }

            @Override
            public void onCustomerServiceBtnClick(SaOrderListModel ro) {
                Intent intent = new Intent(context, ContactActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(SaOrderListModel ro) {
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("orderCode", ro.getCode());
                startActivity(intent);
            }

            // Ticking or unticking a row only updates the selection and totals; payment starts
            // from the merge button.
            @Override
            public void onCheckBoxClick(SaOrderListModel ro) {
                setPayList(ro);
            }

            @Override
            public void onLogisticsTrackingClick(SaOrderListModel ro) {
                Intent intent = new Intent(getActivity(), OrderTrackingActivity.class);
                intent.putExtra("orderCode", ro.getCode());
                startActivity(intent);
            }

            @Override
            public void onCancelOrderBtnClick(final SaOrderListModel ro) {
                new AlertDialog(getActivity()).builder().setMsg("您是否要取消订单？").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(ro);
                    }
                }).show();
            }

        });
        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Totals are rebuilt from the current selection, taking inner, receipt and bank
                // flags from the first selected order.
                if (payList.size() > 0) {
                    SaOrderListModel first = payList.get(0);
                    isInner = first.isInner();
                    receiptId = first.getReceiptId();
                    isHzBankPay = first.isShopIsHzBankPay();
                    orderCode = "";
                    totalPrice = 0;
                    totalFreight = 0;
                    calPayData();
                }
                // Inner selections get freight from the server using the item count that
                // calPayData stored; others recompute freight per item in directMergePay.
                if (isInner) {
                    gotoPay(PaymentPopupWindow.ORDER_COUNT, true);
                } else {
                    directMergePay();
                }
            }
        });
    }

    /**
     * Adds or removes the order in payList according to its checked state, then resets and
     * recomputes the shared totals from the whole list. The first ticked order fixes isInner,
     * receiptId and the bank flag and passes receipt and inner to the adapter. When the list
     * becomes empty the merge bar hides and the freight lines are cleared.
     */
    private void setPayList(SaOrderListModel ro) {
        if (ro.isChecked()) {
            if (payList.size() == 0) {
                isInner = ro.isInner();
                receiptId = ro.getReceiptId();
                isHzBankPay = ro.isShopIsHzBankPay();
                payList.add(ro);
                listAdapter.setReceiptId(receiptId);
                listAdapter.setInner(isInner);
            } else {
                payList.add(ro);
            }
        } else {
            if (payList.size() == 0) {
                return;
            } else {
                // Removes every entry whose code matches the unticked order's code.
                for (int i = 0; i < payList.size(); i++) {
                    if (payList.get(i).getCode().equals(ro.getCode())) {
                        payList.remove(i);
                    }
                }
            }
        }
        orderCode = "";
        totalPrice = 0;
        totalFreight = 0;
        PaymentPopupWindow.ORDER_COUNT = 0;
        PaymentPopupWindow.RECEIPT_ID = 0;
        if (payList.size() > 0) {
            mergeRl.setVisibility(View.VISIBLE);
            calPayData();
        } else {
            mergeRl.setVisibility(View.GONE);
            receiptId = 0;
            if (freightModelList != null) {
                freightModelList.clear();
            }
        }

    }

    /**
     * Accumulates over payList into the fields the caller has reset: codes joined by commas, goods
     * money (total minus freight) and freight summed separately, and item counts summed into the
     * popup's static count. For two orders with total 50 and freight 10, and 30 and 5, totalPrice
     * becomes 65 and totalFreight 15.
     */
    private void calPayData() {
        int count = 0;
        for (SaOrderListModel model : payList) {
            if (orderCode == "") {
                orderCode = model.getCode();
            } else {
                orderCode = orderCode + "," + model.getCode();
            }
            totalPrice = totalPrice + model.getTotalMoney() - model.getFreight();
            totalFreight += model.getFreight();
            count += model.getTotalCount();
        }
        PaymentPopupWindow.ORDER_COUNT = count;
        PaymentPopupWindow.RECEIPT_ID = receiptId;
    }

    /**
     * 直接支付
     */
    private void directPay(SaOrderListModel ro) {
        // The list is created lazily and reused, so it is cleared before each fill.
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        // One freight line per order item, carrying its first-unit and per-additional-unit
        // freight, count, package name and sale type for the popup to display.
        for (SaOrderListItemModel item : ro.getItems()) {
            FreightModel freightModel = new FreightModel(item.getTitle(),
                    item.getFirstFreight(),
                    item.getAddPerFreight(),
                    item.getCount(),
                    item.getPackageName(),
                    item.getSaleType());
            freightModelList.add(freightModel);
        }
        paymentPopupWindow(OrderPayTypeEnum.支付宝, false);
    }

    /**
     * Recomputes freight for a merged non-inner payment from item data, replacing the totalFreight
     * set by calPayData, and fills the freight lines; nothing is shown when no order is selected.
     */
    private void directMergePay() {
        totalFreight = 0;
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        if (payList.size() == 0) {
            return;
        }
        for (SaOrderListModel model : payList) {
            for (SaOrderListItemModel item : model.getItems()) {
                // Freight per item is the first-unit charge plus the additional rate for each
                // further unit, e.g. first 10, additional 2, count 3 gives 10 + 2 × 2 = 14.
                totalFreight += item.getFirstFreight() + item.getAddPerFreight() * (item.getCount() - 1);
                FreightModel freightModel = new FreightModel(item.getTitle(),
                        item.getFirstFreight(),
                        item.getAddPerFreight(),
                        item.getCount(),
                        item.getPackageName(),
                        item.getSaleType());
                freightModelList.add(freightModel);
            }
        }
        paymentPopupWindow(OrderPayTypeEnum.支付宝, false);
    }

    /**
     * With no receipt id the popup opens at once with the current totalFreight; otherwise the
     * server computes freight for the receipt, count and price, and the popup opens only when that
     * call returns a model.
     */
    private void gotoPay(int count, final boolean isMergePay) {
        if (receiptId == 0) {
            paymentPopupWindow(OrderPayTypeEnum.支付宝,isMergePay);
        } else {
            actionClient.getFreightAction().calFreight(receiptId, count, totalPrice,
                    new ActionCallbackListener<SaFreightCalModel>() {
                        @Override
                        public void onSuccess(SaFreightCalModel model) {
                            if (model != null) {
                                totalFreight = model.getPayFreight();
                                paymentPopupWindow(OrderPayTypeEnum.支付宝,isMergePay);
                            }
                        }

                        @Override
                        public void onFailure(String errorCode, String message) {
                            T.showShort(context, message);
                        }
                    });
        }
    }


    @Override
    public void onTabSelect(int position) {
        // Clearing the selection first keeps a merged payment from carrying ticked orders across
        // tabs; setOrderStatus then sets isCanPay again for the payable tab.
        initTabSelector();
        setOrderStatus(position);
        currentPage = 0;
        getData();
    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Maps a tab position to the status used by findRtOrder; position 4 also gets a status, but
     * getData sends that tab to the refund query instead.
     */
    private void setOrderStatus(int position) {
        switch (position) {
            case 0:
                orderStatus = OrderStatusEnum.全部;
                break;
            case 1:
                orderStatus = OrderStatusEnum.待支付;
                isCanPay = true;
                break;
            case 2:
                orderStatus = OrderStatusEnum.待发货;
                break;
            case 3:
                orderStatus = OrderStatusEnum.待收货;
                break;
            case 4:
                orderStatus = OrderStatusEnum.交易成功;
                break;
        }
    }

    private void initTabSelector() {
        isCanPay = false;
        payList.clear();
        mergeRl.setVisibility(View.GONE);
    }

    /**
     * The popup is shown first and filled in later when the freight tiers arrive.
     */
    private void showFreightPromptPop() {
        FreightPromptOrderConfirmPopupWindow orderConfirmPopupWindow =
                new FreightPromptOrderConfirmPopupWindow(context);
        orderConfirmPopupWindow.showPopupWindow(rootView);
        getFreightAllConfig(orderConfirmPopupWindow);
    }

    /**
     * 加载运费信息
     *
     * @param promptOrderConfirmPopupWindow
     */
    private void getFreightAllConfig(final FreightPromptOrderConfirmPopupWindow promptOrderConfirmPopupWindow) {
        actionClient.getOrderAction().findFreightAllConfig(new ActionCallbackListener<List<SpFreightConfigModel>>() {
            @Override
            public void onSuccess(List<SpFreightConfigModel> models) {
                // Each tier adds one line, e.g. min 1, max 10, freight 20 gives "商品数量：1-10箱 20元"
                // and a newline; an open-ended tier has no trailing newline.
                if (models != null) {
                    String freightDetailStr = "";
                    for (SpFreightConfigModel model : models) {
                        if (model.getMax() >= MAX_FREIGHT_COUNT) {
                            freightDetailStr += "商品数量：" + model.getMin() + "箱及以上 " + model.getFreight() + "元";
                        } else {
                            freightDetailStr += "商品数量：" + model.getMin() + "-" + model.getMax() + "箱 " + model.getFreight() + "元\n";
                        }
                    }
                    promptOrderConfirmPopupWindow.setFreightDetailedTv(freightDetailStr);
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Captures currentPage in a final local so the callback knows which page it asked for even if
     * currentPage changes meanwhile. Page 0 shows the refresh indicator. The header's freight info
     * is reloaded on every call.
     */
    private void getData() {
        final int page = currentPage;
        if (page == 0) {
            orderListPtr.setRefreshing();
        }
        getFreightInfo();
        // The tab at index 4 lists refund orders of every refund status instead of filtering
        // ordinary orders by orderStatus.
        if (tabLayout.getCurrentTab() == 4) {
            getRefundOrderData(page);
            return;
        }
        actionClient.getOrderAction().findRtOrder(page, OrderTypeEnum.普通订单,
                orderStatus, new ActionCallbackListener<SaOrderPageModel>() {
                    @Override
                    public void onSuccess(SaOrderPageModel data) {
                        setListData(data, page);
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        orderListPtr.finishRefresh();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getRefundOrderData(final int page) {
        actionClient.getOrderAction().findRtRefundOrder(page,
                OrderRefundStatusEnum.全部,
                new ActionCallbackListener<SaOrderPageModel>() {
                    @Override
                    public void onSuccess(SaOrderPageModel data) {
                        setListData(data, page);
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        orderListPtr.finishRefresh();
                        T.showShort(context, message);
                    }
                });
    }

    /**
     * Applies a loaded page: page 0 replaces the rows, later pages append, and the refresh
     * indicator is finished.
     */
    private void setListData(SaOrderPageModel data, int page) {
        // A page asked for before a pull reset the list is dropped; the reload replaces it.
        if (page > currentPage) {
            return;
        }
        if (data != null) {
            listAdapter.setCanPay(isCanPay);
            if (page == 0) {
                listAdapter.setItems(data.getModels());
            } else {
                listAdapter.addItems(data.getModels());
            }
            orderListPtr.finishRefresh();
        } else {
            orderListPtr.setPullToRefreshOverScrollEnabled(false);
        }
    }

    private void getFreightInfo() {
        actionClient.getFreightAction().getPeroidFreight(new ActionCallbackListener<SaFreightPeroidModel>() {
            @Override
            public void onSuccess(SaFreightPeroidModel model) {
                if (model != null) {
                    freightTimeTv.setText(model.getStartTime() + "-" + model.getEndTime());
                    buyCountTv.setText("购买箱数：" + model.getPackageCount() + "箱");
                    actualFreightTv.setText("实际支付运费：￥" + NumberUtil.formatMoney(model.getPayMoney()));
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the payment popup from the current shared fields and shows it below the title bar.
     * Its submit callback reads orderCode and totalFreight when the user submits, so stock
     * adjustments made while it is open are used. A selected freight coupon supplies the discount
     * and coupon id, otherwise both are sent as 0.
     */
    private void paymentPopupWindow(OrderPayTypeEnum opte, boolean isMergePay) {
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(false);
        params.setOrderPayType(opte);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(totalFreight);
        params.setIsHzBankPay(isHzBankPay);
        paymentPopupWindow = new PaymentPopupWindow(context, titleBar, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum opte, SaFreightCouponModel model) {
                paymentUtil = new PaymentUtil(getActivity());
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                // The price comes from the popup, which may differ from totalPrice after its own
                // calculations.
                paymentUtil.setPrice(paymentPopupWindow.getActualPayMoney());
                paymentUtil.setFreightMoney(totalFreight);
                paymentUtil.setMergeOrder(false);
                paymentUtil.setFBit(paymentPopupWindow.getFBit());
                paymentUtil.setFBitPwd(paymentPopupWindow.getFBitPwd());
                if (model != null) {
                    paymentUtil.setDiscountFreight(model.getMoney());
                    paymentUtil.setFreightCouponId(model.getId());
                } else {
                    paymentUtil.setDiscountFreight(0);
                    paymentUtil.setFreightCouponId(0);
                }
                paymentUtil.setmOrderPayTypeEnum(opte);
                paymentUtil.pay();
            }

            @Override
            public void onCancel(PaymentPopupWindow params) {
                params.dismiss();
            }
        });
        // Freight lines, inner flag and a cleared coupon must be set before setData so the popup
        // renders from them.
        paymentPopupWindow.setFreightModelList(freightModelList);
        paymentPopupWindow.setInner(isInner);
        paymentPopupWindow.setDiscountFreightModel(null);
        paymentPopupWindow.setData();
        // Popup height is the screen height minus the title bar's measured height.
        paymentPopupWindow.show(getActivity().getWindow().getDecorView(), ScreenUtil.getScreenHeight(context) - titleBar.getMeasuredHeight());

    }

    /**
     * 确认收货
     *
     * @param model
     */
    private void confirmReceipt(final SaOrderListModel model) {
        // The order model is updated in place from the server reply and the adapter is refreshed,
        // so the list is not reloaded.
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().confirmReceiptWithCloseRefund(model.getCode(),
                new ActionCallbackListener<SaOrderOpRtnModel>() {
                    @Override
                    public void onSuccess(SaOrderOpRtnModel data) {
                        model.parse(data);
                        listAdapter.notifyDataSetChanged();
                        dialogUtil.dismissConfirmDialogWithSuccess();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                        dialogUtil.dismissConfirmDialogWithError();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 取消订单
     *
     * @param model
     */
    private void cancelOrder(final SaOrderListModel model) {
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().cancelOrder(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                model.parse(data);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the main thread, so it may touch views and the popup directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {

        switch (event.event) {
            case "apply_refund":
            case "MsgChangeOrder":
            // Events that change order state reload the first page of the current tab.
            case "goto_myOrder":
                currentPage = 0;
                getData();
                break;
            case "ABC_BANK_PAY_RESULT":
                // paymentUtil is only assigned in the popup's onSubmit, so this event is handled
                // only when a payment has been submitted here.
                if (paymentUtil != null) {
                    // Passes the bank's result message to the PaymentUtil that started the
                    // payment.
                    paymentUtil.nongPayResult(event.msg);
                }
                break;
            case "pay_result":
                // A finished payment closes the popup if it is still showing, then reloads page 0.
                if (paymentPopupWindow != null) {
                    if (paymentPopupWindow.isShowing()) {
                        paymentPopupWindow.dismiss();
                    }
                }
                currentPage = 0;
                getData();
                break;
            case "setting_pay_finish":
                if (paymentPopupWindow != null) {
                    // Reloads the popup's FBit data after the payment setting flow ends.
                    paymentPopupWindow.refreshFBitData();
                }
                break;
            case "confirm_pay":
            case "stockcount_over_cancle"://库存不足 取消订单
            case "money_zero"://实付款为0
                // Closes the popup via setDismiss and reloads; getData uses currentPage as it is,
                // so the page is not reset here.
                paymentPopupWindow.setDismiss();
                getData();
                break;
            case "stockcount_over_ok"://库存不足 修改数量
                // Single-order stock adjustment uses the current orderCode; the merged one takes
                // the pay code from the event.
                setMaxStockCount();
                break;
            case "stockcount_over_ok_merge":
                setMaxStockCountMerge(event.msg);
                break;
        }
    }

    /**
     * Asks the server to cap merged orders at available stock, then reloads the list and updates
     * totals and the open popup from the returned money and freight. Inner payments take the order
     * money as goods; others subtract freight, as in onPaymentBtnClick.
     */
    private void setMaxStockCountMerge(String payCode) {
        dialogUtil.showProgressDialog();
        actionClient.getFreightAction().setMaxStockCountByPayCodeTwo(payCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    getData();
                    if (isInner) {
                        totalFreight = data.getFreight();
                        totalPrice = data.getOrderMoney();
                    } else {
                        totalFreight = data.getFreight();
                        totalPrice = data.getOrderMoney() - data.getFreight();
                    }
                    if (paymentPopupWindow != null) {
                        paymentPopupWindow.resetData(data);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as the merged version but keyed by orderCode; for an inner order with receipt id 0 the
     * freight stays as it was, matching gotoPay, which skips the server freight call in that case.
     */
    private void setMaxStockCount() {
        dialogUtil.showProgressDialog();
        actionClient.getFreightAction().setMaxStockCountByCodeTwo(orderCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    getData();
                    if (isInner) {
                        if (receiptId != 0) {
                            totalFreight = data.getFreight();
                        }
                        totalPrice = data.getOrderMoney();
                    } else {
                        totalFreight = data.getFreight();
                        totalPrice = data.getOrderMoney() - data.getFreight();
                    }
                    if (paymentPopupWindow != null) {
                        paymentPopupWindow.resetData(data);
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
