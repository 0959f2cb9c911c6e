/*
 * Stands in for the app's backend, on 127.0.0.1, for runs and tests: the REST API under
 * {base}/v2/user (ApiProvider.HOST), the web pages the app opens (H5HOST), images (IMGHOST =
 * {base}/img/), the object store the app uploads to (PUT /{key}, the bucket's own domain), the pay
 * service's notice (POST /pay/notify) and the SMS gateway (codes are written to System.out).
 * State lives in memory, seeded from stubs/server/seed.json (system property stubserver.seed).
 * POST forms are signed as HttpStringRequest.encryMap signs them, with the salt of the system
 * property stubserver.salt (default the client's).
 *
 * Run alone: java stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every request comes through handle on one HttpServer context. The API, the pay notice, the HTML
 * pages, scanPayCode and lastCode run under this instance's lock, so the maps below change one
 * request at a time. Object uploads and image reads lock only around the objects map.
 */
public class StubServer implements HttpHandler {
    /**
     * handle strips this prefix before api() dispatches, so call() sees paths such as
     * "/auth/login".
     */
    public static final String API = "/v2/user";
    /**
     * api() returns this failure message when a COOKIE endpoint comes without a token that maps to
     * a user.
     */
    private static final String RELOGIN = "登录已失效，请重新登录";
    /**
     * The placeholder date for a birthday that has not been edited and for a shop that has no
     * future double day.
     */
    private static final String NONE = "0000-00-00";
    /**
     * Timestamps are kept as strings in this fixed-width, zero-padded pattern. That is why the
     * plain string comparisons in available() and in the comment sort put them in time order.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The endpoints the app calls with requestWithCookie; /shop/get takes a token when it has one. */
    private static final Set<String> COOKIE = new HashSet<String>(Arrays.asList("/auth/logout",
            "/auth/refreshtoken", "/qrcode/shop/get", "/mycenter/identity/get", "/shop/comment/add", "/user/get",
            "/wallet/recharge/list", "/wallet/recharge/get", "/wallet/order/list", "/mycenter/doublecoupon/list",
            "/mycenter/redenvelope/list", "/wallet/order/get", "/qrcode/shop/collectmoney",
            "/wallet/doublecoupon/get", "/wallet/recharge/ready", "/wallet/paycode/get", "/wallet/paystatus/get",
            "/mycenter/user/info", "/mycenter/user/edit", "/mycenter/user/avatar/edit", "/mycenter/identity/validate",
            "/mycenter/identity/istrue", "/mycenter/paypassword/set", "/mycenter/paypassword/verify",
            "/mycenter/paypassword/reset", "/mycenter/paypassword/delete", "/mycenter/collection/list",
            "/mycenter/collection/update", "/mycenter/subscription/list", "/mycenter/subscription/update",
            "/oss/get", "/extension/qrcode/get", "/wallet/redenvelope/maxamount/get", "/redenvelope/get",
            "/mycenter/feedback", "/wallet/recharge/share/update"));

    /**
     * Bound to the loopback address. With port 0 the system picks a free port, and base reads that
     * port back.
     */
    private final HttpServer http;
    private final String salt;
    private final String base;
    private final JsonObject seed;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by mobile. account() re-keys the entry when the mobile changes, and the User object
     * itself stays the same.
     */
    private final Map<String, User> users = new HashMap<String, User>();
    /**
     * Each login and each /auth/refreshtoken adds a token without removing the earlier ones, so
     * several tokens can map to one user. /auth/logout removes only the token that was presented.
     */
    private final Map<String, User> tokens = new HashMap<String, User>();
    /**
     * Keyed "type:openid". Filled by /auth/login when a third-party type and an openid come with
     * the code, and read by /auth/third/login.
     */
    private final Map<String, User> binds = new HashMap<String, User>();
    /**
     * Holds the last code per mobile. Each /auth/getcode overwrites it, and checkCode removes it
     * on a match, so a code works once.
     */
    private final Map<String, String> codes = new HashMap<String, String>();
    /**
     * The time of the last successful /auth/verifycode per mobile. /mycenter/mobile/update accepts
     * it for 30 minutes and then consumes it.
     */
    private final Map<String, LocalDateTime> verified = new HashMap<String, LocalDateTime>();
    /**
     * Open pay codes keyed by their code string. /wallet/paycode/get removes a user's previous
     * code, so each user has at most one entry here.
     */
    private final Map<String, PayCode> payCodes = new HashMap<String, PayCode>();
    /**
     * Recharges by recharge number, so the pay notice can find one without knowing its user.
     */
    private final Map<String, Recharge> recharges = new HashMap<String, Recharge>();
    /**
     * Maps each word to its search count. Insertion order keeps the seed hotwords, all starting at
     * 0, in seed order, and the stable sort in /search/word/get keeps that order among equal
     * counts.
     */
    private final Map<String, Integer> searches = new LinkedHashMap<String, Integer>();
    /**
     * Seed comments plus added ones for all shops. Readers filter them by shopid.
     */
    private final List<Comment> comments = new ArrayList<Comment>();
    /**
     * Uploaded bytes keyed by the PUT path without its slash. image() serves them back under
     * /img/{key}, so PUT /a.png is read at /img/a.png.
     */
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    /**
     * A counter appended to recharge numbers, order numbers and coupon ids. It keeps two numbers
     * made in the same second apart.
     */
    private int seq;

