/*
 * Shows the accompaniment insert-song view inside a right-side dialog and closes the dialog on
 * either of two events: the view's back control is clicked, or message 3009 arrives through
 * MessageCenter. The constructor inflates the layout, wires the view and registers the listener
 * last. The listener is removed both when it handles a message and when the window detaches, so
 * the dialog stops hearing 3009 however it was closed.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.view.room.acco.AccoInsertSongView;

@SuppressLint("InflateParams")
public class AccoInsertSongDialog extends Dialog implements View.OnClickListener {


    private AccoInsertSongView songView;


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InKeLog.logInfo("AccoInsertSongDialog", "onDetachedFromWindow");
        // Removing here covers dismissals that never pass through chosenListener, such as the back
        // click.
        unregisterListener();
    }

    public AccoInsertSongDialog(Context context) {
        super(context, R.style.RightShowDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_acco_insert_song, null);
        setContentView(contentView);
        songView = (AccoInsertSongView) findViewById(R.id.insert_song);
        songView.onShow();
        // Back clicks in the view are routed to onClick below, which dismisses only for R.id.back.
        songView.setBackListener(this);
        songView.onLoadFinished();

        registerListener();
    }


    // 3009: an accompaniment song was chosen
    private void registerListener() {
        MessageCenter.getInstance().addListener(
                3009, chosenListener);

    }

    private void unregisterListener() {
        MessageCenter.getInstance().removeListener(
                3009, chosenListener);

    }


    private MessageListener chosenListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            InKeLog.logInfo("AccoInsertSongDialog", "accoChosendListener:handleMessage:dataobj:" + dataobj);
            // Unregistering before dismiss means any further 3009 message no longer reaches this
            // dialog.
            unregisterListener();
            dismiss();

        }
    };


    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO analytics agent before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.back:
                dismiss();
                break;

            default:
                break;
        }
    }
}
