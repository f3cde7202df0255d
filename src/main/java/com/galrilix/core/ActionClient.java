/*
 * Sends every server call of the app through one path: an action object builds a path and a
 * parameter map, post turns the map into JSON on one of four worker threads, request performs the
 * HTTP POST with the stored cookies and saves any Set-Cookie headers it receives, and the JSON
 * answer is split into data or an error. All three outcomes (success, a server error, a transport
 * or parse failure) reach the listener through the main-thread handler. Each client owns its own
 * executor and its own set of action objects, while the cookie store is shared through
 * SharedPreferences by everything that opens it.
 */
package com.galrilix.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.galrilix.api.net.PersistentCookieStore;
import com.galrilix.core.action.AppAction;
import com.galrilix.core.action.CouponAction;
import com.galrilix.core.action.FBitAction;
import com.galrilix.core.action.FTFAction;
import com.galrilix.core.action.FreightAction;
import com.galrilix.core.action.GoOutAction;
import com.galrilix.core.action.HomeAction;
import com.galrilix.core.action.LogisticsAction;
import com.galrilix.core.action.MarketNoticeAction;
import com.galrilix.core.action.MessageAction;
import com.galrilix.core.action.NavigationAction;
import com.galrilix.core.action.OrderAction;
import com.galrilix.core.action.PersonInfoAction;
import com.galrilix.core.action.ProductAction;
import com.galrilix.core.action.ProductTypeAction;
import com.galrilix.core.action.PublicServiceAction;
import com.galrilix.core.action.RankingAction;
import com.galrilix.core.action.RtPreOrderAction;
import com.galrilix.core.action.ShippingAddressAction;
import com.galrilix.core.action.ShopAction;
import com.galrilix.core.action.ShopCartAction;
import com.galrilix.core.action.StatisticsAction;
import com.galrilix.core.action.UpdateAction;
import com.galrilix.core.action.UserAction;
import com.galrilix.core.action.WsShopProductAction;
import com.galrilix.core.util.SPUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's client of its server. Each action method posts its arguments as JSON to
 * {server}/api/{Action}/{method} on a background thread; the answer, {success, data, errorEvent,
 * message}, comes back to the ActionCallbackListener on the main thread. The server address is the
 * setting SERVER_URL (default R.string.server_url); the session is the cookie PersistentCookieStore keeps.
 */
public class ActionClient {

    /**
     * Setting key read by getServerUrl on every request; a stored value replaces
     * R.string.server_url as the base of each URL.
     */
    public static final String SERVER_URL_KEY = "SERVER_URL";
    /**
     * Error event for failures that happen on this side: no connection, a status other than 200, a
     * body that is not a JSON object, or data that cannot be parsed as the requested type.
     */
    public static final String NETWORK_ERROR = "NETWORK_ERROR";

