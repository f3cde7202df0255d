/*
 * Account calls: login and logout, registration, sending and checking phone codes, password reset
 * and a phone existence check. loginOut alone passes its listener through the inherited
 * endingSession. loginIn returns a LoginRtnRtModel, and every other method here returns Void.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.LoginRtnRtModel;
import com.galrilix.model.RegisterModel;

/**
 * The User calls of the server: each method posts its arguments to /api/User/{method}.
 */
public class UserAction extends BaseAction {

    public UserAction(ActionClient client) {
        super(client, "User");
    }

    /**
     * The listener is typed to Void, so no result value is delivered.
     */
    public void isExitMobilePh(String phone, ActionCallbackListener<Void> listener) {
        post("isExitMobilePh", Void.class, listener, "phone", phone);
    }

    /**
     * The login name and password go as two named arguments in the same request.
     */
    public void loginIn(String loginName, String password, ActionCallbackListener<LoginRtnRtModel> listener) {
        post("loginIn", LoginRtnRtModel.class, listener, "loginName", loginName, "password", password);
    }

    public void loginOut(ActionCallbackListener<Void> listener) {
        post("loginOut", Void.class, endingSession(listener));
    }

    public void register(RegisterModel model, ActionCallbackListener<Void> listener) {
        post("register", Void.class, listener, "model", model);
    }

    public void resetPwd(String phone, String phoneCode, String newPassword, ActionCallbackListener<Void> listener) {
        post("resetPwd", Void.class, listener, "phone", phone, "phoneCode", phoneCode, "newPassword", newPassword);
    }

    /**
     * Only the phone is sent, while verPhoneCode and resetPwd each take a code alongside the
     * phone.
     */
    public void sendPhoneCode(String phone, ActionCallbackListener<Void> listener) {
        post("sendPhoneCode", Void.class, listener, "phone", phone);
    }

    public void verPhoneCode(String phone, String code, ActionCallbackListener<Void> listener) {
        post("verPhoneCode", Void.class, listener, "phone", phone, "code", code);
    }
}
