/*
 * Shows a navigation map built from server data. getData requests the map for the screen's
 * densityDpi, loads the background image and adds one marker icon per point, placed at that
 * point's x/y offsets inside rlayoutNav. Each marker carries its NavPointModel as a tag. Tapping a
 * marker fills one shared popup with that point's shop name and first description and shows it
 * above the marker. Tapping the popup opens that point's shop. The root view is cached, so the
 * view setup and data load run once per fragment instance.
 */
package com.galrilix.fruitstar.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.ShopActivity;
import com.galrilix.model.NavPointModel;
import com.galrilix.model.NavigationModel;

public class RankFragment extends FBaseFragment {
    private static final String TAG = "RankFragment";

    private TitleBar titleBar;

    private RelativeLayout rlayoutNav;
    private ImageView imgNavBg;
    /**
     * Content of the single popup, inflated on its own and not attached to the fragment's layout;
     * every marker reuses it.
     */
    View popupContentView;
    LinearLayout llayoutNavPopup;
    PopupWindow popupWindow;
    TextView txtNavShopName;
    TextView txtNavStaDesc;

    /**
     * Cached root view. It outlives onDestroyView, so later onCreateView calls return the same
     * tree with its markers already added.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup and loading run only on the first call; later calls skip straight to detaching the
        // cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main_guide, null);
            initView();
            getData();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(Color.WHITE);
        titleBar.setTitleColor(Color.BLACK);
        titleBar.setSubTitleColor(Color.BLACK);
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setActionTextColor(Color.BLACK);
        titleBar.setTitle("导航");

        rlayoutNav = (RelativeLayout) view.findViewById(R.id.rlayout_nav);
        imgNavBg = (ImageView) view.findViewById(R.id.img_nav_bg);

        popupContentView = LayoutInflater.from(context).inflate(R.layout.layout_nav_popup, null);
        txtNavShopName = (TextView) popupContentView.findViewById(R.id.txt_nav_shopname);
        txtNavStaDesc = (TextView) popupContentView.findViewById(R.id.txt_nav_stadesc);
        llayoutNavPopup = (LinearLayout) popupContentView.findViewById(R.id.llayout_nav_popup);
        llayoutNavPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClick_LayoutNavPopup(v);
            }
        });
        // One PopupWindow is built for the fragment. The fourth argument makes it focusable, and
        // the transparent background drawable lets a touch outside close it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupContentView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable colorDrawable = new ColorDrawable(0x00000000);

            popupWindow.setBackgroundDrawable(colorDrawable);
        }
    }

    private void getData(){
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Needs an attached activity; it is called from onCreateView, where getActivity() is set.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density  = dm.density;
        int densityDpi = dm.densityDpi;


        // The screen's densityDpi is the only metric sent with the request.
        actionClient.getNavigationAction().getNavInfo(densityDpi, new ActionCallbackListener<NavigationModel>() {
            @Override
            public void onSuccess(NavigationModel navigationModel) {
                if(navigationModel != null){
                    LoadImgUtil.loadimg(navigationModel.getImgUrl(),imgNavBg);// 加载背景


                    // 加载节点
                    for (int i = 0; i < navigationModel.getPoints().size(); i++) {
                        NavPointModel model = navigationModel.getPoints().get(i);

                        ImageView img = new ImageView(context);
                        img.setImageResource(R.drawable.icon_nav_position);// 设置图标
                        // The tag is how OnClick_ImgPoint gets back to the point's model.
                        img.setTag(model);// 设置实体

                        // 设置点击事件
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OnClick_ImgPoint(v);
                            }
                        });

                        rlayoutNav.addView(img);

                        // 设置位置
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // With no RelativeLayout rules, the icon sits at the top-left, so the
                        // margins act as pixel coordinates. For example, a point at (120, 300)
                        // puts the icon's top-left corner 120px right of and 300px below the
                        // layout's corner.
                        params.setMargins(model.getX(), model.getY(), 0, 0);
                        img.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void OnClick_ImgPoint(View v) {
        final NavPointModel model = (NavPointModel) v.getTag();

        // The popup's tag is what OnClick_LayoutNavPopup reads, so it must be set before the popup
        // is shown.
        llayoutNavPopup.setTag(model);
        txtNavShopName.setText(model.getShopName());
        // Requires at least one description; an empty list throws IndexOutOfBoundsException.
        txtNavStaDesc.setText(model.getStaDescs().get(0));

        // 在节点上方居中显示弹窗
        int[] arrayOfInt = new int[2];
        v.getLocationInWindow(arrayOfInt);
        // Measuring first gives the popup's size before it is shown, which the placement maths
        // below needs.
        this.popupContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the popup horizontally on the marker. For example, marker x=200, width 40, popup
        // width 160: 200 + 20 - 80 = 140.
        int i = arrayOfInt[0] + v.getWidth() / 2 - this.popupContentView.getMeasuredWidth() / 2;
        int j = arrayOfInt[1] - this.popupContentView.getMeasuredHeight();
        // Places the popup's bottom edge a third of the way down the marker. For example, marker
        // y=500, popup height 120, marker height 60: j=380, then k=400.
        int k = j + v.getHeight() / 3;
        int m = i;
        int n = k;
        // Clamps to the left and top edges when a node near one would push the popup to a
        // negative x or y.
        if (m < 0)
            m = 0;
        if (n < 0)
            n = 0;

        // With TOP|LEFT gravity, m and n are offsets from the window's top-left; rlayoutNav only
        // supplies the window to show in.
        popupWindow.showAtLocation(this.rlayoutNav, Gravity.TOP | Gravity.LEFT, m, n);
    }

    private void OnClick_LayoutNavPopup(View v) {
        NavPointModel model = (NavPointModel) v.getTag();

        ShopActivity.startMe(context, model.getShopId());
    }
}
