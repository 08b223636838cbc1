package com.quavatro.ingkee.notify;

import com.quavatro.ingkee.message.MessageCenter;

/**
 * Notifications between app parts (e.g. accompaniment downloads 3007/3008/3012) go through the
 * message center.
 */
public class NotifyManager {

    public static MessageCenter getInstance() {
        return MessageCenter.getInstance();
    }
}
