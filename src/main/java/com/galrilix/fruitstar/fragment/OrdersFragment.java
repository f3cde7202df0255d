/*
 * Shows the buyer's orders of the normal order type as a paged, pull-to-refresh list, filtered by
 * status through five header tabs, and lets the buyer pay, confirm receipt, cancel, or open
 * related screens for each order. A tab click or a pull sets the filter and page, then getData
 * asks the order action for one page. Reaching the last row asks for the next page. Page requests
 * and their responses are matched through the shared fields currentPage, loadGeneration and
 * hasMore, so late replies from an older load are ignored. Payment goes through a popup and a
 * PaymentUtil kept in a field, and an EventBus subscriber passes the bank payment result to it and
 * reloads the list after payment.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersFragment extends FBaseFragment {

    private static final String TAG = "OrdersFragment";

    private View rootView;

    private PullToRefreshListView orderListPtr;

    private TextView headerAllTxt;
    private TextView headerWaitBuyerPayTxt;
    private TextView headerWaitSellerSendGoodsTxt;
    private TextView headerWaitBuyerConfirmGoodsTxt;
    private TextView headerWaitBuyerCommentTxt;

    private View emptyView;

    private OrderListAdapter listAdapter;

    /**
     * Status filter sent with every page request. Only the header tabs change it, and each tab
     * click also reloads from page 0.
     */
    private OrderStatusEnum orderStatus = OrderStatusEnum.全部;
    /**
     * Zero-based index of the page last requested. Setting it to 0 before getData means a full
     * reload that replaces the list, while higher values append.
     */
    private int currentPage = 0;
    /**
     * Bumped on every page-0 load. Each request keeps the value it was sent with, and its
     * callbacks return early if a newer load has started since.
     */
    private int loadGeneration = 0;
    /**
     * Cleared when a page comes back with no data, which stops last-item paging. It is set to true
     * again at the start of each page-0 load.
     */
    private boolean hasMore = true;

    private PaymentUtil paymentUtil; 		//	支付类
    private PaymentPopupWindow paymentPopupWindow; 		//	支付弹出框
    /**
     * Copied from the order whose pay button was clicked, and read when the popup parameters are
     * built, so it has to be set before paymentPopupWindow runs.
     */
    private boolean isHzBankPay; //店铺是否使用HzBank支付

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused when the fragment's view is
        // recreated, so the listeners and EventBus registration are not duplicated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_orders, null);
            initView();
            initListener();
            EventBus.getDefault().register(this);
        }
        // A reused rootView may still be attached to the previous container, and returning it
        // while it still has a parent would fail when the framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initListener() {

        orderListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));

                // A manual pull always restarts from the first page with the current filter, so
                // the loaded items are replaced.
                currentPage = 0;
                getData();
            }
        });

        orderListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // hasMore is the only check here, so scrolling to the bottom again requests the
                // following page without waiting for the previous request to finish.
                if (!hasMore) {
                    return;
                }
                currentPage++;
                getData();
            }
        });

        // Each tab only sets orderStatus. updateHeader then highlights the tab and starts the
        // reload.
        headerAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.全部;
                updateHeader();
            }
        });
        headerWaitBuyerPayTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.待支付;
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
        headerWaitSellerSendGoodsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.待发货;
                updateHeader();
            }
        });
        headerWaitBuyerCommentTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderStatus = OrderStatusEnum.交易成功;
                updateHeader();
            }
        });

        // The adapter reports row actions here. Deposit and balance payments only show a toast,
        // because this list holds normal orders only.
        listAdapter.setListener(new OrderListAdapter.OrderActionListener() {

            @Override
            public void onPayRetainBtnClick(SaOrderListModel model) {
                Toast.makeText(context, "普通订单不需要付尾款", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPayDepositBtnClick(SaOrderListModel model) {
                Toast.makeText(context, "普通订单不需要付定金", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaymentBtnClick(final SaOrderListModel model) {
                // The popup opens with 支付宝 preselected and the order's total money, so the buyer
                // pays the whole amount in one step.
                isHzBankPay = model.isShopIsHzBankPay();
                paymentPopupWindow(model.getCode(), OrderPayTypeEnum.支付宝, model.getTotalMoney());
            }

            @Override
            public void onNameClick(SaOrderListModel model) {
                Intent intent = new Intent(context, ShopActivity.class);
                intent.putExtra("shopId", model.getShopId());

                startActivity(intent);
            }

            @Override
            public void onLogisticsTrackingClick(SaOrderListModel model) {
            	Intent intent = new Intent(getActivity(), OrderTrackingActivity.class);
            	intent.putExtra("orderCode", model.getCode());
            	startActivity(intent);
            }

            @Override
            public void onItemClick(SaOrderListModel model) {
            	Intent intent = new Intent(context, OrderInfoActivity.class);
            	intent.putExtra("orderCode", model.getCode());
            	
            	startActivity(intent);
            }

            @Override
            public void onConfirmProductBtnClick(final SaOrderListModel model) {
                // The receipt request is sent only from the positive button. The negative button
                // just closes the dialog.
                new AlertDialog(context).builder().setMsg("请确认已经收到货物！点击确定收货就归卖家了哦！").setNegativeButton("取消", new View.OnClickListener() {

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
            public void onCustomerServiceBtnClick(SaOrderListModel model) {
            	Intent intent = new Intent(context, ContactActivity.class);
            	
            	startActivity(intent);
            }
            
            @Override
            public void onCheckBoxClick(SaOrderListModel model) {
            	
            }

            @Override
            public void onCancelOrderBtnClick(final SaOrderListModel model) {
                new AlertDialog(context).builder().setMsg("您是否要取消订单？").setNegativeButton("取消", new View.OnClickListener() {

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
        });
    }

    /**
     * 弹出支付方式选择框，提交后按所选方式发起支付
     */
    private void paymentPopupWindow(final String orderCode, OrderPayTypeEnum orderPayType, final double totalPrice) {
        // Freight is fixed at 0.0 and setPayCode is false for this list.
        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);
        params.setPayCode(false);
        params.setOrderPayType(orderPayType);
        params.setTotalPrice(totalPrice);
        params.setTotalFreight(0.0);
        params.setIsHzBankPay(isHzBankPay);

        // Each click builds a new popup and keeps it in the field so the "confirm_pay" event can
        // close it later.
        paymentPopupWindow = new PaymentPopupWindow(context, rootView, params, new PaymentPopupWindow.OnDismiss() {

            @Override
            public void onSubmit(OrderPayTypeEnum orderPayTypeEnum, SaFreightCouponModel saFreightCouponModel) {
                // A new PaymentUtil is made on every submit and replaces the field. A later bank
                // result event is therefore handed to the most recent one.
                paymentUtil = new PaymentUtil(getActivity());
                paymentUtil.setOrderCode(orderCode);
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                paymentUtil.setPrice(totalPrice);
                paymentUtil.setFreightMoney(0.0);
                paymentUtil.setDiscountFreight(0.0);
                // Only 支付宝 and 农行网银 start a payment. 微信 and 平安银行 show a toast, and any other value
                // does nothing.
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
                    case 平安银行:
                        Toast.makeText(context, "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel(PaymentPopupWindow paymentPopupWindow) {
                // Cancel only closes the popup, and no PaymentUtil is created.
                paymentPopupWindow.dismiss();
            }
        });
        paymentPopupWindow.show();
    }

    private void confirmReceipt(final SaOrderListModel model){
        // The progress dialog closes with a success or error state depending on which callback
        // runs.
        dialogUtil.showConfirmDialog();

        actionClient.getOrderAction().confirmReceipt(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>() {
            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                // The returned operation result updates the same row model in place, so the list
                // redraws without reloading any page.
                model.parse(data);
                listAdapter.notifyDataSetChanged();
                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void cancelOrder(final SaOrderListModel model) {
        dialogUtil.showConfirmDialog();

        // Mirrors confirmReceipt: on success the row is updated in place from the result and
        // redrawn, and on failure the server message is shown.
        actionClient.getOrderAction().cancelOrder(model.getCode(), new ActionCallbackListener<SaOrderOpRtnModel>(){

            @Override
            public void onSuccess(SaOrderOpRtnModel data) {
                model.parse(data);
                listAdapter.notifyDataSetChanged();

                dialogUtil.dismissConfirmDialogWithSuccess();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                dialogUtil.dismissConfirmDialogWithError();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void initView() {
        orderListPtr = (PullToRefreshListView) rootView.findViewById(R.id.ptr_list_order);

        headerAllTxt = (TextView) rootView.findViewById(R.id.txt_header_all);
        headerWaitBuyerPayTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_pay);
        headerWaitSellerSendGoodsTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_seller_send_goods);
        headerWaitBuyerConfirmGoodsTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_confirm_goods);
        headerWaitBuyerCommentTxt = (TextView) rootView.findViewById(R.id.txt_header_wait_buyer_comment);

        emptyView = rootView.findViewById(R.id.llayout_list_empty);

        // The adapter and empty view must be set before updateHeader below, because that call
        // already sends the first request and its callbacks write to listAdapter and orderListPtr.
        listAdapter = new OrderListAdapter(context);

        orderListPtr.setAdapter(listAdapter);
        orderListPtr.setEmptyView(emptyView);

        updateHeader();
    }

    /**
     * All five tabs are cleared and then exactly one is selected. 全部, and any status without its
     * own case, falls to default and highlights the all tab.
     */
    private void updateHeader() {
        headerAllTxt.setSelected(false);
        headerWaitBuyerPayTxt.setSelected(false);
        headerWaitSellerSendGoodsTxt.setSelected(false);
        headerWaitBuyerConfirmGoodsTxt.setSelected(false);
        headerWaitBuyerCommentTxt.setSelected(false);

        switch (orderStatus) {

            case 待支付:
                headerWaitBuyerPayTxt.setSelected(true);
                break;
            case 待发货:
                headerWaitSellerSendGoodsTxt.setSelected(true);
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

        // A filter change always reloads from page 0, so items from the old filter are replaced
        // and not mixed with the new ones.
        currentPage = 0;
        getData();
    }

    private void getData() {
        // Only a first-page load starts a new generation and shows the refreshing header.
        // Next-page loads keep the current generation.
        if (currentPage == 0) {
            loadGeneration++;
            hasMore = true;
            orderListPtr.setRefreshing();
        }
        // page and generation are copied into finals because currentPage and loadGeneration may
        // change before the response arrives. For example, a tab click while page 3 is loading
        // bumps the generation, and the page-3 reply is then discarded.
        final int page = currentPage;
        final int generation = loadGeneration;

        actionClient.getOrderAction().findRtOrder(currentPage, OrderTypeEnum.普通订单, orderStatus, new ActionCallbackListener<SaOrderPageModel>() {

            @Override
            public void onSuccess(SaOrderPageModel data) {
                // A stale reply returns without touching the list or the refresh state. The load
                // that replaced it ends the refreshing itself.
                if (generation != loadGeneration) {
                    return;
                }
                if (data != null) {
                    // The page is captured when the request is sent, and responses from before the
                    // last reload are dropped. Page 0 replaces the items and any later page appends to them.
                    if (page == 0) {// 清空
                        listAdapter.setItems(data.getModels());
                    } else {
                        listAdapter.addItems(data.getModels());
                    }
                    orderListPtr.finishRefresh();
                } else {// 没数据了
                    // A null page is taken as the end of the data: paging stops and overscroll is
                    // disabled. Refreshing is still finished so the indicator does not keep
                    // spinning.
                    orderListPtr.finishRefresh();
                    hasMore = false;
                    orderListPtr.setPullToRefreshOverScrollEnabled(false);
                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                // Failure shows the server message, ends the refreshing state and steps currentPage
                // back so the failed page is requested again.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                // The toast above is shown even for a stale failure, but the page and refresh
                // state are left alone in that case.
                if (generation != loadGeneration) {
                    return;
                }
                // The step back happens only for a page after the first, and only if no later page
                // was asked for since. For example, if page 2 fails while currentPage is 2, it
                // becomes 1, and the next last-item scroll asks for page 2 again. A failed page 0
                // stays at 0.
                if (page > 0 && currentPage == page) {
                    currentPage--;
                }
                orderListPtr.finishRefresh();
            }
        });
    }

    /*EventBus处理*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        // This runs on the main thread, so it can touch views and the adapter directly. The two
        // event names are matched exactly.
        switch (event.event) {
            case "ABC_BANK_PAY_RESULT":
                // The bank result goes to the PaymentUtil created by the most recent submit in the
                // payment popup, if one was made here.
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(event.msg);
                }
                break;
            case "confirm_pay":
                //关闭弹窗
                paymentPopupWindow.setDismiss();

                // Reloads from the first page, so the list is replaced.
                currentPage = 0;
                getData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the single registration made when rootView was first built,
        // since the fragment instance stays registered across view recreation until it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
