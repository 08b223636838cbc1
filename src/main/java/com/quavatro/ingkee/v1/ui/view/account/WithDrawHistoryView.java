/*
 * Shows a paged list of past withdrawals and the total amount withdrawn. onShow builds the list,
 * its adapter and a hidden footer cell, and starts with an empty history list. onLoadFinished
 * calls ConversionCtrl.getConversionHistory with 0 and 10. Later calls pass history.size() in
 * place of 0, and they fire when the list stops scrolling at its last row or the footer is tapped.
 * One shared response handler serves every page: it picks between the full-page loader and the
 * footer by whether history is still empty, appends each page, and drops the footer once history
 * reaches the server's total.
 */
package com.quavatro.ingkee.v1.ui.view.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.pay.ConversionHistoryListModel;
import com.quavatro.ingkee.entity.pay.ConversionHistoryModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.pay.ConversionCtrl;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.view.account.adapter.ConversionHistoryAdapter;

import java.util.ArrayList;

import org.apache.http.Header;

public class WithDrawHistoryView extends IngKeeBaseView implements OnClickListener, OnScrollListener, OnItemClickListener {

	private ImageButton backButton;
	private TextView titleView;
	private TextView totalMoneyView;

	private ListView listView;
	private ConversionHistoryAdapter adapter;
	private GetMoreCell moreCell;// 加载更多按钮(需要放在布局底部)

	/**
	 * Cleared by hideFooterIfLoaded when history holds at least total items; after that, neither
	 * scrolling nor a footer tap calls loadMore.
	 */
	private boolean hasMore = true;
	/**
	 * Set in onStart and cleared on success or failure; loadMore returns early while it is true,
	 * so a scroll and a footer tap cannot start overlapping page requests.
	 */
	private boolean isRequesting = false;
	/**
	 * Backing data for the rows; its size is the start value for the next page, and its emptiness
	 * is what onFailure() reports.
	 */
	private ArrayList<ConversionHistoryModel> history = null;

	public WithDrawHistoryView(Context context) {
		super(context);
	}

	@Override
	public void onShow() {
		super.onShow();
		InKeLog.logInfo("WithDrawHistoryView", "init");

		setContentView(R.layout.account_withdraw_history);
		initLayout((ViewGroup) findViewById(R.id.container));

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(StringUtils.getString(R.string.mygain_withdraw_history));

		totalMoneyView = (TextView) findViewById(R.id.txt_withdrawcash_all);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		moreCell = new GetMoreCell(getContext());
		// The footer is added before setAdapter, which older ListView versions require; it stays
		// hidden until a page request makes it visible.
		listView.addFooterView(moreCell);
		moreCell.setVisibility(View.GONE);

		adapter = new ConversionHistoryAdapter((Activity) getContext());
		listView.setAdapter(adapter);
		// data
		history = new ArrayList<ConversionHistoryModel>();
		// onSuccess appends each page to history and then calls notifyDataSetChanged on the
		// adapter.
		adapter.setItems(history);

		hasMore = true;
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();

		ConversionCtrl.getConversionHistory(historyListener, 0, 10);
	}

