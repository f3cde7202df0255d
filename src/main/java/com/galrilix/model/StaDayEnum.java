/*
 * Two day spans whose getValue gives 1 or 7, not their ordinals 0 and 1.
 */
package com.galrilix.model;

public enum StaDayEnum {
    昨天(1), 七天(7);

    private final int value;

    StaDayEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
