/* Stand-in for the app's backend server: its state in memory, loaded from seed.json, and the shop rules on it. */
package com.galrilix.fruitstar.server;

import com.galrilix.model.AdCommonModel;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.GoodsTypeListModel;
import com.galrilix.model.OrderOpEnum;
import com.galrilix.model.OrderReceiptTypeEnum;
import com.galrilix.model.OrderRefundStatusEnum;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.PackageTypeEnum;
import com.galrilix.model.ProductSaleTypeEnum;
import com.galrilix.model.SmFileInfoModel;
import com.galrilix.model.SpFreightConfigModel;
import com.galrilix.model.SpPreOrderPriceModel;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class State {

    static class User {
        int id, status;
        String phone, password, payPassword, name, type, storeName, linkMan, linkPhone, linkAddress;
        String provinceCode, cityCode, countyCode, imgKey;
        List<SmFileInfoModel> fileInfos = new ArrayList<>();
        Map<Integer, Double> fbit = new HashMap<>();
        List<Integer> productCollect = new ArrayList<>(), shopCollect = new ArrayList<>();
        List<String> recent = new ArrayList<>(), recentWs = new ArrayList<>();
    }

    static class Shop {
        int id, f2fDisMode;
        String name, img, linkMan, mobilePh, address, stall, region, description, starDesc, wxCode;
        boolean excellent, star, inner, hzBankPay, bond, settled;
        float floatRate;
    }

    static class Type {
        String code, name, img;
        List<Type> smalls = new ArrayList<>();
    }

    static class Grade {
        String code, name, typeCode;
    }

    static class Product {
        int id, shopId, stock, sold, defectiveRate, goodsType;
        String title, type, grade, originPlace, packageName, description;
        PackageTypeEnum packageType;
        ProductSaleTypeEnum saleType;
        double price, packageWeight, firstFreight, addPerFreight;
        boolean onSale, special, specialAuth;
        List<String> pictures = new ArrayList<>();
        PreOrder pre;
    }

    static class PreOrder {
        List<SpPreOrderPriceModel> prices;
        int capacity, endDays, arriveDays;
        String endTime, arriveTime, sampleAddress, linkMan, linkPhone, receiptAddress;
        double depsitPercent;
        boolean sample;
    }

    static class Coupon {
        int id, userId, shopId, validDays;
        CouponTypeEnum type;
        double money, minMoney;
        String title, validTo;
        boolean used, popped;
    }

    static class Address {
        int id, userId;
        String userName, mobilePh, provinceCode, cityCode, countyCode, address;
        boolean isDefault;
    }

    static class Msg {
        int id, userId, type, daysAgo;
        String title, description, img, sendTime, sourceType, sourceId;
        boolean read;
    }

    static class Notice {
        int id;
        String title, details, img, html;
        boolean hot;
    }

    static class Region {
        String code, name, parentCode;
    }

    static class Version {
        String version, minVersion, updates, fileName;
    }

    static class NavPoint {
        int x, y, shopId;
    }

    static class Order {
        String code, payCode, orderTime, payTime, buyerBak, goOutCode, payFlowNo;
        String deliverChannel, deliverNumber, deliverUserName, deliverPhone;
        int userId, shopId, receiptId, daysAgo, shopCouponId, platformCouponId, freightCouponId;
        OrderTypeEnum orderType = OrderTypeEnum.普通订单;
        OrderReceiptTypeEnum receiptType = OrderReceiptTypeEnum.自提;
        OrderStatusEnum status = OrderStatusEnum.待付款;
        double freight, freightDiscount, discountShop, discountPlatform, preOrderMoney;
        List<Item> items = new ArrayList<>();
    }

    static class Item {
        int id, productId, count;
        double price, realWeight, diffMoney;
        String diffBak;
    }

    static class Refund {
        String code, typeCode, reasonCode, mobilePh, bak, applyTime, agreeTime, refuseReason;
        int orderItemId, daysAgo;
        double money;
        boolean preOrder;
        OrderRefundStatusEnum status = OrderRefundStatusEnum.退款中;
        List<SmFileInfoModel> fileInfos = new ArrayList<>();
    }

    static class Period {
        int id, userId, receiptId, packageCount;
        String day;
        double payMoney, discountFreight, refundMoney;
        List<String> orderCodes = new ArrayList<>();
        FreightRefund refund;
    }

    static class FreightRefund {
        String code, reason, mobilePh, bak, applyTime, agreeTime, refuseBak;
        String orderCode; // seed: an order of the refunded period
        double money;
        int status, daysAgo;
        List<Integer> itemIds = new ArrayList<>();
        List<SmFileInfoModel> fileInfos = new ArrayList<>();
    }

    static class GoOut {
        String code, generateTime;
        int userId;
        boolean printed;
        List<String> orderCodes = new ArrayList<>();
    }

    static class FbitRecord {
        int userId, shopId, daysAgo;
        String title, opTime;
        double fbit;
    }

    static class CartLine {
        int id, userId, productId, count;
    }

    static class PayRequest {
        List<String> codes;
        double fBit;
        int freightCouponId;
        boolean retain;
    }

    // Seed data (seed.json).
    List<User> users = new ArrayList<>();
    List<Shop> shops = new ArrayList<>();
    List<Type> types = new ArrayList<>();
    List<Grade> grades = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<AdCommonModel> ads = new ArrayList<>();
    List<GoodsTypeListModel> goodsTypes = new ArrayList<>();
    List<String> hotSearch = new ArrayList<>(), hotSearchWs = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Msg> messages = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<SpFreightConfigModel> freightConfig = new ArrayList<>();
    double freeFreightOrderMoney, noPwdMaxFBit;
    List<Region> regions = new ArrayList<>();
    Version version;
    List<CodeNameModel> phones = new ArrayList<>(), refundReasons = new ArrayList<>(), refundTypes = new ArrayList<>();
    String navImg;
    List<NavPoint> navPoints = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Refund> refunds = new ArrayList<>();
    List<FreightRefund> freightRefunds = new ArrayList<>();
    List<GoOut> goOuts = new ArrayList<>();
    List<FbitRecord> fbitRecords = new ArrayList<>();

    // Run-time state.
    Map<String, Integer> sessions = new HashMap<>();
    Map<String, String> sms = new HashMap<>();
    Map<Integer, String> f2fCodes = new HashMap<>();
    Map<String, String> fileNames = new HashMap<>();
    Map<String, byte[]> files = new HashMap<>();
    Map<String, PayRequest> payRequests = new HashMap<>();
    List<CartLine> cart = new ArrayList<>();
    List<Period> periods = new ArrayList<>();
    List<int[]> intentions = new ArrayList<>();
    int seq = 1000;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static State load() {
        Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8);
        State st = new Gson().fromJson(in, State.class);
        st.prepare();
        return st;
    }

    /** Turns the seed's relative days into times and books the freight of the seeded paid orders. */
    private void prepare() {
        for (Product p : products) {
            if (p.pre != null) {
                p.pre.endTime = LocalDate.now().plusDays(p.pre.endDays) + " 18:00:00";
                p.pre.arriveTime = LocalDate.now().plusDays(p.pre.arriveDays) + " 08:00:00";
            }
        }
        for (Coupon c : coupons) {
            c.validTo = LocalDate.now().plusDays(c.validDays).toString();
        }
        for (Msg m : messages) {
            m.sendTime = ago(m.daysAgo, m.id);
        }
        for (FbitRecord r : fbitRecords) {
            r.opTime = ago(r.daysAgo, 30);
        }
        for (Refund r : refunds) {
            r.applyTime = ago(r.daysAgo, 60);
            if (r.status == OrderRefundStatusEnum.退款成功 || r.status == OrderRefundStatusEnum.退款拒绝) {
                r.agreeTime = ago(r.daysAgo, 180);
            }
        }
        for (int i = 0; i < orders.size(); i++) {
            Order o = orders.get(i);
            o.orderTime = ago(o.daysAgo, i * 7);
            for (Item it : o.items) {
                if (it.price == 0) {
                    it.price = product(it.productId).price;
                }
            }
            if (o.orderType == OrderTypeEnum.预购订单) {
                o.preOrderMoney = r2(goods(o) * product(o.items.get(0).productId).pre.depsitPercent);
            }
            if (o.status != OrderStatusEnum.待付款 && o.status != OrderStatusEnum.交易关闭) {
                o.payTime = LocalDateTime.parse(o.orderTime, TIME).plusMinutes(5).format(TIME);
                o.payFlowNo = "PF" + o.code;
            }
            if (o.payTime != null && innerDelivery(o) && o.orderType == OrderTypeEnum.普通订单) {
                o.freight = calInner(o.userId, o.receiptId, boxes(o), goods(o), o.payTime.substring(0, 10))[0];
                book(o, o.freight, 0);
            } else {
                updateFreight(Collections.singletonList(o));
            }
        }
        for (FreightRefund r : freightRefunds) {
            r.applyTime = ago(r.daysAgo, 90);
            for (Period p : periods) {
                if (p.orderCodes.contains(r.orderCode)) {
                    p.refund = r;
                }
            }
        }
        for (GoOut g : goOuts) {
            for (String code : g.orderCodes) {
                order(code).goOutCode = g.code;
                g.generateTime = order(code).payTime;
            }
        }
    }

    /**
     * A seeded time: 09:00 plus minutes, days ago. Until today's seeded morning is over (13:00), today's
     * times are that many seconds after midnight instead, so that they are already past, in the same order.
     */
    static String ago(int days, int minutes) {
        if (days == 0 && LocalDateTime.now().isBefore(LocalDate.now().atTime(13, 0))) {
            return LocalDate.now().atStartOfDay().plusSeconds(minutes).format(TIME);
        }
        return LocalDate.now().minusDays(days).atTime(9, 0).plusMinutes(minutes).format(TIME);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    String next(String prefix) {
        return prefix + (++seq);
    }

    // Look-ups.
    User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    Shop shop(int id) {
        for (Shop s : shops) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    Product product(int id) {
        for (Product p : products) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    Notice notice(int id) {
        for (Notice n : notices) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    Order order(String code) {
        for (Order o : orders) {
            if (o.code.equals(code)) {
                return o;
            }
        }
        return null;
    }

    Order orderOfItem(int itemId) {
        for (Order o : orders) {
            if (item(o, itemId) != null) {
                return o;
            }
        }
        return null;
    }

    static Item item(Order o, int itemId) {
        for (Item it : o.items) {
            if (it.id == itemId) {
                return it;
            }
        }
        return null;
    }

    Address address(int id) {
        for (Address a : addresses) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Coupon coupon(int id) {
        for (Coupon c : coupons) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Region region(String code) {
        for (Region r : regions) {
            if (r.code.equals(code)) {
                return r;
            }
        }
        return null;
    }

    String regionName(String code) {
        Region r = code == null ? null : region(code);
        return r == null ? "" : r.name;
    }

    Type smallType(String code) {
        for (Type big : types) {
            for (Type t : big.smalls) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }

    Type bigOf(String smallCode) {
        for (Type big : types) {
            for (Type t : big.smalls) {
                if (t.code.equals(smallCode)) {
                    return big;
                }
            }
        }
        return null;
    }

    /** The latest refund of an order item, or null. */
    Refund refundOf(int itemId) {
        Refund last = null;
        for (Refund r : refunds) {
            if (r.orderItemId == itemId) {
                last = r;
            }
        }
        return last;
    }

    Refund refund(String code) {
        for (Refund r : refunds) {
            if (r.code.equals(code)) {
                return r;
            }
        }
        return null;
    }

    // Order rules.
    static double goods(Order o) {
        double sum = 0;
        for (Item it : o.items) {
            sum += it.price * it.count;
        }
        return r2(sum);
    }

    static int boxes(Order o) {
        int n = 0;
        for (Item it : o.items) {
            n += it.count;
        }
        return n;
    }

    double weightDiff(Item it) {
        Product p = product(it.productId);
        if (it.realWeight > 0 && p.saleType == ProductSaleTypeEnum.按kg卖) {
            return r2((p.packageWeight * it.count - it.realWeight) * p.price / p.packageWeight);
        }
        return it.diffMoney;
    }

    boolean inner(Order o) {
        return shop(o.shopId).inner;
    }

    boolean innerDelivery(Order o) {
        return inner(o) && o.receiptType == OrderReceiptTypeEnum.送货上门;
    }

    /** Goods after coupons plus freight less the freight coupon. */
    static double total(Order o) {
        return r2(Math.max(0, goods(o) - o.discountShop - o.discountPlatform) + o.freight - o.freightDiscount);
    }

    /** What paying the order now costs: the deposit, the balance of a pre-order, or the total. */
    static double due(Order o) {
        if (o.orderType == OrderTypeEnum.预购订单) {
            return o.status == OrderStatusEnum.待付尾款 ? r2(total(o) - o.preOrderMoney) : o.preOrderMoney;
        }
        return total(o);
    }

    static boolean paid(Order o) {
        return o.payTime != null && o.status != OrderStatusEnum.交易关闭;
    }

    static boolean payable(Order o) {
        return o.status == OrderStatusEnum.待付款 || o.status == OrderStatusEnum.待付尾款;
    }

    boolean refundOpen(Order o) {
        for (Item it : o.items) {
            Refund r = refundOf(it.id);
            if (r != null && r.status == OrderRefundStatusEnum.退款中) {
                return true;
            }
        }
        return false;
    }

    int supportOp(Order o) {
        int op;
        switch (o.status) {
            case 待付款:
                op = OrderOpEnum.取消订单.getValue() | OrderOpEnum.付款.getValue();
                break;
            case 待付尾款:
                op = OrderOpEnum.付尾款.getValue();
                break;
            case 待发货:
                op = OrderOpEnum.申请售后.getValue();
                break;
            case 待收货:
                op = OrderOpEnum.申请售后.getValue() | OrderOpEnum.确定收货.getValue() | OrderOpEnum.物流.getValue();
                break;
            case 交易成功:
            case 交易完成:
                op = OrderOpEnum.申请售后.getValue() | OrderOpEnum.物流.getValue();
                break;
            default:
                op = OrderOpEnum.无操作.getValue();
        }
        if (o.deliverNumber == null) {
            op &= ~OrderOpEnum.物流.getValue();
        }
        return refundOpen(o) ? op | OrderOpEnum.退款.getValue() : op;
    }

    boolean canRefund(Order o, Item it) {
        Refund r = refundOf(it.id);
        return paid(o) && o.status != OrderStatusEnum.待付尾款 && o.orderType == OrderTypeEnum.普通订单
                && (r == null || r.status == OrderRefundStatusEnum.退款关闭);
    }

    // Freight: inner (in-city) delivery pays by the boxes of a day's period; outer shops charge per item.
    double tier(int boxes) {
        for (SpFreightConfigModel f : freightConfig) {
            if (boxes >= f.getMin() && boxes <= f.getMax()) {
                return f.getFreight();
            }
        }
        return 0;
    }

    Period period(int userId, int receiptId, String day, boolean create) {
        for (Period p : periods) {
            if (p.userId == userId && p.receiptId == receiptId && p.day.equals(day)) {
                return p;
            }
        }
        if (!create) {
            return null;
        }
        Period p = new Period();
        p.id = ++seq;
        p.userId = userId;
        p.receiptId = receiptId;
        p.day = day;
        periods.add(p);
        return p;
    }

    /** {freight still to pay, freight already paid in the period}; goodsMoney < 0 skips the free-freight rule. */
    double[] calInner(int userId, int receiptId, int boxes, double goodsMoney, String day) {
        Period p = period(userId, receiptId, day, false);
        double paid = p == null ? 0 : p.payMoney + p.discountFreight;
        int before = p == null ? 0 : p.packageCount;
        double pay = Math.max(0, tier(before + boxes) - paid);
        if (goodsMoney >= 0 && freeFreightOrderMoney > 0 && goodsMoney >= freeFreightOrderMoney) {
            pay = 0;
        }
        return new double[]{r2(pay), r2(paid)};
    }

    /** Sets each order's freight as paying these orders together now would charge it. */
    void updateFreight(List<Order> list) {
        Map<Integer, List<Order>> byReceipt = new HashMap<>();
        for (Order o : list) {
            o.freight = 0;
            if (o.orderType != OrderTypeEnum.普通订单 || o.receiptType != OrderReceiptTypeEnum.送货上门) {
                continue;
            }
            if (!inner(o)) {
                for (Item it : o.items) {
                    Product p = product(it.productId);
                    o.freight += it.count > 0 ? p.firstFreight + p.addPerFreight * (it.count - 1) : 0;
                }
                o.freight = r2(o.freight);
            } else if (o.payTime == null) {
                if (!byReceipt.containsKey(o.receiptId)) {
                    byReceipt.put(o.receiptId, new ArrayList<Order>());
                }
                byReceipt.get(o.receiptId).add(o);
            }
        }
        for (List<Order> group : byReceipt.values()) {
            int n = 0;
            double money = 0;
            for (Order o : group) {
                n += boxes(o);
                money += goods(o);
            }
            Order first = group.get(0);
            first.freight = calInner(first.userId, first.receiptId, n, money, LocalDate.now().toString())[0];
        }
    }

    /** Books a paid inner delivery order into its freight period. */
    void book(Order o, double freightPaid, double discount) {
        Period p = period(o.userId, o.receiptId, o.payTime.substring(0, 10), true);
        p.packageCount += boxes(o);
        p.payMoney = r2(p.payMoney + freightPaid);
        p.discountFreight = r2(p.discountFreight + discount);
        p.orderCodes.add(o.code);
    }

    /** The unpaid orders a pay code (from commitOrder) or order codes (the lists merge them with ",") stand for. */
    List<Order> payOrders(int userId, String code, boolean merged) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) {
            if (o.userId == userId && payable(o) && code != null
                    && (merged ? code.equals(o.payCode) : Arrays.asList(code.split(",")).contains(o.code))) {
                out.add(o);
            }
        }
        return out;
    }

    /** Prices the orders for paying them together now: freight of the day's period and the freight coupon. */
    void priceForPay(List<Order> list, int freightCouponId) {
        updateFreight(list);
        Coupon coupon = coupon(freightCouponId);
        boolean usable = !list.isEmpty() && couponUsable(coupon, list.get(0).userId) && coupon.type == CouponTypeEnum.运费券;
        for (Order o : list) {
            o.freightDiscount = 0;
            o.freightCouponId = 0;
            if (usable && o.freight > 0 && innerDelivery(o)) {
                o.freightDiscount = Math.min(coupon.money, o.freight);
                o.freightCouponId = coupon.id;
                usable = false;
            }
        }
    }

    /**
     * Fruit coin that can pay these orders: each shop's balance pays only that shop's orders. Paying
     * counts them beforeCoupon, at their amount before the freight coupon, which lowers what is left
     * after the coins: the pay popup asks for the coins before it picks the coupon.
     */
    double usableFbit(User u, List<Order> list, boolean beforeCoupon) {
        Map<Integer, Double> dueByShop = new HashMap<>();
        for (Order o : list) {
            Double sum = dueByShop.get(o.shopId);
            dueByShop.put(o.shopId, (sum == null ? 0 : sum) + due(o) + (beforeCoupon ? o.freightDiscount : 0));
        }
        double usable = 0;
        for (Map.Entry<Integer, Double> e : dueByShop.entrySet()) {
            Double balance = u.fbit.get(e.getKey());
            usable += Math.min(balance == null ? 0 : balance, e.getValue());
        }
        return r2(usable);
    }

    boolean couponUsable(Coupon c, int userId) {
        return c != null && c.userId == userId && !c.used && !LocalDate.parse(c.validTo).isBefore(LocalDate.now());
    }

    int cartCount(int userId, int productId) {
        for (CartLine l : cart) {
            if (l.userId == userId && l.productId == productId) {
                return l.count;
            }
        }
        return 0;
    }

    void message(int userId, int type, String title, String description, String sourceType, String sourceId) {
        Msg m = new Msg();
        m.id = ++seq;
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.description = description;
        m.sendTime = now();
        m.sourceType = sourceType;
        m.sourceId = sourceId;
        messages.add(0, m);
    }

    double fbitTotal(User u) {
        double sum = 0;
        for (double v : u.fbit.values()) {
            sum += v;
        }
        return r2(sum);
    }
}
