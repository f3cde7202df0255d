/*
 * Bundles the data for a home screen in one response: advertisement models, product types,
 * SpShopExcellentListModel entries and goods types. Each list is read through its getter, and none
 * is initialised here, so a list that was never set is null.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class HomeModel implements Serializable {
    private List<AdCommonModel> adModels;
    private List<PmProductTypeListModel> productTypeModels;
    private List<SpShopExcellentListModel> excellentListModels;
    private List<GoodsTypeListModel> gooTypeModels;

    public List<AdCommonModel> getAdModels() {
        return adModels;
    }

    public List<PmProductTypeListModel> getProductTypeModels() {
        return productTypeModels;
    }

    public List<SpShopExcellentListModel> getExcellentListModels() {
        return excellentListModels;
    }

    public List<GoodsTypeListModel> getGooTypeModels() {
        return gooTypeModels;
    }
}
