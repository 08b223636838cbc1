/*
 * Builds and refreshes the home hall list of live items, with server-configured special entries
 * woven in. loadHallCategory performs a full reload that replaces the list and first re-requests
 * the special data. loadHallList refreshes the top lives once the top of the list is visible.
 * loadHallPage updates the lives in the groups holding the first and last visible items. Every
 * response goes through a handler that merges it into homeItems and then calls indexItems, which
 * rebuilds the lookups by group, by live id and by special item. Every kind of refresh is
 * throttled by a last-start timestamp and an interval. That interval is reset from the response's
 * expire_time in seconds.
 */
package com.quavatro.ingkee.model.home;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HallLiveSpecialItem;
import com.quavatro.ingkee.entity.live.HallLiveSpecialModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.event.HallFileCallback;
import com.quavatro.ingkee.model.ResponseCodes;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Each request type has its own inner handler, and each one writes to the shared list and indexes
 * of this instance. The load methods lock on the instance, but the handlers change the list
 * without taking that lock.
 */
public class HomeHallHotModel implements HallListLoader {
    private static final String TAG2 = "HomeHallHotModelImpl";
    /**
     * Group id to items, rebuilt by indexItems; part refresh uses it to collect the ids of every
     * live sharing a visible item's group.
     */
    private SparseArray<ArrayList<HallItemModel>> groupItemsMap;
    private ArrayList<HallItemModel> homeItems;
    /**
     * Live id to its item in homeItems, rebuilt by indexItems; merges use it to find the entries
     * to update or remove.
     */
    private HashMap<String, HallItemModel> liveItemsById;
    private ActiveChecker activeChecker;
    /**
     * -1 means no full refresh has started; subtracting it from the current time gives a large
     * gap, so the first check always passes.
     */
    private long lastFullRefreshTime;
    private long fullRefreshInterval;

    private long lastTopRefreshTime;
    private long topRefreshInterval;

    private long lastPartRefreshTime;
    private long partRefreshInterval;
    /**
     * Index range of the visible rows in homeItems, set by loadHallPage; position 0 visible means
     * the top refresh applies, 1 or more the part refresh.
     */
    private int firstPosition;
    private int lastPosition;
    /**
     * Time a full refresh first saw each group id; an existing entry is never overwritten.
     */
    private HashMap<Integer, Long> groupLastRefreshTimes;
    /**
     * Latest special-item response; null from the start of each full reload until that response
     * arrives.
     */
    private HallLiveSpecialModel specialModel;
    /**
     * Type 1 items currently inside homeItems, collected by indexItems so they can be removed
     * before the list is rebuilt.
     */
    private ArrayList<HallItemModel> specialItems;

    /**
     * Returns null for a group id that indexItems never saw.
     */
    public ArrayList<HallItemModel> getGroupItems(int groupId) {
        return groupItemsMap.get(groupId);
    }

    /**
     * The checker decides whether responses may change the list; when it reports unavailable, the
     * merges leave homeItems untouched.
     */
    public HomeHallHotModel(ActiveChecker checker) {
        lastFullRefreshTime = -1;
        // Default intervals in milliseconds, used until a response supplies expire_time: 60 s
        // full, 10 s top, 30 s part.
        fullRefreshInterval = 1 * 60 * 1000;

        lastTopRefreshTime = -1;
        topRefreshInterval = 10 * 1000;

        lastPartRefreshTime = -1;
        partRefreshInterval = 30 * 1000;
        firstPosition = 0;
        lastPosition = 0;

        groupLastRefreshTimes = new HashMap<Integer, Long>();
        groupItemsMap = new SparseArray();
        liveItemsById = new HashMap<String, HallItemModel>();
        specialItems = new ArrayList<HallItemModel>();
        this.activeChecker = checker;
    }

    /**
     * Joins ids with commas, for example ["a", "b"] becomes "a,b"; an empty list yields an empty
     * string.
     */
    private String joinIds(ArrayList<String> groupLiveIds) {
        InKeLog.logInfo(TAG2, "getLiveIds:groupLiveIds:" + groupLiveIds);
        String relateIds = "";
        StringBuilder builder = new StringBuilder();
        for (String liveId : groupLiveIds) {
            builder.append(liveId);
            builder.append(",");
        }
        relateIds = builder.toString();
        InKeLog.logInfo(TAG2, "relateIds:" + relateIds);
        // Each id is followed by a comma, so only the final trailing comma is cut off.
        if (!TextUtils.isEmpty(relateIds)) {
            if (relateIds.endsWith(",")) {
                relateIds = relateIds.substring(0, relateIds.length() - 1);
            }
        }
        return relateIds;
    }

