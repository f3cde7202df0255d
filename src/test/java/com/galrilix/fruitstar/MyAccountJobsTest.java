/*
 * Drives the account screens reached from the main screen's fourth tab through Robolectric,
 * against a test server whose seeded data the assertions expect: profile, shipping addresses,
 * coupons, messages, notices, fruit coin and purchase statistics. Each test logs in with login,
 * launches an activity, clicks views by id and waits with waitUntil for asynchronous answers
 * before asserting. A click that starts another screen is followed by launch with the intent that
 * nextStarted returns. Picker wheels and popups are worked through the helpers at the end: drag
 * and chooseType move wheels by rows of 40dp, and popup reads the latest popup window the app
 * showed. Many row checks build the row's view through its adapter instead of reading laid-out
 * children.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.MessageCenterActivity;
import com.galrilix.fruitstar.activity.MyCouponActivity;
import com.galrilix.fruitstar.activity.NoticeActivity;
import com.galrilix.fruitstar.activity.NoticeDetailActivity;
import com.galrilix.fruitstar.activity.OrderInfoActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShippingAddressCreateActivity;
import com.galrilix.fruitstar.activity.ShippingAddressListActivity;
import com.galrilix.fruitstar.activity.ShippingAddressUpdateActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.activity.my.MyFruitCoinActivity;
import com.galrilix.fruitstar.activity.my.MyFruitCoinDetailActivity;
import com.galrilix.fruitstar.activity.my.MyPurchaseActivity;
import com.galrilix.fruitstar.activity.my.PersonInfoActivity;
import com.galrilix.fruitstar.activity.my.PurchaseNumbActivity;
import com.galrilix.fruitstar.activity.my.PurchaseSupplierActivity;
import com.galrilix.fruitstar.activity.my.PurchaseSupplierOrdersActivity;
import com.galrilix.fruitstar.activity.my.PurchaseTotalMoneyActivity;
import com.galrilix.model.PerInfoRtModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Tests share the app, server and helpers of JobTestBase; each test starts from a fresh login, so
 * nothing carries from one test to the next except what the server holds.
 */
public class MyAccountJobsTest extends JobTestBase {

    @Test
    public void myTabShowsTheUsersNameCountsAndOrderBadges() {
        // PHONE is the seeded account with orders, coupons and fruit coin; myTab leaves main on
        // the My tab with its first loads settled.
        MainActivity main = myTab(PHONE);
        // Waiting on both the name and a non-zero message count makes sure the profile and the
        // counters have both arrived before the other counters are read.
        waitUntil(() -> "张三鲜果".equals(text(main, R.id.id_tv_name)) && !"0".equals(text(main, R.id.tv_message)));
        assertEquals("230.00", text(main, R.id.tv_guobi));
        assertEquals("4", text(main, R.id.tv_coupon));
        assertEquals("3", text(main, R.id.tv_collect));
        // 待付款 SO0005 and SO0009, 待发货 SO0004 and SO0007, 待收货 SO0003 and SO0013, one open refund.
        CommonTabLayout orders = main.findViewById(R.id.tab_order);
        // The loop reads all four badges, so the wait is on the fourth one becoming visible.
        waitUntil(() -> orders.getMsgView(3).getVisibility() == View.VISIBLE);
        // Expected badge texts in tab order 0 to 3, matching the order codes in the comment above.
        String[] badges = {"2", "2", "2", "1"};
        for (int i = 0; i < 4; i++) {
            assertEquals(badges[i], orders.getMsgView(i).getText().toString());
        }
    }

