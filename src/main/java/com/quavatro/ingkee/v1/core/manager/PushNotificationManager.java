/*
 * Builds and posts system notifications for the kinds of push that PushManager2 routes here: live
 * links, in-room alerts, private messages and user pages. Each public method makes a Notification
 * with the push icon, ticker text, sound and auto-cancel, and derives an id from the current time.
 * It wraps the target Intent in a PendingIntent that uses the same id as its request code. Live
 * links take an extra network step: showLiveNotification asks LiveCtrl for the live's details and
 * posts only after a valid reply arrives. All content is set with setLatestEventInfo.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.push.PushModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.ui.room.LivePushActivity;
import com.quavatro.ingkee.v1.chat.ui.chat.ContactsListActivity;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;

import org.apache.http.Header;

public class PushNotificationManager {

    private static PushNotificationManager instance;

    private PushNotificationManager() {
    }

    public static PushNotificationManager getInstance() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }


    /**
     * The caller supplies the half-built notification and its id, and the content intent is filled
     * in only when the live-info reply arrives. A failed or invalid reply shows nothing.
     */
    private void showLiveNotification(final Context context, final PushModel model,
                                      final NotificationManager notificationManager,
                                      final Notification notification,
                                      final int notificationId) {

        // The live id comes from the "live" query parameter of the push link; without it nothing
        // is requested.
        final String liveId = LinkRouter.getLinkQueryParameter(model.link, "live");

        InKeLog.logInfo("IngkeeNotificationManager",
                "onFriendLivePushNotInRoom:liveId:"
                        + liveId
        );

        if (TextUtils.isEmpty(liveId)) {
            return;
        }

        LiveCtrl.getLiveInfo(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("IngkeeNotificationManager",
                        "liveInfoListener:onSuccess:responseString:"
                                + responseString
                );
                LiveResultModel liveResultModel = GsonHelper.fromJson(responseString, LiveResultModel.class);

                // A null parse, a nonzero dm_error, a missing live or a missing creator each drop
                // the notification without a trace beyond the log.
                if (liveResultModel == null
                        || liveResultModel.dm_error != 0
                        || liveResultModel.live == null
                        || liveResultModel.live.creator == null
                        ) {
                    return;
                }

                // 组装数据
                Bundle bundle = new Bundle();

                RoomParam room_param = new RoomParam();
                // Copies id, name, stream address, optimal and slot into a RoomParam; the full
                // live object travels alongside under live_info.
                room_param.roomId = liveResultModel.live.id;
                room_param.name = liveResultModel.live.name;
                room_param.stream_addr = liveResultModel.live.stream_addr;
                room_param.optimal = liveResultModel.live.optimal;
                room_param.slot = liveResultModel.live.slot;


                bundle.putSerializable("room_params", room_param);
                bundle.putSerializable("live_info", liveResultModel.live);

                Intent intent = new Intent(context,
                        LivePushActivity.class);
                intent.putExtras(bundle);

                // Using the notification id as request code keeps each PendingIntent distinct, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
                // intent.
                PendingIntent pishIntent = PendingIntent.getActivity(
                        context, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The abstract serves as both title and text.
                notification.setLatestEventInfo(context, model.abs,
                        model.abs, pishIntent);

                notificationManager.notify(notificationId, notification);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                 Throwable arg3) {
                InKeLog.logInfo("IngkeeNotificationManager",
                        "liveInfoListener:responseString:" + arg2 + "throwable:" + arg3
                );
            }
        }, liveId);
    }

    /**
     * 非房间内的推送显示
     */
    public void showPushNotification(Context context, PushModel model) {
        InKeLog.logInfo("IngkeeNotificationManager",
                "onFriendLivePushNotInRoom:model:"
                        + model
        );

        //定义NotificationManager
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

        // 定义Notification
        Notification notification = new Notification();

        notification.icon = R.drawable.push_icon; // icon

        notification.tickerText = model.abs;

        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND; // 声音

        // The low 32 bits of the millisecond clock serve as id. Calls in different milliseconds
        // get separate notifications, while two calls in the same millisecond share an id and the
        // second replaces the first.
        int notificationId = (int) System.currentTimeMillis();

        // The pename query parameter picks the route: empty or "room" goes through the live
        // lookup, and anything else opens whatever LinkRouter builds from the link.
        final String type = LinkRouter.getLinkQueryParameter(model.link, "pename");
        if (StringUtils.isEmpty(type)) {
            showLiveNotification(context, model, notificationManager, notification, notificationId);
        } else {
            if (type.equals("room")) {
                showLiveNotification(context, model, notificationManager, notification, notificationId);
            } else {
                Intent intent = LinkRouter.buildIntentFromLink(context, model.link);
                // A link that LinkRouter cannot turn into an Intent produces no notification.
                if (null == intent) {
                    return;
                }
                intent.putExtra("from", "push");

                PendingIntent pishIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.setLatestEventInfo(context, model.abs, model.abs, pishIntent);
                notificationManager.notify(notificationId, notification);
            }
        }

    }

    /**
     * 房间内的推送显示
     */
    public void showRoomNotification(Context context, String notiTitle) {
        InKeLog.logInfo("IngkeeNotificationManager",
                "onFriendLivePushInRoom:notiTitle:" + notiTitle
        );

        // 定义NotificationManager
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

        // 定义Notification
        Notification notification = new Notification();

        notification.icon = R.drawable.push_icon; // icon

        notification.tickerText = notiTitle;

        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND; // 声音

        int notificationId = (int) System.currentTimeMillis();

        // This intent carries no extras, unlike the one built in showLiveNotification.
        Intent intent = new Intent(context,
                LivePushActivity.class);

        PendingIntent pishIntent = PendingIntent.getActivity(
                context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, notiTitle, "", pishIntent); // 设置pendingintent

        notificationManager.notify(notificationId, notification);

        // Cancelling right after posting removes the notification from the list at once, so
        // nothing stays there to tap.
        notificationManager.cancel(notificationId);

    }

    /**
     * 私信通知
     */
    public void showMessageNotification(Context context, PushModel model) {

        InKeLog.logInfo("IngkeeNotificationManager",
                "receiveMsgPush:model:" + model
        );

        // 定义NotificationManager
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

        // 定义Notification
        Notification notification = new Notification();

        notification.icon = R.drawable.push_icon; // icon

        notification.tickerText = model.abs;

        notification.when = System.currentTimeMillis();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND; // 声音

        int msg_notificationId = (int) System.currentTimeMillis();

        Intent msgIntent = new Intent(context,
                ContactsListActivity.class);
        // Marks the launch as coming from a push, for ContactsListActivity to read.
        msgIntent.putExtra("from_push", "from_push");
        PendingIntent msgPishIntent = PendingIntent.getActivity(
                context, msg_notificationId, msgIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, model.abs,
                model.abs, msgPishIntent);
        notificationManager.notify(msg_notificationId, notification);
    }

    /**
     * 个人资料推送
     */
    public void showUserNotification(Context context, PushModel model) {

        InKeLog.logInfo("IngkeeNotificationManager",
                "onUserPush:model:" + model
        );
        //定义NotificationManager
        String ns = Context.NOTIFICATION_SERVICE;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        // 定义Notification
        Notification not = new Notification();

        not.icon = R.drawable.push_icon; // icon

        not.tickerText = model.abs;

        not.when = System.currentTimeMillis();
        not.flags = Notification.FLAG_AUTO_CANCEL;
        not.defaults = Notification.DEFAULT_SOUND; // 声音


        final int notificationId_other = (int) System.currentTimeMillis();

        // The target comes from model.user, not model.link; a null Intent means no notification.
        Intent otherIntent = LinkRouter.buildIntentFromLink(context, model.user);

        if (null == otherIntent) {
            return;
        }
        otherIntent.putExtra("from", "push");

        PendingIntent intent_other = PendingIntent.getActivity(
                context, notificationId_other, otherIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        not.setLatestEventInfo(context, model.abs,
                model.abs, intent_other);
        try {
            // A failure while posting is printed and swallowed, and the caller is not told.
            mNotificationManager.notify(notificationId_other, not);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
