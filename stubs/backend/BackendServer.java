// Stand-in for the app's servers (not served): a loopback HTTP server for the API, the room chat and the service-info config.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code BackendServer s = BackendServer.start(0); s.port(); s.state(); s.stop();} — binds 127.0.0.1 only.
 * The app finds it through assets/config/serviceinfo.config, which maps every ConfigUrl key to
 * http://127.0.0.1:PORT plus the path (and query) of that key's default URL; see {@link #serviceInfo(int)}.
 */
public class BackendServer {
    /** The port the shipped asset names. */
    public static final int DEFAULT_PORT = 18080;

    /** Every ConfigUrl key with the path of its default URL. */
    static final String KEYS =
            "USER_RECOMMEND /api/user/recommend,USER_SEARCH /api/user/search,USER_ACCOUT /user/account/login,"
            + "USER_CHECK_SESSION /user/account/check_session,IMAGE_SCALE /imageproxy2/dimgm/scaleImage?url=,"
            + "IMAGE_UPLOAD /upload/image?,IMAGE /,LIVE_USERS /api/live/users,USER_INFO /api/user/info,"
            + "USER_RELATION_FOLLOW /api/user/relation/follow,USER_RELATION_UNFOLLOW /api/user/relation/unfollow,"
            + "USER_RELATION_REMOVEFANS /api/user/relation/removefans,"
            + "USER_RELATION_FOLLOWINGS /api/user/relation/followings,"
            + "USER_RELATION_RELATION /api/user/relation/relation,USER_FANS /api/user/relation/fans,"
            + "USER_RELATION_NUMRELATIONS /api/user/relation/numrelations,LIVE_INFO /api/live/info,"
            + "LIVE_UPDATE_INFO /api/live/update,LIVE_HOMEPAGE /api/live/homepage,LIVE_REPORT /api/live/report,"
            + "LIVE_PRE /api/live/pre,LIVE_START /api/live/start,LIVE_STOP /api/live/stop,"
            + "LIVE_KEEPALIVE /api/live/keepalive,PUSH_UPLOAD /push/uploadreg,LIVE_STAT /api/live/stat,"
            + "CHAT_CFG /api/chat/cfg,USER_UPDATE_INFO /api/user/update_info,"
            + "USER_RELATION_BATCH_FOLLOW /api/user/relation/batch_follow,USER_NOTIFY_BLOCK /notify/block,"
            + "USER_NOTIFY_UNBLOCK /notify/unblock,USER_NOTIFY_RECENT /api/notify/recent,"
            + "USER_NOTIFY_SWITCH /notify/switch,USER_NOTIFY_STAT /notify/stat,ADVERTISE_GET /advertise/get,"
            + "CRASH_UPLOAD /log/crash/upload,VOICE_PUSH_EX /log/voicepush/eupload,"
            + "VOICE_RECV_EX /log/voicerecv/eupload,VOICE_PUSH_QA /log/voicepush/qupload,"
            + "VOICE_RECV_QA /log/voicerecv/qupload,IP_REFLECT /log/ip/reflect,"
            + "USER_ACCOUNT_GUEST_LOGIN /user/account/guest_login,LIVE_TIPS /api/live/tips,"
            + "USER_RELATION_MUTUAL /api/user/relation/mutual,LIVE_ANNOUNCEMENT /api/live/announcement,"
            + "LIVE_STATISTIC /api/live/statistic,LIVE_OPER_AUTH /live/oper/auth?,"
            + "GIFT_INFO /api/resource/gift_info,GIFT_RESOURCE /api/resource/gift,RANK_RESOURCE /api/resource/rank,"
            + "USER_STATISTIC_INFO /api/statistic/info,USER_RANK /api/statistic/rank,"
            + "PAYMENT_INFO /api/payment/info,PAYMENT_CREATE /api/payment/create,"
            + "PAYMENT_NOTICE /api/payment/notice,PAYMENT_AGREE /api/payment/agree,"
            + "PAYMENT_SWITCH /api/payment/switch,EVENT_INFO /api/event/info,"
            + "CONVERSION_TOKEN /api/conversion/token,EVENT_TRIGGER /api/event/trigger,"
            + "CONVERSION_IS_BIND /api/conversion/is_bind,CONVERSION_BIND /api/conversion/bind,"
            + "CONVERSION_PROP /api/conversion/prop,CONVERSION_MONEY /api/conversion/money,"
            + "CONVERSION_HISTORY /api/conversion/history,CONVERSION_RATE /api/conversion/rate,"
            + "CONVERSION_LIST /api/conversion/list,RANK_INFO_PAGE /user-level/index,"
            + "CONVERSION_QA /privacy/exchangehelp.html,USER_STATIATIC_CONTRIBUTION /api/statistic/contribution,"
            + "USER_STATISTIC_INOUT /api/statistic/inout,ACCOMPAYN_SEARCH /api/accompany/search,LRC_DOWNLOAD /lrc/,"
            + "BZ_MEDIAURL /m4a_64/,DRC_DOWNLOAD /drc/,USER_UPDATE_PROFILE /api/user/update_profile,"
            + "PAYMENT_WECHAT_NOTIFY /api/payment/wechatNotify,MESSAGE_GET /api/message/get,"
            + "PAYMENT_PAYECO_NOTIFY /api/payment/payecoNotify,MESSAGE_SEND /api/message/send,"
            + "MESSAGE_GET_SYS /api/message/get_sys,MESSAGE_SEND_GIFT /api/message/send_gift,"
            + "LIVE_TICKER /api/live/ticker,RECORD_LIST /api/record/list,RECORD_INFO /api/record/info,"
            + "RECORD_NUMBER /api/record/number,RECORD_USERS /api/record/users,RECORD_DELETE /api/record/delete,"
            + "RECORD_CIRCLE /api/record/circle,RECORD_JOIN /api/record/join,"
            + "VERIFIED_RESOURCE /api/resource/verified,RECORD_VIEWED_NUMBER /api/record/viewed_number,"
            + "COMMON_LOG /log/common/upload,LIVE_GET_ALL_IDS /api/live/getallids,"
            + "LIVE_SIMPLE_ALL /api/live/simpleall,LIVE_GET_TOP /api/live/gettop,LIVE_INFOS /api/live/infos,"
            + "LIVE_NEXT /api/live/next,LIVE_NOW_PUBLISH /api/live/now_publish,LIVE_SERVICEINFO /serviceinfo/all,"
            + "LIVE_SERVICEINFO_VERIFY /serviceinfo/verify,LIVE_SERVICEINFO_UPGRADE /serviceinfo/upgrade,"
            + "CONVERSION_BIND_PHONE /api/conversion/bind_phone,CONVERSION_VOICE_CODE /api/conversion/voice_code,"
            + "CONVERSION_IS_PHONE_BIND /api/conversion/is_phone_bind,"
            + "EVENT_SHARE_CALLBACK /api/event/share_callback,EVENT_SHARE /api/event/share,"
            + "USER_BLACKSTAT /api/user/blackstat,USER_BLACKLIST /api/user/blacklist,"
            + "USER_DELBLACK /api/user/delblack,USER_BLACK /api/user/black,"
            + "CONVERSION_BIND_V2 /api/conversion/bind_v2,LIVE_HOMEPAGE_NEW /api/live/homepage_new,"
            + "LIVE_FRIENDLIST /api/live/friendlist,LIVE_UPDATE_OTHER /api/live/update_other,"
            + "FEEDBACK_REPORT /help/index/home,LIVE_CFG /api/live/cfg,IM_SIGNATURE /im/signature,"
            + "REDPACKET_HISTORY /api/redpacket/history,REDPACKET_GAIN /api/redpacket/gain,"
            + "REDPACKET_OPEN /api/redpacket/open,REPACKET_OPER /api/redpacket/oper_switch,"
            + "ACCOM_SWITCH /api/accompany/switch,IP_LIST /api/chat/iplist,VOICE_UPLOAD /upload/voice?,"
            + "VOICE_DOWNLOAD /,USER_PHONE_LOGIN /user/account/phone_login,"
            + "USER_PHONE_CODE /user/account/phone_code,LIVE_CONVERSION_TICKER /api/live/conversion/ticker,"
            + "PAYMENT_STATUS_NOTIFY /api/payment/statusNotify,PAY_LOG /log/pay,MANAGER_ADD /api/user/manager/add,"
            + "MANAGER_DEL /api/user/manager/del,MANAGER_LIST /api/user/manager/list,"
            + "LIVE_CLASSIFYINDEX /api/live/classifyindex,LIVE_AGGREGATION /api/live/aggregation,"
            + "LIVE_AGGREGATIONTOP /api/live/aggtop,LIVE_AGGNEXT /api/live/aggnext,"
            + "LIKE_RESOURCE /api/resource/like,EVENT_VERIFY_CFG /api/event/verify/cfg,"
            + "EVENT_VERIFY_INFO /api/event/verify/info,LIVE_COMMON_LOG /log/common/live,"
            + "USER_PHONE_BIND /user/account/phone_bind,USER_PHONE_IS_BIND /user/account/phone_is_bind,"
            + "USER_ACCOUNT_SECRET /user/account/logins,USER_ACCOUNT_TOKEN /user/account/token,"
            + "CONVERSION_RESOURCE /api/conversion/resource,LIVE_TOPICINDEX /api/live/topicindex,"
            + "LIVE_TOPICGET /api/live/topicget,LIVE_TOPICNEXT /api/live/topicnext,USER_INKE_VERIFY /user/index,"
            + "USER_WEIBO_BIND /api/user/weibo_bind,USER_WEIBO_ISBIND /api/user/weibo_isbind,"
            + "USER_WEIBO_UNBIND /api/user/weibo_unbind,USER_HOT_UP /api/hot/up,USER_HOT_REMAIN /api/hot/remain,"
            + "USER_SHOW /api/user/show,USER_NAME_AUTH /user/auth-page,USER_AUTH_INFO /user/auth-info,"
            + "LIVE_LINK_NUM /api/live/link_num,LIVE_LINK_LIST /api/live/link_list,"
            + "LIVE_LINK_KEEP /api/live/link_keep,APPLE_PAY_LOG /log/newpay,TOPIC_TICKER /api/live/topic_ticker,"
            + "TOPIC_SEARCH /api/live/topic_search,RECIVE_STAT /api/recive/stat,"
            + "RECIVE_SWITCH /api/recive/statSwitch,CONVERSION_PROP_CUSTOM /api/conversion/prop_custom,"
            + "CONVERSION_POINT2GOLD /api/conversion/point2gold,NICK_SEARCH /nick/search,LOG_BASIC_RT /log/common,"
            + "LOG_BASIC_RT_BK /log/common,LOG_BASIC_NRT /log/batch,LOG_BASIC_NRT_BK /log/batch,"
            + "LOG_LIVE_QUALITY_RT /log/stream,LOG_LIVE_QUALITY_RT_BK /log/stream,LOG_CLICK_PV_NRT /log/click,"
            + "LOG_CLICK_PV_NRT_BK /log/click,LOG_USER_ACTION_NRT /log/action,LOG_USER_ACTION_NRT /log/action,"
            + "LOG_NETWORK_CHECK,MIDAS_NOTIFY /notify.php,MIDAS_QUERY /query.php,MIDAS_CREATE /create.php,"
            + "MIDAS_CANCEL /cancel.php,MIDAS_SIGNIN /signin.php,GET_APP_CONFIG /app/get_app_config,"
            + "GET_SDK_MULTIMEDIA_INFO /api/sdk_multimedia/info,LIVE_NEAR_RECOMMEND /api/live/near_recommend,"
            + "TAG_RESOURCE /api/resource/tag,LIVE_CITY_SEARCH /api/live/citysearch,LIVE_SPECIAL /app/livespecial,";

