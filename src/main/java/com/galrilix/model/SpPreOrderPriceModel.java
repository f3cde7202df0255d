/*
 * One price tier: an int minValue and maxValue with a double price, all read-only;
 * SpPreOrderDetailRtModel keeps a list of these.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SpPreOrderPriceModel implements Serializable {
    private int minValue;
    private int maxValue;
    private double price;

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public double getPrice() {
        return price;
    }
}
