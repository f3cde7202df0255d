/*
 * A list of Sta4RtByDayListModel day rows with overall totals beside it. The totals are stored
 * values and nothing here sums the rows, so they need not match the list.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class Sta4RtByDayPageModel implements Serializable {
    private List<Sta4RtByDayListModel> lists;
    private double totalMoney;
    private double totalRefundMoney;
    private int totalPackageCount;

    public List<Sta4RtByDayListModel> getLists() {
        return lists;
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
