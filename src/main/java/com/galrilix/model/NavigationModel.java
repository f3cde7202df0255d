/*
 * A navigation image URL together with the NavPointModel points placed on it, read through getters
 * only.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class NavigationModel implements Serializable {
    private String imgUrl;
    private List<NavPointModel> points;

    public String getImgUrl() {
        return imgUrl;
    }

    public List<NavPointModel> getPoints() {
        return points;
    }
}
