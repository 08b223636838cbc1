/*
 * Turns a push message carrying a live-room link into a new entry at the head of the hall list.
 * handleMessage takes the "live" query parameter from the PushModel link and passes it to
 * LiveInfoLoader. liveInfoCallback receives the room details, rejects rooms without a creator id,
 * and then asks LiveCtrl whether the room is still alive. Only a room reported alive is wrapped in
 * a HallItemModel and posted to HallHotView.mainHandler, where addModelToTop merges it into the
 * list held by the shared HallView2.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.push;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.live.LiveStatModel;
import com.quavatro.ingkee.entity.push.PushModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;
import com.quavatro.ingkee.v1.ui.view.room.callback.ResultCallback;
import com.quavatro.ingkee.v1.ui.view.room.loader.LiveInfoLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class HallLivePushListener implements MessageListener{
    
    /**
     * The view whose item list and refreshing flag every merge reads; the constructor sets it
     * once.
     */
    private HallView2 hallView;
    
    public HallLivePushListener(HallView2 hallView){
        this.hallView = hallView;
    }

    @Override
    public void handleMessage(int what, int firstArg, int secondArg, Object dataObj) {
        InKeLog.logInfo("HallHotView", "HallLivePushListener:handleMessage:dataobj:" + dataObj);
        if (dataObj != null && dataObj instanceof PushModel) {
            PushModel model = (PushModel) dataObj;
            if (model != null && !StringUtils.isEmpty(model.link)) {
                String id = LinkRouter.getLinkQueryParameter(model.link, "live");
                if (!StringUtils.isEmpty(id)) {
                    // The list is not touched here; the room details arrive later through
                    // liveInfoCallback, and the loader is given mainHandler.
                    new LiveInfoLoader(liveInfoCallback, HallHotView.mainHandler).load(id);
                    return;
                }
            }
        }

    }

    /**
     * Merges one live item into the view's list, matching by creator id so this path leaves at
     * most one entry per creator. Example: with items for creators 5 and 7 and a new item for
     * creator 7, the old creator-7 entry is removed and updateItem receives the new one. An empty
     * or null list is replaced by a one-item list through showItems.
     */
    private void addModelToTop(HallItemModel model) {
        InKeLog.logInfo("HallHotView", "addModelToTopBelow:model:" + model + "model.live:" + model.live);
        // Continues only while the view reports isRefreshing() as true; a push that arrives while
        // the flag is false is dropped, not queued.
        if(!hallView.isRefreshing()){
            return;
        }
        if (model != null) {
            LiveModel liveModel = model.live;
            if (liveModel != null) {
                if (liveModel.creator != null) {
                    ArrayList<HallItemModel> items = hallView.getItems();
                    if (AppUtils.isListEmpty(items)) {
                        ArrayList<HallItemModel> newItems = new ArrayList<HallItemModel>();
                        newItems.add(model);
                        hallView.showItems(newItems);
                        return;
                    } else {
                        // drop the existing entry of the same creator before adding the new one
                        for (int i = 0, lenght = items.size(); i < lenght; i++) {
                            HallItemModel itemModel = items.get(i);
                            if (itemModel.live != null) {
                                if (itemModel.live.creator != null
                                        && liveModel.creator.id == itemModel.live.creator.id) {
                                    items.remove(i);
                                    break;
                                }
                            }
                        }
                        // Runs whether or not an older entry for the same creator was found.
                        hallView.updateItem(model);
                    }
                }
            }
        }
    }

    /**
     * Callback for LiveInfoLoader. It adds a second network step, a liveness check, before
     * anything reaches the list.
     */
    private ResultCallback<LiveResultModel> liveInfoCallback = new ResultCallback<LiveResultModel>() {

        @Override
        public void onResult(LiveResultModel liveResult) {

            final LiveModel liveModel = liveResult.live;
            // A missing creator, or creator id 0, ends the flow, because addModelToTop matches
            // entries by creator id.
            if ((liveModel.creator == null) || (liveModel.creator.id == 0)) {
                InKeLog.logInfo("HallHotView", "liveInfoGottenListener:信息错误，直播无创建者");
                return;
            }
            LiveCtrl.getLiveStat(new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    InKeLog.logInfo("HallHotView", "liveStatListener:onSuccess:responseString:" + responseString);
                    LiveStatModel stateModel = GsonHelper.fromJson(responseString, LiveStatModel.class);
                    // A null parse result or a non-zero dm_error drops the push silently, the same
                    // as a failed request.
                    if (stateModel != null && stateModel.dm_error == 0) {
                        if (stateModel.alive == 1) {
                            InKeLog.logInfo("HallHotView", "liveStatListener:onResult:直播还在");
                            final HallItemModel hallItem = new HallItemModel();
                            // Type 0 is the same value the top-refresh handler gives to plain live
                            // entries.
                            hallItem.type = 0;
                            hallItem.live = liveModel;
                            // addModelToTop reads and changes the view's list, so it is posted to
                            // the main handler rather than run inside the response callback.
                            HallHotView.mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    addModelToTop(hallItem);
                                }
                            });
                        } else {
                            InKeLog.logInfo("HallHotView", "liveStatListener:onResult:直播已经结束");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    InKeLog.logInfo("HallHotView", "liveStatListener:responseString:" + responseString + "throwable:"
                            + throwable);
                }
            }, liveModel.id);
        }
    };
}
