/*
 * One product row in a product list, a lighter form of PmProductDetailModel. It has a single
 * imgUrl instead of mainImgUrl and imgUrls, and specialStatusDesc as text instead of an int
 * status. It also adds price7, sale7 and settled, which the detail model lacks. All fields are
 * read through getters only, with no setters.
 */
package com.galrilix.model;

import java.io.Serializable;

public class PmProductListModel implements Serializable {
    private int shopProductId;
    private int shopId;
    private String title;
    private String imgUrl;
    private String originPlace;
    private String shopName;
    private String packageName;
    private double price;
    private double price_Kg;
    /**
     * price7 is a double next to price and price_Kg, while sale7 is a String, so only price7 can
     * be compared numerically without parsing.
     */
    private double price7;
    private double packageWeight;
    private String salePackageCount;
    private String sale7;
    private int defectiveRate;
    private String specialStatusDesc;
    /**
     * Enum fields that were never set are null, so check packageType and saleType before reading
     * their values.
     */
    private PackageTypeEnum packageType;
    private ProductSaleTypeEnum saleType;
    /**
     * Every boolean flag here uses a get-prefixed accessor, such as getSpecial, unlike isSpecial
     * in the detail model.
     */
    private boolean inner;
    private boolean onSale;
    private boolean settled;
    private boolean special;
    private boolean specialAuth;

    public int getShopProductId() {
        return shopProductId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getOriginPlace() {
        return originPlace;
    }

    public String getShopName() {
        return shopName;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice_Kg() {
        return price_Kg;
    }

    public double getPrice7() {
        return price7;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public String getSalePackageCount() {
        return salePackageCount;
    }

    public String getSale7() {
        return sale7;
    }

    public int getDefectiveRate() {
        return defectiveRate;
    }

    public String getSpecialStatusDesc() {
        return specialStatusDesc;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }

    public boolean getInner() {
        return inner;
    }

    public boolean getOnSale() {
        return onSale;
    }

    public boolean getSettled() {
        return settled;
    }

    public boolean getSpecial() {
        return special;
    }

    public boolean getSpecialAuth() {
        return specialAuth;
    }
}
