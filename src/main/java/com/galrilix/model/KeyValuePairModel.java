/*
 * Read-only pair of an int key and an int value, exposed through two getters.
 */
package com.galrilix.model;

import java.io.Serializable;

public class KeyValuePairModel implements Serializable {
    private int key;
    private int value;

    public int getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
