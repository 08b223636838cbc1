// Stand-in for the app's HTTP API servers (not served): one handler per endpoint path the app calls.
package backend;

import com.google.gson.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;

import javax.imageio.ImageIO;

import backend.BackendState.Live;
import backend.BackendState.User;

/**
 * Routes a request by path to its handler. Handlers read the caller from the query's uid/sid,
 * the parameters from the JSON body or the query, and answer {dm_error, error_msg, ...}.
 */
public class Api {

    /** One request: query parameters (first and all values), the JSON body, the raw body, the caller. */
    static class Req {
        String method, path, rawQuery = "";
        final Map<String, String> query = new HashMap<>();
        final Map<String, List<String>> all = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw = new byte[0];
        User me;

        String p(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            String v = query.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                String v = p(k);
                return v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A reply that is not JSON: bytes with a content type, or a status without body. */
    static class Raw {
        final int status; final String type; final byte[] data;
        Raw(int status, String type, byte[] data) { this.status = status; this.type = type; this.data = data; }
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    final BackendState s;
    final RoomSocket rooms;
    final String base;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Api(BackendState s, RoomSocket rooms, int port) {
        this.s = s;
        this.rooms = rooms;
        this.base = "http://127.0.0.1:" + port;
        account();
        users();
        livesAndRooms();
        hall();
        records();
        resources();
        messages();
        billing();
        misc();
    }

    void on(String path, Function<Req, Object> h) { routes.put(path, h); }

    /** Runs the handler for a request under the state's lock; null when no route matches. */
    Object handle(Req r) {
        Function<Req, Object> h = routes.get(r.path);
        if (h == null) h = prefix(r.path);
        if (h == null) return null;
        synchronized (s) {
            r.me = s.caller(r.query.get("uid"), r.query.get("sid"));
            try {
                Object o = h.apply(r);
                if (o instanceof JsonObject) {
                    JsonObject j = (JsonObject) o;
                    if (!j.has("dm_error")) j.addProperty("dm_error", 0);
                    if (!j.has("error_msg")) j.addProperty("error_msg", "");
                }
                return o;
            } catch (Fail f) {
                return o("dm_error", f.code, "error_msg", f.getMessage());
            }
        }
    }

    Function<Req, Object> prefix(String path) {
        if (path.startsWith("/img/") || path.startsWith("/res/")) return r -> image(r.path.substring(1));
        if (path.startsWith("/m4a_64/") || path.startsWith("/lrc/") || path.startsWith("/drc/")) return this::song;
        if (path.startsWith("/rec/")) return this::replay;
        if (path.startsWith("/share/") || path.startsWith("/oper/")) return this::page;
        return null;
    }

    // ---- JSON helpers

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) a.add(json(e));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static Fail fail(int code, String msg) { return new Fail(code, msg); }

    /** The phone number as typed: the app sends it RSA-encrypted (hex) with the public key in its assets. */
    static String phone(Req r) {
        String v = r.p("phone");
        try {
            byte[] pem = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/rsa_private_key.pem"));
            String b64 = new String(pem, StandardCharsets.US_ASCII).replaceAll("-----[^-]+-----|\\s", "");
            java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA")
                    .generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(Base64.getDecoder().decode(b64)));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(java.util.HexFormat.of().parseHex(v)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }

    User me(Req r) {
        if (r.me == null) throw fail(BackendState.SESSION_TIMEOUT, "session timeout, please log in again");
        return r.me;
    }

    User user(Req r, String k) {
        User u = s.user(r.i(k, 0));
        if (u == null) throw fail(BackendState.FAIL, "user not found");
        return u;
    }

    Live live(Req r, String k) {
        Live l = s.live(r.p(k));
        if (l == null) throw fail(BackendState.FAIL, "live not found");
        return l;
    }

    static <T> List<T> page(List<T> l, Req r, int defCount) {
        int start = Math.max(0, r.i("start", 0)), count = r.i("count", defCount);
        return l.subList(Math.min(start, l.size()), Math.min(l.size(), start + Math.max(0, count)));
    }

    /** Ids sent as a JSON array, a number, or text such as "1,2" or "[1,2]". */
    static List<Integer> ids(String v) {
        List<Integer> l = new ArrayList<>();
        for (String t : v.replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!t.isEmpty()) l.add((int) Double.parseDouble(t));
        return l;
    }

    JsonObject user(User u, User viewer) {
        String rel = s.relation(viewer, u.id);
        return o("id", u.id, "nick", u.nick, "portrait", u.portrait, "description", u.description, "gender", u.gender,
                "profession", u.profession, "emotion", u.emotion, "birth", u.birth, "level", u.level(), "location", u.location,
                "hometown", u.hometown, "relation", rel, "isFollowing", rel.equals("following") || rel.equals("mutual"),
                "third_platform", u.third_platform, "inke_verify", u.inke_verify, "verified", u.verified,
                "verified_reason", u.verified_reason, "veri_info", u.verified_reason, "rank_veri", u.inke_verify);
    }

    JsonObject userRel(User u, User viewer) { return o("user", user(u, viewer), "relation", s.relation(viewer, u.id)); }

    List<JsonObject> users(Collection<User> l, User viewer, boolean withRelation) {
        List<JsonObject> out = new ArrayList<>();
        for (User u : l) out.add(withRelation ? userRel(u, viewer) : user(u, viewer));
        return out;
    }

    List<User> byId(Collection<Integer> ids) {
        List<User> l = new ArrayList<>();
        for (int id : ids) if (s.user(id) != null) l.add(s.user(id));
        return l;
    }

    JsonObject live(Live l, User viewer) {
        User c = s.user(l.creator);
        // The stream, publish and replay addresses always point at 127.0.0.1. No stream is served
        // at the rtmp address, so a player or publisher gets no video from this stub, unlike the
        // app's real servers.
        JsonObject o = o("id", l.id, "name", l.name, "city", l.city, "image", c.portrait, "creator", user(c, viewer),
                "stream_addr", "rtmp://127.0.0.1/live/" + l.id, "share_addr", base + "/share/live?id=" + l.id,
                "slot", 1, "multi", 0, "online_users", l.alive ? l.online.size() : l.viewers.size(), "status", l.alive ? 1 : 0,
                "optimal", 0, "room_id", Integer.parseInt(l.id), "pub_stat", l.secret() ? 0 : 1, "create_time", String.valueOf(l.created),
                "group", 0, "top", l.top, "pub", l.secret() ? 0 : 1, "rotate", 0, "distance", "", "version", 0);
        if (viewer != null && viewer.id == l.creator) o.addProperty("publish_addr", "rtmp://127.0.0.1/live/" + l.id);
        if (l.record) {
            o.addProperty("record_url", base + "/rec/" + l.id + ".mp4");
            o.addProperty("buz_url", base + "/rec/" + l.id + ".txt");
            o.addProperty("record_seconds", l.ended - l.created);
        }
        return o;
    }

    JsonObject lives(List<Live> l, User viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (Live v : l) out.add(live(v, viewer));
        return o("lives", out, "expire_time", 30);
    }

    // ---- account

    void account() {
        on("/user/account/phone_code", r -> {
            String phone = phone(r);
            if (phone.isEmpty()) throw fail(BackendState.FAIL, "phone number required");
            if ("bind".equals(r.p("source"))) me(r);
            String[] c = s.issueCode(phone);
            return o("request_id", c[0], "bind", s.accountsByLogin.containsKey("phone:" + phone));
        });
        on("/user/account/phone_login", r -> {
            String phone = phone(r);
            if (!s.checkCode(r.p("request_id"), phone, r.p("code"))) throw fail(BackendState.FAIL, "wrong verification code");
            Integer id = s.accountsByLogin.get("phone:" + phone);
            boolean first = id == null;
            User u = first ? s.createUser("") : s.user(id);
            u.phone = phone;
            s.accountsByLogin.put("phone:" + phone, u.id);
            rooms.sessionEnded(u.session);
            String session = s.login(u);
            return o("uid", u.id, "session", session, "first_login", first, "phone", phone,
                    "secret", BackendState.secret(first ? BackendState.FIRST_LOGIN_SALTS : BackendState.PHONE_SALTS, u));
        });
        on("/user/account/phone_bind", r -> {
            User me = me(r);
            String phone = phone(r);
            if (!s.checkCode(r.p("request_id"), phone, r.p("code"))) throw fail(BackendState.FAIL, "wrong verification code");
            Integer owner = s.accountsByLogin.get("phone:" + phone);
            if (owner != null && owner != me.id) throw fail(BackendState.FAIL, "this number is bound to another account");
            me.phone = phone;
            s.accountsByLogin.put("phone:" + phone, me.id);
            return o();
        });
        on("/user/account/logins", r -> {
            String key = r.p("platform") + ":" + r.p("openid");
            if (r.p("openid").isEmpty() || r.p("access_token").isEmpty()) throw fail(BackendState.FAIL, "sign-in refused");
            Integer id = s.accountsByLogin.get(key);
            boolean first = id == null;
            User u = first ? s.createUser("") : s.user(id);
            u.third_platform = r.p("platform");
            s.accountsByLogin.put(key, u.id);
            rooms.sessionEnded(u.session);
            String session = s.login(u);
            return o("uid", u.id, "session", session, "first_login", first, "phone", u.phone == null ? "" : u.phone,
                    "secret", BackendState.secret(BackendState.THIRD_PARTY_SALTS, u));
        });
        on("/user/account/check_session", r -> {
            boolean alive = s.sessions.containsKey(r.p("session"));
            return o("expire_time", String.valueOf(BackendState.now() + (alive ? 30 * 86400 : 0)), "is_expire", !alive);
        });
    }

    // ---- users, relations, blacklists, managers

    void update(Req r, String... keys) {
        User me = me(r);
        if (r.body.has("nick")) {
            String nick = r.p("nick").trim();
            if (nick.length() > BackendState.NICK_MAX) throw fail(BackendState.NICK_TOO_LONG, "nickname too long");
            for (User u : s.users.values())
                if (u != me && u.nick.equals(nick) && !nick.isEmpty()) throw fail(BackendState.NICK_TAKEN, "nickname taken");
            if (!me.nick.isEmpty() && !me.nick.equals(nick)) {
                if (me.nickChanges >= BackendState.NICK_CHANGES) throw fail(BackendState.FAIL, "no nickname changes left");
                me.nickChanges++;
            }
            me.nick = nick;
        }
        if (r.body.has("gender")) me.gender = r.i("gender", me.gender);
        for (String k : keys) {
            if (!r.body.has(k)) continue;
            String v = r.p(k);
            switch (k) {
                case "portrait": me.portrait = v; break;
                case "verified": me.verified = v; break;
                case "verified_reason": me.verified_reason = v; break;
                case "location": me.location = v; break;
                case "description": me.description = v; break;
                case "birth": me.birth = v; break;
                case "emotion": me.emotion = v; break;
                case "hometown": me.hometown = v; break;
                case "profession": me.profession = v; break;
                default: break;
            }
        }
    }

    void users() {
        String[] info = {"portrait", "verified", "verified_reason", "location", "description"};
        on("/api/user/info", r -> o("user", user(user(r, "id"), r.me)));
        on("/api/user/update_info", r -> { update(r, info); return o(); });
        on("/api/user/update_profile", r -> {
            update(r, "portrait", "verified", "verified_reason", "location", "description", "birth", "emotion", "hometown", "profession");
            return o();
        });
        on("/api/user/relation/follow", r -> {
            User me = me(r), u = user(r, "id");
            if (u == me) throw fail(BackendState.FAIL, "you cannot follow yourself");
            if (u.blacks.contains(me.id)) throw fail(BackendState.FOLLOW_REFUSED, "this user does not accept followers from you");
            me.follows.add(u.id);
            return o();
        });
        on("/api/user/relation/unfollow", r -> { me(r).follows.remove(user(r, "id").id); return o(); });
        on("/api/user/relation/batch_follow", r -> {
            User me = me(r);
            for (int id : ids(r.p("ids"))) {
                User u = s.user(id);
                if (u != null && u != me && !u.blacks.contains(me.id)) me.follows.add(id);
            }
            return o();
        });
        on("/api/user/relation/relation", r -> o("relation", s.relation(r.me, user(r, "id").id)));
        on("/api/user/relation/numrelations", r -> {
            User u = user(r, "id");
            return o("num_followings", u.follows.size(), "num_followers", s.fans(u.id).size());
        });
        on("/api/user/relation/followings", r -> list(r, byId(user(r, "id").follows)));
        on("/api/user/relation/fans", r -> list(r, s.fans(user(r, "id").id)));
        on("/api/user/relation/mutual", r -> {
            User u = user(r, "id");
            List<User> l = new ArrayList<>();
            for (User f : byId(u.follows)) if (f.follows.contains(u.id)) l.add(f);
            return list(r, l);
        });
        on("/api/user/recommend", r -> {
            User me = r.me;
            List<User> l = new ArrayList<>();
            for (User u : s.users.values()) {
                if (me != null && (u == me || me.follows.contains(u.id) || me.blacks.contains(u.id))) continue;
                if (r.i("type", 0) == 1 && (me == null || !followedByFollowings(me, u))) continue;
                l.add(u);
            }
            l.sort((a, b) -> s.fans(b.id).size() - s.fans(a.id).size());
            List<JsonObject> out = new ArrayList<>();
            for (User u : l.subList(0, Math.min(l.size(), r.i("count", 20))))
                out.add(o("user", user(u, me), "type", r.i("type", 0), "reason", s.fans(u.id).size() + " fans", "relation", s.relation(me, u.id)));
            return o("users", out);
        });
        on("/api/user/search", r -> {
            String k = r.p("keyword").toLowerCase();
            List<User> l = new ArrayList<>();
            for (User u : s.users.values()) if (!k.isEmpty() && (u.nick.toLowerCase().contains(k) || String.valueOf(u.id).equals(k))) l.add(u);
            return list(r, l);
        });
        on("/api/statistic/info", r -> o("account", o("gold", me(r).gold, "point", me(r).point)));
        on("/api/statistic/inout", r -> { User u = user(r, "id"); return o("inout", o("gold", u.spent, "point", u.received)); });
        on("/api/statistic/contribution", r -> {
            User u = user(r, "id");
            List<Map.Entry<Integer, Long>> l = new ArrayList<>(u.contributors.entrySet());
            l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : page(l, r, 10)) {
                User c = s.user(e.getKey());
                out.add(o("user", user(c, r.me), "relation", s.relation(r.me, c.id), "contribution", e.getValue()));
            }
            return o("contributions", out, "start", r.i("start", 0), "count", out.size());
        });
        on("/api/statistic/rank", r -> {
            User u = user(r, "id");
            int level = u.level();
            return o("rank", o("level", level, "current_value", u.spent, "next_diff", 10L * level * level - u.spent));
        });
        on("/api/user/black", r -> {
            User me = me(r);
            for (int id : ids(r.p(""))) if (s.user(id) != null && id != me.id) {
                me.blacks.add(id);
                me.follows.remove(id);
                s.user(id).follows.remove(me.id);
            }
            return o("error_msg", "操作成功");
        });
        on("/api/user/delblack", r -> { me(r).blacks.removeAll(ids(r.p(""))); return o("error_msg", "操作成功"); });
        on("/api/user/blacklist", r -> o("user", users(page(byId(me(r).blacks), r, 20), r.me, false)));
        on("/api/user/blackstat", r -> {
            User me = me(r);
            List<JsonObject> out = new ArrayList<>();
            for (int id : ids(r.p("ids"))) {
                User u = s.user(id);
                boolean mine = me.blacks.contains(id), theirs = u != null && u.blacks.contains(me.id);
                out.add(o("id", id, "stat", mine && theirs ? "mutual" : mine ? "blacklist" : theirs ? "defriend" : "normal"));
            }
            return o("user", out);
        });
        on("/api/user/manager/add", r -> {
            User me = me(r), u = user(r, "");
            if (me.managers.size() >= BackendState.MANAGER_LIMIT) throw fail(BackendState.ADMIN_LIMIT, "manager limit reached");
            me.managers.add(u.id);
            authority(r.p("live_id"), u.id, true);
            return o();
        });
        on("/api/user/manager/del", r -> {
            User u = user(r, "");
            me(r).managers.remove(u.id);
            authority(r.p("live_id"), u.id, false);
            return o();
        });
        on("/api/user/manager/list", r -> o("manager", users(byId(me(r).managers), r.me, false), "limit_count", BackendState.MANAGER_LIMIT));
        on("/api/user/weibo_isbind", r -> {
            User u = r.p("").isEmpty() ? me(r) : user(r, "");
            String[] w = u.weibo;
            return o("content", o("verify_res", w == null ? 0 : 1, "url", w == null ? "" : w[0], "nick", w == null ? "" : w[1], "img", w == null ? "" : w[2]));
        });
        on("/api/user/weibo_bind", r -> {
            if (r.p("openid").isEmpty()) throw fail(BackendState.FAIL, "weibo account required");
            me(r).weibo = new String[]{r.p("url"), r.p("nick"), r.p("img"), r.p("openid")};
            return o();
        });
        on("/api/user/weibo_unbind", r -> { me(r).weibo = null; return o(); });
        on("/api/user/show", r -> {
            List<String> uids = r.all.getOrDefault("uid", Collections.emptyList());
            User u = s.user(uids.isEmpty() ? 0 : Integer.parseInt(uids.get(uids.size() - 1)));
            if (u == null) throw fail(BackendState.FAIL, "user not found");
            return o("data", o("uid", u.id, "realName", u.verified_reason, "phone", "", "authType", u.inke_verify,
                    "state", u.verifyStatus, "movies", new ArrayList<>(), "baikeUrl", "", "baikeExp", "", "baikeIntro", u.description, "baikePerformance", ""));
        });
        on("/api/hot/remain", r -> o("data", o("remain", BackendState.HOT_UPS_PER_USER - me(r).hotUps)));
        on("/api/hot/up", r -> {
            User me = me(r);
            Live l = s.liveOf(me.id);
            String refused = l == null ? "you are not live" : me.hotUps >= BackendState.HOT_UPS_PER_USER ? "no promotions left" : null;
            if (refused != null) return o("dm_error", BackendState.FAIL, "error_msg", refused, "data", o("title", refused, "result", "fail"));
            me.hotUps++;
            l.top++;
            return o("data", o("title", "your live is promoted", "result", "success"));
        });
        on("/user/auth-info", r -> o("data", o("auth_url", base + "/user/auth-page", "is_auth", me(r).verifyStatus == 2 ? 1 : 0,
                "tips", me(r).verifyStatus == 1 ? "under review" : "")));
        on("/nick/search", r -> {
            int left = r.me == null ? 0 : BackendState.NICK_CHANGES - r.me.nickChanges;
            return o("ret", 200, "msg", "", "data", o("residue", left, "desc", left + " nickname changes left", "status_code", 0, "status_desc", ""));
        });
        on("/app/get_app_config", r -> o("data", o("vuser_apply_switch", 1, "edit_vuser_switch", 1)));
        on("/api/event/verify/cfg", r -> o("image", s.verifyImage, "descp", s.verifyDesc));
        on("/api/event/verify/info", r -> {
            User me = me(r);
            if (r.p("url").isEmpty()) throw fail(BackendState.FAIL, "photo required");
            me.idCardUrl = r.p("url");
            if (me.verifyStatus == 0) me.verifyStatus = 1;
            return o("status", me.verifyStatus);
        });
    }

    boolean followedByFollowings(User me, User u) {
        for (int f : me.follows) if (s.user(f).follows.contains(u.id)) return true;
        return false;
    }

    JsonObject list(Req r, List<User> l) {
        return o("total", l.size(), "start", r.i("start", 0), "users", users(page(l, r, 10), r.me, true));
    }

    /** Tells a user in a live's room that their manager right was granted or revoked. */
    void authority(String liveId, int uid, boolean granted) {
        JsonObject au = RoomSocket.event("s.au", 0, null, liveId);
        JsonArray a = new JsonArray();
        if (granted) a.add(RoomSocket.entry("cf"));
        au.add("au", a);
        au.addProperty("r", "m");
        rooms.toUser(liveId, uid, au);
    }

    // ---- lives

    Live own(Req r) {
        Live l = live(r, "id");
        if (l.creator != me(r).id) throw fail(BackendState.FAIL, "not your live");
        return l;
    }

    void livesAndRooms() {
        on("/api/live/pre", r -> {
            User me = me(r);
            if (me.banned) throw fail(BackendState.LIVE_BANNED, "you are banned from going live");
            if (me.needsRealName && me.idCardUrl.isEmpty()) throw fail(BackendState.LIVE_UNAVAILABLE, "real-name check required");
            return live(s.newLive(me), me);
        });
        on("/api/live/start", r -> {
            Live l = own(r);
            s.start(l, r.p("name"), r.p("stat"), r.p("city"), r.p("location"));
            return o();
        });
        on("/api/live/keepalive", r -> {
            Live l = own(r);
            if (!l.alive) throw fail(BackendState.LIVE_ENDED, "live has ended");
            return o();
        });
        on("/api/live/stop", r -> {
            Live l = own(r);
            if (l.alive) {
                rooms.broadcast(l, 0, RoomSocket.entry("end", "c", "the live has ended"));
                s.stop(l);
            }
            return o();
        });
        on("/api/live/info", r -> o("live", live(live(r, "id"), r.me)));
        on("/api/live/stat", r -> o("alive", live(r, "id").alive ? 1 : 0));
        on("/api/live/users", r -> {
            Live l = live(r, "id");
            List<Integer> ids = new ArrayList<>(l.online);
            ids.remove((Integer) l.creator);
            return o("users", users(page(byId(ids), r, 20), r.me, false));
        });
        on("/api/live/now_publish", r -> {
            Live l = s.liveOf(user(r, "id").id);
            if (l == null || l.secret()) return o("live", null);
            JsonObject j = live(l, r.me);
            j.addProperty("creator", l.creator);
            return o("live", j);
        });
        on("/live/oper/auth", r -> o("silence", 0, "addr", r.me != null && r.me.operator ? base + "/oper/manage" : ""));
        on("/api/live/report", r -> { live(r, "id").reports.add(me(r).id); return o(); });
        on("/api/live/tips", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String[] t : s.tips) out.add(o("type", 0, "title", t[0], "content", t[1]));
            return o("tips", out);
        });
        on("/api/live/statistic", r -> {
            Live l = live(r, "id");
            return o("viewd_num", l.viewers.size(), "gold_num", l.gold, "liked_num", l.likes);
        });
        on("/api/chat/cfg", r -> o("cfg", o("sio", base.substring(7))));
        on("/api/chat/iplist", r -> o("cfg", Collections.singletonList(o("slot", 1, "addr", base.substring(7)))));
        on("/api/redpacket/gain", r -> {
            BackendState.RedPacket p = s.packets.get(r.i("packet_id", 0));
            if (p == null) throw fail(BackendState.FAIL, "red packet not found");
            return o("gold", s.grab(p, me(r).id));
        });
        on("/api/redpacket/history", r -> {
            BackendState.RedPacket p = s.packets.get(r.i("packet_id", 0));
            if (p == null) throw fail(BackendState.FAIL, "red packet not found");
            User me = me(r);
            List<Integer> ids = new ArrayList<>(p.grabbed.keySet());
            List<JsonObject> out = new ArrayList<>();
            for (int id : page(ids, r, 20)) out.add(o("user", user(s.user(id), me), "gold", p.grabbed.get(id), "datetime", p.times.get(id)));
            int end = Math.min(ids.size(), r.i("start", 0) + out.size());
            return o("red_owner", user(s.user(p.from), me), "total", p.total, "gold", p.grabbed.getOrDefault(me.id, 0L),
                    "start_id", end, "end_id", ids.size(), "user", user(me, me), "desc", p.grabbed.size() + " grabbed, " + p.left + " left",
                    "datetime", p.time, "history", out);
        });
        on("/api/redpacket/open", r -> {
            BackendState.RedPacket p = s.packets.get(r.i("packet_id", 0));
            User me = me(r);
            if (p == null) throw fail(BackendState.FAIL, "red packet not found");
            long share = s.grab(p, me.id);
            if (p.opened.putIfAbsent(me.id, share) == null) me.gold += share;
            return o("gold", share);
        });
    }

