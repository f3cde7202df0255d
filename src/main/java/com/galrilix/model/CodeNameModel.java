/*
 * Pairs a string code with a name; it is filled either through the two-argument constructor or
 * through the no-argument constructor followed by the two setters.
 */
package com.galrilix.model;

import java.io.Serializable;

public class CodeNameModel implements Serializable {
    private String code;
    private String name;

    public CodeNameModel() {
    }

    public CodeNameModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
