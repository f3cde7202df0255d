package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

/** New state of an order after an operation (see SaOrderListModel.parse). */
public class SaOrderOpRtnModel implements Serializable {
    private String statusDesc;
    private int supportOp;
    private List<SaOrderListItemModel> items;

    public String getStatusDesc() {
        return statusDesc;
    }

    public int getSupportOp() {
        return supportOp;
    }

    public List<SaOrderListItemModel> getItems() {
        return items;
    }
}
