/*
 * Drives the refund and freight-refund screens end to end under Robolectric. Each test logs in and
 * opens a screen with the same taps a user makes, by reading the next started intent and launching
 * it. It then fills fields, submits, and checks both the screen and the stored refund fetched
 * through the app's action client. Each tap that starts an activity is followed by a launch of
 * that intent before the next one is read. The helpers at the end find adapter rows, turn the
 * wheel popup, tap a title-bar text and fill the photo grid's add cell.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrilix.fruitstar.activity.MyFreightActivity;
import com.galrilix.fruitstar.activity.MyFreightInfoAcyivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.PhotoViewerActivity;
import com.galrilix.fruitstar.activity.RefundActivity;
import com.galrilix.fruitstar.activity.RefundApplyActivity;
import com.galrilix.fruitstar.activity.RefundDifferenceActivity;
import com.galrilix.fruitstar.activity.RefundFreightActivity;
import com.galrilix.fruitstar.activity.RefundFreightStatusActivity;
import com.galrilix.fruitstar.activity.RefundProductChoiceActivity;
import com.galrilix.fruitstar.activity.RefundStatusActivity;
import com.galrilix.model.SaRefundDetailModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taro.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayDeque;

/**
 * Relies on PHONE, PASSWORD, PHOTO and the login, launch, wait and call helpers inherited from
 * JobTestBase; this class adds no fields of its own.
 */
public class RefundFreightJobsTest extends JobTestBase {

