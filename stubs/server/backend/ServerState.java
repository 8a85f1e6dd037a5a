// Stands in for the app's backend (not available): everything the replacement server knows.
// Accounts, tokens, gold, VIP, cards, pictures, orders, links and feedback live in memory; anchors,
// config, products and gifts are read from the data files. Every change of a user's gold is pushed
// to that user over the socket.
package backend;

import com.belrivex.dorvolio.common.user.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ServerState {

    public static final int STATUS_ONLINE = 0;
    public static final int STATUS_BUSY = 1;
    public static final int STATUS_OFFLINE = 2;

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A person on either side: an app user, or an anchor played by the server (role 1). */
    public static class User {
        public long id;
        public String userId;
        public String appId;
        public String nickname;
        public String headImg;
        public int sex;
        public String birthday;
        public String extendInfo;
        public String lang;
        public String mobile;
        public String source;
        public String account;
        public int role;
        public long gold;
        public long vipExpire;
        public int payStatus;
        public int exp;
        public String token;
        public final Set<String> oldTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        public boolean registered;
        public int signDays;
        public long lastSignDay = -1;
        public int matchCards;
        public int linkCards;
        public long cardExpire;
        public boolean wafaRewarded;
        public long lastActivityDay = -1;
        public int activityCount;
        public String imToken;
        public final List<Pic> albums = new ArrayList<>();
        public final List<Pic> secrets = new ArrayList<>();
        // anchor fields
        public int age;
        public int price;
        public String cover;
        public String videoUrl;
        public String description;
        public int status = STATUS_OFFLINE;
        public int starFlag;
        public long income;
        public String countryCode;
        public String city;
        public int grade;

        public boolean isVip(long now) {
            return vipExpire > now;
        }

        public boolean isAnchor() {
            return role == 1;
        }
    }

    /** An album or secret picture (or video) of a user. */
    public static class Pic {
        public long id;
        public String url;
        public String videoAddress;
        public int sort;
        public int type;
        public int price;
    }

    /** A call between an app user and an anchor. */
    public static class Link {
        public String liveId;
        public String cname;
        public String userId;
        public String anchorUserId;
        public boolean incoming;
        public String state = "calling";
        public long startedAt;
        public long charged;
        public long paidUntil;
    }

    public static class Order {
        public String orderId;
        public String userId;
        public String configId;
        public float payPrice;
        public String currency;
        public boolean paid;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> config = new LinkedHashMap<>();
    public final List<JsonObject> products = new ArrayList<>();
    public final List<JsonObject> gifts = new ArrayList<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Map<String, Link> links = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> appraisals = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final Map<String, String> bankcards = new ConcurrentHashMap<>();
    /** Play purchase tokens a test has declared genuine; the server cannot ask Play itself. */
    public final Set<String> validReceipts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public final Set<String> usedReceipts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** OSS grants handed out: access key to the path prefix it may write. */
    public final Map<String, String> ossGrants = new ConcurrentHashMap<>();
    public final Map<String, String> ossSecurityTokens = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> fileTypes = new ConcurrentHashMap<>();

    private final AtomicLong ids = new AtomicLong(100000);
    private final AtomicLong picIds = new AtomicLong(1);
    private final AtomicLong seq = new AtomicLong(1);
    private PushServer push;
    String baseUrl = "http://127.0.0.1:8080/";

    public ServerState(File dataDir) throws IOException {
        JsonObject cfg = read(new File(dataDir, "config.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : cfg.entrySet()) {
            config.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : read(new File(dataDir, "products.json")).getAsJsonArray()) {
            products.add(e.getAsJsonObject());
        }
        for (JsonElement e : read(new File(dataDir, "gifts.json")).getAsJsonArray()) {
            gifts.add(e.getAsJsonObject());
        }
        for (JsonElement e : read(new File(dataDir, "anchors.json")).getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            User u = new User();
            u.role = 1;
            u.id = a.get("id").getAsLong();
            u.userId = a.get("userId").getAsString();
            u.nickname = a.get("nickname").getAsString();
            u.age = a.get("age").getAsInt();
            u.sex = a.get("sex").getAsInt();
            u.headImg = a.get("headImg").getAsString();
            u.cover = a.get("cover").getAsString();
            u.videoUrl = a.get("videoUrl").getAsString();
            u.description = a.get("description").getAsString();
            u.price = a.get("price").getAsInt();
            u.status = a.get("status").getAsInt();
            u.starFlag = a.get("starFlag").getAsInt();
            u.countryCode = a.get("countryCode").getAsString();
            u.city = a.get("city").getAsString();
            u.lang = a.has("lang") ? a.get("lang").getAsString() : null;
            u.grade = a.get("grade").getAsInt();
            u.appId = AppConfig.getAppId();
            u.registered = true;
            int sort = 0;
            for (JsonElement p : a.getAsJsonArray("albums")) {
                u.albums.add(pic(p.getAsString(), null, sort++, 0));
            }
            for (JsonElement p : a.getAsJsonArray("secrets")) {
                JsonObject o = p.getAsJsonObject();
                u.secrets.add(pic(o.get("url").getAsString(), o.has("videoAddress") ? o.get("videoAddress").getAsString() : null,
                        sort++, o.get("price").getAsInt()));
            }
            users.put(u.userId, u);
        }
    }

    private static JsonElement read(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    Pic pic(String url, String video, int sort, int price) {
        Pic p = new Pic();
        p.id = picIds.getAndIncrement();
        p.url = url;
        p.videoAddress = video;
        p.sort = sort;
        p.type = video == null || video.isEmpty() ? 0 : 1;
        p.price = price;
        return p;
    }

    void setPush(PushServer push) {
        this.push = push;
    }

    PushServer push() {
        return push;
    }

    /** A path of a stored or shipped file turned into a URL on this server. */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return baseUrl + "oss/" + path;
    }

    long now() {
        return System.currentTimeMillis();
    }

    static long today(long now) {
        return now / 86400000L;
    }

    String newId(String prefix) {
        return prefix + seq.getAndIncrement() + Long.toHexString(RANDOM.nextInt() & 0xffffL);
    }

    static String secret() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return s.toString();
    }

    public String config(String key, String fallback) {
        String v = config.get(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    int configInt(String key, int fallback) {
        try {
            return Integer.parseInt(config(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public User user(String userId) {
        return userId == null ? null : users.get(userId);
    }

    public User userById(long id) {
        for (User u : users.values()) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public List<User> anchors() {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.isAnchor()) {
                list.add(u);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.id, b.id));
        return list;
    }

    /** The account behind a login: one per (account type, device or sign-in id), made on first use. */
    synchronized User login(int accountType, String account) {
        String key = accountType + ":" + account;
        User found = null;
        for (User u : users.values()) {
            if (key.equals(u.account)) {
                found = u;
            }
        }
        if (found == null) {
            found = new User();
            found.id = ids.incrementAndGet();
            found.userId = "u" + found.id;
            found.account = key;
            found.nickname = "User" + found.id;
            found.headImg = "defaults/head.png";
            found.source = String.valueOf(accountType);
            found.lang = "en";
            users.put(found.userId, found);
        } else {
            found.registered = true;
        }
        if (found.token != null) {
            found.oldTokens.add(found.token);
            tokens.remove(found.token);
        }
        found.token = secret();
        tokens.put(found.token, found);
        return found;
    }

    /** Adds (or with a negative amount takes) gold and tells the user the new balance. */
    synchronized long addGold(User u, long amount) {
        u.gold += amount;
        if (push != null) {
            push.push(u.userId, PushServer.PUSH_BALANCE_CHANGED, json("userGod", u.gold));
        }
        return u.gold;
    }

    synchronized boolean takeGold(User u, long amount) {
        if (u.gold < amount) {
            return false;
        }
        addGold(u, -amount);
        return true;
    }

    void setStatus(User anchor, int status) {
        anchor.status = status;
        if (push != null) {
            JsonObject s = json("appId", anchor.appId, "userId", anchor.userId, "status", String.valueOf(status),
                    "id", String.valueOf(anchor.id));
            push.pushAll(PushServer.PUSH_ANCHOR_STATUS, s);
        }
    }

    Link activeLink(String userId) {
        for (Link l : links.values()) {
            if (("calling".equals(l.state) || "live".equals(l.state))
                    && (userId.equals(l.userId) || userId.equals(l.anchorUserId))) {
                return l;
            }
        }
        return null;
    }

    Link linkByChannel(String cname) {
        for (Link l : links.values()) {
            if (l.cname.equals(cname)) {
                return l;
            }
        }
        return null;
    }

    JsonObject product(String configId) {
        for (JsonObject p : products) {
            if (p.get("configId").getAsString().equals(configId)) {
                return p;
            }
        }
        return null;
    }

    /** Pairs of names and values as a JSON object; null values are left out. */
    static JsonObject json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return GSON.toJsonTree(m).getAsJsonObject();
    }

    static JsonArray array(List<?> items) {
        return GSON.toJsonTree(items).getAsJsonArray();
    }
}
