/*
 * Holds one freight refund request with no setters: its code, reason, notes, times and amounts,
 * attached files as SmFileInfoModel and affected order items as FreightRefundOrderItemModel. No
 * method assigns a field, so any value that was not filled reads as null, 0 or 0.0.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

/* status: 1 waiting, 2 refused, 4 agreed, 8 closed. */
public class SaFreightRefundDetailModel implements Serializable {
    private String code;
    private String reason;
    private String mobilePh;
    private String bak;
    private String refuseBak;
    private String title;
    private String applyTime;
    private String agreeTime;
    private double refundMoney;
    /**
     * Unlike refundMoney, this upper limit is a String, so any numeric use must parse it and
     * handle null or non-numeric text.
     */
    private String maxCanRefundMoney;
    private List<SmFileInfoModel> fileInfos;
    private List<FreightRefundOrderItemModel> itemModels;
    private int status;

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public String getMobilePh() {
        return mobilePh;
    }

    public String getBak() {
        return bak;
    }

    public String getRefuseBak() {
        return refuseBak;
    }

    public String getTitle() {
        return title;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getAgreeTime() {
        return agreeTime;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public String getMaxCanRefundMoney() {
        return maxCanRefundMoney;
    }

    public List<SmFileInfoModel> getFileInfos() {
        return fileInfos;
    }

    public List<FreightRefundOrderItemModel> getItemModels() {
        return itemModels;
    }

    /**
     * Returns the stored int unmapped, so a value outside the codes listed above passes through
     * unchanged.
     */
    public int getStatus() {
        return status;
    }
}