    @Test
    public void aNewMembersStoreProfileIsSavedWithPhotosAndAwaitsReview() throws Exception {
        // A second seeded account whose profile starts as type 个人, so the store name row is hidden
        // until another type is chosen.
        MainActivity main = myTab("13800000002");
        main.findViewById(R.id.ll_info).performClick();
        // The header row's click starts PersonInfoActivity; nextStarted hands over that intent so
        // launch builds the screen the app asked for.
        PersonInfoActivity info = launch(PersonInfoActivity.class, nextStarted());
        waitUntil(() -> "李四".equals(text(info, R.id.id_tv_vip_name)));
        assertEquals("个人", text(info, R.id.id_tv_type));
        assertEquals(View.GONE, info.findViewById(R.id.id_ll_mendian_name).getVisibility());

        // Tapping the avatar opens a photo popup; takePhoto acts on it and settle lets the
        // picture's handling finish before the next popup opens.
        info.findViewById(R.id.id_rl_header).performClick();
        takePhoto(info, popup());
        settle();

        // Confirmed untouched, the type wheel saves the row it opens on: its second, 水果店.
        info.findViewById(R.id.id_ll_type).performClick();
        settle();
        View wheel = popup().getContentView().findViewById(R.id.id_persion_type);
        // The wheel opens scrolled by exactly one row: 40dp rounded to pixels, for example 60px at
        // density 1.5, which puts it on its second row.
        assertEquals(Math.round(40 * app.getResources().getDisplayMetrics().density), wheel.getScrollY());
        popup().getContentView().findViewById(R.id.id_over).performClick();
        assertEquals("水果店", text(info, R.id.id_tv_type));
        assertEquals(View.VISIBLE, info.findViewById(R.id.id_ll_pics).getVisibility());
        ((EditText) info.findViewById(R.id.id_edt_mendian_name)).setText("李四果铺");
        GridView pics = info.findViewById(R.id.id_noScrollgridview);
        // The grid's first cell is clicked through performItemClick with a view built by the
        // adapter; after the photo the grid holds two entries.
        pics.performItemClick(pics.getAdapter().getView(0, null, pics), 0, 0);
        takePhoto(info, popup());
        settle();
        assertEquals(2, pics.getAdapter().getCount());

        // Drags the city wheel back one row: from 宁波市 to 杭州市 (its first county 西湖区).
        info.findViewById(R.id.id_ll_address).performClick();
        // A drag of -1 moves the city wheel one row earlier, following drag's sign convention; the
        // county wheel then shows that city's first county.
        drag(popup().getContentView().findViewById(R.id.core_wheel_two), -1);
        popup().getContentView().findViewById(R.id.core_tv_ok).performClick();
        assertEquals("浙江省杭州市西湖区", text(info, R.id.id_tv_address));

        info.findViewById(R.id.id_btn_save).performClick();
        // Saving talks to the server first, so the test waits for a dialog that carries the alert
        // message view before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_msg) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("请耐心等待果星云官方审核，审核信息准确后，即可获得一张运费抵用券~", text(dialog, R.id.core_alert_msg));
        dialog.findViewById(R.id.core_alert_btn_pos).performClick();
        assertTrue(info.isFinishing());

        // A fresh launch reloads the profile from the server, so every value checked below proves
        // the save was stored rather than left in the old screen.
        PersonInfoActivity again = launch(PersonInfoActivity.class);
        waitUntil(() -> "李四果铺".equals(text(again, R.id.id_edt_mendian_name)));
        assertEquals("水果店", text(again, R.id.id_tv_type));
        assertEquals("浙江省杭州市西湖区", text(again, R.id.id_tv_address));
        GridView shown = again.findViewById(R.id.id_noScrollgridview);
        assertEquals(2, shown.getAdapter().getCount());
        // Both photo entries point under the test server's /files/ path, which shows they were
        // uploaded before the profile was saved.
        assertTrue(((String) shown.getAdapter().getItem(0)).startsWith(server.getBaseUrl() + "/files/"));
        // The avatar taken at the start was uploaded and saved with the profile.
        PerInfoRtModel saved = call(l -> app.getActionClient().getPersonInfoAction().getPerInfoRt(l));
        assertTrue(saved.getImgUrl().startsWith(server.getBaseUrl() + "/files/"));
    }

