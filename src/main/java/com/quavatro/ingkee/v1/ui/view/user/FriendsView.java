/*
 * Shows a paged list of a user's fans or followings, chosen by the view param type "type_fans" or
 * "type_follows" and by the numeric user id in the param data. onShow builds the list, a
 * GetMoreCell footer and the adapter over friends, and onLoadFinished fetches the first ten users.
 * Later pages of ten start at friends.size() and are requested by an idle scroll near the end or a
 * tap on the footer. Every request shares one FanOrFollowingListener, whose onStart sets
 * isRequesting so loadMore sends one request at a time. handleFriendsResult appends users and
 * removes the footer once the server's total is reached.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.quavatro.ingkee.entity.user.UserFollowingOrFanListModel;
import com.quavatro.ingkee.entity.user.UserFollowingOrFanModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.user.cell.UserListCell;

import java.util.ArrayList;

import org.apache.http.Header;

public class FriendsView extends IngKeeBaseView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private CellAdapter<UserFollowingOrFanModel> adapter;
    /**
     * Backing list shared with the adapter through setItems; new rows appear only after
     * notifyDataSetChanged.
     */
    private ArrayList<UserFollowingOrFanModel> friends = null;
    private GetMoreCell getMoreCell;
    /**
     * Turns false once hideFooterIfLoaded sees every user; after that neither scrolling nor the
     * footer loads more.
     */
    private boolean hasMore = true;
    private View failureContainer;
    private TextView noUsersTip;
    private boolean isRequesting = false;

    private ListView listView;

    /**
     * Server-reported total count; it stays -1 until the first successful response.
     */
    private int total = -1;

    /**
     * One handler instance serves every page request, so isRequesting and the footer state are
     * shared across all of them.
     */
    private FanOrFollowingListener fanOrFollowingListener = new FanOrFollowingListener();

    private String listType;
    private int userId;


    public FriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendsView(Context context) {
        super(context);
    }

    private class FanOrFollowingListener extends TextHttpResponseHandler {

        /**
         * Marks a request as outstanding, so loadMore skips until handleFriendsResult or
         * onFailure clears the flag. An empty list shows the full-screen loader;
         * otherwise the footer shows its spinner.
         */
        @Override
        public void onStart() {
            isRequesting = true;
            if (isListEmpty()) {
                layoutLoader.showLoading();
                getMoreCell.setVisibility(View.GONE);
            } else {
                getMoreCell.setVisibility(View.VISIBLE);
                getMoreCell.showLoading();
            }
        }

        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            InKeLog.logInfo("FriendsView", "FanOrFollowingListListener:onSuccess:responseString:" + s);
            // Checked before handleFriendsResult appends, so it reflects the list as it was before
            // this page.
            if (isListEmpty()) {
                layoutLoader.hideState();
                getMoreCell.setVisibility(View.GONE);
            } else {
                getMoreCell.showTitle();
                getMoreCell.setTitle(StringUtils.getString(R.string.global_more));
            }
            handleFriendsResult(s);
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            InKeLog.logInfo("FriendsView", "FanOrFollowingListListener:responseString:" + s + "throwable:" + throwable);
            // Clearing the flag lets the next scroll or footer tap retry from the same offset.
            isRequesting = false;
            if (isListEmpty()) {
                layoutLoader.showError();
                getMoreCell.setVisibility(View.GONE);
            } else {
                getMoreCell.setVisibility(View.VISIBLE);
                getMoreCell.showTitle();
                getMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
            }
        }
    }

    // Drops the footer once every user has been loaded
    private void hideFooterIfLoaded(int total) {
        // Example: with total 25 and pages of 10, 10 and 5 the sizes go 10, 20, 25; only at 25 is
        // the footer removed and hasMore set false. A total of 0 with no users removes it on the
        // first reply.
        if (friends.size() >= total) {
            getMoreCell.setVisibility(View.GONE);
            listView.removeFooterView(getMoreCell);
            hasMore = false;
        }
    }


    private void handleFriendsResult(String responseString) {
        InKeLog.logInfo("FriendsView", "handleFriendsResult");
        UserFollowingOrFanListModel model = GsonHelper.fromJson(responseString, UserFollowingOrFanListModel.class);
        InKeLog.logInfo("FriendsView", "handleFriendsResult:model:" + model);
        // A null model or a non-zero dm_error goes to showLoadFailure.
        if (model != null && model.dm_error == 0) {
            total = model.total;
            InKeLog.logInfo("FriendsView", "total:" + model.total);
            // An empty page on an empty list swaps the list for the no-users tip; on a non-empty
            // list it only resets the footer title.
            if (AppUtils.isListEmpty(model.users)) {
                if (isListEmpty()) {
                    layoutLoader.hideState();
                    failureContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    noUsersTip.setText(getFailureTip());
                } else {
                    getMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
                }
                hideFooterIfLoaded(total);
                isRequesting = false;
                return;
            }
            getMoreCell.setVisibility(View.VISIBLE);
            friends.addAll(model.users);
            isRequesting = false;
            adapter.notifyDataSetChanged();
            hideFooterIfLoaded(total);
        } else {
            showLoadFailure();
            isRequesting = false;
        }
    }

    /**
     * Cell class the CellAdapter creates for each row.
     */
    public Class<?> getCellClass() {
        return UserListCell.class;
    }

    @Override
    public void onShow() {
        super.onShow();

        // onShow rebuilds the layout, the adapter and an empty friends list, so calling it again
        // starts the list from scratch.
        setContentView(R.layout.user_list_friends);

        listType = this.getViewParam().type;
        // data must print as a decimal integer, or Integer.parseInt throws NumberFormatException.
        userId = Integer.parseInt(this.getViewParam().data.toString());

        InKeLog.logInfo("FriendsView", "mType:" + listType + "userid:" + UserManager.getInstance().getUid() + "mUserId:" + userId);

        initLayout((ViewGroup) this.findViewById(R.id.container));
        failureContainer = findViewById(R.id.failure_container);
        noUsersTip = (TextView) findViewById(R.id.no_users_tip);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        getMoreCell = new GetMoreCell(getContext());
        // Added before setAdapter and kept hidden until onStart or a successful page shows it.
        listView.addFooterView(getMoreCell);
        getMoreCell.setVisibility(View.GONE);

        adapter = new CellAdapter<>(getCellClass());
        listView.setAdapter(adapter);

        friends = new ArrayList<>();
        adapter.setItems(friends);

        hasMore = true;
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        InKeLog.logInfo("FriendsView", "mUserId:" + userId + "mType:" + listType + "UserManager.ins().isLogin():" + UserManager.getInstance().isLogin() + "UserManager.ins().getUser().Id():" + UserManager.getInstance().getUid());
        // listType must be non-null here; any other type sends no request and leaves the view as
        // built.
        if (listType.equals("type_fans")) {
            // First page: offset 0, ten users.
            UserInfoController.getFans(userId, 0, 10, fanOrFollowingListener);
        } else if (listType.equals("type_follows")) {
            UserInfoController.getFollowings(userId, 0, 10, fanOrFollowingListener);
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        VdsAgent.onItemClick(this, adapterView, view, i, l);
        // Only the footer row reacts; taps on user rows do nothing here.
        if (view == getMoreCell) {
            if (hasMore) {
                loadMore();
            }
        }
    }

    private void showLoadFailure() {
        if (isListEmpty()) {
            layoutLoader.showState(3, getFailureTip());
        } else {
            getMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
        }
    }

    private boolean isListEmpty() {
        return AppUtils.isListEmpty(friends);
    }

    private String getFailureTip() {
        InKeLog.logInfo("FriendsView", "getFailureTip:mType:" + listType);
        // The tip names the empty case by list type; an unknown type falls back to the generic
        // loading-failure text.
        if ("type_follows".equals(this.listType)) {
            return StringUtils.getString(R.string.userhome_no_followings);
        } else if ("type_fans".equals(this.listType)) {
            return StringUtils.getString(R.string.userhome_no_fans);
        } else {
            return StringUtils.getString(R.string.global_loading_failure);
        }

    }


    private void loadMore() {
        // Locks on the view while checking isRequesting and issuing the call; the flag itself is
        // set only later, in onStart.
        synchronized (this) {
            InKeLog.logInfo("FriendsView", "onGetMore:mIsRequesting:" + isRequesting);
            if (!isRequesting) {
                if ("type_follows".equals(listType)) {
                    // The offset is the number of users already loaded, so the next page follows
                    // on from the last one.
                    UserInfoController.getFollowings(userId, friends.size(), 10, fanOrFollowingListener);
                } else if ("type_fans".equals(listType)) {
                    UserInfoController.getFans(userId, friends.size(), 10, fanOrFollowingListener);
                }
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == SCROLL_STATE_IDLE) {
            // getCount includes the footer. Example: 20 users plus the footer give 21, and with
            // the last visible position at 15 the gap is 6, under 30, so the next page is
            // requested while hasMore holds.
            if (absListView.getCount() - absListView.getLastVisiblePosition() < 30) {
                if (hasMore) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
