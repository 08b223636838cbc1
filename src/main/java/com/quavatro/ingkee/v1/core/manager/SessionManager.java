package com.quavatro.ingkee.v1.core.manager;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The request session: the account identity (uid, sid) and the time the session started, sent as
 * headers with every request and with the chat socket handshake. The session is started on login,
 * renewed on launch for a logged-in user, and cleared to be taken again from the current account
 * before the next request.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private Header[] headers;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void startSession() {
        int uid = UserManager.getInstance().getUid();
        String sid = UserManager.getInstance().getSession();
        headers = new Header[]{
                new BasicHeader("uid", String.valueOf(uid)),
                new BasicHeader("sid", sid == null ? "" : sid),
                new BasicHeader("time", String.valueOf(System.currentTimeMillis() / 1000))};
    }

    public void refresh() {
        startSession();
    }

    public synchronized void clear() {
        headers = null;
    }

    /**
     * Takes the session from the current account if none is held.
     */
    public synchronized void prepareRequest() {
        if (headers == null) {
            startSession();
        }
    }

    /**
     * The three session headers; a copy, so callers may add to it.
     */
    public synchronized Header[] getHeaders(String url) {
        prepareRequest();
        return headers.clone();
    }

    public Header[] getSession(String url) {
        return getHeaders(url);
    }
}
