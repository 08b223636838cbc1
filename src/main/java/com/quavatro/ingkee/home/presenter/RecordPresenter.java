/*
 * Loads a replay list in pages through HallFollowModelImpl and keeps the footer, refreshing state
 * and toasts in step with each result. loadRecords starts a first-page and a next-page request
 * together, loadMoreRecords fetches further pages, and a pull refresh reloads only when the list
 * is scrolled to the top. These paths share isRequesting and hasMore. A result that
 * loadMoreRecords treats as the end of the list sets hasMore false, which stops further paging
 * until loadRecords resets it.
 */
package com.quavatro.ingkee.home.presenter;

import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.home.HallBannerController;
import com.quavatro.ingkee.model.home.HallFollowModelImpl;
import com.quavatro.ingkee.model.home.HallFollowModelImpl.HallResult;
import com.quavatro.ingkee.ui.main.contract.HallListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

/**
 * 精彩回放业务类
 *
 */
public class RecordPresenter {

	private static final String TAG = RecordPresenter.class.getSimpleName();
	private HallListView recordView;
	private HallBannerController recordModel;

	/**
	 * Set in each onFinish hook (run as a request starts) and cleared on the result paths.
	 * loadMoreRecords will not start another request while it is true.
	 */
	private boolean isRequesting;
	/**
	 * Stays true until loadMoreRecords gets a result it treats as the end of the list, and
	 * loadRecords sets it back to true.
	 */
	private boolean hasMore;
	/**
	 * Time of the last accepted pull, -1 until the first one. Only RecordRefreshListener uses it,
	 * to throttle pulls.
	 */
	private long lastUpdateTime;

	public RecordPresenter(HallListView recordView) {
		recordModel = new HallFollowModelImpl();
		isRequesting = false;
		hasMore = true;
		lastUpdateTime = -1L;
		this.recordView = recordView;
	}

	public RecordRefreshListener createRefreshListener() {
		return new RecordRefreshListener();
	}

	public void loadRecords() {
		hasMore = true;
		// The first-page result only replaces the items, and footer handling is left to the
		// next-page request below.
		recordModel.requestFirstPage(new ResultCallback<HallResult>() {
			@Override
			public void onResult(HallResult items, int type) {
				recordView.showRefreshing();
				if (items != null) {
					recordView.setItems(items.getItems());
				}
			}

			@Override
			public void onFinish() {

			}
		});
		recordModel.requestNextPage(new ResultCallback<HallResult>() {
			@Override
			public void onFinish() {
				InKeLog.logInfo(TAG, "requestRecordData:onStart");
				isRequesting = true;
				if (recordModel.hasMore()) {
					recordView.setFootViewVisibility(View.GONE);
				} else {
					recordView.setFootViewVisibility(View.VISIBLE);
					recordView.onRefreshComplete();
				}
			}

			@Override
			public void onResult(HallResult items, int type) {
				recordView.showRefreshing();
				// A null result or type -1 counts as a failure. The footer shows with a retry
				// toast while the list is scrolling and is hidden when it is scroll-idle.
				if (items == null || (items != null && items.getType() == -1)) {
					isRequesting = false;
					if (!recordView.isScrollIdle()) {
						recordView.setFootViewVisibility(View.VISIBLE);
						recordView.onLoadComplete();
						recordView.showToast(StringUtils.getString(R.string.userhome_click_to_getmore));
					} else {
						recordView.setFootViewVisibility(View.GONE);
					}
				} else {
					recordView.setItems(items.getItems());

					if (recordView.isScrollIdle()) {
						recordView.setFootViewVisibility(View.GONE);
					} else {
						recordView.onLoadComplete();
						recordView.showToast(StringUtils.getString(R.string.global_more));
					}

					// Type 0 ends the request with a toast when the list is not idle. Types 1 and
					// 3 end it and hide the footer, and type 2 shows the footer with a toast.
					if (items.getType() == 0) {
						InKeLog.logInfo(TAG, "requestRecordData:请求精彩回放信息失败");
						if (!recordView.isScrollIdle()) {
							recordView.showToast(StringUtils.getString(R.string.userhome_click_to_getmore));
						}
						isRequesting = false;
						return;
					} else if (items.getType() == 3) {
						InKeLog.logInfo(TAG, "requestRecordData:全部加载完毕隐藏footView");
						isRequesting = false;
						recordView.setFootViewVisibility(View.GONE);
						return;
					} else if (items.getType() == 1) {
						InKeLog.logInfo(TAG, "liveRecordListListener:请求精彩回放信息为空");
						if (!recordModel.hasMore()) {
							recordView.showToast(StringUtils.getString(R.string.userhome_click_to_getmore));
						}
						isRequesting = false;
						recordView.setFootViewVisibility(View.GONE);
						return;
					} else if (items.getType() == 2) {
						recordView.showToast(StringUtils.getString(R.string.global_more));
						recordView.setFootViewVisibility(View.VISIBLE);
						isRequesting = false;
					}
				}
				return;
			}
		});
	}

