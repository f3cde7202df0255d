/*
 * Result of a login: the user id with the user's image URL and name, read through getters only.
 */
package com.galrilix.model;

import java.io.Serializable;

public class LoginRtnRtModel implements Serializable {
    private int userId;
    private String imgUrl;
    private String name;

    public int getUserId() {
        return userId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }
}
