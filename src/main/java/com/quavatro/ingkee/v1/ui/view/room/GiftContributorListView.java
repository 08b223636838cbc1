/*
 * Shows a user's gift contributors in a pull-to-refresh list, with a "more" footer cell and, by
 * default, a GiftContributorListHeader. onShow builds the views, and onLoadFinished then fetches
 * the first 10 entries, which ContributorListListener puts in place of the list. Pages of 50 come
 * from loadMore, triggered by a footer tap or by scrolling near the end, and
 * ContributorMoreListener appends them. The handlers and the triggers share hasMore, isRequesting
 * and moreOffset, and onShow must run before any request is sent.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.GiftContributorListModel;
import com.quavatro.ingkee.entity.user.GiftContributorModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.view.room.adapter.GiftContributorAdapter;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class GiftContributorListView extends IngKeeBaseView implements OnScrollListener, OnItemClickListener, RefreshableListView.OnRefreshListener {
    private GiftContributorAdapter adapter;
    private ArrayList<GiftContributorModel> contributors;
    private ContributorListListener contributorListListener = new ContributorListListener();
    private ContributorMoreListener contributorMoreListener = new ContributorMoreListener();
    /**
     * Reset to true at the start of every request. updateFooter sets it to false when a reply
     * brings fewer than 10 entries. It gates both loadMore triggers.
     */
    private boolean hasMore = true;
    /**
     * Stops loadMore from sending overlapping requests. Set when a request starts; cleared when
     * any response arrives.
     */
    private boolean isRequesting = false;
    /**
     * The list size at the moment the last loadMore was sent.
     */
    private int moreOffset;
    private GetMoreCell moreCell;
    private PullToRefreshListView listView;
    /**
     * -1 means no refresh has been accepted yet, so the first pull always goes through.
     */
    private long lastRefreshTime = -1;
    private int userId;

    /**
     * Handles first-page and refresh replies. The subclass changes only how entries are merged, so
     * onStart, onSuccess and onFailure run for both kinds of request.
     */
    private class ContributorListListener extends TextHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("GiftContributorListView", "GiftContributorListLister:onSuccess:responseString:" + responseString);
            GiftContributorListModel response = GsonHelper.fromJson(responseString, GiftContributorListModel.class);
            GiftContributorListView.this.listView.onRefreshComplete();
            isRequesting = false;
            // The check sees the list before this reply is applied. With nothing shown yet, the
            // loader state is cleared and the footer hidden; otherwise the footer shows its "more"
            // title.
            if (isContributorListEmpty()) {
                hideEmptyView();
                moreCell.setVisibility(View.GONE);
            } else {
                moreCell.showTitle();
                moreCell.setTitle(StringUtils.getString(R.string.global_more));
            }
            // A null reply or a nonzero dm_error keeps the current entries. An empty list gets
            // loader state 3 with the empty tip, and a filled one gets the
            // userhome_click_to_getmore footer title.
            if (response == null || response.dm_error != 0) {
                if (isContributorListEmpty()) {
                    GiftContributorListView.this.layoutLoader.showState(3, getFailureTip());
                    return;
                } else {
                    moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                    return;
                }
            }
            if (response.contributions == null) {
                if (isContributorListEmpty()) {
                    hideEmptyView();
                    GiftContributorListView.this.layoutLoader.showState(3, getFailureTip());
                    return;
                }
                moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                return;
            }
            moreCell.setVisibility(View.VISIBLE);
            updateContributors(response);
            // Uses this reply's size. A page of 10 keeps the footer, while a page of 7 removes it
            // and ends paging.
            updateFooter(response.contributions.size());
            isRequesting = false;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("GiftContributorListView", "GiftContributorListLister:responseString:" + responseString + "throwable:" + throwable);
            isRequesting = false;
            GiftContributorListView.this.listView.onRefreshComplete();
            // A failure on an empty list shows the loader's error state. Entries already shown
            // stay, and the footer offers another try.
            if (isContributorListEmpty()) {
                GiftContributorListView.this.layoutLoader.showError();
                moreCell.setVisibility(View.GONE);
                return;
            }
            moreCell.setVisibility(View.VISIBLE);
            moreCell.showTitle();
            moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
        }

        /**
         * Replaces the whole list.
         */
        protected void updateContributors(GiftContributorListModel response) {
            contributors.clear();
            contributors.addAll(response.contributions);
            adapter.notifyDataSetChanged();
        }

        // Called when the request starts
        @Override
        public void onStart() {
            // loadMore checks the flag set here, so it skips any send that would overlap this
            // request. Resetting hasMore means a refresh after the final page re-enables paging.
            isRequesting = true;
            hasMore = true;
            // An empty list shows full-screen loading; otherwise the footer spinner appears under
            // the current entries.
            if (isContributorListEmpty()) {
                GiftContributorListView.this.layoutLoader.showLoading();
                moreCell.setVisibility(View.GONE);
                return;
            }
            moreCell.setVisibility(View.VISIBLE);
            moreCell.showLoading();
        }
    }

    private class ContributorMoreListener extends ContributorListListener {
        private ContributorMoreListener() {
            super();
        }

        @Override
        protected void updateContributors(GiftContributorListModel response) {
            // Drops the page if the list size changed after loadMore. For example, loadMore at 10
            // entries sets moreOffset to 10; if a refresh reply of 8 arrives first, the size is 8
            // and this page is discarded. updateFooter still runs with the dropped page's size.
            if (contributors.size() != moreOffset) {
                return;
            }
            contributors.addAll(response.contributions);
            adapter.notifyDataSetChanged();
        }
    }

    public GiftContributorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftContributorListView(Context context) {
        super(context);
    }

    private void updateFooter(int listSize) {
        // A loadMore page asks for 50 entries but is judged against 10, so a 30-entry page still
        // keeps paging open.
        if (listSize < 10) {
            this.moreCell.setVisibility(View.GONE);
            this.listView.removeFooterView(this.moreCell);
            this.hasMore = false;
        } else if (listView.getFooterViewsCount() < 1) {
            this.listView.addFooterView(this.moreCell);
            this.moreCell.setVisibility(View.VISIBLE);
        }
        // Runs after the merge, so it shows the empty state only when the list is still empty
        // after this reply.
        if (isContributorListEmpty()) {
            this.layoutLoader.showState(3, getFailureTip());
        }
    }

    private void hideEmptyView() {
        this.layoutLoader.hideState();
    }

    private boolean isContributorListEmpty() {
        return AppUtils.isListEmpty(this.contributors);
    }

    private String getFailureTip() {
        InKeLog.logInfo("GiftContributorListView", "getFailureTip");
        return StringUtils.getString(R.string.room_contributor_contributors_empty);
    }

    @Override
    public void onShow() {
        super.onShow();
        setContentView(R.layout.gift_contributor_list);
        initLayout((ViewGroup) findViewById(R.id.container));
        // The view param's data must be the user id as text; otherwise Integer.parseInt throws
        // NumberFormatException.
        this.userId = Integer.parseInt(getViewParam().data.toString());
        InKeLog.logInfo("GiftContributorListView", "mUserId:" + this.userId);
        this.listView = (PullToRefreshListView) findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
        this.listView.setOnRefreshListener(this);
        this.moreCell = new GetMoreCell(getContext());
        // The footer stays hidden until the first reply decides whether it is needed.
        this.listView.addFooterView(this.moreCell);
        moreCell.setVisibility(View.GONE);
        this.adapter = createAdapter();
        this.listView.setAdapter(this.adapter);
        this.contributors = new ArrayList<>();
        this.adapter.setItems(this.contributors);
        if (showHeader()) {
            GiftContributorListHeader header = new GiftContributorListHeader(getContext());
            header.loadAccountInOut(this.userId);
            // Added as not selectable, so the header does not act as a clickable row; it still
            // takes list position 0.
            this.listView.addHeaderView(header, null, false);
        }
        this.hasMore = true;
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        UserInfoController.getUserStatisticContribution(this.contributorListListener, this.userId, 0, 10);
    }

    protected GiftContributorAdapter createAdapter() {
        return new GiftContributorAdapter((Activity) getContext());
    }

    protected boolean showHeader() {
        return true;
    }

    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        // Only the footer reacts to clicks. While hasMore is false, footer taps are ignored.
        if (view == this.moreCell && this.hasMore) {
            loadMore();
        }
    }

    private void loadMore() {
        InKeLog.logInfo("GiftContributorListView", "mIsRequesting:" + this.isRequesting);
        if (!this.isRequesting) {
            // The offset is the current size, for example 10 after the first page, so the next 50
            // entries start right after the last one shown.
            this.moreOffset = this.contributors.size();
            UserInfoController.getUserStatisticContribution(this.contributorMoreListener, this.userId, this.contributors.size(), 50);
        }
    }

    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads once scrolling stops with fewer than 30 positions past the last visible one; header
        // and footer count as positions.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() - view.getLastVisiblePosition() < 30 && this.hasMore) {
            loadMore();
        }
    }

    @Override
    public void onRefreshCanceled() {
    }

    @Override
    public void onRefresh() {
        InKeLog.logInfo("GiftContributorListView", "updateBackground:lastUpdateTime:" + this.lastRefreshTime + "currentMillis:" + System.currentTimeMillis());
        // Refreshes within 1000 ms of the last accepted one are only logged and their spinner
        // ended. abs also lets a clock
        // set back by a second or more count as elapsed.
        if (-1 == this.lastRefreshTime || Math.abs(System.currentTimeMillis() - this.lastRefreshTime) >= 1000) {
            this.lastRefreshTime = System.currentTimeMillis();
            // The request is posted to the view's message queue instead of being sent inside the
            // refresh callback. lastRefreshTime is already set by the time it runs.
            post(new Runnable() {
                @Override
                public void run() {
                    UserInfoController.getUserStatisticContribution(GiftContributorListView.this.contributorListListener, GiftContributorListView.this.userId, 0, 10);
                }
            });
            return;
        }
        InKeLog.logInfo("GiftContributorListView", "updateBackground:刷新频率太快");
        this.listView.onRefreshComplete();
    }

    @Override
    public void onRefreshReset() {
    }
}
