/*
 * Stand-in for the game's server, which can't be had here. It runs in the JVM on a free port of
 * 127.0.0.1, gives each API URL of SDKApiConfigs a path, answers the SDK's form posts with the
 * JSON that ApiResponse reads (state, msg, data), checks each request's sign and keeps the
 * accounts in memory.
 */
package com.project.gameserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each path runs the same steps: record the request headers, decode the url-encoded body,
 * concatenate the listed fields in order with the key, and compare their lowercase hex md5 with
 * the "sign" field before the handler runs while holding this server's lock. The reply is always
 * HTTP 200 JSON; a Refusal becomes state false with its message. Accounts are indexed by name,
 * token, device and authType:externalId, and updateUser moves a device's guest to a chosen name
 * and password. Tests steer payments through payGate and read the purchases and requestHeaders
 * lists.
 */
public class GameServer {
    public static final String REGISTER = "/register";
    public static final String REGISTER_SOCIAL = "/register_social";
    public static final String LOGIN = "/login";
    public static final String LOGIN_TOKEN = "/login_token";
    public static final String GUEST_LOGIN = "/guest_login";
    public static final String UPDATE_USER = "/update_user";
    public static final String FORGOT_PASSWORD = "/forgot_password";
    public static final String PAYMENT = "/payment";
    public static final String IAP_CALLBACK = "/iap_callback";

    private static final String[] PAYMENT_FIELDS = {"appId", "username", "roleId", "packageId", "serverId", "timestamp"};

    /** The paygate that payment settings give: 0 off, 1 Google Play, 2 web. */
    public volatile int payGate = 1;
    /** The form of each IAP callback received. */
    public final List<Map<String, String>> purchases = new CopyOnWriteArrayList<>();
    /** The headers of each request received. */
    public final List<Headers> requestHeaders = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String signKey;
    private final Gson gson = new Gson();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> bySocialId = new HashMap<>();
    private int lastUserId;

    private static class Account {
        int userId;
        int isGuest;
        String username;
        String password;
        String deviceId;
        String authToken = UUID.randomUUID().toString();
    }

    private interface Route {
        Object answer(Map<String, String> form) throws Refusal;
    }

