/*
 * Room-owner version of the bottom button bar: after the base setup it hides the share button,
 * shows the accompaniment button when the shared resource switch equals 1, and opens the song
 * dialog when that button is tapped. The like button's image follows RoomVisibilityEvent posts,
 * which arrive only between registerEventBus and unregisterEventBus.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.RoomVisibilityEvent;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 房间底部按钮组合视图(房主).
 */

public class CreatorRoomOperView extends RoomBaseOperView {
    private final static String TAG6 = CreatorRoomOperView.class.getSimpleName();
    //伴奏按钮
    private ImageView musicButton;
    private ViewParam viewParam;
    private final int mode = 1;
    /**
     * Static, so the accompaniment toast shows once per process: the first view built with the
     * switch on clears it for every later view.
     */
    private static boolean firstSing = true;

    public CreatorRoomOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews() {
        super.initViews();

        shareView.setVisibility(GONE);
        musicButton = (ImageView) findViewById(R.id.img_music);
        InKeLog.logInfo(TAG6, "TempletManager.ins().BZSWITCH = " + RoomResourceManager.getInstance().switchOn);
        // Other switch values leave the button as the layout sets it; the click listener is
        // attached either way.
        if (RoomResourceManager.getInstance().switchOn == 1) {
            InKeLog.logInfo(TAG6, "FIRST_SING = " + firstSing);
            if (firstSing) {
                ToastHelper.show(StringUtils.getString(R.string.acco_switch_open));
                firstSing = false;
            }
            musicButton.setVisibility(VISIBLE);
        }

        musicButton.setOnClickListener(this);

        likeView.setImageResource(R.drawable.room_button_bottom_default);

    }

    public void setViewParam(ViewParam viewParam) {
        this.viewParam = viewParam;
    }


    /**
     * Required for onEventMainThread to receive events; pair with unregisterEventBus so the bus
     * stops holding this view.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        switch (v.getId()) {



            case R.id.img_music:
                InKeLog.logInfo(TAG6, "音乐");

                Map<String, String> acco = new HashMap<String, String>();
                acco.put("conn", NetworkUtil.getConnType());
                ServiceLogProxy.trackEventWithParams(getContext(), "live", "liveClickMusic", acco);


                // Disabled for 2 seconds (2 * 1000 ms) so quick repeat taps cannot open the dialog
                // again; the re-enable runs on this view's message queue.
                musicButton.setEnabled(false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        musicButton.setEnabled(true);
                    }
                }, 2 * 1000);

                Navigator.showAccoInsertSongDialog(context);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread, so the image can be set directly: visible false
     * shows the default image, true the clicked one.
     */
    public void onEventMainThread(RoomVisibilityEvent event) {
        if (event == null) return;
        if (likeView == null) return;
        if (event.visible == false) {
            likeView.setImageResource(R.drawable.room_button_bottom_default);
        } else {
            likeView.setImageResource(R.drawable.room_button_bottom_click);

        }
    }
}
