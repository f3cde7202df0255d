/*
 * Request body for updating personal info, with setters only. It mirrors the fields of
 * PerInfoRtModel except imgUrl and status, so values read from a PerInfoRtModel map onto it field
 * by field, with the image sent as imgKey.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class PerInfoUpdateModel implements Serializable {
    private String imgKey;
    private String name;
    private String type;
    private String storeName;
    private String linkMan;
    private String linkPhone;
    private String linkAddress;
    /**
     * Province, city and county each take a name and a code through separate setters; set both
     * halves of a pair so they describe the same region.
     */
    private String provinceName;
    private String provinceCode;
    private String cityName;
    private String cityCode;
    private String countyName;
    private String countyCode;
    /**
     * Unlike in PerInfoRtModel, fileInfos has no initial value here, so it stays null unless
     * setFileInfos is called.
     */
    private List<SmFileInfoModel> fileInfos;

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public void setLinkPhone(String linkPhone) {
        this.linkPhone = linkPhone;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public void setFileInfos(List<SmFileInfoModel> fileInfos) {
        this.fileInfos = fileInfos;
    }
}
