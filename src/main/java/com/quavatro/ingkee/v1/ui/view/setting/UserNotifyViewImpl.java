/*
 * Runs a notification settings screen with a message alert toggle, a chat toggle and a paged list
 * of users fetched through NotifyController. onShow builds the layout, wires the listeners and
 * first shows both toggles from PrefsCache ("no_alert_time" and "CHAT_SWITCH_STAT"). It then asks
 * the server for both states, whose replies overwrite the toggles and the stored values.
 * onLoadFinished fetches the first page of 10 users, and scrolling to the bottom or tapping the
 * footer appends later pages. User toggle changes go to the server, while the ignore flags keep
 * toggle changes made by code from sending a request back.
 */
package com.quavatro.ingkee.v1.ui.view.setting;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.presenter.setting.ChatSwitchPresenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.notify.NotifyRecentResultModel;
import com.quavatro.ingkee.entity.notify.NotifyStatModel;
import com.quavatro.ingkee.entity.notify.NotifyUserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.core.logic.callback.NotifyController;
import com.quavatro.ingkee.v1.ui.cell.GetMoreCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.setting.cell.NotifyUserListCell;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * The view registers itself for clicks, scrolling, item clicks and toggle changes, and each
 * handler tells its sources apart by view id.
 */
public class UserNotifyViewImpl extends IngKeeBaseView implements OnClickListener, OnScrollListener, OnItemClickListener, OnCheckedChangeListener, ChatSwitchCallback {

    public static final String TAG = UserNotifyViewImpl.class.getSimpleName();

    private ToggleButton msgToggle;
    private ToggleButton chatToggle;
    
    // List UI Controller
    private ListView listView;
    /**
     * This footer under the list shows either a loading state or a title such as a retry prompt.
     * It is removed from the list once every user has been loaded.
     */
    private GetMoreCell getMoreCell;
    private CellAdapter<NotifyUserModel> adapter;
    /**
     * The users loaded so far, handed to the adapter in onShow. Its size is the offset for the
     * next page request.
     */
    private ArrayList<NotifyUserModel> notifyUsers;
    
    /**
     * Created in onShow with this view as its ChatSwitchCallback.
     */
    private ChatSwitchPresenter chatSwitchPresenter;
    
    /**
     * While true, onCheckedChanged ignores the message toggle, so setChecked calls made by
     * setSwitchStats send no request to the server.
     */
    private boolean ignoreMsgToggle = true;
    /**
     * Cleared once the number of users held reaches the server's total. Both load-more triggers
     * check it.
     */
    private boolean hasMore = true;
    /**
     * Set in notifyRecentListener.onStart and cleared in its onFailure and onSuccess, so
     * loadMoreUsers cannot start overlapping page requests.
     */
    private boolean mIsRequesting = false;
    /**
     * Same role as ignoreMsgToggle, but for the chat toggle and its presenter requests.
     */
    private boolean ignoreChatToggle = true;

    private ImageButton backButton;
    private TextView titleView;
    private Button rightButton;

    public UserNotifyViewImpl(Context context) {
        super(context);
    }

    // 设置列表可见
    private void setListVisible(boolean visible) {
        if (visible) {
            this.listView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the list also clears the loader state, so no loading or error display stays
            // on screen for a list that is no longer shown.
            this.listView.setVisibility(View.GONE);
            this.layoutLoader.hideState();
        }
    }

    /**
     * Decides whether the whole-page loader or the footer cell reports request progress.
     */
    private boolean isListEmpty() {
        return AppUtils.isListEmpty(notifyUsers);
    }

    /**
     * The offset is the number of users already held and the page size is 10, so with 20 loaded
     * the next request starts at 20. Nothing is sent while mIsRequesting is set; onStart() sets it and
     * onSuccess and onFailure clear it.
     */
    private void loadMoreUsers() {
        InKeLog.logInfo(TAG, "mIsRequesting:" + mIsRequesting);
        if (mIsRequesting) {
            return;
        }
        NotifyController.fetchRecent(notifyRecentListener, notifyUsers.size(), 10);
    }

    // 设置开关状态
    private void setSwitchStats(int stat) {
        // 设置Toggle状态
        ignoreMsgToggle = true;
        // Stat 0 turns the toggle off and hides the list. Stat 1 and every other value, for
        // example 2, turn it on and show the list. ignoreMsgToggle is held true around these
        // calls.
        switch (stat) {
            case 0:
                this.msgToggle.setChecked(false);
                this.setListVisible(false);
                break;

            case 1:
                this.msgToggle.setChecked(true);
                this.setListVisible(true);
                break;

            default:
                this.msgToggle.setChecked(true);
                this.setListVisible(true);
                break;
        }
        // Cleared afterwards so that later taps by the user are sent to the server again.
        ignoreMsgToggle = false;
    }

