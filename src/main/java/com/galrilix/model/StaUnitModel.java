/*
 * Pairs a String name with a float amout; StaCommonModel holds a list of these.
 */
package com.galrilix.model;

import java.io.Serializable;

/** One bar of a chart. */
public class StaUnitModel implements Serializable {
    private String name;
    private float amout;

    public String getName() {
        return name;
    }

    public float getAmout() {
        return amout;
    }
}
