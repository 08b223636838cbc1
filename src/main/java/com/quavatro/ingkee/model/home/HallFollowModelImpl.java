/*
 * Builds the item list for the followed-lives hall: a section of friends' live streams, then a
 * section of replay records, each headed by a title row. requestFirstPage fetches friend lives,
 * requestNextPage fetches the first page of replays and requestRefresh fetches the next page. Each
 * request goes through an inner response handler that forwards the decoded entity to a
 * synchronized load method. Those methods rebuild friendItems or recordItems and then rebuild
 * allItems as friends followed by records, so either section can be refreshed alone. Every outcome
 * reaches the caller as a HallResult whose type marks the case, with 0 or -1 as the callback code.
 */
package com.quavatro.ingkee.model.home;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveRecordListModel;
import com.quavatro.ingkee.entity.room.ChatCfgResultModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.v1.core.manager.RoomManager;

import java.util.ArrayList;

/**
 * @~chinese 关注直播
 */
public class HallFollowModelImpl implements HallBannerController {

	// 列表条目数据
	private ArrayList<LiveModel> friendLives = new ArrayList<LiveModel>(); // 保存好友直播的列表
	/**
	 * Raw replay records gathered across pages; its size is the start offset sent by
	 * requestRefresh.
	 */
	private ArrayList<LiveModel> recordLives = new ArrayList<LiveModel>(); // 保持精彩回放直播列表
	/**
	 * addFriendLives appends to this list without clearing it, so requestFirstPage and clear empty
	 * it first.
	 */
	private ArrayList<HallItemModel> friendItems = new ArrayList<HallItemModel>(); // 保存直播条目
	private ArrayList<HallItemModel> recordItems = new ArrayList<HallItemModel>(); // 保存回放条目
	/**
	 * The same list instance is handed out in every HallResult, so the items held by an earlier
	 * result change when a later load rebuilds this list.
	 */
	private ArrayList<HallItemModel> allItems = new ArrayList<HallItemModel>(); // 保存所有条目


	/**
	 * Runs on the response path of requestFirstPage. A missing model, a non-zero dm_error or an
	 * empty lives list all end in a type 0 result with a placeholder row. Otherwise the friend
	 * rows are added and type 2 is reported. Both branches report code 0.
	 */
	private void onFriendLivesLoaded(ResultCallback<HallResult> callback, HomePageResultModel resultModel) {
		synchronized (this) {
			if (resultModel == null || resultModel.dm_error != 0 || AppUtils.isListEmpty(resultModel.lives)) {
				// 2: 有好友在直播; 0: 没有好友在直播
				InKeLog.logInfo("HomeHallFollowModelImpl", "请求关注直播失败或没有好友直播");
				// 清空数据
				friendLives.clear();
				// Passing the emptied list makes addFriendLives add the type-3 placeholder row
				// after the title.
				addFriendLives(friendLives);
				callback.onResult(new HallResult(0, allItems), 0);
			} else {
				InKeLog.logInfo("HomeHallFollowModelImpl", "请求关注直播成功: " + resultModel.lives.size());
				addFriendLives(resultModel.lives);
				callback.onResult(new HallResult(2, allItems), 0);
			}
		}
	}

