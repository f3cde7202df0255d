/*
 * Describes one product row in a cart, held in SaShopCartListModel's items list: ids, title,
 * image, package data, price, freight inputs, stock, enum package and sale types, and several
 * flags. Only count, checked and editing have setters. editing can be set but not read back
 * through any method.
 */
package com.galrilix.model;

import java.io.Serializable;

/** One product row of a shop's cart. */
public class SaShopCartItemModel implements Serializable {
    private int id;
    private int shopProductId;
    private String title;
    private String imgUrl;
    private String packageName;
    private int count;
    private double price;
    private double firstFreight;
    private double addPerFreight;
    private double packageWeight;
    private PackageTypeEnum packageType;
    private ProductSaleTypeEnum saleType;
    /**
     * stockCount is only read; setCount does not compare against it, so any int is stored,
     * including 0, a negative value or one above stock.
     */
    private int stockCount;
    private boolean inner;
    private boolean special;
    private boolean specialAuth;
    private boolean onSale;
    private boolean shopSettled;
    private String specialStatusDesc;
    /**
     * checked belongs to this row alone; the shop's own checked flag in SaShopCartListModel is
     * separate and does not change with it.
     */
    private boolean checked;
    private boolean editing;

    public int getId() {
        return id;
    }

    public int getShopProductId() {
        return shopProductId;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getPrice() {
        return price;
    }

    public double getFirstFreight() {
        return firstFreight;
    }

    public double getAddPerFreight() {
        return addPerFreight;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }

    public int getStockCount() {
        return stockCount;
    }

    /**
     * getInner and getSpecial use the get prefix for booleans, unlike isOnSale or isShopSettled.
     */
    public boolean getInner() {
        return inner;
    }

    public boolean getSpecial() {
        return special;
    }

    public boolean isSpecialAuth() {
        return specialAuth;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public boolean isShopSettled() {
        return shopSettled;
    }

    public String getSpecialStatusDesc() {
        return specialStatusDesc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
