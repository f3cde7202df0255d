/*
 * A page of PmProductListModel rows, held in productList and read through its getter.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class PmProductPageModel implements Serializable {
    private List<PmProductListModel> productList;

    public List<PmProductListModel> getProductList() {
        return productList;
    }
}
