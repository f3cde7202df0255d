/*
 * Wraps one list of SpPreOrderRtListModel rows and returns the same list object it holds.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpPreOrderRtPageModel implements Serializable {
    private List<SpPreOrderRtListModel> models;

    public List<SpPreOrderRtListModel> getModels() {
        return models;
    }
}
