package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.MarketNoticePageModel;

/**
 * The MarketNotice calls of the server: each method posts its arguments to /api/MarketNotice/{method}.
 */
public class MarketNoticeAction extends BaseAction {

    public MarketNoticeAction(ActionClient client) {
        super(client, "MarketNotice");
    }

    public void findAll(int page, int pageSize, ActionCallbackListener<MarketNoticePageModel> listener) {
        post("findAll", MarketNoticePageModel.class, listener, "page", page, "pageSize", pageSize);
    }
}
