package bbs.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the API server stand-in (see ApiServer) keeps, in memory, seeded from the data files
 * on the class path under /stubs/. Tests may read and change any public member, e.g.
 * {@code announces.get(id).token}, {@code blockedIps.add("127.0.0.1")},
 * {@code blockedDevices.add(deviceId)} or {@code sessions.clear()} (a server restart).
 */
public class State {

    public static class Announce {
        public int id;
        public String password;
        public String text;
        public int age;
        public String iAm;
        public String lookFor;
        public String target;
        /** A geo key: a city (or a country) of the geo tree. */
        public String location;
        public String lang;
        /** 0 awaiting the e-mail confirm, 1 moderation, 2 published, 3 rejected, 4 deleted, 5 spam. */
        public int status;
        /** Epoch seconds. */
        public long created;
        public long vipUntil;
        public int vipPeriod;
        public boolean replyIsPaid;
        public int paidAnswerPeriod;
        public String token;
        public boolean confirmed;
        public String email;
        public boolean makeVip;
        public String birthday;
        public String ownerSid;
    }

    public static class Session {
        public String sid;
        public String deviceId;
        public String gcmToken;
        /** Epoch seconds of the last announce this session posted, 0 if none. */
        public long lastAnnounceAt;
    }

    public static class Installation {
        public String id;
        /** Epoch seconds until which this installation's replies are paid. */
        public long paidReplyUntil;
    }

    public static class Reply {
        public int id;
        public int announceId;
        public String text;
        public String installationId;
        public String sid;
        public boolean needPay;
        public boolean paid;
    }

    public static class Complaint {
        public int announceId;
        public String causeId;
        public String sid;
    }

    public static class Payload {
        public String id;
        public String productId;
        public String goodId;
        public String installationId;
        public boolean used;
    }

    public static class AnonUser {
        public int userId;
        public String secret;
    }

    // What the app sent
    public final Map<Integer, Announce> announces = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final Map<String, Installation> installations = new ConcurrentHashMap<>();
    public final Map<Integer, AnonUser> anonUsers = new ConcurrentHashMap<>();
    public final Map<Integer, Reply> replies = new ConcurrentHashMap<>();
    public final List<Complaint> complaints = new CopyOnWriteArrayList<>();
    /** GCM token -> push debug flag. */
    public final Map<String, Boolean> pushDebug = new ConcurrentHashMap<>();
    public final Map<String, Payload> payloads = new ConcurrentHashMap<>();
    /** purchaseToken of every accepted purchase. */
    public final Set<String> purchaseTokens = ConcurrentHashMap.newKeySet();
    /** Bodies of /v6/pushes/views/: {pushId, pushTypeAlias}. */
    public final List<JsonObject> pushViews = new CopyOnWriteArrayList<>();
    /** Tokens of /mailstat/click. */
    public final List<String> mailstatClicks = new CopyOnWriteArrayList<>();
    /** Each feed request (POST announce/search/), in order: {"search": the posted values, "offset": n}. */
    public final List<JsonObject> searches = new CopyOnWriteArrayList<>();

    // Rules (config.json)
    public final Set<String> blockedIps = ConcurrentHashMap.newKeySet();
    public final Set<String> blockedDevices = ConcurrentHashMap.newKeySet();
    public final List<String> bannedWords = new CopyOnWriteArrayList<>();
    public volatile int captchaIntervalSeconds;
    public volatile int maxTextLength;

    // Fixed data
    /** forms.json: "search", "add", "edit", "reply" -> formBuilder JSON. */
    public final JsonObject forms;
    public final JsonArray complaintCauses;
    /** showcases.json: "vip"/"reply" -> {"play":{sku:{"seconds":n}},"messages":{..}}. */
    public final JsonObject showcases;
    /** products.json, keyed by sku. */
    public final Map<String, JsonObject> products = new LinkedHashMap<>();
    /** Geo key -> display name ("London, United Kingdom" or "Spain"). */
    public final Map<String, String> geoNames = new LinkedHashMap<>();
    /** Geo key -> parent key (a city's country; a country's is null). */
    public final Map<String, String> geoParents = new LinkedHashMap<>();
    /** Geo key -> own name only. */
    public final Map<String, String> geoShortNames = new LinkedHashMap<>();
    public final String geoRootName;

