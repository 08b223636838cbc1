package com.quavatro.ingkee.v1.core.manager;

/**
 * Brings the account's server-side state in line after a login: a new request session for the
 * account and this device registered for its pushes.
 */
public class LoginSyncManager {

    private static final LoginSyncManager instance = new LoginSyncManager();

    private LoginSyncManager() {
    }

    public static LoginSyncManager getInstance() {
        return instance;
    }

    public void start() {
        SessionManager.getInstance().startSession();
        PushManager2.getInstance().registerCurrentClient();
    }
}
