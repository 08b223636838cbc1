/*
 * Shows a user's recorded live sessions in a pull-to-refresh list, fetched ten at a time through
 * LiveRecordCtrl.getRecordList. onShow builds the views, header, adapter and the shared records
 * list, and onLoadFinished sends the first request. Pull-to-refresh, a header type change,
 * scrolling near the end and tapping the footer trigger later requests. Two response handlers
 * share the requesting and hasMore flags: one replaces records with a first page, the other
 * appends a page fetched at offset records.size(). A page shorter than ten removes the footer cell
 * and stops paging, while the empty view switches between a spinner and an empty message.
 */
package com.quavatro.ingkee.v1.ui.view.main.my;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveRecordListModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.view.main.hall.adapter.HallHotAdapter;
import com.quavatro.ingkee.v1.ui.view.main.my.adapter.UserLiveRecordsAdapter;
import com.quavatro.ingkee.v1.ui.view.main.my.view.UserLiveRecordsHeader;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.PullToRefreshListView;
import com.quavatro.ingkee.v1.ui.widget.refreshlistview.RefreshableListView;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserLiveRecordsView extends IngKeeBaseView implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HallHotAdapter.OnCountChangedListener, UserLiveRecordsHeader.ListTypeListener,
        RefreshableListView.OnRefreshListener {

    /**
     * Parsed from the view param in onShow and sent with every request; it stays 0 until then.
     */
    private int userId = 0;
    private PullToRefreshListView listView;
    private View emptyView;
    private UserLiveRecordsAdapter adapter;
    private ArrayList<LiveModel> records;
    /**
     * Set to false by c() when a page returns fewer than 10 items, and back to true when a
     * first-page request starts; n() and the scroll and click paths do not page while it is false.
     */
    private boolean hasMore = true;
    /**
     * Set in each handler's onStart and cleared when the response is handled; only n() checks it,
     * so first-page requests are sent regardless.
     */
    private boolean requesting = false;
    /**
     * Footer row used for load-more; c() can remove it from the list, and liveRecordsListener's
     * onStart or o() adds it back.
     */
    private GetMoreCell moreCell;
    /**
     * Time of the last refresh accepted by isScrollIdle, -1 before the first one; used to drop
     * refreshes less than 1000 ms apart.
     */
    private long lastUpdateTime = -1;
    private ImageButton backButton;
    private TextView titleView;
    private UserLiveRecordsHeader header;
    /**
     * Record type reported by the header and sent with paging and refresh requests; onLoadFinished
     * passes a literal 0 instead.
     */
    private int listType = 0;

    public UserLiveRecordsView(Context context) {
        super(context);
    }

    /**
     * Handles requests at offset 0; a successful result replaces the whole list instead of
     * appending to it.
     */
    private TextHttpResponseHandler liveRecordsListener = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            requesting = true;
            InKeLog.logInfo("UserLiveRecordsView", "liveRecordsListener:onStart");
            // reset more cell
            hasMore = true;
            // Re-adds the footer because c() may have removed it after an earlier short page; the
            // cell stays hidden until results arrive.
            if (listView.getFooterViewsCount() < 1) {
                listView.addFooterView(moreCell);
            }
            moreCell.setVisibility(View.GONE);

            // The spinner appears only when no rows are shown, so a refresh over existing rows
            // keeps them visible.
            if (records == null || records.isEmpty())
                k();
        }

        @Override
        public void onFailure(int statutCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("UserLiveRecordsView", "liveRecordsListener:responseString:" + responseString + "throwable:" + throwable);
            requesting = false;
            moreCell.setVisibility(View.GONE);
            // Ends the refresh indicator; the empty message appears only if no rows remain, so a
            // failed refresh keeps the old rows.
            m();
            if (records == null || records.isEmpty())
                j();
        }

        @Override
        public void onSuccess(int statutCode, Header[] headers, String responseString) {
            InKeLog.logInfo("UserLiveRecordsView", "liveRecordsListener:onSuccess:responseString:" + responseString);
            requesting = false;
            m();
            InKeLog.logInfo("UserLiveRecordsView", "liveRecordsListener:onResult");
            moreCell.setVisibility(View.GONE);
            LiveRecordListModel result = GsonHelper.fromJson(responseString, LiveRecordListModel.class);
            // A null parse or a non-zero dm_error leaves records unchanged and is only logged.
            if (result != null && result.dm_error == 0) {
                if (AppUtils.isListEmpty(result.records)) {
                    InKeLog.logInfo("UserLiveRecordsView", "liveRecordsListener:onResult:请求录播列表为空");
                    // An empty page clears the old rows, and c(0) then removes the footer and sets
                    // hasMore to false.
                    records.clear();
                    adapter.notifyDataSetChanged();
                    c(0);
                } else {
                    // For example, 10 records leave the footer shown and paging on, while 7
                    // records make c(7) hide and remove the footer.
                    moreCell.setVisibility(View.VISIBLE);
                    records.clear();
                    records.addAll(result.records);
                    adapter.notifyDataSetChanged();
                    c(result.records.size());
                }
            } else {
                InKeLog.logInfo("UserLiveRecordsView", "liveRecordsListener:onResult:请求录播列表失败");
            }
        }
    };
    /**
     * Handles the paged requests sent by n(); results are appended after the existing rows, which
     * is why n() passes records.size() as the offset.
     */
    private TextHttpResponseHandler moreRecordsListener = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            requesting = true;
            InKeLog.logInfo("UserLiveRecordsView", "moreLiveRecordsListener:onStart");
            // The footer shows a loading state while the page request is in flight.
            moreCell.setVisibility(View.VISIBLE);
            moreCell.showLoading();
        }

        @Override
        public void onFailure(int statutCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("UserLiveRecordsView", "moreLiveRecordsListener:responseString:" + responseString + "throwable:" + throwable);
            // On failure the footer becomes a tap-to-load title while records and hasMore stay
            // unchanged, so tapping the footer calls n() again.
            moreCell.setVisibility(View.VISIBLE);
            moreCell.showTitle();
            moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
            m();
            requesting = false;
        }

        @Override
        public void onSuccess(int statutCode, Header[] headers, String responseString) {
            InKeLog.logInfo("UserLiveRecordsView", "moreLiveRecordsListener:onSuccess:responseString:" + responseString);

            m();
            moreCell.showTitle();
            moreCell.setTitle(StringUtils.getString(R.string.global_more));

            LiveRecordListModel result = GsonHelper.fromJson(responseString, LiveRecordListModel.class);
            if (result != null && result.dm_error == 0) {
                // An empty page ends paging through c(0) and returns before anything is appended.
                if (AppUtils.isListEmpty(result.records)) {
                    InKeLog.logInfo("UserLiveRecordsView", "moreLiveRecordsListener:onResult:请求录播列表为空");
                    moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                    adapter.notifyDataSetChanged();
                    c(0);
                    requesting = false;
                    return;
                }

                moreCell.setVisibility(View.VISIBLE);
                // For example, 10 existing rows plus 10 new rows give 20, and the next n() asks
                // from offset 20.
                records.addAll(result.records);
                adapter.notifyDataSetChanged();
                c(result.records.size());
                requesting = false;
            } else {
                // An error response leaves the footer as a tap-to-load title with hasMore
                // unchanged.
                InKeLog.logInfo("UserLiveRecordsView", "moreLiveRecordsListener:onResult:请求录播列表失败");
                moreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                requesting = false;
            }
        }
    };

    // 返回不足一页（10条）时视为没有更多数据
    private void c(int count) {
        // Called with the returned page size; at 10 or more nothing changes.
        if (count < 10) {
            moreCell.setVisibility(View.GONE);
            listView.removeFooterView(moreCell);
            hasMore = false;
        }
    }

    /**
     * Empty state: shows the container with the empty message and hides its progress bar.
     */
    private void j() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.loading_empty).setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.loading_progressbar).setVisibility(View.GONE);
    }

    /**
     * Loading state: shows the same container with the progress bar, and hides the empty message.
     */
    private void k() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.loading_empty).setVisibility(View.GONE);
        emptyView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole empty container once the adapter reports rows.
     */
    private void l() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Ends the pull-to-refresh indicator; every response path and the throttled refresh path call
     * it so the list leaves its refreshing state.
     */
    private void m() {
        listView.onRefreshComplete();
    }

    /**
     * Asks for the next page of 10, starting at the current row count.
     */
    private void n() {
        InKeLog.logInfo("UserLiveRecordsView", "onGetMore:mIsRequesting:" + requesting + "mHasMore:" + hasMore);
        if (requesting || !hasMore) {
            return;
        }

        LiveRecordCtrl.getRecordList(moreRecordsListener, userId, listType, records.size(), 10);
    }

    /**
     * Prepares for a new list type by hiding the footer and adding it back if c() removed it.
     */
    private void o() {
        InKeLog.logInfo("UserLiveRecordsView", "resetFooterView:FooterViewsCount:" + listView.getFooterViewsCount());
        moreCell.setVisibility(View.GONE);
        if (listView.getFooterViewsCount() <= 0) {
            listView.addFooterView(moreCell);
        }
    }

    @Override
    public void onCountChanged(int size) {
        InKeLog.logInfo("UserLiveRecordsView", "onListSizeChanged:size:" + size);
        if (size <= 0) {
            j();
        } else {
            l();
        }
    }

    @Override
    public void isScrollIdle() {
        InKeLog.logInfo("UserLiveRecordsView", "updateBackground:lastUpdateTime:" + lastUpdateTime + "currentMillis:" + System.currentTimeMillis());
        // 两次刷新至少间隔1000ms
        if (-1 != lastUpdateTime) {
            if (Math.abs(System.currentTimeMillis() - lastUpdateTime) < 1000L) {
                InKeLog.logInfo("UserLiveRecordsView", "updateBackground:" + "刷新频率太快");
                m();
                return;
            }
        }

        lastUpdateTime = System.currentTimeMillis();
        // Posted so the position check runs later on the UI thread, after the current event has
        // been handled.
        post(new PositionRefresher());
    }

    /**
     * Reloads the first page of the current listType at offset 0.
     */
    class PositionRefresher implements Runnable {
        @Override
        public void run() {
            // 列表位于顶部时才重新请求
            InKeLog.logInfo("UserLiveRecordsView", "firstVisiblePosition:" + listView.getFirstVisiblePosition());
            // ListView positions count header views, so a value below 1 means the top row is on
            // screen.
            if (listView.getFirstVisiblePosition() < 1) {
                LiveRecordCtrl.getRecordList(liveRecordsListener, userId, listType, 0, 10);
            }
        }
    }

    @Override
    public void onListTypeChanged(int type) {
        InKeLog.logInfo("UserLiveRecordsView", "onListTypeChanged:type:" + type);
        o();
        listType = type;
        LiveRecordCtrl.getRecordList(liveRecordsListener, userId, listType, 0, 10);
    }

    @Override
    public void onDataReset() {
    }

    @Override
    public void onShow() {
        super.onShow();

        // The param data is turned into a string and parsed; a non-numeric value throws
        // NumberFormatException.
        userId = Integer.parseInt(String.valueOf(this.getViewParam().data));

        setContentView(R.layout.user_live_records);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.hall_my_liverecords));

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        moreCell = new GetMoreCell(getContext());
        // Footer and header are added before setAdapter, which older ListView versions require.
        listView.addFooterView(moreCell);
        moreCell.setVisibility(View.GONE);
        hasMore = true;
        emptyView = findViewById(R.id.list_emptyview);

        header = new UserLiveRecordsHeader(getContext());
        header.setListTypeListener(this);
        header.setUserId(userId);
        listView.addHeaderView(header);

        adapter = new UserLiveRecordsAdapter((Activity) getContext());
        adapter.setCountListener(this);
        listView.setAdapter(adapter);

        // The adapter gets this same list, so the handlers change it in place and call
        // notifyDataSetChanged.
        records = new ArrayList<LiveModel>();
        adapter.setItems(records);

        // Paired with unregisterListener in onDetachedFromWindow.
        header.registerListener();
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();

        InKeLog.logInfo("UserLiveRecordsView", "refresh:mUserId:" + userId);

        LiveRecordCtrl.getRecordList(liveRecordsListener, userId, 0, 0, 10);
    }

    public void onPause() {
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        header.unregisterListener();
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Only the footer cell responds, and only while paging is possible; n() also checks
        // requesting.
        if (view == moreCell && hasMore) {
            n();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 剩余条目少于该数量时预加载下一页
        int preLoadThreshold = 30;
        // For example, 45 items with last visible position 20 gives 25, which is below 30, so the
        // next page is requested when scrolling stops; the count includes header and footer views.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && view.getCount() - view.getLastVisiblePosition() < preLoadThreshold) {
            if (hasMore) {
                n();
            }
        }

    }
}
