/*
 * One freight coupon: id, money amount, title, description, valid term text and
 * FreightCouponStatusEnum status, plus two flags, opt and selected, which are the only fields with
 * setters.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SaFreightCouponModel implements Serializable {
    private int id;
    private double money;
    private String title;
    private String description;
    private String validTerm;
    private FreightCouponStatusEnum status;
    /**
     * opt and selected are separate booleans; each defaults to false and is changed only through
     * its own setter.
     */
    private boolean opt;
    private boolean selected;

    public int getId() {
        return id;
    }

    public double getMoney() {
        return money;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getValidTerm() {
        return validTerm;
    }

    public FreightCouponStatusEnum getStatus() {
        return status;
    }

    public boolean isOpt() {
        return opt;
    }

    public void setOpt(boolean opt) {
        this.opt = opt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
