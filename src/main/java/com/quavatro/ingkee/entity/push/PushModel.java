/*
 * Serializable push message payload whose type is matched against the PUSH_TYPE_* constants below,
 * with sys telling system messages (0) from push messages (1).
 */
package com.quavatro.ingkee.entity.push;

import java.io.Serializable;

/**
 * 推送消息实体
 */
public class PushModel implements Serializable {
    public String type = "";
    public String abs = ""; // 推送描述
    public String link = ""; // 推送指向的URL
    public int sys; // 0:系统消息 ， 1:推送消息
    public String badge = ""; // 小红点数量

    public String user = ""; // 用户uid
    public String msgid = ""; // 系统消息msgid
    public String logid = ""; // 统计使用日志id，没有为空字符串

    /**
     * 关注推送类型为link
     */
    public static final String PUSH_TYPE_LINK = "link";

    /**
     * 私信推送类型为msg
     */
    public static final String PUSH_TYPE_MESSAGE = "msg";

    /**
     * 推送类型为user
     */
    public static final String PUSH_TYPE_USER = "user";

    /**
     * The text covers type, abs, link, sys, badge and user; msgid and logid are left out.
     */
    @Override
    public String toString() {
        return "PushModel [type=" + type + ", abs=" + abs + ", link=" + link + "" + sys + ", badge=" + badge + ", user=" + user
                + "]";
    }

}