    /** Announces a red packet in its live's room (tests create packets through the state). */
    public void announceRedPacket(int packetId) {
        synchronized (s) {
            BackendState.RedPacket p = s.packets.get(packetId);
            Live l = s.live(p.live);
            User u = s.user(p.from);
            rooms.broadcast(l, 0, RoomSocket.entry("rn", "id", p.id, "u", RoomSocket.brief(u), "c", u.nick + " sent a red packet"));
        }
    }

    // ---- hall lists, topics, cities

    List<Live> filtered(Req r) {
        int interest = r.i("interest", 0), zip = r.i("location", 0);
        List<Live> l = new ArrayList<>();
        for (Live v : s.alive()) {
            if (interest != 0 && s.user(v.creator).gender != (interest == 2 ? 1 : 0)) continue; // interest 2 male, 1 female; gender 1 male, 0 female
            if (zip != 0 && !Integer.valueOf(zip).equals(s.cityZips.get(v.city))) continue;
            l.add(v);
        }
        return l;
    }

    Map<String, Integer> topics(boolean aliveOnly) {
        Map<String, Integer> t = new LinkedHashMap<>();
        for (Live v : s.lives.values())
            if (!v.topic.isEmpty() && (v.alive || !aliveOnly)) t.merge(v.topic, v.alive && !v.secret() ? 1 : 0, Integer::sum);
        return t;
    }

