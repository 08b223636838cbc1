/*
 * Opens a room from launch extras. Only when "room_params" holds a RoomParam does it read
 * "live_info" as a LiveModel and pass it to the inherited mGotoRoomPresenter. Outside the main
 * process it also sends user log 2.
 */
package com.quavatro.ingkee.ui.room;

import android.os.Bundle;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;

import java.io.Serializable;

public class LivePushActivity extends IngKeeBaseActivity {

	public static final String TAG = LivePushActivity.class.getSimpleName();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable roomParams = bundle.getSerializable("room_params");
            // If the extras are missing or the params are of another type, the activity only shows
            // its layout.
            if (roomParams != null && roomParams instanceof RoomParam) {

                LiveModel live_model = (LiveModel) bundle.getSerializable("live_info");
                mGotoRoomPresenter.gotoRoom(this, live_model);
                if (!InKeApplication.getInstance().isMainProcess()) {
                    LogReporter.getInstance().sendUserLog(2);
                }
            }
        }
    }


}
