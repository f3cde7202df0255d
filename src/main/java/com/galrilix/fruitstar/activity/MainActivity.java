/*
 * Hosts the app's four-tab shell (home, cart, orders, profile) and routes push payloads, scan
 * results and app-wide events to the right screen. onCreate builds the tabs and the fragment
 * array, checks notification permission, starts the database check, and then calls pushIntent if a
 * push payload arrived. pushIntent also runs from onNewIntent when show() or a push reopens the
 * running activity. EventBus messages, onResume and the end of the add-to-cart animation all lead
 * to getShopCartNum, which refreshes the badge on tab 1. display() tracks the visible fragment in
 * currentTab and hides it before showing the next one.
 */
package com.galrilix.fruitstar.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.InitDBTask;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.SPUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.my.GuestSettingActivity;
import com.galrilix.fruitstar.activity.my.PersonInfoActivity;
import com.galrilix.fruitstar.entity.TabEntity;
import com.galrilix.fruitstar.fragment.CartFragment;
import com.galrilix.fruitstar.fragment.HomeFragment;
import com.galrilix.fruitstar.fragment.MyFragment;
import com.galrilix.fruitstar.fragment.MyOrderFragment;
import com.galrilix.fruitstar.fragment.ProductClassFragment;
import com.galrilix.fruitstar.util.CloudPushUtil;
import com.galrilix.fruitstar.util.OperationUtil;
import com.galrilix.fruitstar.util.UserLoginUtil;
import com.galrilix.model.PushMsgModel;
import com.galrilix.model.SaShopCartCountModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FBaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    private FrameLayout mFragment;
    private CommonTabLayout tabLayout;
    /**
     * Index into fragments of the fragment now shown. It starts at 0 because initFragment adds and
     * shows the home fragment first.
     */
    private int currentTab = 0;
    private FragmentManager fragmentManager;
    /**
     * Holds home, cart, orders and profile in that order, matching the tab positions that
     * display() and getFragments take.
     */
    private Fragment[] fragments;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Scratch buffer that PathMeasure.getPosTan fills with x,y on each animation frame. It is
     * reused across frames and calls.
     */
    private float[] mCurrentPosition = new float[2];
    //上次按返回键的时间
    private long mBackPressed;
    public static final String CUSTOM_CONTENT = "CustomContent";//推送自定义内容
    private Gson gson;
    // 间隔时间(2s)
    private static final int TIME_INTERVAL = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before any event can arrive and unregistered in onDestroy, so helloEventBus
        // only receives events while the activity exists.
        EventBus.getDefault().register(this);
        initView();
        checkNotify();
        checkDBVersion();
        // Gson must be created before pushIntent below, because pushIntent parses the payload with
        // it. initView must also have run first, because pushIntent sets the tab.
        gson = new Gson();
        //解析推送消息
        if (getIntent().getStringExtra(CUSTOM_CONTENT) != null) {
            pushIntent();
        }

        // The account steps run only after the protocol prompt has been dismissed (flag false) and
        // a user id is stored. The push alias is bound only when PUSH_CHANNEL_STATUS is true.
        Boolean showProtocol = (Boolean) SPUtil.get(this, "SHOW_PROTOCOL", true);
        if (!showProtocol) {
            String phone = (String) SPUtil.get(context, "USER_ID", "");
            if (!TextUtils.isEmpty(phone)) {
                Boolean push_channel_status = (Boolean) SPUtil.get(this, "PUSH_CHANNEL_STATUS", false);
                if (push_channel_status) {
                    CloudPushUtil.bindAccount(phone);
                }
                AliHaAdapter.getInstance().updateUserNick(phone);
            }
        }
    }

    /**
     * Applies only on API 26+, where notifications also depend on the "CHANNEL_ID_ORDER" channel.
     * The dialog appears if either the app-wide switch is off or that channel's importance is
     * NONE.
     */
    private void checkNotify() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            NotificationManager nm = getSystemService(NotificationManager.class);
            final NotificationChannel channel = nm.getNotificationChannel("CHANNEL_ID_ORDER");
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled() || channel.getImportance() == NotificationManager.IMPORTANCE_NONE){
                new AlertDialog(this).builder()
                        .setTitle("通知权限")
                        .setMsg("当前通知权限未打开，请手动将通知打开")
                        .setCancelable(false)
                        .setPositiveButton("马上操作", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each condition is re-checked at click time, so the button opens
                                // one or both settings screens, whichever are still off.
                                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()){
                                    //设置通知总开关
                                    goToNotificationSetting(MainActivity.this);
                                }
                                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                                    //设置通知渠道
                                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel.getId());
                                    startActivity(intent);
                                }
                            }
                        }).setNegativeButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                        .show();
            }
        }
    }

    /**
     * Picks the settings screen by API level. 26+ uses the documented package extra. 21–25 passes
     * the package and uid under the "app_package"/"app_uid" keys. Older versions open the general
     * app-details page for this package.
     */
    private void goToNotificationSetting(Context context) {
        Intent intent = new Intent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets this start from any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Index must be 0–3, in the order of the array built in initFragment.
     */
    public Fragment getFragments(int index) {
        return fragments[index];
    }

    /**
     * Starts or reuses MainActivity on the given tab. With SINGLE_TOP, an instance already on top
     * receives onNewIntent instead of a new copy, and pushIntent then reads "fragmentIndex".
     */
    public static void show(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fragmentIndex", index);
        context.startActivity(intent);
    }

    /**
     * Starts the database check through the shared actionClient. Success needs no action, and
     * failure only shows a short toast.
     */
    private void checkDBVersion() {
        InitDBTask initDB = new InitDBTask(actionClient, new ActionCallbackListener<Boolean>() {

            @Override
            public void onSuccess(Boolean data) {

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                T.showShort(context, "NETWORK_ANOMALY");
            }
        });
        initDB.Start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is required because pushIntent reads getIntent(). Without it, the stale launch
        // intent would be parsed again.
        setIntent(intent);
        pushIntent();
    }

    /**
     * Switches to the tab in "fragmentIndex", which defaults to 0 (home), and then turns an
     * optional JSON push payload into a detail-screen launch.
     */
    public void pushIntent() {
        Intent intent = getIntent();
        int intExtra = intent.getIntExtra("fragmentIndex", 0);
        tabLayout.setCurrentTab(intExtra);
        display(intExtra);

        String pushMsg = getIntent().getStringExtra(CUSTOM_CONTENT);
        if (pushMsg != null) {
            try {
                Type type = new TypeToken<PushMsgModel>() {
                }.getType();
                PushMsgModel pushMsgModel = gson.fromJson(pushMsg, type);
                Intent pushIntent = null;
                // The sourceType string chooses the target screen, and sourceId is passed as a
                // string or parsed with Integer.valueOf, depending on the screen. For example,
                // {"sourceType":"ShopIndex","sourceId":"12"} opens ShopActivity with shopId 12.
                switch (pushMsgModel.getSourceType()) {
                    case "Sa_Order":
                        pushIntent = new Intent(context, OrderInfoActivity.class);
                        pushIntent.putExtra("orderCode", pushMsgModel.getSourceId());
                        break;
                    case "Sa_Refund":
                        pushIntent = new Intent(context, RefundStatusActivity.class);
                        pushIntent.putExtra("orderItemId", Integer.valueOf(pushMsgModel.getSourceId()));
                        break;

                    case "ProductList":
                        pushIntent = new Intent(context, ProductListActivity.class);
                        pushIntent.putExtra("keyword", pushMsgModel.getSourceId());
                        break;
                    case "ProductDetail":
                        pushIntent = new Intent(context, ProductInfoActivity.class);
                        pushIntent.putExtra("shopProductId", Integer.valueOf(pushMsgModel.getSourceId()));
                        break;
                    case "ShopIndex":
                        pushIntent = new Intent(context, ShopActivity.class);
                        pushIntent.putExtra("shopId", Integer.valueOf(pushMsgModel.getSourceId()));
                        break;
                    case "Sa_FreightCoupon":
                        pushIntent = new Intent(context, MyCouponActivity.class);
                        break;
                    case "Sa_Refund_WeightDiff":
                        pushIntent = new Intent(context, RefundDifferenceActivity.class);
                        pushIntent.putExtra("orderItemId", Integer.valueOf(pushMsgModel.getSourceId()));
                        break;
                    case "Sa_FreightRefund":
                        pushIntent = new Intent(context, RefundFreightStatusActivity.class);
                        pushIntent.putExtra("FreightId", Integer.valueOf(pushMsgModel.getSourceId()));
                        break;
                    case "Sa_FreightByDayRefund":
                        pushIntent = new Intent(context, MyFreightInfoAcyivity.class);
                        pushIntent.putExtra("gotoType", "notify");
                        pushIntent.putExtra("freightId", Integer.valueOf(pushMsgModel.getSourceId()));
                        break;
                    case "SpecialProductList":
                        pushIntent = new Intent(context, SpecialProductListActivity.class);
                        break;
                    case "AppIndex":
                        break;
                    case "Um_User":
                        pushIntent = new Intent(context, PersonInfoActivity.class);
                        break;
                }
                // Any exception thrown here or above (bad JSON, a non-numeric id, a failed launch)
                // is swallowed by the catch below, so a bad payload never crashes the activity.
                startActivity(pushIntent);
            } catch (Exception e) {
                //推送内容无法处理时忽略
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Needs two presses within TIME_INTERVAL to exit. mBackPressed starts at 0, so the first
        // press only toasts and records time t. A second press at t+1500 ms exits. A press at
        // t+2500 ms toasts again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(context, "再次点击退出程序", Toast.LENGTH_SHORT).show();
        }
        mBackPressed = System.currentTimeMillis();
    }

    /**
     * Fragments are created before the tab bar so that tab callbacks always find the fragments
     * array filled.
     */
    private void initView() {
        initFragment();
        tabLayout = (CommonTabLayout) findViewById(R.id.tablayout);
        for (int i = 0; i < TabDb.getTabsTxt().length; i++) {
            // The three TabDb arrays are read in parallel by index, so they must stay the same
            // length as getTabsTxt().
            mTabEntities.add(new TabEntity(TabDb.getTabsTxt()[i], TabDb.getTabsImgLight()[i], TabDb.getTabsImg()[i]));
        }
        tabLayout.setTabData(mTabEntities);
        initTabListener();
    }

    private void initFragment() {
        mFragment = (FrameLayout) findViewById(R.id.tabcontent);
        Fragment homeFragment = new HomeFragment();
        fragments = new Fragment[]{
                homeFragment,
                new CartFragment(),
                new MyOrderFragment(),
                new MyFragment(),
        };
        fragmentManager = getSupportFragmentManager();
        // Only home is added up front. display() adds each of the other fragments the first time
        // its tab is chosen.
        fragmentManager.beginTransaction().add(R.id.tabcontent, homeFragment).show(homeFragment).commit();
    }

    /**
     * Does nothing when the index is already shown. Otherwise it hides the current fragment, adds
     * the target once if needed, and shows it. For example, going from 0 to 2 hides home and adds
     * MyOrderFragment on the first visit.
     */
    public void display(int index) {
        if (currentTab != index) {
            FragmentTransaction trx = fragmentManager.beginTransaction();
            trx.hide(fragments[currentTab]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.tabcontent, fragments[index]);
            }
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if
            // this runs after the activity state has been saved.
            trx.show(fragments[index]).commitAllowingStateLoss();
        }
        // Set in both cases, so currentTab always matches the index last requested.
        currentTab = index;
    }

    private void initTabListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Logged-in users switch tabs. Choosing tab 1 (cart) also posts "go_to_shop_card"
                // for the cart fragment to react to.
                if (UserLoginUtil.get(MainActivity.this).hasLogin()) {
                    display(position);
                    if (position == 1) {
                        MessageEvent messageEvent = new MessageEvent("go_to_shop_card", "");
                        EventBus.getDefault().post(messageEvent);
                    }
                } else {
                    // Guests are sent back to the home tab highlight. Tab 3 (profile) opens the
                    // guest settings screen, and every other tab opens login.
                    tabLayout.setCurrentTab(0);
                    if (position != 3) {
                        UserLoginUtil.get(MainActivity.this).toLogin();
                    } else {
                        GuestSettingActivity.show(MainActivity.this);
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Shows the total cart count as a badge on tab 1 when it is above 0 and hides the badge
     * otherwise. Failures leave the badge unchanged.
     */
    private void getShopCartNum() {
        actionClient.getShopCartAction().getMyCartCount(new ActionCallbackListener<SaShopCartCountModel>() {
            @Override
            public void onSuccess(SaShopCartCountModel data) {
                if (data.getTotalCount() > 0) {
                    tabLayout.showMsg(1, data.getTotalCount());
                    tabLayout.setMsgMargin(1, -10, 3);
                } else {
                    tabLayout.hideMsg(1);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {

            }
        });
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so these handlers can change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent messageEvent) {
        if (messageEvent.event.equals("go_to_all_product")) {
        } else if (messageEvent.event.equals("shopCard")) {
            getShopCartNum();
        } else if (messageEvent.event.equals("ftf_pay")) {
            //扫码付款
            gotoFTFActivity(messageEvent.msg);
        } else if (messageEvent.event.equals("home_add_cart")) {
            // For "home_add_cart", the event's msgs must be an int[2] window location of the
            // tapped product.
            startAnim((int[]) messageEvent.msgs);
        }
    }

    /**
     * Flies a cart icon from the product to the cart tab along a curve, then removes it and
     * refreshes the badge.
     */
    private void startAnim(int[] startLoc) {
        final ImageView good = new ImageView(context);
        good.setImageResource(R.drawable.home_icon_cart);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon is added with WRAP_CONTENT at the container's origin, so the translations set
        // later place it in the container's coordinates.
        mFragment.addView(good, params);

        int[] parentLocation = new int[2];
        mFragment.getLocationInWindow(parentLocation);
        //得到商品图片的坐标（用于计算动画开始的坐标）
        int startX = startLoc[0] - parentLocation[0] ;
        int startY = startLoc[1] - parentLocation[1];

        //得到购物车图片的坐标(用于计算动画结束后的坐标)
        int[] endLoc = new int[2];
        tabLayout.getIconView(1).getLocationInWindow(endLoc);
        float endX =  endLoc[0] - parentLocation[0];
        float endY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point sits halfway across on the start row, so the path begins level and
        // curves down toward the cart icon.
        path.quadTo((startX + endX) / 2, startY, endX, endY);
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // Animates the distance travelled along the path, from 0 to its full length over 500 ms at
        // constant speed. getPosTan converts each distance into an x,y point.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, mCurrentPosition, null);//mCurrentPosition此时就是当前的坐标，改变imageView位置
                good.setTranslationX(mCurrentPosition[0]);
                good.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view on end stops each animation from leaving an icon behind in the
                // container.
                mFragment.removeView(good);
                getShopCartNum();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Looks up the shop for a scanned code and opens the face-to-face pay screen with that shopId.
     * The progress dialog is dismissed on both outcomes, and failures toast the server message.
     */
    private void gotoFTFActivity(String wxProQrCode) {
        dialogUtil.showProgressDialog();
        actionClient.getFTFAction().findShopIdByWxProQrCode(wxProQrCode, new ActionCallbackListener<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                dialogUtil.dismissProgressDialog();
                Intent intent = new Intent(context, FTFPayActivity.class);
                intent.putExtra("shopId", data);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static tab definitions, indexed 0–3 in the same order as the fragments array and tab
     * positions.
     */
    public static class TabDb {
        public static int[] getTabsImg() {
            return new int[]{
                    R.drawable.tabbar_home_n,
                    R.drawable.tabbar_car_n,
                    R.drawable.tabbar_order_un,
                    R.drawable.tabbar_my_n
            };
        }

        public static int[] getTabsImgLight() {
            return new int[]{
                    R.drawable.tabbar_home_un,
                    R.drawable.tabbar_car_un,
                    R.drawable.tabbar_order_u,
                    R.drawable.tabbar_my_un
            };
        }

        public static Class[] getFragmentsClass() {
            return new Class[]{
                    HomeFragment.class,
                    ProductClassFragment.class,
                    CartFragment.class,
                    MyFragment.class
            };
        }

        public static String[] getTabsTxt() {
            return new String[]{"首页", "购物车", "订单", "我的"};
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the activity returns to the foreground, so count
        // changes made on other screens appear.
        getShopCartNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from a ZXing scan, and
        // getContents is null when the scan was cancelled. Only a real scanned string reaches
        // OperationUtil.disposalURL.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // handle scan result
            String resultString = scanResult.getContents();
            if (resultString != null) {
                OperationUtil.disposalURL(MainActivity.this, resultString);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
