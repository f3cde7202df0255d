/*
 * The two order types, coded 1 and 2, set on each CommitOrderItemModel.
 */
package com.galrilix.model;

public enum OrderTypeEnum {
    普通订单(1), 预购订单(2);

    private final int value;

    OrderTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