    @Test
    public void applyForAProductRefundFromAnOrderItem() throws Exception {
        login(PHONE, PASSWORD);
        // Item 0 of SO0001 opens RefundApplyActivity directly, while item 1 of the same order
        // opens the RefundActivity choice screen (see the weight-difference test), so
        // openItemRefund checks the class before launching.
        RefundApplyActivity apply = openItemRefund("SO0001", 0, R.id.btn_refund, RefundApplyActivity.class);
        EditText money = apply.findViewById(R.id.edt_refund_money);
        // The hint is the sign that the refundable ceiling has arrived; 170.00 is the limit the
        // 100 entered below stays under.
        waitUntil(() -> "最多可退170.00元".equals(String.valueOf(money.getHint())));
        assertEquals("烟台红富士苹果 80#", text(apply.getWindow().getDecorView(), R.id.txt_product_name));

        apply.findViewById(R.id.rlayout_handle_method).performClick();
        // Wheel row 1 is chosen for the handle method, which is read back below as 退货退款; the
        // reason wheel then takes row 0.
        pick(1);
        apply.findViewById(R.id.rlayout_refund_reason).performClick();
        pick(0);
        assertEquals("退货退款", text(apply.getWindow().getDecorView(), R.id.txt_handle_method));
        money.setText("100");
        ((EditText) apply.findViewById(R.id.edt_refund_remark)).setText("坏了两箱");
        // addPhoto treats the grid's last cell as the add cell and asserts that one photo was
        // added.
        addPhoto(apply, apply.findViewById(R.id.id_noScrollgridview));
        apply.findViewById(R.id.btn_refund_apply).performClick();
        // Submitting runs asynchronously, so the screen finishing is what ends the wait, and the
        // toast is read only after that.
        waitUntil(apply::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Refund 101 is read back from the server so that the stored status, type, reason and
        // money are checked, not just what the screen showed.
        SaRefundDetailModel refund = call(l -> app.getActionClient().getOrderAction().findRefund(101, l));
        assertEquals("退款中 退货退款 商品质量问题 100.0", refund.getStatusDesc() + " " + refund.getTypeDesc() + " "
                + refund.getReasonDesc() + " " + refund.getRefundMoney());
        assertEquals(1, refund.getImgUrls().size());
        // The stored image URL is fetched and compared byte for byte with PHOTO, so the uploaded
        // photo must reach the server unchanged.
        try (InputStream in = new URL(refund.getImgUrls().get(0)).openStream()) {
            assertArrayEquals(PHOTO, in.readAllBytes());
        }
    }

    @Test
    public void editARefusedProductRefund() {
        login("13800000002", PASSWORD);
        // Order SO0010 of the second phone has a refused refund, so its item shows the status
        // button rather than the refund button.
        RefundStatusActivity status = openItemRefund("SO0010", 0, R.id.btn_status, RefundStatusActivity.class);
        View screen = status.getWindow().getDecorView();
        waitUntil(() -> "退款拒绝".equals(text(screen, R.id.txt_refund_status)));
        assertEquals("拒绝理由：商品与描述相符", text(screen, R.id.id_tv_refund_reason));
        assertEquals(View.VISIBLE, status.findViewById(R.id.btn_modify_refund).getVisibility());

        status.findViewById(R.id.btn_modify_refund).performClick();
        // The modify button starts RefundApplyActivity filled from the refused refund, and that
        // intent is launched here.
        RefundApplyActivity apply = launch(RefundApplyActivity.class, nextStarted());
        EditText money = apply.findViewById(R.id.edt_refund_money);
        // Both the prefilled amount and the hint must read 90.00 before typing, because the
        // over-limit check below resets the field to that ceiling.
        waitUntil(() -> "90.00".equals(money.getText().toString()) && "最多可退90.00元".equals(String.valueOf(money.getHint())));
        assertEquals("仅退款 与描述不符", text(apply.getWindow().getDecorView(), R.id.txt_handle_method) + " "
                + text(apply.getWindow().getDecorView(), R.id.txt_refund_reason));
        // An amount above the refundable one is answered by the code itself and set back to it.
        money.setText("120");
        assertEquals("不能超过实付订单总金额", ShadowToast.getTextOfLatestToast());
        assertEquals("90.00", money.getText().toString());
        money.setText("80");
        apply.findViewById(R.id.btn_refund_apply).performClick();
        waitUntil(apply::isFinishing);

        // Refund 111 is the refused one just edited; the image count is checked as 1 after an edit
        // that added no photo.
        SaRefundDetailModel refund = call(l -> app.getActionClient().getOrderAction().findRefund(111, l));
        assertEquals("退款中 仅退款 80.0 1", refund.getStatusDesc() + " " + refund.getTypeDesc() + " "
                + refund.getRefundMoney() + " " + refund.getImgUrls().size());
    }

    @Test
    public void followAndCancelAProductRefund() {
        login(PHONE, PASSWORD);
        RefundStatusActivity status = openItemRefund("SO0013", 0, R.id.btn_status, RefundStatusActivity.class);
        View screen = status.getWindow().getDecorView();
        AdapterView<?> photos = status.findViewById(R.id.gridview_photo);
        // The photo grid gets its adapter only once the details are shown, so its presence gates
        // the text checks.
        waitUntil(() -> photos.getAdapter() != null);
        assertEquals("退款中 RF0002 少发/漏发 退货退款 已收到货 ￥20.00", text(screen, R.id.txt_refund_status) + " "
                + text(screen, R.id.txt_refund_code) + " " + text(screen, R.id.txt_refund_reason) + " "
                + text(screen, R.id.txt_handle_method) + " " + text(screen, R.id.txt_receipt_desc) + " "
                + text(screen, R.id.txt_refund_money));
        assertEquals(View.VISIBLE, status.findViewById(R.id.id_ll_notify).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.btn_modify_refund).getVisibility());
        // Tapping a photo cell starts PhotoViewerActivity with the refund's image URLs in the
        // imgUrls extra.
        photos.performItemClick(row(photos, 0), 0, 0);
        Intent viewer = nextStarted();
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("imgUrls").get(0).endsWith("/img/refund2.png"));

