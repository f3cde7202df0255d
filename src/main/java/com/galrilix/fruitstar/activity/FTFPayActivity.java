/*
 * Runs the face-to-face payment screen for the shop whose id arrives in the launching intent: it
 * loads that shop's products into an adapter, totals the rows the user fills in, submits an order
 * and then opens a payment popup for the returned order code. Rows that need a check open a
 * password popup, and the verified password is kept in autoCode and sent with the order. The
 * adapter callbacks, the keyboard-height listener and the touch listener share currentPit,
 * itemModel and productList. The order code reaches the payment step through mHandler. Payment
 * outcomes arrive as EventBus events while the activity is registered, between onCreate and
 * onDestroy.
 */
package com.galrilix.fruitstar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.util.KeyBoardUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.R;
import com.galrilix.fruitstar.adapter.FTFProductAdapter;
import com.galrilix.fruitstar.util.PaymentUtil;
import com.galrilix.fruitstar.view.FtfPwdPopupWindow;
import com.galrilix.fruitstar.view.PaymentPopupWindow;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaOrderF2FCommitItemModel;
import com.galrilix.model.SaOrderF2FCommitModel;
import com.galrilix.model.SpF2FProductModel;
import com.galrilix.model.SpShopProductListModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 当面付
 */
public class FTFPayActivity extends FBaseActivity {
    private static final String TAG = FTFPayActivity.class.getSimpleName();
    private View rootView;

    private TextView shopNameTv;
    private RecyclerView productLv;
    private LinearLayoutManager linearLayoutManager;
    private TextView totalMoneyTv;
    private TextView totalCountTv;
    private Button payBtn;

    //全自动测试按钮
    private Button testBtn;

    private FTFProductAdapter adapter;

    /**
     * Read from the intent with a default of 0, then passed to every server call on this screen.
     */
    private int shopId;
    /**
     * Stays 0 until shop info loads; getRate multiplies it by 100 for display.
     */
    private float floatRate;
    /**
     * Row most recently reported by the adapter, read by the password popup and by toCheckMoney.
     */
    private SpShopProductListModel itemModel;
    /**
     * Adapter position of itemModel; stays -1 until an adapter callback with a real position
     * arrives.
     */
    private int currentPit = -1;
    /**
     * Root window height minus content height, which grows while the soft keyboard is open; 0
     * means no layout has been measured yet.
     */
    private int heightDiff = 0;
    private FtfPwdPopupWindow popupWindow;
    /**
     * Verified password sent as the order's auth code; emptied whenever a new check starts, so an
     * older code is not reused.
     */
    private String autoCode;

    /**
     * Becomes true only after sendF2fAuthCode succeeds, so a failed send is tried again on the
     * next check.
     */
    private boolean hasSendNotifyCode = false;


    /**
     * Rebuilt by calculation, then read by commitOrder and by the payment popup for the total
     * price.
     */
    private SaOrderF2FCommitModel commitModel;

    private static final int COMMIT_ORDER_SUCCESS = 0x111;
    private OrderPayTypeEnum orderPayType = OrderPayTypeEnum.支付宝;
    /**
     * Copy of the adapter's rows from the last changeMoney call; the pay button totals this list.
     */
    private List<SpShopProductListModel> productList = new ArrayList<>();

    /**
     * 支付工具
     */
    private PaymentUtil paymentUtil;

