/* Stand-in for the app's backend server: order calls (Order, ShopCart, Logistics). */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.State.Address;
import com.galrilix.fruitstar.server.State.CartLine;
import com.galrilix.fruitstar.server.State.Coupon;
import com.galrilix.fruitstar.server.State.Item;
import com.galrilix.fruitstar.server.State.Order;
import com.galrilix.fruitstar.server.State.PayRequest;
import com.galrilix.fruitstar.server.State.Product;
import com.galrilix.fruitstar.server.State.Refund;
import com.galrilix.fruitstar.server.State.Shop;
import com.galrilix.fruitstar.server.State.User;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.KeyValuePairModel;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderRefundStatusEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.SaOrderDeliverModel;
import com.galrilix.model.SaOrderDetailModel;
import com.galrilix.model.SaOrderOpRtnModel;
import com.galrilix.model.SaRefundDetailModel;
import com.galrilix.model.SaRefundEditModel;
import com.galrilix.model.SaRefundOrderInfoModel;
import com.galrilix.model.SaRefundPreOrderMoneyModel;
import com.galrilix.model.SaRefundWeightDiffDetailModel;
import com.galrilix.model.SaShopCartCountModel;
import com.galrilix.model.SaShopCartItemModel;
import com.galrilix.model.SaShopCartListModel;
import com.galrilix.model.SmFileInfoModel;
import com.galrilix.model.SpPreOrderPriceModel;
import com.galrilix.model.TraceModel;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the cart, order, refund and logistics calls from the shared State: handle switches on
 * the call name, reads parameters through Call, and either changes State's lists (cart lines,
 * orders, refunds, intentions, pay requests) or builds response models with model(...), with
 * failures raised as fail(...) messages and unlisted calls as unknown(call). commitOrder splits
 * the chosen goods into one unpaid order per shop under a single pay code and takes matching lines
 * out of the cart. callBack4AppSync settles those orders only when the result status is "9000",
 * the pay request is found and every order under it is still payable. Refunds are looked up by
 * order item id.
 */
class OrderHandler extends Handler {

    OrderHandler(StandInServer server) {
        super(server);
    }

