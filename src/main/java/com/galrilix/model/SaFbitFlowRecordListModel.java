/*
 * One fbit flow record: the fbit value as a string, the operation time as text, a title and a shop
 * name, all read-only.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaFbitFlowRecordListModel implements Serializable {
    private String fbit;
    private String opTime;
    private String title;
    private String shopName;

    public String getFbit() {
        return fbit;
    }

    public String getOpTime() {
        return opTime;
    }

    public String getTitle() {
        return title;
    }

    public String getShopName() {
        return shopName;
    }
}