    /**
     * Handles the top-lives response, prepending those lives to homeItems and passing the whole
     * list to the callback.
     */
    private class TopRefreshHandler extends HttpResponseHandlerImpl {
        private ResultCallback<ArrayList<HallItemModel>> callback;

        public TopRefreshHandler(ResultCallback<ArrayList<HallItemModel>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(SuccessResp resp) {
            if (resp != null && resp.getEntity() != null) {
                HomePageResultModel model = (HomePageResultModel) resp.getEntity();
                // A non-zero dm_error or an empty lives list reports null with code -1 and leaves
                // homeItems unchanged.
                if (model == null || model.dm_error != 0) {
                    this.callback.onResult(null, -1);
                    return;
                } else if (AppUtils.isListEmpty(model.lives)) {
                    this.callback.onResult(null, -1);
                    return;
                } else {
                    ArrayList<HallItemModel> sourceHomeItems = HomeHallHotModel.this.mergeTopLives(model);
                    HomeHallHotModel.this.indexItems(sourceHomeItems);
                    // mergeTopLives returns null only when the checker is unavailable and no list
                    // was ever built; in that case the callback is not called.
                    if (sourceHomeItems != null) {
                        this.callback.onResult(sourceHomeItems, ResponseCodes.normalize(model.dm_error));
                        return;
                    }
                }
            } else {
                this.callback.onResult(null, -1);
            }
        }

        @Override
        public void onError(ErrorResp errResp) {
        }

        /**
         * Stamping at request start, not at the response, stops the interval check from sending a
         * second top request while this one is in flight.
         */
        @Override
        public void onStart() {
            HomeHallHotModel.this.lastTopRefreshTime = System.currentTimeMillis();
            InKeLog.logInfo(HomeHallHotModel.TAG2, "requestTopPage onStart: lastTopRefreshTime: " + HomeHallHotModel.this.lastTopRefreshTime);
        }
    }

    /**
     * Handles a part refresh for one group, replacing the live data of items that are already
     * listed.
     */
    private class PartRefreshHandler extends HttpResponseHandlerImpl {
        private int groupId;
        private ResultCallback<ArrayList<HallItemModel>> callback;

        public PartRefreshHandler(ResultCallback<ArrayList<HallItemModel>> callback, int groupId) {
            this.callback = callback;
            this.groupId = groupId;
        }

        @Override
        public void onResult(SuccessResp resp) {
            if (resp != null && resp.getEntity() != null) {
                HomePageResultModel model = (HomePageResultModel) resp.getEntity();
                if (model == null || model.dm_error != 0) {
                    this.callback.onResult(null, -1);
                    return;
                } else if (AppUtils.isListEmpty(model.lives)) {
                    this.callback.onResult(null, -1);
                    return;
                } else {
                    // The group id is carried from the request so the updated lives stay in the
                    // group they were requested for.
                    ArrayList<HallItemModel> sourceHomeItems = HomeHallHotModel.this.mergePartLives(model, this.groupId);
                    HomeHallHotModel.this.indexItems(sourceHomeItems);
                    if (sourceHomeItems != null) {
                        this.callback.onResult(sourceHomeItems, ResponseCodes.normalize(model.dm_error));
                        return;
                    }
                }
            } else {
                this.callback.onResult(null, -1);
            }
        }

        /**
         * Failures report null with code -1, like a rejected response.
         */
        @Override
        public void onError(ErrorResp errResp) {
            this.callback.onResult(null, -1);
        }

        /**
         * Stamped at start for the same throttling reason as the top handler.
         */
        @Override
        public void onStart() {
            HomeHallHotModel.this.lastPartRefreshTime = System.currentTimeMillis();
            InKeLog.logInfo(HomeHallHotModel.TAG2, "requestPartPage: onStart: lastPartRefreshTime: " + HomeHallHotModel.this.lastPartRefreshTime);
        }
    }

