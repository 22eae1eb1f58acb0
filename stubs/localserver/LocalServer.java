/*
 * Serves the app's sync, account and update endpoints from memory on the JDK HTTP server. handle
 * routes each request by path prefix and reads the body as a form, or as one JSON object when the
 * content type is JSON. Each answer is built while holding the class lock, which the static
 * synchronized methods also use, so users, sessions, codes and SyncStore change one request at a
 * time. getPort needs a started server, and each start first calls stop, which wipes all of that
 * state.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A working replacement of the app's server, for runs and tests on this machine (plain JDK HTTP
 * server, state in memory). Paths, as Config builds them from the base URL:
 * <ul>
 * <li>api/sync/pull/, receive_pull_success/, push/: see SyncStore;</li>
 * <li>api/user/send_code/, phone_login/, wx_login/, bind_phone/, unbind_phone/, bind_wechat/,
 * unbind_wechat/, query_user_info/, edit_user_nickname/, logout/;</li>
 * <li>api/check/: the update check; api/download/: the APK it serves.</li>
 * </ul>
 * A login starts a session (cookie "sessionid"); each session is one device for sync. Answers are
 * JSON with status_code (200 success, 410 login needed, 206 empty field, 207 wrong value) and desc.
 * The SMS service and WeChat are stand-ins: a code is printed (Sms), and wx_login/ takes the
 * WeChat code itself as the WeChat account.
 * <p>
 * Start: {@code java -cp <classes>:<gson jar> localserver.LocalServer PORT [VERSION_CODE VERSION_NAME [APK]]}
 * (all interfaces, so a device on the network reaches it); tests call start(port) (loopback) and stop().
 */
public class LocalServer {

    static final String PACK_NAME = "com.lanbenia.jizhang";
    private static final String COOKIE = "sessionid";
    private static final Gson GSON = new Gson();

    static class User {
        long id;
        String nickname;
        String headImgUrl = "";
        String phone;
        String wechatCode;
        String wechatNickname;
    }

    static class Session {
        long userId;
        String deviceUuid = UUID.randomUUID().toString();
        int loginType;
    }

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    private static final SecureRandom sRandom = new SecureRandom();
    private static SyncStore sSync = new SyncStore();
    private static final Map<Long, User> sUsers = new HashMap<>();
    private static final Map<String, Session> sSessions = new HashMap<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static long sNextUserId = 10001;

