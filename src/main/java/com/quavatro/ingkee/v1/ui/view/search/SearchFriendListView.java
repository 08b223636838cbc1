/*
 * Shows user search results for a keyword and pages through them ten at a time. onShow builds the
 * list, a "more" footer cell and an adapter over dataList, and both onLoadFinished and search() go
 * through startSearch, which clears the list and requests the first page from UserInfoController.
 * The shared searchHandler fills dataList. Whether dataList was empty when a callback runs decides
 * if progress and errors go to the full-page layoutLoader or to the footer cell. Later pages are
 * fetched by loadMore, with dataList.size() as the offset, when scrolling stops at the end of the
 * list or the footer is tapped, until hasMore turns false.
 */
package com.quavatro.ingkee.v1.ui.view.search;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.entity.user.SearchUserResultModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.user.cell.SearchUserListCell;

import java.util.ArrayList;

import org.apache.http.Header;

public class SearchFriendListView extends IngKeeBaseView implements
		OnClickListener, OnScrollListener, OnItemClickListener, FindFriendHeadView.OnSearchListener {
	private ImageButton backButton;
	private SearchFriendHeadView headView;
	private ListView listView;
    private CellAdapter<RecommendUserModel> adapter;
	/**
	 * Created in onShow and passed to adapter.setItems. Every change to it is followed by
	 * adapter.notifyDataSetChanged, and its size is the offset of the next page.
	 */
	private ArrayList<RecommendUserModel> dataList = null;

	/**
	 * List footer that shows either a loading state or a tap-to-load title. It is removed once
	 * every result is loaded, and startSearch adds it back.
	 */
	private GetMoreCell moreCell;
	private String keyword = "";

	private final int pageSize = 10;
	/**
	 * Turns false when the loaded count reaches the server's total. Both the scroll trigger and
	 * the footer-tap trigger check it before calling loadMore.
	 */
	private boolean hasMore = true;
	private boolean isRequesting = false;

	public SearchFriendListView(Context context) {
		super(context);
	}

	/**
	 * Only valid after onShow, because dataList and adapter are still null before it runs.
	 */
	private void clearData() {
		dataList.clear();
		adapter.notifyDataSetChanged();
	}

	private void startSearch(String keyword) {
		InKeLog.logInfo("SearchFriendListView", "startSearch:keyword:"+keyword);
		this.keyword = keyword;
		
		// When StringUtils.isNotEmpty rejects the keyword, it is still stored in this.keyword, but
		// the current rows and footer stay as they are and no request is sent.
		if (!StringUtils.isNotEmpty(keyword)) {
			return;
		}
		
		// The footer may have been removed after an earlier search loaded all its results, so it
		// is added back, hidden until onStart shows it.
		if (listView.getFooterViewsCount() < 1) {
			listView.addFooterView(moreCell);
			moreCell.setVisibility(View.GONE);
		}
		// Clearing first makes dataList empty, so onStart() and the result callbacks treat this request
		// as a first page, not as paging.
		this.hasMore = true;
		clearData();
		UserInfoController.getSearchUserResult(searchHandler, keyword, 0, pageSize);
	}

	// true while no results have been loaded yet
	private boolean isScrollIdle() {
		return AppUtils.isListEmpty(dataList);
	}

	private void loadMore() {
		InKeLog.logInfo("SearchFriendListView", "mIsRequesting:" + isRequesting);
		// isRequesting is set in onStart() and cleared by both result callbacks, so repeated scroll
		// stops or footer taps send only one request.
		if (isRequesting) {
			return;
		}
		// The offset is the number of rows already loaded. With pageSize 10 and a total of 23,
		// pages start at 0, 10 and 20, and the last one returns 3 users.
		UserInfoController.getSearchUserResult(searchHandler, keyword, dataList.size(), pageSize);
	}

	/**
	 * Handles both first-page and paging requests. Each callback calls isScrollIdle before the new
	 * page is added, which tells it which kind of request this was.
	 */
	private TextHttpResponseHandler searchHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("SearchFriendListView", "searchUserListener:onSuccess:responseString:"
					+ responseString);
			// Cleared before any of the returns below, so an unparsable or empty response does not
			// block later paging.
			isRequesting = false;
			if (isScrollIdle()) {
				layoutLoader.hideLoading();
				moreCell.setVisibility(View.GONE);
			}else{
				moreCell.showTitle();
				moreCell.setTitle(StringUtils.formatString(R.string.global_more));
			}

			SearchUserResultModel model = GsonHelper.fromJson(responseString, SearchUserResultModel.class);
			
			// When the response does not parse, existing rows are kept and the footer offers a
			// retry. With nothing loaded, the full-page error is shown instead.
			if (model == null) {
				if (!isScrollIdle()) {
					moreCell.setTitle(StringUtils.formatString(R.string.userhome_click_to_getmore));
				  return;
				}				
				layoutLoader.showError();
				return;
			}

			// An empty first page means no user matched. An empty later page only resets the
			// footer to offer another try.
			if (AppUtils.isListEmpty(model.users)) {
				if (isScrollIdle()) {
					layoutLoader.showState(3, StringUtils.formatString(R.string.userhome_search_user_noresult));
				}else{				
					moreCell.setTitle(StringUtils.formatString(R.string.userhome_click_to_getmore));
				}
			}else{
				moreCell.setVisibility(View.VISIBLE);
				InKeLog.logInfo("SearchFriendListView", "model.users.size:" + model.users.size());
				dataList.addAll(model.users);
				adapter.notifyDataSetChanged();
				InKeLog.logInfo("SearchFriendListView", "dataList.size:" + dataList.size());
				// all results loaded: drop the "more" footer
				if (dataList.size() >= model.total) {
					if (listView.getFooterViewsCount() > 0)
						listView.removeFooterView(moreCell);				
					hasMore = false;
				}

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			InKeLog.logInfo("SearchFriendListView", "searchUserListener:responseString:"
					+ responseString + "throwable:" + throwable);
			// A failed first page shows the full-page error. A failed later page keeps the rows
			// and turns the footer into a retry prompt.
			isRequesting = false;
			if (isScrollIdle()) {
				layoutLoader.showError();
				moreCell.setVisibility(View.GONE);
			}else{
				moreCell.setVisibility(View.VISIBLE);
				moreCell.showTitle();
				moreCell.setTitle(StringUtils.formatString(R.string.userhome_click_to_getmore));
			}
		}

		@Override
		public void onStart() {
			// Runs as each request starts. A first page uses the full-page loader, while a later
			// page shows the loading state inside the footer.
			isRequesting = true;
			if (isScrollIdle()) {
				layoutLoader.showLoading();
				moreCell.setVisibility(View.GONE);
			}
			else{
				moreCell.setVisibility(View.VISIBLE);		
				moreCell.showLoading();
			}
		}
	};


	@Override
	public void search(String keyword) {
		InKeLog.logInfo("SearchFriendListView", "search:keyword:"+keyword+"mIsRequesting:"+isRequesting);
		// A keyword that arrives while a request is in flight is dropped, not queued, so an older
		// response cannot land in a freshly cleared list.
		if (isRequesting) {
			return;
		}
		startSearch(keyword);
	}

	@Override
	public void onShow() {
		super.onShow();
		this.setContentView(R.layout.search_friends);

		initLayout((ViewGroup) this.findViewById(R.id.container));
		backButton = (ImageButton) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);

		headView = (SearchFriendHeadView) this.findViewById(R.id.head_view);
		headView.setSearchListener(this);
		// The initial keyword comes from the view parameter; onLoadFinished() searches it again.
		headView.setKeyword(this.getViewParam().data.toString());

		this.listView = (ListView) this.findViewById(R.id.listview);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		moreCell = new GetMoreCell(this.getContext());
		listView.addFooterView(moreCell);
		moreCell.setVisibility(View.GONE);
		adapter = new CellAdapter<RecommendUserModel>(
				SearchUserListCell.class);
		this.listView.setAdapter(adapter);
		dataList = new ArrayList<RecommendUserModel>();
		adapter.setItems(dataList);

		this.hasMore = true;
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		// Runs the first search once loading has finished, after onShow has created the list,
		// footer and adapter.
		this.startSearch(this.getViewParam().data.toString());
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.back:
			// The cast assumes the hosting context is an Activity. The keyboard is hidden before
			// the view is left.
			AppUtils.hideKeyboard((Activity) getContext());
			// If the context is not an IngKeeBaseActivity, the ClassCastException is caught and
			// printed, and the tap only hides the keyboard.
			try {
				IngKeeBaseActivity act = (IngKeeBaseActivity) this.getContext();
				act.onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppUtils.hideKeyboard((Activity) getContext());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Any touch outside the search header hides the keyboard. The super result is
			// returned, so the touch still reaches the children as usual.
			if (!AppUtils.isTouchInsideView(ev, this.headView)) {
				AppUtils.hideKeyboardFromWindow((Activity) getContext(),
						this.getWindowToken());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// The footer row arrives as the moreCell instance itself, so an identity check finds it.
		// Taps on user rows do nothing here.
		if (view == moreCell && hasMore) {
			loadMore();
		} 
	}

	/**
	 * Paging reacts only to scroll-state changes, so this callback is left empty.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer, so while it is attached the last position is the
			// footer. With 10 rows plus the footer, count is 11 and paging fires when position 10
			// is visible.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {
				loadMore();
			}
		}
	}
}
