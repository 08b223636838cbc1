/*
 * Routes messages to the VoiceRecordManager singleton by their what code, so pausing, timer
 * handling and forced finish of a recording run on the thread whose looper this handler is bound
 * to.
 */
package com.quavatro.ingkee.v1.core.b.handler;

import android.os.Handler;
import android.os.Message;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.core.manager.VoiceRecordManager;

public class RecordHandler extends Handler {

    private final String logTag = "chat.record.handler";

    @Override
    public void handleMessage(Message msg) {
        InKeLog.logInfo(logTag, "RecordHandler>>msg.what:" + msg.what);
        // Code 0 pauses, 1 passes the whole message on to the timer handling, and 2
        // force-finishes; any other code is logged and ignored.
        switch (msg.what) {
            case 0:
                VoiceRecordManager.getInstance().pauseRecording();
                break;
            case 1:
                VoiceRecordManager.getInstance().handleTimerMessage(msg);
                break;
            case 2:
                VoiceRecordManager.getInstance().forceFinishRecord();
                break;
            default:
                break;
        }
    }

}
