/*
 * Tracks elapsed recording time on a background thread and stops the recording at the length
 * limit. run resets the counter, then sleeps 50 ms and calls advance for as long as
 * VoiceRecordManager reports recording. advance logs each new whole second, and at
 * MAX_RECORD_SECONDS it posts finishing work onto FunTask.handler.
 */
package com.quavatro.ingkee.v1.core.b.task;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.v1.core.manager.VoiceRecordManager;

public class VolumeProgressTask implements Runnable {
    private final String logTag = "VolumeProgressTask";
    // elapsed recording time in seconds, advanced by 0.05 every 50 ms
    public float progress = 0.0f;
    
    int lastSecond = 0;

    private void reset() {
        this.progress = 0.0f;
    }

    public void advance() {
        this.progress += 0.05;
        
        // The first half second is skipped for both the per-second log and the limit check.
        if(this.progress<0.5){
            return;
        }
        if(lastSecond!=(int)this.progress){
            lastSecond = (int)this.progress;
            InKeLog.logInfo(logTag, "loopRecVolume:lastRecodeTime:" + lastSecond);
        }
        // This runs on every tick past the limit, so a finish post is queued every 50 ms until
        // isRecording turns false.
        if (this.progress >= VoiceRecordManager.MAX_RECORD_SECONDS) {
            FunTask.handler.post(new Runnable() {

                @Override
                public void run() {                    
                    VoiceRecordManager.getInstance().finishRecordAndPost();    
                    VoiceRecordManager.getInstance().onAutoFinish();
                }
            });
        }
        
    }

    @Override
    public void run() {
        this.reset();
        while (VoiceRecordManager.getInstance().isRecording()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            advance();
        }
    }

}
