/*
 * Collects, on the main thread, the live ids of the group holding the first visible hall item and,
 * when it differs, of the group holding the last visible item. Each batch is joined with commas
 * and handed to hallListener.showMessage. doInBackground only posts refreshVisibleItems to
 * HallHotView.mainHandler, so every call on hallListener runs on that handler, and joinIds builds
 * each batch string.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall.task;

import android.text.TextUtils;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.v1.ui.view.main.hall.HallHotView;
import com.quavatro.ingkee.v1.ui.view.main.hall.view.HallView2;

import java.util.ArrayList;

/**
 * 把首尾可见条目所在分组的直播 id 交给监听器。
 */
public class HallPartRefreshTask extends SimpleBackgroundTask {
    /**
     * View that supplies visible positions, items and group lists and receives the id batches; it
     * is assigned only in the constructor.
     */
    private HallView2 hallListener;

    public HallPartRefreshTask(HallView2 hallListener) {
        this.hallListener = hallListener;
    }

    /**
     * Appends each id followed by a comma, then drops the final comma: ids 7 and 9 give "7,9," and
     * then "7,9". An empty list yields the empty string, which is returned unchanged.
     */
    private String joinIds(ArrayList<String> groupLiveIds) {
        InKeLog.logInfo("HallHotView", "HallPartRefreshTaskgetLiveIds:groupLiveIds:" + groupLiveIds);
        String relateIds = "";
        for (String id : groupLiveIds) {
            relateIds += id + ",";
        }

        InKeLog.logInfo("HallHotView", "HallPartRefreshTask:relateIds:" + relateIds);

        if (!TextUtils.isEmpty(relateIds) && relateIds.endsWith(",")) {
            relateIds = relateIds.substring(0, relateIds.length() - 1);
        }
        return relateIds;
    }

    /**
     * Does nothing unless hallListener reports isRefreshing. At most two showMessage calls result:
     * one for the first visible item's group and, only when the last visible item's group differs,
     * one for that group.
     */
    private void refreshVisibleItems() {
        if (hallListener.isRefreshing()) {
            int firstVisiblePosition = hallListener.getFirstVisiblePosition();
            int lastVisiblePosition = hallListener.getLastVisiblePosition();

            InKeLog.logInfo("HallHotView", "HallPartRefreshTask:firstVisiblePosition:" +
                    firstVisiblePosition + "lastVisiblePosition:" + lastVisiblePosition);

            int firstGroupId = -1;
            int lastGroupId = -1;

            // Because firstGroupId still holds -1 here, this compares -1 against both positions
            // and stops, before any item is read, when either position is -1.
            if (firstGroupId == firstVisiblePosition || firstGroupId == lastVisiblePosition) {//表示没有有效数据。
                return;
            }

            HallItemModel firstVisibleItem = hallListener.getItem(firstVisiblePosition);
            if (firstVisibleItem != null && firstVisibleItem.live != null) {
                InKeLog.logInfo("HallHotView", "HallPartRefreshTask:firstVisibleItem.live:" + firstVisibleItem.live);
                // If the first item or its live is null, firstGroupId stays -1 and the group
                // lookup below is made with -1.
                firstGroupId = firstVisibleItem.live.group;
            }

            HallItemModel lastVisibleItem = hallListener.getItem(lastVisiblePosition);
            if (lastVisibleItem != null && lastVisibleItem.live != null) {
                InKeLog.logInfo("HallHotView", "HallPartRefreshTask:lastVisibleItem.live:" + lastVisibleItem.live);
                lastGroupId = lastVisibleItem.live.group;
            }

            InKeLog.logInfo("HallHotView", "HallPartRefreshTask:" +
                    "firstVisibleItemGroupId:" + firstGroupId + "lastVisibleItemGroupId:" + lastGroupId);

            String relateIds;
            ArrayList<String> groupLiveIds;

            // Items with a null model or null live are skipped, so the batch holds only ids of
            // live entries; nothing is sent unless AppUtils.isListNotEmpty accepts the list.
            ArrayList<HallItemModel> groupItems = hallListener.getGroupItems(firstGroupId);
            if (AppUtils.isListNotEmpty(groupItems)) {
                groupLiveIds = new ArrayList<>();
                for (HallItemModel item : groupItems) {
                    if (item != null && item.live != null) {
                        groupLiveIds.add(item.live.id);
                    }
                }

                relateIds = joinIds(groupLiveIds);
                InKeLog.logInfo("HallHotView", "第一批relateIds:" + relateIds);
                hallListener.showMessage(relateIds);
            }

            //不需要二次获取
            if (lastGroupId == firstGroupId) {
                return;
            }

            // Same collection for the last visible item's group: first item in group 2 and last in
            // group 3 sends group 2's ids, then group 3's.
            groupItems = hallListener.getGroupItems(lastGroupId);
            if (AppUtils.isListNotEmpty(groupItems)) {
                groupLiveIds = new ArrayList<>();
                for (HallItemModel item : groupItems) {
                    if (item != null && item.live != null) {
                        groupLiveIds.add(item.live.id);
                    }
                }
                relateIds = joinIds(groupLiveIds);
                InKeLog.logInfo("HallHotView", "第二批relateIds:" + relateIds);
                hallListener.showMessage(relateIds);
            }
        }
    }

    @Override
    protected void doInBackground() {
        // The work is posted to the main handler rather than done on the background thread,
        // because it reads and updates the view; the background step returns at once.
        HallHotView.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshVisibleItems();
            }
        });
    }
}
