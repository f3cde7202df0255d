/*
 * Read-only shop header with its products grouped: productTypes holds
 * SpShopProductTypeWithItemModel groups, and each group holds its own SpShopProductListModel
 * items. The key here is shopId rather than id as in the shop list rows, and collected is a plain
 * flag that defaults to false.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpShopIndexWithTypeModel implements Serializable {
    private int shopId;
    private String name;
    private String imgUrl;
    private String mobilePh;
    private String description;
    private boolean collected;
    private List<SpShopProductTypeWithItemModel> productTypes;

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMobilePh() {
        return mobilePh;
    }

    public String getDescription() {
        return description;
    }

    public boolean getCollected() {
        return collected;
    }

    public List<SpShopProductTypeWithItemModel> getProductTypes() {
        return productTypes;
    }
}
