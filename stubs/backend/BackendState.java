// Stand-in for the app's servers' data (not served): accounts, relations, lives, gifts, balances and messages, in memory.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

/**
 * Everything one call writes and the next reads. The server takes this object's lock around each
 * call; tests use the public helpers to set up what only an outside party could (gold, ads, songs).
 */
public class BackendState {

    /** Error codes the app reads (server-spec §1). */
    public static final int SESSION_TIMEOUT = 604, LIVE_ENDED = 600, NO_GOLD = 701, LIVE_BANNED = 1102,
            LIVE_UNAVAILABLE = 1101, FOLLOW_REFUSED = 1104, ADMIN_LIMIT = 1201, NICK_TAKEN = 1401, NICK_TOO_LONG = 982, FAIL = 1;
    /** Salts of the three login paths, as the app's code holds them. */
    static final String[] PHONE_SALTS = {"SALT_PREFIX_PLACEHOLDER", "SALT_SUFFIX_PLACEHOLDER"},
            FIRST_LOGIN_SALTS = {"LOGIN_SALT_PLACEHOLDER_1", "LOGIN_SALT_PLACEHOLDER_2"},
            THIRD_PARTY_SALTS = {"SIGN_CODE_PLACEHOLDER", "PRIVATE_KEY_PLACEHOLDER"};
    static final int MANAGER_LIMIT = 5, NICK_MAX = 20, NICK_CHANGES = 3, HOT_UPS_PER_USER = 3, BARRAGE_PRICE = 1, POINTS_PER_YUAN = 100;

    public static class User {
        public final int id;
        public String nick = "", portrait = "", description = "", profession = "", emotion = "", birth = "",
                location = "", hometown = "", verified = "", verified_reason = "", third_platform = "";
        public int gender = 3, inke_verify, verifyStatus, hotUps, nickChanges, sysSeen, msgCursor;
        public long gold, point, spent, received;
        public String phone, session, account = "", accountImage = "", pushCid = "", idCardUrl = "", withdrawToken = "";
        public boolean notifyOn = true, reciveOn = true, banned, operator, needsRealName;
        public String[] weibo;   // url, nick, img, openid
        final Set<Integer> follows = new LinkedHashSet<>(), blacks = new LinkedHashSet<>(), notifyBlocked = new HashSet<>(),
                managers = new LinkedHashSet<>();
        final Map<Integer, Long> contributors = new HashMap<>();
        final List<Object[]> inbox = new ArrayList<>(), history = new ArrayList<>();

        User(int id) { this.id = id; }

        public int level() { return (int) Math.sqrt(spent / 10.0) + 1; }
    }

    public static class Live {
        public final String id;
        public final int creator;
        public String name = "", city = "", location = "", stat = "public", topic = "";
        public boolean alive, record, recordDeleted;
        public long created = now(), ended, gold, viewedRecord;
        public int likes, top;
        final Set<Integer> viewers = new LinkedHashSet<>(), online = new LinkedHashSet<>(), muted = new HashSet<>(),
                removed = new HashSet<>(), reports = new HashSet<>();
        final StringBuilder track = new StringBuilder();

        Live(String id, int creator) { this.id = id; this.creator = creator; }

        public boolean secret() { return "secret".equals(stat); }

        /** Whether a user is in the live's room now, and the room's events so far (the replay side-track), for tests. */
        public boolean inRoom(int uid) { return online.contains(uid); }

        public String events() { return track.toString(); }
    }

    public static class Gift {
        public final int id, gold, exp, type;
        public final String name;
        Gift(int id, String name, int gold, int exp, int type) { this.id = id; this.name = name; this.gold = gold; this.exp = exp; this.type = type; }
    }

    public static class Track {
        public final int id;
        public final String name, singer;
        final byte[] audio, lyric;
        final String lyricType;
        Track(int id, String name, String singer, byte[] audio, byte[] lyric, String lyricType) {
            this.id = id; this.name = name; this.singer = singer; this.audio = audio; this.lyric = lyric; this.lyricType = lyricType;
        }
    }

