/* Stand-in for the app's backend server: freight and payment calls (Freight, FTF, GoOut). */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.State.Address;
import com.galrilix.fruitstar.server.State.Coupon;
import com.galrilix.fruitstar.server.State.FreightRefund;
import com.galrilix.fruitstar.server.State.GoOut;
import com.galrilix.fruitstar.server.State.Item;
import com.galrilix.fruitstar.server.State.Order;
import com.galrilix.fruitstar.server.State.PayRequest;
import com.galrilix.fruitstar.server.State.Period;
import com.galrilix.fruitstar.server.State.Product;
import com.galrilix.fruitstar.server.State.Shop;
import com.galrilix.fruitstar.server.State.User;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.FreightCouponStatusEnum;
import com.galrilix.model.FreightRefundOrderItemModel;
import com.galrilix.model.GoOutAndOrderListModel;
import com.galrilix.model.GoOutPageModel;
import com.galrilix.model.GoOutSimpleListModel;
import com.galrilix.model.OrderPayTypeEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.SaFreightCalModel;
import com.galrilix.model.SaFreightCouponModel;
import com.galrilix.model.SaFreightDetailModel;
import com.galrilix.model.SaFreightPageModel;
import com.galrilix.model.SaFreightPeroidModel;
import com.galrilix.model.SaFreightRefundDetailModel;
import com.galrilix.model.SaMoneyAndFreightModel;
import com.galrilix.model.SmFileInfoModel;
import com.galrilix.model.SpF2FProductModel;
import com.galrilix.model.SpShopProductListModel;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class FreightHandler extends Handler {

    private final Random random = new Random();

    FreightHandler(StandInServer server) {
        super(server);
    }

    @Override
    Object handle(String call, Call c) {
        User u = c.guestOrUser;
        Order o;
        switch (call) {
            // Freight and payment.
            case "Freight/calFreight":
                address(c.user(), c.i("receiptId"));
                double[] fr = st.calInner(c.user().id, c.i("receiptId"), c.i("packageCount"),
                        c.p.has("goodsMoney") ? c.d("goodsMoney") : -1, LocalDate.now().toString());
                return model(SaFreightCalModel.class, "payFreight", fr[0], "peroidTotalFreight", fr[1],
                        "freeFreightOrderMoney", st.freeFreightOrderMoney);
            case "Freight/findAllMyWithOptTwo":
                return freightCoupons(c.user(), c.d("payFreight"));
            case "Freight/getPeroidFreight":
                int boxes = 0;
                double paid = 0;
                for (Period each : st.periods) {
                    if (each.userId == c.user().id && each.day.equals(LocalDate.now().toString())) {
                        boxes += each.packageCount;
                        paid += each.payMoney;
                    }
                }
                return model(SaFreightPeroidModel.class, "startTime", LocalDate.now() + " 00:00:00",
                        "endTime", LocalDate.now() + " 23:59:59", "packageCount", boxes, "payMoney", r2(paid));
            case "Freight/findListByPage":
                List<SaFreightPeroidModel> periods = new ArrayList<>();
                for (Period each : st.periods) {
                    if (each.userId == c.user().id) {
                        periods.add(periodItem(each));
                    }
                }
                periods.sort((x, y) -> y.getStartTime().compareTo(x.getStartTime()));
                return model(SaFreightPageModel.class, "models", page(periods, c.i("page"), 10));
            case "Freight/findDetailById":
                return freightDetail(myPeriod(c.user(), c.i("freightId")));
            case "Freight/findDetailByReceiptIdAndTime":
                Period match = null;
                String day = date(c.s("payTime"));
                for (Period each : st.periods) {
                    if (each.userId == c.user().id && each.receiptId == c.i("receiptId") && (day == null || each.day.equals(day))
                            && (match == null || each.day.compareTo(match.day) > 0)) {
                        match = each;
                    }
                }
                if (match == null) {
                    throw fail("运费记录不存在");
                }
                return freightDetail(match);
            case "Freight/findDetail":
                return freightRefundDetail(myPeriod(c.user(), c.i("freightId")));
            case "Freight/commitRefund":
                return commitFreightRefund(c.user(), c.req("model", FreightRefundCommit.class));
            case "Freight/cancelRefund":
                for (Period each : st.periods) {
                    if (each.userId == c.user().id && each.refund != null && each.refund.code.equals(c.s("refundCode"))) {
                        if (each.refund.status != 1 && each.refund.status != 2) {
                            throw fail("退款已处理，不能撤销");
                        }
                        each.refund = null;
                        return "撤销成功";
                    }
                }
                throw fail("退款申请不存在");
            case "Freight/getPayRequestParams":
                return pay(c, c.s("payCode"), true);
            case "Freight/getPayRequestParamsTwo":
                return pay(c, c.s("orderCode"), false);
            case "Freight/setMaxStockCountByCodeTwo":
                return capToStock(c.user(), st.payOrders(c.user().id, c.s("orderCode"), false));
            case "Freight/setMaxStockCountByPayCodeTwo":
                return capToStock(c.user(), st.payOrders(c.user().id, c.s("payCode"), true));
            // Face-to-face pay.
            case "FTF/findF2FInfoByShopId":
                Shop shop = shop(c.i("shopId"));
                List<SpShopProductListModel> all = new ArrayList<>();
                for (Product each : st.products) {
                    if (each.shopId == shop.id && each.onSale && each.pre == null) {
                        // A price below the shop's float needs the seller's code (commitF2F), so every row is checked.
                        SpShopProductListModel row = shopProduct(each, u);
                        row.setNeedCheck(true);
                        all.add(row);
                    }
                }
                return model(SpF2FProductModel.class, "shopName", shop.name, "floatRate", shop.floatRate,
                        "shopIsHzBankPay", shop.hzBankPay, "f2FDisMode", shop.f2fDisMode, "allProducts", all);
            case "FTF/findShopIdByWxProQrCode":
                for (Shop each : st.shops) {
                    if (each.wxCode != null && each.wxCode.equals(c.s("wxProQrCode"))) {
                        return each.id;
                    }
                }
                throw fail("未找到该店铺");
            case "FTF/sendF2fAuthCode":
                c.user();
                st.f2fCodes.put(shop(c.i("shopId")).id, String.format("%06d", random.nextInt(1000000)));
                return "授权码已发送给卖家";
            case "FTF/verifyF2fAuthCode":
                c.user();
                return c.s("code") != null && c.s("code").equals(st.f2fCodes.get(c.i("shopId")));
            case "FTF/commitOrder":
                return commitF2F(c.user(), c.req("model", F2FCommit.class));
            case "FTF/simulation":
                shop = shop(c.i("shopId"));
                for (Product each : st.products) {
                    if (each.shopId == shop.id && each.onSale && each.pre == null) {
                        o = newOrder(c.user(), shop.id, st.next("PAY"));
                        o.items.add(newItem(each.id, 1, 0.01));
                        return o.payCode;
                    }
                }
                throw fail("该店铺暂无商品");
            // Go-out (exit slip) codes.
            case "GoOut/findNoGenerateOrder":
                List<Order> free = goOutReady(c.user());
                return orderPage(free, c.i("page"), c.i("pageSize") > 0 ? c.i("pageSize") : 10);
            case "GoOut/generateGoOutOrder":
                GoOutCommit g = c.req("model", GoOutCommit.class);
                if (g.orderCodes == null || g.orderCodes.isEmpty()) {
                    throw fail("请选择订单");
                }
                List<Order> ready = goOutReady(c.user());
                GoOut goOut = new GoOut();
                goOut.code = st.next("GO");
                goOut.userId = c.user().id;
                goOut.generateTime = State.now();
                for (String code : g.orderCodes) {
                    if (!ready.contains(st.order(code))) {
                        throw fail("订单" + code + "不能生成出门码");
                    }
                    goOut.orderCodes.add(code);
                }
                for (String code : g.orderCodes) {
                    st.order(code).goOutCode = goOut.code;
                }
                st.goOuts.add(goOut);
                return goOut.code;
            case "GoOut/findNoPrintedGoOutOrder":
                List<GoOutSimpleListModel> codes = new ArrayList<>();
                for (GoOut each : st.goOuts) {
                    if (each.userId == c.user().id && !each.printed) {
                        codes.add(model(GoOutSimpleListModel.class, "code", each.code, "generateTime", each.generateTime,
                                "qrCode", "FSGO:" + each.code));
                    }
                }
                return codes;
            case "GoOut/findOrderListByGoOutCode":
                return orderLists(goOutOrders(myGoOut(c.user(), c.s("goOutCode"))));
            case "GoOut/findPrintedOrder":
                List<GoOutAndOrderListModel> printed = new ArrayList<>();
                for (GoOut each : st.goOuts) {
                    if (each.userId == c.user().id && each.printed) {
                        printed.add(model(GoOutAndOrderListModel.class, "code", each.code, "generateTime", each.generateTime,
                                "orderModels", orderLists(goOutOrders(each))));
                    }
                }
                return model(GoOutPageModel.class, "models", page(printed, c.i("page"), c.i("pageSize") > 0 ? c.i("pageSize") : 10),
                        "totalCount", printed.size());
            case "GoOut/dissolution":
                goOut = myGoOut(c.user(), c.s("goOutCode"));
                if (goOut.printed) {
                    throw fail("出门码已使用，不能解散");
                }
                for (Order each : goOutOrders(goOut)) {
                    each.goOutCode = null;
                }
                st.goOuts.remove(goOut);
                return "解散成功";
            default:
                throw unknown(call);
        }
    }

    private String commitF2F(User u, F2FCommit m) {
        if (m == null || m.items == null || m.items.isEmpty()) {
            throw fail("请选择商品");
        }
        int shopId = 0;
        boolean overFloat = false;
        double sum = 0;
        for (F2FItem each : m.items) {
            Product p = st.product(each.shopProductId);
            if (p == null || !p.onSale || (shopId != 0 && p.shopId != shopId)) {
                throw fail("商品不存在或已下架");
            }
            shopId = p.shopId;
            double list = each.packageType == PackageTypeEnum.箱装.getValue() ? p.price : priceKg(p);
            overFloat |= (list - each.price) / list > st.shop(shopId).floatRate + 1e-6;
            sum += each.price * each.packageCount;
        }
        if (overFloat) {
            String code = st.f2fCodes.get(shopId);
            if (code == null || !code.equals(m.authCode)) {
                throw new ApiError("Sa_Order_F2FOrder_OverFloatAuthCodeError", "价格低于允许的浮动范围，授权码错误或已失效，请向卖家重新获取");
            }
            st.f2fCodes.remove(shopId);
        }
        if (Math.abs(r2(sum) - m.totalMoney) > 0.011) {
            throw fail("订单金额有误，请重新下单");
        }
        Order o = newOrder(u, shopId, st.next("PAY"));
        for (F2FItem each : m.items) {
            boolean whole = each.packageCount == Math.floor(each.packageCount);
            o.items.add(newItem(each.shopProductId, whole ? (int) each.packageCount : 1,
                    whole ? r2(each.price) : r2(each.price * each.packageCount)));
        }
        return o.payCode;
    }

    private List<SaFreightCouponModel> freightCoupons(User u, double payFreight) {
        List<Coupon> usable = new ArrayList<>();
        Coupon best = null;
        for (Coupon each : st.coupons) {
            if (each.type == CouponTypeEnum.运费券 && st.couponUsable(each, u.id)) {
                usable.add(each);
                boolean fits = each.money <= payFreight;
                if (best == null || (fits && (best.money > payFreight || each.money > best.money))
                        || (!fits && best.money > payFreight && each.money < best.money)) {
                    best = each;
                }
            }
        }
        List<SaFreightCouponModel> out = new ArrayList<>();
        for (Coupon each : usable) {
            out.add(model(SaFreightCouponModel.class, "id", each.id, "money", each.money, "title", each.title,
                    "description", "可抵扣运费" + money(each.money) + "元", "validTerm", "有效期至" + each.validTo,
                    "status", FreightCouponStatusEnum.未使用未过期, "opt", each == best));
        }
        return out;
    }

    private Period myPeriod(User u, int id) {
        for (Period p : st.periods) {
            if (p.id == id && p.userId == u.id) {
                return p;
            }
        }
        throw fail("运费记录不存在");
    }

    private static String refundStatus(int status) {
        return status == 1 ? "退款中" : status == 2 ? "退款拒绝" : status == 4 ? "退款成功" : status == 8 ? "退款关闭" : "";
    }

    private SaFreightPeroidModel periodItem(Period p) {
        return model(SaFreightPeroidModel.class, "id", p.id, "payMoney", p.payMoney, "refundMoney", p.refundMoney,
                "disCountFreight", p.discountFreight, "startTime", p.day + " 00:00:00", "endTime", p.day + " 23:59:59",
                "packageCount", p.packageCount, "refundStatus", p.refund == null ? "" : refundStatus(p.refund.status));
    }

    private SaFreightDetailModel freightDetail(Period p) {
        Address a = st.address(p.receiptId);
        List<Order> list = new ArrayList<>();
        for (String code : p.orderCodes) {
            list.add(st.order(code));
        }
        return model(SaFreightDetailModel.class, "payMoney", p.payMoney, "refundMoney", p.refundMoney,
                "discountFreight", p.discountFreight, "receiptFullAddress", a == null ? "" : st.regionName(a.provinceCode)
                        + st.regionName(a.cityCode) + st.regionName(a.countyCode) + a.address, "orders", orderLists(list));
    }

    private SaFreightRefundDetailModel freightRefundDetail(Period p) {
        FreightRefund r = p.refund;
        List<FreightRefundOrderItemModel> items = new ArrayList<>();
        for (String code : p.orderCodes) {
            for (Item it : st.order(code).items) {
                if (r != null && r.itemIds.contains(it.id)) {
                    Product product = st.product(it.productId);
                    items.add(model(FreightRefundOrderItemModel.class, "id", it.id, "title", product.title, "imgUrl", mainImg(product)));
                }
            }
        }
        return model(SaFreightRefundDetailModel.class, "code", r == null ? null : r.code, "reason", r == null ? null : r.reason,
                "mobilePh", r == null ? null : r.mobilePh, "bak", r == null ? null : r.bak,
                "refuseBak", r == null ? null : r.refuseBak, "title", p.day + " 运费", "applyTime", r == null ? null : r.applyTime,
                "agreeTime", r == null ? null : r.agreeTime, "refundMoney", r == null ? 0 : r.money,
                "maxCanRefundMoney", money(p.payMoney - p.refundMoney),
                "fileInfos", r == null ? new ArrayList<SmFileInfoModel>() : files(r.fileInfos), "itemModels", items,
                "status", r == null ? 0 : r.status);
    }

    private String commitFreightRefund(User u, FreightRefundCommit m) {
        Period p = myPeriod(u, m.freightId);
        boolean editing = m.refundCode != null && !m.refundCode.isEmpty();
        if (editing ? p.refund == null || !p.refund.code.equals(m.refundCode) || p.refund.status != 1 && p.refund.status != 2
                : p.refund != null && p.refund.status != 8) {
            throw fail(editing ? "退款申请不存在或已处理" : "已申请运费退款");
        }
        if (m.orderItemIds == null || m.orderItemIds.isEmpty()) {
            throw fail("请选择退款商品");
        }
        if (m.reason == null || m.reason.trim().isEmpty()) {
            throw fail("请填写退款原因");
        }
        double max = r2(p.payMoney - p.refundMoney);
        if (m.refundMoney == null || m.refundMoney <= 0 || m.refundMoney > max) {
            throw fail("退款金额须大于0且不超过" + money(max) + "元");
        }
        FreightRefund r = editing ? p.refund : new FreightRefund();
        if (!editing) {
            r.code = st.next("FR");
            r.applyTime = State.now();
            r.status = 1;
            p.refund = r;
            st.message(u.id, 3, "运费退款申请已提交", "运费退款" + r.code + "已提交，等待审核", "Sa_FreightRefund", String.valueOf(p.id));
        }
        r.status = 1;
        r.itemIds = m.orderItemIds;
        r.reason = m.reason;
        r.money = m.refundMoney;
        r.mobilePh = m.mobilePh;
        r.bak = m.bak;
        r.fileInfos = m.fileInfos == null ? new ArrayList<SmFileInfoModel>() : m.fileInfos;
        return "提交成功";
    }

    private String pay(Call c, String code, boolean merged) {
        User u = c.user();
        List<Order> orders = st.payOrders(u.id, code, merged);
        if (orders.isEmpty()) {
            throw fail("订单不存在或已支付");
        }
        stockCheck(orders, code);
        st.priceForPay(orders, c.i("freightCouponId"));
        double due = 0;
        for (Order o : orders) {
            due += State.due(o);
        }
        double fbit = Math.max(0, Math.min(c.d("fBit"), r2(due)));
        if (fbit > 0) {
            if (fbit > st.usableFbit(u, orders, true) + 0.001) {
                throw fail("果币余额不足");
            }
            if (fbit > st.noPwdMaxFBit) {
                if (u.payPassword == null) {
                    throw fail("请先设置支付密码");
                }
                if (!u.payPassword.equals(c.s("fBitPwd"))) {
                    throw fail("支付密码错误");
                }
            }
        }
        double rest = r2(due - fbit);
        if (rest <= 0) {
            settle(u, orders, fbit);
            return "ok";
        }
        OrderPayTypeEnum type = c.get("payType", OrderPayTypeEnum.class);
        if (type != OrderPayTypeEnum.支付宝 && type != OrderPayTypeEnum.农行网银) {
            throw fail(type == OrderPayTypeEnum.果币 ? "果币余额不足，请选择其他支付方式" : "暂不支持该支付方式");
        }
        PayRequest req = new PayRequest();
        req.codes = new ArrayList<>();
        for (Order o : orders) {
            req.codes.add(o.code);
        }
        req.fBit = fbit;
        req.freightCouponId = c.i("freightCouponId");
        String tradeNo = st.next("T");
        st.payRequests.put(tradeNo, req);
        if (type == OrderPayTypeEnum.农行网银) {
            Map<String, Object> abc = new LinkedHashMap<>();
            abc.put("token", tradeNo);
            abc.put("totalFee", rest);
            return GSON.toJson(abc);
        }
        return "partner=\"2088000000000000\"&seller_id=\"pay@fruitstar.example\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"果星订单\"&body=\"" + String.join(",", req.codes) + "\"&total_fee=\"" + money(rest)
                + "\"&notify_url=\"" + server.getBaseUrl() + "/api/Order/alipayNotify\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\"standin\"&sign_type=\"RSA\"";
    }


    private SaMoneyAndFreightModel capToStock(User u, List<Order> orders) {
        if (orders.isEmpty()) {
            throw fail("订单不存在或已支付");
        }
        List<Order> left = new ArrayList<>();
        for (Order o : orders) {
            boolean any = false;
            for (Item it : o.items) {
                any |= st.product(it.productId).stock > 0;
            }
            if (!any) {
                close(o);
                continue;
            }
            for (Item it : o.items) {
                it.count = Math.min(it.count, st.product(it.productId).stock);
            }
            o.items.removeIf(it -> it.count <= 0);
            left.add(o);
        }
        st.priceForPay(left, 0);
        double freight = 0, money = 0;
        int count = 0;
        for (Order o : left) {
            freight += o.freight;
            money += State.total(o) - (st.inner(o) ? o.freight : 0);
            count += State.boxes(o);
        }
        return model(SaMoneyAndFreightModel.class, "freight", r2(freight), "orderMoney", r2(money), "totalCount", count);
    }

    private List<Order> goOutReady(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : mine(u)) {
            if (o.receiptType == OrderReceiptTypeEnum.自提 && o.status == OrderStatusEnum.待发货 && o.goOutCode == null) {
                out.add(o);
            }
        }
        return out;
    }

    private GoOut myGoOut(User u, String code) {
        for (GoOut g : st.goOuts) {
            if (g.userId == u.id && g.code.equals(code)) {
                return g;
            }
        }
        throw fail("出门码不存在");
    }

    private List<Order> goOutOrders(GoOut g) {
        List<Order> out = new ArrayList<>();
        for (String code : g.orderCodes) {
            out.add(st.order(code));
        }
        return out;
    }
}
