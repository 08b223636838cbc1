/*
 * Maps each named server endpoint of the app to a key string, an integer type code and a built-in
 * default address, and works out at run time which address to use. Callers pick a constant and
 * call getUrl. getUrl first asks the shared ConfigStore for a stored address for that constant. If
 * the store gives back an empty value, it falls back to the built-in default, so a non-empty
 * stored entry takes precedence. Both outcomes are written to InKeLog. Type codes repeat across
 * constants (for example 2001 on both LIVE_USERS and LIVE_INFO), so a type value alone does not
 * pick out one constant; the constant itself does.
 */
package com.quavatro.ingkee.config;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;

/**
 * Each constant passes three arguments in the order key, type, default address. Declaration order
 * sets ordinal() and the order of values(), so inserting a constant in the middle shifts both for
 * every later constant.
 */
public enum ConfigUrl {

    /**
     * In most constants the key string repeats the constant's own name, so getKey() and name()
     * usually return the same text.
     */
    USER_RECOMMEND("USER_RECOMMEND", 1001, "http://service.liveapp.example/api/user/recommend"),
    USER_SEARCH("USER_SEARCH", 1002, "http://service.liveapp.example/api/user/search"),
    USER_ACCOUT("USER_ACCOUT", 9001, "http://service.liveapp.example/user/account/login"),
    USER_CHECK_SESSION("USER_CHECK_SESSION", 9002, "http://service.liveapp.example/user/account/check_session"),
    /**
     * The default ends in an open query parameter, so as stored it is a prefix that stays
     * incomplete until a value is appended after the equals sign. An address supplied by
     * ConfigStore replaces this whole prefix.
     */
    IMAGE_SCALE("IMAGE_SCALE", 1003, "http://image.scale.mediaproxy.example/imageproxy2/dimgm/scaleImage?url="),
    /**
     * Like VOICE_UPLOAD further down, this default ends with a question mark, so query parameters
     * can follow it directly.
     */
    IMAGE_UPLOAD("IMAGE_UPLOAD", 1004, "http://fe.livemedia.example/upload/image?"),
    /**
     * A bare host with a trailing slash, so the default works as a base that a path can be joined
     * onto without adding a separator.
     */
    IMAGE("IMAGE", 1005, "http://img.livemedia.example/"),
    // live
    LIVE_USERS("LIVE_USERS", 2001, "http://service.liveapp.example/api/live/users"),
    // user info
    USER_INFO("USER_INFO", 1003, "http://service.liveapp.example/api/user/info"),
    // relation
    USER_RELATION_FOLLOW("USER_RELATION_FOLLOW", 1004, "http://service.liveapp.example/api/user/relation/follow"),
    /**
     * Type 1005 is also held by IMAGE above. Here and in the other repeats, getType() returns the
     * same number for different endpoints, so code that branches on the type cannot tell them
     * apart.
     */
    USER_RELATION_UNFOLLOW("USER_RELATION_UNFOLLOW", 1005, "http://service.liveapp.example/api/user/relation/unfollow"),
    USER_RELATION_REMOVEFANS("USER_RELATION_REMOVEFANS", 1006, "http://service.liveapp.example/api/user/relation/removefans"),
    USER_RELATION_FOLLOWINGS("USER_RELATION_FOLLOWINGS", 1007, "http://service.liveapp.example/api/user/relation/followings"),
    USER_RELATION_RELATION("USER_RELATION_RELATION", 1008, "http://service.liveapp.example/api/user/relation/relation"),
    /**
     * Type 1009 is not missing from this run: it belongs to USER_RELATION_MUTUAL further down,
     * since codes are not kept in declaration order.
     */
    USER_FANS("USER_FANS", 1010, "http://service.liveapp.example/api/user/relation/fans"),
    USER_RELATION_NUMRELATIONS("USER_RELATION_NUMRELATIONS", 1011, "http://service.liveapp.example/api/user/relation/numrelations"),
    // live
    LIVE_INFO("LIVE_INFO", 2001, "http://service.liveapp.example/api/live/info"),
    LIVE_UPDATE_INFO("LIVE_UPDATE_INFO", 2002, "http://service.liveapp.example/api/live/update"),
    LIVE_HOMEPAGE("LIVE_HOMEPAGE", 2005, "http://service.liveapp.example/api/live/homepage"),
    LIVE_REPORT("LIVE_REPORT", 2006, "http://service.liveapp.example/api/live/report"),
    LIVE_PRE("LIVE_PRE", 2008, "http://service.liveapp.example/api/live/pre"),
    LIVE_START("LIVE_START", 2009, "http://service.liveapp.example/api/live/start"),
    LIVE_STOP("LIVE_STOP", 2010, "http://service.liveapp.example/api/live/stop"),
    LIVE_KEEPALIVE("LIVE_KEEPALIVE", 2011, "http://service.liveapp.example/api/live/keepalive"),
    PUSH_UPLOAD("PUSH_UPLOAD", 3000, "http://service.liveapp.example/push/uploadreg"),
    /**
     * Shares type 2011 with LIVE_KEEPALIVE, two lines up.
     */
    LIVE_STAT("LIVE_STAT", 2011, "http://service.liveapp.example/api/live/stat"),
    CHAT_CFG("CHAT_CFG", 4000, "http://service.liveapp.example/api/chat/cfg"),
    // user
    USER_UPDATE_INFO("USER_UPDATE_INFO", 1013, "http://service.liveapp.example/api/user/update_info"),
    USER_RELATION_BATCH_FOLLOW("USER_RELATION_BATCH_FOLLOW", 1014, "http://service.liveapp.example/api/user/relation/batch_follow"),
    // notify
    USER_NOTIFY_BLOCK("USER_NOTIFY_BLOCK", 1015, "http://service.liveapp.example/notify/block"),
    USER_NOTIFY_UNBLOCK("USER_NOTIFY_UNBLOCK", 1016, "http://service.liveapp.example/notify/unblock"),
    USER_NOTIFY_RECENT("USER_NOTIFY_RECENT", 1017, "http://service.liveapp.example/api/notify/recent"),
    USER_NOTIFY_SWITCH("USER_NOTIFY_SWITCH", 1018, "http://service.liveapp.example/notify/switch"),
    USER_NOTIFY_STAT("USER_NOTIFY_STAT", 1019, "http://service.liveapp.example/notify/stat"),
    // ad
    ADVERTISE_GET("ADVERTISE_GET", 5001, "http://service.liveapp.example/advertise/get"),
    // log
    CRASH_UPLOAD("CRASH_UPLOAD", 6001, "http://service.liveapp.example/log/crash/upload"),
    VOICE_PUSH_EX("VOICE_PUSH_EX", 6002, "http://service.liveapp.example/log/voicepush/eupload"),
    VOICE_RECV_EX("VOICE_RECV_EX", 6003, "http://service.liveapp.example/log/voicerecv/eupload"),
    VOICE_PUSH_QA("VOICE_PUSH_QA", 6004, "http://service.liveapp.example/log/voicepush/qupload"),
    VOICE_RECV_QA("VOICE_RECV_QA", 6005, "http://service.liveapp.example/log/voicerecv/qupload"),
    IP_REFLECT("IP_REFLECT", 6006, "http://service.liveapp.example/log/ip/reflect"),
    // guest login
    USER_ACCOUNT_GUEST_LOGIN("USER_ACCOUNT_GUEST_LOGIN", 9003, "http://service.liveapp.example/user/account/guest_login"),
    // live tips
    LIVE_TIPS("LIVE_TIPS", 2015, "http://service.liveapp.example/api/live/tips"),

