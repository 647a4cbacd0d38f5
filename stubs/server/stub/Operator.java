// Stand-in for the operator's server https://api.service.example (and the bank-card gateway's notify host
// api.example), plus the WeChat (api.weixin.qq.com) and QQ (graph.qq.com) sign-in services, on one HTTPS server
// told apart by the Host header. State lives in memory.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class Operator {
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RND = new Random();
    static final String HOST = "https://api.service.example";

    static class User {
        String uid, mobile, pw, name, pushUser, pushChannel;
        int real;
        byte[] photo;
        long total;
        final TreeMap<Integer, Integer> usage = new TreeMap<>();
        final List<Map<String, Object>> notes = new ArrayList<>(), questions = new ArrayList<>(), history = new ArrayList<>();
    }

    static class Device {
        String sn, did, ssid, pw;
        User owner;
        boolean bound;
    }

    static class Plan {
        String id, title, price;
        long kb;
    }

    static class Order {
        String id, otp;
        User user;
        Plan plan;
        boolean done;
    }

    static class Grant {
        User user;
        Device box;
        String cp, cs;
    }

    static final Map<String, User> users = new LinkedHashMap<>(), sso = new HashMap<>(), sessions = new HashMap<>(), resets = new HashMap<>();
    static final Map<String, Device> boxes = new LinkedHashMap<>();
    static final Map<String, Plan> plans = new LinkedHashMap<>();
    static final Map<String, Order> orders = new HashMap<>();
    static final Map<String, Grant> grants = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>(), wxCodes = new HashMap<>(), wxTokens = new HashMap<>(), qqTokens = new HashMap<>(), qqClients = new HashMap<>();
    static final Map<String, String[]> wxAccounts = new HashMap<>();
    static final Map<String, String> qqAccounts = new HashMap<>();
    static final Map<String, Long> smsTimes = new HashMap<>();
    static String apkVer = "v1.3.9", apkUrl = HOST + "/apk/app-v1.3.9.apk";
    static int seq = 10000;
    /** false: every call of the operator's API fails (HTTP 404), as when its server can't be reached. */
    static boolean online = true;

    static void start() throws Exception {
        for (int i = 1; i <= 5; i++) {
            addBox(String.format("HH%08d", i));
        }
        plan("1", "100M流量包", "10.00", 102400);
        plan("2", "500M流量包", "30.00", 512000);
        plan("3", "1G流量包", "50.00", 1048576);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Operator::handle);
        server.setExecutor(executor());
        server.start();
    }

    static java.util.concurrent.Executor executor() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    static Device addBox(String sn) {
        Device d = new Device();
        d.sn = sn;
        d.did = "D" + sn.substring(2);
        d.ssid = "HuiHe-" + sn.substring(sn.length() - 4);
        d.pw = String.valueOf(10000000 + RND.nextInt(90000000));
        boxes.put(sn, d);
        return d;
    }

    static void plan(String id, String title, String price, long kb) {
        Plan p = new Plan();
        p.id = id;
        p.title = title;
        p.price = price;
        p.kb = kb;
        plans.put(id, p);
    }

    // ---- HTTP plumbing

    static void handle(HttpExchange ex) throws java.io.IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, Object> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (type.startsWith("multipart/")) {
                multipart(body, type, p);
            } else if (body.length > 0 && body[0] == '{') {
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(e -> p.put(e.getKey(), e.getValue().getAsString()));
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Object out;
            synchronized (LOCK) {
                // In this stub, /headimg/ paths answer a generated PNG on every host, the sign-in
                // hosts included, whereas the real WeChat and QQ avatar URLs are served from other
                // hosts.
                if (path.startsWith("/headimg/")) {
                    out = png();
                } else if (host.equals("api.weixin.qq.com")) {
                    out = weixin(path, p);
                } else if (host.equals("graph.qq.com")) {
                    out = qq(path, p);
                } else if (!online) {
                    out = null;
                } else {
                    out = api(ex, path, p);
                }
            }
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else if (out instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) out);
            } else {
                String text = out instanceof String ? (String) out : GSON.toJson(out);
                send(ex, 200, out instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    static void form(String s, Map<String, Object> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become parameters; the part carrying a filename is kept under "file" as bytes. */
    static void multipart(byte[] body, String type, Map<String, Object> p) {
        byte[] boundary = ("--" + find(type, "boundary=\"?([^\";]+)")).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(body, boundary, 0);
        while (i >= 0 && i + boundary.length + 2 <= body.length && body[i + boundary.length] != '-') {
            int start = i + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            if (head.contains("filename=")) {
                p.put("file", content);
            } else {
                String charset = find(head, "charset=([\\w-]+)");
                p.put(find(head, "[; ]name=\"([^\"]*)\""), new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
            }
            i = next;
        }
    }

    static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return map("status", "ok", "data", data);
    }

    static Map<String, Object> fail(int errno, String msg) {
        return map("status", "fail", "errno", errno, "errmsg", msg);
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RND.nextInt(256)));
        }
        return sb.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v instanceof String ? (String) v : "";
    }

    // ---- operator API

    static Object api(HttpExchange ex, String path, Map<String, Object> p) throws Exception {
        String mobile = s(p, "mobile");
        User u = users.get(mobile);
        switch (path) {
            case "/member/registerSms":
                if (u != null) {
                    return fail(505, "手机号已注册");
                }
                if (recentSms(mobile)) {
                    return fail(501, "5分钟内无法重复发送短信");
                }
                sms(mobile, true);
                return ok(map("mobile", mobile));
            case "/member/getSmsCode":
                return ok(map("code", sms(mobile, false)));
            case "/member/forgetStep1":
                if (u == null) {
                    return fail(500, "手机未注册");
                }
                if (recentSms(mobile)) {
                    return fail(501, "5分钟内无法重复发送短信");
                }
                sms(mobile, true);
                return ok(map("mobile", mobile));
            case "/member/forgetStep2":
                if (u == null) {
                    return fail(500, "手机未注册");
                }
                if (!s(p, "code").equals(codes.get(mobile))) {
                    return fail(503, "验证码错误");
                }
                codes.remove(mobile);
                String token = hex(16);
                resets.put(token, u);
                return ok(map("token", token));
            case "/member/register":
                return register(ex, p);
            case "/member/login":
                if (u == null) {
                    return fail(501, "手机未注册");
                }
                if (!u.pw.equals(s(p, "pw"))) {
                    return fail(502, "密码错误");
                }
                return ok(signIn(ex, u));
            case "/member/loginSso":
                u = sso.get(s(p, "ssotype") + ":" + s(p, "ssotoken"));
                return u == null ? fail(501, "第三方帐号未注册") : ok(signIn(ex, u));
            case "/member/changePw":
                return changePw(ex, p);
            case "/open/apk":
                return ok(map("ver", apkVer, "url", apkUrl));
            case "/quota/getitem":
                List<Object> list = new ArrayList<>();
                plans.values().forEach(pl -> list.add(map("id", pl.id, "title", pl.title, "price", pl.price)));
                return ok(list);
            case "/quota/pay_notify":
                return payNotify(p);
        }
        u = me(ex);
        if (u == null) {
            return fail(401, "请先登录");
        }
        switch (path) {
            case "/service/users/bind":
                return bind(u, p);
            case "/member/ownship":
                return ok(userData(u));
            case "/member/updateNotify":
                u.pushUser = s(p, "user_id");
                u.pushChannel = s(p, "channel_id");
                return ok(map("user_id", u.pushUser, "channel_id", u.pushChannel));
            case "/member/real":
                return real(u, p);
            case "/member/getssid": {
                Device d = boxOf(u);
                return ok(map("ssid", d == null ? null : d.ssid));
            }
            case "/member/ssid": {
                Device d = boxOf(u);
                if (d == null) {
                    return fail(500, "尚未拥有汇盒");
                }
                if (s(p, "pw").length() < 8) {
                    return fail(501, "密码至少8位");
                }
                d.ssid = s(p, "ssid");
                d.pw = s(p, "pw");
                return ok(map("ssid", d.ssid));
            }
            case "/member/getQuota":
                return quota(u);
            case "/quota/buy": {
                Plan pl = plans.get(s(p, "id"));
                if (pl == null) {
                    return fail(500, "套餐不存在");
                }
                Order o = new Order();
                o.id = String.valueOf(100000 + orders.size() + 1);
                o.otp = hex(8);
                o.user = u;
                o.plan = pl;
                orders.put(o.id, o);
                return ok(map("id", o.id, "otp", o.otp));
            }
            case "/quota/set": {
                Order o = orders.get(s(p, "pid"));
                if (o == null || o.user != u) {
                    return fail(500, "订单不存在");
                }
                if (o.done) {
                    return fail(502, "订单已完成");
                }
                if (!hmacSha1(o.otp, o.id + s(p, "tid") + s(p, "apptime")).equals(s(p, "checksum"))) {
                    return fail(501, "校验码错误");
                }
                paid(o, s(p, "tid"));
                return ok(map("id", o.id, "total", u.total));
            }
            case "/quota/log":
                return ok(reversed(u.history));
            case "/member/pnsList":
                return ok(reversed(u.notes));
            case "/member/ask":
                if (s(p, "question").trim().isEmpty()) {
                    return fail(500, "问题不能为空");
                }
                u.questions.add(map("question", s(p, "question"), "reply", "", "create_time", now()));
                return ok(map("count", u.questions.size()));
            case "/member/faq":
                return ok(reversed(u.questions));
        }
        return null;
    }

    static List<Map<String, Object>> reversed(List<Map<String, Object>> list) {
        List<Map<String, Object>> r = new ArrayList<>(list);
        java.util.Collections.reverse(r);
        return r;
    }

    static boolean recentSms(String mobile) {
        Long t = smsTimes.get(mobile);
        return t != null && System.currentTimeMillis() - t < 5 * 60 * 1000;
    }

    static String sms(String mobile, boolean timed) {
        String code = String.valueOf(100000 + RND.nextInt(900000));
        codes.put(mobile, code);
        if (timed) {
            smsTimes.put(mobile, System.currentTimeMillis());
        }
        return code;
    }

    static User me(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            String sid = find(header, "(?:^|;\\s*)SID=([0-9a-f]+)");
            if (sid != null && sessions.containsKey(sid)) {
                return sessions.get(sid);
            }
        }
        return null;
    }

    static Map<String, Object> signIn(HttpExchange ex, User u) {
        String sid = hex(16);
        sessions.put(sid, u);
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        return userData(u);
    }

    static Map<String, Object> userData(User u) {
        boolean bound = boxes.values().stream().anyMatch(d -> d.owner == u && d.bound);
        return map("uid", u.uid, "mobile", u.mobile, "real", u.real, "has_bind", bound ? 1 : 0);
    }

    static Device boxOf(User u) {
        return boxes.values().stream().filter(d -> d.owner == u).findFirst().orElse(null);
    }

    static User newUser(String mobile, String pw) {
        User u = new User();
        u.uid = String.valueOf(++seq);
        u.mobile = mobile;
        u.pw = pw;
        users.put(mobile, u);
        return u;
    }

    static Object register(HttpExchange ex, Map<String, Object> p) {
        String mobile = s(p, "mobile"), pw = s(p, "pw"), type = s(p, "ssotype"), token = s(p, "ssotoken");
        boolean third = !type.isEmpty();
        if (!mobile.matches("1\\d{10}")) {
            return fail(501, "手机号格式错误");
        }
        if (users.containsKey(mobile)) {
            return fail(505, "手机号已注册");
        }
        if (third && token.isEmpty()) {
            return fail(500, "第三方帐号资料错误");
        }
        if (third && sso.containsKey(type + ":" + token)) {
            return fail(506, "第三方帐号已被注册");
        }
        if (!s(p, "code").equals(codes.get(mobile))) {
            return fail(503, "验证码错误");
        }
        if (!third && pw.length() < 6) {
            return fail(504, "密码过短");
        }
        codes.remove(mobile);
        User u = newUser(mobile, pw);
        if (third) {
            sso.put(type + ":" + token, u);
        }
        return ok(signIn(ex, u));
    }

    static Object changePw(HttpExchange ex, Map<String, Object> p) {
        String token = s(p, "token"), npw = s(p, "npw");
        User u;
        if (!token.isEmpty()) {
            u = resets.get(token);
            if (u == null) {
                return fail(505, "重置凭证无效");
            }
        } else {
            u = me(ex);
            if (u == null) {
                return fail(401, "请先登录");
            }
            if (!u.pw.equals(s(p, "opw"))) {
                return fail(502, "旧密码错误");
            }
        }
        if (npw.length() < 6) {
            return fail(504, "密码过短");
        }
        if (!npw.equals(s(p, "cpw"))) {
            return fail(503, "两次密码不相同");
        }
        resets.remove(token);
        u.pw = npw;
        return ok(map("uid", u.uid));
    }

    static Object real(User u, Map<String, Object> p) {
        String sn = s(p, "sn").trim().toUpperCase();
        if (!(p.get("file") instanceof byte[]) || s(p, "name").isEmpty()) {
            return fail(500, "上传失败");
        }
        Device d = boxes.get(sn);
        if (d == null) {
            return fail(501, "SN 不存在");
        }
        if (d.owner != null && d.owner != u) {
            return fail(502, "SN 已经被占用");
        }
        d.owner = u;
        u.name = s(p, "name");
        u.photo = (byte[]) p.get("file");
        u.real = 2;
        return ok(map("real", u.real));
    }

    /** Answers the user's boxes under "devices" at the top level (Api.detecLocalDevice reads it there) and in data. */
    static Object bind(User u, Map<String, Object> p) {
        u.pushUser = s(p, "device_token");
        u.pushChannel = s(p, "channel_id");
        String box = System.getProperty("box.host", "192.168.43.1");
        List<Object> devices = new ArrayList<>();
        for (Device d : boxes.values()) {
            if (d.owner != u) {
                continue;
            }
            Grant g = new Grant();
            g.user = u;
            g.box = d;
            g.cp = hex(4);
            g.cs = hex(4);
            String tok = hex(16);
            grants.put(tok, g);
            devices.add(map("sn", d.sn, "did", d.did, "version_api", "http://" + box + "/getVersion", "dest_url", HOST + "/",
                    "tok", tok, "cp", g.cp, "cs", g.cs, "is_bind", d.bound ? 1 : 0));
        }
        Map<String, Object> answer = ok(map("devices", devices));
        answer.put("devices", devices);
        return answer;
    }

    static Object quota(User u) {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        int days = Math.max(today, u.usage.isEmpty() ? 0 : u.usage.lastKey());
        Map<String, Object> list = new LinkedHashMap<>();
        long month = 0;
        for (int d = 1; d <= days; d++) {
            int kb = u.usage.getOrDefault(d, 0);
            list.put(String.valueOf(d), kb);
            month += kb;
        }
        return ok(map("total", u.total, "today", u.usage.getOrDefault(today, 0), "month", month,
                "remain", Math.max(0, u.total - month), "list", list));
    }

    static Object payNotify(Map<String, Object> p) {
        Order o = orders.get(s(p, "no_order"));
        if (o == null) {
            return fail(500, "订单不存在");
        }
        if (!"SUCCESS".equalsIgnoreCase(s(p, "result_pay"))) {
            return fail(501, "支付未成功");
        }
        if (s(p, "money_order").isEmpty() || new BigDecimal(s(p, "money_order")).compareTo(new BigDecimal(o.plan.price)) != 0) {
            return fail(502, "金额不符");
        }
        if (!o.done) {
            paid(o, s(p, "oid_paybill"));
        }
        return ok(map("id", o.id));
    }

    static void paid(Order o, String tradeNo) {
        o.done = true;
        o.user.total += o.plan.kb;
        o.user.history.add(map("id", o.id, "date", now(), "title", o.plan.title, "price", o.plan.price, "tid", tradeNo));
    }

    static String hmacSha1(String key, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- sign-in services

    static Object weixin(String path, Map<String, Object> p) {
        switch (path) {
            // The real WeChat authorize step is a page the user approves, which then redirects to
            // redirect_uri with the code. This stub takes the account as a parameter, asks nobody,
            // and returns the code as JSON at once.
            case "/connect/oauth2/authorize": {
                String account = s(p, "account");
                if (account.isEmpty()) {
                    return map("errcode", 40013, "errmsg", "invalid account");
                }
                wxAccounts.computeIfAbsent(account, a -> new String[]{"o" + hex(12), "u" + hex(12)});
                String code = hex(8);
                wxCodes.put(code, account);
                return map("code", code);
            }
            // Unlike WeChat, this stub checks only the code and ignores appid, secret and
            // grant_type, and its answer carries no refresh_token or scope.
            case "/sns/oauth2/access_token": {
                String account = wxCodes.remove(s(p, "code"));
                if (account == null) {
                    return map("errcode", 40029, "errmsg", "invalid code");
                }
                String token = hex(16);
                // Tokens here never expire, although expires_in says 7200 seconds, whereas WeChat
                // rejects a token once that time has passed.
                wxTokens.put(token, account);
                return map("access_token", token, "expires_in", 7200, "openid", wxAccounts.get(account)[0]);
            }
            // WeChat's userinfo answer also carries fields such as sex, province, city, country
            // and privilege, which this stub leaves out.
            case "/sns/userinfo": {
                String account = wxTokens.get(s(p, "access_token"));
                if (account == null || !wxAccounts.get(account)[0].equals(s(p, "openid"))) {
                    return map("errcode", 40001, "errmsg", "invalid credential");
                }
                String[] ids = wxAccounts.get(account);
                return map("openid", ids[0], "nickname", account, "headimgurl", "https://api.weixin.qq.com/headimg/" + ids[0] + ".png", "unionid", ids[1]);
            }
        }
        return null;
    }

    static Object qq(String path, Map<String, Object> p) {
        switch (path) {
            // QQ's token endpoint exchanges an authorization code together with client_id and
            // client_secret, and by default it answers as a query string with a refresh_token and
            // no openid. This stub needs no code or secret, takes the account directly, and
            // answers in JSON that already holds the openid.
            case "/oauth2.0/token": {
                String account = s(p, "account");
                if (account.isEmpty()) {
                    return map("error", 100001, "error_description", "invalid account");
                }
                String openid = qqAccounts.computeIfAbsent(account, a -> hex(16).toUpperCase());
                String token = hex(16).toUpperCase();
                // As with WeChat, tokens stored here never expire, although expires_in names a
                // limit.
                qqTokens.put(token, account);
                qqClients.put(token, s(p, "client_id"));
                return map("access_token", token, "expires_in", "7776000", "openid", openid);
            }
            case "/oauth2.0/me": {
                String account = qqTokens.get(s(p, "access_token"));
                if (account == null) {
                    return "callback( {\"error\":100016,\"error_description\":\"access token check failed\"} );\n";
                }
                return "callback( " + GSON.toJson(map("client_id", qqClients.get(s(p, "access_token")), "openid", qqAccounts.get(account))) + " );\n";
            }
            // QQ also requires oauth_consumer_key and returns more fields, such as gender and
            // further figure URLs. This stub checks only the token and the openid.
            case "/user/get_user_info": {
                String account = qqTokens.get(s(p, "access_token"));
                if (account == null || !qqAccounts.get(account).equals(s(p, "openid"))) {
                    return map("ret", 100016, "msg", "access token check failed");
                }
                return map("ret", 0, "msg", "", "nickname", account, "figureurl_qq_1", "https://graph.qq.com/headimg/" + s(p, "openid") + ".png");
            }
        }
        return null;
    }

    /** A 16x16 RGB PNG. */
    static byte[] png() {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(40 + x * 12);
                raw.write(120);
                raw.write(40 + y * 12);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- what a person at the operator does (reached through Stubs)

    static Object op(String name, Object[] a) {
        synchronized (LOCK) {
            switch (name) {
                case "lastSmsCode":
                    return codes.get((String) a[0]);
                case "setApk":
                    apkVer = (String) a[0];
                    apkUrl = (String) a[1];
                    return null;
                case "setBattery":
                    Box.battery = (String) a[0];
                    return null;
                case "setOperatorOnline":
                    online = (Boolean) a[0];
                    return null;
                case "setBoxOnline":
                    try {
                        Box.setOnline((Boolean) a[0]);
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                    return null;
                case "createUser": {
                    if (users.containsKey((String) a[0])) {
                        throw new IllegalStateException("already registered: " + a[0]);
                    }
                    User u = newUser((String) a[0], (String) a[1]);
                    u.real = (Integer) a[2];
                    if (u.real > 0) {
                        addBox(String.format("HH1%07d", Integer.parseInt(u.uid))).owner = u;
                    }
                    return u.uid;
                }
            }
            User u = users.get((String) a[0]);
            if (u == null) {
                throw new IllegalArgumentException("no such user: " + a[0]);
            }
            switch (name) {
                case "approveRealName":
                    u.real = 1;
                    return null;
                case "pushNotification":
                    u.notes.add(map("title", a[1], "content", a[2], "create_time", now()));
                    return u.pushChannel;
                case "replyQuestion":
                    if (u.questions.isEmpty()) {
                        throw new IllegalStateException("no question from " + a[0]);
                    }
                    u.questions.get(u.questions.size() - 1).put("reply", a[1]);
                    return null;
                case "recordUsage":
                    u.usage.merge((Integer) a[1], (Integer) a[2], Integer::sum);
                    return null;
            }
            throw new IllegalArgumentException(name);
        }
    }
}
