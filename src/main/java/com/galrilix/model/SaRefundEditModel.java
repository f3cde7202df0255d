/*
 * Holds refund form data with no setters: type and reason each as a display name and a code, an
 * amount, a buyer phone, a bak note and attached SmFileInfoModel files.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaRefundEditModel implements Serializable {
    /**
     * Each name and its code are separate strings, and nothing here checks that they match.
     */
    private String typeName;
    private String reasonName;
    private String typeCode;
    private String reasonCode;
    private double refundMoney;
    private String buyerPhone;
    private String bak;
    private List<SmFileInfoModel> fileInfos;

    public String getTypeName() {
        return typeName;
    }

    public String getReasonName() {
        return reasonName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public String getBak() {
        return bak;
    }

    public List<SmFileInfoModel> getFileInfos() {
        return fileInfos;
    }
}