    USER_RELATION_MUTUAL("USER_RELATION_MUTUAL", 1009, "http://service.liveapp.example/api/user/relation/mutual"),

    LIVE_ANNOUNCEMENT("LIVE_ANNOUNCEMENT", 2016, "http://service.liveapp.example/api/live/announcement"),
    LIVE_STATISTIC("LIVE_STATISTIC", 2017, "http://service.liveapp.example/api/live/statistic"),
    LIVE_OPER_AUTH("LIVE_OPER_AUTH", 2018, "http://service.liveapp.example/live/oper/auth?"),
    GIFT_INFO("GIFT_INFO", 7001, "http://service.liveapp.example/api/resource/gift_info"),
    GIFT_RESOURCE("GIFT_RESOURCE", 7002, "http://service.liveapp.example/api/resource/gift"),
    RANK_RESOURCE("RANK_RESOURCE", 7003, "http://service.liveapp.example/api/resource/rank"),
    USER_STATISTIC_INFO("USER_STATISTIC_INFO", 1020, "http://service.liveapp.example/api/statistic/info"),
    USER_RANK("USER_RANK", 1021, "http://service.liveapp.example/api/statistic/rank"),
    /**
     * The payment entries use their own host rather than the one most constants share. getUrl
     * looks up overrides one constant at a time, so moving these to another server needs a stored
     * entry for each payment constant.
     */
    PAYMENT_INFO("PAYMENT_INFO", 8000, "http://service5.pay.liveapp.example/api/payment/info"),
    PAYMENT_CREATE("PAYMENT_CREATE", 8001, "http://service5.pay.liveapp.example/api/payment/create"),
    PAYMENT_NOTICE("PAYMENT_NOTICE", 8002, "http://service5.pay.liveapp.example/api/payment/notice"),
    PAYMENT_AGREE("PAYMENT_AGREE", 8003, "http://service5.pay.liveapp.example/api/payment/agree"),
    PAYMENT_SWITCH("PAYMENT_SWITCH", 8004, "http://service5.pay.liveapp.example/api/payment/switch"),
    EVENT_INFO("EVENT_INFO", 8005, "http://service.liveapp.example/api/event/info"),
    CONVERSION_TOKEN("CONVERSION_TOKEN", 8050, "http://service.liveapp.example/api/conversion/token"),
    EVENT_TRIGGER("EVENT_TRIGGER", 8006, "http://service.liveapp.example/api/event/trigger"),
    CONVERSION_IS_BIND("CONVERSION_IS_BIND", 8051, "http://service.liveapp.example/api/conversion/is_bind"),
    CONVERSION_BIND("CONVERSION_BIND", 8052, "http://service.liveapp.example/api/conversion/bind"),
    CONVERSION_PROP("CONVERSION_PROP", 8053, "http://service.liveapp.example/api/conversion/prop"),
    CONVERSION_MONEY("CONVERSION_MONEY", 8054, "http://service.liveapp.example/api/conversion/money"),
    CONVERSION_HISTORY("CONVERSION_HISTORY", 8055, "http://service.liveapp.example/api/conversion/history"),
    CONVERSION_RATE("CONVERSION_RATE", 8056, "http://service.liveapp.example/api/conversion/rate"),
    CONVERSION_LIST("CONVERSION_LIST", 8057, "http://service.liveapp.example/api/conversion/list"),
    /**
     * One of the few defaults using https; its type 8070 is also given to LIVE_TICKER.
     */
    RANK_INFO_PAGE("RANK_INFO_PAGE", 8070, "https://api.busi.livestream.example/user-level/index"),
    /**
     * Its default is an .html page rather than a service path.
     */
    CONVERSION_QA("CONVERSION_QA", 8058, "http://www.livestream.example/privacy/exchangehelp.html"),
    USER_STATIATIC_CONTRIBUTION("USER_STATIATIC_CONTRIBUTION", 1022, "http://service.liveapp.example/api/statistic/contribution"),
    USER_STATISTIC_INOUT("USER_STATISTIC_INOUT", 1023, "http://service.liveapp.example/api/statistic/inout"),
    ACCOMPAYN_SEARCH("ACCOMPAYN_SEARCH", 5002, "http://service.liveapp.example/api/accompany/search"),
    /**
     * Types 1, 2 and 3 here sit far below the other codes. All three defaults end in a slash, so a
     * name can be joined onto each without adding a separator.
     */
    LRC_DOWNLOAD("LRC_DOWNLOAD", 1, "http://lyric.livemedia.example/lrc/"),
    BZ_MEDIAURL("BZ_MEDIAURL", 2, "http://media.livemedia.example/m4a_64/"),
    DRC_DOWNLOAD("DRC_DOWNLOAD", 3, "http://lyric.livemedia.example/drc/"),
    USER_UPDATE_PROFILE("USER_UPDATE_PROFILE", 1024, "http://service.liveapp.example/api/user/update_profile"),
    PAYMENT_WECHAT_NOTIFY("PAYMENT_WECHAT_NOTIFY", 8007, "http://service5.pay.liveapp.example/api/payment/wechatNotify"),
    MESSAGE_GET("MESSAGE_GET", 8060, "http://service.liveapp.example/api/message/get"),
    PAYMENT_PAYECO_NOTIFY("PAYMENT_PAYECO_NOTIFY", 8008, "http://service5.pay.liveapp.example/api/payment/payecoNotify"),
    MESSAGE_SEND("MESSAGE_SEND", 8061, "http://service.liveapp.example/api/message/send"),
    MESSAGE_GET_SYS("MESSAGE_GET_SYS", 8062, "http://service.liveapp.example/api/message/get_sys"),
    MESSAGE_SEND_GIFT("MESSAGE_SEND_GIFT", 8063, "http://service.liveapp.example/api/message/send_gift"),
    LIVE_TICKER("LIVE_TICKER", 8070, "http://service.liveapp.example/api/live/ticker"),
    RECORD_LIST("RECORD_LIST", 8071, "http://service.liveapp.example/api/record/list"),
    RECORD_INFO("RECORD_INFO", 8072, "http://service.liveapp.example/api/record/info"),
    RECORD_NUMBER("RECORD_NUMBER", 8073, "http://service.liveapp.example/api/record/number"),
    RECORD_USERS("RECORD_USERS", 8074, "http://service.liveapp.example/api/record/users"),
    RECORD_DELETE("RECORD_DELETE", 8075, "http://service.liveapp.example/api/record/delete"),
    RECORD_CIRCLE("RECORD_CIRCLE", 8076, "http://service.liveapp.example/api/record/circle"),
    RECORD_JOIN("RECORD_JOIN", 8077, "http://service.liveapp.example/api/record/join"),
    VERIFIED_RESOURCE("VERIFIED_RESOURCE", 7004, "http://service.liveapp.example/api/resource/verified"),
    RECORD_VIEWED_NUMBER("RECORD_VIEWED_NUMBER", 8078, "http://service.liveapp.example/api/record/viewed_number"),
    COMMON_LOG("COMMON_LOG", 8090, "http://service.liveapp.example/log/common/upload"),
    LIVE_GET_ALL_IDS("LIVE_GET_ALL_IDS", 2021, "http://service.liveapp.example/api/live/getallids"),
    LIVE_SIMPLE_ALL("LIVE_SIMPLE_ALL", 2022, "http://service.liveapp.example/api/live/simpleall"),
    LIVE_GET_TOP("LIVE_GET_TOP", 2023, "http://service.liveapp.example/api/live/gettop"),
    LIVE_INFOS("LIVE_INFOS", 2024, "http://service.liveapp.example/api/live/infos"),
    LIVE_NEXT("LIVE_NEXT", 2025, "http://service.liveapp.example/api/live/next"),
    LIVE_NOW_PUBLISH("LIVE_NOW_PUBLISH", 2026, "http://service.liveapp.example/api/live/now_publish"),
    /**
     * The service info entries use their own host and the small type codes 4, 5 and 6.
     */
    LIVE_SERVICEINFO("LIVE_SERVICEINFO", 4, "http://serviceinfo.livestream.example/serviceinfo/all"),

