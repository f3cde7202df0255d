/*
 * Hosts three order-list fragments under a three-tab bar and swaps which fragment is visible as
 * the selected tab changes. onCreate builds the fragments and tabs, then attaches the tab
 * listener, which sends every selection to display. display keeps currentTab in step with the
 * visible fragment. A greenrobot EventBus subscription lets another screen switch straight to the
 * third tab, and the activity stays registered from onCreate until onDestroy.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.galrilix.core.util.MessageEvent;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.fragment.OutCodeCreateFragment;
import com.galrilix.fruitstar.fragment.OutCodeNotPrintFragment;
import com.galrilix.fruitstar.fragment.OutCodePrintedFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingOutCodeActivity extends FBaseActivity {
    private static final String TAG = SettingOutCodeActivity.class.getSimpleName();

    private TabLayout tablayout;
    private FrameLayout fLayout;

    private FragmentManager fragmentManager;
    private int currentTab = 0;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_out_code);
        // initView must run before initListener, because tablayout is only assigned inside
        // initTab.
        initView();
        initListener();
        //注册事件处理
        EventBus.getDefault().register(this);
    }

    private void initView(){
        initTitleBar("会员出门单");

        initFragment();
        initTab();
    }

    private void initListener(){
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                display(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTab(){
        tablayout = (TabLayout)findViewById(R.id.tablayout);
        tablayout.addTab(tablayout.newTab().setText("未打印订单"));
        tablayout.addTab(tablayout.newTab().setText("已打印订单"));
        tablayout.addTab(tablayout.newTab().setText("出门单"));
    }

    private void initFragment(){
        fLayout = (FrameLayout)findViewById(R.id.id_flayout);
        OutCodeNotPrintFragment outCodeNotPrintFragment = new OutCodeNotPrintFragment();
        // The array index equals the tab position, so fragments[i] is what tab i shows. Only index
        // 0 is attached at the start; the others are attached on first use in display.
        fragments = new Fragment[3];
        fragments[0] = outCodeNotPrintFragment;
        fragments[1] = new OutCodePrintedFragment();
        fragments[2] = new OutCodeCreateFragment();

        fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .add(R.id.id_flayout,outCodeNotPrintFragment)
                .show(outCodeNotPrintFragment)
                .commit();
    }

    /**
     * Switches from currentTab to tabTag in one transaction: hide the old fragment, add the new
     * one if it is not yet attached, then show it. Moving right, e.g. 0 to 2, slides the new
     * fragment in from the right; moving left, e.g. 2 to 1, uses the mirrored animation pair.
     * Calling with the current index changes nothing.
     */
    public void display(int tabTag) {
        if (currentTab != tabTag) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(tabTag>currentTab){
                // 添加进栈动画
                transaction.setCustomAnimations(R.anim.activity_right_in, R.anim.activity_left_out);
            } else{
                // 弹出进栈动画
                transaction.setCustomAnimations(R.anim.activity_left_in, R.anim.activity_right_out);
            }
            transaction.hide(fragments[currentTab]);
            if (!fragments[tabTag].isAdded()) {
                transaction.add(R.id.id_flayout, fragments[tabTag]);
            }
            transaction.show(fragments[tabTag]).commit();
        }
        currentTab = tabTag;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent message){
        // Selecting tab 2 also fires onTabSelected, and its display(2) call then does nothing
        // because currentTab is already 2.
        if (message.event.equals("getOutCode")){
            display(2);
            tablayout.getTabAt(2).select();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus keeps no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
