/*
 * Bottom operation bar for recorded playback. It reuses RoomOperView, hides the chat button,
 * points private chat at "record", and adds a pause button and a current/total play-time label.
 * setPlayTime stores both values and posts the label update to the main looper, so callers on
 * other threads can use it.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;

/**
 * 业务: 对聊天、关闭直播、点赞等按钮进行管理
 */
public class LiveRecordOperView extends RoomOperView {

    /**
     * 暂停按钮
     */
    public ImageView pausePlayView;
    private TextView playTimeView;

    private int totalPlayTime;
    private int currentPlayTime;

    /**
     * Static and bound to the main looper, so every instance updates its label on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public LiveRecordOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        chatView.setVisibility(GONE);
        pausePlayView = (ImageView)this.findViewById(R.id.img_pause_play);
        playTimeView = (TextView)findViewById(R.id.txt_play_time);
        privateChatView.setTargetId("record");
    }

    public void setPauseClickListener(OnClickListener listener){
        pausePlayView.setOnClickListener(listener);
    }

    public void hidePlayTime(){
        playTimeView.setVisibility(GONE);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.live_record_oper;
    }

    /**
     * A later call overwrites both fields before an earlier posted task runs, so the label shows
     * the newest pair.
     */
    public void setPlayTime(int currentPlayTime,int totalPlayTime){
        this.currentPlayTime = currentPlayTime;
        this.totalPlayTime = totalPlayTime;
        mainHandler.post(updatePlayTimeTask);
    }

    private Runnable updatePlayTimeTask = new Runnable() {
        @Override
        public void run() {
            // Both values go through AppUtils.formatDuration and are joined as current/total.
            playTimeView.setText(AppUtils.formatDuration(currentPlayTime)+"/"+AppUtils.formatDuration(totalPlayTime));
        }
    };
}
