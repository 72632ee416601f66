/*
 * Runs one HttpServer on the loopback address with a cached thread pool. Each request is handled
 * while holding the lock on state. A body that is not a JSON object counts as empty. POSTs to the
 * v6 push-view and mailstat click paths are only recorded, v5 paths lose their version and go to
 * dispatch, and anything else gets 404; any other RuntimeException gives 500. Route rejects
 * blocked IPs, answers GET session without a session and otherwise needs a known session whose
 * device is not blocked, then picks a handler by "METHOD path" and hands announce and product work
 * to Announces and Payments. A POST to the v5 root is a container: its entries are routed one by
 * one with inContainer true, so a nested container is an unknown request, and they inherit the
 * outer sid and lang_id. Dispatch turns an ApiError into its error envelope, which is still sent
 * with status 200, so inside a container a failing entry becomes that entry's answer and the rest
 * still run.
 */
package bbs.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's back end on this machine: a small working replacement of the API server
 * (v5 paths under /v5.2.75.5/), the statistics host (/mailstat/click) and the v6 host
 * (/v6/pushes/views/), all answered by one HTTP server on 127.0.0.1. It keeps what the app sends in
 * memory ({@link State}, seeded from the data files on the class path under /stubs/) and computes
 * every answer from that state.
 * <p>
 * Run: {@code java -cp <classes>:<gson.jar>:<dir holding stubs/> bbs.stub.ApiServer 8089}, then
 * start the app with {@code -Dbbs.api.url=http://127.0.0.1:8089}. Tests: {@code ApiServer.start(0)},
 * {@code getPort()}, {@code state}, {@code stop()}.
 */
public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern V5 = Pattern.compile("^/v5(\\.[0-9]+)*(/.*)?$");
    private static final Pattern COMPLAINT = Pattern.compile("^announce/([^/]+)/complaint(/causes)?$");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Everything the server holds; tests may read and change it. */
    public final State state = new State();
    /** Print one line per request to stdout (main turns it on). */
    public volatile boolean verbose;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Announces mAnnounces = new Announces(this);
    private final Payments mPayments = new Payments(this);

    private ApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(port);
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = start(port);
        server.verbose = true;
        System.out.println("API server stand-in on http://127.0.0.1:" + server.getPort());
    }

    // ------------------------------------------------------------------
    // Requests and errors
    // ------------------------------------------------------------------

    /** One request: a v5 path without the version, its query, its JSON body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonObject body;
        final String cookies;
        final String ip;

        Req(String method, String path, Map<String, String> query, JsonObject body, String cookies, String ip) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.cookies = cookies == null ? "" : cookies;
            this.ip = ip;
        }

        /** A query value; "" and "null" count as absent. */
        String q(String key) {
            return present(query.get(key));
        }

        /** A top-level body value as a string; JSON null, "" and "null" count as absent. */
        String b(String key) {
            JsonElement e = body.get(key);
            return e == null ? null : present(Forms.str(e));
        }

        String param(String key) {
            String v = q(key);
            return v != null ? v : b(key);
        }

        String sid() {
            return param("sid");
        }

        String lang() {
            return param("lang_id");
        }

        boolean hasCookie(String name) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].trim().isEmpty()) return true;
            }
            return false;
        }

        private static String present(String v) {
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }
    }

    /** An error answer: the contract's envelope with plain English tips. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String type;
        final int code;
        final String title;

        ApiError(String type, int code, String title, String message) {
            super(message);
            this.type = type;
            this.code = code;
            this.title = title;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", code);
            JsonObject ex = new JsonObject();
            ex.addProperty("type", type);
            ex.addProperty("code", code);
            o.add("exception", ex);
            o.add("tips", tips(title, getMessage()));
            return o;
        }
    }

    static ApiError unknown(String title, String message) {
        return new ApiError("UnknownError", 2, title, message);
    }

    static ApiError notExist() {
        return new ApiError("NotExist", 66, "Announce not found", "This announce does not exist any more.");
    }

    static ApiError permissionDenied() {
        return new ApiError("PermissionDenied", 67, "Access denied", "The password of this announce is wrong.");
    }

    static JsonObject tips(String title, String message) {
        JsonObject t = new JsonObject();
        t.addProperty("title", title);
        t.addProperty("message", message);
        return t;
    }

    static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    static String secret(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The session of a request, or SessionRequired; then DeviceBlocked for a blocked device. */
    State.Session session(Req r) {
        String sid = r.sid();
        State.Session s = sid == null ? null : state.sessions.get(sid);
        if (s == null) {
            throw new ApiError("SessionRequired", 1, "Session required", "Your session has ended. Please try again.");
        }
        if (s.deviceId != null && state.blockedDevices.contains(s.deviceId)) {
            throw new ApiError("DeviceBlocked", 11, "Device blocked", "This device has been blocked for breaking the rules.");
        }
        return s;
    }

    // ------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer;
        String rawPath = ex.getRequestURI().getRawPath();
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = new JsonObject();
            if (!text.trim().isEmpty()) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) body = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: treated as an empty body
                }
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            String method = ex.getRequestMethod().toUpperCase();
            Matcher v5 = V5.matcher(rawPath);
            synchronized (state) {
                if (rawPath.matches("^/v6/pushes/views/?$") && method.equals("POST")) {
                    JsonObject view = new JsonObject();
                    view.add("pushId", body.get("pushId"));
                    view.add("pushTypeAlias", body.get("pushTypeAlias"));
                    state.pushViews.add(view);
                    answer = new JsonObject();
                } else if (rawPath.matches("^/mailstat/click/?$") && method.equals("POST")) {
                    state.mailstatClicks.add(Forms.str(body.get("token")));
                    answer = new JsonObject();
                } else if (v5.matches()) {
                    String path = normalise(v5.group(2) == null ? "" : v5.group(2));
                    answer = dispatch(new Req(method, path, query, body, ex.getRequestHeaders().getFirst("Cookie"), ip), false);
                } else {
                    status = 404;
                    answer = unknown("Not found", "Unknown address " + rawPath).toJson();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = unknown("Server error", "Something went wrong. Please try again.").toJson();
        }
        if (verbose) {
            System.out.println("[api] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> "
                    + (answer.has("errorCode") ? answer.getAsJsonObject("exception").get("type").getAsString() : "ok"));
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** "/announce//search/" -> "announce/search"; the container root -> "". */
    private static String normalise(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------
    // v5 dispatch
    // ------------------------------------------------------------------

    JsonObject dispatch(Req r, boolean inContainer) {
        try {
            return route(r, inContainer);
        } catch (ApiError e) {
            return e.toJson();
        }
    }

    private JsonObject route(Req r, boolean inContainer) {
        if (state.blockedIps.contains(r.ip)) {
            throw new ApiError("IpBlocked", 10, "Access blocked", "Access from your network has been blocked.");
        }
        String key = r.method + " " + r.path;
        if (key.equals("GET session")) return session(r.q("token"), r.q("deviceId"), r.q("sid"));

        State.Session s = session(r);
        Matcher complaint = COMPLAINT.matcher(r.path);
        if (complaint.matches()) {
            if (complaint.group(2) != null && r.method.equals("GET")) return mAnnounces.complaintCauses(complaint.group(1));
            if (complaint.group(2) == null && r.method.equals("POST")) return mAnnounces.complaint(r, s, complaint.group(1));
        }
        switch (key) {
            case "POST ":
                if (inContainer) break;
                return container(r);
            case "POST installation/setup": {
                State.Installation i = state.installation("inst-" + state.nextSerial.getAndIncrement() + "-" + secret(4));
                JsonObject inst = new JsonObject();
                inst.addProperty("id", i.id);
                JsonObject o = new JsonObject();
                o.add("installation", inst);
                return o;
            }
            case "POST anon_users": {
                State.AnonUser u = new State.AnonUser();
                u.userId = state.nextUserId.getAndIncrement();
                u.secret = secret(12);
                state.anonUsers.put(u.userId, u);
                JsonObject token = new JsonObject();
                token.addProperty("userId", u.userId);
                token.addProperty("secret", u.secret);
                JsonObject o = new JsonObject();
                o.add("token", token);
                return o;
            }
            case "POST anon_users/token-auth": {
                JsonElement t = r.body.get("token");
                if (t != null && t.isJsonObject()) {
                    JsonObject token = t.getAsJsonObject();
                    State.AnonUser u = null;
                    try {
                        u = state.anonUsers.get(Integer.parseInt(Forms.str(token.get("userId"))));
                    } catch (NumberFormatException ignored) {
                        // no such user
                    }
                    if (u != null && u.secret.equals(Forms.str(token.get("secret")))) return new JsonObject();
                }
                throw unknown("Sign-in failed", "This user is not known. Please start again.");
            }
            case "GET announce/search": return mAnnounces.searchForm();
            case "POST announce/search": return mAnnounces.feed(r);
            case "GET announce/add/onestep": {
                JsonObject o = new JsonObject();
                o.add("formBuilder", mAnnounces.addForm());
                return o;
            }
            case "POST announce/add/onestep": return mAnnounces.add(r, s);
            case "POST announce/editForm": return mAnnounces.editForm(r);
            case "POST announce/edit": return mAnnounces.edit(r);
            case "POST announce/delete": return mAnnounces.delete(r);
            case "GET announce": return mAnnounces.get(r);
            case "POST announce/confirm": return mAnnounces.confirm(r);
            case "GET announce/answer": return mAnnounces.replyForm(r);
            case "POST announce/answer": return mAnnounces.reply(r, s);
            case "GET geo_list": return geoList(r.q("location"), r.q("level"));
            case "POST push/debug/is_on": {
                JsonObject o = new JsonObject();
                String token = r.param("token");
                o.addProperty("debugMode", token != null && state.pushDebug.getOrDefault(token, false));
                return o;
            }
            case "POST push/debug":
            case "DELETE push/debug": {
                String token = r.param("token");
                if (token == null) throw unknown("Push debug", "No push token was given.");
                boolean on = r.method.equals("POST");
                state.pushDebug.put(token, on);
                return message(on ? "Push debug mode is on." : "Push debug mode is off.");
            }
            case "GET product/announce_vip_showcase": return mPayments.showcase("vip");
            case "GET product/announce_reply_showcase": return mPayments.showcase("reply");
            case "POST product/developer_payload": return mPayments.developerPayload(r);
            case "POST product/purchase/mobile": return mPayments.purchase(r, false);
            case "POST iap/googleplay/restore": return mPayments.purchase(r, true);
            case "GET announce/reply/left_time": return mPayments.leftTime(r);
            default:
                break;
        }
        throw unknown("Unknown request", "The server does not know " + r.method + " /" + r.path + "/.");
    }

    private JsonObject session(String token, String deviceId, String oldSid) {
        State.Session s = oldSid == null ? null : state.sessions.get(oldSid);
        if (s == null) {
            s = new State.Session();
            s.sid = secret(16);
            state.sessions.put(s.sid, s);
        }
        if (token != null) s.gcmToken = token;
        if (deviceId != null) s.deviceId = deviceId;
        JsonObject o = new JsonObject();
        o.addProperty("sid", s.sid);
        o.addProperty("isAuth", false);
        return o;
    }

    /** Each entry of sysRequestsContainer is answered as its path alone would be, in order. */
    private JsonObject container(Req outer) {
        JsonArray answers = new JsonArray();
        JsonElement list = outer.body.get("sysRequestsContainer");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject entry = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                String method = Forms.str(entry.get("method")).toUpperCase();
                if (method.isEmpty()) method = "GET";
                JsonElement p = entry.get("params");
                JsonObject params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
                Map<String, String> query = new LinkedHashMap<>();
                JsonObject body = new JsonObject();
                if (method.equals("POST")) {
                    body = params;
                } else {
                    for (Map.Entry<String, JsonElement> kv : params.entrySet()) query.put(kv.getKey(), Forms.str(kv.getValue()));
                }
                Req r = new Req(method, normalise(Forms.str(entry.get("uri"))), query, body, outer.cookies, outer.ip);
                if (r.sid() == null && outer.sid() != null) query.put("sid", outer.sid());
                if (r.lang() == null && outer.lang() != null) query.put("lang_id", outer.lang());
                answers.add(dispatch(r, true));
            }
        }
        JsonObject o = new JsonObject();
        o.add("sysResponsesContainer", answers);
        return o;
    }

    /** Countries at the root, a country's cities below it; level 1 stops at countries. */
    private JsonObject geoList(String location, String level) {
        boolean countriesLast = "1".equals(level);
        JsonObject o = new JsonObject();
        JsonArray variants = new JsonArray();
        if (location == null) {
            o.addProperty("name", state.geoRootName);
        } else {
            o.addProperty("name", state.geoShortNames.getOrDefault(location, ""));
        }
        for (Map.Entry<String, String> g : state.geoParents.entrySet()) {
            boolean child = location == null ? g.getValue() == null : location.equals(g.getValue());
            if (!child || (location != null && countriesLast)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("key", g.getKey());
            v.addProperty("value", state.geoShortNames.get(g.getKey()));
            v.addProperty("isLast", g.getValue() != null || countriesLast);
            v.addProperty("displayName", state.geoNames.get(g.getKey()));
            variants.add(v);
        }
        o.add("variants", variants);
        return o;
    }
}
