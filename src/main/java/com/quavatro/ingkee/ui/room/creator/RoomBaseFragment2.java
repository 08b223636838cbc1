/*
 * Drives the on-screen layer of a live room: it finds the chat, user list, operation bar, heart,
 * gold count and share views in the hosting activity, wires them together, and reacts to room
 * events from MessageCenter and EventBus. onCreate posts enterRoom to the main handler, which
 * binds the live model, reports the entry and attaches the public-message and gift managers to
 * this fragment. A global layout listener notices when the soft keyboard closes and calls
 * moveChatDown, and both move methods keep chatMovedUp current for the chat list's touch handler.
 * Kick, join failure, secret force-out and session expiry each end in a blocking dialog followed
 * by exitRoom. Every listener added in registerEventListeners is removed in
 * unregisterEventListeners, which onDestroy reaches through onShare.
 */
package com.quavatro.ingkee.ui.room.creator;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.CantJoinRoomEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.MessageEvent;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;
import com.quavatro.ingkee.v1.core.manager.PublicMessageManager;
import com.quavatro.ingkee.v1.core.manager.RoomGiftsManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton.TipDialogOneButtonListener;
import com.quavatro.ingkee.v1.ui.view.main.my.FlagHolder;
import com.quavatro.ingkee.v1.ui.view.room.RoomHeartView;
import com.quavatro.ingkee.v1.ui.view.room.adapter.PublicChatAdapter;
import com.quavatro.ingkee.v1.ui.view.room.callback.ResultCallback;
import com.quavatro.ingkee.v1.ui.view.room.loader.LiveInfoLoader;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomBaseOperView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomChatView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomContinueGiftContainerView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomGoldCountView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomUsersView;
import com.quavatro.ingkee.v1.ui.widget.GifAnimationView;
import com.quavatro.ingkee.wxapi.WXShareUtil;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直播间基类,负责事件监听、键盘弹起处理、聊天、点赞等
 */
public abstract class RoomBaseFragment2 extends RoomBaseFragment implements PublicMessageManager.MessageRefreshCallback {

	/**
	 * Log tag passed to every InKeLog call in this class.
	 */
	public final static String TAG = RoomBaseFragment2.class.getSimpleName();

	/**
	 * Time in ms of the last user-list reload started by onRoomTimer; -1 means no reload yet, so
	 * the first eligible tick reloads at once.
	 */
	private long lastTimeCheck = -1;
	/**
	 * Set in enterRoom; confirmGoOut subtracts it from the current time to get the reported
	 * duration in ms.
	 */
	private long enterRoomTime = 0;
	/**
	 * Created on first use in onNetworkChanged and reused for later reloads; its results reach
	 * modelListener.
	 */
	private LiveInfoLoader roomInfoLoader = null;

	/**
	 * Built by initAnimations from the users view height; null until the first layout pass with
	 * the keyboard closed.
	 */
	protected Animation slideInFromTopAnim = null;

	/** 用户列表上移的动画 */
	protected Animation slideOutToTopAnim = null;

	/**
	 * Also marks whether initAnimations has run: the layout listener builds all four animations
	 * when this is still null.
	 */
	protected Animation slideInFromBottomAnim = null;

	/** 底部栏下移的动画 */
	protected Animation slideOutToBottomAnim = null;

	protected ViewParam viewParam = null;

	/** 聊天区域是否上移 */
	protected boolean chatMovedUp = false;

	/**
	 * Subclasses decide how the room closes.
	 */
	public abstract void onClose();

	/**
	 * Empty hook; onNetworkChanged calls it when no network is available, so subclasses override
	 * it to leave the room.
	 */
	protected void finishActivity() {

	}

	/**
	 * Ignores the failure payload and shows the generic join-failure dialog, which exits the room
	 * when tapped.
	 */
	protected void onJoinRoomFailed(JSONObject dataobj) {
		handleJoinRoomFailure();
	}

	/** 进房失败: 提示后退出房间 */
	protected void handleJoinRoomFailure() {
		showKickedOut(StringUtils.getString(R.string.room_live_error_join_fail));
	}

	/**
	 * Empty hook, called after a successful join so subclasses can reset their chat list.
	 */
	public void clearPublicChatList() {

	}

