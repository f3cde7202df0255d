/*
 * Builds the home screen of a shopping app as a fragment: a pull-to-refresh product list whose
 * header holds a banner, a category grid of up to nine entries, a scrolling shop-name marquee and
 * a row of category tabs, with a second copy of those tabs pinned above the list. loadData fetches
 * the home model on every resume and every pull, fills the header, rebuilds both tab rows from the
 * fetched goods types plus a leading "全部" entry, then requests one product page for the current
 * tab. Scrolling to the last item appends the next page. The fields currentTab, currentPage and
 * scrollY are shared by the tab, paging and scroll handlers. Touch and scroll listeners toggle the
 * search bar, its colours, the pinned tabs and the go-to-top button, while EventBus messages
 * update the unread badge and the loading state.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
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
import com.galrilix.fruitstar.adapter.HomeFragmentGridViewAdapter;
import com.galrilix.fruitstar.adapter.HomeProductListAdapter;
import com.galrilix.fruitstar.util.CloudPushUtil;
import com.galrilix.fruitstar.util.OperationUtil;
import com.galrilix.fruitstar.util.UserLoginUtil;
import com.galrilix.fruitstar.view.CouponPopupWindow;
import com.galrilix.model.AdCommonModel;
import com.galrilix.model.GoodsTypeListModel;
import com.galrilix.model.HomeModel;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.PmProductPageModel;
import com.galrilix.model.PmProductTypeListModel;
import com.galrilix.model.SaCouponModel;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SpShopExcellentListModel;
import com.galrilix.model.UpdateVersionModel;
import com.ganxin.library.LoadDataLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页Fragment
 */

public class HomeFragment extends FBaseFragment implements HomeProductListAdapter.OnAddCartListener {

    private final static String TAG = "HomeFragment";

    private BGABanner banner;
    /*
   * 说明-gridview数据List
   * */
    private List<PmProductTypeListModel> gridList;
    /*
    * 说明-商品相关数据
    * */
    private HomeFragmentGridViewAdapter gridAdapter;
    private PullToRefreshListView listview;
    private HomeProductListAdapter adapter;

    /**
     * Inflated once in initListHeader and added as the list's header; its height and top are the
     * measures scrollListener and getTopHeight use to decide when the bar recolours and the tabs
     * pin.
     */
    private View headerView;

    private ListView mListView;
    private ImageView msgImg;
    private ImageView saoImg;
    private TextView msgNumbTv;
    private TextView searchTv;
    private LinearLayout searchLl;
    private LoadDataLayout loadDataLayout;
    private TabLayout tabLayoutHeader;
    private TabLayout tabLayoutTop;

    /**
     * Stays true until the first version check answers, whether it succeeds or fails, so
     * checkVersion sends its request only until then even though loadData calls it on every load.
     */
    private boolean isFirst = true;
    /**
     * Zero-based page index: an answer for page 0 replaces the list and a higher page appends.
     * Pull, resume and tab change reset it to 0; reaching the last item raises it by one.
     */
    private int currentPage = 0; //页数
    /**
     * Index into titles and goodsTypeListModelList, where index 0 is the "全部" entry that loadData
     * inserts; loadData resets it to 0 when a reload yields fewer tabs.
     */
    private int currentTab = 0;

    /**
     * Pixel distance the list content has scrolled, as computed by the scroll listener from
     * recorded item heights; setDropListener hides the search bar only when it is 0, and
     * onTabSelected compares it with getTopHeight.
     */
    private int scrollY = 0; //上下滚动距离

    private TextView excellentTv;
    private MarqueeView marqueeView;

    private NoScrollGridView productTypeGrid;

    /**
     * Categories behind the tabs; titles holds the same items as an array, and loadData rebuilds
     * both together so their indexes match.
     */
    private List<GoodsTypeListModel> goodsTypeListModelList;

    private RelativeLayout msgRl;

    private GoodsTypeListModel[] titles;

    private LinearLayout topLl;
    private ImageButton goTopBtn;

