/*
 * Drives the market screens under Robolectric against the server that JobTestBase starts for each
 * test. Each screen is launched by Intent, and RankFragment runs inside the bare Host activity.
 * Each test then waits for the client's answers before it reads adapters, chart data or started
 * intents. Moving between screens means clicking a view, taking the Intent that click started with
 * nextStarted, and passing it to launch, so the next screen gets the same extras and is torn down
 * after the test. The private helpers at the end flatten chart rows and tab pages into strings, so
 * one assertEquals can check a whole ranking against the seeded data.
 */
package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilix.fruitstar.activity.FBaseActivity;
import com.galrilix.fruitstar.activity.MarketHotActivity;
import com.galrilix.fruitstar.activity.MarketHotDetailActivity;
import com.galrilix.fruitstar.activity.NoticeActivity;
import com.galrilix.fruitstar.activity.ProductAllStatisticsActivity;
import com.galrilix.fruitstar.activity.ProductCountBySmallTypeActivity;
import com.galrilix.fruitstar.activity.ProductInfoActivity;
import com.galrilix.fruitstar.activity.ProductNewActivity;
import com.galrilix.fruitstar.activity.ProductPriceCountActivity;
import com.galrilix.fruitstar.activity.ProductRankActivity;
import com.galrilix.fruitstar.activity.ProductRecommendActivity;
import com.galrilix.fruitstar.activity.ProductSaleCountActivity;
import com.galrilix.fruitstar.activity.ProductSingleCountActivity;
import com.galrilix.fruitstar.activity.ServiceActivity;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.fruitstar.activity.TelActivity;
import com.galrilix.fruitstar.fragment.RankFragment;
import com.galrilix.model.PmProductListModel;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The market screens nothing in the app opens; the host starts them by Intent (RankFragment in a
 * host activity). Rankings and statistics come from the stand-in's seeded orders: yesterday SO0003,
 * SO0004, SO0010 and SO0013 were placed; the last seven days add SO0001, SO0002, SO0007–SO0009,
 * SO0011 and SO0012.
 */
public class MarketJobsTest extends JobTestBase {

    /** A plain host activity for the fragments, as the host builds it. */
    public static class Host extends FBaseActivity {
    }

    @Test
    public void fruitRankingOpensTheSmallTypeCharts() {
        ProductRankActivity rank = launch(ProductRankActivity.class);
        ListView list = rank.findViewById(R.id.listview_fruit);
        // The adapter fills only when the client's answer reaches the main looper, so the count is
        // polled instead of read right after setup.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("热带水果", text(row, R.id.tv_fruit_title));
        assertEquals("香蕉", text(row, R.id.tv_fruit_first));
        assertEquals("芒果", text(row, R.id.tv_fruit_secent));
        // This row names only two small types, so its third slot is hidden rather than left blank.
        assertEquals(View.GONE, row.findViewById(R.id.layout_fruit_thrid).getVisibility());

        // performItemClick only records the Intent the screen starts; launch then builds the next
        // screen from that Intent, so its extras arrive and its controller is destroyed after the
        // test.
        shadowOf(list).performItemClick(1);
        ProductCountBySmallTypeActivity bySmall = launch(ProductCountBySmallTypeActivity.class, nextStarted());
        ListView charts = bySmall.findViewById(R.id.listview_chart);
        waitUntil(() -> charts.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, charts.getVisibility());
        // Horizontal bars run from the bottom up: the best ranked is the last entry.
        assertEquals("近七日各品类销量（箱） 芒果=2.0 香蕉=6.0", chart(charts, 0));
        // The price chart keeps the same bottom-up order: 芒果 at 9.0 is the highest average, so it
        // is the last entry.
        assertEquals("近七日各品类均价（元/公斤） 香蕉=6.0 芒果=9.0", chart(charts, 1));
    }

