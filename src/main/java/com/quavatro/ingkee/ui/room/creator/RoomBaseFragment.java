/*
 * Base fragment for a live room screen that builds the shared room UI and routes room events into
 * it. onCreate stores the host activity, and onActivityCreated calls enterRoom, which binds views
 * from the activity layout, shows or skips the loading overlay, refreshes gifts, creates the
 * barrage view and shows the watermark. Incoming chat is buffered by handlePublicMessage, and the
 * RoomCallback timer flushes it into the visible list at most once per second, auto-scrolling
 * unless the user scrolled recently. Gift resources posted to MessageCenter are downloaded as GIFs
 * and played at random positions. Subclasses supply the layout, the page id, onLiveLoaded, onClick
 * and most chat and control views, which this class reads but never assigns.
 */
package com.quavatro.ingkee.ui.room.creator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.event.UserEvent;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DateUtil;
import com.quavatro.ingkee.common.util.DensityUtil;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.ListViewUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.common.util.gifresourceloader.GifFileLoader;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.LogFragment;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.room.activity.RoomBaseActivity;
import com.quavatro.ingkee.ui.room.fractory.AnimationGiftFactory;
import com.quavatro.ingkee.ui.room.share.QQShareListener;
import com.quavatro.ingkee.ui.room.share.QQZoneShareListener;
import com.quavatro.ingkee.ui.room.share.SinaShareListener;
import com.quavatro.ingkee.ui.room.share.WechatShareListener;
import com.quavatro.ingkee.ui.room.view.BarrageSender;
import com.quavatro.ingkee.ui.room.view.EnterRoomEffectsView;
import com.quavatro.ingkee.ui.room.view.LiveFinishView;
import com.quavatro.ingkee.ui.room.view.RoomBarrageView;
import com.quavatro.ingkee.v1.core.manager.GiftManager;
import com.quavatro.ingkee.v1.core.manager.RoomGiftsManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.logic.share.ShareHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.view.room.RoomHeartView;
import com.quavatro.ingkee.v1.ui.view.room.adapter.PublicChatAdapter;
import com.quavatro.ingkee.v1.ui.view.room.popup.RoomGiftViewController;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomBaseOperView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomChatView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomContinueGiftContainerView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomGoldCountView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomLoadingView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomUsersView;
import com.quavatro.ingkee.v1.ui.widget.GifAnimationView;
import com.quavatro.meelivevideo.AdaptFeature;
import com.quavatro.meelivevideo.CpuInfo;
import com.quavatro.meelivevideo.ServerAdaptParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Declared abstract: onClick is not implemented here and is reached through rootLayout's click
 * listener set in bindViews; the scroll callbacks track the public chat list, and onRoomTimer is
 * the periodic tick that drives chat refresh.
 */
public abstract  class RoomBaseFragment extends LogFragment implements OnClickListener,OnScrollListener, RoomGiftsManager.RoomCallback {

	public static final String TAG3 = RoomBaseFragment.class.getSimpleName();
	  

	protected LiveFinishView liveRoomView = null;

	/**
	 * Each of these four listeners is built in setActivity with this fragment passed in, so they
	 * exist only after onCreate.
	 */
	protected SinaShareListener giftController = null;
	
	protected WechatShareListener messageController = null;
	
	protected QQShareListener inputController = null;
	
	protected QQZoneShareListener shareController = null;
	/******************************初始化数据的状态变量(开始)*********************************/
	/**
	 * 屏幕尺寸
	 */
	protected DisplayMetrics screenMetrics;
	

	/**
	 * 房间参数
	 */
	protected RoomParam roomParam;
	
	/**
	 * 直播模型
	 */
	protected LiveModel liveModel = null;
	
	/**
	 * 主播
	 */
	protected UserModel anchorUser = null;
	
	/**
	 * 用户列表状态模型
	 */
	protected RoomUsersView.RoomUsersModel userListState = new RoomUsersView.RoomUsersModel();
	
	/**
	 * When non-empty, bindLiveModel overwrites a non-empty live cover image with this value; with
	 * the default empty string no replacement happens.
	 */
	protected String defaultImage = "";

	

	/******************************初始化数据的状态变量(结束)*********************************/

	
	/***************************	UI 变量   */

	protected RoomLoadingView loadingView;
	protected RelativeLayout rootLayout;
	protected RoomBaseOperView operView;
	protected RoomHeartView heartView;
	protected RoomChatView chatView;
	protected RoomGoldCountView goldCountView;
	protected TextView extraText;