    /**
     * A new instance is built for each order code; a pay_result event dismisses it.
     */
    private PaymentPopupWindow paymentPopupWindow;
    /**
     * 店铺是否开启银行支付
     */
    private boolean shopIsHzBankPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand so the same root view can serve as the layout-listener target and the
        // popup anchor.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_ftfpay1, null);
        setContentView(rootView);
        initView();
        initListener();
        initData();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        initTitleBar("果星云·当面付");
        shopId = getIntent().getIntExtra("shopId", 0);
        shopNameTv = (TextView) findViewById(R.id.id_tv_shop_name);
        productLv = (RecyclerView) findViewById(R.id.id_lv_product);
        totalMoneyTv = (TextView) findViewById(R.id.id_tv_total_money);
        totalCountTv = (TextView) findViewById(R.id.id_tv_total_count);
        payBtn = (Button) findViewById(R.id.id_btn_pay);
        testBtn = (Button) findViewById(R.id.id_btn_test);
        adapter = new FTFProductAdapter(context);
        productLv.setAdapter(adapter);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(linearLayoutManager.VERTICAL);
        productLv.setLayoutManager(linearLayoutManager);
        // Created once and reused; showInputPwd replaces its listener each time it opens.
        popupWindow = new FtfPwdPopupWindow(context);
    }

    private void initListener() {
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays unclickable until commitOrder rejects an empty order, the commit fails, or
                // the payment popup has been shown.
                payBtn.setClickable(false);
                // Totals are recomputed from the latest adapter snapshot just before submitting,
                // so commitModel matches the screen.
                calculation(productList);
                commitOrder();
            }
        });

        adapter.setListener(new FTFProductAdapter.Listener() {
            @Override
            public void changeMoney(int pit, List<SpShopProductListModel> list) {
                // -1 means the adapter has no row to report; returning early keeps list.get from
                // receiving -1.
                if (pit == -1) return;
                currentPit = pit;
                itemModel = list.get(pit);
                // Clearing and refilling keeps the same list object while mirroring the adapter's
                // contents.
                productList.clear();
                productList.addAll(list);
                calculation(list);
            }

            @Override
            public void checkMoney(int pit, List<SpShopProductListModel> list) {
                if (pit == -1) return;
                currentPit = pit;
                itemModel = list.get(pit);
                toCheckMoney();
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: window height 1920 and content 1800 give 120; when the keyboard opens,
                // content drops to 1100 and gives 820, which differs from the stored value and
                // triggers the check.
                int newHeightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                // The heightDiff != 0 guard skips the first measurement. The check also does not
                // run while the password popup is open, because that popup raises the keyboard
                // itself.
                if (heightDiff != newHeightDiff && heightDiff != 0) {
                    //如果弹出的窗口是输入密码的，则不需要操作,否则需要执行关闭键盘操作
                    if (!popupWindow.isShowing()) {
                        adapter.toCheckMoney();
                    }
                }
                heightDiff = newHeightDiff;
            }
        });

        productLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    adapter.toCheckMoney();
                }
                // Returning false leaves the event unconsumed, so the list still scrolls normally.
                return false;
            }
        });

        //全自动测试按钮
        testBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testClick();
            }
        });
    }

    //全自动测试按钮
    private void testClick() {
        // Asks the server for a simulated order. A non-empty code sets the total to 0.01 (creating
        // commitModel if needed) and follows the same handler path as a real order.
        actionClient.getFTFAction().simulation(shopId, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String orderCode) {
                if (!TextUtils.isEmpty(orderCode)) {
                    if (commitModel == null) {
                        commitModel = new SaOrderF2FCommitModel();
                    }
                    commitModel.setTotalMoney(0.01);
                    Message message = Message.obtain(mHandler);
                    message.what = COMMIT_ORDER_SUCCESS;
                    message.obj = orderCode;
                    message.sendToTarget();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Rebuilds commitModel from the rows whose count and money are both non-empty. The total is
     * the sum of the rows' money strings, not count times price. Example: a 散装 row with count
     * "2.5" and money "10" plus a box row with count "3" and money "30" give zgCount 2.5, boxCount
     * 3, total 40 and the label "3.0箱，2.5公斤". Text that is not numeric makes Double.valueOf throw
     * NumberFormatException.
     */
    private void calculation(List<SpShopProductListModel> list) {
        commitModel = new SaOrderF2FCommitModel();
        List<SaOrderF2FCommitItemModel> itemList = new ArrayList<>();
        double totalMoney = 0;
        double boxCount = 0, zgCount = 0;
        for (SpShopProductListModel model : list) {
            if (TextUtils.isEmpty(model.getCount()) || TextUtils.isEmpty(model.getMoney())) {
                continue;
            }

            //把数量分为散装与箱
            if (model.getSaleType() == ProductSaleTypeEnum.散装) {
                zgCount += Double.valueOf(model.getCount());
            } else {
                boxCount += Double.valueOf(model.getCount());
            }
            totalMoney += Double.valueOf(model.getMoney());

            SaOrderF2FCommitItemModel itemModel = new SaOrderF2FCommitItemModel();
            itemModel.setPackageCount(Double.valueOf(model.getCount()));
            itemModel.setPrice(Double.valueOf(model.getUnitPice()));
            itemModel.setShopProductId(model.getId());
            itemModel.setPackageType(model.getPackageType().getValue());

            itemList.add(itemModel);
        }

        commitModel.setTotalMoney(totalMoney);
        commitModel.setItems(itemList);

        // The label shows only 公斤, only 箱, or both. With no counted rows it reads "0.0箱".
        if (boxCount == 0 && zgCount != 0) {
            totalCountTv.setText(zgCount + "公斤");
        } else if (boxCount != 0 && zgCount == 0) {
            totalCountTv.setText(boxCount + "箱");
        } else if (boxCount != 0 && zgCount != 0) {
            totalCountTv.setText(boxCount + "箱，" + zgCount + "公斤");
        } else {
            totalCountTv.setText(boxCount + "箱");

        }
        totalMoneyTv.setText(NumberUtil.formatMoney(totalMoney));
    }


    /**
     * Acts only on rows flagged as needing a check: it clears the old code, opens the password
     * popup, and requests a notification code unless an earlier request succeeded.
     */
    private void toCheckMoney() {
        if (itemModel.isNeedCheck()) {
            autoCode = "";
            showInputPwd();
            if (!hasSendNotifyCode) {
                sendAuthCodeNotify();
            }
        }
    }

    /**
     * 检测完金额,发送校验密码请求
     */
    private void sendAuthCodeNotify() {
        actionClient.getFTFAction().sendF2fAuthCode(shopId, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String data) {
                //发送成功后，把标示改为真
                hasSendNotifyCode = true;
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showInputPwd() {
        // The popup is shown first and then filled with the current row and the rate text.
        popupWindow.showPopupWindow(rootView);
        popupWindow.setData(itemModel, getRate());
        popupWindow.setListener(new FtfPwdPopupWindow.Listener() {
            @Override
            public void callback(String code) {
                // An empty entry only prompts the user; no request is sent.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    verifyCode(code);
                }
            }

            @Override
            public void close() {
                // When the popup closes, the current row is refreshed and scrolled back into view.
                refreshPosition();
            }
        });
    }


    private void refreshPosition() {
        adapter.refreshPosition(currentPit);
        // An offset of 0 puts the current row at the top of the list.
        linearLayoutManager.scrollToPositionWithOffset(currentPit, 0);
        linearLayoutManager.setStackFromEnd(true);
    }

    private String getRate() {
        // Example: floatRate 0.05 becomes 5.0, which NumberUtil.formatMoney formats before the "%"
        // is appended.
        float rate = floatRate * 100;
        return NumberUtil.formatMoney(rate) + "%";
    }

    /**
     * 显示校验码错误
     */
    private void showToast() {
        // A custom-layout toast for a wrong code, placed with NO_GRAVITY and zero offsets.
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_ftf_pwd_error, null);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
        toast.show();
    }


    private void initData() {
        // Both callbacks dismiss the progress dialog.
        dialogUtil.showProgressDialog();
        actionClient.getFTFAction().findF2FInfoByShopId(shopId, new ActionCallbackListener<SpF2FProductModel>() {
            @Override
            public void onSuccess(SpF2FProductModel data) {
                dialogUtil.dismissProgressDialog();
                // With null data the screen stays empty and floatRate stays 0.
                if (data != null) {
                    shopNameTv.setText("付款给：" + data.getShopName());
                    floatRate = data.getFloatRate();
                    shopIsHzBankPay = data.isShopIsHzBankPay();
                    adapter.setShopInfo(data);

                    // Rows are set only when the list is non-empty, and the rate is passed after
                    // them.
                    if (data.getAllProducts() != null && data.getAllProducts().size() > 0) {
                        adapter.setDatas(data.getAllProducts());
                        adapter.setFloatRate(floatRate);
                    }
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                T.showShort(context, message);
            }
        });
    }

    /**
     * 验证购买是否有权限
     *
     * @param pwd
     */
    private void verifyCode(final String pwd) {
        dialogUtil.showProgressDialog();
        // Hiding the keyboard changes heightDiff, but the password popup is still open, so the
        // layout listener does not ask the adapter to check again.
        KeyBoardUtil.hideSoftKeybord(this);
        actionClient.getFTFAction().verifyF2fAuthCode(shopId, pwd, new ActionCallbackListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                dialogUtil.dismissProgressDialog();
                // On success the password is kept, the row's check flag is cleared and the popup
                // closes. On rejection the popup stays open with its entry cleared so the user can
                // retry.
                if (data) {
                    autoCode = pwd;
                    adapter.setNeedCheck(currentPit, false);
                    popupWindow.dismiss();
                } else {
                    //显示校验码错误
                    showToast();
                    popupWindow.clearCodeEdt();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 下单
     */
    private void commitOrder() {
        // Rejects an order that has no model or whose total is exactly 0, and makes the button
        // clickable again.
        if (commitModel == null || commitModel.getTotalMoney() == 0) {
            Toast.makeText(context, "请选择商品", Toast.LENGTH_SHORT).show();
            payBtn.setClickable(true);
            return;
        }
        // Empty when no check was passed since the last reset; otherwise the last verified
        // password.
        commitModel.setAuthCode(autoCode);
        dialogUtil.showProgressDialog();
        actionClient.getFTFAction().commitOrder(commitModel, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String orderCode) {
                dialogUtil.dismissProgressDialog();
                Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
                //下单成功，将订单号发送至Handler，以便跳转支付环节
                if (!TextUtils.isEmpty(orderCode)) {
                    Message message = Message.obtain(mHandler);
                    message.what = COMMIT_ORDER_SUCCESS;
                    message.obj = orderCode;
                    message.sendToTarget();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                dialogUtil.dismissProgressDialog();
                payBtn.setClickable(true);
                // The server rejected the auth code for this order. A new code is requested and
                // the password popup reopens for itemModel.
                if ("Sa_Order_F2FOrder_OverFloatAuthCodeError".equals(errorEvent)) {
                    T.showShort(context, message);
                    getNewCode();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //重新获取密码
    private void getNewCode() {
        // Sends the request even if an earlier send already succeeded.
        sendAuthCodeNotify();
        showInputPwd();
    }


    /**
     * A no-argument Handler uses the looper of the thread that creates the activity, so
     * paymentPopupWindow runs there. Both commitOrder and testClick post order codes here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMMIT_ORDER_SUCCESS) {
                String orderCode = (String) msg.obj;
                paymentPopupWindow(orderCode);
            }
        }
    };

    /**
     * 支付流程
     */
    private void paymentPopupWindow(final String orderCode) {

        PaymentPopupWindow.PayPopupParams params = new PaymentPopupWindow.PayPopupParams();
        params.setCode(orderCode);//设置F2F订单号
        params.setPayCode(true);
        params.setIsHzBankPay(shopIsHzBankPay);
        params.setOrderPayType(orderPayType);//设置默认支付方式（默认支付宝）
        // The total comes from commitModel, so the order must have been built or simulated first.
        params.setTotalPrice(commitModel.getTotalMoney());//设置订单金额
        params.setTotalFreight(0);//运费为0

        // Each submit builds a new PaymentUtil for this order code, with every freight field set
        // to 0, the amount actually paid and the FBit values taken from the popup, and the chosen
        // pay type.
        paymentPopupWindow = new PaymentPopupWindow(context, titleBar, params, new PaymentPopupWindow.OnDismiss() {
            @Override
            public void onSubmit(OrderPayTypeEnum orderPayTypeEnum, SaFreightCouponModel couponModel) {

                // Created only here, on submit. The "ABC_BANK_PAY_RESULT" event is handled only once
                // it is set.
                paymentUtil = new PaymentUtil(FTFPayActivity.this);
                paymentUtil.setOrderCode(orderCode);
                //设置普通订单类型
                paymentUtil.setOrderType(OrderTypeEnum.普通订单);
                //设置是否合并订单
                paymentUtil.setMergeOrder(true);
                //设置实付款金额
                paymentUtil.setPrice(paymentPopupWindow.getActualPayMoney());
                //设置运费
                paymentUtil.setFreightMoney(0);
                //设置优惠运费
                paymentUtil.setDiscountFreight(0);
                //运费优惠券ID（0为未使用）
                paymentUtil.setFreightCouponId(0);

                //FBit
                paymentUtil.setFBit(paymentPopupWindow.getFBit());
                //FBit密码
                paymentUtil.setFBitPwd(paymentPopupWindow.getFBitPwd());

                paymentUtil.setmOrderPayTypeEnum(orderPayTypeEnum);
                paymentUtil.pay();
            }

            @Override
            public void onCancel(PaymentPopupWindow paymentPopupWindow) {
                // Cancelling only closes the popup; the order is not withdrawn.
                paymentPopupWindow.dismiss();
            }
        });

        //设置优惠券
        paymentPopupWindow.setDiscountFreightModel(null);
        paymentPopupWindow.setData();
        paymentPopupWindow.show(getWindow().getDecorView());
        // The pay button becomes usable again once the payment popup is up.
        payBtn.setClickable(true);
    }


    /**
     * 在UI线程中收到消息
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void helloEventBus(MessageEvent event) {

        // pay_result closes the payment popup, ABC_BANK_PAY_RESULT passes event.msg to
        // nongPayResult, and confirm_pay closes this screen.
        switch (event.event) {
            case "pay_result":
                //支付完成,关闭dialog
                paymentPopupWindow.dismiss();
                break;
            case "ABC_BANK_PAY_RESULT":
                //通知ABC支付结果
                if (paymentUtil != null) {
                    paymentUtil.nongPayResult(event.msg);
                }
                break;

            case "confirm_pay":
                // Ends the activity; onDestroy then unregisters it from EventBus.
                finish();

                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so helloEventBus stops receiving events once
        // the activity is gone.
        EventBus.getDefault().unregister(this);//解除注册
    }
}
