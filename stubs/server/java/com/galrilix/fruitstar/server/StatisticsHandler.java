/* Stand-in for the app's backend server: purchase statistics and market rankings (Statistics, Ranking), computed from the orders. */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.State.Item;
import com.galrilix.fruitstar.server.State.Notice;
import com.galrilix.fruitstar.server.State.Order;
import com.galrilix.fruitstar.server.State.Product;
import com.galrilix.fruitstar.server.State.Refund;
import com.galrilix.fruitstar.server.State.Type;
import com.galrilix.fruitstar.server.State.User;
import com.galrilix.model.OrderRefundStatusEnum;
import com.galrilix.model.Sta4RtByDayListModel;
import com.galrilix.model.Sta4RtByDayPageModel;
import com.galrilix.model.Sta4RtIndexModel;
import com.galrilix.model.StaCommonModel.StaTypeEnum;
import com.galrilix.model.StaCommonModel;
import com.galrilix.model.StaNoticeListModel;
import com.galrilix.model.StaNoticePageModel;
import com.galrilix.model.StaSingleProductModel;
import com.galrilix.model.StaTypeListModel;
import com.galrilix.model.StaUnitModel;
import com.galrilix.model.TypeCountMoneyModel;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

class StatisticsHandler extends Handler {

    private static final String[] DIMENSIONS = {"品类", "店铺", "单品", "产地"};

    StatisticsHandler(StandInServer server) {
        super(server);
    }

