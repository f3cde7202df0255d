/*
 * Serializable payload filled through three setters, one per field, with no getters.
 */
package com.galrilix.model;

import java.io.Serializable;

/* Alipay's app-pay result, sent to the server after "9000". */
public class AppSyncInfo implements Serializable {
    private String result;
    private String resultStatus;
    private String memo;

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
