/*
 * Shows a paged, pull-to-refresh list of either new or hot products, chosen by the dataType intent
 * extra, newData or hotData. Pulling down resets currentPage to 0 and increments
 * requestGeneration, while reaching the last row increments currentPage. getData then calls
 * getNewData or getHotData. Their success callbacks drop responses that were started under an
 * older generation and hand the rest to frushListView. frushListView replaces the items for page
 * 0, appends them for later pages, and shows a footer text once a later page comes back empty.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ProductListAdapter;
import com.galrilix.model.PmProductPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ProductNewActivity extends FBaseActivity {
    private static final String TAG = ProductNewActivity.class.getSimpleName();

    private ImageView backImg;
    private ImageView titleImg;

    private PullToRefreshListView productListPtr;
    private ProductListAdapter listAdapter;
    private ListView listView;

    /**
     * Zero-based page index sent to the product action; 0 means a fresh load that replaces the
     * list.
     */
    private int currentPage = 0;

    private TextView tv;
    /**
     * Records whether tv has been added as a footer, so an empty page adds it at most once.
     */
    private boolean hasAddFoot = false;
    /**
     * Incremented only on pull-to-refresh. Each request captures the value when it is sent, so a
     * page that was in flight before a refresh is ignored when it returns.
     */
    private int requestGeneration = 0;

    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_new);
        type=getIntent().getStringExtra("dataType");
        initView();
        initListener();
        getData();
    }

    private void initView(){
        backImg = (ImageView) findViewById(R.id.id_img_back);
        titleImg = (ImageView) findViewById(R.id.id_img_title);
        // Any other dataType leaves the layout's default title image.
        if (type.equals("newData")) {
            titleImg.setImageResource(R.drawable.new_product);
        }else if (type.equals("hotData")) {
            titleImg.setImageResource(R.drawable.hot_product);
        }
        productListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_product);
        listAdapter = new ProductListAdapter(this);
        productListPtr.setAdapter(listAdapter);
        listView = productListPtr.getRefreshableView();
        // Built once and reused as the end-of-list footer by frushListView.
        tv = new TextView(context);
        tv.setText("没有更多了~");
        tv.setTextColor(getResources().getColor(R.color.color_txt_content_999999));
        tv.setPadding(0, 20, 0, 20);
        tv.setGravity(Gravity.CENTER);
    }

    private void initListener(){
        productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                currentPage = 0;
                requestGeneration++;
                getData();
            }
        });

        productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page is advanced before the request; for example, with pages 0 and 1 shown,
                // reaching the end requests page 2.
                currentPage++;
                getData();
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {

        if (currentPage == 0) {
            // The refresh indicator is shown only for first-page loads, not for appended pages.
            productListPtr.setRefreshing();
        }

        if (type.equals("newData")) {
            getNewData();
        }else if (type.equals("hotData")) {
            getHotData();
        }

    }

    private void getHotData() {
        // page and generation are captured now because currentPage and requestGeneration may
        // change before the callback runs.
        final int page = currentPage;
        final int generation = requestGeneration;
        actionClient.getProductAction().findProduct4MoreHot(currentPage, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel pmProductPageModel) {
                if (generation != requestGeneration) {
                    return;
                }
                frushListView(pmProductPageModel, page);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
                productListPtr.finishRefresh();
            }
        });
    }

    private void frushListView(PmProductPageModel pmProductPageModel, int page) {
        // Page 0 replaces the adapter's items; for example, a refresh while three pages are shown
        // drops back to the first page's products only.
        if (page == 0) {
            listAdapter.setItems(pmProductPageModel.getProductList());
        } else {
            // A non-empty later page removes the footer first, since more rows may follow it.
            if (pmProductPageModel.getProductList().size() != 0) {
                listView.removeFooterView(tv);
                hasAddFoot = false;
                listAdapter.addItems(pmProductPageModel.getProductList());
            } else {
                // An empty later page adds the footer as a non-selectable row, and hasAddFoot
                // stops repeated end-of-list hits from adding it twice.
                if (!hasAddFoot) {
                    listView.addFooterView(tv, null, false);
                    hasAddFoot = true;
                }
            }

        }
        // Reached for every successful page, so the refresh indicator stops after both replacing
        // and appending.
        productListPtr.finishRefresh();
    }

    private void getNewData() {
        final int page = currentPage;
        final int generation = requestGeneration;
        actionClient.getProductAction().findProduct4MoreNew(currentPage, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel pmProductPageModel) {
                if (generation != requestGeneration) {
                    return;
                }
                frushListView(pmProductPageModel, page);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
                productListPtr.finishRefresh();
            }
        });
    }


}
