/*
 * Builds the personal-center screen: avatar and name, four counters, an order tab strip with a
 * badge count for each status, and shortcut rows that each open another activity. The root view is
 * inflated once and reused by later onCreateView calls, and the EventBus registration made at that
 * time is released in onDestroy. getData reloads everything when the fragment resumes, when it
 * becomes visible again, or when the modify_persion_info event arrives. It starts the profile,
 * order-count and counter requests together, and their callbacks write straight into the views.
 * The counters response is also kept so that the coupon shortcut can use it.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.CollectionActivity;
import com.galrilix.fruitstar.activity.ContactActivity;
import com.galrilix.fruitstar.activity.MessageCenterActivity;
import com.galrilix.fruitstar.activity.MyCouponActivity;
import com.galrilix.fruitstar.activity.MyFreightActivity;
import com.galrilix.fruitstar.activity.MyOrderActivity;
import com.galrilix.fruitstar.activity.NoticeActivity;
import com.galrilix.fruitstar.activity.ShippingAddressListActivity;
import com.galrilix.fruitstar.activity.my.MyFruitCoinActivity;
import com.galrilix.fruitstar.activity.my.MyPurchaseActivity;
import com.galrilix.fruitstar.activity.my.PersonInfoActivity;
import com.galrilix.fruitstar.activity.my.SettingActivity;
import com.galrilix.fruitstar.entity.TabEntity;
import com.galrilix.fruitstar.widget.CircleImageView;
import com.galrilix.model.KeyValuePairModel;
import com.galrilix.model.PerInfoRtModel;
import com.galrilix.model.RtMyCountModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends FBaseFragment{


	private static final String TAG = "MyFragment";

	/**
	 * Cached root view; it is non-null after the first onCreateView, which limits initView,
	 * initListener and the EventBus registration to a single run.
	 */
	private View view;


	private CircleImageView headImg;
	private TextView nameTv;

	private LinearLayout guobiLl;
	private TextView guobiTv;
	private LinearLayout couponLl;
	private TextView couponTv;
	private LinearLayout collectLl;
	private TextView collectTv;
	private LinearLayout messageLl;
	private TextView messageTv;


	//我的订单
	private CommonTabLayout orderTabLayout;
	/**
	 * The order of these labels fixes tab positions 0 to 3, which getOrderCount and
	 * gotoOrderActivity rely on.
	 */
	private String[] tabOrders = {"待付款", "待发货", "待收货", "退款/售后"};
	private int[] mIconOrderUnselectIds = {
			R.drawable.my_icon_order_daifukuan, R.drawable.my_icon_order_daifahuo,
			R.drawable.my_icon_order_daishouhuo, R.drawable.my_icon_order_tuikuan};
	/**
	 * These are the same drawables as the unselected set, so a tab's icon does not change when it
	 * is selected.
	 */
	private int[] mIconOrderSelectIds = {
			R.drawable.my_icon_order_daifukuan, R.drawable.my_icon_order_daifahuo,
			R.drawable.my_icon_order_daishouhuo, R.drawable.my_icon_order_tuikuan};
	/**
	 * Filled only during the first inflation, because the view and this list are reused
	 * afterwards.
	 */
	private ArrayList<CustomTabEntity> orderTabEntities = new ArrayList<>();

	private TextView purchaseTv;
	private TextView freightTv;

	private TextView receiveAddressTv;
	private TextView bulletinBoardTv;
	private TextView contactUsTv;


	//点击个人信息区域，进入个人信息页面
	private LinearLayout infoLl;
	private LinearLayout contentInfoLl;
	//我的订单区域
	private RelativeLayout myOrderRl;

	private TextView settingTv;


	/**
	 * The last counters response, or null until the first one succeeds; the coupon click reads it
	 * to pass the coupon count on.
	 */
	private RtMyCountModel countModel;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(view==null){
			// Inflated without a parent; the container attaches it when onCreateView returns it.
			view = inflater.inflate(R.layout.fragment_main_my, null);

			initView();

			initListener();

			EventBus.getDefault().register(this);
		}

		//缓存的rootView需要判断是否已经被加过parent，
		//如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) view.getParent();
		// A reused view may still be attached to the container from an earlier creation, and a
		// view can have only one parent, so it is detached before it is returned.
		if(parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	/**
	 * 获取数据
	 */
	private void getData()
	{
		// Only the profile callback dismisses this dialog; the other two requests started below do
		// not touch it.
		dialogUtil.showProgressDialog();
		//加载我的界面用户信息
		actionClient.getPersonInfoAction().getPerInfoRt(new ActionCallbackListener<PerInfoRtModel>()
		{
			@Override
			public void onSuccess(PerInfoRtModel data)
			{
				dialogUtil.dismissProgressDialog();
				String imgUrl = data.getImgUrl();
				// An empty image URL or name leaves whatever the views already show.
				if(!TextUtils.isEmpty(imgUrl))
				{
					LoadImgUtil.loadHeadImg(imgUrl,headImg);
				}
				String name = data.getName();
				if(!TextUtils.isEmpty(name))
				{
					nameTv.setText(name);
				}
			}

			@Override
			public void onFailure(String errorCode, String message)
			{
				dialogUtil.dismissProgressDialog();
				T.showShort(context,message);
			}
		});

		//加载订单数量数据
		getOrderCount();

		//加载我的界面果币，优惠券，收藏和消息数量信息
		getTopMsgData();
	}

	private void getTopMsgData()
	{
		actionClient.getFBitAction().getMyCountSta(new ActionCallbackListener<RtMyCountModel>()
		{
			@Override
			public void onSuccess(RtMyCountModel data)
			{
				// Stored so that the coupon click can pass the count to the next screen.
				countModel = data;
				guobiTv.setText(data.getFbit());
				couponTv.setText(data.getCouponCount());
				collectTv.setText(data.getCollectCount());
				messageTv.setText(data.getMsgCount());
			}

			@Override
			public void onFailure(String errorCode, String message)
			{
				T.showShort(context,message);
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean isHidden)
	{
		super.onHiddenChanged(isHidden);
		// Reloads each time the fragment is shown again after being hidden; onResume covers the
		// other cases.
		if(!isHidden)
		{
			getData();
		}

	}

	/**
	 * 获取订单状态数量
	 */
	private void getOrderCount()
	{
		actionClient.getOrderAction().findStatusCount(new ActionCallbackListener<List<KeyValuePairModel>>()
		{
			@Override
			public void onSuccess(List<KeyValuePairModel> data)
			{
				// A status missing from the response keeps the badge from the previous load,
				// because only the keys that are listed get updated.
				if(data!=null&&data.size()>0)
				{
					for (KeyValuePairModel keyValuePairModel:data)
					{
						int key = keyValuePairModel.getKey();
						//待付款(1)，待发货(4)，待收货(8)，退款/售后(9999)
						switch (key)
						{
							// Key 1 goes to tab 0, key 4 to tab 1, key 8 to tab 2 and key 9999 to
							// tab 3; any other key is ignored.
							case 1:
								int daifukuan = keyValuePairModel.getValue();
								setMsgDot(0,daifukuan,-15);
								break;
							case 4:
								int daifahuo = keyValuePairModel.getValue();
								setMsgDot(1,daifahuo,-15);
								break;
							case 8:
								int daishouhuo = keyValuePairModel.getValue();
								setMsgDot(2,daishouhuo,-15);
								break;
							case 9999:
								int tuikuan = keyValuePairModel.getValue();
								// Only the last tab passes -20 to setMsgMargin; the other tabs
								// pass -15.
								setMsgDot(3,tuikuan,-20);
								break;
						}
					}
				}

			}

			@Override
			public void onFailure(String errorCode, String message)
			{
				T.showShort(context,message);
			}
		});
	}

	/**
	 * 设置订单标签上的红点数量
	 */
	private void setMsgDot(int position,int num,int margin)
	{
		// A count of zero or less hides the badge instead of showing 0; the margin is reapplied
		// every time the badge is shown, with 5 as its second value.
		if(num>0)
		{
			orderTabLayout.showMsg(position,num);
			orderTabLayout.setMsgMargin(position,margin,5);
		}else
		{
			orderTabLayout.hideMsg(position);
		}
	}

	private void initView()
	{

		contentInfoLl = (LinearLayout)view.findViewById(R.id.ll_info_content);
		//头像
		headImg = (CircleImageView) view.findViewById(R.id.id_img_header);
		//姓名
		nameTv = (TextView) view.findViewById(R.id.id_tv_name);

		//顶部，果币、优惠券、收藏、消息
		//果币
		guobiLl = (LinearLayout) view.findViewById(R.id.ll_guobi);
		guobiTv = (TextView) view.findViewById(R.id.tv_guobi);
		//优惠券
		couponLl = (LinearLayout) view.findViewById(R.id.ll_coupon);
		couponTv = (TextView) view.findViewById(R.id.tv_coupon);
		//收藏
		collectLl = (LinearLayout) view.findViewById(R.id.ll_collect);
		collectTv = (TextView) view.findViewById(R.id.tv_collect);
		//消息
		messageLl = (LinearLayout) view.findViewById(R.id.ll_message);
		messageTv = (TextView) view.findViewById(R.id.tv_message);

		//我的订单
		initOrderTab();

		purchaseTv = (TextView) view.findViewById(R.id.id_tv_purchase_list);
		receiveAddressTv = (TextView) view.findViewById(R.id.id_tv_receive_address);
		bulletinBoardTv = (TextView) view.findViewById(R.id.id_tv_bulletin_board);
		contactUsTv = (TextView) view.findViewById(R.id.id_tv_contact_us);

		freightTv = (TextView) view.findViewById(R.id.id_tv_freight);


		settingTv = (TextView)view.findViewById(R.id.tv_setting);

		infoLl = (LinearLayout)view.findViewById(R.id.ll_info);

		myOrderRl = (RelativeLayout)view.findViewById(R.id.rl_my_order);

	}

	private void initOrderTab()
	{
		orderTabLayout = (CommonTabLayout) view.findViewById(R.id.tab_order);

		// The bound matches the four entries in the label array and in each icon array.
		for (int i = 0; i < 4 ; i++) {
			orderTabEntities.add(new TabEntity(tabOrders[i], mIconOrderUnselectIds[i], mIconOrderSelectIds[i]));
		}


		orderTabLayout.setTabData(orderTabEntities);
		orderTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				gotoOrderActivity(position);
			}

			// Reselecting the current tab also navigates, so every tap opens the order screen, not
			// only a change of tab.
			@Override
			public void onTabReselect(int position) {
				gotoOrderActivity(position);
			}
		});

	}

	/**
	 * 跳转订单界面
	 */
	private void gotoOrderActivity(int position)
	{
		Intent intent = new Intent(context, MyOrderActivity.class);
		// The position is shifted by one: tab 0 sends 1 and tab 3 sends 4.
		intent.putExtra("position",position+1);
		startActivity(intent);
	}

	private void initListener()
	{
		purchaseTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, MyPurchaseActivity.class));
			}
		});

		freightTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, MyFreightActivity.class));
			}
		});

		guobiLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyFruitCoinActivity.show(getActivity());
			}
		});

		couponLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, MyCouponActivity.class);
				// If the counters have not loaded yet, the coupon screen starts without the
				// couponCount extra.
				if(countModel != null)
				{
					intent.putExtra("couponCount",countModel.getCouponCount());
				}
				startActivity(intent);
			}
		});

		collectLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, CollectionActivity.class);
				// This is the only shortcut that adds FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		messageLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, MessageCenterActivity.class));
			}
		});

		receiveAddressTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ShippingAddressListActivity.class);
				// Tells the address list that it was opened from this fragment.
				intent.putExtra("intoType","myFragment");
				startActivity(intent);
			}
		});

		bulletinBoardTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, NoticeActivity.class));
			}
		});

		contactUsTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, ContactActivity.class));
			}
		});

		// The info content area and the surrounding info row both open the same profile screen.
		contentInfoLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, PersonInfoActivity.class));
			}
		});

		infoLl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, PersonInfoActivity.class));
			}
		});

		settingTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(context, SettingActivity.class));
			}
		});

		myOrderRl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the order screen without a position extra, unlike the tab taps.
				startActivity(new Intent(context, MyOrderActivity.class));
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on every resume, so coming back from any of the screens launched here refreshes the
		// profile and the counts.
		getData();
	}

	/**
	 * Delivered on the main thread, where getData can show its progress dialog and its callbacks
	 * update views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void helloEventBus(MessageEvent event) {
		switch(event.event)
		{
			case "modify_persion_info":
				//个人信息已修改，重新加载
				getData();
				break;
			case "getMessage":
				//消息
				break;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the one-time registration in onCreateView, so the destroyed fragment stops
		// receiving events.
		EventBus.getDefault().unregister(this);
	}
}
