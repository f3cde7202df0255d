/*
 * Read-only view of one order item offered in a freight refund: its id, title and image URL,
 * exposed through getters only.
 */
package com.galrilix.model;

import java.io.Serializable;

public class FreightRefundOrderItemModel implements Serializable {
    private int id;
    private String title;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