    LIVE_SERVICEINFO_VERIFY("LIVE_SERVICEINFO_VERIFY", 5, "http://serviceinfo.livestream.example/serviceinfo/verify"),

    LIVE_SERVICEINFO_UPGRADE("LIVE_SERVICEINFO_UPGRADE", 6, "http://serviceinfo.livestream.example/serviceinfo/upgrade"),


    /**
     * Types 8062, 8061 and 8060 on these three lines are also held by MESSAGE_GET_SYS,
     * MESSAGE_SEND and MESSAGE_GET respectively.
     */
    CONVERSION_BIND_PHONE("CONVERSION_BIND_PHONE", 8062, "http://service.liveapp.example/api/conversion/bind_phone"),
    CONVERSION_VOICE_CODE("CONVERSION_VOICE_CODE", 8061, "http://service.liveapp.example/api/conversion/voice_code"),
    CONVERSION_IS_PHONE_BIND("CONVERSION_IS_PHONE_BIND", 8060, "http://service.liveapp.example/api/conversion/is_phone_bind"),
    EVENT_SHARE_CALLBACK("EVENT_SHARE_CALLBACK", 8010, "http://service.liveapp.example/api/event/share_callback"),
    EVENT_SHARE("EVENT_SHARE", 8009, "http://service.liveapp.example/api/event/share"),

