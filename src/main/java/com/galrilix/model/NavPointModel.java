/*
 * One marked point on a navigation image: integer x and y coordinates, the shop id and shop name
 * at that spot, and a list of staDescs strings.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class NavPointModel implements Serializable {
    private int x;
    private int y;
    private int shopId;
    private String shopName;
    private List<String> staDescs;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public List<String> getStaDescs() {
        return staDescs;
    }
}
