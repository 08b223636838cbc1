/*
 * Handles the part-refresh request, which updates the live data of rooms already in the hall list
 * without adding or removing entries. onSuccess parses the body in a background task and posts a
 * valid, non-empty result to HallHotView.mainHandler. handlePartRefresh then replaces each matched
 * item's live by room id and calls showEmpty and dismissLoading on the view.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.refresh2;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;

import java.util.HashMap;

import org.apache.http.Header;

public class PartRefreshRequestHandler extends TextHttpResponseHandler {

    private HallView2 hallView;
    
    public PartRefreshRequestHandler(HallView2 hallView){
        this.hallView = hallView;
    }

    public long lastPartRefreshTime = -1;

    /**
     * Milliseconds between part refreshes. It starts at 30000 and becomes expire_time times 1000
     * after each result that is applied.
     */
    public int partRefreshInterval = 30 * 1000;

    @Override
    public void onStart() {
        lastPartRefreshTime = System.currentTimeMillis();
        InKeLog.logInfo("HallHotView", "PartRefreshRequestHandler:onStart:lastPartRefreshTime:" + lastPartRefreshTime);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        InKeLog.logInfo("HallHotView", "PartRefreshRequestHandler:responseString:" + responseString + "throwable:"
                + throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
        InKeLog.logInfo("HallHotView", "PartRefreshRequestHandler:onSuccess:responseString:" + responseString);
        new SimpleBackgroundTask() {

            @Override
            protected void doInBackground() {
                handlePartRefreshResult(responseString);
            }
        }.execute();
    }

    private void handlePartRefreshResult(String responseString) {
        InKeLog.logInfo("HallHotView", "handlePartRefreshResult");
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        final HomePageResultModel partResult = GsonHelper.fromJson(responseString, HomePageResultModel.class);
        // A parse failure, a non-zero dm_error or an empty lives list stops here and leaves
        // partRefreshInterval unchanged.
        if (partResult == null || partResult.dm_error != 0 || AppUtils.isListEmpty(partResult.lives)) {
            return;
        }
        HallHotView.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                handlePartRefresh(partResult);
            }
        });
    }

    private void handlePartRefresh(HomePageResultModel model) {
        InKeLog.logInfo("HallHotView", "handlePartRefresh:model.expire_time:" + model.expire_time);
        // Unlike in the top handler, this check comes before the interval update, so a result that
        // arrives while isRefreshing() is false changes nothing at all.
        if(!hallView.isRefreshing()){
            return;
        }
        partRefreshInterval = 1000 * model.expire_time;
        HashMap<String, HallItemModel> roomIdIndex = hallView.getRoomIdIndex();
        for (LiveModel liveModel : model.lives) {
            // Only rooms in the view's room-id index are touched. A returned live with an unknown
            // id is ignored, and an indexed item that has no live is skipped.
            HallItemModel itemModel = roomIdIndex.get(liveModel.id);
            if (itemModel == null || itemModel.live == null) {
                continue;
            }
            // The item object stays where it is and only its live is replaced, so its list
            // position and its index entry still point to it.
            itemModel.live = liveModel;
           
        }
        // These two view calls run after the loop whether or not any item matched.
        hallView.showEmpty();
        hallView.dismissLoading();
    }
}