	/**
	 * Assigned in onCreate through setActivity, so every method that touches it needs onCreate to
	 * have run first.
	 */
	protected IngKeeBaseActivity activity;

	/**
	 * Bound to the main looper, so the delayed tasks posted here (popup dismissal, share tip, chat
	 * scrolling) run on the UI thread.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	

	/**
	 * Set by onRoomLoaded; if the room finishes loading before enterRoom binds the views,
	 * enterRoom hides the overlay instead of showing it.
	 */
	private boolean loadingStopped = false;

	protected GifAnimationView giftAnimationView;

	protected LinearLayout barrageView;
	/**
	 * Registered under message id 3061 in registerEventListeners; the payload is cast to
	 * GiftResourceModel, so any other non-null type would throw ClassCastException.
	 */
	private MessageListener giftShowListener = new MessageListener() {
		@Override
		public void handleMessage(int what, int arg1,int arg2, Object dataObj) {
			InKeLog.logInfo(TAG3,"gifShowListener:dataobj:"+dataObj);
			if(dataObj == null)return;
			GiftResourceModel resModel = (GiftResourceModel) dataObj;
			playGift(resModel);
		}


	};

	
	protected com.quavatro.ingkee.v1.ui.view.room.view.RoomUsersView usersView;
	protected RoomContinueGiftContainerView continueGiftContainer;
	public ImageView entryImage;
	protected RoomGiftViewController giftDialog;
	

	/**
	 * Source of the random gift positions chosen in playGift.
	 */
	protected Random random = new Random();
	

	/**
	 * Builds the download URL by appending the gift's file name to the image base URL and does
	 * nothing when either is empty; the GIF plays only after the loader reports a local file that
	 * exists.
	 */
	private void playGift(GiftResourceModel resModel)
	{
		InKeLog.logInfo(TAG3, "playGif:resModel:"+resModel);
		if(resModel == null)return;
		InKeLog.logInfo(TAG3,"playGif:ConfigUrl.IMAGE.getUrl():"+ConfigUrl.IMAGE.getUrl()+"resModel.gif:"+resModel.gif);
		if(TextUtils.isEmpty(resModel.gif))return;
		if(TextUtils.isEmpty(ConfigUrl.IMAGE.getUrl()))return;
		GifFileLoader.FileLoadListener listener = new GifFileLoader.FileLoadListener() {
			
			@Override
			public void onFileLoaded(final String gifLocalPath) {
				InKeLog.logInfo(TAG3, "onGiftLoadComplete:gifLocalPath:"+gifLocalPath);
				if(TextUtils.isEmpty(gifLocalPath))return;
				File file = new File(gifLocalPath);
				if(file == null || !file.exists())
				{
					InKeLog.logInfo(TAG3, "onGiftLoadComplete:文件不存在");
					return;
				}
				// Gift size comes from dimension resources; the position uses screenMetrics, which
				// enterRoom sets, so playback needs the room to have been entered.
				GifAnimationView.IntPair defaultBoundsPixelSize = new GifAnimationView.IntPair();
				defaultBoundsPixelSize.first = activity.getResources().getDimensionPixelSize(R.dimen.room_gift_width);
				defaultBoundsPixelSize.second = activity.getResources().getDimensionPixelSize(R.dimen.room_gift_height);
				int maxLeft = screenMetrics.widthPixels;
				int maxTop = screenMetrics.heightPixels;
				int left = random.nextInt(maxLeft);
				// Example: on a 1080x1920 screen with a 400x300 gift, left is drawn from 0 to 1079
				// and top from 0 to 1439; left 900 gives right 1300, which is 220 past the edge,
				// so the box shifts to 680..1080.
				int top = random.nextInt(3 * maxTop / 4);
				int right = left + defaultBoundsPixelSize.first;
				if(right > maxLeft)
				{
					int rightHalfWidthMore = right - maxLeft;
					left -= rightHalfWidthMore;
					right = left + defaultBoundsPixelSize.first;
				}
				int bottom = top + defaultBoundsPixelSize.second;
				// Because top stays below three quarters of the height, this shift happens only
				// when the gift is taller than a quarter of the screen.
				if(bottom > maxTop)
				{
					int bottomMore = bottom - maxTop;
					top -= bottomMore;
					bottom = top + defaultBoundsPixelSize.second;
				}
				Rect drawBounds = new Rect(left,top,right,bottom);
				InKeLog.logInfo(TAG3, "onGiftLoadComplete:开始播放bounds:"+drawBounds);
				giftAnimationView.playGif(gifLocalPath, drawBounds);
			}
		};
		GifFileLoader.getInstance(activity).loadFile(ConfigUrl.IMAGE.getUrl().concat(resModel.gif), listener);
		return;
	}


