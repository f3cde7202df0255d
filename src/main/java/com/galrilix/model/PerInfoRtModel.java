/*
 * Personal info as returned: avatar URL and key, name and type, store and contact details,
 * province, city and county each as a name plus a code, attached files and an int status. Only
 * type, imgKey and the six region fields have setters, so those can be changed in place.
 * PerInfoUpdateModel carries the same editable fields back.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PerInfoRtModel implements Serializable {
    private String imgUrl;
    private String name;
    private String type;
    private String storeName;
    private String linkMan;
    private String linkPhone;
    private String linkAddress;
    private String imgKey;
    /**
     * Each region level keeps a name and a code side by side with separate setters, so updating
     * one without the other leaves the pair out of step.
     */
    private String provinceName;
    private String provinceCode;
    private String cityName;
    private String cityCode;
    private String countyName;
    private String countyCode;
    /**
     * Starts as an empty list on construction, so a freshly built instance returns an empty list
     * here rather than null.
     */
    private List<SmFileInfoModel> fileInfos = new ArrayList<>();
    private int status;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getLinkPhone() {
        return linkPhone;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public String getImgKey() {
        return imgKey;
    }

    public void setImgKey(String imgKey) {
        this.imgKey = imgKey;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public List<SmFileInfoModel> getFileInfos() {
        return fileInfos;
    }

    public int getStatus() {
        return status;
    }
}
