/*
 * Holds one message row with no setters: title, description, send time, image URL, and sourceType
 * and sourceId strings, all null when unset. SmMessagePageModel holds a list of these.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SmMessageListModel implements Serializable {
    private String title;
    private String description;
    private String sendTime;
    private String imgUrl;
    private String sourceType;
    private String sourceId;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Both source fields are strings, so any id comparison on them is textual.
     */
    public String getSourceType() {
        return sourceType;
    }

    public String getSourceId() {
        return sourceId;
    }
}
