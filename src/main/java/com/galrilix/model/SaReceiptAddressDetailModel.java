/*
 * Holds one editable receiving address: contact name and phone, province, city and county codes
 * and names, street address and a default flag. Codes, contact, address and the flag have setters,
 * while id and the three names can only be read. Changing a code therefore leaves the matching
 * name as it was.
 */
package com.galrilix.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SaReceiptAddressDetailModel implements Serializable {
    private int id;
    private String userName;
    private String mobilePh;
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    private String address;
    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * Gson maps the JSON key default to this field, because default is a reserved word in Java and
     * cannot be a field name.
     */
    @SerializedName("default")
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobilePh() {
        return mobilePh;
    }

    public void setMobilePh(String mobilePh) {
        this.mobilePh = mobilePh;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    /**
     * getDefault and setDefault follow the JSON key rather than the field name isDefault.
     */
    public boolean getDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