    /**
     * Updates existing items in place by live id; lives that are not already indexed are ignored,
     * so the list order and length never change here.
     */
    private ArrayList<HallItemModel> mergePartLives(HomePageResultModel model, int groupNumber) {
        HomePageResultModel homePageResultModel = model;
        InKeLog.logInfo(TAG2, "handlePartRefresh:model.expire_time: " + homePageResultModel.expire_time);
        // The interval updates even when the checker blocks the merge.
        this.partRefreshInterval = 1000 * homePageResultModel.expire_time;
        if (!this.activeChecker.isAvailable()) {
            return this.homeItems;
        }
        for (LiveModel inKeLive : homePageResultModel.lives) {
            HallItemModel item = this.liveItemsById.get(inKeLive.id);
            // Only indexed items with a live object are updated, and each gets the fresh LiveModel
            // tagged with the requested group.
            if (!(item == null || item.live == null)) {
                item.live = inKeLive;
                item.live.group = groupNumber;
            }
        }
        return this.homeItems;
    }

    /**
     * Moves the returned top lives to the front of homeItems as new items and reinserts special
     * items after that.
     */
    private ArrayList<HallItemModel> mergeTopLives(HomePageResultModel model) {
        InKeLog.logInfo(TAG2, "handleHomePageTop");
        this.topRefreshInterval = 1000 * model.expire_time;
        if (!this.activeChecker.isAvailable()) {
            return this.homeItems;
        }
        ArrayList<HallItemModel> tops = new ArrayList();
        ArrayList<HallItemModel> topItems = new ArrayList();
        if (AppUtils.isListNotEmpty(model.lives)) {
            // top lives share one group id taken from the current time in seconds
            int groupNumber = (int) (System.currentTimeMillis() / 1000);
            for (LiveModel live : model.lives) {
                HallItemModel item = this.liveItemsById.get(live.id);
                // Collects the current items for these lives so they can be removed. This happens
                // even for lives dropped below, so a live without a valid creator disappears from
                // the list.
                if (item != null) {
                    tops.add(item);
                }

                // Only lives with a creator whose id is non-zero become new items.
                if (!(live.creator == null || live.creator.id == 0)) {
                    HallItemModel hallItem = new HallItemModel();
                    hallItem.type = 0;
                    hallItem.live = live;
                    hallItem.live.group = groupNumber;

                    topItems.add(hallItem);
                }
            }
        }
        if (this.homeItems == null) {
            this.homeItems = new ArrayList();
        } else {
            // Specials are taken out before the list is rebuilt so insertLiveSpecial can place
            // them again from their configured positions without duplicates.
            this.removeSpecialItems();
            // Example: homeItems [A(id 1), B(id 2)] and top lives with ids 2 and 3 give tops [B],
            // leaving [A]; prepending then yields [new 2, new 3, A].
            this.homeItems.removeAll(tops);
        }
        if (topItems.size() > 0) {
            this.homeItems.addAll(0, topItems);
        }
        insertLiveSpecial();
        return this.homeItems;
    }

    private void removeSpecialItems() {
        if (this.specialItems != null && this.specialItems.size() > 0) {
            this.homeItems.removeAll(this.specialItems);
        }
    }

    @Override
    public void loadHallListWithCallback(ResultCallback<ArrayList<HallItemModel>> callback, HallFileCallback hallFileCallback) {
    }

