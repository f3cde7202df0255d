/*
 * Four read-only doubles, price and saleCount each under the suffixes 1 and 7, unlike the 1, 3 and
 * All suffixes of the row models.
 */
package com.galrilix.model;

import java.io.Serializable;

public class StaSingleProductModel implements Serializable {
    private double price1;
    private double price7;
    private double saleCount1;
    private double saleCount7;

    public double getPrice1() {
        return price1;
    }

    public double getPrice7() {
        return price7;
    }

    public double getSaleCount1() {
        return saleCount1;
    }

    public double getSaleCount7() {
        return saleCount7;
    }
}