    @Override
    Object handle(String call, Call c) {
        switch (call) {
            case "Statistics/getIndexSta":
                List<Order> orders = purchases(c);
                Map<String, double[]> byType = group(orders, (o, it) -> st.smallType(st.product(it.productId).type).name);
                Map<String, double[]> byShop = group(orders, (o, it) -> st.shop(o.shopId).name);
                double[] sum = total(orders);
                String from = date(c.s("startTime"));
                String to = date(c.s("endTime"));
                long days = from == null || to == null ? 1 : Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(to)) + 1);
                return model(Sta4RtIndexModel.class, "totalMoney", sum[2], "totalRefundMoney", refunded(orders),
                        "avgDayMoney", r2(sum[2] / days), "totalPackageCount", (int) sum[0],
                        "avgDayPackageCount", r2(sum[0] / days), "shopCount", byShop.size(), "typeCount", byType.size(),
                        "shopNames", new ArrayList<>(byShop.keySet()), "typeNames", new ArrayList<>(byType.keySet()));
            case "Statistics/getStaByDay":
                orders = purchases(c);
                Map<String, List<Order>> byDay = new LinkedHashMap<>();
                orders.sort((x, y) -> y.orderTime.compareTo(x.orderTime));
                for (Order o : orders) {
                    String day = o.orderTime.substring(0, 10);
                    if (!byDay.containsKey(day)) {
                        byDay.put(day, new ArrayList<Order>());
                    }
                    byDay.get(day).add(o);
                }
                List<Sta4RtByDayListModel> rows = new ArrayList<>();
                for (Map.Entry<String, List<Order>> e : byDay.entrySet()) {
                    double[] daySum = total(e.getValue());
                    rows.add(model(Sta4RtByDayListModel.class, "staDay", e.getKey(), "totalMoney", daySum[2],
                            "totalRefundMoney", refunded(e.getValue()), "totalPackageCount", (int) daySum[0]));
                }
                sum = total(orders);
                return model(Sta4RtByDayPageModel.class, "lists", rows, "totalMoney", sum[2],
                        "totalRefundMoney", refunded(orders), "totalPackageCount", (int) sum[0]);
            case "Statistics/getStaShop":
                List<TypeCountMoneyModel> shops = new ArrayList<>();
                byShop = group(purchases(c), (o, it) -> String.valueOf(o.shopId));
                for (Map.Entry<String, double[]> e : byShop.entrySet()) {
                    int id = Integer.parseInt(e.getKey());
                    shops.add(model(TypeCountMoneyModel.class, "id", id, "type", st.shop(id).name,
                            "money", e.getValue()[2], "packageCount", (int) e.getValue()[0]));
                }
                return shops;
            case "Statistics/getStaType":
                List<TypeCountMoneyModel> types = new ArrayList<>();
                byType = group(purchases(c), (o, it) -> st.product(it.productId).type);
                for (Map.Entry<String, double[]> e : byType.entrySet()) {
                    types.add(model(TypeCountMoneyModel.class, "id", Integer.parseInt(e.getKey()),
                            "type", st.smallType(e.getKey()).name, "money", e.getValue()[2], "packageCount", (int) e.getValue()[0]));
                }
                return types;
            case "Statistics/findOrderListByShopId":
                List<Order> ofShop = new ArrayList<>();
                for (Order o : purchases(c)) {
                    if (o.shopId == c.i("shopId")) {
                        ofShop.add(o);
                    }
                }
                ofShop.sort((x, y) -> y.orderTime.compareTo(x.orderTime));
                return model(com.galrilix.model.SaOrderPageModel.class, "models", orderLists(page(ofShop, c.i("page"), 10)),
                        "totalCount", ofShop.size());
            case "Ranking/findAll":
                List<StaNoticeListModel> news = new ArrayList<>();
                for (Notice n : st.notices) {
                    if (n.hot) {
                        news.add(model(StaNoticeListModel.class, "title", n.title, "details", n.details, "imgUrl", img(n.img),
                                "webUrl", web("notice/" + n.id)));
                    }
                }
                return model(StaNoticePageModel.class, "models", page(news, c.i("page"), c.i("pageSize") > 0 ? c.i("pageSize") : 10));
            case "Ranking/getIndexSta":
                List<StaTypeListModel> index = new ArrayList<>();
                for (Type big : st.types) {
                    List<String> names = new ArrayList<>();
                    for (Type t : big.smalls) {
                        names.add(t.name);
                    }
                    index.add(model(StaTypeListModel.class, "typeCode", big.code, "typeName", big.name, "imgUrl", img(big.img),
                            "subTypeNames", names));
                }
                return index;
            case "Ranking/getSaleSta":
            case "Ranking/getPriceSta":
                boolean price = call.endsWith("PriceSta");
                List<StaCommonModel> charts = new ArrayList<>();
                for (int week = 0; week < 2; week++) {
                    List<Order> window = week == 0 ? paidBetween(1, 1) : paidBetween(6, 0);
                    for (int d = 0; d < 4; d++) {
                        final int dimension = d;
                        Map<String, double[]> groups = group(window, (o, it) -> key(dimension, o, it));
                        String type = (week == 0 ? "昨日" : "七日") + (price ? "价格" : "销量") + (d + 1);
                        charts.add(chart((week == 0 ? "昨日" : "近七日") + DIMENSIONS[d] + (price ? "均价排行（元/公斤）" : "销量排行（箱）"),
                                StaTypeEnum.valueOf(type), groups, price));
                    }
                }
                return charts;
            case "Ranking/getSinglePriceAndSale":
                double[] yesterday = typeSales(c.s("smallTypeCode"), 1, 1);
                double[] week = typeSales(c.s("smallTypeCode"), 6, 0);
                return model(StaSingleProductModel.class, "price1", perKg(yesterday[1], yesterday[0]), "saleCount1", yesterday[0],
                        "price7", perKg(week[1], week[0]), "saleCount7", week[0]);
            case "Ranking/getSingleSta":
                String code = c.s("smallTypeCode");
                                Map<String, double[]> dayByShop = group(paidBetween(1, 1), (o, it) -> st.product(it.productId).type.equals(code) ? st.shop(o.shopId).name : null);
                Map<String, double[]> daily = new LinkedHashMap<>();
                for (int d = 6; d >= 0; d--) {
                    LocalDate day = LocalDate.now().minusDays(d);
                    Map<String, double[]> one = group(paidBetween(d, d), (o, it) -> st.product(it.productId).type.equals(code) ? "all" : null);
                    daily.put(day.getMonthValue() + "-" + day.getDayOfMonth(), one.containsKey("all") ? one.get("all") : new double[3]);
                }
                List<StaCommonModel> single = new ArrayList<>();
                single.add(chart("昨日各店铺销量（箱）", StaTypeEnum.销量1, dayByShop, false));
                single.add(chart("昨日各店铺均价（元/公斤）", StaTypeEnum.价格, dayByShop, true));
                single.add(chart("近七日每日销量（箱）", StaTypeEnum.销量2, daily, false));
                single.add(chart("近七日每日均价（元/公斤）", StaTypeEnum.价格, daily, true));
                return single;
            case "Ranking/getSmallTypeStaByBigType":
                String big = c.s("bigTypeCode");
                Map<String, double[]> smalls = group(paidBetween(6, 0), (o, it) -> {
                    Product p = st.product(it.productId);
                    return st.bigOf(p.type).code.equals(big) ? st.smallType(p.type).name : null;
                });
                List<StaCommonModel> bySmall = new ArrayList<>();
                bySmall.add(chart("近七日各品类销量（箱）", StaTypeEnum.七日销量1, smalls, false));
                bySmall.add(chart("近七日各品类均价（元/公斤）", StaTypeEnum.七日价格1, smalls, true));
                return bySmall;
            default:
                throw unknown(call);
        }
    }

    /** The user's paid orders in the call's startTime..endTime. */
    private List<Order> purchases(Call c) {
        User u = c.user();
        String start = date(c.s("startTime"));
        String end = date(c.s("endTime"));
        List<Order> out = new ArrayList<>();
        for (Order o : st.orders) {
            if (o.userId == u.id && State.paid(o) && inRange(o.orderTime, start, end)) {
                out.add(o);
            }
        }
        return out;
    }

    /** {boxes, kg, money} of the orders' items by key; a null key skips the item. */
    private Map<String, double[]> group(List<Order> orders, BiFunction<Order, Item, String> key) {
        Map<String, double[]> out = new LinkedHashMap<>();
        for (Order o : orders) {
            for (Item it : o.items) {
                String k = key.apply(o, it);
                if (k == null) {
                    continue;
                }
                if (!out.containsKey(k)) {
                    out.put(k, new double[3]);
                }
                double[] v = out.get(k);
                v[0] += it.count;
                v[1] += it.count * st.product(it.productId).packageWeight;
                v[2] = r2(v[2] + it.count * it.price);
            }
        }
        return out;
    }

    private double[] total(List<Order> orders) {
        double[] sum = new double[3];
        for (double[] v : group(orders, (o, it) -> "all").values()) {
            sum = v;
        }
        return sum;
    }

    private double refunded(List<Order> orders) {
        double sum = 0;
        for (Order o : orders) {
            for (Item it : o.items) {
                Refund r = st.refundOf(it.id);
                sum += r != null && r.status == OrderRefundStatusEnum.退款成功 ? r.money : 0;
            }
        }
        return r2(sum);
    }

    private String key(int dimension, Order o, Item it) {
        Product p = st.product(it.productId);
        return dimension == 0 ? st.smallType(p.type).name : dimension == 1 ? st.shop(o.shopId).name
                : dimension == 2 ? p.title : p.originPlace;
    }

    private static double perKg(double money, double kg) {
        return kg == 0 ? 0 : r2(money / kg);
    }

    /** A chart of the groups: boxes sold, or the price per kg; ranked (not for dated series) and at most 10. */
    private StaCommonModel chart(String title, StaTypeEnum type, Map<String, double[]> groups, boolean price) {
        List<StaUnitModel> units = new ArrayList<>();
        for (Map.Entry<String, double[]> e : groups.entrySet()) {
            double[] v = e.getValue();
            units.add(model(StaUnitModel.class, "name", e.getKey(), "amout", (float) (price ? perKg(v[2], v[1]) : v[0])));
        }
        if (!groups.keySet().iterator().hasNext() || !groups.keySet().iterator().next().matches("\\d+-\\d+")) {
            units.sort((x, y) -> Float.compare(y.getAmout(), x.getAmout()));
        }
        return model(StaCommonModel.class, "title", title, "type", type, "staUnits", units.size() > 10 ? units.subList(0, 10) : units);
    }
}
