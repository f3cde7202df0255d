/*
 * Holds one refund request: codes, times, reason, type and status text, an amount, an enum status,
 * the refunded SaOrderListItemModel line and image URLs. Only imgUrls has a setter.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaRefundDetailModel implements Serializable {
    private String refundCode;
    private String applyTime;
    private String agreeTime;
    private String reasonDesc;
    private String typeDesc;
    private String refuseReason;
    private String statusDesc;
    private double refundMoney;
    private boolean receipt;
    /**
     * Both a free-text statusDesc and an enum status are held, and nothing here derives one from
     * the other.
     */
    private OrderRefundStatusEnum status;
    private SaOrderListItemModel orderItem;
    private List<String> imgUrls;

    public String getRefundCode() {
        return refundCode;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getAgreeTime() {
        return agreeTime;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public OrderRefundStatusEnum getStatus() {
        return status;
    }

    public SaOrderListItemModel getOrderItem() {
        return orderItem;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    /**
     * Replaces the whole list by reference; the previous list is dropped, not merged.
     */
    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls = imgUrls;
    }
}