    private View rootView;
    /**
     * Used only to delay the coupon popup by 500 ms.
     */
    private Handler mHandler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree, its listeners and the EventBus registration are created only on the first
        // call; later calls return the same views, so loaded data and scroll state survive the
        // fragment's view being requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_home, null);
            initView();
            EventBus.getDefault().register(this);
        }

        //缓存的rootView需要判断是否已经被加过parent，
        //如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*
    * 说明-初始化控件
    * */
    private void initView() {
        listview = rootView.findViewById(R.id.ptr_list_product);

        // The adapter must exist before initListHeader, which sets it on the list;
        // setListener(this) routes add-to-cart taps to callback.
        adapter = new HomeProductListAdapter(context);
        adapter.setListener(this);

        // Needs listview and the adapter from above, and the header views it looks up (banner,
        // grid, excellentTv, header tabs) are used by initListener at the end of this method.
        initListHeader();

        searchLl = (LinearLayout) rootView.findViewById(R.id.layout_search_out);

        topLl = (LinearLayout) rootView.findViewById(R.id.ll_top);

        searchTv = (TextView) rootView.findViewById(R.id.id_tv_search);

        saoImg = (ImageView) rootView.findViewById(R.id.id_img_sao);

        msgImg = (ImageView) rootView.findViewById(R.id.id_img_news);

        // 这里是消息条数布局
        msgRl = rootView.findViewById(R.id.id_rl_msg);

        msgNumbTv = rootView.findViewById(R.id.id_tv_bar_num);

        loadDataLayout = rootView.findViewById(R.id.id_loadDataLayout);
        // The loading state stays until a product page answers, a request fails, or an EventBus
        // "loadSuccess" message arrives.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        loadDataLayout.setLoadingTextColor(R.color.color_txt_content_666666);

        tabLayoutTop = rootView.findViewById(R.id.tab_layout_top);

        goTopBtn = rootView.findViewById(R.id.img_btn_go_top);

        // Runs last because it attaches listeners to every view looked up above.
        initListener();
    }

    /*
   * 说明-初始化header
   * */
    private void initListHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.header_home1, null);
        mListView = listview.getRefreshableView();

        // The header is added before the adapter is set, since ListView on older platform versions
        // rejects headers added after an adapter.
        mListView.addHeaderView(headerView);

        listview.setAdapter(adapter);

        initBanner(headerView);

        initGridView(headerView);

        initMarqueeView(headerView);

        excellentTv = headerView.findViewById(R.id.tv_excellent);

        tabLayoutHeader = headerView.findViewById(R.id.tab_layout_header);
    }

    /**
     * Clears both tab rows and adds one tab per titles entry to each in the same loop, so the
     * header and pinned rows always have equal counts and matching indexes; setSelectorView relies
     * on that when it calls getTabAt(i) on both rows.
     */
    private void initTab() {
        tabLayoutHeader.removeAllTabs();
        tabLayoutTop.removeAllTabs();

        if (titles.length == 0) {
            return;
        }

        //添加tab选项卡
        for (int i = 0; i < titles.length; i++) {
            final TabLayout.Tab tab = tabLayoutHeader.newTab();
            final TabLayout.Tab topTab = tabLayoutTop.newTab();
            setItemTab(i, tab, topTab);
            tabLayoutHeader.addTab(tab);
            tabLayoutTop.addTab(topTab);
        }
    }

    /**
     * Gives both tabs the item_tab layout and the same title, styles them as selected when
     * position is currentTab, and wires taps on either text view to the same position, so tapping
     * a tab in one row restyles both rows and reloads the products.
     */
    private void setItemTab(int position, TabLayout.Tab tab, TabLayout.Tab topTab) {
        tab.setCustomView(R.layout.item_tab);
        topTab.setCustomView(R.layout.item_tab);

        View tabView = tab.getCustomView();
        View topTabView = topTab.getCustomView();
        TextView tabText = (TextView) tabView.findViewById(R.id.tv);
        TextView topTabText = (TextView) topTabView.findViewById(R.id.tv);
        ImageView tabImg = (ImageView) tabView.findViewById(R.id.img);
        ImageView topTabImg = (ImageView) topTabView.findViewById(R.id.img);

        tabText.setText(titles[position].getName());
        topTabText.setText(titles[position].getName());
        // Only the current tab is styled here (16sp, bold, indicator image shown); the others keep
        // the layout's default look until setSelectorView sets them to 14sp, plain, image gone.
        if (position == currentTab) {
            tabText.setSelected(true);
            topTabText.setSelected(true);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            topTabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabText.getPaint().setFakeBoldText(true);
            topTabText.getPaint().setFakeBoldText(true);

            tabImg.setVisibility(View.VISIBLE);
            topTabImg.setVisibility(View.VISIBLE);
        }
        //监听切换事件
        tabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectorView(position);
                onTabSelected(position);
            }
        });

        topTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectorView(position);
                onTabSelected(position);
            }
        });
    }

    /**
     * Restyles every tab in both rows in step; for example with three tabs and position 1, tabs 0
     * and 2 become 14sp, not bold, image gone, and tab 1 becomes 16sp bold with its image visible.
     */
    private void setSelectorView(int position) {
        for (int i = 0; i < titles.length; i++) {
            View view = tabLayoutHeader.getTabAt(i).getCustomView();
            View topView = tabLayoutTop.getTabAt(i).getCustomView();
            TextView tabTxt = (TextView) view.findViewById(R.id.tv);
            TextView tabTxtTop = (TextView) topView.findViewById(R.id.tv);
            ImageView tabImg = (ImageView) view.findViewById(R.id.img);
            ImageView tabImgTop = (ImageView) topView.findViewById(R.id.img);

            if (i == position) {
                tabTxt.setSelected(true);
                tabTxtTop.setSelected(true);
                tabTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tabTxtTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tabTxt.getPaint().setFakeBoldText(true);
                tabTxtTop.getPaint().setFakeBoldText(true);

                tabImg.setVisibility(View.VISIBLE);
                tabImgTop.setVisibility(View.VISIBLE);
            } else {
                tabTxt.setSelected(false);
                tabTxtTop.setSelected(false);
                tabTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tabTxtTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tabTxt.getPaint().setFakeBoldText(false);
                tabTxtTop.getPaint().setFakeBoldText(false);
                tabImg.setVisibility(View.GONE);
                tabImgTop.setVisibility(View.GONE);
            }
        }
    }

    private void initMarqueeView(View headerView) {
        marqueeView = headerView.findViewById(R.id.tv_shop);
    }

    /**
     * gridList starts empty and later mirrors exactly the items given to gridAdapter, so the click
     * listener can treat any position at or past its size as the "more" entry that opens the
     * category page.
     */
    private void initGridView(View headerView) {
        productTypeGrid = headerView.findViewById(R.id.gridview_product_type);

        gridList = new ArrayList<>();

        gridAdapter = new HomeFragmentGridViewAdapter(context);
        productTypeGrid.setAdapter(gridAdapter);
    }

    /*
    * 说明-  init banner
    * */
    private void initBanner(View headerView) {
        banner = headerView.findViewById(R.id.id_banner);

        // Each banner item view is cast to ImageView, so the banner's item views must be
        // ImageViews; the ad image is loaded from its URL and cropped to fill.
        banner.setAdapter(new BGABanner.Adapter<View, AdCommonModel>() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, AdCommonModel model, int position) {

                ImageView bannerImg = (ImageView) itemView;
                bannerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LoadImgUtil.loadimg(model.getImgUrl(), bannerImg);
            }
        });
    }

    /*
  * 说明-加载数据
  * */
    private void loadData() {
        // On success each header part is refilled only when its list is non-empty, so an empty
        // list leaves earlier content showing; the tabs are rebuilt and a product page requested;
        // then the version check, unread count and coupons are requested whether or not data was
        // null. On failure the loading and refresh indicators end and the error goes to
        // showLoginError.
        actionClient.getHomeAction().getHomeModel(new ActionCallbackListener<HomeModel>() {
            @Override
            public void onSuccess(HomeModel data) {
                if (data != null) {
                    if (data.getAdModels() != null && data.getAdModels().size() > 0) {
                        banner.setData(data.getAdModels(), null);
                    }

                    if (data.getProductTypeModels() != null && data.getProductTypeModels().size() > 0) {
                        // The grid is cut to nine entries, and gridList and the adapter receive
                        // the same trimmed list so tapped positions map to the right model.
                        List<PmProductTypeListModel> tempList = getNeedData(data.getProductTypeModels());
                        gridList.clear();
                        gridList.addAll(tempList);
                        gridAdapter.setItems(tempList);
                    }

                    if (data.getExcellentListModels() != null && data.getExcellentListModels().size() > 0) {
                        List<String> info = new ArrayList<>();
                        for (SpShopExcellentListModel model : data.getExcellentListModels()) {
                            info.add(model.getName());
                        }
                        marqueeView.startWithList(info);
                    }

                    // A "全部" entry with id 0 is put at the head of the fetched categories, and id
                    // 0 is then sent as the type for the all-products request; for example a
                    // server answer of [A, B] gives titles [全部, A, B].
                    if (data.getGooTypeModels() == null) {
                        goodsTypeListModelList = new ArrayList<>();
                    } else {
                        goodsTypeListModelList = data.getGooTypeModels();
                    }
                    GoodsTypeListModel model = new GoodsTypeListModel();
                    model.setId(0);
                    model.setName("全部");
                    goodsTypeListModelList.add(0, model);
                    titles = new GoodsTypeListModel[goodsTypeListModelList.size()];
                    for (int i = 0; i < goodsTypeListModelList.size(); i++) {
                        titles[i] = goodsTypeListModelList.get(i);
                    }
                    // Keeps the index in range for initListViewData: a selected tab 3 followed by
                    // a reload with two tabs falls back to tab 0.
                    if (currentTab >= titles.length) {
                        currentTab = 0;
                    }
                    initListData();
                } else {
                    // With null data no product request is made, so the loading state and the pull
                    // indicator are ended here instead.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    listview.finishRefresh();
                }

                // checkVersion returns at once after its first answer, so only the unread count
                // and the coupons are fetched anew each time.
                checkVersion();

                loadMessageData();
                loadCoupon();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                listview.finishRefresh();
                showLoginError(errorCode, msg);

            }
        });
    }

    /**
     * The tabs are rebuilt before the request because initTab styles the tab at currentTab, which
     * loadData may just have reset.
     */
    private void initListData() {
        //再加载List view
        initTab();
        initListViewData();
    }

    /**
     * 加载下面的列表数据
     */
    private void initListViewData() {
        // The request type is the id of the selected category, 0 for the "全部" tab.
        int type = goodsTypeListModelList.get(currentTab).getId();
        // The requested page is kept in a local so the callback knows which page answered even if
        // currentPage has moved on meanwhile.
        final int page = currentPage;
        actionClient.getHomeAction().findProduct4SpecialMore(type, page, new ActionCallbackListener<PmProductPageModel>() {
            @Override
            public void onSuccess(PmProductPageModel list) {
                // A page asked for before a pull reset the list is dropped; the reload replaces it.
                if (page > currentPage) {
                    return;
                }
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                // The search bar is shown again, since a pull may have hidden it.
                showSearchLl();

                // An empty or null page changes nothing; a non-empty page 0 replaces the items and
                // any later page appends.
                if (list != null && list.getProductList() != null && list.getProductList().size() > 0) {
                    if (page == 0) {
                        adapter.setItems(list.getProductList());
                    } else {
                        adapter.addItems(list.getProductList());
                    }
                }
                listview.finishRefresh();
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                listview.finishRefresh();
                showLoginError(errorCode, msg);
            }
        });

    }

    /**
     * A non-empty coupon list is shown in a popup after 500 ms, anchored on the activity's decor
     * view; the delayed task does nothing once the fragment has no activity. Because loadData runs
     * on every resume, the popup can appear again on each resume while the server returns coupons.
     */
    private void loadCoupon() {
        actionClient.getPersonInfoAction().getCouponPop(new ActionCallbackListener<List<SaCouponModel>>() {
            @Override
            public void onSuccess(final List<SaCouponModel> data) {
                if (data != null && data.size() > 0) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            CouponPopupWindow couponPopupWindow = new CouponPopupWindow(context);
                            couponPopupWindow.setData(data);
                            couponPopupWindow.showPopupWindow(getActivity().getWindow().getDecorView());
                        }
                    }, 500);

                }
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                T.showShort(context, msg);
            }
        });
    }

    private void initListener() {
        //search
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, SearchActivity.class);
                // The "home" inputType tells SearchActivity where the search started.
                in.putExtra("inputType", "home");
                startActivity(in);
            }
        });

        // 横幅广告
        banner.setDelegate(new BGABanner.Delegate<View, AdCommonModel>() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, AdCommonModel model, int position) {

                // The ad's second URL is handed with the activity to OperationUtil.disposalURL,
                // which decides what the tap opens.
                String afterDo = model.getAdUrl2();
                OperationUtil.disposalURL(getActivity(), afterDo);

            }

        });


        //商品分类点击事件
        productTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions inside gridList open that category's product list by code with an
                // empty special code; positions past it open the full category page.
                if (position < gridList.size()) {
                    PmProductTypeListModel model = gridList.get(position);
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("code", model.getCode());
                    intent.putExtra("specialCode", "");
                    startActivity(intent);
                } else {
                    //跳转商品分类页
                    startActivity(new Intent(getActivity(), ProductClassActivity.class));
                }
            }
        });


        /*
        * 说明-消息条数布局点击事件
        * */
        msgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user opens the message center and the badge is cleared at once;
                // otherwise the login flow starts.
                if (UserLoginUtil.get(context).hasLogin()) {
                    startActivity(new Intent(context, MessageCenterActivity.class));
                    changeMessageImg(0);
                } else {
                    UserLoginUtil.get(context).toLogin();
                }
            }
        });


        // 扫一扫
        saoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要登录登录
                if (UserLoginUtil.get(context).hasLogin()) {
                    // The scan is started from the activity, so the scan result returns to the
                    // activity's onActivityResult rather than this fragment's.
                    IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                    intentIntegrator.setBeepEnabled(true);
                    intentIntegrator.setCaptureActivity(ScanQRCodeActivity.class);

                    intentIntegrator.setPrompt("");  //底部的提示文字，设为""可以置空
                    intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    //设置扫描格式为全部类型
                    intentIntegrator.initiateScan();
                } else {
                    UserLoginUtil.get(context).toLogin();
                }

            }
        });

        //精品展示点击事件
        excellentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ExcellentShopActivity.class));
            }
        });

        //返回顶部
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls list position 2 to just below the pinned tabs and search bar, offset by
                // their summed heights; for example 48px of tabs and 56px of bar give an offset of
                // 104px.
                mListView.smoothScrollToPositionFromTop(2, tabLayoutHeader.getHeight() + searchLl.getHeight());
            }
        });

        listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The page number is advanced before the request so the page it asks for is
                // non-zero and its answer appends.
                currentPage++;
                initListViewData();
            }
        });


        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a pull refresh runs, a visible search bar is hidden; the next product
                // answer shows it again.
                if (refreshView.getState() == PullToRefreshBase.State.REFRESHING && searchLl.getVisibility() == View.VISIBLE) {
                    hideSearchLl();
                }

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeUtil.getCurrentTime(context));
                refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在载入");
                // Resetting the page makes the reload replace the list and makes the paging
                // callback drop answers for higher pages still in flight.
                currentPage = 0;
                loadData();
            }
        });


        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Maps an adapter position to the height and top its view had when it was last the
            // first visible item; entries are added as the user scrolls and never removed.
            private SparseArray recordSp = new SparseArray(0); //用于存储每一个Item的Height和top
            private int mCurrentfirstVisibleItem = 0; //记录当前Item的位置

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                mCurrentfirstVisibleItem = firstVisibleItem; //第一个可见Item的位置

                View firstView = view.getChildAt(0);         //第一个可见Item的View
                if (null != firstView) {
                    // Only the first visible item is recorded on each callback, which is enough
                    // because getScrollY only needs items that have scrolled above it.
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem); //获取当前Item位置对应的RecodeSp

                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();                                 //如果为空，创建一个新的
                    }
                    itemRecod.height = firstView.getHeight();                      //领存itemRecod的height
                    itemRecod.top = firstView.getTop();                            //领存itemRecod的top;
                    recordSp.append(firstVisibleItem, itemRecod);
                    scrollY = getScrollY();//记录scrollY，最后一行代码
                }
            }

            /**
             * 使用此方法计算滚动距离，代码已封装进recordSp，直接使用即可
             */
            private int getScrollY() {
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (itemRecod != null) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            class ItemRecod {
                int height = 0;
                int top = 0;
            }
        });

        /*
        * 说明-监听listview 中滑动的message
        * */
        listview.setOnTouchListener(new View.OnTouchListener() {

            // Y of the last ACTION_DOWN; each move compares against it, so isDroping means the
            // finger is now lower than where it touched down.
            float curY;
            boolean isDroping = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    if (curY < event.getY()) {//下滑
                        isDroping = true;
                    } else {
                        isDroping = false;
                    }
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    isDroping = false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    curY = event.getY();
                }
                // Runs for every touch event and returns false so the list still handles scrolling
                // and the pull gesture.
                setDropListener(isDroping);
                return false;
            }
        });

        mListView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The header's top turns negative as it scrolls up, so its absolute value serves
                // as the scrolled distance for the bar and tab thresholds.
                scrollListener(Math.abs(headerView.getTop()));
            }
        });
    }

    /*
   * 说明-滑动listview 显示或隐藏搜索栏
   * */
    private void setDropListener(boolean isDroping) {
        // During a refresh the bar is left as onRefresh and the product answer set it.
        if (PullToRefreshBase.State.REFRESHING == listview.getState()) {
            return;
        }
        // The bar hides only when the finger drags down while the list is at its very top, the
        // start of a pull; every other touch shows it.
        if (isDroping && scrollY == 0) {
            hideSearchLl();
        } else {
            showSearchLl();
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

    private void scrollListener(int scrollY) {
        // The bar turns white with yellow icons once the header has moved the banner's height
        // minus the bar's height; for example with a 400px banner and 100px bar the switch happens
        // at 300px, and below that the bar is transparent with the default icons.
        if (scrollY >= banner.getHeight() - searchLl.getHeight()) {
            searchLl.setBackgroundColor(Color.WHITE);
            saoImg.setImageResource(R.drawable.icon_index_saoyisao_yellow);
            msgImg.setImageResource(R.drawable.icon_index_news_yellow);
        } else {
            searchLl.setBackgroundColor(Color.TRANSPARENT);
            saoImg.setImageResource(R.drawable.icon_index_saoyisao);
            msgImg.setImageResource(R.drawable.icon_index_news);
        }

        // Once the header tab row would pass under the search bar, the pinned tab row and the
        // go-to-top button appear in its place.
        if (scrollY >= getTopHeight()) {
            goTopBtn.setVisibility(View.VISIBLE);
            tabLayoutTop.setVisibility(View.VISIBLE);
        } else {
            goTopBtn.setVisibility(View.GONE);
            tabLayoutTop.setVisibility(View.GONE);
        }

    }

    /*
      * 说明:获取tab吸顶时的滚动距离
      * */
    private int getTopHeight() {
        // The header height minus its tab row and the search bar is the offset at which the tab
        // row's top meets the bar's bottom; for example 900 - 100 - 100 = 700px.
        return headerView.getHeight() - tabLayoutHeader.getHeight() - searchLl.getHeight();
    }


    /*
      * 说明-加载消息条数
      * */
    private void loadMessageData() {
        // Errors go to showLoginError, so a "SYS_NoLogin" code logs the user out rather than
        // showing a toast.
        actionClient.getMessageAction().getUnReadMsg(new ActionCallbackListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                changeMessageImg(data);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                showLoginError(errorEvent, message);
            }
        });
    }

    /*
  * 说明-改变消息条数
  * */
    private void changeMessageImg(Integer data) {
        // The Integer is unboxed for the comparison, so a null count would throw; any non-zero
        // count is shown as text in the badge.
        if (data != 0) {
            msgNumbTv.setVisibility(View.VISIBLE);
            msgNumbTv.setText(data.toString());
        } else {
            msgNumbTv.setVisibility(View.GONE);
        }
    }


    private void checkVersion() {
        if (!isFirst) {
            return;
        }
        // When the server's version is reported new, a non-cancelable dialog offers an upgrade
        // that starts UpdateService with the download URL (the update_url resource plus the file
        // name) and the file length, asking for storage permission first if it is missing. The
        // "以后再说" button is added only when the minimum version is not reported new, so otherwise
        // the upgrade button is the only way out.
        actionClient.getUpdateAction().checkVersion(getResources().getString(R.string.check_update_url), new ActionCallbackListener<UpdateVersionModel>() {
            @Override
            public void onSuccess(final UpdateVersionModel data) {
                // The flag is cleared only when an answer arrives, so a second load before then
                // sends another check.
                isFirst = false;

                if (data == null) {
                    return;
                }

                // 判断是否新版本
                if (StringUtil.isNewVersion(context, data.getVersion())) {

                    AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                    alertDialog.setTitle("新版更新")
                            .setMsg(Html.fromHtml(data.getUpdates()).toString())
                            .setCancelable(false)
                            .setPositiveButton("马上升级", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (!PermissionUtil.hasStoragePermission(context)) {
                                        PermissionUtil.applyStoragePermission(context, new PermissionUtil.PromiseListener() {
                                            @Override
                                            public void then() {
                                                Intent intent = new Intent(context, UpdateService.class);
                                                intent.putExtra("apkUrl", getResources().getString(R.string.update_url) + data.getFileName());
                                                intent.putExtra("fileLength", data.getLength());
                                                getActivity().startService(intent);
                                            }
                                        });
                                    } else {
                                        Intent intent = new Intent(context, UpdateService.class);
                                        intent.putExtra("apkUrl", getResources().getString(R.string.update_url) + data.getFileName());
                                        intent.putExtra("fileLength", data.getLength());
                                        getActivity().startService(intent);
                                    }
                                }
                            });
                    //不需要强制更新
                    if (!StringUtil.isNewVersion(context,data.getMinVersion())){
                        alertDialog.setNegativeButton("以后再说", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                    alertDialog.show();
                }
            }
            @Override
            public void onFailure(String errorCode, String msg) {
                isFirst = false;
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    * 说明-case gridList大于9个情况
    * */
    private List<PmProductTypeListModel> getNeedData(List<PmProductTypeListModel> modelList) {
        // Returns a new list holding the first nine models at most; for example 12 categories give
        // the first 9 and 5 give all 5.
        List<PmProductTypeListModel> list = new ArrayList<>();
        int size = modelList.size();
        if (modelList.size() > 9) {
            size = 9;
        }
        for (int i = 0; i < size; i++) {
            list.add(modelList.get(i));
        }
        return list;
    }

    private void showLoginError(String errorCode, String msg) {
        // The session-expired code "SYS_NoLogin" triggers loginOut and any other code shows the
        // message; errorCode must not be null.
        if (errorCode.equals("SYS_NoLogin")) {
            loginOut();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * 说明-其他页面弹出错误消息
    * */
    private void showOtherError(String errorCode, String msg) {
        if (!errorCode.equals("SYS_NoLogin")) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finishes every activity through ActivityCollector, unbinds the push account, stores
     * USER_LOGIN_IN as false and then opens LoginActivity, so the user returns to a fresh login
     * screen.
     */
    private void loginOut() {
        T.showShort(context, "请重新登录");
        ActivityCollector.finishAll();
        //安卓推送解绑账号
        CloudPushUtil.unBindAccount();

        //更新登录状态
        SPUtil.put(context, "USER_LOGIN_IN", false);
        startActivity(new Intent(context, LoginActivity.class));
    }

    /*
   * 说明-订阅发布模式EventBus
   * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent message) {
        // Runs on the main thread: "getMessage" clears the unread badge, "loadSuccess" ends the
        // loading state, and "home_refresh_success" and any other event do nothing; message.event
        // must not be null for the switch.
        switch (message.event) {
            case "getMessage":
                changeMessageImg(0);
                break;
            case "home_refresh_success":
                break;
            case "loadSuccess":
                // 加载完成
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Home data, messages and coupons are requested again on every resume, not just the first.
        // The products reload from page 0, as a pull does, so they replace the list.
        currentPage = 0;
        loadData();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The marquee flips only between onStart and onStop.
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
        // Matches the registration made on the first onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void callback(PmProductListModel productListModel, ImageView add, int[] index) {
        // For a logged-in user "home_add_cart" is posted with the index before the server call,
        // then the cart count is raised by shop product id and "go_to_shop_card" is posted on
        // success; a failure shows the message. Otherwise the login flow starts.
        if (UserLoginUtil.get(context).hasLogin()) {
            EventBus.getDefault().post(new MessageEvent("home_add_cart", index));
            actionClient.getShopCartAction().addCartIncrement(productListModel.getShopProductId(), new ActionCallbackListener<SaShopCartCountModel>() {
                @Override
                public void onSuccess(SaShopCartCountModel data) {
                    EventBus.getDefault().post(new MessageEvent("go_to_shop_card", ""));
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            UserLoginUtil.get(context).toLogin();
        }
    }


    /**
     * Selecting a tab requests page 0 of that category, and if the pinned tabs are showing the
     * list scrolls back so the new products start just under them.
     */
    private void onTabSelected(int type) {
        currentPage = 0;
        currentTab = type;
        initListViewData();

        int scrollTop = getTopHeight();

        if (scrollY >= scrollTop) {
            mListView.smoothScrollToPositionFromTop(2, tabLayoutHeader.getHeight() + searchLl.getHeight());
        }

    }

}
