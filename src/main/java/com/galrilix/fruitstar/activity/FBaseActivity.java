/*
 * Base activity for the screens here. onCreate registers the activity with ActivityCollector and
 * caches the application context, the shared ActionClient from FApplication and a DialogUtil;
 * onDestroy unregisters it. Subclasses call super.onCreate first, then setContentView, then one of
 * the title-bar helpers, because the helpers look up R.id.title_bar in the content view. It also
 * overrides isImmersive to set status-bar flags, and getResources to reset the configuration on
 * every call.
 */
package com.galrilix.fruitstar.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galrilix.core.ActionClient;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.DialogUtil;
import com.galrilix.fruitstar.ActivityCollector;
import com.galrilix.fruitstar.FApplication;
import com.galrilix.fruitstar.R;

import java.lang.reflect.Field;

public abstract class FBaseActivity extends FragmentActivity {

    /**
     * This holds the application context, not the activity; the subclasses' toasts use it.
     */
    public Context context;
    public FApplication application;
    /**
     * Shared client taken from FApplication; every subclass here makes its network requests
     * through it.
     */
    protected ActionClient actionClient;
    protected TitleBar titleBar;
    protected DialogUtil dialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets ActivityCollector.finishAll close this screen, as
        // EditMobileActivity does after a number change.
        ActivityCollector.addActivity(this);
        context = getApplicationContext();
        application = (FApplication) this.getApplication();
        actionClient = application.getActionClient();
        dialogUtil = new DialogUtil(this);

        initImmersionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering on destroy keeps finished activities out of the collector.
        ActivityCollector.removeActivity(this);
    }

    public DialogUtil getDialogUtil() {
        return dialogUtil;
    }

    private void initImmersionBar() {
    }

    /***
     * @return 是否启用了沉浸式状态栏
     */
    @Override
    public boolean isImmersive() {
        // 沉浸式在 android 4.4 或以上才支持
        if (hasKitKat() && !hasLollipop()) {
            // On Android 4.4 up to, but not including, 5.0, a translucent status bar is set and
            // true is returned.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (hasLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // On Lollipop and later, the layout extends behind the status bar, which is then drawn
            // fully transparent instead of translucent.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {

            // 通过反射去掉 DecorView 的半透明状态栏背景
            if (hasN()) {
                try {
                    Field field = Class.forName("com.android.internal.policy.DecorView")
                            .getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(getWindow().getDecorView(), 0);
                } catch (Exception e) {
                }
            }
            // Below 4.4, no immersive mode is set up and false is returned.
            return false;
        }
        return true;
    }

    /**
     * Whether the current Android system support kitKat
     *
     * @return Return if true, support kitKat
     */
    private static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether the current Android system support Lollipop
     *
     * @return Return if true, support Lollipop
     */
    private static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Whether the current Android system support N
     *
     * @return Return if true, support N
     */
    private static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /***
     * 初始化带分割线的标题
     *
     * @param titleName 标题名称
     */
    protected void initTitleBar(String titleName) {
        // Applies the shared styling first. This helper and initTitleBarWithoutDiv differ only in
        // divider colour: grey here, white there.
        getTitleBar();
        titleBar.setDividerColor(Color.parseColor("#d1d1d1"));
        titleBar.setTitle(titleName);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /***
     * 设置标题
     *
     * @param titleName 标题名称
     */
    protected void setTitle(String titleName) {
        // Requires one of the initTitleBar helpers to have run first, since titleBar is null until
        // then.
        titleBar.setTitle(titleName);
    }


    /***
     * 初始化不带分割线的标题
     *
     * @param titleName 标题名称
     */
    protected void initTitleBarWithoutDiv(String titleName) {

        getTitleBar();

        titleBar.setDividerColor(Color.WHITE);

        // 设置标题
        titleBar.setTitle(titleName);

        // 设置侧边按钮点击监听器
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getTitleBar() {
        titleBar = (TitleBar) this.findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setLeftImageResource(R.drawable.icon_nav_back);
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setSubTitleColor(Color.BLACK);
        titleBar.setActionTextColor(Color.BLACK);
    }

    /**
     * Unlike the other helpers, this sets no title text and leaves the title, subtitle and action
     * colours as the TitleBar sets them.
     */
    protected void initTitleBar() {
        // 获取实例

        titleBar = (TitleBar) this.findViewById(R.id.title_bar);

        // 设置背景色为白色
        titleBar.setBackgroundColor(Color.WHITE);

        // 设置侧边图片
        titleBar.setLeftImageResource(R.drawable.icon_nav_back);

        // 设置分割线颜色
        titleBar.setDividerColor(Color.parseColor("#d1d1d1"));

        // 设置侧边最左边按钮点击监听器
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // Every call resets the Resources to a default Configuration, for example font scale back
        // to 1.0, so text sizes do not follow the user's system font setting.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
