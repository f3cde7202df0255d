/*
 * Lists shops that match a search keyword, one page at a time. getData requests currentPage: page
 * 0 replaces the adapter's items and any later page adds to them. A pull-to-refresh resets the
 * page to 0, and reaching the last row asks for the next page while no request is running. An
 * empty or failed page moves currentPage back so the same page can be asked for again. The search
 * button reopens the search screen with the current keyword and closes this list.
 */
package com.galrilix.fruitstar.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.ShopListAdapter;
import com.galrilix.model.SpShopListModel;
import com.galrilix.model.SpShopPageModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ShopListActivity extends FBaseActivity {
    private static final String TAG=ShopListActivity.class.getSimpleName();

    private ImageButton backBtn;
    private Button searchBtn;

    private View emptyView;
    private PullToRefreshListView productListPtr;
    private ShopListAdapter listAdapter;

    private String keyword;

    /**
     * Index of the newest page asked for; it is raised before a next-page request and lowered
     * again if that page comes back empty or fails.
     */
    private int currentPage=0;
    /**
     * Blocks next-page requests while one is in flight; the pull-to-refresh path does not check
     * it.
     */
    private boolean isLoading=false;
    public static void Start(Context context,String keyword){
        Intent intent=new Intent(context,ShopListActivity.class);
        intent.putExtra("keyword",keyword);
        // FLAG_ACTIVITY_NEW_TASK lets callers start the list from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);

        keyword=getIntent().getStringExtra("keyword");
        initView();
        initListener();
        getData();
    }

    private void initView() {
        backBtn=(ImageButton)findViewById(R.id.btn_back);
        searchBtn=(Button)findViewById(R.id.btn_search);
        // The search button shows the keyword that produced this list.
        searchBtn.setText(keyword);
        productListPtr = (PullToRefreshListView) findViewById(R.id.ptr_list_shop);
        emptyView=findViewById(R.id.llayout_list_empty);
        listAdapter=new ShopListAdapter(this);
        productListPtr.setAdapter(listAdapter);
        productListPtr.setEmptyView(emptyView);
    }

    private void initListener() {
        //返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //cell
        productListPtr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent= new Intent(context,ShopActivity.class);
                // The item comes from the parent's adapter, the one the list view actually holds,
                // not from listAdapter directly.
                intent.putExtra("shopId",((SpShopListModel)parent.getAdapter().getItem(position)).getId());
                startActivity(intent);
            }
        });

        productListPtr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                // Restarting at page 0 makes a response for any older, higher page count as stale
                // in getData.
                currentPage=0;
                getData();
            }
        });

        //搜索
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopListActivity.this, SearchActivity.class);
                intent.putExtra("inputType","shopList");
                intent.putExtra("productListWord",searchBtn.getText());
                startActivity(intent);
                // Finishing here means the search screen replaces this list rather than stacking
                // on top of it.
                finish();
            }
        });

        //加载下一页
        productListPtr.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (isLoading) {
                    return;
                }
                currentPage++;
                getData();
            }
        });
    }
    private void getData() {
        isLoading=true;
        // The page is captured so each callback knows which request it answers, even if
        // currentPage has changed since.
        final int page = currentPage;
        actionClient.getShopAction().search(keyword,page, new ActionCallbackListener<SpShopPageModel>() {
            @Override
            public void onSuccess(SpShopPageModel data) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                isLoading=false;
                if (page == 0) {
                    listAdapter.setItems(data.getModels());
                } else {
                    if (data.getModels().size() != 0) {
                        listAdapter.addItems(data.getModels());
                    } else {
                        // An empty next page moves currentPage back, so reaching the end again
                        // asks for the same page: with currentPage at 2 and page 2 empty, it drops
                        // to 1.
                        currentPage--;
                        Toast.makeText(context, "没有更多", Toast.LENGTH_SHORT).show();
                    }
                }
                productListPtr.finishRefresh();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                    isLoading=false;
                    // The page is rolled back only if no newer request has changed currentPage: a
                    // failed page 3 with currentPage still 3 puts it back to 2, and page 0 is
                    // never rolled back.
                    if (page > 0 && currentPage == page) {
                        currentPage = page - 1;
                    }
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    productListPtr.finishRefresh();
            }
        });
    }
}
