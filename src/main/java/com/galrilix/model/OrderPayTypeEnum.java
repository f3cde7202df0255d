/*
 * Payment channels coded as separate bits from 1 up to 16, so any set of them fits in one int.
 */
package com.galrilix.model;

public enum OrderPayTypeEnum {
    支付宝(1), 微信(2), 农行网银(4), 平安银行(8), 果币(16);

    private final int value;

    OrderPayTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