	/**
	 * Reads the chat container's maximum height once here; adjustChatContainerHeight compares
	 * against it later.
	 */
	private void setActivity(final RoomBaseActivity activity) {
		this.activity = activity;
		publicChatMaxHeight = (int)this.activity.getResources().getDimension(R.dimen.room_publicchat_maxheight);

		giftController = new SinaShareListener(this);
		messageController = new WechatShareListener(this);
		inputController = new QQShareListener(this);
		shareController = new QQZoneShareListener(this);
	}

	
	/**
	 * Requests device adaptation parameters only while AdaptFeature has none, sending the CPU
	 * description; a successful response with an entity is stored, while errors are only logged,
	 * so the next enterRoom tries again.
	 */
	private void onShare() {
		if(AdaptFeature.getInstance().AdaptSetted())
			return;
		RequestParams params = new RequestParams(ConfigUrl.GET_SDK_MULTIMEDIA_INFO.getUrl(), ServerAdaptParams.class);
		params.addParam("cpu_info",CpuInfo.getInstance().getInfomation());
		
		HttpGetter.get(params,new HttpResponseHandlerImpl() {
			@Override
			public void onResult(SuccessResp successResp) {
				InKeLog.logError(TAG3, "initLiveCpuInfo() successResp="+successResp);
				
				if(successResp == null)
				{
					return;
				}
				if(successResp.getEntity() == null)
				{
					return;
				}
				ServerAdaptParams res = (ServerAdaptParams) successResp.getEntity();
				AdaptFeature.getInstance().SetAdaptParams(res);
			}
			
			@Override
			public void onError(ErrorResp errResp) {
				InKeLog.logError(TAG3, "initLiveCpuInfo() errResp="+errResp);
			}
		});
	}
	
	private void loadLikeBitmaps() {
		RoomResourceManager.getInstance().loadLikeBitmapsWithData();
	}
	
	/**
	 * Each share method is a no-op until a live model is bound and passes the current user's nick
	 * and portrait, the live name, the share address and the given title to ShareHelper; some of
	 * them cast the host to RoomBaseActivity to reach its SSO handler or QQ listener.
	 */
	public void shareLiveToSession(String shareTitle)
	{
		if(liveModel == null)return;
		ShareHelper.shareLiveWithSinaWeibo(activity, ((RoomBaseActivity)activity).ssoHandler, UserManager.getInstance().getUser().nick,liveModel.name, liveModel.share_addr,UserManager.getInstance().getUser().portrait,
				null, false,liveModel,shareTitle);
	}

	public void shareLiveToTimeline(String shareTitle){
		if(liveModel == null)return;
		ShareHelper.shareLiveWithWeixin(activity,UserManager.getInstance().getUser().nick,liveModel.name, UserManager.getInstance().getUser().portrait, liveModel.share_addr, liveModel,shareTitle);
	}
	public void shareLiveToWeibo(String shareTitle) {
		if(liveModel == null)return;
		ShareHelper.shareLiveWithFriendCircle(activity, UserManager.getInstance().getUser().nick, liveModel.name, UserManager.getInstance().getUser().portrait, liveModel.share_addr, liveModel,shareTitle);
		
	}
	
	public void shareLiveToQq(String shareTitle){
		if(liveModel == null)return;
		ShareHelper.shareLiveWithQQZone(activity, false, UserManager.getInstance().getUser().nick,liveModel.name,liveModel.share_addr, UserManager.getInstance().getUser().portrait, ((RoomBaseActivity)activity).qqShareListener, liveModel, shareTitle);
	}
	
	public void shareLiveToQzone(String shareTitle){
		if(liveModel == null)return;
		ShareHelper.shareLiveWithQQ(activity,false,UserManager.getInstance().getUser().nick, liveModel.name, liveModel.share_addr, UserManager.getInstance().getUser().portrait, ((RoomBaseActivity)activity).qqShareListener, liveModel,shareTitle);
	}

	/**
	 * Passed to RoomCtrl.sendLike; it is cleared only after a like has been sent while a heart
	 * colour is set.
	 */
	private boolean firstLike = true;

