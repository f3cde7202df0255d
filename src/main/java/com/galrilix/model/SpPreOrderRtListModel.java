/*
 * Read-only list row, slimmer than SpPreOrderDetailRtModel: it has one imgUrl instead of a list
 * and no contact or address text, and it adds market figures, two prices and a sample flag.
 * SpPreOrderRtPageModel holds these in its models list.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SpPreOrderRtListModel implements Serializable {
    private int id;
    private String title;
    private String imgUrl;
    private String endTime;
    private PackageTypeEnum packageType;
    private double packageWeight;
    private int canPreOrderCount;
    private int preOrderCount;
    /**
     * marketSaleCount is a String, unlike the numeric marketPrice beside it; nothing here converts
     * it.
     */
    private String marketSaleCount;
    private double marketPrice;
    /**
     * price1 and price2 are independent doubles; no order between them is kept here.
     */
    private double price1;
    private double price2;
    private boolean sample;
    private double depsitPercent;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getEndTime() {
        return endTime;
    }

    public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public double getPackageWeight() {
        return packageWeight;
    }

    public int getCanPreOrderCount() {
        return canPreOrderCount;
    }

    public int getPreOrderCount() {
        return preOrderCount;
    }

    public String getMarketSaleCount() {
        return marketSaleCount;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public double getPrice1() {
        return price1;
    }

    public double getPrice2() {
        return price2;
    }

    public boolean isSample() {
        return sample;
    }

    public double getDepsitPercent() {
        return depsitPercent;
    }
}
