/*
 * Holds a shop name, a float rate, the shopIsHzBankPay flag, an int mode and a list of
 * SpShopProductListModel products, all with no setters.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpF2FProductModel implements Serializable {
    private String shopName;
    /**
     * floatRate is a float, unlike the double amounts elsewhere, so it keeps only about 7
     * significant digits.
     */
    private float floatRate;
    private boolean shopIsHzBankPay;
    private int f2FDisMode;
    private List<SpShopProductListModel> allProducts;

    public String getShopName() {
        return shopName;
    }

    public float getFloatRate() {
        return floatRate;
    }

    public boolean isShopIsHzBankPay() {
        return shopIsHzBankPay;
    }

    public int getF2FDisMode() {
        return f2FDisMode;
    }

    public List<SpShopProductListModel> getAllProducts() {
        return allProducts;
    }
}
