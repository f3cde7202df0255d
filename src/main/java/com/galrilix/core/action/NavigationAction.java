package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.NavigationModel;

/**
 * The Navigation calls of the server: each method posts its arguments to /api/Navigation/{method}.
 */
public class NavigationAction extends BaseAction {

    public NavigationAction(ActionClient client) {
        super(client, "Navigation");
    }

    public void getNavInfo(int densityDpi, ActionCallbackListener<NavigationModel> listener) {
        post("getNavInfo", NavigationModel.class, listener, "densityDpi", densityDpi);
    }
}
