/*
 * Walks a logged-in buyer through the cart tab of MainActivity, order confirmation and payment
 * under Robolectric. It asserts the texts, totals and toasts each screen shows, then checks server
 * state through `call` on the action client. Each test logs in as one of two buyers and moves
 * between screens by launching the Intent the last click started. Where a screen returns a result,
 * the test hands it back by hand with receiveResult. The helpers chain: openCart loads the cart,
 * confirmScreen reloads it and settles, checkout picks delivery and submits, and placed waits for
 * the payment Intent. The expected figures depend on the cart, stock, coupon and fruit-coin data
 * these test accounts have.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.NongPayResultActivity;
import com.galrilix.fruitstar.activity.OrderConfirmActivity1;
import com.galrilix.fruitstar.activity.PaymentActivity;
import com.galrilix.fruitstar.activity.PaymentStatusActivity;
import com.galrilix.fruitstar.activity.ShippingAddressCreateActivity;
import com.galrilix.fruitstar.activity.ShippingAddressListActivity;
import com.galrilix.fruitstar.activity.my.SettingForgetPayPwdActivity;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaOrderDetailModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderPageModel;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.ShopFbitModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cart (tab 1), confirming the order (OrderConfirmActivity1) and paying it (PaymentActivity). */
public class CheckoutJobsTest extends JobTestBase {

