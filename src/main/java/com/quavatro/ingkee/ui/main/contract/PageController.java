package com.quavatro.ingkee.ui.main.contract;

/**
 * Page hooks for load failure, reset, and the list becoming scroll-idle.
 */
public interface PageController {
    void onFailure();

    void reset();

    void onScrollIdle();
}