    @Test
    public void saleAndPriceRankingsInTheirTabs() {
        ProductRankActivity rank = launch(ProductRankActivity.class);
        rank.findViewById(R.id.btn_fruit_sale).performClick();
        ProductSaleCountActivity sale = launch(ProductSaleCountActivity.class, nextStarted());
        // tab switches the pager and waits until that page's list has rows, so the checks after it
        // never see an empty page.
        ListView yesterday = tab(sale, 0);
        // The category ranking reads highest first and the shop ranking lowest first; chart keeps
        // the order the chart was handed, so these strings also pin each chart's ordering.
        assertEquals("昨日品类销量排行（箱） 苹果=9.0 橙子=2.0 芒果=2.0 香蕉=2.0", chart(yesterday, 0));
        assertEquals("昨日店铺销量排行（箱） 赣南橙园直发=2.0 南方果业=6.0 鲜果坊=7.0", chart(yesterday, 1));
        assertEquals("昨日品类|昨日店铺|昨日单品|昨日产地", titles(yesterday));
        assertEquals("近七日品类销量排行（箱） 苹果=27.0 香蕉=6.0 橙子=5.0 芒果=2.0", chart(tab(sale, 1), 0));
        // Tabs 2 and 3 hold both periods: one interleaves yesterday and seven days per kind, the
        // other groups all of yesterday before all seven-day charts.
        assertEquals("昨日品类|近七日品类|昨日单品|近七日单品|昨日店铺|近七日店铺|昨日产地|近七日产地", titles(tab(sale, 2)));
        assertEquals("昨日品类|昨日店铺|昨日单品|昨日产地|近七日品类|近七日店铺|近七日单品|近七日产地", titles(tab(sale, 3)));

        rank.findViewById(R.id.btn_fruit_price).performClick();
        ProductPriceCountActivity price = launch(ProductPriceCountActivity.class, nextStarted());
        // 苹果 yesterday: 5 × ¥85 (10 kg) + 4 × ¥60 (9 kg) = ¥665 for 86 kg.
        assertEquals("昨日品类均价排行（元/公斤） 芒果=9.0 苹果=7.73 橙子=6.8 香蕉=6.0", chart(tab(price, 0), 0));
        // The second price tab holds only seven-day rankings, unlike the second sale tab, whose
        // first chart is already checked above.
        assertEquals("近七日品类|近七日店铺|近七日单品|近七日产地", titles(tab(price, 1)));
        assertEquals("昨日品类|近七日品类|昨日单品|近七日单品|昨日店铺|近七日店铺|昨日产地|近七日产地", titles(tab(price, 2)));
    }

    @Test
    public void allFruitAnalysisAndOneFruit() {
        ProductRankActivity rank = launch(ProductRankActivity.class);
        rank.findViewById(R.id.btn_fruit_single).performClick();
        ProductAllStatisticsActivity all = launch(ProductAllStatisticsActivity.class, nextStarted());
        ListView bigs = all.findViewById(R.id.list_bigtype);
        GridView smalls = all.findViewById(R.id.gridview_smalltype);
        // Both lists must be ready: the grid shows the small types of the first big type, whose
        // first entry is 苹果.
        waitUntil(() -> bigs.getAdapter().getCount() == 3 && smallName(smalls).equals("苹果"));
        // Picking the second big type reloads the grid, so the wait ends when its first small type
        // becomes 香蕉.
        shadowOf(bigs).performItemClick(1);
        waitUntil(() -> smallName(smalls).equals("香蕉"));

        all.findViewById(R.id.btn_statistics_by_small_type).performClick();
        Intent bySmall = nextStarted();
        assertEquals(ProductCountBySmallTypeActivity.class.getName(), bySmall.getComponent().getClassName());
        // The statistics button passes the code of the big type selected at that moment, the one
        // picked by the click above.
        assertEquals("20", bySmall.getStringExtra("staBigTypeCode"));

        shadowOf(smalls).performItemClick(0);
        ProductSingleCountActivity single = launch(ProductSingleCountActivity.class, nextStarted());
        ListView charts = single.findViewById(R.id.listview_chart);
        // Four charts are expected: yesterday's sales and prices by shop, then seven-day daily
        // sales and prices.
        waitUntil(() -> charts.getAdapter().getCount() == 4);
        assertEquals("昨日各店铺销量（箱） 鲜果坊=2.0", chart(charts, 0));
        assertEquals("昨日各店铺均价（元/公斤） 鲜果坊=6.0", chart(charts, 1));
        // Six days ago to today: SO0001 (1 box), SO0011 (3), SO0013 (2).
        assertEquals("近七日每日销量（箱） 0.0 1.0 0.0 0.0 3.0 2.0 0.0", chart(charts, 2));
        // Days without sales show 0.0 for the average too, so the seven daily positions line up
        // with the sales chart.
        assertEquals("近七日每日均价（元/公斤） 0.0 6.0 0.0 0.0 6.0 6.0 0.0", chart(charts, 3));
    }