    @Override
    Object handle(String call, Call c) {
        User u = c.guestOrUser;
        Order o;
        switch (call) {
            // Cart.
            case "ShopCart/addCart":
                return setCart(c.user(), c.i("shopProductId"), c.i("count"));
            case "ShopCart/addCartIncrement":
                return setCart(c.user(), c.i("shopProductId"), st.cartCount(c.user().id, c.i("shopProductId")) + 1);
            case "ShopCart/delCart":
                removeLines(c.user(), Collections.singletonList(c.i("cartItemId")));
                return null;
            case "ShopCart/delCartBat":
                removeLines(c.user(), c.<List<Integer>>get("cartItemIds", new TypeToken<List<Integer>>() {
                }.getType()));
                return null;
            case "ShopCart/findMyCart":
                return cart(c.user());
            case "ShopCart/getCartProductCount":
                int n = u == null ? 0 : st.cartCount(u.id, c.i("shopProductId"));
                Product counted = st.product(c.i("shopProductId"));
                return model(SaShopCartCountModel.class, "totalCount", n, "totalMoney", counted == null ? 0 : r2(n * counted.price));
            case "ShopCart/getMyCartCount":
                return cartCount(u);
            // Orders.
            case "Order/commitOrder":
                return commit(c.user(), c.req("model", CommitOrder.class));
            case "Order/cancelOrder":
                o = myOrder(c, c.s("orderCode"));
                if (o.status != OrderStatusEnum.待付款) {
                    throw fail("当前订单状态不能取消");
                }
                close(o);
                return opRtn(o);
            case "Order/confirmReceipt":
            case "Order/confirmReceiptWithCloseRefund":
                o = myOrder(c, c.s("orderCode"));
                if (o.status != OrderStatusEnum.待收货) {
                    throw fail("当前订单状态不能确认收货");
                }
                for (Item it : o.items) {
                    Refund r = st.refundOf(it.id);
                    if (r != null && r.status == OrderRefundStatusEnum.退款中) {
                        if (call.endsWith("Receipt")) {
                            throw fail("订单有退款处理中，请先处理退款");
                        }
                        r.status = OrderRefundStatusEnum.退款关闭;
                    }
                }
                o.status = OrderStatusEnum.交易成功;
                return opRtn(o);
            case "Order/callBack4AppSync":
                SyncInfo info = c.req("info", SyncInfo.class);
                c.user();
                Matcher m = Pattern.compile("out_trade_no=\"?(T\\d+)").matcher(info.result == null ? "" : info.result);
                PayRequest req = m.find() ? st.payRequests.get(m.group(1)) : null;
                if (!"9000".equals(info.resultStatus) || req == null) {
                    return false;
                }
                List<Order> waiting = new ArrayList<>();
                for (String code : req.codes) {
                    if (State.payable(st.order(code))) {
                        waiting.add(st.order(code));
                    }
                }
                if (waiting.size() != req.codes.size()) {
                    return false;
                }
                st.payRequests.remove(m.group(1));
                st.priceForPay(waiting, req.freightCouponId);
                settle(c.user(), waiting, Math.min(req.fBit, st.usableFbit(c.user(), waiting, true)));
                return true;
            case "Order/findFreightAllConfig":
                return st.freightConfig;
            case "Order/findOrderDetail":
                return detail(myOrder(c, c.s("orderCode")));
            case "Order/findRtOrder":
            case "Order/findRtOrderTwo":
                List<Order> found = new ArrayList<>();
                OrderTypeEnum type = c.get("orderType", OrderTypeEnum.class);
                OrderStatusEnum status = c.get("status", OrderStatusEnum.class);
                String start = date(c.s("startTime"));
                String end = date(c.s("endTime"));
                for (Order each : mine(c.user())) {
                    if ((type == null || each.orderType == type) && matches(each, status) && inRange(each.orderTime, start, end)
                            && names(each, c.s("productName"), c.s("shopName"))) {
                        found.add(each);
                    }
                }
                return orderPage(found, c.i("page"), 10);
            case "Order/findRtRefundOrder":
                OrderRefundStatusEnum refundStatus = c.get("status", OrderRefundStatusEnum.class);
                List<Order> refunded = new ArrayList<>();
                for (Order each : mine(c.user())) {
                    boolean any = false;
                    for (Item it : each.items) {
                        Refund r = st.refundOf(it.id);
                        any |= r != null && (refundStatus == null || refundStatus == OrderRefundStatusEnum.全部 || r.status == refundStatus);
                    }
                    if (any) {
                        refunded.add(each);
                    }
                }
                return orderPage(refunded, c.i("page"), 10);
            case "Order/findStatusCount":
                int[] counts = new int[4];
                for (Order each : mine(c.user())) {
                    counts[0] += State.payable(each) ? 1 : 0;
                    counts[1] += each.status == OrderStatusEnum.待发货 ? 1 : 0;
                    counts[2] += each.status == OrderStatusEnum.待收货 ? 1 : 0;
                    counts[3] += st.refundOpen(each) ? 1 : 0;
                }
                List<KeyValuePairModel> pairs = new ArrayList<>();
                int[] keys = {1, 4, 8, 9999};
                for (int i = 0; i < 4; i++) {
                    pairs.add(model(KeyValuePairModel.class, "key", keys[i], "value", counts[i]));
                }
                return pairs;
            case "Order/findOrder4Create":
                o = itemOrder(c);
                Item it = State.item(o, c.i("orderItemId"));
                double goods = State.goods(o);
                double part = goods == 0 ? 0 : it.price * it.count / goods;
                return model(SaRefundOrderInfoModel.class, "productTitle", st.product(it.productId).title,
                        "orderCode", o.code, "orderTime", o.orderTime, "productMoney", r2(it.price * it.count),
                        "weightDiffMoney", st.weightDiff(it), "disCountMoney", r2(o.discountPlatform * part),
                        "disCountMoneyShop", r2(o.discountShop * part), "orderTotalMoney", State.total(o),
                        "preOrderMoney", o.preOrderMoney);
            case "Order/commitRefund":
                return commitRefund(c.user(), c.req("model", RefundCommit.class));
            case "Order/cancelRefund":
                Refund open = myRefund(c, c.s("refundCode"));
                if (open.status != OrderRefundStatusEnum.退款中 && open.status != OrderRefundStatusEnum.退款拒绝) {
                    throw fail("退款已处理，不能撤销");
                }
                open.status = OrderRefundStatusEnum.退款关闭;
                return null;
            case "Order/findRefund":
                o = itemOrder(c);
                Refund r = st.refundOf(c.i("orderItemId"));
                if (r == null) {
                    throw fail("退款申请不存在");
                }
                List<String> pictures = new ArrayList<>();
                for (SmFileInfoModel f : files(r.fileInfos)) {
                    pictures.add(f.getFileUrl());
                }
                return model(SaRefundDetailModel.class, "refundCode", r.code, "applyTime", r.applyTime,
                        "agreeTime", r.agreeTime, "reasonDesc", name(st.refundReasons, r.reasonCode),
                        "typeDesc", r.preOrder ? "退订金" : name(st.refundTypes, r.typeCode), "refuseReason", r.refuseReason,
                        "statusDesc", r.status.name(), "refundMoney", r.money,
                        "receipt", o.status == OrderStatusEnum.交易成功 || o.status == OrderStatusEnum.待收货,
                        "status", r.status, "orderItem", orderItem(o, State.item(o, r.orderItemId)), "imgUrls", pictures);
            case "Order/findRefund4Edit":
                r = myRefund(c, c.s("refundCode"));
                return model(SaRefundEditModel.class, "typeName", name(st.refundTypes, r.typeCode),
                        "reasonName", name(st.refundReasons, r.reasonCode), "typeCode", r.typeCode, "reasonCode", r.reasonCode,
                        "refundMoney", r.money, "buyerPhone", r.mobilePh, "bak", r.bak, "fileInfos", files(r.fileInfos));
            case "Order/findWeightDiffRefund":
                o = itemOrder(c);
                it = State.item(o, c.i("orderItemId"));
                Product p = st.product(it.productId);
                if (st.weightDiff(it) <= 0) {
                    throw fail("该商品没有差价退款");
                }
                double ying = r2(p.packageWeight * it.count);
                return model(SaRefundWeightDiffDetailModel.class, "orderItem", orderItem(o, it), "refundCode", "WD" + it.id,
                        "refundTime", o.payTime, "refundBak", it.diffBak, "diffMoney", st.weightDiff(it), "yingFaWeight", ying,
                        "shiFaWeight", it.realWeight, "diffWeight", it.realWeight > 0 ? r2(ying - it.realWeight) : 0,
                        "saleType", p.saleType);
            case "Order/getRefundPreOrderMoney":
                return preOrderRefund(itemOrder(c));
            case "Order/commitPreOrderRefund":
                o = itemOrder(c);
                SaRefundPreOrderMoneyModel money = preOrderRefund(o);
                Refund last = st.refundOf(c.i("orderItemId"));
                if (last != null && last.status != OrderRefundStatusEnum.退款关闭) {
                    throw fail("已申请退订金");
                }
                r = new Refund();
                r.code = st.next("RF");
                r.orderItemId = c.i("orderItemId");
                r.money = money.getRefundMoney();
                r.mobilePh = c.s("buyerPhone");
                r.bak = c.s("remark");
                r.preOrder = true;
                r.applyTime = State.now();
                st.refunds.add(r);
                return null;
            case "Order/addIntention":
                Product wanted = st.product(c.i("preOrderProductId"));
                if (wanted == null || wanted.pre == null) {
                    throw fail("预购商品不存在");
                }
                if (c.i("count") <= 0) {
                    throw fail("请输入意向数量");
                }
                st.intentions.add(new int[]{c.user().id, wanted.id, c.i("count")});
                return null;
            case "Logistics/findOrderTraces":
                o = myOrder(c, c.s("orderCode"));
                List<TraceModel> traces = new ArrayList<>();
                if (o.deliverNumber != null) {
                    traces.add(model(TraceModel.class, "acceptStation", "卖家已发货，" + o.deliverChannel + "，运单号" + o.deliverNumber,
                            "acceptTime", LocalDateTime.parse(o.payTime, State.TIME).plusHours(2).format(State.TIME)));
                }
                if (o.payTime != null) {
                    traces.add(model(TraceModel.class, "acceptStation", "买家已付款，等待卖家发货", "acceptTime", o.payTime));
                }
                traces.add(model(TraceModel.class, "acceptStation", "订单已提交", "acceptTime", o.orderTime));
                return model(SaOrderDeliverModel.class, "deliverChannel", o.deliverChannel == null ? "" : o.deliverChannel,
                        "deliverNumber", o.deliverNumber == null ? "" : o.deliverNumber, "traces", traces);
            default:
                throw unknown(call);
        }
    }