	/**
	 * Does nothing once hasMore is false or while a request is in flight.
	 */
	public void loadMoreRecords() {
		if (!hasMore) {
			return;
		}
		InKeLog.logInfo(TAG, "onGetMore:mIsRecordsRequesting:" + this.isRequesting);
		if (this.isRequesting) {
			return;
		}

		hasMore = true;
		recordModel.requestRefresh(new ResultCallback<HallResult>() {
			@Override
			public void onFinish() {
				InKeLog.logInfo(TAG, "moreLiveRecordListListener:onPreRequest");
				isRequesting = true;
				if (recordView.isScrollIdle()) {
					recordView.setFootViewVisibility(View.GONE);
				} else {
					recordView.setFootViewVisibility(View.VISIBLE);
					recordView.onRefreshComplete();
				}
			}

			@Override
			public void onResult(HallResult items, int type) {
				recordView.showRefreshing();
				// Only a null result with type -1 takes the failure path. A null result with any
				// other type falls to the else branch, fails the items != null test there, and is
				// treated as the end of the list with hasMore set false.
				if (items == null && type == -1) {
					InKeLog.logInfo(TAG, "requestRecordMore onFailure");
					isRequesting = false;
					if (recordView.isScrollIdle()) {
						recordView.setFootViewVisibility(View.GONE);
					} else {
						recordView.setFootViewVisibility(View.VISIBLE);
						recordView.onLoadComplete();
						recordView.showToast(StringUtils.getString(R.string.userhome_click_to_getmore));
					}
				} else {
					InKeLog.logInfo(TAG, "requestRecordMore onSuccess");
					// A type 3 or null result ends paging. Other types add the items and show the
					// footer, except type 1, which keeps the footer state set just above.
					if (items != null && items.getType() != 3) {
						if (recordView.isScrollIdle()) {
							recordView.setFootViewVisibility(View.GONE);
						} else {
							recordView.showToast(StringUtils.getString(R.string.global_more));
							hasMore = true;
							recordView.onLoadComplete();
						}

						if (items.getType() == 1) {
							InKeLog.logInfo(TAG, "moreLiveRecordListListener:请求精彩回放信息为空");
							if (!recordView.isScrollIdle()) {
								recordView.showToast(StringUtils.getString(R.string.userhome_click_to_getmore));
							}
							hasMore = true;
							isRequesting = false;
							recordView.setItems(items.getItems());
						} else {
							recordView.setFootViewVisibility(View.VISIBLE);
							isRequesting = false;
							recordView.setItems(items.getItems());
						}
					} else {
						InKeLog.logInfo(TAG, "已经加载全部");
						recordView.setFootViewVisibility(View.GONE);
						recordView.hideRefreshing();
						hasMore = false;
						return;
					}
				}
			}
		});
	}

	public void onPause() {
		recordModel.reset();
	}

	public void onResume() {
		recordModel.clear();
	}

	public class RecordRefreshListener implements RefreshableListView.OnRefreshListener {

		public RecordRefreshListener() {

		}

		@Override
		public void onLoadMore() {

		}

		@Override
		public void onRefresh() {
			InKeLog.logInfo(TAG,
					"updateBackground:mLastUpdateTime:" + lastUpdateTime + "currentMillis:" + System.currentTimeMillis());
			// Pulls within 1000 ms of the last accepted one are ignored, and Math.abs also ignores
			// a clock step back of under a second.
			if ((-1L != lastUpdateTime) && (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 1000L)) {
				InKeLog.logInfo(TAG, "updateBackground:刷新频率太快");
			} else {
				lastUpdateTime = System.currentTimeMillis();
				// The check is posted through the view, so it reads the first visible position
				// when that task runs.
				recordView.postTask(new RecordPresenter.FirstVisibleChecker());
			}
		}

		@Override
		public void onScrollIdle() {

		}
	}

	class FirstVisibleChecker implements Runnable {
		int firstVisiblePosition;

		@Override
		public void run() {
			firstVisiblePosition = recordView.getFirstVisiblePosition();
			InKeLog.logInfo(TAG, "firstVisiblePosition: " + firstVisiblePosition);

			// Example: a first visible position of 0 reloads from the first page, while a position
			// of 3 leaves the list as it is.
			if (firstVisiblePosition < 1) {
				loadRecords();
			}
		}
	}
}
