/*
 * Base for the share-result listeners. Subclasses keep the room fragment passed to the constructor
 * and call logShare to send one analytics event per share outcome. Each event is tagged with the
 * current network type.
 */
package com.quavatro.ingkee.ui.room.share;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.ui.room.creator.RoomBaseFragment;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseShareListener implements MessageListener {
    protected RoomBaseFragment roomUi;

    public BaseShareListener(RoomBaseFragment roomUi) {
        this.roomUi = roomUi;
    }

    /**
     * The event label is "liveAfterShare" once the room view reports ready and "liveInShare"
     * before that. The four map entries are sent as event parameters under the category "live".
     */
    protected void logShare(String platform, String errmsg, String status) {
        String strlog = "liveInShare";
        if (roomUi.isRoomViewReady()) {
            strlog = "liveAfterShare";
        }
        InKeLog.logInfo("BaseShareListener", "logShare:platform:" + platform + "errmsg:" + errmsg + "status:" + status + "logLabel:" + strlog);
        Map<String, String> map = new HashMap<>();
        map.put("conn", NetworkUtil.getNetworkType());
        map.put("platform", platform);
        map.put("errmsg", errmsg);
        map.put("status", status);
        ServiceLogProxy.trackEventWithParams(roomUi.getActivity(), "live", strlog, map);
    }
}
