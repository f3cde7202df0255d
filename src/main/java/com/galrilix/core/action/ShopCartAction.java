/*
 * Shopping cart calls: add with a count or by an increment, delete one or many items, list the
 * cart and read counts. Four methods return SaShopCartCountModel: both add calls and both count
 * queries. The list of cart items needs a Gson TypeToken for its generic type.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SaShopCartListModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The ShopCart calls of the server: each method posts its arguments to /api/ShopCart/{method}.
 */
public class ShopCartAction extends BaseAction {

    public ShopCartAction(ActionClient client) {
        super(client, "ShopCart");
    }

    /**
     * count is sent as given, and zero or negative values are not rejected here.
     */
    public void addCart(int shopProductId, int count, ActionCallbackListener<SaShopCartCountModel> listener) {
        post("addCart", SaShopCartCountModel.class, listener, "shopProductId", shopProductId, "count", count);
    }

    /**
     * Takes no count, only the product id.
     */
    public void addCartIncrement(int shopProductId, ActionCallbackListener<SaShopCartCountModel> listener) {
        post("addCartIncrement", SaShopCartCountModel.class, listener, "shopProductId", shopProductId);
    }

    public void delCart(int cartItemId, ActionCallbackListener<Void> listener) {
        post("delCart", Void.class, listener, "cartItemId", cartItemId);
    }

    /**
     * The whole id list goes as one argument named cartItemIds, and an empty list is not rejected
     * here.
     */
    public void delCartBat(List<Integer> cartItemIds, ActionCallbackListener<Void> listener) {
        post("delCartBat", Void.class, listener, "cartItemIds", cartItemIds);
    }

    public void findMyCart(ActionCallbackListener<List<SaShopCartListModel>> listener) {
        post("findMyCart", new TypeToken<List<SaShopCartListModel>>() {
        }.getType(), listener);
    }

    /**
     * Returns the count for one product, whereas getMyCartCount sends no arguments.
     */
    public void getCartProductCount(int shopProductId, ActionCallbackListener<SaShopCartCountModel> listener) {
        post("getCartProductCount", SaShopCartCountModel.class, listener, "shopProductId", shopProductId);
    }

    public void getMyCartCount(ActionCallbackListener<SaShopCartCountModel> listener) {
        post("getMyCartCount", SaShopCartCountModel.class, listener);
    }
}
