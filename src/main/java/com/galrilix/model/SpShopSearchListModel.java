/*
 * Read-only shop search result: the shop's id, name and imgUrl, a bound flag, and a productCount
 * with its productItems list.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpShopSearchListModel implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    private boolean bound;
    /**
     * productCount is stored separately, and nothing here makes it equal productItems.size().
     */
    private int productCount;
    private List<SpShopSearchItemModel> productItems;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean getBound() {
        return bound;
    }

    public int getProductCount() {
        return productCount;
    }

    public List<SpShopSearchItemModel> getProductItems() {
        return productItems;
    }
}
