package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.UpdateVersionModel;

/**
 * The Update calls of the server: each method posts its arguments to /api/Update/{method}.
 */
public class UpdateAction extends BaseAction {

    public UpdateAction(ActionClient client) {
        super(client, "Update");
    }

    /**
     * Posts to checkUrl, a path on the server.
     */
    public void checkVersion(String checkUrl, ActionCallbackListener<UpdateVersionModel> listener) {
        client.post(checkUrl, params(), UpdateVersionModel.class, listener);
    }
}