    /**
     * Declared in descending type order, 1028 down to 1025; declaration order and type order are
     * independent throughout the enum.
     */
    USER_BLACKSTAT("USER_BLACKSTAT", 1028, "http://service.liveapp.example/api/user/blackstat"),
    USER_BLACKLIST("USER_BLACKLIST", 1027, "http://service.liveapp.example/api/user/blacklist"),
    USER_DELBLACK("USER_DELBLACK", 1026, "http://service.liveapp.example/api/user/delblack"),
    USER_BLACK("USER_BLACK", 1025, "http://service.liveapp.example/api/user/black"),
    CONVERSION_BIND_V2("CONVERSION_BIND_V2", 8059, "http://service.liveapp.example/api/conversion/bind_v2"),

    LIVE_HOMEPAGE_NEW("LIVE_HOMEPAGE_NEW", 2027, "http://service.liveapp.example/api/live/homepage_new"),
    /**
     * Type 8103 is also used by REPACKET_OPER further down.
     */
    LIVE_FRIENDLIST("LIVE_FRIENDLIST", 8103, "http://service.liveapp.example/api/live/friendlist"),
    /**
     * Shares type 2027 with LIVE_HOMEPAGE_NEW, two lines up.
     */
    LIVE_UPDATE_OTHER("LIVE_UPDATE_OTHER", 2027, "http://service.liveapp.example/api/live/update_other"),
    /**
     * Its default is a help page path rather than a service path.
     */
    FEEDBACK_REPORT("FEEDBACK_REPORT", 9000, "http://www.liveapp.example/help/index/home"),
    LIVE_CFG("LIVE_CFG", 2028, "http://service.liveapp.example/api/live/cfg"),
    IM_SIGNATURE("IM_SIGNATURE", 8081, "http://service.liveapp.example/im/signature"),

