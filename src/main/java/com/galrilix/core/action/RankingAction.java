/*
 * Ranking statistics calls: a paged notice list, index figures, price and sales figures over a
 * StaDayEnum period, and per-type figures keyed by small-type or big-type codes. Five methods
 * return lists and build a Gson TypeToken so the element type survives erasure, while findAll and
 * getSinglePriceAndSale pass a Class. All of them forward named argument pairs to the inherited
 * post and keep no state.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.StaCommonModel;
import com.galrilix.model.StaDayEnum;
import com.galrilix.model.StaNoticePageModel;
import com.galrilix.model.StaSingleProductModel;
import com.galrilix.model.StaTypeListModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Ranking calls of the server: each method posts its arguments to /api/Ranking/{method}.
 */
public class RankingAction extends BaseAction {

    public RankingAction(ActionClient client) {
        super(client, "Ranking");
    }

    /**
     * Both the page and the page size are sent, and no range check is done on either here.
     */
    public void findAll(int page, int pageSize, ActionCallbackListener<StaNoticePageModel> listener) {
        post("findAll", StaNoticePageModel.class, listener, "page", page, "pageSize", pageSize);
    }

    public void getIndexSta(ActionCallbackListener<List<StaTypeListModel>> listener) {
        post("getIndexSta", new TypeToken<List<StaTypeListModel>>() {
        }.getType(), listener);
    }

    /**
     * getPriceSta and getSaleSta share the same arguments and result type, and differ only in the
     * server method they name.
     */
    public void getPriceSta(StaDayEnum day, ActionCallbackListener<List<StaCommonModel>> listener) {
        post("getPriceSta", new TypeToken<List<StaCommonModel>>() {
        }.getType(), listener, "day", day);
    }

    public void getSaleSta(StaDayEnum day, ActionCallbackListener<List<StaCommonModel>> listener) {
        post("getSaleSta", new TypeToken<List<StaCommonModel>>() {
        }.getType(), listener, "day", day);
    }

    /**
     * Returns one StaSingleProductModel for the small-type code, while getSingleSta returns a list
     * for the same argument.
     */
    public void getSinglePriceAndSale(String smallTypeCode, ActionCallbackListener<StaSingleProductModel> listener) {
        post("getSinglePriceAndSale", StaSingleProductModel.class, listener, "smallTypeCode", smallTypeCode);
    }

    public void getSingleSta(String smallTypeCode, ActionCallbackListener<List<StaCommonModel>> listener) {
        post("getSingleSta", new TypeToken<List<StaCommonModel>>() {
        }.getType(), listener, "smallTypeCode", smallTypeCode);
    }

    public void getSmallTypeStaByBigType(String bigTypeCode, ActionCallbackListener<List<StaCommonModel>> listener) {
        post("getSmallTypeStaByBigType", new TypeToken<List<StaCommonModel>>() {
        }.getType(), listener, "bigTypeCode", bigTypeCode);
    }
}