    private static String name(List<CodeNameModel> list, String code) {
        for (CodeNameModel each : list) {
            if (each.getCode().equals(code)) {
                return each.getName();
            }
        }
        return "";
    }

    private SaShopCartCountModel setCart(User u, int productId, int count) {
        Product p = st.product(productId);
        if (p == null || p.pre != null) {
            throw fail("商品不存在");
        }
        CartLine line = null;
        for (CartLine each : st.cart) {
            line = each.userId == u.id && each.productId == productId ? each : line;
        }
        if (count <= 0) {
            st.cart.remove(line);
            return cartCount(u);
        }
        if (!p.onSale) {
            throw fail("商品已下架");
        }
        if (count > p.stock) {
            throw fail("库存不足，最多可购买" + p.stock + p.packageName);
        }
        if (line == null) {
            line = new CartLine();
            line.id = ++st.seq;
            line.userId = u.id;
            line.productId = productId;
            st.cart.add(line);
        }
        line.count = count;
        return cartCount(u);
    }

    private SaShopCartCountModel cartCount(User u) {
        int n = 0;
        double money = 0;
        for (CartLine l : st.cart) {
            if (u != null && l.userId == u.id) {
                n += l.count;
                money += l.count * st.product(l.productId).price;
            }
        }
        return model(SaShopCartCountModel.class, "totalCount", n, "totalMoney", r2(money));
    }

