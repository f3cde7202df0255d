/*
 * Request body for committing an order: the receipt type and receipt id, the list of
 * CommitOrderItemModel lines, and order-level product and freight coupon ids. Like its items, it
 * has only setters, so it is built step by step before it is sent.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class CommitOrderModel implements Serializable {
    private OrderReceiptTypeEnum receiptType;
    private int receiptId;
    private List<CommitOrderItemModel> items;
    private int productCouponId;
    private int freightCouponId;

    public void setReceiptType(OrderReceiptTypeEnum receiptType) {
        this.receiptType = receiptType;
    }

    public void setReceiptId(int receiptId) {
        this.receiptId = receiptId;
    }

    public void setItems(List<CommitOrderItemModel> items) {
        this.items = items;
    }

    public void setProductCouponId(int productCouponId) {
        this.productCouponId = productCouponId;
    }

    public void setFreightCouponId(int freightCouponId) {
        this.freightCouponId = freightCouponId;
    }
}
