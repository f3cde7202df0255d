/*
 * Two argument-free PublicService calls: one returns a single String, the other a list of
 * CodeNameModel entries. For the list, a Gson TypeToken supplies the generic type.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.CodeNameModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The PublicService calls of the server: each method posts its arguments to /api/PublicService/{method}.
 */
public class PublicServiceAction extends BaseAction {

    public PublicServiceAction(ActionClient client) {
        super(client, "PublicService");
    }

    /**
     * Sends only the method name, and the result type is String.
     */
    public void getDzdUrl(ActionCallbackListener<String> listener) {
        post("getDzdUrl", String.class, listener);
    }

    public void getPhones(ActionCallbackListener<List<CodeNameModel>> listener) {
        post("getPhones", new TypeToken<List<CodeNameModel>>() {
        }.getType(), listener);
    }
}
