/*
 * Parses batches of public room messages from JSON and routes each one by its numeric type. Some
 * types go to a weakly held refresh callback for display, some go to the gift, red packet or user
 * managers, some are posted on the EventBus, and the user count is sent through MessageCenter.
 * Outgoing chat is stamped with the current user before it goes to RoomCtrl. The singleton shares
 * the callback reference and the canReceiveGift flag across all calls, so nothing is displayed
 * until setRefreshCallback has been given a callback that some other object keeps alive.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.text.TextUtils;

import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.UserEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.room.RoomRedPacketMessage;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.room.view.BarrageSender;
import com.quavatro.ingkee.v1.core.data.heart.PublicMessageParser;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicMessageManager {

    private static PublicMessageManager instance = null;

    /**
     * When false, types 2 and 10 are not passed to RoomGiftsManager; type 10 still reaches the
     * refresh callback because saveMessage runs first.
     */
    public boolean canReceiveGift = true;

    private PublicMessageManager() {
    }

    /**
     * Creates the instance lazily under a class lock, so concurrent first calls share one manager.
     */
    public static PublicMessageManager getInstance() {
        synchronized (PublicMessageManager.class) {
            if (instance == null) {
                instance = new PublicMessageManager();
            }
            return instance;
        }
    }

    /**
     * A weak reference does not keep the callback alive; once it is collected, displayable
     * messages are logged and dropped.
     */
    private WeakReference<MessageRefreshCallback> refreshCallback;

    /**
     * 房间消息是否可以刷新
     */
    private boolean canNotifyRefresh() {

        // Both the reference and its referent must be present; a callback that was set but later
        // collected counts as absent.
        if (refreshCallback != null && refreshCallback.get() != null) {
            return true;
        }

        InKeLog.logInfo("PublicMessageManager", "canNotifyMessageRefresh:回调为空");

        return false;
    }

    /**
     * 分发消息
     */
    private void dispatchMessage(PublicMessage msg) {
        InKeLog.logInfo("PublicMessageManager", "接受消息类型" + msg.type);
        // Types not listed here fall through to default and are ignored without a log line beyond
        // the one above. Types 1 and 3 are handled the same way.
        switch (msg.type) {
            case 14:
                handleChatMessage(msg);
                break;
            case 1:
                //系统消息
                InKeLog.logInfo("PublicMessageManager", "handleMsg:公聊消息_系统消息");
                saveMessage(msg);
                break;
            case 3:
                InKeLog.logInfo("PublicMessageManager", "handleMsg:公聊消息_系统消息");
                saveMessage(msg);
                break;
            case 5:
                //更新人数
                InKeLog.logInfo("PublicMessageManager", "handleMsg:用户数量变动:msg.num:" + msg.num);
                // Only msg.num is forwarded; the other arguments are fixed at 0 and null.
                MessageCenter.getInstance().sendEvent(3025, msg.num, 0, null);
                break;
            case 2:
                InKeLog.logInfo("PublicMessageManager", "handleMsg:房间lik-点赞");
                handleGiftMessage(msg);
                break;
            case 12:
                InKeLog.logInfo("PublicMessageManager", "handleMsg:红包");
                saveMessage(msg);
                // The cast requires the parser to produce a RoomRedPacketMessage for type 12; any
                // other PublicMessage here would throw ClassCastException.
                RedPacketsManager.getInstance().onRedPacketReceived((RoomRedPacketMessage) msg);
                break;
            case 13://客户端弹窗
                InKeLog.logInfo("PublicMessageManager", "handleMsg:客户端弹窗内容：" + msg.content);
                postDialogMessage(msg);
                break;
            case 15://客户端弹窗拉黑用户
                InKeLog.logInfo("PublicMessageManager", "handleMsg:客户端弹窗拉黑用户" + msg.content);
                EventBus.getDefault().post(msg);
                // The message is posted first, then that uid's queued gifts are cleared.
                RoomGiftsManager.getInstance().clearUserGifts(msg.uid);
                break;
            case 16://用户信息更新
                handleUserMessage(msg);
                break;
            case 10:
                InKeLog.logInfo("PublicMessageManager", "handleMsg:礼物消息");
                saveMessage(msg);
                handleGiftMessage(msg);
                break;
            default:
                break;
        }
    }

    private void postDialogMessage(PublicMessage msg) {
        // Messages with no content are dropped, so an empty dialog is never posted.
        if (msg == null || TextUtils.isEmpty(msg.content)) {
            return;
        }
        EventBus.getDefault().post(msg);
    }

    /**
     * 处理礼物消息
     */
    private void handleGiftMessage(PublicMessage msg) {
        InKeLog.logInfo("PublicMessageManager", "onGiftReceived:canReceiveGift:" + canReceiveGift);
        if (!canReceiveGift) {
            // 禁止接受礼物
            return;
        }

        RoomGiftsManager.getInstance().onGiftReceived(msg);
    }


    private void handleChatMessage(PublicMessage msg) {
        // Chat without a sender is dropped before any event is built.
        UserModel userModel = msg.fromUser;
        if (userModel == null) {
            return;
        }
        String content = msg.content;
        String head = userModel.portrait;
        int rank_veri = userModel.rank_veri;
        LevelManager.checkLevel(rank_veri);

        // The barrage carries the sender's nick, portrait and rank_veri together with the message
        // content and its target user id.
        BarrageSender sender = new BarrageSender(userModel.nick, content, head, rank_veri, userModel, msg.toUserId);
        EventBus.getDefault().post(sender);
    }

    /**
     * 处理用户更新消息
     */
    private void handleUserMessage(PublicMessage msg) {
        if (msg == null)
            return;
        UserModel userModel = msg.fromUser;
        // A user update is only posted when the sender has a non-empty nick.
        if (userModel == null || StringUtils.isEmpty(userModel.nick))
            return;

        UserEvent event = new UserEvent(userModel);
        EventBus.getDefault().post(event);
    }

    /**
     * Nothing is stored here; the message is handed to the live refresh callback, or dropped with
     * a log line when there is none.
     */
    public void saveMessage(PublicMessage msg) {
        if (canNotifyRefresh()) {
            InKeLog.logInfo("PublicMessageManager", "save:可以刷新");
            refreshCallback.get().onMessageRefresh(msg);
        } else {
            InKeLog.logInfo("PublicMessageManager", "save:不可以刷新");
        }
    }

    /**
     * 设置刷新回调
     */
    public void setRefreshCallback(MessageRefreshCallback callback) {
        // Each call replaces the previous callback; passing null leaves a reference whose get() is
        // null, which turns display off.
        this.refreshCallback = new WeakReference<MessageRefreshCallback>(callback);
    }

    /**
     * 处理消息
     */
    public void handleMessages(JSONObject json) {
        InKeLog.logInfo("PublicMessageManager", "handleMessage:json:" + json);
        if (json == null) {
            return;
        }
        JSONArray msgs = json.optJSONArray("ms");
        // A missing or empty "ms" array ends the call without dispatching anything.
        if (msgs == null || msgs.length() <= 0) {
            return;
        }
        int len = msgs.length();
        // Entries are dispatched in array order, and entries the parser returns null for are
        // skipped. For example, {"ms":[a,b]} with a valid and b unparsable dispatches only a.
        for (int i = 0; i < len; i++) {
            JSONObject obj = msgs.optJSONObject(i);
            PublicMessage msg = PublicMessageParser.parsePublicMessage(obj);
            InKeLog.logInfo("PublicMessageManager", "handleMessage:" + msg);
            if (msg != null) {
                dispatchMessage(msg);
            }
        }
    }

    public void sendMessage(final PublicMessage msg) {
        // With no current user, the message is neither shown nor sent.
        final UserModel info = UserManager.getInstance().getUser();
        if (info == null) {
            return;
        }
        msg.fromUser = info;
        // The message is shown locally through the callback before the content and target id are
        // sent to the room.
        saveMessage(msg);
        RoomCtrl.publicChat(msg.content, msg.toUserId);
    }

    public void sendLocalMessage(final PublicMessage msg) {
        final UserModel info = UserManager.getInstance().getUser();
        if (info == null) {
            return;
        }
        msg.fromUser = info;
        // Unlike sendMessage, this does not pass the message to the refresh callback; it only
        // stamps the sender and broadcasts.
        RoomCtrl.broadcastChat(msg.content, msg.toUserId);
    }


    /**
     * Implemented by the room view that displays public messages; it is called synchronously from
     * saveMessage.
     */
    public interface MessageRefreshCallback {
        void onMessageRefresh(PublicMessage msg);
    }
}
