/* Stand-in for the app's backend server: account calls (User, PersonInfo, ShippingAddress, FBit, Message, Coupon). */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.State.Address;
import com.galrilix.fruitstar.server.State.Coupon;
import com.galrilix.fruitstar.server.State.FbitRecord;
import com.galrilix.fruitstar.server.State.Msg;
import com.galrilix.fruitstar.server.State.Order;
import com.galrilix.fruitstar.server.State.Shop;
import com.galrilix.fruitstar.server.State.User;
import com.galrilix.model.CouponTypeEnum;
import com.galrilix.model.LoginRtnRtModel;
import com.galrilix.model.PerInfoRtModel;
import com.galrilix.model.RtMyCountModel;
import com.galrilix.model.SaCouponModel;
import com.galrilix.model.SaFbitFlowRecordListModel;
import com.galrilix.model.SaFbitFlowRecordPageModel;
import com.galrilix.model.SaReceiptAddressDetailModel;
import com.galrilix.model.SaReceiptAddressListModel;
import com.galrilix.model.ShopFbitModel;
import com.galrilix.model.SmMessageListModel;
import com.galrilix.model.SmMessagePageModel;
import com.galrilix.model.UserFBitModel;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class AccountHandler extends Handler {

    private final Random random = new Random();

    AccountHandler(StandInServer server) {
        super(server);
    }

    @Override
    Object handle(String call, Call c) {
        User u = c.guestOrUser;
        switch (call) {
            case "User/isExitMobilePh":
                if (st.userByPhone(c.s("phone")) == null) {
                    throw fail("该手机号未注册");
                }
                return null;
            case "User/sendPhoneCode":
                sendCode(c.s("phone"));
                return null;
            case "User/verPhoneCode":
                c.user();
                checkCode(c.s("phone"), c.s("code"), "验证码不正确");
                return null;
            case "User/loginIn":
                User login = st.userByPhone(c.s("loginName"));
                if (login == null || !login.password.equals(c.s("password"))) {
                    throw fail("手机号或密码错误");
                }
                c.newSession = UUID.randomUUID().toString().replace("-", "");
                st.sessions.put(c.newSession, login.id);
                return model(LoginRtnRtModel.class, "userId", login.id, "imgUrl", headUrl(login), "name", login.name);
            case "User/loginOut":
                dropSessions(c.user());
                return null;
            case "User/register":
                Register r = c.req("model", Register.class);
                if (r.mobilePh == null || st.userByPhone(r.mobilePh) != null) {
                    throw fail("该手机号已注册");
                }
                checkCode(r.mobilePh, r.phoneCode, "验证码不正确");
                checkPassword(r.pwd);
                User created = new User();
                created.id = ++st.seq;
                created.phone = r.mobilePh;
                created.password = r.pwd;
                created.name = "果星云" + r.mobilePh.substring(r.mobilePh.length() - 4);
                created.type = "";
                st.users.add(created);
                st.sms.remove(r.mobilePh);
                return null;
            case "User/resetPwd":
                User forgot = st.userByPhone(c.s("phone"));
                if (forgot == null) {
                    throw fail("该手机号未注册");
                }
                checkCode(forgot.phone, c.s("phoneCode"), "验证码不正确");
                checkPassword(c.s("newPassword"));
                forgot.password = c.s("newPassword");
                st.sms.remove(forgot.phone);
                return null;
            case "PersonInfo/cancelAccount":
                st.users.remove(c.user());
                dropSessions(c.user());
                return "注销成功";
            case "PersonInfo/getCouponPop":
                List<Coupon> fresh = new ArrayList<>();
                for (Coupon each : st.coupons) {
                    if (u != null && !each.popped && st.couponUsable(each, u.id)) {
                        each.popped = true;
                        fresh.add(each);
                    }
                }
                return coupons(fresh);
            case "PersonInfo/getPerInfoRt":
                User me = c.user();
                return model(PerInfoRtModel.class, "imgUrl", headUrl(me), "name", me.name, "type", me.type,
                        "storeName", me.storeName, "linkMan", me.linkMan, "linkPhone", me.linkPhone,
                        "linkAddress", me.linkAddress, "imgKey", me.imgKey, "provinceName", st.regionName(me.provinceCode),
                        "provinceCode", me.provinceCode, "cityName", st.regionName(me.cityCode), "cityCode", me.cityCode,
                        "countyName", st.regionName(me.countyCode), "countyCode", me.countyCode,
                        "fileInfos", me.fileInfos, "status", me.status);
            case "PersonInfo/isPopup":
                return empty(c.user().type) || empty(c.user().linkMan);
            case "PersonInfo/modify":
                PerInfoUpdate m = c.req("model", PerInfoUpdate.class);
                if (empty(m.name)) {
                    throw fail("请输入会员名称");
                }
                me = c.user();
                me.imgKey = m.imgKey == null ? me.imgKey : m.imgKey;
                me.name = m.name;
                me.type = m.type;
                me.storeName = m.storeName;
                me.linkMan = m.linkMan;
                me.linkPhone = m.linkPhone;
                me.linkAddress = m.linkAddress;
                me.provinceCode = m.provinceCode;
                me.cityCode = m.cityCode;
                me.countyCode = m.countyCode;
                me.fileInfos = m.fileInfos == null ? new ArrayList<>() : m.fileInfos;
                return "保存成功";
            case "PersonInfo/modifyPwd":
                if (!c.user().password.equals(c.s("oldPwd"))) {
                    throw fail("原密码不正确");
                }
                checkPassword(c.s("newPwd"));
                c.user().password = c.s("newPwd");
                return "修改成功";
            case "PersonInfo/replaceMobilePhone":
                me = c.user();
                checkCode(me.phone, c.s("oldVerifyCode"), "原手机号验证码不正确");
                checkCode(c.s("newPhone"), c.s("smsCode"), "新手机号验证码不正确");
                if (st.userByPhone(c.s("newPhone")) != null) {
                    throw fail("该手机号已注册");
                }
                st.sms.remove(me.phone);
                st.sms.remove(c.s("newPhone"));
                me.phone = c.s("newPhone");
                dropSessions(me);
                return null;
            case "PersonInfo/updateName":
                if (empty(c.s("newName"))) {
                    throw fail("请输入会员名称");
                }
                c.user().name = c.s("newName");
                return "修改成功";
            case "ShippingAddress/add":
                Address a = new Address();
                a.id = ++st.seq;
                a.userId = c.user().id;
                fill(a, c);
                st.addresses.add(a);
                setDefault(a, c.b("isDefault"));
                return a.id;
            case "ShippingAddress/update":
                a = myAddress(c);
                fill(a, c);
                setDefault(a, c.b("isDefault"));
                return null;
            case "ShippingAddress/delete":
                a = myAddress(c);
                st.addresses.remove(a);
                for (Address other : st.addresses) {
                    if (a.isDefault && other.userId == a.userId) {
                        setDefault(other, true);
                        break;
                    }
                }
                return null;
            case "ShippingAddress/findAll":
                List<SaReceiptAddressListModel> all = new ArrayList<>();
                for (Address each : st.addresses) {
                    if (each.userId == c.user().id) {
                        all.add(addressItem(each));
                    }
                }
                return all;
            case "ShippingAddress/getDefault":
                for (Address each : st.addresses) {
                    if (each.userId == c.user().id && each.isDefault) {
                        return addressItem(each);
                    }
                }
                return null;
            case "ShippingAddress/getDetail":
                a = myAddress(c);
                return model(SaReceiptAddressDetailModel.class, "id", a.id, "userName", a.userName, "mobilePh", a.mobilePh,
                        "provinceCode", a.provinceCode, "cityCode", a.cityCode, "countyCode", a.countyCode,
                        "address", a.address, "provinceName", st.regionName(a.provinceCode),
                        "cityName", st.regionName(a.cityCode), "countyName", st.regionName(a.countyCode),
                        "default", a.isDefault);
            case "FBit/findMyRecord":
                List<SaFbitFlowRecordListModel> records = new ArrayList<>();
                for (FbitRecord each : st.fbitRecords) {
                    if (each.userId == c.user().id && (c.i("shopId") <= 0 || each.shopId == c.i("shopId"))) {
                        records.add(0, model(SaFbitFlowRecordListModel.class, "fbit", (each.fbit < 0 ? "" : "+") + money(each.fbit),
                                "opTime", each.opTime, "title", each.title, "shopName", st.shop(each.shopId).name));
                    }
                }
                return model(SaFbitFlowRecordPageModel.class, "lists", page(records, c.i("page"), 10));
            case "FBit/getFbitInfo":
                return fbitModel(c.user(), st.fbitTotal(c.user()));
            case "FBit/getMyCountSta":
                me = c.user();
                int usable = 0;
                for (Coupon each : st.coupons) {
                    usable += st.couponUsable(each, me.id) ? 1 : 0;
                }
                return model(RtMyCountModel.class, "fbit", money(st.fbitTotal(me)), "couponCount", String.valueOf(usable),
                        "collectCount", String.valueOf(me.productCollect.size() + me.shopCollect.size()),
                        "msgCount", String.valueOf(unread(me)));
            case "FBit/getMyShopBit":
                List<ShopFbitModel> shops = new ArrayList<>();
                for (Map.Entry<Integer, Double> e : c.user().fbit.entrySet()) {
                    shops.add(model(ShopFbitModel.class, "shopId", e.getKey(), "shopName", st.shop(e.getKey()).name,
                            "fBit", e.getValue()));
                }
                return shops;
            case "FBit/getYingfuFbit":
            case "FBit/getYingfuFbit2":
                boolean merged = call.endsWith("Fbit");
                List<Order> orders = st.payOrders(c.user().id, c.s(merged ? "payCode" : "orderCode"), merged);
                if (orders.isEmpty()) {
                    throw fail("订单不存在或已支付");
                }
                st.priceForPay(orders, c.i("freightCouponId"));
                return fbitModel(c.user(), st.usableFbit(c.user(), orders, false));
            case "FBit/modifyTranPwd":
                if (c.user().payPassword == null) {
                    throw fail("尚未设置支付密码");
                }
                if (!c.user().payPassword.equals(c.s("oldPwd"))) {
                    throw fail("原支付密码不正确");
                }
                c.user().payPassword = payPassword(c.s("newPwd"));
                return "修改成功";
            case "FBit/resetTranPwd":
                checkCode(c.user().phone, c.s("smsCode"), "验证码不正确");
                c.user().payPassword = payPassword(c.s("newPwd"));
                st.sms.remove(c.user().phone);
                return "设置成功";
            case "FBit/sendAuthCodeToMyPhone":
                sendCode(c.user().phone);
                return "发送成功";
            case "FBit/setTranPwd":
                if (c.user().payPassword != null) {
                    throw fail("已设置支付密码");
                }
                c.user().payPassword = payPassword(c.s("pwd"));
                return "设置成功";
            case "FBit/validMyPhoneAuthCode":
                return c.s("smsCode") != null && c.s("smsCode").equals(st.sms.get(c.user().phone));
            case "FBit/validTranPwd":
                return c.s("pwd") != null && c.s("pwd").equals(c.user().payPassword);
            case "Message/findMyMsg":
                List<Msg> mine = new ArrayList<>();
                for (Msg each : st.messages) {
                    if (each.userId == c.user().id && each.type == c.i("msgType")) {
                        mine.add(each);
                    }
                }
                mine.sort((x, y) -> y.sendTime.compareTo(x.sendTime));
                List<SmMessageListModel> shown = new ArrayList<>();
                for (Msg each : page(mine, c.i("page"), 10)) {
                    each.read = true;
                    shown.add(model(SmMessageListModel.class, "title", each.title, "description", each.description,
                            "sendTime", each.sendTime, "imgUrl", img(each.img), "sourceType", each.sourceType,
                            "sourceId", each.sourceId));
                }
                return model(SmMessagePageModel.class, "models", shown);
            case "Message/getUnReadMsg":
                return u == null ? 0 : unread(u);
            case "Coupon/findAllMy":
                CouponTypeEnum type = c.get("type", CouponTypeEnum.class);
                List<Coupon> found = new ArrayList<>();
                for (Coupon each : st.coupons) {
                    boolean expired = LocalDate.parse(each.validTo).isBefore(LocalDate.now());
                    int status = each.used ? 2 : expired ? 4 : 1;
                    if (each.userId == c.user().id && status == c.i("status")
                            && (type == null || type == CouponTypeEnum.所有 || type == each.type)) {
                        found.add(each);
                    }
                }
                return coupons(page(found, c.i("pageIndex"), 10));
            case "Coupon/findAllMyProductCoupon":
                List<Coupon> product = new ArrayList<>();
                for (Coupon each : st.coupons) {
                    if (st.couponUsable(each, c.user().id) && each.type != CouponTypeEnum.运费券) {
                        product.add(each);
                    }
                }
                return coupons(product);
            default:
                throw unknown(call);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw fail("请输入正确的手机号码");
        }
        st.sms.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    private void checkCode(String phone, String code, String message) {
        if (phone == null || code == null || !code.equals(st.sms.get(phone))) {
            throw fail(message);
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw fail("密码长度不能少于6位");
        }
    }

    private static String payPassword(String password) {
        if (password == null || !password.matches("\\d{6}")) {
            throw fail("支付密码须为6位数字");
        }
        return password;
    }

    private void dropSessions(User user) {
        st.sessions.values().removeIf(id -> id == user.id);
    }

    private String headUrl(User user) {
        if (user.imgKey == null) {
            return null;
        }
        return st.files.containsKey(user.imgKey) ? server.getBaseUrl() + "/files/" + user.imgKey : img(user.imgKey);
    }

    private int unread(User user) {
        int n = 0;
        for (Msg m : st.messages) {
            n += m.userId == user.id && !m.read ? 1 : 0;
        }
        return n;
    }

    private UserFBitModel fbitModel(User user, double fbit) {
        return model(UserFBitModel.class, "fBit", fbit, "noPwdMaxFBit", st.noPwdMaxFBit, "hasTransPwd", user.payPassword != null);
    }

    private List<SaCouponModel> coupons(List<Coupon> list) {
        List<SaCouponModel> out = new ArrayList<>();
        for (Coupon each : list) {
            Shop shop = st.shop(each.shopId);
            out.add(model(SaCouponModel.class, "id", each.id, "shopId", each.shopId, "type", each.type,
                    "shopName", shop != null ? shop.name : each.type == CouponTypeEnum.运费券 ? "运费券" : "果星平台",
                    "shopImgUrl", shop != null ? img(shop.img) : null, "validTerm", "有效期至" + each.validTo,
                    "couponCount", 1, "money", (int) each.money, "minMoney", (int) each.minMoney));
        }
        return out;
    }

    private Address myAddress(Call c) {
        Address a = st.address(c.i("id"));
        if (a == null || a.userId != c.user().id) {
            throw fail("收货地址不存在");
        }
        return a;
    }

    private void fill(Address a, Call c) {
        if (empty(c.s("userName")) || empty(c.s("address"))) {
            throw fail("请填写收货人和详细地址");
        }
        if (c.s("mobilePh") == null || !c.s("mobilePh").matches("1\\d{10}")) {
            throw fail("请输入正确的手机号码");
        }
        a.userName = c.s("userName");
        a.mobilePh = c.s("mobilePh");
        a.provinceCode = c.s("provinceCode");
        a.cityCode = c.s("cityCode");
        a.countyCode = c.s("countyCode");
        a.address = c.s("address");
    }

    /** The first address and any one marked default become the default; the user keeps one default. */
    private void setDefault(Address a, boolean isDefault) {
        boolean hasOther = false;
        for (Address other : st.addresses) {
            hasOther |= other != a && other.userId == a.userId && other.isDefault;
        }
        if (isDefault || !hasOther) {
            for (Address other : st.addresses) {
                other.isDefault = other.userId == a.userId ? other == a : other.isDefault;
            }
        } else {
            a.isDefault = false;
        }
    }

    private SaReceiptAddressListModel addressItem(Address a) {
        String full = st.regionName(a.provinceCode) + st.regionName(a.cityCode) + st.regionName(a.countyCode) + a.address;
        return model(SaReceiptAddressListModel.class, "id", a.id, "userName", a.userName, "mobilePh", a.mobilePh,
                "address", full, "default", a.isDefault);
    }
}
