/*
 * Read-only shop row of id, name, imgUrl and linkPhone; SpShopPageModel lists these, and
 * SpShopExcellentListModel has the same four plus star fields.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SpShopListModel implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    private String linkPhone;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkPhone() {
        return linkPhone;
    }
}
