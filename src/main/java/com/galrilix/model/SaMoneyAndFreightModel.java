/*
 * Holds a freight amount, an order amount and an item count with no setters, so unset values read
 * as 0.0 or 0.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaMoneyAndFreightModel implements Serializable {
    private double freight;
    private double orderMoney;
    private int totalCount;

    public double getFreight() {
        return freight;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
