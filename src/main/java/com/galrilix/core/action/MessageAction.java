/*
 * Message calls: a paged list of the user's messages filtered by a numeric msgType, and an unread
 * count returned as an Integer. Each one goes through the inherited post with its named arguments.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SmMessagePageModel;

/**
 * The Message calls of the server: each method posts its arguments to /api/Message/{method}.
 */
public class MessageAction extends BaseAction {

    public MessageAction(ActionClient client) {
        super(client, "Message");
    }

    public void findMyMsg(int page, int msgType, ActionCallbackListener<SmMessagePageModel> listener) {
        post("findMyMsg", SmMessagePageModel.class, listener, "page", page, "msgType", msgType);
    }

    public void getUnReadMsg(ActionCallbackListener<Integer> listener) {
        post("getUnReadMsg", Integer.class, listener);
    }
}
