/*
 * Handles QQ share results that arrive as messages. For arg 1, 2 and 4, the listener sends an
 * end-share record through recordShareLog and an analytics event through the inherited logShare.
 * The one exception is a success inside a recorded-broadcast activity, which sends no analytics
 * event. Any other arg value does nothing. The live model is read from the fragment once, when the
 * listener is built.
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

public class QQShareListener extends BaseShareListener {
	/**
	 * Snapshot taken in the constructor. When it is null, recordShareLog falls back to
	 * RoomManager's current model.
	 */
	private LiveModel liveModel;
	private final String platform = "qq";

    public QQShareListener(RoomBaseFragment roomUi) {
        super(roomUi);
        liveModel = roomUi.getLiveModel();
    }

    @Override
    public void handleMessage(int who, int arg, int status, Object response) {
        InKeLog.logInfo("BaseShareListener", "QQShareListener:" + "arg1:" + arg);
        switch (arg) {
            case 1:// 分享成功
                InKeLog.logInfo("BaseShareListener", "分享成功");

                // The end-share record is sent before the activity check, so every success is
                // recorded with flag "0", whether or not this is a recorded broadcast.
                recordShareLog("qq", "0", null);

                // In a LiveRecordActivity only a log line is written. Otherwise RoomCtrl.shareLive
                // runs, then the analytics event, whose errmsg is String.valueOf(response), which
                // is "null" for a null response.
                IngKeeBaseActivity activity = (IngKeeBaseActivity) roomUi.getActivity();
                if (activity != null && activity instanceof LiveRecordActivity) {
                    InKeLog.logInfo("BaseShareListener", "SHARE_SUCCESS:当前是录播");
                } else {
                    RoomCtrl.shareLive();
                    logShare(platform, String.valueOf(response), "status_" + status);
                }
                break;
            case 2:// 分享取消
                InKeLog.logInfo("BaseShareListener", "分享取消");
                logShare(platform, String.valueOf(response), "status_" + status);
                // Cancel and failure both send result flag "-1" with their log text as the error
                // string, after the analytics event has been sent.
                recordShareLog("qq", "-1", "分享取消");
                break;
            case 4:// 分享失败
                InKeLog.logInfo("BaseShareListener", "分享失败-原因未知");
                logShare(platform, String.valueOf(response), "status_" + status);
                recordShareLog("qq", "-1", "分享失败-原因未知");
                break;
            default:
                break;
        }
    }

    /**
     * The ids come from the first source that exists: the snapshot model, then RoomManager's live
     * model with RoomManager's creator id, otherwise "0" and 0. On success the flag is "0" and the
     * error string is null.
     */
    public void recordShareLog(String shareWhereResult, String resultFlag, String errrStr) {
        InKeLog.logInfo("IKLogManager", "=================QQShareActivity");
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
