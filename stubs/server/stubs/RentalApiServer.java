package stubs;

import cn.pelmeno.plus.util.AppConstants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the rental API server, and for the SMS gateway and the captcha picture behind it.
 * It is not the real service: an HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that
 * keeps its state in memory, seeded from stubs/rental-data.json, and answers every path the app
 * posts to with {"rlt_code","rlt_msg","data"} ("HH0000" is success). Paths ending in ".do" need a
 * session: user_id and access_token from the form body or the query, else "CM0003". SMS and
 * captcha codes are printed to System.out and readable with lastSmsCode(mobile) and
 * captchaCode(sign). start() sets the system property goplus.api.url, which ApiClient reads.
 */
public class RentalApiServer implements HttpHandler {

    public static final String PROPERTY = "goplus.api.url";
    public static final String DATA_FILE = "stubs/rental-data.json";
    /** Failed password logins after which login needs the picture code and login_check says "Y". */
    public static final int FAILURES_BEFORE_CAPTCHA = 3;

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern RELATIVE_TIME = Pattern.compile("([+-]\\d+)d");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final HttpServer http;
    private final Path uploadDir;
    private JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();        // access_token -> user_id
    private final Map<String, Integer> failures = new HashMap<>();     // account -> failed logins
    private final Map<String, String> captchas = new HashMap<>();      // sign -> picture code
    private final Map<String, String[]> smsSigns = new HashMap<>();    // mobile_code_sign -> {mobile, code}
    private final Map<String, String> lastSms = new HashMap<>();       // mobile -> last code sent
    private final List<Path> uploads = new ArrayList<>();

