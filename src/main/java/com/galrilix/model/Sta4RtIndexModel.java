/*
 * Read-only summary figures: money and refund totals, daily averages, a package total, and shop
 * and type counts with their name lists. Each value is stored as given, and nothing here derives
 * the averages from the totals.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class Sta4RtIndexModel implements Serializable {
    private double totalMoney;
    private double totalRefundMoney;
    private double avgDayMoney;
    private int totalPackageCount;
    private double avgDayPackageCount;
    /**
     * shopCount and typeCount are kept apart from shopNames and typeNames, so a count can differ
     * from the size of its list.
     */
    private int shopCount;
    private int typeCount;
    private List<String> shopNames;
    private List<String> typeNames;

    public double getTotalMoney() {
        return totalMoney;
    }

    public double getTotalRefundMoney() {
        return totalRefundMoney;
    }

    public double getAvgDayMoney() {
        return avgDayMoney;
    }

    public int getTotalPackageCount() {
        return totalPackageCount;
    }

    public double getAvgDayPackageCount() {
        return avgDayPackageCount;
    }

    public int getShopCount() {
        return shopCount;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public List<String> getShopNames() {
        return shopNames;
    }

    public List<String> getTypeNames() {
        return typeNames;
    }
}
