/*
 * Shows a live room's host portrait, online count and a horizontal strip of viewers, and keeps the
 * strip in step with the server. The users list of the RoomUsersModel given to setRoomUsersModel
 * is handed to the adapter and then changed in place: first-page replies replace it, load-more
 * replies append to it, and each change is followed by notifyDataSetChanged. Count updates arrive
 * as message 3025 once registerListener has run, and they trigger a throttled first-page reload.
 * Scrolling to the end of the strip asks for the next 20 users. setRoomUsersModel must run before
 * count messages, scroll events or setCreatorUser, because those read the model without a null
 * check.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.CantJoinRoomEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.live.LiveUsersResultModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserResultModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.dialog.CommonDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.ingkee.v1.ui.view.room.adapter.RoomUserAdapter;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 直播用户列表视图
 */
public class RoomUsersView extends CustomBaseViewLinear implements OnClickListener {

	/**
	 * Room data shared with this view: the online count, the host, and the users list given to the
	 * adapter.
	 */
	public static class RoomUsersModel {
		public int onlineUsersNum = 0;
		public UserModel creator;
		ArrayList<UserModel> users = new ArrayList<UserModel>();
	}

	protected RoomUsersModel roomUsersModel;
	public RoomUserAdapter usersAdapter;
	protected RecyclerView usersRecyclerView;

	// 直播类型
	protected TextView roomTypeView;

	// 在线人数
	private TextView onlineNumView;

	// 用户容器
	private View usernumContainer;

	// 房间号
	protected String roomId;

	private LinearLayoutManager layoutManager;

	public RoomUsersView(Context context) {
		super(context);
	}

	public RoomUsersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns 0 before initViews creates the layout manager; after that it returns the manager's
	 * own result, which is -1 when nothing is visible.
	 */
	private int getFirstVisibleUserPosition() {
		if (layoutManager == null) {
			return 0;
		}
		return layoutManager.findFirstVisibleItemPosition();
	}

	private SimpleDraweeView creatorPortraitView;// 头像

	private SimpleDraweeView userTypeView;//用户类型图标

	private ImageView addButton;// 加人

	private ImageView reduceButton;// 减人

	/**
	 * 是否允许查看用户信息
	 */
	private boolean canShowUserInfo = true;

	@Override
	protected void initViews () {
		roomTypeView = (TextView) findViewById(R.id.txt_roomtype);
		onlineNumView = (TextView) findViewById(R.id.txt_usernum);
		creatorPortraitView = (SimpleDraweeView) findViewById(R.id.img_room_creator);
		usernumContainer = findViewById(R.id.room_usernum_container);
		usernumContainer.setOnClickListener(this);
		userTypeView = (SimpleDraweeView) this.findViewById(R.id.img_user_type);

		addButton = (ImageView) findViewById(R.id.iv_user_add);
		reduceButton = (ImageView) findViewById(R.id.iv_user_reduce);

		addButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);

