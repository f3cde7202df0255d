package com.galrilix.fruitstar;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.flyco.tablayout.CommonTabLayout;
import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.model.PmProductListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/**
 * The start: does the host's part (the server stand-in on a free loopback port, the app's server
 * setting pointed at it, MainActivity launched with FApplication under Robolectric) and prints what
 * the home screen shows. Run it with: mvn -B -ntp test -Dtest=StartExample
 */
public class StartExample extends JobTestBase {

    @Test
    public void start() {
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.gridview_product_type);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_list_product)).getRefreshableView();
        waitUntil(() -> grid.getAdapter().getCount() > 0 && list.getAdapter().getCount() > list.getHeaderViewsCount());

        StringBuilder out = new StringBuilder("\n== FruitStar home screen, server " + server.getBaseUrl() + " ==\n");
        CommonTabLayout tabs = main.findViewById(R.id.tablayout);
        out.append("tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(' ').append(tabs.getTitleView(i).getText());
        }
        ViewPager banner = (ViewPager) ((android.view.ViewGroup) main.findViewById(R.id.id_banner)).getChildAt(0);
        out.append("\nbanner: ").append(banner.getAdapter().getCount()).append(" pictures\ncategories:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append(' ').append(text(grid.getAdapter().getView(i, null, grid), R.id.tv_gridview_item));
        }
        out.append("\nproducts:");
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PmProductListModel) {
                out.append("\n  ").append(((PmProductListModel) item).getTitle())
                        .append("  ￥").append(((PmProductListModel) item).getPrice());
            }
        }
        System.out.println(out);
    }
}