    @Test
    public void marketHotTopics() {
        ProductRankActivity rank = launch(ProductRankActivity.class);
        rank.findViewById(R.id.btn_fruit_hot).performClick();
        MarketHotActivity hot = launch(MarketHotActivity.class, nextStarted());
        ListView list = ((PullToRefreshListView) hot.findViewById(R.id.id_listview)).getRefreshableView();
        waitUntil(() -> items(list) == 2); // the two hot topics
        assertEquals(2, list.getHeaderViewsCount()); // the loading frame and the screen's header
        View row = item(list, 1);
        assertEquals("海南香蕉大量上市", text(row, R.id.id_title));
        assertEquals("香蕉到货充足，价格回落。", text(row, R.id.id_contant));
        shadowOf(list).performItemClick(1); // the screen's header opens nothing
        assertNull(nextStarted());

        // The header count plus 1 is the adapter's own item 1, the topic whose row was checked
        // above.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);
        MarketHotDetailActivity detail = launch(MarketHotDetailActivity.class, nextStarted());
        // The detail screen builds its page address from the server's base URL and the topic's id;
        // the shadow keeps the last URL the WebView was asked to load.
        assertEquals(server.getBaseUrl() + "/web/notice/4",
                shadowOf((WebView) detail.findViewById(R.id.id_webview)).getLastLoadedUrl());
    }

    @Test
    public void marketNavigationMap() {
        Host host = launch(Host.class);
        RankFragment map = new RankFragment();
        // commitNow runs the transaction at once, so the fragment's view exists before it is read
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        ViewGroup nav = map.getView().findViewById(R.id.rlayout_nav);
        waitUntil(() -> nav.getChildCount() == 4); // the map and a marker for each of three shops
        // Child 0 is the map, so child 2 is the second shop's marker; its margins are what place
        // it on the map.
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) nav.getChildAt(2).getLayoutParams();
        assertEquals(260, at.leftMargin);
        assertEquals(150, at.topMargin);