    REDPACKET_HISTORY("REDPACKET_HISTORY", 8102, "http://service.liveapp.example/api/redpacket/history"),
    REDPACKET_GAIN("REDPACKET_GAIN", 8101, "http://service.liveapp.example/api/redpacket/gain"),
    REDPACKET_OPEN("REDPACKET_OPEN", 8100, "http://service.liveapp.example/api/redpacket/open"),
    REPACKET_OPER("REPACKET_OPER", 8103, "http://service.liveapp.example/api/redpacket/oper_switch"),
    ACCOM_SWITCH("ACCOM_SWITCH", 5003, "http://service.liveapp.example/api/accompany/switch"),
    IP_LIST("IP_LIST", 9004, "http://service.liveapp.example/api/chat/iplist"),
    VOICE_UPLOAD("VOICE_UPLOAD", 9005, "http://fe.livemedia.example/upload/voice?"),
    VOICE_DOWNLOAD("VOICE_DOWNLOAD", 9006, "http://voice.livemedia.example/"),
    /**
     * Types 9005 and 9006 here repeat those of VOICE_UPLOAD and VOICE_DOWNLOAD. USER_PHONE_BIND
     * below also takes 9006, giving three constants one code.
     */
    USER_PHONE_LOGIN("USER_PHONE_LOGIN", 9005, "http://service.liveapp.example/user/account/phone_login"),
    USER_PHONE_CODE("USER_PHONE_CODE", 9006, "http://service.liveapp.example/user/account/phone_code"),
    LIVE_CONVERSION_TICKER("LIVE_CONVERSION_TICKER", 100010, "http://service.liveapp.example/api/live/conversion/ticker"),

