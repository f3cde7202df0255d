/*
 * Drives the product-discovery screens end to end under Robolectric. Each test logs in or stays
 * anonymous, then launches a screen through the base class. It acts on views by id and polls with
 * waitUntil until the server's answers land in the adapters. Each screen that a click starts is
 * read back with nextStarted and then launched with that same intent, so the chain of screens
 * follows the app's own navigation. Private helpers read adapter items as names, drag lists up to
 * load the next page, and feed zxing scan results back through receiveResult. They also advance
 * the main looper's clock when popups or smooth scrolls are posted with delays.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galrilix.fruitstar.activity.ExcellentShopActivity;
import com.galrilix.fruitstar.activity.FTFPayActivity;
import com.galrilix.fruitstar.activity.HomeTopActivity;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.ProductClassActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ProductListActivity;
import com.galrilix.fruitstar.activity.ScanQRCodeActivity;
import com.galrilix.fruitstar.activity.SearchActivity;
import com.galrilix.fruitstar.activity.SearchResultActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.activity.SpecialProductListActivity;
import com.galrilix.fruitstar.view.CouponPopupWindow;
import com.galrilix.fruitstar.view.FtfPwdPopupWindow;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.PmProductTypeListModel;
import com.galrilix.model.SpShopExcellentListModel;
import com.galrilix.model.SpShopSearchListModel;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Discovering products: home page, coupon popup, categories, lists, search, suppliers, specials, scan, face-to-face pay. */
public class DiscoverJobsTest extends JobTestBase {

    @Test
    public void browseTheHomePage() throws Exception {
        // Seeds more products on the server so the home list runs past one page: the first page
        // shows 10 rows, and the pull-up below brings the list to 16.
        server.copyProduct(1, 10);
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ListView list = list(main, R.id.ptr_list_product);
        // The list fills asynchronously, so its titles are polled rather than asserted at once;
        // names skips the header rows.
        waitUntil(() -> names(list).size() == 10);

        // The banner widget holds its ViewPager as its first child, and the test expects five
        // pages in that pager's adapter.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.id_banner)).getChildAt(0);
        assertEquals(5, banner.getAdapter().getCount());
        GridView grid = main.findViewById(R.id.gridview_product_type);
        assertEquals(7, grid.getAdapter().getCount());
        // getView with a null convertView builds a fresh cell, so the text of position 1 can be
        // read without the grid being laid out.
        assertEquals("梨", text(grid.getAdapter().getView(1, null, grid), R.id.tv_gridview_item));
        ViewGroup marquee = main.findViewById(R.id.tv_shop);
        // The shop name sits in the second child of the marquee group.
        assertEquals("南方果业", ((TextView) marquee.getChildAt(1)).getText().toString());
        // The cart badge count comes from a separate request, so it is polled too.
        waitUntil(() -> "4".equals(text(main, R.id.id_tv_bar_num)));

        TabLayout tabs = main.findViewById(R.id.tab_layout_header);
        assertEquals(5, tabs.getTabCount()); // 全部 and the four goods types
        // Tab 2 filters the list to one goods type, which holds exactly these two products; tab 0
        // below restores the full first page of 10.
        tabs.getTabAt(2).getCustomView().findViewById(R.id.tv).performClick();
        waitUntil(() -> names(list).equals(Arrays.asList("洛川嘎啦苹果", "库尔勒香梨")));
        tabs.getTabAt(0).getCustomView().findViewById(R.id.tv).performClick();
        waitUntil(() -> names(list).size() == 10);

        // Pull up: the next page is appended; then go-top brings the first product under the pinned tabs.
        pullUp(main.findViewById(R.id.ptr_list_product));
        // The six rows appended after the first 10 come from the seeded products; the last of them
        // carries the suffix checked next.
        waitUntil(() -> names(list).size() == 16);
        assertEquals("烟台红富士苹果 80# 10", names(list).get(15));
        View goTop = main.findViewById(R.id.img_btn_go_top);
        // After the pull the list is scrolled down, and the go-top button is expected to be
        // visible.
        assertEquals(View.VISIBLE, goTop.getVisibility());
        // The display draws a frame every 16 ms while the list scrolls smoothly back (last step: paused frames
        // hold back the main looper's later messages until the clock moves).
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        goTop.performClick();
        // Two seconds at a 16 ms frame delay gives 125 frames (2000 / 16) for the smooth scroll to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tabs and the search bar stay pinned at the top, so the first product should end up
        // just under their combined height.
        int pinned = main.findViewById(R.id.tab_layout_header).getHeight() + main.findViewById(R.id.layout_search_out).getHeight();
        // Subtracting the first visible position from the header count gives the child index of
        // the first product row. For example, with 1 header and position 0 visible, child 1 is
        // that row.
        int firstProductTop = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).getTop();
        // Up to 10 px of difference is allowed between the row's top and the pinned height.
        assertTrue(firstProductTop + " under " + pinned, Math.abs(firstProductTop - pinned) <= 10);

