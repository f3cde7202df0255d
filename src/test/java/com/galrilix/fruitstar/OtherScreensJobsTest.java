package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galrilix.fruitstar.activity.DepositRefundApplyActivity;
import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.ModifyPersonNameActivity;
import com.galrilix.fruitstar.activity.MyOrderSearchTimeChoiceActivity;
import com.galrilix.fruitstar.activity.OrderConfirmActivity;
import com.galrilix.fruitstar.activity.PageListActivity;
import com.galrilix.fruitstar.activity.PreOrderProductInfoActivity;
import com.galrilix.fruitstar.activity.PreOrderProductListActivity;
import com.galrilix.fruitstar.activity.SearchSmallActivity;
import com.galrilix.fruitstar.activity.SettingOutCodeActivity;
import com.galrilix.fruitstar.activity.ShopListActivity;
import com.galrilix.fruitstar.activity.SpecialProductListActivity;
import com.galrilix.fruitstar.fragment.HomeFragment1;
import com.galrilix.fruitstar.fragment.HomeFragment2;
import com.galrilix.fruitstar.fragment.HomeGoodFragment;
import com.galrilix.fruitstar.fragment.HomeV2Fragment;
import com.galrilix.fruitstar.fragment.OrdersFragment;
import com.galrilix.fruitstar.fragment.PreOrdersFragment;
import com.galrilix.fruitstar.fragment.ProductClassFragment;
import com.galrilix.fruitstar.fragment.ShoppingCartFragment;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.fruitstar.view.PersionInfoNotifyPopupWindow;
import com.galrilix.fruitstar.widget.PageListView;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.PerInfoRtModel;
import com.galrilix.model.RegisterModel;
import com.galrilix.model.SaOrderPageModel;
import com.galrilix.model.SaRefundDetailModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

public class OtherScreensJobsTest extends JobTestBase {

    @Test
    public void generateAndDissolveMemberExitSlips() {
        login(PHONE, PASSWORD);
        SettingOutCodeActivity slips = launch(SettingOutCodeActivity.class);
        View screen = slips.getWindow().getDecorView();
        ListView free = list(slips, R.id.list_product);
        waitUntil(() -> items(free) == 3);
        // A shop divider, the order's shop and its product: SO0007, picked up by the buyer and not yet shipped.
        assertEquals("鲜果坊 烟台红富士苹果 80# x1", rowText(free, 1, R.id.txt_shop_name) + " "
                + rowText(free, 2, R.id.txt_product_name) + " " + rowText(free, 2, R.id.txt_product_numb));

        item(free, 1).findViewById(R.id.llayout_chk).performClick();
        slips.findViewById(R.id.id_btn_ok).performClick();
        // The new slip opens on the 出门单 tab with its code and its orders; the order leaves the first list.
        TabLayout tabs = slips.findViewById(R.id.tablayout);
        waitUntil(() -> screen.findViewById(R.id.id_tv_outcode) != null && text(screen, R.id.id_tv_outcode).startsWith("打印码：FSGO:GO"));
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("1张", text(screen, R.id.id_tv_code_numb));
        ListView orders = slips.findViewById(R.id.id_listview);
        waitUntil(() -> orders.getAdapter().getCount() == 2);
        assertEquals("鲜果坊 烟台红富士苹果 80#", rowText(orders, 0, R.id.txt_shop_name) + " " + rowText(orders, 1, R.id.txt_product_name));
        waitUntil(() -> items(free) == 0);

        slips.findViewById(R.id.id_btn_dissolution).performClick();
        View none = ((View) slips.findViewById(R.id.id_scrollview).getParent()).findViewById(R.id.id_ll_rank_empty);
        waitUntil(() -> items(free) == 3 && none.getVisibility() == View.VISIBLE);
        assertEquals("解散成功", ShadowToast.getTextOfLatestToast());

        // The printed slips: GO0001 with SO0008.
        tabs.getTabAt(1).select();
        waitUntil(() -> slips.findViewById(R.id.ptr_list_order) != null);
        ListView printed = list(slips, R.id.ptr_list_order);
        waitUntil(() -> items(printed) == 4);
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
            String payCode = call(l -> app.getActionClient().getOrderAction().commitOrder(order, l));
            String paid = call(l -> app.getActionClient().getFreightAction()
                    .getPayRequestParams(payCode, OrderPayTypeEnum.果币, 0, 3.5, "", l));
            assertEquals("ok", paid);
        }
        SettingOutCodeActivity slips = launch(SettingOutCodeActivity.class);
        PullToRefreshListView free = slips.findViewById(R.id.list_product);
        waitUntil(() -> items(free.getRefreshableView()) == 30);
        scrollToEnd(free);
        waitUntil(() -> items(free.getRefreshableView()) == 33);
        // Past the last page nothing is added twice.
        scrollToEnd(free);
        settle();
        assertEquals(33, items(free.getRefreshableView()));

