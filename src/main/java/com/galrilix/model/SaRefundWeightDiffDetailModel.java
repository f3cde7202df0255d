/*
 * Ties one SaOrderListItemModel line to a refund code, time and bak note, a diffMoney amount,
 * three weight values and an enum sale type, all with no setters. Unset values read as null or
 * 0.0.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaRefundWeightDiffDetailModel implements Serializable {
    private SaOrderListItemModel orderItem;
    private String refundCode;
    private String refundTime;
    private String refundBak;
    private double diffMoney;
    /**
     * diffWeight is stored on its own; this class does not compute it from yingFaWeight and
     * shiFaWeight.
     */
    private double yingFaWeight;
    private double shiFaWeight;
    private double diffWeight;
    private ProductSaleTypeEnum saleType;

    public SaOrderListItemModel getOrderItem() {
        return orderItem;
    }

    public String getRefundCode() {
        return refundCode;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getRefundBak() {
        return refundBak;
    }

    public double getDiffMoney() {
        return diffMoney;
    }

    public double getYingFaWeight() {
        return yingFaWeight;
    }

    public double getShiFaWeight() {
        return shiFaWeight;
    }

    public double getDiffWeight() {
        return diffWeight;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }
}