    private void removeLines(User u, List<Integer> ids) {
        st.cart.removeIf(l -> l.userId == u.id && ids.contains(l.id));
    }

    private List<SaShopCartListModel> cart(User u) {
        Map<Integer, List<SaShopCartItemModel>> byShop = new LinkedHashMap<>();
        for (CartLine l : st.cart) {
            if (l.userId != u.id) {
                continue;
            }
            Product p = st.product(l.productId);
            Shop s = st.shop(p.shopId);
            if (!byShop.containsKey(s.id)) {
                byShop.put(s.id, new ArrayList<SaShopCartItemModel>());
            }
            byShop.get(s.id).add(model(SaShopCartItemModel.class, "id", l.id, "shopProductId", p.id, "title", p.title,
                    "imgUrl", mainImg(p), "packageName", p.packageName, "count", l.count, "price", p.price,
                    "firstFreight", p.firstFreight, "addPerFreight", p.addPerFreight, "packageWeight", p.packageWeight,
                    "packageType", p.packageType, "saleType", p.saleType, "stockCount", p.stock, "inner", s.inner,
                    "special", p.special, "specialAuth", p.specialAuth, "onSale", p.onSale, "shopSettled", s.settled,
                    "specialStatusDesc", specialDesc(p)));
        }
        List<SaShopCartListModel> out = new ArrayList<>();
        for (Map.Entry<Integer, List<SaShopCartItemModel>> e : byShop.entrySet()) {
            Shop s = st.shop(e.getKey());
            out.add(model(SaShopCartListModel.class, "shopId", s.id, "shopName", s.name, "shopIsHzBankPay", s.hzBankPay,
                    "shopSettled", s.settled, "buyerBak", "", "items", e.getValue()));
        }
        return out;
    }

