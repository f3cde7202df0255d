/*
 * Builds a payment sheet for an order: it shows the goods total, freight, a freight coupon choice
 * and a set of payment channels, and it works out how much of the user's 果币 (F-bit) balance covers
 * the order and how much a paid channel still has to cover. The constructor copies PayPopupParams
 * and builds the views; setData then loads the F-bit balance and, once it arrives, either loads
 * the freight tiers, freight prompt and coupons (inner mode) or recalculates straight away.
 * calcutor is the hub: it fixes the total and then either picks default checkboxes (calculateFBit)
 * or honours the user's current checks (setCheckListener). The confirm button reports the chosen
 * channel and coupon through OnDismiss.onSubmit, after a password step when the F-bit amount is
 * large enough.
 */
package com.galrilix.fruitstar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.ScreenUtil;
import com.galrilix.fruitstar.FApplication;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.activity.my.SettingForgetPayPwdActivity;
import com.galrilix.fruitstar.entity.FreightModel;
import com.galrilix.fruitstar.util.CheckAllScreenDevice;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.galrilix.model.SpFreightConfigModel;
import com.galrilix.model.UserFBitModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 付款方式等提示,是否使用优惠券
 */
public class PaymentPopupWindow extends PopupWindow implements View.OnClickListener {
	// popupwindow用，订单商品数量
	public static int ORDER_COUNT = 0;
	// popupwindow用，选中收获人ID
	public static int RECEIPT_ID = 0;

	/**
	 * Also used for toasts and for creating the child popups, so it must stay valid while the
	 * sheet can show them.
	 */
	private Context context;
	private ImageButton closeBtn;
	private LinearLayout fBitLLayout, alipayLLayout, weixinLLayout, nongLLayout;
	private CheckBox fBitChk, alipayChk, weixinChk, nongChk;
	private TextView fBitTv, alipayTv, weixinTv, nongTv;
	private TextView totalPriceTxt;
	private TextView totalMoneyTv;
	private TextView freightTv;
	private TextView freightDescTv;
	private Button gotoPayBtn;
	/**
	 * Receives the close-button cancel and the final submit; when it is null, neither of those
	 * reaches the caller.
	 */
	private OnDismiss onDismiss;

	private FreightPromptOrderConfirmPopupWindow promptOrderConfirmPopupWindow;
	private CouponChoicePopupWindow couponPopupWindow;
	private RelativeLayout freightPromptRl, couponChoiceRl;
	private TextView freightPromptTv, couponContentTv;

	// 判断是全部商品以内的弹窗还是只是付款方式等的弹窗
	private boolean isInner = true;
	/**
	 * Only passed to the freight rules popup in non-inner mode; nothing in this class fills it
	 * except setFreightModelList.
	 */
	private List<FreightModel> freightModelList;
	/**
	 * The freight coupon in use: it lowers freight in calcutor, its id is sent with the F-bit
	 * request, and it is handed back in onSubmit.
	 */
	private SaFreightCouponModel discountFreightModel;
	private LinearLayout freightLl;
	/**
	 * Set only when the server returns more than one coupon; while it is null the coupon chooser
	 * does nothing.
	 */
	private List<SaFreightCouponModel> couponLists;
	/**
	 * Stays empty unless the user confirms a password in FBitPwdSettingPop.
	 */
	private String fBitPwd = "";
	/**
	 * The F-bit amount applied to the order, never above the balance or the total; it is compared
	 * with getNoPwdMaxFBit to decide whether a password is needed.
	 */
	private double fBit = 0;
	/**
	 * The amount left for the paid channel after F-bit; it is 0 when F-bit covers everything.
	 */
	private double actualPayMoney = 0;
	private View rootView;
	private ActionClient client;
	private OrderPayTypeEnum orderPayType;
	private double totalPrice;
	private double totalFreight;
	private String code;
	private boolean isPayCode;
	private boolean isHzBankPay;
	/**
	 * Null until the first F-bit request succeeds; setCheckListener, setFbCheck, togglePayment and
	 * the F-bit and confirm clicks all read it without a null check.
	 */
	private UserFBitModel fBitModel;

	/**
	 * 
	 * @param context
	 * @param rootView
	 * @param params
	 *            弹窗参数，包含已经选中的付款方式
	 * @param onDismiss
	 */
	public PaymentPopupWindow(Context context, View rootView,
			PayPopupParams params, OnDismiss onDismiss) {
		// Every params value is copied here once, so later changes to the params object have no
		// effect on this sheet.
		this.context = context;
		this.rootView = rootView;
		client = ((FApplication) FApplication.getApp()).getActionClient();
		orderPayType = params.getOrderPayType();
		totalPrice = params.getTotalPrice();
		totalFreight = params.getTotalFreight();
		code = params.getCode();
		isPayCode = params.isPayCode();
		isHzBankPay = params.isHzBankPay();
		this.onDismiss = onDismiss;

		// initView must run first because initListener registers clicks on the views it finds.
		initView();
		initListener();
	}

