/*
 * Freight coupon states as int codes 1, 2 and 4, each a separate bit; SaFreightCouponModel.status
 * holds one of them.
 */
package com.galrilix.model;

public enum FreightCouponStatusEnum {
    未使用未过期(1), 已使用(2), 未使用已过期(4);

    private final int value;

    FreightCouponStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