		usersRecyclerView = (RecyclerView) findViewById(R.id.listview_users);
		// Horizontal and not reversed, so position 0 is the leftmost user and the load-more check
		// compares against the last adapter index.
		layoutManager = new LinearLayoutManager(this.getContext(),LinearLayoutManager.HORIZONTAL, false);
		usersRecyclerView.setLayoutManager(layoutManager);
		usersAdapter = createAdapter();
		usersRecyclerView.setAdapter(usersAdapter);
		usersRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				InKeLog.logInfo("RoomUsersView",
						"onScrollStateChanged:lastvisible:"+((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition());
				InKeLog.logInfo("RoomUsersView",  "onScrollStateChanged:count:" + recyclerView.getAdapter().getItemCount());
				// Load more only when scrolling has stopped with the last item visible, for
				// example 20 items with last visible index 19.
				boolean needLoadMore = newState == RecyclerView.SCROLL_STATE_IDLE
						&& ((LinearLayoutManager) recyclerView.getLayoutManager())
						.findLastVisibleItemPosition() == recyclerView.getAdapter().getItemCount()-1;
				InKeLog.logInfo("RoomUsersView", "onScrollStateChanged:needLoadMore:" + needLoadMore);
				// The count test stops paging once the list covers the online count. With 45
				// online and 20 loaded, offset 20 is requested; with 20 online and 20 loaded,
				// nothing is requested.
				if (needLoadMore && roomUsersModel.onlineUsersNum > usersAdapter.getItemCount()) {
					requestMoreUsers();
				}
			}
		});
	}

	@Override
	protected int getLayoutId () {
		return R.layout.room_users;
	}

	public void setCreatorUser (UserModel creator) {
		setCreator(creator, true);
	}

	/**
	 * Applies a host, and if its level is 0 or below and needReq is true, fetches the full
	 * profile. The reply calls back with needReq false, so a profile that still lacks a level does
	 * not loop. A null host changes nothing.
	 */
	private void setCreator(UserModel creator, boolean needReq) {
		InKeLog.logInfo("RoomUsersView", "setCreator:creator:" + creator + "needRequest:" + needReq);
		if (creator != null) {
			roomUsersModel.creator = creator;
			setCreatorPortrait(creator.portrait);
			// Tells the adapter whether the signed-in user is this host.
			usersAdapter.setMyRoom(isCreatorSelf());
			AppUtils.setUserTypeIcon(userTypeView, creator.rank_veri);
			if (creator.level <= 0 && needReq) {
				InKeLog.logInfo("RoomUsersView", "setCreator:\u8bf7\u6c42\u7528\u6237\u4fe1\u606f");
				UserInfoController.getUserInfo(userInfoListener, creator.id);
			}
		}
	}

	private void setCreatorPortrait(String url) {
		InKeLog.logInfo("RoomUsersView", "setPortrait:url:" + url);
		// Asks for a 100 by 100 variant loaded with the SMALL image type.
		final String imgUrl = ImageUrlBuilder.buildSizedUrl(url, 100, 100);
		ImageLoader.loadImage(creatorPortraitView, imgUrl, ImageRequest.ImageType.SMALL);
	}

	public void setPrivateChatListener(RoomUserInfoBaseDialog.UserActionListener privateChatListener) {
		this.usersAdapter.setDialogListener(privateChatListener);
		this.privateChatListener = privateChatListener;
	}

	/**
	 * Set by setPrivateChatListener and attached to the host info dialog opened from the count
	 * container.
	 */
	protected RoomUserInfoBaseDialog.UserActionListener privateChatListener;

	/**
	 * 设置是否允许查看用户信息
	 */
	public void setCanShowUserInfo(boolean canShowUserInfo) {
		this.canShowUserInfo = canShowUserInfo;
		usersAdapter.setCanShowUserInfo(canShowUserInfo);
	}

	/**
	 * Overridable so a subclass can supply its own adapter; the context is cast to Activity, so
	 * this view must sit inside an Activity.
	 */
	protected RoomUserAdapter createAdapter() {
		return new RoomUserAdapter((Activity) this.context, null);
	}

	protected void setOnlineUsersNum(int onlineUserNum) {
		InKeLog.logInfo("RoomUsersView", "setOnlineUsersNum:onlineUserNum:" + onlineUserNum);
		onlineNumView.setText(String.valueOf(onlineUserNum));
	}

	public void setRoomUsersModel(RoomUsersModel roomUsersModel) {
		InKeLog.logInfo("RoomUsersView", "setRoomUsersModel:roomUsersModel:" + roomUsersModel);
		this.roomUsersModel = roomUsersModel;
		setOnlineUsersNum(this.roomUsersModel.onlineUsersNum);
		usersAdapter.setUsers(this.roomUsersModel.users);
	}

	/**
	 * On a reply with dm_error 0, replaces the host with the full profile. Failures are only
	 * logged, and the partial host stays.
	 */
	private TextHttpResponseHandler userInfoListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomUsersView", "UserResultListener:onSuccess:responseString:" + responseString);
			UserResultModel model = GsonHelper.fromJson(responseString, UserResultModel.class);
			InKeLog.logInfo("RoomUsersView", "userInfoListener:onResult:model:" + model);
			if (model != null && model.dm_error == 0) {
				setCreator(model.user, false);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("RoomUsersView", "UserResultListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	public void setRoomId(String roomID) {
		this.roomId = roomID;
		usersAdapter.setSource(roomID);
	}

	/**
	 * Throttles first-page reloads to one immediate send per five seconds. The first call sends at
	 * once. A call within five seconds of the last send replaces any pending delayed request with
	 * one due five seconds later. Later calls send at once and cancel the pending one. For
	 * example, a send at 0 s, then a call at 3 s schedules one for 8 s, then a call at 6 s sends
	 * at once and cancels it. Math.abs also keeps a clock set backwards inside the window.
	 */
	public void requestFirstPageUsers() {
		InKeLog.logInfo("RoomUsersView", "requestFirstPageUsers:mIsRequesting:" + isRequesting);
		// A load-more in progress blocks the reload, because only the more-users request sets
		// isRequesting.
		if (isRequesting) {
			return;
		}
		InKeLog.logInfo("RoomUsersView", "\u8bf7\u6c42\u7b2c\u4e00\u9875\u7528\u6237:requestFirstPageUsers");
		if(-1L==lastRequestTime){
			InKeLog.logInfo("RoomUsersView", "\u8bf7\u6c42\u7b2c\u4e00\u9875\u7528\u6237:\u7b2c\u4e00\u6b21\u8bf7\u6c42");
			lastRequestTime = System.currentTimeMillis();
			LiveCtrl.getLiveUsers(firstPageListener, roomId, 0, 20);
		}else if(Math.abs(System.currentTimeMillis()-lastRequestTime)<5*1000L){
			InKeLog.logInfo("RoomUsersView", "\u8bf7\u6c42\u7b2c\u4e00\u9875\u7528\u6237:\u8bf7\u6c42\u9891\u7387\u592a\u9ad8\u4e86");
			this.removeCallbacks(firstPageRunnable);
			this.postDelayed(firstPageRunnable, 5*1000L);
		}else{
			lastRequestTime = System.currentTimeMillis();
			this.removeCallbacks(firstPageRunnable);
			InKeLog.logInfo("RoomUsersView", "\u8bf7\u6c42\u7b2c\u4e00\u9875\u7528\u6237:\u5f00\u59cb\u8bf7\u6c42");
			LiveCtrl.getLiveUsers(firstPageListener, roomId, 0, 20);
		}



	}

	/**
	 * Holds -1 until the first send. The delayed runnable sends without updating it, so the window
	 * is measured from the last immediate send.
	 */
	private long lastRequestTime = -1L;
	private Runnable firstPageRunnable = new Runnable() {
		@Override
		public void run () {
			InKeLog.logInfo("RoomUsersView", "\u8bf7\u6c42\u7b2c\u4e00\u9875\u7528\u6237:run");
			LiveCtrl.getLiveUsers(firstPageListener, roomId, 0, 20);
		}
	};

	private TextHttpResponseHandler firstPageListener = new TextHttpResponseHandler() {
		public void onStart() {
			InKeLog.logInfo("RoomUsersView", "\u8bf7\u6c42\u7b2c\u4e00\u9875\u7528\u6237:onPreRequest");
		};

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomUsersView", "firstPageLiveUsersListener:onSuccess:responseString:" + responseString);
			LiveUsersResultModel model = GsonHelper.fromJson(responseString, LiveUsersResultModel.class);
			if (model != null && model.dm_error == 0) {
				if (model.users == null) {
					InKeLog.logInfo("RoomUsersView","\u7528\u6237\u6570\u636e\u4e3a\u7a7a" );
					return;
				}
				// first and last stay -1 before the layout manager exists, which forces a refresh.
				int first = -1;
				if(layoutManager!=null){
					first = layoutManager.findFirstVisibleItemPosition();
				}
				int last = -1;
				if(layoutManager!=null){
					last = layoutManager.findLastVisibleItemPosition();
				}
				// 可见范围内的用户没有变化时不刷新列表
				boolean needRefresh = true;
				// Skips replacing the list when each visible position holds the same user id in
				// the old and new lists, for example visible positions 2 to 5 matching in a
				// 10-user reply. An empty old list, or a reply too short to reach the last visible
				// position, refreshes.
				if (!roomUsersModel.users.isEmpty() && (first != -1) && (last != -1)) {
					if (last < model.users.size()) {
						needRefresh = false;
						for (int k = first; k <= last; k++) {
							if (roomUsersModel.users.get(k).id != model.users.get(k).id) {
								needRefresh = true;
								break;
							}
						}
					}
				}
				if (needRefresh == false) {
					return;
				}
				// Updates the shared list in place, then notifies the adapter.
				roomUsersModel.users.clear();
				roomUsersModel.users.addAll(model.users);

				usersAdapter.notifyDataSetChanged();

				// An empty strip for a viewer who is not the host asks again through the same
				// throttle, so the retry is held back five seconds when the last immediate send
				// was that recent.
				if (usersAdapter.getItemCount() == 0 && !isCreatorSelf()) {
					requestFirstPageUsers();
					return;
				}

				// Reached by the host, or when the adapter still reports items; an empty reply
				// retries while the online count is above zero.
				if (model.users.size() == 0 && roomUsersModel.onlineUsersNum > 0) {
					requestFirstPageUsers();
				}
			}else{
				InKeLog.logInfo("RoomUsersView", "\u7528\u6237\u5217\u8868\u8bf7\u6c42\u5931\u8d25");
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("RoomUsersView", "firstPageLiveUsersListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	protected boolean isCreatorSelf() {
		// True only when a model and a host are set and the host id equals the signed-in uid.
		if (roomUsersModel != null && roomUsersModel.creator != null && roomUsersModel.creator.id == UserManager.getInstance().getUid()) {
			return true;
		}
		return false;
	}

	// 用户列表请求中
	private boolean isRequesting = false;

	public void registerListener () {
		// Message 3025 carries the online count in arg1; unregisterListener also runs on detach.
		MessageCenter.getInstance().addListener(3025, numListener);
	}

	public void unregisterListener () {
		MessageCenter.getInstance().removeListener(3025, numListener);
	}

	// 接收在线用户数
	private MessageListener numListener = new MessageListener() {
		@Override
		public void onMessage (int what, int arg1, int arg2, Object obj) {
			int usernum = arg1;
			InKeLog.logInfo("RoomUsersView", "numlistener:usernum: " + usernum + " what: " + what + " firstVisibleUserPosition:" + getFirstVisibleUserPosition());
			// A positive count is reduced by one before it is shown and stored, for example 6
			// becomes 5; 0 stays 0.
			if (usernum > 0) {
				usernum -= 1;
			}

			setOnlineUsersNum(usernum);
			roomUsersModel.onlineUsersNum = usernum;

			int first = getFirstVisibleUserPosition();

			// 更新用户列表
			if(first == -1 || first == 0 || usernum <= 5){
				requestFirstPageUsers();
			}
		}
	};

	public void showAddButton(){
		addButton.setVisibility(View.VISIBLE);
	}

	public void showReduceButton(){
		reduceButton.setVisibility(View.VISIBLE);
	}

	@Override
	@Instrumented
	public void onClick (View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.room_usernum_container:
			InKeLog.logInfo("RoomUsersView", "onClick:mRoomUsersModel:" + roomUsersModel + "mCanShowUserInfo:" + canShowUserInfo);
			// The host profile dialog opens only when setCanShowUserInfo allows it and a host is
			// known, using the host variant when the signed-in user is the host.
			if (!canShowUserInfo) {
				return;
			}
			if (roomUsersModel != null) {
				InKeLog.logInfo("RoomUsersView", "onClick:mRoomUsersModel.creator:" + roomUsersModel.creator);
			}
			if (roomUsersModel == null || roomUsersModel.creator == null) {
				return;
			}
			InKeLog.logInfo("RoomUsersView", "room_usernum_container:mPrivateChatListener:" + privateChatListener);
			CommonDialog dialog;
			if (isCreatorSelf()) {
				dialog = new MyRoomUserInfoDialog((Activity) this.context);
				((MyRoomUserInfoDialog) dialog).showUser(roomUsersModel.creator, true, null);
				((MyRoomUserInfoDialog) dialog).setUserActionListener(privateChatListener);
			} else {
				dialog = new RoomUserInfoDialog((Activity) this.context);
				((RoomUserInfoDialog) dialog).showUser(roomUsersModel.creator, true, null);
				((RoomUserInfoDialog) dialog).setUserActionListener(privateChatListener);
			}
			// Message 3036 passes the dialog through MessageCenter before it is shown.
			MessageCenter.getInstance().sendMessage(3036, 0, 0, dialog);
			dialog.show();
			break;
		case R.id.iv_user_add:
			// The add and reduce taps only post a CantJoinRoomEvent tagged with the action, for
			// EventBus subscribers.
			EventBus.getDefault().post(new CantJoinRoomEvent("ADD_USER"));
			break;
		case R.id.iv_user_reduce:
			EventBus.getDefault().post(new CantJoinRoomEvent("DEL_USER"));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		InKeLog.logInfo("RoomUsersView", "onDetachedFromWindow");
		// Dropping the count listener on detach stops the message center from calling into this
		// view.
		unregisterListener();
	}


	/**
	 * Requests the next 20 users, starting at an offset equal to the adapter's current count (for
	 * example offset 40 with 40 loaded); skipped while a load-more is pending.
	 */
	private void requestMoreUsers () {
		InKeLog.logInfo("RoomUsersView", "requestMoreRoomUsers:mIsRequesting:" + isRequesting);
		if (isRequesting) {
			return;
		}

		int offset = usersAdapter.getItemCount();
		LiveCtrl.getLiveUsers(moreUsersListener, roomId, offset, 20);
	}

	/**
	 * Appends a successful page and clears isRequesting on either outcome; onStart sets the flag
	 * so a second load-more or a first-page reload waits.
	 */
	private TextHttpResponseHandler moreUsersListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomUsersView", "liveMoreUsersListener:onSuccess:responseString:" + responseString);
			isRequesting = false;

			LiveUsersResultModel roomUsersResult = GsonHelper.fromJson(responseString, LiveUsersResultModel.class);
			if (roomUsersResult == null || roomUsersResult.dm_error != 0 ) {
				InKeLog.logInfo("RoomUsersView", "\u7528\u6237\u5217\u8868\u8bf7\u6c42\u5931\u8d25");
				return;
			}
			if (roomUsersResult.users != null) {
				roomUsersModel.users.addAll(roomUsersResult.users);
				usersAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("RoomUsersView", "liveMoreUsersListener:responseString:" + responseString + "throwable:" + throwable);
			isRequesting = false;
		}

		@Override
		public void onStart() {
			isRequesting = true;
		}
	};
}