	public String getFBitPwd() {
		return fBitPwd;
	}

	public double getFBit() {
		return fBit;
	}

	public double getActualPayMoney() {
		return actualPayMoney;
	}

	public void setInner(boolean inner) {
		isInner = inner;

		// Updates the rows at once, since initView has already run with the default of inner mode.
		visibleData();
	}

	private void visibleData() {
		if (isInner) {
			freightPromptRl.setVisibility(View.VISIBLE);
		} else {
			freightPromptRl.setVisibility(View.GONE);
			couponChoiceRl.setVisibility(View.GONE);
		}
	}

	public void setFreightModelList(List<FreightModel> modelList) {
		freightModelList = modelList;
	}

	public void setDiscountFreightModel(SaFreightCouponModel sa) {
		discountFreightModel = sa;
	}

	public SaFreightCouponModel getDiscountFreightModel() {
		return discountFreightModel;
	}

	public void setData() {
		// The confirm button stays disabled until this succeeds, so nothing can be submitted
		// before the balance is known; on failure the sheet closes.
		getFBitData(new Call() {

			@Override
			public void success() {
				// In inner mode getCouponInfo ends by calling calcutor itself (directly or through
				// setDescription), which is why only the other branch recalculates here.
				if (isInner) {
					getFreightAllConfig();
					getFreightTopInfo();
					getCouponInfo();
				} else {
					calcutor(0);
				}

				gotoPayBtn.setEnabled(true);
			}

			@Override
			public void fail() {
				setDismiss();
			}
		});
	}

	/**
	 * 刷新F币数据
	 */
	public void refreshFBitData() {
		// A null Call means only the balance and totals are redrawn, with no follow-up loading.
		getFBitData(null);
	}

	private void getFBitData(final Call call) {
		// 根据传递的数据调用不同的接口
		if (isPayCode)
			getFBitByOrderPayCode(call);
		else
			getFBitByOrderCode(call);

	}

	private int getFreightCouponId() {
		// Returns 0 when no coupon is chosen, and that 0 is sent as the coupon id.
		if (discountFreightModel != null)
			return discountFreightModel.getId();

		return 0;
	}

