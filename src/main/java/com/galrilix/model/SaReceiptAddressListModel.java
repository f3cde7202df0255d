/*
 * Holds an id, contact name and phone, address text and a default flag with no setters; unlike
 * SaReceiptAddressDetailModel it keeps no region codes.
 */
package com.galrilix.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SaReceiptAddressListModel implements Serializable {
    private int id;
    private String userName;
    private String mobilePh;
    private String address;
    /**
     * As in the detail model, the JSON key default is mapped here, since default cannot name a
     * Java field.
     */
    @SerializedName("default")
    private boolean isDefault;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobilePh() {
        return mobilePh;
    }

    public String getAddress() {
        return address;
    }

    public boolean getDefault() {
        return isDefault;
    }
}
