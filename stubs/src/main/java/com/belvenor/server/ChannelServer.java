// Stand-in for the channel server (accounts, sessions, reports, share settings, pay orders): in memory, on loopback.
package com.belvenor.server;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelServer {
    /** Sign of a call that needs the token: upper-case MD5 of this with appid, nonce, openid, ts, token. */
    public static final String SIGNFORMAT = "appid=%s&nonce=%s&openid=%s&ts=%s%s";
    public static final int DEFAULT_PORT = 8765;

    public static class Account {
        public String uid, openid, appid, key, type, username, password, phone, deviceCode;
        public String nickname, avatarUrl, thirdid, realname, idcard;
    }

    /** A refused call: answered as {"code":code,"msg":msg}. */
    public static class Refusal extends RuntimeException {
        public final int code;

        public Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // state, reachable by every case (and by tests)
    public final Map<String, Account> accounts = new LinkedHashMap<>();   // openid -> account
    public final Map<String, String> accountKeys = new HashMap<>();       // identity key -> openid
    public final Map<String, String> tokens = new HashMap<>();            // openid -> token
    public final Map<String, String> captchas = new HashMap<>();          // phone -> captcha issued
    public final Map<String, List<JsonObject>> records = new HashMap<>(); // path -> bodies received (reports)
    public final JsonObject share = new JsonObject();                     // share settings
    public final Map<String, Integer> prices = new HashMap<>();           // goods tag -> amount
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();  // orderNo -> order
    public int review;                                                     // answered by common/check

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;
    private int nextOrder = 1;

    private ChannelServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        share.addProperty("type", "share");
        share.addProperty("method", 2);
        share.addProperty("material", "url");
        share.addProperty("title", "数独");
        share.addProperty("content", "一起来玩数独");
        share.addProperty("url", "{domain}/sudoku/index.html");
        share.addProperty("domain", "http://localhost:" + http.getAddress().getPort());
        share.addProperty("image", "");
        share.addProperty("wxid", "");
        share.addProperty("gh_id", "");
        share.addProperty("is_system_share", 0);
        share.addProperty("needreport", 0);
    }

    public static ChannelServer start(int port) {
        try {
            ChannelServer server = new ChannelServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("channel server cannot listen on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ChannelServer server = start(port);
        System.out.println("channel server at " + server.baseUrl());
    }

    public synchronized List<JsonObject> recorded(String path) {
        return new ArrayList<>(records.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            String path = ex.getRequestURI().getPath();
            JsonObject body = "GET".equals(ex.getRequestMethod())
                    ? queryToJson(ex.getRequestURI().getRawQuery()) : parseBody(ex.getRequestBody());
            synchronized (this) {
                answer = ok(dispatch(path, body, ex.getRequestHeaders()));
            }
        } catch (Refusal r) {
            answer = new JsonObject();
            answer.addProperty("code", r.code);
            answer.addProperty("msg", r.getMessage());
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("code", 500);
            answer.addProperty("msg", String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One case per path. */
    protected JsonElement dispatch(String path, JsonObject body, Headers headers) {
        switch (path) {
            case "/channelapi/v1/user/sendcaptcha":
                return sendCaptcha(body);
            case "/channelapi/v1/user/register":
                return register(body);
            case "/channelapi/v1/user/loginbyname":
                return loginByName(body);
            case "/channelapi/v1/user/loginbyunname":
                return loginByDevice(body);
            case "/channelapi/v1/user/loginbywechat":
                return loginByWechat(body);
            case "/channelapi/v1/user/loginbythirdpart":
                return loginByThirdPart(body);
            case "/channelapi/v1/user/resetpwd":
                return resetPassword(body);
            case "/channelapi/v1/user/activereport":
                return activeReport(signed(headers), body);
            case "/channelapi/v1/user/guessactive":
                return guestActive(signed(headers), body);
            case "/channelapi/v1/user/bindphone":
                return bindPhone(signed(headers), body);
            case "/channelapi/v1/user/changepwd":
                return changePassword(signed(headers), body);
            case "/channelapi/v1/user/certification":
                return certification(signed(headers), body);
            case "/channelapi/v1/user/aas":
                return antiAddiction(signed(headers));
            case "/channelapi/v1/log/spider":
                return count(path, body);
            case "/channelapi/v1/common/check":
                return check(body);
            case "/channelapi/v1/share/getdata":
                return shareData(signed(headers), path, body);
            case "/channelapi/v1/share/report":
                signed(headers);
                return count(path, body);
            case "/channelapi/v1/pay/order":
                return createOrder(signed(headers), body);
            case "/channelapi/v1/pay/clientback/googleplay":
                return googlePlayPaid(signed(headers), body);
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    // ---- accounts and sessions

    private JsonElement sendCaptcha(JsonObject body) {
        String phone = required(body, "phone");
        String captcha = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, captcha);
        JsonObject data = new JsonObject();
        data.addProperty("phone", phone);
        return data;
    }

    private void checkCaptcha(String phone, JsonObject body) {
        String issued = captchas.get(phone);
        if (issued == null || !issued.equals(str(body, "captcha"))) {
            throw new Refusal(1002, "验证码错误");
        }
        captchas.remove(phone);
    }

    private JsonElement register(JsonObject body) {
        String phone = str(body, "phone");
        String username = str(body, "username").isEmpty() ? phone : str(body, "username");
        if (username.isEmpty()) {
            throw new Refusal(1001, "缺少参数 username");
        }
        String password = required(body, "password");
        if (!phone.isEmpty()) {
            checkCaptcha(phone, body);
        }
        if (accountKeys.containsKey("name:" + username)) {
            throw new Refusal(1003, "用户名已存在");
        }
        Account a = newAccount("name:" + username, "name", body);
        a.username = username;
        a.nickname = username;
        a.password = password;
        a.phone = phone;
        JsonObject data = new JsonObject();
        data.addProperty("uid", a.uid);
        data.addProperty("username", a.username);
        return data;
    }

    private JsonElement loginByName(JsonObject body) {
        String username = required(body, "username");
        Account a = byKey("name:" + username);
        if (a == null) {
            throw new Refusal(1004, "用户不存在");
        }
        if (body.has("password")) {
            if (!str(body, "password").equals(a.password)) {
                throw new Refusal(1005, "密码错误");
            }
        } else {
            checkCaptcha(a.phone == null || a.phone.isEmpty() ? username : a.phone, body);
        }
        return session(a);
    }

    private JsonElement loginByDevice(JsonObject body) {
        String device = required(body, "deviceCode");
        Account a = byKey("guest:" + device);
        if (a == null) {
            a = newAccount("guest:" + device, "guest", body);
            a.username = "游客" + a.uid;
            a.nickname = a.username;
        }
        return session(a);
    }

    private JsonElement loginByWechat(JsonObject body) {
        String code = required(body, "code");
        Account a = byKey("wechat:" + code);
        if (a == null) {
            a = newAccount("wechat:" + code, "wechat", body);
            a.nickname = "微信用户" + code;
            a.avatarUrl = baseUrl() + "avatar/wechat/" + code + ".png";
        }
        return session(a);
    }

    private JsonElement loginByThirdPart(JsonObject body) {
        String type = str(body, "type").isEmpty() ? "other" : str(body, "type");
        JsonObject ext = body.has("ext") && body.get("ext").isJsonObject() ? body.getAsJsonObject("ext") : new JsonObject();
        String id = first(body, "openid", "thirdid", "userid");
        if (id.isEmpty()) {
            id = first(ext, "id", "openid", "userid", "userID", "thirdid", "email");
        }
        if (id.isEmpty()) {
            throw new Refusal(1001, "缺少第三方账号");
        }
        Account a = byKey(type + ":" + id);
        if (a == null) {
            a = newAccount(type + ":" + id, type, body);
            a.thirdid = id;
        }
        String nickname = first(ext, "displayName", "name", "nickname");
        if (nickname.isEmpty()) {
            nickname = first(body, "nickname");
        }
        a.nickname = nickname.isEmpty() ? (a.nickname == null ? type + "_" + id : a.nickname) : nickname;
        String avatar = first(ext, "photourl", "avatarUrl", "picture", "url");
        if (!avatar.isEmpty()) {
            a.avatarUrl = avatar;
        }
        JsonObject data = session(a);
        JsonObject dataExt = new JsonObject();
        dataExt.addProperty("thirdid", a.thirdid);
        data.add("ext", dataExt);
        return data;
    }

    private JsonElement resetPassword(JsonObject body) {
        String phone = required(body, "phone");
        Account a = null;
        for (Account each : accounts.values()) {
            if (phone.equals(each.phone) || ("name".equals(each.type) && phone.equals(each.username))) {
                a = each;
            }
        }
        if (a == null) {
            throw new Refusal(1004, "用户不存在");
        }
        checkCaptcha(phone, body);
        a.password = required(body, "password");
        return uid(a);
    }

    private JsonElement activeReport(Account a, JsonObject body) {
        body.addProperty("openid", a.openid);
        int count = 0;
        for (JsonObject r : record("/channelapi/v1/user/activereport", body)) {
            if (a.openid.equals(str(r, "openid"))) {
                count++;
            }
        }
        JsonObject data = uid(a);
        data.addProperty("openid", a.openid);
        data.addProperty("actives", count);
        return data;
    }

    private JsonElement guestActive(Account a, JsonObject body) {
        String username = required(body, "username");
        String password = required(body, "password");
        String owner = accountKeys.get("name:" + username);
        if (owner != null && !owner.equals(a.openid)) {
            throw new Refusal(1003, "用户名已存在");
        }
        accountKeys.put("name:" + username, a.openid);
        a.username = username;
        a.password = password;
        JsonObject data = uid(a);
        data.addProperty("username", username);
        return data;
    }

    private JsonElement bindPhone(Account a, JsonObject body) {
        String phone = required(body, "phone");
        checkCaptcha(phone, body);
        a.phone = phone;
        JsonObject data = uid(a);
        data.addProperty("phone", phone);
        return data;
    }

    private JsonElement changePassword(Account a, JsonObject body) {
        if (a.password == null || !a.password.equals(str(body, "oldPassword"))) {
            throw new Refusal(1005, "原密码错误");
        }
        a.password = required(body, "newPassword");
        return uid(a);
    }

    private JsonElement certification(Account a, JsonObject body) {
        String realname = required(body, "realname");
        String idcard = required(body, "idcard");
        if (age(idcard) < 0) {
            throw new Refusal(1006, "身份证号有误");
        }
        a.realname = realname;
        a.idcard = idcard;
        return antiAddiction(a);
    }

    private JsonElement antiAddiction(Account a) {
        JsonObject data = uid(a);
        boolean certified = a.idcard != null;
        int age = certified ? age(a.idcard) : -1;
        data.addProperty("certified", certified ? 1 : 0);
        data.addProperty("age", age);
        data.addProperty("adult", age >= 18 ? 1 : 0);
        return data;
    }

    /** Age from the birth date in an 18-character id card number, -1 when it has none. */
    private static int age(String idcard) {
        if (idcard.length() != 18) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return -1;
        }
    }

    // ---- reports, check, share, pay

    private JsonElement count(String path, JsonObject body) {
        JsonObject data = new JsonObject();
        data.addProperty("count", record(path, body).size());
        return data;
    }

    private JsonElement check(JsonObject body) {
        JsonObject data = new JsonObject();
        for (String key : new String[]{"appid", "channelid", "fromChannel", "sourceChannel"}) {
            data.addProperty(key, str(body, key));
        }
        data.addProperty("review", review);
        return data;
    }

    private JsonElement shareData(Account a, String path, JsonObject body) {
        record(path, body);
        JsonObject data = share.deepCopy();
        data.addProperty("uuid", Long.toHexString(random.nextLong()));
        if (body.has("func")) {
            data.add("func", body.get("func"));
        }
        if (!str(body, "forcetype").isEmpty()) {
            data.addProperty("type", str(body, "forcetype"));
        }
        if (!str(body, "forcemethod").isEmpty()) {
            data.addProperty("method", Integer.parseInt(str(body, "forcemethod")));
        }
        return data;
    }

    private JsonElement createOrder(Account a, JsonObject body) {
        String goodsTag = required(body, "goodsTag");
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", String.format("SO%s%06d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), nextOrder++));
        order.addProperty("amount", body.has("amount") ? body.get("amount").getAsInt() : prices.getOrDefault(goodsTag, 0));
        order.addProperty("google_tag", goodsTag);
        order.addProperty("goodsName", str(body, "goodsName"));
        order.addProperty("tradeNo", str(body, "tradeNo"));
        order.addProperty("type", str(body, "type"));
        order.addProperty("openid", a.openid);
        order.addProperty("status", "unpaid");
        orders.put(order.get("orderNo").getAsString(), order);
        return order.deepCopy();
    }

    /** A Google Play purchase reported for an order: it must buy the order's product, unused, for an unpaid order of this account. */
    private JsonElement googlePlayPaid(Account a, JsonObject body) {
        JsonObject order = orders.get(required(body, "orderNo"));
        if (order == null || !a.openid.equals(str(order, "openid"))) {
            throw new Refusal(2001, "订单不存在");
        }
        if (!"unpaid".equals(str(order, "status"))) {
            throw new Refusal(2002, "订单已支付");
        }
        String token = required(body, "purchasetoken");
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(required(body, "originaljson")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal(2003, "购买信息有误");
        }
        if (!token.equals(str(purchase, "purchaseToken")) || !str(order, "google_tag").equals(str(purchase, "productId"))
                || !String.valueOf(Purchase.PurchaseState.PURCHASED).equals(str(purchase, "purchaseState"))) {
            throw new Refusal(2003, "购买信息有误");
        }
        for (JsonObject o : orders.values()) {
            if (token.equals(str(o, "purchaseToken"))) {
                throw new Refusal(2004, "购买凭证已使用");
            }
        }
        order.addProperty("status", "paid");
        order.addProperty("purchaseToken", token);
        return order.deepCopy();
    }

    // ---- helpers

    /** The account whose token signed this call. */
    protected Account signed(Headers headers) {
        String appid = header(headers, "appid");
        String openid = header(headers, "openid");
        String nonce = header(headers, "nonce");
        String ts = header(headers, "ts");
        String sign = header(headers, "sign");
        String token = tokens.get(openid);
        Account a = accounts.get(openid);
        if (token == null || a == null) {
            throw new Refusal(1102, "请重新登录");
        }
        if (nonce.isEmpty() || ts.isEmpty() || sign.isEmpty()) {
            throw new Refusal(1101, "缺少签名");
        }
        if (!md5(String.format(SIGNFORMAT, appid, nonce, openid, ts, token)).equals(sign)) {
            throw new Refusal(1103, "签名错误");
        }
        if (a.appid != null && !a.appid.equals(appid)) {
            throw new Refusal(1104, "appid错误");
        }
        return a;
    }

    private Account newAccount(String key, String type, JsonObject body) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.openid = md5(key + ":" + random.nextLong()).toLowerCase();
        a.appid = str(body, "appid");
        a.key = key;
        a.type = type;
        a.deviceCode = first(body, "deviceCode", "devicecode");
        accounts.put(a.openid, a);
        accountKeys.put(key, a.openid);
        return a;
    }

    private Account byKey(String key) {
        String openid = accountKeys.get(key);
        return openid == null ? null : accounts.get(openid);
    }

    /** A new session: the login answer with a fresh token. */
    private JsonObject session(Account a) {
        String token = md5(a.openid + ":" + random.nextLong()).toLowerCase();
        tokens.put(a.openid, token);
        JsonObject data = uid(a);
        data.addProperty("type", a.type);
        data.addProperty("username", a.username);
        data.addProperty("nickname", a.nickname);
        data.addProperty("avatarUrl", a.avatarUrl);
        data.addProperty("openid", a.openid);
        data.addProperty("token", token);
        return data;
    }

    private static JsonObject uid(Account a) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", a.uid);
        return data;
    }

    private List<JsonObject> record(String path, JsonObject body) {
        List<JsonObject> list = records.computeIfAbsent(path, k -> new ArrayList<>());
        list.add(body);
        return list;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String key : keys) {
            if (!str(o, key).isEmpty()) {
                return str(o, key);
            }
        }
        return "";
    }

    private static String required(JsonObject o, String key) {
        String value = str(o, key);
        if (value.isEmpty()) {
            throw new Refusal(1001, "缺少参数 " + key);
        }
        return value;
    }

    private static String header(Headers headers, String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value;
    }

    private static JsonObject parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) {
            throw new Refusal(1000, "body is not a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static JsonObject queryToJson(String query) {
        JsonObject o = new JsonObject();
        if (query == null || query.isEmpty()) {
            return o;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            o.addProperty(k, v);
        }
        return o;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
