/*
 * Read-only freight row of int min, int max and double freight; nothing here assigns them, so
 * unfilled values read 0.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SpFreightConfigModel implements Serializable {
    private int min;
    private int max;
    private double freight;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public double getFreight() {
        return freight;
    }
}
