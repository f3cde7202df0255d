/*
 * Shows the user's normal orders in five status tabs, each with a pull-to-refresh list, a freight
 * summary header and actions on each order, and runs single or merged payment through a payment
 * popup. Loading goes through getData, which captures currentPage, refreshes the header and
 * queries either the refund list (tab 4) or the order list by orderStatus; setListData then
 * replaces or appends rows. Checked orders collect in payList, and calPayData folds them into the
 * shared orderCode, totalPrice, totalFreight and receiptId and the static counters on
 * PaymentPopupWindow, which paymentPopupWindow later reads. EventBus messages, registered in
 * onCreate and unregistered in onDestroy, close the popup, mark or reload the list, or adjust
 * amounts after a stock limit changes.
 */
package com.galrilix.fruitstar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galrilix.core.util.ActivityUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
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
 * Implements the tab listener itself, so each tab change goes through onTabSelect, which clears
 * the payment selection and reloads page 0.
 */
public class MyOrderActivity extends FBaseActivity implements OnTabSelectListener{

    private static final String TAG = MyOrderActivity.class.getSimpleName();
    /**
     * A freight tier whose max is at or above this count is shown as open-ended ("N boxes and
     * above") in the freight prompt instead of as a min-max range.
     */
    private static final int MAX_FREIGHT_COUNT = 99999;

    private View rootView;
    private CommonTabLayout tabLayout;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Tab order matters: setOrderStatus maps indices 0 to 4 onto these titles, and getData loads
     * index 4 from the refund query rather than by order status.
     */
    private String[] mTitles = { "全部", "待付款", "待发货", "待收货", "退款/售后" };
    private PaymentPopupWindow paymentPopupWindow;

    private OrderStatusEnum orderStatus = OrderStatusEnum.全部;
    private PullToRefreshListView orderListPtr;
    private OrderListAdapter listAdapter;

    private View emptyView;
    /**
     * Zero-based page index of the list; a reply for page 0 replaces the rows and a reply for any
     * higher page is appended.
     */
    private int currentPage = 0;
    private TextView freightTimeTv, buyCountTv, actualFreightTv;

    /**
     * Set by events that arrive while the screen may be in the background; onResume reloads page 0
     * when it is true, and getData clears it.
     */
    private boolean isNeedToRefreshData = false;
    /**
     * Becomes true in setOrderStatus for the pending-payment tab, is cleared by initTabSelector,
     * and is passed to the adapter with each page.
     */
    private boolean isCanPay = false;

    private RelativeLayout mergeRl;
    private Button mergeBtn;
    // 待支付的合单列表
    private List<SaOrderListModel> payList = new ArrayList<>();
    /**
     * Amounts handed to the payment popup: totalPrice is the goods amount without freight for
     * normal orders, and totalFreight is the freight; both are rebuilt before each payment.
     */
    private double totalFreight ,totalPrice;
    /**
     * Delivery address id of the order or orders being paid; 0 means none, and gotoPay then skips
     * the server freight calculation.
     */
    private int receiptId;
    private boolean shopIsHzBankPay;
    private boolean isInner;
    /**
     * Freight inputs per item for the payment popup; created on first use and cleared before each
     * rebuild.
     */
    private List<FreightModel> freightModelList;

