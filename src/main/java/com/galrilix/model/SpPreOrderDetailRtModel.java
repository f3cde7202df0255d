/*
 * Carries one item's full detail as read-only values: id and title, a list of SpPreOrderPriceModel
 * tiers, package type and weight, two counts, place, time and contact strings, a list of image
 * URLs and depsitPercent. No setter or constructor here assigns any field, so every value comes
 * from outside and unfilled ones keep their defaults of 0 or null.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpPreOrderDetailRtModel implements Serializable {
    private int id;
    private String title;
    /**
     * getPrices returns this same list object, not a copy, so a caller that edits it changes this
     * model; it is null until assigned.
     */
    private List<SpPreOrderPriceModel> prices;
    private PackageTypeEnum packageType;
    private double packageWeight;
    private int preOrderCount;
    private int canPreOrderCount;
    private String originPlace;
    private String sampleAddress;
    /**
     * endTime and arriveTime stay Strings; nothing here parses them or checks their format.
     */
    private String endTime;
    private String arriveTime;
    private String linkMan;
    private String linkPhone;
    private String receiptAddress;
    private String description;
    private String smallTypeCode;
    private List<String> imgUrls;
    private double depsitPercent;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<SpPreOrderPriceModel> getPrices() {
        return prices;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public int getPreOrderCount() {
        return preOrderCount;
    }

    public int getCanPreOrderCount() {
        return canPreOrderCount;
    }

    public String getOriginPlace() {
        return originPlace;
    }

    public String getSampleAddress() {
        return sampleAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getArriveTime() {
        return arriveTime;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public String getReceiptAddress() {
        return receiptAddress;
    }

    public String getDescription() {
        return description;
    }

    public String getSmallTypeCode() {
        return smallTypeCode;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public double getDepsitPercent() {
        return depsitPercent;
    }
}
