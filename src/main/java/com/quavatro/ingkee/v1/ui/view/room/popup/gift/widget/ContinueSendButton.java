/*
 * A button that counts down from 30 in steps of 100 ms, showing the remaining count as its text,
 * and calls CountdownListener.onCountdownFinished once the count passes zero. resetCountdown
 * refills the count while it runs, and stopCountDown ends the ticking without calling the
 * listener.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;

public class ContinueSendButton extends Button {

    /**
     * Checked on every tick; once set, the next tick updates the text and then stops rescheduling.
     */
    private boolean stopped = false;
    private int countdown = 30;
    private CountDownTask countDownTask;
    private CountdownListener listener;


    public ContinueSendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        countDownTask = new CountDownTask();
    }


    public void startCountDown() {
        resetCountdown();
        stopped = false;
        // The first tick runs on the view's message queue, not inside this call.
        post(countDownTask);
    }


    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }


    public void stopCountDown() {
        stopped = true;
    }


    public void resetCountdown() {
        // Changes only the counter, so a running countdown simply starts again from 30 without a
        // second task being posted.
        countdown = 30;
    }


    private class CountDownTask implements Runnable {

        @Override
        public void run() {
            setText(StringUtils.getString(R.string.room_live_contine_send, countdown));
            InKeLog.logInfo("ContinueSendButton", "CountDownTask:stop:" + stopped);
            if (stopped) {
                return;
            }
            // The post-decrement first compares and then lowers the count: the text shows 30 down
            // to 0, and the listener fires on the 31st tick, about 3 seconds after the start.
            if (countdown-- > 0) {
                ContinueSendButton.this.postDelayed(this, 100);
            } else {
                if (listener != null)
                    listener.onCountdownFinished();
            }
        }
    }

    public interface CountdownListener {
        void onCountdownFinished();
    }
}
