/*
 * Hosts gift panels over a full-size clickable backdrop. initViews, with no layout resource, adds
 * a plain View filling the container whose clicks go to an optional OnBackgroundClickListener.
 * addRoomGiftView adds a gift panel pinned to the bottom, full width and wrap-content height, with
 * the room gift background color. The backdrop is added first, so panels added later draw above
 * it. The listener is cleared on detach.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

/**
 * 房间内的礼物容器
 */
public class RoomGiftContainerView extends CustomBaseViewRelative {

    public interface OnBackgroundClickListener {
        void onBackgroundClick();
    }

    private OnBackgroundClickListener listener;

    public RoomGiftContainerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return View.NO_ID;
    }

    @Override
    protected void initViews() {
        View background = new View(context);
        background.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A tap with no listener set, including after detach, is ignored.
                if (listener == null) {
                    return;
                }
                listener.onBackgroundClick();
            }
        });
        addView(background, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InKeLog.logInfo("RoomGiftContainerView", "onDetachedFromWindow");
        listener = null;
    }

    public void setListener(OnBackgroundClickListener listener) {
        this.listener = listener;
    }

    /**
     * 添加RoomGiftView
     */
    public void addRoomGiftView(RoomGiftView room_gift_view) {
        InKeLog.logInfo("RoomGiftContainerView", "addRoomGiftView:roomGiftView:" + room_gift_view);
        // A null panel is skipped without error.
        if (room_gift_view == null) {
            return;
        }
        room_gift_view.setBackgroundDrawable(getResources().getDrawable(R.color.room_gift_bg));
        RelativeLayout.LayoutParams lp_contentView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lp_contentView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(room_gift_view, lp_contentView);
    }
}
