package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.fruitstar.activity.SettingOutCodeActivity;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.Consumer;

public class OtherScreensJobsTest extends JobTestBase {

    @Test
    public void generatePrintAndDissolveMemberExitSlips() {
        login(PHONE, PASSWORD);
        SettingOutCodeActivity slips = launch(SettingOutCodeActivity.class);
        View screen = slips.getWindow().getDecorView();
        ListView free = list(slips, R.id.list_product);
        waitUntil(() -> free.getAdapter().getCount() == 3);
        // A shop divider, the order's shop and its product: SO0007, picked up by the buyer and not yet shipped.
        assertEquals("鲜果坊 烟台红富士苹果 80# x1", rowText(free, 1, R.id.txt_shop_name) + " "
                + rowText(free, 2, R.id.txt_product_name) + " " + rowText(free, 2, R.id.txt_product_numb));

        row(free, 1).findViewById(R.id.llayout_chk).performClick();
        slips.findViewById(R.id.id_btn_ok).performClick();
        // The new slip opens on the 出门单 tab with its code and its orders; the order leaves the first list.
        TabLayout tabs = slips.findViewById(R.id.tablayout);
        waitUntil(() -> screen.findViewById(R.id.id_tv_outcode) != null && text(screen, R.id.id_tv_outcode).startsWith("打印码：FSGO:GO"));
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("1张", text(screen, R.id.id_tv_code_numb));
        ListView orders = slips.findViewById(R.id.id_listview);
        waitUntil(() -> orders.getAdapter().getCount() == 2);
        assertEquals("鲜果坊 烟台红富士苹果 80#", rowText(orders, 0, R.id.txt_shop_name) + " " + rowText(orders, 1, R.id.txt_product_name));
        waitUntil(() -> free.getAdapter().getCount() == 0);

        slips.findViewById(R.id.id_btn_dissolution).performClick();
        View none = ((View) slips.findViewById(R.id.id_scrollview).getParent()).findViewById(R.id.id_ll_rank_empty);
        waitUntil(() -> free.getAdapter().getCount() == 3 && none.getVisibility() == View.VISIBLE);
        assertEquals("解散成功", ShadowToast.getTextOfLatestToast());

        // The printed slips: GO0001 with SO0008.
        tabs.getTabAt(1).select();
        waitUntil(() -> slips.findViewById(R.id.ptr_list_order) != null);
        ListView printed = list(slips, R.id.ptr_list_order);
        waitUntil(() -> printed.getAdapter().getCount() == 4);
        assertEquals("出门单：GO0001 南方果业 洛川嘎啦苹果 x2", rowText(printed, 1, R.id.id_tv_code_numb) + " "
                + rowText(printed, 2, R.id.txt_shop_name) + " " + rowText(printed, 3, R.id.txt_product_name) + " "
                + rowText(printed, 3, R.id.txt_product_numb));
    }

    @Test
    public void exitSlipListsPageAndASlipNeedsAnOrder() {
        login(PHONE, PASSWORD);
        // Ten more orders to pick up (paid with fruit coin), so the orders without a slip fill two pages.
        for (int i = 0; i < 10; i++) {
            CommitOrderItemModel item = new CommitOrderItemModel();
            item.setId(6);
            item.setCount(1);
            item.setReceiptType(OrderReceiptTypeEnum.自提);
            CommitOrderModel order = new CommitOrderModel();
            order.setReceiptType(OrderReceiptTypeEnum.自提);
            order.setItems(Collections.singletonList(item));
            String payCode = fetch(l -> app.getActionClient().getOrderAction().commitOrder(order, l));
            String paid = fetch(l -> app.getActionClient().getFreightAction()
                    .getPayRequestParams(payCode, OrderPayTypeEnum.果币, 0, 3.5, "", l));
            assertEquals("ok", paid);
        }
        SettingOutCodeActivity slips = launch(SettingOutCodeActivity.class);
        PullToRefreshListView free = slips.findViewById(R.id.list_product);
        waitUntil(() -> free.getRefreshableView().getAdapter().getCount() == 30);
        scrollToEnd(free);
        waitUntil(() -> free.getRefreshableView().getAdapter().getCount() == 33);
        // Past the last page nothing is added twice.
        scrollToEnd(free);
        settle();
        assertEquals(33, free.getRefreshableView().getAdapter().getCount());

        // Generating with no order ticked is refused by the server and leaves the lists as they are.
        slips.findViewById(R.id.id_btn_ok).performClick();
        waitUntil(() -> "请选择订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TabLayout) slips.findViewById(R.id.tablayout)).getSelectedTabPosition());

        // The printed list has one page: scrolling to its end adds nothing.
        ((TabLayout) slips.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitUntil(() -> slips.findViewById(R.id.ptr_list_order) != null);
        PullToRefreshListView printed = slips.findViewById(R.id.ptr_list_order);
        waitUntil(() -> printed.getRefreshableView().getAdapter().getCount() == 4);
        scrollToEnd(printed);
        settle();
        assertEquals(4, printed.getRefreshableView().getAdapter().getCount());
    }

    // Helpers.

    private static ListView list(android.app.Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static View row(ListView list, int position) {
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** The list reports its last row shown and the scroll at rest, as after a fling to the end. */
    private static void scrollToEnd(PullToRefreshListView list) {
        int count = list.getRefreshableView().getAdapter().getCount();
        list.onScroll(list.getRefreshableView(), 0, count, count);
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Calls the server through the app's client and waits for the answer. */
    private <T> T fetch(Consumer<ActionCallbackListener<T>> call) {
        Object[] result = new Object[1];
        call.accept(new ActionCallbackListener<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                throw new AssertionError(errorEvent + " " + message);
            }
        });
        waitUntil(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        T data = (T) result[0];
        return data;
    }
}