    private final HttpServer http;
    private final ExecutorService pool;
    private final BackendState state;
    private final RoomSocket rooms;
    private final Api api;

    private BackendServer(int port) throws IOException {
        state = new BackendState();
        rooms = new RoomSocket(state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        api = new Api(state, rooms, http.getAddress().getPort());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on the port (0 = any free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public BackendState state() { return state; }

    /** A user hands out a red packet in a live (gold leaves them now); its room is told. Returns its id. */
    public int redPacket(int fromUid, String liveId, long gold, int count) {
        int id;
        synchronized (state) { id = state.redPacket(fromUid, liveId, gold, count); }
        api.announceRedPacket(id);
        return id;
    }

    public void stop() {
        http.stop(0);
        rooms.close();
        pool.shutdownNow();
    }

    /** Every ConfigUrl key mapped to its URL on 127.0.0.1:port (e.g. to fill the app's ConfigStore). */
    public static Map<String, String> urls(int port) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String e : KEYS.split(",")) {
            String[] kv = e.split(" ", 2);
            m.put(kv[0], "http://127.0.0.1:" + port + (kv.length > 1 ? kv[1] : ""));
        }
        return m;
    }

    /** The service-info JSON (the asset's shape) pointing every key at 127.0.0.1:port. */
    public static String serviceInfo(int port) {
        JsonArray server = new JsonArray();
        for (String e : KEYS.split(",")) {
            String[] kv = e.split(" ", 2);
            JsonObject o = new JsonObject();
            o.addProperty("key", kv[0]);
            o.addProperty("url", "http://127.0.0.1:" + port + (kv.length > 1 ? kv[1] : ""));
            server.add(o);
        }
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("mode", 0);
        upgrade.addProperty("desc", "");
        upgrade.addProperty("version", "");
        upgrade.addProperty("url", "");
        JsonObject o = new JsonObject();
        o.addProperty("dm_error", 0);
        o.addProperty("md5", "loopback-" + port);
        o.add("server", server);
        o.add("upgrade", upgrade);
        return o.toString();
    }

    /**
     * The LIVE_SERVICEINFO address of a server on this port. Stored under "LIVE_SERVICEINFO" in the
     * app's preferences ("duomi_share_preference") before the app starts, it is the first address
     * ServiceInfoLoader asks, and the answer points every key at this port (the asset is then not
     * read, so calls made before that answer use the defaults: prefer {@link #DEFAULT_PORT}).
     */
    public static String serviceInfoUrl(int port) { return "http://127.0.0.1:" + port + "/serviceinfo/all"; }

    /** Writes {@link #serviceInfo(int)} to a file, e.g. the asset or a copy of it for the port actually chosen. */
    public static void writeServiceInfo(Path file, int port) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.write(file, serviceInfo(port).getBytes(StandardCharsets.UTF_8));
    }

