/*
 * Holds a delivery channel and number string and a list of TraceModel entries; with no setters, an
 * unfilled list reads as null, not as an empty list.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class SaOrderDeliverModel implements Serializable {
    private String deliverChannel;
    private String deliverNumber;
    private List<TraceModel> traces;

    public String getDeliverChannel() {
        return deliverChannel;
    }

    public String getDeliverNumber() {
        return deliverNumber;
    }

    public List<TraceModel> getTraces() {
        return traces;
    }
}
