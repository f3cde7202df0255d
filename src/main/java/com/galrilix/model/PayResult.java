/*
 * Parses the string once, in the constructor, and afterwards only exposes the three values through
 * getters.
 */
package com.galrilix.model;

import java.io.Serializable;

/* Alipay result string "resultStatus={..};result={..};memo={..}", split into its parts. */
public class PayResult implements Serializable {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null input leaves all three fields null. Parts that match no key are skipped, and a
     * repeated key keeps its last value.
     */
    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            // resultStatus must be tested before result, because any part starting with
            // resultStatus also starts with result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            } else if (part.startsWith("memo")) {
                memo = valueOf(part, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        // For example, the part memo={ok} gives start 0+6=6 and end 8, so it returns ok. Without a
        // closing brace, end is -1 and the method returns an empty string.
        int start = part.indexOf(prefix) + prefix.length();
        int end = part.lastIndexOf("}");
        return end >= start ? part.substring(start, end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
