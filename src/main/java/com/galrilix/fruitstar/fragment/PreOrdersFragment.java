/*
 * Shows pre-orders (OrderTypeEnum.预购订单) in a pull-to-refresh ListView, filtered by one of five
 * status tabs, and lets each row be opened, cancelled, paid or confirmed. The view is inflated
 * once and reused. initView ends in updateHeader, which marks the current tab, resets currentPage
 * to 0 and calls getData; tab clicks and the first load share that path, pull refresh resets the
 * page and calls getData directly, and reaching the last row appends the next page. Row actions
 * arrive through OrderListAdapter's listener. Payments open a PaymentPopupWindow, whose submit
 * builds a PaymentUtil, and a later ABC_BANK_PAY_RESULT event reaches that PaymentUtil through
 * EventBus.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ContactActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.OrderTrackingActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.OrderListAdapter;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderOpRtnModel;
import com.galrilix.model.SaOrderPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预购订单fragment
 */
public class PreOrdersFragment extends FBaseFragment {
    private final static String TAG = "PreOrdersFragment";
    /**
     * Kept across view recreation so the list, adapter and listeners are built only once per
     * fragment instance.
     */
    private View rootView;
    private PullToRefreshListView orderListPtr;
    private TextView headerAllTxt;//显示全部
    private TextView headerWaitBuyerPayDepositTxt;//待付款
    private TextView headerWaitBuyerPayRetainTxt;//待付尾款
    private TextView headerWaitBuyerConfirmGoodsTxt;//待收货
    private TextView headerWaitBuyerCommentTxt;//待评论
    private View emptyView;

    private OrderListAdapter listAdapter;

    private OrderStatusEnum orderStatus = OrderStatusEnum.全部;//default is all orders

    private PaymentPopupWindow paymentPopupWindow;