    /**
     * Shares type 8007 with PAYMENT_WECHAT_NOTIFY.
     */
    PAYMENT_STATUS_NOTIFY("PAYMENT_STATUS_NOTIFY", 8007, "http://service5.pay.liveapp.example/api/payment/statusNotify"),

    PAY_LOG("PAY_LOG", 8091, "http://service.liveapp.example/log/pay"),
    MANAGER_ADD("MANAGER_ADD", 100001, "http://service.liveapp.example/api/user/manager/add"),
    MANAGER_DEL("MANAGER_DEL", 100002, "http://service.liveapp.example/api/user/manager/del"),
    /**
     * Shares type 100002 with MANAGER_DEL on the line above.
     */
    MANAGER_LIST("MANAGER_LIST", 100002, "http://service.liveapp.example/api/user/manager/list"),

    LIVE_CLASSIFYINDEX("LIVE_CLASSIFYINDEX", 100003, "http://service.liveapp.example/api/live/classifyindex"),
    LIVE_AGGREGATION("LIVE_AGGREGATION", 100004, "http://service.liveapp.example/api/live/aggregation"),
    LIVE_AGGREGATIONTOP("LIVE_AGGREGATIONTOP", 100005, "http://service.liveapp.example/api/live/aggtop"),
    LIVE_AGGNEXT("LIVE_AGGNEXT", 100006, "http://service.liveapp.example/api/live/aggnext"),
    LIKE_RESOURCE("LIKE_RESOURCE", 7005, "http://service.liveapp.example/api/resource/like"),


    EVENT_VERIFY_CFG("EVENT_VERIFY_CFG", 8011, "http://service.liveapp.example/api/event/verify/cfg"),
    EVENT_VERIFY_INFO("EVENT_VERIFY_INFO", 8012, "http://service.liveapp.example/api/event/verify/info"),

    LIVE_COMMON_LOG("LIVE_COMMON_LOG", 8092, "http://service.liveapp.example/log/common/live"),
    USER_PHONE_BIND("USER_PHONE_BIND", 9006, "http://service.liveapp.example/user/account/phone_bind"),
    USER_PHONE_IS_BIND("USER_PHONE_IS_BIND", 9007, "http://service.liveapp.example/user/account/phone_is_bind"),


    USER_ACCOUNT_SECRET("USER_ACCOUNT_SECRET", 100007, "http://service.liveapp.example/user/account/logins"),
    USER_ACCOUNT_TOKEN("USER_ACCOUNT_TOKEN", 9008, "http://service.liveapp.example/user/account/token"),
    /**
     * Shares type 8059 with CONVERSION_BIND_V2.
     */
    CONVERSION_RESOURCE("CONVERSION_RESOURCE", 8059, "http://service.liveapp.example/api/conversion/resource"),

    LIVE_TOPICINDEX("LIVE_TOPICINDEX", 100011, "http://service.liveapp.example/api/live/topicindex"),
    LIVE_TOPICGET("LIVE_TOPICGET", 100012, "http://service.liveapp.example/api/live/topicget"),
    LIVE_TOPICNEXT("LIVE_TOPICNEXT", 100013, "http://service.liveapp.example/api/live/topicnext"),

    /**
     * Uses https and a different host from the weibo entries that follow.
     */
    USER_INKE_VERIFY("USER_INKE_VERIFY", 1032, "https://v.liveweb.example/user/index"),
    USER_WEIBO_BIND("USER_WEIBO_BIND", 1029, "http://service.liveapp.example/api/user/weibo_bind"),
    USER_WEIBO_ISBIND("USER_WEIBO_ISBIND", 1030, "http://service.liveapp.example/api/user/weibo_isbind"),
    USER_WEIBO_UNBIND("USER_WEIBO_UNBIND", 1031, "http://service.liveapp.example/api/user/weibo_unbind"),