    private static boolean matches(Order o, OrderStatusEnum status) {
        if (status == null || status == OrderStatusEnum.全部) {
            return true;
        }
        if (status == OrderStatusEnum.待支付) {
            return State.payable(o);
        }
        if (status == OrderStatusEnum.交易成功) {
            return o.status == OrderStatusEnum.交易成功 || o.status == OrderStatusEnum.交易完成;
        }
        return o.status == status;
    }

    private boolean names(Order o, String productName, String shopName) {
        if (shopName != null && !shopName.isEmpty() && !st.shop(o.shopId).name.contains(shopName)) {
            return false;
        }
        if (productName == null || productName.isEmpty()) {
            return true;
        }
        for (Item it : o.items) {
            if (st.product(it.productId).title.contains(productName)) {
                return true;
            }
        }
        return false;
    }

    private Order itemOrder(Call c) {
        Order o = st.orderOfItem(c.i("orderItemId"));
        if (o == null || o.userId != c.user().id) {
            throw fail("订单商品不存在");
        }
        return o;
    }

    private SaOrderOpRtnModel opRtn(Order o) {
        return model(SaOrderOpRtnModel.class, "statusDesc", statusDesc(o), "supportOp", st.supportOp(o), "items", orderItems(o));
    }

    private Coupon useCoupon(User u, int id, CouponTypeEnum type, int shopId, double goods) {
        if (id == 0) {
            return null;
        }
        Coupon coupon = st.coupon(id);
        if (!st.couponUsable(coupon, u.id) || coupon.type != type || (type == CouponTypeEnum.商家券 && coupon.shopId != shopId)) {
            throw fail("优惠券不可用");
        }
        if (goods < coupon.minMoney) {
            throw fail("订单金额未满" + (int) coupon.minMoney + "元，不能使用该优惠券");
        }
        coupon.used = true;
        return coupon;
    }

