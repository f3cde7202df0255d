/*
 * Refund states coded as bits. Code 0 carries no bit, and code 16 is not assigned between 8 and
 * 32.
 */
package com.galrilix.model;

public enum OrderRefundStatusEnum {
    全部(0), 退款中(1), 退款拒绝(2), 退款成功(4), 退款关闭(8), 已退款(32);

    private final int value;

    OrderRefundStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
