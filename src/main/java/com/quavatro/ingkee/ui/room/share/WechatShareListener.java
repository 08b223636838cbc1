/*
 * Reports WeChat share results for two targets, friends and timeline, from a single listener. Each
 * handleMessage first reads the target into the platform field. It then derives the end-share key
 * for recordShareLog from that field ("weixin" or "weixin_zone") and passes the field itself to
 * logShare. Success is arg 1, cancel 2, authorization failure 3 and failure 4; any other value
 * sends nothing. The live model is read once, at construction.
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
import com.quavatro.ingkee.wxapi.WXShareUtil;

/**
 * One listener serves both WeChat targets. The target comes from WXShareUtil's shareTo when the
 * message is handled, not from the message itself.
 */
public class WechatShareListener extends BaseShareListener {

	private LiveModel liveModel;
	/**
	 * Overwritten at the start of every handleMessage, so it holds the target of the latest
	 * message rather than a fixed value.
	 */
	private String platform = "wechat_friends";

    public WechatShareListener(RoomBaseFragment roomUi) {
        super(roomUi);
        liveModel = roomUi.getLiveModel();
    }

    @Override
    public void handleMessage(int who, int arg, int status, Object response) {
        InKeLog.logInfo("BaseShareListener", "WechatShareListener:" + "handleMessage:" + "arg1:" + arg);

        // shareTo 0 is a friends share and 1 is the timeline. Any other value is logged as
        // unknown and treated as friends.
        int radioType = WXShareUtil.getInstance(roomUi.getActivity()).shareTo;

        switch (radioType) {
            case 0:
                InKeLog.logInfo("BaseShareListener", "wechatShareListener:handleMessage:" + "微信");
                platform = "wechat_friends";
                break;
            case 1:
                InKeLog.logInfo("BaseShareListener", "wechatShareListener:handleMessage:" + "朋友圈");
                platform = "wechat_timeline";
                break;
            default:
                InKeLog.logInfo("BaseShareListener", "wechatShareListener:handleMessage:" + "未知");
                platform = "wechat_friends";
                break;
        }

        // True for the friends target and for unknown shareTo values, which are mapped to friends
        // above. For example, shareTo 1 gives false and the key "weixin_zone".
        boolean isSharePenpyou = platform.equals("wechat_friends");
        switch (arg) {
            case 1:// 分享成功
                InKeLog.logInfo("BaseShareListener", "分享成功");

                // The success record is sent before the recorded-broadcast check, so it goes out
                // whether or not the activity is a LiveRecordActivity.
                recordShareLog((isSharePenpyou ? "weixin" : "weixin_zone"), "0", null);

                IngKeeBaseActivity activity = (IngKeeBaseActivity) roomUi.getActivity();
                // RoomCtrl.shareLive and the analytics event run only outside a
                // LiveRecordActivity.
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
                recordShareLog((isSharePenpyou ? "weixin" : "weixin_zone"), "-1", "分享取消");
                break;
            // Authorization failure has its own error text but sends the same flag "-1" as cancel
            // and failure, and the analytics event goes first.
            case 3:
                //失败
                InKeLog.logInfo("BaseShareListener", "分享授权失败");
                logShare(platform, String.valueOf(response), "status_" + status);
                recordShareLog((isSharePenpyou ? "weixin" : "weixin_zone"), "-1", "分享授权失败");
                break;
            case 4:// 分享失败
                InKeLog.logInfo("BaseShareListener", "分享失败-原因未知");

                logShare(platform, String.valueOf(response), "status_" + status);
                recordShareLog((isSharePenpyou ? "weixin" : "weixin_zone"), "-1", "分享失败-原因未知");
                break;
            default:
                break;
        }
    }

    /**
     * Ids come from the constructor snapshot model if present, then RoomManager's live model with
     * RoomManager's creator id, otherwise "0" and 0. resultFlag is "0" for success and "-1" for
     * every other outcome.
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
