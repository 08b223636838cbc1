package com.quavatro.ingkee.presenter.hall;

import android.content.Context;
import android.content.Intent;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.live2.PreLiveContract;
import com.quavatro.ingkee.model.live2.PreLiveController;
import com.quavatro.ingkee.ui.main.contract.LiveListView;
import com.quavatro.ingkee.v1.chat.ui.room.RealNameCheckActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;

/**
 * Starts going live: the pre-live check asks the server for a room, and on success the view opens
 * the create-room screen with it. from names where going live started (hall, topic, web) and is
 * handed on with the room.
 */
public class HallPresenter implements PreLiveController.PreLiveListener {

    private static final String TAG = HallPresenter.class.getSimpleName();

    private final Context context;
    private final LiveListView view;
    private final String from;
    private final PreLiveContract preLive = new PreLiveController();
    private boolean requesting;

    public HallPresenter(Context context, LiveListView view, String from) {
        this.context = context;
        this.view = view;
        this.from = from;
    }

    /**
     * Logged-out users are sent to login instead. A check already under way is not repeated.
     */
    public void createLive() {
        if (!UserManager.getInstance().requireLogin(context) || requesting) {
            return;
        }
        requesting = true;
        view.showRefresh();
        preLive.requestPreLive(this, from);
    }

    public void join() {
        createLive();
    }

    public void start() {
        createLive();
    }

    @Override
    public void onStart() {
        view.showRefresh();
    }

    @Override
    public void onSuccess(LiveModel model, String shareString) {
        requesting = false;
        view.showLive(model, shareString);
    }

    @Override
    public void onError(String error_Message) {
        requesting = false;
        view.showError(error_Message);
    }

    @Override
    public void onFinish() {
        requesting = false;
        view.hideRefresh();
    }

    @Override
    public void onBanned(String error_Message) {
        requesting = false;
        view.showError(error_Message);
    }

    @Override
    public void onNetworkFailure() {
        requesting = false;
        view.hideRefresh();
        view.showEmptyState();
    }

    /**
     * Going live is not open to this account until it passes the real-name check, which is opened.
     */
    @Override
    public void onUnavailable() {
        requesting = false;
        InKeLog.logInfo(TAG, "onUnavailable:from:" + from);
        Intent intent = new Intent(context, RealNameCheckActivity.class);
        intent.putExtra("", from);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