    /**
     * A missing value defaults to 0, so on first use the chat toggle is checked. Stored 0 checks
     * the toggle, 1 unchecks it, and any other value leaves it as it is.
     */
    public void  restoreChatSwitch() {
        switch (PrefsCache.getInstance().getInt("CHAT_SWITCH_STAT", 0)) {
            case 0:
                this.setChatToggleOn();
                break;

            case 1:
                this.setChatToggleOff();
                break;
        }
    }

    /**
     * CompoundButton.setChecked fires the change listener synchronously, so the flag must be set
     * before the call and cleared right after to suppress the request.
     */
    public void setChatToggleOn() {
        ignoreChatToggle = true;
        this.chatToggle.setChecked(true);
        ignoreChatToggle = false;
    }
    
    /**
     * Mirror of setChatToggleOn for the unchecked state.
     */
    public void setChatToggleOff() {
        ignoreChatToggle = true;
        this.chatToggle.setChecked(false);
        ignoreChatToggle = false;
    }

    /**
     * The listeners are registered before the toggles get their first values, which is why
     * setSwitchStats and restoreChatSwitch rely on the ignore flags. The local values are shown
     * first, and the server requests then overwrite them when they answer.
     */
    @Override
    public void onShow() {
        super.onShow();
        chatSwitchPresenter = new ChatSwitchPresenter(this);
        setContentView(R.layout.user_setting_msg_no_disturb);
        initLayout((ViewGroup) findViewById(R.id.container));
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(StringUtils.getString(R.string.settings_manage_push));
        rightButton = (Button) findViewById(R.id.rbtn);
        rightButton.setVisibility(View.VISIBLE);
        this.listView = (ListView) findViewById(R.id.listview);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(this);
        this.getMoreCell = new GetMoreCell(this.getContext());
        // The footer is added before the adapter is set, which older ListView versions require.
        this.listView.addFooterView(getMoreCell);
        // Kept hidden until a page request starts, and notifyRecentListener.onStart decides its
        // state.
        this.getMoreCell.setVisibility(View.GONE);
        this.hasMore = true;

        this.adapter = new CellAdapter<NotifyUserModel>(NotifyUserListCell.class);
        this.listView.setAdapter(adapter);

        this.notifyUsers = new ArrayList<NotifyUserModel>();
        // Loaded pages are added to this list and followed by notifyDataSetChanged on the adapter.
        this.adapter.setItems(this.notifyUsers);

        this.msgToggle = (ToggleButton) findViewById(R.id.togglebtn_msg);
        this.msgToggle.setOnCheckedChangeListener(this);
        chatToggle = (ToggleButton) findViewById(R.id.togglebtn_chat);
        chatToggle.setOnCheckedChangeListener(this);

        // 先从本地配置读取系统设置
        if (PrefsCache.getInstance().getBoolean("no_alert_time", true)) {
            // A missing "no_alert_time" value counts as true, giving stat 1: the toggle is on and
            // the list is shown.
            this.setSwitchStats(1);
        } else {
            this.setSwitchStats(0);
        }
        
        // 本地配置读取聊天开关状态
        restoreChatSwitch();

        // 拉取开关状态
        NotifyController.fetchStat(this.switchStatListener);
        
        // 获取聊天开关状态
        chatSwitchPresenter.loadChatSwitch();
    }

    /**
     * Requests the first page at offset 0 with 10 users.
     */
    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        NotifyController.fetchRecent(this.notifyRecentListener, 0, 10);
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        switch (buttonView.getId()) {
            case R.id.togglebtn_msg:
                // The list is shown or hidden at once, before the server answers. switchOnListener
                // and switchOffListener may later flip it back.
                if (!ignoreMsgToggle) {
                    if (isChecked) {
                        NotifyController.setSwitch(this.switchOnListener, "on");
                    } else {
                        NotifyController.setSwitch(this.switchOffListener, "off");
                    }
                    this.setListVisible(isChecked);
                }
                break;

            case R.id.togglebtn_chat:
                if (!ignoreChatToggle) {
                    // The chat mapping is inverted: checking the toggle sends "off" and unchecking
                    // it sends "on". This matches stored value 0 meaning checked.
                    if (isChecked) {
                        chatSwitchPresenter.updateChatSwitch("off");
                    } else {
                        chatSwitchPresenter.updateChatSwitch("on");
                    }
                }
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                ((IngKeeBaseActivity) this.getContext()).onBackPressed();
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Taps on the footer load the next page only while more users remain.
        if (view == getMoreCell && hasMore) {
            loadMoreUsers();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Fires when scrolling stops with the last adapter position visible. The count includes the
     * footer, so with 10 users the count is 11 and position 10 must be visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ----------------------------------滑动到底部，刷新数据----------------------------------------
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && hasMore) {

            // ---------------- 加载下一页 ------------------
            loadMoreUsers();
        }
    }

