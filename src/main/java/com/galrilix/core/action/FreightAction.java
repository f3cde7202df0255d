/*
 * Wraps the server's Freight calls: freight cost, refunds, coupons, detail and page lookups and
 * payment requests. Each method names the server method and the Gson type of its data and sends
 * its arguments as name/value pairs in the order given.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.FreightRefundCommitModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaFreightDetailModel;
import com.galrilix.model.SaFreightPageModel;
import com.galrilix.model.SaFreightPeroidModel;
import com.galrilix.model.SaFreightRefundDetailModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Freight calls of the server: each method posts its arguments to /api/Freight/{method}.
 */
public class FreightAction extends BaseAction {

    public FreightAction(ActionClient client) {
        super(client, "Freight");
    }

    /**
     * Omits goodsMoney entirely, so the server receives no such key rather than 0.
     */
    public void calFreight(int receiptId, int packageCount, ActionCallbackListener<SaFreightCalModel> listener) {
        post("calFreight", SaFreightCalModel.class, listener, "receiptId", receiptId, "packageCount", packageCount);
    }

    /**
     * Same server method as the shorter form, with goodsMoney added as a third field.
     */
    public void calFreight(int receiptId, int packageCount, double goodsMoney, ActionCallbackListener<SaFreightCalModel> listener) {
        post("calFreight", SaFreightCalModel.class, listener, "receiptId", receiptId, "packageCount", packageCount, "goodsMoney", goodsMoney);
    }

    /**
     * Pairs with commitRefund; the refund is named by its code.
     */
    public void cancelRefund(String refundCode, ActionCallbackListener<String> listener) {
        post("cancelRefund", String.class, listener, "refundCode", refundCode);
    }

    /**
     * The model is nested under "model" and written field by field by Gson.
     */
    public void commitRefund(FreightRefundCommitModel model, ActionCallbackListener<String> listener) {
        post("commitRefund", String.class, listener, "model", model);
    }

    /**
     * A TypeToken keeps the element type so each coupon is parsed as SaFreightCouponModel.
     */
    public void findAllMyWithOptTwo(double payFreight, int receiptId, ActionCallbackListener<List<SaFreightCouponModel>> listener) {
        post("findAllMyWithOptTwo", new TypeToken<List<SaFreightCouponModel>>() {
        }.getType(), listener, "payFreight", payFreight, "receiptId", receiptId);
    }

    /**
     * findDetail and findDetailById take the same freightId but deliver different models.
     */
    public void findDetail(int freightId, ActionCallbackListener<SaFreightRefundDetailModel> listener) {
        post("findDetail", SaFreightRefundDetailModel.class, listener, "freightId", freightId);
    }

    public void findDetailById(int freightId, ActionCallbackListener<SaFreightDetailModel> listener) {
        post("findDetailById", SaFreightDetailModel.class, listener, "freightId", freightId);
    }

    /**
     * payTime is sent as the caller's text, without parsing or formatting here.
     */
    public void findDetailByReceiptIdAndTime(int receiptId, String payTime, ActionCallbackListener<SaFreightDetailModel> listener) {
        post("findDetailByReceiptIdAndTime", SaFreightDetailModel.class, listener, "receiptId", receiptId, "payTime", payTime);
    }

    /**
     * Delivers one page model for the given page number.
     */
    public void findListByPage(int page, ActionCallbackListener<SaFreightPageModel> listener) {
        post("findListByPage", SaFreightPageModel.class, listener, "page", page);
    }

    /**
     * Six fields go out in argument order; payType is written by Gson as an enum value and fBit as
     * a JSON number.
     */
    public void getPayRequestParams(String payCode, OrderPayTypeEnum payType, int freightCouponId, double fBit, String fBitPwd, ActionCallbackListener<String> listener) {
        post("getPayRequestParams", String.class, listener, "payCode", payCode, "payType", payType, "freightCouponId", freightCouponId, "fBit", fBit, "fBitPwd", fBitPwd);
    }

    /**
     * Differs from getPayRequestParams in keying by orderCode and adding isPayRetain between
     * payType and freightCouponId.
     */
    public void getPayRequestParamsTwo(String orderCode, OrderPayTypeEnum payType, boolean isPayRetain, int freightCouponId, double fBit, String fBitPwd, ActionCallbackListener<String> listener) {
        post("getPayRequestParamsTwo", String.class, listener, "orderCode", orderCode, "payType", payType, "isPayRetain", isPayRetain, "freightCouponId", freightCouponId, "fBit", fBit, "fBitPwd", fBitPwd);
    }

    /**
     * No arguments; the body is {}.
     */
    public void getPeroidFreight(ActionCallbackListener<SaFreightPeroidModel> listener) {
        post("getPeroidFreight", SaFreightPeroidModel.class, listener);
    }

    /**
     * Counterpart of setMaxStockCountByPayCodeTwo keyed by orderCode instead of payCode.
     */
    public void setMaxStockCountByCodeTwo(String orderCode, ActionCallbackListener<SaMoneyAndFreightModel> listener) {
        post("setMaxStockCountByCodeTwo", SaMoneyAndFreightModel.class, listener, "orderCode", orderCode);
    }

    public void setMaxStockCountByPayCodeTwo(String payCode, ActionCallbackListener<SaMoneyAndFreightModel> listener) {
        post("setMaxStockCountByPayCodeTwo", SaMoneyAndFreightModel.class, listener, "payCode", payCode);
    }
}