    private StubServer(int port, String salt) throws IOException {
        this.salt = salt;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The URL is built from the bound port rather than the argument, so with port 0 it names
        // the port the system picked.
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        File file = new File(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Replacing {base} before parsing makes every seeded image and page URL point at this
        // server, whatever its port.
        seed = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = gson.fromJson(o, Comment.class);
            // shopid is transient in Comment, so Gson skips it when reading, and it has to be
            // copied by hand.
            c.shopid = s(o, "shopid");
            // "day" is an offset from today. For example, -3 gives noon three days ago, which
            // keeps seeded reviews recent on any run date.
            c.commenttime = LocalDate.now().plusDays(o.get("day").getAsInt()).atTime(12, 0).format(TIME);
            comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("hotwords")) {
            // Hotwords start with a count of 0, so they appear in /search/word/get until real
            // searches outnumber them.
            searches.put(e.getAsString(), 0);
        }
        // A context at "/" routes every path to handle. Starting here means start() returns a
        // server that already listens.
        http.createContext("/", this);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the salt of stubserver.salt. */
    public static StubServer start(int port) {
        try {
            // The salt has to match the one the client signs with. Otherwise every POST that
            // carries fields fails the sign check in handle.
            return new StubServer(port, System.getProperty("stubserver.salt", "YOUR_SIGN_SALT"));
        } catch (IOException e) {
            // An unreadable seed file or a port already in use surfaces as an unchecked exception.
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        // The 0 means pending exchanges are not waited for.
        http.stop(0);
    }

    /** The last SMS code sent to mobile, or null. */
    public synchronized String lastCode(String mobile) {
        // checkCode removes a code once it matches, so after a successful login or verification
        // this returns null.
        return codes.get(mobile);
    }

    /**
     * The merchant at shopid scans paycode for money: the payment runs as the app's own payment
     * does. Returns the pay status the app then polls (1 too low, 2 paid, 3 daily limit).
     */
    public synchronized int scanPayCode(String paycode, String shopid, double money) {
        PayCode code = payCodes.get(paycode);
        JsonObject shop = shop(shopid);
        // A code can be scanned only while its status is 0. After any result, including 1 (too
        // low), the user has to fetch a new code.
        if (code == null || code.status != 0 || shop == null) {
            throw new IllegalArgumentException("no open pay code " + paycode + " or no shop " + shopid);
        }
        // Goes straight to pay(). The double-day and single-payment-cap checks that
        // /qrcode/shop/collectmoney makes are not applied here.
        JsonObject status = pay(code.user, shop, money);
        // Stored on the code so /wallet/paystatus/get reports it. The order number is "" for
        // statuses 1 and 3, since s() gives "" for a missing key.
        code.status = status.get("status").getAsInt();
        code.ordernumber = s(status, "ordernumber");
        return code.status;
    }

    public static void main(String[] args) {
        // The first argument is the port. Without one, 8080 is used.
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.baseUrl() + "  (HOST " + server.baseUrl() + API + ")");
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            // GET under /img/ is checked first. Any other PUT, on any path including ones under
            // the API prefix, is an object upload.
            if (path.startsWith("/img/") && method.equals("GET")) {
                image(ex, path.substring(5));
            } else if (method.equals("PUT")) {
                putObject(ex, path);
            } else if (path.startsWith(API + "/") && !path.equals(API + "/wallet/course")
                    && !path.equals(API + "/mycenter/shop/joinin")) {
                // For a POST this consumes the request body. It is read only once and shared by
                // the sign check and the API call.
                Map<String, String> p = params(ex);
                String answer;
                // Only a POST that carries at least one field is checked, so GET requests and
                // empty POSTs skip the sign check. A bad sign still answers HTTP 200 with a
                // "failed" body.
                if (method.equals("POST") && !p.isEmpty() && !signed(p)) {
                    answer = failed("签名错误");
                } else {
                    answer = api(path.substring(API.length()), p, cookies(ex));
                }
                send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/pay/notify")) {
                send(ex, 200, "application/json; charset=utf-8", payNotice(params(ex)).getBytes(StandardCharsets.UTF_8));
            } else {
                // Every other path ends here, including the two API-prefixed pages excluded above.
                // Paths that html() does not know get a 404.
                String html = html(path, params(ex));
                if (html == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            // Failures other than Fail, such as a seed value of the wrong type, reach here and are
            // answered with HTTP 500 and the exception text.
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // Closing in finally ends the exchange on every path, including the 500 one.
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
        // For HttpExchange, -1 means no body, while 0 would mean a chunked body of unknown length.
        // An empty body therefore has to be sent as -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /** The query, and for a POST the url-encoded form body. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        // A LinkedHashMap keeps field order. Body fields are decoded after the query, so a body
        // field replaces a query field of the same name.
        Map<String, String> p = new LinkedHashMap<String, String>();
        decode(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equals("POST")) {
            decode(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void decode(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A name is needed before '='. For example, "a=1" gives a→"1", a bare "flag" gives
            // flag→"", and "=x" (eq is 0) becomes the key "=x" with "". URLDecoder also turns '+'
            // into a space.
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } else if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> c = new HashMap<String, String>();
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        // Names are trimmed and upper-cased, so "token=…" and "TOKEN=…" both land
                        // under TOKEN. A later pair or header replaces an earlier one.
                        c.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }
        return c;
    }

    /** The check of HttpStringRequest.encryMap: non-empty fields but sign, sorted, k=v&, salt. */
    private boolean signed(Map<String, String> p) {
        // Worked case: {mobile=13800000000, code=123456, nickname=, sign=…} signs
        // "code=123456&mobile=13800000000&salt=<salt>". The empty nickname and the sign itself are
        // dropped, and the TreeMap sorts keys in String order. For a POST the query fields are
        // part of p too.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("salt=").append(salt);
        // The hex comparison ignores case. A missing sign is compared as "", which never equals a
        // 32-digit digest.
        return md5(sb.toString()).equalsIgnoreCase(p.get("sign") == null ? "" : p.get("sign"));
    }

    private static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, giving 32 characters for MD5's 16
                // bytes.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String success(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "");
        // A JsonElement goes in as it is. Anything else goes through Gson, so a String "" becomes
        // a JSON string and the state classes lose their transient fields.
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o.toString();
    }

    private static String failed(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("message", message);
        // A failed answer has no "data" key at all.
        return o.toString();
    }

    /**
     * A checked exception for business errors. api() turns it into a "failed" body with HTTP 200,
     * while any other exception reaches handle and gives a 500.
     */
    private static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    // ---- API ----

    private synchronized String api(String path, Map<String, String> p, Map<String, String> cookies) {
        try {
            // The TOKEN cookie wins. A "token" field in the query or form is used only when the
            // cookie is missing or empty.
            String token = empty(cookies.get("TOKEN")) ? p.get("token") : cookies.get("TOKEN");
            User u = token == null ? null : tokens.get(token);
            // Only COOKIE paths are refused without a user. Other paths run with u null, and
            // call() sends the unmatched ones to account().
            if (COOKIE.contains(path) && u == null) {
                return failed(RELOGIN);
            }
            return success(call(path, p, u, token));
        } catch (Fail f) {
            return failed(f.getMessage());
        }
    }

    /**
     * Public endpoints are matched first. Whatever is left needs a user, except for the mobile
     * change that account() handles.
     */
    private Object call(String path, Map<String, String> p, User u, String token) throws Fail {
        if (path.equals("/auth/getcode")) {
            String mobile = mobile(p);
            // Six digits, zero-padded, so 4217 becomes "004217". The code is only printed to
            // System.out, and mode "2" changes nothing but the printed label.
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            System.out.println("[SMS] " + mobile + " " + ("2".equals(p.get("mode")) ? "语音" : "短信") + "验证码 " + code);
            return "";
        } else if (path.equals("/auth/isfirstlogin")) {
            JsonObject o = new JsonObject();
            // "1" means the mobile already has an account, so /auth/login will not register it.
            o.addProperty("islogin", users.containsKey(mobile(p)) ? "1" : "0");
            return o;
        } else if (path.equals("/auth/login")) {
            String mobile = mobile(p);
            // The code is checked and consumed before any lookup, so an unknown mobile with a
            // valid code is registered by the next step.
            checkCode(mobile, p.get("code"));
            User user = users.get(mobile);
            if (user == null) {
                user = register(mobile, p.get("nickname"), p.get("avatar"));
            }
            // Any type other than "0", even a missing one, binds the openid when one is given, so
            // /auth/third/login can find the user later.
            if (!"0".equals(p.get("type")) && !empty(p.get("openid"))) {
                binds.put(p.get("type") + ":" + p.get("openid"), user);
            }
            return login(user);
        } else if (path.equals("/auth/third/login")) {
            User user = binds.get(p.get("type") + ":" + p.get("openid"));
            // An unbound account gets isregistered "0" and no token. The client is then expected
            // to log in by mobile with that type and openid to bind them.
            if (user == null) {
                JsonObject o = new JsonObject();
                o.addProperty("isregistered", "0");
                return o;
            }
            return login(user);
        } else if (path.equals("/auth/verifycode")) {
            String mobile = mobile(p);
            // Only registered mobiles can be verified. The code is consumed, and the time is
            // stamped for /mycenter/mobile/update.
            if (!users.containsKey(mobile)) {
                throw new Fail("该手机号未注册");
            }
            checkCode(mobile, p.get("code"));
            verified.put(mobile, LocalDateTime.now());
            return "";
        } else if (path.equals("/auth/refreshtoken")) {
            JsonObject o = new JsonObject();
            // u is non-null here because the path is in COOKIE. The old token stays valid
            // alongside the new one.
            o.addProperty("token", newToken(u));
            return o;
        } else if (path.equals("/auth/logout")) {
            tokens.remove(token);
            return "";
        } else if (path.equals("/city/get")) {
            // A TreeMap sorts the groups by letter, while the cities inside a group keep their
            // seed order.
            Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
            for (JsonElement e : seed.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                if (!groups.containsKey(s(c, "letter"))) {
                    groups.put(s(c, "letter"), new JsonArray());
                }
                JsonObject city = new JsonObject();
                city.addProperty("cityid", s(c, "cityid"));
                city.addProperty("cityname", s(c, "cityname"));
                groups.get(s(c, "letter")).add(city);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("letter", g.getKey());
                o.add("cities", g.getValue());
                list.add(o);
            }
            return list;
        } else if (path.equals("/class/get")) {
            return seed.getAsJsonArray("categories");
        } else if (path.equals("/class/night/get")) {
            return seed.getAsJsonArray("nightcategories");
        } else if (path.equals("/district/get")) {
            // city() falls back to the first seed city for an unknown or missing cityid, so such a
            // request gets that city's districts.
            return city(p.get("cityid")).getAsJsonArray("districts");
        } else if (path.equals("/startpage")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("startpages")) {
                // The copy lets "day" be removed without changing the seed. Entries with a
                // negative day are dropped, and day 2 gives a launchtime two days ahead as
                // yyyy-MM-dd.
                JsonObject o = e.getAsJsonObject().deepCopy();
                int day = o.remove("day").getAsInt();
                if (day >= 0) {
                    o.addProperty("launchtime", LocalDate.now().plusDays(day).toString());
                    list.add(o);
                }
            }
            return list;
        } else if (path.equals("/search/word/get")) {
            List<String> words = new ArrayList<String>(searches.keySet());
            Collections.sort(words, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Sorts by count, highest first. Then at most ten words are returned.
                    return searches.get(b) - searches.get(a);
                }
            });
            return words.subList(0, Math.min(10, words.size()));
        } else if (path.equals("/andriod/version")) {
            return seed.get("version");
        } else if (path.equals("/recharge/platform/get")) {
            return seed.get("chargeways");
        } else if (path.equals("/index/banner")) {
            JsonObject o = new JsonObject();
            o.add("banner", seed.get("banners"));
            o.add("category", seed.get("categories"));
            o.add("occur", seed.get("nightcategories"));
            // The index page embeds page 1 of the same list that /index/shop pages through.
            o.add("shop", page(shopList(p, "index"), 1));
            return o;
        } else if (path.equals("/index/shop")) {
            return page(shopList(p, "index"), integer(p.get("page"), 1));
        } else if (path.equals("/shop/list")) {
            // "event" picks the filter in shopList. A missing or unknown event applies only the
            // city, area and class filters.
            return page(shopList(p, p.get("event")), integer(p.get("page"), 1));
        } else if (path.equals("/shop/search")) {
            String word = p.get("search") == null ? "" : p.get("search").trim();
            // Only first-page searches are counted, so paging through results does not inflate a
            // word's count.
            if (!word.isEmpty() && integer(p.get("page"), 1) == 1) {
                searches.put(word, (searches.containsKey(word) ? searches.get(word) : 0) + 1);
            }
            return page(shopList(p, "search"), integer(p.get("page"), 1));
        } else if (path.equals("/shop/get") || path.equals("/qrcode/shop/get")) {
            JsonObject shop = shop(p.get("shopid"));
            if (shop == null) {
                throw new Fail("商家不存在");
            }
            if (u != null) {
                // /shop/get is not in COOKIE, so u can be null. When it is not, the shop is
                // remembered for /wallet/redenvelope/maxamount/get.
                u.lastShop = s(shop, "shopid");
            }
            return detail(shop, u);
        } else if (path.equals("/shop/event/get")) {
            JsonObject shop = shop(p.get("shopid"));
            List<String> dates = new ArrayList<String>();
            if (shop != null) {
                for (JsonElement d : shop.getAsJsonArray("days")) {
                    // Offsets are relative to today and include past and current days. Sorting the
                    // ISO strings orders them by date, and an unknown shop gives an empty list.
                    dates.add(LocalDate.now().plusDays(d.getAsInt()).toString());
                }
            }
            Collections.sort(dates);
            return dates;
        } else if (path.equals("/shop/comment/list")) {
            List<Comment> list = new ArrayList<Comment>();
            for (Comment c : comments) {
                // type "1" keeps only comments with a picture. Any other type keeps them all, and
                // the sort that follows puts the newest first.
                if (c.shopid.equals(p.get("shopid")) && (!"1".equals(p.get("type")) || !empty(c.picture))) {
                    list.add(c);
                }
            }
            Collections.sort(list, new Comparator<Comment>() {
                @Override
                public int compare(Comment a, Comment b) {
                    return b.commenttime.compareTo(a.commenttime);
                }
            });
            return page(list, integer(p.get("page"), 1));
        }
        if (u == null) {
            // Without a user only account() is left, so a user endpoint outside COOKIE answers
            // with the unknown-endpoint failure.
            return account(path, p);
        }
        return user(path, p, u);
    }

