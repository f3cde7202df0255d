/*
 * One coupon entry: id, owning shop with its name and image, CouponTypeEnum type, valid term text,
 * count, money and minMoney. It also has a selected flag, the only field with a setter.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaCouponModel implements Serializable {
    private int id;
    private int shopId;
    private CouponTypeEnum type;
    private String shopName;
    private String shopImgUrl;
    private String validTerm;
    private int couponCount;
    /**
     * money is a boxed Integer initialised to 0, so it is not null on a newly constructed
     * instance.
     */
    private Integer money = 0;
    private int minMoney;
    private boolean selected;

    /**
     * Returns a new instance with every field at its default, which means money is 0 and selected
     * is false.
     */
    public static SaCouponModel createEmpty() {
        return new SaCouponModel();
    }

    public int getId() {
        return id;
    }

    public int getShopId() {
        return shopId;
    }

    public CouponTypeEnum getType() {
        return type;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopImgUrl() {
        return shopImgUrl;
    }

    public String getValidTerm() {
        return validTerm;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public Integer getMoney() {
        return money;
    }

    public int getMinMoney() {
        return minMoney;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
