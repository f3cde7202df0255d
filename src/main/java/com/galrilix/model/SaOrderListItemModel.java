/*
 * Describes one order line: title and image, package details, freight inputs, enum package and
 * sale types, flags and amounts. SaOrderListModel, SaOrderDetailModel, SaRefundDetailModel and
 * SaRefundWeightDiffDetailModel all hold it. Only checked and shopSettled have setters, so they
 * are the two fields that can change after the object is built.
 */
package com.galrilix.model;

import java.io.Serializable;

/** One line of an order. */
public class SaOrderListItemModel implements Serializable {
    private int itemId;
    private String title;
    private String imgUrl;
    /**
     * firstFreight and addPerFreight are stored side by side; this class computes no freight from
     * them or from count.
     */
    private double firstFreight;
    private double addPerFreight;
    private int count;
    private String packageName;
    private double packageWeight;
    private double packagePrice;
    private double shifuPackagePrice;
    private PackageTypeEnum packageType;
    private ProductSaleTypeEnum saleType;
    private int shopProductId;
    /**
     * special has two getters, getSpecial and isSpecial, and both return this same field.
     */
    private boolean special;
    private String statusDesc;
    private double weightDiffMoney;
    private boolean canRefund;
    private boolean inner;
    /**
     * money and refundMoney are independent doubles; nothing here checks that refundMoney stays
     * within money.
     */
    private double money;
    private double refundMoney;
    private boolean checked;
    private boolean shopSettled;

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public double getFirstFreight() {
        return firstFreight;
    }

    public double getAddPerFreight() {
        return addPerFreight;
    }

    public int getCount() {
        return count;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public double getPackagePrice() {
        return packagePrice;
    }

    public double getShifuPackagePrice() {
        return shifuPackagePrice;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }

    public int getShopProductId() {
        return shopProductId;
    }

    public boolean getSpecial() {
        return special;
    }

    public boolean isSpecial() {
        return special;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public double getWeightDiffMoney() {
        return weightDiffMoney;
    }

    public boolean isCanRefund() {
        return canRefund;
    }

    public boolean isInner() {
        return inner;
    }

    public double getMoney() {
        return money;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only this line; the owning SaOrderListModel has its own checked field, which is not
     * updated.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShopSettled() {
        return shopSettled;
    }

    public void setShopSettled(boolean shopSettled) {
        this.shopSettled = shopSettled;
    }
}
