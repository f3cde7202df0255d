/*
 * Shows one pre-order product and lets the user either register an intention order or place a real
 * order and pay its deposit. onCreate reads the product id from the Intent, binds the views and
 * listeners, then getData fetches the detail into model and chains a second request for sales
 * statistics. Both purchase buttons open a quantity popup whose confirmation is posted to
 * myHandler, which calls commitIntentOrder or commitOrder. A successful commitOrder posts the
 * returned order code back through myHandler to open the payment popup, whose submit builds a
 * PaymentUtil. EventBus events later deliver bank payment results and close that popup.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.glide.LoadImgUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.fruitstar.view.PreOrderShoppingCartPopupWindow;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SpPreOrderDetailRtModel;
import com.galrilix.model.SpPreOrderPriceModel;
import com.galrilix.model.StaSingleProductModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen reached from the pre-order list with an int extra "preOrderProductId"; it extends
 * FBaseActivity, whose context, actionClient and dialogUtil fields it uses throughout.
 */
public class PreOrderProductInfoActivity extends FBaseActivity {
	private static final String TAG = PreOrderProductInfoActivity.class.getSimpleName();

	/**
	 * What codes for myHandler: the first and third carry the product id in arg1 and quantity in
	 * arg2, the second carries the order code in obj.
	 */
	private static final int COMMIT_ORDER = 0;
	private static final int COMMIT_ORDER_SUCCESS = 1;
	private static final int COMMIT_INTENT_ORDER = 2;

	/**
	 * Falls back to 0 when the extra is absent, and that value is sent to findDetail unchanged.
	 */
	private int preOrderProductId;
	/**
	 * Stays null until findDetail succeeds with non-null data; both click listeners return early
	 * while it is null.
	 */
	private SpPreOrderDetailRtModel model;

	private BGABanner banner;
	private TextView productNameTxt;
	private TextView price1Txt;
	private TextView price2Txt;
	private TextView packageWeightTxt;
	private TextView packageTypeTxt;
	private TextView preOrderCountTxt;
	private TextView canPreOrderCountTxt;
	private TextView originPlaceTxt;
	private TextView simpleAddressTxt;
	private TextView endTimeTxt;
	private TextView arrivalTimeTxt;
	private TextView linkmanTxt;
	private TextView phoneTxt;
	private TextView shippingSelfAddressTxt;
	private TextView productDescriptionTxt;
	private TextView yesterdayAvgPriceTxt;
	private TextView yesterdaySaleCountTxt;
	private TextView last7DaysAvgPriceTxt;
	private TextView last7DaysSaleCountTxt;
	private LinearLayout orderIntentLLayout;
	private LinearLayout paymentLLayout;

