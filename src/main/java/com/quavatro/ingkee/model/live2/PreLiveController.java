/*
 * Implements the pre-live contract: a preference flag, stored under one key and true until
 * cleared, marks the first live. requestPreLive sends the pre-live request through LiveCtrl and
 * turns its HTTP result into listener callbacks. The response JSON is parsed into a LiveModel, and
 * its dm_error code decides which callback runs. The caller's shareString is only handed back on
 * success.
 */
package com.quavatro.ingkee.model.live2;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;

import org.apache.http.Header;

public class PreLiveController implements PreLiveContract {
    private static final String TAG = PreLiveController.class.getSimpleName();

    /**
     * Receives the outcome of requestPreLive. onFinish is not a final signal: on a parsed response
     * it runs before the outcome callback, and it is skipped when parsing fails.
     */
    public interface PreLiveListener {
        void onStart();
        void onSuccess(LiveModel model, String shareString);
        void onError(String error_Message);
        void onFinish();
        void onBanned(String error_Message);
        void onNetworkFailure();
        void onUnavailable();
    }

    @Override
    public boolean isFirstLive() {
        return PrefsCache.getInstance().getBoolean("first_live", true);
    }

    @Override
    public void clearFirstLiveFlag() {
        PrefsCache.getInstance().putBoolean("first_live", false);
        // Committing right after the put persists the cleared flag, so isFirstLive returns false
        // from then on.
        PrefsCache.getInstance().commitEdits();
    }

    @Override
    public void requestPreLive(final PreLiveListener listener, final String shareString) {
        LiveCtrl.preLive(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo(TAG, "preLiveResultListener:onSuccess:responseString:" + responseString);
                final LiveModel model = GsonHelper.fromJson(responseString, LiveModel.class);
                // An empty or unparseable body is reported as a network failure, and the early
                // return means onFinish is not called on this path.
                if (model == null) {
                    listener.onNetworkFailure();
                    return;
                }
                listener.onFinish();
                InKeLog.logInfo(TAG, "model = " + model);
                // Code 0 means success; 10001 calls onError and returns before the final log, 1101
                // calls onUnavailable, 1102 calls onBanned, and any other nonzero code gets no
                // callback beyond onFinish.
                if (model.dm_error != 0) {
                    if (10001 == model.dm_error) {
                        listener.onError(model.error_msg);
                        return;
                    }
                    if (1101 == model.dm_error) {
                        listener.onUnavailable();
                    } else if (1102 == model.dm_error) {
                        listener.onBanned(model.error_msg);
                    }
                } else {
                    listener.onSuccess(model, shareString);
                }
                InKeLog.logInfo(TAG, "model.id:" + model.id + "model.publish_addr:" + model.publish_addr + "model.share_addr:" + model.share_addr);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo(TAG, "preLiveResultListener:responseString:" + responseString + "throwable:" + throwable);
                // Here onNetworkFailure runs before onFinish, the reverse of the order used for a
                // parsed response.
                listener.onNetworkFailure();
                listener.onFinish();
            }
        });

    }
}
