/*
 * Mutable holder for a total, an authCode string and a list of SaOrderF2FCommitItemModel items;
 * only the total can be read back through a method.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

/** Face-to-face order sent to the server. */
public class SaOrderF2FCommitModel implements Serializable {
    private double totalMoney;
    private String authCode;
    private List<SaOrderF2FCommitItemModel> items;

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show here.
     */
    public void setItems(List<SaOrderF2FCommitItemModel> items) {
        this.items = items;
    }
}
