/*
 * Order states: code 0 carries no bit, and the others are separate bits from 1 up to 128.
 */
package com.galrilix.model;

public enum OrderStatusEnum {
    全部(0), 待支付(1), 待付款(2), 待发货(4), 待收货(8), 待付尾款(16), 交易成功(32), 交易完成(64), 交易关闭(128);

    private final int value;

    OrderStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