    /**
     * The page being loaded or last loaded. Load-more increments it, and failed or null loads roll
     * it back.
     */
    private int currentPage = 0;
    /**
     * Set while a getData request is outstanding, so reaching the last row again does not request
     * another page.
     */
    private boolean isLoading = false;
    /**
     * Held as a field so helloEventBus can pass a bank payment result to the PaymentUtil of the
     * latest submit. It is null until the first submit.
     */
    private PaymentUtil paymentUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus registration sits in this one-time block so it pairs with the single unregister
        // in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pre_orders, null);
            initView();
            initListener();
            EventBus.getDefault().register(this);
        }
        // A reused view may still be attached to the container of an earlier onCreateView. A View
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initListener() {
        //组件间监听
        orderListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                currentPage = 0;
                getData();
            }
        });

        orderListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each time the last item is seen and no load is pending, the next page is
                // requested and appended; pull refresh and tab changes reset the page to 0.
                if (isLoading) {
                    return;
                }
                currentPage++;
                getData();
            }
        });

        // Each tab only sets orderStatus; updateHeader then does the highlighting and reloads from
        // page 0.
        headerAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.全部;
                updateHeader();
            }
        });

        headerWaitBuyerPayDepositTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.待付款;
                updateHeader();
            }
        });

        headerWaitBuyerConfirmGoodsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.待收货;
                updateHeader();
            }
        });
        headerWaitBuyerPayRetainTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.待付尾款;
                updateHeader();
            }
        });

        // This last tab filters by 交易成功.
        headerWaitBuyerCommentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.交易成功;
                updateHeader();
            }
        });

        listAdapter.setListener(new OrderListAdapter.OrderActionListener() {
            @Override
            public void onNameClick(SaOrderListModel saOrderListModel) {
                Intent shopIntent = new Intent(context, ShopActivity.class);
                shopIntent.putExtra("shopId",saOrderListModel.getShopId());
                startActivity(shopIntent);
            }

            @Override
            public void onItemClick(SaOrderListModel saOrderListModel) {
                Intent intent = new Intent(context, OrderInfoActivity.class);
                intent.putExtra("orderCode", saOrderListModel.getCode());
                startActivity(intent);
            }

            @Override
            public void onCancelOrderBtnClick(final SaOrderListModel model) {
                // The negative button's handler is empty; only 确定 calls cancelOrder.
                new AlertDialog(context).builder().setMsg("您是否要取消订单？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder(model);
                    }
                }).show();
            }

            @Override
            public void onPaymentBtnClick(final SaOrderListModel model) {
                // All three payment buttons open the popup with 支付宝 as the pay type passed in.
                // They differ only in the amount and in isPayRetain.
                paymentPopupWindow(model.getCode(),OrderPayTypeEnum.支付宝,false,model.getTotalMoney());
            }

            @Override
            public void onPayDepositBtnClick(final SaOrderListModel model) {
                paymentPopupWindow(model.getCode(),OrderPayTypeEnum.支付宝,false,model.getPreOrderMoney());
            }

            @Override
            public void onPayRetainBtnClick(final SaOrderListModel model) {
                // The balance is the total less the deposit, so 100.0 − 30.0 gives 70.0.
                // isPayRetain is true only on this path.
                double totalPrice = model.getTotalMoney()-model.getPreOrderMoney();
                paymentPopupWindow(model.getCode(),OrderPayTypeEnum.支付宝,true,totalPrice);
            }

            @Override
            public void onConfirmProductBtnClick(final SaOrderListModel model) {
                new AlertDialog(context).builder().setMsg("请确认已经收到货物！点击确定收货就归卖家了哦！")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmReceipt(model);
                    }
                }).show();
            }

            @Override
            public void onCustomerServiceBtnClick(final SaOrderListModel model) {
                Intent intent = new Intent(context, ContactActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCheckBoxClick(SaOrderListModel saOrderListModel) {

            }

            @Override
            public void onLogisticsTrackingClick(SaOrderListModel saOrderListModel) {
                Intent intent = new Intent(context, OrderTrackingActivity.class);
                intent.putExtra("orderCode", saOrderListModel.getCode());
                startActivity(intent);
            }
        });

    }

    /**
     * Opens the payment popup for one order. totalPrice is the amount given to both the popup and
     * the PaymentUtil, and the pay type returned by the popup decides what happens on submit.
     */
    private void paymentPopupWindow(final String orderCode, OrderPayTypeEnum orderPayType, final boolean isPayRetain, final double totalPrice) {
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setOrderPayType(orderPayType);
        params.setTotalPrice(totalPrice);
        paymentPopupWindow = new PaymentPopupWindow(context, rootView, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum orderPayTypeEnum, SaFreightCouponModel saFreightCouponModel) {
                // Each submit makes a new PaymentUtil and replaces the field, so a bank result
                // event goes to the latest payment. Freight, freight discount and coupon id are
                // all set to 0 for pre-order payments.
                paymentUtil = new PaymentUtil(getActivity());
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.预购订单);
                paymentUtil.setPayRetain(isPayRetain);
                paymentUtil.setPrice(totalPrice);
                paymentUtil.setFreightMoney(0);
                paymentUtil.setDiscountFreight(0);
                paymentUtil.setFreightCouponId(0);
                // Only 支付宝 and 农行网银 start a payment. 微信 and 平安银行 show a not-supported toast, and
                // any other value does nothing.
                switch (orderPayTypeEnum) {
                    case 支付宝:
                        paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.支付宝);
                        paymentUtil.pay();
                        break;
                    case 农行网银:
                        paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.农行网银);
                        paymentUtil.pay();
                        break;
                    case 微信:
                        Toast.makeText(context,"暂不支持此支付方式",Toast.LENGTH_SHORT).show();
                        break;
                    case 平安银行:
                        Toast.makeText(context,"暂不支持此支付方式",Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onCancel(PaymentPopupWindow popupWindow) {
                popupWindow.dismiss();
            }
        });
        paymentPopupWindow.setData();
        paymentPopupWindow.show();
    }

    /**
     * Shows a progress dialog, then on success copies the server's result into the same row model
     * and redraws the list, so the row updates without reloading the page.
     */
    private void confirmReceipt(final SaOrderListModel model) {
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().confirmReceipt(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                //更新列表
                model.parse(data);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as confirmReceipt, with the cancel call instead.
     */
    private void cancelOrder(final SaOrderListModel model) {
        dialogUtil.showConfirmDialog();
        actionClient.getOrderAction().cancelOrder(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                //更新列表
                model.parse(data);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        orderListPtr = (PullToRefreshListView) rootView.findViewById(R.id.ptr_list_order);
        headerAllTxt = (TextView) rootView.findViewById(R.id.txt_header_all);
        headerWaitBuyerPayDepositTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_pay_deposit);
        headerWaitBuyerPayRetainTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_pay_retain);
        headerWaitBuyerConfirmGoodsTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_confirm_goods);
        headerWaitBuyerCommentTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_comment);
        emptyView = rootView.findViewById(R.id.llayout_list_empty);
        listAdapter = new OrderListAdapter(context);
        orderListPtr.setAdapter(listAdapter);
        orderListPtr.setEmptyView(emptyView);
        // The first data load happens here, through updateHeader.
        updateHeader();
    }

    /**
     * All tabs are cleared first so only one stays selected. The default branch covers 全部 and any
     * status without a tab.
     */
    private void updateHeader() {//填充顶部栏
        headerAllTxt.setSelected(false);
        headerWaitBuyerPayDepositTxt.setSelected(false);
        headerWaitBuyerPayRetainTxt.setSelected(false);
        headerWaitBuyerConfirmGoodsTxt.setSelected(false);
        headerWaitBuyerCommentTxt.setSelected(false);
        switch (orderStatus) {
            case 待付款:
                headerWaitBuyerPayDepositTxt.setSelected(true);
                break;
            case 待付尾款:
                headerWaitBuyerPayRetainTxt.setSelected(true);
                break;
            case 待收货:
                headerWaitBuyerConfirmGoodsTxt.setSelected(true);
                break;
            case 交易成功:
                headerWaitBuyerCommentTxt.setSelected(true);
                break;
            default:
                headerAllTxt.setSelected(true);
                break;
        }
        // Any tab change restarts from page 0 and replaces the list.
        currentPage = 0;
        getData();
    }

    private void getData() {
        final int page = currentPage;
        // Only a first-page load shows the refresh indicator; later pages load without it.
        if (page == 0) {
            orderListPtr.setRefreshing();
        }
        // isLoading is cleared in both callbacks, except when a response is dropped as stale. In
        // that case the request that reset the page has set it too and clears it when it finishes.
        isLoading = true;
        actionClient.getOrderAction().findRtOrder(page, OrderTypeEnum.预购订单,
                orderStatus, new ActionCallbackListener<SaOrderPageModel>() {
                    @Override
                    public void onSuccess(SaOrderPageModel data) {
                        // A page asked for before a pull reset the list is dropped; the reload replaces it.
                        if (page > currentPage) {
                            return;
                        }
                        isLoading = false;
                        //返回的是否有数据
                        if (data != null) {
                            if (page == 0) {
                                listAdapter.setItems(data.getModels());
                            } else {
                                listAdapter.addItems(data.getModels());
                            }
                            // The indicator is finished either way; a null page also turns off
                            // overscroll pulling.
                            orderListPtr.finishRefresh();
                        } else {
                            // A null result rolls the page counter back as a failure does: a null
                            // page 4 leaves currentPage at 3.
                            if (page > 0 && currentPage == page) {
                                currentPage = page - 1;
                            }
                            orderListPtr.setPullToRefreshOverScrollEnabled(false);
                            orderListPtr.finishRefresh();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        isLoading = false;
                        // The currentPage == page test leaves the counter alone if a refresh or
                        // tab change has already reset it.
                        if (page > 0 && currentPage == page) {
                            currentPage = page - 1;
                        }
                        orderListPtr.finishRefresh();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start here and the end in onPause bracket the visible time under the same page name
        // for MobclickAgent statistics.
        MobclickAgent.onPageStart("PreOrdersFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PreOrdersFragment");
    }

    /**
     * Runs on the main thread. Only ABC_BANK_PAY_RESULT is handled, and it is ignored until a
     * submit has created a PaymentUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent messageEvent) {
        switch (messageEvent.event) {
            case "ABC_BANK_PAY_RESULT":
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(messageEvent.msg);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than onDestroyView matches registration, which happens
        // once per instance while the view is kept.
        EventBus.getDefault().unregister(this);
    }
}