    /**
     * Application context, so a long-lived client holds no activity.
     */
    private final Context context;
    /**
     * One Gson both writes the params and reads the data. The File adapter lets a parameter value
     * be a File, or a list of them as AppAction.applyForUpload sends, which is written as {"name":
     * ..., "content": base64 bytes}. As a hierarchy adapter it also matches subclasses of File.
     */
    private final Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(File.class, new JsonSerializer<File>() {
        @Override
        public JsonElement serialize(File file, Type type, JsonSerializationContext context) {
            // A file to upload travels as its name and its bytes in base64.
            JsonObject part = new JsonObject();
            part.addProperty("name", file.getName());
            try {
                // NO_WRAP keeps the base64 text on one line inside the JSON string; readAll closes
                // the file stream.
                part.addProperty("content", Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP));
            } catch (IOException e) {
                // A serializer cannot throw IOException, so it is wrapped; the exception leaves
                // gson.toJson inside post's try block and becomes NETWORK_ERROR.
                throw new JsonIOException(e);
            }
            return part;
        }
    }).create();
    /**
     * Every listener callback is posted here, so listeners run on the main thread and may touch
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Four calls run at once and later ones wait in the pool's queue, so answers can arrive in a
     * different order from the calls.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Each action is built once and keeps this client; BaseAction's constructor only stores it, so
     * passing this before construction ends is enough.
     */
    private final OrderAction orderAction = new OrderAction(this);
    private final FreightAction freightAction = new FreightAction(this);
    private final ShopCartAction shopCartAction = new ShopCartAction(this);
    private final ProductAction productAction = new ProductAction(this);
    private final FBitAction fBitAction = new FBitAction(this);
    private final UserAction userAction = new UserAction(this);
    private final PersonInfoAction personInfoAction = new PersonInfoAction(this);
    private final ShopAction shopAction = new ShopAction(this);
    private final ShippingAddressAction shippingAddressAction = new ShippingAddressAction(this);
    private final ProductTypeAction productTypeAction = new ProductTypeAction(this);
    private final HomeAction homeAction = new HomeAction(this);
    private final RankingAction rankingAction = new RankingAction(this);
    private final GoOutAction goOutAction = new GoOutAction(this);
    private final FTFAction ftfAction = new FTFAction(this);
    private final AppAction appAction = new AppAction(this);
    private final StatisticsAction statisticsAction = new StatisticsAction(this);
    private final UpdateAction updateAction = new UpdateAction(this);
    private final MessageAction messageAction = new MessageAction(this);
    private final MarketNoticeAction marketNoticeAction = new MarketNoticeAction(this);
    private final WsShopProductAction wsShopProductAction = new WsShopProductAction(this);
    private final RtPreOrderAction rtPreOrderAction = new RtPreOrderAction(this);
    private final PublicServiceAction publicServiceAction = new PublicServiceAction(this);
    private final CouponAction couponAction = new CouponAction(this);
    private final NavigationAction navigationAction = new NavigationAction(this);
    private final LogisticsAction logisticsAction = new LogisticsAction(this);

    public ActionClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getServerUrl() {
        // Read on every request, so a changed setting applies to the next call without a new
        // client.
        return (String) SPUtil.get(context, SERVER_URL_KEY, context.getString(R.string.server_url));
    }

    /**
     * Posts params as JSON to path (relative to the server address) and hands the answer's data,
     * parsed as type, to the listener on the main thread.
     */
    public <T> void post(final String path, final Map<String, Object> params, final Type type,
                         final ActionCallbackListener<T> listener) {
        // Encoding, network and parsing all run on a worker thread; only the callbacks go back to
        // the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject answer;
                try {
                    // Any exception here, including a timeout, a non-200 status, an unreadable
                    // upload file, malformed JSON or a body that is a JSON array rather than an
                    // object, ends in the same NETWORK_ERROR failure.
                    answer = JsonParser.parseString(request(path, gson.toJson(params))).getAsJsonObject();
                } catch (Exception e) {
                    deliverFailure(listener, NETWORK_ERROR, "网络连接失败，请检查网络");
                    return;
                }
                // An answer without "success", or with false, is handled as a server failure.
                if (answer.has("success") && answer.get("success").getAsBoolean()) {
                    JsonElement data = answer.get("data");
                    final T result;
                    try {
                        // Missing or JSON null data gives null, so {"success":true} calls
                        // onSuccess(null) and listeners must accept null.
                        result = data == null || data.isJsonNull() ? null : gson.<T>fromJson(data, type);
                    } catch (RuntimeException e) {
                        // Data that does not fit type is reported like a network failure, not as a
                        // server error.
                        deliverFailure(listener, NETWORK_ERROR, "网络连接失败，请检查网络");
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } else {
                    // Clearing drops every stored cookie, not only the session one; afterwards
                    // isGuest is true and later requests send no Cookie header.
                    if ("SYS_NoLogin".equals(text(answer, "errorEvent"))) {
                        // The server has no session for this device: the user is a guest again.
                        PersistentCookieStore.get(context).clear();
                    }
                    // Missing fields arrive as "", so {"success":false} calls onFailure("", "").
                    deliverFailure(listener, text(answer, "errorEvent"), text(answer, "message"));
                }
            }
        });
    }

    /**
     * Gives "" for an absent or JSON null field so listeners never receive null strings.
     */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * Takes a wildcard listener so every call path, whatever its T, shares one way of posting
     * failures to the main thread.
     */
    private void deliverFailure(final ActionCallbackListener<?> listener, final String errorEvent, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(errorEvent, message);
            }
        });
    }

    /**
     * Performs one blocking POST on the calling worker thread and returns the answer body as text.
     */
    private String request(String path, String body) throws Exception {
        PersistentCookieStore cookies = PersistentCookieStore.get(context);
        HttpURLConnection connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
        try {
            // Connecting may take up to 15 s and each read up to 30 s; passing either limit throws
            // and becomes NETWORK_ERROR in post.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Joins all stored cookies; null means none are stored and no Cookie header is sent.
            String cookieHeader = cookies.getCookieHeader();
            if (cookieHeader != null) {
                connection.setRequestProperty("Cookie", cookieHeader);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Throws before cookies are saved or the body read, so Set-Cookie headers of, for
            // example, a 302 or 500 answer are never kept.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            // Cookies are stored before the body is read, so a session set by a login answer is
            // kept even if reading the body then fails.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // Header names are case-insensitive: a server may send "Set-cookie".
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    // save writes with apply, which updates SharedPreferences in memory at once,
                    // so the next request already sends the new cookies.
                    cookies.save(header.getValue());
                }
            }
            // The body is decoded as UTF-8 whatever charset the server names.
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // Runs on success and on every exception, freeing the connection.
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to its end and closes it in all cases; callers must not use the stream
     * afterwards.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Each getter returns the single instance this client created for that group, so every caller
     * shares it.
     */
    public OrderAction getOrderAction() {
        return orderAction;
    }

    public FreightAction getFreightAction() {
        return freightAction;
    }

    public ShopCartAction getShopCartAction() {
        return shopCartAction;
    }

    public ProductAction getProductAction() {
        return productAction;
    }

    public FBitAction getFBitAction() {
        return fBitAction;
    }

    public UserAction getUserAction() {
        return userAction;
    }

    public PersonInfoAction getPersonInfoAction() {
        return personInfoAction;
    }

    public ShopAction getShopAction() {
        return shopAction;
    }

    public ShippingAddressAction getShippingAddressAction() {
        return shippingAddressAction;
    }

    public ProductTypeAction getProductTypeAction() {
        return productTypeAction;
    }

    public HomeAction getHomeAction() {
        return homeAction;
    }

    public RankingAction getRankingAction() {
        return rankingAction;
    }

    public GoOutAction getGoOutAction() {
        return goOutAction;
    }

    public FTFAction getFTFAction() {
        return ftfAction;
    }

    public AppAction getAppAction() {
        return appAction;
    }

    public StatisticsAction getStatisticsAction() {
        return statisticsAction;
    }

    public UpdateAction getUpdateAction() {
        return updateAction;
    }

    public MessageAction getMessageAction() {
        return messageAction;
    }

    public MarketNoticeAction getMarketNoticeAction() {
        return marketNoticeAction;
    }

    public WsShopProductAction getWsShopProductAction() {
        return wsShopProductAction;
    }

    public RtPreOrderAction getRtPreOrderAction() {
        return rtPreOrderAction;
    }

    public PublicServiceAction getPublicServiceAction() {
        return publicServiceAction;
    }

    public CouponAction getCouponAction() {
        return couponAction;
    }

    public NavigationAction getNavigationAction() {
        return navigationAction;
    }

    public LogisticsAction getLogisticsAction() {
        return logisticsAction;
    }
}
