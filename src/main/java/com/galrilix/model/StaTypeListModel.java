/*
 * Read-only type entry: typeCode, typeName, imgUrl and a list of subTypeNames. getSubTypeNames
 * returns the held list, which is null until assigned.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class StaTypeListModel implements Serializable {
    private String typeCode;
    private String typeName;
    private String imgUrl;
    private List<String> subTypeNames;

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getSubTypeNames() {
        return subTypeNames;
    }
}
