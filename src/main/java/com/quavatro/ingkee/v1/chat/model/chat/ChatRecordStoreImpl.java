/*
 * Serves pages of room contacts, group contacts and private messages from the local DAOs, 50 rows
 * at a time, once the matching enable method has been called. Until then, each getter returns the
 * list it already holds, which starts empty. A maxid of -1 makes a page start from the newest id
 * the DAO reports. The count methods recompute unread totals into static fields and the getters
 * return them, so a getter shows the value from the last count call, or 0 before any.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.quavatro.ingkee.db.ContactDao;
import com.quavatro.ingkee.db.MessageDao;
import com.quavatro.ingkee.db.UnfollowContactDao;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;

import java.util.ArrayList;

public class ChatRecordStoreImpl implements ChatRecordStore {

    private ArrayList<ContactModel> roomMessages;
    private ArrayList<ContactModel> groupMessages;
    private ArrayList<MessageInfo> privateMessages;
    private final int pageSize = 50;
    private boolean roomHistoryEnabled;
    private boolean groupHistoryEnabled;
    private boolean privateHistoryEnabled;
    /**
     * These are static, so every instance shares the most recent counts.
     */
    public static int totalMessageCount = 0;
    public static int privateMessageCount = 0;

    public ChatRecordStoreImpl() {
        roomMessages = new ArrayList<ContactModel>();
        groupMessages = new ArrayList<ContactModel>();
        privateMessages = new ArrayList<MessageInfo>();
    }

    /**
     * Each call replaces roomMessages with the new page instead of appending to it. The index of
     * any row whose contactId equals maxid is passed to the controller's removeUser. With maxid
     * -1, the page starts at ContactDao.getMaxContactId(), but the loop still compares each row
     * against -1.
     */
    public ArrayList<ContactModel> getRoomMessages(int maxid) {
        if (roomHistoryEnabled) {
            int max = maxid;
            if (maxid != -1) {
                max = maxid;
            } else {
                max = ContactDao.getMaxContactId();
            }
            roomMessages = ContactDao.getContactsAround(max, pageSize);// 房间联系人
            for (int i = 0; i < roomMessages.size(); i++) {
                if (roomMessages.get(i).contactId == maxid) {
                    ModelLocator.getChatController().removeUser(i);
                }
            }
            return roomMessages;
        } else
            return roomMessages;
    }

    /**
     * Same flow as getRoomMessages for one conversation: to selects the peer, and the index of a
     * row whose id equals maxid goes to the controller's removeMessage.
     */
    public ArrayList<MessageInfo> getPrivateMessages(String to, int maxid) {
        if (privateHistoryEnabled) {
            int max = maxid;
            if (maxid != -1) {
                max = maxid;
            } else {
                max = MessageDao.getLastMessageId(to);
            }
            privateMessages = MessageDao.getMessages(to, max, pageSize);
            for (int i = 0; i < privateMessages.size(); i++) {
                if (privateMessages.get(i).id == maxid) {
                    ModelLocator.getChatController().removeMessage(i);
                }
            }
            return privateMessages;
        } else
            return privateMessages;
    }

    public void countAll() {
        // The total is the sum of both DAOs' unread counts; for example, 3 from ContactDao plus 2
        // from UnfollowContactDao stores 5.
        totalMessageCount = ContactDao.getTotalUnread() + UnfollowContactDao.getTotalUnread();
    }

    public int getTotalCount() {
        return totalMessageCount;
    }

    /**
     * Same paging flow as getRoomMessages against UnfollowContactDao, starting from getLatestId()
     * when maxid is -1.
     */
    public ArrayList<ContactModel> getGroupMessages(int maxid) {
        if (groupHistoryEnabled) {
            int max = maxid;
            if (maxid != -1) {
                max = maxid;
            } else {
                max = UnfollowContactDao.getLatestId();
            }
            groupMessages = UnfollowContactDao.getContactsAround(max, pageSize);// 群组联系人
            for (int i = 0; i < groupMessages.size(); i++) {
                if (groupMessages.get(i).contactId == maxid) {
                    ModelLocator.getChatController().setDisplayMode(i);
                }
            }
            return groupMessages;
        } else
            return groupMessages;
    }

    public void countPrivate() {
        // Counts only UnfollowContactDao's unread rows, so this is one part of the total that
        // countAll stores.
        privateMessageCount = UnfollowContactDao.getTotalUnread();
    }

    public int getPrivateCount() {
        return privateMessageCount;
    }

    /**
     * The enable switches have no reverse; once set, history loading stays on for this instance.
     */
    public void enableRoomHistory() {
        roomHistoryEnabled = true;
    }

    public void enableGroupHistory() {
        groupHistoryEnabled = true;
    }

    public void enablePrivateHistory() {
        privateHistoryEnabled = true;
    }
}
