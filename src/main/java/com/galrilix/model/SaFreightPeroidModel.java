/*
 * Holds one freight period with no setters: amounts paid, refunded and discounted, a start and end
 * time, a package count and a refund status string. SaFreightPageModel carries a list of these.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaFreightPeroidModel implements Serializable {
    private int id;
    private double payMoney;
    private double refundMoney;
    private double disCountFreight;
    /**
     * Both times are plain strings, and nothing here parses, compares or orders them.
     */
    private String startTime;
    private String endTime;
    private int packageCount;
    private String refundStatus;

    public int getId() {
        return id;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public double getDisCountFreight() {
        return disCountFreight;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public String getRefundStatus() {
        return refundStatus;
    }
}
