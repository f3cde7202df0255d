/*
 * Read-only row per type: typeName, imgUrl and six doubles, price1, price3, priceAll, saleCount1,
 * saleCount3 and saleCountAll. StaPriceWaveOverListModel has the same fields but is a separate
 * class, so a change to one does not reach the other.
 */
package com.galrilix.model;

import java.io.Serializable;

public class StaLessThan3ShopListModel implements Serializable {
    private String typeName;
    private String imgUrl;
    private double price1;
    private double price3;
    private double priceAll;
    private double saleCount1;
    private double saleCount3;
    private double saleCountAll;

    public String getTypeName() {
        return typeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public double getPrice1() {
        return price1;
    }

    public double getPrice3() {
        return price3;
    }

    public double getPriceAll() {
        return priceAll;
    }

    public double getSaleCount1() {
        return saleCount1;
    }

    public double getSaleCount3() {
        return saleCount3;
    }

    public double getSaleCountAll() {
        return saleCountAll;
    }
}
