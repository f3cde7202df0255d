/*
 * The two receipt types, coded 1 and 2; CommitOrderModel and CommitOrderItemModel each hold one of
 * them.
 */
package com.galrilix.model;

public enum OrderReceiptTypeEnum {
    送货上门(1), 自提(2);

    private final int value;

    OrderReceiptTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