    private String commit(User u, CommitOrder m) {
        if (m == null || m.items == null || m.items.isEmpty()) {
            throw fail("请选择商品");
        }
        String payCode = st.next("PAY");
        CommitItem first = m.items.get(0);
        if (first.orderType == OrderTypeEnum.预购订单) {
            Product p = st.product(first.id);
            if (p == null || p.pre == null) {
                throw fail("预购商品不存在");
            }
            if (p.pre.endTime.compareTo(State.now()) < 0) {
                throw fail("预购已截止");
            }
            int ordered = 0;
            for (Order each : st.orders) {
                ordered += each.orderType == OrderTypeEnum.预购订单 && each.status != OrderStatusEnum.交易关闭
                        && each.items.get(0).productId == p.id ? State.boxes(each) : 0;
            }
            if (first.count <= 0 || first.count > p.pre.capacity - ordered) {
                throw fail("可预购数量不足，最多还可预购" + (p.pre.capacity - ordered) + p.packageName);
            }
            double price = p.pre.prices.get(p.pre.prices.size() - 1).getPrice();
            for (SpPreOrderPriceModel tier : p.pre.prices) {
                if (first.count >= tier.getMinValue() && first.count <= tier.getMaxValue()) {
                    price = tier.getPrice();
                }
            }
            Order o = newOrder(u, p.shopId, payCode);
            o.orderType = OrderTypeEnum.预购订单;
            o.buyerBak = first.buyerBak;
            o.items.add(newItem(p.id, first.count, price));
            o.preOrderMoney = r2(State.goods(o) * p.pre.depsitPercent);
            return payCode;
        }
        if (m.receiptType == OrderReceiptTypeEnum.送货上门) {
            address(u, m.receiptId);
        }
        Map<Integer, List<CommitItem>> byShop = new LinkedHashMap<>();
        List<Order> lackCheck = new ArrayList<>();
        Order probe = new Order();
        for (CommitItem each : m.items) {
            Product p = st.product(each.id);
            if (p == null || !p.onSale || p.pre != null) {
                throw fail("商品" + (p == null ? "" : "「" + p.title + "」") + "已下架");
            }
            if (each.count <= 0) {
                throw fail("请输入购买数量");
            }
            probe.items.add(newItem(p.id, each.count, p.price));
            if (!byShop.containsKey(p.shopId)) {
                byShop.put(p.shopId, new ArrayList<CommitItem>());
            }
            byShop.get(p.shopId).add(each);
        }
        lackCheck.add(probe);
        stockCheck(lackCheck, "");
        List<Order> created = new ArrayList<>();
        double allGoods = State.goods(probe);
        Coupon platform = useCoupon(u, m.productCouponId, CouponTypeEnum.平台券, 0, allGoods);
        for (Map.Entry<Integer, List<CommitItem>> e : byShop.entrySet()) {
            Order o = newOrder(u, e.getKey(), payCode);
            o.receiptType = m.receiptType == null ? OrderReceiptTypeEnum.自提 : m.receiptType;
            o.receiptId = o.receiptType == OrderReceiptTypeEnum.送货上门 ? m.receiptId : 0;
            o.buyerBak = e.getValue().get(0).buyerBak;
            for (CommitItem each : e.getValue()) {
                o.items.add(newItem(each.id, each.count, st.product(each.id).price));
            }
            Coupon shopCoupon = useCoupon(u, e.getValue().get(0).productCouponId, CouponTypeEnum.商家券, o.shopId, State.goods(o));
            if (shopCoupon != null) {
                o.shopCouponId = shopCoupon.id;
                o.discountShop = Math.min(shopCoupon.money, State.goods(o));
            }
            created.add(o);
        }
        if (platform != null) {
            Order biggest = created.get(0);
            for (Order o : created) {
                biggest = State.goods(o) > State.goods(biggest) ? o : biggest;
            }
            biggest.platformCouponId = platform.id;
            biggest.discountPlatform = Math.min(platform.money, State.goods(biggest) - biggest.discountShop);
        }
        st.updateFreight(created);
        st.cart.removeIf(l -> {
            for (CommitItem each : m.items) {
                if (l.userId == u.id && l.productId == each.id) {
                    return true;
                }
            }
            return false;
        });
        return payCode;
    }

    private SaOrderDetailModel detail(Order o) {
        Shop s = st.shop(o.shopId);
        User buyer = st.user(o.userId);
        Address a = o.receiptType == OrderReceiptTypeEnum.送货上门 ? st.address(o.receiptId) : null;
        String where = a == null ? "自提：" + s.address + "（" + s.stall + "）"
                : st.regionName(a.provinceCode) + st.regionName(a.cityCode) + st.regionName(a.countyCode) + a.address;
        return model(SaOrderDetailModel.class, "code", o.code, "buyerBak", o.buyerBak, "statusDesc", statusDesc(o),
                "receiptUser", a == null ? buyer.name : a.userName, "receiptPhone", a == null ? buyer.phone : a.mobilePh,
                "receiptAddress", where, "shopName", s.name, "shopImgUrl", img(s.img), "shopLinkPhone", s.mobilePh,
                "payFlowNo", o.payFlowNo, "orderTime", o.orderTime, "payTime", o.payTime,
                "deliverUserName", o.deliverUserName, "deliverPhone", o.deliverPhone, "deliverNumber", o.deliverNumber,
                "deliverChannel", o.deliverChannel, "productMoney", State.goods(o), "totalMoney", shownMoney(o),
                "freight", o.freight, "disCountMoney", r2(o.discountShop + o.discountPlatform + o.freightDiscount),
                "shiFuMoney", State.total(o), "receiptId", o.receiptId, "totalCount", State.boxes(o),
                "supportOp", st.supportOp(o), "status", o.status, "receiptType", o.receiptType, "orderType", o.orderType,
                "items", orderItems(o), "shopIsHzBankPay", s.hzBankPay);
    }

