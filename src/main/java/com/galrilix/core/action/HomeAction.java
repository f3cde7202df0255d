/*
 * Wraps the server's Home calls. Each method hands a method name, the result type and the listener
 * to the inherited post, which does the sending, parsing and callback delivery. The constructor
 * fixes the controller name once, and no state is kept between calls.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.HomeModel;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.PmProductPageModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Home calls of the server: each method posts its arguments to /api/Home/{method}.
 */
public class HomeAction extends BaseAction {

    public HomeAction(ActionClient client) {
        super(client, "Home");
    }

    /**
     * A TypeToken subclass is needed here because a Class literal cannot carry the List element
     * type.
     */
    public void findProduct4IndexSpecial(ActionCallbackListener<List<PmProductListModel>> listener) {
        post("findProduct4IndexSpecial", new TypeToken<List<PmProductListModel>>() {
        }.getType(), listener);
    }

    public void findProduct4SpecialMore(int goodsTypeId, int page, ActionCallbackListener<PmProductPageModel> listener) {
        post("findProduct4SpecialMore", PmProductPageModel.class, listener, "goodsTypeId", goodsTypeId, "page", page);
    }

    public void getHomeModel(ActionCallbackListener<HomeModel> listener) {
        post("getHomeModel", HomeModel.class, listener);
    }
}
