/*
 * Request body for a refund on a single order item: refund code, item id, type and reason codes,
 * amount, phone, bak note and attached files, set field by field. Unlike FreightRefundCommitModel,
 * it targets one orderItemId and sends the reason as a code.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class RefundCommitModel implements Serializable {
    private String refundCode;
    private int orderItemId;
    private String typeCode;
    private String reasonCode;
    /**
     * A boxed Double, so the amount can stay null when no value is given, whereas the int
     * orderItemId defaults to 0.
     */
    private Double refundMoney;
    private String mobilePh;
    private String bak;
    private List<SmFileInfoModel> fileInfos;

    public void setRefundCode(String refundCode) {
        this.refundCode = refundCode;
    }

    public void setOrderItemId(int orderItemId) {
        this.orderItemId = orderItemId;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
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
