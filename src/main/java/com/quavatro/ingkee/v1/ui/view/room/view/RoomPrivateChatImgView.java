package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import de.greenrobot.event.EventBus;

/**
 * The private-message button of a room's bottom bar: opens the room's conversation list, and a red
 * dot marks unread messages. The target ("live" or "record") names the screen it sits on.
 */
public class RoomPrivateChatImgView extends ImageView implements View.OnClickListener {
    private static final String TAG = "RoomPrivateChatImgView";

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String targetId = "";
    private boolean hasUnread;

    public RoomPrivateChatImgView(Context context) {
        this(context, null);
    }

    public RoomPrivateChatImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(0xFFFF3B30);
        setOnClickListener(this);
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    private void updateUnread() {
        ModelLocator.getChatStore().countAll();
        boolean unread = ModelLocator.getChatStore().getTotalCount() > 0;
        if (unread != hasUnread) {
            hasUnread = unread;
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        updateUnread();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /** The chat store announces every change with a TextHolder. */
    public void onEventMainThread(TextHolder holder) {
        updateUnread();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasUnread) {
            float r = getWidth() / 10f;
            canvas.drawCircle(getWidth() - r * 1.5f, r * 1.5f, r, dotPaint);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        InKeLog.logInfo(TAG, "onClick:target:" + targetId);
        if (getContext() instanceof Activity) {
            Navigator.openRoomContactsDialog((Activity) getContext());
        }
    }
}