    USER_HOT_UP("USER_HOT_UP", 1034, "http://v.liveweb.example/api/hot/up"),
    USER_HOT_REMAIN("USER_HOT_REMAIN", 1035, "http://v.liveweb.example/api/hot/remain"),
    USER_SHOW("USER_SHOW", 1036, "http://v.liveweb.example/api/user/show"),


    USER_NAME_AUTH("USER_NAME_AUTH", 100015, "http://api.busi.livestream.example/user/auth-page"),
    USER_AUTH_INFO("USER_AUTH_INFO", 100016, "http://api.busi.livestream.example/user/auth-info"),
    LIVE_LINK_NUM("LIVE_LINK_NUM", 2029, "http://service.liveapp.example/api/live/link_num"),
    LIVE_LINK_LIST("LIVE_LINK_LIST", 2030, "http://service.liveapp.example/api/live/link_list"),
    LIVE_LINK_KEEP("LIVE_LINK_KEEP", 2031, "http://service.liveapp.example/api/live/link_keep"),
    APPLE_PAY_LOG("APPLE_PAY_LOG", 100017, "http://service.liveapp.example/log/newpay"),
    TOPIC_TICKER("TOPIC_TICKER", 100018, "http://service.liveapp.example/api/live/topic_ticker"),
    TOPIC_SEARCH("TOPIC_SEARCH", 100019, "http://service.liveapp.example/api/live/topic_search"),
    RECIVE_STAT("RECIVE_STAT", 100020, "http://service.liveapp.example/api/recive/stat"),
    RECIVE_SWITCH("RECIVE_SWITCH", 100021, "http://service.liveapp.example/api/recive/statSwitch"),

    CONVERSION_PROP_CUSTOM("CONVERSION_PROP_CUSTOM", 100022, "http://service.liveapp.example/api/conversion/prop_custom"),
    CONVERSION_POINT2GOLD("CONVERSION_POINT2GOLD", 100023, "http://service.liveapp.example/api/conversion/point2gold"),
    NICK_SEARCH("NICK_SEARCH", 100024, "http://api.busi.livestream.example/nick/search"),

    /**
     * The log endpoints come in pairs. Each _BK constant has the same path on a second numeric
     * host and a type exactly 100 above its partner: for example 11000 and 11100 for the common
     * path, and 11004 and 11104 for the action path.
     */
    LOG_BASIC_RT("LOG_BASIC_RT", 11000, "http://203.0.113.10/log/common"),
    LOG_BASIC_RT_BK("LOG_BASIC_RT_BK", 11100, "http://203.0.113.11/log/common"),
    LOG_BASIC_NRT("LOG_BASIC_NRT", 11001, "http://203.0.113.10/log/batch"),
    LOG_BASIC_NRT_BK("LOG_BASIC_NRT_BK", 11101, "http://203.0.113.11/log/batch"),

    LOG_LIVE_QUALITY_RT("LOG_LIVE_QUALITY_RT", 11002, "http://203.0.113.10/log/stream"),
    LOG_LIVE_QUALITY_RT_BK("LOG_LIVE_QUALITY_RT_BK", 11102, "http://203.0.113.11/log/stream"),

    LOG_CLICK_PV_NRT("LOG_CLICK_PV_NRT", 11003, "http://203.0.113.10/log/click"),
    LOG_CLICK_PV_NRT_BK("LOG_CLICK_PV_NRT_BK", 11103, "http://203.0.113.11/log/click"),

    LOG_USER_ACTION_NRT("LOG_USER_ACTION_NRT", 11004, "http://203.0.113.10/log/action"),
    LOG_USER_ACTION_NRT_BK("LOG_USER_ACTION_NRT", 11104, "http://203.0.113.11/log/action"),

