/*
 * One page of GoOutAndOrderListModel records, with a totalCount int carried separately from the
 * page's models list.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class GoOutPageModel implements Serializable {
    private List<GoOutAndOrderListModel> models;
    private int totalCount;

    public List<GoOutAndOrderListModel> getModels() {
        return models;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
