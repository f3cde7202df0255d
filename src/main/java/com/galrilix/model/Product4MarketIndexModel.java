/*
 * Product summary with a String id, unlike the int ids in the other product models, plus an image
 * URL, a title and a packagePrice double.
 */
package com.galrilix.model;

import java.io.Serializable;

public class Product4MarketIndexModel implements Serializable {
    private String id;
    private String imgUrl;
    private String title;
    private double packagePrice;

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public double getPackagePrice() {
        return packagePrice;
    }
}