    static class RedPacket {
        final int id, from; final String live; final long total, time = now(); long gold; int left;
        final Map<Integer, Long> grabbed = new LinkedHashMap<>(), opened = new HashMap<>(), times = new HashMap<>();
        RedPacket(int id, int from, String live, long gold, int count) { this.id = id; this.from = from; this.live = live; this.total = this.gold = gold; this.left = count; }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>(), accountsByLogin = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();          // request_id -> phone, code
    final Map<String, Live> lives = new LinkedHashMap<>();
    final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    final Map<Integer, Track> tracks = new LinkedHashMap<>();
    final Map<Integer, RedPacket> packets = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, String[]> orders = new LinkedHashMap<>();    // order -> uid, charge id, manner, state
    final Map<String, Integer> cityZips = new LinkedHashMap<>();
    final List<int[]> payments = new ArrayList<>();               // id, gold, pay_money (fen)
    final List<int[]> conversions = new ArrayList<>();            // product_id, point, gold
    final List<String[]> ads = new ArrayList<>(), tickers = new ArrayList<>(), specials = new ArrayList<>(),
            announcements = new ArrayList<>(), tips = new ArrayList<>();
    final List<Object[]> systemMessages = new ArrayList<>();      // time, text
    final Map<String, List<String>> logs = new LinkedHashMap<>();   // log type (common, batch, ...) -> records
    public String upgradeVersion = "", upgradeUrl = "", upgradeDesc = "", upgradeMd5 = "", verifyImage = "", verifyDesc = "";
    public int upgradeMode;
    int nextUid = 10001, nextLive = 1, nextMsg = 1, nextRequest = 1, nextPacket = 1, nextOrder = 1, nextImage = 1;
    final Random random = new Random();

    public BackendState() {
        String[] names = {"heart", "rose", "kiss", "cake", "ring", "car", "yacht", "rocket"};
        int[] prices = {1, 2, 5, 10, 52, 300, 1200, 5000};
        for (int i = 0; i < names.length; i++) gifts.put(i + 1, new Gift(i + 1, names[i], prices[i], prices[i] * 10, 1));
        int[][] packs = {{1, 60, 600}, {2, 300, 3000}, {3, 980, 9800}, {4, 2980, 29800}, {5, 5880, 58800}};
        payments.addAll(Arrays.asList(packs));
        int[][] props = {{1, 1000, 70}, {2, 10000, 700}, {3, 100000, 7000}};
        conversions.addAll(Arrays.asList(props));
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- accounts and sessions

    public User createUser(String nick) {
        User u = new User(nextUid++);
        u.nick = nick == null ? "" : nick;
        users.put(u.id, u);
        return u;
    }

    public User user(int id) { return users.get(id); }

    /** The user a uid/sid pair belongs to, or null when logged out or unknown. */
    public User caller(String uid, String sid) {
        Integer id = sid == null ? null : sessions.get(sid);
        return id != null && String.valueOf(id).equals(uid) ? users.get(id) : null;
    }

    /** Starts a new session for the user (the previous one ends) and returns it. */
    public String login(User u) {
        if (u.session != null) sessions.remove(u.session);
        u.session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.session, u.id);
        return u.session;
    }

    public void logout(int uid) {
        User u = users.get(uid);
        if (u != null && u.session != null) { sessions.remove(u.session); u.session = null; }
    }

    /** The secret a login path checks: hex MD5 of IKLOGIN#s1#session#uid#s2. */
    static String secret(String[] salts, User u) {
        return md5("IKLOGIN#" + salts[0] + "#" + u.session + "#" + u.id + "#" + salts[1]);
    }

    /** Issues a verification code for a phone, printed as the SMS gateway would deliver it. */
    String[] issueCode(String phone) {
        String request = "r" + nextRequest++, code = String.format("%04d", random.nextInt(10000));
        codes.put(request, new String[]{phone, code});
        System.out.println("[backend] SMS to " + phone + ": verification code " + code + " (request " + request + ")");
        return new String[]{request, code};
    }

    /** The code most recently issued for a phone (for tests that read the log). */
    public String lastCode(String phone) {
        String c = null;
        for (String[] v : codes.values()) if (v[0].equals(phone)) c = v[1];
        return c;
    }

    boolean checkCode(String request, String phone, String code) {
        String[] v = codes.get(request);
        if (v == null || !v[0].equals(phone) || !v[1].equals(code)) return false;
        codes.remove(request);
        return true;
    }

    // ---- balances

    public void addGold(int uid, long n) { users.get(uid).gold += n; }

    public void addPoint(int uid, long n) { users.get(uid).point += n; }

    public long gold(int uid) { return users.get(uid).gold; }

    public long point(int uid) { return users.get(uid).point; }

    /** Moves gold from a sender to a receiver: the receiver earns points and ranks the sender. */
    boolean spend(User from, User to, long gold) {
        if (from.gold < gold) return false;
        from.gold -= gold;
        from.spent += gold;
        if (to != null && to != from) {
            to.point += gold;
            to.received += gold;
            to.contributors.merge(from.id, gold, Long::sum);
        }
        return true;
    }

    // ---- relations

    public void follow(int a, int b) { users.get(a).follows.add(b); }

    boolean follows(int a, int b) { User u = users.get(a); return u != null && u.follows.contains(b); }

    String relation(User me, int other) {
        if (me == null) return "null";
        if (me.id == other) return "self";
        boolean f = follows(me.id, other), b = follows(other, me.id);
        return f && b ? "mutual" : f ? "following" : b ? "befollow" : "null";
    }

    List<User> fans(int id) {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) if (u.follows.contains(id)) l.add(u);
        return l;
    }

