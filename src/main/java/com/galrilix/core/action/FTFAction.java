/*
 * Wraps the server's FTF calls; every call is keyed by shopId except the two that take a whole
 * model or a QR code text.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SaOrderF2FCommitModel;
import com.galrilix.model.SpF2FProductModel;

/**
 * The FTF calls of the server: each method posts its arguments to /api/FTF/{method}.
 */
public class FTFAction extends BaseAction {

    public FTFAction(ActionClient client) {
        super(client, "FTF");
    }

    /**
     * The model object is nested under the key "model" and written field by field by Gson.
     */
    public void commitOrder(SaOrderF2FCommitModel model, ActionCallbackListener<String> listener) {
        post("commitOrder", String.class, listener, "model", model);
    }

    public void findF2FInfoByShopId(int shopId, ActionCallbackListener<SpF2FProductModel> listener) {
        post("findF2FInfoByShopId", SpF2FProductModel.class, listener, "shopId", shopId);
    }

    /**
     * The Integer may be null when the answer has no data.
     */
    public void findShopIdByWxProQrCode(String wxProQrCode, ActionCallbackListener<Integer> listener) {
        post("findShopIdByWxProQrCode", Integer.class, listener, "wxProQrCode", wxProQrCode);
    }

    /**
     * Pairs with verifyF2fAuthCode, which checks the code sent here for the same shopId.
     */
    public void sendF2fAuthCode(int shopId, ActionCallbackListener<String> listener) {
        post("sendF2fAuthCode", String.class, listener, "shopId", shopId);
    }

    public void simulation(int shopId, ActionCallbackListener<String> listener) {
        post("simulation", String.class, listener, "shopId", shopId);
    }

    /**
     * Delivers null rather than false when no data comes back.
     */
    public void verifyF2fAuthCode(int shopId, String code, ActionCallbackListener<Boolean> listener) {
        post("verifyF2fAuthCode", Boolean.class, listener, "shopId", shopId, "code", code);
    }
}
