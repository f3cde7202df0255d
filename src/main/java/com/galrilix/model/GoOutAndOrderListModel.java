/*
 * One GoOut record: its code, its generation time held as a string, and the SaOrderListModel
 * orders it groups.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class GoOutAndOrderListModel implements Serializable {
    private String code;
    private String generateTime;
    private List<SaOrderListModel> orderModels;

    public String getCode() {
        return code;
    }

    public String getGenerateTime() {
        return generateTime;
    }

    public List<SaOrderListModel> getOrderModels() {
        return orderModels;
    }
}
