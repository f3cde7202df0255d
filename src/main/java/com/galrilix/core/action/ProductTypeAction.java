/*
 * Product type lookups that both return List<PmProductTypeListModel>: one filtered by a big-type
 * code, the other without arguments. Each builds a Gson TypeToken for the generic list and
 * forwards it with the listener to the inherited post.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.PmProductTypeListModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The ProductType calls of the server: each method posts its arguments to /api/ProductType/{method}.
 */
public class ProductTypeAction extends BaseAction {

    public ProductTypeAction(ActionClient client) {
        super(client, "ProductType");
    }

    /**
     * bigTypeCode is the only argument sent.
     */
    public void findByBigType(String bigTypeCode, ActionCallbackListener<List<PmProductTypeListModel>> listener) {
        post("findByBigType", new TypeToken<List<PmProductTypeListModel>>() {
        }.getType(), listener, "bigTypeCode", bigTypeCode);
    }

    public void getProductAllType(ActionCallbackListener<List<PmProductTypeListModel>> listener) {
        post("getProductAllType", new TypeToken<List<PmProductTypeListModel>>() {
        }.getType(), listener);
    }
}
