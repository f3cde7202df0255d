/*
 * Registration request holding mobilePh, phoneCode, invitationCode and pwd as plain strings. The
 * class has setters only, so it is built up field by field before use.
 */
package com.galrilix.model;

import java.io.Serializable;

public class RegisterModel implements Serializable {
    private String mobilePh;
    private String phoneCode;
    private String invitationCode;
    private String pwd;

    public void setMobilePh(String mobilePh) {
        this.mobilePh = mobilePh;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
