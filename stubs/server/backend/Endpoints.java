// Stands in for the app's backend (not available): one small handler per gateway call.
// A handler is a function of (caller, business JSON) to the reply's data; the caller is the account
// named by the business's consumerUserId or userId (its token, when the business carries one, must be
// that account's current token). Routes are keyed by the appId header of the app's API classes, with
// the method header as the fallback.
package backend;

import backend.ReplacementServer.ApiError;
import backend.ServerState.Link;
import backend.ServerState.Order;
import backend.ServerState.Pic;
import backend.ServerState.User;

import com.belrivex.dorvolio.common.user.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quvideo.xiaoying.common.MD5;
import com.quvideo.xiaoying.jni.XYSignJni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Endpoints {

    public static final int NOT_ENOUGH_GOLD = 3002009;
    public static final int MATCH_NO_ANCHOR = 30090019;
    public static final int MATCH_NOT_ENOUGH_GOLD = 30090020;
    public static final int MATCH_BUSY = 30090021;
    public static final int LINK_NOT_FOUND = 30090022;
    public static final int ORDER_NOT_FOUND = 30170001;
    public static final int RECEIPT_NOT_VERIFIED = 30170002;
    public static final int RECEIPT_BAD_SIGN = 30170003;
    public static final int RECEIPT_USED = 30170004;
    public static final int NEED_LOGIN = 30010205;
    public static final int BAD_ARGUMENT = 30010003;
    public static final int WRONG_CODE = 30010301;
    /** The phone screen's code for a wrong login code. */
    public static final int WRONG_LOGIN_CODE = 30010601;

    /** One gateway call: the reply's data from the caller (null when none is named) and the business. */
    public interface Endpoint {
        Object call(User user, JsonObject business);
    }

    private final ServerState state;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    Endpoints(ServerState state) {
        this.state = state;
        home();
        mine();
        account();
        pay();
        live();
        timer.scheduleWithFixedDelay(this::bill, 1, 1, TimeUnit.SECONDS);
    }

    void shutdown() {
        timer.shutdownNow();
    }

    private void on(Endpoint endpoint, String... names) {
        for (String name : names) {
            routes.put(name, endpoint);
        }
    }

    Object call(String appId, String method, JsonObject business) {
        Endpoint e = appId == null ? null : routes.get(appId);
        if (e == null && method != null) {
            e = routes.get(method);
        }
        if (e == null) {
            throw new ApiError(ReplacementServer.CODE_NO_METHOD, "no such method: " + appId + "/" + method);
        }
        return e.call(caller(business), business);
    }

    /** The account a call speaks for; a token in the business must be that account's current one. */
    private User caller(JsonObject b) {
        String id = str(b, "consumerUserId");
        if (id == null) {
            id = str(b, "userId");
        }
        if (id == null) {
            id = str(b, "userUserId");
        }
        User u = state.user(id);
        if (u == null && id != null && id.matches("\\d+")) {
            u = state.userById(Long.parseLong(id));
        }
        String uid = str(b, "userUid");
        if (u == null && uid != null && uid.matches("\\d+")) {
            u = state.userById(Long.parseLong(uid));
        }
        if (u == null && (id != null || uid != null)) {
            // an account this server does not know (or no longer knows): the app logs in again
            throw new ApiError(NEED_LOGIN, "no such account");
        }
        String token = str(b, "token");
        if (u != null && token != null && !token.equals(u.token)) {
            throw new ApiError(u.oldTokens.contains(token) ? ReplacementServer.CODE_TOKEN_EXPIRED
                    : ReplacementServer.CODE_TOKEN_INVALID, "token is not valid");
        }
        return u;
    }

    private static User need(User u) {
        if (u == null) {
            throw new ApiError(BAD_ARGUMENT, "no user named");
        }
        return u;
    }

    private User anchor(String userId, String vsId) {
        User a = state.user(userId);
        if (a == null && vsId != null && vsId.matches("\\d+")) {
            a = state.userById(Long.parseLong(vsId));
        }
        if (a == null || !a.isAnchor()) {
            throw new ApiError(BAD_ARGUMENT, "no such anchor");
        }
        return a;
    }

    static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(JsonObject b, String key, int fallback) {
        String s = str(b, key);
        try {
            return s == null || s.isEmpty() ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject obj(String jsonText) {
        try {
            JsonElement e = new JsonParser().parse(jsonText == null ? "" : jsonText);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static JsonArray arr(String jsonText) {
        try {
            JsonElement e = new JsonParser().parse(jsonText == null ? "" : jsonText);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static <T> List<T> page(List<T> all, JsonObject b) {
        int no = Math.max(1, num(b, "pageNo", num(b, "page", 1)));
        int size = Math.max(1, num(b, "pageSize", 30));
        int from = Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return f.format(ms);
    }

    static int age(String birthday) {
        if (birthday == null) {
            return 0;
        }
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
            Calendar now = Calendar.getInstance();
            int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            return now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) ? years - 1 : years;
        } catch (ParseException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- views of the state

    JsonObject userInfo(User u) {
        return ServerState.json("id", u.id, "userId", u.userId, "appId", u.appId, "nickname", u.nickname,
                "headImg", state.url(u.headImg), "sex", u.sex, "birthday", u.birthday, "extendInfo", u.extendInfo,
                "lang", u.lang, "level", grade(u), "gold", u.gold, "vipStatus", u.isVip(state.now()) ? 1 : 0,
                "payStatus", u.payStatus, "role", u.role, "mobile", u.mobile, "source", u.source,
                "isRegister", u.registered ? 1 : 0, "privateVideoUrl", u.isAnchor() ? state.url(u.videoUrl) : null,
                "age", u.isAnchor() ? u.age : age(u.birthday));
    }

    private JsonObject room(User a) {
        return ServerState.json("userId", a.userId, "appId", a.appId, "uid", String.valueOf(a.id),
                "vsId", String.valueOf(a.id), "status", a.status, "nickName", a.nickname, "nickname", a.nickname,
                "age", a.age, "income", a.income, "price", String.valueOf(a.price), "headImg", state.url(a.headImg),
                "cover", state.url(a.cover), "imgUrl", state.url(a.cover), "videoUrl", state.url(a.videoUrl),
                "starFlag", a.starFlag, "level", a.grade, "gender", a.sex, "description", a.description,
                "regionName", a.city, "role", String.valueOf(a.role));
    }

    private List<JsonObject> rooms(List<User> anchors) {
        List<User> sorted = new ArrayList<>(anchors);
        Collections.sort(sorted, (x, y) -> x.status != y.status ? Integer.compare(x.status, y.status) : Long.compare(x.id, y.id));
        List<JsonObject> out = new ArrayList<>();
        for (User a : sorted) {
            out.add(room(a));
        }
        return out;
    }

    private List<JsonObject> pics(List<Pic> list, boolean unlocked, JsonObject b) {
        List<Pic> sorted;
        synchronized (list) {
            sorted = new ArrayList<>(list);
        }
        Collections.sort(sorted, (x, y) -> Integer.compare(x.sort, y.sort));
        List<JsonObject> out = new ArrayList<>();
        for (Pic p : b == null ? sorted : page(sorted, b)) {
            out.add(ServerState.json("id", String.valueOf(p.id), "url", state.url(p.url),
                    "videoAddress", state.url(p.videoAddress), "sort", p.sort, "type", p.type,
                    "price", String.valueOf(p.price), "unlock", unlocked || p.price == 0 ? 1 : 0));
        }
        return out;
    }

    JsonObject detail(User target, User viewer) {
        boolean unlocked = viewer != null && (viewer == target || viewer.isVip(state.now()));
        List<String> covers = new ArrayList<>();
        for (JsonObject p : pics(target.albums, true, null)) {
            covers.add(p.get("url").getAsString());
        }
        JsonObject d = ServerState.json("userId", target.userId, "appId", target.appId, "vsId", String.valueOf(target.id),
                "nickName", target.nickname, "age", target.isAnchor() ? target.age : age(target.birthday),
                "gender", target.sex, "status", target.isAnchor() ? target.status : (state.push().isOnline(target.userId) ? 0 : 2),
                "description", target.description, "price", target.price, "headImg", state.url(target.headImg),
                "cover", state.url(target.cover), "covers", covers, "role", target.role, "grade", grade(target),
                "city", target.city, "countryCode", target.countryCode, "regionName", target.city,
                "flagUrl", target.countryCode == null ? null : state.url("flags/" + target.countryCode.toLowerCase(Locale.US) + ".png"));
        d.add("secrets", ServerState.array(pics(target.secrets, unlocked, null)));
        return d;
    }

    /** Levels grow with the gold spent: level n needs 100 * n * n experience. */
    static int grade(User u) {
        if (u.isAnchor()) {
            return u.grade;
        }
        int g = 0;
        while (100L * (g + 1) * (g + 1) <= u.exp) {
            g++;
        }
        return g;
    }

    private void spend(User u, long amount) {
        u.exp += amount;
    }

    // ---------------------------------------------------------------- home

    private void home() {
        // getAngleListNew wraps the list once more; the two room-list calls read the envelope itself as the wrapper
        on((u, b) -> ServerState.json("data", page(rooms(speaking(b)), b)), "v.a.getAngleListNew");
        on((u, b) -> page(rooms(state.anchors()), b), "v.v.r.queryPopularRoomInfoList");
        on((u, b) -> {
            List<User> called = new ArrayList<>();
            for (Link l : state.links.values()) {
                User a = state.user(l.anchorUserId);
                if (u != null && u.userId.equals(l.userId) && !called.contains(a)) {
                    called.add(a);
                }
            }
            return rooms(called);
        }, "v.v.r.queryJoinRoomInfoList");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            String lang = str(b, "lang");
            for (JsonElement e : arr(state.config("banners", "[]"))) {
                JsonObject banner = e.getAsJsonObject();
                if (lang == null || !banner.has("lang") || lang.equals(str(banner, "lang"))) {
                    out.add(ServerState.json("type", num(banner, "type", 100), "url", state.baseUrl + str(banner, "url"),
                            "configUrl", state.url(str(banner, "image")), "configTitle", str(banner, "configTitle")));
                }
            }
            return out;
        }, "v.video.vcm.vcmService.Bannerlist");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            for (User a : state.anchors()) {
                if (a.status == ServerState.STATUS_ONLINE && !calledBefore(u, a) && out.size() < 6) {
                    out.add(ServerState.json("angleAppId", a.appId, "angleUserId", a.userId, "nickName", a.nickname,
                            "image", state.url(a.headImg)));
                }
            }
            return out;
        }, "v.a.recommendAngle");
        on((u, b) -> {
            User best = null;
            for (User a : state.anchors()) {
                if (a.status == ServerState.STATUS_ONLINE && (best == null || a.grade > best.grade)) {
                    best = a;
                }
            }
            if (best == null) {
                throw new ApiError(MATCH_NO_ANCHOR, "no anchor online");
            }
            return room(best);
        }, "v.a.bestMatchAngle");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            String key = str(b, "key");
            for (Map.Entry<String, String> e : state.config.entrySet()) {
                if (key == null || key.equals(e.getKey())) {
                    out.add(ServerState.json("key", e.getKey(), "value", e.getValue()));
                }
            }
            return out;
        }, "v.ms.config");
        on((u, b) -> {
            need(u);
            String content = str(b, "content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(BAD_ARGUMENT, "feedback is empty");
            }
            b.addProperty("time", state.now());
            state.feedback.add(b);
            return ServerState.json("id", state.feedback.size());
        }, "v.video.vcm.vcmService.feedbackCreate");
        on((u, b) -> {
            // the home tabs that have something to show for this user
            List<JsonObject> tabs = new ArrayList<>();
            tabs.add(ServerState.json("name", "popular", "count", state.anchors().size()));
            int stars = 0;
            for (User a : state.anchors()) {
                stars += a.starFlag;
            }
            if (stars > 0) {
                tabs.add(ServerState.json("name", "star", "count", stars));
            }
            return tabs;
        }, "v.a.getPageStyle");
        on((u, b) -> ServerState.json("abVersion", u != null && u.id % 2 == 1 ? "B" : "A"), "v.ms.queryAbTestVersion");
        on((u, b) -> {
            need(u);
            User a = anchor(str(b, "anchorUserId"), str(b, "anchorUid"));
            int score = num(b, "score", 0);
            if (score < 1 || score > 5) {
                throw new ApiError(BAD_ARGUMENT, "score must be 1 to 5");
            }
            state.appraisals.add(b);
            int n = 0;
            int sum = 0;
            synchronized (state.appraisals) {
                for (JsonObject x : state.appraisals) {
                    if (a.userId.equals(str(x, "anchorUserId")) || String.valueOf(a.id).equals(str(x, "anchorUid"))) {
                        n++;
                        sum += num(x, "score", 0);
                    }
                }
            }
            return ServerState.json("count", n, "average", (double) sum / n);
        }, "v.a.anchorAppraisal");
        on((u, b) -> {
            need(u);
            boolean white = true;
            for (String id : state.config("black_list", "").split(",")) {
                white &= !id.trim().equals(u.userId);
            }
            return ServerState.json("white", white);
        }, "v.u.userCheck");
        on((u, b) -> ServerState.json("right", need(u).matchCards > 0 || u.gold >= state.configInt("matchPrice", 60)),
                "v.a.queryUserRandomRight");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            for (User a : state.anchors()) {
                if (a.status != ServerState.STATUS_OFFLINE) {
                    out.add(ServerState.json("userId", a.userId, "headImg", state.url(a.headImg), "appId", a.appId,
                            "uid", String.valueOf(a.id)));
                }
            }
            return out;
        }, "v.a.queryStatusList");
        on((u, b) -> {
            List<User> stars = new ArrayList<>();
            for (User a : speaking(b)) {
                if (a.starFlag == 1) {
                    stars.add(a);
                }
            }
            return page(rooms(stars), b);
        }, "v.a.queryStarList");
        on((u, b) -> {
            need(u);
            Map<String, Long> affinity = new LinkedHashMap<>();
            for (Link l : state.links.values()) {
                if (u.userId.equals(l.userId) && l.startedAt > 0) {
                    Long was = affinity.get(l.anchorUserId);
                    affinity.put(l.anchorUserId, (was == null ? 0 : was) + l.charged + 1);
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : affinity.entrySet()) {
                User a = state.user(e.getKey());
                out.add(ServerState.json("userId", a.userId, "uid", String.valueOf(a.id), "appId", a.appId,
                        "nickname", a.nickname, "headImg", state.url(a.headImg), "state", a.status,
                        "affinity", e.getValue(), "grade", a.grade));
            }
            return page(out, b);
        }, "v.a.queryCpList");
        on((u, b) -> {
            need(u);
            expireCards(u);
            return ServerState.json("matchCardNum", u.matchCards, "downloaded", u.wafaRewarded ? 1 : 0,
                    "linkCardNum", u.linkCards, "mixCardNum", u.matchCards + u.linkCards,
                    "cardExpireTime", u.cardExpire, "linkCardExpireTime", u.cardExpire);
        }, "v.acti.queryMatchCardNum");
        on(this::joinActivity, "v.acti.joinActivity");
        on((u, b) -> {
            need(u);
            expireCards(u);
            return ServerState.json("cardNum", u.matchCards, "randomPrice", state.configInt("matchPrice", 60));
        }, "v.r.queryRandomInfo");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            JsonElement list = b.get("users");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    User x = state.user(str(e.getAsJsonObject(), "userId"));
                    if (x != null) {
                        int status = x.isAnchor() ? x.status
                                : state.push().isOnline(x.userId) ? ServerState.STATUS_ONLINE : ServerState.STATUS_OFFLINE;
                        out.add(ServerState.json("userId", x.userId, "appId", x.appId, "status", status));
                    }
                }
            }
            return out;
        }, "v.a.getUserOnlineStatus");
    }

    /** The anchors who speak the language a list asks for (lang, the id of the app's language row); all when none. */
    private List<User> speaking(JsonObject b) {
        String lang = str(b, "lang");
        List<User> out = new ArrayList<>();
        for (User a : state.anchors()) {
            if (lang == null || lang.equalsIgnoreCase(a.lang)) {
                out.add(a);
            }
        }
        return out;
    }

    private boolean calledBefore(User u, User anchor) {
        if (u == null) {
            return false;
        }
        for (Link l : state.links.values()) {
            if (u.userId.equals(l.userId) && anchor.userId.equals(l.anchorUserId)) {
                return true;
            }
        }
        return false;
    }

    private void expireCards(User u) {
        if (u.cardExpire > 0 && u.cardExpire < state.now()) {
            u.matchCards = 0;
            u.linkCards = 0;
            u.cardExpire = 0;
        }
    }

    /** 108: the daily free match card (plus a one-time reward for the partner app); 109: free call cards held. */
    private Object joinActivity(User u, JsonObject b) {
        need(u);
        expireCards(u);
        long now = state.now();
        String type = str(b, "activityType");
        if ("109".equals(type)) {
            return ServerState.json("extra", ServerState.json("count", String.valueOf(u.linkCards)).toString());
        }
        if (!"108".equals(type)) {
            throw new ApiError(BAD_ARGUMENT, "no such activity");
        }
        JsonObject extra = obj(str(b, "extra"));
        long today = ServerState.today(now);
        List<JsonObject> awards = new ArrayList<>();
        synchronized (u) {
            // the partner-app reward comes first: its dialog shows the first award
            if (num(extra, "downloadWafa", 0) == 1 && !u.wafaRewarded) {
                int cards = state.configInt("wafa_cards", 2);
                u.wafaRewarded = true;
                u.matchCards += cards;
                awards.add(ServerState.json("goodsNum", cards));
            }
            if (num(extra, "recType", 0) == 1 && u.lastActivityDay != today) {
                int cards = state.configInt("daily_free_cards", 1);
                u.lastActivityDay = today;
                u.matchCards += cards;
                awards.add(ServerState.json("goodsNum", cards));
            }
            if (!awards.isEmpty()) {
                u.cardExpire = (today + 8) * 86400000L;
            }
        }
        boolean claimed = u.lastActivityDay == today;
        long countDown = claimed ? ((today + 1) * 86400000L - now) / 1000 : 0;
        JsonObject result = ServerState.json("tomorrowRec", claimed ? 1 : 0, "countDown", countDown);
        result.add("receivedAwards", ServerState.array(awards));
        return ServerState.json("extra", result.toString());
    }

    // ---------------------------------------------------------------- accounts, profiles, pictures

    private void mine() {
        on((u, b) -> {
            if (!MD5.md5(AppConfig.getAppId() + AppConfig.getAppSecret()).toUpperCase().equals(str(b, "sign"))) {
                throw new ApiError(ReplacementServer.CODE_BAD_SIGN, "bad login sign");
            }
            // 7: quick login, one account per device; 1 (Facebook) and 4 (Google): one per sign-in token;
            // 5: phone, one per number, the texted code as the access token
            int type = num(b, "accountType", 7);
            String account = type == 7 && str(b, "device") != null && !str(b, "device").isEmpty()
                    ? str(b, "device") : str(b, "accessToken");
            if (type == 5) {
                account = str(b, "zone") + str(b, "phone");
                synchronized (smsCodes) {
                    String code = smsCodes.get(account);
                    if (code == null || !code.equals(str(b, "accessToken"))) {
                        throw new ApiError(WRONG_LOGIN_CODE, "wrong code");
                    }
                    smsCodes.remove(account);
                }
            }
            if (account == null || account.isEmpty()) {
                throw new ApiError(BAD_ARGUMENT, type == 7 ? "no device id" : "no sign-in token");
            }
            User me = state.login(type, account);
            if (type == 5) {
                me.mobile = account;
            }
            me.appId = AppConfig.getAppId();
            JsonObject reply = ServerState.json("token", me.token);
            reply.add("userInfo", userInfo(me));
            return reply;
        }, "v.u.login");
        on((u, b) -> {
            // the target is named by its userId, or by its numeric id (vsId)
            String id = str(b, "userId");
            User target = state.user(id);
            if (target == null && id != null && id.matches("\\d+")) {
                target = state.userById(Long.parseLong(id));
            }
            if (target == null) {
                throw new ApiError(BAD_ARGUMENT, "no such user");
            }
            return detail(target, state.user(str(b, "consumerUserId")));
        }, "v.a.getGoddessDetail");
        on((u, b) -> pics(need(u).albums, true, b), "v.a.getAlbums");
        on((u, b) -> pics(need(u).secrets, true, b), "v.a.getSecretPics");
        on((u, b) -> editPics(need(u), u.albums, b), "v.a.editAlbum");
        on((u, b) -> editPics(need(u), u.secrets, b), "v.a.editSecretPics");
        on((u, b) -> {
            need(u);
            String nickname = str(b, "nickname");
            String birthday = str(b, "birthday");
            if (nickname != null && (nickname.trim().isEmpty() || nickname.length() > 30)) {
                throw new ApiError(BAD_ARGUMENT, "nickname must be 1 to 30 characters");
            }
            if (birthday != null && (!birthday.matches("\\d{4}-\\d{2}-\\d{2}") || age(birthday) < 18)) {
                throw new ApiError(BAD_ARGUMENT, "birthday must be yyyy-MM-dd and at least 18 years ago");
            }
            synchronized (u) {
                u.nickname = nickname != null ? nickname.trim() : u.nickname;
                u.birthday = birthday != null ? birthday : u.birthday;
                u.headImg = str(b, "headImg") != null ? str(b, "headImg") : u.headImg;
                u.sex = b.has("sex") ? num(b, "sex", u.sex) : u.sex;
                u.extendInfo = str(b, "extendInfo") != null ? str(b, "extendInfo") : u.extendInfo;
                u.lang = str(b, "lang") != null ? str(b, "lang") : u.lang;
                u.registered = true;
            }
            return userInfo(u);
        }, "v.u.editUserInfo");
        on((u, b) -> {
            need(u);
            if (str(b, "description") != null) {
                u.description = str(b, "description");
            }
            JsonElement list = b.get("mLists");
            if (list != null && list.isJsonArray()) {
                synchronized (u.albums) {
                    u.albums.clear();
                    int sort = 0;
                    for (JsonElement e : list.getAsJsonArray()) {
                        u.albums.add(state.pic(e.getAsString(), null, sort++, 0));
                    }
                }
            }
            return detail(u, u);
        }, "v.a.updateAnchorInfo");
        on((u, b) -> {
            checkLoginSign(b);
            String phone = str(b, "phone");
            if (phone == null || !phone.matches("\\d{6,15}")) {
                throw new ApiError(BAD_ARGUMENT, "bad phone number");
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            synchronized (smsCodes) {
                smsCodes.put(str(b, "zone") + phone, code);
            }
            return ServerState.json("sent", true);
        }, "v.u.sendMessageCode");
        on((u, b) -> {
            checkLoginSign(b);
            need(u);
            String key = str(b, "zone") + str(b, "phone");
            synchronized (smsCodes) {
                String code = smsCodes.get(key);
                if (code == null || !code.equals(str(b, "code"))) {
                    throw new ApiError(WRONG_CODE, "wrong code");
                }
                smsCodes.remove(key);
            }
            u.mobile = key;
            return ServerState.json("mobile", u.mobile);
        }, "v.u.bindPhone");
        on(this::ossToken, "v.oss.requestOssToken");
        on((u, b) -> {
            b.addProperty("time", state.now());
            state.events.add(b);
            return ServerState.json("count", state.events.size());
        }, "v.ms.appEventInform", "v.r.reportMatch");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            String ids = str(b, "ids");
            for (String id : (ids == null ? "" : ids).split(",")) {
                User x = id.trim().matches("\\d+") ? state.userById(Long.parseLong(id.trim())) : null;
                if (x != null) {
                    int s = x.isAnchor() ? x.status : state.push().isOnline(x.userId) ? 0 : 2;
                    out.add(ServerState.json("id", String.valueOf(x.id), "userId", x.userId, "role", String.valueOf(x.role),
                            "state", String.valueOf(s)));
                }
            }
            return out;
        }, "v.a.batchQueryRoleAndStateInfo");
    }

    private static void checkLoginSign(JsonObject b) {
        if (!MD5.md5(AppConfig.getAppId() + AppConfig.getAppSecret()).toUpperCase().equals(str(b, "sign"))) {
            throw new ApiError(ReplacementServer.CODE_BAD_SIGN, "bad sign");
        }
    }

    /** Deletes the pictures named in deleteId and adds those in newAddress; answers the new ids. */
    private Object editPics(User u, List<Pic> list, JsonObject b) {
        List<String> added = new ArrayList<>();
        synchronized (list) {
            String delete = str(b, "deleteId");
            if (delete != null) {
                for (String id : delete.split(",")) {
                    list.removeIf(p -> String.valueOf(p.id).equals(id.trim()));
                }
            }
            for (JsonElement e : arr(str(b, "newAddress"))) {
                JsonObject item = e.getAsJsonObject();
                String url = str(item, "address");
                if ((url == null || url.isEmpty()) && delete != null) {
                    // a delete names the emptied slot by its sort alone
                    continue;
                }
                if (url == null || url.isEmpty()) {
                    throw new ApiError(BAD_ARGUMENT, "a picture has no address");
                }
                Pic p = state.pic(url, str(item, "videoAddress"), num(item, "sort", list.size()), num(item, "price", 0));
                if (item.has("type")) {
                    p.type = num(item, "type", 0);
                }
                list.add(p);
                added.add(String.valueOf(p.id));
            }
        }
        Map<String, String> reply = new HashMap<>();
        reply.put("addIdAll", String.join(",", added));
        return reply;
    }

    /** A grant to write one folder of the object store, if the request is signed with its app key. */
    private Object ossToken(User u, JsonObject b) {
        String appKey = str(b, "appKey");
        String timestamp = str(b, "timestamp");
        String sign = new XYSignJni().getReqSign(appKey, "POST", null, "/api/rest/oss/base/upload", timestamp);
        if (appKey == null || timestamp == null || !sign.equals(str(b, "sign"))) {
            throw new ApiError(ReplacementServer.CODE_BAD_SIGN, "bad upload sign");
        }
        String product = str(b, "productId") == null ? "files" : str(b, "productId");
        String accessKey = ServerState.secret();
        String securityToken = ServerState.secret();
        String folder = product + "/" + ServerState.secret() + "/";
        state.ossGrants.put(accessKey, folder);
        state.ossSecurityTokens.put(accessKey, securityToken);
        return ServerState.json("ossType", "local", "expirySeconds", 3600, "accessKey", accessKey,
                "accessSecret", ServerState.secret(), "securityToken", securityToken, "uploadHost", state.baseUrl + "oss",
                "filePath", folder, "region", "local", "bucket", product, "accessUrl", state.baseUrl + "oss",
                "domain", state.baseUrl);
    }

    // ---------------------------------------------------------------- gold, VIP, levels, sign-in, IM

    JsonObject accountDetail(User u) {
        long now = state.now();
        return ServerState.json("userId", u.userId, "appId", u.appId, "gold", u.gold,
                "vipStatus", u.isVip(now) ? 1 : 0, "payStatus", u.payStatus, "vipLevel", u.isVip(now) ? 1 : 0,
                "vipExpire", u.vipExpire > 0 ? date(u.vipExpire) : null, "richLevel", grade(u));
    }

    private void account() {
        on((u, b) -> accountDetail(need(u)), "v.u.queryAccount");
        on((u, b) -> {
            User target = state.user(str(b, "targetUserId"));
            User x = target != null ? target : need(u);
            int g = grade(x);
            return ServerState.json("grade", g, "nextGrade", String.valueOf(g + 1), "curExp", x.exp,
                    "upgradeExp", 100L * (g + 1) * (g + 1));
        }, "v.u.queryLevel");
        on((u, b) -> {
            String vsId = str(b, "vsId");
            User x = vsId != null && vsId.matches("\\d+") ? state.userById(Long.parseLong(vsId)) : null;
            if (x == null) {
                throw new ApiError(BAD_ARGUMENT, "no such user");
            }
            return userInfo(x);
        }, "v.u.getUserInfo");
        on((u, b) -> {
            need(u);
            if (u.imToken == null) {
                u.imToken = ServerState.secret();
            }
            return ServerState.json("imToken", u.imToken);
        }, "v.u.getImToken");
        on((u, b) -> signIn(need(u), false), "v.acti.queryDailySignIn");
        on((u, b) -> signIn(need(u), true), "v.acti.dailySignIn");
    }

    /** Seven days of rising gold awards; a missed day starts the row again. */
    private Object signIn(User u, boolean sign) {
        String[] values = state.config("sign_in_awards", "10,20,30,40,50,60,100").split(",");
        long today = ServerState.today(state.now());
        synchronized (u) {
            if (u.lastSignDay < today - 1) {
                u.signDays = 0;
            }
            if (sign) {
                if (u.lastSignDay == today) {
                    throw new ApiError(BAD_ARGUMENT, "already signed in today");
                }
                u.signDays = u.signDays % values.length + 1;
                u.lastSignDay = today;
                state.addGold(u, Long.parseLong(values[u.signDays - 1].trim()));
            }
        }
        List<JsonObject> awards = new ArrayList<>();
        for (String v : values) {
            awards.add(ServerState.json("goodsValue", Integer.parseInt(v.trim())));
        }
        JsonObject reply = ServerState.json("days", u.signDays, "flag", u.lastSignDay == today, "gold", u.gold);
        reply.add("awards", ServerState.array(awards));
        return reply;
    }

    // ---------------------------------------------------------------- pay

    private void pay() {
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : state.products) {
                if ((!b.has("type") || num(b, "type", 0) == num(p, "type", 0))
                        && (!b.has("itemType") || num(b, "itemType", 0) == num(p, "itemType", 0))
                        && (!b.has("channel") || num(b, "channel", 0) == num(p, "channel", 0))) {
                    out.add(p);
                }
            }
            return out;
        }, "v.ms.moneyConfig");
        on((u, b) -> ServerState.json("paySwitch", state.configInt("paySwitch", 1)), "v.ms.auditSwitch");
        on((u, b) -> {
            need(u);
            JsonObject product = state.product(str(b, "goodsUniqueCode"));
            if (product == null) {
                throw new ApiError(ORDER_NOT_FOUND, "no such product");
            }
            Order o = new Order();
            o.orderId = state.newId("o");
            o.userId = u.userId;
            o.configId = str(product, "configId");
            o.payPrice = (float) num(b, "payPrice", 0);
            o.currency = str(b, "currency");
            state.orders.put(o.orderId, o);
            JsonObject extra = ServerState.json("subUpGrade", 0, "thirdAmount", o.payPrice, "notice", false);
            if ("upi".equals(str(b, "payChannel"))) {
                // a UPI order: the app opens this pay link in a UPI app (notice: on its payment screen)
                // and reports the app's answer with v.p.upiCallback
                extra.addProperty("upi", "upi://pay?pa=" + state.config("upi_payee", "metu@upi") + "&tr=" + o.orderId
                        + "&am=" + o.payPrice + "&cu=" + (o.currency == null ? "INR" : o.currency));
                extra.addProperty("notice", true);
            } else if (!"googleplay".equals(str(b, "payChannel"))) {
                // another outside channel: with Paytm on the phone (pmId) its app takes the order's
                // token, otherwise the app opens the order's pay page; either answer is checked with
                // v.o.checkThirdOrderStatus
                if ("paytm.invoke".equals(str(b, "pmId"))) {
                    extra.addProperty("txnToken", ServerState.secret());
                    extra.addProperty("thirdOrderId", o.orderId);
                    extra.addProperty("mid", state.config("paytm_mid", "metu"));
                } else {
                    extra.addProperty("thirdPayUrl", state.baseUrl + "pay?orderId=" + o.orderId);
                }
            }
            return ServerState.json("orderId", o.orderId, "extra", extra.toString(), "subUpGrade", 0);
        }, "v.o.recharge");
        on((u, b) -> purchase(b, str(b, "receipt"), str(b, "payProductId")), "v.video.pay.payRemoteService.payCheckGoogle");
        on((u, b) -> purchase(b, str(b, "payToken"), str(b, "subscriptionId")),
                "v.video.pay.payRemoteService.payCheckGoogleSubscribe");
        on((u, b) -> {
            JsonArray ways = arr(state.config("pay_channels", "[]"));
            for (JsonElement w : ways) {
                w.getAsJsonObject().addProperty("icon", state.url(str(w.getAsJsonObject(), "icon")));
            }
            return ways;
        }, "v.o.queryPayWay", "v.o.queryAppPayChannel");
        on((u, b) -> {
            need(u);
            state.bankcards.put(u.userId, b.toString());
            return ServerState.json("id", u.id);
        }, "v.u.insertUpdateBankcard");
        on((u, b) -> {
            JsonObject card = obj(state.bankcards.get(need(u).userId));
            return ServerState.json("id", u.id, "email", str(card, "email"), "cname", str(card, "cname"),
                    "citizenIdNo", str(card, "citizenIdNo"));
        }, "v.u.selectBankcard");
        on((u, b) -> {
            Order o = state.orders.get(String.valueOf(str(b, "bizOrderId")));
            if (o == null) {
                throw new ApiError(ORDER_NOT_FOUND, "no such order");
            }
            b.addProperty("time", state.now());
            state.events.add(b);
            if (!o.paid) {
                throw new ApiError(RECEIPT_NOT_VERIFIED, "payment not confirmed");
            }
            return ServerState.json("orderId", o.orderId, "paid", true);
        }, "v.o.checkThirdOrderStatus");
        on((u, b) -> {
            Order o = state.orders.get(String.valueOf(str(b, "orderId")));
            if (o == null) {
                throw new ApiError(ORDER_NOT_FOUND, "no such order");
            }
            b.addProperty("time", state.now());
            state.events.add(b);
            return ServerState.json("orderId", o.orderId, "paid", o.paid);
        }, "v.p.upiCallback");
        on((u, b) -> ServerState.json("channelType", state.configInt("pay_channel_type", 0)), "v.o.queryPayConfigExt");
    }

    /**
     * A Play purchase check: the sign, the order named in the payload and the product must agree, and
     * the receipt must have been declared genuine (markReceiptValid); a receipt counts once.
     */
    private Object purchase(JsonObject b, String receipt, String productId) {
        String extra = str(b, "extra");
        String sign = MD5.md5(AppConfig.getAppId() + receipt + productId + extra + "google-pay");
        if (receipt == null || !sign.equals(str(b, "sign"))) {
            throw new ApiError(RECEIPT_BAD_SIGN, "bad purchase sign");
        }
        JsonObject payload = obj(extra);
        Order o = state.orders.get(String.valueOf(str(payload, "orderId")));
        if (o == null || !o.userId.equals(str(payload, "userId")) || !o.configId.equals(productId)) {
            throw new ApiError(ORDER_NOT_FOUND, "no matching order");
        }
        if (state.usedReceipts.contains(receipt)) {
            throw new ApiError(RECEIPT_USED, "purchase already credited");
        }
        if (!state.validReceipts.contains(receipt)) {
            throw new ApiError(RECEIPT_NOT_VERIFIED, "purchase could not be verified");
        }
        state.usedReceipts.add(receipt);
        User u = state.user(o.userId);
        JsonObject product = state.product(o.configId);
        int count = num(product, "itemCount", 0);
        synchronized (u) {
            o.paid = true;
            if (num(product, "itemType", 1) == 3) {
                u.vipExpire = Math.max(u.vipExpire, state.now()) + count * 86400000L;
                u.linkCards += state.configInt("vip_link_cards", 1);
                // the bonuses the product's desc names (VipBonusItem), as the VIP cards show them
                JsonObject bonus = obj(str(product, "desc"));
                u.matchCards += num(bonus, "matchCardNum", 0);
                state.addGold(u, num(bonus, "diamondNum", 0));
            } else {
                u.payStatus = 1;
                state.addGold(u, count);
            }
        }
        return accountDetail(u);
    }

    // ---------------------------------------------------------------- calls, matching, gifts

    private void live() {
        on((u, b) -> {
            User a = anchor(str(b, "userId"), str(b, "vsId"));
            return ServerState.json("price", a.price);
        }, "v.l.getLinkPrice");
        on((u, b) -> {
            need(u);
            User a = anchor(null, str(b, "vsId"));
            boolean ok = a.status == ServerState.STATUS_ONLINE && (u.gold >= a.price || u.linkCards > 0);
            List<JsonObject> others = new ArrayList<>();
            for (User x : state.anchors()) {
                if (x != a && x.status == ServerState.STATUS_ONLINE) {
                    others.add(ServerState.json("vsid", String.valueOf(x.id), "appId", x.appId, "headImg", state.url(x.headImg),
                            "nickName", x.nickname, "age", x.age, "price", x.price));
                }
            }
            JsonObject reply = ServerState.json("checkResult", ok);
            reply.add("angleList", ServerState.array(others));
            return reply;
        }, "v.l.checkBeforeLianMai");
        on((u, b) -> requestLink(need(u), anchor(str(b, "linkUserId"), str(b, "vsId"))), "v.l.requestLink");
        on((u, b) -> acceptLink(need(u)), "v.l.acceptLink");
        on((u, b) -> {
            Link l = state.activeLink(need(u).userId);
            if (l == null || !l.anchorUserId.equals(str(b, "linkUserId"))) {
                throw new ApiError(LINK_NOT_FOUND, "no call with this user");
            }
            return endLink(u, "refused");
        }, "v.l.refuseLink");
        on((u, b) -> endLink(need(u), "cancelled"), "v.l.cancelLink");
        on((u, b) -> {
            need(u);
            User caller = null;
            String robot = str(b, "linkUserId");
            if (robot != null) {
                caller = anchor(robot, null);
            }
            return ServerState.json("liveId", callUser(caller, u).liveId);
        }, "v.l.notifyRobotUser");
        on((u, b) -> {
            Link l = state.linkByChannel(String.valueOf(str(b, "cname") != null ? str(b, "cname") : str(b, "channel")));
            if (l == null) {
                throw new ApiError(LINK_NOT_FOUND, "no such call");
            }
            if (num(b, "eventType", 1) == 2) {
                finish(l, "ended", false);
            }
            return ServerState.json("state", l.state);
        }, "v.l.appCallBack");
        on((u, b) -> {
            need(u);
            Link l = state.linkByChannel(String.valueOf(str(b, "cname")));
            if (l == null || !u.userId.equals(l.userId) || !"live".equals(l.state)) {
                throw new ApiError(LINK_NOT_FOUND, "no such call");
            }
            return ServerState.json("cname", l.cname, "liveId", l.liveId);
        }, "v.l.fastLink");
        on((u, b) -> {
            b.addProperty("time", state.now());
            state.events.add(b);
            return ServerState.json("gold", need(u).gold);
        }, "v.l.rechargeRemind");
        on((u, b) -> match(need(u)), "v.r.requestMatchAnchor");
        on((u, b) -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : state.gifts) {
                out.add(ServerState.json("goodsDto", ServerState.json("id", str(g, "id"), "price", str(g, "price"),
                        "url", state.url(str(g, "url")), "title", str(g, "title"))));
            }
            return out;
        }, "v.g.queryGiftList");
        on((u, b) -> sendGift(need(u), b), "v.g.sendGift");
    }

    private JsonObject linkReply(Link l, User u, User a) {
        return ServerState.json("cname", l.cname, "channel", l.cname, "token", rtcToken(l.cname, u.id), "liveId", l.liveId,
                "uid", u.id, "otherUid", String.valueOf(a.id), "appId", a.appId, "userId", a.userId,
                "linkUserId", a.userId, "linkAppId", a.appId, "linkUid", String.valueOf(a.id), "nickname", a.nickname,
                "headImg", state.url(a.headImg), "age", a.age, "price", a.price, "state", l.state);
    }

    private static String rtcToken(String cname, long uid) {
        return MD5.md5(cname + ":" + uid + ":" + AppConfig.getAgoraAppidPro());
    }

    private Link newLink(User u, User a, boolean incoming) {
        if (state.activeLink(u.userId) != null) {
            throw new ApiError(MATCH_BUSY, "already in a call");
        }
        Link l = new Link();
        l.liveId = state.newId("l");
        l.cname = "ch" + l.liveId;
        l.userId = u.userId;
        l.anchorUserId = a.userId;
        l.incoming = incoming;
        state.links.put(l.liveId, l);
        return l;
    }

    /** The user calls an anchor; the anchor (the server) answers after a moment: busy or offline rejects. */
    private Object requestLink(User u, User a) {
        if (u.gold < a.price && u.linkCards == 0) {
            throw new ApiError(NOT_ENOUGH_GOLD, "not enough gold");
        }
        final Link l = newLink(u, a, false);
        final boolean accept = a.status == ServerState.STATUS_ONLINE;
        if (accept) {
            state.setStatus(a, ServerState.STATUS_BUSY);
        }
        timer.schedule(() -> {
            if (!"calling".equals(l.state)) {
                return;
            }
            if (accept) {
                goLive(l);
                // the anchor took the call: the caller is told as an invited user is (2008)
                if ("live".equals(l.state)) {
                    state.push().push(l.userId, PushServer.PUSH_LINK_ACCEPTED, linkReply(l, u, a));
                }
            } else {
                l.state = "rejected";
                state.push().push(l.userId, PushServer.PUSH_LINK_REJECTED, ServerState.json("linkUserId", a.userId,
                        "reason", 1, "cname", l.cname, "liveId", l.liveId));
            }
        }, state.configInt("anchor_answer_ms", 1000), TimeUnit.MILLISECONDS);
        return linkReply(l, u, a);
    }

    /** The server's anchor calls the user (the given one, or any free one): push 2007. */
    public Link callUser(User anchor, User u) {
        if (anchor == null) {
            for (User a : state.anchors()) {
                if (anchor == null && a.status == ServerState.STATUS_ONLINE) {
                    anchor = a;
                }
            }
        }
        if (anchor == null || anchor.status != ServerState.STATUS_ONLINE) {
            throw new ApiError(MATCH_NO_ANCHOR, "no anchor free");
        }
        final Link l = newLink(u, anchor, true);
        state.setStatus(anchor, ServerState.STATUS_BUSY);
        state.push().push(u.userId, PushServer.PUSH_LINK_REQUEST, ServerState.json("uid", String.valueOf(anchor.id),
                "userId", anchor.userId, "appId", anchor.appId, "cname", l.cname, "liveId", l.liveId,
                "lianmaiType", u.linkCards > 0 ? "0" : "1", "eventTime", state.now()));
        // an unanswered call is withdrawn by the anchor (2006, reason 2)
        timer.schedule(() -> {
            if ("calling".equals(l.state)) {
                finish(l, "missed", true);
            }
        }, state.configInt("ring_timeout_ms", 20000), TimeUnit.MILLISECONDS);
        return l;
    }

    private Object acceptLink(User u) {
        Link l = state.activeLink(u.userId);
        if (l == null || !l.incoming || !"calling".equals(l.state)) {
            throw new ApiError(LINK_NOT_FOUND, "no incoming call");
        }
        User a = state.user(l.anchorUserId);
        if (u.gold < a.price && u.linkCards == 0) {
            throw new ApiError(NOT_ENOUGH_GOLD, "not enough gold");
        }
        boolean byCard = u.linkCards > 0;
        goLive(l);
        JsonObject accepted = linkReply(l, u, a);
        accepted.addProperty("linkFreeTimeMills", String.valueOf(Math.max(0, l.paidUntil - l.startedAt)));
        state.push().push(u.userId, PushServer.PUSH_LINK_ACCEPTED, accepted);
        // the card notice names the channel, so it follows the accept that gives it
        if (byCard) {
            state.push().push(u.userId, PushServer.PUSH_LINK_CARD, ServerState.json("cname", l.cname, "linkCardConsumeFlag", "true"));
        }
        return accepted;
    }

    /** The call starts: a free call card pays the first period, else the first period is charged now. */
    private void goLive(Link l) {
        User u = state.user(l.userId);
        l.state = "live";
        l.startedAt = state.now();
        synchronized (u) {
            if (u.linkCards > 0) {
                u.linkCards--;
                l.paidUntil = l.startedAt + state.configInt("linkFreeTimeMills", 30000);
                if (!l.incoming) {
                    state.push().push(u.userId, PushServer.PUSH_LINK_CARD, ServerState.json("cname", l.cname,
                            "linkCardConsumeFlag", "true"));
                }
            } else {
                l.paidUntil = l.startedAt;
                charge(l);
            }
        }
    }

    /** Charges one period at the anchor's price; when the gold does not cover it the call ends. */
    private void charge(Link l) {
        User u = state.user(l.userId);
        User a = state.user(l.anchorUserId);
        if (!state.takeGold(u, a.price)) {
            state.push().push(u.userId, PushServer.PUSH_BALANCE_INSUFFICIENT, new JsonObject());
            finish(l, "ended", true);
            return;
        }
        spend(u, a.price);
        a.income += a.price;
        l.charged++;
        l.paidUntil += state.configInt("billingPeriodMs", 60000);
    }

    /** Runs every second: a live call whose paid time is up is charged for the next period. */
    private void bill() {
        long now = state.now();
        for (Link l : state.links.values()) {
            try {
                if ("live".equals(l.state) && now >= l.paidUntil) {
                    charge(l);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private Object endLink(User u, String how) {
        Link l = state.activeLink(u.userId);
        if (l == null) {
            throw new ApiError(LINK_NOT_FOUND, "no call");
        }
        finish(l, how, false);
        return ServerState.json("liveId", l.liveId, "state", l.state);
    }

    /** Ends a call; byAnchor tells the user the peer left (2005). The anchor is free again. */
    void finish(Link l, String how, boolean byAnchor) {
        boolean wasLive = "live".equals(l.state);
        if (!"calling".equals(l.state) && !wasLive) {
            return;
        }
        l.state = how;
        if (byAnchor && wasLive) {
            state.push().push(l.userId, PushServer.PUSH_EXIT_CHANNEL, ServerState.json("cname", l.cname, "liveId", l.liveId));
        } else if (byAnchor) {
            state.push().push(l.userId, PushServer.PUSH_LINK_REJECTED, ServerState.json("linkUserId", l.anchorUserId,
                    "reason", 2, "cname", l.cname, "liveId", l.liveId));
        }
        User a = state.user(l.anchorUserId);
        if (a.status == ServerState.STATUS_BUSY) {
            state.setStatus(a, ServerState.STATUS_ONLINE);
        }
    }

    /** The anchor's state changes: a call with that anchor closes (2019 to the user). */
    public void setAnchorStatus(String anchorUserId, int status) {
        User a = anchor(anchorUserId, null);
        Link l = state.activeLink(a.userId);
        if (l != null && status != ServerState.STATUS_BUSY) {
            state.push().push(l.userId, PushServer.PUSH_LINK_STATE, ServerState.json("linkAppId", a.appId,
                    "linkUserId", a.userId));
            l.state = "ended";
        }
        state.setStatus(a, status);
    }

    /** The anchor hangs up (2005 when live) or cancels a ringing call (2006 reason 2). */
    public void anchorHangsUp(String liveId) {
        Link l = state.links.get(liveId);
        if (l != null) {
            finish(l, "ended", true);
        }
    }

    /** Random match: a free online anchor, paid with a match card or the match price. */
    private Object match(User u) {
        expireCards(u);
        List<User> free = new ArrayList<>();
        for (User a : state.anchors()) {
            if (a.status == ServerState.STATUS_ONLINE) {
                free.add(a);
            }
        }
        if (free.isEmpty()) {
            throw new ApiError(MATCH_NO_ANCHOR, "no anchor free");
        }
        int price = state.configInt("matchPrice", 60);
        synchronized (u) {
            if (u.matchCards == 0 && u.gold < price) {
                throw new ApiError(MATCH_NOT_ENOUGH_GOLD, "not enough gold");
            }
            Link l = newLink(u, free.get(random.nextInt(free.size())), false);
            if (u.matchCards > 0) {
                u.matchCards--;
            } else {
                state.takeGold(u, price);
                spend(u, price);
            }
            User a = state.user(l.anchorUserId);
            state.setStatus(a, ServerState.STATUS_BUSY);
            l.state = "live";
            l.startedAt = state.now();
            l.paidUntil = l.startedAt + state.configInt("linkFreeTimeMills", 30000);
            JsonObject reply = linkReply(l, u, a);
            reply.addProperty("linkName", a.nickname);
            reply.addProperty("linKPortraitUrl", state.url(a.headImg));
            reply.addProperty("linkAge", a.age);
            reply.addProperty("setVoice", 1);
            reply.addProperty("grade", a.grade);
            reply.addProperty("linkFreeTimeMills", state.configInt("linkFreeTimeMills", 30000));
            return reply;
        }
    }

    /** Takes the gift's price times the count; the effect goes to both sides of the call. */
    private Object sendGift(User u, JsonObject b) {
        JsonObject gift = null;
        for (JsonObject g : state.gifts) {
            if (String.valueOf(num(g, "id", -1)).equals(str(b, "goodsId"))) {
                gift = g;
            }
        }
        int count = num(b, "goodsNum", 1);
        if (gift == null || count < 1) {
            throw new ApiError(BAD_ARGUMENT, "no such gift");
        }
        User receiver = state.user(str(b, "receiverUserId"));
        if (receiver == null) {
            throw new ApiError(BAD_ARGUMENT, "no such receiver");
        }
        long cost = (long) num(gift, "price", 0) * count;
        if (!state.takeGold(u, cost)) {
            throw new ApiError(NOT_ENOUGH_GOLD, "not enough gold");
        }
        spend(u, cost);
        receiver.income += cost;
        JsonObject effect = ServerState.json("senderHeadImage", state.url(u.headImg), "senderNickName", u.nickname,
                "senderUserId", u.userId, "receiverNickName", receiver.nickname, "goodsNum", count,
                "goodsId", num(gift, "id", 0), "goodsName", str(gift, "title"));
        if (gift.has("effect") && gift.get("effect").getAsBoolean()) {
            state.push().push(u.userId, PushServer.PUSH_SPECIAL_EFFECT_GIFT, effect);
            if (!receiver.isAnchor()) {
                state.push().push(receiver.userId, PushServer.PUSH_SPECIAL_EFFECT_GIFT, effect);
            }
        }
        return ServerState.json("senderGold", String.valueOf(u.gold));
    }

    /** The current six-digit code sent (by SMS, in the real service) to a phone number. */
    public String smsCode(String zoneAndPhone) {
        synchronized (smsCodes) {
            return smsCodes.get(zoneAndPhone);
        }
    }
}
