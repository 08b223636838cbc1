/*
 * Handles the short-interval top request, which moves the newest live rooms to the head of the
 * hall list. onSuccess passes the body to a background task for parsing. A valid result with at
 * least one live is posted to HallHotView.mainHandler, where handleHomePageTop rebuilds the view's
 * items. The rebuild drops every existing item that shares a room id or creator id with a returned
 * live, then puts the returned lives at the front in server order.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.refresh2;

import android.text.TextUtils;
import android.util.SparseArray;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class HomePageTopResponseHandler extends TextHttpResponseHandler {

    private HallView2 hallView;

    public HomePageTopResponseHandler(HallView2 hallView) {
        this.hallView = hallView;
    }

    public long lastTopRefreshTime = -1;

    /**
     * Milliseconds between top refreshes. It starts at 10000 and, on each valid top result,
     * becomes expire_time times 1000.
     */
    public int topRefreshInterval = 10 * 1000;

    @Override
    public void onStart() {
        lastTopRefreshTime = System.currentTimeMillis();
        InKeLog.logInfo("HallHotView", "HomePageTopResponseHandler:onStart:lastTopRefreshTime:" + lastTopRefreshTime);

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        InKeLog.logInfo("HallHotView", "HomePageTopResponseHandler:responseString:" + responseString + "throwable:"
                + throwable);
        hallView.showLoading();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, final String responseString) {
        InKeLog.logInfo("HallHotView", "HomePageTopResponseHandler:onSuccess:responseString:" + responseString);
        hallView.showLoading();
        // An empty body is rejected before any background task starts.
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        new SimpleBackgroundTask() {

            @Override
            protected void doInBackground() {
                handleHomePageTopResult(responseString);
            }
        }.execute();
    }

    private void handleHomePageTopResult(String responseString) {
        InKeLog.logInfo("HallHotView", "handleHomePageTopResult");
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        final HomePageResultModel topResult = GsonHelper.fromJson(responseString, HomePageResultModel.class);
        // Only a parsed result with dm_error 0 and a non-empty lives list is posted, so
        // handleHomePageTop always receives at least one live.
        if (topResult != null && topResult.dm_error == 0 && !AppUtils.isListEmpty(topResult.lives)) {
            HallHotView.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    handleHomePageTop(topResult);
                }
            });
        }
    }

    private void handleHomePageTop(HomePageResultModel model) {
        InKeLog.logInfo("HallHotView", "handleHomePageTop");
        // This is set before the isRefreshing check, so the server's expire_time applies even when
        // the list is left unchanged. Example: an expire_time of 15 gives 15000 ms.
        topRefreshInterval = 1000 * model.expire_time;
        if(!hallView.isRefreshing()){
            return;
        }
        ArrayList<HallItemModel> items = hallView.getItems();
        ArrayList<HallItemModel> tobeRemoved = new ArrayList<HallItemModel>();
        HashMap<String, HallItemModel> roomIdIndex = hallView.getRoomIdIndex();
        SparseArray<HallItemModel> creatorIndex = hallView.getCreatorIndex();
        // Both indexes are checked, so one live can queue two different items. Duplicates in
        // tobeRemoved cause no problem, because removeAll removes every matching element.
        for (LiveModel liveModel : model.lives) {
            HallItemModel itemModelRoomId = roomIdIndex.get(liveModel.id);
            if (itemModelRoomId != null) {
                tobeRemoved.add(itemModelRoomId);
            }
            HallItemModel itemModelCreatorId = liveModel.creator == null ? null : creatorIndex.get(liveModel.creator.id);
            if (itemModelCreatorId != null) {
                tobeRemoved.add(itemModelCreatorId);
            }
        }
        ArrayList<HallItemModel> newItems = null;
        // A null item list starts a new list; otherwise the list returned by getItems is edited in
        // place and reused.
        if (items == null) {
            newItems = new ArrayList<HallItemModel>();
        } else {
            items.removeAll(tobeRemoved);
            newItems = items;
        }
        if (AppUtils.isListNotEmpty(model.lives)) {
            ArrayList<HallItemModel> toAdd = new ArrayList<HallItemModel>();
            for (LiveModel live : model.lives) {
                // A live with no creator, or creator id 0, is not added, although it has still
                // removed any entries matching its room id above.
                if (live.creator != null && live.creator.id != 0) {
                    HallItemModel item = new HallItemModel();
                    item.type = 0;
                    item.live = live;
                    toAdd.add(item);
                }
            }
            // Example: items [A room r1 creator 5, B room r2 creator 7] and lives [L room r3
            // creator 7] give tobeRemoved [B] and a final list [L, A].
            newItems.addAll(0, toAdd);
        }
        hallView.showItems(newItems);
    }
}
