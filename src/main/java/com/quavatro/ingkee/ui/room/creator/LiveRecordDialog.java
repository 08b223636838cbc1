/*
 * Plays back a recorded live room: an HLS player draws the video on a SurfaceView, and a
 * LiveEventPlayer replays the room's chat, likes and gifts in step with the playback position.
 * enterRoom sets up the gift panel, a random heart colour, the join-record request, the player and
 * a wake lock, and rejects a missing or "m3u8" record URL. surfaceCreated starts playback, and
 * onEvent reacts to the player's start, end, seek and error events. The flags mIsRecordBad and
 * mIsRecordEnd gate every playRecord call. mPlayProgress is shared by the seek bar, the
 * resume-after-seek logic and the subtitle clock. When playback ends, a finish view covers the
 * room, and its share callback (onShare) starts the recording again.
 */
package com.quavatro.ingkee.ui.room.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.JoinRecordResult;
import com.quavatro.ingkee.entity.live.LiveEventPlayer;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.player.AndroidHLSPlayer;
import com.quavatro.ingkee.ui.room.fractory.AnimationGiftFactory;
import com.quavatro.ingkee.ui.room.view.LiveRecordErrorView;
import com.quavatro.ingkee.ui.room.view.LiveRecordFinishView;
import com.quavatro.ingkee.ui.room.view.LiveRecordNonetView;
import com.quavatro.ingkee.ui.room.view.SurfaceViewRoom;
import com.quavatro.ingkee.v1.core.data.heart.PublicMessageParser;
import com.quavatro.ingkee.v1.core.logic.StatLogger;
import com.quavatro.ingkee.v1.core.logic.message.MessageCtrl;
import com.quavatro.ingkee.v1.core.logic.gift.LiveRecordCtrl;
import com.quavatro.ingkee.v1.core.manager.RoomGiftsManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.device.DeviceUtil;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.ingkee.v1.ui.view.room.RoomHeartView;
import com.quavatro.ingkee.v1.ui.view.room.adapter.PublicChatAdapter;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;
import com.quavatro.ingkee.v1.ui.view.room.popup.RecordRoomGiftPopup;
import com.quavatro.ingkee.v1.ui.view.room.popup.RoomGiftViewController;
import com.quavatro.ingkee.v1.ui.view.room.view.LiveRecordOperView;
import com.quavatro.ingkee.v1.ui.view.room.view.LiveRecordUsersView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomContinueGiftContainerView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomGoldCountView;
import com.quavatro.ingkee.v1.ui.widget.GifAnimationView;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Acts as its own surface callback, to start and stop playback, and as the player's listener for
 * progress and events. It is also the finish view's share listener, which replays the recording,
 * and the no-network view's close listener.
 */