    /** The endpoints that need no token but a code: the change of mobile. */
    private Object account(String path, Map<String, String> p) throws Fail {
        if (path.equals("/mycenter/mobile/update")) {
            String old = p.get("oldmobile");
            String mobile = p.get("newmobile");
            User user = users.get(old);
            LocalDateTime at = verified.get(old);
            // The old mobile must have been verified within the last 30 minutes. An unknown old
            // mobile fails the same way.
            if (user == null || at == null || at.isBefore(LocalDateTime.now().minusMinutes(30))) {
                throw new Fail("请先验证原手机号");
            }
            if (mobile == null || !mobile.matches("1[34578]\\d{9}")) {
                throw new Fail("手机号码格式不正确");
            }
            if (users.containsKey(mobile)) {
                throw new Fail("该手机号已被绑定");
            }
            // The code checked is the one sent to the new mobile. Its verification is consumed
            // only after every check has passed.
            checkCode(mobile, p.get("code"));
            verified.remove(old);
            users.remove(old);
            // Tokens and third-party binds still point at the same User object, so existing logins
            // go on under the new mobile.
            user.mobile = mobile;
            users.put(mobile, user);
            return "";
        }
        // An unknown path answers with a "failed" body rather than a 404.
        throw new Fail("未知接口" + path);
    }