    /** {@code main [port]} runs the server; {@code main --write-config FILE [port]} writes the config. */
    public static void main(String[] args) throws IOException {
        if (args.length > 1 && "--write-config".equals(args[0])) {
            writeServiceInfo(Paths.get(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_PORT);
            return;
        }
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/socket.io/1/")) {
                socket(ex, path.substring("/socket.io/1/".length()), query, body);
                return;
            }
            Api.Req r = new Api.Req();
            r.method = ex.getRequestMethod();
            path = path.replaceAll("/{2,}", "/");
            r.path = path.length() > 1 ? path.replaceAll("/+$", "") : path;
            r.rawQuery = query == null ? "" : query;
            parseQuery(r, r.rawQuery);
            r.raw = body;
            if (body.length > 0 && !r.path.equals("/upload/image")) {
                try {
                    r.body = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException notJson) {
                    // logs and other plain bodies are kept raw
                }
            }
            Object o = api.handle(r);
            if (o == null) reply(ex, 404, "text/plain", new byte[0]);
            else if (o instanceof Api.Raw) reply(ex, ((Api.Raw) o).status, ((Api.Raw) o).type, ((Api.Raw) o).data);
            else reply(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Query pairs as they arrive: a leading '?' (from "??") is dropped, "=v" gives the blank key. */
    static void parseQuery(Api.Req r, String q) {
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8).replaceFirst("^\\?+", "");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            r.query.putIfAbsent(k, v);
            r.all.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void socket(HttpExchange ex, String rest, String query, byte[] body) throws IOException {
        String out;
        try {
            if (rest.isEmpty()) {
                Api.Req r = new Api.Req();
                parseQuery(r, query == null ? "" : query);
                out = rooms.handshake(r.query);
            } else if (rest.startsWith("xhr-polling/")) {
                String id = rest.substring("xhr-polling/".length()).replaceAll("/.*", "");
                out = "POST".equals(ex.getRequestMethod()) ? rooms.post(id, new String(body, StandardCharsets.UTF_8)) : rooms.poll(id);
            } else {
                out = null;
            }
        } catch (InterruptedException e) {
            out = null;
        }
        if (out == null) reply(ex, 404, "text/plain", new byte[0]);
        else reply(ex, 200, "text/plain; charset=UTF-8", out.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }
}
