// Stand-in for the room chat servers (not served): socket.io 0.9 over xhr-polling, one room per live.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;
import java.util.concurrent.*;

import backend.BackendState.Live;
import backend.BackendState.User;

/**
 * Handshake answers "sid:hb:close:xhr-polling"; a client then polls GET .../xhr-polling/&lt;sid&gt; and
 * posts its packets there. App messages travel as "3:::&lt;json&gt;" frames whose "b" names the command.
 */
public class RoomSocket {
    static final int HEARTBEAT = 25, CLOSE = 60, POLL_WAIT = 20;

    static class Client {
        final String id, uid, sid;
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        String room;
        long seen = System.currentTimeMillis();
        Client(String id, String uid, String sid) { this.id = id; this.uid = uid; this.sid = sid; }
    }

    final BackendState state;
    final Map<String, Client> clients = new ConcurrentHashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-heartbeat");
        t.setDaemon(true);
        return t;
    });

    RoomSocket(BackendState state) {
        this.state = state;
        timer.scheduleAtFixedRate(this::beat, HEARTBEAT, HEARTBEAT, TimeUnit.SECONDS);
    }

    /** Sends heartbeats and drops clients that stopped polling. */
    void beat() {
        long limit = System.currentTimeMillis() - CLOSE * 1000L;
        for (Client c : clients.values()) {
            if (c.seen < limit) {
                clients.remove(c.id);
                synchronized (state) { leave(c); }
            } else {
                c.out.add("2::");
            }
        }
    }

    // ---- transport

    String handshake(Map<String, String> query) {
        Client c = new Client(UUID.randomUUID().toString().replace("-", ""), query.get("uid"), query.get("sid"));
        clients.put(c.id, c);
        c.out.add("1::");
        // A default socket.io 0.9 handshake offers several transports, including websocket and
        // jsonp-polling. This stub offers only xhr-polling, so clients cannot upgrade.
        return c.id + ":" + CLOSE + ":" + CLOSE + ":xhr-polling";
    }

    /** A poll: waits for packets, answers one as is or several framed; a noop when none came. */
    String poll(String id) throws InterruptedException {
        Client c = clients.get(id);
        if (c == null) return null;
        c.seen = System.currentTimeMillis();
        String first = c.out.poll(POLL_WAIT, TimeUnit.SECONDS);
        c.seen = System.currentTimeMillis();
        if (first == null) return "8::";
        List<String> all = new ArrayList<>();
        all.add(first);
        c.out.drainTo(all);
        if (all.size() == 1) return first;
        StringBuilder sb = new StringBuilder();
        for (String p : all) sb.append('\ufffd').append(p.length()).append('\ufffd').append(p);
        return sb.toString();
    }

    /** Packets posted by a client; answers a noop (the client reads the reply as a packet). */
    String post(String id, String body) {
        Client c = clients.get(id);
        if (c == null) return null;
        c.seen = System.currentTimeMillis();
        List<String> packets = new ArrayList<>();
        if (body.startsWith("\ufffd")) {
            String[] parts = body.split("\ufffd");
            for (int i = 2; i < parts.length; i += 2) packets.add(parts[i]);
        } else {
            packets.add(body);
        }
        for (String p : packets) packet(c, p);
        return "8::";
    }

    void packet(Client c, String p) {
        String[] parts = p.split(":", 4);
        String type = parts[0];
        if ("0".equals(type)) {
            clients.remove(c.id);
            synchronized (state) { leave(c); }
        } else if ("3".equals(type) || "4".equals(type) || "5".equals(type)) {
            String ack = parts.length > 1 ? parts[1] : "";
            // A socket.io 0.9 server acknowledges a "+" (data) ack with whatever arguments the
            // application's handler supplies; this stub always answers with an empty argument
            // list.
            if (ack.endsWith("+")) c.out.add("6:::" + ack + "[]");
            else if (!ack.isEmpty()) c.out.add("6:::" + ack);
            // socket.io 0.9 delivers the contents of JSON (4) and event (5) packets to the
            // application, and routes every packet by its endpoint. This stub only acknowledges 4
            // and 5 and drops their contents, and it ignores the endpoint field for all types.
            if ("3".equals(type) && parts.length == 4) {
                JsonObject m;
                try {
                    m = JsonParser.parseString(parts[3]).getAsJsonObject();
                } catch (RuntimeException e) {
                    return;
                }
                synchronized (state) { command(c, m); }
            }
        }
    }

    // ---- rooms

    static String cmd(JsonObject m) {
        JsonObject b = m.has("b") && m.get("b").isJsonObject() ? m.getAsJsonObject("b") : new JsonObject();
        if (b.has("")) return b.get("").getAsString();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) if (e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        return "";
    }

    static JsonObject event(String ev, int err, String text, String liveId) {
        JsonObject b = new JsonObject();
        b.addProperty("ev", ev);
        b.addProperty("err", err);
        if (text != null) b.addProperty("c", text);
        JsonObject o = new JsonObject();
        o.add("b", b);
        if (liveId != null) o.addProperty("liveid", liveId);
        return o;
    }

    static void send(Client c, JsonObject o) { c.out.add("3:::" + o); }

    List<Client> in(String liveId) {
        List<Client> l = new ArrayList<>();
        for (Client c : clients.values()) if (liveId.equals(c.room)) l.add(c);
        return l;
    }

    /** Sends "s.m" entries to everyone in a live's room but one uid (0 = all), and keeps them for the replay. */
    void broadcast(Live l, int except, JsonObject... entries) {
        JsonObject o = event("s.m", 0, null, l.id);
        JsonArray ms = new JsonArray();
        for (JsonObject e : entries) {
            ms.add(e);
            state.record(l, e.toString());
        }
        o.add("ms", ms);
        for (Client c : in(l.id)) if (!String.valueOf(except).equals(c.uid)) send(c, o);
    }

    /** Sends an event to one user's connections in a room. */
    void toUser(String liveId, int uid, JsonObject o) {
        for (Client c : in(liveId)) if (String.valueOf(uid).equals(c.uid)) send(c, o);
    }

    static JsonObject entry(String tp, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("tp", tp);
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], Api.json(kv[i + 1]));
        return o;
    }

    /** The short user form room messages carry. */
    static JsonObject brief(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nic", u.nick);
        o.addProperty("ptr", u.portrait);
        o.addProperty("gd", u.gender);
        o.addProperty("lc", u.location);
        o.addProperty("lvl", u.level());
        o.addProperty("dsc", u.description);
        o.addProperty("rvf", u.inke_verify);
        o.addProperty("rvfr", u.verified_reason);
        return o;
    }

    static JsonArray color(int uid) {
        JsonArray a = new JsonArray();
        Random r = new Random(uid);
        for (int i = 0; i < 3; i++) a.add(64 + r.nextInt(192));
        return a;
    }

    void leave(Client c) {
        Live l = c.room == null ? null : state.live(c.room);
        c.room = null;
        if (l == null || c.uid == null) return;
        int uid = Integer.parseInt(c.uid);
        for (Client o : in(l.id)) if (c.uid.equals(o.uid)) return;
        l.online.remove(uid);
        broadcast(l, 0, entry("usernu", "n", l.online.size()));
    }

    /** A session replaced by a new login: its connections in rooms are told ("s.d") and leave. */
    void sessionEnded(String sid) {
        for (Client c : clients.values()) {
            if (sid == null || !sid.equals(c.sid) || c.room == null) continue;
            JsonObject o = event("s.d", 0, null, c.room);
            o.addProperty("c", "your account logged in on another device");
            send(c, o);
            leave(c);
        }
    }

    boolean mayManage(Live l, User u) {
        return u.id == l.creator || state.user(l.creator).managers.contains(u.id);
    }

    void command(Client c, JsonObject m) {
        String cmd = cmd(m);
        User u = state.caller(c.uid, c.sid);
        if ("c.jr".equals(cmd)) {
            String rid = m.has("rid") ? m.get("rid").getAsString() : "";
            if (u == null) {
                send(c, event("c.jr", -3, "logged in elsewhere or session expired", rid));
                return;
            }
            Live l = state.live(rid);
            // A secret live is out of the lists; whoever has its id (the anchor shares it as a code) may join, except the kicked.
            if (l == null || !l.alive || l.removed.contains(u.id)) {
                send(c, event("c.jr", -7, "cannot join this live", rid));
                return;
            }
            if (c.room != null && !c.room.equals(rid)) leave(c);
            c.room = rid;
            boolean fresh = l.online.add(u.id);
            if (u.id != l.creator) l.viewers.add(u.id);
            JsonObject r = event("c.jr", 0, null, rid);
            r.add("cl", color(u.id));
            r.addProperty("cf", l.muted.contains(u.id) ? 1 : 0);
            r.addProperty("br", BackendState.BARRAGE_PRICE);
            send(c, r);
            if (state.user(l.creator).managers.contains(u.id)) {
                JsonObject au = event("s.au", 0, null, rid);
                JsonArray a = new JsonArray();
                a.add(entry("cf"));
                au.add("au", a);
                send(c, au);
            }
            if (fresh) broadcast(l, 0, entry("jr", "u", brief(u)), entry("usernu", "n", l.online.size()));
            return;
        }
        Live l = c.room == null ? null : state.live(c.room);
        if (u == null || l == null) return;
        switch (cmd) {
            case "c.lr":
                leave(c);
                break;
            case "c.ch":
                if (!l.muted.contains(u.id))
                    broadcast(l, u.id, entry("pub", "from", brief(u), "c", str(m, "c"), "to", num(m, "to"), "rcv", 0));
                break;
            case "c.br":
                if (!state.spend(u, state.user(l.creator), BackendState.BARRAGE_PRICE)) {
                    send(c, event("c.br", -8, "not enough gold", l.id));
                } else {
                    l.gold += BackendState.BARRAGE_PRICE;
                    send(c, event("c.br", 0, null, l.id));
                    broadcast(l, u.id, entry("bg", "from", brief(u), "c", str(m, "c"), "to", num(m, "to")));
                }
                break;
            case "c.lk":
                l.likes++;
                broadcast(l, u.id, entry("like", "from", brief(u), "cl", m.get("cl"), "id", num(m, "id"), "sys", num(m, "sys")));
                break;
            case "c.g": {
                BackendState.Gift g = state.gifts.get(num(m, "id"));
                User creator = state.user(l.creator);
                if (g == null || !l.alive) {
                    send(c, event("c.g", -1, "gift unavailable", l.id));
                } else if (!state.spend(u, creator, g.gold)) {
                    send(c, event("c.g", -8, "not enough gold", l.id));
                } else {
                    l.gold += g.gold;
                    send(c, event("c.g", 0, null, l.id));
                    JsonObject gift = new JsonObject();
                    gift.addProperty("id", g.id);
                    gift.addProperty("res_id", g.id);
                    gift.addProperty("name", g.name);
                    gift.addProperty("point", g.gold);
                    gift.addProperty("gold", g.gold);
                    gift.addProperty("repeat", num(m, "repeat"));
                    gift.addProperty("seq", num(m, "seq"));
                    gift.add("cl", m.has("cl") ? m.get("cl") : color(u.id));
                    gift.addProperty("in", creator.received);
                    String text = "sent " + Math.max(1, num(m, "repeat")) + " " + g.name;
                    broadcast(l, 0, entry("pub", "from", brief(u), "c", text, "to", creator.id, "rcv", u.id, "gift", gift));
                }
                break;
            }
            case "c.fl":
                broadcast(l, 0, entry("sys", "c", u.nick + " followed " + state.user(l.creator).nick));
                break;
            case "c.sl":
                broadcast(l, 0, entry("sys", "c", str(m, "c")));
                break;
            case "c.lc":
                if (u.id == l.creator)
                    broadcast(l, u.id, entry("sys", "c", "backend".equals(str(m, "action")) ? "the host stepped away" : "the host is back"));
                break;
            case "c.cf": {
                int to = num(m, "to");
                if (!mayManage(l, u) || to == l.creator) {
                    send(c, event("c.cf", -1, "not allowed", l.id));
                } else {
                    l.muted.add(to);
                    send(c, event("c.cf", 0, null, l.id));
                    toUser(l.id, to, event("s.cf", 0, null, l.id));
                }
                break;
            }
            case "c.nr":
                if (u.id != l.creator) {
                    send(c, event("c.nr", -1, "not allowed", l.id));
                } else {
                    l.removed.removeAll(Api.ids(str(m, "ids")));
                    send(c, event("c.nr", 0, null, l.id));
                }
                break;
            case "c.dr":
                if (!mayManage(l, u)) {
                    send(c, event("c.dr", -1, "not allowed", l.id));
                } else {
                    for (int k : Api.ids(str(m, "ids"))) {
                        l.removed.add(k);
                        JsonObject out = event("s.dr", 0, null, l.id);
                        out.addProperty("c", "you were asked to leave this live");
                        toUser(l.id, k, out);
                        for (Client o : in(l.id)) if (String.valueOf(k).equals(o.uid)) o.room = null;
                        l.online.remove(k);
                    }
                    send(c, event("c.dr", 0, null, l.id));
                    broadcast(l, 0, entry("usernu", "n", l.online.size()));
                }
                break;
            default:
                break;
        }
    }

    static String str(JsonObject m, String k) {
        return m.has(k) && m.get(k).isJsonPrimitive() ? m.get(k).getAsString() : "";
    }

    static int num(JsonObject m, String k) {
        try {
            return m.has(k) && m.get(k).isJsonPrimitive() ? (int) Double.parseDouble(m.get(k).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void close() { timer.shutdownNow(); }
}
