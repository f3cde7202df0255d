/*
 * Request carrying the list of order codes from which a GoOut record is generated; it is set only
 * through its setter.
 */
package com.galrilix.model;

import java.io.Serializable;
import java.util.List;

public class GenerateGoOutModel implements Serializable {
    private List<String> orderCodes;

    public void setOrderCodes(List<String> orderCodes) {
        this.orderCodes = orderCodes;
    }
}
