/*
 * Base bottom bar of a room, holding the chat, share, like, shutdown and private-chat views taken
 * from the layout that getLayoutId returns. initViews makes this view the listener for chat, like
 * and shutdown. setClickListener later replaces all four listeners, including share, with an
 * outside one. This view's own onClick only reports the click to the analytics agent, so the
 * actual handling belongs to subclasses or to that outside listener.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.ui.view.room.popup.RoomEmptyPopup;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

/**
 * 业务: 对聊天、关闭直播、点赞等按钮进行管理
 */
public class RoomBaseOperView extends CustomBaseViewLinear implements View.OnClickListener {
    public static final String TAG = RoomBaseOperView.class.getSimpleName();
    //喊话、点赞、关闭、分享按钮
    public ImageView chatView, shareView, likeView, shutdownView;

    protected LiveModel liveModel = null;
    protected RoomEmptyPopup popup = null;
    public RoomPrivateChatImgView privateChatView;

    public RoomBaseOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_oper;
    }

    @Override
    protected void initViews() {
        chatView = (ImageView) findViewById(R.id.img_chat);
        // The view listens to itself until setClickListener replaces these listeners.
        chatView.setOnClickListener(this);

        shareView = (ImageView) findViewById(R.id.img_shareroom);
        likeView = (ImageView) findViewById(R.id.img_like);
        likeView.setOnClickListener(this);

        shutdownView = (ImageView) findViewById(R.id.img_shutdown);
        shutdownView.setOnClickListener(this);

        privateChatView = (RoomPrivateChatImgView)findViewById(R.id.imgChatView);
        // Subclasses may reassign this target, as the record bar does with "record".
        privateChatView.setTargetId("live");
    }

    public void setLiveModel(LiveModel live) {
        this.liveModel = live;
    }

    public void setClickListener(OnClickListener listener) {
        chatView.setOnClickListener(listener);
        likeView.setOnClickListener(listener);
        shutdownView.setOnClickListener(listener);
        // Share gets a listener only here; initViews leaves it without one.
        shareView.setOnClickListener(listener);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * 关闭popup
     */
    public void dismissPopup() {
        AppUtils.dismissPopup(popup);
    }

    public void resetState() {
        //无内容
    }
    public void refreshState(){
        //无内容
    }

    /**
     * 隐藏关闭直播按钮
     */
    public void hideShutdown() {
        // INVISIBLE keeps the button's space in the row, unlike the GONE used by hideShare.
        shutdownView.setVisibility(INVISIBLE);
    }

    /**
     * 关闭直播延时一秒恢复点击事件
     */
    public void disableShutdownTemporarily() {
        InKeLog.logInfo(TAG, "disableShutdownForSomeTime");
        // Taps within the next 1000 ms are ignored. The re-enable runs through the view's own
        // postDelayed, on its UI thread.
        shutdownView.setEnabled(false);
        this.postDelayed(new Runnable() {
            public void run() {
                shutdownView.setEnabled(true);
            }
        }, 1000);
    }

    public void hideShare(){
        InKeLog.logInfo(TAG, "hideShare");
        shareView.setVisibility(GONE);
    }

    public void showShare(){
        shareView.setVisibility(VISIBLE);
    }
}
