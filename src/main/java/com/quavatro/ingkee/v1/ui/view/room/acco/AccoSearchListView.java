/*
 * Runs a search screen that switches between a list of saved search words and a paged list of
 * results fetched through AccompanyCtrl. onShow builds and wires every view, so every other method
 * assumes it has already run, and onLoadFinished then shows the saved words. Submitting or typing
 * a word goes through startSearch, which posts searchRunnable to fetch the first 15 results.
 * Scrolling to the bottom fetches further pages through isScrollIdle. The two response handlers
 * share accoList, isRequesting, canLoadMore and totalCount, which decide what the loader and
 * footer show.
 */
package com.quavatro.ingkee.v1.ui.view.room.acco;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.entity.acco.AccompanyListModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.gift.AccompanyCtrl;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.manager.SearchHistoryStore;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.room.acco.cell.AccoSearchCell;
import com.quavatro.ingkee.v1.ui.view.room.acco.cell.SearchHistoryCell;
import com.quavatro.ingkee.v1.ui.view.search.FindFriendHeadView;
import com.quavatro.ingkee.v1.ui.view.search.SearchFriendHeadView;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * One instance serves as its own listener for back clicks, list scrolling, taps on saved words,
 * submitted searches and per-word text changes.
 */
public class AccoSearchListView extends IngKeeBaseView implements OnClickListener, OnScrollListener, OnItemClickListener, FindFriendHeadView.OnSearchListener,
        SearchFriendHeadView.OnWordChangeListener {

    private ImageButton backButton;

    private SearchFriendHeadView searchHeadView;

    private ListView accoListView;

    /**
     * The first-page handler replaces this list with the response list, and later pages are
     * appended to it in place; its size is the offset for the next page request.
     */
    private ArrayList<AccoModel> accoList = null;

    private CellAdapter<AccoModel> accoAdapter;

    private GetMoreCell loadMoreCell;

    private ListView historyListView;

    private CellAdapter<String> historyAdapter;

    private SearchHistoryStore searchHistory;

    /**
     * onScrollStateChanged checks this before fetching another page; hideLoadMoreWhenDone clears
     * it once every result is loaded, and resetFooter and clearResults set it again.
     */
    private boolean canLoadMore = true;

    /**
     * Holds the last word passed to startSearch, even an empty one; searchRunnable reads it when
     * it runs, so a delayed run searches the latest word.
     */
    private String keyword = "";

    /**
     * Set in onStart of either handler and cleared in onSuccess or onFailure; while it is true,
     * startSearch delays the search and isScrollIdle skips the page request.
     */
    private boolean isRequesting = false;

    /**
     * Stays -1 until the first parsed response that carries no error sets it from resp.total.
     */
    private int totalCount = -1;

    /**
     * Being static, this one Handler is shared by every instance, and it uses the Looper of the
     * thread that initialised the class.
     */
    private static final Handler mainHandler = new Handler();

    public AccoSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccoSearchListView(Context context) {
        super(context);
    }

    /**
     * backButton is only assigned in onShow, so this must be called after onShow; it replaces the
     * listener that onShow sets.
     */
    public void setBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * The submit path, which records the word in the saved history.
     */
    @Override
    public void search(String keyword) {
        InKeLog.logInfo("AccoSearchListView", "onSearch:keyword:" + keyword);
        startSearch(keyword, true);
    }

    /**
     * Called for each text change, so unlike search it does not record the word.
     */
    @Override
    public void onWordChanged(String keyword) {
        InKeLog.logInfo("AccoSearchListView", "onWordChanged:keyword:" + keyword);
        startSearch(keyword, false);
    }

    @Override
    public void onShow() {
        super.onShow();
        this.setContentView(R.layout.acco_search);
        this.initLayoutWithCallback((ViewGroup) findViewById(R.id.container), new CompleteCallback() {
            @Override
            public void onFailure() {
            }
        });
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchHeadView = (SearchFriendHeadView) findViewById(R.id.head_view);
        searchHeadView.setSearchListener((FindFriendHeadView.OnSearchListener) this);
        searchHeadView.setEachWordListener(this);
        searchHeadView.setHintText(StringUtils.getString(R.string.acco_main_search_hint));

        // The footer is added before setAdapter, which older ListView versions require; it stays
        // hidden until results arrive.
        accoListView = (ListView) findViewById(R.id.listview_accos);
        accoListView.setOnScrollListener(this);
        loadMoreCell = new GetMoreCell(getContext());
        accoListView.addFooterView(loadMoreCell);
        loadMoreCell.setVisibility(View.GONE);
        accoAdapter = new CellAdapter<AccoModel>(AccoSearchCell.class);
        accoListView.setAdapter(accoAdapter);
        // The adapter is given this same list instance, so clearing or appending to it in place
        // followed by notifyDataSetChanged updates the rows.
        accoList = new ArrayList<AccoModel>();
        accoAdapter.setItems(accoList);

        historyListView = (ListView) findViewById(R.id.listview_history);
        historyListView.setOnItemClickListener(this);
        historyAdapter = new CellAdapter<String>(SearchHistoryCell.class);
        historyListView.setAdapter(historyAdapter);

        // Saved words are stored under this key, and the same store backs both showHistory and
        // startSearch.
        searchHistory = new SearchHistoryStore("acc.search.history");
        canLoadMore = true;
    }

    @Override
    public void onLoadFinished() {
        InKeLog.logInfo("AccoSearchListView", "refresh");
        super.onLoadFinished();
        // Shows the saved words once loading is done, if there are any.
        showHistory();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) getContext()).onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Any touch outside the search header hides the soft keyboard. Failures, such as a context
     * that is not an Activity, are only printed. The touch is always passed on to super, so
     * interception itself is unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!AppUtils.isTouchInsideView(ev, searchHeadView)) {
                AppUtils.hideKeyboardFromWindow((Activity) getContext(), getWindowToken());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * With no saved words this returns early and leaves both lists as they were.
     */
    private void showHistory() {
        ArrayList<String> words = searchHistory.getHistory();
        InKeLog.logInfo("AccoSearchListView", "showHistory:words:" + words);
        if (words == null || words.size() <= 0) {
            return;
        }
        historyListView.setVisibility(View.VISIBLE);
        accoListView.setVisibility(View.GONE);
        historyAdapter.setItems(words);
    }

    /**
     * Example: totalCount 32 after pages of 15, 15 and 2 gives a size of 32, which is at least 32,
     * so the footer is removed and paging stops. If a response reports a total of 0 with an empty
     * list, it also stops.
     */
    private void hideLoadMoreWhenDone(int totalCount) {
        if (accoList.size() >= totalCount) {
            loadMoreCell.setVisibility(View.GONE);
            accoListView.removeFooterView(loadMoreCell);
            canLoadMore = false;
        }
    }

    /**
     * The keyword is stored before the empty check, so clearing the text updates it without
     * sending a request. While a request is running, each call removes the pending delayed run and
     * schedules a new one a second later, so rapid changes collapse into one search. The word is
     * added to history in both branches.
     */
    private void startSearch(String keyword, boolean needAddHistory) {
        InKeLog.logInfo("AccoSearchListView", "startSearch:keyword:" + keyword + "mIsRequesting:" + isRequesting);
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        InKeLog.logInfo("AccoSearchListView", "开始搜索歌曲");
        if (isRequesting) {
            // A request is still running: run the search again after a delay
            mainHandler.removeCallbacks(searchRunnable);
            mainHandler.postDelayed(searchRunnable, 1000);
            if (needAddHistory) {
                searchHistory.addHistory(this.keyword);
            }
            return;
        }
        if (needAddHistory) {
            searchHistory.addHistory(this.keyword);
        }
        post(searchRunnable);
    }

    /**
     * Puts the footer back if it was removed, switches from the history list to the results list,
     * and requests offset 0 with a count of 15 through the first-page handler.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            resetFooter();
            historyListView.setVisibility(View.GONE);
            accoListView.setVisibility(View.VISIBLE);
            AccompanyCtrl.accompanySearch(accompanyListListener, keyword, 0, 15);
        }
    };

    /**
     * Requests the next 15 starting at the loaded count. For example, after one full page the
     * offset is 15.
     */
    private void isScrollIdle() {
        InKeLog.logInfo("AccoSearchListView", "onGetMore:mIsRequesting:" + isRequesting);
        if (isRequesting) {
            return;
        }
        AccompanyCtrl.accompanySearch(moreAccompanyListListener, keyword, accoList.size(), 15);
    }

    private String getEmptyText() {
        return StringUtils.getString(R.string.acco_search_emty);
    }

    /**
     * hideLoadMoreWhenDone may have removed the footer, so a fresh GetMoreCell is added when none
     * is present, hidden until results come back.
     */
    private void resetFooter() {
        if (accoListView.getFooterViewsCount() <= 0) {
            loadMoreCell = new GetMoreCell(getContext());
            accoListView.addFooterView(loadMoreCell);
            loadMoreCell.setVisibility(View.GONE);
        }
        canLoadMore = true;
    }

    /**
     * Empties the list in place, because the adapter holds this same instance, then restores the
     * footer and paging flag as resetFooter does.
     */
    private void clearResults() {
        if (accoList != null)
            accoList.clear();
        accoAdapter.notifyDataSetChanged();
        if (accoListView.getFooterViewsCount() <= 0) {
            loadMoreCell = new GetMoreCell(getContext());
            accoListView.addFooterView(loadMoreCell);
            loadMoreCell.setVisibility(View.GONE);
        }
        canLoadMore = true;
    }

    /**
     * Handles first-page responses. Every failure path clears the list, and success replaces it
     * entirely.
     */
    private TextHttpResponseHandler accompanyListListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatusCode, Header[] headers, String content) {
            InKeLog.logInfo("AccoSearchListView", "accompanyListListener:onSuccess:responseString:" + content);
            isRequesting = false;
            layoutLoader.hideLoading();
            loadMoreCell.setVisibility(View.GONE);
            AccompanyListModel resp = GsonHelper.fromJson(content, AccompanyListModel.class);
            // An unparseable body is treated like an empty result: the list is cleared and state 3
            // is shown with the empty text.
            if (resp == null) {
                clearResults();
                layoutLoader.showState(3, getEmptyText());
                return;
            }
            // The message falls back from the server's error_msg, to AppUtils' message for the
            // code, to the empty-result text.
            if (resp.dm_error != 0) {
                String error_msg = resp.error_msg;
                if (TextUtils.isEmpty(error_msg)) {
                    error_msg = AppUtils.getErrorMessage(resp.dm_error);
                }
                if (TextUtils.isEmpty(error_msg)) {
                    error_msg = getEmptyText();
                }
                clearResults();
                layoutLoader.showState(3, error_msg);
                return;
            }
            totalCount = resp.total;
            // An empty page clears the list; since the list is then empty, hideLoadMoreWhenDone
            // removes the footer whenever the total is zero or less.
            if (AppUtils.isListEmpty(resp.results)) {
                layoutLoader.hideLoading();
                clearResults();
                layoutLoader.showState(3, getEmptyText());
                hideLoadMoreWhenDone(totalCount);
                return;
            }
            loadMoreCell.setVisibility(View.VISIBLE);
            // The response list becomes accoList itself, so later pages are appended to it.
            accoList = resp.results;
            accoAdapter.setItems(accoList);
            hideLoadMoreWhenDone(totalCount);
        }

        @Override
        public void onFailure(int httpStatusCode, Header[] headers, String content, Throwable error) {
            InKeLog.logInfo("AccoSearchListView", "accompanyListListener:responseString:" + content + "throwable:" + error);
            isRequesting = false;
            clearResults();
            layoutLoader.showError();
            loadMoreCell.setVisibility(View.GONE);
        }

        @Override
        public void onStart() {
            InKeLog.logInfo("AccoSearchListView", "accompanyListListener:onPreRequest");
            isRequesting = true;
            layoutLoader.showLoading();
            loadMoreCell.setVisibility(View.GONE);
        }
    };

    /**
     * Handles page requests from scrolling. Its UI depends on whether results are already loaded:
     * with none, it drives the full-screen loader; otherwise it keeps the items and reports
     * through the footer title.
     */
    private TextHttpResponseHandler moreAccompanyListListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatusCode, Header[] headers, String content) {
            InKeLog.logInfo("AccoSearchListView", "moreAccompanyListListener:onSuccess:responseString:" + content);
            isRequesting = false;
            // Before parsing, the footer is reset to the generic more title, or hidden when
            // nothing is loaded.
            if (isResultsEmpty()) {
                layoutLoader.hideLoading();
                loadMoreCell.setVisibility(View.GONE);
            } else {
                loadMoreCell.showTitle();
                loadMoreCell.setTitle(StringUtils.getString(R.string.global_more));
            }
            AccompanyListModel resp = GsonHelper.fromJson(content, AccompanyListModel.class);
            if (resp == null) {
                if (isResultsEmpty()) {
                    layoutLoader.showState(3, getEmptyText());
                } else {
                    loadMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                }
                return;
            }
            // The message uses the same fallback chain as the first-page handler, but is shown
            // only when the list is empty; otherwise the loaded rows stay and the footer gets the
            // click-to-get-more text.
            if (resp.dm_error != 0) {
                String error_msg = resp.error_msg;
                if (TextUtils.isEmpty(error_msg)) {
                    error_msg = AppUtils.getErrorMessage(resp.dm_error);
                }
                if (TextUtils.isEmpty(error_msg)) {
                    error_msg = getEmptyText();
                }
                if (isResultsEmpty()) {
                    layoutLoader.showState(3, error_msg);
                } else {
                    loadMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                }
                return;
            }
            totalCount = resp.total;
            if (AppUtils.isListEmpty(resp.results)) {
                if (isResultsEmpty()) {
                    layoutLoader.hideLoading();
                    layoutLoader.showState(3, getEmptyText());
                } else {
                    loadMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                }
                hideLoadMoreWhenDone(totalCount);
                return;
            }
            loadMoreCell.setVisibility(View.VISIBLE);
            // New results are appended in place, and the adapter shares this list, so notifying it
            // is enough.
            accoList.addAll(resp.results);
            accoAdapter.notifyDataSetChanged();
            hideLoadMoreWhenDone(totalCount);
        }

        @Override
        public void onFailure(int httpStatusCode, Header[] headers, String content, Throwable error) {
            InKeLog.logInfo("AccoSearchListView", "moreAccompanyListListener:responseString:" + content + "throwable:" + error);
            isRequesting = false;
            // With loaded results, the footer stays visible with the click-to-get-more title
            // instead of the error view.
            if (isResultsEmpty()) {
                layoutLoader.showError();
                loadMoreCell.setVisibility(View.GONE);
            } else {
                loadMoreCell.setVisibility(View.VISIBLE);
                loadMoreCell.showTitle();
                loadMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
            }
        }

        @Override
        public void onStart() {
            InKeLog.logInfo("AccoSearchListView", "moreAccompanyListListener:onPreRequest");
            isRequesting = true;
            // The first request shows the full-screen loader; later ones show a spinner in the
            // footer.
            if (isResultsEmpty()) {
                layoutLoader.showLoading();
                loadMoreCell.setVisibility(View.GONE);
            } else {
                loadMoreCell.setVisibility(View.VISIBLE);
                loadMoreCell.showLoading();
            }
        }
    };

    private boolean isResultsEmpty() {
        return AppUtils.isListEmpty(this.accoList);
    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last row visible. getCount includes the footer,
        // so 15 items plus the footer give a count of 16 and need position 15 visible.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
            isScrollIdle();
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        String word = historyAdapter.getItem(position);
        InKeLog.logInfo("AccoSearchListView", "onItemClick:word:" + word);
        if (TextUtils.isEmpty(word)) {
            return;
        }
        searchHeadView.setKeyword(word);
        startSearch(word, true);
        // The keyboard is hidden after 500 ms, once the typed word and search have been applied.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideKeyboardFromWindow((Activity) getContext(), getWindowToken());
            }
        }, 500);
    }
}
