// Stand-in for the SDK's server (the SDK maker's backend, not to be had here): a small HTTP server on loopback
// that checks the app, registers and logs in accounts, and keeps role data, push tokens, local notifications and
// paid orders in memory. Each request is a form post with the app id; each answer {"code", "msg", "data"}.
package sdkserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    /** Its port, which res/xml/metadata.xml names, and its settings of the one app it serves. */
    public static final int PORT = 8765;
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String GCM_SENDER_ID = "mafiaru-sender";
    public static final String FACEBOOK_APP_ID = "mafiaru-facebook";
    private static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;

    /** Accounts by login name; role data by user id; device tokens by sender id; notifications by id; paid orders. */
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<>();
    public final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    public final Map<String, String[]> notifications = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private HttpServer http;

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            p.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject answer;
        try {
            if (!APP_ID.equals(p.get("appId"))) {
                throw new Refusal("unknown app");
            }
            answer = answer(exchange.getRequestURI().getPath().substring(1), p);
            answer.addProperty("code", 0);
        } catch (Refusal refusal) {
            answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.addProperty("msg", refusal.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> p) throws Refusal {
        JsonObject data = new JsonObject();
        String msg;
        switch (path) {
            case "init":
                if (!APP_KEY.equals(p.get("appKey"))) {
                    throw new Refusal("wrong app key");
                }
                data.addProperty("gcmSenderId", GCM_SENDER_ID);
                data.addProperty("facebookAppId", FACEBOOK_APP_ID);
                data.add("third", JsonParser.parseString("[{\"channel\":\"facebook\"},{\"channel\":\"google\"}]"));
                data.addProperty("assativeOpen", 1);
                msg = "init ok";
                break;
            case "login":
                Map<String, String> account = p.containsKey("token") ? byToken(p) : byPassword(p);
                for (String key : new String[]{"userId", "loginName", "token", "tokenExpire"}) {
                    data.addProperty(key, account.get(key));
                }
                msg = "welcome " + account.get("loginName");
                break;
            case "role":
                user(p.get("userId"));
                roles.put(p.get("userId"), p);
                msg = "role saved";
                break;
            case "device":
                deviceTokens.put(p.get("senderId"), p.get("deviceToken"));
                msg = "device token saved";
                break;
            case "notification":
                String[] notification = notifications.get(p.get("id"));
                if (notification == null) {
                    throw new Refusal("no notification " + p.get("id"));
                }
                data.addProperty("id", p.get("id"));
                data.addProperty("title", notification[0]);
                data.addProperty("text", notification[1]);
                msg = "notification " + p.get("id");
                break;
            case "order":
                msg = checkOrder(p);
                break;
            default:
                throw new Refusal("unknown request " + path);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private Map<String, String> byPassword(Map<String, String> p) throws Refusal {
        String name = p.get("loginName");
        Map<String, String> account = accounts.get(name);
        if (account == null) {
            account = new ConcurrentHashMap<>();
            account.put("userId", String.valueOf(100000 + accounts.size()));
            account.put("loginName", name);
            account.put("password", p.get("password"));
            accounts.put(name, account);
        } else if (!account.get("password").equals(p.get("password"))) {
            throw new Refusal("wrong password");
        }
        account.put("token", UUID.randomUUID().toString());
        account.put("tokenExpire", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME));
        return account;
    }

    private Map<String, String> byToken(Map<String, String> p) throws Refusal {
        Map<String, String> account = user(p.get("userId"));
        if (!account.get("token").equals(p.get("token"))
                || Long.parseLong(account.get("tokenExpire")) < System.currentTimeMillis()) {
            throw new Refusal("login expired, please log in again");
        }
        return account;
    }

    private Map<String, String> user(String userId) throws Refusal {
        for (Map<String, String> account : accounts.values()) {
            if (account.get("userId").equals(userId)) {
                return account;
            }
        }
        throw new Refusal("unknown user");
    }

    /** A purchase passes when it is of the order's goods and neither it nor the order was paid before. */
    private String checkOrder(Map<String, String> p) throws Refusal {
        user(p.get("userId"));
        JsonObject purchase = JsonParser.parseString(p.get("purchase")).getAsJsonObject();
        if (!purchase.get("productId").getAsString().equals(p.get("goodsId"))) {
            throw new Refusal("the purchase is not of goods " + p.get("goodsId"));
        }
        String token = purchase.get("purchaseToken").getAsString();
        for (Map<String, String> order : orders.values()) {
            if (token.equals(order.get("purchaseToken"))) {
                throw new Refusal("the purchase was used before");
            }
        }
        if (orders.containsKey(p.get("orderId"))) {
            throw new Refusal("order " + p.get("orderId") + " was paid before");
        }
        p.put("purchaseToken", token);
        orders.put(p.get("orderId"), p);
        return "order " + p.get("orderId") + " paid";
    }

    private static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }
}