	/** 隐藏房间内除finish外的其他控件 */
	protected void hideChildrenExceptFinish() {
		// Only direct children of rootLayout are changed; the finish container stays visible and
		// everything else keeps its layout space as INVISIBLE.
		int childCount = rootLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = rootLayout.getChildAt(i);
			if (child.getId() == R.id.finish_container) {
				child.setVisibility(View.VISIBLE);
			} else {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	/** 根据直播公开状态更新底部操作栏 */
	protected void handlePubStat(int pubStat) {
		InKeLog.logInfo(TAG, "handlePubStat:pubStat:" + pubStat);
		// 0 hides the share entry; 1 and any other value show it, so only an exact 0 disables
		// sharing.
		switch (pubStat) {
		case 0:
			if (operView != null) {
				operView.hideShare();
			}
			break;
		case 1:
			if (operView != null) {
				operView.showShare();
			}
			break;
		default:
			if (operView != null) {
				operView.showShare();
			}
			break;
		}
	}

	/**
	 * 聊天界面上移
	 */
	protected void moveChatUp() {
		// Used while chat input is active: user-info popups are blocked, the operation bar is
		// removed and the chat input view shown, so the containers below can be re-anchored to it.
		usersView.setCanShowUserInfo(false);
		operView.setVisibility(View.GONE);
		chatView.setVisibility(View.VISIBLE);
		usersView.startAnimation(slideOutToTopAnim);
		goldCountView.hide();

		// RelativeLayout keeps one anchor per rule verb, so adding ABOVE here replaces the
		// oper_container anchor set by moveChatDown and lifts the public chat above the input
		// view.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)chatContainer.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, R.id.chat_container);
		chatContainer.setLayoutParams(params);

		RelativeLayout.LayoutParams continueGiftParams = (RelativeLayout.LayoutParams)continueGiftContainer.getLayoutParams();
		continueGiftParams.addRule(RelativeLayout.ABOVE, R.id.chat_container);
		// The gift combo area also moves above the input and takes the larger "up" bottom margin,
		// so it does not overlap the raised chat.
		continueGiftParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.room_continue_gift_margin_bottom_up);
		continueGiftContainer.setLayoutParams(continueGiftParams);

		chatContainer.requestLayout();

		// Read by the chat list's touch listener to decide whether a tap should hide the keyboard.
		chatMovedUp = true;
	}
	
	/**
	 * 聊天界面下移:恢复到底部栏
	 */
	protected void moveChatDown() {
		// Undoes moveChatUp step by step: popups allowed again, operation bar back, input hidden,
		// user list slid back in, and both containers anchored above oper_container again.
		usersView.setCanShowUserInfo(true);
		operView.setVisibility(View.VISIBLE);
		chatView.setVisibility(View.GONE);
		usersView.startAnimation(slideInFromTopAnim);
		goldCountView.show();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)chatContainer.getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, R.id.oper_container);
		chatContainer.setLayoutParams(params);

