/*
 * Declares paged access to room, group and private chat records, unread counters that the count
 * calls recompute and the getters read, and switches that turn on history loading.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import java.util.ArrayList;

public interface ChatRecordStore {
    ArrayList<ContactModel> getRoomMessages(int id);

    ArrayList<MessageInfo> getPrivateMessages(String to, int id);

    void countAll();

    int getTotalCount();

    ArrayList<ContactModel> getGroupMessages(int id);

    void countPrivate();

    int getPrivateCount();

    void enableRoomHistory();

    void enableGroupHistory();

    void enablePrivateHistory();
}
