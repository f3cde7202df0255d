package com.galrilix.model;

/* Order operations; SaOrderDetailModel/SaOrderListModel.supportOp is a bit mask of these values. */
public enum OrderOpEnum {
    无操作(0), 取消订单(1), 申请售后(2), 付款(4), 付尾款(8), 确定收货(16), 物流(32), 评价(64), 退款(128);

    private final int value;

    OrderOpEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
