package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SaOrderDeliverModel;

/**
 * The Logistics calls of the server: each method posts its arguments to /api/Logistics/{method}.
 */
public class LogisticsAction extends BaseAction {

    public LogisticsAction(ActionClient client) {
        super(client, "Logistics");
    }

    public void findOrderTraces(String orderCode, ActionCallbackListener<SaOrderDeliverModel> listener) {
        post("findOrderTraces", SaOrderDeliverModel.class, listener, "orderCode", orderCode);
    }
}
