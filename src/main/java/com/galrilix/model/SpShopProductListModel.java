/*
 * Holds one product of a shop, mixing values that have only getters with a few that have setters.
 * Catalogue values such as id, title, price, stock and sale type are read-only here. typeName,
 * shopCartCount and the fields named in the class comment can be changed after loading, so one
 * instance is edited in place and read back. Instances sit in the projectItems lists of
 * SpShopProductTypeWithItemModel.
 */
package com.galrilix.model;

import java.io.Serializable;

/** A shop's product; count, money, unitPice, needCheck, priceNormal, sectionId are screen state. */
public class SpShopProductListModel implements Serializable {
    private int id;
    private String title;
    private String imgUrl;
    private String originPlace;
    private String packageName;
    private String typeName;
    /**
     * price and packageWeight are boxed Doubles and may be null; unboxing a null one into a double
     * throws NullPointerException.
     */
    private Double price;
    private Double packageWeight;
    /**
     * price_Kg and salePackageCount are text, not numbers, and nothing here parses them.
     */
    private String price_Kg;
    private String salePackageCount;
    /**
     * shopCartCount and stockCount are separate ints; nothing here keeps the cart count within the
     * stock.
     */
    private int shopCartCount;
    private int stockCount;
    private int sectionId;
    private boolean specialAuth;
    private boolean special;
    private String specialStatusDesc;
    private ProductSaleTypeEnum saleType;
    private PackageTypeEnum packageType;
    /**
     * count, money and unitPice are Strings, so any sum or product on them needs parsing first,
     * and none of that happens here.
     */
    private String count;
    private String money;
    private String unitPice;
    private boolean needCheck;
    private boolean priceNormal;

    public int getId() {
        return id;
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

    public String getPackageName() {
        return packageName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * typeName is the only catalogue text field with a setter, so it can be overwritten after
     * loading.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Double getPrice() {
        return price;
    }

    public Double getPackageWeight() {
        return packageWeight;
    }

    public String getPrice_Kg() {
        return price_Kg;
    }

    public String getSalePackageCount() {
        return salePackageCount;
    }

    public int getShopCartCount() {
        return shopCartCount;
    }

    public void setShopCartCount(int shopCartCount) {
        this.shopCartCount = shopCartCount;
    }

    public int getStockCount() {
        return stockCount;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public boolean getSpecialAuth() {
        return specialAuth;
    }

    public boolean isSpecial() {
        return special;
    }

    public String getSpecialStatusDesc() {
        return specialStatusDesc;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUnitPice() {
        return unitPice;
    }

    public void setUnitPice(String unitPice) {
        this.unitPice = unitPice;
    }

    public boolean isNeedCheck() {
        return needCheck;
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public boolean isPriceNormal() {
        return priceNormal;
    }

    public void setPriceNormal(boolean priceNormal) {
        this.priceNormal = priceNormal;
    }
}
