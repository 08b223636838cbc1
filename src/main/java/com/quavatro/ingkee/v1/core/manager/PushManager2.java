/*
 * Registers this device's push client id with the server and dispatches incoming push payloads.
 * registerCurrentClient or registerClient sends the id through PushRegistrar with
 * registerListener. A failed or rejected reply schedules RetryRegisterTask on the main-thread
 * handler every five minutes, up to five times, and success cancels any pending retry. handlePush
 * parses a payload, reports its delivery, wakes the screen through a debounced task, and routes it
 * by type to PushNotificationManager or EventBus. The client id lives in a disk cache that
 * setClientId writes and getClientId reads back.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.push.IgexinClientModel;
import com.quavatro.ingkee.entity.push.PushModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.chat.model.chat.ProcessHelper;
import com.quavatro.ingkee.v1.core.logic.push.PushRegistrar;

import org.apache.http.Header;
import de.greenrobot.event.EventBus;

public class PushManager2 {

    private static PushManager2 instance;

    /**
     * Bound to the main looper, so retry and unlock tasks run on the main thread whatever thread
     * posted them.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushManager2() {
        // Starts from the previously saved model, if there is one, so setClientId updates that
        // object rather than a fresh one.
        clientModel = (IgexinClientModel) AppUtils2.loadObject(AppUtils2.getClientCachePath());
    }

    public static PushManager2 getInstance() {

        // Locking on the class means concurrent first calls create only one instance.
        synchronized (PushManager2.class) {
            if (instance == null) {
                instance = new PushManager2();
            }

            return instance;
        }
    }

    /**
     * Field initializers run before the constructor body, so this null is overwritten by the value
     * loaded there, not the other way round.
     */
    private IgexinClientModel clientModel = null;

    private Runnable alertTask = new Runnable() {

        @Override
        public void run() {
            AppUtils.unlockIfLocked(InKeApplication.getInstance());
        }

    };

    private void onRegisterSuccess(BaseModel model) {


        InKeLog.logInfo("IgexinPushMessageManager", "onRequestIgexinUidSuccess:model:"
                + model);
        // Success cancels a queued retry and resets the count, so a later failure starts a fresh
        // series of five.
        mainHandler.removeCallbacks(retryTask);
        retryTask.resetRetryCount();
    }

    private void scheduleAlertTask() {
        // Removing before posting debounces: several pushes within one second lead to a single run
        // of the task, one second after the last.
        mainHandler.removeCallbacks(alertTask);
        mainHandler.postDelayed(alertTask, 1000);
    }

    private class RetryRegisterTask implements Runnable {

        /**
         * Counts retries that have run, not the first attempt, which leaves it at 0.
         */
        private int retryCount = 0;

        public void resetRetryCount() {
            retryCount = 0;
        }

        public int getRetryCount() {
            return retryCount;
        }

        @Override
        public void run() {
            // Each retry reads the id again from the disk cache through getClientId, even when the
            // series began with registerClient and an explicit id.
            PushRegistrar.registerIgexin(registerListener, getClientId());
            ++retryCount;
            InKeLog.logInfo("IgexinPushMessageManager", "retryIgexinUidTask:第" + retryCount + "次重试");
        }
    }

    private RetryRegisterTask retryTask = new RetryRegisterTask();

    private TextHttpResponseHandler registerListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {


            InKeLog.logInfo("IgexinPushMessageManager",
                    "registerIgexinListener:onSuccess:responseString:" + responseString);
            BaseModel model = GsonHelper.fromJson(responseString, BaseModel.class);
            // A reply that parses but carries a nonzero dm_error counts as a failure, just like a
            // network error.
            if (model != null && model.dm_error == 0) {
                onRegisterSuccess(model);
            } else {
                onRegisterFailure();
            }
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, String arg2,
                             Throwable arg3) {
            InKeLog.logInfo("IgexinPushMessageManager", "registerIgexinListener:responseString:" + arg2 +
                    "throwable:" + arg3);
            onRegisterFailure();
        }
    };

    private void onRegisterFailure() {

        InKeLog.logInfo("IgexinPushMessageManager",
                "onRequestIgexinUidFailure");
        // Trace: the first attempt fails with count 0, so a retry is queued. Retries raise the
        // count to 1 through 5, and when the fifth fails the series stops and resets. That gives
        // at most six attempts.
        if (retryTask.getRetryCount() >= 5) {
            InKeLog.logInfo("IgexinPushMessageManager",
                    "onRequestIgexinUidFailure:重试达到最大值");
            // 失败重试5次
            mainHandler.removeCallbacks(retryTask);
            retryTask.resetRetryCount();
        } else {
            // 1000 * 60 * 5 = 300,000 ms, five minutes between attempts.
            mainHandler.postDelayed(retryTask, 1000 * 60 * 5);
        }

    }


    private long currentTimeSeconds() {
        // Integer division drops the milliseconds, e.g. 12,345 ms gives 12 s.
        return System.currentTimeMillis() / 1000;
    }

    public void handlePush(String data) {
        InKeLog.logInfo("IgexinPushMessageManager", "receive:data:"
                + data);

        // Empty or null data is ignored. A parse exception is logged and the push is dropped.
        if (!TextUtils.isEmpty(data)) {
            PushModel model;
            try {
                model = GsonHelper.fromJson(data,
                        PushModel.class);
            } catch (Exception e) {
                InKeLog.logInfo("IgexinPushMessageManager", "receive:Exception:" + e);
                e.printStackTrace();
                return;
            }
            InKeLog.logInfo("IgexinPushMessageManager", "receive:model:"
                    + model);
            if (null != model) {
                InKeLog.logInfo("IgexinPushMessageManager",
                        "receive:model.link:" + model.link);
                // 向后台请求存档
                if (StringUtils.isNotEmpty(model.logid)) {
                    // Delivery is reported whenever logid is present, before the type branch and
                    // whatever the type.
                    LogReporter.getInstance().sendPushSpecialMessageLog(currentTimeSeconds(), model.logid);
                }

                // Only the types user, link and msg are acted on; any other type gets only the
                // logid report.
                if ("user".equals(model.type)) {
                    // 点亮屏幕
                    scheduleAlertTask();
                    // 显示用户个人通知
                    PushNotificationManager.getInstance().showUserNotification(InKeApplication.getInstance(), model);

                } else if ("link".equals(model.type)) {

                    // 点亮屏幕
                    scheduleAlertTask();

                    // The preference defaults to true, so link pushes are shown unless it has been
                    // stored as false.
                    boolean liveMsgAlert = PrefsCache.getInstance().getBoolean("no_alert_time",
                            true);

                    InKeLog.logInfo("IgexinPushMessageManager", "liveMsgAlert:"
                            + liveMsgAlert);
                    if (liveMsgAlert) {

                        // While RoomManager reports ready, only the abstract text goes to the
                        // room-style notification. Otherwise the full model goes to the link-based
                        // one.
                        if (RoomManager.getInstance().ready) { // 正在看直播中
                            PushNotificationManager.getInstance().showRoomNotification(InKeApplication.getInstance(), model.abs);
                        } else {

                            // 显示非房间推送
                            PushNotificationManager.getInstance().showPushNotification(InKeApplication.getInstance(), model);
                        }
                    }
                } else if ("msg".equals(model.type)) {
                    InKeLog.logInfo("Ingkee", "推送私信=" + data);
                    LogReporter.getInstance().sendPushPrivateMessageLog(currentTimeSeconds(), model.msgid);
                    // 点亮屏幕
                    scheduleAlertTask();
                    // The system notification appears only in the background and with a non-empty
                    // abstract. The model is posted to EventBus in every case.
                    boolean isAppInBack = ProcessHelper.isAppInBackground();

                    if (isAppInBack && !TextUtils.isEmpty(model.abs)) {
                        PushNotificationManager.getInstance().showMessageNotification(InKeApplication.getInstance(), model);
                    }
                    /**
                     * 分发接收私信通知
                     */
                    EventBus.getDefault().post(model);
                }
            }

        }
    }



    /**
     * 获取客户端唯一标识
     */
    public String getClientId() {
        // Reads the disk cache on each call instead of using clientModel. Returns "" when nothing
        // is cached, though a cached model may still hold a null id.
        IgexinClientModel topTask = (IgexinClientModel) AppUtils2.loadObject(AppUtils2.getClientCachePath());

        if (topTask == null) {
            return "";
        }

        String clientId = topTask.clientId;

        return clientId;
    }

    /**
     * 保存客户端标识
     */
    public void setClientId(String clientId) {

        // The save below runs synchronously on the caller's thread.
        if (clientModel == null) {
            clientModel = new IgexinClientModel();
        }
        clientModel.clientId = clientId;

        AppUtils2.saveObject(AppUtils2.getClientCachePath(),
                clientModel);
    }


    /**
     * 上传当前手机客户端
     */
    public void registerCurrentClient() {
        // Ends any retry series in progress, so the five-retry limit counts from this call.
        mainHandler.removeCallbacks(retryTask);
        retryTask.resetRetryCount();
        PushRegistrar.registerIgexin(registerListener, getClientId());
    }



    public void registerClient(String clientId) {
        mainHandler.removeCallbacks(retryTask);
        retryTask.resetRetryCount();
        // Only this first attempt uses the given id; retries use getClientId.
        PushRegistrar.registerIgexin(registerListener, clientId);
    }
}
