/*
 * Receipt address management: add, update, delete, list, default lookup and detail. add and update
 * send the same seven address fields, with update putting the id first, and both carry isDefault
 * as a boolean. add returns an Integer while update returns nothing. No state is kept between
 * calls.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SaReceiptAddressDetailModel;
import com.galrilix.model.SaReceiptAddressListModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The ShippingAddress calls of the server: each method posts its arguments to /api/ShippingAddress/{method}.
 */
public class ShippingAddressAction extends BaseAction {

    public ShippingAddressAction(ActionClient client) {
        super(client, "ShippingAddress");
    }

    /**
     * The seven fields go as name/value pairs. The province, city and county codes are Strings and
     * are not checked here.
     */
    public void add(String userName, String mobilePh, String provinceCode, String cityCode, String countyCode, String address, boolean isDefault, ActionCallbackListener<Integer> listener) {
        post("add", Integer.class, listener, "userName", userName, "mobilePh", mobilePh, "provinceCode", provinceCode, "cityCode", cityCode, "countyCode", countyCode, "address", address, "isDefault", isDefault);
    }

    public void delete(int id, ActionCallbackListener<Void> listener) {
        post("delete", Void.class, listener, "id", id);
    }

    public void findAll(ActionCallbackListener<List<SaReceiptAddressListModel>> listener) {
        post("findAll", new TypeToken<List<SaReceiptAddressListModel>>() {
        }.getType(), listener);
    }

    /**
     * Sends no arguments and returns a single SaReceiptAddressListModel rather than a list.
     */
    public void getDefault(ActionCallbackListener<SaReceiptAddressListModel> listener) {
        post("getDefault", SaReceiptAddressListModel.class, listener);
    }

    public void getDetail(int id, ActionCallbackListener<SaReceiptAddressDetailModel> listener) {
        post("getDetail", SaReceiptAddressDetailModel.class, listener, "id", id);
    }

    /**
     * The id is sent first, followed by the same argument names add uses, in the same order.
     */
    public void update(int id, String userName, String mobilePh, String provinceCode, String cityCode, String countyCode, String address, boolean isDefault, ActionCallbackListener<Void> listener) {
        post("update", Void.class, listener, "id", id, "userName", userName, "mobilePh", mobilePh, "provinceCode", provinceCode, "cityCode", cityCode, "countyCode", countyCode, "address", address, "isDefault", isDefault);
    }
}
