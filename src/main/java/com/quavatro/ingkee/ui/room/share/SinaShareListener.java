/*
 * Reports Weibo share results, using "weibo" as both the end-share platform key and the analytics
 * platform. Success is arg 1, cancel is 2 and failure is 4; other values are ignored. Failure
 * sends only the end-share record and no analytics event, whereas cancel sends both.
 */
package com.quavatro.ingkee.ui.room.share;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.room.creator.RoomBaseFragment;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.manager.RoomManager;

public class SinaShareListener extends BaseShareListener {
	private LiveModel liveModel;
	private final String platform = "weibo";

    public SinaShareListener(RoomBaseFragment roomUi) {
        super(roomUi);
        liveModel = roomUi.getLiveModel();
    }

    @Override
    public void handleMessage(int who, int arg, int status, Object response) {
        InKeLog.logInfo("BaseShareListener", "SinaShareListener:" + "arg1:" + arg);
        switch (arg) {
            case 1:// 分享成功

                // Sent first, so every success is recorded with flag "0" even when the analytics
                // steps below are skipped.
                recordShareLog("weibo", "0", null);

                IngKeeBaseActivity activity = (IngKeeBaseActivity) roomUi.getActivity();
                // Inside a LiveRecordActivity, both RoomCtrl.shareLive and the analytics event are
                // skipped, and only the log line is written.
                if (activity != null && activity instanceof LiveRecordActivity) {
                    InKeLog.logInfo("BaseShareListener", "SHARE_SUCCESS:当前是录播");
                } else {
                    RoomCtrl.shareLive();
                    logShare(platform, String.valueOf(response), "status_" + status);
                    InKeLog.logInfo("BaseShareListener", "分享成功");
                }
                break;
            case 2:// 分享取消
                // Cancel sends the analytics event with errmsg String.valueOf(response) and
                // "status_" followed by the status number, then records flag "-1".
                logShare(platform, String.valueOf(response), "status_" + status);
                InKeLog.logInfo("BaseShareListener", "分享取消");
                recordShareLog("weibo", "-1", "分享取消");
                break;
            case 4:// 分享失败
                InKeLog.logInfo("BaseShareListener", "分享失败-原因未知");
                recordShareLog("weibo", "-1", "分享失败-原因未知");
                break;
            default:
                break;
        }
    }

    /**
     * Takes ids from the constructor snapshot model when present, otherwise from RoomManager's
     * live model with RoomManager's creator id, otherwise uses "0" and 0.
     */
    public void recordShareLog(String shareWhereResult, String resultFlag, String errrStr) {

        if (liveModel == null) {
            if (RoomManager.getInstance().liveModel != null) {
                LogReporter.getInstance().sendEndShareLog(RoomManager.getInstance().liveModel.id, RoomManager.getInstance().creator.id, shareWhereResult, resultFlag, errrStr);
            } else {
                LogReporter.getInstance().sendEndShareLog("0", 0, shareWhereResult, resultFlag, errrStr);
            }
        } else {
            LogReporter.getInstance().sendEndShareLog(liveModel.id, liveModel.creator.id, shareWhereResult, resultFlag, errrStr);
        }
    }
}
