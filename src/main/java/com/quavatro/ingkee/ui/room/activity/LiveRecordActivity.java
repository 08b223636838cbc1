/*
 * Hosts a LiveRecordDialog fragment for the LiveModel passed in the intent. onCreate builds the
 * fragment and broadcasts it through MessageCenter. The later lifecycle methods disable it, clear
 * its chat and check room navigation.
 */
package com.quavatro.ingkee.ui.room.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.ui.room.creator.LiveRecordDialog;

public class LiveRecordActivity extends RoomBaseActivity {
    protected LiveModel liveModel = null;
    private LiveRecordDialog liveRoomFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(getLayoutId());

        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_color)));

        Intent intent = getIntent();
        // The "live_model" extra is required, because the next line reads its id.
        liveModel = (LiveModel) intent.getSerializableExtra("live_model");
        liveRoomFragment = LiveRecordDialog.newInstance(liveModel.id, liveModel);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_room, liveRoomFragment).commit();
        // The fragment itself is sent as the message's extras so that listeners can reach it.
        MessageCenter.getInstance().sendMessage(3050, 0, 0, liveRoomFragment);
    }

    public LiveRecordDialog getLiveRoomFragment() {
        return liveRoomFragment;
    }

    public int getLayoutId() {
        return R.layout.activity_liverecord;
    }

    @Override
    public void initViews() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
    }

    @Override
    protected boolean canShowCommand() {
        return false;
    }

    /**
     * Clears the fragment's public chat list when the base class releases its managers.
     */
    @Override
    protected void releaseManagers() {
        if (liveRoomFragment != null) {
            liveRoomFragment.clearPublicChatList();
        }

    }

    @Override
    public void finish() {
        super.finish();
        InKeLog.logDebug("LiveRecordActivity", "finish");
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InKeLog.logDebug("LiveRecordActivity", "onDestroy");
        if (liveRoomFragment != null) {
            // Marks the fragment as disabled once the activity is gone.
            liveRoomFragment.isEnabled = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks on each resume, through the inherited presenter, whether to navigate to a room,
        // with an empty first argument and "liveroom" as the source.
        mGotoRoomPresenter.checkGotoRoom(this, "", "liveroom");
    }
}
