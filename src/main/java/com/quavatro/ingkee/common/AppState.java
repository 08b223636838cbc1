package com.quavatro.ingkee.common;

import com.quavatro.ingkee.config.AppConfig2;

/**
 * App-wide navigation state.
 */
public class AppState {

    /**
     * True while the app is exiting: screens must not open the main page then.
     */
    public static boolean isRedirectPending() {
        return AppConfig2.isExiting;
    }
}
