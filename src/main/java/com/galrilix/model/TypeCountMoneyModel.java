/*
 * Read-only row that pairs an id and a type String with a double money total and an int
 * packageCount.
 */
package com.galrilix.model;

import java.io.Serializable;

public class TypeCountMoneyModel implements Serializable {
    private int id;
    private String type;
    private double money;
    private int packageCount;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public double getMoney() {
        return money;
    }

    public int getPackageCount() {
        return packageCount;
    }
}