public class LiveRecordDialog extends RoomBaseFragment implements SurfaceHolder.Callback, AndroidHLSPlayer.PlayerListener,
		LiveRecordFinishView.ShareListener, LiveRecordNonetView.CloseListener, RoomUserInfoBaseDialog.UserActionListener {
	public boolean isEnabled = true;

	/**
	 * The constructor is private, so this factory is the only way to get an instance; each call
	 * gets a fresh RoomParam.
	 */
	public static LiveRecordDialog newInstance(String roomId, LiveModel model) {
		return new LiveRecordDialog(roomId, model);
	}

	/**
	 * 断网界面点击关闭时，模拟点击关闭按钮
	 */
	@Override
	public void onClose() {
		operView.shutdownView.performClick();
	}

	private SurfaceViewRoom msvRecordVideo;
	private View llEmpty;
	/**
	 * Picked at random in enterRoom and used only for likes made on this device; it is null until
	 * enterRoom runs.
	 */
	public HeartColor heartColor = null;
	public LiveModel liveModel2 = null;
	public boolean liveInfoLoaded = false;
	/**
	 * Set in onCreate; the start-up time reported to StatLogger is measured from it.
	 */
	public long enterTime = -1L;
	/**
	 * Stays -1 until the first playback start; exitRoom uses -1 to decide whether to report an
	 * entry that never reached playback.
	 */
	public long enterSuccessTime = -1L;
	private AndroidHLSPlayer mAndroidHLSPlayer = null;
	/**
	 * Last position reported by the player. It is reset to 0 when playback ends, triggers a seek
	 * back when it is non-zero at the next start, and is read by subtitleClock.
	 */
	private int mPlayProgress = 0;
	/**
	 * Set when the record URL is missing or ends in "m3u8", or when the join-record response says
	 * the record is unavailable; while true, playRecord and surfaceCreated do not start playback.
	 */
	private boolean mIsRecordBad = false;
	/**
	 * Set when playback reaches the end and cleared by onShare before a replay, because playRecord
	 * refuses to play while it is true.
	 */
	private boolean mIsRecordEnd = false;
	private LiveRecordNonetView mNonetView;
	private LiveRecordErrorView mErrorView;
	private String mRecordUrl;
	private SurfaceHolder mSurfaceHolder = null;
	private RoomGiftsManager mRoomGiftsManager;
	private PowerManager.WakeLock mWakeLock;
	private String mRoomId;
	private SeekBar mSeekBar;
	/**
	 * Copied from the player at each playback start; shown as the total time and passed to the
	 * event player in seconds.
	 */
	private int mVideoDuration;
	/**
	 * At most one event player runs: a new start stops the previous one, and surfaceDestroyed
	 * stops it and drops the reference.
	 */
	private LiveEventPlayer mEventPlayer;
	/**
	 * 获取Fragment的时候，传进去一个房间ID和LiveModel
	 *
	 * @param roomId
	 * @param liveModel
	 */
	private LiveRecordDialog(String roomId, LiveModel liveModel) {
		mRoomId = roomId;
		// liveModel and roomParam are base-class fields, so the base fragment sees this model from
		// construction on.
		this.liveModel = liveModel;
		roomParam = new RoomParam();
	}

	@Override
	protected void resetLiveState() {
	}

	private void showPlayTime(int position, int videoTime) {
		// The cast requires operView to be the LiveRecordOperView bound in bindViews; any other
		// view type throws ClassCastException.
		LiveRecordOperView playOperView = (LiveRecordOperView) operView;
		playOperView.setPlayTime(position, videoTime);
	}

	/**
	 * 服务器推送点赞事件，在本地模拟一个点赞
	 * 通知RoomHeartView类增加一个心跳显示
	 * 在线程中进行的，一下子全部显示会卡着
	 *
	 * @param likeCount   点赞数量
	 * @param publicMsgHeart 点赞对象
	 */
	private void showHeartBurst(final int likeCount, final PublicMessage publicMsgHeart) {
		// Each heart is posted to the main thread after a 300 ms sleep, so a likeCount of 5
		// spreads over about 1.5 s instead of appearing at once. A count of 0 or less adds
		// nothing, and an interrupt is only printed, so the loop goes on.
		new Thread() {
			@Override
			public void run() {
				int time = 0;
				while (time < likeCount) {
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mainHandler.post(new Runnable() {
						public void run() {
							heartView.addHeart(publicMsgHeart.heartColor, publicMsgHeart.like_id);
						}
					});
					time++;
				}
			}
		}.start();
	}

	/**
	 * 点击播放后，播放录播
	 *
	 * @param sv
	 * @param path
	 */
	private void playRecord(SurfaceView sv, String path) {
		InKeLog.logInfo("LiveRecordDialog", "play:isRecordBad:" + mIsRecordBad
				+ "isRecordEnd:" + mIsRecordEnd + "recordUrl:" + path);
		// Returns quietly when the record is bad, has ended, or the path is empty; a replay must
		// clear mIsRecordEnd first, as onShare does.
		if (mIsRecordBad || mIsRecordEnd || TextUtils.isEmpty(path))
			return;
		mAndroidHLSPlayer.startPlayback(sv, path);
	}

	// 创建一个错误的提示界面
	private void showRecordError(String tip) {
		InKeLog.logInfo("LiveRecordDialog", "onRecordError:errorView:"
				+ mErrorView);
		// Likes are turned off on every call, even when an error view is already shown.
		canLike = false;
		// mErrorView is only ever assigned here, so the fragment shows at most one error view;
		// later errors change nothing else.
		if (this.mErrorView != null)
			return;
		hideGiftDialog();
		this.operView.dismissPopup();

		mErrorView = new LiveRecordErrorView(this.activity);
		mErrorView.setCallback(this);
		// An empty tip leaves the error view's own default text in place.
		if (!TextUtils.isEmpty(tip))
			mErrorView.setErrorText(tip);
		// The overlay covers the whole container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.finish_container);
		// Removing the container's children first drops any no-network or finish view, so the
		// error view is the only overlay.
		viewGroup.removeAllViews();
		viewGroup.addView(mErrorView, params);
	}

	private void setControlsVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden controls take no layout space while the finish
		// view is up; onShare passes true to bring them back.
		usersView.setVisibility(visible ? View.VISIBLE : View.GONE);
		goldCountView.setVisibility(visible ? View.VISIBLE : View.GONE);
		chatContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		mSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		operView.setVisibility(visible ? View.VISIBLE : View.GONE);
		heartView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void updatePlayButton(boolean isPlaying) {
		// room_btn_zanting is shown while playing and room_btn_bofang otherwise.
		setPlayButtonImage(isPlaying ? R.drawable.room_btn_zanting
				: R.drawable.room_btn_bofang);
	}

	private void setPlayButtonImage(int imageRes) {
		((LiveRecordOperView) operView).pausePlayView.setImageResource(imageRes);
	}

	// 在录播播放时，断网状态
	private void showRecordNonet()
	{
		InKeLog.logInfo("LiveRecordDialog", "onRecordNonet");
		// Unlike showRecordError, this neither checks for an existing overlay nor clears the
		// container, so each call stacks one more view. The stack is cleared when playback starts,
		// when a seek completes, or in onShare.
		mNonetView = new LiveRecordNonetView(this.activity);
		// The replay listener is this fragment, so the replay button goes through onShare, which
		// checks the network again.
		mNonetView.setReplayListener(this);
		mNonetView.setCloseListener(this);
		mNonetView.setBackgroundColor(activity.getResources().getColor(R.color.black));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) getActivity().findViewById(R.id.finish_container)).addView(mNonetView, params);
	}

	private void clearFinishContainer() {
		((ViewGroup) getActivity().findViewById(R.id.finish_container)).removeAllViews();
	}

	/**
	 * 录播结束后，添加一个view
	 * 这个view在RoomBaseFragment中为liveRoomView
	 */
	private void showRecordEnd() {
		InKeLog.logInfo("LiveRecordDialog", "onRecordEnd");

		// The gift panel and any bottom-bar popup are closed before the controls are hidden, so
		// neither stays above the finish view.
		hideGiftDialog();
		this.operView.dismissPopup();
		setControlsVisible(false);

		// liveRoomView is the base-class field that onDestroy and surfaceDestroyed check to learn
		// whether the finish view exists.
		this.liveRoomView = new LiveRecordFinishView(this.activity);
		LiveRecordFinishView finishView = (LiveRecordFinishView) this.liveRoomView;
		finishView.setShareListener(this);
		finishView.bindLiveModel(getRoomPageId(), this, liveModel);
		// The viewer count comes from the users view as it stands when playback ends.
		finishView.setUserNum(((LiveRecordUsersView) usersView).viewedNum);
		finishView.setRecordBad(this.mIsRecordBad);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ViewGroup local = (ViewGroup) getActivity().findViewById(R.id.finish_container);
		local.removeAllViews();
		local.addView(this.liveRoomView, params);
	}

	private void clearPublicMessages() {
		// The adapter was given this same list in bindViews, so clearing it empties the chat data
		// too; the empty view is shown either way.
		if (this.publicMessages != null) {
			this.publicMessages.clear();
		}

		this.llEmpty.setVisibility(View.VISIBLE);
	}

	/**
	 * 录播发送点赞消息
	 */
	@Override
	protected void sendLike() {
		// A like is drawn on this device only: a random like id with the room's heart colour, and
		// nothing is sent from this code.
		InKeLog.logInfo("LiveRecordDialog", "like:canLike:" + this.canLike);
		if (!this.canLike)
			return;
		int likeId = RoomResourceManager.getInstance().getLikeIdByRandom();
		this.heartView.addHeart(this.heartColor, likeId);
		InKeLog.logInfo("LiveRecordDialog", "heartColor:" + this.heartColor);
	}

	@Override
	protected void showGiftDialog() {
		// prepareGiftPanel must run before show so the panel is set up first; the popup is
		// dismissed now and once more 500 ms later on the main handler, so one still showing then
		// is closed too.
		prepareGiftPanel();

		this.giftDialog.show(rootLayout);
		this.operView.dismissPopup();

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LiveRecordDialog.this.operView.dismissPopup();
			}
		}, 500);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_liverecord;
	}

	public void clearPublicChatList() {
		// Does nothing before enterRoom has created the gifts manager.
		if (this.mRoomGiftsManager != null) {
			this.mRoomGiftsManager.stop();
		}
	}

	/**
	 * 定时刷新公聊区，两次刷新至少相隔一秒
	 */
	@Override
	public void onRoomTimer() {
		// With a last refresh at 10,000 ms and a timer tick at 10,800 ms, 800 < 1000 and nothing
		// happens; a tick at 11,000 refreshes. -1 means never refreshed, so the first tick always
		// refreshes.
		long curTime = System.currentTimeMillis();
		boolean canRefreshPublicMsgs = ((this.lastPublicMsgsRefreshTime == -1L)
				|| (curTime - this.lastPublicMsgsRefreshTime >= 1000L));

		InKeLog.logInfo("LiveRecordDialog", "onTime:curTime:" + curTime + "lastPublicMsgsRefreshTime:" + lastPublicMsgsRefreshTime
				+ "canRefreshPublicMsgs:" + canRefreshPublicMsgs);

		if (canRefreshPublicMsgs == true) {
			InKeLog.logInfo("LiveRecordDialog", "onTime:符合刷新条件");
			this.lastPublicMsgsRefreshTime = System.currentTimeMillis();
			this.updatePublicMessages();
		}
	}

	/**
	 * 录播进度条更新回调，进行拖动显示
	 */
	@Override
	public void onProgress(int position) {
		InKeLog.logInfo("LiveRecordDialog", "onUpdatePosition:position:" + position);
		// Setting the bar from code reports fromUser as false, so seekListener does not send this
		// position back to the player as a seek.
		this.mPlayProgress = position;
		mSeekBar.setProgress(position);
		showPlayTime(this.mPlayProgress, this.mVideoDuration);
	}

	@Override
	protected void onLiveLoaded(LiveModel model) {
		InKeLog.logInfo("LiveRecordDialog", "onLiveInfoGotten:model.record_url:" + model.record_url);
		LiveRecordOperView recordOperView;
		// Gold count and hidden play time need the anchor; when the anchor is the logged-in user,
		// the play time is hidden.
		if (this.anchorUser != null) {
			this.goldCountView.loadGoldCount(this.anchorUser.id);
			if (this.anchorUser.id == UserManager.getInstance().getUid()) {
				recordOperView = (LiveRecordOperView) this.operView;
				recordOperView.hidePlayTime();
			}
		}

		String picUrl = model.image;
		InKeLog.logInfo("LiveRecordDialog", "onLiveInfoGotten:onBitmapLoaded:picurl:" + picUrl);
		if (!TextUtils.isEmpty(picUrl)) {
			// A relative path such as "a.jpg" is prefixed with the configured image base URL;
			// anything starting with "http", which covers "https", is used as is. The loaded
			// bitmap is only logged.
			if (!picUrl.startsWith("http")) {
				picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
			}
			BitmapUtil.loadBitmapAsync(picUrl, new BitmapUtil.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					InKeLog.logInfo("LiveRecordDialog", "onLiveInfoGotten:onBitmapLoaded:bitmap:" + bitmap);
				}
			});
		}

		// bindLiveModel stored this same model in liveModel just before this call, so either
		// reference gives the same URL. The record URL is only set on this path.
		this.mRecordUrl = this.liveModel.record_url;
		InKeLog.logInfo("LiveRecordDialog", "onLiveInfoGotten:mLiveModel.record_url:" + this.liveModel.record_url);
		InKeLog.logInfo("LiveRecordDialog", "onLiveInfoGotten:model.buz_url:" + model.buz_url);
	}

	@Override
	protected void enterRoom(LiveModel model, String shareFrom) {
		// The base entry runs first. After it, the order here matters: the join request is sent
		// before the player exists, which is why joinRecordHandler checks the player for null
		// before releasing it.
		super.enterRoom(model, shareFrom);

		// liveRoom
		this.giftDialog = new RecordRoomGiftPopup(this.activity);
		// When the gift panel closes, the bottom bar is refreshed and the close button is blocked
		// for a moment. The chat area is shown again.
		this.giftDialog.setDismissListener(new RoomGiftViewController.DismissListener() {
			@Override
			public void onDismissed() {
				LiveRecordDialog.this.operView.refreshState();
				LiveRecordDialog.this.operView.disableShutdownTemporarily();
				LiveRecordDialog.this.chatContainer.setVisibility(View.VISIBLE);
			}
		});
		// 可分享显示
		this.extraText = (TextView) getActivity().findViewById(R.id.txt_live_tip);
		showShareTip();

		// heart
		Random rand = new Random();
		HeartColor color = new HeartColor();
		// nextInt(255) yields 0 to 254, so each channel stays below 255.
		color.R = rand.nextInt(255);
		color.G = rand.nextInt(255);
		color.B = rand.nextInt(255);
		this.heartColor = color;

		// The answer arrives later in joinRecordHandler and may still mark the record bad and
		// release the player after playback has begun.
		LiveRecordCtrl.joinRecord(joinRecordHandler, getRoomPageId());
		// With no network, the loading view is hidden and the no-network overlay shown, but setup
		// continues so a later replay has a player to use.
		if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {//当前断网状态
			InKeLog.logInfo("LiveRecordDialog", "网络断了");
			hideLoading();
			showRecordNonet();
		}

		mAndroidHLSPlayer = new AndroidHLSPlayer(getActivity().getApplicationContext());
		mAndroidHLSPlayer.setListener(this);

		PowerManager pm = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running during playback; onDestroy releases it.
		this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
		if (this.mWakeLock != null) {
			this.mWakeLock.acquire();
		}

		// A missing model or URL gives an empty tip, so the error view keeps its default text. A
		// URL ending in "m3u8" is rejected with the unavailable text. Only other URLs reach
		// bindLiveModel and so set mRecordUrl.
		if ((this.liveModel == null) || (this.liveModel.record_url == null)) {
			this.mIsRecordBad = true;
			String empty = "";
			showRecordError(empty);
		} else if (this.liveModel.record_url.endsWith("m3u8")) {
			this.mIsRecordBad = true;
			String localjson = StringUtils.getString(R.string.room_live_record_unavailabe, new Object[0]);
			showRecordError(localjson);
		} else {
			bindLiveModel(this.liveModel);
		}

		// gifts
		mRoomGiftsManager = RoomGiftsManager.create();
		// The gifts manager is created after the URL check, so it exists even when the record was
		// rejected; sendGiftHandler and subtitleListener both feed it.
		mRoomGiftsManager.start();
		mRoomGiftsManager.setRoomCallback(this);
		continueGiftContainer.setGiftEventHost(mRoomGiftsManager);
	}

	@Override
	public void onReply(UserModel model) {
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		// An exact spec at the screen height makes the surface view measure to the full screen
		// height.
		int height = View.MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenHeight(), View.MeasureSpec.EXACTLY);
		this.msvRecordVideo = (SurfaceViewRoom) getActivity().findViewById(R.id.surfaceview);
		this.msvRecordVideo.setHeightMeasureSpec(height);

		// empty view
		this.llEmpty = getActivity().findViewById(R.id.room_empty);

		// users
		this.usersView = (LiveRecordUsersView) getActivity().findViewById(R.id.users_container);
		this.usersView.setRoomUsersModel(this.userListState);
		this.usersView.setPrivateChatListener(this);
		this.usersView.setRoomId(getRoomPageId());

		// Public Chat Area
		this.chatContainer = getActivity().findViewById(R.id.public_chat_container);
		this.chatContainer.setOnClickListener(this);

		//Gift
		continueGiftContainer = ((RoomContinueGiftContainerView) getActivity().findViewById(R.id.continue_gift_container));
		this.publicChatList = ((ListView) getActivity().findViewById(R.id.listview_public_chat));
		this.publicChatList.setOnScrollListener(this);
		this.publicChatAdapter = new PublicChatAdapter(activity);
		this.publicChatAdapter.setUserInfoListener(this);
		RoomManager.getInstance().roomTitle = getRoomPageId();
		this.publicChatList.setAdapter(this.publicChatAdapter);
		// The adapter holds this list itself, so clearPublicMessages, which clears the list, also
		// empties the chat shown.
		this.publicMessages = new ArrayList<PublicMessage>();
		this.publicChatAdapter.setItems(this.publicMessages);

		//底部Bar
		this.operView = (LiveRecordOperView) getActivity().findViewById(R.id.oper_container);
		this.operView.setClickListener(this);
		((LiveRecordOperView) this.operView).setPauseClickListener(this);
		((LiveRecordOperView) this.operView).pausePlayView.setEnabled(false);

		this.heartView = (RoomHeartView) getActivity().findViewById(R.id.heart_view);
		this.heartView.loadDefaultLikeBitmapAsync();
		//goldCount view
		this.goldCountView = ((RoomGoldCountView) getActivity().findViewById(R.id.gold_count_container));

		//礼物播放view
		String roomId = getRoomPageId();
		InKeLog.logInfo("LiveRecordDialog", "init:roomid:" + roomId);

		giftAnimationView = (GifAnimationView) getActivity().findViewById(R.id.gif_view);

		// 进度条
		this.mSeekBar = (SeekBar) getActivity().findViewById(R.id.player_seekbar);
		// seekListener is an instance field initialised at construction, so it is already set when
		// bindViews runs.
		this.mSeekBar.setOnSeekBarChangeListener(this.seekListener);

		// The button starts in the not-playing image until playback begins.
		updatePlayButton(false);
	}

	@Override
	public void onPrivateChat(UserModel user) {
		InKeLog.logInfo("LiveRecordDialog", "onPrivateChat:model:" + user);
		// A null user opens nothing.
		if (user == null) {
			return;
		}
		Navigator.openRoomPrivateChatDialog(activity, user, 1, false);
	}

	@Override
	public void onBuffering(int i) {
		InKeLog.logInfo("LiveRecordDialog", "onBuffering:percent:" + i);
	}

	@Override
	protected void bindLiveModel(LiveModel model) {
		this.liveModel = model;
		this.operView.setLiveModel(model);
		this.liveModel2 = this.liveModel;
		this.liveInfoLoaded = true;
		// The creator becomes the anchor used for gift sends, the gold count and the users view.
		this.anchorUser = this.liveModel.creator;
		this.userListState.creator = this.anchorUser;
		this.usersView.setCreatorUser(this.anchorUser);

		// defaultImage replaces the model image only when both are non-empty.
		if ((!TextUtils.isEmpty(this.defaultImage)) && (!TextUtils.isEmpty(this.liveModel.image))) {
			this.liveModel.image = this.defaultImage;
		}

		// 用户列表的适配器也需要直播信息
		this.usersView.usersAdapter.setLiveModel(model);
		onLiveLoaded(model);
	}

	/**
	 * -1 means the chat has not been refreshed yet; see onRoomTimer.
	 */
	private long lastPublicMsgsRefreshTime = -1L;

	//录播中，进度条拖动，当用户滑动进度条改变播放位置的时候，会回调这个onProgressChanged函数
	//这里拿到的progress就是要跳转到的播放时间
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			InKeLog.logInfo("LiveRecordDialog", "SeekListener:onProgressChanged:progress:" + progress + "fromUser:" + fromUser);
			// Only a drag by the user seeks. Updates made from code in onProgress are ignored,
			// which keeps them from seeking back into the player.
			if (!fromUser) {
				return;
			}

			mAndroidHLSPlayer.seekTo(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			InKeLog.logInfo("LiveRecordDialog", "SeekListener:onStartTrackingTouch");
		}

		@Instrumented
		public void onStopTrackingTouch(SeekBar seekBar) {
			VdsAgent.onStopTrackingTouch(this, seekBar);
			InKeLog.logInfo("LiveRecordDialog", "SeekListener:onStopTrackingTouch");
		}
	};

	@Override
	protected void registerEventListeners() {
		// Each message id is tied to one listener; unregisterEventListeners removes the same seven
		// pairs, and the two are called from onActivityCreated and onDestroy.
		MessageCenter.getInstance().addListener(3026, this.homeShowListener);
		MessageCenter.getInstance().addListener(3060, this.giftShowListener);
		MessageCenter.getInstance().addListener(3050, this.roomClosedListener);
		MessageCenter.getInstance().addListener(50002, this.inputController);
		MessageCenter.getInstance().addListener(50003, this.shareController);
		MessageCenter.getInstance().addListener(50000, this.messageController);
		MessageCenter.getInstance().addListener(50001, this.giftController);
	}

	@Override
	protected void unregisterEventListeners() {
		MessageCenter.getInstance().removeListener(3026, this.homeShowListener);
		MessageCenter.getInstance().removeListener(3060, this.giftShowListener);
		MessageCenter.getInstance().removeListener(3050, this.roomClosedListener);
		MessageCenter.getInstance().removeListener(50002, this.inputController);
		MessageCenter.getInstance().removeListener(50003, this.shareController);
		MessageCenter.getInstance().removeListener(50000, this.messageController);
		MessageCenter.getInstance().removeListener(50001, this.giftController);
	}

	// 加入录播的回调，判断录播是否可用
	private TextHttpResponseHandler joinRecordHandler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String s) {
			InKeLog.logInfo("LiveRecordDialog", "joinRecordListener:onSuccess:responseString:" + s);
			JoinRecordResult result = GsonHelper.fromJson(s, JoinRecordResult.class);
			String tip = "";

			// A response that can't be parsed or has a non-zero dm_error is only logged;
			// mIsRecordBad keeps its value and playback goes on.
			if ((result == null) || (result.dm_error != 0)) {
				InKeLog.logInfo("LiveRecordDialog", "joinRecordListener:onResult:请求失败");
			} else if (result.stat == 1) {
				InKeLog.logInfo("LiveRecordDialog", "joinRecordListener:onResult:录播可用");
				mIsRecordBad = false;
			} else {
				// Any stat other than 1 marks the record bad and releases the player, even if
				// playback has already started. The tip defaults to the unavailable text; stat 2
				// switches it to the deleted text, and stat 3 or an unknown value keeps the
				// default.
				mIsRecordBad = true;
				InKeLog.logInfo("LiveRecordDialog", "joinRecordListener:onResult:录播不可用");
				if (mAndroidHLSPlayer != null) {
					mAndroidHLSPlayer.release();
				}
				tip = StringUtils.getString(R.string.room_live_record_unavailabe, new Object[0]);
				switch (result.stat) {
					case 0: //录播不可用
						tip = StringUtils.getString(R.string.room_live_record_unavailabe, new Object[0]);
						break;
					case 1:
						break;
					case 2: //录播中的视频已被删除
						tip = StringUtils.getString(R.string.room_live_record_deleted, new Object[0]);
						break;
					case 3:
						break;
					case 4: //录播被禁播
						tip = StringUtils.getString(R.string.room_live_record_unavailabe, new Object[0]);
						break;
				}
				InKeLog.logInfo("LiveRecordDialog", "joinRecordListener:onResult:tip:" + tip);
				showRecordError(tip);
				((LiveRecordOperView) operView).pausePlayView.setEnabled(false);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String s, Throwable e) {
			// A failed request only logs, so the record keeps whatever state enterRoom gave it.
			InKeLog.logInfo("LiveRecordDialog", "joinRecordListener:responseString:" + s + "throwable:" + e);
		}
	};

	/**
	 * Cleared by showRecordError and never set back in this class, so after an error no like is
	 * drawn.
	 */
	private boolean canLike = true;
	/**
	 * Set by roomClosedListener; once true, giftShowListener sends no more gifts.
	 */
	private boolean aborted = false;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerEventListeners();
		// Adding the surface callback here is what later starts playback, through surfaceCreated.
		this.msvRecordVideo.getHolder().addCallback(this);
		this.msvRecordVideo.setKeepScreenOn(true);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		// In the pause branch, wasPlaying is the playing state before the click, so
		// updatePlayButton(!wasPlaying) shows the state after the toggle.
		boolean wasPlaying = true;
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
			default:
				// Ids not listed here are ignored.
				return;
			case R.id.public_chat_container:
			case R.id.room_view:
				InKeLog.logInfo("LiveRecordDialog", "onclick:点赞");
				sendLike();
				return;
			case R.id.img_like:
				LogReporter.getInstance().sendKeyValueLog("3110", null);
				InKeLog.logInfo("LiveRecordDialog", "onclick:礼物");
				showGiftDialog();
				return;
			case R.id.img_chat:
				InKeLog.logInfo("LiveRecordDialog", "onclick:聊天");
				return;
			case R.id.img_shutdown:
				InKeLog.logInfo("LiveRecordDialog", "onclick:关闭");
				exitRoom();
				return;
			case R.id.img_shareroom:
				// A null model or a click too soon after the last one shows the share-error toast
				// instead of opening the share dialog.
				if ((this.liveModel != null) && !ClickThrottle.isRapidClick()) {
					Navigator.openRoomShareDialog(this.activity, this.liveModel, true, "record");
				} else {
					ToastHelper.show(InKeApplication.getInstance().getString(R.string.inke_share_error));
				}
				return;
			case R.id.img_pause_play:
				// The player is asked for its state at the moment of the click, so the toggle
				// follows the real state even after a seek or replay.
				wasPlaying = this.mAndroidHLSPlayer.isPlaying();
				InKeLog.logInfo("LiveRecordDialog", "暂停，开始控制按钮:isPlaying:" + wasPlaying);
				if (wasPlaying) {
					this.mAndroidHLSPlayer.pause();
				} else {
					this.mAndroidHLSPlayer.start();
				}
				updatePlayButton(!wasPlaying);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// enterTime is recorded before any playback can start, so the start-up time in onEvent and
		// exitRoom counts from here.
		this.enterTime = System.currentTimeMillis();
		InKeLog.logInfo("LiveRecordDialog", "enterTime:" + this.enterTime);
		getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.transparent_color)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Message listeners are removed before the player is released, so no room message reaches
		// a fragment being torn down.
		unregisterEventListeners();
		clearPublicMessages();

		// The lock is null if enterRoom never ran.
		if (this.mWakeLock != null) {
			this.mWakeLock.release();
		}

		// A showing gift panel is hidden and the player released. When the end view exists only
		// the player is released. Otherwise the room is exited, which also releases the player.
		if (isGiftDialogShowing()) {
			InKeLog.logInfo("LiveRecordDialog", "onBackPressed:礼物墙显示中");
			hideGiftDialog();
			if (this.mAndroidHLSPlayer != null) {
				this.mAndroidHLSPlayer.release();
			}
		} else if (this.liveRoomView != null) {
			if (this.mAndroidHLSPlayer != null) {
				this.mAndroidHLSPlayer.release();
			}
		} else {
			InKeLog.logInfo("LiveRecordDialog", "onclick:关闭");
			exitRoom();
		}
	}

	/**
	 * 录播结束后重新播放
	 */
	@Override
	public void onShare() {
		// Replays the recording: the controls return and the end flag is cleared so playRecord no
		// longer refuses. mPlayProgress is already 0, so the start event will not seek.
		setControlsVisible(true);
		mIsRecordEnd = false;
		((ViewGroup) getActivity().findViewById(R.id.finish_container)).removeAllViews();
		// Offline, the no-network overlay is shown and nothing is played; its replay button calls
		// back here.
		if (Network.getNetworkMode() == Network.NetworkMode.NO_AVAILABLE_NETWORK) {
			InKeLog.logInfo("LiveRecordDialog", "replay:网络断了");
			showRecordNonet();
			return;
		}
		playRecord(this.msvRecordVideo, this.mRecordUrl);
		mSeekBar.setProgress(0);
		((LiveRecordOperView) operView).pausePlayView.setImageResource(R.drawable.room_btn_zanting);
		// Gift animations were released when playback ended, so they are set up again for the
		// replay.
		AnimationGiftFactory.getInstance().init(this.activity);
		AnimationGiftFactory.getInstance().setActivity(getActivity());
	}

	@Override
	public void onEvent(int eventCode) {
		InKeLog.logInfo("LiveRecordDialog", "onEvent:event:" + eventCode);

		switch (eventCode) {
			case 4096:
				InKeLog.logInfo("LiveRecordDialog", "onEvent:加载中");
				break;
			case 8192:
				InKeLog.logInfo("LiveRecordDialog", "onEvent:开始播放");
				// 开始播放
				InKeLog.logInfo("LiveRecordDialog", "VIDEO_EVENT_START_PLAYBACK:hasStarted:" + hasStarted);
				clearFinishContainer();
				// hasStarted makes the start-up stat go out once per fragment; a replay does not
				// report again.
				if (!hasStarted) {
					enterSuccessTime = System.currentTimeMillis();
					InKeLog.logInfo("LiveRecordDialog", "VIDEO_EVENT_START_PLAYBACK:enterSucessTime:" + enterSuccessTime);
					// Entering at 0 ms and starting at 16,200 ms gives 16,200 > 15,000, so status
					// is 0 and the reported time is 16 s. A start at 9,000 ms gives status 1 and 9
					// s.
					int status = (enterSuccessTime - enterTime > 15000) ? 0 : 1;
					InKeLog.logInfo("LiveRecordDialog", "VIDEO_EVENT_START_PLAYBACK:status:" + status);
					StatLogger.stopStat(getRoomPageId(), (int) ((enterSuccessTime - enterTime) / 1000), status);
					hasStarted = true;
				}

				InKeLog.logInfo("LiveRecordDialog", "onEvent:videoTime:" + mAndroidHLSPlayer.getDuration());

				updatePlayButton(true);
				mVideoDuration = mAndroidHLSPlayer.getDuration();

				mSeekBar.setMax(mAndroidHLSPlayer.getDuration());
				showPlayTime(0, mVideoDuration);
				// The chat is cleared at each start, because the new event player replays the
				// room's events from the beginning.
				publicChatAdapter.clear();
				if (mEventPlayer != null) {
					mEventPlayer.stop();
				}
				mEventPlayer =
						new LiveEventPlayer(liveModel.buz_url, this.mVideoDuration / 1000, subtitleListener, subtitleClock);
				mEventPlayer.start();
				((LiveRecordOperView) operView).pausePlayView.setEnabled(true);

				// 判断是否已经播放过，如果有的话，就跳到之前的位置
				InKeLog.logInfo("LiveRecordDialog", "开始播放:mCurPlayPos:" + this.mPlayProgress);
				// A non-zero progress here means playback stopped early, for example when the
				// surface was destroyed, which stops the player but keeps mPlayProgress, so the
				// player is sent back to that point.
				if (this.mPlayProgress != 0) {
					InKeLog.logInfo("LiveRecordDialog", "开始播放:mAndroidHLSPlayer.seekTo(mCurPlayPos)");
					this.mAndroidHLSPlayer.seekTo(this.mPlayProgress);
				}

				hideLoading();
				break;
			case 12288:
				InKeLog.logInfo("LiveRecordDialog", "onEvent:播放结束");
				// 播放结束
				mIsRecordEnd = true;
				// The progress is reset so a replay starts at 0 and does not seek to the old
				// position.
				mPlayProgress = 0;
				mAndroidHLSPlayer.stop();
				AnimationGiftFactory.getInstance().release();
				showRecordEnd();
				break;
			case 16384:
				// After a seek completes, loading is hidden and any overlay such as the no-network
				// view is removed.
				hideLoading();
				clearFinishContainer();
				InKeLog.logInfo("LiveRecordDialog", "onEvent:seek结束");
				break;
			case 20480:
				InKeLog.logInfo("LiveRecordDialog", "onEvent:播放错误");
				// 播放错误
				showRecordError(StringUtils.getString(R.string.live_record_play_error, new Object[0]));
				return;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		InKeLog.logInfo("LiveRecordDialog", "LiveRecord:surfaceCreated:mRecordUrl:" + this.mRecordUrl);
		// playRecord checks mIsRecordBad again; the extra check here only skips a call that would
		// return anyway.
		if (!this.mIsRecordBad) {
			playRecord(this.msvRecordVideo, this.mRecordUrl);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		InKeLog.logInfo("LiveRecordDialog", "LiveRecord:surfaceDestroyed");
		// The finish view's background turns black while there is no surface beneath it.
		if (this.liveRoomView != null) {
			this.liveRoomView.setBackgroundColor(this.activity.getResources().getColor(R.color.black));
		}
		// The player is stopped, not released, so it can start again when a new surface is
		// created.
		this.mAndroidHLSPlayer.stop();
		if (this.mEventPlayer != null) {
			this.mEventPlayer.stop();
			this.mEventPlayer = null;
		}
	}

	private LiveEventPlayer.ReferenceClock subtitleClock = new LiveEventPlayer.ReferenceClock() {
		@Override
		public int getCurTime() {
			InKeLog.logInfo("LiveRecordDialog", "subtitleClock:getCurTime:mPlayProgress:" + mPlayProgress);
			// Converts the position to whole seconds, the same unit as the duration given to
			// LiveEventPlayer; 65,400 becomes 65.
			return mPlayProgress / 1000;
		}
	};

	/**
	 * Turns each replayed event into a PublicMessage: chat as type 1, likes as type 2, gifts as
	 * type 10 and system text as type 3. A null or unknown event is only logged.
	 */
	private LiveEventPlayer.LiveEventListener subtitleListener = new LiveEventPlayer.LiveEventListener() {
		@Override
		public void onEvent(LiveEventPlayer.LiveEvent event) {
			InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:event:" + event);
			if (event == null) {
				return;
			}
			PublicMessage msg;


			if (event instanceof LiveEventPlayer.PubChatEvent) {
				InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:公聊");

				msg = new PublicMessage();
				msg.type = 1;
				msg.fromUser = ((LiveEventPlayer.PubChatEvent) event).fromUser;
				msg.toUserId = ((LiveEventPlayer.PubChatEvent) event).toUserId;
				msg.content = ((LiveEventPlayer.PubChatEvent) event).content;
				handlePublicMessage(msg);
			} else if (event instanceof LiveEventPlayer.PraiseEvent) {
				InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:点赞");

				LiveEventPlayer.PraiseEvent info = (LiveEventPlayer.PraiseEvent) event;

				msg = new PublicMessage();
				msg.type = 2;
				msg.heartColor = ((LiveEventPlayer.PraiseEvent) event).color;
				// A repeated like only adds hearts (repeatCount of them, 300 ms apart) and puts
				// nothing in the chat.
				showHeartBurst(info.repeatCount, msg);

			} else if (event instanceof LiveEventPlayer.FirstPraiseEvent) {
				InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:第一次点赞");

				msg = new PublicMessage();
				msg.type = 2;
				msg.fromUser = ((LiveEventPlayer.FirstPraiseEvent) event).fromUser;
				msg.heartColor = ((LiveEventPlayer.FirstPraiseEvent) event).color;
				msg.content = StringUtils.getString(R.string.live_liked, new Object[0]);
				handlePublicMessage(msg);
			} else if (event instanceof LiveEventPlayer.SendGiftEvent) {
				InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:送礼");

				msg = new PublicMessage();
				msg.type = 10;
				msg.fromUser = ((LiveEventPlayer.SendGiftEvent) event).fromUser;
				msg.rcv = ((LiveEventPlayer.SendGiftEvent) event).receiverId;
				msg.content = ((LiveEventPlayer.SendGiftEvent) event).content;
				msg.gift = ((LiveEventPlayer.SendGiftEvent) event).giftModel;

				// The event's repeat count is copied onto the gift before the message goes to both
				// the chat and the gifts manager.
				if (msg.gift != null) {
					msg.gift.repeat = ((LiveEventPlayer.SendGiftEvent) event).repeatCount;
				}
				handlePublicMessage(msg);
				mRoomGiftsManager.onGiftReceived(msg);
			} else if (event instanceof LiveEventPlayer.SysMsgEvent) {
				InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:系统消息");

				msg = new PublicMessage();
				msg.type = 3;
				msg.content = ((LiveEventPlayer.SysMsgEvent) event).content;
				handlePublicMessage(msg);
			} else {
				InKeLog.logInfo("LiveRecordDialog", "subtitleListener:onEvent:未知消息");
			}
		}
	};

	private MessageListener roomClosedListener = new MessageListener() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object fragment) {
			// Only a message from another fragment closes this room. The aborted flag is set
			// before the exit so gift sends stop at once.
			if (fragment != LiveRecordDialog.this) {
				LiveRecordDialog.this.aborted = true;
				LiveRecordDialog.this.mAndroidHLSPlayer.stop();
				LiveRecordDialog.this.exitRoom();
			}
		}
	};

	private TextHttpResponseHandler sendGiftHandler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String s) {
			InKeLog.logInfo("LiveRecordDialog", "sendGiftListener:onSuccess:responseString:" + s);
			int dmErrorCode;

			// An empty response is dropped before any JSON parsing.
			if (TextUtils.isEmpty(s)) {
				InKeLog.logInfo("LiveRecordDialog", "sendGiftListener:onResult:请求失败");
				return;
			} else {
				try {
					JSONObject object = new JSONObject(s);
					if (object != null) {
						dmErrorCode = object.optInt("dm_error");
						// dm_error 701 shows a tip dialog on FunTask.handler; confirming opens the
						// charge screen. Parsing still goes on below, whatever the error code.
						if (dmErrorCode == 701) {
							// 金币不足
							FunTask.handler.post(new Runnable() {
								@Override
								public void run() {
									DialogUtils.showTipDialog(LiveRecordDialog.this.activity,
											StringUtils.getString(R.string.global_tip, new Object[0]),
											StringUtils.getString(R.string.charge_not_enough_goldcoin, new Object[0]),
											new TipDialog.TipDialogListener() {
												@Override
												public void onConfirm(TipDialog tipDialog) {
													tipDialog.dismiss();
													//点击去充值时，跳转到充值界面
													Navigator.openCharge(LiveRecordDialog.this.activity, "room");
												}

												@Override
												public void onCancel(TipDialog tipDialog) {
													tipDialog.dismiss();
												}
											});
								}
							});
						}
					}
					// 以下是送成功的情况
					JSONObject msgJson = new JSONObject(s).optJSONObject("msg");

					InKeLog.logInfo("LiveRecordDialog", "sendGiftListener:onResult:giftJson:" + msgJson);
					// Only a response with a "msg" object adds a local gift message. Its gold
					// comes from the top-level "gold", its point from msg "num", and seq is fixed
					// at 1.
					if (msgJson != null) {
						PublicMessage publicMessage = new PublicMessage();
						publicMessage.type = 10;
						publicMessage.fromUser = UserManager.getInstance().getUser();
						ServerGiftModel giftModel = PublicMessageParser.parseGift(msgJson);
						giftModel.gold = object.optInt("gold");
						giftModel.point = msgJson.optInt("num");
						giftModel.seq = 1;
						publicMessage.gift = giftModel;

						Object[] formatArgs = new Object[2];
						formatArgs[0] = String.valueOf(giftModel.repeat);
						formatArgs[1] = giftModel.name;
						// The chat text is built from the gift's repeat count and name. The same
						// message goes to the chat and to the gifts manager, and then the gold
						// count is requested again.
						publicMessage.content = StringUtils.getString(R.string.room_send_gift, formatArgs);
						handlePublicMessage(publicMessage);
						mRoomGiftsManager.onGiftReceived(publicMessage);
						//更新对应的金币数量
						goldCountView.requestAccountInOut();
					}
					InKeLog.logInfo("LiveRecordDialog", "sendGiftListener:onResult:msg:" + msgJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("LiveRecordDialog", "sendGiftListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	@Override
	public void exitRoom() {
		InKeLog.logInfo("LiveRecordDialog", "leaveRoom:enterSucessTime:" + this.enterSuccessTime);
		// Leaving before any playback start reports status 2 once; leaveReported keeps a second
		// exit from reporting again. Leaving 7,900 ms after entering reports 7 s.
		if ((this.enterSuccessTime == -1) && (!this.leaveReported)) {
			StatLogger.stopStat(getRoomPageId(), (int) ((System.currentTimeMillis() - this.enterTime) / 1000), 2);
			this.leaveReported = true;
		}

		if (this.mAndroidHLSPlayer != null) {
			this.mAndroidHLSPlayer.release();
		}

		// The message list is cleared before the activity finishes; onDestroy clears it again,
		// which only shows the empty view a second time.
		clearPublicMessages();
		this.activity.finish();
	}

	private MessageListener giftShowListener = new MessageListener() {
		@Override
		public void onMessage(int what, int count, int arg2, Object gift) {
			InKeLog.logInfo("LiveRecordDialog", "giftShowFromManagerListener:dataobj:" + gift
					+ "count:" + count + "isAborted:" + LiveRecordDialog.this.aborted);
			// Gift sends stop once the room has been aborted. count is passed on as the gift
			// count, and anchorUser must already have been set by bindLiveModel.
			if ((gift == null) || (LiveRecordDialog.this.aborted == true)) {
				return;
			}

			// The message object is cast to GiftModel, so senders on this id must pass a
			// GiftModel. The server's reply is handled by sendGiftHandler.
			GiftModel giftModel = (GiftModel) gift;
			MessageCtrl.sendGift(LiveRecordDialog.this.sendGiftHandler, LiveRecordDialog.this.anchorUser.id, 1, giftModel.id, count);
		}
	};

	private MessageListener homeShowListener = new MessageListener() {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object data) {
			InKeLog.logInfo("LiveRecordDialog", "homeShowListener");
			LiveRecordDialog.this.exitRoom();
		}
	};
	/**
	 * Set at the first playback start and never cleared, so the start-up stat is sent at most
	 * once.
	 */
	private boolean hasStarted = false;
	/**
	 * Set after exitRoom's leave report so that report goes out at most once.
	 */
	private boolean leaveReported = false;

	@Override
	protected String getRoomPageId() {
		return mRoomId;
	}

}