    private Object user(String path, Map<String, String> p, User u) throws Fail {
        // Expiry runs before every user endpoint, so each handler sees current voucher statuses.
        available(u.envelopes);
        available(u.coupons);
        if (path.equals("/user/get") || path.equals("/mycenter/user/info") || path.equals("/mycenter/identity/get")) {
            return view(u);
        } else if (path.equals("/mycenter/user/edit")) {
            if (empty(p.get("nickname"))) {
                throw new Fail("昵称不能为空");
            }
            if (!"0".equals(p.get("sex")) && !"1".equals(p.get("sex")) && !"2".equals(p.get("sex"))) {
                throw new Fail("性别不正确");
            }
            // The regex checks only the digit layout, not the date itself. Anything after the
            // first ten characters is dropped, so "1990-05-01 00:00:00" is stored as "1990-05-01".
            if (p.get("birthday") == null || !p.get("birthday").matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                throw new Fail("生日格式不正确");
            }
            u.nickname = p.get("nickname");
            u.sex = p.get("sex");
            u.birthday = p.get("birthday").substring(0, 10);
            return "";
        } else if (path.equals("/mycenter/user/avatar/edit")) {
            if (empty(p.get("avatar"))) {
                throw new Fail("头像不能为空");
            }
            u.avatar = p.get("avatar");
            return "";
        } else if (path.equals("/mycenter/identity/validate")) {
            if (empty(p.get("realname")) || !idCard(p.get("identitycard"))) {
                throw new Fail("身份证号码不正确");
            }
            u.realname = p.get("realname");
            // Stored upper-cased, so a trailing 'x' check character is kept as 'X'.
            u.identitycard = p.get("identitycard").toUpperCase();
            return "";
        } else if (path.equals("/mycenter/identity/istrue")) {
            // The real name must match exactly, and the ID number matches without regard to case.
            // A user with no real name always fails.
            identity(u, p);
            return "";
        } else if (path.equals("/mycenter/paypassword/set")) {
            if (empty(u.realname)) {
                throw new Fail("请先完成实名认证");
            }
            // Setting replaces any existing password without asking for the old one. The only
            // precondition is a completed identity check.
            u.payPassword = payPassword(p.get("paypassword"));
            return "";
        } else if (path.equals("/mycenter/paypassword/verify")) {
            checkPayPassword(u, p.get("paypassword"));
            return "";
        } else if (path.equals("/mycenter/paypassword/delete")) {
            checkPayPassword(u, p.get("paypassword"));
            u.payPassword = null;
            return "";
        } else if (path.equals("/mycenter/paypassword/reset")) {
            // type "1" proves the old password. Any other type proves the identity instead.
            if ("1".equals(p.get("type"))) {
                checkPayPassword(u, p.get("oldpaypassword"));
            } else {
                identity(u, p);
            }
            u.payPassword = payPassword(p.get("newpaypassword"));
            return "";
        } else if (path.equals("/mycenter/collection/list") || path.equals("/mycenter/subscription/list")) {
            // Both lists keep insertion order. Shop items are built without a location, so their
            // distance is 0.
            Set<String> ids = path.contains("collection") ? u.collections : u.subscriptions.keySet();
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (String id : ids) {
                list.add(item(shop(id), null));
            }
            // Only the "data" array of the page is returned here, without the paging fields.
            return page(list, integer(p.get("page"), 1)).get("data");
        } else if (path.equals("/mycenter/collection/update") || path.equals("/mycenter/subscription/update")) {
            if (shop(p.get("shopid")) == null) {
                throw new Fail("商家不存在");
            }
            // type "1" adds and any other value removes. Adding again is a no-op for a collection,
            // and for a subscription it replaces the stored event while keeping its place.
            boolean add = "1".equals(p.get("type"));
            if (path.contains("collection") && add) {
                u.collections.add(p.get("shopid"));
            } else if (path.contains("collection")) {
                u.collections.remove(p.get("shopid"));
            } else if (add) {
                u.subscriptions.put(p.get("shopid"), p.get("event"));
            } else {
                u.subscriptions.remove(p.get("shopid"));
            }
            return "";
        } else if (path.equals("/mycenter/feedback")) {
            if (empty(p.get("content"))) {
                throw new Fail("反馈内容不能为空");
            }
            // Feedback is only printed to System.out and is not stored.
            System.out.println("[feedback] " + u.mobile + " " + p.get("content"));
            return "";
        } else if (path.equals("/oss/get")) {
            JsonObject o = new JsonObject();
            // The credentials are random hex strings. putObject ignores any signature, so they are
            // never checked, and they carry an expiration one hour ahead.
            o.addProperty("accessKeyId", "STS." + token());
            o.addProperty("accessKeySecret", token());
            o.addProperty("securityToken", token());
            o.addProperty("expiration", LocalDateTime.now().plusHours(1).format(TIME));
            return o;
        } else if (path.equals("/extension/qrcode/get")) {
            // The invite link points at the download page that html() serves.
            return base + "/mobile/app/download?inviter=" + u.mobile;
        } else if (path.equals("/wallet/recharge/ready")) {
            return readyCharge(u, p);
        } else if (path.equals("/wallet/recharge/list")) {
            List<Recharge> list = new ArrayList<Recharge>();
            for (Recharge r : u.recharges) {
                // Only credited recharges (doublestatus 1) are listed, so one made without a pay
                // notice stays hidden.
                if (r.doublestatus == 1) {
                    list.add(r);
                }
            }
            return page(list, integer(p.get("page"), 1));
        } else if (path.equals("/wallet/recharge/get") || path.equals("/wallet/recharge/share/update")) {
            Recharge r = recharges.get(p.get("ordernumber"));
            // The record must belong to the caller. Another user's recharge number fails as not
            // found.
            if (r == null || r.user != u) {
                throw new Fail("充值记录不存在");
            }
            if (path.endsWith("update")) {
                r.sharestatus = 1;
                return "";
            }
            return r;
        } else if (path.equals("/wallet/order/list")) {
            List<Order> list = new ArrayList<Order>();
            for (Order o : u.orders) {
                // The filter compares the number's string form, so "0" lists orders awaiting
                // review and an empty or missing value lists all of them.
                if (empty(p.get("commentstatus")) || p.get("commentstatus").equals("" + o.commentstatus)) {
                    list.add(o);
                }
            }
            return page(list, integer(p.get("page"), 1));
        } else if (path.equals("/wallet/order/get")) {
            return order(u, p.get("ordernumber"));
        } else if (path.equals("/shop/comment/add")) {
            Order o = order(u, p.get("ordernumber"));
            // A score that is not a number becomes -1, so it fails the 0–10 range check. Content
            // must be 1 to 500 characters.
            int score = integer(p.get("score"), -1);
            if (o.commentstatus != 0) {
                throw new Fail("该订单不可评价");
            }
            if (score < 0 || score > 10 || empty(p.get("content")) || p.get("content").length() > 500) {
                throw new Fail("评价内容不正确");
            }
            Comment c = new Comment();
            c.shopid = o.shopid;
            c.nickname = u.nickname;
            c.useravatar = u.avatar;
            c.score = score;
            c.commenttime = LocalDateTime.now().format(TIME);
            c.content = p.get("content");
            // A missing picture is stored as "", so the comment list's type "1" filter leaves the
            // comment out.
            c.picture = p.get("picture") == null ? "" : p.get("picture");
            c.replycontent = "";
            comments.add(c);
            o.comment = c;
            // Setting 1 takes the order out of waitcommentorder and blocks a second review.
            o.commentstatus = 1;
            return "";
        } else if (path.equals("/wallet/paycode/get")) {
            PayCode code = new PayCode();
            code.user = u;
            // "28" plus a zero-padded 14-digit remainder gives a 16-character code. For example, a
            // remainder of 42 gives "28", then twelve zeros, then "42".
            code.paycode = "28" + String.format(Locale.ROOT, "%014d", Math.abs(random.nextLong()) % 100000000000000L);
            // Dropping the previous code leaves only the newest one scannable.
            if (u.payCode != null) {
                payCodes.remove(u.payCode.paycode);
            }
            u.payCode = code;
            payCodes.put(code.paycode, code);
            JsonObject o = new JsonObject();
            o.addProperty("paycode", code.paycode);
            o.addProperty("feecontent", s(seed.getAsJsonObject("settings"), "feecontent"));
            return o;
        } else if (path.equals("/wallet/paystatus/get")) {
            JsonObject o = new JsonObject();
            // 0 means no code yet or a code not yet scanned. Otherwise it is the result
            // scanPayCode stored.
            o.addProperty("status", u.payCode == null ? 0 : u.payCode.status);
            o.addProperty("ordernumber", u.payCode == null || u.payCode.ordernumber == null ? "" : u.payCode.ordernumber);
            return o;
        } else if (path.equals("/qrcode/shop/collectmoney")) {
            JsonObject shop = shop(p.get("shopid"));
            if (shop == null) {
                throw new Fail("商家不存在");
            }
            double money = number(p.get("money"));
            JsonObject item = item(shop, null);
            // The shop must have a double day today, by day or at night. A maxsales of 0 or less
            // sets no cap on a single payment.
            if (item.get("todayevent").getAsInt() != 1 && item.get("nightevent").getAsInt() != 1) {
                throw new Fail("该商家今日不在翻倍日，暂不能买单");
            }
            if (shop.get("maxsales").getAsDouble() > 0 && money > shop.get("maxsales").getAsDouble()) {
                throw new Fail("超出该商家单笔消费上限");
            }
            return pay(u, shop, money);
        } else if (path.equals("/wallet/redenvelope/maxamount/get")) {
            // Uses the shop of the user's last /shop/get. With none, shop(null) gives null and any
            // shop's envelope qualifies. number() rejects money that is missing, unparsable or not
            // positive.
            Envelope best = best(u, shop(u.lastShop), number(p.get("money")));
            return new JsonPrimitive(best == null ? 0 : Double.parseDouble(best.amount));
        } else if (path.equals("/redenvelope/get")) {
            List<Envelope> list = new ArrayList<Envelope>();
            for (Envelope e : u.envelopes) {
                // Each envelope is returned at most once, and only under its grant's position and
                // content. For example, after a recharge it shows under "recharge" with the
                // recharge number.
                if (!e.shown && e.status == 0 && e.position.equals(p.get("position")) && e.content.equals(p.get("content") == null ? "" : p.get("content"))) {
                    e.shown = true;
                    list.add(e);
                }
            }
            return list;
        } else if (path.equals("/mycenter/redenvelope/list") || path.equals("/mycenter/doublecoupon/list")) {
            List<Voucher> list = new ArrayList<Voucher>();
            for (Voucher v : path.contains("redenvelope") ? u.envelopes : u.coupons) {
                // type "1" lists usable vouchers (status 0). Any other type lists used and expired
                // ones.
                if ((v.status == 0) == "1".equals(p.get("type"))) {
                    list.add(v);
                }
            }
            return page(list, integer(p.get("page"), 1));
        } else if (path.equals("/wallet/doublecoupon/get")) {
            // One claim per calendar day, compared through the stored ISO date.
            if (LocalDate.now().toString().equals(u.couponDay)) {
                throw new Fail("今天已经领取过翻倍券");
            }
            u.couponDay = LocalDate.now().toString();
            grant(u, "claim", "");
            return "";
        }
        // Logged-in users fall through to account() too, so the mobile change works with or
        // without a token.
        return account(path, p);
    }

