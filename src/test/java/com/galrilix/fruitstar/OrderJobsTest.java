package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.MyOrderActivity;
import com.galrilix.fruitstar.activity.PaymentStatusActivity;
import com.galrilix.fruitstar.view.FBitPwdSettingPop;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaOrderListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderJobsTest extends JobTestBase {

    @Test
    public void myOrdersByStatusPagedWithTheFreightHeader() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        CommonTabLayout mainTabs = main.findViewById(R.id.tablayout);
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        waitUntil(() -> codes(ptr).size() == 9);
        assertEquals("[SO0007, SO0005, SO0013, SO0004, SO0003, SO0002, SO0006, SO0001, SO0008]", codes(ptr).toString());
        assertEquals("购买箱数：0箱", text(page, R.id.id_tv_buy_count));
        assertEquals("实际支付运费：￥0.00", text(page, R.id.id_tv_actual_freight));

        String[] byTab = {"", "[SO0005]", "[SO0007, SO0004]", "[SO0013, SO0003]", "[SO0013, SO0002]"};
        CommonTabLayout tabs = page.findViewById(R.id.tablayout);
        for (int i = 1; i < byTab.length; i++) {
            tapTab(tabs, i);
            String expected = byTab[i];
            waitUntil(() -> codes(ptr).toString().equals(expected));
        }

        // Two more orders: a pull on 全部 loads ten, the end of the list the eleventh.
        placeOrder(1, 1, OrderReceiptTypeEnum.自提, 0);
        placeOrder(1, 1, OrderReceiptTypeEnum.自提, 0);
        tapTab(tabs, 0);
        waitUntil(() -> codes(ptr).size() == 10);
        ListView list = ptr.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        settle();
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> codes(ptr).size() == 11);
        assertEquals("SO0008", codes(ptr).get(10));

        // 我的 → 待收货 opens MyOrderActivity on that tab.
        tapTab(mainTabs, 3);
        waitUntil(() -> main.findViewById(R.id.tab_order) != null);
        tapTab(main.findViewById(R.id.tab_order), 2);
        Intent opened = nextStarted();
        assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
        MyOrderActivity orders = launch(MyOrderActivity.class, opened);
        PullToRefreshListView list2 = orders.findViewById(R.id.ptr_list_order);
        waitUntil(() -> codes(list2).toString().equals("[SO0013, SO0003]"));
    }

    @Test
    public void payAPendingOrderWithFruitCoin() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        tapTab(page.findViewById(R.id.tablayout), 1);
        waitUntil(() -> codes(ptr).toString().equals("[SO0005]"));
        row(ptr, 0).findViewById(R.id.btn_payment).performClick();
        View pay = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> pay.findViewById(R.id.id_btn_goto_pay).isEnabled());
        // Goods 70, the period's freight 40 less the best freight coupon (15); fruit coin pays it all.
        waitUntil(() -> text(pay, R.id.txt_total_price).equals("￥95.00"));
        assertEquals("￥25.00 95.0果币 使用了一张15元运费券", text(pay, R.id.id_tv_freight) + " " + text(pay, R.id.tv_f_bit)
                + " " + text(pay, R.id.id_tv_coupon_content));
        pay.findViewById(R.id.id_btn_goto_pay).performClick();
        View pwd = openedPopup(FBitPwdSettingPop.class);
        ((TextView) pwd.findViewById(R.id.layout_pwd)).setText(PAY_PASSWORD);
        waitUntil(() -> !pwd.findViewById(R.id.layout_pwd).isEnabled());
        pwd.findViewById(R.id.btn_goto).performClick();
        Intent result = waitStarted(PaymentStatusActivity.class);
        assertTrue(result.getBooleanExtra("isSuccess", false));
        PaymentStatusActivity status = launch(PaymentStatusActivity.class, result);
        assertEquals("支付成功", text(status.getWindow().getDecorView(), R.id.tv_status));
        status.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> codes(ptr).isEmpty());
    }

    private View orderTab(MainActivity main) {
        tapTab(main.findViewById(R.id.tablayout), 2);
        waitUntil(() -> main.getFragments(2).getView() != null);
        return main.getFragments(2).getView();
    }

    /** Places an order as the user did earlier (the app's own client); returns its pay code. */
    private String placeOrder(int productId, int count, OrderReceiptTypeEnum receiptType, int receiptId) {
        CommitOrderItemModel item = new CommitOrderItemModel();
        item.setId(productId);
        item.setCount(count);
        item.setReceiptType(receiptType);
        item.setOrderType(OrderTypeEnum.普通订单);
        CommitOrderModel model = new CommitOrderModel();
        model.setReceiptType(receiptType);
        model.setReceiptId(receiptId);
        model.setItems(Collections.singletonList(item));
        final String[] payCode = new String[1];
        app.getActionClient().getOrderAction().commitOrder(model, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                payCode[0] = data;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                throw new AssertionError(errorEvent + " " + message);
            }
        });
        waitUntil(() -> payCode[0] != null);
        return payCode[0];
    }

    private View row(PullToRefreshListView ptr, int index) {
        ListView list = ptr.getRefreshableView();
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The content of the popup window of this class the app shows next. */
    private View openedPopup(Class<?> type) {
        waitUntil(() -> type.isInstance(shadowOf(app).getLatestPopupWindow()) && shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private Intent waitStarted(Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i = nextStarted();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static void tapTab(CommonTabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    private static List<String> codes(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SaOrderListModel) {
                out.add(((SaOrderListModel) item).getCode());
            }
        }
        return out;
    }
}