    /**
     * Handles every page of the user list. The first page and later pages differ only in whether
     * notifyUsers is still empty.
     */
    private TextHttpResponseHandler notifyRecentListener = new TextHttpResponseHandler() {
        
        // On an empty list the whole-page loader shows progress. Otherwise the footer shows a
        // loading state below the rows already held.
        public void onStart() {
            mIsRequesting = true;
            if (UserNotifyViewImpl.this.isListEmpty()) {
                UserNotifyViewImpl.this.layoutLoader.showLoading();
                
                UserNotifyViewImpl.this.getMoreCell.setVisibility(View.GONE);
            } else {
                UserNotifyViewImpl.this.getMoreCell.setVisibility(View.VISIBLE);
                UserNotifyViewImpl.this.getMoreCell.showLoading();
            }
        };
        
        // Clears the request flag so the user can retry. An empty list gets the error page, and a
        // non-empty one gets a "click to get more" footer.
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            InKeLog.logInfo(TAG, "notifyRecentListener:responseString:" + responseString + "throwable:" + throwable);
            
            mIsRequesting = false;

            if (UserNotifyViewImpl.this.isListEmpty()) {
                // 加载失败
                UserNotifyViewImpl.this.layoutLoader.showError();
                
                UserNotifyViewImpl.this.getMoreCell.setVisibility(View.GONE);
            } else {
                UserNotifyViewImpl.this.getMoreCell.setVisibility(View.VISIBLE);
                
                UserNotifyViewImpl.this.getMoreCell.showTitle();
                UserNotifyViewImpl.this.getMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore));
            }
        };

        
        // The loader and footer are reset before the body is parsed. The branches below then
        // override them for error replies or empty pages.
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo(TAG, "notifyRecentListener:onSuccess:responseString:" + responseString);
            
            mIsRequesting = false;
            
            // 隐藏加载状态
            UserNotifyViewImpl.this.layoutLoader.hideState();
            // 如果是空的就隐藏底部加载更多
            if(UserNotifyViewImpl.this.isListEmpty()){

                // 显示成功之后，这两个都去掉
                UserNotifyViewImpl.this.layoutLoader.hideState();
                // 如果是空的就隐藏底部加载更多
                UserNotifyViewImpl.this.getMoreCell.setVisibility(View.GONE);
            }else{                
                UserNotifyViewImpl.this.getMoreCell.showTitle();
                UserNotifyViewImpl.this.getMoreCell.setTitle(StringUtils.getString(R.string.global_more)); 
            }

            // A null result or a nonzero dm_error both count as a failed request.
            NotifyRecentResultModel result = GsonHelper.fromJson(responseString, NotifyRecentResultModel.class);

            // 如果返回错误
            if (result == null || result.dm_error != 0) {
                // 如果是空的就加载失败页面
                if (UserNotifyViewImpl.this.isListEmpty()) {
                    // 加载失败
                    UserNotifyViewImpl.this.layoutLoader.showError();                    
                } else {
                    UserNotifyViewImpl.this.getMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore)); 
                }
                InKeLog.logInfo(TAG, "最近通知请求失败");
                return;
            }

            // 如果返回空的
            if (AppUtils.isListEmpty(result.recent)) {
                if(UserNotifyViewImpl.this.isListEmpty()){

                    // 显示成功之后，这两个都去掉
                    UserNotifyViewImpl.this.layoutLoader.hideState();
                    // 显示提示页面
                    UserNotifyViewImpl.this.layoutLoader.showError();
                }else{
                    UserNotifyViewImpl.this.getMoreCell.setTitle(StringUtils.getString(R.string.userhome_click_to_getmore)); 
                }

                return;
            }
            
            //--------------显示元素------------
            UserNotifyViewImpl.this.getMoreCell.setVisibility(View.VISIBLE);
            
            InKeLog.logInfo(TAG, "最近通知请求成功:size:" + result.recent.size() + "model.total:" + result.total);

            // Appending here grows notifyUsers.size(), which becomes the next offset: after two
            // pages of 10, the next request starts at 20.
            UserNotifyViewImpl.this.notifyUsers.addAll(result.recent);
            UserNotifyViewImpl.this.adapter.notifyDataSetChanged();

            // 加载完毕
            if (UserNotifyViewImpl.this.notifyUsers.size() >= result.total) {
                UserNotifyViewImpl.this.listView.removeFooterView(UserNotifyViewImpl.this.getMoreCell);
                UserNotifyViewImpl.this.hasMore = false;
            }
        }
    };

    /**
     * A failure only logs, so the toggle keeps the value read from PrefsCache in onShow.
     */
    private TextHttpResponseHandler switchStatListener = new TextHttpResponseHandler() {

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            InKeLog.logInfo(TAG, "switchStatListener:responseString:" + responseString + "throwable:" + throwable);

        };

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo(TAG, "switchStatListener:onSuccess:responseString:" + responseString);

            NotifyStatModel result = GsonHelper.fromJson(responseString, NotifyStatModel.class);

            // 如果错误了直接返回
            if (result == null || result.dm_error != 0) {
                InKeLog.logInfo(TAG, "开启消息状态请求失败");
                return;
            }

            InKeLog.logInfo(TAG, "开启消息状态:stat:" + result.stat);

            // 设置 Toggle状态
            UserNotifyViewImpl.this.setSwitchStats(result.stat);
            // Stores false for stat 0 and true for any other stat, the same split setSwitchStats
            // uses. The next onShow therefore starts from the state the server last reported.
            switch (result.stat) {
                case 0:
                    PrefsCache.getInstance().putBoolean("no_alert_time", false);
                    PrefsCache.getInstance().commitEdits();
                    break;
                case 1:
                    PrefsCache.getInstance().putBoolean("no_alert_time", true);
                    PrefsCache.getInstance().commitEdits();
                    break;
                default:
                    PrefsCache.getInstance().putBoolean("no_alert_time", true);
                    PrefsCache.getInstance().commitEdits();
                    break;

            }

        }
    };

    /**
     * Both a failed request and an error reply call setSwitchStats(0), which unchecks the toggle
     * and hides the list without sending another request.
     */
    private TextHttpResponseHandler switchOnListener = new TextHttpResponseHandler() {

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            InKeLog.logInfo(TAG, "switchOnListener:responseString:" + responseString + "throwable:" + throwable);
            UserNotifyViewImpl.this.setSwitchStats(0);

        };

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo(TAG, "switchOnListener:onSuccess:responseString:" + responseString);
            BaseModel result = GsonHelper.fromJson(responseString, BaseModel.class);

            // 成功就保存开关状态
            if (result != null && result.dm_error == 0) {
                PrefsCache.getInstance().putBoolean("no_alert_time", true);
                PrefsCache.getInstance().commitEdits();
                InKeLog.logInfo(TAG, "开启消息提醒成功");
                return;
            }

            InKeLog.logInfo(TAG, "开启消息提醒失败");
            UserNotifyViewImpl.this.setSwitchStats(0);
        };
    };
    /**
     * A failed request rechecks the toggle and shows the list again. An error reply is only
     * logged, leaving the toggle off and "no_alert_time" unchanged.
     */
    private TextHttpResponseHandler switchOffListener = new TextHttpResponseHandler() {

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            InKeLog.logInfo(TAG, "switchOffListener:responseString:" + responseString + "throwable:" + throwable);
            UserNotifyViewImpl.this.setSwitchStats(1);

        };

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo(TAG, "switchOffListener:onSuccess:responseString:" + responseString);

            BaseModel result = GsonHelper.fromJson(responseString, BaseModel.class);

            // 如果错误了直接返回
            if (result == null || result.dm_error != 0) {
                InKeLog.logInfo(TAG, "关闭消息提醒失败");
                return;
            }

            PrefsCache.getInstance().putBoolean("no_alert_time", false);
            PrefsCache.getInstance().commitEdits();

            InKeLog.logInfo(TAG, "关闭消息提醒成功");
        };
    };

    /**
     * Stores 0 or 1 before updating the toggle with the same mapping as restoreChatSwitch. Any
     * other value changes neither the stored value nor the toggle.
     */
    @Override
    public void setChatSwitch(int chatSwitch) {
        switch (chatSwitch) {
            case 0:
                PrefsCache.getInstance().putInt("CHAT_SWITCH_STAT", 0);
                PrefsCache.getInstance().commitEdits();
                setChatToggleOn();
                break;
            case 1:
                PrefsCache.getInstance().putInt("CHAT_SWITCH_STAT", 1);
                PrefsCache.getInstance().commitEdits();
                setChatToggleOff();
                break;
        }
    }
}