        status.findViewById(R.id.btn_cancel_refund).performClick();
        // Cancelling first asks for confirmation in a core alert; its positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_btn_pos).performClick();
        waitUntil(status::isFinishing);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        SaRefundDetailModel refund = call(l -> app.getActionClient().getOrderAction().findRefund(115, l));
        assertEquals("退款关闭", refund.getStatusDesc());
    }

    @Test
    public void viewAWeightDifferenceRefund() {
        login(PHONE, PASSWORD);
        // Item 1 of SO0001 has a weight difference, so its refund button opens the RefundActivity
        // choice screen instead of the application.
        RefundActivity choice = openItemRefund("SO0001", 1, R.id.btn_refund, RefundActivity.class);
        choice.findViewById(R.id.id_ll_refund_difference).performClick();
        RefundDifferenceActivity diff = launch(RefundDifferenceActivity.class, nextStarted());
        View screen = diff.getWindow().getDecorView();
        // The refund number field filling marks the load; the refunded weight is 13.0 minus 12.5,
        // giving the 0.5 kg shown.
        waitUntil(() -> !text(screen, R.id.id_tv_id).isEmpty());
        assertEquals("海南香蕉 退款编号：WD102 ￥3.0 13.0公斤 12.5公斤 0.5公斤", text(screen, R.id.txt_product_name) + " "
                + text(screen, R.id.id_tv_id) + " " + text(screen, R.id.id_tv_money) + " "
                + text(screen, R.id.id_tv_weight_old) + " " + text(screen, R.id.id_tv_weight_now) + " "
                + text(screen, R.id.id_tv_refund_weight));
        assertEquals(View.GONE, diff.findViewById(R.id.id_ll_refund_msg).getVisibility());
    }

    @Test
    public void viewFreightBillsAndTheirOrders() {
        login(PHONE, PASSWORD);
        MyFreightActivity bills = launch(MyFreightActivity.class);
        View first = freightRow(bills, 0);
        // The first bill covers all of yesterday, so the expected period is built from the current
        // date; its status button reads 退款 while no refund is open.
        assertEquals("￥20.00 " + LocalDate.now().minusDays(1) + " 00:00:00 - " + LocalDate.now().minusDays(1) + " 23:59:59 退款",
                text(first, R.id.id_tv_freight) + " " + text(first, R.id.id_tv_time) + " " + text(first, R.id.id_btn_status));
        assertEquals("退款拒绝", text(freightRow(bills, 1), R.id.id_btn_status));

        first.findViewById(R.id.id_rl_content).performClick();
        MyFreightInfoAcyivity bill = launch(MyFreightInfoAcyivity.class, nextStarted());
        ViewGroup orders = bill.findViewById(R.id.id_lv);
        // The order list here is read as a plain ViewGroup, so its laid-out children are counted,
        // and two children means both orders are shown.
        waitUntil(() -> orders.getChildCount() == 2);
        assertEquals("20.00 浙江省杭州市西湖区文三路100号", text(bill.getWindow().getDecorView(), R.id.id_tv_actual_payment)
                + " " + text(bill.getWindow().getDecorView(), R.id.id_tv_address));
        assertEquals("鲜果坊 5", text(orders.getChildAt(0), R.id.id_tv_shop_name) + " " + text(orders.getChildAt(0), R.id.id_tv_total_count));
        // The bill's second order opens OrderInfoActivity for SO0013, passed in the orderCode
        // extra.
        orders.getChildAt(1).findViewById(R.id.id_ll_content).performClick();
        Intent order = nextStarted();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("SO0013", order.getStringExtra("orderCode"));
    }

    @Test
    public void applyForAndCancelAFreightRefund() throws Exception {
        login(PHONE, PASSWORD);
        MyFreightActivity bills = launch(MyFreightActivity.class);
        // The bill's details stay open below; its address is then edited elsewhere.
        freightRow(bills, 0).findViewById(R.id.id_rl_content).performClick();
        MyFreightInfoAcyivity bill = launch(MyFreightInfoAcyivity.class, nextStarted());
        waitUntil(() -> text(bill.getWindow().getDecorView(), R.id.id_tv_address).endsWith("文三路100号"));
        // The update returns no value, hence the Void type argument for call; changing the address
        // here is what later shows that the bill screen was reloaded.
        this.<Void>call(l -> app.getActionClient().getShippingAddressAction().update(1, "张三", PHONE, "330000", "330100", "330106", "文三路200号", true, l));
        freightRow(bills, 0).findViewById(R.id.id_btn_status).performClick();
        RefundFreightActivity apply = launch(RefundFreightActivity.class, nextStarted());
        apply.findViewById(R.id.id_rl_choice_product).performClick();
        // The choice screen is started for a result, so its intent comes from the for-result queue
        // and must be handed back to receiveResult below with the same request.
        Intent choose = shadowOf(apply).getNextStartedActivityForResult().intent;
        RefundProductChoiceActivity choice = launch(RefundProductChoiceActivity.class, choose);
        AdapterView<?> orders = choice.findViewById(R.id.id_lv);
        // The bill lists two orders; the first product of the second order is ticked.
        waitUntil(() -> orders.getAdapter().getCount() == 2);
        // Each order row holds its own product list, and row builds both the order row and the
        // product row afresh.
        AdapterView<?> products = row(orders, 1).findViewById(R.id.id_lv_product);
        row(products, 0).findViewById(R.id.id_ll_cbk).performClick();
        clickText(choice, "完成");
        // 88 is the result code the choice screen sets on 完成; delivering it with the result intent
        // fills the apply screen's product list with 海南香蕉.
        assertEquals(88, shadowOf(choice).getResultCode());
        shadowOf(apply).receiveResult(choose, 88, shadowOf(choice).getResultIntent());
        ViewGroup chosen = apply.findViewById(R.id.id_lv);
        assertEquals("海南香蕉", text(chosen.getChildAt(0), R.id.id_tv_name));

        apply.findViewById(R.id.id_ll_refund_result).performClick();
        // Wheel row 1 sets the refund reason, read back later on the status screen as 商品撞坏了.
        pick(1);
        ((EditText) apply.findViewById(R.id.id_edt_refund_money)).setText("15");
        addPhoto(apply, apply.findViewById(R.id.id_noScrollgridview));
        apply.findViewById(R.id.btn_refund_freight).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Once the refund exists, the bills list shows 退款中 on the first row.
        waitUntil(() -> "退款中".equals(text(freightRow(bills, 0), R.id.id_btn_status)));
        // The refund reloads the open bill.
        waitUntil(() -> text(bill.getWindow().getDecorView(), R.id.id_tv_address).endsWith("文三路200号"));

        freightRow(bills, 0).findViewById(R.id.id_btn_status).performClick();
        RefundFreightStatusActivity status = launch(RefundFreightStatusActivity.class, nextStarted());
        View screen = status.getWindow().getDecorView();
        // The refund code filling marks the details as loaded before the status, reason and amount
        // are read.
        waitUntil(() -> !text(screen, R.id.id_tv_refund_code).isEmpty());
        assertEquals("等待服务商处理退款申请 商品撞坏了 ￥15.00", text(screen, R.id.id_tv_refund_status) + " "
                + text(screen, R.id.id_tv_refund_result) + " " + text(screen, R.id.id_tv_refund_money));
        assertEquals(1, ((AdapterView<?>) status.findViewById(R.id.id_gridview_photo)).getAdapter().getCount());
        status.findViewById(R.id.btn_cancel_refund).performClick();
        waitUntil(status::isFinishing);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        // After cancelling, the first bill's button is back to 退款, the state it showed before the
        // application.
        waitUntil(() -> "退款".equals(text(freightRow(bills, 0), R.id.id_btn_status)));
    }

    @Test
    public void editARefusedFreightRefund() {
        login(PHONE, PASSWORD);
        MyFreightActivity bills = launch(MyFreightActivity.class);
        // Row 1 is the bill whose freight refund was refused, so its status button opens the
        // refused refund.
        freightRow(bills, 1).findViewById(R.id.id_btn_status).performClick();
        RefundFreightStatusActivity status = launch(RefundFreightStatusActivity.class, nextStarted());
        View screen = status.getWindow().getDecorView();
        waitUntil(() -> !text(screen, R.id.id_tv_refund_code).isEmpty());
        assertEquals("服务商不同意退款申请 签收时未反馈", text(screen, R.id.id_tv_refund_status) + " " + text(screen, R.id.id_tv_refuse_result));

        status.findViewById(R.id.btn_modify_refund).performClick();
        RefundFreightActivity edit = launch(RefundFreightActivity.class, nextStarted());
        EditText money = edit.findViewById(R.id.id_edt_refund_money);
        // The prefilled 10.00 is the refused amount; the over-limit reset below restores 20.00,
        // the freight still refundable, so the two values differ.
        waitUntil(() -> "10.00".equals(money.getText().toString()));
        assertEquals("洛川嘎啦苹果", text(((ViewGroup) edit.findViewById(R.id.id_lv)).getChildAt(0), R.id.id_tv_name));
        // addPhoto treats the last grid cell as the add cell, so a count of 2 is one stored photo
        // plus the add cell.
        assertEquals(2, ((AdapterView<?>) edit.findViewById(R.id.id_noScrollgridview)).getAdapter().getCount());
        // An amount above the freight still refundable is answered by the code itself and set back to it.
        money.setText("25");
        assertEquals("不能超过实付运费总金额", ShadowToast.getTextOfLatestToast());
        assertEquals("20.00", money.getText().toString());
        money.setText("12");
        edit.findViewById(R.id.btn_refund_freight).performClick();
        waitUntil(edit::isFinishing);
        // The status screen still open under the edit is expected to reload itself: refused
        // changes to waiting and the modify button is hidden.
        waitUntil(() -> "等待服务商处理退款申请".equals(text(screen, R.id.id_tv_refund_status)));
        assertEquals("￥12.00", text(screen, R.id.id_tv_refund_money));
        assertEquals(View.GONE, status.findViewById(R.id.btn_modify_refund).getVisibility());
    }

    @Test
    public void refundScreensFollowTheItemAndItsRefundState() {
        login(PHONE, PASSWORD);
        // A refundable item with a weight difference offers both refunds; the full one is an application.
        RefundActivity choice = openItemRefund("SO0001", 1, R.id.btn_refund, RefundActivity.class);
        // Opened from the item's refund button, the choice screen shows no refund state.
        assertEquals(View.GONE, choice.findViewById(R.id.id_tv_status).getVisibility());
        choice.findViewById(R.id.id_ll_refund_all).performClick();
        assertEquals(RefundApplyActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Opened from a status with a weight difference, the full refund shows that refund's state.
        RefundActivity described = launch(RefundActivity.class, new Intent(app, RefundActivity.class)
                .putExtra("orderItemId", 115).putExtra("type", "desc").putExtra("desc", "退款中"));
        assertEquals("退款中", text(described.getWindow().getDecorView(), R.id.id_tv_status));
        described.findViewById(R.id.id_ll_refund_all).performClick();
        assertEquals(RefundStatusActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A finished refund shows the bank's progress and can no longer be changed or cancelled.
        RefundStatusActivity done = openItemRefund("SO0002", 0, R.id.btn_status, RefundStatusActivity.class);
        // Item 0 of SO0002 has a finished refund, so the bank progress block is shown and both
        // action buttons are hidden.
        waitUntil(() -> "退款成功".equals(text(done.getWindow().getDecorView(), R.id.txt_refund_status)));
        assertEquals(View.VISIBLE, done.findViewById(R.id.llayout_bank_refund_status).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.btn_modify_refund).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.btn_cancel_refund).getVisibility());
    }

    @Test
    public void freightScreensCheckTheChoiceAndWhereTheyWereOpenedFrom() {
        login(PHONE, PASSWORD);
        // FreightId 1002 is passed directly to the choice screen, so 完成 with nothing ticked must
        // toast and leave it open.
        RefundProductChoiceActivity choice = launch(RefundProductChoiceActivity.class,
                new Intent(app, RefundProductChoiceActivity.class).putExtra("FreightId", 1002));
        waitUntil(() -> ((AdapterView<?>) choice.findViewById(R.id.id_lv)).getAdapter().getCount() == 2);
        clickText(choice, "完成");
        assertEquals("请选择要退款的商品", ShadowToast.getTextOfLatestToast());
        assertFalse(choice.isFinishing());
        // From an order's freight row the bill is shown, but its orders open nothing.
        OrderInfoActivity order = launch(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("orderCode", "SO0003"));
        // The order code appearing marks the order as loaded before its freight row is tapped.
        waitUntil(() -> "SO0003".equals(text(order.getWindow().getDecorView(), R.id.txt_order_code)));
        order.findViewById(R.id.id_ll_freight_content).performClick();
        MyFreightInfoAcyivity bill = launch(MyFreightInfoAcyivity.class, nextStarted());
        ViewGroup orders = bill.findViewById(R.id.id_lv);
        waitUntil(() -> orders.getChildCount() == 2);
        orders.getChildAt(0).findViewById(R.id.id_ll_content).performClick();
        // From this entry point tapping an order starts nothing, so no started intent is left to
        // read.
        assertEquals(null, nextStarted());
    }

    // Helpers: rows of adapter views, the wheel popup, the camera, the client.

    /** Opens the order's details, taps the item's refund or status button and starts the screen it opens. */
    private <T extends Activity> T openItemRefund(String orderCode, int item, int button, Class<T> screen) {
        // The details load asynchronously, so the wait runs until the list holds more rows than
        // the item index; row would fail on a missing position.
        OrderInfoActivity order = launch(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("orderCode", orderCode));
        AdapterView<?> items = order.findViewById(R.id.list_product);
        waitUntil(() -> items.getAdapter().getCount() > item);
        row(items, item).findViewById(button).performClick();
        Intent opened = nextStarted();
        // The class is checked before launching so that a wrong branch fails here with the two
        // names rather than later at a cast.
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return launch(screen, opened);
    }

    /** The freight bill row at position, once the bills have loaded. */
    private View freightRow(MyFreightActivity bills, int position) {
        AdapterView<?> list = ((PullToRefreshListView) bills.findViewById(R.id.id_lv)).getRefreshableView();
        // PullToRefreshListView puts header views into its inner ListView, so adapter positions
        // are shifted by the header count: with one header, position 0 is adapter row 1.
        int at = ((ListView) list).getHeaderViewsCount() + position;
        // The adapter is null until the bills load, and its count includes the headers, hence the
        // comparison with the shifted index.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > at);
        return row(list, at);
    }

    /** Taps the view showing the text (a title bar action). */
    private static void clickText(Activity activity, String label) {
        // Breadth-first search from the decor view: the first TextView in level order whose text
        // equals the label is clicked, so a label shown twice hits the shallower one.
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            // contentEquals compares character content, so a styled CharSequence with the same
            // characters also matches.
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Builds the row anew from the adapter with no recycled view, so each call returns a fresh
     * view not attached to the list; callers click child views found in it or hand it to
     * performItemClick.
     */
    private static View row(AdapterView<?> list, int position) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        return adapter.getView(position, null, list);
    }

    /** Turns the latest wheel popup to the given row and taps 确定. */
    private void pick(int index) {
        // The popup appears in answer to a click, so the wait runs until it is showing before the
        // wheel is turned.
        waitUntil(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        ((WheelView) popup.getContentView().findViewById(R.id.core_wheel_one)).setCurrentItem(index);
        popup.getContentView().findViewById(R.id.core_tv_ok).performClick();
    }

    /**
     * Robolectric's application shadow keeps the most recent PopupWindow shown; both pick and
     * addPhoto read it.
     */
    private PopupWindow latestPopup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Taps the grid's add cell, chooses 拍照 and plays the camera. */
    private void addPhoto(Activity activity, AdapterView<?> grid) throws Exception {
        // The add cell is the grid's last position, so with no photos yet it is position 0.
        int add = grid.getAdapter().getCount() - 1;
        // performItemClick fires the grid's item click listener with a freshly built row for that
        // position.
        grid.performItemClick(row(grid, add), add, add);
        takePhoto(activity, latestPopup());
        // add is the old count minus one, so add + 2 is the old count plus one: a grid of one cell
        // (add at 0) must grow to 2.
        assertEquals(add + 2, grid.getAdapter().getCount());
    }
}