    /**
     * Requests the top lives only while the first visible row is above position 1 and the top
     * interval has elapsed; otherwise nothing is sent and the callback is not called.
     */
    @Override
    public void loadHallList(ResultCallback<ArrayList<HallItemModel>> callback) {
        synchronized (this) {
            long time = System.currentTimeMillis();
            if (this.firstPosition < 1 && time - this.lastTopRefreshTime > this.topRefreshInterval) {
                int area;
                int sex;
                RequestParams params;
                area = PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0);
                sex = PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);
                // Area and interest both 0 means no filter is saved, so the plain top endpoint is
                // used; any saved value switches to the aggregation endpoint with both filters.
                if (area == 0 && sex == 0) {
                    params = new RequestParams(ConfigUrl.LIVE_GET_TOP.getUrl(), HomePageResultModel.class);
                    params.addParam("count", 5);
                    InKeLog.logInfo(TAG2, "getHomePageTop:realurl: " + params.getUrl());
                    HttpGetter.get(params, new TopRefreshHandler(callback));
                } else {
                    params = new RequestParams(ConfigUrl.LIVE_AGGREGATIONTOP.getUrl(), HomePageResultModel.class);
                    params.addParam("count", 5);
                    params.addParam("interest", sex);
                    params.addParam("location", area);
                    InKeLog.logInfo(TAG2, "getHomePageTop:realurl:" + params.getUrl());
                    HttpGetter.get(params, new TopRefreshHandler(callback));
                }
            }
        }
    }

    /**
     * Starts a full reload for the given index; throttled calls return without calling the
     * callback.
     */
    @Override
    public void loadHallCategory(int index, ResultCallback<ArrayList<HallItemModel>> callback) {
        synchronized (this) {
            long time = System.currentTimeMillis();
            // Index 2 waits for the full interval. Index 1 is checked against a fixed five minutes
            // below. Any other index always reloads.
            if (index != 2 || time - this.lastFullRefreshTime >= this.fullRefreshInterval) {
                if (index == 1) {
                    InKeLog.logInfo(TAG2, "requestHomePage onResume:lastFullRefreshTime:" + this.lastFullRefreshTime);
                    // 300000 ms is five minutes, so an index-1 call two minutes after the last
                    // full refresh returns at once.
                    if (time - this.lastFullRefreshTime <= 300000) {
                        InKeLog.logInfo(TAG2, "requestHomePage onResume:\u8ddd\u79bb\u4e0a\u6b21\u5168\u91cf\u5237\u65b0\u5c0f\u4e8e\u4e94\u5206\u949f");
                        return;
                    }
                }
                int area = PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", 0);
                int sex = PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0);
                InKeLog.logInfo(TAG2, "requestHomePage\uff1aarea= " + area + "" + sex);
                // Clears the current special data and fetches it again. If that response has not
                // arrived when the list response is handled, specialModel is still null and no
                // specials are inserted.
                requestSpecialData();
                RequestParams params;
                if (area == 0 && sex == 0) {
                    params = new RequestParams(ConfigUrl.LIVE_SIMPLE_ALL.getUrl(), HomePageResultModel.class);
                    params.addParam("multiaddr", 1);
                    HttpGetter.get(params, new FullRefreshHandler(callback));
                    return;
                }
                params = new RequestParams(ConfigUrl.LIVE_AGGREGATION.getUrl(), HomePageResultModel.class);
                params.addParam("interest", sex);
                params.addParam("location", area);
                InKeLog.logInfo(TAG2, "getLiveAggregation:url=" + params.getUrl());
                HttpGetter.get(params, new FullRefreshHandler(callback));
            }
        }
    }

    /**
     * Records the visible range, then refreshes the live groups under the first and last visible
     * rows when the part interval has passed.
     */
    @Override
    public void loadHallPage(int firstVisibleItem, int lastVisibleItem, ResultCallback<ArrayList<HallItemModel>> callback) {
        synchronized (this) {
            // Passing -1 for either position keeps the previously stored range, so a call can just
            // re-check the timer.
            if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                this.firstPosition = firstVisibleItem;
                this.lastPosition = lastVisibleItem;
            }
            long time = System.currentTimeMillis();
            // Position 0 is left to the top refresh; the part refresh only runs once the list has
            // scrolled past it.
            if (this.firstPosition >= 1 && time - this.lastPartRefreshTime > this.partRefreshInterval) {
                InKeLog.logInfo(TAG2, "requestPartPage FirstPosition: " + this.firstPosition + " LastPosition " + this.lastPosition);
                // Both positions must index into the current homeItems, which may have shrunk
                // since the view reported them.
                if (this.homeItems != null && this.firstPosition < this.homeItems.size() && this.firstPosition >= 0 && this.lastPosition < this.homeItems.size() && this.lastPosition >= 0) {
                    HallItemModel firstVisibleHallItem = this.homeItems.get(this.firstPosition);
                    HallItemModel lastVisibleHallItem = this.homeItems.get(this.lastPosition);
                    // A special row at the first position skips the whole part refresh, including
                    // the last-row check nested below.
                    if (!(firstVisibleHallItem == null || firstVisibleHallItem.type == 1)) {
                        int firstVisibleItemGroupId = -1;
                        if (firstVisibleHallItem != null && firstVisibleHallItem.live != null) {
                            InKeLog.logInfo(TAG2, "firstVisibleItem.live:" + firstVisibleHallItem.live);
                            firstVisibleItemGroupId = firstVisibleHallItem.live.group;
                        }
                        InKeLog.logInfo(TAG2, "firstVisibleItemGroupId: " + firstVisibleItemGroupId);
                        // A missing live leaves the group id at -1, which getGroupItems only finds
                        // if some live carries group -1.
                        ArrayList<HallItemModel> firstVisibleGroupLives = getGroupItems(firstVisibleItemGroupId);
                        if (AppUtils.isListNotEmpty(firstVisibleGroupLives)) {
                            ArrayList<String> groupLiveIds = new ArrayList();
                            Iterator iterator = firstVisibleGroupLives.iterator();
                            while (iterator.hasNext()) {
                                HallItemModel firstVisibleGroupItem = (HallItemModel) iterator.next();
                                if (!(firstVisibleGroupItem == null || firstVisibleGroupItem.live == null)) {
                                    groupLiveIds.add(firstVisibleGroupItem.live.id);
                                }
                            }
                            String ids = joinIds(groupLiveIds);
                            InKeLog.logInfo(TAG2, "" + ids);
                            // Each request gets the same callback, so the callback can run twice,
                            // once for each group.
                            doPartRefreshRequest(ids, firstVisibleItemGroupId, callback);
                        }
                        if (!(lastVisibleHallItem == null || lastVisibleHallItem.type == 1)) {
                            int lastVisibleItemGroupId = -1;
                            if (lastVisibleHallItem != null && lastVisibleHallItem.live != null) {
                                InKeLog.logInfo(TAG2, "lastVisibleItem.live:" + lastVisibleHallItem.live);
                                lastVisibleItemGroupId = lastVisibleHallItem.live.group;
                            }
                            ArrayList<HallItemModel> lastVisibleGroupLives = getGroupItems(lastVisibleItemGroupId);
                            InKeLog.logInfo(TAG2, "lastVisibleGroupLives: " + lastVisibleGroupLives);
                            // The last row's group is requested only when it differs from the
                            // first row's, so one group is never fetched twice in one call.
                            if (lastVisibleItemGroupId != firstVisibleItemGroupId) {
                                ArrayList<String> groupLiveIds = new ArrayList();
                                if (AppUtils.isListNotEmpty(lastVisibleGroupLives)) {
                                    Iterator iterator = lastVisibleGroupLives.iterator();
                                    while (iterator.hasNext()) {
                                        HallItemModel lastVisibleGroupItem = (HallItemModel) iterator.next();
                                        if (!(lastVisibleGroupItem == null || lastVisibleGroupItem.live == null)) {
                                            groupLiveIds.add(lastVisibleGroupItem.live.id);
                                        }
                                    }
                                    String ids = joinIds(groupLiveIds);
                                    InKeLog.logInfo(TAG2, "" + ids);
                                    doPartRefreshRequest(ids, lastVisibleItemGroupId, callback);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches current data for the given comma-joined live ids; the group id goes to the handler,
     * not the request.
     */
    private void doPartRefreshRequest(String ids, int firstVisibleGroup, ResultCallback<ArrayList<HallItemModel>> callback) {
        InKeLog.logInfo(TAG2, "doPartRefreshRequest:ids:" + ids);
        RequestParams params = new RequestParams(ConfigUrl.LIVE_INFOS.getUrl(), HomePageResultModel.class);
        params.addParam("", ids);
        params.addParam("multiaddr", 1);
        InKeLog.logInfo(TAG2, "getLiveInfos:realurl:" + params.getUrl());
        HttpGetter.get(params, new PartRefreshHandler(callback, firstVisibleGroup));
    }

    /**
     * Replaces homeItems with a fresh list built from a full response, then inserts the specials;
     * the returned list is the field itself.
     */
    public ArrayList<HallItemModel> handleHomePage(HomePageResultModel model) {
        InKeLog.logInfo(TAG2, "handleHomePage:model:" + model);
        // A null model yields an empty list and leaves homeItems and the interval unchanged.
        if (model == null) {
            return new ArrayList<HallItemModel>();
        }
        // A missing or non-positive expire_time becomes 30 s, so the full interval is never zero
        // or negative.
        if (model.expire_time <= 0) {
            model.expire_time = 30;
        }
        this.fullRefreshInterval = 1000 * model.expire_time;
        // Capacity is presized to lives plus specials only when both lists have entries.
        if (this.specialModel == null || !AppUtils.isListNotEmpty(this.specialModel.getData()) || !AppUtils.isListNotEmpty(model.lives)) {
            this.homeItems = new ArrayList();
        } else {
            this.homeItems = new ArrayList(this.specialModel.getData().size() + model.lives.size());
        }
        if (!(model == null || model.lives == null)) {
            Iterator iterator = model.lives.iterator();
            while (iterator.hasNext()) {
                LiveModel live = (LiveModel) iterator.next();
                // Lives without a creator, or with creator id 0, are skipped; kept lives get
                // status 1 and keep the group from the response.
                if (!(live.creator == null || live.creator.id == 0)) {
                    HallItemModel item = new HallItemModel();
                    item.type = 0;
                    live.status = 1;
                    item.live = live;
                    this.homeItems.add(item);
                }
            }
        }
        insertLiveSpecial();
        return this.homeItems;
    }

    /**
     * Rebuilds the id, group and special indexes from scratch, so entries for items no longer
     * listed disappear.
     */
    public void indexItems(List<HallItemModel> items) {
        synchronized (this) {
            this.groupItemsMap.clear();
            this.liveItemsById.clear();
            this.specialItems.clear();
            if (items != null) {
                for (HallItemModel item : items) {
                    if (item != null) {
                        if (item.type == 0) {
                            if (!(item.live == null || item.live.creator == null)) {
                                // A repeated live id keeps only the last item in the id map, while
                                // each copy still joins its group list.
                                this.liveItemsById.put(item.live.id, item);
                                ArrayList<HallItemModel> groupList = (ArrayList) this.groupItemsMap.get(item.live.group);
                                if (groupList == null) {
                                    groupList = new ArrayList<HallItemModel>();
                                    this.groupItemsMap.put(item.live.group, groupList);
                                }
                                groupList.add(item);
                            }
                        }
                        // Only specials with a non-empty image are tracked, the same filter
                        // insertLiveSpecial applies when creating them.
                        if (item.type == 1 && item.liveSpecialItem != null && !StringUtils.isEmpty(item.liveSpecialItem.getImg())) {
                            this.specialItems.add(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sorts the specials by position_id and inserts each one at that position in homeItems,
     * counted among the live items only.
     */
    private void insertLiveSpecial() {
        InKeLog.logInfo(TAG2, "insertLiveSpecial() mHallLiveSpecialModel:" + this.specialModel);
        // Nothing is inserted into an empty list or when no special data has arrived.
        if (AppUtils.isListNotEmpty(this.homeItems) && this.specialModel != null && AppUtils.isListNotEmpty(this.specialModel.getData())) {
            int total = this.homeItems.size();
            // number of special items already inserted before later positions
            int offset = 0;
            try {
                // Sorting in place on the model's own list means the ascending order also stays
                // for later calls.
                Collections.sort(this.specialModel.getData(), new Comparator() {
                    public int comparePosition(HallLiveSpecialItem item1, HallLiveSpecialItem item2) {
                        if (item1 == null || item2 == null) {
                            return 0;
                        }
                        return new Integer(item1.getPosition_id()).compareTo(new Integer(item2.getPosition_id()));
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePosition((HallLiveSpecialItem) o1, (HallLiveSpecialItem) o2);
                    }
                });
                Iterator iterator = this.specialModel.getData().iterator();
                while (iterator.hasNext()) {
                    HallLiveSpecialItem item = (HallLiveSpecialItem) iterator.next();
                    if (item != null && !StringUtils.isEmpty(item.getImg())) {
                        int position = item.getPosition_id();
                        InKeLog.logInfo("HomeHallHotModelImpl", "insertLiveSpecial() position:" + item.getPosition_id());
                        // Example: total 10 and positions 2, 5, 20 insert at 2, then at 6, and the
                        // last lands at 22, which is at least 10, so it is appended.
                        if (offset > 0) {
                            position += offset;
                        }
                        // The comparison uses the size before any insert, so any position at or
                        // past the original end is appended.
                        if (position >= total) {
                            HallItemModel specialItem = new HallItemModel();
                            specialItem.type = 1;
                            specialItem.liveSpecialItem = item;
                            this.homeItems.add(specialItem);
                        } else {
                            HallItemModel specialItem = new HallItemModel();
                            specialItem.type = 1;
                            specialItem.liveSpecialItem = item;
                            this.homeItems.add(position, specialItem);
                            offset++;
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Seeds only unset top and part timestamps, so those refreshes wait a full interval after the
     * first full reload starts.
     */
    private void markRequestStart() {
        if (-1 == this.lastTopRefreshTime) {
            this.lastTopRefreshTime = System.currentTimeMillis();
        }
        if (-1 == this.lastPartRefreshTime) {
            this.lastPartRefreshTime = System.currentTimeMillis();
        }
        InKeLog.logInfo(TAG2, "onHomePageRequestStart:lastTopRefreshTime:" + this.lastTopRefreshTime);
    }

    /**
     * Handles the full reload response by rebuilding homeItems, recording new groups, re-indexing
     * and passing the list on.
     */
    private class FullRefreshHandler extends HttpResponseHandlerImpl {
        private ResultCallback<ArrayList<HallItemModel>> callback;

        public FullRefreshHandler(ResultCallback<ArrayList<HallItemModel>> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(SuccessResp resp) {
            if (resp != null) {
                if (resp.getEntity() != null) {
                    HomePageResultModel model = (HomePageResultModel) resp.getEntity();
                    long currentTime = System.currentTimeMillis();
                    // A rejected response returns without calling the callback, unlike the other
                    // handlers.
                    if (model == null || model.dm_error != 0) {
                        return;
                    } else {
                        // An empty response empties the current list first; handleHomePage then
                        // replaces the list anyway.
                        if (AppUtils.isListEmpty(model.lives) && HomeHallHotModel.this.homeItems != null) {
                            HomeHallHotModel.this.homeItems.clear();
                        }
                        ArrayList<HallItemModel> sourceHomeItems = HomeHallHotModel.this.handleHomePage(model);
                        Iterator iterator = sourceHomeItems.iterator();
                        while (iterator.hasNext()) {
                            HallItemModel item = (HallItemModel) iterator.next();
                            if (!(item == null || item.live == null)) {
                                LiveModel live = item.live;
                                // containsKey keeps the earliest time for a group that later
                                // reloads report again.
                                if (!HomeHallHotModel.this.groupLastRefreshTimes.containsKey(Integer.valueOf(live.group))) {
                                    HomeHallHotModel.this.groupLastRefreshTimes.put(Integer.valueOf(live.group), Long.valueOf(currentTime));
                                }
                            }
                        }
                        // Indexing must follow handleHomePage so that the part and top merges find
                        // the new items by id and group.
                        HomeHallHotModel.this.indexItems(sourceHomeItems);
                        this.callback.onResult(sourceHomeItems, ResponseCodes.normalize(model.dm_error));
                        return;
                    }
                }
            }
        }

        @Override
        public void onError(ErrorResp errResp) {
            this.callback.onResult(null, -1);
        }

        /**
         * onFinish is called when the request starts, not when it ends.
         */
        @Override
        public void onStart() {
            HomeHallHotModel.this.lastFullRefreshTime = System.currentTimeMillis();
            InKeLog.logInfo(HomeHallHotModel.TAG2, "requestHomePage lastFullRefreshTime " + HomeHallHotModel.this.lastFullRefreshTime);
            if (this.callback != null) {
                this.callback.onFinish();
            }
            HomeHallHotModel.this.markRequestStart();
        }
    }


    /**
     * Lets the owner block response merges, for example while its view is not ready.
     */
    public interface ActiveChecker {
        boolean isAvailable();
    }


    /**
     * Drops the current special data, then fetches it asynchronously; until success, specialModel
     * stays null.
     */
    private void requestSpecialData() {
        if (this.specialItems != null) {
            this.specialItems.clear();
        }
        this.specialModel = null;
        HttpResponseHandlerImpl responseHandlerImpl = new HttpResponseHandlerImpl() {
            @Override
            public void onResult(SuccessResp successResp) {
                // An empty or failed response keeps specialModel null, so no specials are inserted
                // by later merges.
                if (successResp != null && successResp.getEntity() != null) {
                    HomeHallHotModel.this.specialModel = (HallLiveSpecialModel) successResp.getEntity();
                }
            }

            @Override
            public void onError(ErrorResp errResp) {
                InKeLog.logInfo(HomeHallHotModel.TAG2, "requestSpecialData() :errResp:errResp");
            }
        };

        RequestParams params = new RequestParams(ConfigUrl.LIVE_SPECIAL.getUrl(), HallLiveSpecialModel.class);
        params.setMethod(0);
        HttpGetter.get(params, responseHandlerImpl);
    }
}
