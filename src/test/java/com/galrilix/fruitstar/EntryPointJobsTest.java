/*
 * Tests the app's entry points from outside the screens: push messages through the app's receiver,
 * taps on notifications, the vendor-channel popup activity, the WeChat SDK's register broadcast,
 * and the bank app's return to NongPayResultActivity. Messages are built as JSON by content() and
 * delivered either as broadcasts to the app's own package or as a MainActivity intent with a
 * CustomContent extra. MainActivity is expected to read that extra and start the subject screen,
 * which each test reads back with nextStarted. The bank tests log in with a phone that has no pay
 * password and open an unpaid order first.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.MyCouponActivity;
import com.galrilix.fruitstar.activity.MyFreightInfoAcyivity;
import com.galrilix.fruitstar.activity.NongPayResultActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.PaymentStatusActivity;
import com.galrilix.fruitstar.activity.PopupPushActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ProductListActivity;
import com.galrilix.fruitstar.activity.RefundDifferenceActivity;
import com.galrilix.fruitstar.activity.RefundFreightStatusActivity;
import com.galrilix.fruitstar.activity.RefundStatusActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.activity.SpecialProductListActivity;
import com.galrilix.fruitstar.activity.my.PersonInfoActivity;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderOpRtnModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Uses JobTestBase for the server, login, launch and wait helpers.
 */
public class EntryPointJobsTest extends JobTestBase {

    @Test
    public void pushMessageNotifiesTheScreensAndItsTapOpensTheOrder() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        View badge = main.findViewById(R.id.id_tv_bar_num);
        // The unread badge shows 4 before any push arrives.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && text(main.getWindow().getDecorView(), R.id.id_tv_bar_num).equals("4"));
        // Tab 2 holds the order list that is read below.
        tab(main, 2);
        settle();
        ListView orders = ((PullToRefreshListView) main.findViewById(R.id.ptr_list_order)).getRefreshableView();
        waitUntil(() -> "待付款".equals(status(orders, "SO0005")));
        // The order closes on the server (from the buyer's other phone), and the push service says so.
        cancel("SO0005");

        // The push comes after the server-side cancel, so the order list it reloads shows the
        // closed status.
        push("Sa_Order", "SO0005");

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The receiver posts exactly one notification on its own channel, with the message's title
        // and msg text.
        assertEquals(1, shown.size());
        Notification notice = shown.get(0);
        assertEquals(FMessageReceiver.CHANNEL_ID, notice.getChannelId());
        assertEquals("订单消息", shadowOf(notice).getContentTitle().toString());
        assertEquals("Sa_Order SO0005", shadowOf(notice).getContentText().toString());
        assertEquals(View.GONE, badge.getVisibility()); // HomeFragment clears its unread badge on "getMessage"
        waitUntil(() -> "交易关闭".equals(status(orders, "SO0005")));

