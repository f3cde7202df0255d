/*
 * Wraps the server's Coupon calls, each delivering a list of SaCouponModel parsed through a
 * TypeToken.
 */
package com.galrilix.core.action;

import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.SaCouponModel;
import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * The Coupon calls of the server: each method posts its arguments to /api/Coupon/{method}.
 */
public class CouponAction extends BaseAction {

    public CouponAction(ActionClient client) {
        super(client, "Coupon");
    }

    /**
     * status, type and pageIndex are sent as given; type is written by Gson as an enum value.
     */
    public void findAllMy(int status, CouponTypeEnum type, int pageIndex, ActionCallbackListener<List<SaCouponModel>> listener) {
        post("findAllMy", new TypeToken<List<SaCouponModel>>() {
        }.getType(), listener, "status", status, "type", type, "pageIndex", pageIndex);
    }

    /**
     * No arguments, so the body is {}.
     */
    public void findAllMyProductCoupon(ActionCallbackListener<List<SaCouponModel>> listener) {
        post("findAllMyProductCoupon", new TypeToken<List<SaCouponModel>>() {
        }.getType(), listener);
    }
}
