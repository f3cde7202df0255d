/*
 * Pre-order calls: a paged list of pre-orders and the detail of one pre-order product. Each
 * forwards its single named argument through the inherited post.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SpPreOrderDetailRtModel;
import com.galrilix.model.SpPreOrderRtPageModel;

/**
 * The RtPreOrder calls of the server: each method posts its arguments to /api/RtPreOrder/{method}.
 */
public class RtPreOrderAction extends BaseAction {

    public RtPreOrderAction(ActionClient client) {
        super(client, "RtPreOrder");
    }

    public void findBy(int page, ActionCallbackListener<SpPreOrderRtPageModel> listener) {
        post("findBy", SpPreOrderRtPageModel.class, listener, "page", page);
    }

    /**
     * Only the pre-order product id is sent, and the result is one detail model rather than a
     * list.
     */
    public void findDetail(int preOrderProductId, ActionCallbackListener<SpPreOrderDetailRtModel> listener) {
        post("findDetail", SpPreOrderDetailRtModel.class, listener, "preOrderProductId", preOrderProductId);
    }
}
