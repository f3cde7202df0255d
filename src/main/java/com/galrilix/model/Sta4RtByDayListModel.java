/*
 * One day's row: staDay as text, double totals of money and refund money, and an int package
 * count, all read-only; Sta4RtByDayPageModel lists these.
 */
package com.galrilix.model;

import java.io.Serializable;

public class Sta4RtByDayListModel implements Serializable {
    private String staDay;
    private double totalMoney;
    private double totalRefundMoney;
    private int totalPackageCount;

    public String getStaDay() {
        return staDay;
    }

    public double getTotalMoney() {
        return totalMoney;
    }

    public double getTotalRefundMoney() {
        return totalRefundMoney;
    }

    public int getTotalPackageCount() {
        return totalPackageCount;
    }
}
