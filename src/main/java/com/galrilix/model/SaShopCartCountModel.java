/*
 * Holds an item count and an amount with no setters, reading 0 and 0.0 when unset.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaShopCartCountModel implements Serializable {
    private int totalCount;
    private double totalMoney;

    public int getTotalCount() {
        return totalCount;
    }

    public double getTotalMoney() {
        return totalMoney;
    }
}