    // ---- users ----

    private String mobile(Map<String, String> p) throws Fail {
        String mobile = p.get("mobile");
        // Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more.
        if (mobile == null || !mobile.matches("1[34578]\\d{9}")) {
            throw new Fail("手机号码格式不正确");
        }
        return mobile;
    }

    private void checkCode(String mobile, String code) throws Fail {
        // The code is removed only on a match, so a wrong code leaves it in place for another try.
        if (code == null || !code.equals(codes.get(mobile))) {
            throw new Fail("验证码错误");
        }
        codes.remove(mobile);
    }

    private User register(String mobile, String nickname, String avatar) {
        User u = new User();
        u.mobile = mobile;
        // The default nickname takes the last four digits of the 11-digit mobile.
        u.nickname = empty(nickname) ? "用户" + mobile.substring(7) : nickname;
        u.avatar = empty(avatar) ? s(seed.getAsJsonObject("settings"), "avatar") : avatar;
        users.put(mobile, u);
        // A new user gets the seed's "index" grants, to be shown once on the index position.
        grant(u, "index", "");
        return u;
    }

    private JsonObject login(User u) {
        JsonObject o = view(u);
        o.addProperty("token", newToken(u));
        return o;
    }

    private String newToken(User u) {
        String token = token();
        tokens.put(token, u);
        return token;
    }

