package com.galrilix.model;

import java.io.Serializable;

/* Push payload: what the message points at (sourceType, sourceId) and its notification text. */
public class PushMsgModel implements Serializable {
    private String sourceType;
    private String sourceId;
    private String title;
    private String msg;

    public String getSourceType() {
        return sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }
}