	private View rootView;
	private OrderPayTypeEnum orderPayType;
	private PaymentUtil paymentUtil;
	private PaymentPopupWindow paymentPopupWindow;
	/**
	 * Written by commitOrder and later read by paymentPopupWindow, so the deposit shown is based
	 * on the most recently committed quantity.
	 */
	private double totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_order_product_info);

		preOrderProductId = getIntent().getIntExtra("preOrderProductId", 0);

		// Initial pay type handed to the payment popup; the type actually charged comes from the
		// popup's onSubmit.
		orderPayType = OrderPayTypeEnum.支付宝;

		initView();

		initListener();

		getData();

		// 给 eventBus 注册
		EventBus.getDefault().register(this);
	}

	/**
	 * Sends an intention (non-paying) order for the chosen quantity; the outcome is reported only
	 * by a toast and no screen state changes.
	 */
	private void commitIntentOrder(int id, int count) {
		actionClient.getOrderAction().addIntention(id, count, new ActionCallbackListener<Void>() {

			public void onSuccess(Void data) {
				Toast.makeText(context, "意向订单下单成功", Toast.LENGTH_SHORT).show();
			}

			public void onFailure(String errorCode, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Prices a two-tier order and submits it as a single pre-order item. Example: tier 0 max 50 at
	 * 10, tier 1 at 8; count 60 exceeds 50, so totalPrice = 8 * 60 = 480, while count 50 gives 10
	 * * 50 = 500. The whole quantity takes the tier price, and prices must hold at least two
	 * entries.
	 */
	private void commitOrder(int id, int count) {
		// 超过第一档上限时按第二档价格计算
		if (count > model.getPrices().get(0).getMaxValue())
			totalPrice = model.getPrices().get(1).getPrice() * count;
		else
			totalPrice = model.getPrices().get(0).getPrice() * count;

		List<CommitOrderItemModel> items = new ArrayList<CommitOrderItemModel>();
		CommitOrderItemModel item = new CommitOrderItemModel();
		item.setOrderType(OrderTypeEnum.预购订单);
		item.setId(id);
		item.setCount(count);
		item.setReceiptType(OrderReceiptTypeEnum.自提);
		items.add(item);

		CommitOrderModel commitModel = new CommitOrderModel();
		commitModel.setReceiptId(0);
		commitModel.setItems(items);

		// The progress dialog is dismissed in both callbacks, so each request path closes it.
		dialogUtil.showProgressDialog();
		actionClient.getOrderAction().commitOrder(commitModel, new ActionCallbackListener<String>() {
			@Override
			public void onSuccess(String data) {
				dialogUtil.dismissProgressDialog();

				Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
				// The returned string is treated as the order code; if it is empty no payment
				// popup opens, although the success toast has already shown.
				if (!TextUtils.isEmpty(data)) {
					Message msg = Message.obtain(myHandler);
					msg.what = COMMIT_ORDER_SUCCESS;
					msg.obj = data;
					msg.sendToTarget();
				}
			}

			@Override
			public void onFailure(String errorCode, String message) {
				dialogUtil.dismissProgressDialog();
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Opens the payment popup for orderCode, charging only the deposit with zero freight.
	 */
	private void paymentPopupWindow(final String orderCode) {
		// Example: totalPrice 480 with a deposit percent of 0.3 gives payMoney 144.
		final double payMoney = totalPrice * model.getDepsitPercent();
		final PaymentPopupWindow.PayPopupParams payPopupParams = new PaymentPopupWindow.PayPopupParams();
		payPopupParams.setCode(orderCode);
		payPopupParams.setPayCode(true);
		payPopupParams.setOrderPayType(orderPayType);
		payPopupParams.setTotalPrice(payMoney);// 只支付定金
		payPopupParams.setTotalFreight(0.0);

		paymentPopupWindow = new PaymentPopupWindow(context, rootView, payPopupParams,
				new PaymentPopupWindow.OnDismiss() {
					@Override
					public void onSubmit(OrderPayTypeEnum type, SaFreightCouponModel model) {
						// A new PaymentUtil is created on each submit and kept in the field so
						// helloEventBus can forward the bank result to the same instance.
						paymentUtil = new PaymentUtil(PreOrderProductInfoActivity.this);
						paymentUtil.setOrderCode(orderCode);// 订单号
						paymentUtil.setOrderType(OrderTypeEnum.预购订单); // 订单类型
						paymentUtil.setMergeOrder(true);
						paymentUtil.setPrice(payMoney);// 商品费用 = 订单保证金
						paymentUtil.setFreightMoney(0.0);// 运费
						paymentUtil.setDiscountFreight(0.0);
						paymentUtil.setFreightCouponId(0);
						// 根据支付方式支付
						switch (type) {
						case 支付宝:
							paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.支付宝);
							paymentUtil.pay();
							break;
						case 农行网银:
							paymentUtil.setmOrderPayTypeEnum(OrderPayTypeEnum.农行网银);// 支付方式
							paymentUtil.pay();
							break;
						case 平安银行:
							Toast.makeText(context, "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
							break;
						case 微信:
							Toast.makeText(context, "暂不支持此支付方式", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}

					@Override
					public void onCancel(PaymentPopupWindow pw) {
						pw.dismiss();
					}
				});
		paymentPopupWindow.setData();
		paymentPopupWindow.show();
	}

	private void initView() {
		initTitleBar("预购商品详情");
		rootView = findViewById(R.id.llayout_pre_order_product_info);
		banner = (BGABanner) findViewById(R.id.imgswitcher_product_photo);
		// Banner items are the image URL strings from model.getImgUrls(), so each item view is
		// cast to ImageView and the object to String.
		banner.setAdapter(new BGABanner.Adapter() {
			@Override
			public void fillBannerItem(BGABanner bgaBanner, View itemView, Object imgUrl, int position) {
				ImageView imgView = (ImageView) itemView;

				LoadImgUtil.loadimg((String) imgUrl, imgView);
			}
		});

		productNameTxt = (TextView) findViewById(R.id.txt_product_name);
		price1Txt = (TextView) findViewById(R.id.txt_product_price1);
		price2Txt = (TextView) findViewById(R.id.txt_product_price2);
		packageWeightTxt = (TextView) findViewById(R.id.txt_product_packageweight);
		packageTypeTxt = (TextView) findViewById(R.id.txt_product_packagetype);
		preOrderCountTxt = (TextView) findViewById(R.id.txt_product_preorder_count);
		canPreOrderCountTxt = (TextView) findViewById(R.id.txt_product_can_preorder_count);
		originPlaceTxt = (TextView) findViewById(R.id.txt_product_originplace);
		simpleAddressTxt = (TextView) findViewById(R.id.txt_product_simple_address);

		yesterdayAvgPriceTxt = (TextView) findViewById(R.id.txt_product_price_yesterday);
		yesterdaySaleCountTxt = (TextView) findViewById(R.id.txt_yesterday_sale_count);
		last7DaysAvgPriceTxt = (TextView) findViewById(R.id.txt_last_7_days_avg_price);
		last7DaysSaleCountTxt = (TextView) findViewById(R.id.txt_last_7_days_sale_count);

		endTimeTxt = (TextView) findViewById(R.id.txt_pre_order_end_time);
		arrivalTimeTxt = (TextView) findViewById(R.id.txt_pre_order_arrival_time);
		linkmanTxt = (TextView) findViewById(R.id.txt_pre_order_link_man);
		phoneTxt = (TextView) findViewById(R.id.txt_pre_order_phone);
		shippingSelfAddressTxt = (TextView) findViewById(R.id.txt_shipping_self_address);
		productDescriptionTxt = (TextView) findViewById(R.id.txt_product_description);
		orderIntentLLayout = (LinearLayout) findViewById(R.id.llayout_order_intent);
		paymentLLayout = (LinearLayout) findViewById(R.id.llayout_payment);
	}

	private void initListener() {
		orderIntentLLayout.setOnClickListener(new View.OnClickListener() {

			// Opens the quantity popup in intent mode; the choice is posted to myHandler rather
			// than handled directly.
			public void onClick(View v) {
				if (model == null)
					return;
				// 带数量的界面
				PreOrderShoppingCartPopupWindow popupWindow;
				popupWindow = new PreOrderShoppingCartPopupWindow(PreOrderProductInfoActivity.this, rootView, model);
				popupWindow.setIntentMode();
				popupWindow.setListener(new PreOrderShoppingCartPopupWindow.Listener() {
					@Override
					public void OnConfirmBtnClicked(int id, int count, boolean isIntention) {
						Message msg = Message.obtain(myHandler);
						msg.what = COMMIT_INTENT_ORDER;
						msg.arg1 = id;
						msg.arg2 = count;
						msg.sendToTarget();
					}
				});
				popupWindow.show();
			}
		});

		// Same popup without intent mode; confirming posts COMMIT_ORDER so commitOrder runs from
		// myHandler.
		paymentLLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (model == null)
					return;
				// 带数量的界面
				PreOrderShoppingCartPopupWindow popupWindow;
				popupWindow = new PreOrderShoppingCartPopupWindow(PreOrderProductInfoActivity.this, rootView, model);
				popupWindow.setListener(new PreOrderShoppingCartPopupWindow.Listener() {
					@Override
					public void OnConfirmBtnClicked(int id, int count, boolean isIntention) {
						Message msg = Message.obtain(myHandler);
						msg.what = COMMIT_ORDER;
						msg.arg1 = id;
						msg.arg2 = count;
						msg.sendToTarget();
					}
				});
				popupWindow.show();
			}
		});
	}

	/**
	 * Loads the product detail and fills every view; a null result leaves model null and the
	 * screen unfilled, and failure only shows a toast.
	 */
	private void getData() {
		actionClient.getRtPreOrderAction().findDetail(preOrderProductId,
				new ActionCallbackListener<SpPreOrderDetailRtModel>() {

					@Override
					public void onSuccess(SpPreOrderDetailRtModel data) {
						if (data != null) {
							model = data;

							productNameTxt.setText(model.getTitle());
							// 价格
							String price1;
							String price2;
							String unit;
							// Bulk products show prices per kilogram with weight shown as bulk,
							// while others show per box with the box weight; the chosen unit is
							// then appended to both pre-order counts.
							if (data.getPackageType() == PackageTypeEnum.散装) {
								price1 = model.getPrices().get(0).getMinValue() + "-"
										+ model.getPrices().get(0).getMaxValue() + "公斤 "
										+ NumberUtil.formatMoney(model.getPrices().get(0).getPrice()) + "元/公斤";
								price2 = model.getPrices().get(1).getMinValue() + "公斤以上 "
										+ NumberUtil.formatMoney(model.getPrices().get(1).getPrice()) + "元/公斤";

								packageWeightTxt.setText("散装");
								unit = "公斤";
							} else {
								price1 = model.getPrices().get(0).getMinValue() + "-"
										+ model.getPrices().get(0).getMaxValue() + "箱 "
										+ NumberUtil.formatMoney(model.getPrices().get(0).getPrice()) + "元/箱";
								price2 = model.getPrices().get(1).getMinValue() + "箱以上 "
										+ NumberUtil.formatMoney(model.getPrices().get(1).getPrice()) + "元/箱";
								packageWeightTxt.setText(model.getPackageWeight() + "公斤/箱");
								unit = "箱";
							}

							price1Txt.setText(price1);
							price2Txt.setText(price2);
							packageTypeTxt.setText(model.getPackageType() + "");
							preOrderCountTxt.setText(model.getPreOrderCount() + unit);
							canPreOrderCountTxt.setText(model.getCanPreOrderCount() + unit);
							originPlaceTxt.setText(model.getOriginPlace());
							simpleAddressTxt.setText(model.getSampleAddress());
							endTimeTxt.setText(model.getEndTime());
							arrivalTimeTxt.setText(model.getArriveTime());
							linkmanTxt.setText(model.getLinkMan());
							phoneTxt.setText(model.getLinkPhone());
							shippingSelfAddressTxt.setText(model.getReceiptAddress());
							productDescriptionTxt.setText(Html.fromHtml(model.getDescription()));

							// The banner is only given data when there is at least one image URL.
							if (data.getImgUrls().size() > 0) {
								banner.setData(model.getImgUrls(), null);
							}
							// 获取单品数据
							getSinglePriceAndSale(model.getSmallTypeCode());
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fills the yesterday and last-7-days average price and sales views, always labelled in
	 * kilograms regardless of package type.
	 */
	private void getSinglePriceAndSale(String code) {
		actionClient.getRankingAction().getSinglePriceAndSale(code, new ActionCallbackListener<StaSingleProductModel>() {
			public void onSuccess(StaSingleProductModel data) {
				if (data != null) {
					yesterdayAvgPriceTxt.setText(NumberUtil.formatMoney(data.getPrice1()) + "元/公斤");
					yesterdaySaleCountTxt.setText(data.getSaleCount1() + "公斤");
					last7DaysAvgPriceTxt.setText(NumberUtil.formatMoney(data.getPrice7()) + "元/公斤");
					last7DaysSaleCountTxt.setText(data.getSaleCount7() + "公斤");
				}
			}

			public void onFailure(String errorCode, String message) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Delivered on the main thread; "ABC_BANK_PAY_RESULT" passes the message to the last
	 * PaymentUtil if one exists, and "confirm_pay" closes the payment popup.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void helloEventBus(MessageEvent messageEvent) {

		switch (messageEvent.event) {
		case "ABC_BANK_PAY_RESULT":

			if (paymentUtil != null) {
				paymentUtil.nongPayResult(messageEvent.msg);
			}

			break;
		case "confirm_pay":
			paymentPopupWindow.setDismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消注册eventBus
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Built at field initialisation, so it handles messages on the looper of the thread that
	 * created the activity, and all three order steps run there.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_ORDER:
				commitOrder(msg.arg1, msg.arg2);
				break;
			case COMMIT_ORDER_SUCCESS:
				String orderCode = (String) msg.obj;
				paymentPopupWindow(orderCode);// 弹出PopupWindow
				break;
			case COMMIT_INTENT_ORDER:
				commitIntentOrder(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which here has no
			// override.
			return false;
		}
	});

}
