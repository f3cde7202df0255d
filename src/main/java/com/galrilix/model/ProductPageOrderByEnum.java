/*
 * Product page sort orders coded 0 to 5 in sequence. These codes are consecutive rather than bits,
 * so one value picks exactly one order.
 */
package com.galrilix.model;

public enum ProductPageOrderByEnum {
    ByCompsition(0), BySaleCount(1), ByPrice1TN(2), ByPriceNT1(3), ByPackage1TN(4), ByPackageNT1(5);

    private final int value;

    ProductPageOrderByEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
