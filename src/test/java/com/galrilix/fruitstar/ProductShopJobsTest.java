/*
 * Robolectric tests drive the product, shop, cart and favourites screens by clicking their views.
 * They then assert on view text, dialogs, popups, toasts, started intents and the cart amounts the
 * server reports. Each test logs in (the guest test only part-way through), then opens a screen
 * either from the intent an earlier click started or directly with an id extra. It waits for the
 * asynchronous data before asserting. The private helpers reach into fixed child positions of
 * title bars, pagers and swipe rows, so a layout change there breaks them. Started intents are
 * read through nextStarted once per click that opens a screen, and the share test ends by
 * expecting none left.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.core.util.SPUtil;
import com.galrilix.fruitstar.activity.CollectionActivity;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.fruitstar.activity.PhotoViewerActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.activity.ShopInfoActivity;
import com.galrilix.fruitstar.fragment.CollectionShopFragment;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SpShopListModel;
import com.galrilix.model.SpShopProductListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * app, PHONE, PASSWORD, login, launch, nextStarted, waitUntil, settle, text and call are not
 * declared here, so they come from JobTestBase.
 */
public class ProductShopJobsTest extends JobTestBase {

    @Test
    public void viewProductDetails() {
        login(PHONE, PASSWORD);
        SPUtil.put(app, "firstIn", true); // as LoginActivity leaves it after a login
        MainActivity main = launch(MainActivity.class);
        ListView list = homeList(main);
        // Adapter positions include the list's header views, so position getHeaderViewsCount() is
        // the first product row; clicking its rl_product area starts ProductInfoActivity.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.rl_product).performClick();
        ProductInfoActivity info = launch(ProductInfoActivity.class, nextStarted());
        View root = info.getWindow().getDecorView();
        // The cart badge and the shop name fill in independently, so both are awaited before any
        // text is checked.
        waitUntil(() -> text(root, R.id.txt_shopping_cart_num).equals("3") && text(root, R.id.txt_shop_name).length() > 0);

        assertEquals("烟台红富士苹果 80#", text(root, R.id.txt_product_name));
        assertEquals("85", text(root, R.id.txt_product_price_one));
        // The price is split into an integer view and a decimal view, so 85 and .00 together read
        // 85.00.
        assertEquals(".00", text(root, R.id.txt_product_price_two));
        assertEquals("10.00公斤/箱", text(root, R.id.txt_product_packageweight));
        assertEquals("按箱计价", text(root, R.id.id_tv_sale_type));
        assertEquals("鲜果坊", text(root, R.id.txt_shop_name));
        // The navigation guide overlay is visible when the page opens and a single tap hides it.
        View guide = info.findViewById(R.id.rl_navigation);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // The product description is loaded into the WebView with loadDataWithBaseURL, and the
        // shadow keeps the data of the last such call.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.webview_product_description)).getLastLoadDataWithBaseURL().data
                .contains("脆甜多汁"));

