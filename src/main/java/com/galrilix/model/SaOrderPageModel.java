/*
 * Holds one page of SaOrderListModel rows plus a totalCount int; neither has a setter, so unset
 * values read as null and 0.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaOrderPageModel implements Serializable {
    private List<SaOrderListModel> models;
    private int totalCount;

    public List<SaOrderListModel> getModels() {
        return models;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
