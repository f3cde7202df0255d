/*
 * Summary of a GoOut record without its orders: code, generation time and a qrCode string, all
 * read through getters.
 */
package com.galrilix.model;

import java.io.Serializable;

public class GoOutSimpleListModel implements Serializable {
    private String code;
    private String generateTime;
    private String qrCode;

    public String getCode() {
        return code;
    }

    public String getGenerateTime() {
        return generateTime;
    }

    public String getQrCode() {
        return qrCode;
    }
}
