/*
 * ListView with a pull-to-refresh header and a load-more footer. The header is hidden by a
 * negative top padding equal to its measured height. Touch moves then drive a state machine from
 * None to Pull to Release to Refresh, and releasing in Release calls onLoad(true). Reaching the
 * last row while idle, with more records than rows, shows the footer and calls onLoad(false). The
 * caller must answer each load with completeLoad using the same flag, and must set the listener
 * first, since it is called without a null check.
 */
package com.galrilix.fruitstar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrilix.fruitstar.R;

/**
 * 分页加载 - 下拉刷新 - 回弹效果  
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {
	/** **列表尾部视图 **/
	private View footerView;
	/** **列表头部视图 **/
	private View headerView;
	
	/** **滚动状态(当为SCROLL_STATE_IDLE时手指已经不在屏幕上滚动) **/
	private int scrollState;
	/** **当前的状态 **/
	int state = 1;
	/** **是否正在载入中 **/
	private boolean isLoading = false;

	/** **视图显示的第一个项目 **/
	private int firstVisibleItem;
	/** **最后的视图项目 **/
	private int lastViewItem;
	/** **项目总数 **/
	private int totalItemCount;
	/** **总记录数 **/
	private int totalCount;
	/** **头部视图的高度 **/
	private int headerHeight;

	/** *************************** 回弹效果所需的参数 ****************************** **/
	private float startY;
	/** **当前是否处于下拉刷新手势中 **/
	private Boolean isRefresh = false;
	/** ***** - *************** - *************** - *************** 常用于判断状态的变量 ***************
	 * - *************** - ********** **/
	/** **无操作状态 **/
	final int State_None = 1;
	/** **开始下拉，还没下拉到指定位置 **/
	final int State_Pull = 2;
	/** **下拉已超过指定位置，松开手指即可刷新 **/
	final int State_Release = 3;
	/** **正在刷新 **/
	final int State_Refresh = 4;

	/**
	 * onLoad receives true from a released pull gesture and false from reaching the end of the
	 * list.
	 */
	public interface OnLoadListener {
		/**
		 * 加载数据
		 * @param isRefresh true：刷新   fasle：加载更多
		 */
		public void onLoad(boolean isRefresh);
	}

	private OnLoadListener onLoadListener;

	/**
	 * Unlike the other two constructors, this one does not call initView, so headerView and
	 * footerView stay null.
	 */
	public PageListView(Context context) {
		super(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		
		LayoutInflater inflater = LayoutInflater.from(context);

		headerView = inflater.inflate(R.layout.layout_pagelistview_header, null);
		// The header must be measured before it is attached, because getMeasuredHeight returns 0
		// until measure has run.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A padding of minus the header height moves all of its content above the visible top.
		// refreshTopView restores this padding whenever the state returns to None.
		topPadding(-headerHeight);
		addHeaderView(headerView);
		
		footerView = inflater.inflate(R.layout.layout_pagelistview_footer, null);
		footerView.setVisibility(View.GONE);		
		addFooterView(footerView);
		
		setOnScrollListener(this);
	}

	/**
	 * 上边距
	 * @param topPadding
	 */
	private void topPadding(int topPadding) {
		headerView.setPadding(headerView.getPaddingLeft(), topPadding,
				headerView.getPaddingRight(), headerView.getPaddingBottom());
		headerView.invalidate();
	}

	/**
	 * 通知父布局，占用的宽，高；
	 * @param view
	 */
	private void measureView(View view) {
		// The only caller passes headerView itself, so these are the measured view's params. A
		// view inflated with a null root has none, so match-parent width and wrap-content height
		// are assumed.
		ViewGroup.LayoutParams params = headerView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
					, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED with size 0. Only the measured height is read
		// afterwards.
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height;
		int tempHeight = params.height;
		// A positive fixed height is used exactly. Wrap or match heights (negative constants) are
		// measured unconstrained, so the content decides.
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		view.measure(width, height);
	}

	/**
	 * 设置记录总数
	 * @param totalCount
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		String msg = "";
		if (scrollState == SCROLL_STATE_IDLE) {msg = "SCROLL_STATE_IDLE";} //当屏幕停止滚动时为0
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {msg = "SCROLL_STATE_TOUCH_SCROLL";} //滚动状态为1
		if (scrollState == SCROLL_STATE_FLING) {msg = "SCROLL_STATE_FLING"; } //fling手势结束后的2
		Log.d("PageListView_ScrollSate", "scollState:" + scrollState + "," + msg);
		
		this.scrollState = scrollState;
		/** 当满足条件时，现实footerView */
		if (this.lastViewItem == this.totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& this.totalItemCount - 2 < this.totalCount && !this.isLoading) {
			this.isLoading = true;
			this.footerView.setVisibility(View.VISIBLE);
			onLoadListener.onLoad(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		this.firstVisibleItem = firstVisibleItem;
		// This is one past the last visible position, so it equals totalItemCount once the final
		// row, the footer, is on screen. For example, first 15 and visible 7 give 22.
		this.lastViewItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
		
		Log.d("PageListView_OnScroll", "firstVisibleItem:" + firstVisibleItem 
				+ ",visibleItemCount:" + visibleItemCount + ",totalItemCount:" + totalItemCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String msg = "";
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			msg = "ACTION_DOWN";
			// The gesture is armed only if the finger goes down while position 0, the header, is
			// the first visible row.
			if (this.firstVisibleItem == 0) {
				this.startY = event.getY();
				this.isRefresh = true;
			}
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			msg = "ACTION_MOVE";
			onMove(event);
			
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			msg = "ACTION_UP";
			// Releasing past the threshold starts a refresh, and the header stays shown until
			// completeLoad(true). Any other release outside a refresh hides the header and disarms
			// the gesture.
			if (state == State_Release) {
				state = State_Refresh;
				refreshTopView();
				onLoadListener.onLoad(true);
			} else if (state != State_Refresh) {
				isRefresh = false;
				state = State_None;
				refreshTopView();
			}
		}
		
		Log.d("PageListView_onTouch", "Action:" + event.getAction() + ",Desc:" + msg 
				+ ",X:" + event.getX() + ",Y:" + event.getY());
		
		return super.onTouchEvent(event);
	}

	/**
	 * 手指在屏幕上移动的操作
	 * @param event
	 */
	private void onMove(MotionEvent event) {
		Log.d("PageListView_OnMove", "isRefresh:" + isRefresh);
		
		if (!this.isRefresh) {return;}
		// With a header of 120 and a drag of 80, topPadding is -40, so 80 px of the header show.
		float space = event.getY() - this.startY;//滑动距离
		float topPadding = space - this.headerHeight;
		
		Log.d("PageListView_OnMove", ",state:" + state + "TouchY:" + event.getY()+ ",startY:" + startY 
				+ ",space:"+ space + ",headerHeight:" + this.headerHeight + ",padding:" + topPadding);
		
		switch (this.state) {
		// Any downward movement enters Pull; the padding starts following on the next move.
		case State_None:// 未刚下拉
			if (space > 0) {
				state = State_Pull;
				refreshTopView();
			}
			break;
		case State_Pull:// 刚下拉--改变标志位
			topPadding((int) topPadding);
			// The release threshold is the header height plus 30 px, and it counts only while the
			// list reports a touch scroll.
			if (space > this.headerHeight + 30 && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				state = State_Release;
				refreshTopView();
			}
			break;
		case State_Release:// 移动手指
			topPadding((int) topPadding);
			// Dragging back under the threshold returns to Pull, and the arrow turns back.
			if (space < this.headerHeight + 30) {
				state = State_Pull;
				refreshTopView();
			} else if (space <= 0) {
				state = State_None;
				this.isRefresh = false;
				refreshTopView();
			}
			break;
		}
	}

	/**
	 * 根据当前手势的状态更新刷新头部视图
	 */
	private void refreshTopView() {
		TextView tipsTextview = (TextView) headerView.findViewById(R.id.txt_pagelistview_header);
		ImageView arrowImageView = (ImageView) headerView.findViewById(R.id.img_pagelistview_header);
		ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.progress_pagelistview_refresh);
		

		// rotateAnimation2 turns the arrow 0→180 for Release, and rotateAnimation turns it back
		// for Pull. setFillAfter keeps the final angle after the 500 ms run.
		RotateAnimation rotateAnimation2 = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation2.setDuration(500);
		rotateAnimation2.setFillAfter(true);

		RotateAnimation rotateAnimation = new RotateAnimation(180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);

		switch (state) {
		case State_Pull:// 刚下拉--改变标志位
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉可以刷新！");
			arrowImageView.clearAnimation();
			arrowImageView.setAnimation(rotateAnimation);
			break;
		case State_Release:// 松开即可刷新
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开可以刷新！");
			arrowImageView.clearAnimation();
			arrowImageView.setAnimation(rotateAnimation2);
			break;
		case State_Refresh://正在刷新
			// A fixed 50 px padding is used while refreshing, independent of headerHeight.
			topPadding(50);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			arrowImageView.clearAnimation();
			break;
		// Reached for State_None. It hides the header again with the same negative padding used in
		// initView.
		default:
			arrowImageView.clearAnimation();
			topPadding(-headerHeight);
			break;
		}
	}

	/**
	 * 加载完成
	 * @param isRefresh true：刷新  false：加载更多
	 */
	public void completeLoad(boolean isRefresh){
		// true ends a refresh and collapses the header; false hides the footer and allows the next
		// load-more.
		if (isRefresh){
			this.isRefresh = false;
			state = State_None;
			refreshTopView();
		}else{
			this.isLoading = false;
			this.footerView.setVisibility(View.GONE);
		}
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
	
}
