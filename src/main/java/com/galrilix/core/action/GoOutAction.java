/*
 * Wraps the server's GoOut calls: paged lists of orders, lists of go-out records, and creating or
 * dissolving one record. Each method names the server method and the Gson type of its data and
 * passes its arguments as name/value pairs.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.GenerateGoOutModel;
import com.galrilix.model.GoOutPageModel;
import com.galrilix.model.GoOutSimpleListModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderPageModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The GoOut calls of the server: each method posts its arguments to /api/GoOut/{method}.
 */
public class GoOutAction extends BaseAction {

    public GoOutAction(ActionClient client) {
        super(client, "GoOut");
    }

    /**
     * The record is named only by goOutCode.
     */
    public void dissolution(String goOutCode, ActionCallbackListener<String> listener) {
        post("dissolution", String.class, listener, "goOutCode", goOutCode);
    }

    /**
     * page and pageSize are both sent, so the caller chooses the page length.
     */
    public void findNoGenerateOrder(int page, int pageSize, ActionCallbackListener<SaOrderPageModel> listener) {
        post("findNoGenerateOrder", SaOrderPageModel.class, listener, "page", page, "pageSize", pageSize);
    }

    /**
     * A TypeToken keeps the element type for the list answer.
     */
    public void findNoPrintedGoOutOrder(ActionCallbackListener<List<GoOutSimpleListModel>> listener) {
        post("findNoPrintedGoOutOrder", new TypeToken<List<GoOutSimpleListModel>>() {
        }.getType(), listener);
    }

    /**
     * Delivers the orders of one record as a list, keyed by goOutCode.
     */
    public void findOrderListByGoOutCode(String goOutCode, ActionCallbackListener<List<SaOrderListModel>> listener) {
        post("findOrderListByGoOutCode", new TypeToken<List<SaOrderListModel>>() {
        }.getType(), listener, "goOutCode", goOutCode);
    }

    /**
     * Same paging fields as findNoGenerateOrder, with a different page model.
     */
    public void findPrintedOrder(int page, int pageSize, ActionCallbackListener<GoOutPageModel> listener) {
        post("findPrintedOrder", GoOutPageModel.class, listener, "page", page, "pageSize", pageSize);
    }

    /**
     * The model is nested under "model" and written field by field by Gson.
     */
    public void generateGoOutOrder(GenerateGoOutModel model, ActionCallbackListener<String> listener) {
        post("generateGoOutOrder", String.class, listener, "model", model);
    }
}
