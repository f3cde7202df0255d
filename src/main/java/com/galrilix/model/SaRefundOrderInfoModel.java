/*
 * Holds an order summary with no setters: product title, order code and time, and doubles for
 * product money, weight difference, two discounts, order total and preOrderMoney.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaRefundOrderInfoModel implements Serializable {
    private String productTitle;
    private String orderCode;
    private String orderTime;
    /**
     * No amount is derived from the others here; for example, orderTotalMoney is returned as
     * stored, not as productMoney minus the discounts.
     */
    private double productMoney;
    private double weightDiffMoney;
    private double disCountMoney;
    private double disCountMoneyShop;
    private double orderTotalMoney;
    private double preOrderMoney;

    public String getProductTitle() {
        return productTitle;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public double getProductMoney() {
        return productMoney;
    }

    public double getWeightDiffMoney() {
        return weightDiffMoney;
    }

    public double getDisCountMoney() {
        return disCountMoney;
    }

    public double getDisCountMoneyShop() {
        return disCountMoneyShop;
    }

    public double getOrderTotalMoney() {
        return orderTotalMoney;
    }

    public double getPreOrderMoney() {
        return preOrderMoney;
    }
}
