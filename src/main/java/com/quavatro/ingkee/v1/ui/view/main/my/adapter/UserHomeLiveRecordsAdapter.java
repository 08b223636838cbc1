/*
 * Shows a user's live records as a paged list. refresh asks the server for the first 10 records of
 * the chosen type and replaces the list, and loadMore appends pages of up to 50 starting at the
 * current row count. Two response handlers share the records list, the requesting and hasMore
 * flags and the generation counters. Both handlers drive a LoadingView and a GetMoreCell, and the
 * cell must be set through setMoreCell before any request starts, because each handler's onStart
 * uses it. While paused is true, loading and retry states are not shown, but the list data still
 * updates.
 */
package com.quavatro.ingkee.v1.ui.view.main.my.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveRecordListModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.core.manager.LoadingView;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;
import com.quavatro.ingkee.v1.ui.view.main.hall2.FriendFollowHolder;
import com.quavatro.ingkee.v1.ui.view.main.my.listener.CountListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserHomeLiveRecordsAdapter extends UserLiveRecordsAdapter {
	/**
	 * This is the same list object passed to the base adapter in the constructor, so clearing or
	 * appending here changes what the adapter shows once notifyDataSetChanged runs.
	 */
	private ArrayList<LiveModel> records;
	private int userId;
	public LoadingView loadingView;
	/**
	 * Starts true and is cleared by onLoadAll on a short page. Only refresh sets it back to true,
	 * and loadMore does nothing while it is false.
	 */
	private boolean hasMore = true;
	/**
	 * Public switch checked by showRetry, showLoading and stopLoading; while it is true they
	 * return without touching loadingView.
	 */
	public boolean paused = false;
	/**
	 * Set in each handler's onStart and cleared when a response is handled; loadMore refuses to
	 * start while it is true, although refresh does not check it.
	 */
	private boolean requesting = false;
	/**
	 * Bumped by every refresh and copied into moreGeneration by loadMore. The load-more handler
	 * drops a page if a refresh came in between: for example, generation 3 is copied, a refresh
	 * makes it 4, and the late page is not appended to the new list.
	 */
	private int generation = 0;
	private int moreGeneration = 0;
	public CountListener loadAllCountListener;
	/**
	 * Record type sent to the server; getTypeName gives labels for 0 and 1 and a fallback label
	 * for any other value.
	 */
	private int type = 0;
	private GetMoreCell moreCell;

	public UserHomeLiveRecordsAdapter(Activity activity, int uid) {
		super(activity);
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "userId:" + uid);
		this.userId = uid;
		records = new ArrayList<>();
		setItems(records);
	}

	/**
	 * Handles the first-page request from refresh, so every result replaces the whole list instead
	 * of appending to it.
	 */
	private TextHttpResponseHandler liveRecordsListener = new TextHttpResponseHandler() {
		@Override
		public void onStart() {
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "liveRecordsListener:onStart");
			requesting = true;
			moreCell.setVisibility(View.GONE);
			// The full loading state is shown only when no rows are on screen yet, so a refresh
			// over existing rows keeps them visible.
			if (isListEmpty()) {
				showLoading();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "liveRecordsListener:onSuccess:responseString:" + responseString);
			requesting = false;
			stopLoading();
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "liveRecordsListener:onResult");
			moreCell.setVisibility(View.GONE);

			// A null model or a nonzero dm_error counts as a failed request, while an empty
			// records list counts as a successful but empty one.
			LiveRecordListModel recordListModel = GsonHelper.fromJson(responseString, LiveRecordListModel.class);
			if (recordListModel != null && recordListModel.dm_error == 0) {
				if (AppUtils.isListEmpty(recordListModel.records)) {
					InKeLog.logInfo("UserHomeLiveRecordsAdapter", "liveRecordsListener:onResult:请求录播列表为空");
					// The same state 15 with the empty-text message is shown for an empty page and
					// for a server error.
					showRetry(15, getEmptyText());
					records.clear();
					notifyDataSetChanged();
					onLoadAll(0);
				} else {
					// The more cell is shown only when the first page has rows.
					moreCell.setVisibility(View.VISIBLE);
					records.clear();
					records.addAll(recordListModel.records);
					notifyDataSetChanged();
					onLoadAll(recordListModel.records.size());
				}
			} else {
				InKeLog.logInfo("UserHomeLiveRecordsAdapter", "liveRecordsListener:onResult:请求录播列表失败");
				showRetry(15, getEmptyText());
				records.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "liveRecordsListener:responseString:" + responseString + "throwable:" + throwable);
			requesting = false;
			// On a network failure the current rows stay in place and only the retry state is
			// shown.
			showRetry(15, getEmptyText());
			moreCell.setVisibility(View.GONE);
		}
	};

	/**
	 * Handles loadMore pages. Rows are appended, and the cell shows its loading state until the
	 * reply arrives.
	 */
	private TextHttpResponseHandler moreLiveRecordsListener = new TextHttpResponseHandler() {

		@Override
		public void onStart() {
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "moreLiveRecordsListener:onStart");
			requesting = true;
			moreCell.setVisibility(View.VISIBLE);
			moreCell.showLoading();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "moreLiveRecordsListener:onSuccess:responseString:" + responseString);
			// A page requested before the latest refresh returns here without touching the list or
			// the cell.
			if (moreGeneration != generation) {
				return;
			}
			stopLoading();
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "moreLiveRecordsListener:onResult");
			moreCell.showTitle();
			moreCell.setTitle(StringUtils.getString(R.string.global_more));

			LiveRecordListModel recordListModel = GsonHelper.fromJson(responseString, LiveRecordListModel.class);
			if (recordListModel != null && recordListModel.dm_error == 0) {
				if (AppUtils.isListEmpty(recordListModel.records)) {
					InKeLog.logInfo("UserHomeLiveRecordsAdapter", "moreLiveRecordsListener:onResult:请求录播列表为空");
					// On an empty page the title switches to the click-to-load-more text, and
					// onLoadAll(0) ends paging.
					moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
					notifyDataSetChanged();
					onLoadAll(0);
				} else {
					moreCell.setVisibility(View.VISIBLE);
					records.addAll(recordListModel.records);
					notifyDataSetChanged();
					onLoadAll(recordListModel.records.size());
				}
			} else {
				InKeLog.logInfo("UserHomeLiveRecordsAdapter", "moreLiveRecordsListener:onResult:请求录播列表失败");
				moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
			}
			requesting = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UserHomeLiveRecordsAdapter", "moreLiveRecordsListener:responseString:" + responseString + "throwable:" + throwable);
			if (moreGeneration != generation) {
				return;
			}
			stopLoading();
			// On failure hasMore is unchanged and the list is not grown, so the next loadMore asks
			// again from the same offset.
			moreCell.setVisibility(View.VISIBLE);
			moreCell.showTitle();
			moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
			requesting = false;
		}
	};

	/**
	 * loading is a LoadingView state code and er is its message; both go straight to showState
	 * unless paused is set.
	 */
	private void showRetry(int loading, String er) {
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "showRetry:pause:" + paused);
		if (paused) {
			return;
		}
		loadingView.showState(loading, er);
	}

	// A page with fewer than 10 records means there is nothing more to load.
	private void onLoadAll(int count) {
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "onLoadAll:size:" + count);
		// This only clears hasMore; refresh is what sets it back to true. Example: a first page of
		// 7 ends paging, while a full page of 10 lets the next loadMore go ahead. In that case
		// loadAllCountListener receives 0, not the row count.
		if (count < 10) {
			hasMore = false;
			if (loadAllCountListener != null) {
				loadAllCountListener.onCountChanged(0);
			}
		}
	}

	/**
	 * Gives a label for the type; it is used only in the refresh log line.
	 */
	private String getTypeName(int type) {
		switch (type) {
		case 0:
			return "最近";
		case 1:
			return "最热";
		default:
			return "未知";
		}
	}

	private boolean isListEmpty() {
		return AppUtils.isListEmpty(records);
	}

	private void showLoading() {
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "showLoading:pause:" + paused);
		if (paused) {
			return;
		}
		loadingView.showLoading();
	}

	private void stopLoading() {
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "stopLoading:pause:" + paused);
		if (paused) {
			return;
		}
		loadingView.hideLoading();
	}

	private String getEmptyText() {
		return StringUtils.getString(R.string.userhome_live_records_empty);
	}

	@Override
	protected ArrayListAdapter.ItemHolder<LiveModel> createViewHolder(int type, LayoutInflater inflater) {
		return new FriendFollowHolder(inflater, null);
	}

	/**
	 * Starts over. It bumps generation so load-more replies still in flight are dropped, turns
	 * paging back on, and requests offset 0 with count 10 for the new type.
	 */
	public void refresh(int newType) {
		generation++;
		hasMore = true;
		this.type = newType;
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "refreshData:mUserId:" + userId + "mType:" + type + "typename:" + getTypeName(type));
		LiveRecordCtrl.getRecordList(liveRecordsListener, userId, type, 0, 10);
	}

	public void setLoadingView(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	public void setMoreCell(GetMoreCell moreCell) {
		this.moreCell = moreCell;
	}

	public void setCountListener(CountListener listener) {
		this.loadAllCountListener = listener;
	}

	/**
	 * Appends the next page at offset records.size(): with 10 rows shown, it asks from 10 for up
	 * to 50. A page of 30 still leaves hasMore true, because onLoadAll compares the count against
	 * 10.
	 */
	public void loadMore() {
		InKeLog.logInfo("UserHomeLiveRecordsAdapter", "onGetMore:mIsRequesting:" + requesting + "mHasMore:" + hasMore);
		if (requesting || !hasMore) {
			return;
		}
		moreGeneration = generation;
		LiveRecordCtrl.getRecordList(moreLiveRecordsListener, userId, type, records.size(), 50);
	}
}
