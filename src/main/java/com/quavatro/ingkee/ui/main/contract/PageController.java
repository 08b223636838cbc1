package com.quavatro.ingkee.ui.main.contract;

/**
 * Home page hooks: the comment tip, the start-live tip, and an expired session.
 */
public interface PageController {
    void showCommentTip();

    void showStartLiveTip();

    void onSessionTimeout();
}
