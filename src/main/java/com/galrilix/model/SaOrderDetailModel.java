/*
 * Holds the full detail of one order: receiver, shop, payment and delivery strings, amounts as
 * doubles, counts, an enum-typed status, receipt type and order type, and the order lines. The
 * lines are SaOrderListItemModel, the same line type that SaOrderListModel and SaRefundDetailModel
 * use. Only buyerBak has a setter; every other field can only be read, so unset ones read as null,
 * 0, 0.0 or false.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaOrderDetailModel implements Serializable {
    private String code;
    private String buyerBak;
    private String statusDesc;
    private String receiptUser;
    private String receiptPhone;
    private String receiptAddress;
    private String shopName;
    private String shopImgUrl;
    private String shopLinkPhone;
    private String payFlowNo;
    private String orderTime;
    private String payTime;
    private String deliverUserName;
    private String deliverPhone;
    private String deliverNumber;
    private String deliverChannel;
    /**
     * Each amount is a separate double; nothing here derives totalMoney or shiFuMoney from the
     * others, and sums of doubles carry binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double productMoney;
    private double totalMoney;
    private double freight;
    private double disCountMoney;
    private double shiFuMoney;
    private int receiptId;
    private int totalCount;
    /**
     * supportOp is a raw int, returned as stored; this class gives its values no meaning.
     */
    private int supportOp;
    private OrderStatusEnum status;
    private OrderReceiptTypeEnum receiptType;
    private OrderTypeEnum orderType;
    private List<SaOrderListItemModel> items;
    private boolean shopIsHzBankPay;

    public String getCode() {
        return code;
    }

    public String getBuyerBak() {
        return buyerBak;
    }

    /**
     * The only setter in the class, so buyerBak is the one field a caller can change after the
     * object is built.
     */
    public void setBuyerBak(String buyerBak) {
        this.buyerBak = buyerBak;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getReceiptUser() {
        return receiptUser;
    }

    public String getReceiptPhone() {
        return receiptPhone;
    }

    public String getReceiptAddress() {
        return receiptAddress;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopImgUrl() {
        return shopImgUrl;
    }

    public String getShopLinkPhone() {
        return shopLinkPhone;
    }

    public String getPayFlowNo() {
        return payFlowNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getDeliverUserName() {
        return deliverUserName;
    }

    public String getDeliverPhone() {
        return deliverPhone;
    }

    public String getDeliverNumber() {
        return deliverNumber;
    }

    public String getDeliverChannel() {
        return deliverChannel;
    }

    public double getProductMoney() {
        return productMoney;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public double getFreight() {
        return freight;
    }

    public double getDisCountMoney() {
        return disCountMoney;
    }

    public double getShiFuMoney() {
        return shiFuMoney;
    }

    public int getReceiptId() {
        return receiptId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSupportOp() {
        return supportOp;
    }

    public OrderStatusEnum getStatus() {
        return status;
    }

    public OrderReceiptTypeEnum getReceiptType() {
        return receiptType;
    }

    public OrderTypeEnum getOrderType() {
        return orderType;
    }

    public List<SaOrderListItemModel> getItems() {
        return items;
    }

    /**
     * SaOrderListModel and SaShopCartListModel expose the same flag under the same getter name.
     */
    public boolean isShopIsHzBankPay() {
        return shopIsHzBankPay;
    }
}
