/*
 * Implements the live room actions over LiveCtrl requests. checkLiveStat asks for a live's status
 * and maps the parsed alive flag to listener calls. enterLive fetches the live's details and hands
 * back a LiveModel or an error message. Both parse the raw response text with GsonHelper and
 * report through the listener interfaces declared at the end.
 */
package com.quavatro.ingkee.model.live;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.live.LiveStatModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;

import org.apache.http.Header;

/**
 * @~chinese 直播间相关逻辑
 */
public class LiveRoomModelImpl implements LiveRoomCallback {

    public static final String TAG = LiveRoomModelImpl.class.getSimpleName();

    @Override
    public void checkLiveStat(final LiveModel liveModel,LiveStatListener listener) {
        LiveCtrl.getLiveStat(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo(TAG, "liveStatListener:onSuccess:responseString:" + responseString);
                LiveStatModel live_stat_Result = GsonHelper.fromJson(responseString, LiveStatModel.class);
                if (live_stat_Result != null && live_stat_Result.dm_error == 0) {
                    // Only alive values 1 and 0 are handled; any other value calls no listener
                    // method.
                    switch (live_stat_Result.alive) {
                        case 1:
                            listener.onLive(liveModel);
                            break;
                        case 0:
                            listener.onStopped(liveModel);
                            break;
                    }
                } else {
                    // Reached when the body does not parse or carries a non-zero dm_error; a
                    // network failure also ends in onStatFailed.
                    listener.onStatFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                listener.onStatFailed();
            }
        }, liveModel.id);
    }

    @Override
    public void enterLive(String liveId,final EnterListener listener) {
        LiveCtrl.getLiveInfo(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LiveResultModel liveResultModel = GsonHelper.fromJson(responseString, LiveResultModel.class);
                // A body that does not parse returns without notifying the listener, so the caller
                // gets neither success nor failure.
                if (liveResultModel == null) return;
                if (liveResultModel.dm_error != 0) {
                    listener.onEnterFailed(liveResultModel.error_msg);
                    return;
                }

                // A live without a creator is treated as a failed entry and reported with the
                // server's error_msg, so onEnterSuccess only receives a live that has a creator.
                if (liveResultModel.live == null || liveResultModel.live.creator == null) {
                    listener.onEnterFailed(liveResultModel.error_msg);
                    return;
                }

                listener.onEnterSuccess(liveResultModel.live);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network failures pass a localized message instead of a server message.
                listener.onEnterFailed(StringUtils.getString(R.string.room_live_enter_fail));
            }
        }, liveId);
    }

    public interface LiveStatListener {
        public void onLive(LiveModel liveModel);

        public void onStopped(LiveModel liveModel);

        public void onStatFailed();
    }
    public interface EnterListener{
        public void onEnterSuccess(LiveModel liveModel);
        public void onEnterFailed(String errorMsg);
    }

}