	/**
	 * Shared by the first request and every later page, so each callback first asks onFailure()
	 * whether anything is loaded, to decide which indicator to drive.
	 */
	private TextHttpResponseHandler historyListener = new TextHttpResponseHandler() {

		@Override
		public void onStart() {
			// start
			isRequesting = true;
			// With nothing loaded yet, the full-page loader shows progress; otherwise the footer
			// cell shows its own loading state under the existing rows.
			if (WithDrawHistoryView.this.onFailure()) {
				layoutLoader.showLoading();
				moreCell.setVisibility(View.GONE);
			} else {
				moreCell.setVisibility(View.VISIBLE);
				moreCell.showLoading();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("WithDrawHistoryView", "conversionHistoryListener:onSuccess:responseString:"
					+ responseString);
			// success
			isRequesting = false;

			if (WithDrawHistoryView.this.onFailure()) {
				layoutLoader.hideLoading();
				moreCell.setVisibility(View.GONE);
			} else {
				moreCell.showTitle();
				moreCell.setTitle(StringUtils.getString(R.string.global_more));
			}

			ConversionHistoryListModel models = GsonHelper.fromJson(responseString, ConversionHistoryListModel.class);
			// A null parse result or a nonzero dm_error goes to the last else branch. There, the
			// first load shows the empty state and later loads turn the footer into a tap-to-retry
			// prompt.
			if (models != null && models.dm_error == 0) {
				InKeLog.logInfo("WithDrawHistoryView", "total:" + models.total);

				totalMoneyView.setText(String.valueOf(models.total_money));

				// An empty page still runs hideFooterIfLoaded. For example, a total of 0 with 0
				// rows gives 0 >= 0, so the footer is removed and paging stops.
				if (AppUtils.isListEmpty(models.history)) { // no items
					if (WithDrawHistoryView.this.onFailure()) {
						layoutLoader.hideLoading();
						layoutLoader.showState(3, isScrollIdle());
					} else {
						moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
					}
					hideFooterIfLoaded(models.total);
				} else {
					// For example, with total 25 and pages of 10, history grows to 10 and then 20,
					// and the footer stays each time. At 25, 25 >= 25 removes it.
					moreCell.setVisibility(View.VISIBLE);
					history.addAll(models.history);
					adapter.notifyDataSetChanged();
					hideFooterIfLoaded(models.total);
					isRequesting = false;
				}
			} else {
				if (WithDrawHistoryView.this.onFailure()) {
					layoutLoader.showState(3, isScrollIdle());
				} else {
					moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("WithDrawHistoryView", "conversionHistoryListener:responseString:" + responseString
					+ "throwable:" + throwable);
			// fail
			isRequesting = false;
			// Failing the first load shows the loader's error view; failing a later page keeps the
			// rows and offers the footer as a retry.
			if (WithDrawHistoryView.this.onFailure()) {
				layoutLoader.showError();
				moreCell.setVisibility(View.GONE);
			} else {
				moreCell.setVisibility(View.VISIBLE);
				moreCell.showTitle();
				moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
			}
		}

	};

	/**
	 * Removes the footer from the list rather than only hiding it, and sets hasMore false; neither
	 * step is undone in this class.
	 */
	private void hideFooterIfLoaded(int total) {
		if (history.size() >= total) {// 已经加载完毕,不用再显示加载动画了.隐藏掉
			moreCell.setVisibility(View.GONE);
			listView.removeFooterView(moreCell);

			hasMore = false;
		}
	}

	/**
	 * Returns true while no record has been loaded; it says nothing about request failure. The
	 * handler uses it to choose the full-page views over the footer cell.
	 */
	private boolean onFailure() {
		return AppUtils.isListEmpty(history);
	}

	/*
	 * 设置加载失败的文案
	 */
	private String isScrollIdle() {
		InKeLog.logInfo("WithDrawHistoryView", "getFailureTip");
		return StringUtils.getString(R.string.charge_no_conversion_history);
	}

	private void loadMore() {
		InKeLog.logInfo("WithDrawHistoryView", "mIsRequesting:" + isRequesting);
		if (isRequesting) {
			return;
		}

		// The next page starts at the count already held: with 10 rows loaded, this passes 10 and
		// 10.
		ConversionCtrl.getConversionHistory(historyListener, history.size(), 10);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.back:
			((IngKeeBaseActivity) getContext()).onBackPressed();
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer while it is attached. With 10 rows plus the footer, the
		// count is 11, so reaching position 10 triggers a load.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// 在完全停下后再判断是否要加载更多
			if (hasMore) {
				loadMore();
			}
		}
	}

	/**
	 * Left empty: only the idle state in onScrollStateChanged triggers paging.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);
		// Only a tap on the footer cell loads more; taps on history rows do nothing here.
		if (view == moreCell) {
			if (hasMore) {
				loadMore();
			}
		}
	}
}
