/*
 * Order calls for listing, detail, cancelling and confirming receipt of orders, for refunds and
 * weight-difference refunds, and for freight configuration. Each method forwards a method name,
 * the result type and alternating name/value argument pairs to the inherited post. Nothing is
 * stored between calls. Whole models such as CommitOrderModel and RefundCommitModel each travel as
 * a single named argument.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.AppSyncInfo;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.KeyValuePairModel;
import com.galrilix.model.OrderRefundStatusEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.RefundCommitModel;
import com.galrilix.model.SaOrderDetailModel;
import com.galrilix.model.SaOrderOpRtnModel;
import com.galrilix.model.SaOrderPageModel;
import com.galrilix.model.SaRefundDetailModel;
import com.galrilix.model.SaRefundEditModel;
import com.galrilix.model.SaRefundOrderInfoModel;
import com.galrilix.model.SaRefundPreOrderMoneyModel;
import com.galrilix.model.SaRefundWeightDiffDetailModel;
import com.galrilix.model.SpFreightConfigModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Order calls of the server: each method posts its arguments to /api/Order/{method}.
 */
public class OrderAction extends BaseAction {

    /**
     * Binds every call in this class to the Order controller name.
     */
    public OrderAction(ActionClient client) {
        super(client, "Order");
    }

    /**
     * The listener is typed to Void, so success carries no result value.
     */
    public void addIntention(int preOrderProductId, int count, ActionCallbackListener<Void> listener) {
        post("addIntention", Void.class, listener, "preOrderProductId", preOrderProductId, "count", count);
    }

    /**
     * The whole AppSyncInfo object is sent as one argument named info, and how it is serialised is
     * left to post.
     */
    public void callBack4AppSync(AppSyncInfo info, ActionCallbackListener<Boolean> listener) {
        post("callBack4AppSync", Boolean.class, listener, "info", info);
    }

    public void cancelOrder(String orderCode, ActionCallbackListener<SaOrderOpRtnModel> listener) {
        post("cancelOrder", SaOrderOpRtnModel.class, listener, "orderCode", orderCode);
    }

    public void cancelRefund(String refundCode, ActionCallbackListener<Void> listener) {
        post("cancelRefund", Void.class, listener, "refundCode", refundCode);
    }

    /**
     * The order model goes as one argument named model, and the server's reply arrives as a
     * String.
     */
    public void commitOrder(CommitOrderModel model, ActionCallbackListener<String> listener) {
        post("commitOrder", String.class, listener, "model", model);
    }

    /**
     * The three pairs are positional: each name string must stay directly before its value, or
     * post would pair a name with the wrong value.
     */
    public void commitPreOrderRefund(int orderItemId, String buyerPhone, String remark, ActionCallbackListener<Void> listener) {
        post("commitPreOrderRefund", Void.class, listener, "orderItemId", orderItemId, "buyerPhone", buyerPhone, "remark", remark);
    }

    public void commitRefund(RefundCommitModel model, ActionCallbackListener<Void> listener) {
        post("commitRefund", Void.class, listener, "model", model);
    }

    public void confirmReceipt(String orderCode, ActionCallbackListener<SaOrderOpRtnModel> listener) {
        post("confirmReceipt", SaOrderOpRtnModel.class, listener, "orderCode", orderCode);
    }

    /**
     * This has the same request shape and result type as confirmReceipt, but it names a separate
     * server method.
     */
    public void confirmReceiptWithCloseRefund(String orderCode, ActionCallbackListener<SaOrderOpRtnModel> listener) {
        post("confirmReceiptWithCloseRefund", SaOrderOpRtnModel.class, listener, "orderCode", orderCode);
    }

    /**
     * An anonymous Gson TypeToken subclass keeps List<SpFreightConfigModel> at runtime so the
     * reply can be parsed as a typed list.
     */
    public void findFreightAllConfig(ActionCallbackListener<List<SpFreightConfigModel>> listener) {
        post("findFreightAllConfig", new TypeToken<List<SpFreightConfigModel>>() {
        }.getType(), listener);
    }

    public void findOrder4Create(int orderItemId, ActionCallbackListener<SaRefundOrderInfoModel> listener) {
        post("findOrder4Create", SaRefundOrderInfoModel.class, listener, "orderItemId", orderItemId);
    }

    public void findOrderDetail(String orderCode, ActionCallbackListener<SaOrderDetailModel> listener) {
        post("findOrderDetail", SaOrderDetailModel.class, listener, "orderCode", orderCode);
    }

    public void findRefund(int orderItemId, ActionCallbackListener<SaRefundDetailModel> listener) {
        post("findRefund", SaRefundDetailModel.class, listener, "orderItemId", orderItemId);
    }

    public void findRefund4Edit(String refundCode, ActionCallbackListener<SaRefundEditModel> listener) {
        post("findRefund4Edit", SaRefundEditModel.class, listener, "refundCode", refundCode);
    }

    /**
     * The order type and status enums are passed as they are, and their wire form depends on how
     * post serialises them.
     */
    public void findRtOrder(int page, OrderTypeEnum orderType, OrderStatusEnum status, ActionCallbackListener<SaOrderPageModel> listener) {
        post("findRtOrder", SaOrderPageModel.class, listener, "page", page, "orderType", orderType, "status", status);
    }

    /**
     * Extends findRtOrder with a time window and name filters. The dates are plain Strings and
     * their format is not checked here.
     */
    public void findRtOrderTwo(int page, OrderTypeEnum orderType, OrderStatusEnum status, String startTime, String endTime, String productName, String shopName, ActionCallbackListener<SaOrderPageModel> listener) {
        post("findRtOrderTwo", SaOrderPageModel.class, listener, "page", page, "orderType", orderType, "status", status, "startTime", startTime, "endTime", endTime, "productName", productName, "shopName", shopName);
    }

    /**
     * Filters by refund status instead of order status, yet returns the same SaOrderPageModel as
     * findRtOrder.
     */
    public void findRtRefundOrder(int page, OrderRefundStatusEnum status, ActionCallbackListener<SaOrderPageModel> listener) {
        post("findRtRefundOrder", SaOrderPageModel.class, listener, "page", page, "status", status);
    }

    /**
     * The counts come back as a list of KeyValuePairModel, so a TypeToken supplies the generic
     * list type.
     */
    public void findStatusCount(ActionCallbackListener<List<KeyValuePairModel>> listener) {
        post("findStatusCount", new TypeToken<List<KeyValuePairModel>>() {
        }.getType(), listener);
    }

    public void findWeightDiffRefund(int orderItemId, ActionCallbackListener<SaRefundWeightDiffDetailModel> listener) {
        post("findWeightDiffRefund", SaRefundWeightDiffDetailModel.class, listener, "orderItemId", orderItemId);
    }

    /**
     * Only the order item id is sent, and the reply is a single SaRefundPreOrderMoneyModel.
     */
    public void getRefundPreOrderMoney(int orderItemId, ActionCallbackListener<SaRefundPreOrderMoneyModel> listener) {
        post("getRefundPreOrderMoney", SaRefundPreOrderMoneyModel.class, listener, "orderItemId", orderItemId);
    }
}