    private static int sVersionCode = 0;
    private static String sVersionName = "1.0";
    private static String sUpdateDesc = "";
    private static boolean sForce;
    private static byte[] sApk;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 2) {
            setUpdate(Integer.parseInt(args[1]), args[2], "新版本", false, args.length > 3 ? new File(args[3]) : null);
        }
        System.out.println("server on port " + start(new InetSocketAddress(port)));
    }

    /**
     * Starts on this loopback port (0: a free one) and returns the port.
     */
    public static int start(int port) throws IOException {
        return start(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private static synchronized int start(InetSocketAddress address) throws IOException {
        stop();
        sServer = HttpServer.create(address, 0);
        sServer.createContext("/", LocalServer::handle);
        sExecutor = Executors.newFixedThreadPool(4);
        sServer.setExecutor(sExecutor);
        sServer.start();
        return getPort();
    }

    public static synchronized int getPort() {
        return sServer.getAddress().getPort();
    }

    /**
     * Stops the server and forgets all users, sessions and sync data.
     */
    public static synchronized void stop() {
        if (sServer == null) return;
        sServer.stop(0);
        sExecutor.shutdownNow();
        sServer = null;
        synchronized (LocalServer.class) {
            sSync = new SyncStore();
            sUsers.clear();
            sSessions.clear();
            sCodes.clear();
        }
    }

    /**
     * The version the update check serves, and its APK (null: a small made-up one).
     */
    public static synchronized void setUpdate(int versionCode, String versionName, String desc, boolean force, File apk)
            throws IOException {
        sVersionCode = versionCode;
        sVersionName = versionName;
        sUpdateDesc = desc;
        sForce = force;
        sApk = apk == null ? madeUpApk(versionName) : Files.readAllBytes(apk.toPath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/download/")) {
                byte[] apk = apk();
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                send(exchange, 200, apk);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean json = contentType != null && contentType.startsWith("application/json");
            Map<String, String> form = json ? new HashMap<String, String>() : parseForm(new String(body, StandardCharsets.UTF_8));
            JsonObject answer;
            synchronized (LocalServer.class) {
                if (path.equals("/api/check/")) {
                    answer = check(form, exchange.getRequestHeaders().getFirst("Host"));
                } else if (path.startsWith("/api/sync/")) {
                    answer = sync(path.substring("/api/sync/".length()), session(exchange),
                            json ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null, form);
                } else if (path.startsWith("/api/user/")) {
                    answer = user(path.substring("/api/user/".length()), exchange, form);
                } else {
                    send(exchange, 404, new byte[0]);
                    return;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    // ---- sync ----

    private static JsonObject sync(String name, Session session, JsonObject body, Map<String, String> form) {
        if (session == null) return status(410, "请先登录");
        String device = session.deviceUuid;
        switch (name) {
            case "pull/":
                return ok(sSync.pull(session.userId, device));
            case "receive_pull_success/":
                return sSync.receivePullSuccess(device, form.get("sync_uuid")) ? ok(new JsonObject()) : status(202, "");
            case "push/":
                if (body == null) return status(206, "");
                return ok(sSync.push(session.userId, device, body));
            default:
                return status(202, "");
        }
    }

    // ---- users ----

    private static JsonObject user(String name, HttpExchange exchange, Map<String, String> form) {
        String phone = form.get("phone_num");
        String code = form.get("code");
        switch (name) {
            case "send_code/":
                if (phone == null || !phone.matches("1\\d{10}")) return status(207, "请输入正确的手机号");
                // Each phone has one pending code in sCodes, and a new send_code replaces it;
                // checkCode accepts it once and then removes it, so a second login with the same
                // code gets 207.
                String sent = String.format("%06d", sRandom.nextInt(1000000));
                sCodes.put(phone, sent);
                Sms.send(phone, sent);
                return status(200, "");
            case "phone_login/": {
                JsonObject wrong = checkCode(phone, code);
                if (wrong != null) return wrong;
                User user = null;
                for (User u : sUsers.values()) {
                    if (phone.equals(u.phone)) user = u;
                }
                if (user == null) {
                    user = newUser("用户" + phone.substring(phone.length() - 4));
                    user.phone = phone;
                }
                return login(exchange, user, 2);
            }
            case "wx_login/": {
                if (empty(code)) return status(206, "");
                // A real WeChat login trades a one-time code for the account's openid, but here
                // the code string itself is the account. Logging in again with the same code
                // returns the same user, and the nickname comes from its last four characters: for
                // example, code abc12345 gives 微信用户2345.
                User user = null;
                for (User u : sUsers.values()) {
                    if (code.equals(u.wechatCode)) user = u;
                }
                if (user == null) {
                    user = newUser(wechatNickname(code));
                    user.wechatCode = code;
                    user.wechatNickname = user.nickname;
                }
                return login(exchange, user, 1);
            }
            default:
                break;
        }

        Session session = session(exchange);
        if (session == null) return status(410, "请先登录");
        User user = sUsers.get(session.userId);
        switch (name) {
            case "query_user_info/":
                return userInfo(user, session);
            case "edit_user_nickname/": {
                String nickname = form.get("nickname");
                if (empty(nickname) || nickname.trim().isEmpty()) return status(206, "请输入昵称");
                user.nickname = nickname.trim();
                return status(200, "");
            }
            case "bind_phone/": {
                JsonObject wrong = checkCode(phone, code);
                if (wrong != null) return wrong;
                for (User u : sUsers.values()) {
                    if (u != user && phone.equals(u.phone)) return status(203, "该手机号已绑定其他账号");
                }
                user.phone = phone;
                return userInfo(user, session);
            }
            case "unbind_phone/":
                if (session.loginType == 2) return status(201, "手机号登录的账号不能解绑手机号");
                user.phone = null;
                return userInfo(user, session);
            case "bind_wechat/":
                if (empty(code)) return status(206, "");
                for (User u : sUsers.values()) {
                    if (u != user && code.equals(u.wechatCode)) return status(203, "该微信已绑定其他账号");
                }
                user.wechatCode = code;
                user.wechatNickname = wechatNickname(code);
                return userInfo(user, session);
            case "unbind_wechat/":
                if (session.loginType == 1) return status(201, "微信登录的账号不能解绑微信");
                user.wechatCode = null;
                user.wechatNickname = null;
                return status(200, "");
            case "logout/":
                sSessions.values().remove(session);
                exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                return status(200, "");
            default:
                return status(202, "");
        }
    }

    private static JsonObject checkCode(String phone, String code) {
        if (empty(phone) || empty(code)) return status(206, "请输入手机号和验证码");
        if (!code.equals(sCodes.get(phone))) return status(207, "验证码错误");
        sCodes.remove(phone);
        return null;
    }

    private static User newUser(String nickname) {
        User user = new User();
        user.id = sNextUserId++;
        user.nickname = nickname;
        sUsers.put(user.id, user);
        return user;
    }

    private static String wechatNickname(String code) {
        return "微信用户" + code.substring(Math.max(0, code.length() - 4));
    }

    /**
     * Starts a new session (a new device) for this user and answers with the user info.
     */
    private static JsonObject login(HttpExchange exchange, User user, int loginType) {
        Session session = new Session();
        session.userId = user.id;
        session.loginType = loginType;
        String id = UUID.randomUUID().toString().replace("-", "");
        sSessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; HttpOnly");
        return userInfo(user, session);
    }

    private static JsonObject userInfo(User user, Session session) {
        JsonObject info = status(200, "");
        info.addProperty("user_id", user.id);
        info.addProperty("device_uuid", session.deviceUuid);
        info.addProperty("nickname", user.nickname);
        info.addProperty("head_img_url", user.headImgUrl);
        info.addProperty("sex", 0);
        if (user.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phone_num", user.phone);
            info.add("phone", phone);
        }
        if (user.wechatNickname != null) {
            JsonObject wechat = new JsonObject();
            wechat.addProperty("wechat_nickname", user.wechatNickname);
            info.add("wechat", wechat);
        }
        info.addProperty("login_type", session.loginType);
        return info;
    }

    private static Session session(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header == null) return null;
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE)) {
                return sSessions.get(pair[1]);
            }
        }
        return null;
    }

    // ---- update ----

    private static JsonObject check(Map<String, String> form, String host) {
        JsonObject answer = new JsonObject();
        int version;
        // A missing or non-numeric version becomes Integer.MAX_VALUE, which is never below
        // sVersionCode, so the answer is update 0. Version 3 against sVersionCode 5 with the right
        // pack_name gets update 1 and the download info.
        try {
            version = Integer.parseInt(form.get("version"));
        } catch (NumberFormatException e) {
            version = Integer.MAX_VALUE;
        }
        if (!PACK_NAME.equals(form.get("pack_name")) || version >= sVersionCode) {
            answer.addProperty("update", 0);
            return answer;
        }
        JsonObject info = new JsonObject();
        info.addProperty("force", sForce ? 1 : 0);
        // The link reuses the request's Host header, so a device downloads from the same address
        // it reached for the check.
        info.addProperty("url", "http://" + host + "/api/download/" + PACK_NAME + "-" + sVersionCode + ".apk");
        info.addProperty("new_version", sVersionName);
        info.addProperty("desc", sUpdateDesc);
        answer.addProperty("update", 1);
        answer.add("info", info);
        return answer;
    }

    private static synchronized byte[] apk() throws IOException {
        if (sApk == null) sApk = madeUpApk(sVersionName);
        return sApk;
    }

    /**
     * A small zip standing in for an APK; it is only downloaded, never installed.
     */
    private static byte[] madeUpApk(String versionName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write((PACK_NAME + " " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- plumbing ----

    private static JsonObject status(int code, String desc) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status_code", code);
        answer.addProperty("desc", desc);
        return answer;
    }

    private static JsonObject ok(JsonObject answer) {
        answer.addProperty("status_code", 200);
        answer.addProperty("desc", "");
        return answer;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