	private void getFBitByOrderPayCode(final Call call) {
		client.getFBitAction().getYingfuFbit(code, getFreightCouponId(),
				new ActionCallbackListener<UserFBitModel>() {

					@Override
					public void onSuccess(UserFBitModel data) {
						// A null reply counts as neither success nor failure, so the Call is never
						// invoked and the confirm button stays disabled.
						if (data != null) {
							fBitModel = data;
							// calcutor(0) re-derives default checks from the new balance before
							// the caller's success step runs.
							calcutor(0);

							if (call != null)
								call.success();
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();

						if (call != null)
							call.fail();
					}
				});
	}

	private void getFBitByOrderCode(final Call call) {
		client.getFBitAction().getYingfuFbit2(code, getFreightCouponId(),
				new ActionCallbackListener<UserFBitModel>() {

					@Override
					public void onSuccess(UserFBitModel data) {
						// Same handling as getFBitByOrderPayCode; only the server call differs.
						if (data != null) {
							fBitModel = data;
							calcutor(0);

							if (call != null)
								call.success();
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();

						if (call != null)
							call.fail();
					}
				});
	}

	private void showFreightRulesPop() {
		FreightRulesPopupWindow freightRulesPopupWindow = new FreightRulesPopupWindow(
				context);
		freightRulesPopupWindow.setData(freightModelList);
		freightRulesPopupWindow.showPopupWindow(rootView);
	}

	private void initView() {
		// All view lookups below depend on this layout; a missing id leaves a null field.
		View contentView = View.inflate(context, R.layout.popupwindow_payment,
				null);

		freightPromptRl = (RelativeLayout) contentView
				.findViewById(R.id.id_rl_freight_prompt);
		freightPromptTv = (TextView) contentView
				.findViewById(R.id.id_tv_freight_prompt);

		fBitLLayout = (LinearLayout) contentView
				.findViewById(R.id.llayout_payment_f_bit);
		alipayLLayout = (LinearLayout) contentView
				.findViewById(R.id.llayout_payment_alipay);
		weixinLLayout = (LinearLayout) contentView
				.findViewById(R.id.llayout_payment_weixin);
		nongLLayout = (LinearLayout) contentView
				.findViewById(R.id.llayout_payment_long);

		fBitChk = (CheckBox) contentView.findViewById(R.id.ckb_f_bit);
		alipayChk = (CheckBox) contentView.findViewById(R.id.ckb_alipay);
		weixinChk = (CheckBox) contentView.findViewById(R.id.ckb_weixin);
		nongChk = (CheckBox) contentView.findViewById(R.id.ckb_nong);

		fBitTv = (TextView) contentView.findViewById(R.id.tv_f_bit);
		alipayTv = (TextView) contentView.findViewById(R.id.tv_alipay);
		weixinTv = (TextView) contentView.findViewById(R.id.tv_weixin);
		nongTv = (TextView) contentView.findViewById(R.id.tv_nong);

		couponChoiceRl = (RelativeLayout) contentView
				.findViewById(R.id.id_rl_coupon_choice);
		couponContentTv = (TextView) contentView
				.findViewById(R.id.id_tv_coupon_content);

		freightLl = (LinearLayout) contentView
				.findViewById(R.id.id_ll_freight_content);

		closeBtn = (ImageButton) contentView.findViewById(R.id.btn_close);

		totalPriceTxt = (TextView) contentView
				.findViewById(R.id.txt_total_price);
		totalMoneyTv = (TextView) contentView
				.findViewById(R.id.id_tv_total_price);
		freightTv = (TextView) contentView.findViewById(R.id.id_tv_freight);
		freightDescTv = (TextView) contentView
				.findViewById(R.id.id_tv_freight_desc);
		gotoPayBtn = (Button) contentView.findViewById(R.id.id_btn_goto_pay);
		// Enabled again only by setData after the F-bit balance loads.
		gotoPayBtn.setEnabled(false);

		if (isHzBankPay) {
			hzBankPayMode();
		} else {
			normalPayMode();
		}

		setWidth(LayoutParams.MATCH_PARENT);

		// The height fills the screen minus the anchor view and the status bar, for example 1920 -
		// 150 - 60 = 1710 px; an anchor that has not been measured yet adds 0.
		int screenHeight = ScreenUtil.getScreenHeight(context);
		int statusHeight = ScreenUtil.getStatusHeight(context);
		setHeight(screenHeight - rootView.getMeasuredHeight() - statusHeight);

		// 背景黑色，半透明
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4D000000")));
		// 不获取焦点
		setFocusable(false);
		// 点击外面不能消失
		setOutsideTouchable(false);

		setContentView(contentView);

		// isInner still has its default of true here, because setInner can only be called after
		// construction. With zero freight the coupon popup is not created here.
		if (totalFreight == 0) {
			freightLl.setVisibility(View.GONE);
		} else {
			freightLl.setVisibility(View.VISIBLE);
			if (isInner) {
				initCouponPop();
			}
		}

		// Created whatever the mode or freight, because the freight prompt and description clicks
		// and getFreightAllConfig all use it.
		promptOrderConfirmPopupWindow = new FreightPromptOrderConfirmPopupWindow(
				context);
	}

	/**
	 * HzBank支付渠道，只能是微信支付
	 */
	private void hzBankPayMode() {
		// Only the weixin row is visible and it is preselected, so togglePayment and callback can
		// only ever produce 微信 in this mode.
		weixinLLayout.setVisibility(View.VISIBLE);
		alipayLLayout.setVisibility(View.GONE);
		fBitLLayout.setVisibility(View.GONE);
		nongLLayout.setVisibility(View.GONE);

		weixinChk.setChecked(true);
		orderPayType = OrderPayTypeEnum.微信;
	}

	/**
	 * 正常的支付渠道
	 */
	private void normalPayMode() {
		// The weixin row is hidden here, so only the alipay, nong and F-bit rows can be clicked.
		weixinLLayout.setVisibility(View.GONE);
		alipayLLayout.setVisibility(View.VISIBLE);
		fBitLLayout.setVisibility(View.VISIBLE);
		nongLLayout.setVisibility(View.VISIBLE);
	}

	private void calcutor(int tag) {
		// Only signals a zero goods price through EventBus; the calculation goes on as normal.
		if (totalPrice == 0)
			EventBus.getDefault().post(new MessageEvent("money_zero", ""));

		double freight = 0;
		// In inner mode the coupon lowers freight and the result is clamped at 0, for example 10
		// freight with a 15 coupon gives 0; other modes show the full freight.
		if (isInner) {
			if (totalFreight != 0) {
				freight = totalFreight;
				if (discountFreightModel != null) {
					freight = totalFreight - discountFreightModel.getMoney();
					if (freight < 0) {
						freight = 0;
					}
				}
			}
		} else {
			freight = totalFreight;
		}

		// Rounding through formatMoney and parsing back keeps the stored total equal to the
		// two-decimal text, for example 50 + 8 gives 58.00.
		double totalMoney = Double
				.valueOf(NumberUtil.formatMoney(totalPrice + freight));
		totalPriceTxt.setText("￥" + NumberUtil.formatMoney(totalMoney));
		totalMoneyTv.setText(NumberUtil.formatMoney(totalMoney));
		freightTv.setText("￥" + NumberUtil.formatMoney(freight));

		// Tag 0 resets the default checks from the balance; any other tag keeps the user's checks
		// and only refreshes the labels and amounts.
		if (tag == 0)
			calculateFBit(totalMoney);
		else
			setCheckListener();
	}

	private void calculateFBit(double totalMoney) {
		if (fBitModel == null)
			return;

		// getFBit is parsed as a decimal string; a value that does not parse throws
		// NumberFormatException.
		double fBitBalance = Double.valueOf(fBitModel.getFBit());

		// A zero balance can never be checked; the alipay row becomes the default unless nong is
		// already checked.
		if (fBitBalance == 0) {
			fBitChk.setChecked(false);
			fBitTv.setText("");

			if (!nongChk.isChecked()) {
				alipayChk.setChecked(true);
				actualPayMoney = totalMoney;
				alipayTv.setText("需支付" + NumberUtil.formatMoney(totalMoney)
						+ "元");
			}

			return;
		}

		// 总价大于果币余额
		if (totalMoney > fBitBalance) {
			fBitTv.setText(fBitBalance + "果币");
			fBit = fBitBalance;
			// 实际要支付的金额：（商品+运费-果币）
			actualPayMoney = totalMoney - fBitBalance;
			fBitChk.setChecked(true);

			if (!nongChk.isChecked()) {
				alipayChk.setChecked(true);

				if (fBitBalance != 0)
					alipayTv.setText("还需支付"
							+ NumberUtil.formatMoney(actualPayMoney) + "元");
			}

			if (nongChk.isChecked()) {
				if (fBitBalance != 0)
					nongTv.setText("还需支付"
							+ NumberUtil.formatMoney(actualPayMoney) + "元");
			}
		} else {
			// The balance covers everything, for example total 58 and balance 100 uses 58 and
			// clears the alipay and nong checks, so nothing is left to pay.
			fBit = totalMoney;
			fBitTv.setText(totalMoney + "果币");
			fBitChk.setChecked(true);
			actualPayMoney = 0;
			alipayChk.setChecked(false);
			alipayTv.setText("");
			nongChk.setChecked(false);
			nongTv.setText("");
		}
	}

	/**
	 * 设置多种支付方式可以选择时
	 */
	private void setCheckListener() {
		// Reads the total back from totalMoneyTv, so calcutor or resetData must have written a
		// plain number there first.
		double totalMoney = Double.valueOf(totalMoneyTv.getText().toString()
				.replace("￥", ""));
		double fBitBalance = Double.valueOf(fBitModel.getFBit());

		// F币选中
		if (fBitChk.isChecked()) {
			// 总价大于果币余额
			if (totalMoney > fBitBalance) {
				fBitTv.setText(fBitBalance + "果币");
				fBit = fBitBalance;
			} else {
				fBitTv.setText(totalMoney + "果币");
				fBit = totalMoney;
			}
		} else {
			fBitTv.setText("");
			fBit = 0;
		}

		// 支付宝选中
		if (alipayChk.isChecked()) {
			if (fBitChk.isChecked()) {
				// 实际要支付的金额：（商品+运费-果币）
				double actualPayMoney = totalMoney - fBitBalance;

				// The label says 需支付 when no F-bit is used and 还需支付 when F-bit already covers
				// part.
				if (fBit == 0)
					alipayTv.setText("需支付"
							+ NumberUtil.formatMoney(actualPayMoney >= 0 ? actualPayMoney
									: 0) + "元");
				else
					alipayTv.setText("还需支付"
							+ NumberUtil.formatMoney(actualPayMoney >= 0 ? actualPayMoney
									: 0) + "元");

				this.actualPayMoney = actualPayMoney >= 0 ? actualPayMoney : 0;
			} else {
				if (fBit == 0)
					alipayTv.setText("需支付" + NumberUtil.formatMoney(totalMoney)
							+ "元");
				else
					alipayTv.setText("还需支付"
							+ NumberUtil.formatMoney(totalMoney) + "元");

				this.actualPayMoney = totalMoney;
			}
		} else {
			alipayTv.setText("");
		}

		// 微信选中
		if (weixinChk.isChecked()) {
			// Same rules as the alipay block above, applied to the weixin row.
			if (fBitChk.isChecked()) {
				// 实际要支付的金额：（商品+运费-果币）
				double actualPayMoney = totalMoney - fBitBalance;

				if (fBit == 0)
					weixinTv.setText("需支付"
							+ NumberUtil.formatMoney(actualPayMoney >= 0 ? actualPayMoney
									: 0) + "元");
				else
					weixinTv.setText("还需支付"
							+ NumberUtil.formatMoney(actualPayMoney >= 0 ? actualPayMoney
									: 0) + "元");

				this.actualPayMoney = actualPayMoney >= 0 ? actualPayMoney : 0;
			} else {
				if (fBit == 0)
					weixinTv.setText("需支付" + NumberUtil.formatMoney(totalMoney)
							+ "元");
				else
					weixinTv.setText("还需支付"
							+ NumberUtil.formatMoney(totalMoney) + "元");

				this.actualPayMoney = totalMoney;
			}
		} else {
			weixinTv.setText("");
		}

		// 农行网银选中
		if (nongChk.isChecked()) {
			// Same rules as the alipay block, applied to the nong row.
			if (fBitChk.isChecked()) {
				// 实际要支付的金额：（商品+运费-果币）
				double actualPayMoney = totalMoney - fBitBalance;

				if (fBit == 0)
					nongTv.setText("需支付"
							+ NumberUtil.formatMoney(actualPayMoney >= 0 ? actualPayMoney
									: 0) + "元");
				else
					nongTv.setText("还需支付"
							+ NumberUtil.formatMoney(actualPayMoney >= 0 ? actualPayMoney
									: 0) + "元");

				this.actualPayMoney = actualPayMoney >= 0 ? actualPayMoney : 0;
			} else {
				if (fBit == 0)
					nongTv.setText("需支付" + NumberUtil.formatMoney(totalMoney)
							+ "元");
				else
					nongTv.setText("还需支付" + NumberUtil.formatMoney(totalMoney)
							+ "元");

				this.actualPayMoney = totalMoney;
			}
		} else {
			nongTv.setText("");
		}
	}

	private void setFbCheck() {
		double totalMoney = Double.valueOf(totalMoneyTv.getText().toString()
				.replace("￥", ""));
		double fBitBalance = Double.valueOf(fBitModel.getFBit());

		// Unchecking F-bit falls back to alipay when neither alipay nor nong is checked, so some
		// channel pays the full total.
		if (fBitChk.isChecked()) {
			fBitChk.setChecked(false);

			if (!alipayChk.isChecked() && !nongChk.isChecked())
				alipayChk.setChecked(true);
		} else {
			fBitChk.setChecked(true);

			// Checking F-bit when it covers the whole total clears the paid channels, as
			// calculateFBit does.
			if (fBitBalance >= totalMoney) {
				alipayChk.setChecked(false);
				nongChk.setChecked(false);
			}
		}

		setCheckListener();
	}

	/**
	 * Sums first-item freight plus the extra-item rate for each further item, for example 10 + 3 *
	 * (4 - 1) = 19 per model; a null or empty list gives 0, and the running sum is a float.
	 */
	private double getFreight() {
		float totalFreight = 0;
		if (freightModelList == null || freightModelList.size() == 0)
			return totalFreight;

		for (FreightModel freightModel : freightModelList) {
			totalFreight += (freightModel.getFirstFreight() + freightModel
					.getOneMoreFreight() * (freightModel.getCount() - 1));
		}

		return totalFreight;
	}

	private void initCouponPop() {
		couponPopupWindow = new CouponChoicePopupWindow(context);
		couponPopupWindow
				.setOnCallBack(new CouponChoicePopupWindow.OnCallBack() {

					@Override
					public void callBack(int position) {
						// position indexes couponLists as handed to the chooser, so exactly one
						// coupon ends up selected.
						if (couponLists == null)
							return;
						for (int i = 0; i < couponLists.size(); i++) {
							if (position == i)
								couponLists.get(i).setSelected(true);
							else
								couponLists.get(i).setSelected(false);
						}

						discountFreightModel = couponLists.get(position);
						// setDescription also runs calcutor(1), so the freight and pay amounts
						// follow the new coupon.
						setDescription();

						couponPopupWindow.refresh();
					}
				});
	}

	private void initListener() {
		freightPromptRl.setOnClickListener(this);
		alipayLLayout.setOnClickListener(this);
		weixinLLayout.setOnClickListener(this);
		nongLLayout.setOnClickListener(this);
		fBitLLayout.setOnClickListener(this);
		couponChoiceRl.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		freightDescTv.setOnClickListener(this);
		gotoPayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every row click changes the checks and then recomputes through setCheckListener, which
		// keeps the labels and actualPayMoney in step with the checks.
		switch (v.getId()) {
		case R.id.btn_close:
			if (onDismiss != null)
				onDismiss.onCancel(this);
			break;
		case R.id.llayout_payment_alipay:
			orderPayType = OrderPayTypeEnum.支付宝;
			togglePayment();
			break;
		case R.id.llayout_payment_weixin:
			orderPayType = OrderPayTypeEnum.微信;
			togglePayment();
			break;
		case R.id.llayout_payment_long:
			orderPayType = OrderPayTypeEnum.农行网银;
			togglePayment();
			break;
		case R.id.llayout_payment_f_bit:
			// A zero balance leaves the F-bit check untouched and only shows a toast.
			if (Double.valueOf(fBitModel.getFBit()) != 0)
				setFbCheck();
			else {
				fBit = 0;
				Toast.makeText(context, "您果币余额为0，请联系客服进行充值",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_btn_goto_pay:
			// A password step is needed only when a positive balance is used at or above
			// getNoPwdMaxFBit: without a stored password the user is sent to set one, with one the
			// user must enter it before submitting. For example, with a limit of 50, using 60
			// needs a password while 40 submits directly.
			if (Double.valueOf(fBitModel.getFBit()) > 0
					&& fBit >= Double.valueOf(fBitModel.getNoPwdMaxFBit())
					&& !fBitModel.isHasTransPwd())
				showPwdSetNotifyPop();
			else if (Double.valueOf(fBitModel.getFBit()) > 0
					&& fBit >= Double.valueOf(fBitModel.getNoPwdMaxFBit())
					&& fBitModel.isHasTransPwd())
				showPwdSetPop();
			else
				callback();
			break;
		case R.id.id_rl_freight_prompt:
			showFreightPromptPop();
			break;
		case R.id.id_rl_coupon_choice:
			showCouponListPop();
			break;
		case R.id.id_tv_freight_desc:
			// The same text view opens the tier prompt in inner mode and the per-item freight
			// rules otherwise.
			if (isInner)
				showFreightDescPop();
			else
				showFreightRulesPop();
			break;

		default:
			break;
		}
	}

	private void showPwdSetNotifyPop() {
		FBitPwdSettingNotifyPop notifyPop = new FBitPwdSettingNotifyPop(context);
		notifyPop.showPopupWindow(rootView);

		notifyPop.setListener(new FBitPwdSettingNotifyPop.OnSetPwdPopShow() {

			@Override
			public void onShow(FBitPwdSettingNotifyPop pop) {
				// Only opens the password setting screen; no submit happens on this path.
				SettingForgetPayPwdActivity.show(context);
			}
		});
	}

	private void showPwdSetPop() {
		FBitPwdSettingPop popupWindow = new FBitPwdSettingPop(context, client)
				.setFBit(fBit);
		popupWindow.showPopupWindow(rootView);

		popupWindow.setListener(new FBitPwdSettingPop.OnPwdInputListener() {

			@Override
			public void onPwdSure(String fBitPwd) {
				// The entered password is kept for getFBitPwd before submitting.
				PaymentPopupWindow.this.fBitPwd = fBitPwd;
				callback();
			}
		});
	}

	private void callback() {
		if (onDismiss != null) {
			// The checkboxes decide the channel here, and a later check overrides an earlier one;
			// with none checked the payment is F-bit only and null is sent.
			if (alipayChk.isChecked())
				orderPayType = OrderPayTypeEnum.支付宝;
			if (weixinChk.isChecked())
				orderPayType = OrderPayTypeEnum.微信;
			if (nongChk.isChecked())
				orderPayType = OrderPayTypeEnum.农行网银;
			if (!alipayChk.isChecked() && !nongChk.isChecked()
					&& !weixinChk.isChecked())
				orderPayType = null;
			onDismiss.onSubmit(orderPayType, discountFreightModel);
		}
	}

	private void showFreightPromptPop() {
		promptOrderConfirmPopupWindow.showPopupWindow(rootView);
	}

	private void showCouponListPop() {
		// The chooser is shown only after getCouponInfo has filled couponLists.
		if (couponLists == null)
			return;

		couponPopupWindow.showPopupWindow(rootView);
	}

	private void showFreightDescPop() {
		promptOrderConfirmPopupWindow.showPopupWindow(rootView);
	}

	private void togglePayment() {
		// Reads the total from the label, so it needs calcutor's output and a loaded fBitModel.
		double totalMoney = Double.valueOf(totalMoneyTv.getText().toString()
				.replace("￥", ""));
		double fBitBalance = Double.valueOf(fBitModel.getFBit());

		// Clearing all three first makes the channels act as one choice.
		alipayChk.setChecked(false);
		weixinChk.setChecked(false);
		nongChk.setChecked(false);

		switch (orderPayType) {
		case 支付宝:
			alipayChk.setChecked(true);
			break;
		case 微信:
			weixinChk.setChecked(true);
			break;
		case 农行网银:
			nongChk.setChecked(true);
			break;
		default:
			break;
		}

		// When the balance alone covers the total, F-bit is unchecked so the chosen channel pays
		// the whole amount.
		if (fBitBalance >= totalMoney)
			fBitChk.setChecked(false);

		setCheckListener();
	}

	private void getFreightTopInfo() {
		// The prompt row is hidden only when freight is 0 in inner mode; otherwise it is shown
		// before the reply arrives.
		if (totalFreight == 0 && isInner) {
			freightPromptRl.setVisibility(View.GONE);
			return;
		}

		freightPromptRl.setVisibility(View.VISIBLE);

		// Relies on the static RECEIPT_ID and ORDER_COUNT, which callers must set before this
		// runs.
		client.getFreightAction().calFreight(RECEIPT_ID, ORDER_COUNT,
				new ActionCallbackListener<SaFreightCalModel>() {

					@Override
					public void onSuccess(SaFreightCalModel data) {
						if (data != null)
							freightPromptTv
									.setText("您之前的订单累积已支付运费￥"
											+ NumberUtil.formatMoney(data
													.getPeroidTotalFreight())
											+ ",本次订单只需要再支付运费￥"
											+ NumberUtil.formatMoney(data
													.getPayFreight()) + "即可");
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void getCouponInfo() {
		// With no freight there is nothing to discount, so the total is recalculated with the
		// current coupon.
		if (totalFreight == 0) {
			calcutor(0);
			return;
		}

		client.getFreightAction().findAllMyWithOptTwo(totalFreight, RECEIPT_ID,
				new ActionCallbackListener<List<SaFreightCouponModel>>() {

					@Override
					public void onSuccess(List<SaFreightCouponModel> data) {
						// With two or more coupons the chooser is shown: an existing coupon keeps
						// its selection by id, otherwise each isOpt coupon is marked selected and
						// discountFreightModel ends at the last of them.
						if (data.size() > 1) {
							couponChoiceRl.setVisibility(View.VISIBLE);

							List<SaFreightCouponModel> couponLists = new ArrayList<SaFreightCouponModel>();
							couponLists.addAll(data);

							if (discountFreightModel != null) {
								for (SaFreightCouponModel model : couponLists) {
									if (model.getId() == discountFreightModel
											.getId())
										model.setSelected(true);
									else
										model.setSelected(false);
								}
							} else {
								for (SaFreightCouponModel model : couponLists) {
									if (model.isOpt()) {
										model.setSelected(true);
										discountFreightModel = model;
									} else
										model.setSelected(false);
								}
							}
							// The chooser may not exist yet, since initView creates it only when
							// freight was nonzero at construction.
							if (couponPopupWindow == null)
								initCouponPop();
							couponPopupWindow.setCouponLists(couponLists);
							PaymentPopupWindow.this.couponLists = couponLists;

							setDescription();
						} else {
							// A single coupon is applied without a choice; an empty list leaves
							// the current coupon as it is.
							if (data.size() == 1)
								discountFreightModel = data.get(0);

							calcutor(0);
							couponChoiceRl.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	private void setDescription() {
		// An id of 0 is shown as no coupon used, the same as having none.
		if (discountFreightModel == null || discountFreightModel.getId() == 0)
			couponContentTv.setText("没有使用优惠券");
		else
			couponContentTv.setText("使用了一张" + discountFreightModel.getTitle());

		calcutor(1);
	}

	private void getFreightAllConfig() {
		client.getOrderAction().findFreightAllConfig(
				new ActionCallbackListener<List<SpFreightConfigModel>>() {

					@Override
					public void onSuccess(List<SpFreightConfigModel> data) {
						if (data != null) {
							String text = "";
							for (SpFreightConfigModel model : data) {
								// A max of 9999 is written as an open-ended tier, and only bounded
								// tiers are followed by a line break.
								if (model.getMax() == 9999) {
									text += "商品数量：" + model.getMin() + "箱及以上 "
											+ model.getFreight() + "元";
								} else {
									text += "商品数量：" + model.getMin() + "-"
											+ model.getMax() + "箱 "
											+ model.getFreight() + "元"
											+ "\n";
								}
							}
							promptOrderConfirmPopupWindow
									.setFreightDetailedTv(text);
						}
					}

					@Override
					public void onFailure(String errorCode, String message) {
						Toast.makeText(context, message, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	public void show() {
		// Drops the sheet below the anchor view given at construction.
		showAsDropDown(rootView);
	}

	public void show(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 
	 * @param parent
	 * @param height
	 *            全面屏设备时使用的高度
	 */
	public void show(View parent, int height) {
		// The given height is used only on devices that CheckAllScreenDevice reports; others keep
		// the height from initView.
		if (CheckAllScreenDevice.isAllScreenDevice(context))
			setHeight(height);

		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void setDismiss() {
		if (isShowing()) {
			dismiss();
		}
	}

	public void resetTotalMoney(String money) {
		// Unlike calcutor this writes no ￥ sign, and money must parse as a number.
		totalPriceTxt.setText(NumberUtil.formatMoney(Double.valueOf(money)));
	}

	public void resetData(SaMoneyAndFreightModel orderConfirmModel) {
		// In inner mode the new figures are recalculated through getCouponInfo, which ends in
		// calcutor.
		if (isInner) {
			ORDER_COUNT = orderConfirmModel.getTotalCount();
			totalFreight = orderConfirmModel.getFreight();
			totalPrice = orderConfirmModel.getOrderMoney();

			getCouponInfo();
			getFreightTopInfo();
		} else {
			ORDER_COUNT = orderConfirmModel.getTotalCount();
			totalFreight = orderConfirmModel.getFreight();
			// Order money here already includes freight, so the freight is subtracted; a later
			// calcutor then gives totalPrice + freight equal to the order money again, for example
			// 68 - 10 + 10.
			totalPrice = orderConfirmModel.getOrderMoney()
					- orderConfirmModel.getFreight();

			totalPriceTxt.setText("￥" + orderConfirmModel.getOrderMoney());
			// These labels are written unformatted and F-bit is not recalculated, so the totals
			// that setCheckListener later reads come from this raw text.
			totalMoneyTv.setText(orderConfirmModel.getOrderMoney() + "");
			freightTv.setText("￥" + orderConfirmModel.getFreight());
		}
	}

	/**
	 * Carries the constructor inputs; the constructor reads them once.
	 */
	public static class PayPopupParams {
		private OrderPayTypeEnum orderPayType;
		private double totalPrice;
		private double totalFreight;
		private String code;
		private boolean isPayCode;
		public boolean isHzBankPay;

		public OrderPayTypeEnum getOrderPayType() {
			return orderPayType;
		}

		public void setOrderPayType(OrderPayTypeEnum orderPayType) {
			this.orderPayType = orderPayType;
		}

		public double getTotalPrice() {
			return totalPrice;
		}

		public void setTotalPrice(double totalPrice) {
			this.totalPrice = totalPrice;
		}

		public double getTotalFreight() {
			return totalFreight;
		}

		public void setTotalFreight(double totalFreight) {
			this.totalFreight = totalFreight;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public boolean isPayCode() {
			return isPayCode;
		}

		public void setPayCode(boolean isPayCode) {
			this.isPayCode = isPayCode;
		}

		public boolean isHzBankPay() {
			return isHzBankPay;
		}

		public void setIsHzBankPay(boolean isHzBankPay) {
			this.isHzBankPay = isHzBankPay;
		}
	}

	/**
	 * Callback for getFBitData: success after the balance loads and the totals are redrawn, fail
	 * after an error toast.
	 */
	public interface Call {

		void success();

		void fail();
	}

	/**
	 * onCancel comes only from the close button, and onSubmit only from the confirm path once any
	 * password step is done.
	 */
	public interface OnDismiss {

		void onCancel(PaymentPopupWindow view);

		/**
		 * 
		 * @param orderPayType
		 *            支付方式，没有选中支付方式时为null
		 * @param freightModel
		 *            当前选中的优惠券
		 */
		void onSubmit(OrderPayTypeEnum orderPayType,
				SaFreightCouponModel freightModel);

	}
}
