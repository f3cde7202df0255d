/*
 * Drives the order screens through Robolectric: the order tab's status lists and paging, single
 * and merged payment popups, stock and price changes at pay time, cancelling, confirming receipt,
 * search, details, tracking, pre-order items and contact. Tests add orders and pay them outside
 * the UI through the app's own action client (placeOrder, payElsewhere), then act on list rows
 * found by index or by a predicate over their SaOrderListModel. openedPopup and waitStarted wait
 * for the next popup or started activity of a class, and shownPopup carries the last popup
 * returned so a wait does not accept the same window twice. Amounts in the assertions follow from
 * the seeded orders, freight periods and coupons, so the order in which a test places and pays
 * orders matters.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.fruitstar.activity.ContactActivity;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.MyOrderActivity;
import com.galrilix.fruitstar.activity.MyOrderSearchActivity;
import com.galrilix.fruitstar.activity.MyOrderSearchResultActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.OrderTrackingActivity;
import com.galrilix.fruitstar.activity.PaymentStatusActivity;
import com.galrilix.fruitstar.activity.PreOrderProductInfoActivity;
import com.galrilix.fruitstar.view.FBitPwdSettingPop;
import com.galrilix.fruitstar.view.FreightPromptOrderConfirmPopupWindow;
import com.galrilix.fruitstar.view.MyOrderSearchTimeChoicePopupWindow;
import com.galrilix.fruitstar.view.ProductGoodStockCountPopupWindow;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.fruitstar.view.PreOrderShoppingCartPopupWindow;
import com.galrilix.model.AppSyncInfo;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taro.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The order jobs. A list screen loads each page twice (its setRefreshing calls the
 * refresh listener, which loads as well), so the tests let both loads land (settle) before using rows.
 */
public class OrderJobsTest extends JobTestBase {

    /**
     * The popup window the last openedPopup call returned; openedPopup waits for a window other
     * than this one, and a test clears it to null when a later popup may be the same object.
     */
    private PopupWindow shownPopup;

