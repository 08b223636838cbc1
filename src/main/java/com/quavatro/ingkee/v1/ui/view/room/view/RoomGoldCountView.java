/*
 * Shows a gold count for a room and opens a dialog for that room on tap. loadGoldCount stores
 * roomId and fetches the account in/out statistic, then writes point to RoomManager.mode, the text
 * and the visibility. requestAccountInOut refetches for the stored roomId through one shared
 * handler guarded by requesting. GoldChangeEvent updates the text while the view is registered
 * through registerEventBus, which callers pair with unregisterEventBus. hide and show slide the
 * view out to the left and back.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserAccountInOutResultModel;
import com.quavatro.ingkee.event.GoldChangeEvent;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class RoomGoldCountView extends CustomBaseViewLinear implements View.OnClickListener {

    protected TextView goldCountText;

    /**
     * Set by loadGoldCount. requestAccountInOut and onClick reuse it, so it stays 0 until
     * loadGoldCount runs.
     */
    private int roomId;
    private boolean requesting = false;

    public RoomGoldCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_gold_count;
    }

    @Override
    protected void initViews() {
        goldCountText = (TextView) findViewById(R.id.txt_gold_count);

        setOnClickListener(this);
    }

    public void loadGoldCount(int room) {

        InKeLog.logInfo("RoomGoldCountView", "RoomGoldCountView:getGoldCount:id:" + room);
        // Stored before the request, because the call below reads the field.
        roomId = room;

        // This handler never touches requesting, so it can run alongside a requestAccountInOut
        // call.
        UserInfoController.getUserStatisticInOut(new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("RoomGoldCountView", "accountListener:onSuccess:responseString:" + responseString);
                UserAccountInOutResultModel model = GsonHelper.fromJson(responseString, UserAccountInOutResultModel.class);

                // Only a parsed body with inout set and dm_error 0 counts as success; anything
                // else is only logged.
                if (model != null && model.inout != null && model.dm_error == 0) {
                    InKeLog.logInfo("RoomGoldCountView", "model.inout.point:" + model.inout.point);

                    updateGoldCount(model);

                    RoomManager.getInstance().mode = model.inout.point;
                    // Point 0 or below hides the view. For example, point 0 gives GONE and point
                    // 12 gives VISIBLE.
                    setVisibility(model.inout.point > 0 ? View.VISIBLE : View.GONE);

                    setGoldCount(model.inout.point);
                } else {
                    InKeLog.logInfo("RoomGoldCountView", "请求用户账号收支消息失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo("RoomGoldCountView", "accountListener:responseString:" + responseString + "throwable:" + throwable);
            }

            @Override
            public void onStart() {
            }
        }, roomId);
    }

    /**
     * Writes point to RoomManager's mode and to the text. It is protected so subclasses can change
     * what a successful response does.
     */
    protected void updateGoldCount(UserAccountInOutResultModel model) {
        RoomManager.getInstance().mode = model.inout.point;
        setGoldCount(model.inout.point);
    }

    public void registerEventBus() {
        // Required for onEventMainThread to receive GoldChangeEvent.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void hide() {

        InKeLog.logInfo("RoomGoldCountView", "hide:getWidth:" + getWidth());
        Animation anim;
        // Slides left by the view's own width over 200 ms, and fillAfter keeps it drawn there. A
        // width of 0 before layout means it doesn't move.
        anim = new TranslateAnimation(0, -getWidth(), 0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);

        startAnimation(anim);

        // Disabled while hidden so taps on its layout bounds don't open the dialog.
        setEnabled(false);
    }

    public void show() {
        InKeLog.logInfo("RoomGoldCountView", "hide:show:" + getWidth());
        Animation anim;
        // Slides back from minus the width to the layout position, and the next line re-enables
        // taps.
        anim = new TranslateAnimation(-getWidth(), 0, 0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);

        startAnimation(anim);

        setEnabled(true);
    }

    public void requestAccountInOut() {

        InKeLog.logInfo("RoomGoldCountView", "requestAccountInOut:mIsRequestIng:" + requesting);
        // Skips while a request is outstanding. requesting is set inside accountInOutListener and
        // cleared in its onSuccess and onFailure.
        if (requesting) {
            return;
        }
        InKeLog.logInfo("RoomGoldCountView", "请求账户信息:开始请求");

        UserInfoController.getUserStatisticInOut(accountInOutListener, roomId);
    }

    /**
     * One handler instance shared by every requestAccountInOut call.
     */
    private TextHttpResponseHandler accountInOutListener = new TextHttpResponseHandler() {

        // flags the account request as running
        @Override
        public void onStart() {
            requesting = true;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("RoomGoldCountView", "accountInOutListener:onSuccess:responseString:" + responseString);

            requesting = false;
            UserAccountInOutResultModel model = GsonHelper.fromJson(responseString, UserAccountInOutResultModel.class);

            // Unlike loadGoldCount's handler, this success path leaves visibility unchanged.
            if (model != null && model.inout != null && model.dm_error == 0) {
                InKeLog.logInfo("RoomGoldCountView", "model.inout.point:" + model.inout.point);
                updateGoldCount(model);
            } else {
                InKeLog.logInfo("RoomGoldCountView", "请求用户账号收支消息失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("RoomGoldCountView", "accountInOutListener:responseString:" + responseString + "throwable:" + throwable);
            requesting = false;
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        InKeLog.logInfo("RoomGoldCountView", "onClick");
        // Opens the dialog for the last roomId that loadGoldCount stored.
        Navigator.showRoomGoldCountDialog(getContext(), roomId);
    }

    /**
     * Because of the method name, EventBus delivers this on the main thread, so the text can be
     * set directly. Null events are ignored.
     */
    public void onEventMainThread(GoldChangeEvent event) {
        if (event != null) {
            setGoldCount(event.goldCount);
        }
    }

    public void setGoldCount(int num) {
        goldCountText.setText(String.valueOf(num));
    }
}
