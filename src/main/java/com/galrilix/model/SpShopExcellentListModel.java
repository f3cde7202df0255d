/*
 * Read-only shop row with id, name, imgUrl, linkPhone, a star flag and its starDesc text. Nothing
 * here ties starDesc to star, so either one can be set without the other.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SpShopExcellentListModel implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    private String linkPhone;
    private String starDesc;
    private boolean star;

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

    public String getStarDesc() {
        return starDesc;
    }

    public boolean getStar() {
        return star;
    }
}
