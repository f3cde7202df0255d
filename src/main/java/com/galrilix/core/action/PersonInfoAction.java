/*
 * Personal-account calls: profile read and update, password and name changes, the coupon popup,
 * account cancellation and phone replacement. In this file only cancelAccount and
 * replaceMobilePhone pass their listener through the inherited endingSession before posting. The
 * other methods hand their listener to post directly, so any change to those two should keep the
 * wrapping.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.PerInfoRtModel;
import com.galrilix.model.PerInfoUpdateModel;
import com.galrilix.model.SaCouponModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The PersonInfo calls of the server: each method posts its arguments to /api/PersonInfo/{method}.
 */
public class PersonInfoAction extends BaseAction {

    public PersonInfoAction(ActionClient client) {
        super(client, "PersonInfo");
    }

    /**
     * No arguments are sent, and the String reply reaches the caller through the endingSession
     * wrapper rather than directly.
     */
    public void cancelAccount(ActionCallbackListener<String> listener) {
        post("cancelAccount", String.class, endingSession(listener));
    }

    public void getCouponPop(ActionCallbackListener<List<SaCouponModel>> listener) {
        post("getCouponPop", new TypeToken<List<SaCouponModel>>() {
        }.getType(), listener);
    }

    public void getPerInfoRt(ActionCallbackListener<PerInfoRtModel> listener) {
        post("getPerInfoRt", PerInfoRtModel.class, listener);
    }

    public void isPopup(ActionCallbackListener<Boolean> listener) {
        post("isPopup", Boolean.class, listener);
    }

    public void modify(PerInfoUpdateModel model, ActionCallbackListener<String> listener) {
        post("modify", String.class, listener, "model", model);
    }

    /**
     * The old and new passwords go in one request as named arguments, and neither is checked here.
     */
    public void modifyPwd(String oldPwd, String newPwd, ActionCallbackListener<String> listener) {
        post("modifyPwd", String.class, listener, "oldPwd", oldPwd, "newPwd", newPwd);
    }

    /**
     * Sends the old verification code, the new phone and its SMS code together, and the Void
     * listener is also wrapped by endingSession.
     */
    public void replaceMobilePhone(String oldVerifyCode, String newPhone, String smsCode, ActionCallbackListener<Void> listener) {
        post("replaceMobilePhone", Void.class, endingSession(listener), "oldVerifyCode", oldVerifyCode, "newPhone", newPhone, "smsCode", smsCode);
    }

    public void updateName(String newName, ActionCallbackListener<String> listener) {
        post("updateName", String.class, listener, "newName", newName);
    }
}
