/*
 * Shop calls: collect and uncollect a shop, list collected shops and excellent shops, fetch shop
 * detail and index, and two keyword searches. search and searchTwo take identical arguments but
 * return different page models, SpShopPageModel and SpShopSearchPageModel. getAllExcellentShop is
 * paged yet returns a plain list, so it needs a Gson TypeToken.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SpShopDetailModel;
import com.galrilix.model.SpShopExcellentListModel;
import com.galrilix.model.SpShopIndexWithTypeModel;
import com.galrilix.model.SpShopPageModel;
import com.galrilix.model.SpShopSearchPageModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Shop calls of the server: each method posts its arguments to /api/Shop/{method}.
 */
public class ShopAction extends BaseAction {

    public ShopAction(ActionClient client) {
        super(client, "Shop");
    }

    /**
     * Unlike ProductAction.collect, which returns a String, this listener is typed to Void.
     */
    public void collect(int shopId, ActionCallbackListener<Void> listener) {
        post("collect", Void.class, listener, "shopId", shopId);
    }

    public void findMyCollection(int page, ActionCallbackListener<SpShopPageModel> listener) {
        post("findMyCollection", SpShopPageModel.class, listener, "page", page);
    }

    /**
     * The page is sent, but the result is a bare list with no page model around it.
     */
    public void getAllExcellentShop(int page, ActionCallbackListener<List<SpShopExcellentListModel>> listener) {
        post("getAllExcellentShop", new TypeToken<List<SpShopExcellentListModel>>() {
        }.getType(), listener, "page", page);
    }

    public void getShopDetail(int shopId, ActionCallbackListener<SpShopDetailModel> listener) {
        post("getShopDetail", SpShopDetailModel.class, listener, "shopId", shopId);
    }

    /**
     * Only shopId is sent here, and no type code is passed.
     */
    public void getShopIndexByTypeCode(int shopId, ActionCallbackListener<SpShopIndexWithTypeModel> listener) {
        post("getShopIndexByTypeCode", SpShopIndexWithTypeModel.class, listener, "shopId", shopId);
    }

    public void search(String keyword, int page, ActionCallbackListener<SpShopPageModel> listener) {
        post("search", SpShopPageModel.class, listener, "keyword", keyword, "page", page);
    }

    public void searchTwo(String keyword, int page, ActionCallbackListener<SpShopSearchPageModel> listener) {
        post("searchTwo", SpShopSearchPageModel.class, listener, "keyword", keyword, "page", page);
    }

    public void unCollect(int shopId, ActionCallbackListener<Void> listener) {
        post("unCollect", Void.class, listener, "shopId", shopId);
    }
}