		RelativeLayout.LayoutParams continueGiftParams = (RelativeLayout.LayoutParams)continueGiftContainer.getLayoutParams();
		continueGiftParams.addRule(RelativeLayout.ABOVE, R.id.oper_container);
		continueGiftParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.room_continue_gift_margin_bottom);
		continueGiftContainer.setLayoutParams(continueGiftParams);

		chatMovedUp = false;
	}
	
	/**
	 * 初始化各个动画的参数
	 */
	protected void initAnimations() {
		// Offsets are absolute pixels read from the views now, so this needs laid-out views; for a
		// 120 px users view this slides from y -120 to 0 in 200 ms, and fillAfter keeps the final
		// position.
		slideInFromTopAnim = new TranslateAnimation(0, 0.0f, -usersView.getHeight(), 0.0f);
		slideInFromTopAnim.setDuration(200);
		slideInFromTopAnim.setFillAfter(true);

		slideOutToTopAnim = new TranslateAnimation(0, 0.0f, 0.0f, -usersView.getHeight());
		slideOutToTopAnim.setDuration(200);
		slideOutToTopAnim.setFillAfter(true);

		// Same pattern on the operation bar's height: from one bar height below back to 0, and the
		// reverse for slide-out.
		slideInFromBottomAnim = new TranslateAnimation(0, 0.0f, operView.getHeight(), 0.0f);
		slideInFromBottomAnim.setDuration(200);
		slideInFromBottomAnim.setFillAfter(true);

		slideOutToBottomAnim = new TranslateAnimation(0, 0.0f, 0.0f, operView.getHeight());
		slideOutToBottomAnim.setDuration(200);
		slideOutToBottomAnim.setFillAfter(true);
	}


	/**
	 * Time in ms of the last network change that was allowed through the throttle; -1 means none
	 * yet.
	 */
	private long lastNetworkCheckTime = -1;
	
	protected void onNetworkChanged(){
		// Losing all networks hands off to finishActivity instead of trying to reload.
		if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
			InKeLog.logInfo(TAG, "networkChangeListener:网络不可用");
			InKeLog.logInfo(TAG, "网络断了");
			finishActivity();
		} else {
			// The 2G toast comes before the throttle check, so it shows on every change, including
			// ones the throttle then drops.
			if (Network.isNetworkType(AppConfig2.network2G)) {
				// 2G网络提示
				InKeLog.logInfo(TAG, "networkChangeListener:2G网");
				ToastHelper.show(StringUtils.getString(R.string.room_live_net_2g));
			}
			// Drops changes within 3000 ms of the last one let through: with the last at t=10000,
			// a change at 12500 (diff 2500) returns, while one at 13001 goes on and becomes the
			// new mark.
			if (-1 != lastNetworkCheckTime && System.currentTimeMillis() - lastNetworkCheckTime <= 3000) {
				InKeLog.logInfo(TAG, "networkChangeListener:太频繁了");
				return;
			}
			lastNetworkCheckTime = System.currentTimeMillis();
			InKeLog.logInfo(TAG, "networkChangeListener:RoomManager.ins().roominfoGetted:" + RoomManager.getInstance().loggedIn);
			// Room info is reloaded only while RoomManager reports not logged in; the result comes
			// back through modelListener into bindLiveModel.
			if (!RoomManager.getInstance().loggedIn) {
				if (this.roomInfoLoader == null) {
					this.roomInfoLoader = new LiveInfoLoader(modelListener, mainHandler);
				}
				this.roomInfoLoader.load(new Object[] { getRoomPageId() });
				InKeLog.logInfo(TAG, "networkChangeListener:获取直播信息");
			}
		}
	}
	
	// ==================================监听====================================

	private ResultCallback<LiveResultModel> modelListener = new ResultCallback<LiveResultModel>() {

		// Called by LiveInfoLoader with the loaded result; only its live field is bound to the
		// views.
		@Override
		public void onResult(LiveResultModel model) {
			InKeLog.logInfo(TAG, "onModelGotten:model:" + model);
			bindLiveModel(model.live);
		}
	};

	/**
	 * Handles the kick message: the payload is shown as text via String.valueOf, so a null payload
	 * shows "null".
	 */
	private MessageListener kickedListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			InKeLog.logInfo(TAG, "kickedListener:" + "handleMessage:" + "what:" + what + "dataobj:" + dataobj);
			showKickedOut(String.valueOf(dataobj));
		}
	};

	private MessageListener networkChangeListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			onNetworkChanged();
		}
	};

	/**
	 * Leaves the room at once, with no dialog.
	 */
	private MessageListener homeShowListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			InKeLog.logInfo(TAG, "homeShowListener");
			exitRoom();
		}
	};

	/**
	 * Each like adds a heart with the message's color and like id; when sys is 1 the message is
	 * also rewritten as type 2 with the localized liked text and saved to PublicMessageManager.
	 */
	private MessageListener roomLikeListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			InKeLog.logInfo(TAG, "roomLikeListener:dataobj:" + dataobj);
			if (dataobj == null) {
				return;
			}
			PublicMessage msg = (PublicMessage)dataobj;
			InKeLog.logInfo(TAG, "roomLikeListener:msg.sys:" + msg.sys);
			heartView.addHeart(msg.heartColor, msg.like_id);
			if (msg.sys == 1) {
				msg.content = StringUtils.getString(R.string.live_liked);
				msg.type = 2;
				PublicMessageManager.getInstance().saveMessage(msg);
			}
		}
	};

	/**
	 * Only JSONObject payloads reach onJoinRoomFailed; any other payload is logged and dropped.
	 */
	private MessageListener joinRoomFailListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			InKeLog.logInfo(TAG, "joinRoomFailListener:" + "handleMessage:" + "errCode:" + arg1 + "dataobj:" + dataobj);
			if (dataobj instanceof JSONObject) {
				onJoinRoomFailed((JSONObject)dataobj);
			}
		}
	};

	private MessageListener joinRoomSuccessListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
			InKeLog.logInfo(TAG, "进入房间成功:joinRoomSuccessListener:what:" + what);
			clearPublicChatList();
		}
	};

	/**
	 * Intentionally empty here; the live model is bound in enterRoom instead.
	 */
	@Override
	protected void onLiveLoaded(LiveModel live) {
	}

	@Override
	protected void enterRoom(LiveModel live, String from) {
		// The base class enters first, then the entry time is taken, the model bound and the entry
		// reported, and only then are the message and gift managers pointed at this fragment.
		super.enterRoom(live, from);
		enterRoomTime = System.currentTimeMillis();

		initLiveInfo(live);
		reportEnterRoom(from);

		// 消息管理器
		PublicMessageManager.getInstance().setRefreshCallback(this);
		RoomGiftsManager.getInstance().start();
		RoomGiftsManager.getInstance().setRoomCallback(this);

		RoomManager.getInstance().activity = activity;
		shareBar = (LinearLayout)getActivity().findViewById(R.id.secret_room_share);
		// INVISIBLE keeps the share bar's layout space; it is shown only when an ADD_USER
		// CantJoinRoomEvent arrives.
		shareBar.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Room id used for the info reload, the entry report and the user list.
	 */
	@Override
	protected String getRoomPageId() {
		return roomParam.roomId;
	}

	/**
	 * 绑定各个view
	 */
	@Override
	protected void bindViews() {
		// Views are looked up in the activity's hierarchy, not the fragment's; chatView is bound
		// first because the users view and RoomManager take it as their private-chat and user-info
		// listener.
		super.bindViews();

		// 聊天列表
		chatView = (RoomChatView)getActivity().findViewById(R.id.chat_container);
		chatView.setRoomMessageHelper(this);

		// 互动窗口
		usersView = (RoomUsersView)getActivity().findViewById(R.id.users_container);
		usersView.setRoomUsersModel(userListState);
		usersView.setRoomId(roomParam.roomId);
		usersView.setPrivateChatListener(chatView);
		RoomManager.getInstance().userInfoListener = chatView;

		// 公屏聊天窗口
		chatContainer = getActivity().findViewById(R.id.public_chat_container);
		chatContainer.setOnClickListener(this);
		// 给礼物连击区控件传入代理
		continueGiftContainer = (RoomContinueGiftContainerView)getActivity().findViewById(R.id.continue_gift_container);
		continueGiftContainer.setGiftEventHost(RoomGiftsManager.getInstance());
		// 公屏聊天列表区域
		publicChatList = (ListView)getActivity().findViewById(R.id.listview_public_chat);
		publicChatList.setOnScrollListener(this);
		// Returns false so the list still scrolls; its only effect is hiding the keyboard on
		// ACTION_DOWN while the chat is moved up.
		publicChatList.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InKeLog.logInfo(TAG, "room_view:onTouch");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					InKeLog.logInfo(TAG, "room_view:onTouch:ACTION_DOWN");
					if (chatMovedUp) {
						AppUtils.hideKeyboardFromWindow(activity, rootLayout.getWindowToken());
					}
					break;
				}
				return false;
			}
		});
		publicChatAdapter = new PublicChatAdapter(activity);
		RoomManager.getInstance().roomTitle = roomParam.roomId;
		publicChatList.setAdapter(publicChatAdapter);

		publicMessages = new ArrayList<PublicMessage>();
		publicChatAdapter.setItems(publicMessages);

		operView = (RoomBaseOperView)getActivity().findViewById(R.id.oper_container);
		operView.setClickListener(this);
		// 点赞控件
		heartView = (RoomHeartView)(Object)getActivity().findViewById(R.id.heart_view);
		heartView.loadDefaultLikeBitmapAsync();
		
		goldCountView = (RoomGoldCountView)getActivity().findViewById(R.id.gold_count_container);					

		String roomId = getRoomPageId();
		InKeLog.logInfo(TAG, "init:roomid:" + roomId);

	

		// Detects the keyboard by comparing the visible frame with the root height: root 1920 and
		// frame bottom 1100 gives 820 > 100, so open; bottom 1900 gives 20, so closed.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean keyboardVisible = false;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				rootLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = rootLayout.getRootView().getHeight(); // 屏幕高度

				// r.bottom is the position above soft keypad or device button.
				int keypadHeight = screenHeight - r.bottom; // 键盘高度

				if (keypadHeight > 100) {
					// keyboard is opened
					if (!keyboardVisible) {
						keyboardVisible = true;
					}
				} else {
					// Animations are built here, on a layout pass, so the views already have real
					// heights.
					if (slideInFromBottomAnim == null) {
						initAnimations();
					}

					// Only an open-to-closed change restores the chat; opening the keyboard just
					// records the state, and moving the chat up is left to other code.
					if (keyboardVisible) {
						keyboardVisible = false;
						moveChatDown();

						showEntryImage();
						 
						chatView.stopChat();
						// Restores the container's side padding to room_padding with zero top and
						// bottom.
						chatContainer.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.room_padding), 0, activity.getResources().getDimensionPixelSize(R.dimen.room_padding), 0);
					}

				}
			}
		});
		
		giftAnimationView = (GifAnimationView)getActivity().findViewById(R.id.gif_view);		
		wxShareView = (ImageView)getActivity().findViewById(R.id.img_creator_wx_share);
		qqShareView = (ImageView)getActivity().findViewById(R.id.img_creator_qq_share);
		inkeShareView = (ImageView)getActivity().findViewById(R.id.img_creator_inke_share);
		
		wxShareView.setOnClickListener(this);
		qqShareView.setOnClickListener(this);
		inkeShareView.setOnClickListener(this);		
	}

	@Override
	public void onMessageRefresh(PublicMessage msg) {
		InKeLog.logInfo(TAG, "onMessageRefresh:msg:" + msg);
		if (msg == null) {
			return;
		}
		handlePublicMessage(msg);
	}

	@Override
	protected void registerEventListeners() {
		super.registerEventListeners();
		InKeLog.logInfo(TAG, "registerEventListener");

		// 注册事件	
		EventBus.getDefault().register(this);

		// 进入房间成功
		MessageCenter.getInstance().addListener(3016, joinRoomSuccessListener);
		usersView.registerListener();
		// 进入房间失败
		MessageCenter.getInstance().addListener(3015, joinRoomFailListener);
		// 点赞消息
		MessageCenter.getInstance().addListener(3019, roomLikeListener);
		MessageCenter.getInstance().addListener(3026, homeShowListener);
		MessageCenter.getInstance().addListener(50000, messageController);
		MessageCenter.getInstance().addListener(50001, giftController);
		MessageCenter.getInstance().addListener(50002, inputController);
		MessageCenter.getInstance().addListener(50003, shareController);
		MessageCenter.getInstance().addListener(2050, networkChangeListener);
		
		goldCountView.registerEventBus();	
		MessageCenter.getInstance().addListener(3014, kickedListener);
	}

	protected void initLiveInfo(LiveModel liveModel) {
		InKeLog.logInfo(TAG, "initLiveInfo:liveModel:" + liveModel);

		bindLiveModel(liveModel);

	}

	@Override
	protected void unregisterEventListeners() {
		// Mirrors registerEventListeners id for id; the null checks on usersView and goldCountView
		// let it run even before views were bound.
		super.unregisterEventListeners();
		InKeLog.logInfo(TAG, "removeEventListener");

		EventBus.getDefault().unregister(this);

		MessageCenter.getInstance().removeListener(3016, joinRoomSuccessListener);
		if (usersView != null) {
			usersView.unregisterListener();
		}
		MessageCenter.getInstance().removeListener(3015, joinRoomFailListener);
		MessageCenter.getInstance().removeListener(3019, roomLikeListener);
		MessageCenter.getInstance().removeListener(3026, homeShowListener);		
		MessageCenter.getInstance().removeListener(50000, messageController);
		MessageCenter.getInstance().removeListener(50001, giftController);
		MessageCenter.getInstance().removeListener(50002, inputController);
		MessageCenter.getInstance().removeListener(50003, shareController);
		MessageCenter.getInstance().removeListener(2050, networkChangeListener);
		MessageCenter.getInstance().removeListener(3014, kickedListener);
		
		if(goldCountView != null){
		  goldCountView.unregisterEventBus();
		}
	}

	/**
	 * Copies the slot only when both the room param and the model exist; otherwise roomParam.slot
	 * keeps its old value.
	 */
	protected void initSlot(LiveModel model) {
		InKeLog.logInfo(TAG, "initSlot:mRoomParam:" + roomParam + "model:" + model);
		if (roomParam != null && model != null) {
			roomParam.slot = model.slot;
		}
	}

	@Override
	protected void confirmGoOut() {
		super.confirmGoOut();
		reportLiveDuration(System.currentTimeMillis() - enterRoomTime);
	}

	@Override
	public void onRoomTimer() {
		super.onRoomTimer();

		boolean shouldConnect = false;
		long currentTime = System.currentTimeMillis();
		InKeLog.logInfo(TAG, "onTime:isSioConnected:" + RoomManager.getInstance().joined + "isInRoom:" + RoomManager.getInstance().ready);

		// 防止网络IO操作太频繁
		if (!RoomManager.getInstance().joined && RoomManager.getInstance().ready) {
			if (lastTimeCheck != -1 && currentTime - lastTimeCheck < 10000) {
				shouldConnect = false;
			} else {
				shouldConnect = true;
			}
		}
		if (shouldConnect) {
			lastTimeCheck = System.currentTimeMillis();
			usersView.requestFirstPageUsers();
		}
	}

	/** 上报直播时长 */
	protected void reportLiveDuration(long duration) {
		// Sends the connection type and duration under category "live", action "liveClickLeave".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("conn", NetworkUtil.getConnectionType());
		params.put("duration", (duration));
		ServiceLogProxy.trackEventWithParams(activity, "live", "liveClickLeave", params);
	}

	protected void reportEnterRoom(String from) {
		RoomCtrl.sendUserMessage(getRoomPageId(), AppUtils.getUserLocation(), getSlot(), from);
	}

	protected int getSlot() {
		return roomParam.slot;
	}

	/**
	 * A gift panel counts as present exactly when liveRoomView has been set.
	 */
	public boolean hasGiftPanel() {
		if (liveRoomView != null) {
			return true;
		}
		return false;
	}

	/**
	 * Bound in enterRoom; shareBarShown tracks its slide state so repeated show or hide calls do
	 * not animate again.
	 */
	private LinearLayout shareBar;
	private boolean shareBarShown = false;
	private ImageView wxShareView;
	private ImageView qqShareView;
	private ImageView inkeShareView;

	public void showShareBar() {
		if (!shareBarShown) {

			shareBarShown = true;

			AnimatorSet set = new AnimatorSet();
			// Slides the bar up from one bar height below to its resting place over 100 ms at
			// constant speed; hideShareBar runs the same path in reverse.
			set.play(ObjectAnimator.ofFloat(shareBar, "translationY", shareBar.getHeight(), 0));
			set.setInterpolator(new LinearInterpolator());
			set.setDuration(100).start();
		}
	}

	public void hideShareBar() {
		if (shareBarShown) {

			shareBarShown = false;

			AnimatorSet set = new AnimatorSet();
			set.play(ObjectAnimator.ofFloat(shareBar, "translationY", 0, shareBar.getHeight()));
			set.setInterpolator(new LinearInterpolator());
			set.setDuration(100).start();

		}
	}

	public void shareToWeixin() {
		// After the tip dialog, a WeChat status of 0 or -1 toasts and dispatches the reason text
		// on id 50000; otherwise, with non-empty text and a clipboard, the text is copied, WeChat
		// opened and the share logged; the dialog is dismissed on every path.
		DialogUtils.showOneButtonTipFull(activity, StringUtils.getString(R.string.inke_secretcode), StringUtils.getString(R.string.inke_secret_share_dialog_content), "去微信分享", new TipDialogOneButtonListener() {

			@Override
			public void onClick(Dialog currentDialog) {
				String shareText = buildShareText();
				int weixinStatus = WXShareUtil.checkWxStatus();
				ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				if (weixinStatus == 0) {
					ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
					MessageCenter.getInstance().dispatchMessage(50000, 4, 0, "微信没有安装");
				} else if (weixinStatus == -1) {
					InKeLog.logInfo(TAG, "微信不支持此操作");
					ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
					MessageCenter.getInstance().dispatchMessage(50000, 4, 0, "微信不支持此操作");
				} else if (!TextUtils.isEmpty(shareText) && cmb != null) {
					cmb.setPrimaryClip(ClipData.newPlainText(null, shareText));
					WXShareUtil.getInstance(activity).openWxApp();
					LogReporter.getInstance().sendStartShareLog(liveModel.id, liveModel.creator.id, ShareHelper.getShareType(liveModel), "secret", "weixin", "1");
				} else {
					ToastHelper.show(StringUtils.getString(R.string.share_failure));
				}
				currentDialog.dismiss();
			}
		});
	}

	public void shareToQq() {
		// With non-empty text the share is logged even when the app is missing; the text is copied
		// and the app launched only when isAppInstalled finds the package.
		DialogUtils.showOneButtonTipFull(activity, StringUtils.getString(R.string.inke_secretcode), StringUtils.getString(R.string.inke_secret_share_dialog_content), "去QQ分享", new TipDialogOneButtonListener() {

			@Override
			public void onClick(Dialog currentDialog) {
				Tencent.createInstance("YOUR_QQ_APP_ID", activity);
				String shareText = buildShareText();
				WXShareUtil.checkWxStatus();
				ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
				PackageManager manager = activity.getPackageManager();
				Intent i = manager.getLaunchIntentForPackage("com.tencent.mobileqq");
				if (!TextUtils.isEmpty(shareText) && cmb != null) {
					if (isAppInstalled(activity, "com.tencent.mobileqq")) {
						cmb.setPrimaryClip(ClipData.newPlainText(null, shareText));
						activity.startActivity(i);
					} else {
						ToastHelper.show(StringUtils.getString(R.string.share_with_not_instal_qq));
					}
					LogReporter.getInstance().sendStartShareLog(liveModel.id, liveModel.creator.id, ShareHelper.getShareType(liveModel), "secret", "qq", "1");
				} else {
					ToastHelper.show(StringUtils.getString(R.string.share_failure));
				}
				currentDialog.dismiss();
			}
		});
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which becomes false;
	 * GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept.
	 */
	public static boolean isAppInstalled(Context context, String uri) {
		try {
			context.getPackageManager().getApplicationInfo(uri, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		return false;
	}

	public void shareToInke() {
		// Opens the current user's home page.
		Navigator.openOtherUserHomeById(activity, UserManager.getInstance().getUid());
	}

	/**
	 * Returns an empty string when no live model is bound; a missing creator gives an empty name
	 * and id to the share content.
	 */
	public String buildShareText() {
		if (liveModel == null) {
			return "";
		}
		String creatorName = "";
		String creatorId = "";
		UserModel creator = liveModel.creator;
		if (creator != null) {
			creatorName = creator.nick;
			creatorId = String.valueOf(creator.id);
		}
		return ShareHelper.getShareContent(activity, creatorName, creatorId, liveModel.city, liveModel.name, liveModel.id, roomParam.pub_stat);
	}

	/**
	 * Only unregisters the listeners; onDestroy calls it.
	 */
	private void onShare() {
		unregisterEventListeners();
	}

	
	/**
	 * Unlike showKickedOut, this dialog also exits the room on its own after a delay.
	 */
	private void showSecretKickedOut(String msg) {
		InKeLog.logInfo(TAG, "secretKickedOut:msg:" + msg);

		final TipDialogOneButton tipDialog = TipDialogOneButton.create(getActivity());
		// The dialog closes and the room is exited after 5000 ms unless the button is tapped
		// first. Errors from dismissing are ignored so that exitRoom still runs.
		final Runnable autoExit = new Runnable() {

			@Override
			public void run() {
				try {
					if (tipDialog != null) {
						tipDialog.dismiss();
					}
				} catch (Exception e) {
				}
				exitRoom();
			}
		};
		tipDialog.setContent(msg);
		tipDialog.setCancelable(false);
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.setListener(new TipDialogOneButtonListener() {

			@Override
			public void onClick(Dialog dialog) {
				// Cancelling the pending auto-exit keeps exitRoom from running a second time after
				// the tap.
				mainHandler.removeCallbacks(autoExit);
				dialog.dismiss();
				exitRoom();
			}
		});

		tipDialog.show();
		mainHandler.postDelayed(autoExit, 5000);
	}
	
	/**
	 * 处理被踢的消息
	 */
	private void showKickedOut(String msg) {
		// The dialog cannot be cancelled and only its button exits the room; if show throws, the
		// stack trace is printed and the room is not exited.
		InKeLog.logInfo(TAG, "kickedOut:msg:" + msg);
		final TipDialogOneButton tipDialog = TipDialogOneButton.create(getActivity());
		tipDialog.setContent(msg);
		tipDialog.setCancelable(false);
		tipDialog.setCanceledOnTouchOutside(false);
		tipDialog.setListener(new TipDialogOneButtonListener() {

			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				exitRoom();
			}
		});

		try {
			tipDialog.show();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 处理EventBus事件
	 */
	@Override
	public void onEventMainThread(Object msg){
		// Dispatches on the event's type, and each matched branch returns so later checks are
		// skipped.
		super.onEventMainThread(msg);
		if(msg instanceof PublicMessage){
			final PublicMessage publicMessage = (PublicMessage)msg;
			// Only type 13 messages with text open a dialog; its button just closes it.
			if(msg != null && !TextUtils.isEmpty(publicMessage.content) && 13 == publicMessage.type){
				DialogUtils.showOneButtonTipWithListener(getActivity(), publicMessage.content, new TipDialogOneButtonListener() {
					
					@Override
					public void onClick(Dialog dialog) {
						dialog.cancel();
						return;
					}
				});
			}
			return;
		}

		if(msg instanceof MessageEvent) {
			MessageEvent event = (MessageEvent) msg;
			if(event == null) {
				return;
			}
			// SECRET_FORCE_OUT leads to the timed exit dialog and SESSION_EXPIRE to the logout
			// dialog; other types are ignored.
			if("SECRET_FORCE_OUT".equals(event.type)) {
				showSecretKickedOut(event.data);
			}
			else if("SESSION_EXPIRE".equals(event.type)) {
				showSessionExpired(event.data);
			}
			
			return;
		}

		if(msg instanceof CantJoinRoomEvent) {
			if (!((CantJoinRoomEvent)msg).getEventType().equals("ADD_USER")) {
				return;
			}

			// The bar is made visible first, then its slide state is toggled, so each ADD_USER
			// event flips the bar between shown and hidden.
			shareBar.setVisibility(View.VISIBLE);
			if (!shareBarShown) {
				showShareBar();
			} else {
				hideShareBar();
			}
			return;
		}
	}

	/**
	 * 处理会话过期的消息
	 */
	private void showSessionExpired(String msg) {
		// Tapping the dialog exits the room, logs out, posts FlagHolder(true) and opens login in
		// that order; an exception at any step skips the rest and prints the stack trace.
		InKeLog.logInfo(TAG, "sessionExpire:msg:" + msg);

		TipDialogOneButton button = TipDialogOneButton.create(getActivity());
		button.setContent(msg);
		button.setCancelable(false);
		button.setCanceledOnTouchOutside(false);
		button.setButtonText(StringUtils.getString(R.string.known));
		button.setListener(new TipDialogOneButtonListener() {

			@Override
			public void onClick(Dialog dialog) {
				try {
					dialog.dismiss();
					exitRoom();
					// 退出登录
					UserManager.getInstance().logout();
					InKeLog.logInfo(TAG, "new LogOutEvent(true)");
					EventBus.getDefault().post(new FlagHolder(true));
					// 打开登录页
					Navigator.openLogin(getActivity(), false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		button.show();
	}
	
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only forwards the click to the VdsAgent analytics hook.
		VdsAgent.onItemClick(this, parent, view, position, id);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// The analytics hook sees every click first; each share icon then starts its share and
		// slides the share bar away.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.img_creator_wx_share:
			shareToWeixin();
			hideShareBar();
			break;
		case R.id.img_creator_qq_share:
			shareToQq();
			hideShareBar();
			break;
		case R.id.img_creator_inke_share:
			shareToInke();
			hideShareBar();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Caches the activity and locks portrait, then posts enterRoom so it runs on a later
		// main-looper turn, not inside onCreate.
		super.onCreate(savedInstanceState);
		activity = (IngKeeBaseActivity)getActivity();		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				RoomBaseFragment2.this.enterRoom(RoomBaseFragment2.this.liveModel,RoomBaseFragment2.this.roomParam.from);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Listeners are removed first; an open gift dialog is then just hidden, and the leave
		// duration is reported only when no gift dialog is showing and liveRoomView is null.
		super.onDestroy();
		InKeLog.logInfo(TAG, "dismiss");
		onShare();
		if(isGiftDialogShowing()){
			InKeLog.logInfo(TAG, "onBackPressed:礼物墙显示中");
			hideGiftDialog();
		}else if (liveRoomView == null) {
			confirmGoOut();
		}
	}
}
