package com.quavatro.ingkee.v1.chat.model.home;

/**
 * Another name callers use for this package's UserManager, which does the work (hot-up, Weibo
 * binding); getInstance hands out that single instance.
 */
public final class HomeManager {

    private HomeManager() {
    }

    public static UserManager getInstance() {
        return UserManager.getInstance();
    }
}
