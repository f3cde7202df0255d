/*
 * Describes one line of an order being committed: an item id and quantity, its receipt and order
 * type, a buyerBak string and a per-item product coupon id. The class has setters only, so it is
 * filled in field by field and placed in CommitOrderModel.items.
 */
package com.galrilix.model;

import java.io.Serializable;

public class CommitOrderItemModel implements Serializable {
    private int id;
    private int count;
    private OrderReceiptTypeEnum receiptType;
    private OrderTypeEnum orderType;
    private String buyerBak;
    private int productCouponId;

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReceiptType(OrderReceiptTypeEnum receiptType) {
        this.receiptType = receiptType;
    }

    public void setOrderType(OrderTypeEnum orderType) {
        this.orderType = orderType;
    }

    public void setBuyerBak(String buyerBak) {
        this.buyerBak = buyerBak;
    }

    public void setProductCouponId(int productCouponId) {
        this.productCouponId = productCouponId;
    }
}
