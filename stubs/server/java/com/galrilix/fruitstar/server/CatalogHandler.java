/* Stand-in for the app's backend server: catalogue calls (Home, Product, ProductType, WsShopProduct, Shop, Navigation, MarketNotice, PublicService, RtPreOrder, Update, App). */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.State.Grade;
import com.galrilix.fruitstar.server.State.NavPoint;
import com.galrilix.fruitstar.server.State.Notice;
import com.galrilix.fruitstar.server.State.Order;
import com.galrilix.fruitstar.server.State.PreOrder;
import com.galrilix.fruitstar.server.State.Product;
import com.galrilix.fruitstar.server.State.Shop;
import com.galrilix.fruitstar.server.State.Type;
import com.galrilix.fruitstar.server.State.User;
import com.galrilix.model.AdCommonModel;
import com.galrilix.model.CodeNameModel;
import com.galrilix.model.HomeModel;
import com.galrilix.model.MarketNoticeListModel;
import com.galrilix.model.MarketNoticePageModel;
import com.galrilix.model.NavPointModel;
import com.galrilix.model.NavigationModel;
import com.galrilix.model.OrderStatusEnum;
import com.galrilix.model.OrderTypeEnum;
import com.galrilix.model.PmProductDetailModel;
import com.galrilix.model.PmProductPageModel;
import com.galrilix.model.PmProductTypeListModel;
import com.galrilix.model.ProductPageOrderByEnum;
import com.galrilix.model.SignWithFileModel;
import com.galrilix.model.SpPreOrderDetailRtModel;
import com.galrilix.model.SpPreOrderRtListModel;
import com.galrilix.model.SpPreOrderRtPageModel;
import com.galrilix.model.SpShopDetailModel;
import com.galrilix.model.SpShopExcellentListModel;
import com.galrilix.model.SpShopIndexWithTypeModel;
import com.galrilix.model.SpShopListModel;
import com.galrilix.model.SpShopPageModel;
import com.galrilix.model.SpShopProductListModel;
import com.galrilix.model.SpShopProductTypeWithItemModel;
import com.galrilix.model.SpShopSearchItemModel;
import com.galrilix.model.SpShopSearchListModel;
import com.galrilix.model.SpShopSearchPageModel;
import com.galrilix.model.UpdateVersionModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CatalogHandler extends Handler {

    CatalogHandler(StandInServer server) {
        super(server);
    }

    @Override
    Object handle(String call, Call c) {
        User u = c.guestOrUser;
        switch (call) {
            case "Home/getHomeModel":
                List<AdCommonModel> ads = new ArrayList<>();
                for (AdCommonModel a : st.ads) {
                    ads.add(model(AdCommonModel.class, "imgUrl", img(a.getImgUrl()), "adUrl2",
                            a.getAdUrl2().startsWith("/") ? server.getBaseUrl() + a.getAdUrl2() : a.getAdUrl2()));
                }
                List<Type> smalls = new ArrayList<>();
                for (Type big : st.types) {
                    smalls.addAll(big.smalls);
                }
                return model(HomeModel.class, "adModels", ads, "productTypeModels", typeModels(smalls),
                        "excellentListModels", excellentShops(), "gooTypeModels", st.goodsTypes);
            case "Home/findProduct4IndexSpecial":
                List<Product> special = new ArrayList<>();
                for (Product p : onSale()) {
                    if (p.special) {
                        special.add(p);
                    }
                }
                return productItems(special);
            case "Home/findProduct4SpecialMore":
                List<Product> tab = new ArrayList<>();
                for (Product p : onSale()) {
                    if (c.i("goodsTypeId") == 0 ? p.goodsType != 0 : p.goodsType == c.i("goodsTypeId")) {
                        tab.add(p);
                    }
                }
                return productPage(tab, c.i("page"));
            case "Product/getProductDetail":
                return detail(product(c.i("shopProductId")), u);
            case "Product/getProductsByTypeCode":
                List<Product> typed = new ArrayList<>();
                String code = c.s("typeCode");
                String grade = c.s("specialCode");
                for (Product p : onSale()) {
                    if ((p.type.equals(code) || st.bigOf(p.type).code.equals(code))
                            && (grade == null || grade.isEmpty() || grade.equals(p.grade))) {
                        typed.add(p);
                    }
                }
                return productPage(sorted(typed, c.get("orderBy", ProductPageOrderByEnum.class)), c.i("page"));
            case "Product/searchByProduct":
                String keyword = c.s("keyword") == null ? "" : c.s("keyword").trim();
                List<Product> found = new ArrayList<>();
                for (Product p : onSale()) {
                    if ((p.title + p.originPlace + st.smallType(p.type).name + st.shop(p.shopId).name).contains(keyword)) {
                        found.add(p);
                    }
                }
                if (u != null && c.i("page") == 0 && !keyword.isEmpty()) {
                    remember(u.recent, keyword);
                }
                return productPage(sorted(found, c.get("orderBy", ProductPageOrderByEnum.class)), c.i("page"));
            case "Product/findProduct4MoreHot":
                return productPage(sorted(onSale(), ProductPageOrderByEnum.BySaleCount), c.i("page"));
            case "Product/findProduct4MoreNew":
                List<Product> newest = onSale();
                newest.sort(Comparator.comparingInt((Product p) -> -p.id));
                return productPage(newest, c.i("page"));
            case "Product/findProduct4Recommend":
                List<Product> recommended = new ArrayList<>();
                for (Product p : onSale()) {
                    if (st.shop(p.shopId).excellent) {
                        recommended.add(p);
                    }
                }
                return productPage(recommended, c.i("page"));
            case "Product/getHotSearch":
                return st.hotSearch;
            case "Product/getHotSearchWs":
                return st.hotSearchWs;
            case "Product/myRecentSearch":
                return u == null ? new ArrayList<String>() : u.recent;
            case "Product/myRecentSearchWs":
                return u == null ? new ArrayList<String>() : u.recentWs;
            case "Product/delMyRecentSearch":
                if (u != null) {
                    u.recent.clear();
                }
                return "ok";
            case "Product/delMyRecentSearchWs":
                if (u != null) {
                    u.recentWs.clear();
                }
                return "ok";
            case "Product/collect":
                Product liked = product(c.i("shopProductId"));
                if (!c.user().productCollect.contains(liked.id)) {
                    c.user().productCollect.add(0, liked.id);
                }
                return "ok";
            case "Product/unCollect":
                c.user().productCollect.remove(Integer.valueOf(c.i("shopProductId")));
                return "ok";
            case "Product/findMyCollection":
                List<Product> collected = new ArrayList<>();
                for (int id : c.user().productCollect) {
                    collected.add(st.product(id));
                }
                return productPage(collected, c.i("page"));
            case "ProductType/getProductAllType":
                return typeModels(st.types);
            case "ProductType/findByBigType":
                for (Type big : st.types) {
                    if (big.code.equals(c.s("bigTypeCode"))) {
                        return typeModels(big.smalls);
                    }
                }
                return new ArrayList<PmProductTypeListModel>();
            case "WsShopProduct/findProductTypeGrade":
                List<CodeNameModel> grades = new ArrayList<>();
                for (Grade g : st.grades) {
                    if (g.typeCode.equals(c.s("typeCode")) || st.bigOf(g.typeCode).code.equals(c.s("typeCode"))) {
                        grades.add(model(CodeNameModel.class, "code", g.code, "name", g.name));
                    }
                }
                return grades;
            case "Shop/collect":
                int shopId = shop(c.i("shopId")).id;
                if (!c.user().shopCollect.contains(shopId)) {
                    c.user().shopCollect.add(0, shopId);
                }
                return null;
            case "Shop/unCollect":
                c.user().shopCollect.remove(Integer.valueOf(c.i("shopId")));
                return null;
            case "Shop/findMyCollection":
                List<Shop> mine = new ArrayList<>();
                for (int id : c.user().shopCollect) {
                    mine.add(st.shop(id));
                }
                return model(SpShopPageModel.class, "models", shopList(page(mine, c.i("page"), 10)));
            case "Shop/getAllExcellentShop":
                return page(excellentShops(), c.i("page"), 10);
            case "Shop/getShopDetail":
                Shop s = shop(c.i("shopId"));
                return model(SpShopDetailModel.class, "name", s.name, "imgUrl", img(s.img), "linkMan", s.linkMan,
                        "mobilePh", s.mobilePh, "address", s.address, "shopStall", s.stall,
                        "descriptionHtmlS", "<p>" + s.description + "</p>", "inner", s.inner);
            case "Shop/getShopIndexByTypeCode":
                return shopIndex(shop(c.i("shopId")), u);
            case "Shop/search":
                return model(SpShopPageModel.class, "models", shopList(page(searchShops(c, u), c.i("page"), 10)));
            case "Shop/searchTwo":
                String word = c.s("keyword") == null ? "" : c.s("keyword");
                List<SpShopSearchListModel> rows = new ArrayList<>();
                for (Shop each : page(searchShops(c, u), c.i("page"), 10)) {
                    List<SpShopSearchItemModel> items = new ArrayList<>();
                    for (Product p : onSale()) {
                        if (p.shopId == each.id && (each.name.contains(word) || p.title.contains(word))) {
                            items.add(model(SpShopSearchItemModel.class, "id", p.id, "title", p.title, "imgUrl", mainImg(p)));
                        }
                    }
                    rows.add(model(SpShopSearchListModel.class, "id", each.id, "name", each.name, "imgUrl", img(each.img),
                            "bound", each.bond, "productCount", items.size(), "productItems", items));
                }
                return model(SpShopSearchPageModel.class, "models", rows);
            case "Navigation/getNavInfo":
                float scale = c.i("densityDpi") <= 0 ? 1 : c.i("densityDpi") / 160f;
                List<NavPointModel> points = new ArrayList<>();
                for (NavPoint n : st.navPoints) {
                    Shop at = st.shop(n.shopId);
                    List<String> descs = new ArrayList<>();
                    descs.add("主营：" + mainTypes(at) + "，近7日售出" + shopSold(at) + "箱");
                    points.add(model(NavPointModel.class, "x", (int) (n.x * scale), "y", (int) (n.y * scale),
                            "shopId", at.id, "shopName", at.name, "staDescs", descs));
                }
                return model(NavigationModel.class, "imgUrl", img(st.navImg), "points", points);
            case "MarketNotice/findAll":
                List<MarketNoticeListModel> notices = new ArrayList<>();
                for (Notice n : st.notices) {
                    if (!n.hot) {
                        notices.add(model(MarketNoticeListModel.class, "title", n.title, "details", n.details,
                                "imgUrl", img(n.img), "webUrl", web("notice/" + n.id)));
                    }
                }
                return model(MarketNoticePageModel.class, "models",
                        page(notices, c.i("page"), c.i("pageSize") > 0 ? c.i("pageSize") : 10), "totalCount", notices.size());
            case "PublicService/getDzdUrl":
                return web("dzd");
            case "PublicService/getPhones":
                return st.phones;
            case "RtPreOrder/findBy":
                List<SpPreOrderRtListModel> pre = new ArrayList<>();
                for (Product p : st.products) {
                    if (p.pre != null) {
                        pre.add(preOrderItem(p));
                    }
                }
                return model(SpPreOrderRtPageModel.class, "models", page(pre, c.i("page"), 10));
            case "RtPreOrder/findDetail":
                Product p = product(c.i("preOrderProductId"));
                if (p.pre == null) {
                    throw fail("预购商品不存在");
                }
                List<String> pictures = new ArrayList<>();
                for (String name : p.pictures) {
                    pictures.add(img(name));
                }
                PreOrder po = p.pre;
                int ordered = preOrdered(p);
                return model(SpPreOrderDetailRtModel.class, "id", p.id, "title", p.title, "prices", po.prices,
                        "packageType", p.packageType, "packageWeight", p.packageWeight, "preOrderCount", ordered,
                        "canPreOrderCount", po.capacity - ordered, "originPlace", p.originPlace,
                        "sampleAddress", po.sampleAddress, "endTime", po.endTime, "arriveTime", po.arriveTime,
                        "linkMan", po.linkMan, "linkPhone", po.linkPhone, "receiptAddress", po.receiptAddress,
                        "description", p.description, "smallTypeCode", p.type, "imgUrls", pictures,
                        "depsitPercent", po.depsitPercent);
            case "Update/checkVersion":
                return model(UpdateVersionModel.class, "version", st.version.version, "minVersion", st.version.minVersion,
                        "updates", st.version.updates, "fileName", st.version.fileName, "length", server.apk.length);
            case "App/getRegions":
                return st.regions;
            case "App/applyForUpload":
                c.user();
                List<SignWithFileModel> uploaded = new ArrayList<>();
                if (!c.p.has("files") || !c.p.get("files").isJsonArray()) {
                    throw fail("请选择图片");
                }
                for (JsonElement e : c.p.getAsJsonArray("files")) {
                    JsonObject f = e.getAsJsonObject();
                    String name = f.get("name").getAsString();
                    byte[] bytes = Base64.getDecoder().decode(f.get("content").getAsString());
                    String key = st.next("F") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                    st.files.put(key, bytes);
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("type", 1);
                    file.put("fileKey", key);
                    file.put("fileUrl", server.getBaseUrl() + "/files/" + key);
                    file.put("name", name.contains(".") ? name : name + ".jpg");
                    file.put("fileExInfo", c.i("width") + "x" + c.i("height"));
                    file.put("size", bytes.length);
                    file.put("md5", md5(bytes));
                    uploaded.add(model(SignWithFileModel.class, "fileModel", file));
                }
                return uploaded;
            case "App/findSaRefundReason":
                c.user();
                return st.refundReasons;
            case "App/findSaRefundType":
                c.user();
                return st.refundTypes;
            default:
                throw unknown(call);
        }
    }



    private List<Product> onSale() {
        List<Product> out = new ArrayList<>();
        for (Product p : st.products) {
            if (p.onSale && p.pre == null) {
                out.add(p);
            }
        }
        return out;
    }

    private static List<Product> sorted(List<Product> list, ProductPageOrderByEnum orderBy) {
        if (orderBy == ProductPageOrderByEnum.BySaleCount) {
            list.sort(Comparator.comparingInt((Product p) -> -p.sold));
        } else if (orderBy == ProductPageOrderByEnum.ByPrice1TN || orderBy == ProductPageOrderByEnum.ByPriceNT1) {
            list.sort(Comparator.comparingDouble((Product p) -> p.price));
        } else if (orderBy == ProductPageOrderByEnum.ByPackage1TN || orderBy == ProductPageOrderByEnum.ByPackageNT1) {
            list.sort(Comparator.comparingDouble((Product p) -> p.packageWeight));
        }
        if (orderBy == ProductPageOrderByEnum.ByPriceNT1 || orderBy == ProductPageOrderByEnum.ByPackageNT1) {
            Collections.reverse(list);
        }
        return list;
    }

    private PmProductPageModel productPage(List<Product> list, int page) {
        return model(PmProductPageModel.class, "productList", productItems(page(list, page, 10)));
    }

    private static void remember(List<String> words, String word) {
        words.remove(word);
        words.add(0, word);
        while (words.size() > 10) {
            words.remove(10);
        }
    }

    private List<PmProductTypeListModel> typeModels(List<Type> types) {
        List<PmProductTypeListModel> out = new ArrayList<>();
        for (Type t : types) {
            out.add(model(PmProductTypeListModel.class, "code", t.code, "name", t.name, "imgUrl", img(t.img)));
        }
        return out;
    }

    private List<SpShopExcellentListModel> excellentShops() {
        List<SpShopExcellentListModel> out = new ArrayList<>();
        for (Shop s : st.shops) {
            if (s.excellent) {
                out.add(model(SpShopExcellentListModel.class, "id", s.id, "name", s.name, "imgUrl", img(s.img),
                        "linkPhone", s.mobilePh, "star", s.star, "starDesc", s.starDesc));
            }
        }
        return out;
    }

    private List<SpShopListModel> shopList(List<Shop> shops) {
        List<SpShopListModel> out = new ArrayList<>();
        for (Shop s : shops) {
            out.add(model(SpShopListModel.class, "id", s.id, "name", s.name, "imgUrl", img(s.img), "linkPhone", s.mobilePh));
        }
        return out;
    }

    private List<Shop> searchShops(Call c, User u) {
        String keyword = c.s("keyword") == null ? "" : c.s("keyword").trim();
        if (u != null && c.i("page") == 0 && !keyword.isEmpty()) {
            remember(u.recentWs, keyword);
        }
        List<Shop> out = new ArrayList<>();
        for (Shop s : st.shops) {
            boolean match = s.name.contains(keyword);
            for (Product p : onSale()) {
                match |= p.shopId == s.id && p.title.contains(keyword);
            }
            if (match) {
                out.add(s);
            }
        }
        return out;
    }

    private PmProductDetailModel detail(Product p, User u) {
        Shop s = st.shop(p.shopId);
        int onSaleCount = 0;
        for (Product each : onSale()) {
            onSaleCount += each.shopId == s.id ? 1 : 0;
        }
        int collectors = 0;
        for (User each : st.users) {
            collectors += each.productCollect.contains(p.id) ? 1 : 0;
        }
        List<String> pictures = new ArrayList<>();
        for (String name : p.pictures) {
            pictures.add(img(name));
        }
        Grade grade = null;
        for (Grade g : st.grades) {
            grade = g.code.equals(p.grade) ? g : grade;
        }
        return model(PmProductDetailModel.class, "shopProductId", p.id, "shopId", s.id, "title", p.title,
                "mainImgUrl", mainImg(p), "shopImgUrl", img(s.img), "shopName", s.name, "originPlace", p.originPlace,
                "typeGradeName", st.smallType(p.type).name + (grade == null ? "" : " " + grade.name),
                "shopLinkPhone", s.mobilePh, "descriptionHtml", p.description, "packageName", p.packageName,
                "imgUrls", pictures, "price", p.price, "price_Kg", priceKg(p), "packageWeight", p.packageWeight,
                "firstFreight", p.firstFreight, "addPerFreight", p.addPerFreight, "salePackageCount", String.valueOf(p.sold),
                "stockCount", p.stock, "defectiveRate", p.defectiveRate, "specialStatus", specialStatus(p),
                "onSaleProductCount", onSaleCount, "collectUserCount", collectors, "packageType", p.packageType,
                "saleType", p.saleType, "collected", u != null && u.productCollect.contains(p.id), "inner", s.inner,
                "onSale", p.onSale, "special", p.special, "specialAuth", p.specialAuth, "shopBond", s.bond);
    }

    private SpShopIndexWithTypeModel shopIndex(Shop s, User u) {
        Map<String, List<SpShopProductListModel>> byType = new LinkedHashMap<>();
        for (Product p : onSale()) {
            if (p.shopId == s.id) {
                String type = st.smallType(p.type).name;
                if (!byType.containsKey(type)) {
                    byType.put(type, new ArrayList<SpShopProductListModel>());
                }
                byType.get(type).add(shopProduct(p, u));
            }
        }
        List<SpShopProductTypeWithItemModel> types = new ArrayList<>();
        for (Map.Entry<String, List<SpShopProductListModel>> e : byType.entrySet()) {
            types.add(model(SpShopProductTypeWithItemModel.class, "typeName", e.getKey(), "projectItems", e.getValue()));
        }
        return model(SpShopIndexWithTypeModel.class, "shopId", s.id, "name", s.name, "imgUrl", img(s.img),
                "mobilePh", s.mobilePh, "description", s.description, "collected", u != null && u.shopCollect.contains(s.id),
                "productTypes", types);
    }

    private String mainTypes(Shop s) {
        List<String> names = new ArrayList<>();
        for (Product p : onSale()) {
            String name = st.smallType(p.type).name;
            if (p.shopId == s.id && !names.contains(name)) {
                names.add(name);
            }
        }
        return String.join("、", names);
    }

    private int shopSold(Shop s) {
        int n = 0;
        for (Order o : paidBetween(6, 0)) {
            n += o.shopId == s.id ? State.boxes(o) : 0;
        }
        return n;
    }

    private int preOrdered(Product p) {
        int n = 0;
        for (Order o : st.orders) {
            if (o.orderType == OrderTypeEnum.预购订单 && o.status != OrderStatusEnum.交易关闭 && o.items.get(0).productId == p.id) {
                n += State.boxes(o);
            }
        }
        return n;
    }

    private SpPreOrderRtListModel preOrderItem(Product p) {
        PreOrder po = p.pre;
        double[] market = typeSales(p.type, 6, 0);
        int ordered = preOrdered(p);
        return model(SpPreOrderRtListModel.class, "id", p.id, "title", p.title, "imgUrl", mainImg(p),
                "endTime", po.endTime, "packageType", p.packageType, "packageWeight", p.packageWeight,
                "canPreOrderCount", po.capacity - ordered, "preOrderCount", ordered,
                "marketSaleCount", String.valueOf(market[0]), "marketPrice", market[0] == 0 ? 0 : r2(market[1] / market[0]),
                "price1", po.prices.get(0).getPrice(), "price2", po.prices.get(po.prices.size() - 1).getPrice(),
                "sample", po.sample, "depsitPercent", po.depsitPercent);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