        // Back from another screen: the products reload from the first page and replace the list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // A pause followed by a resume acts as a return from another screen; the list is expected
        // to drop from 16 rows back to the first 10.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // frame() moves the paused display clock on each poll and returns true, so only the size
        // check decides the wait.
        waitUntil(() -> frame() && names(list).size() == 10);
        // A pull while the server can't be reached still ends.
        PullToRefreshListView ptr = main.findViewById(R.id.ptr_list_product);
        // With the server stopped, the refresh must still return the pull-to-refresh state to
        // RESET, so the spinner does not hang.
        server.stop();
        ptr.setRefreshing();
        waitUntil(() -> frame() && ptr.getState() == PullToRefreshBase.State.RESET);
    }

    @Test
    public void theCouponGiftPopupShowsTheUsersCoupons() {
        login(PHONE, PASSWORD);
        launch(MainActivity.class);
        // The popup is shown by a delayed post, so waitWithClock advances the clock by 100 ms
        // before each check.
        waitWithClock(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The type check makes sure the latest popup is the coupon popup and not some other one.
        assertTrue(popup instanceof CouponPopupWindow && popup.isShowing());
        ListView coupons = popup.getContentView().findViewById(R.id.listView);
        assertEquals(4, coupons.getAdapter().getCount());
        // Row 1 of the popup's list is built with a null convertView to read its description.
        assertEquals("鲜果坊满50减5优惠券", text(coupons.getAdapter().getView(1, null, coupons), R.id.txt_coupon_desc));
        // Clicking the coupon area dismisses the popup.
        popup.getContentView().findViewById(R.id.id_ll_coupon).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void browseCategoriesDownToAGrade() {
        // No login is done here; the category flow works for an anonymous user.
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.gridview_product_type);
        // Waits until the grid holds more than one cell before clicking its last cell, which opens
        // the full category screen.
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The intent that the grid click started is launched, so the category screen receives the
        // same extras.
        ProductClassActivity classes = launch(ProductClassActivity.class, nextStarted());
        ListView big = classes.findViewById(R.id.list_bigtype);
        ListView small = classes.findViewById(R.id.list_small_type);
        ListView grade = classes.findViewById(R.id.list_special_type);
        // The grade list is polled; the asserts below then read all three lists.
        waitUntil(() -> grade.getCount() > 0);
        assertEquals(Arrays.asList("仁果类", "热带水果", "柑橘类"), names(big));
        assertEquals(Arrays.asList("全部", "苹果", "梨"), names(small));
        // names keeps order and duplicates, so the repeated grade shows up twice.
        assertEquals(Arrays.asList("全部", "特级", "一级", "一级"), names(grade));

        // Small type 2 narrows the grades to two entries; grade 1 then opens a product list that
        // holds the single pear product.
        small.performItemClick(null, 2, 0);
        waitUntil(() -> names(grade).size() == 2);
        grade.performItemClick(null, 1, 0);
        ProductListActivity pears = launch(ProductListActivity.class, nextStarted());
        ListView pearList = list(pears, R.id.ptr_list_product);
        waitUntil(() -> names(pearList).equals(Arrays.asList("库尔勒香梨")));

        // The small type's "全部" opens the big type's list at once, with no grade.
        big.performItemClick(null, 1, 0);
        waitUntil(() -> names(small).equals(Arrays.asList("全部", "香蕉", "芒果")));
        small.performItemClick(null, 0, 0);
        Intent all = nextStarted();
        // The big type's code travels as the code extra, and the list screen launched with it
        // shows that type's two products.
        assertEquals("20", all.getStringExtra("code"));
        ListView tropical = list(launch(ProductListActivity.class, all), R.id.ptr_list_product);
        waitUntil(() -> names(tropical).equals(Arrays.asList("海南香蕉", "百色台农芒果")));
    }

    @Test
    public void aProductListIsPagedSortedAndOpensProductsAndShops() throws Exception {
        // Seeds products so the first category's list fills a 10-row page, and the pull-up then
        // adds 2 more.
        server.copyProduct(2, 10);
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.gridview_product_type);
        waitUntil(() -> grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 0, 0);
        ProductListActivity apples = launch(ProductListActivity.class, nextStarted());
        ListView list = list(apples, R.id.ptr_list_product);
        waitUntil(() -> names(list).size() == 10);
        pullUp(apples.findViewById(R.id.ptr_list_product));
        waitUntil(() -> names(list).size() == 12);

        // A sort reloads the list from the first page, which is why it holds 10 rows again instead
        // of 12.
        sortBy(apples, R.id.txt_header_price, list, "洛川嘎啦苹果");
        assertEquals(10, names(list).size());
        // A second click on the same price header puts a different product first, so that header
        // switches the order each time it is clicked.
        sortBy(apples, R.id.txt_header_price, list, "烟台红富士苹果 80#");
        sortBy(apples, R.id.txt_header_package, list, "洛川嘎啦苹果");
        sortBy(apples, R.id.txt_header_salecount, list, "烟台红富士苹果 80#");
        // The header clicked last is the one marked as selected.
        assertTrue(apples.findViewById(R.id.txt_header_salecount).isSelected());

        // Builds the first product row below the headers; its two click areas start the product
        // screen and the shop screen.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.rl_goto_product).performClick();
        // The first row after the sales sort is expected to be shop product 1.
        assertEquals(1, nextStarted().getIntExtra("shopProductId", 0));
        row.findViewById(R.id.rl_goto_shop).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopId", 0));
    }

    @Test
    public void searchProductsAndShops() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // The search bar on the home page starts the search screen.
        main.findViewById(R.id.id_tv_search).performClick();
        SearchActivity search = launch(SearchActivity.class, nextStarted());
        ViewGroup hot = search.findViewById(R.id.flowlayout_hot);
        ViewGroup recent = search.findViewById(R.id.flowlayout_late);
        // The hot and recent word groups load separately, so both child counts are polled
        // together.
        waitUntil(() -> hot.getChildCount() == 4 && recent.getChildCount() == 2);
        assertEquals("香蕉", ((TextView) recent.getChildAt(1)).getText().toString());

        // Clearing deletes the recent words on the server, confirmed by a toast, and hides the
        // recent section.
        search.findViewById(R.id.img_clear).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, search.findViewById(R.id.layout_search_late).getVisibility());

        EditText input = search.findViewById(R.id.edt_search_input);
        input.setText("嘎啦");
        // The search IME action submits the text; the search screen finishes itself and starts the
        // result screen.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        SearchResultActivity result = launch(SearchResultActivity.class, nextStarted());
        ListView products = list(result, R.id.ptr_list_product);
        waitUntil(() -> names(products).equals(Arrays.asList("洛川嘎啦苹果")));
        // The shop tab loads its list through posted work, so the looper is idled before that list
        // is read.
        result.findViewById(R.id.id_ll_shop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView shops = list(result, R.id.ptr_list_shop);
        waitUntil(() -> names(shops).equals(Arrays.asList("南方果业")));

        // The search was remembered: a new search page shows it as the only recent word.
        SearchActivity again = launch(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("inputType", "home"));
        ViewGroup recentAgain = again.findViewById(R.id.flowlayout_late);
        waitUntil(() -> recentAgain.getChildCount() == 1);
        assertEquals("嘎啦", ((TextView) recentAgain.getChildAt(0)).getText().toString());
    }

    /**
     * An empty keyword submitted from the search screen starts nothing, and the shop mode searches
     * shops instead of products.
     */
    @Test
    public void anEmptyKeywordStartsNoSearchAndShopModeSearchesShops() {
        login(PHONE, PASSWORD);
        SearchActivity search = launch(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("inputType", "home"));
        EditText input = search.findViewById(R.id.edt_search_input);
        // The text is left empty, so the action must start nothing and keep the screen open.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(nextStarted());
        assertFalse(search.isFinishing());

        settle(); // the product words' answers land first: they would overwrite the shop words
        search.findViewById(R.id.id_ll_shop).performClick();
        ViewGroup hot = search.findViewById(R.id.flowlayout_hot);
        ViewGroup recent = search.findViewById(R.id.flowlayout_late);
        // In shop mode there is one recent word, and hot child 1 holds the shop name that is
        // tapped next.
        waitUntil(() -> recent.getChildCount() == 1 && "南方果业".equals(((TextView) hot.getChildAt(1)).getText().toString()));
        hot.getChildAt(1).performClick();
        Intent shops = nextStarted();
        // The isSearchShop extra makes the result screen open on its shop list.
        assertTrue(shops.getBooleanExtra("isSearchShop", false));
        SearchResultActivity result = launch(SearchResultActivity.class, shops);
        ListView list = list(result, R.id.ptr_list_shop);
        waitUntil(() -> names(list).equals(Arrays.asList("南方果业")));
    }

    @Test
    public void browseExcellentSuppliers() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.tv_excellent).performClick();
        ExcellentShopActivity excellent = launch(ExcellentShopActivity.class, nextStarted());
        ListView list = list(excellent, R.id.list_excellent_shop);
        // Two suppliers are expected, and only the first one shows the star mark.
        waitUntil(() -> names(list).equals(Arrays.asList("鲜果坊", "南方果业")));
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_product_star).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list)
                .findViewById(R.id.tv_product_star).getVisibility());

        // The next page is empty: nothing is appended.
        pullUp(excellent.findViewById(R.id.list_excellent_shop));
        // settle lets the empty page's answer arrive before the rows are counted again.
        settle();
        assertEquals(2, names(list).size());

        // Clicking the row's root layout starts the shop screen for shop 1.
        first.findViewById(R.id.llayout_excellent_shop).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopId", 0));
    }

    @Test
    public void browseSpecialOffersFromAPush() throws Exception {
        server.copyProduct(3, 10);
        // The CUSTOM_CONTENT JSON with sourceType SpecialProductList and an empty sourceId makes
        // MainActivity start the specials list at once.
        launch(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.CUSTOM_CONTENT, "{\"sourceType\":\"SpecialProductList\",\"sourceId\":\"\"}"));
        SpecialProductListActivity specials = launch(SpecialProductListActivity.class, nextStarted());
        ListView list = list(specials, R.id.ptr_list_product);
        waitUntil(() -> names(list).size() == 10);
        assertEquals(Arrays.asList("海南香蕉", "百色台农芒果"), names(list).subList(0, 2));
        pullUp(specials.findViewById(R.id.ptr_list_product));
        waitUntil(() -> names(list).size() == 12);
        // Row 11 is one of the seeded copies, which carry a numeric suffix.
        assertEquals("海南香蕉 10", names(list).get(11));
    }

    @Test
    public void scannedLinksOpenTheirScreens() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        // Each scan call runs a full round trip: the capture screen starts and a result comes back
        // into MainActivity.
        scan(main, "app://productdetail?id=3");
        Intent product = nextStarted();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(3, product.getIntExtra("shopProductId", 0));
        // The percent-encoded searchtext must arrive decoded in the keyword extra, as the assert
        // below checks.
        scan(main, "app://productlist?searchtext=%E9%A6%99%E8%95%89");
        Intent list = nextStarted();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("香蕉", list.getStringExtra("keyword"));
        scan(main, "app://shopIndex?id=2");
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("shopId", 0));
        // A link under the server's own base URL opens HomeTopActivity, with the whole URL passed
        // as adurl.
        scan(main, server.getBaseUrl() + "/web/notice/1");
        Intent ad = nextStarted();
        assertEquals(HomeTopActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/web/notice/1", ad.getStringExtra("adurl"));
        scan(main, "https://mp.weixin.qq.com/a/NFGY02");
        // This kind of shop link needs a server lookup first, so the start happens later and is
        // polled.
        Intent ftf = waitForStart();
        assertEquals(FTFPayActivity.class.getName(), ftf.getComponent().getClassName());
        assertEquals(2, ftf.getIntExtra("shopId", 0));
    }

    @Test
    public void scanNeedsALoginAndIgnoresWhatItCannotOpen() {
        MainActivity main = launch(MainActivity.class);
        // Without a login, the scan icon starts the login screen instead of the capture screen.
        main.findViewById(R.id.id_img_sao).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login(PHONE, PASSWORD);
        main.findViewById(R.id.id_img_sao).performClick();
        ShadowActivity.IntentForResult cancelled = shadowOf(main).getNextStartedActivityForResult();
        // The capture start is also recorded as a plain start; draining it here means the later
        // nextStarted check sees only screens opened by the results.
        nextStarted();
        shadowOf(main).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        // A non-numeric id and an unknown link host must both start nothing.
        scan(main, "app://productdetail?id=abc");
        scan(main, "app://ranking?id=1");
        assertNull(nextStarted());
        scan(main, "https://mp.weixin.qq.com/a/NOSHOP");
        // A shop code the server does not know gives this toast instead of a screen.
        waitUntil(() -> "未找到该店铺".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payAShopFaceToFace() {
        // The helper leaves row 0 at 2 boxes for 150, below the computed 170, so the price needs
        // the seller's code.
        FTFPayActivity ftf = ftfWithLowPrice();
        EditText count = row(ftf).findViewById(R.id.id_edt_count);
        // Moving focus from the money field back to count is expected to bring up the code popup.
        // The wait also needs the server to have issued an auth code for shop 1.
        count.requestFocus();
        waitUntil(() -> pwdPopup() != null && pwdPopup().isShowing() && server.lastF2fAuthCode(1) != null);
        settle();
        // Entering the right code closes the popup.
        enterCode(server.lastF2fAuthCode(1));
        waitUntil(() -> !pwdPopup().isShowing());

        ftf.findViewById(R.id.id_btn_pay).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() instanceof PaymentPopupWindow);
        // Pay creates the order, shows the success toast and opens the payment popup with the
        // 150.00 total.
        settle(); // the popup shows the total once the order's fruit coin answer is in
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        PopupWindow pay = shadowOf(app).getLatestPopupWindow();
        assertTrue(pay.isShowing());
        assertEquals("￥150.00", text(pay.getContentView(), R.id.txt_total_price));
        // The order uses up the code, so the server holds no current code for shop 1 afterwards.
        assertNull(server.lastF2fAuthCode(1));
    }

    @Test
    public void aLowPriceNeedsTheSellersCodeAndAWrongCodeIsRefused() {
        FTFPayActivity ftf = ftfWithLowPrice();
        // Paying straight from the money field: the server asks for the code, and the screen asks the seller for a new one.
        ftf.findViewById(R.id.id_btn_pay).performClick();
        waitUntil(() -> pwdPopup() != null && pwdPopup().isShowing() && server.lastF2fAuthCode(1) != null);
        settle();
        assertEquals("价格低于允许的浮动范围，授权码错误或已失效，请向卖家重新获取", ShadowToast.getTextOfLatestToast());

        String code = server.lastF2fAuthCode(1);
        // Dropping the first character makes the entered code wrong.
        enterCode(code.substring(1));
        EditText field = pwdPopup().getContentView().findViewById(R.id.id_edt_pwd);
        // A wrong code clears the field, shows a toast built on a custom view and keeps the popup
        // open.
        waitUntil(() -> field.getText().length() == 0);
        assertNotNull(ShadowToast.getLatestToast().getView());
        assertTrue(pwdPopup().isShowing());
        // A wrong entry does not replace the code on the server.
        assertEquals(code, server.lastF2fAuthCode(1));
    }

    // ---- helpers ----

    private FTFPayActivity ftfWithLowPrice() {
        // Logs in, scans a shop's pay link and fills row 0. A count of 2 makes the money 170.00,
        // which is 85.00 each. Overwriting the money with 150 then sets the totals to 150.00 for
        // 2.0 boxes.
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        scan(main, "https://mp.weixin.qq.com/a/XGF001");
        FTFPayActivity ftf = launch(FTFPayActivity.class, waitForStart());
        RecyclerView products = ftf.findViewById(R.id.id_lv_product);
        // Row holders exist only once the RecyclerView has been laid out through delayed posts, so
        // the clock is advanced while polling.
        waitWithClock(() -> products.findViewHolderForAdapterPosition(0) != null);
        assertEquals("付款给：鲜果坊", text(ftf, R.id.id_tv_shop_name));
        EditText count = row(ftf).findViewById(R.id.id_edt_count);
        EditText money = row(ftf).findViewById(R.id.id_edt_money);
        // Each field is focused before its text is set, so the screen reacts to the edit of the
        // focused field.
        count.requestFocus();
        count.setText("2");
        assertEquals("170.00", money.getText().toString());
        money.requestFocus();
        money.setText("150");
        assertEquals("150.00", text(ftf, R.id.id_tv_total_money));
        assertEquals("2.0箱", text(ftf, R.id.id_tv_total_count));
        return ftf;
    }

    private static View row(FTFPayActivity ftf) {
        // The holder is null until the list has been laid out, so callers wait for it before using
        // this helper.
        return ((RecyclerView) ftf.findViewById(R.id.id_lv_product)).findViewHolderForAdapterPosition(0).itemView;
    }

    private FtfPwdPopupWindow pwdPopup() {
        // Returns null when the latest popup is of another type, which lets wait conditions test
        // for null first.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup instanceof FtfPwdPopupWindow ? (FtfPwdPopupWindow) popup : null;
    }

    private void enterCode(String code) {
        ((EditText) pwdPopup().getContentView().findViewById(R.id.id_edt_pwd)).setText(code);
        pwdPopup().getContentView().findViewById(R.id.id_btn_ok).performClick();
    }

    /** The scan icon starts the capture screen through IntentIntegrator; the camera's result comes back as zxing sends it. */
    private void scan(MainActivity main, String contents) {
        main.findViewById(R.id.id_img_sao).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        assertEquals(Intents.Scan.ACTION, scan.intent.getAction());
        // Drains the same start from the plain start queue, so the caller's next nextStarted sees
        // only what the scan result opened.
        nextStarted();
        // The result uses zxing's extra keys for the scanned text and its format, as
        // IntentIntegrator reads them back.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
    }

    private Intent waitForStart() {
        // A one-element array lets the lambda keep the non-null intent it found.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Waits while the device's clock runs (delayed posts). */
    private void waitWithClock(Callable<Boolean> condition) {
        // Each poll advances the main looper by 100 ms and then checks the condition.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private void sortBy(Activity screen, int header, ListView list, String first) {
        screen.findViewById(header).performClick();
        // Clicks a header and waits until the given title is in the first row.
        waitUntil(() -> names(list).size() > 0 && names(list).get(0).equals(first));
    }

    /** The display's clock moves one frame (the frames are paused in browseTheHomePage); always true. */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return true;
    }

    /**
     * The user drags the list up until its last row shows and lets go: the device scrolls it frame by frame
     * (with its draw pass telling scroll listeners) and reports the list at rest.
     */
    private void pullUp(View ptr) throws Exception {
        // The pull-to-refresh widget wraps the real ListView, which is the one that scrolls.
        ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
        // dispatchOnScrollChanged is hidden, so reflection calls it after each scroll, as a draw
        // pass would, to inform scroll-change listeners.
        Method drawn = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        drawn.setAccessible(true);
        // At most 200 steps of 50 px, which is 10000 px; the loop stops early once the last row is
        // visible.
        for (int frame = 0; frame < 200 && list.getLastVisiblePosition() < list.getCount() - 1; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.scrollListBy(50);
            drawn.invoke(list.getViewTreeObserver());
        }
        // The listener that the list holds is told that scrolling has stopped, the point at which
        // the list reacts to reaching its end.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String text(Activity screen, int id) {
        // Reads the view by id from the screen's decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static ListView list(Activity screen, int id) {
        // Accepts either a plain ListView or a pull-to-refresh wrapper around one.
        View view = screen.findViewById(id);
        return view instanceof ListView ? (ListView) view : ((PullToRefreshListView) view).getRefreshableView();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Starts after the header rows; because the adapter is checked on every pass, a list with
        // no adapter yields an empty result.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Each item is named by its model type, and any other item type fails the cast to
            // SpShopSearchListModel.
            out.add(o instanceof PmProductListModel ? ((PmProductListModel) o).getTitle()
                    : o instanceof PmProductTypeListModel ? ((PmProductTypeListModel) o).getName()
                    : o instanceof CodeNameModel ? ((CodeNameModel) o).getName()
                    : o instanceof SpShopExcellentListModel ? ((SpShopExcellentListModel) o).getName()
                    : ((SpShopSearchListModel) o).getName());
        }
        return out;
    }
}
