/*
 * A page of SaFbitFlowRecordListModel rows, held in lists and carrying no total count.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaFbitFlowRecordPageModel implements Serializable {
    private List<SaFbitFlowRecordListModel> lists;

    public List<SaFbitFlowRecordListModel> getLists() {
        return lists;
    }
}
