/*
 * Sale types coded as bits 1, 2 and 4; the product models hold one of them in saleType.
 */
package com.galrilix.model;

public enum ProductSaleTypeEnum {
    散装(1), 按kg卖(2), 按箱卖(4);

    private final int value;

    ProductSaleTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