        // Generating with no order ticked is refused by the server and leaves the lists as they are.
        slips.findViewById(R.id.id_btn_ok).performClick();
        waitUntil(() -> "请选择订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TabLayout) slips.findViewById(R.id.tablayout)).getSelectedTabPosition());

        // The printed list has one page: scrolling to its end adds nothing.
        ((TabLayout) slips.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitUntil(() -> slips.findViewById(R.id.ptr_list_order) != null);
        PullToRefreshListView printed = slips.findViewById(R.id.ptr_list_order);
        waitUntil(() -> items(printed.getRefreshableView()) == 4);
        scrollToEnd(printed);
        settle();
        assertEquals(4, items(printed.getRefreshableView()));
    }

    @Test
    public void browseThePreOrderCatalogue() {
        PreOrderProductListActivity catalogue = launch(PreOrderProductListActivity.class);
        PullToRefreshListView ptr = catalogue.findViewById(R.id.ptr_list_product);
        ListView products = ptr.getRefreshableView();
        waitUntil(() -> items(products) == 1);
        View row = item(products, 0);
        assertEquals("预售·阿克苏冰糖心苹果 可订490箱 已订10箱 75.0,70.0", text(row, R.id.txt_product_name) + " 可订"
                + text(row, R.id.txt_product_can_preorder_count) + " 已订" + text(row, R.id.txt_product_preorder_count) + " "
                + text(row, R.id.txt_product_price));
        // The next page is empty: the list keeps what it shows.
        scrollToEnd(ptr);
        settle();
        assertEquals(1, items(products));

        products.performItemClick(row, products.getHeaderViewsCount(), 0);
        Intent opened = nextStarted();
        assertEquals(PreOrderProductInfoActivity.class.getName(), opened.getComponent().getClassName());
        PreOrderProductInfoActivity info = launch(PreOrderProductInfoActivity.class, opened);
        View screen = info.getWindow().getDecorView();
        waitUntil(() -> "预售·阿克苏冰糖心苹果".equals(text(screen, R.id.txt_product_name)));
        assertEquals("1-49箱 75.00元/箱 490箱", text(screen, R.id.txt_product_price1) + " " + text(screen, R.id.txt_product_can_preorder_count));
    }

    @Test
    public void applyForADepositRefund() {
        login(PHONE, PASSWORD);
        DepositRefundApplyActivity apply = openDepositRefund(110);
        View screen = apply.getWindow().getDecorView();
        waitUntil(() -> "SO0009".equals(text(screen, R.id.txt_order_code)) && !text(screen, R.id.txt_refund_reason).isEmpty());
        assertEquals("预售·阿克苏冰糖心苹果 ￥750.00 ￥150.00", text(screen, R.id.txt_product_name) + " "
                + text(screen, R.id.txt_order_price) + " " + text(screen, R.id.txt_deposit_money));
        // Before the goods arrive, the buyer withdraws: the damages are kept back from the deposit.
        assertEquals("因买家原因退款 ￥15.00 ￥135.00", text(screen, R.id.txt_refund_reason) + " "
                + text(screen, R.id.txt_damage_money) + " " + text(screen, R.id.txt_actual_money));
        assertEquals(View.GONE, apply.findViewById(R.id.llayout_compensation_money).getVisibility());
        ((EditText) apply.findViewById(R.id.edt_buyer_phone)).setText("13800000001");
        ((EditText) apply.findViewById(R.id.edt_refund_remark)).setText("计划有变");
        apply.findViewById(R.id.btn_refund_apply).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        SaRefundDetailModel refund = call(l -> app.getActionClient().getOrderAction().findRefund(110, l));
        assertEquals("退订金 退款中 135.0", refund.getTypeDesc() + " " + refund.getStatusDesc() + " " + refund.getRefundMoney());
    }

    @Test
    public void aDepositRefundIsForAPaidPreOrderAndOnlyOnce() {
        login(PHONE, PASSWORD);
        DepositRefundApplyActivity first = openDepositRefund(110);
        first.findViewById(R.id.btn_refund_apply).performClick();
        waitUntil(first::isFinishing);
        // A second application for the same deposit is refused; the screen stays open.
        DepositRefundApplyActivity again = openDepositRefund(110);
        again.findViewById(R.id.btn_refund_apply).performClick();
        waitUntil(() -> "已申请退订金".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // An ordinary order's item has no deposit to refund.
        openDepositRefund(108);
        waitUntil(() -> "该订单不能退订金".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOtherVersionScreensOpenAndWorkWithTheServer() throws Exception {
        login(PHONE, PASSWORD);
        // ShopListActivity: the shops whose names hold the word; a row opens its shop.
        ShopListActivity shops = launch(ShopListActivity.class, new Intent(app, ShopListActivity.class).putExtra("keyword", "果"));
        ListView shopRows = list(shops, R.id.ptr_list_shop);
        waitUntil(() -> items(shopRows) == 3);
        shopRows.performItemClick(item(shopRows, 1), shopRows.getHeaderViewsCount() + 1, 0);
        assertEquals("南方果业 2", rowText(shopRows, 1, R.id.txt_shop_name) + " " + nextStarted().getIntExtra("shopId", 0));

        // PageListActivity ("预购"): the market notices, between its pull header and paging footer.
        ListView notices = launch(PageListActivity.class).findViewById(R.id.lst_preorder);
        waitUntil(() -> notices.getAdapter().getCount() == notices.getHeaderViewsCount() + 3);
        assertEquals("市场春节休市通知", rowText(notices, 0, R.id.id_title));

        // ModifyPersonNameActivity: the new member name is saved on the server.
        ModifyPersonNameActivity name = launch(ModifyPersonNameActivity.class,
                new Intent(app, ModifyPersonNameActivity.class).putExtra("name", "张三鲜果"));
        ((EditText) name.findViewById(R.id.id_edt_name)).setText("张三果行");
        name.findViewById(R.id.btn_keep).performClick();
        waitUntil(name::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        PerInfoRtModel me = call(l -> app.getActionClient().getPersonInfoAction().getPerInfoRt(l));
        assertEquals("张三果行", me.getName());

        // SearchSmallActivity: a small type, or a word, opens the product list.
        SearchSmallActivity types = launch(SearchSmallActivity.class);
        GridView small = types.findViewById(R.id.gridview_smalltype);
        waitUntil(() -> small.getAdapter().getCount() == 2);
        small.performItemClick(small.getAdapter().getView(1, null, small), 1, 1);
        assertEquals("1002", nextStarted().getStringExtra("code"));
        EditText word = types.findViewById(R.id.edt_keyword);
        word.setText("香蕉");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("香蕉", nextStarted().getStringExtra("keyword"));

        // MyOrderSearchTimeChoiceActivity: both ends of the range start today; 取消 closes it.
        MyOrderSearchTimeChoiceActivity range = launch(MyOrderSearchTimeChoiceActivity.class);
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年M月d日"));
        assertEquals(today + " " + today, text(range.getWindow().getDecorView(), R.id.tv_time_start) + " "
                + text(range.getWindow().getDecorView(), R.id.tv_time_end));
        range.findViewById(R.id.tv_cancel).performClick();
        assertTrue(range.isFinishing());

        // OrdersFragment: the ordinary orders; 待付款 keeps those to pay.
        Host orders = host(new OrdersFragment());
        ListView orderRows = list(orders, R.id.ptr_list_order);
        waitUntil(() -> items(orderRows) == 9);
        settle(); // the first page loads twice: both answers land before 待付款 is chosen
        orders.findViewById(R.id.txt_header_wait_buyer_pay).performClick();
        waitUntil(() -> items(orderRows) == 1);
        assertEquals("待付款 平和琯溪蜜柚（散装） 20", rowText(orderRows, 0, R.id.txt_order_status) + " "
                + rowText(orderRows, 0, R.id.txt_product_name) + " " + rowText(orderRows, 0, R.id.txt_total_count));

        // PreOrdersFragment: the pre-order awaiting its balance, with its deposit.
        Host preOrders = host(new PreOrdersFragment());
        ListView preRows = list(preOrders, R.id.ptr_list_order);
        waitUntil(() -> items(preRows) == 1);
        assertEquals("待付尾款 (定金￥150.0)", rowText(preRows, 0, R.id.txt_order_status) + " " + rowText(preRows, 0, R.id.txt_deposit_money));
        // Its balance opens the pay popup, ready to pay.
        item(preRows, 0).findViewById(R.id.btn_pay_retain).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof PaymentPopupWindow
                && shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_btn_goto_pay).isEnabled());
        shadowOf(app).getLatestPopupWindow().dismiss();

        // ProductClassFragment: big type, small type, grade; a grade opens the product list.
        Host classes = host(new ProductClassFragment());
        ListView smallTypes = classes.findViewById(R.id.list_small_type);
        ListView grades = classes.findViewById(R.id.list_special_type);
        // First the big type's grades (全部, 苹果's two, 梨's one), then 苹果's.
        waitUntil(() -> smallTypes.getAdapter().getCount() == 3 && grades.getAdapter().getCount() == 4);
        smallTypes.performItemClick(item(smallTypes, 1), 1, 1);
        waitUntil(() -> grades.getAdapter().getCount() == 3);
        grades.performItemClick(item(grades, 1), 1, 1);
        Intent products = nextStarted();
        assertEquals("1001 100101", products.getStringExtra("code") + " " + products.getStringExtra("specialCode"));

        // HomeGoodFragment: the special offers; 更多 opens their list.
        Host good = host(new HomeGoodFragment());
        waitUntil(() -> good.findViewById(R.id.id_tv_product_name) != null);
        assertEquals("海南香蕉", text(good.getWindow().getDecorView(), R.id.id_tv_product_name));
        good.findViewById(R.id.id_view_top).performClick();
        assertEquals(SpecialProductListActivity.class.getName(), nextStarted().getComponent().getClassName());

        // ShoppingCartFragment → OrderConfirmActivity: tick a shop, check out, place the order and get the pay popup.
        Host cart = host(new ShoppingCartFragment());
        ListView cartRows = cart.findViewById(R.id.list_product);
        waitUntil(() -> cartRows.getAdapter().getCount() == 5);
        item(cartRows, 0).findViewById(R.id.llayout_chk).performClick();
        assertEquals("120.00 1", text(cart.getWindow().getDecorView(), R.id.txt_total) + " "
                + text(cart.getWindow().getDecorView(), R.id.txt_product_count));
        cart.findViewById(R.id.rlayout_balance).performClick();
        OrderConfirmActivity confirm = launch(OrderConfirmActivity.class, nextStarted());
        View screen = confirm.getWindow().getDecorView();
        // Home delivery in the city: ¥20 for the day's boxes, less the ¥15 freight coupon.
        waitUntil(() -> "￥5.00".equals(text(screen, R.id.txt_freight)));
        assertEquals("浙江省杭州市西湖区文三路100号 125.00", text(screen, R.id.txt_shipping_address) + " " + text(screen, R.id.txt_total_price));
        confirm.findViewById(R.id.rlayout_submit).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof PaymentPopupWindow && shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        SaOrderPageModel toPay = call(l -> app.getActionClient().getOrderAction().findRtOrder(0, OrderTypeEnum.普通订单, OrderStatusEnum.待支付, l));
        assertEquals("南方果业 2", toPay.getModels().get(0).getShopName() + " " + toPay.getModels().size());

        // HomeV2Fragment: a layout prototype without data.
        assertEquals(View.VISIBLE, host(new HomeV2Fragment()).findViewById(R.id.search_bar).getVisibility());

        // HomeFragment2: the home page from the server, with the unread messages.
        Host home2 = host(new HomeFragment2());
        ListView homeRows = list(home2, R.id.ptr_list_product);
        waitUntil(() -> items(homeRows) > 0);
        assertEquals("烟台红富士苹果 80# 4", rowText(homeRows, 0, R.id.tv_product_name) + " "
                + text(home2.getWindow().getDecorView(), R.id.id_tv_bar_num));

        // HomeFragment1: its product lists reach it as MainActivity's first tab, where the old app had it.
        MainActivity main = launch(MainActivity.class);
        HomeFragment1 home1 = new HomeFragment1();
        Field tabs = MainActivity.class.getDeclaredField("fragments");
        tabs.setAccessible(true);
        Fragment[] fragments = (Fragment[]) tabs.get(main);
        main.getSupportFragmentManager().beginTransaction().hide(fragments[0]).add(R.id.tabcontent, home1).commitNow();
        fragments[0] = home1;
        waitUntil(() -> home1.getView().findViewById(R.id.lv_product) != null);
        ListView home1Rows = home1.getView().findViewById(R.id.lv_product);
        waitUntil(() -> home1Rows.getAdapter().getCount() == 6);
        assertEquals("烟台红富士苹果 80#", rowText(home1Rows, 0, R.id.tv_product_name));
    }

    @Test
    public void theNoticePageListLoadsItsLastNoticeAndKeepsARefreshThroughATap() {
        server.copyNotice(1, 4); // six notices: a page of five and one more
        PageListView notices = launch(PageListActivity.class).findViewById(R.id.lst_preorder);
        waitUntil(() -> notices(notices) == 5);
        // At rest at the end of the list: the last notice is fetched.
        int rows = notices.getAdapter().getCount();
        notices.onScroll(notices, 0, rows, rows);
        notices.onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> notices(notices) == 6);

        // Pulled past the threshold and let go: it refreshes, and a tap meanwhile leaves its header shown.
        View header = (View) notices.findViewById(R.id.txt_pagelistview_header).getParent();
        notices.onScrollStateChanged(notices, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}, {MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_UP, 100}}) {
            notices.onTouchEvent(MotionEvent.obtain(0, 0, touch[0], 0, touch[1], 0));
        }
        assertEquals(50, header.getPaddingTop());
        settle();
        assertTrue(header.getPaddingTop() < 0);
    }

