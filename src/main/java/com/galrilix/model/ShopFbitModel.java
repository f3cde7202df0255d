/*
 * Holds a shop id, name and fBit amount; id and name have setters, while fBit can only be read and
 * stays 0.0 when unset.
 */
package com.galrilix.model;

import java.io.Serializable;

/** A shop's fruit-coin balance; shopId -1 is the synthetic "全部" row. */
public class ShopFbitModel implements Serializable {
    private int shopId;
    private String shopName;
    private double fBit;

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

    /**
     * The getter capitalises the field's first letter, giving getFBit.
     */
    public double getFBit() {
        return fBit;
    }
}
