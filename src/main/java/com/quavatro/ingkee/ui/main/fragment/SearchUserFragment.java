/*
 * Fragment that pages user search results into a ListView, ten at a time, and opens a user's home
 * page when a row is tapped. search clears the list and requests from offset 0; loadMore,
 * triggered by stopping a scroll at the bottom or tapping the footer, requests the next page from
 * the current list size. Both share one TextHttpResponseHandler, which holds isRequesting from
 * onStart until success or failure, uses the full-screen LoadingView while the list is empty and
 * the GetMoreCell footer otherwise, parses the JSON with GsonHelper and appends users until the
 * server's total is reached.
 */
package com.quavatro.ingkee.ui.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.RecommendUserModel;
import com.quavatro.ingkee.entity.user.SearchUserResultModel;
import com.quavatro.ingkee.v1.core.b.callback.CompleteCallback;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.LoadingView;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.user.cell.SearchUserListCell;

import java.util.ArrayList;

import org.apache.http.Header;

@Instrumented
public class SearchUserFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static final String TAG = SearchUserFragment.class.getSimpleName();
    /**
     * Set to true only by onRefreshRequested, which the LoadingView's failure callback calls.
     */
    public boolean refreshPending;
    protected LoadingView loader;
    private View rootView;
    /**
     * Set only by the one-argument constructor; it is the context given to LoadingView and
     * Navigator.openOtherUserHomeById.
     */
    private Context context;
    private ListView listView;

    private CellAdapter<RecommendUserModel> adapter;

    /**
     * Footer that shows a loading indicator or a tap-for-more title; it is removed once all
     * results are loaded and put back by search.
     */
    private GetMoreCell footerCell;
    /**
     * Created in initViews and passed to adapter.setItems; its size is the offset for the next
     * page and its indexes match row positions.
     */
    private ArrayList<RecommendUserModel> userList = null;
    /**
     * Number of users asked for in each request.
     */
    private final int pageSize = 10;
    private boolean hasMore = true;
    /**
     * While true, both search and loadMore return at once, so only one request runs at a time.
     */
    private boolean isRequesting = false;
    /**
     * Stored by search before it checks listView, and reused by loadMore for every later page.
     */
    private String keyword;

    public SearchUserFragment() {
    }

    public SearchUserFragment(Context context) {
        this.context = context;
    }

    /**
     * Runs from onCreateView once rootView exists; the footer is added before setAdapter, an order
     * older ListView versions require, and stays hidden until a request starts.
     */
    private void initViews() {
        initLoader((ViewGroup) rootView.findViewById(R.id.container));

        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        Context content;
        if (getActivity() != null) {
            content = getActivity();
        } else {
            content = InKeApplication.getInstance().getApplicationContext();
        }

        footerCell = new GetMoreCell(content);
        listView.addFooterView(footerCell);
        footerCell.setVisibility(View.GONE);

        adapter = new CellAdapter<RecommendUserModel>(SearchUserListCell.class);
        listView.setAdapter(adapter);
        userList = new ArrayList<RecommendUserModel>();
        adapter.setItems(userList);

        hasMore = true;
    }

    private void clearUsers() {
        userList.clear();
        adapter.notifyDataSetChanged();
    }

    private boolean isListEmpty() {
        return AppUtils.isListEmpty(userList);
    }

    /**
     * Offset is the number of users already held: after two full pages the request asks for 10
     * users from offset 20.
     */
    private void loadMore() {
        InKeLog.logInfo(TAG, "mIsRequesting:" + isRequesting);
        if (isRequesting) {
            return;
        }

        // Nothing is requested until search has stored a non-empty keyword.
        if (!StringUtils.isNotEmpty(keyword)) {
            return;
        }

        UserInfoController.getSearchUserResult(searchListener, keyword, userList.size(), pageSize);
    }

    public void onRefreshRequested() {
        refreshPending = true;
    }

    protected void initLoader(ViewGroup container) {
        loader = new LoadingView(context, container, loaderListener);
    }

    /**
     * Returns early while a request runs, before onCreateView, or for an empty keyword; otherwise
     * it resets paging and requests the first page.
     */
    public void search(String keyword) {
        if (isRequesting) {
            return;
        }

        this.keyword = keyword;
        if (listView == null || !StringUtils.isNotEmpty(this.keyword)) {
            return;
        }

        // The footer was removed when the last page arrived, so a new search puts it back, hidden,
        // to allow paging again.
        if (listView.getFooterViewsCount() < 1) {
            listView.addFooterView(footerCell);
            footerCell.setVisibility(View.GONE);
        }

        hasMore = true;
        clearUsers();
        UserInfoController.getSearchUserResult(searchListener, this.keyword, 0, pageSize);
    }

    private CompleteCallback loaderListener = new CompleteCallback() {
        @Override
        public void onFailure() {
            SearchUserFragment.this.onRefreshRequested();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_user, container,
                false);
        initViews();
        return rootView;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // A tap on the footer while more pages exist loads the next page instead of opening a
        // user.
        if (view == footerCell && hasMore) {
            loadMore();
            return;
        }
        // No header is added, so a row's position is its index in userList.
        RecommendUserModel user = userList.get(position);
        int userId = user.user.id;
        Navigator.openOtherUserHomeById(context, userId);
    }

    private TextHttpResponseHandler searchListener = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            isRequesting = true;
            // The full-screen loading display is used only for the first page; later pages show
            // progress in the footer so the loaded users stay visible.
            if (isListEmpty()) {
                loader.showLoading();
                footerCell.setVisibility(View.GONE);
            } else {
                footerCell.setVisibility(View.VISIBLE);
                footerCell.showLoading();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Without a response body nothing is logged, but the request state and UI still reset.
            if (responseString != null) {
                InKeLog.logInfo(TAG, "searchUserListener:responseString:" + responseString + "throwable:" + throwable);
            }

            isRequesting = false;
            // An empty list shows the full-screen error; otherwise the footer offers a tap to
            // retry.
            if (isListEmpty()) {
                loader.showError();
                footerCell.setVisibility(View.GONE);
            } else {
                footerCell.setVisibility(View.VISIBLE);
                footerCell.showTitle();
                footerCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "searchUserListener:onSuccess:responseString:" + responseString);
            // The request state and loading display are reset before parsing, so a body that fails
            // to parse still clears them.
            isRequesting = false;
            if (isListEmpty()) {
                loader.hideLoading();
                footerCell.setVisibility(View.GONE);
            } else {
                footerCell.showTitle();
                footerCell.setTitle(StringUtils.getString(R.string.global_more));
            }

            SearchUserResultModel model = GsonHelper.fromJson(responseString, SearchUserResultModel.class);
            // An unparseable body shows the error screen on an empty list, or a retry prompt in
            // the footer.
            if (model == null) {
                if (!isListEmpty()) {
                    footerCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                } else {
                    loader.showError();
                }

                return;
            }


            if (AppUtils.isListEmpty(model.users)) {// 数据为空的处理
                // An empty first page shows the no-result state; an empty later page keeps hasMore
                // true, so with 15 users loaded the next load asks again from offset 15.
                if (isListEmpty()) {
                    loader.showState(3, StringUtils.getString(R.string.userhome_search_user_noresult));
                } else {
                    footerCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                }
            } else {
                footerCell.setVisibility(View.VISIBLE);

                InKeLog.logInfo(TAG, "model.users.size:" + model.users.size());
                userList.addAll(model.users);
                adapter.notifyDataSetChanged();
                InKeLog.logInfo(TAG, "dataList.size:" + userList.size());
                // Stops paging once the server's total is reached: with total 23, pages of 10, 10
                // and 3 bring the size to 23, the footer is removed and hasMore becomes false.
                if (userList.size() >= model.total) {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerCell);
                    }
                    hasMore = false;
                }
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops, not on every scroll frame.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }

        // The count includes the footer, so with 10 users and the footer the count is 11 and the
        // check passes when position 10 is visible.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            if (hasMore) {
                loadMore();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
