/*
 * A single WsShopProduct call that returns the CodeNameModel list for a product type code. A Gson
 * TypeToken carries the generic list type into the inherited post.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.CodeNameModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The WsShopProduct calls of the server: each method posts its arguments to /api/WsShopProduct/{method}.
 */
public class WsShopProductAction extends BaseAction {

    public WsShopProductAction(ActionClient client) {
        super(client, "WsShopProduct");
    }

    /**
     * typeCode is the only argument sent.
     */
    public void findProductTypeGrade(String typeCode, ActionCallbackListener<List<CodeNameModel>> listener) {
        post("findProductTypeGrade", new TypeToken<List<CodeNameModel>>() {
        }.getType(), listener, "typeCode", typeCode);
    }
}
