/*
 * Counters for a personal page, returned as strings rather than numbers: fbit, couponCount,
 * collectCount and msgCount, so callers must parse them before doing arithmetic.
 */
package com.galrilix.model;

import java.io.Serializable;

public class RtMyCountModel implements Serializable {
    private String fbit;
    private String couponCount;
    private String collectCount;
    private String msgCount;

    public String getFbit() {
        return fbit;
    }

    public String getCouponCount() {
        return couponCount;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public String getMsgCount() {
        return msgCount;
    }
}
