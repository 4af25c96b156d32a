// Stand-in for the SDK's account and payment server (a sign-in and billing service that can't be
// had here): the endpoints the SDK posts to, answered from in-memory state. SMS codes are printed
// on the console instead of sent, third-party codes are taken as identifying their user, and
// orders stay unpaid until a test marks them paid or failed.
package com.soldeza.sdk.game.server;

import com.soldeza.sdk.game.util.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkServer {
    /** The port of server_url, the address the game's settings give the SDK. */
    public static final int PORT = configuredPort();

    // What xf_param.php hands out for this game.
    private static final String GAME_ID = "1001";
    private static final String APP_ID = "1";
    private static final String WX_APPID = "wx5f1d2c3b4a697887";
    private static final String QQ_APPID = "1106000001";
    private static final String MI_APPID = "2882303761517000001";
    private static final String ALIPAY_APPID = "2021000000000001";
    private static final String WX_PARTNER_ID = "1900000109";
    private static final String[][] PAY_METHODS = {
            {"zfb", "支付宝"}, {"wx", "微信支付"}, {"wxPayH5", "微信H5支付"}, {"qq", "QQ钱包"},
            {"pay-wechat", "微信扫码支付"}, {"pay-alipay", "支付宝扫码支付"}, {"mmr", "MMR支付"}, {"poli", "POLi支付"}};

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern QQ_OPENID = Pattern.compile("\"openid\"\\s*:\\s*\"([^\"]*)\"");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SdkServer running;

    /** An account as the server holds it. account() and accounts() hand out copies. */
    public static class Account {
        public String userid, username = "", password = "", mobile = "", userType;
        /** Third-party ids: WeChat (user_type "2"), QQ ("4"), Xiaomi ("6"). */
        public String oid = "", qqOid = "", miid = "";
        /** Empty until certified. */
        public String realName = "", idCard = "";

        Account copy() {
            Account a = new Account();
            a.userid = userid; a.username = username; a.password = password; a.mobile = mobile;
            a.userType = userType; a.oid = oid; a.qqOid = qqOid; a.miid = miid;
            a.realName = realName; a.idCard = idCard;
            return a;
        }
    }

    /** An order; state is "unpaid", "paid" or "failed". orders() and lastOrder() hand out copies. */
    public static class Order {
        public String orderid, userid, amount, productid, productname, roleid, serverid, payType;
        public String state = "unpaid", chargetime = "";
        public boolean confirmed;

        Order copy() {
            Order o = new Order();
            o.orderid = orderid; o.userid = userid; o.amount = amount; o.productid = productid;
            o.productname = productname; o.roleid = roleid; o.serverid = serverid; o.payType = payType;
            o.state = state; o.chargetime = chargetime; o.confirmed = confirmed;
            return o;
        }
    }

    private final int port;
    /** The key xf_param.php hands out; it signs every call but get_sads.php and xf_param.php. */
    private final String signKey = randomHex(16);
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> endpoints = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    // State, guarded by this.
    private String tagKey;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private int nextUserId;
    private final Set<String> xfTokens = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();     // mobile -> last code
    private final Map<String, String> loginTokens = new HashMap<>();  // token -> userid
    private final Map<String, String> authTokens = new HashMap<>();   // authToken -> userid
    private final Set<String> resetGrants = new HashSet<>();          // userids allowed a new password
    private final Map<String, Set<String>> devices = new HashMap<>(); // "wx"/"qq"/"mi" -> tfyuuids
    private int loginCount;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int orderCount;
    private String payNotice;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, String> omitted = new HashMap<>();        // path -> key its replies leave out

    public SdkServer(int port) {
        this.port = port;
        reset();
        route("app/get_sads.php", this::getSads);
        route("app/xf_param.php", this::xfParam);
        route("app/get_sdk_logo.php", p -> fail("未配置logo"));
        route("app/check_yzm.php", this::checkYzm);
        route("app/login.php", this::login);
        route("app/login_mobile_enter.php", this::loginMobileEnter);
        route("app/mobile_login_register.php", this::mobileLoginRegister);
        route("app/register2.php", this::register2);
        route("app/check_mobile.php", this::checkMobile);
        route("app/mobile_reg.php", this::mobileReg);
        route("app/check_username_new.php", this::checkUsername);
        route("app/find_pwd_hasbind.php", this::findPwdHasBind);
        route("app/find_pwd_nobind.php", this::findPwdNoBind);
        route("app/find_pwd_new.php", this::findPwdNew);
        route("app/certify/real-name-verification.php", this::certify);
        route("app/wx_login_check.php", p -> thirdPartyCheck("wx", p));
        route("app/qq_login_check.php", p -> thirdPartyCheck("qq", p));
        route("mi/mi_login_check.php", p -> thirdPartyCheck("mi", p));
        route("app/wx_login.php", this::wxLogin);
        route("app/qq_login.php", this::qqLogin);
        route("mi/mi_login.php", this::miLogin);
        route("app/wx_login_enter.php", p -> thirdPartyEnter("wx", "2", get(p, "oid"), p));
        route("app/qq_login_enter.php", p -> thirdPartyEnter("qq", "4", get(p, "qq_oid"), p));
        route("mi/mi_login_enter.php", p -> thirdPartyEnter("mi", "6", get(p, "miid"), p));
        route("app/getMemberInfo", this::memberInfo);
        route("app/authCheckByMobile.php", this::authCheckByMobile);
        route("app/authCheckByPassword.php", this::authCheckByPassword);
        route("app/setUsernamePassword.php", this::setUsernamePassword);
        route("app/setBindMobile.php", this::setBindMobile);
        route("app/unregister2.php", this::unregister);
        route("app/get_pay_notice.php", this::payNotice);
        route("app/pay_check_new.php", this::payMethods);
        route("app/pay.php", this::pay);
        route("app/wxPayH5.php", this::wxPayH5);
        route("app/notify.php", this::notifyOrder);
        route("app/sendorder.php", this::sendOrder);
        route("app/confirmorder.php", this::confirmOrder);
    }

    // ---- life cycle ----

    private static int configuredPort() {
        try {
            String settings = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"server_url\">http://127\\.0\\.0\\.1:(\\d+)/").matcher(settings);
            m.find();
            return Integer.parseInt(m.group(1));
        } catch (IOException e) {
            throw new IllegalStateException("no server_url in settings.xml", e);
        }
    }

    /** Starts the server on PORT, once: later calls return the running one. */
    public static synchronized SdkServer startDefault() throws IOException {
        if (running == null || running.http == null) {
            running = new SdkServer(PORT);
            running.start();
        }
        return running;
    }

    /** Binds 127.0.0.1:port and serves on daemon threads, so a test JVM can still exit. */
    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(http::start, "sdk-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    // ---- test API ----

    /** Forgets everything: accounts, codes, tokens, orders, devices, grants, the request log, omitted keys; tagKey back to Constants.sTagKey. */
    public synchronized void reset() {
        tagKey = Constants.sTagKey;
        accounts.clear();
        nextUserId = 10001;
        xfTokens.clear();
        smsCodes.clear();
        loginTokens.clear();
        authTokens.clear();
        resetGrants.clear();
        devices.clear();
        loginCount = 0;
        orders.clear();
        orderCount = 0;
        payNotice = "充值遇到问题请联系客服，到账可能有几分钟延迟。";
        requests.clear();
        lastParams.clear();
        omitted.clear();
    }

    /** The endpoint at path leaves that key out of its replies, until reset. */
    public synchronized void omit(String path, String key) {
        omitted.put(path, key);
    }

    /** The shared key get_sads.php and xf_param.php must be signed with. */
    public synchronized void setTagKey(String key) {
        tagKey = key;
    }

    /** The key xf_param.php hands out (the client's SignKey). */
    public String signKey() {
        return signKey;
    }

    /** The last code check_yzm.php made for that mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Creates an account as the server's own data would hold it; returns its userid. */
    public synchronized String createAccount(String userType, String username, String password, String mobile) {
        return newAccount(userType, username, password, mobile).userid;
    }

    /** Records a real name and ID card for the account, as a passed real-name check does. */
    public synchronized void certify(String userid, String name, String card) {
        Account a = existing(userid);
        a.realName = name;
        a.idCard = card;
    }

    /** Sets the WeChat oid, QQ openid or Xiaomi miid of the account, according to its user_type. */
    public synchronized void setThirdPartyId(String userid, String id) {
        Account a = existing(userid);
        switch (a.userType) {
            case "2": a.oid = id; break;
            case "4": a.qqOid = id; break;
            case "6": a.miid = id; break;
            default: throw new IllegalArgumentException("user_type " + a.userType + " has no third-party id");
        }
    }

    /** A copy of the account, or null when there is none (or it was deleted). */
    public synchronized Account account(String userid) {
        Account a = accounts.get(userid);
        return a == null ? null : a.copy();
    }

    public synchronized List<Account> accounts() {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            list.add(a.copy());
        }
        return list;
    }

    public synchronized List<Order> orders() {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            list.add(o.copy());
        }
        return list;
    }

    /** The order made last, or null. */
    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            last = o;
        }
        return last == null ? null : last.copy();
    }

    /** The billing side reports the order paid. */
    public synchronized void markPaid(String orderid) {
        Order o = existingOrder(orderid);
        o.state = "paid";
        o.chargetime = LocalDateTime.now().format(TIME);
    }

    /** The notice get_pay_notice.php hands out; null: none is set, and it answers "fail". */
    public synchronized void setPayNotice(String intro) {
        payNotice = intro;
    }

    /** The billing side reports the payment failed. */
    public synchronized void markFailed(String orderid) {
        existingOrder(orderid).state = "failed";
    }

    /** Whether confirmorder.php confirmed the order. */
    public synchronized boolean isConfirmed(String orderid) {
        return existingOrder(orderid).confirmed;
    }

    /** The paths hit, in order, e.g. "app/login.php". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The params of the last request to that path (sign included), or null. */
    public synchronized Map<String, String> params(String path) {
        Map<String, String> p = lastParams.get(path);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    private Account existing(String userid) {
        Account a = accounts.get(userid);
        if (a == null) {
            throw new IllegalArgumentException("no account " + userid);
        }
        return a;
    }

    private Order existingOrder(String orderid) {
        Order o = orders.get(orderid);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderid);
        }
        return o;
    }

    // ---- HTTP ----

    private void route(String path, Function<Map<String, String>, Map<String, Object>> endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Function<Map<String, String>, Map<String, Object>> endpoint = endpoints.get(path);
            Map<String, Object> reply;
            synchronized (this) {
                requests.add(path);
                lastParams.put(path, params);
                if (endpoint == null) {
                    reply = null;
                } else if (!signed(path, params)) {
                    reply = fail("签名错误");
                } else {
                    reply = endpoint.apply(params);
                    reply.remove(omitted.get(path));
                }
            }
            if (reply == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json(reply));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form body as Volley sends it: "a=1&b=2&" (the trailing "&" gives an empty piece). */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** sign = md5(values of the other params sorted by key, joined) + key), lower-case hex. */
    private boolean signed(String path, Map<String, String> params) {
        String key = path.equals("app/get_sads.php") || path.equals("app/xf_param.php") ? tagKey : signKey;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getValue());
            }
        }
        return md5(text.append(key).toString()).equals(params.get("sign"));
    }

    // ---- init ----

    private Map<String, Object> getSads(Map<String, String> p) {
        String token = randomHex(16);
        xfTokens.add(token);
        Map<String, Object> r = ok("获取成功");
        r.put("xf_token", token);
        return r;
    }

    private Map<String, Object> xfParam(Map<String, String> p) {
        if (!xfTokens.contains(get(p, "xf_token"))) {
            return fail("xf_token无效");
        }
        Map<String, Object> r = ok("获取成功");
        r.put("gameid", GAME_ID);
        r.put("appid", APP_ID);
        r.put("key", signKey);
        r.put("wx_appid", WX_APPID);
        r.put("bugoutKey", "bugly-stand-in");
        r.put("reyunkey", "reyun-stand-in");
        r.put("qq_appid", QQ_APPID);
        r.put("mi_appid", MI_APPID);
        r.put("sv_logintime", String.valueOf(Instant.now().getEpochSecond()));
        return r;
    }

    // ---- SMS and phone accounts ----

    private Map<String, Object> checkYzm(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            return fail("请输入手机号");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("手机号格式错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[server] SMS code for " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private Map<String, Object> mobileLoginRegister(Map<String, String> p) {
        String mobile = or(get(p, "mobile"), get(p, "username"));
        if (!codeOk(mobile, or(get(p, "yzm"), get(p, "code")))) {
            return fail("验证码错误");
        }
        Account a = find(x -> x.mobile.equals(mobile));
        if (a == null) {
            a = newAccount("3", "", "", mobile);
        }
        return loginReply(a, "3", mobile);
    }

    private Map<String, Object> register2(Map<String, String> p) {
        String mobile = get(p, "mobile");
        String username = or(get(p, "username"), mobile);
        if (!codeOk(mobile, get(p, "yzm"))) {
            return fail("验证码错误");
        }
        if (taken(mobile, null) || taken(username, null)) {
            return fail("该账号已注册");
        }
        if (get(p, "password").isEmpty()) {
            return fail("请输入密码");
        }
        Map<String, Object> r = loginReply(newAccount("1", username, get(p, "password"), mobile), "1", username);
        r.put("msg", "注册成功");
        return r;
    }

    private Map<String, Object> checkMobile(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (mobile.isEmpty()) {
            return fail("请输入手机号");
        }
        Map<String, Object> r = ok("查询成功");
        r.put("is_registered", taken(mobile, null) ? "yes" : "no");
        return r;
    }

    private Map<String, Object> mobileReg(Map<String, String> p) {
        String mobile = get(p, "mobile");
        if (!codeOk(mobile, get(p, "yzm"))) {
            return fail("验证码错误");
        }
        if (taken(mobile, null)) {
            return fail("该手机号已注册");
        }
        Map<String, Object> r = loginReply(newAccount("3", "", "", mobile), "3", mobile);
        r.put("msg", "注册成功");
        return r;
    }

    // ---- account / password login ----

    private Map<String, Object> login(Map<String, String> p) {
        Account a = byLoginName(get(p, "username"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (a.password.isEmpty() || !a.password.equals(get(p, "password"))) {
            return fail("密码错误");
        }
        return loginReply(a, "1", name(a));
    }

    private Map<String, Object> loginMobileEnter(Map<String, String> p) {
        String mobile = get(p, "username");
        Account a = mobile.isEmpty() ? null : find(x -> x.mobile.equals(mobile));
        return a == null ? fail("该手机号未注册") : loginReply(a, "3", mobile);
    }

    // ---- password recovery ----

    private Map<String, Object> checkUsername(Map<String, String> p) {
        Account a = byLoginName(get(p, "username"));
        if (a == null) {
            return fail("账号不存在");
        }
        Map<String, Object> r = ok("查询成功");
        r.put("userid", a.userid);
        r.put("username", name(a));
        r.put("user_type", a.userType);
        r.put("is_bind", a.mobile.isEmpty() ? "0" : "1");
        if (!a.mobile.isEmpty()) {
            r.put("mobile", a.mobile);
            r.put("fakemobile", mask(a.mobile, 3, 4));
        }
        return r;
    }

    private Map<String, Object> findPwdHasBind(Map<String, String> p) {
        Account a = accounts.get(get(p, "userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (a.mobile.isEmpty()) {
            return fail("该账号未绑定手机");
        }
        if (!codeOk(a.mobile, get(p, "yzm"))) {
            return fail("验证码错误");
        }
        resetGrants.add(a.userid);
        Map<String, Object> r = ok("验证成功");
        r.put("username", name(a));
        return r;
    }

    private Map<String, Object> findPwdNoBind(Map<String, String> p) {
        Account a = accounts.get(get(p, "userid"));
        String mobile = get(p, "mobile");
        if (a == null) {
            return fail("账号不存在");
        }
        if (!codeOk(mobile, get(p, "yzm"))) {
            return fail("验证码错误");
        }
        if (taken(mobile, a)) {
            return fail("该手机号已被其他账号绑定");
        }
        a.mobile = mobile;
        resetGrants.add(a.userid);
        Map<String, Object> r = ok("验证成功");
        r.put("username", name(a));
        return r;
    }

    /** "mobile" carries the account name here. */
    private Map<String, Object> findPwdNew(Map<String, String> p) {
        Account a = accounts.get(get(p, "userid"));
        if (a == null || !matchesName(a, get(p, "mobile"))) {
            return fail("账号不存在");
        }
        if (!resetGrants.contains(a.userid)) {
            return fail("请先验证手机号");
        }
        if (get(p, "new_pass").isEmpty()) {
            return fail("请输入新密码");
        }
        a.password = get(p, "new_pass");
        resetGrants.remove(a.userid);
        Map<String, Object> r = ok("密码修改成功");
        r.put("username", name(a));
        return r;
    }

    private Map<String, Object> certify(Map<String, String> p) {
        Account a = accounts.get(get(p, "userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (get(p, "name").isEmpty()) {
            return fail("请输入真实姓名");
        }
        // Any 18 characters pass as an ID card here. The GB 11643 check digit and birth date are
        // not tested, and the name is not matched against the number.
        if (get(p, "card").length() != 18) {
            return fail("身份证号格式错误");
        }
        a.realName = get(p, "name");
        a.idCard = get(p, "card");
        return ok("实名认证成功");
    }

    // ---- WeChat, QQ, Xiaomi ----

    private Map<String, Object> thirdPartyCheck(String service, Map<String, String> p) {
        boolean known = devices.getOrDefault(service, Set.of()).contains(get(p, "tfyuuid"));
        Map<String, Object> r = ok("查询成功");
        r.put("is_call", known && !get(p, "tip").equals("clear") ? "0" : "1");
        return r;
    }

    /** The WeChat auth code stands for the WeChat user. */
    private Map<String, Object> wxLogin(Map<String, String> p) {
        String code = get(p, "tfycode");
        if (code.isEmpty()) {
            return fail("微信授权失败");
        }
        return thirdPartyLogin("wx", "2", "wx" + md5(code).substring(0, 16), p);
    }

    /** tfycode is the QQ SDK's answer as JSON text; its openid is the QQ user. */
    private Map<String, Object> qqLogin(Map<String, String> p) {
        Matcher m = QQ_OPENID.matcher(get(p, "tfycode"));
        if (!m.find() || m.group(1).isEmpty()) {
            return fail("QQ授权失败");
        }
        return thirdPartyLogin("qq", "4", m.group(1), p);
    }

    /**
     * Xiaomi codes look like "mi-code-<appId>-<random>": all before the last "-" is the user. Only
     * codes issued to this game's Xiaomi app id can be exchanged.
     */
    private Map<String, Object> miLogin(Map<String, String> p) {
        String code = get(p, "code");
        if (!code.startsWith("mi-code-" + MI_APPID + "-")) {
            return fail("小米授权失败");
        }
        String user = code.contains("-") ? code.substring(0, code.lastIndexOf('-')) : code;
        return thirdPartyLogin("mi", "6", "mi" + md5(user).substring(0, 16), p);
    }

    private Map<String, Object> thirdPartyLogin(String service, String userType, String id, Map<String, String> p) {
        Account a = byThirdPartyId(userType, id);
        if (a == null) {
            a = newAccount(userType, "", "", "");
            setThirdPartyId(a.userid, id);
        }
        devices.computeIfAbsent(service, s -> new HashSet<>()).add(get(p, "tfyuuid"));
        return loginReply(a, userType, name(a));
    }

    private Map<String, Object> thirdPartyEnter(String service, String userType, String id, Map<String, String> p) {
        if (id.isEmpty() || byThirdPartyId(userType, id) == null) {
            Map<String, Object> r = fail("授权已失效，请重新授权");
            r.put("is_oauth", "1");
            return r;
        }
        return thirdPartyLogin(service, userType, id, p);
    }

    // ---- account centre ----

    private Map<String, Object> memberInfo(Map<String, String> p) {
        Account a = accounts.get(get(p, "userId"));
        if (a == null || !a.userid.equals(loginTokens.get(get(p, "token")))) {
            return fail("登录已失效");
        }
        Map<String, Object> r = ok("获取成功");
        if (!a.username.isEmpty()) {
            r.put("username", a.username);
        }
        if (!a.mobile.isEmpty()) {
            r.put("showMobile", mask(a.mobile, 3, 4));
            r.put("realMobile", a.mobile);
            r.put("mobileUnique", "true");
        }
        r.put("password", !a.password.isEmpty());
        if (!a.idCard.isEmpty()) {
            r.put("realname", mask(a.realName, 1, 0));
            r.put("idcard", mask(a.idCard, 3, 4));
        }
        return r;
    }

    private Map<String, Object> authCheckByMobile(Map<String, String> p) {
        Account a = accounts.get(get(p, "userId"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (a.mobile.isEmpty()) {
            return fail("该账号未绑定手机");
        }
        return codeOk(a.mobile, get(p, "code")) ? authReply(a) : fail("验证码错误");
    }

    private Map<String, Object> authCheckByPassword(Map<String, String> p) {
        Account a = accounts.get(get(p, "userId"));
        if (a == null) {
            return fail("账号不存在");
        }
        boolean right = !a.password.isEmpty() && a.password.equals(get(p, "password"));
        return right ? authReply(a) : fail("密码错误");
    }

    private Map<String, Object> authReply(Account a) {
        String token = randomHex(16);
        authTokens.put(token, a.userid);
        Map<String, Object> r = ok("验证成功");
        r.put("authToken", token);
        return r;
    }

    /** Like setBindMobile: an account with neither a username nor a mobile needs no authToken. */
    private Map<String, Object> setUsernamePassword(Map<String, String> p) {
        Account a = accounts.get(get(p, "userId"));
        String username = get(p, "username");
        String password = get(p, "password");
        if (a == null) {
            return fail("账号不存在");
        }
        boolean canVerify = !a.username.isEmpty() || !a.mobile.isEmpty();
        if (canVerify && !a.userid.equals(authTokens.get(get(p, "authToken")))) {
            return fail("验证已失效，请重新验证");
        }
        if (username.isEmpty() && password.isEmpty()) {
            return fail("请输入账号或密码");
        }
        if (taken(username, a)) {
            return fail("该账号已存在");
        }
        if (!username.isEmpty()) {
            a.username = username;
        }
        if (!password.isEmpty()) {
            a.password = password;
        }
        return ok("设置成功");
    }

    /** An account with neither a username nor a mobile has nothing to verify with, so needs no authToken. */
    private Map<String, Object> setBindMobile(Map<String, String> p) {
        Account a = accounts.get(get(p, "userId"));
        String mobile = get(p, "bindMobile");
        if (a == null) {
            return fail("账号不存在");
        }
        boolean canVerify = !a.username.isEmpty() || !a.mobile.isEmpty();
        if (canVerify && !a.userid.equals(authTokens.get(get(p, "authToken")))) {
            return fail("验证已失效，请重新验证");
        }
        if (!codeOk(mobile, get(p, "code"))) {
            return fail("验证码错误");
        }
        if (taken(mobile, a)) {
            return fail("该手机号已被其他账号绑定");
        }
        a.mobile = mobile;
        return ok("绑定成功");
    }

    private Map<String, Object> unregister(Map<String, String> p) {
        Account a = accounts.get(get(p, "userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (a.idCard.isEmpty() || !a.realName.equals(get(p, "realName")) || !a.idCard.equals(get(p, "idCard"))) {
            return fail("实名信息不匹配");
        }
        accounts.remove(a.userid);
        loginTokens.values().removeIf(a.userid::equals);
        authTokens.values().removeIf(a.userid::equals);
        resetGrants.remove(a.userid);
        return ok("注销成功");
    }

    // ---- payment ----

    private Map<String, Object> payNotice(Map<String, String> p) {
        if (payNotice == null) {
            return fail("暂无公告");
        }
        Map<String, Object> r = ok("获取成功");
        r.put("intro", payNotice);
        return r;
    }

    private Map<String, Object> payMethods(Map<String, String> p) {
        List<Object> methods = new ArrayList<>();
        for (String[] m : PAY_METHODS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name_en", m[0]);
            item.put("name_cn", m[1]);
            item.put("image", baseUrl() + "static/" + m[0] + ".png");
            item.put("is_wap", "0");
            methods.add(item);
        }
        Map<String, Object> r = ok("获取成功");
        r.put("pay_across", methods);
        return r;
    }

    private Map<String, Object> pay(Map<String, String> p) {
        if (!accounts.containsKey(get(p, "userid"))) {
            return fail("用户不存在");
        }
        Order o = newOrder(p, get(p, "payType"));
        Map<String, Object> r = orderReply(o);
        if (o.payType.equals("zfb")) {
            r.put("payInfo", alipayOrderString(o));
        } else if (o.payType.equals("wx")) {
            String nonce = randomHex(16);
            String time = String.valueOf(Instant.now().getEpochSecond());
            String prepayId = "wx" + o.orderid;
            r.put("appid", WX_APPID);
            r.put("partnerId", WX_PARTNER_ID);
            r.put("package", "Sign=WXPay");
            r.put("nonceStr", nonce);
            r.put("timeStamp", time);
            r.put("prepayId", prepayId);
            r.put("sign", md5("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + time + "&key=" + signKey).toUpperCase());
        }
        return r;
    }

    private Map<String, Object> wxPayH5(Map<String, String> p) {
        if (!accounts.containsKey(get(p, "userid"))) {
            return fail("用户不存在");
        }
        Order o = newOrder(p, "wxPayH5");
        Map<String, Object> r = orderReply(o);
        r.put("login_date", LocalDateTime.now().format(TIME));
        r.put("userid", o.userid);
        r.put("token", randomHex(16));
        r.put("mweb_url", baseUrl() + "wxpay/h5?orderid=" + o.orderid);
        return r;
    }

    private Map<String, Object> notifyOrder(Map<String, String> p) {
        Order o = orders.get(get(p, "orderid"));
        if (o == null || !o.userid.equals(get(p, "userid"))) {
            return fail("订单不存在");
        }
        if (o.state.equals("unpaid")) {
            return reply("wait", "订单未支付");
        }
        if (o.state.equals("failed")) {
            return fail("支付失败");
        }
        List<Object> list = new ArrayList<>();
        list.add(orderItem(o));
        for (Order other : orders.values()) {
            if (other != o && other.userid.equals(o.userid) && other.state.equals("paid") && !other.confirmed) {
                list.add(orderItem(other));
            }
        }
        Map<String, Object> r = ok("支付成功");
        r.put("order", list);
        return r;
    }

    private Map<String, Object> sendOrder(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.userid.equals(get(p, "userid")) && o.state.equals("paid") && !o.confirmed) {
                list.add(orderItem(o));
            }
        }
        Map<String, Object> r = ok("获取成功");
        r.put("order", list);
        return r;
    }

    private Map<String, Object> confirmOrder(Map<String, String> p) {
        Order o = orders.get(get(p, "orderid"));
        if (o == null || !o.userid.equals(get(p, "userid"))) {
            return fail("订单不存在");
        }
        o.confirmed = true;
        return ok("确认成功");
    }

    private Order newOrder(Map<String, String> p, String payType) {
        Order o = new Order();
        o.orderid = "SD" + LocalDateTime.now().format(ORDER_TIME) + String.format("%04d", ++orderCount);
        o.userid = get(p, "userid");
        o.amount = get(p, "amount");
        o.productid = get(p, "productid");
        o.productname = get(p, "productname");
        o.roleid = get(p, "roleid");
        o.serverid = get(p, "serverid");
        o.payType = payType;
        orders.put(o.orderid, o);
        return o;
    }

    private Map<String, Object> orderReply(Order o) {
        Map<String, Object> r = ok("下单成功");
        r.put("orderid", o.orderid);
        r.put("amount", o.amount);
        r.put("payType", o.payType);
        r.put("nitify_url", baseUrl() + "app/notify.php");
        return r;
    }

    private static Map<String, Object> orderItem(Order o) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("orderid", o.orderid);
        item.put("amount", o.amount);
        item.put("roleid", o.roleid);
        item.put("productid", o.productid);
        item.put("chargetime", o.chargetime);
        return item;
    }

    /** An Alipay app-pay order string; the stand-in signs it with an MD5, not Alipay's RSA. */
    private String alipayOrderString(Order o) {
        String bizContent = json(Map.of("out_trade_no", o.orderid, "total_amount", o.amount,
                "subject", o.productname, "product_code", "QUICK_MSECURITY_PAY"));
        String unsigned = "app_id=" + ALIPAY_APPID + "&biz_content=" + URLEncoder.encode(bizContent, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                + URLEncoder.encode(baseUrl() + "app/notify.php", StandardCharsets.UTF_8)
                + "&sign_type=MD5&timestamp=" + URLEncoder.encode(LocalDateTime.now().format(TIME), StandardCharsets.UTF_8)
                + "&version=1.0";
        return unsigned + "&sign=" + md5(unsigned + signKey);
    }

    // ---- accounts and replies ----

    private Account newAccount(String userType, String username, String password, String mobile) {
        Account a = new Account();
        a.userid = String.valueOf(nextUserId++);
        a.userType = userType;
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        accounts.put(a.userid, a);
        return a;
    }

    private Account find(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    /** The login name is the username, or the mobile for an account that has one. */
    private Account byLoginName(String name) {
        if (name.isEmpty()) {
            return null;
        }
        Account a = find(x -> x.username.equals(name));
        return a != null ? a : find(x -> x.mobile.equals(name));
    }

    private boolean matchesName(Account a, String name) {
        return !name.isEmpty() && (name.equals(a.username) || name.equals(a.mobile));
    }

    /** Whether an account other than except uses name as its username or mobile. */
    private boolean taken(String name, Account except) {
        return !name.isEmpty() && find(x -> x != except && matchesName(x, name)) != null;
    }

    private Account byThirdPartyId(String userType, String id) {
        return find(x -> x.userType.equals(userType) && id.equals(
                userType.equals("2") ? x.oid : userType.equals("4") ? x.qqOid : x.miid));
    }

    /** The name shown to the client: the username, or the mobile for phone accounts. */
    private static String name(Account a) {
        return a.username.isEmpty() ? a.mobile : a.username;
    }

    private boolean codeOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    /**
     * The reply of every login: a new token and loginid each time. user_type and username name the
     * way this login was made (whatever type the account was made with), which the SDK saves to log
     * in the same way next time.
     */
    private Map<String, Object> loginReply(Account a, String userType, String username) {
        String token = randomHex(16);
        loginTokens.put(token, a.userid);
        Map<String, Object> r = ok("登录成功");
        r.put("userid", a.userid);
        r.put("token", token);
        r.put("is_bind_mobile", a.mobile.isEmpty() ? "0" : "1");
        r.put("loginid", String.valueOf(++loginCount));
        r.put("is_kid_banned", isMinor(a.idCard) ? "1" : "0");
        r.put("username", username);
        r.put("password", a.password);
        r.put("user_type", userType);
        r.put("is_certify", a.idCard.isEmpty() ? "1" : "0");
        if (!a.oid.isEmpty()) {
            r.put("oid", a.oid);
        }
        if (!a.qqOid.isEmpty()) {
            r.put("qq_oid", a.qqOid);
        }
        if (!a.miid.isEmpty()) {
            r.put("miid", a.miid);
        }
        return r;
    }

    /** Born (ID card characters 7-14, yyyyMMdd) less than 18 years ago. */
    private static boolean isMinor(String card) {
        if (card.length() < 14) {
            return false;
        }
        try {
            LocalDate born = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return born.plusYears(18).isAfter(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** Keeps the first head and last tail characters and stars the rest, e.g. 138****8000. */
    private static String mask(String text, int head, int tail) {
        if (text.length() <= head + tail) {
            return text;
        }
        return text.substring(0, head) + "*".repeat(text.length() - head - tail) + text.substring(text.length() - tail);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    private static Map<String, Object> ok(String msg) {
        return reply("success", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return reply("fail", msg);
    }

    private static Map<String, Object> reply(String status, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("msg", msg);
        return r;
    }

    private static String get(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    // ---- small helpers ----

    /** JSON text for maps, lists, strings and booleans. */
    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                b.append(b.length() > 1 ? "," : "").append(json(item));
            }
            return b.append(']').toString();
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default: b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }
}
