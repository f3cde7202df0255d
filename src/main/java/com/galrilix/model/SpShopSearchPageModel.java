/*
 * Wraps one list of SpShopSearchListModel results and returns the same list object it holds.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpShopSearchPageModel implements Serializable {
    private List<SpShopSearchListModel> models;

    public List<SpShopSearchListModel> getModels() {
        return models;
    }
}
