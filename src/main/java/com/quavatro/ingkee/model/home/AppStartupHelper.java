/*
 * Handles the start of the main page and a launch or push Intent, and reports CPU info to the
 * server. handleLaunchIntent requests a hall refresh and an auth check, then, if the Intent has
 * extras, posts login events and hands over to checkUserFromPush, which in turn calls
 * checkPushToHall, so the three run in that order. The hall and tab choices go out as EventBus
 * events, and the pushed user goes out through MessageCenter after a delay on the caller's
 * Handler. initLiveCpuInfo is separate: it sends CPU info and applies the server's adapt params to
 * AdaptFeature.
 */
package com.quavatro.ingkee.model.home;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.quavatro.ingkee.event.GotoHallEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.TabSwitchEvent;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.chat.holder.LabelHolder;
import com.quavatro.ingkee.v1.chat.ui.room.RealNameManager;
import com.quavatro.ingkee.v1.core.manager.ExamineManager;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.meelivevideo.AdaptFeature;
import com.quavatro.meelivevideo.CpuInfo;
import com.quavatro.meelivevideo.ServerAdaptParams;

import de.greenrobot.event.EventBus;

public class AppStartupHelper {
    private static final String TAG = AppStartupHelper.class.getSimpleName();

    // 根据推送参数切换到对应的大厅页
    private void checkPushToHall(Intent intent) {
        int pushToHall = intent.getIntExtra("push_to_hall", 4);
        InKeLog.logInfo(TAG, "checkPushToHall pushToHall:" + pushToHall);

        // push_to_hall defaults to 4 when the extra is absent, so an Intent with other extras
        // takes the case-4 path; any value other than 4, 7, 8 or 13 posts nothing.
        switch (pushToHall) {
            case 4:
                EventBus.getDefault().post(new GotoHallEvent(0));
                EventBus.getDefault().post(new TabSwitchEvent(1));
                break;

            case 7:
                EventBus.getDefault().post(new GotoHallEvent(0));
                EventBus.getDefault().post(new TabSwitchEvent(0));
                break;

            case 8:
                EventBus.getDefault().post(new GotoHallEvent(0));
                EventBus.getDefault().post(new TabSwitchEvent(2));
                break;

            // Unlike the other cases, 13 posts GotoHallEvent(1) and no TabSwitchEvent.
            case 13:
                EventBus.getDefault().post(new GotoHallEvent(1));
                break;
        }
    }

    /**
     * 初始化cpu信息
     */
    public void initLiveCpuInfo() {
        // The response type is given as ServerAdaptParams here, which is what lets onResult cast
        // the entity below.
        RequestParams params = new RequestParams(ConfigUrl.GET_SDK_MULTIMEDIA_INFO.getUrl(), ServerAdaptParams.class);
        params.addParam("cpu_info", CpuInfo.getInstance().getInfomation());
        HttpGetter.get(params, new HttpResponseHandlerImpl() {
            @Override
            public void onResult(SuccessResp successResp) {
                InKeLog.logError(TAG, "initLiveCpuInfo() successResp=" + successResp);
                // A null response or entity returns quietly, leaving AdaptFeature's params as they
                // were.
                if (null == successResp || successResp.getEntity() == null) {
                    return;
                }

                ServerAdaptParams tmpServerParam = (ServerAdaptParams) successResp.getEntity();
                // Any exception from SetAdaptParams is caught and printed here, so it does not
                // leave the callback.
                try {
                    AdaptFeature.getInstance().SetAdaptParams(tmpServerParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorResp errorResp) {
                // A failed request is only logged; no params are applied.
                InKeLog.logError(TAG, "initLiveCpuInfo() errResp=" + errorResp);
            }
        });
    }

    /**
     * Handle the user and the hall tab passed in from a push
     *
     * @param intent  Intent to process
     * @param handler Handler of main page
     */
    public void checkUserFromPush(Intent intent, Handler handler) {

        // This method is public, so it checks the Intent itself; with null or no extras, the
        // push-to-hall step is skipped too.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        final String userFromPush = intent.getStringExtra("user_from_push");
        InKeLog.logInfo(TAG, "checkPushToHall() userFromPush:" + userFromPush);
        // An empty or missing user skips only the delayed message; checkPushToHall still runs
        // below.
        if (!TextUtils.isEmpty(userFromPush)) {
            // The hall events from checkPushToHall are posted during this call, so they come
            // before this message, which runs 500 ms later on the Handler's thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageCenter.getInstance().sendMessage(2082, 0, 0, userFromPush);
                    LogReporter.getInstance().sendUserLog(2);
                }
            }, 500L);
        }

        checkPushToHall(intent);
    }

    /**
     * Starts four manager requests; requestAuth is also called by handleLaunchIntent, so calling
     * both starts two auth requests.
     */
    public void releaseResources() {
        RoomResourceManager.getInstance().loadTips();
        RoomResourceManager.getInstance().loadBzSwitch();
        RealNameManager.getInstance().fetchRealNameCheckPicAndTip();
        ExamineManager.getInstance().requestAuth();
    }

    public void handleLaunchIntent(Intent intent, Handler handler) {
        // Refresh and auth are requested before the null check, so they run even for a null Intent
        // or one with no extras.
        requestHallRefresh();
        ExamineManager.getInstance().requestAuth();
        if (null == intent || null == intent.getExtras()) {
            return;
        }

        boolean from = intent.getBooleanExtra("from_login", false);
        if (from) {
            EventBus.getDefault().post(new GotoHallEvent(0));
            EventBus.getDefault().post(new TabSwitchEvent(1));
            EventBus.getDefault().post(new LabelHolder("NEED_TO_REFLESH_FOLLOW_DATA"));
        }
        // With from_login true and no push_to_hall extra, GotoHallEvent(0) and TabSwitchEvent(1)
        // are posted twice: once above and once by the default case 4.
        checkUserFromPush(intent, handler);
    }


    public void requestHallRefresh() {
        // Sends message 3026 with zero arguments and no payload object.
        MessageCenter.getInstance().sendMessage(3026, 0, 0, null);
    }
}