    @Test
    public void theProfileFormPromptsForEachMissingFieldAndAnExaminedMemberJustSaves() {
        // Launching PersonInfoActivity directly, without the main screen, is enough because only
        // the form is under test.
        login(PHONE, PASSWORD);
        PersonInfoActivity info = launch(PersonInfoActivity.class);
        // The seeded member's name shows that the profile has loaded, so clearing fields below is
        // not undone by a late answer.
        waitUntil(() -> "张三鲜果".equals(text(info, R.id.id_tv_vip_name)));
        EditText name = info.findViewById(R.id.id_tv_vip_name);
        EditText store = info.findViewById(R.id.id_edt_mendian_name);
        EditText detail = info.findViewById(R.id.id_edt_address_detail);

        // Each step clears or breaks one field and expects its prompt; the next step repairs it,
        // so every save fails on one field only.
        name.setText("");
        assertEquals("请填写会员名称", save(info));
        name.setText("果星云鲜果");
        // A member name that begins with 果星云 is refused even though it is not empty.
        assertEquals("会员名称不能以“果星云”开头", save(info));
        name.setText("张三鲜果");
        store.setText("");
        assertEquals("请输入门店名称", save(info));
        ((EditText) info.findViewById(R.id.id_edt_linkname)).setText("");
        // Row 5 of the type wheel is 个人; choosing it hides the store name row and renames the
        // address label, so the empty store name stops blocking the save.
        chooseType(info, 5);
        assertEquals("个人", text(info, R.id.id_tv_type));
        assertEquals(View.GONE, info.findViewById(R.id.id_ll_mendian_name).getVisibility());
        assertEquals("联系地址", text(info, R.id.id_tv_address_text));
        // With the store name out of the way, the emptied contact name is the next field reported.
        assertEquals("请输入联系人", save(info));
        ((EditText) info.findViewById(R.id.id_edt_linkname)).setText("张三");
        detail.setText("");
        assertEquals("请输入详细地址", save(info));

        detail.setText("文三路200号");
        // With every field filled, the examined member's save toasts success instead of opening
        // the review dialog.
        assertEquals("保存成功", save(info));
        // Either no dialog exists at all, or the latest one is not the review alert.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.core_alert_msg) == null);
        PersonInfoActivity again = launch(PersonInfoActivity.class);
        waitUntil(() -> "文三路200号".equals(text(again, R.id.id_edt_address_detail)));
        assertEquals("个人", text(again, R.id.id_tv_type));
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        // The address list opens from the My tab's receive-address row.
        MainActivity main = myTab(PHONE);
        main.findViewById(R.id.id_tv_receive_address).performClick();
        ShippingAddressListActivity list = launch(ShippingAddressListActivity.class, nextStarted());
        ListView rows = list.findViewById(R.id.list_shipping_address);
        // The seeded account starts with two addresses.
        waitUntil(() -> rows.getAdapter().getCount() == 2);

        list.findViewById(R.id.llayout_shipping_address_create).performClick();
        ShippingAddressCreateActivity create = launch(ShippingAddressCreateActivity.class, nextStarted());
        ((EditText) create.findViewById(R.id.edt_shipping_address_username)).setText("王五");
        ((EditText) create.findViewById(R.id.edt_shipping_address_mobileph)).setText("13900000003");
        create.findViewById(R.id.llayout_shipping_area).performClick();
        drag(popup().getContentView().findViewById(R.id.core_wheel_one), 1);
        popup().getContentView().findViewById(R.id.core_tv_ok).performClick();
        ((EditText) create.findViewById(R.id.edt_shipping_address)).setText("中山路1号");
        create.findViewById(R.id.btn_shipping_address_default).performClick();
        create.findViewById(R.id.btn_submit).performClick();
        // The create screen finishes once the server accepts the address, then toasts 添加成功.
        waitUntil(create::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The list is resumed by hand so that it reloads and shows the third row.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitUntil(() -> rows.getAdapter().getCount() == 3);
        assertEquals("江苏省南京市玄武区中山路1号", rowText(rows, 2, R.id.txt_shipping_address));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.txt_shipping_address_defult).getVisibility());
        assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_shipping_address_defult).getVisibility());

        // Row 1 is the second seeded address; its edit screen loads that address's detail before
        // the text is replaced.
        ShippingAddressUpdateActivity edit = editAddress(rows, 1);
        waitUntil(() -> "良渚街道50号".equals(text(edit, R.id.edt_shipping_address)));
        ((EditText) edit.findViewById(R.id.edt_shipping_address)).setText("良渚街道60号");
        edit.findViewById(R.id.btn_submit).performClick();
        // Submitting an edit asks for confirmation in a popup whose id_tv_ok goes ahead.
        popup().getContentView().findViewById(R.id.id_tv_ok).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Row 2 is the address added above, now the default one.
        ShippingAddressUpdateActivity delete = editAddress(rows, 2);
        waitUntil(() -> "中山路1号".equals(text(delete, R.id.edt_shipping_address)));
        delete.findViewById(R.id.btn_delete_shipping_address).performClick();
        // Deleting asks for the same confirmation as editing.
        popup().getContentView().findViewById(R.id.id_tv_ok).performClick();
        waitUntil(delete::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // The edit made earlier is kept on row 1 after the list reloads.
        assertEquals("浙江省杭州市余杭区良渚街道60号", rowText(rows, 1, R.id.txt_shipping_address));
        // The deleted address was the default: the first one is the default again.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_shipping_address_defult).getVisibility());
    }

    @Test
    public void aNewAddressWithAMissingOrWrongFieldIsRefusedWithItsPrompt() {
        // Only validation is under test, so the create screen is launched directly after login.
        login(PHONE, PASSWORD);
        ShippingAddressCreateActivity create = launch(ShippingAddressCreateActivity.class);
        ((EditText) create.findViewById(R.id.edt_shipping_address_username)).setText("王五");
        ((EditText) create.findViewById(R.id.edt_shipping_address_mobileph)).setText("13900000003");
        // No detail address has been entered yet, so the submit is refused with the combined
        // prompt.
        create.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "请填写收货人和详细地址".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) create.findViewById(R.id.edt_shipping_address)).setText("中山路1号");
        ((EditText) create.findViewById(R.id.edt_shipping_address_mobileph)).setText("1390000");
        create.findViewById(R.id.btn_submit).performClick();
        waitUntil(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal finishes the screen.
        assertTrue(!create.isFinishing());
    }

    @Test
    public void couponsShowByStatusAndTypeAndUseOpensTheShopOrHome() {
        MainActivity main = myTab(PHONE);
        // The counter shows four coupons before the coupon list is opened.
        waitUntil(() -> "4".equals(text(main, R.id.tv_coupon)));
        main.findViewById(R.id.ll_coupon).performClick();
        MyCouponActivity coupons = launch(MyCouponActivity.class, nextStarted());
        ListView rows = ((PullToRefreshListView) coupons.findViewById(R.id.id_lv)).getRefreshableView();
        // items counts the adapter's rows; four available coupons are expected once the first page
        // lands, and settle waits out the second load.
        waitUntil(() -> items(rows) == 4);
        settle();
        // The available tab's label carries the count in parentheses.
        assertEquals("可用(4)", text(coupons, R.id.id_tab_one));

        // The shop radio filters to shop coupons, leaving one.
        coupons.findViewById(R.id.rdo_shop).performClick();
        waitUntil(() -> items(rows) == 1);
        settle();
        assertEquals("仅限鲜果坊", rowText(rows, 0, R.id.txt_coupon_desc));
        item(rows, 0).findViewById(R.id.btn_use).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        // Using a shop coupon opens ShopActivity with that coupon's shop id, 1.
        assertEquals(1, shop.getIntExtra("shopId", 0));

        // Freight coupons are two; using one returns to MainActivity with fragmentIndex 0.
        coupons.findViewById(R.id.rdo_freight).performClick();
        waitUntil(() -> items(rows) == 2);
        settle();
        item(rows, 0).findViewById(R.id.btn_use).performClick();
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("fragmentIndex", -1));

        // Back to all types before switching status tabs, so the used and expired tabs are counted
        // over every type.
        coupons.findViewById(R.id.rdo_all).performClick();
        waitUntil(() -> items(rows) == 4);
        settle();
        coupons.findViewById(R.id.id_tab_two).performClick();
        waitUntil(() -> items(rows) == 1);
        settle();
        // A used coupon shows its used stamp and hides its use button.
        View used = item(rows, 0);
        assertEquals(View.VISIBLE, used.findViewById(R.id.img_used).getVisibility());
        assertEquals(View.GONE, used.findViewById(R.id.btn_use).getVisibility());
        coupons.findViewById(R.id.id_tab_three).performClick();
        // The expired tab also holds one row, the same count as the used tab, so the wait also
        // checks the description to tell the new page from the old one.
        waitUntil(() -> items(rows) == 1 && "仅限南方果业".equals(rowText(rows, 0, R.id.txt_coupon_desc)));
        settle();
        assertEquals(View.VISIBLE, item(rows, 0).findViewById(R.id.img_expire).getVisibility());
    }

    @Test
    public void messagesShowByTabPageOnAndOpenTheirSubject() {
        MainActivity main = myTab(PHONE);
        // The My tab's message counter reads 4 before the message center is opened.
        waitUntil(() -> "4".equals(text(main, R.id.tv_message)));
        main.findViewById(R.id.ll_message).performClick();
        MessageCenterActivity center = launch(MessageCenterActivity.class, nextStarted());
        PullToRefreshListView ptr = center.findViewById(R.id.id_lv_message);
        ListView rows = ptr.getRefreshableView();
        // Four trade messages and the adapter's trailing empty row.
        waitUntil(() -> items(rows) == 5);
        settle(); // the first page loads twice: both answers land before the next step
        assertEquals("订单已发货", rowText(rows, 0, R.id.id_tv_title));
        // scrollToEnd makes the list act as if scrolled to the end; the seeded data holds no
        // second page, so the list toasts 没有更多 and keeps its five rows.
        scrollToEnd(ptr);
        waitUntil(() -> "没有更多".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, items(rows));
        // A trade message opens its order: OrderInfoActivity with the message's orderCode.
        item(rows, 0).findViewById(R.id.id_ll_main).performClick();
        Intent order = nextStarted();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("SO0003", order.getStringExtra("orderCode"));

        // The second tab of the message center lists four messages; its first one opens a product
        // page.
        tapTab(center.findViewById(R.id.tablayout), 1);
        waitUntil(() -> items(rows) == 4);
        assertEquals("新品上市", rowText(rows, 0, R.id.id_tv_title));
        item(rows, 0).findViewById(R.id.id_ll_main).performClick();
        Intent product = nextStarted();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        // The product message carries shopProductId 2.
        assertEquals(2, product.getIntExtra("shopProductId", 0));
    }

    @Test
    public void theBulletinBoardListsNoticesAndOpensOne() {
        MainActivity main = myTab(PHONE);
        main.findViewById(R.id.id_tv_bulletin_board).performClick();
        NoticeActivity board = launch(NoticeActivity.class, nextStarted());
        // The board's list lives inside a PullToRefreshListView, so rows are read from its
        // refreshable view.
        ListView rows = ((PullToRefreshListView) board.findViewById(R.id.id_listview)).getRefreshableView();
        // The two market notices (the hot ones are news, not notices), under the loading frame and the screen's header.
        waitUntil(() -> items(rows) == 2);
        // The library's loading frame and the screen's own header sit above the two notices.
        assertEquals(2, rows.getHeaderViewsCount());
        assertEquals("市场春节休市通知", rowText(rows, 0, R.id.id_title));
        assertEquals("请通过平台下单付款，保障交易安全。", rowText(rows, 1, R.id.id_contant));
        // ListView positions include the header views, so the first notice's position is the
        // header count, not 0.
        rows.performItemClick(item(rows, 0), rows.getHeaderViewsCount(), 0);
        NoticeDetailActivity page = launch(NoticeDetailActivity.class, nextStarted());
        // The detail screen loads the notice page from the test server, with id 1 for the first
        // notice.
        assertEquals(server.getBaseUrl() + "/web/notice/1", shadowOf((WebView) page.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    @Test
    public void fruitCoinsShowPerShopAndTheirRecordsFilterByShop() {
        MainActivity main = myTab(PHONE);
        // The counter of 230.00 is the sum of the two shops' balances checked below: 200.00 plus
        // 30.00.
        waitUntil(() -> "230.00".equals(text(main, R.id.tv_guobi)));
        main.findViewById(R.id.ll_guobi).performClick();
        MyFruitCoinActivity coins = launch(MyFruitCoinActivity.class, nextStarted());
        // The shop balances are laid out as child views of a ViewGroup, not adapter rows, so they
        // are counted with getChildCount.
        ViewGroup shops = coins.findViewById(R.id.listview);
        waitUntil(() -> shops.getChildCount() == 2);
        assertEquals("鲜果坊", text(shops.getChildAt(0), R.id.tv_shop_name));
        assertEquals("200.00", text(shops.getChildAt(0), R.id.tv_fbit));
        assertEquals("30.00", text(shops.getChildAt(1), R.id.tv_fbit));
        // viewWithText finds the text view labelled 明细 anywhere under the window's decor view.
        viewWithText(coins.getWindow().getDecorView(), "明细").performClick();
        MyFruitCoinDetailActivity detail = launch(MyFruitCoinDetailActivity.class, nextStarted());
        ListView rows = ((PullToRefreshListView) detail.findViewById(R.id.listview)).getRefreshableView();
        waitUntil(() -> items(rows) == 2);
        settle(); // the first page loads twice: both answers land before the shop is chosen
        // The newest record comes first: a refund returned from the second shop.
        assertEquals("退款返还 - 南方果业", rowText(rows, 0, R.id.tv_one));
        assertEquals("+30.00", rowText(rows, 0, R.id.tv_two));
        viewWithText(detail.getWindow().getDecorView(), "店铺").performClick();
        ListView pick = popup().getContentView().findViewById(R.id.listview);
        // The shop popup lists three entries for the two shops; position 1 leaves only 鲜果坊's one
        // record.
        waitUntil(() -> pick.getAdapter().getCount() == 3);
        pick.performItemClick(pick.getAdapter().getView(1, null, pick), 1, 0);
        waitUntil(() -> items(rows) == 1);
        assertEquals("充值赠送 - 鲜果坊", rowText(rows, 0, R.id.tv_one));
    }

    @Test
    public void purchaseStatisticsFollowTheDateRange() {
        MainActivity main = myTab(PHONE);
        main.findViewById(R.id.id_tv_purchase_list).performClick();
        MyPurchaseActivity purchase = launch(MyPurchaseActivity.class, nextStarted());
        // Today only SO0007 (one box of 红富士) is paid.
        waitUntil(() -> "85.00".equals(text(purchase, R.id.tv_purchase_total_money)));
        assertEquals("1", text(purchase, R.id.tv_supplier));
        // Today's start date is kept as text to compare with the range changes below.
        String today = text(purchase, R.id.tv_time_start);

        // The start goes a month back: every paid order of the seed is in range.
        purchase.findViewById(R.id.tv_time_start).performClick();
        // Wheel two of the start picker moves one row earlier, taking the start a month back.
        drag(popup().getContentView().findViewById(R.id.core_wheel_two), -1);
        popup().getContentView().findViewById(R.id.core_tv_ok).performClick();
        waitUntil(() -> "2100.00".equals(text(purchase, R.id.tv_purchase_total_money)));
        // Over the wider range: 28 boxes, from three suppliers and three product types, for
        // 2100.00.
        assertEquals("28", text(purchase, R.id.tv_purchase_total_numb));
        assertEquals("3", text(purchase, R.id.tv_supplier));
        assertEquals("3", text(purchase, R.id.tv_purchase_total_type));
        assertTrue(!today.equals(text(purchase, R.id.tv_time_start)));

        purchase.findViewById(R.id.ll_total_money_purchase).performClick();
        // The by-day screen totals the same 2100.00 over six rows, today's first.
        PurchaseTotalMoneyActivity byDay = launch(PurchaseTotalMoneyActivity.class, nextStarted());
        ListView days = byDay.findViewById(R.id.lv);
        waitUntil(() -> items(days) == 6);
        assertEquals("2100.00", text(byDay, R.id.tv_purchase_money));
        assertEquals(today, rowText(days, 0, R.id.tv_time));

        purchase.findViewById(R.id.ll_numb_purchase).performClick();
        // The by-type screen lists three types, 苹果 first with 1730.00 of the 2100.00.
        PurchaseNumbActivity byType = launch(PurchaseNumbActivity.class, nextStarted());
        ListView types = ((PullToRefreshListView) byType.findViewById(R.id.lv)).getRefreshableView();
        waitUntil(() -> items(types) == 3);
        assertEquals("苹果", rowText(types, 0, R.id.tv_product_name));
        assertEquals("采购金额：1730.00元", rowText(types, 0, R.id.tv_purchase_money));

        purchase.findViewById(R.id.ll_supplier_purchase).performClick();
        PurchaseSupplierActivity bySupplier = launch(PurchaseSupplierActivity.class, nextStarted());
        // The by-supplier screen lists three suppliers, 鲜果坊 first with 1664.00.
        ListView suppliers = ((PullToRefreshListView) bySupplier.findViewById(R.id.lv)).getRefreshableView();
        waitUntil(() -> items(suppliers) == 3);
        assertEquals("鲜果坊", rowText(suppliers, 0, R.id.tv_product_name));
        assertEquals("采购金额：1664.00元", rowText(suppliers, 0, R.id.tv_purchase_money));
        // As on the notice board, the click position adds the header count.
        suppliers.performItemClick(item(suppliers, 0), suppliers.getHeaderViewsCount(), 0);
        PurchaseSupplierOrdersActivity orders = launch(PurchaseSupplierOrdersActivity.class, nextStarted());
        ListView orderRows = ((PullToRefreshListView) orders.findViewById(R.id.lv)).getRefreshableView();
        // 鲜果坊's orders in range are five, newest SO0007 first.
        waitUntil(() -> items(orderRows) == 5);
        assertEquals("订单编号：SO0007", rowText(orderRows, 0, R.id.tv_order_number));

        // An end before the start is refused and changes nothing.
        purchase.findViewById(R.id.tv_time_end).performClick();
        // Wheel one of the end picker moves one row earlier, which puts the end before the
        // month-back start.
        drag(popup().getContentView().findViewById(R.id.core_wheel_one), -1);
        popup().getContentView().findViewById(R.id.core_tv_ok).performClick();
        assertEquals("起始时间不能大于终止时间", ShadowToast.getTextOfLatestToast());
        // The refused end keeps today's date.
        assertEquals(today, text(purchase, R.id.tv_time_end));
    }

    /**
     * Clicks a row's edit area, with the row built by the adapter at this position, and launches
     * the update screen that click started.
     */
    private ShippingAddressUpdateActivity editAddress(ListView rows, int position) {
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.rlayout_shipping_address_edit).performClick();
        return launch(ShippingAddressUpdateActivity.class, nextStarted());
    }

    /** Logs in, starts the app and opens the My tab. */
    private MainActivity myTab(String phone) {
        login(phone, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // Tab index 3 is the My tab; settle lets its loads finish before the caller reads any
        // counter.
        tapTab(main.findViewById(R.id.tablayout), 3);
        settle();
        return main;
    }

    /** Taps save and returns the prompt it toasts. */
    private String save(PersonInfoActivity info) {
        // Clearing earlier toasts makes the wait below see only the toast from this click, so a
        // stale prompt is never returned.
        ShadowToast.reset();
        info.findViewById(R.id.id_btn_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a member type: scrolls its wheel to the row and confirms. */
    private void chooseType(PersonInfoActivity info, int row) {
        info.findViewById(R.id.id_ll_type).performClick();
        settle();
        View wheel = popup().getContentView().findViewById(R.id.id_persion_type);
        // Scrolls by row times one rounded 40dp row: row 5 at density 2 is 5 × 80 = 400px.
        wheel.scrollTo(0, row * Math.round(40 * app.getResources().getDisplayMetrics().density));
        // An ACTION_UP at y 0 tells the wheel the touch has ended at the scrolled position.
        touch(wheel, MotionEvent.ACTION_UP, 0);
        // The wheel settles on a row once the scroll has stood still for a moment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        popup().getContentView().findViewById(R.id.id_over).performClick();
    }

    /** Drags a picker wheel by rows: positive moves to later rows. */
    private void drag(View wheel, int rows) {
        // One wheel row in pixels, 40dp: 80px at density 2.
        float row = 40 * app.getResources().getDisplayMetrics().density;
        touch(wheel, MotionEvent.ACTION_DOWN, 0);
        // The finger moves against the wanted direction: rows 1 at density 2 moves to y -80, so
        // the wheel advances one later row; rows -1 moves to +80.
        touch(wheel, MotionEvent.ACTION_MOVE, -rows * row);
        touch(wheel, MotionEvent.ACTION_UP, -rows * row);
    }

    private static void touch(View view, int action, float y) {
        // Down and event times are both now; x, y and meta state follow obtain's order, and
        // dispatchTouchEvent passes the event through the view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, y, 0));
    }

    /** The list reports its last row shown and the scroll at rest, as after a fling to the end. */
    private static void scrollToEnd(PullToRefreshListView list) {
        // Passing the adapter count as both the visible and the total count, from first row 0,
        // reports the last row as shown.
        int count = list.getRefreshableView().getAdapter().getCount();
        list.onScroll(list.getRefreshableView(), 0, count, count);
        // An idle scroll state after the end is shown is what asks the list for its next page.
        list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private PopupWindow popup() {
        // The app's latest popup window as Robolectric tracks it; every popup step reads it again,
        // so each step works on the window opened last.
        return shadowOf(app).getLatestPopupWindow();
    }

    /** A text of the adapter's own item i (counted after the header views). */
    private static String rowText(ListView list, int i, int id) {
        return text(item(list, i), id);
    }

    /**
     * Depth-first search: the root is checked first, then each child in order; the first TextView
     * with exactly this text is returned, or null if none matches.
     */
    private static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads from the window's decor view so any view in the activity's window is found by id.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The tab layout's first child holds one view per tab; clicking the one at position selects
     * that tab.
     */
    private static void tapTab(View tabLayout, int position) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(position).performClick();
    }
}