    private String token() {
        // Two non-negative 63-bit values in hex. Hex drops leading zeros, so the length varies up
        // to 32 characters.
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** The user as the app reads it, its counters brought up to date. */
    private JsonObject view(User u) {
        // The counters are recomputed on every view. For example, sumredenvelopes counts usable
        // envelopes after expiry is applied.
        u.sumredenvelopes = available(u.envelopes);
        u.doublecoupons = available(u.coupons);
        u.sumdoublecoupons = u.doublecoupons;
        u.isdoublecoupon = u.doublecoupons > 0 ? "1" : "0";
        u.waitcommentorder = 0;
        for (Order o : u.orders) {
            // Counts the orders still awaiting a review.
            u.waitcommentorder += o.commentstatus == 0 ? 1 : 0;
        }
        // The app sees only a 0/1 flag. The six digits are kept in the transient payPassword.
        u.paypassword = u.payPassword == null ? 0 : 1;
        u.rechargefee = seed.getAsJsonObject("settings").get("rechargefee").getAsDouble();
        // Gson skips transient fields, so the password, vouchers, orders, recharges and lists stay
        // out of the JSON.
        return gson.toJsonTree(u).getAsJsonObject();
    }

    private void identity(User u, Map<String, String> p) throws Fail {
        if (empty(u.realname) || !u.realname.equals(p.get("realname")) || !u.identitycard.equalsIgnoreCase(p.get("identitycard"))) {
            throw new Fail("身份信息不一致");
        }
    }

    private static boolean idCard(String id) {
        // Anything that is not 17 digits plus a digit or X passes only as exactly 15 digits, which
        // get no check character test.
        if (id == null || !id.toUpperCase().matches("\\d{17}[0-9X]")) {
            return id != null && id.matches("\\d{15}");
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        // The weighted sum of the first 17 digits, taken mod 11, picks the expected 18th character
        // from the string. For example, a remainder of 2 requires 'X' and a remainder of 0
        // requires '1'.
        return "10X98765432".charAt(sum % 11) == id.toUpperCase().charAt(17);
    }

    private static String payPassword(String password) throws Fail {
        // Exactly six digits. The password is stored as given.
        if (password == null || !password.matches("\\d{6}")) {
            throw new Fail("支付密码须为6位数字");
        }
        return password;
    }

    private static void checkPayPassword(User u, String password) throws Fail {
        if (u.payPassword == null) {
            throw new Fail("尚未设置支付密码");
        }
        if (!u.payPassword.equals(password)) {
            throw new Fail("支付密码错误");
        }
    }

    /** Gives u the seed's red envelopes and double coupons of this grant, to be shown once under position/content. */
    private void grant(User u, String position, String content) {
        // Each seed template whose "grant" equals the position is copied through Gson, gets its
        // city and class names filled in, and ends at 23:59:59 a set number of days from today.
        for (JsonElement el : seed.getAsJsonArray("redenvelopes")) {
            JsonObject t = el.getAsJsonObject();
            if (s(t, "grant").equals(position)) {
                Envelope e = gson.fromJson(t, Envelope.class);
                e.cityname = s(city(e.cityid), "cityname");
                e.firstclassname = nameOf(e.firstclassid);
                e.secondclassname = nameOf(e.secondclassid);
                e.endtime = LocalDate.now().plusDays(t.get("days").getAsInt()).atTime(23, 59, 59).format(TIME);
                e.position = position;
                e.content = content;
                // Adding at the front keeps the newest first. On ties best() scans in this order,
                // so it picks the newest envelope.
                u.envelopes.add(0, e);
            }
        }
        for (JsonElement el : seed.getAsJsonArray("doublecoupons")) {
            JsonObject t = el.getAsJsonObject();
            if (s(t, "grant").equals(position)) {
                Coupon c = new Coupon();
                // seq keeps coupon ids distinct across users and grants.
                c.doublecouponid = "D" + (++seq);
                c.endtime = LocalDate.now().plusDays(t.get("days").getAsInt()).atTime(23, 59, 59).format(TIME);
                u.coupons.add(0, c);
            }
        }
        // A template with days -1 ends yesterday at 23:59:59, so this pass expires it on arrival.
        available(u.envelopes);
        available(u.coupons);
    }

    /** Marks the vouchers past their end as expired (2) and counts those left usable (0). */
    private static int available(List<? extends Voucher> vouchers) {
        String now = LocalDateTime.now().format(TIME);
        int count = 0;
        for (Voucher v : vouchers) {
            // A voucher expires only from status 0. Used vouchers (1) keep their status even
            // though pay() rewrites their endtime to the time of use.
            if (v.status == 0 && v.endtime.compareTo(now) < 0) {
                v.status = 2;
            }
            count += v.status == 0 ? 1 : 0;
        }
        return count;
    }

    // ---- wallet ----

    private Object readyCharge(User u, Map<String, String> p) throws Fail {
        int money = integer(p.get("money"), 0);
        // The amount must be a whole multiple of 10 and at least 10. For example, 25 and "30.0"
        // are rejected and 30 is accepted.
        if (money < 10 || money % 10 != 0) {
            throw new Fail("充值金额须为10的整数倍");
        }
        String paytype = p.get("paytype");
        if (!"1".equals(paytype) && !"2".equals(paytype)) {
            throw new Fail("不支持的支付方式");
        }
        // The fee is rounded to cents. With a rate of 0.006, 30 gives a fee of 0.18 and an
        // actualmoney of "30.18".
        double fee = round(money * seed.getAsJsonObject("settings").get("rechargefee").getAsDouble());
        Recharge r = new Recharge();
        r.user = u;
        // "R", a 14-digit timestamp, then seq.
        r.rechargenumber = "R" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
        r.money = "" + money;
        r.fee = String.format(Locale.ROOT, "%.2f", fee);
        r.actualmoney = String.format(Locale.ROOT, "%.2f", money + fee);
        // paytype "1" is recorded as Alipay, and "2" as WeChat Pay.
        r.path = "1".equals(paytype) ? "支付宝" : "微信";
        r.created_at = LocalDateTime.now().format(TIME);
        r.doublemoney = "0";
        r.doubletime = "";
        recharges.put(r.rechargenumber, r);
        u.recharges.add(0, r);
        JsonObject o = new JsonObject();
        o.addProperty("ordernumber", r.rechargenumber);
        if ("1".equals(paytype)) {
            // An Alipay-style order text. Its sign is the MD5 of the text followed by the salt.
            String order = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + r.rechargenumber
                    + "&subject=充值&total_amount=" + r.actualmoney;
            o.addProperty("data", order + "&sign=" + md5(order + salt));
        } else {
            JsonObject d = new JsonObject();
            d.addProperty("appid", "wxstubapp");
            d.addProperty("partnerid", "1900000109");
            d.addProperty("prepayid", r.rechargenumber);
            d.addProperty("package", "Sign=WXPay");
            d.addProperty("noncestr", token());
            d.addProperty("timestamp", "" + System.currentTimeMillis() / 1000);
            // The sign covers the JSON text of the fields added above, so adding a field before
            // this line changes it.
            d.addProperty("sign", md5(d.toString() + salt));
            o.add("data", d);
        }
        return o;
    }

    /** The pay service's notice: a paid recharge is credited doubled, once. */
    private synchronized String payNotice(Map<String, String> p) {
        Recharge r = recharges.get(p.get("ordernumber"));
        // The recharge number must be known and the status must be exactly "paid".
        if (r == null || !"paid".equals(p.get("status"))) {
            return failed("订单不存在或未支付");
        }
        // doublestatus makes the credit happen once. A repeated notice still answers success but
        // changes nothing.
        if (r.doublestatus == 0) {
            // Twice the face amount is credited, and the fee is not part of it. For example, money
            // "30" adds 60 to both balance and doublemoney.
            int doubled = 2 * Integer.parseInt(r.money);
            r.doublestatus = 1;
            r.doublemoney = "" + doubled;
            r.doubletime = LocalDateTime.now().format(TIME);
            r.user.balance = round(r.user.balance + doubled);
            r.user.doublemoney = round(r.user.doublemoney + doubled);
            r.user.rechargecount++;
            // The recharge grant carries the recharge number as content, so /redenvelope/get shows
            // it under that number.
            grant(r.user, "recharge", r.rechargenumber);
        }
        return success("");
    }

    /** The best red envelope of u for money at shop (any shop when null). */
    private Envelope best(User u, JsonObject shop, double money) {
        Envelope best = null;
        for (Envelope e : u.envelopes) {
            double amount = Double.parseDouble(e.amount);
            // The envelope must be usable, and both its minimum and its amount must be no more
            // than money. City and classes must fit the shop, where "0" means any. For example,
            // for 50 an envelope of 10 with a minimum of 30 fits and one of 20 with a minimum of
            // 60 does not. The largest amount wins.
            if (e.status == 0 && e.minimumamount <= money && amount <= money
                    && (shop == null || (fits(e.cityid, s(shop, "cityid")) && fits(e.firstclassid, s(shop, "firstclassid"))
                    && fits(e.secondclassid, s(shop, "secondclassid"))))
                    && (best == null || amount > Double.parseDouble(best.amount))) {
                best = e;
            }
        }
        return best;
    }

    private static boolean fits(String limit, String value) {
        // "0" as a limit accepts any value.
        return "0".equals(limit) || limit.equals(value);
    }

    /** Pays money at shop from u's balance, less the best red envelope: a PayStatus. */
    private JsonObject pay(User u, JsonObject shop, double money) {
        JsonObject status = new JsonObject();
        String today = LocalDate.now().toString();
        int count = 0;
        for (Order o : u.orders) {
            // Counts today's orders at this shop by the date prefix of created_at.
            count += o.shopid.equals(s(shop, "shopid")) && o.created_at.startsWith(today) ? 1 : 0;
        }
        Envelope envelope = best(u, shop, money);
        double off = envelope == null ? 0 : Double.parseDouble(envelope.amount);
        // For example, 50 less an envelope of 10 gives 40 to take from the balance.
        double actual = round(money - off);
        // The daily limit is checked before the balance, so a user at the limit gets 3 even when
        // the balance would be too low.
        if (count >= seed.getAsJsonObject("settings").get("dailylimit").getAsInt()) {
            status.addProperty("status", 3);
        } else if (u.balance < actual) {
            status.addProperty("status", 1);
        } else {
            u.balance = round(u.balance - actual);
            if (envelope != null) {
                envelope.status = 1;
                // The envelope is marked used, and its endtime becomes the time of use.
                envelope.endtime = LocalDateTime.now().format(TIME);
            }
            Order o = new Order();
            o.ordernumber = "P" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
            o.shopid = s(shop, "shopid");
            o.shopname = s(shop, "name");
            o.orderamount = money;
            o.redenvelopeamount = off;
            o.actualamount = actual;
            o.created_at = LocalDateTime.now().format(TIME);
            // The order keeps a snapshot of the shop's detail as it was at payment.
            o.shop = detail(shop, u);
            u.orders.add(0, o);
            grant(u, "order", o.ordernumber);
            status.addProperty("status", 2);
            status.addProperty("ordernumber", o.ordernumber);
        }
        return status;
    }

    private Order order(User u, String ordernumber) throws Fail {
        // Only the caller's own orders are searched, so another user's order number fails.
        for (Order o : u.orders) {
            if (o.ordernumber.equals(ordernumber)) {
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    // ---- shops ----

    private JsonObject city(String cityid) {
        JsonArray cities = seed.getAsJsonArray("cities");
        for (JsonElement e : cities) {
            if (s(e.getAsJsonObject(), "cityid").equals(cityid)) {
                return e.getAsJsonObject();
            }
        }
        // An unknown or missing cityid gives the first seed city.
        return cities.get(0).getAsJsonObject();
    }

    private JsonObject shop(String shopid) {
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            if (s(e.getAsJsonObject(), "shopid").equals(shopid)) {
                return e.getAsJsonObject();
            }
        }
        // Callers test for null. An unknown shopid is not an error here.
        return null;
    }

    private boolean night(JsonObject shop) {
        for (JsonElement e : seed.getAsJsonArray("nightcategories")) {
            // A shop counts as a night shop when its first class id is one of the night
            // categories' ids.
            if (s(e.getAsJsonObject(), "id").equals(s(shop, "firstclassid"))) {
                return true;
            }
        }
        return false;
    }

    /** The name of a category or of a district / business area with this id, or "". */
    private String nameOf(String id) {
        List<JsonElement> all = new ArrayList<JsonElement>();
        for (String key : new String[]{"categories", "nightcategories"}) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                all.add(e);
                all.addAll(e.getAsJsonObject().getAsJsonArray("childlists").asList());
            }
        }
        for (JsonElement c : seed.getAsJsonArray("cities")) {
            for (JsonElement e : c.getAsJsonObject().getAsJsonArray("districts")) {
                all.add(e);
                all.addAll(e.getAsJsonObject().getAsJsonArray("childlists").asList());
            }
        }
        for (JsonElement e : all) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return s(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    /** The shops of a list (index, search, today, occur, next), filtered and sorted as asked. */
    private List<JsonObject> shopList(Map<String, String> p, String event) {
        // An unknown city falls back to the first seed city, so the list is never filtered by a
        // city that does not exist.
        String cityid = s(city(p.get("cityid")), "cityid");
        String word = p.get("search") == null ? "" : p.get("search").trim().toLowerCase();
        final String sort = p.get("sort") == null ? "" : p.get("sort");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            JsonObject item = item(shop, p);
            boolean keep = s(shop, "cityid").equals(cityid)
                    && filter(p.get("districtid"), s(shop, "districtid")) && filter(p.get("businessareaid"), s(shop, "businessareaid"))
                    && filter(p.get("firstclassid"), s(shop, "firstclassid")) && filter(p.get("secondclassid"), s(shop, "secondclassid"));
            if ("index".equals(event)) {
                keep &= !night(shop);
            } else if ("search".equals(event)) {
                // The search matches the lower-cased word inside the lower-cased name, label,
                // address, second class name and first class name. An empty word matches every
                // shop.
                keep &= (s(shop, "name") + s(shop, "label") + s(shop, "address") + s(item, "secondclassname")
                        + nameOf(s(shop, "firstclassid"))).toLowerCase().contains(word);
            } else if ("today".equals(event)) {
                keep &= item.get("todayevent").getAsInt() == 1;
            } else if ("occur".equals(event)) {
                keep &= item.get("nightevent").getAsInt() == 1;
            } else if ("next".equals(event)) {
                String date = p.get("nextevent") == null ? "" : p.get("nextevent");
                // The "next" list holds only day shops with a future double day. A ten-character
                // date must be one of those days, and anything else only needs some future day.
                keep &= !night(shop) && (date.length() == 10 ? future(shop).contains(date) : !future(shop).isEmpty());
            }
            if (keep) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (sort.equals("distance")) {
                    return Float.compare(a.get("distance").getAsFloat(), b.get("distance").getAsFloat());
                } else if (sort.equals("commentmark")) {
                    return Float.compare(b.get("commentmark").getAsFloat(), a.get("commentmark").getAsFloat());
                }
                // Without a distance or score sort, shops with an event today come first, then
                // those with more sales. For example, a with todayevent 1 against b with none
                // gives -1, which puts a first.
                int active = b.get("todayevent").getAsInt() + b.get("nightevent").getAsInt()
                        - a.get("todayevent").getAsInt() - a.get("nightevent").getAsInt();
                return active != 0 ? active : b.get("ordernumber").getAsInt() - a.get("ordernumber").getAsInt();
            }
        });
        return list;
    }

    private static boolean filter(String asked, String value) {
        // An empty value or "0" means no filter.
        return empty(asked) || asked.equals("0") || asked.equals(value);
    }

    /** The shop's double days after today, as dates. */
    private static List<String> future(JsonObject shop) {
        List<String> dates = new ArrayList<String>();
        for (JsonElement d : shop.getAsJsonArray("days")) {
            // Only offsets above 0 count. Today's offset 0 makes todayevent or nightevent instead.
            if (d.getAsInt() > 0) {
                dates.add(LocalDate.now().plusDays(d.getAsInt()).toString());
            }
        }
        Collections.sort(dates);
        return dates;
    }

    /** A shop as a list shows it; p may hold mylongitude/mylatitude for the distance. */
    private JsonObject item(JsonObject shop, Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"shopid", "name", "label", "logo"}) {
            o.addProperty(key, s(shop, key));
        }
        o.addProperty("districtname", nameOf(s(shop, "districtid")));
        o.addProperty("businessareaname", nameOf(s(shop, "businessareaid")));
        // Falls back to the first class name when the second class id has no name.
        o.addProperty("secondclassname", nameOf(s(shop, "secondclassid")).isEmpty()
                ? nameOf(s(shop, "firstclassid")) : nameOf(s(shop, "secondclassid")));
        boolean today = false;
        for (JsonElement d : shop.getAsJsonArray("days")) {
            today |= d.getAsInt() == 0;
        }
        // Only one of todayevent and nightevent can be 1, depending on whether the shop is a night
        // shop. Both are 0 when no double day falls today.
        o.addProperty("todayevent", today && !night(shop) ? 1 : 0);
        o.addProperty("nightevent", today && night(shop) ? 1 : 0);
        o.addProperty("nextevent", future(shop).isEmpty() ? NONE : future(shop).get(0));
        double lng = p == null ? 0 : number(p.get("mylongitude"), 0);
        double lat = p == null ? 0 : number(p.get("mylatitude"), 0);
        // Without a location, or with both coordinates unparsable or 0, the distance is 0.
        // Otherwise it is in kilometres, as a float.
        o.addProperty("distance", lng == 0 && lat == 0 ? 0f
                : (float) distance(lat, lng, shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble()));
        int score = 0;
        int count = 0;
        for (Comment c : comments) {
            if (c.shopid.equals(s(shop, "shopid"))) {
                score += c.score;
                count++;
            }
        }
        // The average score is rounded to one decimal. For example, scores 7, 8 and 8 give 23/3,
        // which is 7.67, and Math.round(76.7)/10 gives 7.7.
        o.addProperty("commentmark", count == 0 ? 0f : Math.round(10f * score / count) / 10f);
        o.addProperty("commentnumber", "" + count);
        // The seed's sales plus every user's orders at this shop.
        int sales = shop.get("sales").getAsInt();
        for (User u : users.values()) {
            for (Order order : u.orders) {
                sales += order.shopid.equals(s(shop, "shopid")) ? 1 : 0;
            }
        }
        o.addProperty("ordernumber", sales);
        return o;
    }

    /** The whole shop, with this user's collection status (0 without a user). */
    private JsonObject detail(JsonObject shop, User u) {
        // Built without a location, so the detail's own distance is 0.
        JsonObject o = item(shop, null);
        for (String key : new String[]{"address", "contactnumber", "businesshours", "description", "payinfo",
                "content", "invoice", "tips", "longitude", "latitude", "maxsales", "photos", "goodsphotos"}) {
            // Copies the raw seed values. A key missing from the seed is added as JSON null.
            o.add(key, shop.get(key));
        }
        o.addProperty("collectionstatus", u != null && u.collections.contains(s(shop, "shopid")) ? 1 : 0);
        Map<String, String> here = new HashMap<String, String>();
        here.put("mylongitude", s(shop, "longitude"));
        here.put("mylatitude", s(shop, "latitude"));
        here.put("cityid", s(shop, "cityid"));
        here.put("sort", "distance");
        JsonArray near = new JsonArray();
        // Lists the shops of the same city, by distance from this one, with no event filter. It
        // keeps the first two that are not this shop.
        for (JsonObject other : shopList(here, "")) {
            if (near.size() < 2 && !s(other, "shopid").equals(s(shop, "shopid"))) {
                near.add(other);
            }
        }
        o.add("nearshop", near);
        return o;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The haversine distance on a sphere of radius 6371 km, so the result is in kilometres.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A page of the list as the app's paged lists read it: {"current_page", ..., "data": [...]}. */
    private JsonObject page(List<?> list, int page) {
        int size = seed.getAsJsonObject("settings").get("pagesize").getAsInt();
        // For example, a page size of 10 with 23 items and page 3 gives items 20 to 22. Page 0 or
        // below clamps to the start, and a page past the end gives empty data while current_page
        // still echoes the request.
        int from = Math.max(0, Math.min(list.size(), (page - 1) * size));
        JsonObject o = new JsonObject();
        o.addProperty("current_page", page);
        o.addProperty("per_page", size);
        o.addProperty("total", list.size());
        o.add("data", gson.toJsonTree(list.subList(from, Math.min(list.size(), from + size))));
        return o;
    }

    // ---- pages, images, object store ----

    private synchronized String html(String path, Map<String, String> p) {
        String title;
        String body;
        if (path.equals("/mobile/mycenter/agreement")) {
            title = "用户协议";
            body = "使用本应用即表示您同意遵守平台规则：充值金额在翻倍日按商家规则翻倍使用，余额不可提现。";
        } else if (path.equals("/mobile/mycenter/userknow")) {
            title = "用户须知";
            body = "翻倍日当天到店扫码或出示付款码买单，余额按翻倍后的金额抵扣。";
        } else if (path.equals("/mobile/mycenter/question")) {
            title = "常见问题";
            body = "问：什么是翻倍日？答：商家指定的日期，当天用余额买单享受翻倍。";
        } else if (path.equals("/mobile/app/download")) {
            title = "下载应用";
            body = "扫码下载应用，充值立享翻倍。";
        } else if (path.equals("/mobile/share/recharge")) {
            title = "充值翻倍";
            body = "我在这里充值，余额立即翻倍到账，快来一起吧！";
        } else if (path.equals(API + "/wallet/course")) {
            title = "买单教程";
            body = "1. 充值余额；2. 翻倍日到店；3. 扫描商家二维码或出示付款码买单。";
        } else if (path.equals(API + "/mycenter/shop/joinin")) {
            title = "商家入驻";
            body = "欢迎商家入驻，请联系客服提交营业执照与门店信息。";
        } else if (path.equals("/mobile/shop/get") || path.startsWith("/qrcode/shop/")) {
            // /mobile/shop/get takes the shop from its shopid field, and /qrcode/shop/{id} takes
            // it from the path. An unknown shop gives a 404.
            JsonObject shop = shop(path.equals("/mobile/shop/get") ? p.get("shopid") : path.substring("/qrcode/shop/".length()));
            if (shop == null) {
                return null;
            }
            title = s(shop, "name");
            // The future dates are printed in List.toString form, in brackets and separated by
            // commas.
            body = s(shop, "address") + "<br>" + s(shop, "description") + "<br>翻倍日：" + future(shop);
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** PUT /{key}: stores the object under key, as the object store does (any signature). */
    private void putObject(HttpExchange ex, String path) throws IOException {
        // The key is the whole path without its leading slash and may contain further slashes. A
        // second PUT to the same key replaces the bytes.
        String key = path.substring(1);
        byte[] data = read(ex.getRequestBody());
        synchronized (this) {
            objects.put(key, data);
        }
        // The ETag is the upper-case MD5 of the bytes, in quotes.
        ex.getResponseHeaders().set("ETag", "\"" + md5(data).toUpperCase() + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", token());
        // -1 sends the 200 with no body.
        ex.sendResponseHeaders(200, -1);
    }

    /** An uploaded object, or a generated solid-colour PNG for a seed picture. */
    private void image(HttpExchange ex, String key) throws IOException {
        byte[] data;
        synchronized (this) {
            data = objects.get(key);
        }
        if (data != null) {
            // The content type follows the key's extension: ".png" gives PNG, and anything else is
            // labelled JPEG.
            send(ex, 200, key.endsWith(".png") ? "image/png" : "image/jpeg", data);
        } else if (key.startsWith("seed/")) {
            // Each channel of the hash has bit 0x40 cleared and then set by the OR, so every
            // channel lands between 0x40 and 0xff. The same key always gets the same colour.
            send(ex, 200, "image/png", png(120, 90, 0x404040 | (key.hashCode() & 0xbfbfbf)));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            // Each scanline starts with filter byte 0 (None) and is followed by width RGB triples.
            // Each write keeps only the low 8 bits, which picks the channel.
            z.write(0);
            for (int x = 0; x < width; x++) {
                z.write(rgb >> 16);
                z.write(rgb >> 8);
                z.write(rgb);
            }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // The IHDR body holds a 4-byte big-endian width and height, bit depth 8, colour type 2
        // (RGB) and zero compression, filter and interlace. Only the low 16 bits of each size are
        // filled in, so sizes up to 65535 work.
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[2] = (byte) (width >> 8);
        header[3] = (byte) width;
        header[6] = (byte) (height >> 8);
        header[7] = (byte) height;
        // PNG needs IHDR first and IEND last, with the image data in between.
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int len = data.length;
        // The length is big-endian and counts only the data. The CRC covers the type and the data
        // but not the length.
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- small helpers ----

    private static String s(JsonObject o, String key) {
        // A missing key or a JSON null gives "", and so does a null object. Callers can therefore
        // compare with equals without a null check.
        return o == null || o.get(key) == null || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int integer(String s, int def) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing field falls
            // back to def.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double number(String s) throws Fail {
        double d = number(s, -1);
        // Unparsable, missing, zero and negative amounts are all rejected with Fail.
        if (d <= 0) {
            throw new Fail("金额不正确");
        }
        return d;
    }

    private static double number(String s, double def) {
        try {
            // Double.parseDouble(null) throws NullPointerException rather than
            // NumberFormatException, hence the broader catch.
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double round(double d) {
        // Rounds to cents, half up. For example, 0.125 gives 12.5, which rounds to 13, so the
        // result is 0.13.
        return Math.round(d * 100) / 100.0;
    }

    // ---- state (field names are the JSON keys the app reads) ----

    static class User {
        String nickname;
        String sex = "0";
        String birthday = NONE;
        String city = "";
        String realname = "";
        String identitycard = "";
        String mobile;
        String avatar;
        String point = "0";
        String isdoublecoupon = "0";
        String isregistered = "1";
        int doublecoupons;
        int rechargecount;
        int paypassword;
        int sumdoublecoupons;
        int sumredenvelopes;
        int waitcommentorder;
        double doublemoney;
        double savemoney;
        double balance;
        double rechargefee;
        /**
         * The six-digit pay password. The app sees only the paypassword flag.
         */
        transient String payPassword;
        /**
         * The shop id of the user's last /shop/get, used to pick the best red envelope.
         */
        transient String lastShop;
        /**
         * The ISO date of the last double coupon claim.
         */
        transient String couponDay;
        /**
         * The user's one open or last scanned pay code.
         */
        transient PayCode payCode;
        transient List<Envelope> envelopes = new ArrayList<Envelope>();
        transient List<Coupon> coupons = new ArrayList<Coupon>();
        transient List<Order> orders = new ArrayList<Order>();
        transient List<Recharge> recharges = new ArrayList<Recharge>();
        transient Set<String> collections = new LinkedHashSet<String>();
        transient Map<String, String> subscriptions = new LinkedHashMap<String, String>();
    }

    static class Voucher {
        String endtime;
        /**
         * 0 usable, 1 used, 2 expired. endtime is a TIME-format string, compared as text in
         * available().
         */
        int status;
    }

    static class Envelope extends Voucher {
        /**
         * Kept as text and parsed by best() and pay(). minimumamount is the smallest payment the
         * envelope applies to.
         */
        String amount;
        int minimumamount;
        String cityid;
        String cityname;
        String firstclassid;
        String firstclassname;
        String secondclassid;
        String secondclassname;
        /**
         * Together with content, selects which /redenvelope/get call shows this envelope. shown
         * keeps it from being shown twice.
         */
        transient String position;
        transient String content;
        transient boolean shown;
    }

    static class Coupon extends Voucher {
        String doublecouponid;
    }

    static class Comment {
        String nickname;
        String useravatar;
        int score;
        String commenttime;
        String content;
        String picture;
        String replycontent;
        /**
         * Transient, so comment lists do not send the shop id.
         */
        transient String shopid;
    }

    static class Order {
        String ordernumber;
        String shopid;
        String shopname;
        double orderamount;
        double redenvelopeamount;
        double fee;
        double actualamount;
        /**
         * 0 while awaiting a review and 1 once reviewed. comment stays null until then.
         */
        int commentstatus;
        Comment comment;
        String created_at;
        JsonObject shop;
    }

    static class Recharge {
        String rechargenumber;
        String money;
        String fee;
        String actualmoney;
        String path;
        String created_at;
        String doublemoney;
        String doubletime;
        int sharestatus;
        /**
         * 0 until a pay notice credits the recharge, then 1.
         */
        int doublestatus;
        /**
         * The owner stays out of the JSON and is used only for ownership checks and crediting.
         */
        transient User user;
    }

    static class PayCode {
        String paycode;
        /**
         * 0 while open, then the result of pay(): 1 too low, 2 paid, 3 daily limit.
         */
        int status;
        String ordernumber;
        transient User user;
    }
}
