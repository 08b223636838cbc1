/*
 * Hands out one shared instance each of the chat record store, chat controller, admin manager and
 * hall manager, creating each lazily on its getter's first call and keeping it in a static field
 * for the rest of the process. Callers receive only the interfaces, so the concrete class behind
 * each getter is chosen here alone. The log writer is not cached here; its getter delegates to
 * LogManagerImpl.getInstance every time.
 */
package com.quavatro.ingkee.v1.chat.model;

import com.quavatro.ingkee.model.log.LogManagerImpl;
import com.quavatro.ingkee.model.log.LogWriter;
import com.quavatro.ingkee.v1.chat.model.admin.AdminManager;
import com.quavatro.ingkee.v1.chat.model.admin.AdminManagerImpl;
import com.quavatro.ingkee.v1.chat.model.chat.ChatController;
import com.quavatro.ingkee.v1.chat.model.chat.ChatEventManagerImpl;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRecordStore;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRecordStoreImpl;
import com.quavatro.ingkee.v1.chat.model.hall.HallManager;
import com.quavatro.ingkee.v1.chat.model.hall.HallManagerImpl;

/**
 * 各模块单例的统一入口，首次访问时创建。
 */
public class ModelLocator {

    /**
     * Null until the matching getter first runs; the getters are the only writers of these fields.
     */
    private static ChatRecordStoreImpl chatStore;
    private static ChatEventManagerImpl chatController;
    private static AdminManagerImpl adminManager;
    private static HallManagerImpl hallModel;

    public static ChatRecordStore getChatStore() {
        if (chatStore == null) {
            chatStore = new ChatRecordStoreImpl();
        }
        return chatStore;
    }

    public static ChatController getChatController() {
        if (chatController == null) {
            chatController = new ChatEventManagerImpl();
        }
        return chatController;
    }

    public static AdminManager getAdminManager() {
        if (adminManager == null) {
            adminManager = new AdminManagerImpl();
        }
        return adminManager;
    }

    public static HallManager getHallModel() {
        if (hallModel == null) {
            hallModel = new HallManagerImpl();
        }
        return hallModel;
    }

    public static LogWriter getLogModel() {
        return LogManagerImpl.getInstance();
    }


}
