/*
 * Read-only double values fBit and noPwdMaxFBit, with a hasTransPwd flag read through
 * isHasTransPwd.
 */
package com.galrilix.model;

import java.io.Serializable;

public class UserFBitModel implements Serializable {
    private double fBit;
    private double noPwdMaxFBit;
    private boolean hasTransPwd;

    public double getFBit() {
        return fBit;
    }

    public double getNoPwdMaxFBit() {
        return noPwdMaxFBit;
    }

    public boolean isHasTransPwd() {
        return hasTransPwd;
    }
}