        // The same PopupWindow is reused: after it is dismissed, another marker shows it again
        // with the same content view rewritten, which is why content is read again after the
        // second click.
        nav.getChildAt(3).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("惠民果行", text(content, R.id.txt_nav_shopname));
        popup.dismiss();
        nav.getChildAt(1).performClick();
        assertTrue(popup.isShowing());
        assertEquals("鲜果坊", text(content, R.id.txt_nav_shopname));
        assertEquals("主营：苹果、香蕉、柚子，近7日售出24箱", text(content, R.id.txt_nav_stadesc));
        // Tapping the popup body opens that shop's screen with the id of the marker last clicked,
        // here shop 1.
        content.findViewById(R.id.llayout_nav_popup).performClick();
        Intent shop = nextStarted();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopId", 0));
    }

    @Test
    public void newHotAndRecommendedProducts() {
        ProductNewActivity hot = launch(ProductNewActivity.class,
                new Intent(app, ProductNewActivity.class).putExtra("dataType", "hotData"));
        ListView hotList = productList(hot);
        waitUntil(() -> items(hotList) == 7);
        // The header image depends on the dataType extra; getCreatedFromResId tells which drawable
        // resource it was made from.
        assertEquals(R.drawable.hot_product, imageOf(hot, R.id.id_img_title));
        assertEquals("平和琯溪蜜柚（散装）", title(hotList, 0)); // 900 sold, the most

        ProductNewActivity fresh = launch(ProductNewActivity.class,
                new Intent(app, ProductNewActivity.class).putExtra("dataType", "newData"));
        ListView freshList = productList(fresh);
        waitUntil(() -> items(freshList) == 7);
        assertEquals(R.drawable.new_product, imageOf(fresh, R.id.id_img_title));
        assertEquals("库尔勒香梨", title(freshList, 0));
        // The click is wired to the row's inner layout, not to the list's item click, so it is
        // performed on that view.
        item(freshList, 0).findViewById(R.id.rlayout_product).performClick();
        assertEquals(ProductInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        ProductRecommendActivity recommended = launch(ProductRecommendActivity.class);
        ListView list = productList(recommended);
        waitUntil(() -> items(list) == 5); // on sale at the excellent shops 1 and 2
        assertEquals("烟台红富士苹果 80#", title(list, 0));
    }

    @Test
    public void publicServicesAndPhoneList() {
        ServiceActivity service = launch(ServiceActivity.class);
        settle(); // the statement page address arrives
        service.findViewById(R.id.id_img_bill).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The bill button opens the address that arrived during settle in an outside browser by
        // ACTION_VIEW, not in an in-app screen.
        assertEquals(server.getBaseUrl() + "/web/dzd", page.getDataString());
        service.findViewById(R.id.id_img_notice).performClick();
        assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());

        service.findViewById(R.id.id_img_tel).performClick();
        TelActivity tel = launch(TelActivity.class, nextStarted());
        ListView phones = tel.findViewById(R.id.id_listview);
        waitUntil(() -> phones.getAdapter().getCount() == 2);
        // This list has no header views, so adapter position 1 is the second entry directly.
        View row = phones.getAdapter().getView(1, null, phones);
        assertEquals("市场管理处", text(row, R.id.id_txt));
        ViewGroup numbers = row.findViewById(R.id.id_ll_tel);
        assertEquals(2, numbers.getChildCount()); // one button for each comma-separated number
        numbers.getChildAt(1).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Each number button dials its own part of the comma-separated list; the second button
        // gives the second number.
        assertEquals("tel:0571-88886667", dial.getDataString());
    }

    /** ifEmpty: a fruit with no sales yesterday shows the placeholder instead of the charts. */
    @Test
    public void statisticsWithoutSalesShowThePlaceholder() {
        ProductAllStatisticsActivity all = launch(ProductAllStatisticsActivity.class);
        GridView smalls = all.findViewById(R.id.gridview_smalltype);
        waitUntil(() -> smalls.getAdapter().getCount() == 2);
        shadowOf(smalls).performItemClick(1); // 梨: product 7 was never ordered
        ProductSingleCountActivity single = launch(ProductSingleCountActivity.class, nextStarted());
        View placeholder = single.findViewById(R.id.id_ll_rank_empty);
        // The placeholder becomes visible only after the empty answer comes back, so its
        // visibility is polled.
        waitUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, single.findViewById(R.id.listview_chart).getVisibility());
    }

    /** frushListView: an empty later page adds the "no more" footer, once. */
    @Test
    public void productListStopsAtTheLastPage() {
        ProductNewActivity fresh = launch(ProductNewActivity.class,
                new Intent(app, ProductNewActivity.class).putExtra("dataType", "newData"));
        PullToRefreshListView refresh = fresh.findViewById(R.id.ptr_list_product);
        ListView list = refresh.getRefreshableView();
        waitUntil(() -> items(list) == 7);
        // settle lets every call of the first load finish, so the scrolls below start the next
        // page instead of racing the first.
        settle();
        for (int page = 1; page <= 2; page++) {
            // onScroll with the first visible row at 0 and the visible count equal to the total
            // reports that the end of the list is in view.
            refresh.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            // The idle scroll state is what starts the load of the next page once the end was
            // reported.
            refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil(() -> list.getFooterViewsCount() == 1);
        }
        // After two empty later pages the footer is still single and the seven items are
        // unchanged, so the footer is added only once.
        settle();
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(7, items(list));
        // item counts from after the header views, so own position 7 falls just past the seven
        // items, on the footer.
        assertEquals("没有更多了~", ((TextView) item(list, 7)).getText().toString());
    }

    /** onFailure: the screens show the client's message when the server can't be reached. */
    @Test
    public void unreachableServerShowsTheMessage() {
        // With the server stopped before any launch, every call each screen makes fails and
        // reaches onFailure.
        server.stop();
        launch(ProductRankActivity.class);
        waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting clears the earlier toast, so the next wait matches only a toast shown by the
        // next screen.
        ShadowToast.reset();
        launch(MarketHotActivity.class);
        waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        launch(TelActivity.class);
        waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows tab t of a ranking screen and returns its list of charts once filled. */
    private ListView tab(FBaseActivity screen, int t) {
        ((ViewPager) screen.findViewById(R.id.id_viewpager)).setCurrentItem(t);
        // Idling lets the pager create the page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // so the page is found by that tag.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_viewpager + ":" + t);
        ListView list = page.getView().findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Row i: its title, then what its shown chart was handed, entry by entry (label=value, or the value). */
    private static String chart(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        StringBuilder out = new StringBuilder(text(row, R.id.tv_rank_type));
        // A row can hold any of three chart views; only the visible ones are read, so a hidden
        // chart adds nothing.
        for (int id : new int[]{R.id.chart, R.id.hor_chart, R.id.line_chart}) {
            View view = row.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                BarLineChartBase<?> chart = (BarLineChartBase<?>) view;
                // With no X-axis formatter, each entry is written as its value alone, as in the
                // seven-day daily charts ("0.0 1.0 …").
                AxisValueFormatter labels = chart.getXAxis().getValueFormatter();
                // Only the first data set is read, so every chart checked here must carry its
                // entries in that set.
                DataSet<?> set = chart.getData().getDataSets().get(0);
                for (int e = 0; e < set.getEntryCount(); e++) {
                    Entry entry = set.getEntryForIndex(e);
                    // For example, an entry with label 芒果 and value 2 appends " 芒果=2.0", and
                    // without labels " 2.0".
                    out.append(' ').append(labels == null ? "" : labels.getFormattedValue(entry.getX(), chart.getXAxis()) + "=")
                            .append(entry.getY());
                }
            }
        }
        return out.toString();
    }

    /** The charts' titles up to the ranking's name, e.g. 昨日品类 of 昨日品类销量排行（箱）. */
    private static String titles(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String title = text(list.getAdapter().getView(i, null, list), R.id.tv_rank_type);
            // The regex cuts from 销量排行 or 均价排行 to the end, e.g. 昨日品类销量排行（箱） becomes 昨日品类; only the
            // first title has no leading "|".
            out.append(i == 0 ? "" : "|").append(title.replaceAll("(销量|均价)排行.*", ""));
        }
        return out.toString();
    }

    private static String smallName(GridView grid) {
        // An empty grid gives "" instead of failing, so a waitUntil condition can poll it before
        // the data arrives.
        return grid.getAdapter().getCount() == 0 ? "" : text(grid.getAdapter().getView(0, null, grid), R.id.text);
    }

    private static ListView productList(FBaseActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.ptr_list_product)).getRefreshableView();
    }

    private static String title(ListView list, int i) {
        // getItem takes adapter positions, so the header count is added to the own index i, as in
        // item.
        return ((PmProductListModel) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getTitle();
    }

    private static int imageOf(FBaseActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
