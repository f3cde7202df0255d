/*
 * Wraps one list of SpShopListModel rows and returns the same list object it holds.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpShopPageModel implements Serializable {
    private List<SpShopListModel> models;

    public List<SpShopListModel> getModels() {
        return models;
    }
}