    /**
     * Ticking all gives 2 lines for ¥188.00, and one tap on reduce at row 1 takes ¥60 off (188.00
     * → 128.00), leaving that line at quantity 1.
     */
    @Test
    public void viewAndEditTheCart() {
        MainActivity main = openCart(PHONE);
        View cart = main.findViewById(R.id.tabcontent);
        ListView list = main.findViewById(R.id.list_product);
        // The list mixes shop header rows and product rows: position 0 is a shop header, 1 its
        // product, 4 the next shop and 5 that shop's product.
        assertEquals("南方果业", text(row(list, 0), R.id.txt_shop_name));
        assertEquals("洛川嘎啦苹果", text(row(list, 1), R.id.txt_product_name));
        assertEquals("赣南橙园直发", text(row(list, 4), R.id.txt_shop_name));
        assertEquals("1", text(row(list, 5), R.id.edt_num));

        ((View) main.findViewById(R.id.chk_check_all).getParent()).performClick();
        // The select-all click goes to the checkbox's parent layout, and the footer total and
        // count update at once, with no wait.
        assertEquals("188.00", text(cart, R.id.txt_total));
        assertEquals("2", text(cart, R.id.txt_product_count));
        row(list, 1).findViewById(R.id.btn_reduce).performClick();
        assertEquals("128.00", text(cart, R.id.txt_total));
        assertEquals("1", text(row(list, 1), R.id.edt_num));

        // Edit mode keeps the checks: untick 嘎啦 and delete what is left ticked (脐橙).
        withText(cart, "编辑").performClick();
        row(list, 1).findViewById(R.id.llayout_chk).performClick();
        main.findViewById(R.id.btn_delete).performClick();
        confirmDialog();
        // The delete only happens after the confirm dialog is accepted and finishes
        // asynchronously, so the test polls until the adapter is down to 3 rows.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        withText(cart, "完成").performClick();
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        // The badge on tab 1 (the cart) follows the cart after the delete and settles at one
        // remaining item.
        waitUntil(() -> tabs.getMsgView(1).getText().toString().equals("1"));
        assertEquals("洛川嘎啦苹果", text(row(list, 1), R.id.txt_product_name));
        // Leaving edit mode with 完成 hides the delete button again.
        assertEquals(View.GONE, main.findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void confirmTheOrder() {
        MainActivity main = openCart(PHONE);
        ((View) main.findViewById(R.id.chk_check_all).getParent()).performClick();
        main.findViewById(R.id.rlayout_balance).performClick();
        // Inner goods (南方果业) and direct-origin goods (赣南) are settled apart.
        View prompt = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("1件", text(prompt, R.id.tv_numb_one));
        prompt.findViewById(R.id.rl_check_in).performClick();
        prompt.findViewById(R.id.id_btn_goto).performClick();
        OrderConfirmActivity1 confirm = launch(OrderConfirmActivity1.class, nextStarted());
        View root = confirm.getWindow().getDecorView();
        // ¥120 of goods, ¥20 freight less the ¥15 freight coupon, less the ¥10 platform coupon.
        waitUntil(() -> text(root, R.id.txt_total_price).equals("115.00"));
        assertEquals("张三", text(root, R.id.txt_shipping_address_username));
        assertEquals("-￥10", text(root, R.id.txt_platform_coupon_money));
        assertEquals("-￥15.0", text(root, R.id.tv_freight_discount));
        assertEquals("共2件商品  小计：￥120.00", text(root, R.id.txt_total));

        root.findViewById(R.id.llayout_freight_desc).performClick();
        // The freight description popup lists the tiers as text. Its last tier is the
        // 31-boxes-and-up charge.
        assertTrue(text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.id_tv_freight_detailed).endsWith("商品数量：31箱以上 60.0元"));
        root.findViewById(R.id.llayout_shipping_address).performClick();
        Intent pick = nextStarted();
        ShippingAddressListActivity addresses = launch(ShippingAddressListActivity.class, pick);
        ListView list = addresses.findViewById(R.id.list_shipping_address);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Tapping position 1 picks the second saved address. Robolectric does not pass results
        // between activities, so the list's result Intent is delivered to confirm by hand.
        list.performItemClick(null, 1, 0);
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        waitUntil(() -> text(root, R.id.txt_shipping_address).startsWith("浙江省杭州市余杭区良渚街道50号"));

        root.findViewById(R.id.btn_shipping_self).performClick();
        // Self pickup drops the freight row: ¥120 goods less the ¥10 platform coupon gives 110.00.
        // Express brings back ¥20 freight less ¥15 and so 115.00.
        assertEquals("110.00", text(root, R.id.txt_total_price));
        assertEquals(View.GONE, root.findViewById(R.id.rl_freight).getVisibility());
        root.findViewById(R.id.btn_shipping_express).performClick();
        waitUntil(() -> text(root, R.id.txt_total_price).equals("115.00"));
        settle();
        root.findViewById(R.id.id_rl_coupon).performClick();
        ListView coupons = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_lv);
        coupons.performItemClick(null, 0, 0);
        // Picking coupon 0 in the popup moves the total to 122.00. The payment Intent then carries
        // 122.0 as payMoney and the freight coupon id 3.
        assertEquals("122.00", text(root, R.id.txt_total_price));
        ((EditText) root.findViewById(R.id.edt_buyer_bak)).setText("下午送");
        root.findViewById(R.id.rlayout_submit).performClick();
        Intent pay = placed();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(122.0, pay.getDoubleExtra("payMoney", 0), 0.001);
        assertEquals(3, pay.getIntExtra("freightCouponId", 0));
        // On the server the new order waits for payment under 南方果业 and keeps the buyer note. A
        // cart count of 1 means only the direct-origin goods are left.
        SaOrderListModel order = this.<SaOrderPageModel>call(l -> app.getActionClient().getOrderAction()
                .findRtOrder(0, OrderTypeEnum.普通订单, OrderStatusEnum.待支付, l)).getModels().get(0);
        assertEquals("南方果业", order.getShopName());
        assertEquals("下午送", this.<SaOrderDetailModel>call(l -> app.getActionClient().getOrderAction()
                .findOrderDetail(order.getCode(), l)).getBuyerBak());
        assertEquals(1, this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction()
                .getMyCartCount(l)).getTotalCount());

