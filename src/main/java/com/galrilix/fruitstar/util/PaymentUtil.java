/*
 * Runs an order payment: the caller fills in order code, order type, channel, coin amount, coupon
 * and expected price through the setters, then calls pay(). pay() asks the server for payment
 * parameters through either the merged-order or the single-order request, except that the WeChat
 * channel opens a mini program cashier directly. A reply of "ok" counts as paid; otherwise the
 * amount in the reply is checked against price, confirmed by the user if it differs, and handed to
 * the Alipay SDK or to the bank app through BankABCCaller. Every final outcome goes through
 * payResult, which opens PaymentStatusActivity.
 */
package com.galrilix.fruitstar.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.caller.BankABCCaller;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.core.control.AlertDialog;
import com.galrilix.core.util.HttpUtil;
import com.galrilix.core.util.MessageEvent;
import com.galrilix.core.util.NumberUtil;
import com.galrilix.core.util.T;
import com.galrilix.fruitstar.FApplication;
import com.galrilix.fruitstar.activity.PaymentStatusActivity;
import com.galrilix.fruitstar.entity.ProductStockCountErrorModel;
import com.galrilix.fruitstar.view.ProductGoodStockCountPopupWindow;
import com.galrilix.model.AppSyncInfo;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.PayResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUtil {
    private Activity activity;
    private ActionClient actionClient;
    private Context context;
    private String orderCode;
    private OrderTypeEnum orderType;
    private OrderPayTypeEnum mOrderPayTypeEnum;
    /**
     * Sent with either pay request; 0 is what goes out when no freight coupon was set.
     */
    private int freightCouponId=0;
    private double freightMoney=0;
    private double discountFreight=0;
    private boolean isMergeOrder;
    private boolean isPayRetain;
    /**
     * The amount the caller expects to pay; it is compared with payMoney and placed in the WeChat
     * cashier path.
     */
    private double price;
    /**
     * The amount read from the server's payment parameters, set just before toPay and shown in the
     * price-change dialog.
     */
    private double payMoney;
    private boolean isInner=true;

    public void setmOrderPayTypeEnum(OrderPayTypeEnum mOrderPayTypeEnum) {
        this.mOrderPayTypeEnum = mOrderPayTypeEnum;
    }

    /**
     * The coin password and coin amount are passed unchanged to both pay requests.
     */
    private String fBitPwd = "";
    private double fBit=0;

    public void setFBitPwd(String fBitPwd) {
        this.fBitPwd = fBitPwd;
    }

    public void setFBit(double fBit) {
        this.fBit = fBit;
    }

    public void setInner(boolean inner) {
        isInner = inner;
    }

    public void setFreightCouponId(int freightCouponId) {
        this.freightCouponId = freightCouponId;
    }

    public void setOrderType(OrderTypeEnum orderType) {
        this.orderType = orderType;
    }

    public void setMergeOrder(boolean mergeOrder) {
        isMergeOrder = mergeOrder;
    }

    public void setPayRetain(boolean payRetain) {
        isPayRetain = payRetain;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setFreightMoney(double freightMoney) {
        this.freightMoney = freightMoney;
    }

    public void setDiscountFreight(double discountFreight) {
        this.discountFreight = discountFreight;
    }

    /**
     * The Activity's application must be an FApplication, whose shared ActionClient makes the
     * server calls. The activity is kept for dialogs, the popup anchor and starting screens, and
     * its application context for toasts and intents.
     */
    public PaymentUtil(Activity context) {
        this.activity = context;
        this.actionClient = ((FApplication) context.getApplication()).getActionClient();
        this.context = context.getApplicationContext();
    }

    /**
     * isMergeOrder picks the request: merged orders use getPayRequestParams, single orders use
     * getPayRequestParamsTwo, which also sends isPayRetain.
     */
    public void pay(){
        if(isMergeOrder){
            getPayInfo();
        }else{
            getPayInfo2();
        }
    }

    /**
     * 获取支付参数
     *
     */
    private void getPayInfo2(){
        if(TextUtils.isEmpty(orderCode)){
            Toast.makeText(context,"订单编号为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if(orderType==null){
            Toast.makeText(context,"订单类型为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // A null channel falls back to a fixed default constant. For that channel, or any channel
        // other than Alipay and the bank app, a reply other than "ok" leads to no action below.
        if(mOrderPayTypeEnum==null){
            mOrderPayTypeEnum=OrderPayTypeEnum.平安银行;//默认平安银行
        }
        // WeChat skips the server request and opens the mini program cashier.
        if(mOrderPayTypeEnum==OrderPayTypeEnum.微信){//微信支付
            weixinPay();
            return;
        }
        actionClient.getFreightAction().getPayRequestParamsTwo(orderCode, mOrderPayTypeEnum, isPayRetain,freightCouponId,fBit,fBitPwd, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String info) {
                if(!TextUtils.isEmpty(info)){
                    // "ok" means the coin payment already settled the order, so the success screen
                    // opens without any external payment.
                    if(info.equals("ok")){
                        Toast.makeText(context,"果币支付成功",Toast.LENGTH_SHORT).show();
                        payResult(true);
                    }else{
                        if(mOrderPayTypeEnum==OrderPayTypeEnum.支付宝){
                            // The Alipay reply is a URL-style parameter string. total_fee may
                            // carry quotes, so "\"12.50\"" becomes 12.5. A missing total_fee reads
                            // as 0, which differs from any nonzero price and brings up the
                            // price-change dialog.
                            Map<String, List<String>> params = HttpUtil.decodeParams(info);
                            List<String> totalFees= params.get("total_fee");
                            if(totalFees==null){
                                totalFees=new ArrayList<>();
                                totalFees.add("0");
                            }
                            payMoney =Double.valueOf(totalFees.get(0).replace("\"", ""));
                            toPay(info);
                        }else if(mOrderPayTypeEnum==OrderPayTypeEnum.农行网银){
                            try {
                                // The bank channel replies with JSON; totalFee sets payMoney and
                                // only the token is passed on. A reply that is not valid JSON ends
                                // here with just a stack trace.
                                JSONObject jsonObject=new JSONObject(info);
                                payMoney =jsonObject.getDouble("totalFee");
                                String token=jsonObject.getString("token");
                                toPay(token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // On a stock shortage, message holds a JSON list of the affected items and opens
                // the stock popup; other errors become a toast.
                if(errorCode.equals("Sa_Order_StockLack")){//库存不足
                    getErrorMsg(message);
                }else {
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void toPay(String info){
        // Amounts within one cent pay at once: price 12.50 with payMoney 12.505 proceeds, while
        // 12.60 first asks the user.
        if(Math.abs(payMoney -price)<0.01d){
            gotoPay(info);
        }else{
            // 提示支付金额变化
            showNotify(info);
        }
    }

    private void getErrorMsg(String errorMsg){
        // Parses the shortage list and takes the order pay code from its first item. The popup's
        // buttons post EventBus messages so the owning screen decides whether to continue or
        // cancel; only merged orders pass that code along.
        Gson gson=new Gson();
        List<ProductStockCountErrorModel> modelList=gson.fromJson(errorMsg,new TypeToken<List<ProductStockCountErrorModel>>(){}.getType());
        final String orderPayCode=modelList.get(0).getOrderPayCode();
        final ProductGoodStockCountPopupWindow pop=new ProductGoodStockCountPopupWindow(context);
        pop.setMsg(modelList);
        pop.showPopupWindow(activity.getWindow().getDecorView());
        pop.setListener(new ProductGoodStockCountPopupWindow.Listener() {
            @Override
            public void okCallback() {
                if(isMergeOrder){
                    EventBus.getDefault().post(new MessageEvent("stockcount_over_ok_merge",orderPayCode));
                }else{
                    EventBus.getDefault().post(new MessageEvent("stockcount_over_ok",""));
                }
            }

            @Override
            public void cancleCallback() {
                EventBus.getDefault().post(new MessageEvent("stockcount_over_cancle",""));
            }
        });
    }
    /**
     * 获取支付参数
     *
     */
    private void getPayInfo(){
        if(TextUtils.isEmpty(orderCode)){
            Toast.makeText(context,"订单编号为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if(orderType==null){
            Toast.makeText(context,"订单类型为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // Same defaulting and WeChat shortcut as getPayInfo2; the request below differs only in
        // leaving out isPayRetain.
        if(mOrderPayTypeEnum==null){
            mOrderPayTypeEnum=OrderPayTypeEnum.平安银行;//默认平安银行
        }
        if(mOrderPayTypeEnum==OrderPayTypeEnum.微信){//微信支付
            weixinPay();
            return;
        }
        actionClient.getFreightAction().getPayRequestParams(orderCode, mOrderPayTypeEnum,freightCouponId,fBit,fBitPwd, new ActionCallbackListener<String>() {
            @Override
            public void onSuccess(String info) {
                if(!TextUtils.isEmpty(info)){
                    if(info.equals("ok")){
                        Toast.makeText(context,"果币支付成功",Toast.LENGTH_SHORT).show();
                        payResult(true);
                    }else{
                        if(mOrderPayTypeEnum==OrderPayTypeEnum.支付宝){
                            Map<String, List<String>> params = HttpUtil.decodeParams(info);
                            List<String> totalFees= params.get("total_fee");
                            if(totalFees==null){
                                totalFees=new ArrayList<>();
                                totalFees.add("0");
                            }
                            payMoney =Double.valueOf(totalFees.get(0).replace("\"", ""));
                            toPay(info);
                        }else if(mOrderPayTypeEnum==OrderPayTypeEnum.农行网银){
                            try {
                                JSONObject jsonObject=new JSONObject(info);
                                payMoney =jsonObject.getDouble("totalFee");
                                String token=jsonObject.getString("token");
                                toPay(token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorCode, String message) {
                if(errorCode.equals("Sa_Order_StockLack")){//库存不足
                    getErrorMsg(message);
                }else {
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //微信支付
    private void weixinPay(){
        IWXAPI api = WXAPIFactory.createWXAPI(context,
                "WX_APP_ID_PLACEHOLDER");
        // Without the WeChat app installed only a toast appears. Otherwise the cashier page gets
        // the order code and the price formatted by NumberUtil, and no result comes back to this
        // class.
        boolean installed = api.isWXAppInstalled();
        if(!installed){
            Toast.makeText(context,"请先安装微信客户端",Toast.LENGTH_SHORT).show();
        }else{
            try {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                // 填小程序原始id
                req.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
                //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.path = "pages/cashier/cashier?orderCode=" + orderCode + "&money=" + NumberUtil.formatMoney(price);
                // 可选打开 开发版，体验版和正式版
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showNotify(final String info){
        // Confirming continues with the same payment parameters at the new amount. Cancelling does
        // nothing, so the payment stops there.
        new AlertDialog(activity).builder()
                .setMsg("卖家已修改价格为"+payMoney+"元,是否继续支付")
                .setPositiveButton("确定", new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPay(info);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
    private void gotoPay(final String info){
        // Only Alipay and the bank channel have a payment step; other channels do nothing here.
        if(mOrderPayTypeEnum==OrderPayTypeEnum.支付宝){
            toPayment(info);
        }else if(mOrderPayTypeEnum==OrderPayTypeEnum.农行网银){
            startNongyePay(info);
        }
    }

    private void startNongyePay(String info) {
        try {
            // If the bank app is missing or too old, a dialog says so. Otherwise the app is
            // started with this package and NongPayResultActivity as the return target, the "pay"
            // action and the token. Any exception from the caller is only logged.
            if (!BankABCCaller.isBankABCAvaiable(activity)) {
                // 没有检测到农行掌银
                showPayNotify();
            } else {
                BankABCCaller.startBankABC(activity,
                        "com.galrilix.fruitstar",
                        "com.galrilix.fruitstar.activity.NongPayResultActivity",
                        "pay",info);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showPayNotify(){
        new AlertDialog(activity).builder()
                .setMsg("您尚未下载农行掌银或农行掌银版本过低，请先去应用市场下载或升级")
                .setPositiveButton("确定", new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    //农行支付完成
    public void nongPayResult(String url){
        // Expects a string of the form key=orderCode&key=state and branches on the state value;
        // for "a=1001&b=0000" the state is "0000" and the success screen opens. Every other state
        // shows a toast and then opens the failure screen.
        Boolean isSuccess=false;
        String[] array=url.split("&");
        String orderCode=array[0].split("=")[1];
        String state=array[1].split("=")[1];
        switch (state){
            case "0000"://支付成功
                payResult(true);
                break;
            case "9999"://支付未完成（只针对同步支付结果，表示暂无法获得正确支付结果）
                T.showShort(context.getApplicationContext(),"支付未完成");
                payResult(isSuccess);
                break;
            case "PA500401"://订单已经存在成功支付的订单
                T.showShort(context.getApplicationContext(),"已存在成功支付的订单");
                payResult(isSuccess);
                break;
            default:
                T.showShort(context.getApplicationContext(),"支付失败");
                payResult(isSuccess);
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs
     * PaymentUtil. That thread must have a Looper, normally the main thread, so Alipay results
     * come back there.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    validatePayResult(payResult);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Status "9000" is reported to the server, and its Boolean answer decides the status screen; a
     * server error only shows a toast. "8000" means the result is still pending, so only a toast
     * appears. Any other status opens the failure screen.
     */
    private void validatePayResult(PayResult payResult){
        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            AppSyncInfo appSyncInfo=new AppSyncInfo();
            appSyncInfo.setResult(payResult.getResult());
            appSyncInfo.setMemo(payResult.getMemo());
            appSyncInfo.setResultStatus(payResult.getResultStatus());
            actionClient.getOrderAction().callBack4AppSync(appSyncInfo, new ActionCallbackListener<Boolean>() {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    payResult(isSuccess);
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

            } else {
                payResult(false);
            }
        }
    }

    private void payResult(Boolean isSuccess){
        // Started from the activity rather than the application context, so no new-task flag is
        // needed.
        Intent in=new Intent(context,PaymentStatusActivity.class);
        in.putExtra("isSuccess",isSuccess);
        activity.startActivity(in);
    }

    /**
     * 支付宝支付业务
     */
    private void toPayment(final String info) {
        // PayTask.pay blocks while Alipay runs, so it runs on a new thread and sends its result
        // string back through mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(info, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
