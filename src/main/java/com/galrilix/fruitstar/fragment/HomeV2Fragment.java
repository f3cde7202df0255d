/*
 * Builds a home screen whose header reacts as the app bar collapses. onCreateView inflates the
 * layout, then initView binds the header views and posts translate() so it runs after the first
 * layout pass. translate() reads the measured positions and sizes of the title bar, search bar and
 * icon toolbar once, then registers an app bar offset listener. On each offset change the listener
 * moves the search bar's top margin, left margin, width and height between those fixed bounds,
 * writes them into the search bar's own layout params, and fades the logo.
 */
package com.galrilix.fruitstar.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrilix.core.util.DensityUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.fruitstar.R;

public class HomeV2Fragment extends Fragment {
    private LinearLayout mTop;
    private ImageView mLogo;
    private LinearLayout mTitleBar;
    private LinearLayout mSearchBar;
    private Toolbar mToolbar;
    private AppBarLayout mAppBar;
    private CoordinatorLayout mCoordinator;
    private LinearLayout mIconToolBar;
    private View rootView;

    public static HomeV2Fragment newInstance() {
        HomeV2Fragment fragment = new HomeV2Fragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.fragment_home_v2, container, false);
        // Must run after rootView is set, since every lookup in initView searches its children.
        initView();
        return rootView;
    }

    private void initView() {
        mTop = rootView.findViewById(R.id.top);
        mLogo = rootView.findViewById(R.id.img_logo_v2);
        mTitleBar = rootView.findViewById(R.id.title_bar);
        mSearchBar = rootView.findViewById(R.id.search_bar);
        mToolbar = rootView.findViewById(R.id.toolbar);
        mAppBar = rootView.findViewById(R.id.appbar);
        mCoordinator = rootView.findViewById(R.id.coordinator);
        mIconToolBar = rootView.findViewById(R.id.icon_tool_bar);
        // Posted so that view sizes and positions are known after layout
        mAppBar.post(new Runnable() {
            @Override
            public void run() {
                translate();
            }
        });
    }

    // Moves and shrinks the search bar into the toolbar and fades the logo as the app bar collapses
    private void translate() {
        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The field initialisers of this listener run once, when translate() executes, so
            // every bound below is a snapshot of the geometry after layout. This params object is
            // the search bar's live one, which is edited and written back on each change.
            private ViewGroup.MarginLayoutParams searchLayoutParams = (ViewGroup.MarginLayoutParams) mSearchBar.getLayoutParams();

            private float mDy;
            private float searchLayoutNewTopMargin = 0F;
            private float searchLayoutNewLeftMargin = 0F;
            private float searchLayoutNewWidth = 0F;
            private float searchLayoutNewHeight = 0F;
            private float alpha = 0F;
            private float MIN_TOP_MARGIN = DensityUtil.dip2px(getActivity(), 6F);
            private float MAX_TOP_MARGIN = mTitleBar.getBottom();
            private float MAX_WIDTH = mSearchBar.getWidth();
            // Narrowest search bar: the screen width, minus the icon toolbar's width, minus 16dp
            // of padding on each side.
            private float MIN_WIDTH = ScreenUtil.getScreenWidth(getActivity()) - mIconToolBar.getWidth() - DensityUtil.dip2px(getActivity(), 16f) * 2;
            private float MIN_LEFT_MARGIN = mSearchBar.getLeft();
            private float MAX_LEFT_MARGIN = DensityUtil.dip2px(getActivity(), 16);
            private float MIN_HEIGHT = DensityUtil.dip2px(getActivity(), 32F);
            private float MAX_HEIGHT = DensityUtil.dip2px(getActivity(), 44F);

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when the app bar is fully expanded and becomes more negative as
                // it collapses, so mDy is the collapsed distance in pixels.
                mDy = -i;
                // The logo fades out over the first 100 px. For example, offset -60 gives mDy 60
                // and alpha 0.4, while offset -150 gives -0.5, which is clamped to 0.
                alpha = 1 - mDy * 1.0f / 100;
                if (alpha < 0) {
                    alpha = 0F;
                }
                if (alpha > 1) {
                    alpha = 1F;
                }
                // The top margin rises half a pixel for each pixel collapsed, from the title bar's
                // bottom down to 6dp. For example, mDy 60 lifts it by 30 px.
                searchLayoutNewTopMargin = MAX_TOP_MARGIN - mDy * 0.5F;
                if (searchLayoutNewTopMargin < MIN_TOP_MARGIN) {
                    searchLayoutNewTopMargin = MIN_TOP_MARGIN;
                }
                if (searchLayoutNewTopMargin > MAX_TOP_MARGIN) {
                    searchLayoutNewTopMargin = MAX_TOP_MARGIN;
                }
                // The left margin moves right at the same half rate. The two checks run in this
                // order, so when the bounds cross, the MIN_LEFT_MARGIN check wins.
                searchLayoutNewLeftMargin = MIN_LEFT_MARGIN + mDy * 0.5F;
                if (searchLayoutNewLeftMargin > MAX_LEFT_MARGIN) {
                    searchLayoutNewLeftMargin = MAX_LEFT_MARGIN;
                }
                if (searchLayoutNewLeftMargin < MIN_LEFT_MARGIN) {
                    searchLayoutNewLeftMargin = MIN_LEFT_MARGIN;
                }
                // Width and height shrink one pixel for each pixel collapsed. Height goes from
                // 44dp to 32dp, so it stops after 12dp of collapse while width keeps shrinking
                // toward MIN_WIDTH.
                searchLayoutNewWidth = MAX_WIDTH - mDy * 1.0F;
                searchLayoutNewHeight = MAX_HEIGHT - mDy * 1.0F;
                if (searchLayoutNewWidth < MIN_WIDTH) {
                    searchLayoutNewWidth = MIN_WIDTH;
                }
                if (searchLayoutNewWidth > MAX_WIDTH) {
                    searchLayoutNewWidth = MAX_WIDTH;
                }
                if (searchLayoutNewHeight < MIN_HEIGHT) {
                    searchLayoutNewHeight = MIN_HEIGHT;
                }
                if (searchLayoutNewHeight > MAX_HEIGHT) {
                    searchLayoutNewHeight = MAX_HEIGHT;
                }
                // The float values are truncated to whole pixels. setLayoutParams is still needed
                // to request a new layout, even though the same params object was edited.
                searchLayoutParams.topMargin = (int) searchLayoutNewTopMargin;
                searchLayoutParams.leftMargin = (int) searchLayoutNewLeftMargin;
                searchLayoutParams.width = (int) searchLayoutNewWidth;
                searchLayoutParams.height = (int) searchLayoutNewHeight;
                mSearchBar.setLayoutParams(searchLayoutParams);
                mLogo.setAlpha(alpha);
            }
        });
    }

}
