/*
 * Statistics calls over a time window given as startTime and endTime Strings: an index summary, a
 * by-day page, per-shop and per-type totals, and the order list of one shop. The window strings
 * are passed unparsed, so their format must match what the server expects. getStaShop and
 * getStaType return lists and build a Gson TypeToken.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SaOrderPageModel;
import com.galrilix.model.Sta4RtByDayPageModel;
import com.galrilix.model.Sta4RtIndexModel;
import com.galrilix.model.TypeCountMoneyModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Statistics calls of the server: each method posts its arguments to /api/Statistics/{method}.
 */
public class StatisticsAction extends BaseAction {

    public StatisticsAction(ActionClient client) {
        super(client, "Statistics");
    }

    /**
     * The pairs go in the order shopId, startTime, endTime, page, whereas the other methods here
     * send only the time window.
     */
    public void findOrderListByShopId(int shopId, String startTime, String endTime, int page, ActionCallbackListener<SaOrderPageModel> listener) {
        post("findOrderListByShopId", SaOrderPageModel.class, listener, "shopId", shopId, "startTime", startTime, "endTime", endTime, "page", page);
    }

    public void getIndexSta(String startTime, String endTime, ActionCallbackListener<Sta4RtIndexModel> listener) {
        post("getIndexSta", Sta4RtIndexModel.class, listener, "startTime", startTime, "endTime", endTime);
    }

    public void getStaByDay(String startTime, String endTime, ActionCallbackListener<Sta4RtByDayPageModel> listener) {
        post("getStaByDay", Sta4RtByDayPageModel.class, listener, "startTime", startTime, "endTime", endTime);
    }

    public void getStaShop(String startTime, String endTime, ActionCallbackListener<List<TypeCountMoneyModel>> listener) {
        post("getStaShop", new TypeToken<List<TypeCountMoneyModel>>() {
        }.getType(), listener, "startTime", startTime, "endTime", endTime);
    }

    /**
     * Takes the same arguments and returns the same type as getStaShop; only the server method
     * name differs.
     */
    public void getStaType(String startTime, String endTime, ActionCallbackListener<List<TypeCountMoneyModel>> listener) {
        post("getStaType", new TypeToken<List<TypeCountMoneyModel>>() {
        }.getType(), listener, "startTime", startTime, "endTime", endTime);
    }
}