    public static class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    /**
     * @param signKey the key that the game's client appends to each sign
     */
    public GameServer(String signKey) throws IOException {
        this.signKey = signKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route(REGISTER, f -> register(f.get("username"), f.get("password"), f.get("repassword")),
                "username", "password", "repassword");
        route(REGISTER_SOCIAL, f -> registerSocial(f.get("fullName"), f.get("externalId"), f.get("authType")),
                "authType", "accessToken", "externalId");
        route(LOGIN, f -> login(f.get("username"), f.get("password")), "username", "password");
        route(LOGIN_TOKEN, f -> authData(find(byToken, f.get("token"), "Your login has expired.")), "token");
        route(GUEST_LOGIN, f -> guestLogin(f.get("deviceid")), "deviceid");
        route(UPDATE_USER, f -> updateUser(f.get("username"), f.get("username_new"), f.get("password"),
                f.get("repassword"), f.get("deviceid")), "deviceid", "username_new", "username", "password", "repassword");
        route(FORGOT_PASSWORD, f -> forgotPassword(f.get("email")), "email");
        route(PAYMENT, this::paymentSetting, PAYMENT_FIELDS);
        route(IAP_CALLBACK, f -> {
            find(byName, f.get("username"), "Unknown player.");
            purchases.add(f);
            return null;
        }, PAYMENT_FIELDS);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes an account; the register path answers with this. */
    public synchronized Map<String, Object> register(String username, String password, String repassword) throws Refusal {
        if (username == null || username.isEmpty() || password == null || password.isEmpty())
            throw new Refusal("Username and password are required.");
        if (!password.equals(repassword))
            throw new Refusal("The passwords do not match.");
        if (byName.containsKey(username))
            throw new Refusal("The username " + username + " is taken.");
        Account account = newAccount(username, 0);
        account.password = password;
        byName.put(username, account);
        return authData(account);
    }

    private Map<String, Object> registerSocial(String fullName, String externalId, String authType) {
        Account account = bySocialId.get(authType + ":" + externalId);
        if (account == null) {
            account = newAccount(fullName, 0);
            bySocialId.put(authType + ":" + externalId, account);
        }
        return authData(account);
    }

    private Map<String, Object> login(String username, String password) throws Refusal {
        Account account = byName.get(username);
        if (account == null || account.password == null || !account.password.equals(password))
            throw new Refusal("Wrong username or password.");
        return authData(account);
    }

    private Map<String, Object> guestLogin(String deviceId) {
        Account account = byDevice.get(deviceId);
        if (account == null) {
            account = newAccount(null, 1);
            account.username = "Guest" + account.userId;
            account.deviceId = deviceId;
            byDevice.put(deviceId, account);
            byName.put(account.username, account);
        }
        return authData(account);
    }

    private Map<String, Object> updateUser(String username, String newUsername, String password, String repassword,
                                           String deviceId) throws Refusal {
        Account account = find(byName, username, "Unknown player.");
        if (account.isGuest != 1 || !account.deviceId.equals(deviceId))
            throw new Refusal("Only the guest of this device can be linked.");
        if (byName.containsKey(newUsername))
            throw new Refusal("The username " + newUsername + " is taken.");
        if (password == null || password.isEmpty() || !password.equals(repassword))
            throw new Refusal("The passwords do not match.");
        byName.remove(username);
        byDevice.remove(deviceId);
        account.username = newUsername;
        account.password = password;
        account.isGuest = 0;
        byName.put(newUsername, account);
        return authData(account);
    }

    private Map<String, Object> forgotPassword(String email) throws Refusal {
        Account account = find(byName, email, "No account has that email.");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("msg", "A new password for " + account.username + " can be set on our support page.");
        data.put("url", url("/support?username=" + account.username));
        return data;
    }

    private Map<String, Object> paymentSetting(Map<String, String> form) throws Refusal {
        find(byName, form.get("username"), "Unknown player.");
        int gate = payGate;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flagInApp", gate == 1);
        data.put("msg", gate == 0 ? "Payments are closed for now." : "Package " + form.get("packageId"));
        data.put("sku", "package_" + form.get("packageId"));
        data.put("paygate", gate);
        data.put("urlcallback", url(IAP_CALLBACK));
        data.put("urlpayment", url("/pay?username=" + form.get("username") + "&packageId=" + form.get("packageId")));
        return data;
    }

    private Account newAccount(String username, int isGuest) {
        Account account = new Account();
        account.userId = ++lastUserId;
        account.username = username;
        account.isGuest = isGuest;
        byToken.put(account.authToken, account);
        return account;
    }

    private Account find(Map<String, Account> accounts, String key, String refusal) throws Refusal {
        Account account = accounts.get(key);
        if (account == null)
            throw new Refusal(refusal);
        return account;
    }

    private Map<String, Object> authData(Account account) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isGuest", account.isGuest);
        data.put("userId", account.userId);
        data.put("username", account.username);
        data.put("authToken", account.authToken);
        data.put("expiresIn", System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
        data.put("playerId", "player" + account.userId);
        data.put("gameUrl", url("/game"));
        return data;
    }

    /** Answers path: the sign must be the md5 of the signed fields, in order, and the key. */
    private void route(String path, Route route, String... signedFields) {
        server.createContext(path, exchange -> {
            requestHeaders.add(exchange.getRequestHeaders());
            Map<String, String> form = readForm(exchange);
            StringBuilder signed = new StringBuilder();
            for (String field : signedFields)
                signed.append(form.get(field));
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                if (!md5(signed + signKey).equals(form.get("sign")))
                    throw new Refusal("The request's sign is wrong.");
                Object data;
                synchronized (this) {
                    data = route.answer(form);
                }
                answer.put("state", true);
                answer.put("msg", "OK");
                answer.put("data", data);
            } catch (Refusal refusal) {
                answer.put("state", false);
                answer.put("msg", refusal.getMessage());
            }
            byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
