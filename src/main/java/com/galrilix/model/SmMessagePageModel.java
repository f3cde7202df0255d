/*
 * Wraps one list of SmMessageListModel rows with no setter, null when unset.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SmMessagePageModel implements Serializable {
    private List<SmMessageListModel> models;

    public List<SmMessageListModel> getModels() {
        return models;
    }
}
