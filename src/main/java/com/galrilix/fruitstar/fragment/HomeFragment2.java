/*
 * The home screen: a pull-to-refresh product list whose header holds an ad banner, a grid of up to
 * nine product categories, a scrolling line of shop names and a category tab bar, mirrored by a
 * second tab bar pinned at the top. loadData fetches the home model, fills the header, rebuilds
 * both tab bars from the goods types with an "all" entry at index 0, then requests one page of
 * products for the selected tab; it also starts the version check and the unread-message count.
 * The fields currentPage and currentTab are shared by the tab, pull, last-row and resume paths,
 * and each path resets or advances currentPage before calling initListViewData. Scroll listeners
 * track the header's offset to recolor the search bar and to show the pinned tabs and the
 * back-to-top button. EventBus events update the loading state and the message badge, and adding
 * to cart posts events for other subscribers.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.PermissionUtil;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.StringUtil;
import com.galrilix.core.util.T;
import com.galrilix.core.util.TimeUtil;
import com.galrilix.core.view.NoScrollGridView;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.UpdateService;
import com.galrilix.fruitstar.activity.ExcellentShopActivity;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.activity.MessageCenterActivity;
import com.galrilix.fruitstar.activity.ProductClassActivity;
import com.galrilix.fruitstar.activity.ProductListActivity;
import com.galrilix.fruitstar.activity.ScanQRCodeActivity;
import com.galrilix.fruitstar.activity.SearchActivity;
import com.galrilix.fruitstar.activity.my.PersonInfoActivity;
import com.galrilix.fruitstar.adapter.HomeFragmentGridViewAdapter;
import com.galrilix.fruitstar.adapter.HomeProductListAdapter;
import com.galrilix.fruitstar.entity.TabEntity;
import com.galrilix.fruitstar.util.CloudPushUtil;
import com.galrilix.fruitstar.util.OperationUtil;
import com.galrilix.fruitstar.view.PersionInfoNotifyPopupWindow;
import com.galrilix.model.AdCommonModel;
import com.galrilix.model.GoodsTypeListModel;
import com.galrilix.model.HomeModel;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.PmProductPageModel;
import com.galrilix.model.PmProductTypeListModel;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SpShopExcellentListModel;
import com.galrilix.model.UpdateVersionModel;
import com.ganxin.library.LoadDataLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment2 extends FBaseFragment implements OnTabSelectListener, HomeProductListAdapter.OnAddCartListener {
    /**
     * Used as the page name passed to MobclickAgent in onResume and onPause.
     */
    private static final String TAG="HomeFragment";
    /**
     * Built once and reused, so later onCreateView calls return the same view tree with its
     * listeners and loaded data.
     */
    private View rootView;//缓存Fragment view

    private MarqueeView marqueeView;
    private BGABanner banner;
    private NoScrollGridView productTypeGrid;
    /**
     * Holds the same capped categories as gridAdapter, so a grid click position maps to a
     * category; positions at or past its size open the full category screen.
     */
    private List<PmProductTypeListModel> gridList;//产品分类
    private HomeFragmentGridViewAdapter gridAdapter;//产品分类适配器

    /**
     * Cleared in either callback of the version request; after that checkVersion does nothing.
     */
    private boolean isFirst = true;//是否还需要检查版本更新

    private PullToRefreshListView listview;
    private HomeProductListAdapter adapter;
    private ListView mListView;

    /**
     * Page index of the next product request: 0 replaces the list rows, higher pages append. Reset
     * to 0 by pull, resume and tab change, and incremented when the last row shows.
     */
    private int currentPage = 0;
    /**
     * Index into goodsTypeListModelList and titles, so 0 is the "all" entry inserted in loadData.
     */
    private int currentTab = 0;

    private TextView searchTv;
    private TextView msgNumbTv;
    private ImageView saoImg,msgImg;
    private ImageButton goTopBtn;
    private RelativeLayout msgRl;
    private LinearLayout searchLl;
    private LinearLayout topLl;
    private LoadDataLayout loadDataLayout;

    private CommonTabLayout tabLayoutHeader;
    private CommonTabLayout tabLayoutTop;
    private TextView excellentTv;//优秀查看

    /**
     * Array copy of goodsTypeListModelList in the same order, so a tab position equals a list
     * index.
     */
    private GoodsTypeListModel[] titles;

    private List<GoodsTypeListModel> goodsTypeListModelList;

    /**
     * Added as the list header; its top offset drives scrollListener and its height feeds
     * getTopHeight.
     */
    private View headerView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, wiring and EventBus registration happen only on the first call, which pairs
        // with the single unregister in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_home2, null);
            initView();
            EventBus.getDefault().register(this);
        }
        // A reused view may still be attached to the container of an earlier creation; a view that
        // already has a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * initListHeader must run before initListener, since the listeners are set on the banner,
     * grid, excellentTv and header tab bar that it creates.
     */
    private void initView() {
        listview = (PullToRefreshListView) rootView.findViewById(R.id.ptr_list_product);
        adapter = new HomeProductListAdapter(context);
        adapter.setListener(this);

        // Needs listview and adapter from the lines above: it takes the inner ListView and sets
        // the adapter.
        initListHeader();

        searchLl = (LinearLayout) rootView.findViewById(R.id.layout_search_out);
        topLl = (LinearLayout) rootView.findViewById(R.id.ll_top);
        searchTv = (TextView) rootView.findViewById(R.id.id_tv_search);
        saoImg = (ImageView) rootView.findViewById(R.id.id_img_sao);
        msgImg = (ImageView) rootView.findViewById(R.id.id_img_news);
        msgRl = (RelativeLayout) rootView.findViewById(R.id.id_rl_msg);
        msgNumbTv = (TextView) rootView.findViewById(R.id.id_tv_bar_num);

        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.id_loadDataLayout);
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        loadDataLayout.setLoadingTextColor(R.color.color_txt_content_666666);

        tabLayoutTop = (CommonTabLayout) rootView.findViewById(R.id.tab_layout_top);
        tabLayoutTop.setOnTabSelectListener(this);

        goTopBtn = (ImageButton) rootView.findViewById(R.id.img_btn_go_top);

        initListener();

    }

    private void initListHeader() {

        headerView = LayoutInflater.from(context).inflate(R.layout.header_home, null);

        // The header is added before the adapter is set, since ListView on older platform versions
        // rejects headers added after setAdapter.
        mListView = listview.getRefreshableView();
        mListView.addHeaderView(headerView);
        listview.setAdapter(adapter);

        initBanner(headerView);

        initGridView(headerView);

        initMarqueeView(headerView);

        excellentTv = (TextView) headerView.findViewById(R.id.tv_excellent);

        tabLayoutHeader = (CommonTabLayout) headerView.findViewById(R.id.tab_layout_header);
        tabLayoutHeader.setOnTabSelectListener(this);

    }

    /**
     * Builds one entry per title and gives the same list to both tab bars, so their positions
     * match and onTabSelect can keep them in step.
     */
    private void initTab() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();

        // A new int array is all zeros, so each entry gets 0 for both icon ids.
        int[] tabIcon = new int[titles.length];

        for (int j=0; j<titles.length; j++) {
            tabEntities.add(new TabEntity(titles[j].getName(), tabIcon[j], tabIcon[j]));
        }

        this.tabLayoutTop.setTabData(tabEntities);
        this.tabLayoutHeader.setTabData(tabEntities);
    }

    private void initMarqueeView(View view) {
        marqueeView = (MarqueeView) view.findViewById(R.id.tv_shop);
    }

    /**
     * gridList starts empty and is filled by loadData; until then grid clicks fall to the
     * category-screen branch.
     */
    private void initGridView(View view) {
        productTypeGrid = (NoScrollGridView) view.findViewById(R.id.gridview_product_type);
        gridList = new ArrayList<>();
        gridAdapter = new HomeFragmentGridViewAdapter(context);
        productTypeGrid.setAdapter(gridAdapter);
    }

    /**
     * Each banner model is cast to AdCommonModel, so banner.setData must only receive such models;
     * images are center-cropped and loaded from their URL.
     */
    private void initBanner(View view) {
        banner = (BGABanner) view.findViewById(R.id.id_banner);
        // 设置轮播图填充方式
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {
                ((ImageView) itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                LoadImgUtil.loadimg(((AdCommonModel)model).getImgUrl(), ((ImageView) itemView));
            }
        });
    }

    /**
     * On a non-null result, each header part updates only when its list is non-empty, so an empty
     * list keeps what was shown before. Both non-null and null results then run checkVersion and
     * loadMessageData; a failure runs neither and ends the loading and refresh states.
     */
    private void loadData() {
        actionClient.getHomeAction().getHomeModel(new ActionCallbackListener<HomeModel>() {
            @Override
            public void onSuccess(HomeModel data) {
                if (data != null) {
                    if (data.getAdModels() != null && data.getAdModels().size() > 0) {
                        banner.setData(data.getAdModels(), null);
                    }
                    if (data.getProductTypeModels() != null && data.getProductTypeModels().size() > 0) {
                        // Only the first nine categories reach the grid; gridList and the adapter
                        // get the same list.
                        List<PmProductTypeListModel> lists = getNeedData(data.getProductTypeModels());
                        gridList.clear();
                        gridList.addAll(lists);
                        gridAdapter.setItems(lists);
                    }
                    if (data.getExcellentListModels() != null && data.getExcellentListModels().size() > 0){
                        List<String> info = new ArrayList<>();
                        for(SpShopExcellentListModel model : data.getExcellentListModels()){
                            info.add(model.getName());
                        }
                        // The marquee shows only the shop names, one per excellent-shop entry.
                        marqueeView.startWithList(info);
                    }

                    //把得到的类型信息集赋值给另一个集合
                    if (data.getGooTypeModels() == null) {
                        // A missing type list still yields one tab, the "all" entry added below.
                        goodsTypeListModelList = new ArrayList<>();
                    } else {
                        goodsTypeListModelList = data.getGooTypeModels();
                    }

                    // The "all" entry with id 0 goes in front of the server types, so [A, B]
                    // becomes [全部, A, B] and tab 0 requests products for id 0. When the model
                    // supplies a list, that same list object is modified.
                    GoodsTypeListModel model = new GoodsTypeListModel();
                    model.setId(0);
                    model.setName("全部");

                    goodsTypeListModelList.add(0,model);


                    //把上面得到的类型信息集合转换成数组数据
                    titles = new GoodsTypeListModel[goodsTypeListModelList.size()];
                    for (int i=0; i < goodsTypeListModelList.size(); i++) {
                        titles[i] = goodsTypeListModelList.get(i);
                    }
                    // Keeps the old tab index in range: if tab 3 was selected and the reload gives
                    // three entries (indices 0 to 2), tab 0 is used.
                    if (currentTab >= titles.length) {
                        currentTab = 0;
                    }
                    //把新类型信息数组初始化到Tab控件中
                    initListData();
                } else {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    listview.finishRefresh();
                }
                checkVersion();
                loadMessageData();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                listview.finishRefresh();
                showLoginError(errorEvent, message);
            }
        });
    }


    private void initListData() {
        initTab();
        initListViewData();
    }

    /**
     * Requests page currentPage of products for the type at currentTab; needs
     * goodsTypeListModelList filled by loadData first.
     */
    private void initListViewData() {

        int id = (goodsTypeListModelList.get(currentTab)).getId();

        // The page is captured in a final local so the callback knows which request it answers
        // even after currentPage changes.
        final int page = currentPage;
        actionClient.getHomeAction().findProduct4SpecialMore(id, page, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel data) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                // SUCCESS is set after every finished request not dropped above, success or
                // failure, and on the "loadSuccess" event. LOADING is set only in initView.
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                showSearchLl();

                if (data != null && data.getProductList() != null && data.getProductList().size() > 0) {
                    // Page 0 replaces the rows and later pages append; a null or empty page
                    // changes nothing.
                    if (page == 0) {
                        adapter.setItems(data.getProductList());
                    } else {
                        adapter.addItems(data.getProductList());
                    }
                }
                listview.finishRefresh();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                listview.finishRefresh();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reached after the version dialog is answered or no update is needed; when the server returns
     * true, the notice is shown after a 500 ms delay through mHandler.
     */
    private void loadPersonInfo() {
        actionClient.getPersonInfoAction().isPopup(new ActionCallbackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if(data){
                    mHandler.postDelayed(mRunnable, 500);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    /**
     * Handler created with no argument binds to the looper of the thread that builds the fragment;
     * mRunnable runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            showPersonNotify();
        }
    };

    /**
     * The delayed runnable can fire after the fragment left its activity, so it returns early when
     * there is none. Clicking the popup opens the personal info screen and dismisses the popup.
     */
    private void showPersonNotify() {
        if (getActivity() == null) {
            return;
        }
        PersionInfoNotifyPopupWindow popupWindow=new PersionInfoNotifyPopupWindow(getContext().getApplicationContext());
        popupWindow.setListener(new PersionInfoNotifyPopupWindow.OnListener() {
            @Override
            public void callBack(PersionInfoNotifyPopupWindow pop) {
                startActivity(new Intent(getActivity(), PersonInfoActivity.class));
                pop.dismiss();
            }
        });
        popupWindow.showPopupWindow(getActivity().getWindow().getDecorView());
    }

    private void initListener() {
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("inputType","home");
                startActivity(intent);
            }
        });
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                // The ad's second URL is handed to OperationUtil, which decides what to open.
                String url = ((AdCommonModel) model).getAdUrl2();
                OperationUtil.disposalURL(getActivity(), url);
            }
        });

        //全部产品分类跳转
        productTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within the loaded categories open that category's product list with an
                // empty special code; other positions open the full category screen.
                if (position < gridList.size()) {
                    PmProductTypeListModel typeListModel = gridList.get(position);
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("code", typeListModel.getCode());//产品分类code传递
                    intent.putExtra("specialCode","");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), ProductClassActivity.class));
                }
            }
        });

        // 消息 跳转
        msgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MessageCenterActivity.class));
                // Clears the badge locally at once; the real count returns on the next
                // loadMessageData.
                changeMessageImg(0);
            }
        });

        //二维码扫描 跳转
        saoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans any barcode format with a beep, using ScanQRCodeActivity as the capture
                // screen; the result goes back to the hosting activity.
                IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                intentIntegrator.setBeepEnabled(true);
                intentIntegrator.setCaptureActivity(ScanQRCodeActivity.class);
                intentIntegrator.setPrompt("");
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.initiateScan();
            }
        });

        excellentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ExcellentShopActivity.class));
            }
        });

        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to list position 2, offset by the header tab bar and search bar heights,
                // so that row sits just below the top bars.
                mListView.smoothScrollToPositionFromTop(2, tabLayoutHeader.getHeight() + searchLl.getHeight());
            }
        });

        listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible the next page is requested; the
                // stale-page check in initListViewData drops pages asked for before a reset.
                currentPage = currentPage + 1;
                initListViewData();
            }
        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While refreshing, the search bar is hidden; setDropListener leaves it alone in
                // this state, and a finished product load shows it again.
                if (refreshView.getState() == PullToRefreshBase.State.REFRESHING) {
                    if (searchLl.getVisibility() == View.VISIBLE) {
                        hideSearchLl();
                    }
                }
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                // Resetting the page before loadData makes its product request replace the list.
                currentPage = 0;
                loadData();
            }
        });

        // 记录各项高度以计算列表滚动距离
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Keyed by adapter position; each entry keeps the last height and top measured for
            // that row when it was first visible.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only the first visible child is measured; its height and top are stored under
                // its position, then the scroll estimate used by setDropListener and onTabSelect
                // is refreshed.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = absListView.getChildAt(0);
                if (firstView != null) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (itemRecord == null) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecord);
                    scrollY = getScrollY();
                }
            }

            // This sums the recorded heights of all rows above the first visible one, then adds
            // how far that row is pushed up. Example: rows 0 and 1 recorded at 300 and 120, and
            // row 2 first with top -40, gives 300 + 120 + 40 = 460. A row with no record (one a
            // jump skipped) counts as 0.
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (itemRecod == null) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            // Height and top of a list row as last measured; both start at 0 for rows never
            // measured.
            class ItemRecod {
                int height = 0;
                int top = 0;
            }
        });


        //判断手指是否在向下拖动列表
        listview.setOnTouchListener(new View.OnTouchListener() {
            boolean isDroping = false;
            float curY;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Action codes 2, 1 and 0 are MotionEvent ACTION_MOVE, ACTION_UP and ACTION_DOWN.
                // curY is set only on down, so each move compares against the press point: a
                // finger below it counts as dragging down. Other actions keep the previous state.
                if (2 == motionEvent.getAction()) {
                    if (curY < motionEvent.getY()) {//手指向下滑动
                        isDroping = true;
                    } else  {
                        isDroping = false;
                    }
                } else if (1 == motionEvent.getAction()) {
                    isDroping = false;
                } else {
                    if (motionEvent.getAction() == 0) {
                        curY = motionEvent.getY();
                    }
                }
                setDropListener(isDroping);
                // Returning false leaves the touch to the list, so pulling and scrolling still
                // work.
                return false;
            }
        });

        //根据列表头部位置调整顶部控件
        mListView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {//添加滚动监听事件
            @Override
            public void onScrollChanged() {
                // headerView.getTop() turns negative as the header scrolls up, so its absolute
                // value is how far it has moved: top -250 gives 250.
                scrollListener(Math.abs(headerView.getTop()));//获取headView距离顶部的距离   相应的移动集合里面的View
            }
        });

    }


    /**
     * Estimated list scroll from onScroll; 0 means the list is at its top.
     */
    private int scrollY = 0;//ListView 滚动距离

    /**
     * Ignored while refreshing. Otherwise a downward drag at the very top hides the search bar for
     * the pull, and any other touch shows it.
     */
    private void setDropListener(boolean isDroping) {
        if (PullToRefreshBase.State.REFRESHING != listview.getState()) {
            if ( isDroping && (scrollY == 0) ) {//在顶部下拉时隐藏搜索
                hideSearchLl();
            } else {
                showSearchLl();
            }
        }
    }

    private void hideSearchLl() {
        if (searchLl.getVisibility() == View.VISIBLE) {
            searchLl.setVisibility(View.GONE);
        }
    }

    private void showSearchLl() {
        if (searchLl.getVisibility() == View.GONE) {
            searchLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two thresholds on the header offset. Example: banner 400 and search bar 100 make the bar
     * opaque white with yellow icons from 300 on; header 900, header tabs 80 and search bar 100
     * show the pinned tabs and back-to-top button from 720 on.
     */
    private void scrollListener(int scrollY) {

        // 0xFFFFFFFF is opaque white and 0x00000000 fully transparent, in ARGB.
        if (scrollY >= (banner.getHeight() - searchLl.getHeight())) {//轮播图位置
            searchLl.setBackgroundColor(0xFFFFFFFF);
            saoImg.setImageResource(R.drawable.icon_index_saoyisao_yellow);
            msgImg.setImageResource(R.drawable.icon_index_news_yellow);
        } else {
            searchLl.setBackgroundColor(0x00000000);
            saoImg.setImageResource(R.drawable.icon_index_saoyisao);
            msgImg.setImageResource(R.drawable.icon_index_news);
        }


        int maxHeight = getTopHeight(); //获取产品类型和跳到顶部距离

        if (scrollY >= maxHeight) {
            goTopBtn.setVisibility(View.VISIBLE);
            tabLayoutTop.setVisibility(View.VISIBLE);
        } else {
            goTopBtn.setVisibility(View.GONE);
            tabLayoutTop.setVisibility(View.GONE);
        }

    }

    /**
     * Offset at which the header tab bar reaches the bottom of the search bar, where the pinned
     * bar takes over.
     */
    private int getTopHeight() {
        return headerView.getHeight() - tabLayoutHeader.getHeight() - searchLl.getHeight();
    }

    private void loadMessageData() {

        actionClient.getMessageAction().getUnReadMsg(new ActionCallbackListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                changeMessageImg(data);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                showOtherError(errorEvent, message);
            }
        });
    }

    /**
     * Unboxes the count: 0 hides the badge and any other value is shown as its number.
     */
    private void changeMessageImg(Integer data) {
        if (data != 0) {
            msgNumbTv.setVisibility(View.VISIBLE);
            msgNumbTv.setText(data.toString());
        } else {
            msgNumbTv.setVisibility(View.GONE);
        }
    }

    ///////////////////////检查版本////////////////////////////////// start ///////////////////////////////////
    private void checkVersion() {
        if (isFirst) {
            PermissionUtil.checkPermission(getActivity(), PermissionUtil.PERMISSIONS);
            actionClient.getUpdateAction().checkVersion(getResources().getString(R.string.check_update_url),
                    new ActionCallbackListener<UpdateVersionModel>() {

                        @Override
                        public void onSuccess(final UpdateVersionModel data) {
                            isFirst = false;
                            // The update notes arrive as HTML and are reduced to plain text for
                            // the dialog.
                            if ((data != null) && (StringUtil.isNewVersion(context, data.getVersion()))) {

                                AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                                alertDialog.setTitle("新版更新").
                                        setMsg(Html.fromHtml(data.getUpdates()).toString()).
                                        setCancelable(false).
                                        setPositiveButton("马上升级", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, UpdateService.class);
                                                intent.putExtra("apkUrl", getResources().getString(R.string.update_url) + data.getFileName());
                                                intent.putExtra("fileLength", data.getLength());
                                                getActivity().startService(intent);
                                                loadPersonInfo();
                                            }
                                        });
                                // The "later" button is added only when the installed version is
                                // not older than the minimum; below that the dialog offers only
                                // the upgrade.
                                if (!StringUtil.isNewVersion(context, data.getMinVersion())) {//当前版本不低于最低版本时才允许稍后更新
                                    alertDialog.setNegativeButton("以后再说", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadPersonInfo();
                                        }
                                    });
                                }
                                alertDialog.show();
                            } else {
                                loadPersonInfo();
                            }
                        }

                        @Override
                        public void onFailure(String errorEvent, String message) {
                            isFirst = false;
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            loadPersonInfo();
                        }
                    });
        }

    }

    ///////////////////////检查版本////////////////////////////////// end ///////////////////////////////////

    private List<PmProductTypeListModel> getNeedData(List<PmProductTypeListModel> data) {
        // Returns the first nine entries at most: 12 categories give 9, 5 give 5.
        List<PmProductTypeListModel> lists = new ArrayList<>();
        int maxSize = data.size();
        if (maxSize > 9) {
            maxSize = 9;
        }
        for (int i = 0; i < maxSize; i++)
            lists.add(data.get(i));
        return lists;
    }

    /**
     * A "SYS_NoLogin" error logs the user out; any other error is shown as a toast.
     */
    private void showLoginError(String errorEvent, String message) {
        if (errorEvent.equals("SYS_NoLogin")) {
            loginOut();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a toast for any error except "SYS_NoLogin", which is not shown here.
     */
    private void showOtherError(String errorEvent, String message) {
        if (!errorEvent.equals("SYS_NoLogin"))
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Finishes every activity held by ActivityCollector, unbinds the push account and stores the
     * logged-out flag before opening the login screen.
     */
    private void loginOut() {
        T.showShort(context, "请重新登录");
        ActivityCollector.finishAll();

        CloudPushUtil.unBindAccount();

        SPUtil.put(context, "USER_LOGIN_IN", false);
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on the main thread, so views can be changed directly. "loadSuccess" ends the loading
     * state and "getMessage" clears the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        switch (event.event) {
            case "home_refresh_success":
                break;
            case "loadSuccess":
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                break;
            case "getMessage":
                changeMessageImg(0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        // Home data, version check and unread count reload every time the page resumes.
        // The products reload from page 0, as a pull does, so they replace the list.
        currentPage = 0;
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); //结束页面统计
    }

    /**
     * The marquee flips only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        marqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by either tab bar; the other bar is moved to the same position, the list restarts at
     * page 0 for the chosen type, and if the pinned bar is showing the list scrolls back so the
     * new rows start right below the top bars. The check uses scrollY from onScroll, not the
     * header offset.
     */
    @Override
    public void onTabSelect(int position) {
        //选择类别同步
        if (tabLayoutHeader.getCurrentTab() != position) {
            tabLayoutHeader.setCurrentTab(position);
        }
        if (tabLayoutTop.getCurrentTab() != position) {
            tabLayoutTop.setCurrentTab(position);
        }

        currentPage = 0;
        currentTab = position;
        initListViewData();

        int maxHeight = getTopHeight(); //获取产品类型和跳到顶部距离

        if (scrollY >= maxHeight) {

            mListView.smoothScrollToPositionFromTop(2, tabLayoutHeader.getHeight() + searchLl.getHeight());
        }

    }

    @Override
    public void onTabReselect(int position) {

    }

    /**
     * Posts "home_add_cart" with the item's screen location at once, before the server answers;
     * "go_to_shop_card" follows only after the cart increment succeeds, and a failure shows the
     * server message.
     */
    @Override
    public void callback(final PmProductListModel model, ImageView img, int[] location) {
        EventBus.getDefault().post(new MessageEvent("home_add_cart", location));

        actionClient.getShopCartAction().addCartIncrement(model.getShopProductId(), new ActionCallbackListener<SaShopCartCountModel>() {
            @Override
            public void onSuccess(SaShopCartCountModel data) {
                EventBus.getDefault().post(new MessageEvent("go_to_shop_card", ""));
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
