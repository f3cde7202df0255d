/*
 * Product calls: detail, collect and uncollect, paged lists (hot, new, recommended, by type code,
 * by keyword, favourites), hot searches and recent-search history. Several methods come in pairs
 * whose server names differ only by a Ws suffix. Each pair has identical arguments and result
 * types here, so the caller picks a variant by which server method it needs. Methods returning
 * List<String> build a Gson TypeToken so the element type survives erasure.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.PmProductDetailModel;
import com.galrilix.model.PmProductPageModel;
import com.galrilix.model.ProductPageOrderByEnum;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Product calls of the server: each method posts its arguments to /api/Product/{method}.
 */
public class ProductAction extends BaseAction {

    public ProductAction(ActionClient client) {
        super(client, "Product");
    }

    /**
     * collect and unCollect both send only the shop product id and both return a String.
     */
    public void collect(int shopProductId, ActionCallbackListener<String> listener) {
        post("collect", String.class, listener, "shopProductId", shopProductId);
    }

    /**
     * Sends only the method name with no arguments, and the same holds for delMyRecentSearchWs.
     */
    public void delMyRecentSearch(ActionCallbackListener<String> listener) {
        post("delMyRecentSearch", String.class, listener);
    }

    public void delMyRecentSearchWs(ActionCallbackListener<String> listener) {
        post("delMyRecentSearchWs", String.class, listener);
    }

    /**
     * The page number is passed straight through, and no lower bound or numbering base is applied
     * in this class.
     */
    public void findMyCollection(int page, ActionCallbackListener<PmProductPageModel> listener) {
        post("findMyCollection", PmProductPageModel.class, listener, "page", page);
    }

    public void findProduct4MoreHot(int page, ActionCallbackListener<PmProductPageModel> listener) {
        post("findProduct4MoreHot", PmProductPageModel.class, listener, "page", page);
    }

    public void findProduct4MoreNew(int page, ActionCallbackListener<PmProductPageModel> listener) {
        post("findProduct4MoreNew", PmProductPageModel.class, listener, "page", page);
    }

    public void findProduct4Recommend(int page, ActionCallbackListener<PmProductPageModel> listener) {
        post("findProduct4Recommend", PmProductPageModel.class, listener, "page", page);
    }

    /**
     * An anonymous TypeToken subclass keeps List<String> at runtime so the reply parses as a list
     * of strings.
     */
    public void getHotSearch(ActionCallbackListener<List<String>> listener) {
        post("getHotSearch", new TypeToken<List<String>>() {
        }.getType(), listener);
    }

    public void getHotSearchWs(ActionCallbackListener<List<String>> listener) {
        post("getHotSearchWs", new TypeToken<List<String>>() {
        }.getType(), listener);
    }

    public void getProductDetail(int shopProductId, ActionCallbackListener<PmProductDetailModel> listener) {
        post("getProductDetail", PmProductDetailModel.class, listener, "shopProductId", shopProductId);
    }

    /**
     * Four named arguments are sent: the type code, the page, the enum orderBy and the specialCode
     * String. None of them is validated here.
     */
    public void getProductsByTypeCode(String typeCode, int page, ProductPageOrderByEnum orderBy, String specialCode, ActionCallbackListener<PmProductPageModel> listener) {
        post("getProductsByTypeCode", PmProductPageModel.class, listener, "typeCode", typeCode, "page", page, "orderBy", orderBy, "specialCode", specialCode);
    }

    public void myRecentSearch(ActionCallbackListener<List<String>> listener) {
        post("myRecentSearch", new TypeToken<List<String>>() {
        }.getType(), listener);
    }

    public void myRecentSearchWs(ActionCallbackListener<List<String>> listener) {
        post("myRecentSearchWs", new TypeToken<List<String>>() {
        }.getType(), listener);
    }

    /**
     * Uses the same paging and ordering as getProductsByTypeCode, but is keyed by a free-text
     * keyword.
     */
    public void searchByProduct(String keyword, int page, ProductPageOrderByEnum orderBy, ActionCallbackListener<PmProductPageModel> listener) {
        post("searchByProduct", PmProductPageModel.class, listener, "keyword", keyword, "page", page, "orderBy", orderBy);
    }

    public void unCollect(int shopProductId, ActionCallbackListener<String> listener) {
        post("unCollect", String.class, listener, "shopProductId", shopProductId);
    }
}