    @Test
    public void myOrdersByStatusPagedWithTheFreightHeader() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        CommonTabLayout mainTabs = main.findViewById(R.id.tablayout);
        // orderTab returns the order tab's page view, with its 全部 list already loaded.
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        // The seeded account holds nine orders across all statuses.
        waitUntil(() -> codes(ptr).size() == 9);
        settle();
        // The expected codes follow the server's order, not code order.
        assertEquals("[SO0007, SO0005, SO0013, SO0004, SO0003, SO0002, SO0006, SO0001, SO0008]", codes(ptr).toString());
        assertEquals("购买箱数：0箱", text(page, R.id.id_tv_buy_count));
        assertEquals("实际支付运费：￥0.00", text(page, R.id.id_tv_actual_freight));
        ListView list = ptr.getRefreshableView();
        // The list's last header (after the library's loading frame) is the screen's freight header.
        list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).performClick();
        View rules = openedPopup(FreightPromptOrderConfirmPopupWindow.class);
        // The rules text is filled in after the popup opens, so the test waits for it.
        waitUntil(() -> text(rules, R.id.id_tv_freight_detailed).equals("商品数量：1-10箱 20.0元\n商品数量：11-30箱 40.0元\n商品数量：31箱及以上 60.0元"));

        // Index 0 is left empty because the loop starts at tab 1; 全部 was checked above.
        String[] byTab = {"", "[SO0005]", "[SO0007, SO0004]", "[SO0013, SO0003]", "[SO0013, SO0002]"};
        CommonTabLayout tabs = page.findViewById(R.id.tablayout);
        for (int i = 1; i < byTab.length; i++) {
            tapTab(tabs, i);
            // Copied into a final local so the lambda can read it.
            String expected = byTab[i];
            waitUntil(() -> codes(ptr).toString().equals(expected));
            settle();
        }

        // Two more orders: a pull on 全部 loads ten, the end of the list the eleventh.
        placeOrder(1, 1, OrderReceiptTypeEnum.自提, 0);
        placeOrder(1, 1, OrderReceiptTypeEnum.自提, 0);
        tapTab(tabs, 0);
        waitUntil(() -> codes(ptr).size() == 10);
        settle();
        // Selecting the last row and then reporting an idle scroll asks the list for the next
        // page.
        list.setSelection(list.getCount() - 1);
        settle();
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil(() -> codes(ptr).size() == 11);
        settle();
        // The oldest seeded order, SO0008, moves onto the second page.
        assertEquals("SO0008", codes(ptr).get(10));

        // 我的 → 待收货 opens MyOrderActivity on that tab.
        tapTab(mainTabs, 3);
        waitUntil(() -> main.findViewById(R.id.tab_order) != null);
        tapTab(main.findViewById(R.id.tab_order), 2);
        Intent opened = nextStarted();
        assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
        MyOrderActivity orders = launch(MyOrderActivity.class, opened);
        PullToRefreshListView list2 = orders.findViewById(R.id.ptr_list_order);
        // The opened screen lists the same two orders as the order tab's 待收货 tab above.
        waitUntil(() -> codes(list2).toString().equals("[SO0013, SO0003]"));
    }

    @Test
    public void payTwoPendingOrdersMergedWithFruitCoin() {
        login(PHONE, PASSWORD);
        // A delivered order of product 1 to address 1 joins SO0005, so the 待付款 tab holds two.
        placeOrder(1, 1, OrderReceiptTypeEnum.送货上门, 1);
        View page = pendingTab(2);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        // Ticking two rows shows the merge bar.
        row(ptr, 0).findViewById(R.id.checkbox).performClick();
        row(ptr, 1).findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_merge).getVisibility());
        // Opening one of them alone and backing out leaves the merge whole.
        row(ptr, 0).findViewById(R.id.btn_payment).performClick();
        openedPopup(PaymentPopupWindow.class);
        // Dismissing the recorded popup also lets the next openedPopup call tell the merge popup
        // apart from it.
        shownPopup.dismiss();
        page.findViewById(R.id.btn_merge_pay).performClick();
        View pay = openedPopup(PaymentPopupWindow.class);
        // Goods 85 + 70, the period's freight for 21 boxes (40) less the best freight coupon (15).
        waitUntil(() -> text(pay, R.id.txt_total_price).equals("￥180.00"));
        assertEquals("￥25.00 180.0果币 使用了一张15元运费券", text(pay, R.id.id_tv_freight) + " " + text(pay, R.id.tv_f_bit)
                + " " + text(pay, R.id.id_tv_coupon_content));
        // The whole 180 goes on fruit coin, which is above the password threshold.
        payWithPassword(pay);
        Intent result = waitStarted(PaymentStatusActivity.class);
        // The default of false means this passes only when the extra is present and true.
        assertTrue(result.getBooleanExtra("isSuccess", false));
        PaymentStatusActivity status = launch(PaymentStatusActivity.class, result);
        assertEquals("支付成功", text(status.getWindow().getDecorView(), R.id.tv_status));
        status.findViewById(R.id.btn_ok).performClick();
        // After the result screen's OK both orders leave the pending list.
        waitUntil(() -> codes(ptr).isEmpty());
        settle();
        tapTab(page.findViewById(R.id.tablayout), 2);
        // The 待发货 tab now holds the two seeded orders plus the two just paid.
        waitUntil(() -> codes(ptr).size() == 4 && codes(ptr).contains("SO0005"));
    }

    @Test
    public void withoutAFreightCouponThePayPopupChargesTheWholeFreight() {
        // The second account holds no freight coupon.
        login("13800000002", PASSWORD);
        placeOrder(1, 1, OrderReceiptTypeEnum.送货上门, 3);
        View page = pendingTab(1);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        row(ptr, 0).findViewById(R.id.btn_payment).performClick();
        View pay = openedPopup(PaymentPopupWindow.class);
        // The pay button turns enabled once the popup has its amounts, so it is used as the loaded
        // signal.
        waitUntil(() -> pay.findViewById(R.id.id_btn_goto_pay).isEnabled());
        // Goods 85 and the whole 20元 freight.
        assertEquals("￥105.00 ￥20.00 没有使用优惠券", text(pay, R.id.txt_total_price) + " " + text(pay, R.id.id_tv_freight)
                + " " + text(pay, R.id.id_tv_coupon_content));
    }

    @Test
    public void theOtherPayWaysLeaveTheOrderUnpaid() {
        login(PHONE, PASSWORD);
        // Two more pending orders beside SO0005: one of product 7 for self pickup and three boxes
        // of product 2 delivered to address 1.
        placeOrder(7, 1, OrderReceiptTypeEnum.自提, 0);
        placeOrder(2, 3, OrderReceiptTypeEnum.送货上门, 1);
        View page = pendingTab(3);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);

        // Alipay: its stand-in answers unpaid, and the result page says so.
        row(ptr, m -> m.getCode().equals("SO0005")).findViewById(R.id.btn_payment).performClick();
        View pay = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> text(pay, R.id.txt_total_price).equals("￥95.00"));
        pay.findViewById(R.id.llayout_payment_alipay).performClick();
        // 95.00 from the total above is also the amount shown on the alipay row.
        assertEquals("需支付95.00元", text(pay, R.id.tv_alipay));
        pay.findViewById(R.id.id_btn_goto_pay).performClick();
        // The default of true means this passes only when the extra is present and false.
        assertFalse(waitStarted(PaymentStatusActivity.class).getBooleanExtra("isSuccess", true));

        // ABC bank: the bank app is not on the device.
        pay.findViewById(R.id.llayout_payment_long).performClick();
        assertEquals("需支付95.00元", text(pay, R.id.tv_nong));
        pay.findViewById(R.id.id_btn_goto_pay).performClick();
        waitDialog("您尚未下载农行掌银或农行掌银版本过低，请先去应用市场下载或升级");

        // A HzBank shop pays only through WeChat, and WeChat is not on the device.
        row(ptr, m -> m.getShopName().equals("惠民果行")).findViewById(R.id.btn_payment).performClick();
        View hzPay = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> hzPay.findViewById(R.id.id_btn_goto_pay).isEnabled());
        assertEquals(View.GONE, hzPay.findViewById(R.id.llayout_payment_f_bit).getVisibility());
        assertTrue(((CheckBox) hzPay.findViewById(R.id.ckb_weixin)).isChecked());
        hzPay.findViewById(R.id.id_btn_goto_pay).performClick();
        // The toast is read straight after the click, with no wait.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Merged with 南方果业's order and the 15元 freight coupon: the fruit coins of each shop (110 and 30)
        // leave 135元 to Alipay, which answers unpaid.
        row(ptr, m -> m.getCode().equals("SO0005")).findViewById(R.id.checkbox).performClick();
        row(ptr, m -> m.getShopName().equals("南方果业")).findViewById(R.id.checkbox).performClick();
        page.findViewById(R.id.btn_merge_pay).performClick();
        View merged = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> text(merged, R.id.id_tv_coupon_content).equals("使用了一张15元运费券"));
        // 140 fruit coin (110 + 30) plus the 135 left on the alipay row makes 275 charged.
        assertEquals("140.0果币 还需支付135.00元", text(merged, R.id.tv_f_bit) + " " + text(merged, R.id.tv_alipay));
        payWithPassword(merged);
        assertFalse(waitStarted(PaymentStatusActivity.class).getBooleanExtra("isSuccess", true));

        // Nothing was paid.
        assertEquals(3, this.<SaOrderPageModel>call(l -> app.getActionClient().getOrderAction()
                .findRtOrder(0, OrderTypeEnum.普通订单, OrderStatusEnum.待支付, l)).getModels().size());
    }

    @Test
    public void onlyOrdersToOneAddressWithOneWayOfDeliveryAndNoHzBankShopMerge() {
        login(PHONE, PASSWORD);
        // Three added orders give four pending: two self-pickup orders and one delivered to
        // address 1.
        placeOrder(7, 1, OrderReceiptTypeEnum.自提, 0);
        placeOrder(1, 1, OrderReceiptTypeEnum.自提, 0);
        placeOrder(5, 1, OrderReceiptTypeEnum.送货上门, 1);
        View page = pendingTab(4);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        // SO0005 is ticked first; each later box is checked against it.
        row(ptr, m -> m.getCode().equals("SO0005")).findViewById(R.id.checkbox).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_merge).getVisibility());

        String[] refusals = {"不支持合并付款，请单个店铺结算", "不同订单类型和地址不可以合并支付！", "不同物流不可以合并支付！"};
        // Each predicate picks the first row with one conflict: a shop paying through HzBank, no
        // receipt address outside such a shop, and isInner false; the refusal at the same index
        // must follow.
        List<Predicate<SaOrderListModel>> others = Arrays.asList(m -> m.isShopIsHzBankPay(), m -> m.getReceiptId() == 0 && !m.isShopIsHzBankPay(),
                m -> !m.isInner());
        for (int i = 0; i < refusals.length; i++) {
            CheckBox box = row(ptr, others.get(i)).findViewById(R.id.checkbox);
            box.performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            // A refused box is unticked again, so the merge stays at SO0005 alone.
            assertFalse(box.isChecked());
        }
        // The merge holds SO0005 alone: its code and count go to the payment.
        assertEquals(20, PaymentPopupWindow.ORDER_COUNT);
    }

    @Test
    public void aStockShortageAtPayOffersWhatIsLeft() {
        login(PHONE, PASSWORD);
        // Three boxes of product 4 stay pending while a one-box order of the same product is paid
        // elsewhere, leaving stock of two.
        placeOrder(4, 3, OrderReceiptTypeEnum.自提, 0);
        payElsewhere(placeOrder(4, 1, OrderReceiptTypeEnum.自提, 0));
        View page = pendingTab(2);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);

        // Cancel keeps the order and closes the payment; OK buys the two boxes left.
        View pay = null;
        // The first pass cancels the shortage prompt, the second accepts it; each pass opens a
        // fresh payment for the three-box order.
        for (int id : new int[]{R.id.id_btn_cancle, R.id.id_btn_ok}) {
            row(ptr, m -> m.getTotalCount() == 3).findViewById(R.id.btn_payment).performClick();
            pay = openedPopup(PaymentPopupWindow.class);
            // Copied into a final local for the lambda, as pay is reassigned in the loop.
            View shown = pay;
            // 135 for three boxes, 45 a box.
            waitUntil(() -> text(shown, R.id.txt_total_price).equals("￥135.00"));
            pay.findViewById(R.id.id_btn_goto_pay).performClick();
            View stock = openedPopup(ProductGoodStockCountPopupWindow.class);
            assertEquals("百色台农芒果  库存仅剩2", text(stock, R.id.id_tv_content));
            stock.findViewById(id).performClick();
            if (id == R.id.id_btn_cancle) {
                // Cancel closes the payment as well, so the wait checks that the latest popup is
                // no longer showing.
                waitUntil(() -> !shadowOf(app).getLatestPopupWindow().isShowing());
            }
            // Cleared so the next openedPopup call only requires a showing popup of the asked
            // class.
            shownPopup = null;
        }
        View capped = pay;
        // The accepted offer caps the order at two boxes: 2 × 45 = 90.
        waitUntil(() -> text(capped, R.id.txt_total_price).equals("￥90.00"));
        // The list picks up the capped order as a two-box order.
        waitUntil(() -> orders(ptr).stream().anyMatch(m -> m.getTotalCount() == 2));
    }

    @Test
    public void aChangedAmountAtPayIsAskedAbout() {
        login(PHONE, PASSWORD);
        // The returned pay code lets payElsewhere pay this order later without the UI.
        String other = placeOrder(1, 1, OrderReceiptTypeEnum.送货上门, 1);
        View page = pendingTab(2);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        row(ptr, m -> m.getCode().equals("SO0005")).findViewById(R.id.btn_payment).performClick();
        View pay = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> text(pay, R.id.txt_total_price).equals("￥95.00"));
        pay.findViewById(R.id.llayout_payment_alipay).performClick();

        // Meanwhile the other order to the same address is paid: the period's freight left drops by 20.
        payElsewhere(other);
        pay.findViewById(R.id.id_btn_goto_pay).performClick();
        // Accepting the changed price continues to the alipay row, which answers unpaid.
        waitDialog("卖家已修改价格为75.0元,是否继续支付").findViewById(R.id.core_alert_btn_pos).performClick();
        assertFalse(waitStarted(PaymentStatusActivity.class).getBooleanExtra("isSuccess", true));
    }

    @Test
    public void cancelAnOrderAndConfirmReceiptAfterTheirDialogs() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        tapTab(page.findViewById(R.id.tablayout), 1);
        waitUntil(() -> codes(ptr).toString().equals("[SO0005]"));
        settle();
        // Cancelling asks first; once confirmed the row shows 交易关闭 and no pay button.
        row(ptr, 0).findViewById(R.id.btn_cancel_order).performClick();
        waitDialog("您是否要取消订单？").findViewById(R.id.core_alert_btn_pos).performClick();
        waitUntil(() -> text(row(ptr, 0), R.id.txt_order_status).equals("交易关闭"));
        assertEquals(View.GONE, row(ptr, 0).findViewById(R.id.btn_payment).getVisibility());

        // Confirming receipt closes an open refund, and the dialog says so.
        tapTab(page.findViewById(R.id.tablayout), 3);
        waitUntil(() -> codes(ptr).toString().equals("[SO0013, SO0003]"));
        settle();
        // SO0013 holds an open refund and gets the refund warning; SO0003 gets the plain one.
        String[] messages = {"该订单中存在有退款记录的宝贝，确认收货将关闭退款。", "请确认已经收到货物！点击确定收货就归卖家了哦！"};
        for (int i = 0; i < 2; i++) {
            // Copied for the lambda, as i changes.
            int index = i;
            row(ptr, i).findViewById(R.id.btn_confirm_product).performClick();
            waitDialog(messages[i]).findViewById(R.id.core_alert_btn_pos).performClick();
            waitUntil(() -> text(row(ptr, index), R.id.txt_order_status).equals("交易成功"));
        }
        // Confirming SO0013 closed its item's refund.
        assertEquals("退款关闭", orders(ptr).get(0).getItems().get(0).getStatusDesc());
    }

    @Test
    public void searchMyOrdersByDateShopAndProduct() {
        login(PHONE, PASSWORD);
        MyOrderActivity orders = launch(MyOrderActivity.class);
        ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.title_bar)).getChildAt(2)).getChildAt(0).performClick();
        MyOrderSearchActivity search = launch(MyOrderSearchActivity.class, waitStarted(MyOrderSearchActivity.class));
        search.findViewById(R.id.ll_time_choice).performClick();
        View range = openedPopup(MyOrderSearchTimeChoicePopupWindow.class);

        // An end before the start is refused; then a year back to today.
        range.findViewById(R.id.tv_time_end).performClick();
        // One item earlier on the end picker puts the end before the start, which is refused.
        drag(range.findViewById(R.id.id_selector_one), -1);
        range.findViewById(R.id.tv_ok).performClick();
        assertEquals("开始时间应在结束时间之前", ShadowToast.getTextOfLatestToast());
        // One item later restores the end; then the start goes one item earlier, a year back.
        drag(range.findViewById(R.id.id_selector_one), 1);
        range.findViewById(R.id.tv_time_start).performClick();
        drag(range.findViewById(R.id.id_selector_one), -1);
        range.findViewById(R.id.tv_ok).performClick();
        LocalDate today = LocalDate.now();
        // Months and days are not zero-padded: month 3 and day 5 appear as .3.5.
        String start = today.minusYears(1).getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth();
        String end = today.getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth();
        assertEquals(start + " - " + end, text(search.getWindow().getDecorView(), R.id.tv_time));

        ((TextView) search.findViewById(R.id.edt_shop_word)).setText("鲜果坊");
        ((TextView) search.findViewById(R.id.edt_product_word)).setText("红富士");
        search.findViewById(R.id.btn_search).performClick();
        Intent opened = waitStarted(MyOrderSearchResultActivity.class);
        // The result screen receives the range's start as startTime.
        assertEquals(start, opened.getStringExtra("startTime"));
        MyOrderSearchResultActivity result = launch(MyOrderSearchResultActivity.class, opened);
        PullToRefreshListView ptr = result.findViewById(R.id.ptr_list_order);
        // Three orders match the shop word and product word within the year.
        waitUntil(() -> codes(ptr).toString().equals("[SO0007, SO0003, SO0001]"));
    }

    @Test
    public void orderDetailsShowTheOrderAndOfferWhatItsStateAllows() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        waitUntil(() -> codes(ptr).size() == 9);
        settle();
        // Clicking the order's item area opens its details.
        row(ptr, m -> m.getCode().equals("SO0003")).findViewById(R.id.llayout_order_item).performClick();
        OrderInfoActivity info = launch(OrderInfoActivity.class, waitStarted(OrderInfoActivity.class));
        View v = info.getWindow().getDecorView();
        waitUntil(() -> "SO0003".equals(text(v, R.id.txt_order_code)));
        // Several fields are joined into one string so a single assert checks them together.
        assertEquals("待收货 张三 13800000001 浙江省杭州市西湖区文三路100号 鲜果坊 1", text(v, R.id.txt_order_status) + " "
                + text(v, R.id.txt_shipping_user) + " " + text(v, R.id.txt_shipping_phone) + " " + text(v, R.id.txt_shipping_address)
                + " " + text(v, R.id.txt_shop_name) + " " + ((ListView) v.findViewById(R.id.list_product)).getAdapter().getCount());
        // In-city freight is paid by period: the goods money is shown without it, the freight apart.
        assertEquals("￥425.00 (不含运费) 运费总额：￥20.00 ￥445.00 PS0003 市内配送 王师傅", text(v, R.id.txt_total_money) + " "
                + text(v, R.id.tv_freight) + " " + text(v, R.id.id_tv_freight_prompt) + " " + text(v, R.id.txt_pay_money) + " "
                + text(v, R.id.txt_deliver_number) + " " + text(v, R.id.txt_deliver_channel) + " " + text(v, R.id.txt_shipping_car_user));
        // A 待收货 order offers confirming, tracking and service, but not paying or cancelling.
        int[] shown = {R.id.btn_confirm_product, R.id.btn_logistics_tracking, R.id.btn_customer_service};
        int[] hidden = {R.id.btn_payment, R.id.btn_cancel_order};
        for (int id : shown) {
            assertEquals(View.VISIBLE, v.findViewById(id).getVisibility());
        }
        for (int id : hidden) {
            assertEquals(View.GONE, v.findViewById(id).getVisibility());
        }

        // A pending order's details offer paying it.
        tapTab(page.findViewById(R.id.tablayout), 1);
        waitUntil(() -> codes(ptr).toString().equals("[SO0005]"));
        settle();
        row(ptr, 0).findViewById(R.id.llayout_order_item).performClick();
        OrderInfoActivity pending = launch(OrderInfoActivity.class, waitStarted(OrderInfoActivity.class));
        View p = pending.getWindow().getDecorView();
        // settle lets the second load land before the buttons are checked.
        waitUntil(() -> text(p, R.id.txt_order_status).equals("待付款"));
        settle();
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_cancel_order).getVisibility());
        p.findViewById(R.id.btn_payment).performClick();
        View pay = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> text(pay, R.id.txt_total_price).equals("￥95.00"));
        payWithPassword(pay);
        // After paying, the same details screen shows 待发货 and the whole period's freight of 40.
        PaymentStatusActivity status = launch(PaymentStatusActivity.class, waitStarted(PaymentStatusActivity.class));
        status.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> text(p, R.id.txt_order_status).equals("待发货"));
        assertEquals("运费总额：￥40.00 ￥95.00", text(p, R.id.id_tv_freight_prompt) + " " + text(p, R.id.txt_pay_money));
    }

    @Test
    public void trackAnOrder() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        tapTab(page.findViewById(R.id.tablayout), 3);
        waitUntil(() -> codes(ptr).toString().equals("[SO0013, SO0003]"));
        settle();
        // Row 1 is SO0003, whose trace has three entries below the list's headers.
        row(ptr, 1).findViewById(R.id.btn_logistics_tracking).performClick();
        OrderTrackingActivity tracking = launch(OrderTrackingActivity.class, waitStarted(OrderTrackingActivity.class));
        ListView traces = tracking.findViewById(R.id.listview);
        waitUntil(() -> traces.getAdapter().getCount() == traces.getHeaderViewsCount() + 3);
        View v = tracking.getWindow().getDecorView();
        assertEquals("市内配送 PS0003", text(v, R.id.tv_company_name) + " " + text(v, R.id.tv_code));
        // The first trace row sits right after the headers.
        View first = traces.getAdapter().getView(traces.getHeaderViewsCount(), null, traces);
        assertEquals("卖家已发货，市内配送，运单号PS0003", text(first, R.id.tv_content));
    }

    @Test
    public void aPreOrderItemShowsItsProductForAnIntentionOrAnOrderAndPay() {
        login(PHONE, PASSWORD);
        // SO0009 is opened directly by its orderCode; its one item links to the pre-order product
        // page.
        OrderInfoActivity info = launch(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("orderCode", "SO0009"));
        ListView items = info.findViewById(R.id.list_product);
        waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);
        items.getAdapter().getView(0, null, items).findViewById(R.id.llayout_product).performClick();
        PreOrderProductInfoActivity pre = launch(PreOrderProductInfoActivity.class, waitStarted(PreOrderProductInfoActivity.class));
        View v = pre.getWindow().getDecorView();
        // The seven-day sales text arrives last, so an empty check marks the page as loaded.
        waitUntil(() -> !text(v, R.id.txt_last_7_days_sale_count).isEmpty());
        assertEquals("预售·阿克苏冰糖心苹果 1-49箱 75.00元/箱 50箱以上 70.00元/箱 490箱", text(v, R.id.txt_product_name) + " "
                + text(v, R.id.txt_product_price1) + " " + text(v, R.id.txt_product_price2) + " " + text(v, R.id.txt_product_can_preorder_count));
        assertEquals("7.73元/公斤 261.0公斤", text(v, R.id.txt_product_price_yesterday) + " " + text(v, R.id.txt_last_7_days_sale_count));

        // An intention order of 30 boxes is confirmed by toast alone and opens no payment.
        pre.findViewById(R.id.llayout_order_intent).performClick();
        View intent = openedPopup(PreOrderShoppingCartPopupWindow.class);
        ((TextView) intent.findViewById(R.id.edt_num)).setText("30");
        intent.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "意向订单下单成功".equals(ShadowToast.getTextOfLatestToast()));

        // Ordering two boxes to pay opens the payment popup.
        pre.findViewById(R.id.llayout_payment).performClick();
        View cart = openedPopup(PreOrderShoppingCartPopupWindow.class);
        ((TextView) cart.findViewById(R.id.edt_num)).setText("2");
        cart.findViewById(R.id.btn_confirm).performClick();
        // The deposit: 20% of 2 × 75.
        View pay = openedPopup(PaymentPopupWindow.class);
        waitUntil(() -> pay.findViewById(R.id.id_btn_goto_pay).isEnabled());
        assertEquals("￥30.00", text(pay, R.id.txt_total_price));
        pay.findViewById(R.id.llayout_payment_alipay).performClick();
        pay.findViewById(R.id.id_btn_goto_pay).performClick();
        // The deposit goes to the alipay row, which answers unpaid.
        assertFalse(waitStarted(PaymentStatusActivity.class).getBooleanExtra("isSuccess", true));
    }

    @Test
    public void contactCustomerServiceOrTheShop() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        CommonTabLayout mainTabs = main.findViewById(R.id.tablayout);
        tapTab(mainTabs, 3);
        // The My tab's contact row exists only after the tab's view is built.
        waitUntil(() -> main.findViewById(R.id.id_tv_contact_us) != null);
        main.findViewById(R.id.id_tv_contact_us).performClick();
        ContactActivity contact = launch(ContactActivity.class, waitStarted(ContactActivity.class));
        assertEquals("4000000000", text(contact.getWindow().getDecorView(), R.id.txt_phone));
        contact.findViewById(R.id.btn_call).performClick();
        Intent dial = nextStarted();
        // The call button dials the service number with ACTION_DIAL rather than calling.
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());

        // An order to be shipped offers 客服; its details call the shop.
        View page = orderTab(main);
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        tapTab(page.findViewById(R.id.tablayout), 2);
        waitUntil(() -> codes(ptr).toString().equals("[SO0007, SO0004]"));
        settle();
        // The service button of an order to be shipped opens ContactActivity.
        row(ptr, 0).findViewById(R.id.btn_customer_service).performClick();
        waitStarted(ContactActivity.class);
        row(ptr, 0).findViewById(R.id.llayout_order_item).performClick();
        OrderInfoActivity info = launch(OrderInfoActivity.class, waitStarted(OrderInfoActivity.class));
        waitUntil(() -> "SO0007".equals(text(info.getWindow().getDecorView(), R.id.txt_order_code)));
        // The details screen's call icon dials the shop's own number.
        info.findViewById(R.id.img_call_shop).performClick();
        assertEquals("tel:13911110001", nextStarted().getData().toString());
    }

    /** Opens the order tab's 待付款 list once it shows count orders: the tab's page. */
    private View pendingTab(int count) {
        // Launches a fresh MainActivity each call, so any orders placed before it appear.
        View page = orderTab(launch(MainActivity.class));
        PullToRefreshListView ptr = page.findViewById(R.id.ptr_list_order);
        tapTab(page.findViewById(R.id.tablayout), 1);
        waitUntil(() -> codes(ptr).size() == count);
        settle();
        return page;
    }

    private View orderTab(MainActivity main) {
        // Tab index 2 is the order tab; its fragment's view exists only after the tab is shown.
        tapTab(main.findViewById(R.id.tablayout), 2);
        waitUntil(() -> main.getFragments(2).getView() != null);
        settle(); // the 全部 tab's two loads land before the test picks another tab
        return main.getFragments(2).getView();
    }

    /** Places an order as the user did earlier (the app's own client); returns its pay code. */
    private String placeOrder(int productId, int count, OrderReceiptTypeEnum receiptType, int receiptId) {
        // A single item of count boxes; the receipt type is set on both the item and the whole
        // order.
        CommitOrderItemModel item = new CommitOrderItemModel();
        item.setId(productId);
        item.setCount(count);
        item.setReceiptType(receiptType);
        item.setOrderType(OrderTypeEnum.普通订单);
        CommitOrderModel model = new CommitOrderModel();
        model.setReceiptType(receiptType);
        model.setReceiptId(receiptId);
        model.setItems(Collections.singletonList(item));
        // Returns what commitOrder delivers to its listener, as a String.
        return call(l -> app.getActionClient().getOrderAction().commitOrder(model, l));
    }

    /** The buyer pays an order from another phone: Alipay, with the "9000" answer a real payment gives. */
    private void payElsewhere(String payCode) {
        // The pay request for this code and pay type is fetched first; its text becomes the sync
        // result.
        String info = call(l -> app.getActionClient().getFreightAction().getPayRequestParams(payCode, OrderPayTypeEnum.支付宝, 0, 0, "", l));
        AppSyncInfo sync = new AppSyncInfo();
        sync.setResultStatus("9000");
        sync.setResult(info);
        // The callback must report true, or the order may still count as unpaid.
        assertTrue(call(l -> app.getActionClient().getOrderAction().callBack4AppSync(sync, l)));
    }

    /**
     * Finds the first order the predicate accepts and returns its row view; with no match the test
     * fails with an AssertionError.
     */
    private View row(PullToRefreshListView ptr, Predicate<SaOrderListModel> which) {
        List<SaOrderListModel> shown = orders(ptr);
        for (int i = 0; i < shown.size(); i++) {
            if (which.test(shown.get(i))) {
                return row(ptr, i);
            }
        }
        throw new AssertionError("no such order");
    }

    /** The shown dialog with this message (core AlertDialog), as its window's view. */
    private View waitDialog(String message) {
        // A one-slot array lets the lambda hand its find back; every pass scans all shown dialogs
        // and keeps the last showing one with this message.
        View[] found = new View[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View root = dialog.getWindow().getDecorView();
                if (dialog.isShowing() && root.findViewById(R.id.core_alert_msg) != null
                        && message.equals(text(root, R.id.core_alert_msg))) {
                    found[0] = root;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Pays what the popup shows; fruit coin above 50 asks for the pay password. */
    private void payWithPassword(View pay) {
        // The goto-pay click opens the password popup when fruit coin is used.
        pay.findViewById(R.id.id_btn_goto_pay).performClick();
        View pwd = openedPopup(FBitPwdSettingPop.class);
        ((TextView) pwd.findViewById(R.id.layout_pwd)).setText(PAY_PASSWORD);
        // The password field turns disabled once the full password is in, which the test takes as
        // input done before pressing goto.
        waitUntil(() -> !pwd.findViewById(R.id.layout_pwd).isEnabled());
        pwd.findViewById(R.id.btn_goto).performClick();
    }

    private View row(PullToRefreshListView ptr, int index) {
        ListView list = ptr.getRefreshableView();
        // Index counts orders only, so the header views are added to reach the ListView position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** The content of the next popup window of this class the app shows. */
    private View openedPopup(Class<?> type) {
        // Accepts only a popup that is new compared with shownPopup, of the asked class and
        // showing.
        waitUntil(() -> {
            PopupWindow latest = shadowOf(app).getLatestPopupWindow();
            return latest != shownPopup && type.isInstance(latest) && latest.isShowing();
        });
        // Recording the popup here is what lets the next call wait for a different one.
        shownPopup = shadowOf(app).getLatestPopupWindow();
        return shownPopup.getContentView();
    }

    /**
     * Each poll takes the next started intent and drops it if it names another class, so intents
     * of other screens are used up while waiting.
     */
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

    /** Drags a wheel by whole items (negative: to earlier items) and lets go. */
    private static void drag(WheelView wheel, int items) {
        // The finger goes half an item past the target so the wheel lands on it: items -1 at
        // density 1 moves from 500 to 560, 1.5 items down; items 1 goes to 440; items 0 stays at
        // 500.
        float y = 500 - (items + Math.signum(items) / 2) * 40 * wheel.getResources().getDisplayMetrics().density;
        // Events are sent straight to onTouchEvent, with event times of 0, 10 and 20 ms.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 500, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, y, 0));
    }

    private static void tapTab(CommonTabLayout tabs, int index) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    /**
     * Collects the adapter's order models in list order, skipping header rows and any other item
     * types.
     */
    private static List<SaOrderListModel> orders(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        List<SaOrderListModel> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SaOrderListModel) {
                out.add((SaOrderListModel) item);
            }
        }
        return out;
    }

    /**
     * The codes in the order orders returns them, used in most waits and asserts.
     */
    private static List<String> codes(PullToRefreshListView ptr) {
        List<String> out = new ArrayList<>();
        for (SaOrderListModel order : orders(ptr)) {
            out.add(order.getCode());
        }
        return out;
    }
}