    List<JsonObject> topicList(Map<String, Integer> t, String keyword) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : t.entrySet())
            if (keyword == null || e.getKey().toLowerCase().contains(keyword.toLowerCase())) out.add(o("name", e.getKey(), "num", e.getValue()));
        return out;
    }

    void hall() {
        on("/api/live/simpleall", r -> lives(s.alive(), r.me));
        on("/api/live/aggregation", r -> lives(filtered(r), r.me));
        on("/api/live/gettop", r -> { List<Live> l = s.alive(); return lives(l.subList(0, Math.min(l.size(), r.i("count", 5))), r.me); });
        on("/api/live/aggtop", r -> { List<Live> l = filtered(r); return lives(l.subList(0, Math.min(l.size(), r.i("count", 5))), r.me); });
        on("/api/live/infos", r -> {
            List<Live> l = new ArrayList<>();
            for (String id : (r.p("id").isEmpty() ? r.p("") : r.p("id")).split(",")) if (s.live(id.trim()) != null) l.add(s.live(id.trim()));
            return lives(l, r.me);
        });
        on("/api/live/homepage", r -> {
            User me = me(r);
            List<Live> l = new ArrayList<>();
            for (Live v : s.alive()) if (me.follows.contains(v.creator)) l.add(v);
            return lives(l, me);
        });
        on("/api/live/citysearch", r -> {
            List<Live> l = new ArrayList<>();
            for (Live v : s.alive()) if (!r.p("keyword").isEmpty() && v.city.contains(r.p("keyword"))) l.add(v);
            return lives(l, r.me);
        });
        on("/api/live/near_recommend", r -> {
            List<Live> l = filtered(r);
            l.sort((a, b) -> Long.compare(b.created, a.created));
            JsonObject o = lives(l, r.me);
            o.addProperty("display_type", 0);
            return o;
        });
        on("/api/live/classifyindex", r -> {
            Map<String, Integer> n = new LinkedHashMap<>();
            for (Live v : filtered(r)) if (!v.city.isEmpty()) n.merge(v.city, 1, Integer::sum);
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : n.entrySet()) out.add(o("name", e.getKey(), "num", e.getValue(), "zip", s.cityZips.get(e.getKey())));
            return o("lock", 0, "choice", 0, "location", out);
        });
        on("/app/livespecial", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int i = 0; i < s.specials.size(); i++) out.add(o("img", s.specials.get(i)[0], "url", s.specials.get(i)[1], "position_id", i + 1));
            return o("data", out);
        });
        on("/api/live/topicindex", r -> {
            List<JsonObject> t = topicList(topics(true), null);
            return o("topic", t, "choice_num", t.size(), "lock", 0);
        });
        on("/api/live/topicget", r -> {
            List<Live> l = new ArrayList<>();
            for (Live v : s.alive()) if (v.topic.equals(r.p("topic"))) l.add(v);
            return lives(l, r.me);
        });
        on("/api/live/topic_ticker", r -> {
            for (Live v : s.lives.values())
                if (v.topic.equals(r.p("topic"))) {
                    User c = s.user(v.creator);
                    return o("response", o("user", user(c, r.me), "img", c.portrait, "desc", "#" + v.topic + "#", "link", ""));
                }
            throw fail(BackendState.FAIL, "topic not found");
        });
        on("/api/live/topic_search", r -> o("topic", topicList(topics(false), r.p("keyword"))));
        on("/api/live/ticker", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String[] t : s.tickers) out.add(o("image", t[0], "link", t[1]));
            return o("ticker", out);
        });
        on("/api/live/announcement", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int i = 0; i < s.announcements.size(); i++) {
                String[] a = s.announcements.get(i);
                out.add(o("position", i, "image", a[0], "name", a[1], "cover", a[0], "announce_time", a[2], "pic", a[0], "creator", a[3]));
            }
            return o("announcements", out);
        });
    }

    // ---- replays

    List<Live> recordsOf(Collection<Integer> creators) {
        List<Live> l = new ArrayList<>();
        for (Live v : s.lives.values()) if (v.record && !v.recordDeleted && creators.contains(v.creator)) l.add(v);
        l.sort((a, b) -> Long.compare(b.created, a.created));
        return l;
    }

    void records() {
        on("/api/record/circle", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (Live v : page(recordsOf(me(r).follows), r, 20)) out.add(live(v, r.me));
            return o("records", out);
        });
        on("/api/record/list", r -> {
            List<Live> l = recordsOf(Collections.singleton(user(r, "id").id));
            if (r.i("type", 0) == 1) l.sort((a, b) -> b.viewers.size() - a.viewers.size());
            List<JsonObject> out = new ArrayList<>();
            for (Live v : page(l, r, 20)) out.add(live(v, r.me));
            return o("records", out);
        });
        on("/api/record/number", r -> o("number", recordsOf(Collections.singleton(user(r, "id").id)).size()));
        on("/api/record/users", r -> o("users", users(byId(live(r, "id").viewers), r.me, false)));
        on("/api/record/viewed_number", r -> o("viewed_num", live(r, "id").viewedRecord));
        on("/api/record/join", r -> {
            Live l = s.live(r.p("id"));
            if (l == null || !l.record) return o("stat", 0);
            if (l.recordDeleted) return o("stat", 2);
            l.viewedRecord++;
            return o("stat", 1);
        });
        on("/api/record/delete", r -> {
            Live l = own(r);
            if (!l.record) throw fail(BackendState.FAIL, "no replay for this live");
            l.recordDeleted = true;
            return o();
        });
    }

    /** The replay side-track (buz_url); no video is stored, so the mp4 answers 404. */
    Object replay(Req r) {
        String name = r.path.substring(5);
        Live l = s.live(name.replaceAll("\\.\\w+$", ""));
        if (l == null || !l.record || l.recordDeleted || !name.endsWith(".txt")) return new Raw(404, "text/plain", new byte[0]);
        return new Raw(200, "text/plain; charset=utf-8", l.track.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- gifts and resources

    void resources() {
        on("/api/resource/gift_info", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (BackendState.Gift g : s.gifts.values())
                out.add(o("id", g.id, "name", g.name, "icon", "res/gift_" + g.id + ".png", "gold", g.gold, "exp", g.exp, "tag", "",
                        "image", "res/gift_" + g.id + ".png", "type", g.type));
            return o("gifts", out);
        });
        // aid 5 = a combo gift (cheap ones), 8 = a one-off gift
        on("/api/resource/gift", r -> {
            List<JsonObject> out = new ArrayList<>();
            if (r.i("version", 0) != s.gifts.size())
                for (BackendState.Gift g : s.gifts.values())
                    out.add(o("id", g.id, "link", "", "extra", o(), "gif", "", "pic", "res/gift_" + g.id + ".png", "aid", g.gold <= 5 ? 5 : 8, "animation_id", 0));
            return o("version", s.gifts.size(), "resources", out);
        });
        on("/api/resource/rank", r -> {
            List<JsonObject> out = new ArrayList<>();
            int top = 1;
            for (User u : s.users.values()) top = Math.max(top, u.level());
            if (r.i("version", 0) != top)
                for (int i = 1; i <= top; i++) out.add(o("level", i, "glk", "res/rank_" + i + ".png", "blk", "res/rankb_" + i + ".png"));
            return o("version", top, "resources", out);
        });
        on("/api/resource/verified", r -> {
            List<JsonObject> out = new ArrayList<>();
            if (r.i("version", 0) != 1) for (int i = 1; i <= 3; i++) out.add(o("id", i, "pic", "res/verified_" + i + ".png"));
            return o("version", 1, "resources", out);
        });
        on("/api/resource/like", r -> icons("like", 8));
        on("/api/resource/tag", r -> icons("tag", 3));
        on("/api/accompany/search", r -> {
            String k = r.p("keyword").toLowerCase();
            List<BackendState.Track> l = new ArrayList<>();
            for (BackendState.Track t : s.tracks.values()) if (t.name.toLowerCase().contains(k) || t.singer.toLowerCase().contains(k)) l.add(t);
            List<JsonObject> out = new ArrayList<>();
            for (BackendState.Track t : page(l, r, 20))
                out.add(o("match", 1, "track", o("id", t.id, "name", t.name,
                        "audio", o("has_full_url", false, "length", seconds(t.audio), "quality", "64", "url", t.id + ".m4a"),
                        "lyric", o("type", t.lyricType, "url", t.id + "." + t.lyricType), "singer", o("name", t.singer, "photo", ""))));
            return o("total", l.size(), "results", out);
        });
        on("/api/accompany/switch", r -> o("switch", 1));
    }

    JsonObject icons(String kind, int n) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = 1; i <= n; i++) out.add(o("id", i, "icon", "res/" + kind + "_" + i + ".png"));
        return o("resources", out);
    }

    /** A served song's length in seconds, from its MP4 (m4a) movie header: moov/mvhd duration over timescale; 0 without one. */
    static int seconds(byte[] f) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(f);
        for (int at = 0, end = f.length; at + 8 <= end; ) {
            long size = b.getInt(at) & 0xffffffffL;
            int head = 8;
            if (size == 1 && at + 16 <= end) {
                size = b.getLong(at + 8);
                head = 16;
            } else if (size == 0) {
                size = end - at;
            }
            if (size < head || at + size > end) break;
            String type = new String(f, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("moov")) {
                end = (int) (at + size);
                at += head;
            } else if (type.equals("mvhd") && size >= head + 32) {
                boolean v1 = f[at + head] == 1;
                long scale = b.getInt(at + head + (v1 ? 20 : 12)) & 0xffffffffL;
                long duration = v1 ? b.getLong(at + head + 24) : b.getInt(at + head + 16) & 0xffffffffL;
                return scale == 0 ? 0 : (int) Math.round((double) duration / scale);
            } else {
                at += size;
            }
        }
        return 0;
    }

    Object song(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        BackendState.Track t = name.matches("\\d+\\..*") ? s.tracks.get(Integer.parseInt(name.substring(0, name.indexOf('.')))) : null;
        if (t == null) return new Raw(404, "text/plain", new byte[0]);
        boolean audio = r.path.startsWith("/m4a_64/");
        return new Raw(200, audio ? "audio/mp4" : "text/plain; charset=utf-8", audio ? t.audio : t.lyric);
    }

    /** Uploaded images as stored; the resource images (res/kind_n.png) are drawn once on first request. */
    Object image(String path) {
        byte[] b = s.images.get(path);
        if (b == null && path.matches("res/[a-z]+_\\d+\\.png")) {
            // Every resource image here is a 64-pixel coloured disc, with its hue taken from the
            // path's hash. It is drawn for any name that fits res/kind_n.png, whether or not that
            // gift, level or icon exists. The app's real servers send their own artwork for these
            // names instead.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f)));
            g.fillOval(4, 4, 56, 56);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            b = out.toByteArray();
            s.images.put(path, b);
        }
        if (b == null) return new Raw(404, "text/plain", new byte[0]);
        return new Raw(200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
    }

    // ---- private messages, notifications

    JsonObject inboxEntry(Object[] m, User me) {
        User from = s.user((Integer) m[2]);
        return o("create_time", m[1], "peer_type", 0, "peer_info", o("user", user(from, me), "relation", s.relation(me, from.id)),
                "msg", o("id", m[0], "type", m[3], "content", m[4]));
    }

    void messages() {
        on("/api/message/get", r -> {
            User me = me(r);
            int key = Math.max(0, r.i("key", 0)), count = r.i("count", 50), end = Math.min(me.inbox.size(), key + count);
            List<JsonObject> out = new ArrayList<>();
            for (int i = Math.min(key, end); i < end; i++) out.add(inboxEntry(me.inbox.get(i), me));
            me.msgCursor = end;
            JsonObject o = o("key", String.valueOf(end), "next", end < me.inbox.size(), "system_time", BackendState.now());
            o.add("", json(out));
            return o;
        });
        on("/api/message/get_sys", r -> {
            User me = me(r);
            List<JsonObject> out = new ArrayList<>();
            for (int i = me.sysSeen; i < s.systemMessages.size(); i++) {
                Object[] m = s.systemMessages.get(i);
                out.add(o("create_time", m[0], "peer_type", 1, "peer_info", o("id", 0, "nick", "", "portrait", "", "image", ""),
                        "msg", o("id", i + 1, "type", "text", "content", m[1])));
            }
            me.sysSeen = s.systemMessages.size();
            JsonObject o = o("key", String.valueOf(me.sysSeen), "next", false, "system_time", BackendState.now());
            o.add("", json(out));
            return o;
        });
        on("/api/message/send", r -> {
            User me = me(r), to = user(r, r.p("").isEmpty() ? "id" : "");
            if (to.blacks.contains(me.id)) throw fail(BackendState.FAIL, "this user does not accept your messages");
            JsonElement msg = r.body.get("msg");
            if (msg != null && msg.isJsonPrimitive()) msg = JsonParser.parseString(msg.getAsString());
            if (msg == null || !msg.isJsonObject()) throw fail(BackendState.FAIL, "empty message");
            JsonObject m = msg.getAsJsonObject();
            s.deliver(to, me, m.has("type") ? m.get("type").getAsString() : "text", m.get("content"));
            return o("key", String.valueOf(me.msgCursor), "next", me.msgCursor < me.inbox.size());
        });
        on("/api/message/send_gift", r -> {
            User me = me(r), to = user(r, r.p("").isEmpty() ? "id" : "");
            BackendState.Gift g = s.gifts.get(r.i("gift_id", 0));
            if (g == null) throw fail(BackendState.FAIL, "gift unavailable");
            if (!s.spend(me, to, g.gold)) throw fail(BackendState.NO_GOLD, "not enough gold");
            JsonObject gift = o("id", g.id, "res_id", g.id, "name", g.name, "num", 1, "repeat", r.i("repeat", 1), "gold", g.gold, "point", g.gold);
            s.deliver(to, me, "gift", gift);
            return o("gold", me.gold, "msg", gift);
        });
        on("/notify/stat", r -> o("stat", me(r).notifyOn ? 1 : 0));
        on("/notify/switch", r -> { me(r).notifyOn = "on".equals(r.p("action")); return o(); });
        on("/notify/block", r -> { me(r).notifyBlocked.add(user(r, "id").id); return o(); });
        on("/notify/unblock", r -> { me(r).notifyBlocked.remove(user(r, "id").id); return o(); });
        on("/api/notify/recent", r -> {
            User me = me(r);
            List<User> l = byId(me.follows);
            List<JsonObject> out = new ArrayList<>();
            for (User u : page(l, r, 20)) {
                int n = 0;
                for (Live v : s.lives.values()) if (v.creator == u.id) n++;
                out.add(o("user", user(u, me), "total", n, "stat", me.notifyBlocked.contains(u.id) ? 0 : 1, "name", u.nick));
            }
            return o("total", l.size(), "recent", out);
        });
        on("/api/recive/stat", r -> o("stat", me(r).reciveOn ? 1 : 0));
        on("/api/recive/statSwitch", r -> { me(r).reciveOn = "on".equals(r.p("action")); return o(); });
        on("/push/uploadreg", r -> { me(r).pushCid = r.p("cid"); return o(); });
    }

    // ---- payments (never paid here), conversion and withdrawal records

    int[] product(int id) {
        for (int[] p : s.conversions) if (p[0] == id) return p;
        throw fail(BackendState.FAIL, "product not found");
    }

    void convert(User me, long point, long gold, String desc) {
        if (point <= 0 || gold <= 0) throw fail(BackendState.FAIL, "too few points to convert");
        if (me.point < point) throw fail(BackendState.FAIL, "not enough points");
        me.point -= point;
        me.gold += gold;
        me.history.add(new Object[]{0, point, desc, BackendState.now(), "c" + s.nextOrder++});
    }

    void billing() {
        on("/api/payment/info", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int[] p : s.payments) out.add(o("id", p[0], "gold", p[1], "pay_money", p[2], "num", p[1], "desc", p[1] + " diamonds", "pid", "pack" + p[0]));
            return o("payments", out);
        });
        on("/api/payment/create", r -> {
            User me = me(r);
            int[] pack = null;
            for (int[] p : s.payments) if (p[0] == r.i("charge_id", -1)) pack = p;
            if (pack == null) throw fail(BackendState.FAIL, "package not found");
            String order = "o" + s.nextOrder++;
            s.orders.put(order, new String[]{String.valueOf(me.id), String.valueOf(pack[0]), r.p("manner"), "unpaid"});
            return o("order", order, "data", "order=" + order + "&charge_id=" + pack[0] + "&price=" + pack[2], "price", pack[2],
                    "charge_id", pack[0], "manner", o("callback", ""), "product", o("name", pack[1] + " diamonds", "desc", ""));
        });
        on("/api/payment/statusNotify", r -> { me(r); return o(); });
        on("/api/event/trigger", r -> { me(r); return o(); });
        on("/api/conversion/rate", r -> {
            User me = me(r);
            return o("point", me.point, "money", money(me.point), "today_money", todayMoney(me), "min_money", MIN_WITHDRAW);
        });
        on("/api/conversion/token", r -> {
            User me = me(r);
            if (me.account.isEmpty()) throw fail(BackendState.FAIL, "bind a withdrawal account first");
            me.withdrawToken = BackendState.md5(r.p("nonce") + "#" + r.p("timestamp") + "#" + me.id + "#" + me.session);
            return o("token", me.withdrawToken);
        });
        on("/api/conversion/money", r -> {
            User me = me(r);
            if (me.withdrawToken.isEmpty() || !me.withdrawToken.equals(BackendState.md5(r.p("nonce") + "#" + r.p("timestamp") + "#" + me.id + "#" + me.session)))
                throw fail(BackendState.FAIL, "withdrawal not authorised");
            me.withdrawToken = "";
            long money = todayMoney(me);
            if (money < MIN_WITHDRAW) throw fail(BackendState.FAIL, "the balance is below the minimum withdrawal");
            long point = money * BackendState.POINTS_PER_YUAN;
            me.point -= point;
            me.history.add(new Object[]{money, point, "withdrawal requested to " + me.account, BackendState.now(), "w" + s.nextOrder++});
            return o("point", point, "money", money);
        });
        on("/api/conversion/history", r -> {
            User me = me(r);
            List<Object[]> l = new ArrayList<>(me.history);
            Collections.reverse(l);
            long total = 0;
            for (Object[] h : l) total += ((Number) h[0]).longValue();
            List<JsonObject> out = new ArrayList<>();
            for (Object[] h : page(l, r, 10)) out.add(o("money", h[0], "point", h[1], "desc", h[2], "time", h[3], "order", h[4]));
            return o("total_money", total, "start", r.i("start", 0), "total", l.size(), "history", out);
        });
        on("/api/conversion/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int[] p : s.conversions) out.add(o("product_id", p[0], "point", p[1], "gold", p[2]));
            return o("list", out);
        });
        on("/api/conversion/is_bind", r -> o("bind", me(r).account.isEmpty() ? 0 : 1, "account", me(r).account, "image", me(r).accountImage));
        on("/api/conversion/bind", r -> {
            User me = me(r);
            if (r.p("unionid").isEmpty()) throw fail(BackendState.FAIL, "account required");
            me.account = r.p("name");
            me.accountImage = r.p("image");
            return o("next", me.phone == null);
        });
        on("/api/conversion/prop", r -> {
            int[] p = product(r.i("product_id", 0));
            convert(me(r), p[1], p[2], p[2] + " diamonds");
            return o();
        });
        on("/api/conversion/point2gold", r -> o("gold_num", gold(r.i("point_custom", 0))));
        on("/api/conversion/prop_custom", r -> {
            long point = r.i("point_custom", 0);
            convert(me(r), point, gold(point), gold(point) + " diamonds");
            return o();
        });
        on("/api/conversion/is_phone_bind", r -> o("bind", s.accountsByLogin.containsKey("phone:" + phone(r))));
        on("/api/conversion/voice_code", r -> {
            me(r);
            String[] c = s.issueCode(phone(r));
            return o("bind", s.accountsByLogin.containsKey("phone:" + phone(r)), "request_id", c[0]);
        });
        on("/api/conversion/bind_phone", r -> {
            User me = me(r);
            if (!s.checkCode(r.p("request_id"), phone(r), r.p("code"))) throw fail(BackendState.FAIL, "wrong verification code");
            me.phone = phone(r);
            s.accountsByLogin.putIfAbsent("phone:" + me.phone, me.id);
            return o();
        });
    }

    /** Yuan: the least a withdrawal pays out. */
    static final int MIN_WITHDRAW = 100;

    /** Cash value of points, in whole yuan (the unit the income, withdrawal and history screens print). */
    static long money(long point) { return point / BackendState.POINTS_PER_YUAN; }

    /** What may be withdrawn today: the points' cash value, less what was withdrawn today. */
    static long todayMoney(User me) {
        long today = 0, day = BackendState.now() - BackendState.now() % 86400;
        for (Object[] h : me.history) if ((Long) h[3] >= day) today += ((Number) h[0]).longValue();
        return Math.max(0, money(me.point) - today);
    }

    /** Points to gold at the rate of the smallest conversion product. */
    long gold(long point) {
        int[] p = s.conversions.get(0);
        return point * p[2] / p[1];
    }

    // ---- config, ads, logs, pages

    void misc() {
        on("/serviceinfo/all", r -> JsonParser.parseString(BackendServer.serviceInfo(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)))));
        on("/serviceinfo/upgrade", r -> o("upgrade", o("md5", s.upgradeMd5, "version", s.upgradeVersion, "url", s.upgradeUrl, "desc", s.upgradeDesc, "mode", s.upgradeMode)));
        on("/advertise/get", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (int i = 0; i < s.ads.size(); i++) out.add(o("position", i, "image", s.ads.get(i)[0], "link", s.ads.get(i)[1]));
            return o("md5", BackendState.md5(out.toString()), "resources", out);
        });
        on("/api/event/share", r -> {
            User me = me(r);
            return o("url", base + "/share/invite?uid=" + me.id, "desc", me.nick, "image", me.portrait.isEmpty() || me.portrait.startsWith("http") ? me.portrait : base + "/" + me.portrait);
        });
        on("/api/sdk_multimedia/info", r -> o("info", o("preview_size", 0, "color_format", 0, "beauty_flag", 1, "hw_encoder_flag", 0, "hw_decoder_flag", 0)));
        on("/upload/image", r -> {
            if (r.raw.length == 0) throw fail(BackendState.FAIL, "empty upload");
            byte[] b = r.raw;
            String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png" : b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "gif" : "jpg";
            return o("url", s.putImage(b, ext));
        });
        on("/imageproxy2/dimgm/scaleImage", r -> {
            int at = r.rawQuery.indexOf("url=");
            String u = at < 0 ? "" : java.net.URLDecoder.decode(r.rawQuery.substring(at + 4), StandardCharsets.UTF_8);
            u = u.replaceFirst("^https?://[^/]+/", "");
            while (!u.isEmpty()) {
                Object img = image(u);
                if (img instanceof Raw && ((Raw) img).status == 200) return img;
                if (!Character.isDigit(u.charAt(u.length() - 1))) break;
                u = u.substring(0, u.length() - 1);
            }
            return new Raw(404, "text/plain", new byte[0]);
        });
        for (String log : new String[]{"/log/common", "/log/batch", "/log/stream", "/log/click", "/log/action"}) on(log, r -> {
            s.keepLogs(log.substring(5), unzip(r.raw));
            return o();
        });
        on("/", r -> o());
        for (String web : new String[]{"/user-level/index", "/user/index", "/help/index/home", "/user/auth-page", "/privacy/exchangehelp.html"})
            on(web, this::page);
    }

    /** A log body as the app sends it (gzip, Network.encode); a plain body as it came. */
    static String unzip(byte[] b) {
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(b))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException notZipped) {
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    /** The web pages the app opens: a plain page about the caller (or the live/user named in the query). */
    Object page(Req r) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(r.path).append("</title></head><body>");
        Live l = s.live(r.p("id"));
        User u = r.me != null ? r.me : s.user(r.i("uid", 0));
        if (l != null) h.append("<h1>").append(esc(l.name)).append("</h1><p>").append(esc(s.user(l.creator).nick)).append("</p>");
        if (u != null) h.append("<p>").append(esc(u.nick)).append(" - level ").append(u.level()).append("</p>");
        return new Raw(200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String v) { return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
