/*
 * Represents one order row: code, shop, status text, allowed operations, totals and order lines.
 * Most fields can only be read; checked and shopSettled have setters. parse copies statusDesc,
 * supportOp and items from an SaOrderOpRtnModel, so a row can be updated in place after an
 * operation.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

/** One order row of the order lists. */
public class SaOrderListModel implements Serializable {
    private String code;
    private int shopId;
    private String shopName;
    private String shopRegion;
    private String statusDesc;
    private String orderTime;
    private OrderTypeEnum orderType;
    private int supportOp;
    private int totalCount;
    private double totalMoney;
    private double freight;
    private double preOrderMoney;
    private int receiptId;
    private boolean inner;
    private boolean shopIsHzBankPay;
    /**
     * The row's checked flag is independent of each item's checked flag, and nothing here keeps
     * them in step.
     */
    private boolean checked;
    private boolean shopSettled;
    private List<SaOrderListItemModel> items;

    public String getCode() {
        return code;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopRegion() {
        return shopRegion;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public OrderTypeEnum getOrderType() {
        return orderType;
    }

    public int getSupportOp() {
        return supportOp;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public double getFreight() {
        return freight;
    }

    public double getPreOrderMoney() {
        return preOrderMoney;
    }

    public int getReceiptId() {
        return receiptId;
    }

    public boolean isInner() {
        return inner;
    }

    public boolean isShopIsHzBankPay() {
        return shopIsHzBankPay;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShopSettled() {
        return shopSettled;
    }

    public void setShopSettled(boolean shopSettled) {
        this.shopSettled = shopSettled;
    }

    public List<SaOrderListItemModel> getItems() {
        return items;
    }

    /** Copies the state an order operation returned onto this row. */
    public void parse(SaOrderOpRtnModel model) {
        // statusDesc and supportOp are copied even when the source holds null or 0, so they always
        // take the new values. A null model throws NullPointerException here.
        statusDesc = model.getStatusDesc();
        supportOp = model.getSupportOp();
        // items is replaced only when the new list is non-null. For example, a result with items
        // null keeps the old lines, while statusDesc and supportOp still change. The new list is
        // the same instance the source model holds, not a copy.
        if (model.getItems() != null) {
            items = model.getItems();
        }
    }
}
