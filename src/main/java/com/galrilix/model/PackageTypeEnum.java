/*
 * Packaging kinds coded 1 and 2, read from the product detail model and the product list model.
 */
package com.galrilix.model;

public enum PackageTypeEnum {
    散装(1), 箱装(2);

    private final int value;

    PackageTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
