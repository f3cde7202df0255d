package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.galrilix.fruitstar.entity.TabEntity;
import com.galrilix.fruitstar.util.CloudPushUtil;
import com.galrilix.fruitstar.util.OperationUtil;
import com.galrilix.fruitstar.view.PersionInfoNotifyPopupWindow;
import com.galrilix.model.AdCommonModel;
import com.galrilix.model.GoodsTypeListModel;
import com.galrilix.model.HomeModel;
import com.galrilix.model.PmProductTypeListModel;
import com.galrilix.model.UpdateVersionModel;
import com.ganxin.library.LoadDataLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment1 extends FBaseFragment {

    private static final String TAG = "HomeFragment";

    private View rootView;
    private LinearLayout searchTopLl, topTabLl, topContentLl, topLl;
    private TextView searchTv, msgNumbTv, excellentTv;
    private ImageView saoImg, msgImg;
    private RelativeLayout msgRl;
    private BGABanner banner;
    private NoScrollGridView productTypeGrid;
    private HomeFragmentGridViewAdapter gridAdapter;
    private MarqueeView marqueeView;
    private PullToRefreshScrollView mScrollView;
    private ScrollView scrollView;
    private CommonTabLayout tabLayout;
    private boolean isFirst = true;
    private ArrayList<HomeProductListFragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private FrameLayout frameLayout;
    private int currentTab = 0;
    private int scrollY = 0;
    private SparseArrayCompat<Integer> scrollYs;
    private SparseArrayCompat<Integer> listHeights;
    private List<GoodsTypeListModel> goodsTypeListModelList;
    private List<PmProductTypeListModel> gridList;
    private GoodsTypeListModel[] titles;
    private LoadDataLayout loadDataLayout;
    private ImageButton goTopBtn;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        public void run() {
            showPersonNotify();
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 11 carries the selected tab in arg1 for tabListener. 22 triggers scrollListener.
            switch (msg.what) {
                case 11:
                    tabListener(msg.arg1);
                    break;
                case 22:
                    scrollListener();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated. Because of
        // that, initView and the EventBus registration run once per fragment instance, and the
        // matching unregister is in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_home1, null);
            initView();
            EventBus.getDefault().register(this);
        }

        // A reused view may still be attached to the previous container. A view with a parent
        // cannot be added to a new one, so it is detached first.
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

    private void initView() {
        searchTopLl = (LinearLayout) rootView.findViewById(R.id.layout_search_out);
        topTabLl = (LinearLayout) rootView.findViewById(R.id.ll_top_tab);
        topContentLl = (LinearLayout) rootView.findViewById(R.id.ll_top_content);
        topLl = (LinearLayout) rootView.findViewById(R.id.ll_top);
        searchTv = (TextView) rootView.findViewById(R.id.id_tv_search);
        saoImg = (ImageView) rootView.findViewById(R.id.id_img_sao);
        msgImg = (ImageView) rootView.findViewById(R.id.id_img_news);
        msgRl = (RelativeLayout) rootView.findViewById(R.id.id_rl_msg);
        msgNumbTv = (TextView) rootView.findViewById(R.id.id_tv_bar_num);
        excellentTv = (TextView) rootView.findViewById(R.id.tv_excellent);
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.id_loadDataLayout);
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        loadDataLayout.setLoadingTextColor(R.color.color_txt_content_666666);
        frameLayout = (FrameLayout) rootView.findViewById(R.id.id_fml);
        mScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.id_scrollview);
        scrollView = mScrollView.getRefreshableView();
        tabLayout = (CommonTabLayout) rootView.findViewById(R.id.tab_layout);
        goTopBtn = (ImageButton) rootView.findViewById(R.id.img_btn_go_top);
        initBanner();
        initGridView();
        initMarqueeView();
        // Listeners are attached last, because they use the banner, grid, scroll view and tab
        // layout set up above.
        initListener();
    }

    /**
     * titles must be filled before this runs, since all three steps size themselves from it.
     */
    private void initGoodParam() {
        initTab();
        initFrameLayout();
        initScrolllYs();
    }

    /**
     * @description: 核心代码，用来实现悬浮标签的效果
     */
    private int getTopHeight() {
        // This is the scroll offset at which the tab bar reaches the top of the screen and gets
        // pinned. With topContentLl 800 px high and topTabLl 100 px, it is 700.
        return topContentLl.getHeight() - topTabLl.getHeight();
    }

    private void initFrameLayout() {
        fragmentManager = getChildFragmentManager();

        for (int i = fragments.size(); i < titles.length; i++) {
            fragments.add(HomeProductListFragment.getInstance(titles[i].getId()));
        }

        if (fragments.get(currentTab).isAdded()) {
            fragmentManager.beginTransaction().show(fragments.get(currentTab));
        } else {
            fragmentManager.beginTransaction().add(R.id.id_fml, fragments.get(currentTab)).show(fragments.get(currentTab)).commit();
        }
    }

    private void initTab() {
        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        int[] tabIcon = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i].getName(), tabIcon[i], tabIcon[i]));
        }
        tabLayout.setTabData(tabEntities);
    }

    public void display(int index) {
        // Fragments are hidden and shown, not replaced, so each tab keeps its state. A fragment is
        // added to the container only the first time it is shown.
        if (currentTab != index) {
            FragmentTransaction trx = fragmentManager.beginTransaction();
            trx.hide(fragments.get(currentTab));
            if (!fragments.get(index).isAdded()) {
                trx.add(R.id.id_fml, fragments.get(index));
            }
            trx.show(fragments.get(index)).commit();
        }
        // currentTab is updated even when the index is unchanged, and the height and scroll maps
        // are keyed by it.
        currentTab = index;
    }

    private void initMarqueeView() {
        marqueeView = (MarqueeView) rootView.findViewById(R.id.tv_shop);
        List<String> info = new ArrayList<>();
        info.add("我是商户1");
        info.add("我是商户2");
        info.add("我是商户3");
        info.add("我是商户4");
        marqueeView.startWithList(info);
    }

    public void setFrameLayoutHeight(int height) {
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.height = height;
        frameLayout.setLayoutParams(layoutParams);
        // The height is stored under the current tab, so onTabSelect can reapply it when the user
        // returns to this tab.
        listHeights.put(currentTab, height);
    }

    private void initGridView() {
        productTypeGrid = (NoScrollGridView) rootView.findViewById(R.id.gridview_product_type);
        gridList = new ArrayList<>();
        gridAdapter = new HomeFragmentGridViewAdapter(context);
        productTypeGrid.setAdapter(gridAdapter);
    }

    private void initBanner() {
        banner = (BGABanner) rootView.findViewById(R.id.id_banner);
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View view, Object model, int position) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
                LoadImgUtil.loadimg(((AdCommonModel) model).getImgUrl(), (ImageView) view);
            }
        });
    }

    private void loadData() {
        actionClient.getHomeAction().getHomeModel(new ActionCallbackListener<HomeModel>() {
            @Override
            public void onSuccess(HomeModel data) {
                if (data != null) {
                    // banner数据
                    if (data.getAdModels() != null && data.getAdModels().size() > 0) {
                        banner.setData(data.getAdModels(), null);
                    }
                    // GridView数据
                    if (data.getProductTypeModels() != null && data.getProductTypeModels().size() > 0) {
                        List<PmProductTypeListModel> lists = getNeedData(data.getProductTypeModels());
                        gridList.clear();
                        gridList.addAll(lists);
                        gridAdapter.setItems(lists);
                    }
                    // 商品标签数据
                    if (data.getGooTypeModels() != null && data.getGooTypeModels().size() > 0) {
                        goodsTypeListModelList = data.getGooTypeModels();
                        // 这个titles数组长度最多是5
                        int count = Math.min(5, goodsTypeListModelList.size() + 1);
                        titles = new GoodsTypeListModel[count];
                        for (int i = 0; i < count; i++) {
                            if (i == 0) {
                                GoodsTypeListModel model = new GoodsTypeListModel();
                                model.setId(0);
                                model.setName("全部");
                                titles[0] = model;
                            } else {
                                titles[i] = goodsTypeListModelList.get(i - 1);
                            }
                        }
                        initGoodParam();
                    }
                }
                // The version check and the unread count run after every successful response, even
                // when data is null.
                checkVersion();
                loadMessageData();
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // The same status is set when the "loadSuccess" event arrives, so a failed load
                // also leaves the initial LOADING status.
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                showLoginError(errorEvent, message);
            }
        });
    }


    /**
     * 检查用户个人信息是否需要显示通知上传的弹窗
     */
    private void loadPersonInfo() {
        actionClient.getPersonInfoAction().isPopup(new ActionCallbackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                if (data) {
                    // The popup is posted 500 ms later through mHandler.
                    mHandler.postDelayed(mRunnable, 500);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, message);
            }
        });
    }

    private void showPersonNotify() {
        if (getActivity() == null) {
            return;
        }
        PersionInfoNotifyPopupWindow popupWindow = new PersionInfoNotifyPopupWindow(getContext().getApplicationContext());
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
                intent.putExtra("inputType", "home");
                startActivity(intent);
            }
        });
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                String url = ((AdCommonModel) model).getAdUrl2();
                OperationUtil.disposalURL(getActivity(), url);
            }
        });
        productTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or beyond the stored list open the full category page.
                if (position < gridList.size()) {
                    PmProductTypeListModel typeListModel = gridList.get(position);
                    Intent intent = new Intent(context, ProductListActivity.class);
                    intent.putExtra("code", typeListModel.getCode());
                    intent.putExtra("specialCode", "");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), ProductClassActivity.class));
                }
            }
        });
        msgRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MessageCenterActivity.class));
                changeMessageImg(0);
            }
        });
        saoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                //扫描成功时发出提示音
                intentIntegrator.setBeepEnabled(true);
                //替换为扫描的提示页面
                intentIntegrator.setCaptureActivity(ScanQRCodeActivity.class);
                //扫描的提示
                intentIntegrator.setPrompt("");
                //识别所有码制
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                //初始化，开始扫描
                intentIntegrator.initiateScan();
            }
        });
        excellentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ExcellentShopActivity.class));
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            /**
             * @description: 不同的tab被选择后是用来切换页面的
             */
            @Override
            public void onTabSelect(int position) {
                display(position);
                // Zero means the tab's list height has not been recorded yet, so the FrameLayout
                // keeps its current height.
                if (listHeights.get(currentTab) != 0) {
                    setFrameLayoutHeight(listHeights.get(currentTab));
                }
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.arg1 = position;
                // The scroll adjustment is sent 16 ms later, about one frame, so it runs after the
                // tab switch and the new FrameLayout height have been laid out.
                handler.sendMessageDelayed(msg, 16);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The current tab reloads its own data. The pull-to-refresh ends when
                // "home_refresh_success" arrives.
                if (fragments.isEmpty()) {
                    mScrollView.finishRefresh();
                    return;
                }
                fragments.get(currentTab).refreshData();
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                scrollY = scrollView.getScrollY();
                // The offset is saved per tab, so switching tabs can restore where each list was
                // left.
                if (scrollYs != null) {
                    scrollYs.put(currentTab, scrollY);
                }
                // Scroll handling is posted with a 6 ms delay instead of running inline in the
                // observer callback.
                handler.sendEmptyMessageDelayed(22, 6);
            }
        });
        // 回到顶部
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolling to getTopHeight() instead of 0 puts the list start at the top with the
                // tab bar still pinned.
                scrollView.smoothScrollTo(0, getTopHeight());
            }
        });
    }

    private void loadMore() {
        fragments.get(currentTab).loadMoreData();
    }

    private void initScrolllYs() {
        if (scrollYs == null) {
            scrollYs = new SparseArrayCompat<>();
        }
        // Every tab without a value gets an explicit 0. SparseArrayCompat.get returns null for a missing key, and
        // the Integer comparisons in tabListener, onTabSelect and scrollListener would then throw
        // on unboxing.
        for (int i = 0; i < titles.length; i++) {
            if (scrollYs.get(i) == null) {
                scrollYs.put(i, 0);
            }
        }

        if (listHeights == null) {
            listHeights = new SparseArrayCompat<>();
        }
        for (int i = 0; i < titles.length; i++) {
            if (listHeights.get(i) == null) {
                listHeights.put(i, 0);
            }
        }
    }

    private void tabListener(int position) {
        // When the tab bar is already pinned, the target tab is scrolled to its saved offset, but
        // never above getTopHeight(), so the bar stays pinned. When not pinned, only a nonzero
        // saved offset is restored.
        if (isTop()) {
            if (scrollYs.get(position) > getTopHeight()) {
                scrollView.smoothScrollTo(0, scrollYs.get(position));
            } else {
                scrollView.smoothScrollTo(0, getTopHeight());
            }
        } else {
            if (scrollYs.get(position) != 0) {
                scrollView.smoothScrollTo(0, scrollYs.get(position));
            }
        }
    }

    /**
     * 当scrollView滑动时变动的元素
     */
    private void scrollListener() {
        // 滑到列表底部附近时加载更多
        if (listHeights != null && listHeights.get(currentTab) > 0
                && 10 >= (listHeights.get(currentTab) + getTopHeight() + searchTopLl.getHeight() + tabLayout.getHeight() + 2 - scrollY) - loadDataLayout.getHeight()) {
            loadMore();
            // Scrolling back 5 px moves the view off the threshold. Otherwise each further scroll
            // event at the bottom would call loadMore again.
            scrollView.smoothScrollTo(0, scrollY - 5);
        }

        // 搜索栏的背景变化
        if (scrollView.getScrollY() >= (banner.getHeight() - searchTopLl.getHeight())) {
            searchTopLl.setBackgroundColor(Color.WHITE);
            saoImg.setImageResource(R.drawable.icon_index_saoyisao_yellow);
            msgImg.setImageResource(R.drawable.icon_index_news_yellow);

        } else {
            searchTopLl.setBackgroundColor(Color.TRANSPARENT);
            saoImg.setImageResource(R.drawable.icon_index_saoyisao);
            msgImg.setImageResource(R.drawable.icon_index_news);
        }

        // 悬浮的元素
        int maxHeight = getTopHeight();
        if (scrollView.getScrollY() >= maxHeight) {
            goTopBtn.setVisibility(View.VISIBLE);
            // The parent checks make the reparenting happen only when crossing the threshold, not
            // on every scroll event. A view must be removed from its old parent before addView
            // accepts it.
            if (tabLayout.getParent() != topLl) {
                topTabLl.removeView(tabLayout);
                topLl.addView(tabLayout);
            }
        } else {
            goTopBtn.setVisibility(View.GONE);
            if (tabLayout.getParent() != topTabLl) {
                topLl.removeView(tabLayout);
                topTabLl.addView(tabLayout);
            }
        }
    }

    /**
     * @return true表示已滑到标签栏位置
     * @description: 判断是否滑到了标签栏位置
     */
    private boolean isTop() {
        return scrollY >= (topContentLl.getHeight() - topTabLl.getHeight());
    }

    /**
     * 获取未读消息数量
     */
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
     * 更改消息图标的消息数目信息
     */
    private void changeMessageImg(Integer data) {
        // data must not be null, since it is unboxed here. Zero hides the badge.
        if (data != 0) {
            msgNumbTv.setVisibility(View.VISIBLE);
            msgNumbTv.setText(data.toString());
        } else {
            msgNumbTv.setVisibility(View.GONE);
        }
    }

    /**
     * 获取最新版本
     */
    private void checkVersion() {
        if (isFirst) {
            PermissionUtil.checkPermission(getActivity(), PermissionUtil.PERMISSIONS);
            actionClient.getUpdateAction().checkVersion(getResources().getString(R.string.check_update_url), new ActionCallbackListener<UpdateVersionModel>() {
                AlertDialog alertDialog = null;

                @Override
                public void onSuccess(final UpdateVersionModel data) {
                    // isFirst is cleared only when a response arrives. Until then, every loadData
                    // from onResume repeats the permission check and the version request.
                    isFirst = false;
                    if (data != null) {
                        if (StringUtil.isNewVersion(context, data.getVersion())) {
                            alertDialog = new AlertDialog(getActivity()).builder();
                            alertDialog.setTitle("新版更新").setMsg(Html.fromHtml(data.getUpdates()).toString()).setCancelable(false)
                                    .setPositiveButton("马上升级", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(context, UpdateService.class);
                                            // The download URL is the configured update base URL
                                            // followed by the server's file name.
                                            intent.putExtra("apkUrl", getResources().getString(R.string.update_url) + data.getFileName());
                                            intent.putExtra("fileLength", data.getLength());
                                            getActivity().startService(intent);
                                            // The personal-info popup check starts from the
                                            // dialog buttons, on failure, or when no update is
                                            // found.
                                            loadPersonInfo();
                                        }
                                    });
                            // When minVersion counts as newer than the installed version, no
                            // "以后再说" button is added. The dialog is also not cancelable, so
                            // upgrading is the only choice.
                            if (!StringUtil.isNewVersion(context, data.getMinVersion())) {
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

    /**
     * 获取需要个数的ModelList，最多取前9个
     */
    private List<PmProductTypeListModel> getNeedData(List<PmProductTypeListModel> data) {
        List<PmProductTypeListModel> lists = new ArrayList<>();
        int maxSize = data.size();
        // The grid shows at most the first 9 types. For example, 12 from the server gives 9, and 4
        // gives 4.
        if (maxSize > 9) maxSize = 9;
        for (int i = 0; i < maxSize; i++) {
            lists.add(data.get(i));
        }
        return lists;
    }

    /**
     * 显示网络请求错误信息
     * 未登录时进行登录下线，其他错误只做提示
     */
    private void showLoginError(String errorEvent, String message) {
        // "SYS_NoLogin" forces a logout. Any other error is only shown as a toast.
        if (errorEvent.equals("SYS_NoLogin")) {
            loginOut();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示网络请求错误信息
     * 未登录的错误不做提示
     */
    private void showOtherError(String errorEvent, String message) {
        // A missing login is not reported here, because the failure in loadData already handles
        // it.
        if (!errorEvent.equals("SYS_NoLogin")) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 退出当前登录 页面栈关闭，解绑推送账户，跳转登录页面
     */
    private void loginOut() {
        T.showShort(context, "请重新登录");
        // All activities are finished and the push account unbound before the login flag is
        // cleared and the login page opened.
        ActivityCollector.finishAll();
        CloudPushUtil.unBindAccount();
        SPUtil.put(context, "USER_LOGIN_IN", false);
        startActivity(new Intent(context, LoginActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {
        switch (event.event) {
            case "getMessage":
                changeMessageImg(0);
                break;
            case "loadSuccess":
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                break;
            case "home_refresh_success":
                mScrollView.finishRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The last recorded offset is restored when the fragment becomes visible again.
            scrollView.smoothScrollTo(0, scrollY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart(TAG);
        // Home data is requested on every resume.
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flipping runs only between onStart and onStop.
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
}