    private PaymentUtil paymentUtil;
    /**
     * A single order code, or several codes joined by commas for a merged payment.
     */
    private String orderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into rootView so initView can look up the merge bar views through it.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_order, null);
        setContentView(rootView);
        initView();
        // Runs after initView, so the tab from the intent and the list views exist before the
        // first load.
        getData();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("我的订单");
        titleBar.addAction(new TitleBar.Action() {

            @Override
            public void performAction(View view) {
                startActivity(new Intent(MyOrderActivity.this, MyOrderSearchActivity.class));
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_order_search;
            }

            @Override
            public String getText() {
                return null;
            }
        });
        mergeRl = (RelativeLayout) rootView.findViewById(R.id.rl_merge);
        mergeBtn = (Button) rootView.findViewById(R.id.btn_merge_pay);

        initTab();
        initListView();
        initListener();
    }

    private void initTab() {
        tabLayout = (CommonTabLayout) findViewById(R.id.tablayout);

        // Java fills a new int array with zeros, so every tab is built with 0 for both count
        // arguments.
        int[] counts = new int[mTitles.length];
        //初始化数据
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], counts[i], counts[i]));
        }

        tabLayout.setTabData(mTabEntities);
        tabLayout.setOnTabSelectListener(this);
        setTab();
    }

    private void setTab(){
        // A caller may open a given tab by passing "position"; without it the all-orders tab is
        // used. The current tab must be set before the first getData, which reads it to choose the
        // refund query.
        int position = getIntent().getIntExtra("position", 0);
        setOrderStatus(position);
        tabLayout.setCurrentTab(position);
    }

    private void initListView(){
        orderListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_order);
        emptyView = findViewById(R.id.llayout_list_empty);

        listAdapter = new OrderListAdapter(context);
        // The adapter gets the same payList that setPayList and the merge button work on.
        listAdapter.setPayList(payList);
        //设置订单列表顶部附加的头部（运费时间、购买箱数、实际支付运费）
        View headView = LayoutInflater.from(context).inflate(R.layout.header_my_order, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击头部，弹出运费提示
                showFreightPromptPop();
            }
        });
        // The header is part of the list's rows, so it scrolls with the orders; it is added before
        // setAdapter.
        orderListPtr.getRefreshableView().addHeaderView(headView);
        orderListPtr.setAdapter(listAdapter);
        orderListPtr.setEmptyView(emptyView);

        freightTimeTv = (TextView) headView.findViewById(R.id.id_tv_freight_time);
        buyCountTv = (TextView) headView.findViewById(R.id.id_tv_buy_count);
        actualFreightTv = (TextView) headView.findViewById(R.id.id_tv_actual_freight);
    }

    private void initListener(){
        orderListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                currentPage = 0;
                // A pull-down drops every checked order and hides the merge bar, because the
                // reloaded rows replace the ones that were checked.
                mergeRl.setVisibility(View.GONE);
                payList.clear();
                getData();
            }
        });

        orderListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Requests the next page; setListData appends whenever the page asked is above 0.
                currentPage ++;
                getData();
            }
        });

        listAdapter.setListener(new OrderListAdapter.OrderActionListener() {
            @Override
            public void onNameClick(SaOrderListModel model) {
                Intent intent = new Intent(context,ShopActivity.class);
                intent.putExtra("shopId",model.getShopId());
                startActivity(intent);
            }

            @Override
            public void onItemClick(SaOrderListModel model) {
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("orderCode",model.getCode());
                startActivity(intent);
            }

            @Override
            public void onCancelOrderBtnClick(final SaOrderListModel model) {
                // The negative button only closes the dialog; only the positive button calls
                // cancelOrder.
                new AlertDialog(MyOrderActivity.this).builder().setMsg("您是否要取消订单？").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                }).setPositiveButton("确定",new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        cancelOrder(model);
                    }
                }).show();
            }

            @Override
            public void onPaymentBtnClick(SaOrderListModel model) {
                // Paying one order overwrites the shared payment state that a merge selection may
                // have filled.
                orderCode = model.getCode();
                receiptId = model.getReceiptId();
                // Static fields on PaymentPopupWindow carry the address id and box count to the
                // popup before it is built.
                PaymentPopupWindow.RECEIPT_ID = receiptId;
                PaymentPopupWindow.ORDER_COUNT = model.getTotalCount();
                shopIsHzBankPay = model.isShopIsHzBankPay();
                // isInner 时运费先置0，再通过 gotoPay 计算
                isInner = model.isInner();
                if (isInner) {
                    totalFreight = 0f;
                    // Inner orders keep their whole total as the goods price; gotoPay then asks
                    // the server for freight based on the box count.
                    totalPrice = model.getTotalMoney();
                    gotoPay(model.getTotalCount(), false);
                } else {
                    // Example: total money 120 with freight 20 gives totalFreight 20 and
                    // totalPrice 100, so the popup gets goods amount and freight separately.
                    totalFreight = model.getFreight();
                    totalPrice = model.getTotalMoney() - model.getFreight();
                    directPay(model);
                }
            }

            @Override
            public void onPayDepositBtnClick(SaOrderListModel model) {
                Toast.makeText(context,"普通订单不需要付定金",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPayRetainBtnClick(SaOrderListModel model) {
                Toast.makeText(context,"普通订单不需要付尾款",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConfirmProductBtnClick(final SaOrderListModel model) {
                String title = "请确认已经收到货物！点击确定收货就归卖家了哦！";
                for (SaOrderListItemModel model1 : model.getItems()) {
                    // Any item still marked as being refunded switches the prompt to the warning
                    // that confirming receipt closes the refund.
                    if (model1.getStatusDesc().equals("退款中")) {
                        title = "该订单中存在有退款记录的宝贝，确认收货将关闭退款。";
                    }
                }
                new AlertDialog(MyOrderActivity.this).builder().setMsg(title).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                }).setPositiveButton("确定",new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        confirmReceipt(model);
                    }
                }).show();
            }

            @Override
            public void onCustomerServiceBtnClick(SaOrderListModel model) {
                Intent intent = new Intent(context, ContactActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCheckBoxClick(SaOrderListModel model) {
                setPayList(model);
            }

            @Override
            public void onLogisticsTrackingClick(SaOrderListModel model) {
                Intent intent = new Intent(MyOrderActivity.this, OrderTrackingActivity.class);
                intent.putExtra("orderCode", model.getCode());
                startActivity(intent);
            }
        });

        mergeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isInner, receiptId, the totals and ORDER_COUNT are rebuilt from the checked
                // orders, since paying a single order overwrites them. For inner orders, freight
                // is calculated on the summed box count.
                if (payList.size() > 0) {
                    SaOrderListModel first = payList.get(0);
                    isInner = first.isInner();
                    receiptId = first.getReceiptId();
                    shopIsHzBankPay = first.isShopIsHzBankPay();
                    orderCode = "";
                    totalPrice = 0f;
                    totalFreight = 0f;
                    PaymentPopupWindow.ORDER_COUNT = 0;
                    calPayData();
                }
                // isInner, taken from the first checked order, picks the route: freight calculated
                // by the server on the summed box count for inner orders, the orders' own freight
                // otherwise.
                if (isInner) {
                    gotoPay(PaymentPopupWindow.ORDER_COUNT , true);
                } else {
                    directMergePay();
                }
            }
        });
    }

    /**
     * Keeps payList in step with the checkbox of a row, then recomputes the merged totals from
     * scratch.
     */
    private void setPayList(SaOrderListModel model) {
        if (model.isChecked()) {
            // 以第一个勾选的订单为基准（收货地址、是否内部订单）
            if (payList.size() == 0) {
                isInner = model.isInner();
                receiptId = model.getReceiptId();
                payList.add(model);
                // 将receiptId同步到Adapter中
                listAdapter.setReceiptId(receiptId);
                listAdapter.setInner(isInner);
            } else {
                payList.add(model);
            }
        } else {
            if (payList.size() == 0) {
                return;
            }
            // Matches by order code, so the entry is found even when it is a different model
            // instance.
            for (int i = 0; i < payList.size();i++) {
                if (payList.get(i).getCode().equals(model.getCode())) {
                    payList.remove(i);
                }
            }
        }
        // Totals are reset before calPayData because it adds onto the current values.
        orderCode = "";
        totalPrice = 0f;
        totalFreight = 0f;
        PaymentPopupWindow.ORDER_COUNT = 0;
        if (payList.size() > 0) {
            mergeRl.setVisibility(View.VISIBLE);
            calPayData();
        } else {
            mergeRl.setVisibility(View.GONE);
            // With nothing checked the address base is dropped, so the next first check sets
            // receiptId and isInner again.
            receiptId = 0;
            if (freightModelList != null) {
                freightModelList.clear();
            }
        }
    }

    /**
     * Both callers first set orderCode to empty and the totals and ORDER_COUNT to zero. Example:
     * order A (money 50, freight 10, 3 boxes) then B (money 80, freight 0, 5 boxes) give orderCode
     * "A,B", totalPrice 40 + 80 = 120, totalFreight 10 and ORDER_COUNT 8.
     */
    private void calPayData() {
        for (SaOrderListModel model : payList) {
            if (orderCode == "") {
                orderCode = model.getCode();
            } else {
                orderCode = orderCode + "," + model.getCode();
            }
            totalPrice = totalPrice + model.getTotalMoney() - model.getFreight();
            totalFreight = totalFreight + model.getFreight();
            PaymentPopupWindow.ORDER_COUNT += model.getTotalCount();
        }
        // The address id is the one taken from the first checked order.
        PaymentPopupWindow.RECEIPT_ID = receiptId;
    }

    /**
     * Builds one FreightModel per item so the popup can show freight item by item, then opens it
     * with the order's own freight already in totalFreight.
     */
    private void directPay(SaOrderListModel model){
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        for (SaOrderListItemModel itemModel : model.getItems()) {
            FreightModel freightModel = new FreightModel(itemModel.getTitle(), itemModel.getFirstFreight(), itemModel.getAddPerFreight(), itemModel.getCount(), itemModel.getPackageName(), itemModel.getSaleType());
            freightModelList.add(freightModel);
        }
        paymentPopupWindow(OrderPayTypeEnum.支付宝,false);
    }

    private void directMergePay(){
        // Freight is summed afresh here and shopIsHzBankPay is derived again from the checked
        // orders.
        totalFreight = 0f;
        shopIsHzBankPay = false;
        if (freightModelList == null) {
            freightModelList = new ArrayList<>();
        }
        freightModelList.clear();
        if (payList.size() == 0) {
            return;
        } else {
            for (SaOrderListModel model : payList) {
                totalFreight += model.getFreight();
                // The first order whose shop has this flag stops the loop with a toast, and the
                // check below then returns without opening the popup.
                if (model.isShopIsHzBankPay()) {
                    shopIsHzBankPay = model.isShopIsHzBankPay();
                    Toast.makeText(context, "店铺:" + model.getShopName() + "不支持合并付款", Toast.LENGTH_SHORT).show();
                    break;
                }
                for (SaOrderListItemModel itemModel : model.getItems()) {
                    FreightModel freightModel = new FreightModel(itemModel.getTitle(), itemModel.getFirstFreight(), itemModel.getAddPerFreight(), itemModel.getCount(), itemModel.getPackageName(), itemModel.getSaleType());
                    freightModelList.add(freightModel);
                }
            }
        }
        if (shopIsHzBankPay) {
            return;
        }
        paymentPopupWindow(OrderPayTypeEnum.支付宝,false);
    }

    private void gotoPay(int count, final boolean mergePay) {
        // With no address id there is nothing to price freight against, so the popup opens with
        // totalFreight as it stands, which is 0 for inner orders.
        if (receiptId == 0) {
            paymentPopupWindow(OrderPayTypeEnum.支付宝,mergePay);
            return;
        }
        // The server prices freight from address, box count and goods amount; only a non-null
        // reply opens the popup, and a failure shows the message instead.
        actionClient.getFreightAction().calFreight(receiptId, count, totalPrice,new ActionCallbackListener<SaFreightCalModel>() {
            @Override
            public void onSuccess(SaFreightCalModel model) {
                if (model != null) {
                    totalFreight = model.getPayFreight();
                    paymentPopupWindow(OrderPayTypeEnum.支付宝,mergePay);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    @Override
    public void onTabSelect(int position) {
        // 切换状态，清空待付款列表
        initTabSelector();
        // initTabSelector has just cleared isCanPay, so only choosing tab 1 turns it back on here.
        setOrderStatus(position);
        currentPage = 0;
        getData();
    }

    @Override
    public void onTabReselect(int position) {

    }

    private void getRefundOrderData(final int page){
        // Refund orders are fetched for every refund status and go through the same page handling
        // as the normal list.
        actionClient.getOrderAction().findRtRefundOrder(page, OrderRefundStatusEnum.全部, new ActionCallbackListener<SaOrderPageModel>() {
            @Override
            public void onSuccess(SaOrderPageModel model) {
                setListData(model, page);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    /**
     * Positions outside 0 to 4 leave orderStatus unchanged. Tab 4 maps to 交易成功, but getData sends
     * that tab to the refund query, which does not use orderStatus.
     */
    private void setOrderStatus(int position) {
        switch(position) {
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

    private void showFreightPromptPop() {
        // The prompt is shown at once; its tier text is filled in later, when the config reply
        // arrives.
        FreightPromptOrderConfirmPopupWindow promptPopupWindow = new FreightPromptOrderConfirmPopupWindow(context);
        promptPopupWindow.showPopupWindow(getWindow().getDecorView());
        getFreightAllConfig(promptPopupWindow);
    }

    private void getFreightAllConfig(final FreightPromptOrderConfirmPopupWindow promptOrderConfirmPopupWindow){
        actionClient.getOrderAction().findFreightAllConfig(new ActionCallbackListener<List<SpFreightConfigModel>>() {
            @Override
            public void onSuccess(List<SpFreightConfigModel> modelList) {
                if (modelList != null) {
                    // Example: tiers (min 1, max 10, freight 15) and (min 11, max 99999, freight
                    // 0) yield a "1-10箱 15元" line ending in a newline, then a "11箱及以上 0元" line
                    // with none.
                    String freightDetaliedContent = "";
                    for (SpFreightConfigModel model: modelList) {
                        if (model.getMax() >= MAX_FREIGHT_COUNT) {
                            freightDetaliedContent = freightDetaliedContent + "商品数量：" + model.getMin() + "箱及以上 " + model.getFreight() + "元";
                        } else {
                            freightDetaliedContent = freightDetaliedContent + "商品数量：" + model.getMin() + "-" + model.getMax() + "箱 " + model.getFreight() + "元" + "\n";
                        }
                    }
                    // A null list leaves the popup text as it was.
                    promptOrderConfirmPopupWindow.setFreightDetailedTv(freightDetaliedContent);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getData() {
        isNeedToRefreshData = false;
        // The page is captured now so the reply is applied to the page it asked for, even if
        // currentPage changes meanwhile.
        final int page = currentPage;
        if (page == 0) {
            // The refresh spinner is shown only for a first-page load, not for appended pages.
            orderListPtr.setRefreshing();
        }
        // Header freight info is fetched again on every load, including each appended page.
        getFreightInfo();
        // The route is chosen by the current tab index, not by orderStatus.
        if (tabLayout.getCurrentTab()==4) {
            // 退款订单.
            getRefundOrderData(page);
        } else {
            actionClient.getOrderAction().findRtOrder(page, OrderTypeEnum.普通订单, orderStatus, new ActionCallbackListener<SaOrderPageModel>() {
                @Override
                public void onSuccess(SaOrderPageModel model) {
                    setListData(model, page);
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Example: while page 2 is loading the user pulls down, currentPage becomes 0, and the late
     * page-2 reply (2 > 0) is ignored.
     */
    private void setListData(SaOrderPageModel model, int page) {
        // A page asked for before a pull reset the list is dropped; the reload replaces it.
        if (page > currentPage) {
            return;
        }
        if (model != null) {
            // The adapter is told whether rows may offer payment before it gets the new rows.
            listAdapter.setCanPay(isCanPay);
            if (page == 0) {
                listAdapter.setItems(model.getModels());
            } else {
                listAdapter.addItems(model.getModels());
            }
            orderListPtr.finishRefresh();
        } else {
            // A null page disables over-scroll; finishRefresh is not called in this case.
            orderListPtr.setPullToRefreshOverScrollEnabled(false);
        }
    }

    /**
     * 获取运费信息
     */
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
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 关于支付的弹框.
     */
    private void paymentPopupWindow(OrderPayTypeEnum payType, boolean mergePay) {
        // Params are built from the shared fields when the popup opens, so callers must set
        // orderCode and the totals first.
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(false);
        params.setOrderPayType(payType);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(totalFreight);
        params.setIsHzBankPay(shopIsHzBankPay);

        paymentPopupWindow = new PaymentPopupWindow(context,titleBar, params, new PaymentPopupWindow.OnDismiss() {

            @Override
            public void onSubmit(OrderPayTypeEnum payType, SaFreightCouponModel model) {
                // A new PaymentUtil is made for each submit and kept in a field, so the
                // ABC_BANK_PAY_RESULT event can later pass its result to it.
                paymentUtil = new PaymentUtil(MyOrderActivity.this);
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                // The price is the popup's actual pay amount rather than totalPrice; freight is
                // passed separately.
                paymentUtil.setPrice(paymentPopupWindow.getActualPayMoney());
                paymentUtil.setFreightMoney(totalFreight);
                paymentUtil.setMergeOrder(false);
                paymentUtil.setFBit(paymentPopupWindow.getFBit());
                paymentUtil.setFBitPwd(paymentPopupWindow.getFBitPwd());
                // With no coupon chosen, the freight discount and coupon id are both sent as 0.
                if (model != null) {
                    paymentUtil.setDiscountFreight(model.getMoney());
                    paymentUtil.setFreightCouponId(model.getId());
                } else {
                    paymentUtil.setDiscountFreight(0);
                    paymentUtil.setFreightCouponId(0);
                }
                paymentUtil.setmOrderPayTypeEnum(payType);
            	paymentUtil.pay();
            }

            @Override
            public void onCancel(PaymentPopupWindow paymentPopupWindow) {
                // Dismisses the window passed in, which the parameter name shadows over the field.
                paymentPopupWindow.dismiss();
            }

        });
        // The freight list, inner flag and cleared coupon are set before setData, so setData
        // builds from them.
        paymentPopupWindow.setFreightModelList(freightModelList);
        paymentPopupWindow.setInner(isInner);
        paymentPopupWindow.setDiscountFreightModel(null);
        paymentPopupWindow.setData();
        // The height is screen height minus title bar height, so the popup fills the area below
        // the title bar.
        paymentPopupWindow.show(getWindow().getDecorView(),ScreenUtil.getScreenHeight(context)-titleBar.getMeasuredHeight());
    }

    /**
     * 确认收货.
     */
    private void confirmReceipt(final SaOrderListModel model) {
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().confirmReceiptWithCloseRefund(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel result) {
                // The row's model is updated in place from the reply, so notifyDataSetChanged
                // shows the new state without reloading the page.
                model.parse(result);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String code, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消订单.
     */
    private void cancelOrder(final SaOrderListModel model) {
        // Same flow as confirmReceipt: the dialog stays up until the server replies, then the row
        // is updated in place.
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().cancelOrder(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel result) {
                model.parse(result);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String code, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the main thread, so each case may touch views and dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent message) {
        switch (message.event){

            // After a payment result the popup closes and the list reloads from page 0.
            case "pay_result":
                if(paymentPopupWindow != null && paymentPopupWindow.isShowing()){
                    paymentPopupWindow.dismiss();
                }
                // 刷新数据
                currentPage = 0;
                getData();
                break;
            case "setting_pay_finish":
                if(paymentPopupWindow != null){
                    paymentPopupWindow.refreshFBitData();
                }
                break;
            // These three events only mark the list as stale; the reload happens in onResume.
            case "apply_refund":
                isNeedToRefreshData = true;
                break;
            case "goto_myOrder":
                isNeedToRefreshData = true;
                break;
            case "MsgChangeOrder":
                isNeedToRefreshData = true;
                break;
            case "money_zero":
                // These three cases act only when a popup has been created here.
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.setDismiss();
                }
                break;
            case "confirm_pay":
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.setDismiss();
                }
                break;
            case "stockcount_over_cancle":
                if (paymentPopupWindow != null) {
                    paymentPopupWindow.setDismiss();
                }
                break;
            case "stockcount_over_ok":
                // Applies the stock limit now if this screen is in front; otherwise it marks the
                // list for a reload on resume.
                if (ActivityUtil.isTopActivity(MyOrderActivity.this)) {
                    setMaxStockCount();
                } else {
                    isNeedToRefreshData = true;
                }

                break;
            case "stockcount_over_ok_merge":
                // For merged payments the message text carries the pay code.
                setMaxStockCountMerge(message.msg);
                break;
            case "ABC_BANK_PAY_RESULT":
                /**农行支付结果**/
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(message.msg);
                }
                break;
        }
    }


    /**
     * Asks the server to cap merged orders at the available stock by pay code, then reloads the
     * list and sets the totals from the reply. Inner orders take the order money whole as the
     * goods price; the others subtract freight, as in onPaymentBtnClick.
     */
    private void setMaxStockCountMerge(final  String payCode) {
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
    private void setMaxStockCount() {
        dialogUtil.showProgressDialog();
        // Uses orderCode, which holds a single code or the codes joined by commas, whichever was
        // paid last.
        actionClient.getFreightAction().setMaxStockCountByCodeTwo(orderCode, new ActionCallbackListener<SaMoneyAndFreightModel>() {
            @Override
            public void onSuccess(SaMoneyAndFreightModel data) {
                dialogUtil.dismissProgressDialog();
                if (data != null) {
                    getData();
                    if (isInner) {
                        // Without an address id, freight for inner orders stays as gotoPay left
                        // it, matching the skipped freight calculation there.
                        if (receiptId != 0) {
                            totalFreight = data.getFreight();
                        }
                        totalPrice = data.getOrderMoney();
                    } else {
                        totalFreight = data.getFreight();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open payment popup first; super is skipped in that case, so the activity
        // stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(paymentPopupWindow != null && paymentPopupWindow.isShowing()){
                paymentPopupWindow.dismiss();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedToRefreshData) {
            // Reloads from page 0 only when an event marked the list as stale while the screen was
            // away.
            currentPage = 0;
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
