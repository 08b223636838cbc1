/*
 * Gold counter for recorded playback that shows the point value of each account in/out record it
 * receives.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserAccountInOutResultModel;

/**
 * 业务: 房间内收到的金币显示类(接收到个人账户流水)
 */
public class LiveRecordRoomGoldCountView extends RoomGoldCountView {

    public LiveRecordRoomGoldCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateGoldCount(UserAccountInOutResultModel model) {
        InKeLog.logInfo("LiveRecordRoomGoldCountView", "handleAccountInout:model:" + model);
        // model and model.inout are dereferenced without checks; the point value goes to
        // setGoldCount unchanged.
        setGoldCount(model.inout.point);
    }
}
