/* Stand-in for the app's backend server: the base of the action handlers (request, errors, models built from the state). */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.State.Address;
import com.galrilix.fruitstar.server.State.FbitRecord;
import com.galrilix.fruitstar.server.State.Item;
import com.galrilix.fruitstar.server.State.Order;
import com.galrilix.fruitstar.server.State.Product;
import com.galrilix.fruitstar.server.State.Refund;
import com.galrilix.fruitstar.server.State.Shop;
import com.galrilix.fruitstar.server.State.User;
import com.galrilix.model.AppSyncInfo;
import com.galrilix.model.CommitOrderItemModel;
import com.galrilix.model.CommitOrderModel;
import com.galrilix.model.FreightRefundCommitModel;
import com.galrilix.model.GenerateGoOutModel;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.PerInfoUpdateModel;
import com.galrilix.model.PmProductListModel;
import com.galrilix.model.RefundCommitModel;
import com.galrilix.model.RegisterModel;
import com.galrilix.model.SaOrderF2FCommitItemModel;
import com.galrilix.model.SaOrderF2FCommitModel;
import com.galrilix.model.SaOrderListItemModel;
import com.galrilix.model.SaOrderListModel;
import com.galrilix.model.SaOrderPageModel;
import com.galrilix.model.SmFileInfoModel;
import com.galrilix.model.SpShopProductListModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the shared base of the action handlers: each subclass answers a call name through
 * handle, reading parameters from a Call that wraps the request JSON and the session's user, and
 * reports failure by throwing an ApiError that carries an event code and a message. The static
 * block checks at class load that every field of each request mirror appears in the matching app
 * model, comparing the JSON keys Gson gives for empty instances, and model builds app models the
 * same way from name and value pairs. The lookup helpers read, and the order helpers change, the
 * State taken from the server, so newOrder, stockCheck, settle and close all act on the same
 * orders, products, coupons and fruit coin balances. The view helpers turn that state into the
 * app's list and page models, working out prices per kilogram, seven-day sales and each item's
 * share of order discounts.
 */
abstract class Handler {

    static final Gson GSON = new Gson();
    private static final Gson WITH_NULLS = new GsonBuilder().serializeNulls().create();

    // The request objects the app sends. Its models only have setters, so these mirror their fields;
    // the check below keeps each name equal to a field of the app's model.
    static class Register {
        String mobilePh, phoneCode, invitationCode, pwd;
    }

    static class CommitOrder {
        OrderReceiptTypeEnum receiptType;
        int receiptId, productCouponId, freightCouponId;
        List<CommitItem> items;
    }

    static class CommitItem {
        int id, count, productCouponId;
        OrderReceiptTypeEnum receiptType;
        OrderTypeEnum orderType;
        String buyerBak;
    }

    static class RefundCommit {
        String refundCode, typeCode, reasonCode, mobilePh, bak;
        int orderItemId;
        Double refundMoney;
        List<SmFileInfoModel> fileInfos;
    }

    static class FreightRefundCommit {
        int freightId;
        List<Integer> orderItemIds;
        String refundCode, reason, mobilePh, bak;
        Double refundMoney;
        List<SmFileInfoModel> fileInfos;
    }

    static class F2FCommit {
        double totalMoney;
        String authCode;
        List<F2FItem> items;
    }

    static class F2FItem {
        double packageCount, price;
        int shopProductId, packageType;
    }

    static class GoOutCommit {
        List<String> orderCodes;
    }

    static class PerInfoUpdate {
        String imgKey, name, type, storeName, linkMan, linkPhone, linkAddress;
        String provinceName, provinceCode, cityName, cityCode, countyName, countyCode;
        List<SmFileInfoModel> fileInfos;
    }

    static class SyncInfo {
        String result, resultStatus, memo;
    }

    static {
        sameNames(Register.class, RegisterModel.class);
        sameNames(CommitOrder.class, CommitOrderModel.class);
        sameNames(CommitItem.class, CommitOrderItemModel.class);
        sameNames(RefundCommit.class, RefundCommitModel.class);
        sameNames(FreightRefundCommit.class, FreightRefundCommitModel.class);
        sameNames(F2FCommit.class, SaOrderF2FCommitModel.class);
        sameNames(F2FItem.class, SaOrderF2FCommitItemModel.class);
        sameNames(GoOutCommit.class, GenerateGoOutModel.class);
        sameNames(PerInfoUpdate.class, PerInfoUpdateModel.class);
        sameNames(SyncInfo.class, AppSyncInfo.class);
    }

    private static void sameNames(Class<?> mirror, Class<?> appModel) {
        JsonObject names = WITH_NULLS.toJsonTree(GSON.fromJson("{}", appModel)).getAsJsonObject();
        for (String name : WITH_NULLS.toJsonTree(GSON.fromJson("{}", mirror)).getAsJsonObject().keySet()) {
            if (!names.has(name)) {
                throw new IllegalStateException(appModel.getSimpleName() + " has no field " + name);
            }
        }
    }

