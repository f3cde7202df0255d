/*
 * Two read-only Strings, acceptStation and acceptTime; the time stays text, with no parsing or
 * ordering here.
 */
package com.galrilix.model;

import java.io.Serializable;

/** One logistics trace line. */
public class TraceModel implements Serializable {
    private String acceptStation;
    private String acceptTime;

    public String getAcceptStation() {
        return acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }
}
