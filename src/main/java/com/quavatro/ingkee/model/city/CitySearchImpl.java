/*
 * Fetches city live listings and keeps the visible part fresh. requestCity runs a throttled full
 * fetch, and FullRefreshHandler turns the response into hallItems through handleHomePage, then
 * rebuildIndex buckets the items by live group and id. requestPartPage then uses the remembered
 * visible positions to find the groups of the first and last visible items and requests fresh live
 * info for each group's ids. PartRefreshHandler swaps the new LiveModels into the existing items
 * and reindexes them. A full refresh must succeed first, because while hallItems is null
 * requestPartPage sends nothing.
 */
package com.quavatro.ingkee.model.city;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.ResponseCodes;
import com.quavatro.ingkee.model.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CitySearchImpl
  implements CitySearch
{
  /**
   * Replaced on each successful full refresh; part refreshes change its entries in place and hand
   * this same list back.
   */
  private ArrayList<HallItemModel> hallItems;
  /**
   * Set when a full request starts, not when it succeeds; -1 means no full refresh yet, so both
   * requestCity throttles pass.
   */
  private long lastFullRefreshTime = -1L;
  /**
   * Window for type 2 throttling, overwritten on each full response with expire_time seconds times
   * 1000.
   */
  private long cacheExpireMillis = 60000L;
  /**
   * Visible range kept between calls, so requestPartPage with -1 positions reuses the last real
   * pair.
   */
  private int firstPosition = 0;
  private int lastPosition = 0;
  /**
   * Start of the last part refresh; the first full refresh also seeds it, so part refreshes wait
   * one interval after that.
   */
  private long lastPartRefreshTime = -1L;
  /**
   * Overwritten by each part response with expire_time times 1000; an expire_time of 0 makes the
   * gap 0.
   */
  private long partRefreshInterval = 30000L;
  private RefreshGate refreshGate;
  /**
   * Items from the last indexed list, bucketed by live.group; requestPartPage reads a bucket to
   * collect that group's ids.
   */
  private SparseArray<ArrayList<HallItemModel>> groupedItems = new SparseArray();
  /**
   * Maps a live id to its item object, so a part refresh can update the same objects that
   * hallItems holds.
   */
  private HashMap<String, HallItemModel> itemsById = new HashMap();
  
  public CitySearchImpl(RefreshGate gate) {
    this.refreshGate = gate;
  }
  
  /**
   * Consulted before part-refresh data is applied; when it is not ready, items keep their old
   * LiveModels.
   */
  public interface RefreshGate {
	  public abstract boolean isReady();
  }
  
  /**
   * Returns null when nothing was indexed under the group.
   */
  public ArrayList<HallItemModel> getGroupItems(int group)
  {
    return (ArrayList)this.groupedItems.get(group);
  }
  
  /**
   * Refreshes at most two groups, the one holding the first visible item and the one holding the
   * last. Both positions must fall inside hallItems. Example: with positions 3 and 9 in groups 2
   * and 5, two requests go out, each with its own group's comma-joined ids; if both items are in
   * group 2, only one goes out.
   */
  @Override
  public void requestPartPage(String ids, int fpos, int lpos, ResultCallback<ArrayList<HallItemModel>> callback)
  {
    // Only a pair of real positions replaces the stored range; a single -1 keeps the old pair.
    if ((fpos != -1) && (lpos != -1)) {
      this.firstPosition = fpos;
      this.lastPosition = lpos;
    }
    long currentTimeMillis = System.currentTimeMillis();
    // A first position of 0 never triggers a refresh, and the interval counts from the last part
    // request's start.
    if ((this.firstPosition >= 1) && (currentTimeMillis - this.lastPartRefreshTime > this.partRefreshInterval))
    {
      InKeLog.logDebug("CitySearchImpl", "requestPartPage FirstPosition: " + this.firstPosition + " LastPosition " + this.lastPosition);
      if ((this.hallItems != null) && (this.firstPosition < this.hallItems.size()) && (this.firstPosition >= 0) && (this.lastPosition < this.hallItems.size()) && (this.lastPosition >= 0))
      {
        HallItemModel firstVisibleItem = this.hallItems.get(this.firstPosition);
        HallItemModel lastVisibleItem = this.hallItems.get(this.lastPosition);
        
        if ((firstVisibleItem != null) && (lastVisibleItem != null)) {
          // -1 stays when an item has no live model; if nothing is indexed under -1, that side
          // sends nothing.
          int firstVisibleItemGroupId = -1;
          int lastVisibleItemGroupId = -1;
          if ((firstVisibleItem != null) && (firstVisibleItem.live != null))
          {
            InKeLog.logDebug("CitySearchImpl", "firstVisibleItem.live:" + firstVisibleItem.live);
            
            firstVisibleItemGroupId = firstVisibleItem.live.group;
          }
          if ((lastVisibleItem != null) && (lastVisibleItem.live != null))
          {
            InKeLog.logDebug("CitySearchImpl", "lastVisibleItem.live:" + lastVisibleItem.live);
            
            lastVisibleItemGroupId = lastVisibleItem.live.group;
          }
          InKeLog.logDebug("CitySearchImpl", "firstVisibleItemGroupId: " + firstVisibleItemGroupId + " lastVisibleItemGroupId: " + lastVisibleItemGroupId);
          
          ArrayList<HallItemModel> firstItems = getGroupItems(firstVisibleItemGroupId);
          ArrayList<HallItemModel> lastItems = getGroupItems(lastVisibleItemGroupId);
          if (AppUtils.isListNotEmpty(firstItems))
          {
            ArrayList<String> groupLiveIds = new ArrayList();
            for (HallItemModel m : firstItems) {
              if ((m != null) && (m.live != null)) {
                groupLiveIds.add(m.live.id);
              }
            }
            String relateIds = joinIds(groupLiveIds);
            
            InKeLog.logDebug("CitySearchImpl", "第一批relateIds:" + relateIds);
            
            requestPartRefresh(relateIds, firstVisibleItemGroupId, callback);
          }
          // Skipped when both ends share a group, so the same group is never requested twice in
          // one call.
          if (lastVisibleItemGroupId != firstVisibleItemGroupId)
          {
            ArrayList<String> groupLiveIds = new ArrayList();
            if (AppUtils.isListNotEmpty(lastItems))
            {
              for (HallItemModel m : lastItems) {
                if ((m != null) && (m.live != null)) {
                  groupLiveIds.add(m.live.id);
                }
              }
              String relateIds = joinIds(groupLiveIds);
              
              InKeLog.logDebug("CitySearchImpl", "第二批relateIds:" + relateIds);
              
              requestPartRefresh(relateIds, lastVisibleItemGroupId, callback);
            }
          }
        }
      }
    }
  }
  

  /**
   * Asks the live-info endpoint for the ids with multiaddr set to 1; the handler carries the group
   * so the updated lives stay in their bucket.
   */
  private void requestPartRefresh(String ids, final int group, final ResultCallback<ArrayList<HallItemModel>> callback)
  {
    InKeLog.logDebug("CitySearchImpl", "doPartRefreshRequest:ids:" + ids);
    

    RequestParams params = new RequestParams(ConfigUrl.LIVE_INFOS.getUrl(), HomePageResultModel.class);
    params.addParam("id", ids);
    params.addParam("multiaddr", Integer.valueOf(1));
    InKeLog.logDebug("CitySearchImpl", "getLiveInfos:realurl:" + params.getUrl());
    
	HttpGetter.get(params, new PartRefreshHandler(callback, group));
  }
  
  /**
   * Joins with commas and drops the trailing one, e.g. [a, b] gives "a,b"; an empty list gives an
   * empty string.
   */
  private String joinIds(ArrayList<String> groupLiveIds)
  {
    InKeLog.logDebug("CitySearchImpl", "getLiveIds:groupLiveIds:" + groupLiveIds);
    String relateIds = "";
    for (String p : groupLiveIds) {
      relateIds = relateIds + p + ",";
    }
    InKeLog.logDebug("CitySearchImpl", "relateIds:" + relateIds);
    if ((!TextUtils.isEmpty(relateIds)) && (relateIds.endsWith(","))) {
      relateIds = relateIds.substring(0, relateIds.length() - 1);
    }
    return relateIds;
  }
  

  private class PartRefreshHandler extends HttpResponseHandlerImpl
  {
    private ResultCallback<ArrayList<HallItemModel>> callback;
    private int group;
    
    public PartRefreshHandler(ResultCallback<ArrayList<HallItemModel>> callback, int group)
    {
      this.callback = callback;
      this.group = group;
    }
    
    @Override
    public void onResult(HttpResponseHandlerImpl.SuccessResp r)
    {
      // Each failure path reports null with -1; only a response holding at least one live reaches
      // the merge.
      if ((r == null) || (r.getEntity() == null)) {
        this.callback.onResult(null, -1);
      } else {
        HomePageResultModel resp = (HomePageResultModel)r.getEntity();
        if ((resp == null) || (resp.dm_error != 0)) {
          this.callback.onResult(null, -1);
        } else if (AppUtils.isListEmpty(resp.lives))
        {
          this.callback.onResult(null, -1);
        } else {
          // The index is rebuilt from the full returned list, so the group buckets pick up the
          // groups just stamped; when hallItems is still null, the callback is not called.
          ArrayList<HallItemModel> items = CitySearchImpl.this.handlePartRefresh(resp, this.group);
          CitySearchImpl.this.rebuildIndex(items);
          if (items != null) {
            this.callback.onResult(items, ResponseCodes.normalize(resp.dm_error));
          }
        }
      }
    }
    
    @Override
    public void onError(HttpResponseHandlerImpl.ErrorResp r)
    {
      this.callback.onResult(null, -1);
    }
    
    @Override
    public void onStart()
    {
      // Stamped at request start, so the requestPartPage throttle counts from when the request was
      // sent.
      CitySearchImpl.this.lastPartRefreshTime = System.currentTimeMillis();
      InKeLog.logDebug("CitySearchImpl", "requestPartPage: onStart: lastPartRefreshTime: " + CitySearchImpl.this.lastPartRefreshTime);
    }
  }
  

  /**
   * Full fetch by keyword. Type values other than 1 and 2 skip both checks. Example: with
   * expire_time 20 the window is 20000 ms, so a type 2 call 15 s after the last start returns
   * early and one at 25 s fetches. The clock is set when a request starts, so a failed fetch still
   * holds off the next one.
   */
  @Override
  public void requestCity(String groupId, int type, ResultCallback<ArrayList<HallItemModel>> callback)
  {
    long currentTimeMillis = System.currentTimeMillis();
    if ((type == 2) && (currentTimeMillis - this.lastFullRefreshTime < this.cacheExpireMillis)) {
      return;
    }
    // type 1 comes from resume: skipped within five minutes of the last full refresh
    if (type == 1)
    {
      InKeLog.logDebug("CitySearchImpl", "requestCity onResume:lastFullRefreshTime:" + this.lastFullRefreshTime);
      if (currentTimeMillis - this.lastFullRefreshTime <= 300000L)
      {
        InKeLog.logDebug("CitySearchImpl", "requestCity onResume:距离上次全量刷新小于五分钟");
        return;
      }
    }
    
    RequestParams params = new RequestParams(ConfigUrl.LIVE_CITY_SEARCH.getUrl(), HomePageResultModel.class);
    
    params.addParam("keyword", groupId);
    InKeLog.logDebug("CitySearchImpl", "getLiveAggregation:url=" + params.getUrl());
    HttpGetter.get(params, new FullRefreshHandler(callback));
  }
  


  private class FullRefreshHandler
    extends HttpResponseHandlerImpl
  {
    private ResultCallback<ArrayList<HallItemModel>> callback;
    

    public FullRefreshHandler(ResultCallback<ArrayList<HallItemModel>> callback)
    {
      this.callback = callback;
    }
    
    @Override
    public void onResult(HttpResponseHandlerImpl.SuccessResp r)
    {
      // Unlike the part handler, failed or error responses return without calling onResult;
      // onFinish has already fired in onStart.
      if ((r == null) || (r.getEntity() == null)) {
        return;
      }
      HomePageResultModel resp = (HomePageResultModel)r.getEntity();
      if ((resp == null) || (resp.dm_error != 0)) {
        return;
      }
      // An empty lives list clears the old list before handleHomePage replaces it, and the empty
      // result is still delivered.
      if ((AppUtils.isListEmpty(resp.lives)) && 
        (CitySearchImpl.this.hallItems != null)) {
        CitySearchImpl.this.hallItems.clear();
      }
      ArrayList<HallItemModel> items = CitySearchImpl.this.handleHomePage(resp);
      CitySearchImpl.this.rebuildIndex(items);
      // dm_error is 0 here, so the code passed on is 0.
      this.callback.onResult(items, ResponseCodes.normalize(resp.dm_error));
    }
    
    @Override
    public void onError(HttpResponseHandlerImpl.ErrorResp r)
    {
      this.callback.onResult(null, -1);
    }
    
    @Override
    public void onStart()
    {
      CitySearchImpl.this.lastFullRefreshTime = System.currentTimeMillis();
      // The part clock is seeded only when unset, so later full refreshes leave the part throttle
      // alone.
      if (-1L == CitySearchImpl.this.lastPartRefreshTime) {
        CitySearchImpl.this.lastPartRefreshTime = System.currentTimeMillis();
      }
      // onFinish fires as the request starts, before any result arrives.
      if (this.callback != null) {
        this.callback.onFinish();
      }
    }
  }
  
  /**
   * Wraps each live whose creator is present with a nonzero id as a type-0 item and marks its
   * status 1; other lives are dropped.
   */
  private ArrayList<HallItemModel> handleHomePage(HomePageResultModel resp)
  {
    InKeLog.logDebug("CitySearchImpl", "handleHomePage:model:" + resp);
    
    if (resp == null) {
      return new ArrayList();
    }
    
    // Writes the default back into resp: 0 or less becomes 30, giving 30000 ms, while 45 gives
    // 45000.
    if (resp.expire_time <= 0) {
      resp.expire_time = 30;
    }
    this.cacheExpireMillis = (1000 * resp.expire_time);
    

    this.hallItems = new ArrayList();
    if ((resp != null) && (resp.lives != null)) {
      for (LiveModel m : resp.lives) {
        if ((m.creator != null) && (m.creator.id != 0))
        {
          HallItemModel h = new HallItemModel();
          h.type = 0;
          m.status = 1;
          h.live = m;
          this.hallItems.add(h);
        }
      }
    }
    return this.hallItems;
  }
  
  /**
   * Replaces the LiveModel of each already indexed item and stamps it with the requested group;
   * unknown ids are ignored, so a part refresh never adds or removes items. The interval is
   * updated even when the gate blocks.
   */
  private ArrayList<HallItemModel> handlePartRefresh(HomePageResultModel resp, int group)
  {
    InKeLog.logDebug("CitySearchImpl", "handlePartRefresh:model.expire_time: " + resp.expire_time);
    this.partRefreshInterval = (1000 * resp.expire_time);
    if (!this.refreshGate.isReady()) {
      return this.hallItems;
    }
    
    for (LiveModel m : resp.lives) {
      HallItemModel h = this.itemsById.get(m.id);
      if ((h != null) && (h.live != null)) {
        h.live = m;
        h.live.group = group;
      }
    }
    return this.hallItems;
  }
  
  /**
   * Rebuilds both indexes from scratch under the instance lock, indexing only type-0 items that
   * have a live and a creator. With duplicate ids, itemsById keeps the last item, but every copy
   * still lands in its group bucket.
   */
  public void rebuildIndex(List<HallItemModel> items) {
    synchronized (this) {
      this.groupedItems.clear();
      this.itemsById.clear();
      
      if (items != null) {
        for (HallItemModel hallItemModel : items) {
          if ((hallItemModel != null) && (hallItemModel.type == 0) && (hallItemModel.live != null) && (hallItemModel.live.creator != null))
          {
            this.itemsById.put(hallItemModel.live.id, hallItemModel);
            
            ArrayList<HallItemModel> listItem = (ArrayList)this.groupedItems.get(hallItemModel.live.group);
            if (listItem == null) {
              listItem = new ArrayList();
              this.groupedItems.put(hallItemModel.live.group, listItem);
            }
            listItem.add(hallItemModel);
          }
        }
      }
    }
  }
}
