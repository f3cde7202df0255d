/*
 * Read-only notice with title, details, imgUrl and webUrl, all Strings; StaNoticePageModel holds a
 * list of these.
 */
package com.galrilix.model;

import java.io.Serializable;

public class StaNoticeListModel implements Serializable {
    private String title;
    private String details;
    private String imgUrl;
    private String webUrl;

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