    @Test
    public void homeFragment2AsksANewBuyerForTheProfileWhenTheAppIsUpToDate() {
        String phone = "13900000009";
        this.<Void>call(l -> app.getActionClient().getUserAction().sendPhoneCode(phone, l));
        RegisterModel account = new RegisterModel();
        account.setMobilePh(phone);
        account.setPhoneCode(server.lastSmsCode(phone));
        account.setPwd(PASSWORD);
        this.<Void>call(l -> app.getActionClient().getUserAction().register(account, l));
        login(phone, PASSWORD);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        host(new HomeFragment2());
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof PersionInfoNotifyPopupWindow);
    }

    // Helpers.

    /** The notices the paged list holds, without its header and footer. */
    private static int notices(PageListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** A bare screen of the app that hosts one fragment, as MainActivity hosts its tabs. */
    public static class Host extends FBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.id_flayout);
            setContentView(content);
        }
    }

    private Host host(Fragment fragment) {
        Host host = launch(Host.class);
        host.getSupportFragmentManager().beginTransaction().add(R.id.id_flayout, fragment).commitNow();
        return host;
    }

    private DepositRefundApplyActivity openDepositRefund(int orderItemId) {
        return launch(DepositRefundApplyActivity.class, new Intent(app, DepositRefundApplyActivity.class).putExtra("orderItemId", orderItemId));
    }

    private static ListView list(android.app.Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** A text of the adapter's own item i (counted after the header views). */
    private static String rowText(ListView list, int i, int id) {
        return text(item(list, i), id);
    }

    /** The list reports its last row shown and the scroll at rest, as after a fling to the end. */
    private static void scrollToEnd(PullToRefreshListView list) {
        int count = list.getRefreshableView().getAdapter().getCount();
        list.onScroll(list.getRefreshableView(), 0, count, count);
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