	/**
	 * Handles the first replay page. A failed response keeps the current rows and reports type 0
	 * with -1. An empty page reports type 1. A full page of 10 reports type 2, and a shorter page
	 * reports type 3.
	 */
	private void onRecordsLoaded(ResultCallback<HallResult> callback, LiveRecordListModel recordModel) {
		synchronized (this) {
			if (recordModel == null || recordModel.dm_error != 0) {
				callback.onResult(new HallResult(0, allItems), -1);
				return;
			}

			if (AppUtils.isListEmpty(recordModel.records)) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "");
				// recordLives was emptied by requestNextPage, so addRecords returns at once here
				// and allItems is left as it was.
				addRecords(recordLives);
				callback.onResult(new HallResult(1, allItems), 0);
			} else {
				recordLives.addAll(recordModel.records);
				// Example: a page of 7 records is under the page size of 10, so hasReachedEnd is
				// true and type 3 is reported; a page of exactly 10 gives type 2.
				if (hasReachedEnd(recordModel.records.size())) {
					InKeLog.logInfo("HomeHallFollowModelImpl", "录播已经加载全部");
					addRecords(recordLives);
					callback.onResult(new HallResult(3, allItems), 0);
				} else {
					InKeLog.logInfo("HomeHallFollowModelImpl", "录播没有加载全部");
					addRecords(recordLives);
					callback.onResult(new HallResult(2, allItems), 0);
				}
			}
		}
	}

	/**
	 * 将列表的所有数据添加到一个新的指针里面
	 *
	 */
	private void addFriendLives(ArrayList<LiveModel> lives) {
		// Appends the title and live rows to friendItems, then rebuilds allItems so the friend
		// section stays ahead of the record section.
		synchronized (this) {
			// 添加好友直播标题
			HallItemModel titleModel = new HallItemModel();
			titleModel.type = 2;
			titleModel.title = StringUtils.getString(R.string.hall_friendlives);
			for (int i = 0; i < 1; i++) {
				friendItems.add(titleModel);
			}

			// 添加好友直播列表
			if (AppUtils.isListEmpty(lives)) {
				HallItemModel model = new HallItemModel();
				model.type = 3;
				friendItems.add(model);
			} else {
				HallItemModel hallModel = null;
				for (LiveModel live : lives) {
					// Lives whose creator id is 0 get no row; if every live is skipped, the
					// section holds only its title.
					if (live.creator.id == 0) {
						continue;
					}
					hallModel = new HallItemModel();
					hallModel.type = 0;
					hallModel.live = live;
					friendItems.add(hallModel);
				}
			}
			InKeLog.logInfo("HomeHallFollowModelImpl", "addLives mFriendModels: " + friendItems.size());

			// 添加
			allItems.clear();
			allItems.addAll(friendItems);
			allItems.addAll(recordItems);
		}
	}

	/**
	 * 判断是否已经加载完成, 所有数据都已经加载
	 *
	 * @param totalCount 加载的数据的数量
	 */
	private boolean hasReachedEnd(int totalCount) {
		// 10 matches the count parameter sent with every replay request, so a shorter page means
		// the server returned the last records it has.
		if (totalCount < 10) { // 结束，没有数据了
			return true;
		}
		return false;
	}

	/**
	 * Handles pages requested by requestRefresh. A failed response reports a null item list rather
	 * than allItems. An empty page reports type 3, and so does a short page, while a full page of
	 * 10 reports type 2.
	 */
	private void onMoreRecordsLoaded(ResultCallback<HallResult> callback, LiveRecordListModel recordModel) {

		synchronized (this) {
			if (recordModel == null || recordModel.dm_error != 0) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "");
				callback.onResult(new HallResult(0, null), -1);
				return;
			}

			if (AppUtils.isListEmpty(recordModel.records)) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "请求更多精彩回放信息为空");
				if (recordModel.records != null) recordLives.addAll(recordModel.records);
				addRecords(recordLives);
				callback.onResult(new HallResult(3, allItems), 0);
			} else {
				recordLives.addAll(recordModel.records);
				if (hasReachedEnd(recordModel.records.size())) {
					InKeLog.logInfo("HomeHallFollowModelImpl", "更多已经加载全部");
					addRecords(recordLives);
					callback.onResult(new HallResult(3, allItems), 0);
				} else {
					InKeLog.logInfo("HomeHallFollowModelImpl", "更多需要继续加载");
					addRecords(recordLives);
					callback.onResult(new HallResult(2, allItems), 0);
				}
			}
		}
	}

	/**
	 * Rebuilds recordItems from the whole accumulated replay list, not just the newest page, then
	 * rebuilds allItems. An empty or null input returns before anything changes, leaving both
	 * lists as they were.
	 */
	private void addRecords(ArrayList<LiveModel> models) {
		synchronized (this) {
			if (AppUtils.isListEmpty(models)) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "精彩回放为空");
				return;
			}

			recordItems.clear(); // 首先清空之前的数据
			
			// recordItems was just cleared, so this check holds whenever models is non-empty, and
			// the title row leads the section.
			if (recordItems.size() <= models.size()) {
				// 添加精彩回放标题
				HallItemModel titleModel = new HallItemModel();
				titleModel.type = 2;
				titleModel.title = StringUtils.getString(R.string.hall_excellent_records);
				recordItems.add(titleModel);
			}

			// 添加精彩回放列表
			try {
				InKeLog.logInfo("HomeHallFollowModelImpl", "精彩回放不为空");
				HallItemModel hallModel = null;
				int count = 0;
				for (LiveModel model : models) {
					if (model.creator.id == 0) {
						continue;
					}

					// 回放有多个颜色
					model.nopic_line_color = AppUtils.getLiveItemLineColor(count);
					
					hallModel = new HallItemModel();
					hallModel.type = 1;
					hallModel.live = model;
					recordItems.add(hallModel);
					
					count++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			InKeLog.logInfo("HomeHallFollowModelImpl", "addRecords mRecordModels: " + recordItems.size());
			allItems.clear();
			allItems.addAll(friendItems);
			allItems.addAll(recordItems);
		}
	}

	@Override
	public void requestFirstPage(ResultCallback<HallResult> callback) {
		// Both friend lists are cleared before the request, so the loaded rows replace the
		// previous section instead of adding to it.
		friendLives.clear(); // 首先清空
		friendItems.clear(); // 首先清空

		// 请求好友直播
		RequestParams params = new RequestParams(ConfigUrl.LIVE_HOMEPAGE.getUrl(), HomePageResultModel.class);
		params.setMethod(0);
		params.addParam("type", 1);
		params.addParam("multiaddr", 1);
		HttpGetter.get(params, new HomePageResponseHandler(callback));
	}

	// 是否能够允许加载更多(数据来源于精彩回放)
	@Override
	public boolean hasMore() {
		return AppUtils.isListEmpty(recordItems);
	}

	/**
	 * Fetches the chat configuration instead of touching the lists; its handler passes the
	 * server's sio address to RoomManager.setHostUrl.
	 */
	@Override
	public void reset() {
		// 请求hall进入设置
		HttpGetter.get(new RequestParams(ConfigUrl.CHAT_CFG.getUrl(), ChatCfgResultModel.class), new ChatCfgResponseHandler());
	}

	@Override
	public void requestNextPage(ResultCallback<HallResult> callback) {
		// Clearing recordLives resets the offset later used by requestRefresh, matching the start
		// of 0 sent here.
		recordLives.clear();
		recordItems.clear();
		// 请求精彩回放
		RequestParams params = new RequestParams(ConfigUrl.RECORD_CIRCLE.getUrl(), LiveRecordListModel.class);
		params.setMethod(0);
		params.addParam("start", 0);
		params.addParam("count", 10);
		params.addParam("multiaddr", 1);
		InKeLog.logInfo("HomeHallFollowModelImpl", "getRecordCircle:realurl:" + params.getUrl());
		HttpGetter.get(params, new RecordListResponseHandler(callback));
	}

	/**
	 * After all four lists are emptied, addFriendLives leaves only the title and placeholder rows
	 * in allItems, while addRecords returns early on the empty list.
	 */
	@Override
	public void clear() {
		friendItems.clear();
		recordItems.clear();
		friendLives.clear();
		recordLives.clear();

		addFriendLives(friendLives);
		addRecords(recordLives);
	}

	// 请求更多精彩回放
	@Override
	public void requestRefresh(ResultCallback<HallResult> callback) {

		// 继续请求精彩回放
		RequestParams params = new RequestParams(ConfigUrl.RECORD_CIRCLE.getUrl(), LiveRecordListModel.class);
		params.setMethod(0);
		// The offset is the number of records already gathered; e.g. after one full page of 10,
		// the next request starts at 10 and asks for 10 more.
		params.addParam("start", recordLives.size());
		params.addParam("count", 10);
		params.addParam("multiaddr", 1);
		InKeLog.logInfo("HomeHallFollowModelImpl", "getRecordCircle:realurl:" + params.getUrl());
		HttpGetter.get(params, new MoreRecordsResponseHandler(callback));
	}

	/**
	 * Pairs an outcome code with the item list; the codes set in this class are 0 to 3.
	 */
	public class HallResult {

		public HallResult(int type, ArrayList<HallItemModel> items) {
			this.type = type;
			this.items = items;
		}

		public int type;
		public ArrayList<HallItemModel> items;

		public int getType() {
			return type;
		}

		public ArrayList<HallItemModel> getItems() {
			return items;
		}
	}

	/**
	 * Passes a decoded home-page entity to onFriendLivesLoaded; a missing entity or a request
	 * error reports type 0 with -1 and the current allItems.
	 */
	private class HomePageResponseHandler extends HttpResponseHandlerImpl {

		private ResultCallback<HallResult> callback;

		public HomePageResponseHandler(ResultCallback<HallResult> callback) {
			this.callback = callback;
		}

		@Override
		public void onResult(SuccessResp resp) {

			if (resp == null || resp.getEntity() == null) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "onSuccess: successResp == null || successResp.getEntity() == null");
				callback.onResult(new HallResult(0, allItems), -1);
				return;
			}

			HomePageResultModel resultModel = (HomePageResultModel) resp.getEntity();

			onFriendLivesLoaded(callback, resultModel);
		}

		@Override
		public void onError(ErrorResp error) {
			callback.onResult(new HallResult(0, allItems), -1);

			if (error != null) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "onFailure " + error.toString());
			}
		}
	}

	/**
	 * Routes the first replay page to onRecordsLoaded; a missing entity or an error reports type 0
	 * with -1.
	 */
	private class RecordListResponseHandler extends HttpResponseHandlerImpl {

		private ResultCallback<HallResult> callback;

		public RecordListResponseHandler(ResultCallback<HallResult> callback) {
			this.callback = callback;
		}

		@Override
		public void onResult(SuccessResp resp) {
			if (resp == null || resp.getEntity() == null) {
				callback.onResult(new HallResult(0, allItems), -1);
				return;
			}

			LiveRecordListModel recordModel = (LiveRecordListModel) resp.getEntity();

			onRecordsLoaded(callback, recordModel);
		}

		@Override
		public void onError(ErrorResp error) {
			callback.onResult(new HallResult(0, allItems), -1);
		}

		@Override
		public void onStart() {
			callback.onFinish();
		}
	}

	/**
	 * Works like RecordListResponseHandler but routes pages to onMoreRecordsLoaded.
	 */
	private class MoreRecordsResponseHandler extends HttpResponseHandlerImpl {
		private ResultCallback<HallResult> callback;

		public MoreRecordsResponseHandler(ResultCallback<HallResult> callback) {
			this.callback = callback;
		}

		@Override
		public void onResult(SuccessResp resp) {
			if (resp == null || resp.getEntity() == null) {
				callback.onResult(new HallResult(0, allItems), -1);
				return;
			}

			LiveRecordListModel recordModel = (LiveRecordListModel) resp.getEntity();

			onMoreRecordsLoaded(callback, recordModel);
		}

		@Override
		public void onError(ErrorResp error) {
			callback.onResult(new HallResult(0, allItems), -1);
		}

		@Override
		public void onStart() {
			callback.onFinish();
		}
	}

	private class ChatCfgResponseHandler extends HttpResponseHandlerImpl {

		@Override
		public void onResult(SuccessResp resp) {
			if (resp == null || resp.getEntity() == null) {
				InKeLog.logInfo("HomeHallFollowModelImpl", "chatCfg:onSuccess: error");
				return;
			}

			ChatCfgResultModel chatCfgInfoResultModel = (ChatCfgResultModel) resp.getEntity();

			// The host URL is changed only when the config has no error and carries a cfg with a
			// non-null sio value; otherwise the current host is kept.
			if (chatCfgInfoResultModel == null || chatCfgInfoResultModel.dm_error != 0 || chatCfgInfoResultModel.cfg == null
					|| chatCfgInfoResultModel.cfg.sio == null) {
				return;
			}
			RoomManager.setHostUrl(chatCfgInfoResultModel.cfg.sio);
		}

		@Override
		public void onError(ErrorResp error) {
			InKeLog.logInfo("HomeHallFollowModelImpl", "chatCfg:onFailure: " + error.toString());
		}
	}
}
