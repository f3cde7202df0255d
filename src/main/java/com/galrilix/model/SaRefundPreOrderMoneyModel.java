/*
 * Holds an rtReason flag, two reparation amounts and a refund amount with no setters; each is
 * returned as stored, and reads 0.0 or false when unset.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaRefundPreOrderMoneyModel implements Serializable {
    private boolean rtReason;
    private double rtReparation;
    private double wsReparation;
    private double refundMoney;

    public boolean isRtReason() {
        return rtReason;
    }

    public double getRtReparation() {
        return rtReparation;
    }

    public double getWsReparation() {
        return wsReparation;
    }

    public double getRefundMoney() {
        return refundMoney;
    }
}
