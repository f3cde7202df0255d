/*
 * Freight calculation result made of three doubles: payFreight, peroidTotalFreight and
 * freeFreightOrderMoney. Only payFreight has a setter, so it is the one value that can be adjusted
 * after the result arrives.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaFreightCalModel implements Serializable {
    private double payFreight;
    private double peroidTotalFreight;
    private double freeFreightOrderMoney;

    public double getPayFreight() {
        return payFreight;
    }

    public void setPayFreight(double payFreight) {
        this.payFreight = payFreight;
    }

    public double getPeroidTotalFreight() {
        return peroidTotalFreight;
    }

    public double getFreeFreightOrderMoney() {
        return freeFreightOrderMoney;
    }
}