    /** A failed call: errorEvent and the user-facing message. */
    static class ApiError extends RuntimeException {
        final String event;

        ApiError(String event, String message) {
            super(message);
            this.event = event;
        }
    }

    /** One call: its JSON parameters and the session's user (null for a guest). */
    static class Call {
        final JsonObject p;
        final User guestOrUser;
        String newSession;

        Call(JsonObject p, User user) {
            this.p = p;
            this.guestOrUser = user;
        }

        User user() {
            if (guestOrUser == null) {
                throw new ApiError("SYS_NoLogin", "请先登录");
            }
            return guestOrUser;
        }

        String s(String name) {
            JsonElement e = p.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int i(String name) {
            JsonElement e = p.get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        }

        double d(String name) {
            JsonElement e = p.get(name);
            return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
        }

        boolean b(String name) {
            JsonElement e = p.get(name);
            return e != null && !e.isJsonNull() && e.getAsBoolean();
        }

        <T> T get(String name, Type type) {
            return GSON.fromJson(p.get(name), type);
        }

        /** A request object the call cannot do without. */
        <T> T req(String name, Class<T> type) {
            T value = GSON.fromJson(p.get(name), type);
            if (value == null) {
                throw fail("参数不完整");
            }
            return value;
        }
    }

    final StandInServer server;
    final State st;

    Handler(StandInServer server) {
        this.server = server;
        this.st = server.state;
    }

    /** Answers "Action/method"; the result becomes the envelope's data. */
    abstract Object handle(String call, Call c);

    static ApiError fail(String message) {
        return new ApiError("SYS_Error", message);
    }

    static ApiError unknown(String call) {
        return new ApiError("SYS_NoMethod", "接口不存在：" + call);
    }

    /** A model of the app built from names and values; a name the class lacks is a bug here. */
    static <T> T model(Class<T> type, Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        JsonObject in = GSON.toJsonTree(map).getAsJsonObject();
        T result = GSON.fromJson(in, type);
        JsonObject back = WITH_NULLS.toJsonTree(result).getAsJsonObject();
        for (String name : map.keySet()) {
            if (!back.has(name)) {
                throw new IllegalStateException(type.getSimpleName() + " has no field " + name);
            }
        }
        return result;
    }

    /** Page (0-based) of size items; past the end an empty list. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, page) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static double r2(double v) {
        return State.r2(v);
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** "yyyy.M.d", "yyyy-MM-dd", ... as "yyyy-MM-dd"; null when blank. */
    static String date(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String[] parts = s.trim().split("\\D+");
        try {
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).toString();
        } catch (RuntimeException e) {
            throw fail("日期格式不正确");
        }
    }

    static boolean inRange(String time, String start, String end) {
        String day = time.substring(0, 10);
        return (start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0);
    }

    String img(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? name : server.getBaseUrl() + "/img/" + name;
    }

    /** Seeded file records name a picture served under /img/; uploaded ones hold their whole address. */
    List<SmFileInfoModel> files(List<SmFileInfoModel> list) {
        for (SmFileInfoModel f : list) {
            f.setFileUrl(img(f.getFileUrl()));
        }
        return list;
    }

    String web(String path) {
        return server.getBaseUrl() + "/web/" + path;
    }

    Order myOrder(Call c, String code) {
        Order o = code == null ? null : st.order(code);
        if (o == null || o.userId != c.user().id) {
            throw fail("订单不存在");
        }
        return o;
    }

    Product product(int id) {
        Product p = st.product(id);
        if (p == null) {
            throw fail("商品不存在");
        }
        return p;
    }

    Shop shop(int id) {
        Shop s = st.shop(id);
        if (s == null) {
            throw fail("店铺不存在");
        }
        return s;
    }

    Address address(User u, int id) {
        Address a = st.address(id);
        if (a == null || a.userId != u.id) {
            throw fail("请选择收货地址");
        }
        return a;
    }

    Order newOrder(User u, int shopId, String payCode) {
        Order o = new Order();
        o.code = st.next("SO");
        o.payCode = payCode;
        o.userId = u.id;
        o.shopId = shopId;
        o.orderTime = State.now();
        st.orders.add(o);
        return o;
    }

    Item newItem(int productId, int count, double price) {
        Item it = new Item();
        it.id = ++st.seq;
        it.productId = productId;
        it.count = count;
        it.price = price;
        return it;
    }

