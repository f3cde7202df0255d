/*
 * Read-only detail of one shop: name, image URL, contact person, mobile number, address,
 * shopStall, descriptionHtmlS and an inner flag. Every field is a String except inner, and no
 * setter exists, so unfilled Strings stay null and inner stays false.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SpShopDetailModel implements Serializable {
    private String name;
    private String imgUrl;
    private String linkMan;
    private String mobilePh;
    private String address;
    private String shopStall;
    private String descriptionHtmlS;
    private boolean inner;

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getMobilePh() {
        return mobilePh;
    }

    public String getAddress() {
        return address;
    }

    public String getShopStall() {
        return shopStall;
    }

    public String getDescriptionHtmlS() {
        return descriptionHtmlS;
    }

    public boolean getInner() {
        return inner;
    }
}
