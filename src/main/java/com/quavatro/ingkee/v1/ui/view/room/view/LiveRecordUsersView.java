/*
 * Viewer list for recorded playback. setRoomId fires two requests at once: the viewed count goes
 * to viewedNum and the online-count label, and the viewer list goes to the adapter. Paging is off,
 * because the scroll listener is removed and requestFirstPageUsers only logs, so the list loads
 * once per setRoomId. setCreatorUser stores the host, who decides whether the current user is
 * added to the list and who opens in the info dialog.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageDispatcher;
import com.quavatro.ingkee.common.http.ResponseParser;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveRecordUsersModel;
import com.quavatro.ingkee.entity.live.LiveRecordViewedNumber;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.view.room.adapter.LiveRecordUserAdapter;
import com.quavatro.ingkee.v1.ui.view.room.adapter.RoomUserAdapter;
import com.quavatro.ingkee.v1.ui.view.user.callback.OnRelationChangedListener;

import org.apache.http.Header;

import java.util.ArrayList;

/**
 * 业务: 此类为直播房间用户列表信息处理，初始化点击事件，请求列表等相关操作
 */
public class LiveRecordUsersView extends RoomUsersView{


    /**
     * Set only through setCreatorUser. While it is null, isCreatorSelf is false and clicks on the
     * count container do nothing.
     */
    private UserModel hostUser = null;

    /**
     * Last viewed count from a successful response; it stays 0 until one arrives.
     */
    public int viewedNum = 0;

    public LiveRecordUsersView(Context context){
        super(context);
    }

    public LiveRecordUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isSelf(UserModel u){
        if (u == null) return false;
        // Compares by id with the logged-in uid; a null user is never self.
        return u.id == UserManager.getInstance().getUid();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Without a scroll listener, reaching the end of the list triggers no further loading.
        this.usersRecyclerView.setOnScrollListener(null);
        roomTypeView.setText(StringUtils.getString(R.string.room_live_viewed_num, new Object[0]));
    }

    @Override
    public void setCreatorUser(UserModel user) {
        super.setCreatorUser(user);
        this.hostUser = user;
    }

    @Override
    public void setRoomId(String roomId) {
        super.setRoomId(roomId);
        // The two requests run at the same time, and neither handler depends on the order of their
        // responses.
        LiveRecordCtrl.getRecordViewedNumber(viewedNumberListener,roomId);
        LiveRecordCtrl.getRecordUsers(usersListener,roomId);
    }

    @Override
    public void requestFirstPageUsers() {
        InKeLog.logInfo("RoomUsersView", "requestFirstPageUsers");
        InKeLog.logInfo("RoomUsersView", "请求第一页用户:requestFirstPageUsers");
    }

    @Override
    protected RoomUserAdapter createAdapter() {
        // context is cast to Activity, so this view must be inflated with an Activity context.
        return new LiveRecordUserAdapter((Activity) context,null);
    }

    @Override
    protected boolean isCreatorSelf() {
        if (hostUser == null) return false;
        return hostUser.id == UserManager.getInstance().getUid();
    }

    private TextHttpResponseHandler usersListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("RoomUsersView", "recordUsersListener:onSuccess:responseString:" + responseString);
            LiveRecordUsersModel resultModel = ResponseParser.fromJson(responseString, LiveRecordUsersModel.class);

            if (resultModel != null && resultModel.dm_error == 0) {
                InKeLog.logInfo("RoomUsersView", "请求直播间观看人成功");
                // Both branches put the current user at the front when the viewer is not the host:
                // 3 users from the server become 4 with self first, and a null list becomes a list
                // holding only self. The host sees the server list as is, or an empty list.
                if (AppUtils.isListNotEmpty(resultModel.users)) {
                    if (!isCreatorSelf()){
                        resultModel.users.add(0, UserManager.getInstance().getUser());
                    }
                    usersAdapter.setUsers(resultModel.users);
                }else {
                    if (resultModel.users == null) {
                        resultModel.users = new ArrayList<UserModel>();
                    }
                    if (!isCreatorSelf()){
                        resultModel.users.add(0, UserManager.getInstance().getUser());
                    }
                    usersAdapter.setUsers(resultModel.users);
                }
            } else {
                // On an error the adapter keeps its previous users; nothing is retried.
                InKeLog.logInfo("RoomUsersView", "请求直播间观看人失败");
            }
        }

        @Override
        public void onFailure(int errorCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("RoomUsersView", "recordUsersListener:responseString:" + responseString + "throwable:" + throwable);
        }

    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.room_usernum_container:{
                // The host's info dialog opens with room actions hidden. Its data is loaded only
                // when the host is someone other than the current user.
                if (hostUser != null) {
                    RoomUserInfoDialog dialog = new RoomUserInfoDialog((Activity) context);
                    dialog.setUserActionListener(privateChatListener);
                    dialog.showUser(hostUser, true,new OnRelationChangedListener() {
                        @Override
                        public void onRelationChanged(boolean isFollowing) {
                            InKeLog.logInfo("RoomUsersView", "room_usernum_container:onRelationChanged:isFollowing:"+isFollowing);
                        }
                    });
                    dialog.hideRoomActions();
                    if(!isSelf(hostUser)) {
                        dialog.loadData();
                    }
                    // Message 3036 is dispatched with the dialog as payload before show is called.
                    MessageDispatcher.getInstance().dispatch(3036, 0, 0, dialog);
                    dialog.show();
                }
            } break;
        }
    }

    private TextHttpResponseHandler viewedNumberListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo("RoomUsersView", "recordViewedNumberListener:onSuccess:responseString:" + responseString);

            LiveRecordViewedNumber resultModel = ResponseParser.fromJson(responseString, LiveRecordViewedNumber.class);

            if (resultModel != null && resultModel.dm_error == 0) {
                InKeLog.logInfo("RoomUsersView", "请求直播间观看人数成功");
                viewedNum = resultModel.viewed_num;
                // The count is stored in viewedNum and shown as the online-user number.
                setOnlineUsersNum(resultModel.viewed_num);
            } else {
                InKeLog.logInfo("RoomUsersView", "请求直播间观看人数失败");
            }
        }

        @Override
        public void onFailure(int errorCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("RoomUsersView", "recordViewedNumberListener:responseString:" + responseString + "throwable:" + throwable);
        }

    };
}
