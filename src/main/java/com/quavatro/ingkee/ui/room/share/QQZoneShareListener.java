/*
 * Turns QQ Zone share results into two kinds of report. One is an end-share record under
 * "qq_zone", sent through recordShareLog. The other is an analytics event under "qqzone", sent
 * through logShare. Success is arg 1, cancel is 2 and failure is 4, and any other arg is ignored.
 * The live model is read from the fragment once, at construction.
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

public class QQZoneShareListener extends BaseShareListener {
	private LiveModel liveModel;
	private final String platform = "qqzone";

    public QQZoneShareListener(RoomBaseFragment roomUi) {
        super(roomUi);
        liveModel = roomUi.getLiveModel();
    }

    @Override
    public void handleMessage(int who, int arg, int status, Object response) {
        InKeLog.logInfo("BaseShareListener", "QQZoneShareListener:" + "arg1:" + arg);
        switch (arg) {
            case 1:// 分享成功
                InKeLog.logInfo("BaseShareListener", "分享成功");
                // On success, RoomCtrl.shareLive runs before the recorded-broadcast check, so it
                // runs even inside a LiveRecordActivity. Only the analytics event is skipped
                // there.
                RoomCtrl.shareLive();
                recordShareLog("qq_zone", "0", null);

                IngKeeBaseActivity activity = (IngKeeBaseActivity) roomUi.getActivity();
                if (activity != null && activity instanceof LiveRecordActivity) {
                    InKeLog.logInfo("BaseShareListener", "SHARE_SUCCESS:当前是录播");
                } else {
                    // status becomes, for example, "status_0" for status 0, and errmsg is
                    // String.valueOf(response).
                    logShare(platform, String.valueOf(response), "status_" + status);
                }
                break;
            case 2:// 分享取消
                InKeLog.logInfo("BaseShareListener", "分享取消");
                // Cancel and failure send the analytics event first, then an end-share record with
                // flag "-1" and the log text as the error string.
                logShare(platform, String.valueOf(response), "status_" + status);
                recordShareLog("qq_zone", "-1", "分享取消");
                break;
            case 4:// 分享失败
                InKeLog.logInfo("BaseShareListener", "分享失败-原因未知");
                logShare(platform, String.valueOf(response), "status_" + status);
                recordShareLog("qq_zone", "-1", "分享失败-原因未知");
                break;
            default:
                break;
        }
    }

    /**
     * Chooses ids in this order: the snapshot model from construction, then RoomManager's live
     * model paired with RoomManager's creator id, and finally "0" and 0 when neither model exists.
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
