/*
 * A product type with a string code, a name and an image URL. Code and name have setters, while
 * imgUrl is read-only; HomeModel lists these.
 */
package com.galrilix.model;

import java.io.Serializable;

public class PmProductTypeListModel implements Serializable {
    private String code;
    private String name;
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
