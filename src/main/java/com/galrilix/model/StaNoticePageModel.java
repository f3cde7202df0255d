/*
 * Wraps one list of StaNoticeListModel entries and returns the same list object it holds.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class StaNoticePageModel implements Serializable {
    private List<StaNoticeListModel> models;

    public List<StaNoticeListModel> getModels() {
        return models;
    }
}
