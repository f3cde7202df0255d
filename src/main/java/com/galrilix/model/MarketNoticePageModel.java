/*
 * A page of MarketNoticeListModel entries, with a totalCount int held apart from the list itself.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class MarketNoticePageModel implements Serializable {
    private List<MarketNoticeListModel> models;
    private int totalCount;

    public List<MarketNoticeListModel> getModels() {
        return models;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
