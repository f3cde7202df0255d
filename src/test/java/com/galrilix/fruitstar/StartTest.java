package com.galrilix.fruitstar;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.galrilix.fruitstar.activity.MainActivity;
import com.galrilix.model.PmProductListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class StartTest extends JobTestBase {

    @Test
    public void theAppStartsOnTheHomeTabWithTheServersData() {
        MainActivity main = launch(MainActivity.class);
        GridView grid = main.findViewById(R.id.gridview_product_type);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_list_product)).getRefreshableView();
        waitUntil(() -> grid.getAdapter().getCount() > 1 && list.getAdapter().getCount() > list.getHeaderViewsCount());

        assertEquals("苹果", text(grid.getAdapter().getView(0, null, grid), R.id.tv_gridview_item));
        assertEquals("更多", text(grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid), R.id.tv_gridview_item));
        assertEquals("烟台红富士苹果 80#", ((PmProductListModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
    }
}
