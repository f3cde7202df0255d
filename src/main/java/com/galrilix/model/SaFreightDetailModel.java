/*
 * Detail of one freight record: the amounts paid, refunded and discounted as doubles, the full
 * receipt address, and the SaOrderListModel orders it covers, all read-only.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaFreightDetailModel implements Serializable {
    private double payMoney;
    private double refundMoney;
    private double discountFreight;
    private String receiptFullAddress;
    /**
     * Starts as an empty list on construction, so getOrders on a new instance returns an empty
     * list, not null.
     */
    private List<SaOrderListModel> orders = new ArrayList<>();

    public double getPayMoney() {
        return payMoney;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public double getDiscountFreight() {
        return discountFreight;
    }

    public String getReceiptFullAddress() {
        return receiptFullAddress;
    }

    public List<SaOrderListModel> getOrders() {
        return orders;
    }
}
