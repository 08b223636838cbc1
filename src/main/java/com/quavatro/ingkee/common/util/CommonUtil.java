package com.quavatro.ingkee.common.util;

/**
 * AppUtils helpers (screen width, camera, keyboard, error texts, dialogs) plus the request URL and
 * relation rules the user info controller uses.
 */
public class CommonUtil extends AppUtils {

    /**
     * The base URL with the common request parameters (session, device, version) appended.
     */
    public static String buildUrl(String url) {
        return appendSessionKey(url);
    }

    /**
     * The relation after a follow (true) or unfollow (false), e.g. "befollow" + follow gives
     * "mutual".
     */
    public static String updateRelation(String relation, boolean follow) {
        return mapFollowState(relation, follow);
    }
}
