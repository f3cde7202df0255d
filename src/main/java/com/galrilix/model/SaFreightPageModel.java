/*
 * Wraps one list of SaFreightPeroidModel rows; getModels returns that list, or null when it was
 * never filled.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaFreightPageModel implements Serializable {
    private List<SaFreightPeroidModel> models;

    public List<SaFreightPeroidModel> getModels() {
        return models;
    }
}
