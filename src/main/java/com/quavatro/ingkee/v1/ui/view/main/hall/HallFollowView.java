/*
 * Shows the followed tab of the hall as a pull-to-refresh list that joins live streams of followed
 * users with a paged list of replay records. requestData fires two HTTP requests, and their
 * handlers parse the JSON, store the results in friendLives and excellentRecords, and call
 * buildHallList. buildHallList flattens both lists into HallItemModel rows, which setData posts to
 * the adapter through uiHandler. Reaching the list end loads further record pages of ten, gated by
 * isRecordsRequesting and hasMore, with the GetMoreCell footer showing progress. The list-building
 * methods lock on the view because background parsing and the logout listener touch the same
 * lists.
 */
package com.quavatro.ingkee.v1.ui.view.main.hall;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveRecordListModel;
import com.quavatro.ingkee.ui.main.view.HomeHallGestureView;
import com.quavatro.ingkee.v1.chat.holder.LabelHolder;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.view.main.HallView;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallBaseAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallFollowAdapter;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 大厅 关注页面 view 子视图
 */
public class HallFollowView extends HomeHallGestureView implements OnScrollListener, CompleteCallback,
		HallBaseAdapter.OnCountChangedListener, RefreshableListView.OnRefreshListener {

	/**
	 * Log tag for every log call in this view.
	 */
	public static final String	TAG5		= HallFollowView.class.getSimpleName();

	/**
	 * Static, so one handler is shared by all instances; Handler() binds to the looper of the
	 * thread that first initializes this class, and every adapter and footer change below is
	 * posted through it.
	 */
	private static Handler		uiHandler	= new Handler();																		//消息队列，保证对mHallAdapter操作的是UI线程

	private PullToRefreshListView mListView;

	private HallFollowAdapter	mHallAdapter;

	/**
	 * Added in onShow, then removed and re-added by updateFooterForCount as hasMore flips.
	 */
	private GetMoreCell			mGetMoreCell;																						//底部加载更多的标志

	/**
	 * Set while the last record page came back full (ten rows); onScrollStateChanged only asks for
	 * more while it is true.
	 */
	private boolean				hasMore		= true;

	/**
	 * handleFriendLivesResult replaces this reference with the parsed list on success, so code
	 * must read the field each time rather than keep an older reference.
	 */
	private ArrayList<LiveModel> friendLives	= new ArrayList<LiveModel>();															//关注的人的直播列表

	/**
	 * Grows page by page in handleMoreLiveRecordsResult; its size is the start offset of the next
	 * page request.
	 */
	private ArrayList<LiveModel> excellentRecords	= new ArrayList<LiveModel>();														//精彩回放列表

	public HallFollowView(Context context) {
		super(context);
	}

	//监听登出状态
	private MessageListener	logOutListener	= new MessageListener() {
												@Override
												public void onMessage(int source, int msgId, int state, Object obj) {
													InKeLog.logInfo(TAG5, "logOutListener:errorCode:" + msgId + "arg2:"
															+ state);
													// Locks the same monitor as the synchronized result
													// handlers, so a parse in flight cannot interleave
													// with the clearing.
													synchronized (HallFollowView.this) {
														friendLives.clear();
														excellentRecords.clear();
														buildHallList(friendLives, excellentRecords);
													}
												}
											};

	public void onSwitchedOut() {

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes registerListeners from onShow, so EventBus and MessageCenter stop delivering to a
		// view that is no longer attached.
		unregisterListeners();
	}

	@Override
	public void onPaused() {
		super.onPaused();
		InKeLog.logInfo(TAG5, "onPause");

	}

	/**
	 * 全局检测回放页面是否需要刷新UI
	 * @param event
	 */
	public void onEventMainThread(LabelHolder event) {
		// The constant is on the left so a null event.text simply fails the match; mListView stays
		// null until onShow has run.
		if ("NEED_TO_REFLESH_FOLLOW_DATA".equals(event.text) && mListView != null) {
			mListView.refresh();
		}
	}

	@Override
	public void onResumed() {
		super.onResumed();
		InKeLog.logInfo(TAG5, "onResume");
	}

	public void onSelected() {

	}

	@Override
	public void onShow() {
		super.onShow();

		// Each onShow inflates the layout again and builds a fresh footer and adapter, and it
		// resets hasMore to true.
		setContentView(R.layout.main_hall_follow);
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mListView.setOnScrollListener(this);
		mListView.setOnRefreshListener(this);

		mGetMoreCell = new GetMoreCell(getContext());
		mListView.addFooterView(mGetMoreCell);
		// Stays hidden until a records callback decides from excellentRecords whether to show it.
		mGetMoreCell.setVisibility(View.GONE);
		hasMore = true;

		mHallAdapter = new HallFollowAdapter((Activity) getContext());
		mHallAdapter.setCountListener(this);
		// An empty list makes setData add the follow header and the placeholder row, so the list
		// is not blank while the requests run, provided the outer pager is idle.
		setData(new ArrayList<HallItemModel>());
		mListView.setAdapter(mHallAdapter);
		requestData();
		registerListeners();
	}

	private void setData(ArrayList<HallItemModel> items) {
		logHallViewState("setData");
		// While the outer ViewPager is moving, the rows are dropped rather than queued; they only
		// reach the adapter on a later call made while the pager is idle.
		if (HallView.pageScrollState!=ViewPager.SCROLL_STATE_IDLE) {
			return;
		}
		if (items!=null) {
			// Adds the header and placeholder rows to the caller's own list.
			if (items.isEmpty()) {
				HallItemModel hallItemModel = new HallItemModel();
				hallItemModel.type = 2;
				hallItemModel.title = StringUtils.getString(R.string.hall_friendlives);
				items.add(hallItemModel);
				HallItemModel noFriendLivesItemModel = new HallItemModel();
				noFriendLivesItemModel.type = 3;
				items.add(noFriendLivesItemModel);
			}
			final ArrayList<HallItemModel> lives = items;
			// The adapter is only touched from uiHandler's thread, because this method is also
			// reached from background parsing tasks.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					mHallAdapter.setItems(lives);
				}
			});
		}
	}

	@Override
	public void onLoadFinished() {
		InKeLog.logInfo(TAG5, "refresh");
		// Reloads both the followed lives and the first record page.
		requestData();
	}

	@Override
	public void onFailure() {
		InKeLog.logInfo(TAG5, "onRefresh");
		// Like onLoadFinished, this reruns the full requestData.
		requestData();
	}

	@Override
	public void onCountChanged(int size) {
		InKeLog.logInfo(TAG5, "onListSizeChanged:size:" + size);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InKeLog.logInfo(TAG5, "onScrollStateChanged:scrollState:" + scrollState);
		// For a ListView, getCount includes the footer while it is attached. With ten records plus
		// headers and footer, the last position is the footer cell, so stopping there with hasMore
		// set starts the next page.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
			loadMoreRecords();
		}
	}

	/*注册监听器*/
	/**
	 * 注册监听器
	 */
	private void registerListeners() {
		EventBus.getDefault().register(this);
		// Uses the same id 1002 that unregisterListeners removes.
		MessageCenter.getInstance().addListener(1002, logOutListener);
	}

	/**
	 * 注销监听器
	 */
	private void unregisterListeners() {
		EventBus.getDefault().unregister(this);
		MessageCenter.getInstance().removeListener(1002, logOutListener);
	}

	/**
	 * 获取精彩回放和关注的人的直播
	 */
	private void requestData() {
		// The two requests are independent and may answer in either order; each rebuild uses
		// whatever the other list holds at that moment. Records start at offset 0 with ten rows.
		InKeLog.logInfo(TAG5, "requestData");

		//获取关注人的直播
		LiveCtrl.getHomePageFollow(friendLivesListener);

		//获取精彩回放
		LiveRecordCtrl.getRecordCircle(liveRecordListListener, 0, 10);
	}

	/**
	 * 关注的人的直播结果
	 */
	private TextHttpResponseHandler	friendLivesListener				= new TextHttpResponseHandler() {
																			@Override
																			public void onSuccess(int statusCode,
																					Header[] headers,
																					final String responseString) {
																				InKeLog
																						.logInfo(
																								TAG5,
																								"friendLivesListener:onSuccess:responseString:"
																										+ responseString);
																				// Called before parsing and again on failure, so the
																				// pull-to-refresh spinner stops either way.
																				finishRefresh();
																				new SimpleBackgroundTask() {
																					@Override
																					protected void doInBackground() {
																						// Parsing and rebuilding run off the callback
																						// thread; handleFriendLivesResult is synchronized
																						// against the other list handlers.
																						handleFriendLivesResult(responseString);
																					}
																				}.execute();

																			}

																			@Override
																			public void onFailure(int statusCode,
																					Header[] headers,
																					String responseString,
																					Throwable throwable) {
																				finishRefresh();
																				InKeLog
																						.logInfo(
																								TAG5,
																								"friendLivesListener:responseString:"
																										+ responseString
																										+ "throwable:"
																										+ throwable);
																			}

																		};

	/**
	 * 完成刷新动作
	 */
	private void finishRefresh() {
		// Callbacks can arrive before onShow has created the list.
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
	}

	

	/**
	 * 获取加载更多
	 */
	private void loadMoreRecords() {
		InKeLog.logInfo(TAG5, "onGetMore:mIsRecordsRequesting:" + isRecordsRequesting);
		// Blocks overlapping page requests; the flag is set in each record handler's onStart and
		// cleared on every completion path.
		if (isRecordsRequesting) {
			return;
		}
		InKeLog.logInfo(TAG5, "onGetMore:recordModels.size:" + excellentRecords.size());
		// After the first page and one more page, the size is 20, so the next request asks for 10
		// rows starting at 20.
		int start = excellentRecords.size();
		int offset = 10;
		LiveRecordCtrl.getRecordCircle(moreLiveRecordListListener, start, offset);
	}


	/**
	 * 获取精彩回放-更多
	 */
	private TextHttpResponseHandler	moreLiveRecordListListener	= new TextHttpResponseHandler() {
																		@Override
																		public void onSuccess(int statusCode,
																				Header[] headers,
																				String responseString) {
																			InKeLog
																					.logInfo(
																							TAG5,
																							"moreLiveRecordListListener:onResult:responseString:"
																									+ responseString);

																			// The footer state is chosen from the records
																			// already held, before this response is parsed.
																			if (isRecordsEmpty()) {
																				mGetMoreCell.setVisibility(View.GONE);
																			} else {
																				mGetMoreCell.showTitle();
																				showFooterText(StringUtils
																						.getString(R.string.global_more));
																			}
																			// Unlike the first-page path, this response is
																			// parsed directly in the callback, not in a
																			// background task.
																			handleMoreLiveRecordsResult(responseString);

																		}

																		@Override
																		public void onFailure(int statusCode,
																				Header[] headers,
																				String responseString, Throwable throwable) {
																			InKeLog.logInfo(TAG5,
																					"moreLiveRecordListListener:responseString:"
																							+ responseString + "throwable:"
																							+ throwable);
																			// Clearing the flag lets the next scroll to the end
																			// retry the page.
																			isRecordsRequesting = false;
																			if (isRecordsEmpty()) {
																				mGetMoreCell.setVisibility(View.GONE);
																			} else {
																				mGetMoreCell.setVisibility(View.VISIBLE);
																				mGetMoreCell.showTitle();
																				showFooterText(StringUtils
																						.getString(R.string.userhome_click_to_getmore));
																			}
																		}

																		@Override
																		public void onStart() {
																			InKeLog.logInfo(TAG5,
																					"moreLiveRecordListListener:onPreRequest");
																			// Set before the response arrives, so
																			// loadMoreRecords ignores repeated scroll-end
																			// events.
																			isRecordsRequesting = true;
																			if (isRecordsEmpty()) {
																				mGetMoreCell.setVisibility(View.GONE);
																			} else {
																				mGetMoreCell.setVisibility(View.VISIBLE);
																				mGetMoreCell.showLoading();
																			}

																		}
																	};

	private synchronized void handleMoreLiveRecordsResult(String json){
		InKeLog.logInfo(TAG5, "handleMoreLiveRecordsResult:responseString:" + json);
		// A null parse result is handled the same way as a nonzero dm_error: the failure branch at
		// the end.
		LiveRecordListModel model = GsonHelper.fromJson(json, LiveRecordListModel.class);
		InKeLog.logInfo(TAG5, "moreLiveRecordListListener:model:" + model);
		if (model != null && model.dm_error == 0) {
			// An empty page rebuilds the whole list and calls updateFooterForCount(0), which
			// removes the footer and clears hasMore.
			if (AppUtils.isListEmpty(model.records)) {
				InKeLog.logInfo(TAG5, "moreLiveRecordListListener:请求精彩回放信息为空");
				if (!isRecordsEmpty()) {
					showFooterText(StringUtils.getString(R.string.userhome_click_to_getmore));
				}
				buildHallList(friendLives, excellentRecords);
				updateFooterForCount(0);
				isRecordsRequesting = false;
				return;
			}
			mGetMoreCell.setVisibility(View.VISIBLE);
			// Counted before appending; a page shorter than ten rows ends paging.
			updateFooterForCount(model.records.size());
			excellentRecords.addAll(model.records);
			// Appends onto the adapter's current rows instead of rebuilding. excellentRecords has
			// already grown (e.g. 20 held against 10 new), so appendExcellentRecords adds no
			// second section header.
			appendExcellentRecords((ArrayList<HallItemModel>) mHallAdapter.getItems(), model.records);
			isRecordsRequesting = false;
			return;
		}
		InKeLog.logInfo(TAG5, "moreLiveRecordListListener:请求精彩回放信息失败");
		if (!isRecordsEmpty()) {
			showFooterText(StringUtils.getString(R.string.userhome_click_to_getmore));
		}
		isRecordsRequesting = false;
	}

	/**
	 * Posted from isScrollIdle, so it reads the position after pending layout work.
	 */
	class FirstPositionChecker implements Runnable {
		@Override
		public void run() {
			InKeLog.logInfo(TAG5, "firstVisiblePosition:" + mListView.getFirstVisiblePosition());
			// A first visible position of 0 means the list is at the top, which triggers a reload
			// of both sources.
			if (mListView.getFirstVisiblePosition() < 1) {
				requestData();
			}
		}
	}

	@Override
	public void isScrollIdle() {
		// Posts to this view's own message queue rather than running at once.
		post(new FirstPositionChecker());
	}

	/**
	 * 更新底部加载更多的计数以及UI显示
	 * @param count 返回的数据
	 */
	private void updateFooterForCount(int count) {
		// A short page, e.g. 7 rows, removes the footer and clears hasMore. A full page of 10
		// after hasMore was false re-adds it. The view changes are posted, but hasMore updates at
		// once.
		if (count < 10) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					mGetMoreCell.setVisibility(View.GONE);
					mListView.removeFooterView(mGetMoreCell);
				}
			});

			hasMore = false;
		} else if (!hasMore) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					mListView.addFooterView(mGetMoreCell);
				}
			});

			hasMore = true;
		}
	}

	/**
	 * 精彩回放请求是否正在进行
	 */
	private boolean	isRecordsRequesting	= false;

	private synchronized void handleFriendLivesResult(String json){
		InKeLog.logInfo(TAG5, "handleFriendLivesResult:responseString:" + json);
		// A null result or nonzero dm_error falls to the else branch, which also clears the list.
		HomePageResultModel model = GsonHelper.fromJson(json, HomePageResultModel.class);
		if (model != null && model.dm_error == 0) {

			if (AppUtils.isListEmpty(model.lives)) {
				InKeLog.logInfo(TAG5, "friendLivesListener:请求关注的人的直播为空");
				// An empty or missing lives list clears the old entries, so the follow section
				// shows the placeholder row.
				friendLives.clear();
				buildHallList(friendLives, excellentRecords);
				return;
			}
			
			// The parsed list becomes the stored list itself, not a copy of its contents.
			friendLives = model.lives;
			buildHallList(friendLives, excellentRecords);
			
		} else {
			InKeLog.logInfo(TAG5, "friendLivesListener:请求关注的人的直播失败");
			// A failed request also empties the followed lives rather than keeping the previous
			// ones.
			friendLives.clear();
			buildHallList(friendLives, excellentRecords);
		}
	}

	/**
	 * 获取精彩回放
	 */
	private TextHttpResponseHandler	liveRecordListListener	= new TextHttpResponseHandler(
																		"UTF-8") {
																	@Override
																	public void onSuccess(int statusCode,
																			Header[] headers, final String responseString) {
																		InKeLog
																				.logInfo(
																						TAG5,
																						"liveRecordListListener:onSuccess:responseString:"
																								+ responseString);
																		// The footer is updated from the records held before
																		// this response; parsing follows in the background.
																		if (isRecordsEmpty()) {
																			mGetMoreCell.setVisibility(View.GONE);
																		} else {
																			mGetMoreCell.showTitle();
																			showFooterText(StringUtils
																					.getString(R.string.global_more));
																		}
																		new SimpleBackgroundTask() {
																			@Override
																			protected void doInBackground() {
																				// Runs under the view's monitor, as
																				// handleLiveRecordsResult is synchronized.
																				handleLiveRecordsResult(responseString);

																			}
																		}.execute();

																	}

																	@Override
																	public void onFailure(int statusCode,
																			Header[] headers, String responseString,
																			Throwable throwable) {
																		InKeLog.logInfo(TAG5,
																				"liveRecordListListener:responseString:"
																						+ responseString + "throwable:"
																						+ throwable);
																		// Clears the flag on failure so loadMoreRecords is
																		// allowed again.
																		isRecordsRequesting = false;
																		if (isRecordsEmpty()) {
																			mGetMoreCell.setVisibility(View.GONE);
																		} else {
																			mGetMoreCell.setVisibility(View.VISIBLE);
																			mGetMoreCell.showTitle();
																			showFooterText(StringUtils
																					.getString(R.string.userhome_click_to_getmore));
																		}
																	}

																	@Override
																	public void onStart() {
																		InKeLog.logInfo(TAG5,
																				"liveRecordListListener:onStart");
																		// Also blocks loadMoreRecords while the first page
																		// is loading, since both share this flag.
																		isRecordsRequesting = true;
																		if (isRecordsEmpty()) {
																			mGetMoreCell.setVisibility(View.GONE);
																		} else {
																			mGetMoreCell.setVisibility(View.VISIBLE);
																			mGetMoreCell.showLoading();
																		}

																	}

																};

	/**
	 * 处理精彩回放请求结果
	 */
	private synchronized void handleLiveRecordsResult(String json){
		InKeLog.logInfo(TAG5, "handleLiveRecordsResult:responseString:" + json);
		LiveRecordListModel model = GsonHelper.fromJson(json, LiveRecordListModel.class);
		InKeLog.logInfo(TAG5, "liveRecordListListener:model:" + model);
		// A null parse result or nonzero dm_error goes to the failure branch, which keeps the
		// existing records.
		if (model != null && model.dm_error == 0) {

			if (AppUtils.isListEmpty(model.records)) {
				InKeLog.logInfo(TAG5, "liveRecordListListener:请求精彩回放信息为空");
				if (!isRecordsEmpty()) {
					showFooterText(StringUtils.getString(R.string.userhome_click_to_getmore));
				}
				// An empty first page drops every held record, and updateFooterForCount(0) ends
				// paging.
				excellentRecords.clear();
				buildHallList(friendLives, excellentRecords);
				updateFooterForCount(0);
				isRecordsRequesting = false;
				return;
			}
			// Posted because this runs in a background task and touches a view.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					mGetMoreCell.setVisibility(View.VISIBLE);
				}
			});
			updateFooterForCount(model.records.size());
			// Replaces instead of appending, so a refresh resets paging to the first ten rows.
			excellentRecords.clear();
			excellentRecords.addAll(model.records);
			buildHallList(friendLives, excellentRecords);
			isRecordsRequesting = false;
			return;
		}
		InKeLog.logInfo(TAG5, "liveRecordListListener:请求精彩回放信息失败");
		if (!isRecordsEmpty()) {
			showFooterText(StringUtils.getString(R.string.userhome_click_to_getmore));
		}
		isRecordsRequesting = false;
	}

	private boolean isRecordsEmpty() {
		// Reads the shared field, so the result changes as pages are added or cleared.
		return AppUtils.isListEmpty(excellentRecords);
	}

	/**
	 * 初始化精彩回放 adapter 数据
	 */
	private void buildHallList(ArrayList<LiveModel> friendModels, ArrayList<LiveModel> recordModels) {
		// Uses the same monitor as the synchronized handlers, so a rebuild sees both lists in a
		// consistent state.
		synchronized (this) {
			ArrayList<HallItemModel> items = new ArrayList<HallItemModel>();
			//关注标签
			HallItemModel hallItemModel = new HallItemModel();
			// Type 2 rows carry a title; this one heads the followed-lives section.
			hallItemModel.type = 2;
			hallItemModel.title = StringUtils.getString(R.string.hall_friendlives);
			items.add(hallItemModel);
			//关注对象
			if (AppUtils.isListEmpty(friendModels)) {
				//关注对象为空
				HallItemModel noFriendLivesItemModel = new HallItemModel();
				noFriendLivesItemModel.type = 3;
				items.add(noFriendLivesItemModel);
			} else {
				for (LiveModel model : friendModels) {
					// Rows whose creator id is 0 are skipped; creator is read without a null
					// check.
					if (model.creator.id != 0) {
						HallItemModel itemModel = new HallItemModel();
						itemModel.type = 0;
						itemModel.live = model;
						items.add(itemModel);
					}
				}
			}
			// With no records, the rows go straight to setData; otherwise appendExcellentRecords
			// adds the records section and calls setData itself.
			if (AppUtils.isListEmpty(recordModels)) {
				//精彩回放为空，初始化
				setData(items);
			} else {
				appendExcellentRecords(items, recordModels);
			}
		}
	}

	/**
	 * 更新尾部文字显示
	 * @param pContent
	 */
	private void showFooterText(final String pContent) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted to uiHandler because callers include background parsing tasks.
				mGetMoreCell.setTitle(pContent);
			}
		});
	}

	/**
	 * HallViewState的处理
	 */
	private void logHallViewState(String methodName) {
		// Only logs the pager state; setData performs the check that actually skips the update.
		if (HallView.pageScrollState!=ViewPager.SCROLL_STATE_IDLE) {
			InKeLog.logInfo(TAG5, methodName+"当前HallView滚动状态不是IDLE");
			return;
		}else {
			InKeLog.logInfo(TAG5, methodName+"当前HallView滚动状态是IDLE");
		}
	}
	private void appendExcellentRecords(ArrayList<HallItemModel> items, ArrayList<LiveModel> recordModels) {
		synchronized (this) {
			InKeLog.logInfo(TAG5, "addRecords");
			// With null items or no records, nothing is appended and setData is not called, so the
			// adapter keeps its rows.
			if (items == null || AppUtils.isListEmpty(recordModels)) {
				InKeLog.logInfo(TAG5, "精彩回放为空");
			} else {
				InKeLog.logInfo(TAG5, "精彩回放不为空");

				// buildHallList passes excellentRecords itself, so the sizes match and the header
				// is added. A load-more call has 20 held against 10 new, so no second header is
				// added.
				if (excellentRecords.size() <= recordModels.size()) {
					//只有在第一次设置精彩回放的时候，显示精彩回放
					HallItemModel headerModel = new HallItemModel();
					headerModel.type = 2;
					headerModel.title = StringUtils.getString(R.string.hall_excellent_records);
					items.add(headerModel);
				}
				// An exception leaves the rows added so far in place, and setData still runs with
				// them.
				try {
					// Counts only rows that are kept, so colors follow display order: skipped rows
					// with creator id 0 do not advance the index.
					int debugLine = 0;
					for (LiveModel liveModel : recordModels) {
						//设置精彩回放行的背景颜色
						if (liveModel.creator.id != 0) {
							liveModel.nopic_line_color = AppUtils.getLiveItemLineColor(debugLine);
							HallItemModel live = new HallItemModel();
							live.type = 1;
							live.live = liveModel;
							items.add(live);
							debugLine++;
						}
					}

				} catch (Exception e) {
						e.printStackTrace();
				}
				// Pushes the combined rows, subject to the same pager-idle check in setData.
				setData(items);
			}
		}
	}

}
