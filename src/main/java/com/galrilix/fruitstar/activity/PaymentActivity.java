/*
 * Runs the checkout screen for an existing order. It loads the freight, the freight coupons and
 * the user's 果币 data in a chain of callbacks, recomputes the amount due, and lets the user pay
 * with 果币, either alone or with a second method. Payment asks the server for request parameters
 * and hands them to the ABC bank app or the Alipay SDK. The 微信 path instead launches a mini
 * program. Shared fields such as mOrderPayType, mPayTypeWithFBit, mFreightCoupon and mPassword
 * carry choices between clicks, async callbacks and retries, and the `Call` interface links each
 * step to the next.
 */
package com.galrilix.fruitstar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.caller.BankABCCaller;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.control.TitleBar;
import com.galrilix.core.util.HttpUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.my.SettingForgetPayPwdActivity;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.CouponChoicePopupWindow;
import com.galrilix.fruitstar.view.FBitPwdSettingNotifyPop;
import com.galrilix.fruitstar.view.FBitPwdSettingPop;
import com.galrilix.model.AppSyncInfo;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.PayResult;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.UserFBitModel;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PaymentActivity extends FBaseActivity implements OnClickListener{
	
	private static final String TAG = PaymentActivity.class.getSimpleName();
	/**
	 * The `what` value that tags Alipay results posted from the worker thread to mHandler.
	 */
	private static final int ALIPAY_SDK_PAY_FLAG = 1;
	
	/**支付方式布局*/
	LinearLayout fBitLLayout, alipayLLayout, weixinLLayout, nongLLayout;
	LinearLayout freightCouponLLayout, freightCouponCell;
	TextView freightCouponMoneyTxt;
	/**支付方式CheckBox*/
	CheckBox fBitCk, alipayCk, weixinCk, nongCk;
	/**付款方式*/
	TextView fBitTxt, alipayTxt, weixinTxt, nongTxt, payMoneyTxt;
	/**支付*/
	Button paymentBtn;
	
	/**支付线*/
	View fbitLine, alipayLine, wxPayLine;
	
	/**用户果币*/
	private UserFBitModel mFBit;
	
	/**支付方式*/
	private OrderPayTypeEnum mOrderPayType;
	
	/**待支付金额*/
	private double mPayMoney;
	
	/**支付方式，当有果币支付时，记录剩余的支付金额的支付方式*/
	private OrderPayTypeEnum mPayTypeWithFBit;
	
	/**支付CODE*/
	private String mPayCode;
	
	/**支付金额是否已包含运费*/
	private boolean isPayMoneyWithFreight;
	
	/**包裹数量*/
	private int mPackageCount;
	
	/**收货地址ID*/
	private int mReceiptId;
	
	/**原支付金额*/
	private double mOriginPayMoney;
	
	/**是否HzBank支付（仅显示微信支付）*/
	private boolean isHzBankPay;
	
	/**是否合并支付*/
	private boolean isMergePay;
	
	/**果币交易密码*/
	private String mPassword = "";
	
	
	/**运费计算结果*/
	private SaFreightCalModel mSaFreightCal;
	
	/**运费券列表*/
	private List<SaFreightCouponModel> mFreightCouponList;
	
	/**当前选用的运费券*/
	private SaFreightCouponModel mFreightCoupon;
	
	/**运费券ID*/
	private int mFreightCouponId;
	
	/**是否包含运费券支付*/
	private boolean isPayMoneyWithFreightCoupon;

	/**
	 * Created on first use by showFreightCouponDialog and then reused, so it keeps the list
	 * reference it was first given.
	 */
	private CouponChoicePopupWindow mFreightCouponDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate and setContentView, so the layout is built with
		// the status bar already translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}
		super.onCreate(savedInstanceState);
		// This must run before initView, which reads isHzBankPay and mPayMoney. EventBus
		// registration comes last and is undone in onDestroy.
		initBundle(getIntent().getExtras());
		setContentView(R.layout.activity_payment);
		initView();
		initListener();
		getData();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The ABC bank's return, which NongPayResultActivity posts: PaymentUtil.nongPayResult reads its
	 * state and opens the result screen, as on the app's other pay screens; this one then closes,
	 * as showPayResult does.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void helloEventBus(MessageEvent event) {
		if ("ABC_BANK_PAY_RESULT".equals(event.event)) {
			new PaymentUtil(this).nongPayResult(event.msg);
			finish();
		}
	}
	
	private void initBundle(Bundle bundle) {
		if(bundle == null) {
			bundle = new Bundle();
		}
		// 果币 is the default method. In HzBank mode, hzBankPayMode later replaces it with 微信.
		mOrderPayType = OrderPayTypeEnum.果币;
		mPayMoney = bundle.getDouble("payMoney", 0);
		// This baseline is kept so togglePayMoneyView can recompute from scratch each time.
		// Otherwise freight and coupon amounts would pile up on repeated refreshes.
		mOriginPayMoney = mPayMoney;
		mPayCode = bundle.getString("payCode", "");
		isMergePay = bundle.getBoolean("isMergePay", false);
		mReceiptId = bundle.getInt("receiptId", 0);
		mPackageCount = bundle.getInt("packageCount", 0);
		mFreightCouponId = bundle.getInt("freightCouponId", 0);
		isPayMoneyWithFreight = bundle.getBoolean("isPayMoneyWithFreight", false);
		isHzBankPay = bundle.getBoolean("isHzBankPay", false);
		// True only when the caller passed a coupon id above 0. A missing extra defaults to 0, so
		// it is false.
		isPayMoneyWithFreightCoupon = mFreightCouponId > 0 ? true : false;
	}
	
	private void initTitle() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftImageResource(R.drawable.nav_icon_guobi_back);
		titleBar.setTitleColor(Color.WHITE);
		titleBar.setTitle("支付订单");
		titleBar.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		initTitle();
		payMoneyTxt = (TextView) findViewById(R.id.txt_pay_money);
		payMoneyTxt.setText(NumberUtil.formatMoney(mPayMoney));
		
		freightCouponLLayout = (LinearLayout) findViewById(R.id.llayout_freight_coupon);
		freightCouponCell = (LinearLayout) findViewById(R.id.cell_freight_coupon);
		freightCouponMoneyTxt = (TextView) findViewById(R.id.txt_freight_coupon_money);
		
		fBitLLayout = (LinearLayout) findViewById(R.id.llayout_payment_f_bit);
		alipayLLayout = (LinearLayout) findViewById(R.id.llayout_payment_alipay);
		weixinLLayout = (LinearLayout) findViewById(R.id.llayout_payment_weixin);
		nongLLayout = (LinearLayout) findViewById(R.id.llayout_payment_long);
		
		fBitCk = (CheckBox) findViewById(R.id.ckb_f_bit);
		alipayCk = (CheckBox) findViewById(R.id.ckb_alipay);
		weixinCk = (CheckBox) findViewById(R.id.ckb_weixin);
		nongCk = (CheckBox) findViewById(R.id.ckb_nong);
		fBitTxt = (TextView) findViewById(R.id.tv_f_bit);
		alipayTxt = (TextView) findViewById(R.id.tv_alipay);
		weixinTxt = (TextView) findViewById(R.id.tv_weixin);
		nongTxt = (TextView) findViewById(R.id.tv_nong);
		
		fbitLine = findViewById(R.id.line_fbit);
		alipayLine = findViewById(R.id.line_alipay);
		wxPayLine = findViewById(R.id.line_wxPay);
		
		if(isHzBankPay) {
			hzBankPayMode();
		} else {
			normalPayMode();
		}
		paymentBtn = (Button) findViewById(R.id.btn_payment);
	}
	
	private void hzBankPayMode() {
		weixinLLayout.setVisibility(View.VISIBLE);
		
		alipayLLayout.setVisibility(View.GONE);
		fBitLLayout.setVisibility(View.GONE);
		nongLLayout.setVisibility(View.GONE);
		
		fbitLine.setVisibility(View.GONE);
		alipayLine.setVisibility(View.GONE);
		wxPayLine.setVisibility(View.GONE);
		
		// Only the 微信 row is visible in this mode, so its type is preselected to match.
		mOrderPayType = OrderPayTypeEnum.微信;
	}
	
	private void normalPayMode() {
		weixinLLayout.setVisibility(View.GONE);
		
		alipayLLayout.setVisibility(View.VISIBLE);
		fBitLLayout.setVisibility(View.VISIBLE);
		nongLLayout.setVisibility(View.VISIBLE);
		
		fbitLine.setVisibility(View.VISIBLE);
		alipayLine.setVisibility(View.VISIBLE);
		// The 微信 row is hidden in normal mode, so its separator is hidden as well.
		wxPayLine.setVisibility(View.GONE);
	}
	
	private void initListener() {
		alipayLLayout.setOnClickListener(this);
		weixinLLayout.setOnClickListener(this);
		nongLLayout.setOnClickListener(this);
		fBitLLayout.setOnClickListener(this);
		
		paymentBtn.setOnClickListener(this);
		
		freightCouponCell.setOnClickListener(this);
	}
	
	private void getData() {
		chainRequest();
	}
	
	/**
	 * A coupon picked in the popup overrides the id from the intent, and the field is updated to
	 * match. With no pick, the intent value is returned, which is 0 when none was given.
	 */
	private int getFreightCouponId() {
		if(mFreightCoupon != null) {
			mFreightCouponId = mFreightCoupon.getId();
		}
		return mFreightCouponId;
	}
	
	private void chainRequest() {
		dialogUtil.showProgressDialog();
		// The chain runs freight → coupon list → 果币 data, and only the last step calls
		// refreshViews.success. Any failing step shows a toast and calls fail, which ends the
		// chain.
		getPayFreight(refreshViews);
	}

	/** Ends a request chain: the views are redrawn on success, and the progress dialog closes either way. */
	private final Call refreshViews = new Call() {
		
		@Override
		public void success() {
			toggleView();
			dialogUtil.dismissProgressDialog();
		}
		
		@Override
		public void fail() {
			dialogUtil.dismissProgressDialog();
		}
	};
	
	private void getPayFreight(final Call call) {
		// When the amount already includes freight, the freight and coupon requests are skipped
		// and the coupon row is hidden. mSaFreightCal and mFreightCouponList then stay null.
		if(isPayMoneyWithFreight) {
			getFBitData(call);
			freightCouponLLayout.setVisibility(View.GONE);
			return;
		}
		actionClient.getFreightAction().calFreight(mReceiptId, mPackageCount, new ActionCallbackListener<SaFreightCalModel>() {

			@Override
			public void onSuccess(SaFreightCalModel data) {
				mSaFreightCal = data;
				getFreightCouponList(call);
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if(call != null) {
					call.fail();
				}
			}
		});
	}
	
	private void getFreightCouponList(final Call call) {
		// The coupon query uses the freight just calculated, so this must run after calFreight
		// succeeds.
		actionClient.getFreightAction().findAllMyWithOptTwo(mSaFreightCal.getPayFreight(), mReceiptId, new ActionCallbackListener<List<SaFreightCouponModel>>() {

			@Override
			public void onSuccess(List<SaFreightCouponModel> data) {
				mFreightCouponList = data;
				getFBitData(call);
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if(call != null) {
					call.fail();
				}
			}
		});
	}
	
	private void getFBitData(Call call) {
		// Merged payments look up the 果币 data by pay code through getYingfuFbit, and single orders
		// use getYingfuFbit2. Both send the current coupon id.
		if(isMergePay) {
			getFBitByOrderPayCode(call);
		} else {
			getFBitByOrderCode(call);
		}
		
	}
	
	private void getFBitByOrderPayCode(final Call call) {
		actionClient.getFBitAction().getYingfuFbit(mPayCode, getFreightCouponId(), new ActionCallbackListener<UserFBitModel>() {
			
			@Override
			public void onSuccess(UserFBitModel data) {
				mFBit = data;
				if(call != null) {
					call.success();
				}
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if(call != null) {
					call.fail();
				}
			}
		});
	}
	
	private void getFBitByOrderCode(final Call call) {
		actionClient.getFBitAction().getYingfuFbit2(mPayCode, getFreightCouponId(), new ActionCallbackListener<UserFBitModel>() {
			
			@Override
			public void onSuccess(UserFBitModel data) {
				mFBit = data;
				if(call != null) {
					call.success();
				}
				
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if(call != null) {
					call.fail();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cell_freight_coupon:
				showFreightCouponDialog();
				break;
			case R.id.llayout_payment_f_bit:
				//如果用户同时选择了果币与其它方式，那么记录其它方式的支付方式
				if(mOrderPayType != OrderPayTypeEnum.果币) {
					mPayTypeWithFBit = mOrderPayType;
				}
				mOrderPayType = OrderPayTypeEnum.果币;
				togglePaymentView();
				break;
			case R.id.llayout_payment_alipay:
				mOrderPayType = OrderPayTypeEnum.支付宝;
				togglePaymentView();
				break;
			case R.id.llayout_payment_weixin:
				mOrderPayType = OrderPayTypeEnum.微信;
				togglePaymentView();
				break;
			case R.id.llayout_payment_long:
				mOrderPayType = OrderPayTypeEnum.农行网银;
				togglePaymentView();
				break;
			case R.id.btn_payment:
				onPayment();
				break;
		}
	}
	
	private void showFreightCouponDialog() {
		if(mFreightCouponDialog == null) {
			mFreightCouponDialog = new CouponChoicePopupWindow(context);
			if(mFreightCouponList == null) {
				mFreightCouponList = new ArrayList<SaFreightCouponModel>();
			}
			mFreightCouponDialog.setCouponLists(mFreightCouponList);
			mFreightCouponDialog.setOnCallBack(new CouponChoicePopupWindow.OnCallBack() {
				@Override
				public void callBack(int index) {
					// After a pick, the coupon row is updated at once. The 果币 data is then
					// reloaded with the new coupon id, and refreshViews recomputes the amount due.
					mFreightCoupon = mFreightCouponList.get(index);
					toggleFreightCouponView();
					dialogUtil.showProgressDialog();
					getFBitData(refreshViews);
				}
			});
		}
		// This runs on every open, so the selected marks in the popup match the current coupon
		// before it is shown.
		toggleFreightCouponView();
		mFreightCouponDialog.showPopupWindow(getWindow().getDecorView().findViewById(android.R.id.content));
	}
	
	private void toggleView() {
		togglePayMoneyView();
		togglePaymentView();
		toggleFreightCouponView();
	}
	
	/**
	 * 更改运费券视图
	 */
	private void toggleFreightCouponView() {
		if(mFreightCouponList == null) {
			return;
		}
		for (SaFreightCouponModel fcm : mFreightCouponList) {
			// A coupon flagged with isOpt replaces the incoming id only when an id above 0 was
			// passed. Its flag is then cleared, so this happens once per coupon.
			if(fcm.isOpt() && (mFreightCouponId > 0)) {
				mFreightCouponId = fcm.getId();
				fcm.setOpt(false);
			}
			// getFreightCouponId is re-read here, so a coupon picked in the popup wins over the id
			// set just above.
			fcm.setSelected(fcm.getId() == getFreightCouponId());
			if(fcm.isSelected()) {
				mFreightCoupon = fcm;
			}
		}
		
		if(mFreightCouponDialog != null) {
			mFreightCouponDialog.refresh();
		}
		// With no coupon, or one with id 0, the row shows how many coupons the list holds.
		// Otherwise it shows the discount.
		if((mFreightCoupon == null) || (mFreightCoupon.getId() == 0)) {
			freightCouponMoneyTxt.setText(mFreightCouponList.size() + "张"+"可用");
		} else {
			freightCouponMoneyTxt.setText("-￥" + mFreightCoupon.getMoney());
		}
	}
	
	/**
	 * 更改支付金额
	 */
	private void togglePayMoneyView() {
		double money = mOriginPayMoney;
		double freightMoney = (mSaFreightCal !=null ? mSaFreightCal.getPayFreight() : 0);
		
		// Example: with an original 100, freight 8 and the freight not yet included, the result is
		// 108. With a 5 coupon it becomes 103. If the freight is already included, the freight
		// amount is subtracted instead.
		if(isPayMoneyWithFreight) {
			money = money - freightMoney;
		} else {
			money = money + freightMoney;
		}
		
		double couponMoney = (mFreightCoupon != null ? mFreightCoupon.getMoney() : 0);
		couponMoney = -couponMoney;
		// The coupon amount is negated, and any result above 0 is clamped to 0. So a coupon whose
		// money is negative never raises the amount.
		if(couponMoney > 0) {
			couponMoney = 0;
		}
		
		money = money + couponMoney;
		mPayMoney = money;
		payMoneyTxt.setText(NumberUtil.formatMoney(mPayMoney));
		togglePaymentView();
	}
	
	private void onPayment() {
		
		// checkFBit can stop here and resume later. It reloads the data when mFBit is null, or it
		// shows the password popup, whose success calls onPayment again with mPassword now set.
		if(!checkFBit()) {
			return;
		}
		
		// The 微信 path asks the server for no parameters. It opens the mini program with the order
		// code and mPayMoney.
		if(getPayType() == OrderPayTypeEnum.微信) {
			weixinPay();
			return;
		}
		dialogUtil.showProgressDialog();
		Call call = new Call() {
			@Override
			public void success() {
				dialogUtil.dismissProgressDialog();
			}
			
			@Override
			public void fail() {
				// The password is cleared on a failed request, so the next attempt asks for it
				// again.
				mPassword = "";
				dialogUtil.dismissProgressDialog();
			}
		};
		
		if(isMergePay) {
			mergePay(call);
		} else {
			pay(call);
		}
	}
	
	private boolean checkFBit() {
		// A password is needed only when the 果币 amount is above the no-password limit and none has
		// been entered yet. Once entered, mPassword is kept until a payment request fails.
		if(mFBit == null) {
			chainRequest();
			return false;
		}
		if((getPayFBit() > Double.valueOf(mFBit.getNoPwdMaxFBit())) && (TextUtils.isEmpty(mPassword))) {
			if(!mFBit.isHasTransPwd()) {
				showFBitPwdSetNotifyPop();
			} else {
				showFBitPwdSetPop(new Call() {
					
					@Override
					public void success() {
						onPayment();
					}
					
					@Override
					public void fail() {
						
					}
				});
			}
			return false;
		}
		return true;
	}

	private double getPayFBit() {
		// The whole 果币 balance is used, and it is 0 unless 果币 is the selected method. The server
		// requests and the password check both rely on this value.
		double fbit = Double.valueOf(mFBit.getFBit());
		if(mOrderPayType != OrderPayTypeEnum.果币) {
			fbit = 0;
		}
		return fbit;
	}
	
	private OrderPayTypeEnum getPayType() {
		OrderPayTypeEnum type = mOrderPayType;
		// With 果币 chosen alongside another method, the other method decides which gateway handles
		// the rest. With 果币 alone the result stays 果币.
		if((type == OrderPayTypeEnum.果币) && (this.mPayTypeWithFBit != null)) {
			type = mPayTypeWithFBit;
		}
		return type;
	}
	
	private void mergePay(final Call call) {
		actionClient.getFreightAction().getPayRequestParams(mPayCode, getPayType(), getFreightCouponId(), getPayFBit(), mPassword, new ActionCallbackListener<String>() {
			@Override
			public void onSuccess(String data) {
				// The progress dialog is closed before the response is handled, because
				// onProcessPay may open dialogs or leave the screen.
				if(call != null) {
					call.success();
				}
				onProcessPay(data);
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if(call != null) {
					call.fail();
				}
			}
		});
	}
	
	private void pay(final Call call) {
		// Same as mergePay, but it uses getPayRequestParamsTwo with its extra flag set to false.
		actionClient.getFreightAction().getPayRequestParamsTwo(mPayCode, getPayType(), 
				false, getFreightCouponId(), getPayFBit(), mPassword, new ActionCallbackListener<String>() {

			@Override
			public void onSuccess(String data) {
				if(call != null) {
					call.success();
				}
				onProcessPay(data);
			}
			
			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				if(call != null) {
					call.fail();
				}
			}
		});
	}
	
	private void weixinPay() {
		String APPID = "YOUR_WX_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(context, APPID);
		if(!api.isWXAppInstalled()) {
			Toast.makeText(context, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		//原始ID
		req.userName = "YOUR_MINI_PROGRAM_ID";
		//拉取页面
		String path="pages/cashier/cashier?orderCode="+mPayCode+"&money="+NumberUtil.formatMoney(mPayMoney);
		//拉起的小程序页面路径
		req.path = path;
		//小程序版本类型
		req.miniprogramType = 0;
		api.sendReq(req);
	}
	
	private void onProcessPay(String value) {
		// A reply of "ok" means the server settled the payment, which the toast reports as a 果币
		// payment, so no gateway is launched.
		if(!TextUtils.isEmpty(value)) {
			if(value.equals("ok")) {
				Toast.makeText(context, "果币支付成功", Toast.LENGTH_SHORT).show();
				showPayResult(true);
				return;
			}
		}
		
		OrderPayTypeEnum payType = getPayType();
		// Only 农行网银 and 支付宝 responses have a gateway step here. Any other type falls through with
		// no further action.
		switch (payType) {
			case 农行网银:
				onProcessNongPay(value);
				break;
			case 支付宝:
				onProcessAliPay(value);
				break;
		}
	}
	
	private void onProcessNongPay(String value) {
		try {
			// The reply must be JSON with "token" and "totalFee". A missing key or bad JSON lands
			// in the catch below.
			final JSONObject json = new JSONObject(value);
			final String token = json.getString("token");
			final double money = json.getDouble("totalFee");
			
			Call call = new Call() {
				@Override
				public void success() {
					if(BankABCCaller.isBankABCAvaiable(PaymentActivity.this)) {
						// The token starts the bank app in pay mode. The bank app returns to
						// NongPayResultActivity, which ends in helloEventBus on this screen.
						BankABCCaller.startBankABC(PaymentActivity.this, "com.galrilix.fruitstar", "com.galrilix.fruitstar.activity.NongPayResultActivity", "pay", token);
					} else {
						showDialog("您尚未下载农行掌银或农行掌银版本过低，请先去应用市场下载或升级", null);
					}
				}
				
				@Override
				public void fail() {
					
				}
			};
			
			String diffMoney = NumberUtil.formatMoney(getPayDiffMoney());
			String nongMoney = NumberUtil.formatMoney(money);
			// Both amounts are formatted before they are compared. Example: 103 due with 30 果币
			// gives 73; if the server sends 70, the user must confirm the new price.
			if(!diffMoney.equals(nongMoney)) {
				showConfirmDialog("卖家已修改价格为" + money + "元,是否继续支付?", call);
			} else {
				call.success();
			}
		} catch (Exception e) {
			Toast.makeText(context, "农行支付异常，请联系平台运营", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		
	}
	
	private void showDialog(String msg, final Call call) {
		// With a null call, the button only closes the dialog.
		new AlertDialog(this).builder().setMsg(msg).setPositiveButton("确定",	new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(call != null) {
					call.success();
				}
			}
		}).show();
	}

	private void showConfirmDialog(String msg, final Call call) {
		// 确定 maps to call.success and 取消 maps to call.fail, so callers get the user's choice
		// through the same interface as a request.
		new AlertDialog(this).builder().setMsg(msg).setPositiveButton("确定",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(call != null) {
							call.success();
						}
					}
				}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(call != null) {
					call.fail();
				}
			}
		}).show();
	}
	
	private void onProcessAliPay(String preRequest) {
		final String payInfo = preRequest;
		
		Call call = new Call() {
			@Override
			public void success() {
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(PaymentActivity.this);
						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						// thread. Its result reaches the UI through mHandler.
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
						msg.what = ALIPAY_SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				new Thread(payRunnable).start();
			}
			
			@Override
			public void fail() {
				
			}
		};
		
		// The parameters are decoded as a query string, and only the first total_fee value is
		// used, with quotes removed. If the key is missing, "0" is used, so any nonzero amount due
		// asks the user to confirm.
		Map<String, List<String>> map = HttpUtil.decodeParams(preRequest);
		List<String> list = map.get("total_fee");
		if(list == null) {
			list = new ArrayList<String>();
			list.add("0");
		}
		String totalFee = list.get(0).replace("\"", "");
		String diffMoney = NumberUtil.formatMoney(getPayDiffMoney());
		// This is a plain string comparison, so the amounts match only if total_fee is formatted
		// exactly as NumberUtil.formatMoney formats it.
		if(!diffMoney.equals(totalFee)) {
			showConfirmDialog("卖家已修改价格为" + totalFee + "元,是否继续支付?", call);
		} else {
			call.success();
		}
	}
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ALIPAY_SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				onProcessAliPayBack(payResult);
			}
				break;

			default:
				break;
			}
		};
	};
	
	private void onProcessAliPayBack(PayResult payResult) {
		String resultInfo = payResult.getResult();
		String resultStatus = payResult.getResultStatus();

		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			
			AppSyncInfo info = new AppSyncInfo();
			info.setResult(resultInfo);
			info.setMemo(payResult.getMemo());
			info.setResultStatus(resultStatus);
			
			// A success status is first reported to the server. The result screen shows the
			// server's Boolean verdict, not the SDK status.
			actionClient.getOrderAction().callBack4AppSync(info, new ActionCallbackListener<Boolean>() {
				@Override
				public void onSuccess(Boolean data) {
					showPayResult(data);
				}
				@Override
				public void onFailure(String errorEvent, String message) {
					// If the sync fails, only a toast is shown and the user stays on this screen.
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000” 为支付结果确认中
			if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				showPayResult(false);
			}
		}
	}
	
	private double getPayDiffMoney() {
		// The share left for the gateway. Example: 103 due and 30 果币 gives 73. It is compared with
		// the amount each gateway returns.
		return mPayMoney - getPayFBit();
	}
	
	private void showPayResult(boolean isSuccess) {
		Intent intent = new Intent(context, PaymentStatusActivity.class);
		intent.putExtra("isSuccess", isSuccess);
		startActivity(intent);
		// The screen closes after launching the result screen, so Back does not return to a paid
		// order.
		finish();
	}
	
	private void showFBitPwdSetNotifyPop() {
		FBitPwdSettingNotifyPop pop = new FBitPwdSettingNotifyPop(context);
		pop.showPopupWindow(getWindow().getDecorView().findViewById(android.R.id.content));
		// Shown when the user has no transaction password. The listener opens
		// SettingForgetPayPwdActivity so one can be set.
		pop.setListener(new FBitPwdSettingNotifyPop.OnSetPwdPopShow() {
			@Override
			public void onShow(FBitPwdSettingNotifyPop pop) {
				SettingForgetPayPwdActivity.show(context);
			}
		});
	}
	
	private void showFBitPwdSetPop(final Call call) {
		FBitPwdSettingPop pop = new FBitPwdSettingPop(context, actionClient);
		pop.setFBit(getPayFBit());
		pop.showPopupWindow(getWindow().getDecorView().findViewById(android.R.id.content));
		pop.setListener(new FBitPwdSettingPop.OnPwdInputListener() {
			@Override
			public void onPwdSure(String pwd) {
				// The password is kept until a payment request fails. call.success then calls
				// onPayment again.
				mPassword = pwd;
				if(call != null) {
					call.success();
				}
			}
		});
	}
	
	private void togglePaymentView() {
		// Every checkbox and amount label is reset first, so only the current method shows as
		// selected. Any type other than the three named falls to the 果币 branch.
		alipayCk.setChecked(false);
		weixinCk.setChecked(false);
		nongCk.setChecked(false);
		fBitCk.setChecked(false);
		
		fBitTxt.setText("");
		alipayTxt.setText("");
		weixinTxt.setText("");
		nongTxt.setText("");
		
		switch (mOrderPayType) {
			case 农行网银:
				nongCk.setChecked(true);
				break;
			case 支付宝:
				alipayCk.setChecked(true);
				break;
			case 微信:
				weixinCk.setChecked(true);
				break;
			default:
				fBitCk.setChecked(true);
				onProcessFBit();
				break;
		}
	}
	
	private void onProcessFBit() {
		if(mFBit == null) {
			return;
		}
		double fbit = Double.valueOf(mFBit.getFBit());
		// With no balance, the method falls back to 支付宝 and the views are redrawn. The 果币 branch
		// is not reached again in that redraw.
		if(fbit <= 0) {
			Toast.makeText(context, "您果币余额为0，请联系客服进行充值", Toast.LENGTH_SHORT).show();
			fBitCk.setChecked(false);
			mOrderPayType = OrderPayTypeEnum.支付宝;
			toggleView();
			return;
		}
		
		double money = mPayMoney - fbit;
		// The second method is used only when the balance falls short. Example: 103 due and 30 果币
		// leaves 73 on the companion row, which defaults to 支付宝. If the balance covers the amount,
		// only the 果币 checkbox stays checked.
		if(mPayMoney > fbit) {
			fBitTxt.setText(NumberUtil.formatMoney(fbit) + "果币");
			if(mPayTypeWithFBit == null) {
				mPayTypeWithFBit = OrderPayTypeEnum.支付宝;
			}
			
			switch (mPayTypeWithFBit) {
				case 农行网银:
					nongTxt.setText("还需支付" + NumberUtil.formatMoney(money) + "元");
					nongCk.setChecked(true);
					break;
				case 支付宝:
					alipayTxt.setText("还需支付" + NumberUtil.formatMoney(money) + "元");
					alipayCk.setChecked(true);
					break;
				case 微信:
					weixinTxt.setText("还需支付" + NumberUtil.formatMoney(money) + "元");
					weixinCk.setChecked(true);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * A callback with two outcomes, used for network chains, dialog buttons and password entry.
	 * Callers may pass null where no follow-up is needed.
	 */
	public interface Call {
		void success();
		void fail();
	}
}