    /**
     * The default is a host with no path, and its type 11004 matches LOG_USER_ACTION_NRT.
     */
    LOG_NETWORK_CHECK("LOG_NETWORK_CHECK", 11004, "http://service.liveapp.example"),
    /**
     * The five entries on this host end in .php script names and take types 110000 to 110004 in
     * declaration order.
     */
    MIDAS_NOTIFY("MIDAS_NOTIFY", 110000, "http://midas.open.livestream.example/notify.php"),
    MIDAS_QUERY("MIDAS_QUERY", 110001, "http://midas.open.livestream.example/query.php"),         //查询米大师平台
    MIDAS_CREATE("MIDAS_CREATE", 110002, "http://midas.open.livestream.example/create.php"),       //下米达斯平台
    MIDAS_CANCEL("MIDAS_CANCEL", 110003, "http://midas.open.livestream.example/cancel.php"),       //取消米达斯订单
    MIDAS_SIGNIN("MIDAS_SIGNIN", 110004, "http://midas.open.livestream.example/signin.php"),
    GET_APP_CONFIG("GET_APP_CONFIG", 110005, "http://web.service.liveweb.example/app/get_app_config"),
    GET_SDK_MULTIMEDIA_INFO("GET_SDK_MULTIMEDIA_INFO", 110006, "http://service5.livestream.example/api/sdk_multimedia/info"),

    /**
     * Declared with 110008 before LIVE_CITY_SEARCH takes 110007 below.
     */
    LIVE_NEAR_RECOMMEND("LIVE_NEAR_RECOMMEND", 110008, "http://service.liveweb.example/api/live/near_recommend"),
    TAG_RESOURCE("TAG_RESOURCE", 7006, "http://service.liveweb.example/api/resource/tag"),

    LIVE_CITY_SEARCH("LIVE_CITY_SEARCH", 110007, "http://service.liveweb.example/api/live/citysearch"),

    /*特殊运营接口*/
    LIVE_SPECIAL("LIVE_SPECIAL", 110007, "http://webapi.busi.liveweb.example/app/livespecial"),
    /**
     * The semicolon closes the constant list, so new constants go above it. The comma after the
     * last constant is legal Java.
     */
    ;

    /**
     * The constructor sets these fields once and nothing in this enum reassigns them, so each
     * constant holds one fixed triple, shared by every caller, for the life of the program.
     */
    private String key;
    private int type;
    /**
     * Holds only the fallback address: getUrl returns it only when ConfigStore has nothing
     * non-empty for this constant.
     */
    private String url;


    /**
     * Enum constructors can be run only by the constant declarations above, once per constant when
     * the enum class is initialised.
     */
    private ConfigUrl(String key, int type, String url) {
        this.key = key;
        this.type = type;
        this.url = url;
    }

    /**
     * Returns the first constructor argument exactly as given.
     */
    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Resolves the address on every call rather than caching it here, so a value stored in
     * ConfigStore after startup is picked up by the next call. Example: if the store holds a
     * non-empty address for LIVE_INFO, that string is returned; if it gives back an empty result,
     * the LIVE_INFO default is returned instead.
     */
    public String getUrl() {

        // The constant itself is the lookup argument, so stored overrides apply per constant, not
        // per host or key string.
        String baseUrl = ConfigStore.getInstance().getUrl(this);
        // Logs the raw store result on every call, through the error-level method, before the
        // fallback check, so an empty result shows up here first.
        InKeLog.logError(ConfigUrl.class.getSimpleName(), "getUrl() cache baseUrl=" + baseUrl);
        // StringUtils.isEmpty decides emptiness, so whatever it counts as empty, not just an
        // absent value, triggers the fallback.
        if (StringUtils.isEmpty(baseUrl)) {
            // Falls back to the default from the constant's declaration. The store is not updated
            // with it, so the next call asks the store again.
            baseUrl = this.url;
            InKeLog.logError(ConfigUrl.class.getSimpleName(), "getUrl() default baseUrl=" + baseUrl);
        }
        // The result is either the store's non-empty value or the default, with nothing appended,
        // so any query value or path is the caller's to add.
        return baseUrl;
    }



}