        // The direct-origin goods left in the cart are still ticked; they pay their own freight: first box ¥12.
        View direct = confirmScreen(main, -1);
        waitUntil(() -> text(direct, R.id.txt_total_price).equals("80.00"));
        direct.findViewById(R.id.llayout_freight_desc).performClick();
        ListView rules = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        // The rules adapter's first view is built with getView, not read from the laid-out list.
        assertEquals("1.第1箱运费12.0元", text(rules.getAdapter().getView(0, null, rules), R.id.tv_first_freight));
    }

    /**
     * Runs as the buyer without a pay password, whose cart holds an off-sale product in the
     * footer.
     */
    @Test
    public void cartChecks() {
        MainActivity main = openCart(NO_PAY_PASSWORD_PHONE);
        View cart = main.findViewById(R.id.tabcontent);
        ListView list = main.findViewById(R.id.list_product);
        // The off-sale product sits in the footer; clearing it leaves the two valid lines.
        assertEquals("失效商品1件", text(cart, R.id.tv_disable_numb));
        cart.findViewById(R.id.tv_clean).performClick();
        confirmDialog();
        // Clearing removes the footer only after the dialog is confirmed, and the server cart
        // count then totals 6.
        waitUntil(() -> list.getFooterViewsCount() == 0);
        assertEquals(6, this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction()
                .getMyCartCount(l)).getTotalCount());

        main.findViewById(R.id.rlayout_balance).performClick();
        // Balancing with nothing ticked only toasts and opens no screen.
        assertEquals("请勾选需要结算的商品", ShadowToast.getTextOfLatestToast());
        // A special product's stepper keeps to the stock: 5 in the cart, 3 in stock.
        assertTrue(text(row(list, 1), R.id.txt_product_name).endsWith("百色台农芒果"));
        row(list, 1).findViewById(R.id.btn_plus).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(row(list, 1), R.id.edt_num));
        // Three mangoes at ¥45 give the 135.00 total once the stepper stops at stock.
        assertEquals("135.00", text(cart, R.id.txt_total));

        // A Hz bank shop is settled on its own.
        this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction().addCart(7, 1, l));
        tapTab(main, 0);
        tapTab(main, 1);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // Row 8 is the new shop's header. Its check is refused with a toast and chk_shop stays
        // unticked.
        row(list, 8).findViewById(R.id.llayout_chk).performClick();
        assertEquals("不支持合并付款，请单个店铺下单结算", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) row(list, 8).findViewById(R.id.chk_shop)).isChecked());
        withText(cart, "编辑").performClick();
        row(list, 1).findViewById(R.id.llayout_chk).performClick();
        main.findViewById(R.id.btn_delete).performClick();
        // Unticking row 1 in edit mode leaves nothing ticked, so delete only toasts.
        assertEquals("请勾选需要删除的商品", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Five mangoes at ¥45 come to ¥225 plus ¥20 freight, giving 245.00. Taking the 3 left in stock
     * gives ¥135 + ¥20 = 155.00.
     */
    @Test
    public void aStockShortageOffersWhatIsLeft() {
        MainActivity main = openCart(NO_PAY_PASSWORD_PHONE);
        row(main.findViewById(R.id.list_product), 1).findViewById(R.id.llayout_chk).performClick();
        main.findViewById(R.id.rlayout_balance).performClick();
        OrderConfirmActivity1 confirm = launch(OrderConfirmActivity1.class, nextStarted());
        View root = confirm.getWindow().getDecorView();
        // A buyer without an address creates one from here; ¥20 freight goes on the goods.
        root.findViewById(R.id.llayout_shippiing_address_empty).performClick();
        Intent create = nextStarted();
        ShippingAddressCreateActivity form = launch(ShippingAddressCreateActivity.class, create);
        ((EditText) form.findViewById(R.id.edt_shipping_address_username)).setText("王五");
        ((EditText) form.findViewById(R.id.edt_shipping_address_mobileph)).setText(NO_PAY_PASSWORD_PHONE);
        ((EditText) form.findViewById(R.id.edt_shipping_address)).setText("文二路5号");
        form.findViewById(R.id.llayout_shipping_area).performClick();
        // The area picker is confirmed with whatever it preselects.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.core_tv_ok).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        // The form's result Intent is only complete once it is finishing, so the test waits before
        // forwarding it to confirm.
        waitUntil(form::isFinishing);
        shadowOf(confirm).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitUntil(() -> text(root, R.id.txt_total_price).equals("245.00"));
        assertEquals("王五", text(root, R.id.txt_shipping_address_username));
        // The address text ends with U+FFFC, the object replacement character an embedded span
        // such as an image takes up.
        assertTrue(text(root, R.id.txt_shipping_address).endsWith("文二路5号\uFFFC"));

        root.findViewById(R.id.rlayout_submit).performClick();
        // The first submit does not place the order: it waits for the stock-shortage popup to
        // show.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("百色台农芒果  库存仅剩3", text(popup, R.id.id_tv_content));
        popup.findViewById(R.id.id_btn_cancle).performClick();
        // Cancelling the shortage popup leaves the quantity and the total unchanged.
        assertEquals("245.00", text(root, R.id.txt_total_price));

        root.findViewById(R.id.rlayout_submit).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow().isShowing());
        // Accepting offers the remaining stock, the total falls to 155.00, and a second submit
        // places the order.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_btn_ok).performClick();
        waitUntil(() -> text(root, R.id.txt_total_price).equals("155.00"));
        root.findViewById(R.id.rlayout_submit).performClick();
        assertEquals(155.0, placed().getDoubleExtra("payMoney", 0), 0.001);
    }

    @Test
    public void payWithFruitCoinsAndThePayPassword() {
        login(PHONE, PASSWORD);
        this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction().addCart(1, 1, l));
        MainActivity main = openCart();
        // ¥85 of goods less the ¥5 shop coupon, ¥20 freight less the ¥15 freight coupon; 200 fruit coins at 鲜果坊.
        PaymentActivity pay = checkout(main, 9, false, "85.00");
        View root = pay.getWindow().getDecorView();
        assertTrue(((CheckBox) root.findViewById(R.id.ckb_f_bit)).isChecked());
        root.findViewById(R.id.btn_payment).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("85.00", text(pop, R.id.tv_f_bit));
        EditText password = pop.findViewById(R.id.layout_pwd);
        password.setText("111111");
        // A wrong six-digit password toasts and clears the field for another try.
        waitUntil(() -> "密码输入错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());
        password.setText(PAY_PASSWORD);
        // The correct password disables the field, and only then is btn_goto tapped.
        waitUntil(() -> !password.isEnabled());
        pop.findViewById(R.id.btn_goto).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("果币支付成功"));
        PaymentStatusActivity status = launch(PaymentStatusActivity.class, nextStarted());
        assertEquals("支付成功", text(status.getWindow().getDecorView(), R.id.tv_status));
        // Paying 85 of the 200 fruit coins at 鲜果坊 leaves 115. The order moves to 待发货.
        assertEquals(115.0, this.<List<ShopFbitModel>>call(l -> app.getActionClient().getFBitAction()
                .getMyShopBit(l)).get(0).getFBit(), 0.001);
        assertEquals("鲜果坊", this.<SaOrderPageModel>call(l -> app.getActionClient().getOrderAction()
                .findRtOrder(0, OrderTypeEnum.普通订单, OrderStatusEnum.待发货, l)).getModels().get(0).getShopName());
    }

    @Test
    public void paymentChecksAndTheUnpaidWays() {
        login(NO_PAY_PASSWORD_PHONE, PASSWORD);
        this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction().addCart(7, 1, l));
        this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction().addCart(2, 1, l));
        MainActivity main = openCart();
        // 85 fruit coins would pay 红富士, but they need a pay password this buyer has not set.
        PaymentActivity pay = checkout(main, 7, true, "85.00");
        pay.findViewById(R.id.btn_payment).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_goto).performClick();
        assertEquals(SettingForgetPayPwdActivity.class.getName(), nextStarted().getComponent().getClassName());
        leave(pay);

        // No fruit coins at 南方果业: Alipay is chosen instead; the ABC bank app is not there, Alipay leaves it unpaid.
        pay = checkout(main, 3, true, "60.00");
        View root = pay.getWindow().getDecorView();
        assertTrue(ShadowToast.showedToast("您果币余额为0，请联系客服进行充值"));
        assertTrue(((CheckBox) root.findViewById(R.id.ckb_alipay)).isChecked());
        // llayout_payment_long selects the bank app payment, which shows the not-installed dialog
        // until installBankApp runs.
        root.findViewById(R.id.llayout_payment_long).performClick();
        root.findViewById(R.id.btn_payment).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_msg) != null);
        assertEquals("您尚未下载农行掌银或农行掌银版本过低，请先去应用市场下载或升级",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.core_alert_msg));
        confirmDialog();
        // With the bank app, its return reaches the payment screen: 9999 is 支付未完成.
        installBankApp();
        root.findViewById(R.id.btn_payment).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The greedy pattern drops everything up to the last "TokenID=" in the started Intent's
        // param, leaving the token. STT=9999 then reports the payment as not completed.
        String token = nextStarted().getStringExtra("param").replaceAll(".*TokenID=", "");
        launch(NongPayResultActivity.class, new Intent(app, NongPayResultActivity.class)
                .putExtra("from_bankabc_param", "TokenID=" + token + "&STT=9999"));
        // The bank result finishes the payment screen and opens the status screen showing 支付失败.
        assertTrue(pay.isFinishing());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("支付失败", text(launch(PaymentStatusActivity.class, nextStarted()).getWindow().getDecorView(), R.id.tv_status));
        // The payment screen is relaunched with its old Intent to pay the same order by Alipay,
        // which also ends unpaid. The order stays in 待支付.
        pay = launch(PaymentActivity.class, pay.getIntent());
        settle();
        root = pay.getWindow().getDecorView();
        root.findViewById(R.id.llayout_payment_alipay).performClick();
        root.findViewById(R.id.btn_payment).performClick();
        waitUntil(pay::isFinishing);
        PaymentStatusActivity status = launch(PaymentStatusActivity.class, nextStarted());
        assertEquals("支付失败", text(status.getWindow().getDecorView(), R.id.tv_status));
        assertTrue(this.<SaOrderPageModel>call(l -> app.getActionClient().getOrderAction()
                .findRtOrder(0, OrderTypeEnum.普通订单, OrderStatusEnum.待支付, l)).getModels().stream()
                .anyMatch(order -> order.getShopName().equals("南方果业")));

        // 惠民果行 takes only WeChat, and WeChat is not installed.
        pay = checkout(main, 5, true, "90.00");
        root = pay.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.llayout_payment_f_bit).getVisibility());
        assertTrue(((CheckBox) root.findViewById(R.id.ckb_weixin)).isChecked());
        root.findViewById(R.id.btn_payment).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the cart again, ticks the item at row (none for -1) and settles: the order confirmation it opens. */
    private View confirmScreen(MainActivity main, int row) {
        // The first item is held so the reload below can be detected by identity: after switching
        // tabs, the adapter holds a new object at position 0.
        ListView list = main.findViewById(R.id.list_product);
        Object shown = list.getAdapter().getItem(0);
        tapTab(main, 0);
        tapTab(main, 1);
        waitUntil(() -> list.getAdapter().getItem(0) != shown);
        // Rows stay ticked across a reload, so a negative row skips the tick and settles what is
        // already ticked.
        if (row >= 0) {
            row(list, row).findViewById(R.id.llayout_chk).performClick();
        }
        main.findViewById(R.id.rlayout_balance).performClick();
        // Balancing here must open confirmation directly. A group prompt, as for mixed goods,
        // would leave no started confirmation Intent.
        return launch(OrderConfirmActivity1.class, nextStarted()).getWindow().getDecorView();
    }

    /** Settles the item at row and places the order; the payment screen it opens. */
    private PaymentActivity checkout(MainActivity main, int row, boolean selfPickup, String total) {
        View root = confirmScreen(main, row);
        if (selfPickup) {
            root.findViewById(R.id.btn_shipping_self).performClick();
        }
        // The total is polled because it changes again once freight and coupons come in after the
        // delivery choice.
        waitUntil(() -> text(root, R.id.txt_total_price).equals(total));
        root.findViewById(R.id.rlayout_submit).performClick();
        PaymentActivity pay = launch(PaymentActivity.class, placed());
        // A payment method is only ticked after the screen has loaded what the shop accepts, so
        // this wait marks it ready for clicks.
        waitUntil(() -> ((CheckBox) pay.findViewById(R.id.ckb_f_bit)).isChecked() || ((CheckBox) pay.findViewById(R.id.ckb_alipay)).isChecked()
                || ((CheckBox) pay.findViewById(R.id.ckb_weixin)).isChecked());
        return pay;
    }

    /** Waits for the placed order's payment screen to be started: the Intent that starts it. */
    private Intent placed() {
        // A successful placement both toasts 下单成功 and starts the payment screen. The Intent is
        // popped after that check.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("下单成功"));
        return nextStarted();
    }

    private MainActivity openCart(String phone) {
        login(phone, PASSWORD);
        return openCart();
    }

    private MainActivity openCart() {
        MainActivity main = launch(MainActivity.class);
        tapTab(main, 1);
        // The list view may not exist yet when tab 1 is tapped, so both its presence and a
        // non-empty adapter are awaited before settle.
        waitUntil(() -> main.findViewById(R.id.list_product) != null
                && ((ListView) main.findViewById(R.id.list_product)).getAdapter().getCount() > 0);
        settle();
        return main;
    }

    /**
     * Index 0 is the home tab and 1 the cart. The tab views are the children of the layout's first
     * child.
     */
    private static void tapTab(MainActivity main, int index) {
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    /** The row the list shows at an adapter position (laid out again after a change). */
    private static View row(ListView list, int position) {
        // The list is measured and laid out 4000 pixels tall at its own width, so rows far down
        // the adapter become child views. A position still outside the laid-out range yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 4000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Searches depth-first and returns the first TextView whose whole text equals the given
     * string, or null when none does.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void confirmDialog() {
        // Clicks the positive button of the most recent dialog, so one must have been shown since
        // the last call.
        ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_btn_pos).performClick();
    }
}
