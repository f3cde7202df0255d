/*
 * Groups one shop's cart data: shop identity and flags, its item rows, offered coupons and the
 * chosen coupon, a buyer note, totals and a shipping method. Most fields have setters. totalCount
 * and shippingMethod can be set but not read back through a method, and shopSettled can only be
 * read.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

/** One shop's part of the cart. */
public class SaShopCartListModel implements Serializable {
    private int shopId;
    private String shopName;
    private boolean shopIsHzBankPay;
    private boolean shopSettled;
    private boolean checked;
    /**
     * The setters for items and couponList store the caller's list by reference, so later changes
     * to those lists show here.
     */
    private List<SaShopCartItemModel> items;
    private List<SaCouponModel> couponList;
    /**
     * shopCoupon is a separate reference and is not checked to be one of couponList's entries.
     */
    private SaCouponModel shopCoupon;
    private String buyerBak;
    /**
     * totalCount and totalPrice are stored as given, and nothing here sums them from items. They
     * keep their last values until a caller sets them again after the items change.
     */
    private int totalCount;
    private double totalPrice;
    private OrderReceiptTypeEnum shippingMethod;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public boolean isShopIsHzBankPay() {
        return shopIsHzBankPay;
    }

    public void setShopIsHzBankPay(boolean shopIsHzBankPay) {
        this.shopIsHzBankPay = shopIsHzBankPay;
    }

    public boolean isShopSettled() {
        return shopSettled;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<SaShopCartItemModel> getItems() {
        return items;
    }

    public void setItems(List<SaShopCartItemModel> items) {
        this.items = items;
    }

    public List<SaCouponModel> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<SaCouponModel> couponList) {
        this.couponList = couponList;
    }

    public SaCouponModel getShopCoupon() {
        return shopCoupon;
    }

    public void setShopCoupon(SaCouponModel shopCoupon) {
        this.shopCoupon = shopCoupon;
    }

    public String getBuyerBak() {
        return buyerBak;
    }

    public void setBuyerBak(String buyerBak) {
        this.buyerBak = buyerBak;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setShippingMethod(OrderReceiptTypeEnum shippingMethod) {
        this.shippingMethod = shippingMethod;
    }
}
