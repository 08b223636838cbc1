/*
 * Hosts a live-room screen that plays a video stream under a LiveRoomFragment overlay. onCreate
 * takes the room from parcelable intent extras or, failing that, from the intent URI's "live"
 * query parameter, which first needs an HTTP lookup; both paths end in startLive, which sizes the
 * surface, adds the fragment and starts live-stat polling. The VideoPlayer is created in startPlay
 * or surfaceCreated, attached to the SurfaceHolder on resume and on surface creation, and detached
 * on pause. initJoinPoints releases it on destroy and on some message-center events. EventBus
 * orientation and network events resize the surface, switch to a landscape dialog or restart
 * playback.
 */
package com.quavatro.ingkee.ui.room.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.event.NetworkChangeEvent;
import com.quavatro.ingkee.event.OrientationEvent;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DensityUtil;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.live.LiveStatModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.room.creator.LiveRoomFragment;
import com.quavatro.ingkee.ui.room.fractory.AnimationGiftFactory;
import com.quavatro.ingkee.ui.room.roomparam.LiveParcelableParam;
import com.quavatro.ingkee.ui.room.roomparam.RoomParcelableParam;
import com.quavatro.ingkee.ui.room.view.SurfaceViewRoom;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.data.DataCenter;
import com.quavatro.ingkee.v1.core.logic.StatLogger;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.manager.PublicMessageManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.view.room.view.LandscapeRoomDialog;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomActivity extends RoomBaseActivity implements SurfaceHolder.Callback, VideoEvent.EventListener{
	// Member
	private SurfaceViewRoom surfaceView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; while it is null, startPlayOnResume
	 * and network recovery skip attaching or starting the player.
	 */
	private SurfaceHolder surfaceHolder = null;
	private Surface surface;
	/**
	 * Goes false when landscape is requested and back to true when the landscape dialog is
	 * dismissed; startLive letterboxes a rotated stream only while this is true.
	 */
	private boolean isPortraitMode = true;
	/**
	 * Set when the network drops; on reconnect, playback restarts only if a player and a surface
	 * both exist, otherwise the flag stays set for a later connect event.
	 */
	private boolean needResumePlay = false;
	private VideoPlayer player = null;
	private LandscapeRoomDialog landscapeDialog;
	/**
	 * Kept from startLive so the landscape dialog and the portrait fragment rebuild reuse the same
	 * room parameters.
	 */
	private Bundle extras;
	/**
	 * True when liveModel.rotate is 1; it selects the 16:9 surface layout and is passed to the
	 * rebuilt fragment through setOrientationEnabled.
	 */
	private boolean isRotated;
	/**
	 * Screen size read in onCreate; used as the base for the surface size in startLive.
	 */
	private int screenWidth2 = 0;
	private int screenHeight2 = 0;
	/**
	 * Portrait surface size chosen in startLive and restored when the screen returns to portrait.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Milliseconds at onCreate; together with enterSuccessTime, set on the first stream event 6,
	 * it gives the load time sent to StatLogger. Both are -1 until set.
	 */
	public long enterTime = -1;
	public long enterSuccessTime = -1;
	/**
	 * Stays "0" until onCreate reads it from the extras or startLiveFromWeb reads it from the URI;
	 * stat queries and the presenter use it.
	 */
	private String roomId = "0";

	/**
	 * Reports a "liveHostBadNet" event under "live" with the current connection type; video events
	 * 4 and 110 call it.
	 */
	private void logNetBad() {
		InKeLog.logInfo("RoomActivity", "method:logNetBad");
		Map<String, String> map = new HashMap<String, String>();
		map.put("conn", NetworkUtil.getConnectionType());
		ServiceLogProxy.trackEventWithParams(RoomActivity.this, "live",
				"liveHostBadNet", map);
	}

	/**
	 * Only the "live" query parameter is read; the host is just logged. For example, a URI with
	 * live=abc gives roomId "abc" and an empty name, and a missing or empty parameter leaves
	 * roomId as RoomParam sets it.
	 */
	private RoomParam getRoomParamFromUri(Uri uri) throws Exception {
		InKeLog.logInfo("RoomActivity", "method:getRoomParamFromUri");
		InKeLog.logInfo("RoomActivity", "getRoomParamFromUri:uri:" + uri);

		RoomParam roomParam = new RoomParam();
		String host = uri.getHost();
		String live = uri.getQueryParameter("live");
		InKeLog.logInfo("RoomActivity", "getRoomParamFromUri:host:" + host + "live:" + live);
		if (!TextUtils.isEmpty(live)) {
			roomParam.roomId = live;
			roomParam.name = "";
		}

		InKeLog.logInfo("RoomActivity", "getRoomParamFromUri:roomParam.roomId:" + roomParam.roomId);
		return roomParam;
	}

	/**
	 * Returns quietly on a missing intent or URI and finishes the activity on an empty room id;
	 * otherwise it fetches the live info by id, and startLive runs only when that request
	 * succeeds.
	 */
	private void startLiveFromWeb(Intent intent) {
		InKeLog.logInfo("RoomActivity", "method:startLiveFromWeb");
		InKeLog.logInfo("RoomActivity", "startLiveFromWeb:intent:" + intent);

		if (intent == null) {
			return;
		}
		Uri uri = intent.getData();
		InKeLog.logInfo("RoomActivity", "startLiveFromWeb:uri:" + uri);
		if (uri == null) {
			return;
		}

		// room stays null only if getRoomParamFromUri throws.
		RoomParam room = null;
		try {
			room = getRoomParamFromUri(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomActivity", "startLiveFromWeb:room:" + room);
		if (room == null) {
			return;
		}

		Bundle extras = new Bundle();
		// The field is overwritten before the empty check, so getRoomId reflects the URI from here
		// on.
		roomId = room.roomId;
		if (TextUtils.isEmpty(roomId)) {
			finish();
			return;
		}
		extras.putSerializable("room_params", room);
		startLiveById(roomId);
	}

	private LiveRoomFragment roomFragment;
	/**
	 * Accepts both the parcelable wrapper from the launching intent and the plain serializable
	 * RoomParam that startLiveById stores; a value of any other type fails the cast.
	 */
	private RoomParam getRoomParam(Bundle extras) {
		Object roomParams = extras.get("room_params");
		if (roomParams instanceof RoomParcelableParam) {
			return ((RoomParcelableParam) roomParams).getRoomParam();
		}
		return (RoomParam) roomParams;
	}

	/**
	 * A null live model shows a toast and finishes. Otherwise this builds the fragment, sizes the
	 * surface, registers the surface callback so surfaceCreated can start the player, adds the
	 * fragment and sends the first stat request.
	 */
	private void startLive(Bundle extras, LiveModel live) {
		InKeLog.logInfo("RoomActivity", "method:startLive");
		InKeLog.logInfo("RoomActivity", "startLive:liveModel:" + live);
		this.extras = extras;
		liveModel = live;
		if (liveModel == null) {
			ToastHelper.show(StringUtils.getString(R.string.room_live_enter_fail));
			finish();
			return;
		}

		if (liveModel.rotate == 1) {
			isRotated = true;
		} else {
			isRotated = false;
		}

		ViewParam viewParam = new ViewParam();
		viewParam.extras = extras;
		LiveRoomFragment fragment = LiveRoomFragment.newInstance(getRoomParam(extras), live);
		RoomParcelableParam param = extras
				.getParcelable("room_params");
		this.roomFragment = fragment;

		// Worked example: on a 1080 px wide portrait screen, a rotated stream gets a centered 1080
		// x 607 surface (9 * 1080 / 16 = 607.5, truncated). In every other case the surface keeps
		// the full screen size.
		if (isRotated && surfaceView != null
				&& isPortraitMode) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView
					.getLayoutParams();

			videoWidth = screenWidth2;
			videoHeight = 9 * videoWidth / 16;

			params.gravity = Gravity.CENTER;
			params.width = videoWidth;
			params.height = videoHeight;
			surfaceView.setLayoutParams(params);
		} else {
			videoWidth = screenWidth2;
			videoHeight = screenHeight2;
		}

		SurfaceHolder holder = surfaceView.getHolder();
		if (holder != null) {
			holder.addCallback(this);
		}

		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction()
		.add(R.id.fragment_room, fragment).commit();
		
		// First status query; liveStatHandler decides whether checkLiveStatTask retries it.
		LiveCtrl.getLiveStat(liveStatHandler, getRoomId());
	}

	/**
	 * Asynchronous lookup. Only a dm_error of 0 with a non-null live and creator leads to
	 * startLive, with a RoomParam stored as Serializable under "room_params"; every other outcome
	 * shows a toast and leaves the activity open without a fragment.
	 */
	private void startLiveById(String roomId) {
		InKeLog.logInfo("RoomActivity", "method:startLive");
		
		LiveCtrl.getLiveInfo(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				LiveResultModel resultModel = GsonHelper.fromJson(responseString, LiveResultModel.class);
				if (resultModel != null&&resultModel.dm_error == 0) {
					if(resultModel.live==null||resultModel.live.creator==null) {
						ToastHelper.show(StringUtils.getString(R.string.room_live_enter_fail));
						return;
					}
					Bundle extras = new Bundle();
					RoomParam roomParam = new RoomParam();
					roomParam.roomId = resultModel.live.id;
					roomParam.name = resultModel.live.name;
					roomParam.stream_addr = resultModel.live.stream_addr;
					roomParam.optimal = resultModel.live.optimal;
					roomParam.slot = resultModel.live.slot;
					extras.putSerializable("room_params", roomParam);
					startLive(extras, resultModel.live);
				} else {
					ToastHelper.show(StringUtils.getString(R.string.room_live_enter_fail));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastHelper.show(StringUtils.getString(R.string.room_live_enter_fail));
			}
		}, roomId);
	}

	/**
	 * Any message of type 3050 stops and releases the player through initJoinPoints.
	 */
	private MessageListener liveRecordListener = new MessageListener() {
		@Override
		public void handleMessage(int type, int arg1, int arg2, Object object) {
			InKeLog.logInfo("RoomActivity", "method:liveRecordDialogListener");
			InKeLog.logInfo("RoomActivity", "liveRecordDialogListener:handleMessage:what:" + type);
			initJoinPoints();
		}
	};
	/**
	 * Type 3030 sets RoomManager.inRoom (only when RoomManager is ready) and releases the player;
	 * 3031 clears inRoom. While inRoom is true, startPlayOnResume does not attach the display.
	 */
	private MessageListener phoneListener = new MessageListener() {
		@Override
		public void handleMessage(int type, int arg1, int arg2, Object object) {
			InKeLog.logInfo("RoomActivity", "method:phoneListener");
			InKeLog.logInfo("RoomActivity", "phoneListener:what:" + type);
			InKeLog.logInfo("RoomActivity", "phoneListener:isInRoom:" + RoomManager.getInstance().ready);

			switch (type) {
			case 3030:
				if (RoomManager.getInstance().ready) {
					RoomManager.getInstance().inRoom = true;
				}
				initJoinPoints();
				break;

			case 3031:
				if (RoomManager.getInstance().ready) {
					RoomManager.getInstance().inRoom = false;
				}
				break;
			}
		}
	};

	/**
	 * Runs at the end of onCreate only when the login check passes; removeEventListeners runs in
	 * onDestroy in every case.
	 */
	private void registerEventListeners() {
		InKeLog.logInfo("RoomActivity", "method:registerEventListener");
		MessageCenter.getInstance().addListener(
				3030, phoneListener);
		MessageCenter.getInstance().addListener(
				3031, phoneListener);
		MessageCenter.getInstance().addListener(
				3050, liveRecordListener);
		// Paired with EventBus.getDefault().unregister(this) in removeEventListeners.
		EventBus.getDefault().register(this);
	}

	private void removeEventListeners() {
		InKeLog.logInfo("RoomActivity", "method:removeEventListener");
		MessageCenter.getInstance().removeListener(
				3030, phoneListener);
		MessageCenter.getInstance().removeListener(
				3031, phoneListener);
		MessageCenter.getInstance().removeListener(
				3050, liveRecordListener);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Always true, so the guarded branches in onResume, onPause and surfaceCreated always run.
	 */
	private boolean isInRoomNow() {
		InKeLog.logInfo("RoomActivity", "method:isInRoomNow");
		return true;
	}

	/**
	 * Detaches the display only while playing; the player itself is kept so onResume can attach it
	 * again.
	 */
	private void stopPlayOnPause() {
		InKeLog.logInfo("RoomActivity", "method:stopPlayOnPause");
		
		if (player != null && player.isPlaying()) {
			player.setDisplay(null);
		}
	}

	/**
	 * Creates a player if none exists, attaches the surface only when one exists and
	 * RoomManager.inRoom is false, then hides the fragment's loading view if its gift panel is
	 * shown.
	 */
	private void startPlayOnResume() {
		InKeLog.logInfo("RoomActivity", "method:startPlayOnResume");
		InKeLog.logInfo("RoomActivity", "startPlayonResume:mSurfaceHolder:" + surfaceHolder);
		
		if (player == null) {
			startPlay();
		}
		if (player != null && surfaceHolder != null&&RoomManager.getInstance().inRoom==false) {
			player.setDisplay(surfaceHolder);
		}

		if (roomFragment != null) {
			if (roomFragment.hasGiftPanel())
				roomFragment.hideLoading();
		}
	}

	/**
	 * True until the first surfaceCreated call has run startPlay.
	 */
	private boolean startPlayPending = true;

	private String getRoomId() {
		InKeLog.logInfo("RoomActivity", "method:getRoomId");
		InKeLog.logInfo("RoomActivity", "getRoomId:mRoomId:" + roomId);
		return roomId;
	}

	/**
	 * Synchronized on the activity. Once the fragment's gift panel is shown it returns before
	 * creating anything; otherwise it reuses or creates the player and makes this activity its
	 * event listener.
	 */
	private void startPlay() {
		synchronized (this) {
			InKeLog.logInfo("RoomActivity", "method:startPlay");
			InKeLog.logInfo("[Player-Trace]", "RoomActivity startPlay()");
			
			if (roomFragment != null && roomFragment.hasGiftPanel()) {
				InKeLog.logInfo("RoomActivity", "已经结束直播了");
				return;
			}

			if (player == null) {
				player = new VideoPlayer();
			}
			player.setEventListener(this);
			InKeLog.logInfo("[Player-Trace]", "RoomActivity roomDialog.resetVideoPlayer");
			// The player is handed over only once roomFragment is set, meaning startLive has run.
			if (this.roomFragment != null)
				this.roomFragment.setVideoPlayer(player);
		}
	}

	/**
	 * Created with the activity, on its thread, so checkLiveStatTask runs there too.
	 */
	private Handler handler = new Handler();

	/**
	 * dm_error 499 stops retries and marks the room invalid. With dm_error 0, alive 0 does the
	 * same, alive 1 only stops retries, and other alive values do nothing. A failed parse, any
	 * other error code, or a request failure posts checkLiveStatTask at once.
	 */
	private TextHttpResponseHandler liveStatHandler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("RoomActivity", "method:liveStatListener:onSuccess");
			InKeLog.logInfo("RoomActivity", "liveStatListener:onSuccess:responseString:" + responseString);
			LiveStatModel resultModel = GsonHelper.fromJson(responseString, LiveStatModel.class);
			if (resultModel != null && 499 == resultModel.dm_error) { // 参数请求错误，输入错误的liveid也会报这种错误
				InKeLog.logInfo("RoomActivity", "liveStatListener:onSuccess:参数请求错误，输入错误的liveid也会报这种错误");
				handler.removeCallbacks(checkLiveStatTask);
				roomFragment.onInvalidRoom();
				return;
			}
			
			if (resultModel != null && resultModel.dm_error == 0) {
				switch (resultModel.alive) {
				case 0:
					InKeLog.logInfo("RoomActivity", "liveStatListener:已经死亡");
					handler.removeCallbacks(checkLiveStatTask);
					if (roomFragment != null) {
						roomFragment.onInvalidRoom();
					}
					break;

				case 1:
					handler.removeCallbacks(checkLiveStatTask);
					break;
				}
			} else {
				handler.post(checkLiveStatTask);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("RoomActivity", "method:liveStatListener:onFailure");
			handler.post(checkLiveStatTask);
			InKeLog.logInfo("RoomActivity", "liveStatListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	/**
	 * mRetryCount lives as long as the activity and is never reset, so at most three retries
	 * follow the first request. Trace: after three failures the count reaches 3, and a fourth
	 * failure posts a run that stops.
	 */
	private Runnable checkLiveStatTask = new Runnable() {
		private int mRetryCount = 0;

		@Override
		public void run() {
			InKeLog.logInfo("RoomActivity", "method:checkLiveStatTask");
			if (mRetryCount >= 3) {
				InKeLog.logInfo("RoomActivity", "checkLiveStatTask:mRetryCount:达到最大值");
				handler.removeCallbacks(checkLiveStatTask);
				return;
			}
			
			mRetryCount++;
			InKeLog.logInfo("RoomActivity", "checkLiveStatTask:mRetryCount:" + mRetryCount);

			LiveCtrl.getLiveStat(liveStatHandler, getRoomId());
		}
	};

	private LiveModel liveModel;

	@Override
	protected boolean canShowCommand() {
		InKeLog.logInfo("RoomActivity", "method:canShowCommand");
		return false;
	}

	/**
	 * enterTime is taken before the login check, so the load time counts from creation. If
	 * requireLogin returns false, no surface, room or listener is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room);
		InKeLog.logInfo("RoomActivity", "method:onCreate");
		this.enterTime = System.currentTimeMillis();
		InKeLog.logInfo("RoomActivity", "enterTime:" + enterTime);

		PublicMessageManager.getInstance().canReceiveGift = true;
		if (UserManager.getInstance().requireLogin(this)) {
			// An EXACTLY spec of the device width is given to SurfaceViewRoom as its height
			// measure spec.
			int height = View.MeasureSpec.makeMeasureSpec(
					DataCenter.getDeviceWidth(),
					View.MeasureSpec.EXACTLY);
			
			surfaceView = (SurfaceViewRoom) findViewById(R.id.surfaceview);
			surfaceView.setHeightMeasureSpec(height);

			Point screenSize = DensityUtil.getScreenSize(this);
			screenHeight2 = screenSize.y;
			screenWidth2 = screenSize.x;

			Intent intent = getIntent();
			Bundle extras = intent.getExtras();

			// A parcelable room param needs live_info as well, or the activity finishes; without
			// one, the URI path is tried.
			if (extras != null) {
				Parcelable roomParam = extras.getParcelable("room_params");
				if (roomParam != null && roomParam instanceof RoomParcelableParam) {
					LiveParcelableParam liveinfo = extras.getParcelable("live_info");
					// roomId is stored before the live_info check, so it is set even when the
					// activity then finishes.
					roomId = ((RoomParcelableParam) extras.getParcelable("room_params")).getRoomParam().roomId;
					if (liveinfo == null) {
						finish();
						return;
					}
					startLive(extras, liveinfo.toLiveModel());
				} else {
					startLiveFromWeb(intent);
				}
			} else {
				startLiveFromWeb(intent);
			}
			// 注册所有事件监听器
			registerEventListeners();
		}
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		// Reports the new intent to VdsAgent before the normal handling.
		VdsAgent.onNewIntent(this, intent);
		InKeLog.logInfo("RoomActivity", "method:onNewIntent");
		InKeLog.logInfo("RoomActivity", "onNewIntent:intent:" + intent);
		super.onNewIntent(intent);
		// Stores the new intent and tries only the URI path; parcelable extras in it are ignored.
		// A successful lookup adds another fragment through startLive.
		setIntent(intent);

		startLiveFromWeb(intent);
	}

	@Override
	public void finish() {
		InKeLog.logInfo("RoomActivity", "method:finish");
		super.finish();
		InKeLog.logInfo("RoomActivity", "finish");
		overridePendingTransition(R.anim.empyt_anim,R.anim.slide_right_out);
	}
	/**
	 * Static join point for onResume, built once in the static block and passed to CommonAspect
	 * after each onResume.
	 */
	private static JoinPoint.StaticPart onResumeJoinPoint;

	static {
		Factory factory = new Factory("RoomActivity.java", RoomActivity.class);
		onResumeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume", "com.quavatro.ingkee.ui.room.activity.RoomActivity", "", "", "", "void"), 483);
	}

	@Override
	protected void onResume() {
		// The finally block notifies the aspect even if the body throws.
		JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
		try {
			InKeLog.logInfo("RoomActivity", "method:onResume");
			super.onResume();
			mGotoRoomPresenter.attach(this, roomId, "liveroom");

			PublicMessageManager.getInstance().canReceiveGift = true;
			// The gift animation factory is given the fragment's activity on every resume.
			if (roomFragment != null)
				AnimationGiftFactory.getInstance().setActivity(roomFragment.getActivity());

			final boolean isInRoomNow = isInRoomNow();
			InKeLog.logInfo("RoomActivity", "onResume:isInRoomNow:" + isInRoomNow);
			if (isInRoomNow) {
				startPlayOnResume();
			}
		} finally {
			CommonAspect.aspectOf().onResumeActivity(joinPoint);
		}
	}

	@Override
	protected void onPause() {
		InKeLog.logInfo("RoomActivity", "method:onPause");
		super.onPause();

		PublicMessageManager.getInstance().canReceiveGift = false;

		final boolean isInRoomNow = isInRoomNow();
		InKeLog.logInfo("RoomActivity", "onPause:isInRoomNow:" + isInRoomNow);
		if (isInRoomNow) {
			stopPlayOnPause();
		}
	}
	
	/**
	 * Builds a new fragment and points roomFragment at it. The old fragment is not removed here,
	 * so the orientation handler detaches it first.
	 */
	public void showRoomFragment(RoomParam roomParam, LiveModel liveModel) {
		this.roomFragment = LiveRoomFragment.newInstance(roomParam, liveModel);
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction()
		.add(R.id.fragment_room, roomFragment)
		.commit();
	}

	@Override
	public void initViews() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
	}

	@Override
	protected void onDestroy() {
		InKeLog.logInfo("RoomActivity", "method:onDestroy");
		super.onDestroy();
		
		PublicMessageManager.getInstance().canReceiveGift = false;
		RoomManager.getInstance().reset();
		
		removeEventListeners();
		initJoinPoints();
		
		// Removes a queued retry so no stat request is sent for the destroyed activity.
		handler.removeCallbacks(checkLiveStatTask);
		
		if (this.roomFragment != null)
			this.roomFragment.exitRoom();

		if (landscapeDialog != null && landscapeDialog.isShowing())
			landscapeDialog.dismiss();
		
		Navigator.startIfNotAlive(this);
	}

	/**
	 * Called from onDestroy and from message types 3030 and 3050; it does nothing once player is
	 * null.
	 */
	public void initJoinPoints() {
		InKeLog.logInfo("RoomActivity", "method:stopPlay");
		// The display is cleared before stop and release. Nulling the field lets startPlay and
		// surfaceCreated build a fresh player later.
		if (player != null) {
			player.setDisplay(null);
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Makes the load-time stat in event 6 be logged only once per activity.
	 */
	private boolean hasStarted = false;

	@Override
	public void onVideoEvent(int event) {
		InKeLog.logInfo("RoomActivity", "method:onVideoEvent");
		InKeLog.logInfo("RoomActivity", "onVideoEvent:eventCode:" + event);

		switch (event) {
		case 4:
			logNetBad();
				if (roomFragment!=null&&roomFragment.hasGiftPanel()) {
					InKeLog.logInfo("RoomActivity", "已经结束直播了");
					return;
				}
				roomFragment.onShare();
				{
					if (landscapeDialog != null) {
						landscapeDialog.onStreamPause();
					}
					roomFragment.showSecretKickedOut(StringUtils.getString(R.string.room_live_badnet));
					if (landscapeDialog != null) {
						if (landscapeDialog.isShowing())
							landscapeDialog.setTipText(StringUtils.getString(R.string.room_live_badnet));
					}
					return;
				}

		case 6:
			InKeLog.logInfo("RoomActivity", "STREAM_CONTINUE:hasStarted:" + hasStarted);
			if (!hasStarted) {
				enterSuccessTime = System.currentTimeMillis();
				InKeLog.logInfo("RoomActivity", "STREAM_CONTINUE:enterSucessTime:" + enterSuccessTime);
				
				int status = 0;
				// Status 1 marks a start within 15 s, the limit included. Example: 9,400 ms gives
				// 9 s and status 1; 20,000 ms gives 20 s and status 0.
				if (enterSuccessTime - enterTime <= 15 * 1000) {
					status = 1;
				}
				InKeLog.logInfo("RoomActivity", "STREAM_CONTINUE:status:" + status);
				// Integer division truncates the load time to whole seconds.
				StatLogger.startStat(getRoomId(), (int) ((enterSuccessTime - enterTime) / 1000), status);
				hasStarted = true;
			}

			roomFragment.hideLoading();

			if (landscapeDialog != null) {
				if (landscapeDialog.isShowing())
					landscapeDialog.stopLoading();
			}
			roomFragment.notifyPublicChatChanged();
			roomFragment.showSecretKickedOut("");

			if (landscapeDialog != null) {
				landscapeDialog.setTipText("");
			}
			break;
		case 3:
			InKeLog.logInfo("RoomActivity", "VideoEvent.NETWORK_ERROR");
			break;

		case 110:
			logNetBad();
			roomFragment.onShare();
			if (landscapeDialog != null) {
				if (landscapeDialog.isShowing()) {
					landscapeDialog.onStreamPause();
				}
			}
			break;

		case 5:
			if (roomFragment!=null&&roomFragment.hasGiftPanel()) {
				InKeLog.logInfo("RoomActivity", "已经结束直播了");
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		InKeLog.logInfo("RoomActivity_SurfaceView", "method:surfaceChanged");
		InKeLog.logInfo("RoomActivity_SurfaceView", "surfaceChanged:holder:" + holder + "format:" + format + "width:" + width + "height:" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		InKeLog.logInfo("RoomActivity_SurfaceView", "method:surfaceCreated");
		InKeLog.logInfo("RoomActivity_SurfaceView", "surfaceCreated");
		
		this.surfaceHolder = surfaceHolder;
		this.surfaceHolder.setKeepScreenOn(true);
		this.surfaceHolder.addCallback(this);
		surface = surfaceHolder.getSurface();

		final boolean isInRoomNow = isInRoomNow();
		InKeLog.logInfo("RoomActivity_SurfaceView", "surfaceCreated:isInRoomNow:" + isInRoomNow);
		if (!isInRoomNow) {
			return;
		}
		InKeLog.logInfo("RoomActivity_SurfaceView", "RoomActivity surfaceCreated");
		// startPlay runs only for the first surface. Later surfaces just reattach the existing or
		// a new player.
		if (startPlayPending) {
			startPlay();
			startPlayPending = false;
		}

		// startPlay returns early once the gift panel is shown, which can leave player null, so
		// one is made here before attaching the display.
		if (player == null) {
			player = new VideoPlayer();
		}
		player.setDisplay(this.surfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		InKeLog.logInfo("RoomActivity_SurfaceView", "method:surfaceDestroyed");
		InKeLog.logInfo("RoomActivity_SurfaceView", "surfaceDestroyed:holder:" + holder);
		// Only the holder reference is cleared.
		surfaceHolder = null;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		InKeLog.logInfo("RoomActivity", "method:onRestoreInstanceState");
		try {
			super.onRestoreInstanceState(inState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Landscape is ignored until a fragment exists; it then requests landscape, makes the surface
	 * fill its parent and shows the landscape dialog. Portrait acts only while that dialog is
	 * showing: it dismisses it, restores the portrait surface size and rebuilds the fragment.
	 */
	public void onEventMainThread(OrientationEvent event) {
		ViewParam viewParam = new ViewParam();
		viewParam.extras = extras;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView
				.getLayoutParams();
		if (event.isLandscape()) {
			if (roomFragment == null) {
				return;
			}
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isPortraitMode = false;

			params.gravity = Gravity.CENTER;
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			surfaceView.setLayoutParams(params);

			// The dialog is made once and keeps the extras and liveModel it was first given.
			if (landscapeDialog == null) {
				landscapeDialog = new LandscapeRoomDialog(RoomActivity.this,
						viewParam, liveModel);
			}
			landscapeDialog.show();
		} else {

			if (landscapeDialog != null && landscapeDialog.isShowing()) {
				landscapeDialog.dismiss();
				try {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isPortraitMode = true;

				params.gravity = Gravity.CENTER;
				params.width = videoWidth;
				params.height = videoHeight;
				surfaceView.setLayoutParams(params);

				// Each return to portrait detaches the last LiveRoomFragment and adds a new one built
				// from the stored extras, and roomFragment is pointed at it.
				getSupportFragmentManager().beginTransaction().detach(roomFragment).commit();
				showRoomFragment(getRoomParam(viewParam.extras),
						liveModel);
				// The rebuilt fragment gets the existing player, the rotation flag and the
				// loaded-room signal.
				if(roomFragment != null){
					if (player != null)
						roomFragment.setVideoPlayer(player);
					roomFragment.setOrientationEnabled(isRotated);
					roomFragment.onRoomLoaded();
				}
			}

		}
	}

	/**
	 * A disconnect only sets needResumePlay. A later connect event starts the player and clears
	 * the flag only when both a player and a surface exist.
	 */
	public void onEventMainThread(NetworkChangeEvent connectionType) {
		if (!connectionType.isConnected()) {
			needResumePlay = true;
		} else {
			if (needResumePlay) {
				if (player != null && surfaceHolder != null) {
					needResumePlay = false;
					player.start();
				}
			}
		}
	}
}
