/*
 * Lists the orders that have no go-out code yet, ten per page, lets the user tick orders, and
 * sends the ticked order codes to the server to generate a print code. getData fetches page
 * currentPage, appends its orders to orderLists and adds the matching shop and product rows to the
 * shared OutCodeAdapter. Scrolling to the end requests the next page, and a pull resets to page 0.
 * Ticking works per order: currentCheck sets the flag on the order and on all its items. OK runs
 * calculate, which gathers the checked codes from orderLists into orderCodes, and then
 * createOutCode sends them; its success event, like any other MessageEvent, makes this tab reload
 * from page 0.
 */
package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.adapter.OutCodeAdapter;
import com.galrilix.fruitstar.view.OutCodeContent;
import com.galrilix.fruitstar.view.OutCodeItem;
import com.galrilix.fruitstar.view.OutCodeProductDivider;
import com.galrilix.fruitstar.view.OutCodeShopDivider;
import com.galrilix.fruitstar.view.OutCodeTop;
import com.galrilix.model.GenerateGoOutModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 未打印
 */
public class OutCodeNotPrintFragment extends FBaseFragment {

    private static final String TAG = "OutCodeNotPrintFragment";
    private View rootView;
    private PullToRefreshListView productList;
    private OutCodeAdapter adapter;
    private CheckBox checkAllChk;
    private View emptyView;
    private Button okBtn;
    private LinearLayout chkLLayout;
    /**
     * Every order loaded so far, in page order; calculate reads the checked flags from here, not
     * from the adapter.
     */
    private List<SaOrderListModel> orderLists;
    /**
     * Zero-based index of the last requested page of 10 orders.
     */
    private int currentPage = 0;
    /**
     * Reused buffer that calculate refills and createOutCode sends.
     */
    private List<String> orderCodes = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the create tab, data is loaded only when the view is first built, not each time
        // it is shown again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_out_code_not_print, null);
            initView();
            initListener();
            getData();
            EventBus.getDefault().register(this);
        }
        // A reused view may still have its old parent, and adding a view that has a parent throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        productList = (PullToRefreshListView) rootView.findViewById(R.id.list_product);
        adapter = new OutCodeAdapter(context);
        productList.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.llayout_list_empty);
        productList.setEmptyView(emptyView);
        chkLLayout = (LinearLayout) rootView.findViewById(R.id.llayout_chk);
        checkAllChk = (CheckBox) rootView.findViewById(R.id.chk_check_all);
        okBtn = (Button) rootView.findViewById(R.id.id_btn_ok);
        orderLists = new ArrayList<SaOrderListModel>();
    }

    private void initListener() {
        productList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Requests the next page only while more orders are loaded than the earlier pages
                // hold. With a total of 14, after pages 0 and 1 the check is 14 - 10 > 0, so page
                // 2 is requested. That answer gives a negative remainder and adds nothing, and
                // then 14 - 20 stops further requests.
                if (orderLists.size() - currentPage * 10 > 0) {
                    currentPage++;
                    getData();
                }

            }
        });


        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String labelText = TimeUtil.getCurrentTime(context);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(labelText);
                // Clears the selection and the loaded orders before page 0 is requested again,
                // which replaces the adapter rows.
                checkAllChk.setChecked(false);
                currentPage = 0;
                orderLists.clear();
                getData();
            }
        });
        chkLLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the box before doCheckAll applies its new state.
                checkAllChk.toggle();
                doCheckAll();
            }
        });

        adapter.setListener(new OutCodeAdapter.GoOutActionListener() {
            @Override
            public void onShopNameClicked(SaOrderListModel shop) {
                ShopActivity.startMe(context, shop.getShopId());
            }

            @Override
            public void checkGroup(int position, boolean checked) {
                currentCheck(position, checked);
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // calculate must run first because it fills orderCodes, which createOutCode sends.
                calculate();
                createOutCode();
            }
        });
    }

    /**
     * 生成打印码
     */
    private void createOutCode() {
        GenerateGoOutModel goOutModel=new GenerateGoOutModel();
        goOutModel.setOrderCodes(orderCodes);
        actionClient.getGoOutAction().generateGoOutOrder(goOutModel, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The subscribers in this tab and in the create tab both receive this event, so
                // the new code appears there and these orders are reloaded here from page 0.
                EventBus.getDefault().post(new MessageEvent("getOutCode",orderCodes));
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    /**
     * 全选
     */
    private void doCheckAll() {
        // Applies the box state to every order header row; each currentCheck call also sets all
        // items of that order.
        for (int i = 0; i < adapter.getCount(); i++) {
            OutCodeContent content = (OutCodeContent) adapter.getItem(i);
            if (content instanceof OutCodeTop) {
                ((OutCodeTop) content).getModel();
                currentCheck(i, checkAllChk.isChecked());
            }
        }
    }

    /**
     * 改变选中状态
     */
    private void currentCheck(int position, boolean checked) {
        // position must point at an order row or a product row. A product row selects its whole
        // order, because both kinds of row return the order model.
        OutCodeContent content = (OutCodeContent) adapter.getItem(position);
        SaOrderListModel model = null;
        if (content instanceof OutCodeItem) {
            model = ((OutCodeItem) content).getModel();
        } else {
            model = ((OutCodeTop) content).getModel();
        }
        model.setChecked(checked);
        // Expects the order to have a non-null item list.
        for (SaOrderListItemModel item : model.getItems()) {
            item.setChecked(checked);
        }
        // Redraws the list so every row of the order shows the new state.
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取未打印的订单数据
     */
    private void getData() {
        // The page is captured so the answer is handled against the page it was requested for,
        // even if currentPage has moved in the meantime.
        final int page = currentPage;
        actionClient.getGoOutAction().findNoGenerateOrder(page, 10, new ActionCallbackListener<SaOrderPageModel>() {
            @Override
            public void onSuccess(SaOrderPageModel data) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                List<OutCodeContent> codeContents = new ArrayList<OutCodeContent>();
                // Counts the orders left from the start of this page. For example, a total of 14
                // and page 2 give -6, which means past the end, so nothing is added.
                int downPage = data.getTotalCount() - page * 10;
                if (downPage < 0) {
                    productList.finishRefresh();
                    return;
                }
                // Appended in page order, so orderLists stays aligned with what the adapter shows.
                orderLists.addAll(data.getModels());
                for (SaOrderListModel orderModel : data.getModels()) {
                    // Unlike the create tab, a shop divider comes before every order, including
                    // the first.
                    OutCodeShopDivider tmpItem = new OutCodeShopDivider();
                    codeContents.add(tmpItem);
                    OutCodeTop outTmodel = new OutCodeTop(orderModel);
                    orderModel.setShopSettled(true);
                    codeContents.add(outTmodel);
                    if (orderModel.getItems() != null && orderModel.getItems().size() > 0) {
                        int index = 0;
                        for (SaOrderListItemModel itemModel : orderModel.getItems()) {
                            OutCodeItem model=new OutCodeItem(itemModel,orderModel);
                            itemModel.setShopSettled(true);
                            codeContents.add(model);
                            index++;
                            if(index!=orderModel.getItems().size()){
                                codeContents.add(new OutCodeProductDivider());
                            }
                        }
                    }
                }
                // Page 0 replaces the rows; later pages are appended to them.
                if (page == 0) {
                    adapter.setItems(codeContents);
                } else {
                    adapter.addItems(codeContents);
                }
                productList.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
                productList.finishRefresh();
                // Steps currentPage back so the next end-of-list event requests the failed page
                // again; this is skipped if a newer request has already moved currentPage.
                if (page > 0 && currentPage == page) {
                    currentPage = page - 1;
                } else if (page == 0) {
                    // The shown orders are kept, so collect them again for calculate().
                    orderLists.clear();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Object content = adapter.getItem(i);
                        if (content instanceof OutCodeTop) {
                            orderLists.add(((OutCodeTop) content).getModel());
                        }
                    }
                }
            }
        });
    }

    /**
     * 统计已选的产品
     */
    private void calculate(){
        // Cleared first so that codes from an earlier press are not sent again; the codes follow
        // the order of orderLists.
        orderCodes.clear();
        for (SaOrderListModel orderModel : orderLists) {
            if (orderModel.isChecked()) {
                orderCodes.add(orderModel.getCode());
            }
        }
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
            // Reacts to any MessageEvent, whatever it contains, including the create tab's
            // dissolution event, by resetting the selection and reloading page 0.
            checkAllChk.setChecked(false);
            currentPage = 0;
            orderLists.clear();
            getData();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the single register call made when the view was first built.
        EventBus.getDefault().unregister(this);
    }
}