        // The tap sends the notification's PendingIntent, which starts MainActivity; MainActivity
        // then opens the order from the carried content.
        tap(notice);
        Intent opened = nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        launch(MainActivity.class, opened);
        OrderInfoActivity info = launch(OrderInfoActivity.class, nextStarted());
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.txt_order_code).contains("SO0005"));
        assertEquals("交易关闭", text(info.getWindow().getDecorView(), R.id.txt_order_status));
    }

    @Test
    public void theTapOpensTheSubjectOfEachSourceType() {
        // Each row holds a source type, a source id, the expected screen, then pairs of extra key
        // and expected value; rows with three entries check only the screen.
        Object[][] routes = {
                {"Sa_Order", "SO0003", OrderInfoActivity.class, "orderCode", "SO0003"},
                {"Sa_Refund", "103", RefundStatusActivity.class, "orderItemId", 103},
                {"ProductList", "苹果", ProductListActivity.class, "keyword", "苹果"},
                {"ProductDetail", "1", ProductInfoActivity.class, "shopProductId", 1},
                {"ShopIndex", "2", ShopActivity.class, "shopId", 2},
                {"Sa_FreightCoupon", "3", MyCouponActivity.class},
                {"Sa_Refund_WeightDiff", "102", RefundDifferenceActivity.class, "orderItemId", 102},
                {"Sa_FreightRefund", "7", RefundFreightStatusActivity.class, "FreightId", 7},
                {"Sa_FreightByDayRefund", "1001", MyFreightInfoAcyivity.class, "freightId", 1001, "gotoType", "notify"},
                {"SpecialProductList", "", SpecialProductListActivity.class},
                {"Um_User", "", PersonInfoActivity.class},
        };
        for (Object[] route : routes) {
            launch(MainActivity.class, tapIntent(content((String) route[0], (String) route[1])));
            Intent subject = nextStarted();
            assertEquals((String) route[0], ((Class<?>) route[2]).getName(), subject.getComponent().getClassName());
            for (int i = 3; i < route.length; i += 2) {
                // Numeric ids are expected as int extras (for example "103" becomes 103), while
                // codes and keywords stay strings.
                assertEquals((String) route[0], route[i + 1], subject.getExtras().get((String) route[i]));
            }
        }
        // The home page, an unknown type, an id that is no number and a broken message open nothing.
        String[] stayHome = {content("AppIndex", ""), content("Sa_Notice", "5"), content("Sa_Refund", "RF0001"), "通知"};
        for (String pushed : stayHome) {
            MainActivity main = launch(MainActivity.class, tapIntent(pushed));
            // The pushed text serves as the assert message, so a failure names the case.
            assertNull(pushed, nextStarted());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void theReceiverChecksWhatItIsGiven() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        tab(main, 2);
        settle();
        ListView orders = ((PullToRefreshListView) main.findViewById(R.id.ptr_list_order)).getRefreshableView();
        waitUntil(() -> "待付款".equals(status(orders, "SO0005")));
        cancel("SO0005");
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Only an order message makes the order screens reload.
        push("ProductDetail", "1");
        settle();
        assertEquals(1, shadowOf(notices).size());
        assertEquals("待付款", status(orders, "SO0005"));

        // A message that is no push message, and a notification the push service shows itself, add none.
        broadcast(new Intent(MessageReceiver.ACTION_RECEIVE).putExtra("type", "message").putExtra("content", "通知"));
        broadcast(new Intent(MessageReceiver.ACTION_RECEIVE).putExtra("type", "notification").putExtra("title", "订单消息"));
        // Still only one notification, and neither broadcast started a screen.
        assertEquals(1, shadowOf(notices).size());
        assertNull(nextStarted());

        // The push service's own notification, opened, goes to the subject through MainActivity.
        String extras = content("Sa_Refund", "103");
        // The opened notification's extraMap must be passed on unchanged as MainActivity's
        // CustomContent extra.
        broadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra("title", "退款消息").putExtra("extraMap", extras));
        Intent opened = nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(extras, opened.getStringExtra("CustomContent"));
        launch(MainActivity.class, opened);
        assertEquals(RefundStatusActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void vendorChannelClickOpensTheShop() {
        // The vendor channel passes the routing data as a Bundle under extraMap.
        Bundle extras = new Bundle();
        extras.putString("sourceType", "ShopIndex");
        extras.putString("sourceId", "1");
        launch(PopupPushActivity.class, new Intent(app, PopupPushActivity.class)
                .putExtra("title", "新品上架").putExtra("summary", "鲜果坊上新了").putExtra("extraMap", extras));
        Intent opened = nextStarted();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The clear-task flag makes MainActivity start in a fresh task before it opens the shop.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        launch(MainActivity.class, opened);
        ShopActivity shop = launch(ShopActivity.class, nextStarted());
        waitUntil(() -> text(shop.getWindow().getDecorView(), R.id.txt_shop_name).equals("鲜果坊"));
    }

    @Test
    public void weChatRegisterBroadcastRegistersTheApp() throws Exception {
        // Reads the signature that the SDK checks, so the package installed below counts as the
        // real messaging app.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);

        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Idling the looper runs the receiver, which answers with its own register broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        Intent register = null;
        // Keeps the last register broadcast that was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())) {
                register = sent;
            }
        }
        // The message content carries the app id as a registerapp link.
        assertEquals("weixin://registerapp?appid=" + AppSettings.WX_APP_ID, register.getStringExtra("_mmessage_content"));
        assertEquals(app.getPackageName(), register.getStringExtra("_mmessage_appPackage"));
    }

    @Test
    public void bankAppReturnsThePayResultToTheWaitingOrder() {
        login(NO_PAY_PASSWORD_PHONE, PASSWORD);
        installBankApp();
        OrderInfoActivity info = orderInfo("SO0014");
        Intent bank = payByBank(info);
        assertEquals(BANK_PACKAGE, bank.getPackage());
        String param = bank.getStringExtra("param");
        assertTrue(param, param.contains(NongPayResultActivity.class.getName()));
        // Takes the text after "TokenID=", which is 8 characters long, as the bank token.
        String token = param.substring(param.indexOf("TokenID=") + 8);

        // STT 0000 is the success code: the return screen finishes and opens the payment status
        // screen with a success message.
        NongPayResultActivity back = bankReturns("TokenID=" + token + "&STT=0000");
        assertTrue(back.isFinishing());
        PaymentStatusActivity result = launch(PaymentStatusActivity.class, nextStarted());
        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tv_status));
    }

    @Test
    public void bankPayChecksTheBankAppAndItsResultCodes() {
        login(NO_PAY_PASSWORD_PHONE, PASSWORD);
        OrderInfoActivity info = orderInfo("SO0014");
        // Without the bank app, nothing starts and a dialog tells the user to install or update
        // it.
        assertNull(payByBank(info));
        assertEquals("您尚未下载农行掌银或农行掌银版本过低，请先去应用市场下载或升级",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.galrilix.core.R.id.core_alert_msg));

        installBankApp();
        // Strips everything up to and including "TokenID=" to get the token.
        String token = payByBank(info).getStringExtra("param").replaceAll(".*TokenID=", "");
        // With no bank result extra, the return screen stays open and starts nothing.
        NongPayResultActivity empty = launch(NongPayResultActivity.class, new Intent(app, NongPayResultActivity.class));
        assertFalse(empty.isFinishing());
        assertNull(nextStarted());
        // Each non-success code gives its own toast, and every one of them ends on a failed status
        // screen.
        String[][] codes = {{"9999", "支付未完成"}, {"PA500401", "已存在成功支付的订单"}, {"E001", "支付失败"}};
        for (String[] code : codes) {
            assertTrue(bankReturns("TokenID=" + token + "&STT=" + code[0]).isFinishing());
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            PaymentStatusActivity result = launch(PaymentStatusActivity.class, nextStarted());
            assertEquals("支付失败", text(result.getWindow().getDecorView(), R.id.tv_status));
        }
    }

    private OrderInfoActivity orderInfo(String code) {
        // Opens an order by code and waits until it shows the unpaid status; settle then lets any
        // remaining answers arrive.
        OrderInfoActivity info = launch(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("orderCode", code));
        waitUntil(() -> "待付款".equals(text(info.getWindow().getDecorView(), R.id.txt_order_status)));
        settle();
        return info;
    }

    /** Pays the shown order with the ABC bank; the bank app's start intent, or null. */
    private Intent payByBank(OrderInfoActivity info) {
        // Opens the payment sheet, picks the bank row and confirms. nextStarted is null when no
        // bank app is installed.
        info.findViewById(R.id.btn_payment).performClick();
        settle();
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.llayout_payment_long).performClick();
        sheet.findViewById(R.id.id_btn_goto_pay).performClick();
        settle();
        return nextStarted();
    }

    /** The bank app returns to the activity it was given, with its result. */
    private NongPayResultActivity bankReturns(String result) {
        // Passes the bank's query-string result as the from_bankabc_param extra.
        return launch(NongPayResultActivity.class, new Intent(app, NongPayResultActivity.class).putExtra("from_bankabc_param", result));
    }

    /** The push service delivers a message (the push stand-in's broadcast). */
    private void push(String sourceType, String sourceId) {
        // A message-type broadcast with a fixed title and the JSON content built by content().
        broadcast(new Intent(MessageReceiver.ACTION_RECEIVE).putExtra("type", "message").putExtra("title", "果星")
                .putExtra("content", content(sourceType, sourceId)));
    }

    private void broadcast(Intent intent) {
        // setPackage limits the broadcast to this app's receivers, and idling the looper delivers
        // it before the method returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order closes on the server, from the buyer's other phone. */
    private void cancel(String code) {
        // Cancels through the app's own order client; call takes the listener and the type
        // parameter names the answer model.
        this.<SaOrderOpRtnModel>call(l -> app.getActionClient().getOrderAction().cancelOrder(code, l));
    }

    private static String content(String sourceType, String sourceId) {
        // msg joins the type and id with a space, which becomes the notification text, for example
        // "Sa_Order SO0005".
        return "{\"sourceType\":\"" + sourceType + "\",\"sourceId\":\"" + sourceId + "\",\"title\":\"订单消息\",\"msg\":\""
                + sourceType + " " + sourceId + "\"}";
    }

    /** The intent a notification of the app's own receiver starts. */
    private Intent tapIntent(String content) {
        // FLAG_ACTIVITY_NEW_TASK matches a start from outside an activity.
        return new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("CustomContent", content);
    }

    private void tap(Notification notice) {
        try {
            // PendingIntent.send throws a checked exception, so any failure is turned into a test
            // failure.
            notice.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void tab(MainActivity main, int index) {
        // The TabLayout's first child is the strip of tab views, and index picks one of them.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0);
        tabs.getChildAt(index).performClick();
    }

    private static String status(ListView list, String code) {
        // Scans every adapter item, headers included, and returns null when no order has that
        // code.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SaOrderListModel && code.equals(((SaOrderListModel) item).getCode())) {
                return ((SaOrderListModel) item).getStatusDesc();
            }
        }
        return null;
    }
}