    List<Order> mine(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : st.orders) {
            if (o.userId == u.id) {
                out.add(o);
            }
        }
        out.sort((x, y) -> y.orderTime.compareTo(x.orderTime));
        return out;
    }

    SaOrderPageModel orderPage(List<Order> list, int page, int size) {
        return model(SaOrderPageModel.class, "models", orderLists(page(list, page, size)), "totalCount", list.size());
    }

    void close(Order o) {
        o.status = OrderStatusEnum.交易关闭;
        for (int id : new int[]{o.shopCouponId, o.platformCouponId}) {
            if (st.coupon(id) != null) {
                st.coupon(id).used = false;
            }
        }
    }

    void stockCheck(List<Order> orders, String payCode) {
        List<Map<String, Object>> lack = new ArrayList<>();
        for (Order o : orders) {
            for (Item it : o.items) {
                Product p = st.product(it.productId);
                if (o.orderType == OrderTypeEnum.普通订单 && it.count > p.stock) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("Id", p.id);
                    entry.put("StockCount", p.stock);
                    entry.put("Title", p.title);
                    entry.put("OrderPayCode", payCode);
                    lack.add(entry);
                }
            }
        }
        if (!lack.isEmpty()) {
            throw new ApiError("Sa_Order_StockLack", GSON.toJson(lack));
        }
    }

    /** Marks the orders paid: fruit coin from each shop's balance, stock and sales, freight period, message. */
    void settle(User u, List<Order> orders, double fbit) {
        for (Order o : orders) {
            double take = Math.min(fbit, State.due(o) + o.freightDiscount); // as paying counts usableFbit
            Double balance = u.fbit.get(o.shopId);
            take = r2(Math.min(take, balance == null ? 0 : balance));
            if (take > 0) {
                u.fbit.put(o.shopId, r2(balance - take));
                FbitRecord rec = new FbitRecord();
                rec.userId = u.id;
                rec.shopId = o.shopId;
                rec.title = "订单支付 " + o.code;
                rec.opTime = State.now();
                rec.fbit = -take;
                st.fbitRecords.add(rec);
                fbit -= take;
            }
            o.payFlowNo = st.next("PF");
            if (o.orderType == OrderTypeEnum.预购订单 && o.status == OrderStatusEnum.待付款) {
                o.status = OrderStatusEnum.待付尾款;
                o.payTime = State.now();
                continue;
            }
            o.status = OrderStatusEnum.待发货;
            o.payTime = o.payTime == null ? State.now() : o.payTime;
            if (o.orderType == OrderTypeEnum.普通订单) {
                for (Item it : o.items) {
                    Product p = st.product(it.productId);
                    p.stock -= it.count;
                    p.sold += it.count;
                }
            }
            if (o.freightCouponId > 0) {
                st.coupon(o.freightCouponId).used = true;
            }
            if (st.innerDelivery(o) && o.orderType == OrderTypeEnum.普通订单) {
                st.book(o, r2(o.freight - o.freightDiscount), o.freightDiscount);
            }
            st.message(u.id, 3, "订单支付成功", "您的订单" + o.code + "已支付，等待卖家发货", "Sa_Order", o.code);
        }
    }

    // Views of the state as the app's models.
    String specialDesc(Product p) {
        if (!p.special) {
            return "";
        }
        return p.stock <= 0 ? "抢光了" : p.stock <= 5 ? "即将抢光" : "抢购中";
    }

    int specialStatus(Product p) {
        return !p.special ? 0 : p.stock <= 0 ? 3 : p.stock <= 5 ? 2 : 1;
    }

    String mainImg(Product p) {
        return p.pictures.isEmpty() ? null : img(p.pictures.get(0));
    }

    double priceKg(Product p) {
        return r2(p.price / p.packageWeight);
    }

    /** {boxes sold, money} of a product over the last days (today included), from all paid orders. */
    double[] sales(int productId, int days) {
        double n = 0, money = 0;
        for (Order o : paidBetween(days - 1, 0)) {
            for (Item it : o.items) {
                if (it.productId == productId) {
                    n += it.count;
                    money += it.price * it.count;
                }
            }
        }
        return new double[]{n, money};
    }

    /** Paid orders of all buyers made between fromDaysAgo and toDaysAgo (inclusive, 0 = today). */
    List<Order> paidBetween(int fromDaysAgo, int toDaysAgo) {
        String from = LocalDate.now().minusDays(fromDaysAgo).toString();
        String to = LocalDate.now().minusDays(toDaysAgo).toString();
        List<Order> out = new ArrayList<>();
        for (Order o : st.orders) {
            if (State.paid(o) && inRange(o.orderTime, from, to)) {
                out.add(o);
            }
        }
        return out;
    }

    /** {kg sold, money} of a small type over the days given, from all paid orders. */
    double[] typeSales(String smallCode, int fromDaysAgo, int toDaysAgo) {
        double kg = 0, money = 0;
        for (Order o : paidBetween(fromDaysAgo, toDaysAgo)) {
            for (Item it : o.items) {
                Product p = st.product(it.productId);
                if (p.type.equals(smallCode)) {
                    kg += p.packageWeight * it.count;
                    money += it.price * it.count;
                }
            }
        }
        return new double[]{r2(kg), r2(money)};
    }

    PmProductListModel productItem(Product p) {
        Shop s = st.shop(p.shopId);
        double[] week = sales(p.id, 7);
        return model(PmProductListModel.class, "shopProductId", p.id, "shopId", p.shopId, "title", p.title,
                "imgUrl", mainImg(p), "originPlace", p.originPlace, "shopName", s.name, "packageName", p.packageName,
                "price", p.price, "price_Kg", priceKg(p), "price7", week[0] == 0 ? p.price : r2(week[1] / week[0]),
                "packageWeight", p.packageWeight, "salePackageCount", String.valueOf(p.sold),
                "sale7", String.valueOf((int) week[0]), "defectiveRate", p.defectiveRate,
                "specialStatusDesc", specialDesc(p), "packageType", p.packageType, "saleType", p.saleType,
                "inner", s.inner, "onSale", p.onSale, "settled", s.settled, "special", p.special,
                "specialAuth", p.specialAuth);
    }

    List<PmProductListModel> productItems(List<Product> list) {
        List<PmProductListModel> out = new ArrayList<>();
        for (Product p : list) {
            out.add(productItem(p));
        }
        return out;
    }

    SpShopProductListModel shopProduct(Product p, User u) {
        return model(SpShopProductListModel.class, "id", p.id, "title", p.title, "imgUrl", mainImg(p),
                "originPlace", p.originPlace, "packageName", p.packageName, "typeName", st.smallType(p.type).name,
                "price", p.price, "packageWeight", p.packageWeight, "price_Kg", money(priceKg(p)),
                "salePackageCount", String.valueOf(p.sold), "shopCartCount", u == null ? 0 : st.cartCount(u.id, p.id),
                "stockCount", p.stock, "specialAuth", p.specialAuth, "special", p.special,
                "specialStatusDesc", specialDesc(p), "saleType", p.saleType, "packageType", p.packageType,
                "priceNormal", true);
    }

    String statusDesc(Order o) {
        return o.status == OrderStatusEnum.交易完成 ? "交易成功" : o.status.name();
    }

    SaOrderListItemModel orderItem(Order o, Item it) {
        Product p = st.product(it.productId);
        Refund r = st.refundOf(it.id);
        double goods = State.goods(o);
        double share = goods == 0 ? 0 : (o.discountShop + o.discountPlatform) * it.price / goods;
        double refunded = r != null && r.status == com.galrilix.model.OrderRefundStatusEnum.退款成功 ? r.money : 0;
        return model(SaOrderListItemModel.class, "itemId", it.id, "title", p.title, "imgUrl", mainImg(p),
                "firstFreight", p.firstFreight, "addPerFreight", p.addPerFreight, "count", it.count,
                "packageName", p.packageName, "packageWeight", p.packageWeight, "packagePrice", it.price,
                "shifuPackagePrice", r2(it.price - share), "packageType", p.packageType, "saleType", p.saleType,
                "shopProductId", p.id, "special", p.special, "statusDesc", r == null ? "" : r.status.name(),
                "weightDiffMoney", st.weightDiff(it), "canRefund", st.canRefund(o, it), "inner", st.inner(o),
                "money", r2(it.price * it.count), "refundMoney", refunded);
    }

    List<SaOrderListItemModel> orderItems(Order o) {
        List<SaOrderListItemModel> out = new ArrayList<>();
        for (Item it : o.items) {
            out.add(orderItem(o, it));
        }
        return out;
    }

    SaOrderListModel orderList(Order o) {
        Shop s = st.shop(o.shopId);
        return model(SaOrderListModel.class, "code", o.code, "shopId", s.id, "shopName", s.name,
                "shopRegion", s.region, "statusDesc", statusDesc(o), "orderTime", o.orderTime,
                "orderType", o.orderType, "supportOp", st.supportOp(o), "totalCount", State.boxes(o),
                "totalMoney", shownMoney(o), "freight", s.inner ? 0 : o.freight, "preOrderMoney", o.preOrderMoney,
                "receiptId", o.receiptId, "inner", s.inner, "shopIsHzBankPay", s.hzBankPay,
                "shopSettled", s.settled, "items", orderItems(o));
    }

    /** An in-city order's money without its freight: that freight is paid by period, apart (the app shows 不含运费; lists send freight 0). */
    double shownMoney(Order o) {
        return st.inner(o) ? r2(State.total(o) - o.freight + o.freightDiscount) : State.total(o);
    }

    List<SaOrderListModel> orderLists(List<Order> list) {
        List<SaOrderListModel> out = new ArrayList<>();
        for (Order o : list) {
            out.add(orderList(o));
        }
        return out;
    }
}
