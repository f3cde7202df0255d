/*
 * Wraps the server's FBit calls. Calls that deliver one object pass its class as the Gson type;
 * the list call needs a TypeToken because a class literal cannot carry the element type.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.RtMyCountModel;
import com.galrilix.model.SaFbitFlowRecordPageModel;
import com.galrilix.model.ShopFbitModel;
import com.galrilix.model.UserFBitModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The FBit calls of the server: each method posts its arguments to /api/FBit/{method}.
 */
public class FBitAction extends BaseAction {

    public FBitAction(ActionClient client) {
        super(client, "FBit");
    }

    public void findMyRecord(int shopId, int page, ActionCallbackListener<SaFbitFlowRecordPageModel> listener) {
        // Sends shopId and page and delivers one page model.
        post("findMyRecord", SaFbitFlowRecordPageModel.class, listener, "shopId", shopId, "page", page);
    }

    /**
     * No arguments; the body is {}.
     */
    public void getFbitInfo(ActionCallbackListener<UserFBitModel> listener) {
        post("getFbitInfo", UserFBitModel.class, listener);
    }

    public void getMyCountSta(ActionCallbackListener<RtMyCountModel> listener) {
        post("getMyCountSta", RtMyCountModel.class, listener);
    }

    /**
     * The anonymous TypeToken subclass keeps List<ShopFbitModel> at run time so Gson builds
     * ShopFbitModel elements.
     */
    public void getMyShopBit(ActionCallbackListener<List<ShopFbitModel>> listener) {
        post("getMyShopBit", new TypeToken<List<ShopFbitModel>>() {
        }.getType(), listener);
    }

    /**
     * Same answer type as getYingfuFbit2; this form identifies the payment by payCode, the other
     * by orderCode.
     */
    public void getYingfuFbit(String payCode, int freightCouponId, ActionCallbackListener<UserFBitModel> listener) {
        post("getYingfuFbit", UserFBitModel.class, listener, "payCode", payCode, "freightCouponId", freightCouponId);
    }

    public void getYingfuFbit2(String orderCode, int freightCouponId, ActionCallbackListener<UserFBitModel> listener) {
        post("getYingfuFbit2", UserFBitModel.class, listener, "orderCode", orderCode, "freightCouponId", freightCouponId);
    }

    /**
     * The String data may be null when the answer carries no data.
     */
    public void modifyTranPwd(String oldPwd, String newPwd, ActionCallbackListener<String> listener) {
        post("modifyTranPwd", String.class, listener, "oldPwd", oldPwd, "newPwd", newPwd);
    }

    /**
     * The SMS code sent with the new password comes from sendAuthCodeToMyPhone.
     */
    public void resetTranPwd(String newPwd, String smsCode, ActionCallbackListener<String> listener) {
        post("resetTranPwd", String.class, listener, "newPwd", newPwd, "smsCode", smsCode);
    }

    public void sendAuthCodeToMyPhone(ActionCallbackListener<String> listener) {
        post("sendAuthCodeToMyPhone", String.class, listener);
    }

    public void setTranPwd(String pwd, ActionCallbackListener<String> listener) {
        post("setTranPwd", String.class, listener, "pwd", pwd);
    }

    /**
     * Delivers null rather than false when the answer has no data, so listeners should check
     * before unboxing.
     */
    public void validMyPhoneAuthCode(String smsCode, ActionCallbackListener<Boolean> listener) {
        post("validMyPhoneAuthCode", Boolean.class, listener, "smsCode", smsCode);
    }

    /**
     * Same null rule as validMyPhoneAuthCode.
     */
    public void validTranPwd(String pwd, ActionCallbackListener<Boolean> listener) {
        post("validTranPwd", Boolean.class, listener, "pwd", pwd);
    }
}