	/** 用户点击点赞按钮,作相应的处理 */
	protected void sendLike() {
		InKeLog.logInfo(TAG3, "like:isForbidLike:"+RoomManager.getInstance().locked);
		if(!activity.mActiveFlag)return;
		int likeId = RoomResourceManager.getInstance().getLikeIdByRandom();
			InKeLog.logInfo(TAG3, "like:likeId:"+likeId);
			
			// 本地播放点赞动画
			heartView.addHeart(RoomManager.getInstance().heartColor,likeId);


			if (RoomManager.getInstance().locked) return;

			RoomCtrl.sendLike(RoomManager.getInstance().heartColor,firstLike,likeId);
			InKeLog.logInfo(TAG3, "like:isFirstLiked:"+firstLike+"heartColor:"+RoomManager.getInstance().heartColor);
			if (null == RoomManager.getInstance().heartColor)
				return;
			if (firstLike) {
				firstLike = false;
				return;
			} 

		
	}

	/** 显示礼物对话框 */
	protected void showGiftDialog() {
		InKeLog.logInfo(TAG3, "showGiftDialog:isForbidGift:"+RoomManager.getInstance().managerFlag);
		if (RoomManager.getInstance().managerFlag) {
			ToastHelper.show(StringUtils.getString(R.string.room_live_forbidgift));
			return;
		}
		prepareGiftPanel();
		giftDialog.show(rootLayout);
		giftDialog.updateSendButton();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				operView.dismissPopup();
			}
		}, 500);
	}
	
	/**
	 * Loads gift info without a forced refresh, fills the dialog, resets the control bar and hides
	 * the chat container; giftDialog, operView and chatContainer must already be set.
	 */
	protected void prepareGiftPanel()
	{
		GiftManager.getInstance().getGiftInfo(false);
		giftDialog.setGiftList(GiftManager.getInstance().gifts);
		giftDialog.refreshUserStatistics();
		operView.resetState();
		// 显示礼物后聊天控件不可见
		chatContainer.setVisibility(View.INVISIBLE);	
	}

	/** 隐藏礼物对话框 */
	protected void hideGiftDialog() {
		if(giftDialog != null)
		{
			giftDialog.dismiss();
		}
	}

	protected boolean isGiftDialogShowing() {
		if(giftDialog == null)return false;
		return giftDialog.isShowing();
	}
	

	/**
	 * Holds only the latest own message; a second own message arriving before the next flush
	 * replaces the first.
	 */
	protected PublicMessage pendingSelfMessage;
	/**
	 * Messages from other users waiting for the next timer flush, capped at 500 by dropping the
	 * oldest.
	 */
	private ArrayList<PublicMessage> pendingPublicMessages = new ArrayList<PublicMessage>();

	protected View chatContainer;
	protected ListView publicChatList;

	/**
	 * Scrolling is skipped while the user is browsing; removing the pending task first merges
	 * several refreshes into one scroll.
	 */
	private void notifyPublicChatChanged() {
		InKeLog.logInfo(TAG3, "notifyPublicChatMsgsChanged");
		publicChatAdapter.notifyDataSetChanged();
		InKeLog.logInfo(TAG3, "lastVisiblePosition:" + publicChatList.getLastVisiblePosition() + "count:" + publicChatAdapter.getCount());
		if (canScrollToBottom) {
			mainHandler.removeCallbacks(scrollToBottomTask);
			mainHandler.post(scrollToBottomTask);
		}
	}
	protected PublicChatAdapter publicChatAdapter;
	protected ArrayList<PublicMessage> publicMessages;
	/**
	 * Posted 3 seconds after scrolling stops, which turns auto-scroll back on.
	 */
	Runnable scrollReenableTask = new Runnable() {

		@Override
		public void run() {
			canScrollToBottom = true;
		}
	};
	
	/**
	 * False from the moment the user drags or flings the chat list until scrollReenableTask runs.
	 */
	private boolean canScrollToBottom = true;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		InKeLog.logInfo(TAG3,"canScrollToBottom firstVisibleItem:"+firstVisibleItem+" visibleItemCount:"+visibleItemCount+" totalItemCount:"+totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: a fling that settles at time t re-enables auto-scroll at t+3000 ms; a new drag
		// before then sets the flag false again and a later idle state restarts the 3 second
		// delay.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (mainHandler != null) {
				mainHandler.removeCallbacks(scrollReenableTask);
				mainHandler.postDelayed(scrollReenableTask, 3000);
			} else {
				canScrollToBottom = true;
			}
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING
				|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			canScrollToBottom = false;
		}
		InKeLog.logInfo(TAG3, "onScrollStateChanged:canScrollToBottom:"+canScrollToBottom);
	}

	private Runnable scrollToBottomTask = new Runnable() {
		@Override
		public void run() {
			InKeLog.logInfo(TAG3, "onScrollStateChanged setSelectionFromTop="+publicChatAdapter.getCount());
			// Jumps to the last adapter row so the newest message is visible.
			publicChatList.setSelection(publicChatAdapter.getCount() - 1);
		}
	};
	
	/**
	 * Only the displayed list is cleared; pending messages are left untouched.
	 */
	private void clearPublicChatList() {
		InKeLog.logInfo(TAG3, "clearPublicChatList");
		if(publicMessages!=null){
			publicMessages.clear();
		}
		if(publicChatAdapter!=null){
			publicChatAdapter.notifyDataSetChanged();
		}
		
	}
	/**上次刷新公聊消息的时间*/
	private long lastPublicMsgsRefreshTime = -1;
	
	/**
	 * True once liveRoomView is non-null; this class never assigns it.
	 */
	public boolean isRoomViewReady()
	{
		boolean flag;
		if (liveRoomView == null) {
			flag = false;
		}else{
			flag = true;
		}
		return flag;
	}

	@Override
	public void onRoomTimer() {
		long curTime = System.currentTimeMillis();
		boolean canRefreshPublicMsgs = lastPublicMsgsRefreshTime == -1
				|| curTime - lastPublicMsgsRefreshTime >= 1000;
		InKeLog.logInfo(TAG3, "onTime:curTime:"+curTime+"lastPublicMsgsRefreshTime:"+lastPublicMsgsRefreshTime+"canRefreshPublicMsgs:"+canRefreshPublicMsgs);
		InKeLog.logInfo(TAG3, "onTime:isInRoom:"+RoomManager.getInstance().ready);
		if (canRefreshPublicMsgs && RoomManager.getInstance().ready) {
			InKeLog.logInfo(TAG3, "onTime:符合刷新条件");
			lastPublicMsgsRefreshTime = System.currentTimeMillis();
			updatePublicMessages();
		}
	
	}

	private void finishActivity(){
		activity.finish();
		InKeLog.logInfo(TAG3, "finish");
	}
	/**
	 * Refreshes the watermark date to today when the day rolls over, except in LiveRecordActivity,
	 * where showWatermark shows the recording's creation date instead.
	 */
	private BroadcastReceiver dateChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (StringUtils.isEmpty(action))
				return;
			if (activity != null && activity instanceof LiveRecordActivity)
				return;
			if (action.equals(Intent.ACTION_DATE_CHANGED)) {
				if (null != watermarkTimeText) {
					// 显示当前日期
					watermarkTimeText.setText(DateUtil.formatCurrentDate("yyyy.MM.dd"));
				}
			}
		}
	};
	protected TextView watermarkText;
	protected TextView watermarkTimeText;

	/**
	 * Clears the field after unregistering, so repeated calls do nothing; exceptions from
	 * unregistering are caught and printed.
	 */
	public void unregisterDateReceiver() {
		try {
			if (activity != null && dateChangedReceiver != null) {
				activity.unregisterReceiver(dateChangedReceiver);
				dateChangedReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Hides the overlay now and records the fact, so an enterRoom that runs later skips showing
	 * it.
	 */
	public void onRoomLoaded() {		
		hideLoading();
		loadingStopped = true;
	}
	
	abstract protected void onLiveLoaded(LiveModel liveModel);
	
	public LiveModel getLiveModel() {
		return liveModel;
	}


	public void showEntryImage() {
		if (entryImage != null) {
			entryImage.setVisibility(View.VISIBLE);
		}
	}

	public void hideEntryImage() {
		if (entryImage != null) {
			entryImage.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * A message counts as the user's own when its sender id equals the logged-in uid; own messages
	 * go to the single pending slot, all others to the capped queue.
	 */
	protected void handlePublicMessage(PublicMessage msg) {
		InKeLog.logInfo(TAG3,"handlePublicMessage:msg:"+msg);
		if (msg != null) {
			if (msg.fromUser != null
					&& msg.fromUser.id == UserManager.getInstance().getUid())// 自己的消息
					{
				pendingSelfMessage = msg;
			} else// 非自己的消息
			{
				pendingPublicMessages.add(msg);
				if (pendingPublicMessages.size() > 500) {
					pendingPublicMessages.remove(0);
				}
			}
		}
	}
	
	
	/**
	 * Upper bound on the displayed chat list that updatePublicMessages trims to.
	 */
	private static final int  MAX_PUBLIC_MESSAGES=500;
	/**
	 * Example without an own message: 480 shown plus 30 pending gives 510, and 10 of the oldest
	 * are dropped to keep 500. With an own message: 495 plus 10 gives 505, 6 are dropped to leave
	 * 499, and the own message is appended last. Nothing is done while the activity is inactive.
	 */
	protected void updatePublicMessages() {
		if(!activity.mActiveFlag)return;
		if (pendingSelfMessage == null) {
			if (AppUtils.isListEmpty(pendingPublicMessages)) {
				InKeLog.logInfo(TAG3, "updateMessage:数据为空");
				return;
			}
			publicMessages.addAll(pendingPublicMessages);
			if (publicMessages.size() >= MAX_PUBLIC_MESSAGES) {
				int d = publicMessages.size()-MAX_PUBLIC_MESSAGES;
				for (int i = 0; i < d; i++) {
					publicMessages.remove(0);
				}
			}
		} else {
			if (!AppUtils.isListEmpty(pendingPublicMessages)) {
				publicMessages.addAll(pendingPublicMessages);
				if (publicMessages.size() >= MAX_PUBLIC_MESSAGES) {
					int d = publicMessages.size()-MAX_PUBLIC_MESSAGES+1;
					for (int i = 0; i < d; i++) {
						publicMessages.remove(0);
					}
				}
			}
			// 加载自己的消息
			publicMessages.add(pendingSelfMessage);
			pendingSelfMessage = null;
		}

		// Pending messages are cleared only after they have been copied into the displayed list.
		pendingPublicMessages.clear();
		notifyPublicChatChanged();
		adjustChatContainerHeight();
	
	}
	/**
	 * Read in setActivity from the room_publicchat_maxheight dimension.
	 */
	private int publicChatMaxHeight;
	/**
	 * With two rows or fewer, the container fits its content up to the maximum; with more rows it
	 * is fixed at the maximum. The list height is passed through dip2px, so it is treated as dp:
	 * for example 40 at density 3 gives 120 px, used as is if below the maximum.
	 */
	protected void adjustChatContainerHeight() {
		if (chatContainer == null || publicChatList == null) {
			return;
		}
		if (publicChatList.getCount() <= 2) {
			int realHeight = DensityUtil.dip2px(activity,
					ListViewUtil.getListViewHeight(publicChatList));
			if (realHeight < publicChatMaxHeight) {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) chatContainer
						.getLayoutParams();
				rl.height = realHeight;
				chatContainer.setLayoutParams(rl);
				chatContainer.requestLayout();
			} else {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) chatContainer
						.getLayoutParams();
				rl.height = publicChatMaxHeight;
				chatContainer.setLayoutParams(rl);
				chatContainer.requestLayout();
			}
		} else {
			// Compares against the measured height so a container already at the maximum does not
			// trigger another layout pass.
			if (chatContainer.getHeight() != publicChatMaxHeight) {
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) chatContainer
						.getLayoutParams();
				rl.height = publicChatMaxHeight;
				chatContainer.setLayoutParams(rl);
				chatContainer.requestLayout();
			}
		}
	}


	/**
	 * Barrages that arrive before initRoomEffects has created roomEffectsView are dropped.
	 */
	public void addRoomEffect(BarrageSender sender)
	{
		if(roomEffectsView != null)
		{
			roomEffectsView.addBarrage(sender);
		}
	}
	public RoomBarrageView roomEffectsView;
	public EnterRoomEffectsView enterEffectsView;

	/**
	 * Looks the views up in the activity's layout rather than the fragment's own view, so it must
	 * run after the content view exists, which the call from onActivityCreated ensures;
	 * keep-screen-on stays active while the room layout is shown.
	 */
	protected void bindViews() {
		AnimationGiftFactory.getInstance().setActivity(getActivity());
		rootLayout = (RelativeLayout) getActivity().findViewById(R.id.room_view);
		watermarkText = (TextView) getActivity().findViewById(R.id.live_watermark);
		watermarkTimeText = (TextView) getActivity().findViewById(R.id.live_watermark_time);
		barrageView = (LinearLayout) getActivity().findViewById(R.id.barrage_view_room);
		enterEffectsView = (EnterRoomEffectsView) getActivity().findViewById(R.id.enter_room_effects_view);
		
		rootLayout.setDrawingCacheEnabled(true);
		rootLayout.setOnClickListener(this);
		rootLayout.setKeepScreenOn(true);
	}

	/**
	 * Shows the creator id through an HTML format string; the date line shows the recording's
	 * creation date inside LiveRecordActivity and today's date elsewhere.
	 */
	protected void showWatermark(LiveModel liveModel) {
		if (liveModel != null && liveModel.creator != null) {
			String idString = String.valueOf(liveModel.creator.id);
			if (!StringUtils.isEmpty(idString)) {
				Spanned marker = Html.fromHtml(String.format(
						activity.getString(R.string.inke_id_format), idString));
				watermarkText.setText(marker);
				watermarkText.setVisibility(View.VISIBLE);

				if (!StringUtils.isEmpty(liveModel.create_time)
						&& activity != null
						&& activity instanceof LiveRecordActivity) {
					watermarkTimeText.setText(DateUtil.formatDate(
							liveModel.create_time, "yyyy.MM.dd"));
					watermarkTimeText.setVisibility(View.VISIBLE);
				} else {
					watermarkTimeText.setText(DateUtil.formatCurrentDate("yyyy.MM.dd"));
					watermarkTimeText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The preference flag is written straight away, so the tip is tried only once even if the
	 * share button is not visible when the 1.5 second delay ends.
	 */
	protected void showShareTip() {

		boolean hasShareTip = PrefsCache.getInstance().getBoolean(
				"has_share_tip", false);
		InKeLog.logInfo(TAG3, "showTips:hasShareTip:"+hasShareTip );
		if (hasShareTip)
			return;

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (operView.shareView.getVisibility() == View.VISIBLE) {
					String msg = StringUtils.getString(R.string.live_share_tip);
					DialogUtils.showRoomPopup(activity, operView.shareView,
							msg, 5000, true, R.drawable.room_pop_share_purple);
				}
			}
		}, 1500);

		PrefsCache.getInstance().putBoolean("has_share_tip", true);
		PrefsCache.getInstance().commitEdits();
	}


	/**
	 * If operView is not yet set, the model is only stored, and RoomManager, the users view and
	 * onLiveLoaded are not updated.
	 */
	protected void bindLiveModel(LiveModel model) {
		this.liveModel = model;
		if(operView==null)return;
		operView.setLiveModel(liveModel);
		RoomManager.getInstance().liveModel = this.liveModel;
		RoomManager.getInstance().creator = liveModel.creator;
		RoomManager.getInstance().loggedIn = true;
		
		anchorUser = liveModel.creator;

		userListState.creator = anchorUser;
		usersView.setCreatorUser(anchorUser);
		/** 用默认封面图片替换直播封面 */
		if (!TextUtils.isEmpty(defaultImage)
				&& !TextUtils.isEmpty(this.liveModel.image)) {
			this.liveModel.image = defaultImage;
		}
		/** 更新直播房间的用户列表状态和数据 */
		usersView.usersAdapter.setLiveModel(model);
		onLiveLoaded(model);
	}

	/**
	 * Order matters: views must be bound before the loading overlay or watermark can use them, and
	 * an OutOfMemoryError while binding returns early, skipping room state, like bitmaps, effects
	 * and watermark.
	 */
	protected void enterRoom(LiveModel liveModel, String from) {
		resetLiveState();
		
		onShare();
		screenMetrics = AppUtils.getDisplayMetrics(activity);
		if(Network.isNetwork2G(AppConfig2.appContext))
			ToastHelper.show(StringUtils.getString(R.string.room_live_net_2g));
		
		// 页面绘制时可能抛出OOM异常，在此捕获
		try {
			bindViews();
			if (loadingStopped)
				hideLoading();
			else
				showLoading();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		}
		
		initRoomState();
		loadLikeBitmaps();
		initRoomEffects();
		showWatermark(liveModel);
	}
	
	/**
	 * The leave wording is used when the host is a RoomBaseActivity, the quit wording otherwise;
	 * only confirming the dialog exits.
	 */
	protected void confirmGoOut() {
		InKeLog.logInfo(TAG3, "confirmGoOut");
		String msg = StringUtils.getString(R.string.room_live_tip_quit);
		if (getActivity() instanceof RoomBaseActivity) {
			msg = StringUtils.getString(R.string.room_live_tip_leave);
		}
		TipDialog dialog = TipDialog.create(activity);
		dialog.hideTitle();
		dialog.setContent(msg);
		dialog.setListener(new TipDialog.TipDialogListener() {

			@Override
			public void onConfirm(TipDialog dialog) {
				dialog.dismiss();
				exitRoom();
			}

			@Override
			public void onCancel(TipDialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Clears barrages, entry effects and chat, frees the adapter's bitmaps, tells the server which
	 * page is leaving, runs the onPostExit hook and then finishes the activity.
	 */
	public void exitRoom() {

		if (barrageView != null) {

			barrageView.removeAllViews();
		}
		if(enterEffectsView!=null){
			enterEffectsView.reset();
		}
		clearPublicChatList();
		if(publicChatAdapter!=null){
			publicChatAdapter.clearBitmaps();
		}
		RoomCtrl.leaveRoom(getRoomPageId());
		onPostExit();
		finishActivity();
	
	}

	protected abstract String getRoomPageId();

	/**
	 * Empty hook that runs after the room is left but before the activity finishes.
	 */
	public void onPostExit(){}

	/**
	 * Forces a gift refresh and then reads gift info without forcing.
	 */
	protected void initRoomState() {

		GiftManager.getInstance().refreshGiftInfo();

		GiftManager.getInstance().getGiftInfo(false);
	}

	/**
	 * Creates a new barrage view around the barrageView layout each time it is called.
	 */
	protected void initRoomEffects() {
		
		
		
		roomEffectsView = new RoomBarrageView(activity, barrageView);
		
	}


	/**
	 * Each payload type is handled separately. A PublicMessage of type 15 clears that uid's
	 * barrages and drops that sender's pending chat messages; messages already shown and the
	 * pending own message stay.
	 */
	public void onEventMainThread(Object object) {
		if(object instanceof PublicMessage){
			PublicMessage msg = (PublicMessage) object;
			if (msg == null)
				return;
			if(15==msg.type){
				if (roomEffectsView != null) {
					roomEffectsView.cleanBarrageByUid(msg.uid);
				}
				if (pendingPublicMessages == null || pendingPublicMessages.size() <= 0) {
					return;
				}
				Iterator<PublicMessage> iterator = pendingPublicMessages.iterator();
				while(iterator.hasNext()){
					PublicMessage msgNode = iterator.next();
					if(msgNode.fromUser != null && msgNode.fromUser.id==msg.uid){
						iterator.remove();
					}
				}
			}
			
		}

		if (object instanceof BarrageSender) {
			BarrageSender msg = (BarrageSender) object;
			InKeLog.logInfo(TAG3, "gotoHallListener:handleMessage");
			InKeLog.logInfo(TAG3, "LiveBaseDialog onEvent");
			addRoomEffect(msg);
		}

		if (object instanceof UserEvent) {
			if (null != enterEffectsView) {
				enterEffectsView.addUser(((UserEvent) object).getUser());
			}
		}
	}

	/**
	 * Marks RoomManager ready, which onRoomTimer requires before it flushes chat.
	 */
	protected  void resetLiveState() {
		
		RoomManager.getInstance().markReady();
	
	}
	/**
	 * Pairs with unregisterEventListeners; the barrage view is registered only if initRoomEffects
	 * has already created it.
	 */
	protected	void registerEventListeners() {
		InKeLog.logInfo(TAG3,"registerEventListener");

		MessageCenter.getInstance().addListener(3061, giftShowListener);
		if (roomEffectsView != null) { 
			roomEffectsView.register();
		}
		registerDateReceiver();
		
	}

	protected	void unregisterEventListeners() {
		InKeLog.logInfo(TAG3,"removeEventListener");
	
		MessageCenter.getInstance().removeListener(3061, giftShowListener);
		if (roomEffectsView != null) {
			roomEffectsView.release();
		}
		
		unregisterDateReceiver();
	
	}

	/**
	 * Needs the activity set, so it can run only after onCreate.
	 */
	protected void registerDateReceiver() {
		if (activity != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_DATE_CHANGED);
			activity.registerReceiver(dateChangedReceiver, filter);
		}
	}
	
	/***
	 * 供继承的子类使用
	 */
	protected abstract int getLayoutId();

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(roomParam == null)
		{
			enterRoom(liveModel, "");
		}
		else
		{
			enterRoom(liveModel, roomParam.from);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivity((RoomBaseActivity)getActivity());
	}
	@Override
	public  View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return LayoutInflater.from(activity).inflate(getLayoutId(), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		InKeLog.logInfo(TAG3, "onDetachedFromWindow");
		if(giftDialog != null)
		{
			giftDialog.release();
		}
	}

	/**
	 * Adds the overlay full size at child index 1 of rootLayout and starts its animation; while an
	 * overlay exists, further calls do nothing.
	 */
	public void showLoading() {
		InKeLog.logInfo(TAG3, "showLoading");
		if (loadingView == null) {
			loadingView = new RoomLoadingView(activity);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(loadingView, 1, layoutParams);
			loadingView.startAnimations();
		}
	}

	/**
	 * Stops and removes the overlay and clears the reference, so the next showLoading builds a
	 * fresh one.
	 */
	public void hideLoading() {
		InKeLog.logInfo(TAG3, "stopLoading");
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingView.stopAnimations();
			rootLayout.removeView(loadingView);
		}
		loadingView = null;
		
	}
	@Override
	protected String getLogTag() {
		return null;
	}
}
