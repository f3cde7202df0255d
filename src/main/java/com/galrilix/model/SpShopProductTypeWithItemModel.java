/*
 * One named group of products: typeName and projectItems are read-only, while check and position
 * have setters and default to false and 0. getProjectItems returns the held list itself, not a
 * copy.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SpShopProductTypeWithItemModel implements Serializable {
    private String typeName;
    private List<SpShopProductListModel> projectItems;
    private boolean check;
    private int position;

    public String getTypeName() {
        return typeName;
    }

    public List<SpShopProductListModel> getProjectItems() {
        return projectItems;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
