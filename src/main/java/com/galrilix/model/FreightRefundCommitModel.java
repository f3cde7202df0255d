/*
 * Request body for a refund against a freight record, filled through setters. It names the freight
 * id and the order item ids the refund covers, a refund code and reason, the amount, a contact
 * phone, a bak note and attached files.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class FreightRefundCommitModel implements Serializable {
    private int freightId;
    private List<Integer> orderItemIds;
    private String refundCode;
    private String reason;
    /**
     * refundMoney is a boxed Double, so it can be left null when no amount is given, unlike the
     * int ids, which default to 0.
     */
    private Double refundMoney;
    private String mobilePh;
    private String bak;
    private List<SmFileInfoModel> fileInfos;

    public void setFreightId(int freightId) {
        this.freightId = freightId;
    }

    public void setOrderItemIds(List<Integer> orderItemIds) {
        this.orderItemIds = orderItemIds;
    }

    public void setRefundCode(String refundCode) {
        this.refundCode = refundCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRefundMoney(Double refundMoney) {
        this.refundMoney = refundMoney;
    }

    public void setMobilePh(String mobilePh) {
        this.mobilePh = mobilePh;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }

    public void setFileInfos(List<SmFileInfoModel> fileInfos) {
        this.fileInfos = fileInfos;
    }
}