    // ---- lives

    Live newLive(User u) {
        Live l = new Live(String.valueOf(1000000 + nextLive++), u.id);
        lives.put(l.id, l);
        return l;
    }

    /** Starts a public live for a user (as LIVE_PRE + LIVE_START would), for tests. */
    public Live startLive(int uid, String name, String city) {
        Live l = newLive(users.get(uid));
        start(l, name, "public", city, "");
        return l;
    }

    void start(Live l, String name, String stat, String city, String location) {
        for (Live o : lives.values()) if (o != l && o.creator == l.creator && o.alive) stop(o);
        l.name = name == null ? "" : name;
        l.stat = stat == null || stat.isEmpty() ? "public" : stat;
        l.city = city == null ? "" : city;
        l.location = location == null ? "" : location;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#]+)#").matcher(l.name);
        l.topic = m.find() ? m.group(1) : "";
        l.alive = true;
        l.created = now();
        if (!l.city.isEmpty()) cityZips.putIfAbsent(l.city, 100000 + cityZips.size() + 1);
        l.track.setLength(0);
        l.track.append("start time: ").append(new Date(l.created * 1000)).append(" timestamp:").append(l.created).append('\n');
    }

    void stop(Live l) {
        if (!l.alive) return;
        l.alive = false;
        l.ended = now();
        l.record = true;
    }

    public Live live(String id) { return lives.get(id); }

    public Live liveOf(int uid) {
        for (Live l : lives.values()) if (l.creator == uid && l.alive) return l;
        return null;
    }

    List<Live> alive() {
        List<Live> l = new ArrayList<>();
        for (Live v : lives.values()) if (v.alive && !v.secret()) l.add(v);
        l.sort((a, b) -> b.top != a.top ? b.top - a.top : b.online.size() != a.online.size() ? b.online.size() - a.online.size() : Long.compare(b.created, a.created));
        return l;
    }

    /** Appends one room event to the live's replay side-track. */
    void record(Live l, String json) { if (l.alive) l.track.append('[').append(now()).append(']').append(json).append('\n'); }

    // ---- things an outside party sets up

    public Gift addGift(String name, int gold) {
        Gift g = new Gift(gifts.size() + 1, name, gold, gold * 10, 1);
        gifts.put(g.id, g);
        return g;
    }

    public void addAd(String image, String link) { ads.add(new String[]{image, link}); }

    public void addTicker(String image, String link) { tickers.add(new String[]{image, link}); }

    public void addSpecial(String image, String url) { specials.add(new String[]{image, url}); }

    public void addTip(String title, String content) { tips.add(new String[]{title, content}); }

    public void addSystemMessage(String text) { systemMessages.add(new Object[]{now(), text}); }

    public Track addTrack(String name, String singer, byte[] audio, String lrc) {
        Track t = new Track(tracks.size() + 1, name, singer, audio, lrc.getBytes(StandardCharsets.UTF_8), "lrc");
        tracks.put(t.id, t);
        return t;
    }

    /** Stores image bytes as an upload would and returns the relative path served under IMAGE. */
    public String putImage(byte[] data, String ext) {
        String path = "img/" + nextImage++ + "." + ext;
        images.put(path, data);
        return path;
    }

    /** A user hands out a red packet in a live: the gold leaves the sender now, viewers grab shares. */
    public int redPacket(int fromUid, String liveId, long gold, int count) {
        User u = users.get(fromUid);
        if (u.gold < gold) throw new IllegalStateException("not enough gold");
        u.gold -= gold;
        RedPacket p = new RedPacket(nextPacket++, fromUid, liveId, gold, count);
        packets.put(p.id, p);
        return p.id;
    }

    /** Takes one share of a red packet for a user (once per user); 0 when none is left. */
    long grab(RedPacket p, int uid) {
        Long had = p.grabbed.get(uid);
        if (had != null) return had;
        if (p.left <= 0) return 0;
        long share = p.left == 1 ? p.gold : Math.max(1, p.gold / p.left);
        p.gold -= share;
        p.left--;
        p.grabbed.put(uid, share);
        p.times.put(uid, now());
        return share;
    }

    /** Keeps the records of a log upload (action, body and unix time joined by U+0001), one upload's records joined by a backspace. */
    void keepLogs(String type, String body) {
        for (String record : body.split("\b")) if (!record.isEmpty()) logs.computeIfAbsent(type, k -> new ArrayList<>()).add(record);
    }

    /** The log records of a type (common, batch, stream, click, action) that reached the log servers so far. */
    public List<String> logs(String type) { return new ArrayList<>(logs.getOrDefault(type, Collections.emptyList())); }

    /** Delivers a private message to a user's inbox. */
    void deliver(User to, User from, String type, Object content) {
        to.inbox.add(new Object[]{nextMsg++, now(), from.id, type, content});
    }
}
