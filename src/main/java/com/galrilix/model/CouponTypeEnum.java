/*
 * Coupon kinds mapped to int codes through getValue; the non-zero codes 1, 2 and 4 are distinct
 * bits.
 */
package com.galrilix.model;

public enum CouponTypeEnum {
    所有(0), 平台券(1), 商家券(2), 运费券(4);

    private final int value;

    CouponTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
