/* Stand-in for the app's backend server: a small HTTP server on loopback that answers the app's action calls from its own state. */
package com.galrilix.fruitstar.server;

import com.galrilix.fruitstar.server.Handler.ApiError;
import com.galrilix.fruitstar.server.Handler.Call;
import com.galrilix.fruitstar.server.State.Notice;
import com.galrilix.fruitstar.server.State.Product;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private static final String STORE_PASSWORD = "standin";
    /** A 1x1 PNG served for every picture the seed names. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Calls that answer without a user session (api.md: before login, guest-reachable, public data); "Action/*" = all of it. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("Home/*", "ProductType/*", "WsShopProduct/*",
            "Ranking/*", "MarketNotice/*", "RtPreOrder/*", "PublicService/*", "Navigation/*", "Update/*", "App/getRegions",
            "User/isExitMobilePh", "User/loginIn", "User/register", "User/resetPwd", "User/sendPhoneCode",
            "ShopCart/getCartProductCount", "ShopCart/getMyCartCount", "PersonInfo/getCouponPop", "Message/getUnReadMsg",
            "Order/findFreightAllConfig", "FTF/findF2FInfoByShopId", "FTF/findShopIdByWxProQrCode", "Shop/getAllExcellentShop",
            "Shop/getShopDetail", "Shop/getShopIndexByTypeCode", "Shop/search", "Shop/searchTwo", "Product/delMyRecentSearch",
            "Product/delMyRecentSearchWs", "Product/findProduct4MoreHot", "Product/findProduct4MoreNew",
            "Product/findProduct4Recommend", "Product/getHotSearch", "Product/getHotSearchWs", "Product/getProductDetail",
            "Product/getProductsByTypeCode", "Product/myRecentSearch", "Product/myRecentSearchWs", "Product/searchByProduct"));

    final State state;
    final byte[] apk;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private File keyStore, trustStore;

    private StandInServer() throws IOException {
        state = State.load();
        apk = buildApk();
        register(new CatalogHandler(this), "Home", "Product", "ProductType", "WsShopProduct", "Shop", "Navigation",
                "MarketNotice", "PublicService", "RtPreOrder", "Update", "App");
        register(new AccountHandler(this), "User", "PersonInfo", "ShippingAddress", "FBit", "Message", "Coupon");
        register(new OrderHandler(this), "Order", "ShopCart", "Logistics");
        register(new FreightHandler(this), "Freight", "FTF", "GoOut");
        register(new StatisticsHandler(this), "Statistics", "Ranking");
    }

    private void register(Handler handler, String... actions) {
        for (String action : actions) {
            handlers.put(action, handler);
        }
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) throws IOException {
        final StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.route(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    /** The last SMS code sent to a phone (what the phone's inbox would show), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.sms.get(phone);
        }
    }

    /** The last face-to-face authorisation code the seller of a shop was given, or null. */
    public String lastF2fAuthCode(int shopId) {
        synchronized (state) {
            return state.f2fCodes.get(shopId);
        }
    }

    /** Test hook: adds copies of a product under new ids and numbered titles (e.g. to fill a second page). */
    public void copyProduct(int productId, int copies) {
        synchronized (state) {
            Gson gson = new Gson();
            Product p = state.product(productId);
            int id = 0;
            for (Product each : state.products) {
                id = Math.max(id, each.id);
            }
            for (int i = 1; i <= copies; i++) {
                Product copy = gson.fromJson(gson.toJson(p), Product.class);
                copy.id = ++id;
                copy.title = p.title + " " + i;
                state.products.add(copy);
            }
        }
    }

    /** Test hook: adds copies of a market notice under new ids and numbered titles (e.g. to fill a second page). */
    public void copyNotice(int noticeId, int copies) {
        synchronized (state) {
            Gson gson = new Gson();
            Notice n = state.notice(noticeId);
            int id = 0;
            for (Notice each : state.notices) {
                id = Math.max(id, each.id);
            }
            for (int i = 1; i <= copies; i++) {
                Notice copy = gson.fromJson(gson.toJson(n), Notice.class);
                copy.id = ++id;
                copy.title = n.title + " " + i;
                state.notices.add(copy);
            }
        }
    }

    /**
     * Starts the HTTPS listener for the APK download (GET /apk/{fileName}) with a certificate made now
     * for 127.0.0.1; clients trust it through getTrustStorePath()/getTrustStorePassword() (PKCS12).
     */
    public int startHttps(int port) throws Exception {
        keyStore = File.createTempFile("standin-key", ".p12");
        trustStore = File.createTempFile("standin-trust", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        trustStore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/apk/".length());
                boolean found = name.equals(state.version.fileName);
                send(exchange, found ? 200 : 404, "application/vnd.android.package-archive",
                        found ? apk : "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        https.start();
        return https.getAddress().getPort();
    }

    public String getTrustStorePath() {
        return trustStore == null ? null : trustStore.getPath();
    }

    public String getTrustStorePassword() {
        return STORE_PASSWORD;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        int httpsPort = server.startHttps(args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("Stand-in server (not the real backend) at " + server.getBaseUrl());
        System.out.println("APK download at https://127.0.0.1:" + httpsPort + "/apk/ (trust store "
                + server.getTrustStorePath() + ", PKCS12, password " + STORE_PASSWORD + ")");
    }

    private void route(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/") && "POST".equals(exchange.getRequestMethod())) {
                api(exchange, path.substring("/api/".length()));
            } else if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (state) {
                    bytes = state.files.get(path.substring("/files/".length()));
                }
                send(exchange, bytes == null ? 404 : 200, "image/jpeg", bytes == null ? new byte[0] : bytes);
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", PNG);
            } else if (path.startsWith("/web/")) {
                String html;
                synchronized (state) {
                    html = page(path.substring("/web/".length()));
                }
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String call) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonElement params = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        String token = cookie(exchange, "FSESSION");
        JsonObject answer = new JsonObject();
        String setCookie = null;
        synchronized (state) {
            Integer userId = token == null ? null : state.sessions.get(token);
            Call c = new Call(params.getAsJsonObject(), userId == null ? null : state.user(userId));
            Handler handler = handlers.get(call.substring(0, Math.max(0, call.indexOf('/'))));
            try {
                if (handler == null) {
                    throw Handler.unknown(call);
                }
                if (c.guestOrUser == null && !PUBLIC.contains(call) && !PUBLIC.contains(call.substring(0, call.indexOf('/')) + "/*")) {
                    c.user();
                }
                Object data = handler.handle(call, c);
                answer.addProperty("success", true);
                answer.add("data", Handler.GSON.toJsonTree(data));
                if (c.newSession != null) {
                    setCookie = "FSESSION=" + c.newSession + "; Path=/";
                }
            } catch (ApiError e) {
                answer.addProperty("success", false);
                answer.addProperty("errorEvent", e.event);
                answer.addProperty("message", e.getMessage());
            }
        }
        if (setCookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(HttpExchange exchange, String name) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** The web pages the app opens: notices and the statement page. */
    private String page(String path) {
        String[] parts = path.split("/");
        int id = parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : 0;
        String title;
        String body;
        switch (parts[0]) {
            case "notice":
                Notice n = state.notice(id);
                if (n == null) {
                    return null;
                }
                title = n.title;
                body = n.html;
                break;
            case "dzd":
                title = "对账单";
                body = "<p>对账单请登录果星商户后台查看。</p>";
                break;
            default:
                return null;
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    /** A small APK-like archive (a zip with a manifest) for the update download. */
    private byte[] buildApk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.galrilix.fruitstar\" android:versionName=\"" + state.version.version
                    + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