    private Refund myRefund(Call c, String code) {
        Refund r = code == null ? null : st.refund(code);
        Order o = r == null ? null : st.orderOfItem(r.orderItemId);
        if (o == null || o.userId != c.user().id) {
            throw fail("退款申请不存在");
        }
        return r;
    }

    private Object commitRefund(User u, RefundCommit m) {
        Refund r;
        Order o;
        if (m.refundCode != null && !m.refundCode.isEmpty()) {
            r = st.refund(m.refundCode);
            o = r == null ? null : st.orderOfItem(r.orderItemId);
            if (o == null || o.userId != u.id || r.status != OrderRefundStatusEnum.退款中 && r.status != OrderRefundStatusEnum.退款拒绝) {
                throw fail("退款申请不存在或已处理");
            }
        } else {
            o = st.orderOfItem(m.orderItemId);
            if (o == null || o.userId != u.id) {
                throw fail("订单商品不存在");
            }
            if (!st.canRefund(o, State.item(o, m.orderItemId))) {
                throw fail("该商品不能申请售后");
            }
            r = new Refund();
            r.code = st.next("RF");
            r.orderItemId = m.orderItemId;
            r.applyTime = State.now();
        }
        if (m.typeCode == null || m.typeCode.isEmpty()) {
            throw fail("请选择处理方式");
        }
        Item it = State.item(o, r.orderItemId);
        double goods = State.goods(o);
        double max = r2(it.price * it.count - st.weightDiff(it)
                - (goods == 0 ? 0 : (o.discountShop + o.discountPlatform) * it.price * it.count / goods));
        double money = m.refundMoney == null ? 0 : m.refundMoney;
        if (money <= 0 || money > max) {
            throw fail("退款金额须大于0且不超过" + money(max) + "元");
        }
        r.status = OrderRefundStatusEnum.退款中;
        r.typeCode = m.typeCode;
        r.reasonCode = m.reasonCode;
        r.money = money;
        r.mobilePh = m.mobilePh;
        r.bak = m.bak;
        r.fileInfos = m.fileInfos == null ? new ArrayList<SmFileInfoModel>() : m.fileInfos;
        if (!st.refunds.contains(r)) {
            st.refunds.add(r);
            st.message(u.id, 3, "退款申请已提交", "您的退款申请" + r.code + "已提交，等待卖家处理", "Sa_Refund", String.valueOf(it.id));
        }
        return null;
    }

    private SaRefundPreOrderMoneyModel preOrderRefund(Order o) {
        if (o.orderType != OrderTypeEnum.预购订单 || !State.paid(o)) {
            throw fail("该订单不能退订金");
        }
        boolean buyerFault = State.now().compareTo(st.product(o.items.get(0).productId).pre.arriveTime) < 0;
        double fee = r2(o.preOrderMoney * 0.1);
        return model(SaRefundPreOrderMoneyModel.class, "rtReason", buyerFault, "rtReparation", buyerFault ? fee : 0,
                "wsReparation", buyerFault ? 0 : fee, "refundMoney", r2(o.preOrderMoney + (buyerFault ? -fee : fee)));
    }
}
