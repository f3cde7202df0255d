/*
 * Has four setters and no getters, so its values can be read back only reflectively.
 */
package com.galrilix.model;

import java.io.Serializable;

/** Item of a face-to-face order sent with SaOrderF2FCommitModel. */
public class SaOrderF2FCommitItemModel implements Serializable {
    /**
     * packageCount is a double, so a fractional value such as 1.5 is stored as given.
     */
    private double packageCount;
    private double price;
    private int shopProductId;
    private int packageType;

    public void setPackageCount(double packageCount) {
        this.packageCount = packageCount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setShopProductId(int shopProductId) {
        this.shopProductId = shopProductId;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }
}
