/*
 * Keeps the state of the live room being watched in one process-wide singleton and handles the
 * room's socket events. onEvent matches each event type string to a handler. Join results and room
 * pushes update the shared fields, public messages go to PublicMessageManager, and gift, kick,
 * invite, authority and force-out replies become toasts, dialogs posted on FunTask.handler,
 * EventBus events or MessageCenter codes. Server replies carry their result in a nested "b" object
 * with "err" and the text "c". handleJoinRoom and reset lock on the instance, and reset puts most
 * room fields back to their defaults. The static host list is loaded from PrefsCache and replaced
 * through setHostUrl.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.BarrageGemEvent;
import com.quavatro.ingkee.event.CantJoinRoomEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.MessageEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.b.callback.EventCallback;
import com.quavatro.ingkee.v1.core.data.heart.PublicMessageParser;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class RoomManager implements EventCallback {

    /**
     * Static, so every caller shares one list, filled by the constructor and replaced by
     * setHostUrl.
     */
    public static String[] hostUrls = null;

    /**
     * 当前观看的直播间,流等等数据模型.可做为参考.
     */
    public LiveModel liveModel = null;

    public UserModel creator = null;

    public String roomTitle = null;

    public AccoModel accoModel = null;

    public String roomCode = null;

    public boolean initialized = false;

    public boolean ready = false;

    public boolean notified = false;

    /**
     * 登录用户
     */
    public UserModel currentUser = null;

    public boolean lastOrientationIsLand = false;

    public HeartColor heartColor = null;

    /**
     * 是否已经在房间登录成功
     */
    public boolean loggedIn = false;


    public String roomDesc = "";

    /**
     * -1 marks that no room is set, and reset restores it.
     */
    public long roomId = -1;

    public int onlineCount = 0;

    public boolean locked = false;

    public int giftCount = 0;

    /**
     * 是否为管理员
     */
    public boolean managerFlag = false;

    /**
     * Minimum number of seconds between gift sends, read by RoomSendGiftManager.sendChosenGift;
     * with 0 there is no wait.
     */
    public int giftIntervalSec = 0;

    public Vector<Integer> managerIds = new Vector<Integer>();

    /**
     * -1 means no time is recorded, and reset restores both values.
     */
    public long lastEnterTime = -1;
    public long lastLeaveTime = -1;

    public boolean chatForbidden = false;

    public boolean micOpen = false;


    public boolean hidden = false;

    public boolean liveStarted = false;

    /**
     * Set when a join fails with -3, so that the next force-out event is ignored once and the flag
     * is cleared; reset leaves it unchanged.
     */
    private boolean ignoreForceOut = false;

    public int selectedIndex = 0;
    public RoomUserInfoBaseDialog.UserActionListener userInfoListener;
    // 是否在房间中
    public boolean inRoom = false;
    public Activity activity = null;
    public int mode = 0;
    //是否已进入房间
    public boolean joined = false;

    private static RoomManager instance;

    private RoomManager() {
        // Loads the saved pipe-separated host string, or a two-entry default, and splits it. The
        // pattern is escaped because String.split takes a regex and a bare "|" would be an
        // alternation.
        hostUrls = PrefsCache.getInstance().getString("host_url", "203.0.113.10:8081|203.0.113.11:8083").split("\\|");
        InKeLog.logInfo("RoomManager", "RoomManager:hostUrl:" + hostUrls);
    }

    /**
     * Locks on the class so that concurrent first calls still build only one instance.
     */
    public static RoomManager getInstance() {
        synchronized (RoomManager.class) {
            if (instance == null) {
                instance = new RoomManager();
            }
            return instance;
        }
    }

    /**
     * Null or empty input is ignored and the current list is kept.
     */
    public static void setHostUrl(String sio) {
        InKeLog.logInfo("RoomManager", "setHostUrl:sio:" + sio);
        if (TextUtils.isEmpty(sio)) {
            return;
        }
        // For example, "a:1|b:2" becomes ["a:1", "b:2"]. The raw string is then saved so that the
        // constructor reloads it next time.
        hostUrls = sio.split("\\|");
        PrefsCache.getInstance().putString("host_url", sio);
        PrefsCache.getInstance().commitEdits();
        InKeLog.logInfo("RoomManager", "setHostUrl:hostUrl:" + hostUrls);
    }


    /**
     * Handles the "c.dr" reply. A missing "b" shows nothing, and an absent "err" reads as 0
     * through optInt, which counts as success.
     */
    private void handleKickResult(JSONObject jsonObj) {
        if (null == jsonObj) {
            return;
        }

        JSONObject bObj = jsonObj.optJSONObject("b");
        if (null == bObj) {
            return;
        }

        int err = bObj.optInt("err");
        if (0 == err) {
            ToastHelper.show(StringUtils.getString(R.string.reduce_user_success));
        } else {
            ToastHelper.show(StringUtils.getString(R.string.operation_failure));
        }

    }

    /**
     * Handles the "c.nr" reply with the same err-0 rule, using fixed texts instead of string
     * resources.
     */
    private void handleInviteResult(JSONObject jsonObj) {
        if (null == jsonObj) {
            return;
        }

        JSONObject bObj = jsonObj.optJSONObject("b");
        if (null == bObj) {
            return;
        }

        int err = bObj.optInt("err");
        if (0 == err) {
            ToastHelper.show("邀请成功");
        } else {
            ToastHelper.show("邀请失败");
        }

    }

    /**
     * Handles "c.br". Only err -8 acts: a toast with the server text, then the recharge dialog
     * posted to FunTask.handler. All other codes are ignored.
     */
    private void handleNotEnoughGold(JSONObject object) {
        if (object == null) {
            return;
        }
        JSONObject b = object.optJSONObject("b");
        if (b == null) {
            return;
        }
        if (-8 == b.optInt("err")) {
            ToastHelper.show(b.optString("c"));
            FunTask.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity field is read when the runnable runs, not when it is posted, so
                    // it reflects any change made in between.
                    DialogUtils.showTipDialog(activity, StringUtils.getString(R.string.global_tip), StringUtils.getString(R.string.charge_not_enough_goldcoin), new TipDialog.TipDialogListener() {
                        @Override
                        public void onConfirm(TipDialog dialog) {
                            dialog.dismiss();
                            Navigator.openCharge(activity, "room");
                        }

                        @Override
                        public void onCancel(TipDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            return;
        }
    }

    /**
     * 处理送礼结果.
     */
    private void handleSendGiftResult(JSONObject object) {

        // Handles the "c.g" send-gift reply; nothing happens without a "b" object.
        if (null == object) {
            return;
        }

        JSONObject b = object.optJSONObject("b");
        if (null == b) {
            return;
        }

        int err = b.optInt("err");

        // The analytics event is sent before any UI for every reply that has "b", so failures are
        // tracked too. For example, err -8 is logged as status "status_-8".
        Map<String, String> sendGiftMap = new HashMap<String, String>();
        sendGiftMap.put("conn", NetworkUtil.getNetworkType());
        sendGiftMap.put("errmsg", b.optString("c"));
        sendGiftMap.put("status", "status_" + err);
        ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "live", "liveToSendGift", sendGiftMap);

        // Same toast-and-recharge-dialog flow as handleNotEnoughGold.
        if (-8 == err) {
            //金币不足.
            ToastHelper.show(b.optString("c"));
            FunTask.handler.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showTipDialog(activity, StringUtils.getString(R.string.global_tip), StringUtils.getString(R.string.charge_not_enough_goldcoin), new TipDialog.TipDialogListener() {
                        @Override
                        public void onConfirm(TipDialog dialog) {
                            dialog.dismiss();
                            Navigator.openCharge(activity, "room");
                        }

                        @Override
                        public void onCancel(TipDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else if (-10 == err) {
            // -10 and any other nonzero code only toast the server text; 0 only logs.
            ToastHelper.show(b.optString("c"));
        } else if (0 == err) {
            // 送礼成功
            InKeLog.logInfo("RoomManager", "送礼成功");
        } else {
            ToastHelper.show(b.optString("c"));
        }

    }

    /**
     * Compares the creator's id with the logged-in uid. It returns false whenever no creator is
     * set, for example after reset.
     */
    public static boolean isCreator() {
        InKeLog.logInfo("RoomManager", "isCreator:creator:" + getInstance().creator + "UserID:" + UserManager.getInstance().getUid());
        if (getInstance().creator != null && getInstance().creator.id == UserManager.getInstance().getUid()) {
            return true;
        }
        return false;
    }

    /**
     * Handles "s.au". Only the "tp" of the last element in "au" is kept. If "au" is missing,
     * getJSONArray throws and both values stay empty, so admin is turned off and no dialog
     * appears. Example: au [{tp:"x"},{tp:"cf"}] with r "m" enables admin and shows the granted
     * dialog.
     */
    private void handleAuthorityNotice(JSONObject jsonOjb) {
        if (null == jsonOjb) {
            return;
        }
        String vl = "";
        String tp = "";
        try {
            JSONArray array = null;
            array = jsonOjb.getJSONArray("au");

            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.getJSONObject(index);
                tp = object.optString("tp");
            }

            vl = jsonOjb.getString("r");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        InKeLog.logInfo("RoomManager", "处理权限通知json=" + jsonOjb);
        // The admin flag is rewritten on every notice, whatever the value of "r".
        if ("cf".equals(tp)) {
            ModelLocator.getAdminManager().setAdminEnabled(true);
        } else {
            ModelLocator.getAdminManager().setAdminEnabled(false);
        }
        // A dialog appears only when "r" is "m". Its text depends on the new flag: revoked when
        // admin is off, granted when it is on.
        if (!ModelLocator.getAdminManager().isAdminEnabled() && "m".equals(vl)) {
            FunTask.handler.post(new Runnable() {

                @Override
                public void run() {
                    // The activity is read at run time; a null activity, such as after reset,
                    // skips the dialog.
                    final Activity current = activity;
                    if (current == null) {
                        return;
                    }
                    DialogUtils.showOneButtonTipFull(current, current.getString(R.string.global_tip), StringUtils.getString(R.string.room_be_cancelmanager), current.getString(R.string.confirm), new TipDialogOneButton.TipDialogOneButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.cancel();

                        }
                    });

                }
            });
        } else if (ModelLocator.getAdminManager().isAdminEnabled() && "m".equals(vl)) {
            FunTask.handler.post(new Runnable() {

                @Override
                public void run() {
                    final Activity current = activity;
                    if (current == null) {
                        return;
                    }
                    DialogUtils.showOneButtonTipFull(current, current.getString(R.string.global_tip), StringUtils.getString(R.string.room_be_sendmanager), current.getString(R.string.confirm), new TipDialogOneButton.TipDialogOneButtonListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.cancel();

                        }
                    });

                }
            });
        }
    }


    // 私密直播被请出房间的消息
    private void handleSecretForceOut(JSONObject json) {
        // Falls back to a fixed message when "c" is missing or empty. The result goes out as an
        // EventBus MessageEvent, not through MessageCenter.
        InKeLog.logInfo("RoomManager", "secretForceOut:json:" + json);
        String msg = "";
        if (json != null) {
            msg = json.optString("c");
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "您已经被请出房间";
        }
        InKeLog.logInfo("RoomManager", "secretForceOut:" + msg);
        EventBus.getDefault().post(new MessageEvent("SECRET_FORCE_OUT", msg));
    }

    // 被强制踢出房间的消息
    private void handleForceOut(JSONObject json) {
        // The ignore flag is checked before the JSON is read, so a force-out that follows a -3
        // join is dropped with no message.
        InKeLog.logInfo("RoomManager", "forceOut:json:" + json);
        String msg = "";
        // 登录时候踢人，不需要UI干涉
        if (ignoreForceOut) {
            ignoreForceOut = false;
            return;
        }
        if (json != null) {
            msg = json.optString("c");
        }

        if (TextUtils.isEmpty(msg)) {
            msg = StringUtils.getString(R.string.room_live_kickedout);
        }
        InKeLog.logInfo("RoomManager", "forceOut:msg:" + msg);
        // Posts code 3014 with the message text as the payload.
        MessageCenter.getInstance().sendMessage(3014, 0, 0, msg);
    }

    /**
     * Holds the same lock as reset, so a join result cannot interleave with clearing the room. The
     * json argument is used directly and must not be null.
     */
    private void handleJoinRoom(JSONObject json) {
        synchronized (this) {
            InKeLog.logInfo("RoomManager", "joinRoom:json:" + json);
            // Set even when the join fails; only reset clears it.
            joined = true;
            String msg = "";
            getInstance().currentUser = UserManager.getInstance().getUser();
            JSONArray array;
            array = json.optJSONArray("cl");
            // The heart colour parsed from "cl" is kept and later passed with every gift by
            // sendGift.
            getInstance().heartColor = PublicMessageParser.parseHeartColor(array);
            int cf = json.optInt("cf");
            int brValue = json.optInt("br");
            // Only cf equal to 1 forbids chat; a missing cf reads as 0.
            if (1 == cf) {
                chatForbidden = true;
            } else {
                chatForbidden = false;
            }
            StringUtils.getString(R.string.room_live_error_join_fail);
            int errorNo = 0;

            JSONObject b = null;
            b = json.optJSONObject("b");

            if (b != null) {
                // Without "b", errorNo stays 0 and counts as success. If "b" exists without "err",
                // the default -1 sends the result down the 3015 failure path.
                errorNo = b.optInt("err", -1);
                msg = b.optString("c", msg);
            }

            if (0 != errorNo) {
                if (-7 == errorNo) {
                    // 不能加人这个直播间，需要给出UI提示
                    EventBus.getDefault().post(new CantJoinRoomEvent("CANT_JOIN_ROOM"));
                } else if (errorNo == -3) {
                    // 别处登陆，可以当成session expires失败处理
                    ignoreForceOut = true;
                    EventBus.getDefault().post(new MessageEvent("SESSION_EXPIRE", msg));
                } else {
                    // Other failures post 3015 with the error code as the first argument and the
                    // whole json as the payload.
                    MessageCenter.getInstance().sendMessage(3015, errorNo, 0, json);
                }
            } else {
                // On success the "br" value (0 if missing) goes out as a BarrageGemEvent, followed
                // by code 3016.
                EventBus.getDefault().post(new BarrageGemEvent(brValue));

                MessageCenter.getInstance().sendMessage(3016, 0, 0, null);
            }
        }
    }

    /**
     * Ignores a null model and forwards the id, amount, stored heart colour and combo sequence to
     * RoomCtrl.
     */
    public void sendGift(GiftModel model, int amount, int combo) {
        if (null == model) {
            return;
        }
        InKeLog.logInfo("RoomManager", "sendGift:model:" + model + "seq:" + combo);
        RoomCtrl.sendGift(model.id, amount, getInstance().heartColor, combo);
    }

    /**
     * Matches each event type string exactly and ignores any other type. "s.m" and "s.pb" go to
     * the same handler, "s.cf" and "s.ucf" toggle chatForbidden directly, and "c.cf" only shows a
     * toast.
     */
    @Override
    public void onEvent(String type, JSONObject json) {
        InKeLog.logInfo("RoomManager", "onMessage:event:" + type + "json:" + json);

        if ("c.jr".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:进入房间:json:" + json);
            handleJoinRoom(json);
        } else if ("s.m".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:服务端推消息过来:json:" + json);
            PublicMessageManager.getInstance().handleMessages(json);
        } else if ("s.pb".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:服务端发起的一些事件:json:" + json);
            PublicMessageManager.getInstance().handleMessages(json);
        } else if ("s.cf".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:禁言:json:" + json);
            chatForbidden = true;
        } else if ("s.ucf".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessge:取消禁言：json:" + json);
            chatForbidden = false;
        } else if ("s.au".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:权限通知:json:" + json);
            handleAuthorityNotice(json);
        } else if ("c.cf".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:禁言他人成功:json:" + json);
            ToastHelper.show(StringUtils.getString(R.string.room_roomuser_forbidchat_success));
        } else if ("c.g".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:礼物:json:" + json);
            handleSendGiftResult(json);
        } else if ("s.d".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:被强制提出房间:json:" + json);
            handleForceOut(json);
        } else if ("s.dr".equals(type)) {
            InKeLog.logInfo("RoomManager", "onMessage:私密直播被踢出房间:json:" + json);
            handleSecretForceOut(json);
        } else if ("c.br".equals(type)) {
            handleNotEnoughGold(json);
        } else if ("c.dr".equals(type)) {
            handleKickResult(json);
        } else if ("c.nr".equals(type)) {
            handleInviteResult(json);
        }
    }

    /**
     * Does not touch currentUser, heartColor, managerIds, notified, lastOrientationIsLand,
     * ignoreForceOut or the static host list. roomDesc becomes null rather than its initial empty
     * string.
     */
    public void reset() {
        synchronized (this) {
            liveModel = null;
            loggedIn = false;
            ready = false;

            chatForbidden = false;
            hidden = false;
            locked = false;

            managerFlag = false;

            micOpen = false;
            roomCode = null;
            initialized = false;

            selectedIndex = 0;

            roomDesc = null;
            roomId = -1;
            onlineCount = 0;
            giftCount = 0;
            giftIntervalSec = 0;

            lastEnterTime = -1;
            lastLeaveTime = -1;
            activity = null;

            accoModel = null;
            inRoom = false;
            userInfoListener = null;

            liveStarted = false;

            mode = 0;
            creator = null;
            roomTitle = null;

            joined = false;
        }
    }

    /**
     * Sets the ready flag; reset clears it again.
     */
    public void markReady() {
        ready = true;
    }

}