        info.findViewById(R.id.id_ll_rule).performClick();
        // The pricing-rule text appears in a dialog whose message view uses an id from the core
        // module's R, not the app's.
        View rule = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(rule, com.galrilix.core.R.id.core_alert_msg).startsWith("按箱计价商品"));

        info.findViewById(R.id.btn_goto_call).performClick();
        assertDialled("13911110001");

        // The image switcher's pager only has child views after layout has run, hence the frames
        // before reaching into it.
        frames();
        // The switcher's first child is the photo pager, and that pager's first child is the first
        // photo.
        ViewGroup pager = (ViewGroup) ((ViewGroup) info.findViewById(R.id.imgswitcher_product_photo)).getChildAt(0);
        pager.getChildAt(0).performClick();
        PhotoViewerActivity photos = launch(PhotoViewerActivity.class, nextStarted());
        ViewPager photoPager = photos.findViewById(R.id.pager_photo);
        assertEquals(2, photoPager.getAdapter().getCount());
        frames();
        photoPager.getChildAt(0).performClick();
        // Tapping a photo in the viewer finishes the viewer rather than opening anything.
        assertTrue(photos.isFinishing());
    }

    @Test
    public void addToCartFromHomeDetailsAndShop() {
        login(PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ListView list = homeList(main);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ViewGroup content = main.findViewById(R.id.tabcontent);
        // The child count before the tap is the baseline for spotting the temporary flying-icon
        // view that the buy button adds.
        int views = content.getChildCount();
        row.findViewById(R.id.img_btn_buy).performClick();
        assertEquals(views + 1, content.getChildCount()); // the icon flying to the cart tab
        waitUntil(() -> cartCount(1) == 1);
        frames();
        // One second of frames lets the fly animation end and remove its view, bringing the count
        // back to the baseline.
        assertEquals(views, content.getChildCount());
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        // viewProductDetails sees a badge of 3 before anything is added, so one unit bought here
        // makes the cart tab's message badge read 4.
        waitUntil(() -> tabs.getMsgView(1).getText().toString().equals("4"));
        assertEquals(View.VISIBLE, tabs.getMsgView(1).getVisibility());

        row.findViewById(R.id.rl_product).performClick();
        ProductInfoActivity info = launch(ProductInfoActivity.class, nextStarted());
        View root = info.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.txt_shopping_cart_num).equals("4"));
        settle();
        info.findViewById(R.id.btn_add_to_cart).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View sheet = popup.getContentView();
        // The popup's amount starts at 1 and the plus button raises it to 2 before adding.
        assertEquals("1", text(sheet, R.id.edt_num));
        sheet.findViewById(R.id.btn_plus).performClick();
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
        assertFalse(popup.isShowing());
        // The badge goes from 4 to 5, and the shop row below then shows 2 for this product, so
        // after the popup the server holds 2 units of it.
        waitUntil(() -> text(root, R.id.txt_shopping_cart_num).equals("5"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.btn_goto_shop).performClick();
        ShopActivity shop = launch(ShopActivity.class, nextStarted());
        ListView products = shop.findViewById(R.id.list_product);
        // Both the product list and the cart button text load asynchronously; the button shows the
        // same total as the product page badge.
        waitUntil(() -> products.getAdapter().getCount() == 3 && text(shop.getWindow().getDecorView(), R.id.btn_show_shopping_cart).equals("购物车(5)"));
        View shopRow = products.getAdapter().getView(0, null, products);
        assertEquals("2", text(shopRow, R.id.edt_num));
        // The shop stepper writes to the cart without an add button: 2 becomes 3 units, the total
        // becomes 6, and cartCount(1) confirms 3 on the server.
        shopRow.findViewById(R.id.btn_plus).performClick();
        waitUntil(() -> text(shop.getWindow().getDecorView(), R.id.btn_show_shopping_cart).equals("购物车(6)"));
        assertEquals("443.00", text(shop.getWindow().getDecorView(), R.id.txt_total_money));
        assertEquals(3, cartCount(1));
    }

    @Test
    public void visitShopAndItsProfile() {
        login(PHONE, PASSWORD);
        // Product 3 is opened directly by id rather than through the home list.
        ProductInfoActivity info = productPage(3);
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.txt_shop_name).length() > 0);
        info.findViewById(R.id.btn_goto_shop).performClick();
        ShopActivity shop = launch(ShopActivity.class, nextStarted());
        View root = shop.getWindow().getDecorView();
        ListView types = shop.findViewById(R.id.list_type);
        ListView products = shop.findViewById(R.id.list_product);
        // The types list and the total both come from the server, so the test waits for three
        // types and the 188.00 total together.
        waitUntil(() -> types.getAdapter().getCount() == 3 && text(root, R.id.txt_total_money).equals("188.00"));

        assertEquals("鲜果坊", text(root, R.id.txt_shop_name));
        assertEquals("购物车(3)", text(root, R.id.btn_show_shopping_cart));
        String[] sections = {"苹果", "香蕉", "柚子"};
        // For each index the left type list shows section i, and product row i shows a visible
        // type header with the same name, so every section starts at the row with its index.
        for (int i = 0; i < 3; i++) {
            assertEquals(sections[i], text(types.getAdapter().getView(i, null, types), R.id.txt_type));
            View row = products.getAdapter().getView(i, null, products);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_type).getVisibility());
            assertEquals(sections[i], text(row, R.id.txt_type));
        }
        assertEquals("海南香蕉", text(products.getAdapter().getView(1, null, products), R.id.tv_product_name));

        shop.findViewById(R.id.btn_shop_phone).performClick();
        assertDialled("13911110001");

        // Tapping the shop name area, not a separate button, opens the shop's profile page.
        shop.findViewById(R.id.llayout_shop_name).performClick();
        ShopInfoActivity profile = launch(ShopInfoActivity.class, nextStarted());
        View page = profile.getWindow().getDecorView();
        waitUntil(() -> text(page, R.id.txt_shop_name).length() > 0);
        assertEquals("鲜果坊", text(page, R.id.txt_shop_name));
        assertEquals("陈老板", text(page, R.id.txt_shop_linkman));
        assertEquals("A区12号", text(page, R.id.txt_shop_address_area));
        // The shop summary is HTML loaded into its own WebView, checked through the same shadow
        // record as the product description.
        assertTrue(shadowOf((WebView) profile.findViewById(R.id.id_wb_summary)).getLastLoadDataWithBaseURL().data.contains("十年老店"));
        profile.findViewById(R.id.btn_shop_phone).performClick();
        assertDialled("13911110001");
    }

    @Test
    public void favouriteProductAndShopThenManageFavourites() {
        login(PHONE, PASSWORD);
        ProductInfoActivity info = productPage(2);
        View root = info.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.txt_shop_name).length() > 0);
        // The favourite label starts as 收藏 and switches to 取消收藏 once the server accepts the tap.
        assertEquals("收藏", text(root, R.id.txt_collect));
        info.findViewById(R.id.llayout_collect).performClick();
        waitUntil(() -> text(root, R.id.txt_collect).equals("取消收藏"));

        info.findViewById(R.id.btn_goto_shop).performClick();
        ShopActivity shop = launch(ShopActivity.class, nextStarted());
        waitUntil(() -> text(shop.getWindow().getDecorView(), R.id.txt_shop_name).equals("南方果业"));
        View heart = shop.findViewById(R.id.btn_shop_collection);
        heart.performClick();
        // The heart's state is only visible as its background drawable, read back through the
        // shadow's resource id.
        waitUntil(() -> shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.icon_shop_like_un);

        MainActivity main = launch(MainActivity.class);
        // The tab layout's first child holds the tab views in order; tab 3 is the page containing
        // ll_collect.
        ViewGroup tabViews = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0);
        tabViews.getChildAt(3).performClick();
        settle();
        main.findViewById(R.id.ll_collect).performClick();
        CollectionActivity favourites = launch(CollectionActivity.class, nextStarted());
        ListView productList = favourites.findViewById(R.id.id_listView);
        // The favourites screen opens on its product list, where four entries load before one is
        // removed.
        waitUntil(() -> productList.getAdapter().getCount() == 4);
        assertEquals("洛川嘎啦苹果", ((PmProductListModel) productList.getAdapter().getItem(1)).getTitle());
        // Removing the first favourite leaves three, and a different title moves into index 1.
        removeFavourite(productList, 0);
        waitUntil(() -> productList.getAdapter().getCount() == 3);
        assertEquals("烟台红富士苹果 80#", ((PmProductListModel) productList.getAdapter().getItem(1)).getTitle());

        favourites.findViewById(R.id.id_ll_shop).performClick();
        settle();
        // The shop favourites live in a fragment, so its list is found through the fragment
        // manager once the tab click has settled.
        ListView shopList = shopTab(favourites);
        waitUntil(() -> shopList.getAdapter().getCount() == 3);
        assertEquals("南方果业", ((SpShopListModel) shopList.getAdapter().getItem(1)).getName());
        removeFavourite(shopList, 1);
        waitUntil(() -> shopList.getAdapter().getCount() == 2);
        assertEquals("南方果业", ((SpShopListModel) shopList.getAdapter().getItem(1)).getName());
    }

    @Test
    public void shareProductAndShopWithoutWeChatInstalled() {
        login(PHONE, PASSWORD);
        ProductInfoActivity info = productPage(1);
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.txt_shop_name).length() > 0);
        // With no WeChat on the device the SDK refuses the send and logs a failure instead of
        // starting anything.
        share(info, R.id.tv_friend_share);

        info.findViewById(R.id.btn_goto_shop).performClick();
        ShopActivity shop = launch(ShopActivity.class, nextStarted());
        waitUntil(() -> text(shop.getWindow().getDecorView(), R.id.txt_shop_name).length() > 0);
        share(shop, R.id.tv_friend_circle_share);
        assertEquals(2, sendFailures());
        assertNull(nextStarted());
    }

    @Test
    public void cartPopupAndShopStepperKeepToTheStock() {
        login(PHONE, PASSWORD);
        ProductInfoActivity special = productPage(3);
        waitUntil(() -> text(special.getWindow().getDecorView(), R.id.txt_shop_name).length() > 0);
        special.findViewById(R.id.btn_add_to_cart).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View sheet = popup.getContentView();
        EditText amount = sheet.findViewById(R.id.edt_num);
        // Product 3 shows a stock of 30, and typing 40 is cut back to 30 in the field itself with
        // the 库存不足 toast.
        assertEquals("30箱", text(sheet, R.id.txt_product_kucun));
        amount.setText("40");
        assertEquals("30", amount.getText().toString());
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        // An amount of 0 is refused with a toast, and the popup stays open so the amount can be
        // corrected.
        amount.setText("0");
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
        assertEquals("请重新输入购买数量", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        amount.setText("30");
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
        // 30 units, the whole stock, reach the server's cart for product 3.
        waitUntil(() -> cartCount(3) == 30);

        // An ordinary product is not capped on the phone: the server refuses more than its stock.
        ProductInfoActivity plain = productPage(1);
        waitUntil(() -> text(plain.getWindow().getDecorView(), R.id.txt_shop_name).length() > 0);
        plain.findViewById(R.id.btn_add_to_cart).performClick();
        sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) sheet.findViewById(R.id.edt_num)).setText("150");
        sheet.findViewById(R.id.btn_add_to_cart).performClick();
        // The server's refusal arrives as a toast naming the 100-box limit, and product 1 stays at
        // 0 in the cart.
        waitUntil(() -> "库存不足，最多可购买100箱".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cartCount(1));

        ShopActivity shop = shopPage(2);
        ListView products = shop.findViewById(R.id.list_product);
        waitUntil(() -> products.getAdapter().getCount() == 2);
        // Row 1 of shop 2 has a stock of 3, so typing 5 is cut back to 3, and the edit alone puts
        // 3 units of product 4 in the cart.
        EditText mango = products.getAdapter().getView(1, null, products).findViewById(R.id.edt_num);
        mango.setText("5");
        assertEquals("3", mango.getText().toString());
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> cartCount(4) == 3);
    }

    @Test
    public void guestsAreSentToLoginAndOffSaleProductsCannotBeAdded() {
        // No login has happened yet, so every cart and favourite action below is made as a guest.
        ProductInfoActivity info = productPage(1);
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.txt_shop_name).length() > 0);
        // As a guest the title bar's action group holds a single child.
        assertEquals(1, ((ViewGroup) ((ViewGroup) info.findViewById(R.id.title_bar)).getChildAt(2)).getChildCount());
        info.findViewById(R.id.btn_add_to_cart).performClick();
        assertOpened(LoginActivity.class);
        info.findViewById(R.id.llayout_collect).performClick();
        assertOpened(LoginActivity.class);

        ShopActivity shop = shopPage(1);
        ListView products = shop.findViewById(R.id.list_product);
        waitUntil(() -> products.getAdapter().getCount() == 3);
        View row = products.getAdapter().getView(0, null, products);
        // A guest's plus tap opens the login screen and leaves the row's cart count at 0.
        row.findViewById(R.id.btn_plus).performClick();
        assertOpened(LoginActivity.class);
        assertEquals(0, ((SpShopProductListModel) products.getAdapter().getItem(0)).getShopCartCount());

        login(PHONE, PASSWORD);
        ProductInfoActivity offSale = productPage(8);
        View root = offSale.getWindow().getDecorView();
        waitUntil(() -> text(root, R.id.txt_shop_name).length() > 0);
        // Product 8 is off sale: its add button reads 已下架 and is disabled.
        assertEquals("已下架", text(root, R.id.btn_add_to_cart));
        assertFalse(offSale.findViewById(R.id.btn_add_to_cart).isEnabled());
    }

    /** Opens the screen's share sheet from its title bar and taps a WeChat target. */
    private void share(Activity screen, int target) {
        // The title bar's third child is the action group, and its first child opens the share
        // sheet.
        ViewGroup actions = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.title_bar)).getChildAt(2);
        actions.getChildAt(0).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        sheet.getContentView().findViewById(target).performClick();
        // The sheet closes after a target is tapped; waiting for that keeps the next step from
        // acting on an open popup.
        waitUntil(() -> !sheet.isShowing());
    }

    /** The WeChat SDK's answers to sendReq with no WeChat on the device. */
    private static int sendFailures() {
        int n = 0;
        // Only entries under the SDK class's log tag whose message starts with sendReq failed are
        // counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            n += item.msg.startsWith("sendReq failed") ? 1 : 0;
        }
        return n;
    }

    private ProductInfoActivity productPage(int shopProductId) {
        // The screen is launched directly with a shopProductId extra, skipping the home list.
        Intent intent = new Intent(app, ProductInfoActivity.class);
        intent.putExtra("shopProductId", shopProductId);
        return launch(ProductInfoActivity.class, intent);
    }

    private ShopActivity shopPage(int shopId) {
        Intent intent = new Intent(app, ShopActivity.class);
        // Same as productPage, but with a shopId extra for ShopActivity.
        intent.putExtra("shopId", shopId);
        return launch(ShopActivity.class, intent);
    }

    private void assertOpened(Class<? extends Activity> screen) {
        // The next started intent is consumed and its target class compared by name.
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    private ListView homeList(MainActivity main) {
        // The pull-to-refresh widget wraps the real ListView, and the wait ends once at least one
        // row beyond the headers exists.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_list_product)).getRefreshableView();
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    private static ListView shopTab(CollectionActivity favourites) {
        // The shop tab must already be attached; if no CollectionShopFragment is found the test
        // fails with an AssertionError.
        for (Fragment tab : favourites.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CollectionShopFragment) {
                return tab.getView().findViewById(R.id.id_listView);
            }
        }
        throw new AssertionError("no shop tab");
    }

    /** Taps the swipe menu's 取消收藏 of a row (position counted without the header). */
    private static void removeFavourite(ListView list, int position) {
        // Adding the header count turns the data position into an adapter position. In the swipe
        // row, child 1 is the menu and its child 0 is the remove action.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
    }

    /** The amount of a product in the cart, as the server holds it. */
    private int cartCount(int shopProductId) {
        // call passes the listener l to getCartProductCount and returns the model that the
        // listener receives, so the count is read straight from the server.
        return this.<SaShopCartCountModel>call(l -> app.getActionClient().getShopCartAction().getCartProductCount(shopProductId, l))
                .getTotalCount();
    }

    private void assertDialled(String phone) {
        // The dial intent is consumed here, so the next nextStarted call sees the next screen.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    /** Lets the frames (layout, animations) of the next second run. */
    private void frames() {
        // idleFor moves the paused main looper's clock forward one second and runs every task that
        // falls due in that time, including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