    /** A business error: answered as {"rlt_code": code, "rlt_msg": message}; code null is a 404. */
    private static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private RentalApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/api/", this);
        uploadDir = Files.createTempDirectory("rental-uploads");
        reset();
    }

    public static RentalApiServer start() throws IOException {
        RentalApiServer server = new RentalApiServer();
        server.http.start();
        System.setProperty(PROPERTY, server.baseUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        RentalApiServer server = start();
        System.out.println("Rental API stand-in at " + server.baseUrl() + " (-D" + PROPERTY + "=" + server.baseUrl() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Re-reads the seed file and forgets sessions, codes, PINs and uploads. */
    public synchronized void reset() throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        resolveTimes(db, System.currentTimeMillis());
        for (Map<?, ?> map : Arrays.asList(tokens, failures, captchas, smsSigns, lastSms)) {
            map.clear();
        }
        for (Path file : uploads) {
            Files.deleteIfExists(file);
        }
        uploads.clear();
    }

    public synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    public synchronized String captchaCode(String sign) {
        return captchas.get(sign);
    }

    public synchronized List<Path> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Sets one field of the row of table whose key has this value, so a test can change the state. */
    public synchronized void set(String table, String key, String value, String field, Object newValue) {
        find(table, key, value).add(field, gson.toJsonTree(newValue));
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        try {
            if (path.equals("system/code_image")) {
                String code = captchas.get(p.get("sign"));
                if (code == null) {
                    throw new Fail(null, "no such sign");
                }
                send(ex, 200, "image/png", png(digitDots(code), 6, 0x1F4E79));
            } else if (path.equals("app/pay/qr_image")) {
                room(null, "lease_id", p.get("lease_id"));
                send(ex, 200, "image/png", png(qrDots(p.get("type") + "|" + p.get("lease_id")), 8, "2".equals(p.get("type")) ? 0x1677FF : 0x07C160));
            } else if (path.equals("system/app/download")) {
                send(ex, 200, "text/html;charset=UTF-8", ("<html><body><h3>App version " + str(db.getAsJsonObject("app_version"), "version")
                        + "</h3><p>Stand-in download page of the rental API stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject user = path.endsWith(".do") ? session(p) : null;
                reply(ex, "HH0000", "操作成功", answer(path, p, user, ex, body));
            }
        } catch (Fail f) {
            if (f.code == null) {
                send(ex, 404, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, f.code, f.getMessage(), null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, "CM9999", "服务器内部错误: " + e, null);
        }
    }

    private JsonElement answer(String path, Map<String, String> p, JsonObject user, HttpExchange ex, byte[] body) throws IOException {
        switch (path) {
            case "system/reg_sign": {
                String sign = newId("IMG"), code = digits(4);
                captchas.put(sign, code);
                System.out.println("[rental stub captcha] sign " + sign + " shows code " + code);
                return obj("sign", sign);
            }
            case "common/sms/send_with_image": {
                String mobile = mobile(p.get("mobile"));
                checkCaptcha(p);
                String sign = newId("SMS"), code = digits(6);
                smsSigns.put(sign, new String[]{mobile, code});
                lastSms.put(mobile, code);
                System.out.println("[rental stub SMS] to " + mobile + ": code " + code + " (mobile_code_sign " + sign + ")");
                return obj("mobile_code_sign", sign);
            }
            case "common/sms/verify_code":
                checkSms(p, false);
                return null;
            case "common/user/login_check":
                return obj("flag", failures.getOrDefault(p.get("account"), 0) >= FAILURES_BEFORE_CAPTCHA ? "Y" : "N");
            case "common/user/login_with_image": {
                String account = p.get("account");
                int failed = failures.getOrDefault(account, 0);
                if (failed >= FAILURES_BEFORE_CAPTCHA) {
                    checkCaptcha(p);
                }
                JsonObject u = find("users", "mobile", account);
                if (u == null || !str(u, "password").equals(p.get("password"))) {
                    failures.put(account, failed + 1);
                    throw new Fail(AppConstants.loginErrorCode, "账号或密码错误");
                }
                failures.remove(account);
                String token = newId("TK");
                tokens.put(token, str(u, "user_id"));
                return obj("user_id", str(u, "user_id"), "access_token", token);
            }
            case "common/user/register": {
                String mobile = mobile(p.get("mobile"));
                if (find("users", "mobile", mobile) != null) {
                    throw new Fail("P10002", "该手机号已注册");
                }
                String password = password(p.get("password"));
                checkSms(p, true);
                JsonArray users = db.getAsJsonArray("users");
                users.add(obj("user_id", "U" + (10001 + users.size()), "mobile", mobile, "password", password,
                        "name", p.getOrDefault("name", mobile)));
                return null;
            }
            case "common/user/forget_pwd": {
                JsonObject u = find("users", "mobile", p.get("mobile"));
                if (u == null) {
                    throw new Fail("P10004", "该手机号未注册");
                }
                String password = password(p.get("password"));
                checkSms(p, true);
                changePassword(u, password);
                failures.remove(str(u, "mobile"));
                return null;
            }
            case "common/user/edit_pwd.do":
                if (!str(user, "password").equals(p.get("old_password"))) {
                    throw new Fail("P10005", "原密码错误");
                }
                changePassword(user, password(p.get("password")));
                return null;
            case "common/user/saas_edit_mobile.do": {
                if (!str(user, "password").equals(p.get("password"))) {
                    throw new Fail("P10005", "登录密码错误");
                }
                String mobile = mobile(p.get("mobile"));
                if (find("users", "mobile", mobile) != null) {
                    throw new Fail("P10002", "该手机号已注册");
                }
                checkSms(p, true);
                user.addProperty("mobile", mobile);
                tokens.values().removeIf(str(user, "user_id")::equals);
                return null;
            }
            case "common/user/logout.do":
                tokens.remove(p.get("access_token"));
                return null;
            case "app/room/list.do":
                return select("rooms", "tenant_id", str(user, "user_id"));
            case "app/room/view.do":
                return room(user, "room_id", p.get("room_id"));
            case "app/bill/next_bill.do": {
                room(user, "lease_id", p.get("lease_id"));
                JsonArray bills = select("rent_bills", "lease_id", p.get("lease_id"));
                JsonObject unpaid = null, paid = null;  // the earliest unpaid bill, else the latest one
                for (JsonElement e : bills) {
                    JsonObject b = e.getAsJsonObject();
                    if ("1".equals(str(b, "status"))) {
                        unpaid = unpaid == null || time(b, "bill_time") < time(unpaid, "bill_time") ? b : unpaid;
                    } else {
                        paid = paid == null || time(b, "bill_time") > time(paid, "bill_time") ? b : paid;
                    }
                }
                return unpaid != null ? unpaid : paid;
            }
            case "app/bill/rent_list.do": {
                room(user, "lease_id", p.get("lease_id"));
                JsonArray list = new JsonArray();
                for (JsonElement e : select("rent_bills", "lease_id", p.get("lease_id"))) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.remove("details");
                    list.add(b);
                }
                return list;
            }
            case "app/bill/rent_detail.do": {
                JsonObject bill = find("rent_bills", "bill_id", p.get("bill_id"));
                if (bill == null) {
                    throw new Fail("CM0002", "账单不存在");
                }
                room(user, "lease_id", str(bill, "lease_id"));
                return bill.get("details");
            }
            case "app/bill/meter_list.do":
                room(user, "lease_id", p.get("lease_id"));
                return select("meter_bills", "lease_id", p.get("lease_id"));
            case "app/lock/list.do": {
                room(user, "lease_id", p.get("lease_id"));
                JsonArray list = new JsonArray();
                for (JsonElement e : select("locks", "lease_id", p.get("lease_id"))) {
                    JsonObject l = e.getAsJsonObject();
                    list.add(obj("lock_no", str(l, "lock_no"), "lock_type", str(l, "lock_type"), "lock_kind", str(l, "lock_kind"),
                            "comu_status", str(l, "comu_status"), "power", l.get("power").getAsInt()));
                }
                return list;
            }
            case "app/lock/edit_pwd.do": {
                JsonObject lock = lock(user, p);
                String pin = p.getOrDefault("pwd_text", "");
                if (!pin.matches("\\d{4,8}")) {
                    throw new Fail("CM0002", "门锁密码须为4到8位数字");
                }
                lock.addProperty("pin", pin);
                lock.addProperty("pwd_status", AppConstants.platformCode);
                lock.addProperty("pwd_no", lock.get("pwd_no").getAsInt() + 1);
                System.out.println("[rental stub lock] " + str(lock, "lock_no") + " PIN set to " + pin);
                return null;
            }
            case "app/lock/view_pwd.do": {
                JsonObject lock = lock(user, p);
                return obj("lock_no", str(lock, "lock_no"), "pwd_no", lock.get("pwd_no").getAsInt(), "status", str(lock, "pwd_status"));
            }
            case "app/watch/list.do":
                room(user, "lease_id", p.get("lease_id"));
                return select("meters", "lease_id", p.get("lease_id"));
            case "app/watch/degree.do": {
                JsonObject meter = find("meters", "watch_no", p.get("watch_no"));
                if (meter == null) {
                    throw new Fail("CM0002", "电表不存在");
                }
                room(user, "lease_id", str(meter, "lease_id"));
                return meter;
            }
            case "app/watch/charge.do": {
                room(user, "lease_id", p.get("lease_id"));
                JsonObject meter = find("meters", "watch_no", p.get("watch_no"));
                if (meter == null || !str(meter, "lease_id").equals(p.get("lease_id"))) {
                    throw new Fail("CM0002", "电表不存在");
                }
                if (!p.getOrDefault("count", "").matches("[1-9]\\d{0,5}")) {
                    throw new Fail("CM0002", "充值度数无效");
                }
                meter.addProperty("degree", new BigDecimal(str(meter, "degree")).add(new BigDecimal(p.get("count"))).toPlainString());
                return meter;
            }
            case "app/pay/gather_picture_download.do": {
                room(user, "lease_id", p.get("lease_id"));
                String payType = p.get("type");
                if (!"1".equals(payType) && !"2".equals(payType)) {
                    throw new Fail("CM0002", "不支持的支付方式");
                }
                return obj("url", baseUrl() + "app/pay/qr_image?type=" + payType + "&lease_id=" + p.get("lease_id"));
            }
            case "app/pay/charge_certificate_upload.do":
                return obj("file_name", saveUpload(ex, body));
            case "app/repair/list_apply.do": {
                room(user, "room_id", p.get("room_id"));
                List<String> statuses = Arrays.asList(p.getOrDefault("status", "").split(","));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : select("repairs", "room_id", p.get("room_id"))) {
                    if (p.get("status") == null || statuses.contains(str(e.getAsJsonObject(), "status"))) {
                        rows.add(e.getAsJsonObject());
                    }
                }
                rows.sort(Comparator.comparingLong((JsonObject r) -> time(r, "created_time")).reversed());
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("current_page", "1")));
                int size = Math.max(1, Integer.parseInt(p.getOrDefault("page_size", "10")));
                int from = Math.min(rows.size(), (page - 1) * size);
                return obj("rows", rows.subList(from, Math.min(rows.size(), from + size)), "current_page", page, "page_size", size,
                        "total", rows.size(), "total_page", (rows.size() + size - 1) / size);
            }
            case "app/repair/add_apply.do": {
                JsonObject room = room(user, "room_id", p.get("room_id"));
                mobile(p.get("apply_mobile"));
                if (p.getOrDefault("repair_item", "").isEmpty() || p.getOrDefault("apply_description", "").isEmpty()
                        || !p.getOrDefault("appoint_time", "").matches("\\d+")) {
                    throw new Fail("CM0002", "报修信息不完整");
                }
                String id = String.valueOf(7001 + db.getAsJsonArray("repairs").size());
                JsonObject row = obj("apply_id", "A" + id, "repair_id", "RP" + id, "order_no", "WX" + id, "apply_no", "SQ" + id,
                        "room_id", str(room, "room_id"), "room_no", str(room, "room_no"), "house_code", str(room, "house_no"),
                        "house_name", str(room, "house_name"), "house_address", str(room, "address"),
                        "house_region", str(room, "region_code"), "house_region_name", str(room, "region_name"),
                        "apply_name", str(user, "name"), "apply_mobile", p.get("apply_mobile"), "status", "1",
                        "created_time", System.currentTimeMillis(), "appoint_time", Long.parseLong(p.get("appoint_time")),
                        "repair_photos", new JsonArray());
                for (String key : new String[]{"description", "repair_item", "repair_item_code", "apply_description", "apply_description_code"}) {
                    row.addProperty(key, p.get(key));
                }
                db.getAsJsonArray("repairs").add(row);
                return obj("apply_id", "A" + id);
            }
            case "common/dic/list.do": {
                JsonArray list = new JsonArray();
                for (JsonElement e : select("dictionary", "kind", p.get("kind"))) {
                    if (!e.getAsJsonObject().has("parent_code")) {
                        list.add(e);
                    }
                }
                return list;
            }
            case "common/dic/dic_chlidlist.do":
                return select("dictionary", "parent_code", p.get("parent_code"));
            case "system/app/latest_version": {
                JsonObject version = db.getAsJsonObject("app_version").deepCopy();
                if (!str(version, "app_id").equals(p.get("app_id")) || !str(version, "app_os").equals(p.get("app_os"))) {
                    throw new Fail("CM0002", "未找到该应用");
                }
                version.addProperty("donwload_url", baseUrl() + "system/app/download?app_id=" + p.get("app_id"));
                return version;
            }
            default:
                throw new Fail(null, "no such path: " + path);
        }
    }

    // ---- sessions, codes and ownership ----

    private JsonObject session(Map<String, String> p) {
        String userId = tokens.get(p.getOrDefault("access_token", ""));
        if (userId == null || !userId.equals(p.get("user_id"))) {
            throw new Fail("CM0003", "登录已失效，请重新登录");
        }
        return find("users", "user_id", userId);
    }

    /** The signed-in user's room whose key (room_id or lease_id) has this value; user null: anyone's. */
    private JsonObject room(JsonObject user, String key, String value) {
        JsonObject room = find("rooms", key, value);
        if (room == null || user != null && !str(room, "tenant_id").equals(str(user, "user_id"))) {
            throw new Fail(AppConstants.roomInvalidCode, "房间信息已失效");
        }
        return room;
    }

    private JsonObject lock(JsonObject user, Map<String, String> p) {
        room(user, "lease_id", p.get("lease_id"));
        JsonObject lock = find("locks", "lock_no", p.get("lock_no"));
        if (lock == null || !str(lock, "lease_id").equals(p.get("lease_id"))) {
            throw new Fail("CM0002", "门锁不存在");
        }
        return lock;
    }

    private void checkCaptcha(Map<String, String> p) {
        String code = captchas.remove(p.getOrDefault("sign", ""));
        if (code == null || !code.equalsIgnoreCase(p.get("image_code"))) {
            throw new Fail("P10008", "图片验证码错误");
        }
    }

    private void checkSms(Map<String, String> p, boolean use) {
        String[] sent = smsSigns.get(p.getOrDefault("sign", ""));
        if (sent == null || !sent[0].equals(p.get("mobile")) || !sent[1].equals(p.get("verify_code"))) {
            throw new Fail("P10009", "短信验证码错误");
        }
        if (use) {
            smsSigns.remove(p.get("sign"));
        }
    }

    private void changePassword(JsonObject user, String password) {
        user.addProperty("password", password);
        tokens.values().removeIf(str(user, "user_id")::equals);
    }

    private static String mobile(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            throw new Fail("P10001", "手机号格式不正确");
        }
        return mobile;
    }

    private static String password(String password) {
        if (password == null || password.length() < 6 || password.length() > AppConstants.passwordMaxLength) {
            throw new Fail("P10003", "密码须为6到" + AppConstants.passwordMaxLength + "位");
        }
        return password;
    }

    private String newId(String prefix) {
        return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private String digits(int count) {
        StringBuilder s = new StringBuilder();
        while (s.length() < count) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private String saveUpload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (boundary.find()) {
            // ISO-8859-1 maps every byte to one char, so the file bytes come back unchanged.
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"imgfile\"; filename=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find() && part.endsWith("\r\n")) {
                    String fileName = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    Path file = uploadDir.resolve(System.nanoTime() + "-" + Paths.get(fileName).getFileName());
                    Files.write(file, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                    uploads.add(file);
                    System.out.println("[rental stub upload] saved " + file);
                    return fileName;
                }
            }
        }
        throw new Fail("CM0002", "未收到上传的图片");
    }

    // ---- JSON helpers ----

    private JsonObject find(String table, String key, String value) {
        JsonArray rows = select(table, key, value);
        return rows.size() == 0 ? null : rows.get(0).getAsJsonObject();
    }

    private JsonArray select(String table, String key, String value) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(table)) {
            if (e.getAsJsonObject().has(key) && str(e.getAsJsonObject(), key).equals(value)) {
                rows.add(e);
            }
        }
        return rows;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long time(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsLong() : 0L;
    }

    private JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    /** Turns seed times written as "+5d" / "-30d" into epoch milliseconds from now. */
    private static void resolveTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                resolveTimes(item, now);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                Matcher m = entry.getValue().isJsonPrimitive() ? RELATIVE_TIME.matcher(entry.getValue().getAsString()) : null;
                if (m != null && m.matches()) {
                    entry.setValue(new JsonPrimitive(now + Long.parseLong(m.group(1)) * 86_400_000L));
                } else {
                    resolveTimes(entry.getValue(), now);
                }
            }
        }
    }

    // ---- HTTP helpers ----

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange ex, String code, String message, JsonElement data) throws IOException {
        JsonObject o = obj("rlt_code", code, "rlt_msg", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        send(ex, 200, "application/json;charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- pictures: the captcha code and the pay QR code ----

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /** The code in a 3x5 dot font, one dot of space around and between the digits. */
    private static boolean[][] digitDots(String code) {
        boolean[][] dots = new boolean[7][code.length() * 4 + 1];
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int d = 0; d < 15; d++) {
                dots[1 + d / 3][1 + i * 4 + d % 3] = glyph.charAt(d) == '1';
            }
        }
        return dots;
    }

    /** A QR-like picture: three finder squares and modules drawn from the pay text. */
    private static boolean[][] qrDots(String text) {
        boolean[][] dots = new boolean[29][29];
        // The picture has the three finder squares of a QR code, but its other modules come from a
        // Random seeded with the text's hashCode instead of from QR encoding, so a scanner cannot
        // read the pay text from it. The same type and lease_id always give the same picture.
        Random bits = new Random(text.hashCode());
        for (int y = 2; y < 27; y++) {
            for (int x = 2; x < 27; x++) {
                int fx = x < 10 ? x - 2 : x - 19, fy = y < 10 ? y - 2 : y - 19;
                boolean finder = (x < 10 || x > 18) && (y < 10 || y > 18) && !(x > 18 && y > 18);
                dots[y][x] = finder ? fx < 7 && fy < 7 && fx >= 0 && fy >= 0
                        && (fx == 0 || fx == 6 || fy == 0 || fy == 6 || fx >= 2 && fx <= 4 && fy >= 2 && fy <= 4)
                        : bits.nextBoolean();
            }
        }
        return dots;
    }

    private static byte[] png(boolean[][] dots, int scale, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(dots[0].length * scale, dots.length * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, dots[y / scale][x / scale] ? rgb : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
