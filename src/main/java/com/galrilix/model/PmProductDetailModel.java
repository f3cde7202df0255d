/*
 * Full details of one shop product: identity and shop data, description HTML and image list,
 * pricing, package and freight figures, stock and sales counts, enum types and several flags.
 * Apart from collected, every field is read-only here, so the model is filled as a whole and only
 * the collected flag changes afterwards.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PmProductDetailModel implements Serializable {
    private int shopProductId;
    private int refShopProductId;
    private int shopId;
    private String title;
    private String mainImgUrl;
    private String shopImgUrl;
    private String shopName;
    private String originPlace;
    private String typeGradeName;
    private String shopLinkPhone;
    private String descriptionHtml;
    private String packageName;
    /**
     * imgUrls starts as an empty list on construction, so a fresh instance yields an empty list
     * instead of null.
     */
    private List<String> imgUrls = new ArrayList<>();
    private double price;
    private double price_Kg;
    private double packageWeight;
    /**
     * firstFreight and addPerFreight are plain doubles, and this class does no freight arithmetic
     * with them.
     */
    private double firstFreight;
    private double addPerFreight;
    /**
     * salePackageCount is a String, while stockCount and the other counts are ints, so it must be
     * parsed before it can be used in arithmetic.
     */
    private String salePackageCount;
    private int stockCount;
    private int defectiveRate;
    private int specialStatus;
    private int onSaleProductCount;
    private int collectUserCount;
    /**
     * packageType and saleType use PackageTypeEnum and ProductSaleTypeEnum, and they stay null
     * when unset.
     */
    private PackageTypeEnum packageType;
    private ProductSaleTypeEnum saleType;
    private boolean collected;
    private boolean inner;
    private boolean onSale;
    private boolean special;
    private boolean specialAuth;
    private boolean shopBond;

    public int getShopProductId() {
        return shopProductId;
    }

    public int getRefShopProductId() {
        return refShopProductId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getTitle() {
        return title;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getShopImgUrl() {
        return shopImgUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public String getOriginPlace() {
        return originPlace;
    }

    public String getTypeGradeName() {
        return typeGradeName;
    }

    public String getShopLinkPhone() {
        return shopLinkPhone;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice_Kg() {
        return price_Kg;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public double getFirstFreight() {
        return firstFreight;
    }

    public double getAddPerFreight() {
        return addPerFreight;
    }

    public String getSalePackageCount() {
        return salePackageCount;
    }

    public int getStockCount() {
        return stockCount;
    }

    public int getDefectiveRate() {
        return defectiveRate;
    }

    public int getSpecialStatus() {
        return specialStatus;
    }

    public int getOnSaleProductCount() {
        return onSaleProductCount;
    }

    public int getCollectUserCount() {
        return collectUserCount;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public ProductSaleTypeEnum getSaleType() {
        return saleType;
    }

    public boolean getCollected() {
        return collected;
    }

    /**
     * This is the only setter in the class, so collected is the one field that changes after the
     * model is filled.
     */
    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean getInner() {
        return inner;
    }

    public boolean getOnSale() {
        return onSale;
    }

    /**
     * getIsSpecial and isSpecial both return the same special field, so either accessor gives the
     * same answer.
     */
    public boolean getIsSpecial() {
        return special;
    }

    public boolean isSpecial() {
        return special;
    }

    public boolean isSpecialAuth() {
        return specialAuth;
    }

    public boolean isShopBond() {
        return shopBond;
    }
}