    public final AtomicInteger nextAnnounceId = new AtomicInteger(1001);
    public final AtomicInteger nextReplyId = new AtomicInteger(5001);
    public final AtomicInteger nextUserId = new AtomicInteger(1);
    public final AtomicInteger nextSerial = new AtomicInteger(1);

    public State() {
        JsonObject config = read("config.json").getAsJsonObject();
        maxTextLength = config.get("maxTextLength").getAsInt();
        captchaIntervalSeconds = config.get("captchaIntervalSeconds").getAsInt();
        for (JsonElement e : config.getAsJsonArray("bannedWords")) bannedWords.add(e.getAsString());
        for (JsonElement e : config.getAsJsonArray("blockedIps")) blockedIps.add(e.getAsString());
        for (JsonElement e : config.getAsJsonArray("blockedDeviceIds")) blockedDevices.add(e.getAsString());
        complaintCauses = config.getAsJsonArray("complaintCauses");

        forms = read("forms.json").getAsJsonObject();
        showcases = read("showcases.json").getAsJsonObject();
        JsonElement productList = readOrNull("products.json");
        if (productList != null) {
            for (JsonElement e : productList.getAsJsonArray()) {
                products.put(e.getAsJsonObject().get("sku").getAsString(), e.getAsJsonObject());
            }
        }

        JsonObject geo = read("geo.json").getAsJsonObject();
        geoRootName = geo.get("name").getAsString();
        for (JsonElement c : geo.getAsJsonArray("countries")) {
            JsonObject country = c.getAsJsonObject();
            String countryKey = country.get("key").getAsString();
            String countryName = country.get("name").getAsString();
            geoNames.put(countryKey, countryName);
            geoShortNames.put(countryKey, countryName);
            geoParents.put(countryKey, null);
            for (JsonElement ci : country.getAsJsonArray("cities")) {
                JsonObject city = ci.getAsJsonObject();
                String key = city.get("key").getAsString();
                geoNames.put(key, city.get("name").getAsString() + ", " + countryName);
                geoShortNames.put(key, city.get("name").getAsString());
                geoParents.put(key, countryKey);
            }
        }

        long now = now();
        for (JsonElement e : read("announces.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Announce a = new Announce();
            a.id = o.get("id").getAsInt();
            a.password = o.get("password").getAsString();
            a.text = o.get("text").getAsString();
            a.age = o.get("age").getAsInt();
            a.iAm = o.get("iAm").getAsString();
            a.lookFor = o.get("lookFor").getAsString();
            a.target = o.get("target").getAsString();
            a.location = o.get("location").getAsString();
            a.lang = o.get("lang").getAsString();
            a.status = o.get("status").getAsInt();
            a.created = now - 60L * o.get("createdMinutesAgo").getAsLong();
            int vipLeft = o.get("vipSecondsLeft").getAsInt();
            a.vipUntil = vipLeft > 0 ? now + vipLeft : 0;
            a.vipPeriod = o.get("vipPeriod").getAsInt();
            a.replyIsPaid = o.get("replyIsPaid").getAsBoolean();
            a.paidAnswerPeriod = o.get("paidAnswerPeriod").getAsInt();
            a.token = o.has("token") ? o.get("token").getAsString() : null;
            a.confirmed = a.status != 0;
            announces.put(a.id, a);
            nextAnnounceId.set(Math.max(nextAnnounceId.get(), a.id + 1));
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public Installation installation(String id) {
        return installations.computeIfAbsent(id, k -> {
            Installation i = new Installation();
            i.id = k;
            return i;
        });
    }

    /** The announces in id order. */
    public List<Announce> announceList() {
        List<Announce> list = new ArrayList<>(announces.values());
        list.sort((x, y) -> Integer.compare(x.id, y.id));
        return list;
    }

    private static JsonElement read(String name) {
        JsonElement e = readOrNull(name);
        if (e == null) throw new IllegalStateException("missing class path resource /stubs/" + name);
        return e;
    }

    private static JsonElement readOrNull(String name) {
        InputStream in = State.class.getResourceAsStream("/stubs/" + name);
        if (in == null) return null;
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /stubs/" + name, e);
        }
    }
}
