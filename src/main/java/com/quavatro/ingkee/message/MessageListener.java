package com.quavatro.ingkee.message;

/**
 * Receives MessageCenter messages on the main thread: the message id, two int arguments and an
 * optional object. MessageCenter calls handleMessage; a listener overrides either handleMessage or
 * onMessage, which handleMessage hands on to.
 */
public interface MessageListener {

    default void handleMessage(int what, int arg1, int arg2, Object obj) {
        onMessage(what, arg1, arg2, obj);
    }

    default void onMessage(int what, int arg1, int arg2, Object obj) {
    }
}
