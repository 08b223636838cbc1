/*
 * Handles broadcasts from the push SDK, where an integer "action" extra selects the case. A
 * pass-through message is acknowledged through sendFeedbackMessage and, when its payload is
 * non-empty and a user is logged in, handed to PushManager2.handlePush. A client-ID broadcast
 * stores the ID when it changed and re-registers the client for a logged-in user. Feedback
 * broadcasts are only logged, and other actions are ignored.
 */
package com.quavatro.ingkee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.core.manager.PushManager2;
import com.quavatro.ingkee.v1.core.manager.UserManager;

public class IgexinPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // A missing extra reads as 0, which matches no case and falls to default.
        int action = bundle.getInt("action");
        switch (action) {
            case 10006:
                // 第三方回执
                InKeLog.logInfo("IgexinPushReceiver", "THIRDPART_FEEDBACK");

                break;
            case 10001:
                // 获取透传数据
                InKeLog.logInfo("IgexinPushReceiver", "透传");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                InKeLog.logInfo("IgexinPushReceiver", "taskid:" + taskid + "messageid:" + messageid);
                // The feedback is sent before the payload is checked, so the message is
                // acknowledged even when its payload is later dropped.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                InKeLog.logInfo("IgexinPushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));
                byte[] payload = bundle.getByteArray("payload");
                // Concatenating the array logs its object reference, not its bytes; the decoded
                // text is logged below.
                InKeLog.logInfo("IgexinPushReceiver", "透传数据:payload:" + payload);
                if (payload != null) {
                    // Decodes with the platform default charset.
                    String data = new String(payload);
                    InKeLog.logInfo("IgexinPushReceiver", "透传内容:" + data);
                    if (!TextUtils.isEmpty(data)) {
                        InKeLog.logInfo("IgexinPushReceiver", "GET_MSG_DATA:isLogin:" + UserManager.getInstance().isLogin());
                        if (UserManager.getInstance().isLogin()) {
                            PushManager2.getInstance().handlePush(data);
                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                InKeLog.logInfo("IgexinPushReceiver", "GET_CLIENTID");
                String cid = bundle.getString("clientid");
                InKeLog.logInfo("IgexinPushReceiver", "GET_CLIENTID:clientid:" + cid);

                // The stored ID is overwritten only when it differs from the incoming one.
                if (!PushManager2.getInstance().getClientId().equals(cid)) {
                    PushManager2.getInstance().setClientId(cid);
                }

                // Registration runs for every logged-in user on this broadcast, whether or not the
                // ID changed.
                if (UserManager.getInstance().isLogin()) {
                    PushManager2.getInstance().registerCurrentClient();
                }
                break;
            default:
                break;
        }
    }

}
