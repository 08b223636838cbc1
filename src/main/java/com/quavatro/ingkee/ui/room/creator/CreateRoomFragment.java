/*
 * Runs the broadcaster's side of a live room. enterRoom starts pushing video through the
 * VideoManager passed in viewParam.data, sends the start-live request (retried on failure),
 * restores the saved camera and beauty settings, and starts a five-second Timer. Each Timer tick
 * sends keep-alive requests and, past a time limit, ends the broadcast. The fields stopped,
 * liveStartTime and mainHandler tie the server callbacks, the Timer thread and the UI together.
 * showFinishPage is where every way of ending meets: it stops the stream, asks for statistics,
 * leaves the room and covers the screen with a finish view. For secret rooms, a slide-up panel
 * lets the host page through viewers and kick the checked ones.
 */
package com.quavatro.ingkee.ui.room.creator;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.ClickTraceAspect;
import com.quavatro.ingkee.event.CantJoinRoomEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.event.RoomVisibilityEvent;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveStatisticModel;
import com.quavatro.ingkee.entity.live.LiveUsersResultModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.room.activity.CreateRoomActivity;
import com.quavatro.ingkee.ui.room.adapter.ReduceUserAdapter;
import com.quavatro.ingkee.ui.room.view.LiveFinishView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.home.HomeManager;
import com.quavatro.ingkee.v1.chat.ui.room.view.HotUpGuideView;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.manager.CameraUtils;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialog;
import com.quavatro.ingkee.v1.ui.view.room.popup.RoomSettingPopup;
import com.quavatro.ingkee.v1.ui.view.room.view.CreatorRoomLyricView;
import com.quavatro.ingkee.v1.ui.view.room.view.CreatorRoomOperView;
import com.quavatro.ingkee.v1.ui.view.room.view.RoomCountDownView;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Description:直播间
 */
public class CreateRoomFragment extends RoomBaseFragment2 implements
        OnClickListener {

    /**
     * Comes from viewParam.data in enterRoom, so methods that use it without a null check must run
     * after enterRoom.
     */
    private VideoManager videoManager;

    /**
     * Created in startTimer and cancelled by stopLive, release and onDestroy; once cancelled, its
     * CheckTimeoutTask never runs again.
     */
    private Timer timer;

    /**
     * Wall-clock milliseconds when enterRoom ran, or -1 before that; liveStatisticListener
     * subtracts it from the current time to report the broadcast length.
     */
    private long roomEnterTime = -1;

    /**
     * Set only by stopLive; the start-live callbacks check it so no retry is queued after the
     * broadcast ends, and isLiveEnded returns it.
     */
    private boolean stopped = false;// 判断是否结束直播

    // 用户操作面板
    private LinearLayout deleteLayout;
    private LinearLayout secretShareLayout;
    private ImageView deleteCloseButton;
    private Button kickButton;
    private ListView userListView;
    private TextView tipText;
    private View clickView;

    private boolean userListFlag = false;
    private ReduceUserAdapter userAdapter;
    /**
     * This same list backs every ReduceUserAdapter that notifyPublicChatChanged creates, so
     * clearing the adapter also clears what the next adapter starts with.
     */
    private ArrayList<UserModel> userList = new ArrayList<UserModel>();// 当前房间用户列表

    /**
     * Mirrors the saved "beauty_effect_switch" preference; it is loaded in enterRoom and flipped
     * and saved again by the beauty-face button.
     */
    private boolean beautyEnabled = true;

    private CreatorRoomLyricView lyricView;

    /**
     * Created once; the null check in showCountDownView keeps a second countdown from being added.
     */
    private RoomCountDownView countDownView = null;

    /**
     * Registered under message id 3027; it ends the broadcast through showFinishPage, then shows
     * the message object's text in a one-button dialog.
     */
    private MessageListener liveEndListener = new MessageListener() {

        @Override
        public void handleMessage(final int what, final int arg1, final int arg2, Object obj) {
            InKeLog.logInfo(TAG,"liveEndListener:handleMessage:dataobj:" + obj);
            showFinishPage();
            DialogUtils.showOneButtonTip(activity, String.valueOf(obj));
        }
    };

    /**
     * Registered under message id 3035; it keeps the uploaded picture address as defaultImage and
     * also copies it into liveModel when the live model is already loaded.
     */
    private MessageListener picUploadListener = new MessageListener() {

        @Override
        public void handleMessage(final int what, final int arg1, final int arg2, final Object obj) {
            InKeLog.logInfo(TAG,"picUploadComplete:handleMessage:picUrl:" + obj);
            defaultImage = obj.toString();
            if (liveModel != null) {
                liveModel.image = defaultImage;
            }
        }
    };

    /**
     * retryCount belongs to this one Runnable and is never reset, so over the fragment's lifetime
     * at most three retries follow the first startLive call in enterRoom, which makes four
     * requests in all.
     */
    private Runnable startLiveRetryTask = new Runnable() {
        private int retryCount = 0;

        @Override
        public void run() {
            // Past the limit, the task also removes any queued copies of itself, so a post already
            // waiting does nothing.
            if (retryCount >= 3) {
                mainHandler.removeCallbacks(startLiveRetryTask);
                return;
            }
            retryCount++;
            InKeLog.logInfo(TAG,"startLiveRetryTask:mRetryCount:" + retryCount);
            // The listener posts this task again, one second after another failure.
            LiveCtrl.startLive(startLiveListener, String.valueOf(getRoomPageId()),
                    roomParam.name, roomParam.city, roomParam.stat,
                    roomParam.relateIds, isLandscape);
        }
    };

    /**
     * Set once a start-live response comes back with dm_error 0.
     */
    private boolean liveStarted = false;

    /**
     * Any response without dm_error 0, and any transport failure, queues startLiveRetryTask one
     * second later, unless stopLive has already run.
     */
    private TextHttpResponseHandler startLiveListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            InKeLog.logInfo(TAG,"startLiveListener:onSuccess:responseString:"
                    + responseString);
            BaseModel baseModel = GsonHelper.fromJson(responseString,
                    BaseModel.class);
            // Success cancels any queued retry, so a retry posted before this response arrived
            // will not send a duplicate request.
            if (baseModel != null && baseModel.dm_error == 0) {
                mainHandler.removeCallbacks(startLiveRetryTask);
                if (!liveStarted) {
                }
                liveStarted = true;
            } else {
                InKeLog.logInfo(TAG,"startLiveListener:开始直播失败");
                if (!stopped) {
                    mainHandler.postDelayed(startLiveRetryTask, 1000);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"startLiveListener:responseString:"
                    + responseString + "throwable:" + throwable);
            if (!stopped) {
                mainHandler.postDelayed(startLiveRetryTask, 1000);
            }
        }
    };

    /**
     * Posted on the main thread by CheckTimeoutTask; it sends one keep-live request per post for
     * this room id, and the answer goes to keepLiveListener.
     */
    private Runnable keepLiveRequestTask = new Runnable() {

        @Override
        public void run() {
            InKeLog.logInfo(TAG,"keepLiveRequestTask:run:isFront:"
                    + ((CreateRoomActivity) activity).resumed);
            LiveCtrl.keepLive(keepLiveListener, getRoomPageId());

        }
    };

    /**
     * Only dm_error 600 acts here: it ends the broadcast through showFinishPage. Any other code,
     * and any network failure, is only logged.
     */
    private TextHttpResponseHandler keepLiveListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            InKeLog.logInfo(TAG,"keepLiveListener:onSuccess:responseString:"
                    + responseString);
            BaseModel baseModel = GsonHelper.fromJson(responseString,
                    BaseModel.class);
            if (baseModel != null && baseModel.dm_error == 600) {
                showFinishPage();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"keepLiveListener:responseString:"
                    + responseString + "throwable:" + throwable);
        }
    };

    /**
     * Callbacks for the stop-live request sent by stopLive; the outcome is only logged, and
     * nothing is retried.
     */
    private TextHttpResponseHandler stopLiveListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            InKeLog.logInfo(TAG,"stopLiveListener:onSuccess:responseString:"
                    + responseString);
            BaseModel baseModel = GsonHelper.fromJson(responseString,
                    BaseModel.class);
            if (baseModel != null && baseModel.dm_error == 0) {

            } else {
                InKeLog.logInfo(TAG,"stopLiveListener:结束直播失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"stopLiveListener:responseString:"
                    + responseString + "throwable:" + throwable);
        }
    };

    /**
     * On dm_error 0 it reports two logs: the broadcast length in seconds with the viewer count,
     * and the gold count. For example, if roomEnterTime was 125,400 ms before the response, the
     * length is 125,400 / 1000 = 125 seconds, because long division drops the remainder.
     */
    private TextHttpResponseHandler liveStatisticListener = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            InKeLog.logInfo(TAG,"liveStatisticListener:onSuccess:responseString:"
                    + responseString);
            LiveStatisticModel liveStatisticModel = GsonHelper.fromJson(
                    responseString, LiveStatisticModel.class);
            if (liveStatisticModel != null && liveStatisticModel.dm_error == 0) {
                InKeLog.logInfo(TAG,"请求直播间点赞观看人数成功");
                LogReporter.getInstance().sendFinishLiveLog(getRoomPageId(), (System.currentTimeMillis() - roomEnterTime) / 1000, liveStatisticModel.viewd_num);
                LogReporter.getInstance().sendLivePointLog(getRoomPageId(), liveStatisticModel.gold_num);
            } else {
                InKeLog.logInfo(TAG,"请求直播间点赞观看人数失败");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            InKeLog.logInfo(TAG,"liveStatisticListener:responseString:"
                    + responseString + "throwable:" + throwable);
        }
    };

    private boolean isLandscape = true;

    private HotUpGuideView hotUpGuideView;

    private RoomSettingPopup morePopup = null;


    /**
     * Static, so every instance of this class shares it. It holds seconds, not milliseconds, set
     * by enterRoom and onShare, and CheckTimeoutTask compares the current time against it.
     */
    private static long liveStartTime = 0;

    /**
     * Kept in a field so CheckTimeoutTask can remove an older queued copy before posting again,
     * and so clearPublicChatList can cancel it.
     */
    private Runnable finishLiveTask = new Runnable() {

        @Override
        public void run() {
            showFinishPage();
        }
    };

    /**
     * Bound in bindViews; showFinishPage adds the LiveFinishView to it.
     */
    ViewGroup finishContainer;

    /**
     * Private, so instances come only from newInstance. It needs viewParam.extras to hold a
     * RoomParam under "room_params", because enterRoom and the start-live calls read roomParam.
     */
    private CreateRoomFragment(ViewParam viewParam, LiveModel model, boolean isLandscape) {
        super();
        this.liveModel = model;
        this.isLandscape = isLandscape;
        this.viewParam = viewParam;
        this.roomParam = (RoomParam) this.viewParam.extras.getSerializable("room_params");
    }

    public static CreateRoomFragment newInstance(ViewParam viewParam, LiveModel model, boolean isLandscape) {
        CreateRoomFragment fragment = new CreateRoomFragment(viewParam, model, isLandscape);
        return fragment;
    }

    /**
     * The first CheckTimeoutTask runs at once (delay 0) and then every 5000 ms on the Timer's own
     * thread.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new CheckTimeoutTask(), 0, 5000);
    }

    /**
     * Adds a centred countdown view, starts it, and removes it 5000 ms later. enterRoom calls this
     * 500 ms after entering.
     */
    private void showCountDownView() {
        if (countDownView == null) {
            countDownView = new RoomCountDownView(activity);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.addView(countDownView, params);
            InKeLog.logInfo(TAG,"添加倒计时View");
            countDownView.startCountDown();
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InKeLog.logInfo(TAG,"去掉倒计时View");
                    rootLayout.removeView(countDownView);
                }
            }, 5000);
        }

    }

    /**
     * Only records, on the first call, that the tip was given; nothing is shown here.
     */
    private void showLookAroundTip() {
        boolean hasLookAroundTip = PrefsCache.getInstance().getBoolean(
                "has_lookaround_tip", false);
        InKeLog.logInfo(TAG,"showLookAroundTip:hasLookAroundTip:"
                + hasLookAroundTip);
        if (!hasLookAroundTip) {
            PrefsCache.getInstance().putBoolean("has_lookaround_tip", true);
            PrefsCache.getInstance().commitEdits();
        }
    }

    private String getPublishAddr() {
        return roomParam.publish_addr;
    }

    /**
     * True only when roomParam.optimal is exactly 1; the value is passed to startSend and stored
     * on RoomManager.
     */
    private boolean isOptimal() {
        return roomParam.optimal == 1;
    }

    /**
     * Returns at once when the fragment is not attached to an activity. The statistics request
     * goes out first, using the room id, and then the room is left and the stream stopped.
     * stopLive sets stopped, so start-live callbacks still in flight cannot queue more retries.
     */
    private void showFinishPage() {
        if (getActivity() == null) {
            return;
        }
        AppUtils.hideKeyboardFromWindow(activity,rootLayout.getWindowToken());
        LiveCtrl.getLiveStatistic(liveStatisticListener, getRoomPageId());
        RoomCtrl.leaveRoom(getRoomPageId());

        // Also cancels the Timer, so later ticks cannot post finishLiveTask and call this method
        // again.
        stopLive();
        MessageCenter.getInstance().sendMessage(3088, 0, 0, null);

        liveRoomView = new LiveFinishView(activity, isSecretRoom());
        liveRoomView.setLiveInfo(getRoomPageId(), this);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The finish view fills the container, and hideChildrenExceptFinish then hides the rest of
        // the room UI. Camera preview stops only if a camera object exists.
        finishContainer.addView(liveRoomView, params);
        hideChildrenExceptFinish();
        if (videoManager.getCamera() != null) {
            videoManager.getCamera().stopPreview();
        }
    }

    /**
     * Null-safe: a missing roomParam or stat counts as a public room.
     */
    private boolean isSecretRoom() {

        return roomParam != null && "secret".equals(roomParam.stat);

    }

    /**
     * Matches the camera preview to the current screen rotation: rotation 0 gives 90 degrees, 90
     * gives 0, 180 gives 270, and 270 gives 180. For example, a phone turned to ROTATION_90 gets
     * setDisplayOrientation(0). Nothing happens without a VideoManager or a camera.
     */
    private void updateCameraOrientation() {

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        InKeLog.logInfo(TAG, "changeCameraOrientation:rotation:" + rotation);
        if (videoManager != null) {
            if (videoManager.getCamera() == null) {
                return;
            }
            switch (rotation) {
                case Surface.ROTATION_0:
                    InKeLog.logInfo(TAG, "changeCameraOrientation:竖向");
                    videoManager.getCamera().setDisplayOrientation(90);
                    break;
                case Surface.ROTATION_90:
                    InKeLog.logInfo(TAG, "changeCameraOrientation:横向");
                    videoManager.getCamera().setDisplayOrientation(0);
                    break;
                case Surface.ROTATION_180:
                    InKeLog.logInfo(TAG, "changeCameraOrientation:反竖向");
                    videoManager.getCamera().setDisplayOrientation(270);
                    break;
                case Surface.ROTATION_270:
                    InKeLog.logInfo(TAG, "changeCameraOrientation:反横向");
                    videoManager.getCamera().setDisplayOrientation(180);
                    break;
                default:
                    InKeLog.logInfo(TAG, "changeCameraOrientation:未知方向");
                    break;
            }
        }
    }

    /**
     * stopped is set before anything else, so callbacks arriving during or after this method see
     * the broadcast as ended. Sending stops only if the VideoManager reports that it is sending.
     */
    private void stopLive() {
        stopped = true;
        if (timer != null) {
            timer.cancel();
        }
        if (videoManager != null && videoManager.isSending()) {
            videoManager.stopSend();
        }
        LiveCtrl.stopLive(stopLiveListener, String.valueOf(getRoomPageId()));

        mainHandler.removeCallbacks(startLiveRetryTask);
    }

    /**
     * Ignores the result on error or in a secret room. A positive count shows the hot-up guide
     * with that number; zero or less hides it.
     */
    private void refreshViewerCount() {
        HomeManager.getInstance().fetchHotRemain(
                new ResultCallback<Integer>() {

                    @Override
                    public void onResult(Integer data, int errId) {

                        if (errId != 0 || isSecretRoom()) {
                            return;
                        }

                        if (data > 0) {
                            hotUpGuideView.showGuide(data);
                        } else {
                            hotUpGuideView.hide();
                        }

                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

    @Override
    protected void handlePubStat(int pubStat) {
    }

    /**
     * Requests one page of room viewers, with start as the offset and count as the page size, and
     * appends the returned users to the current userAdapter. Errors are ignored, so a failed page
     * simply adds no rows.
     */
    public void loadLiveUsers(int offset, int count) {
        RequestParams param = new RequestParams(
                ConfigUrl.LIVE_USERS.getUrl(), LiveUsersResultModel.class);
        param.setMethod(0);
        param.addParam("id", getRoomPageId());
        param.addParam("start", offset);
        param.addParam("count", count);
        HttpGetter.get(param, new HttpResponseHandlerImpl() {
            @Override
            public void onError(ErrorResp error) {
            }

            @Override
            public void onResult(SuccessResp resp) {
                LiveUsersResultModel model = (LiveUsersResultModel) resp
                        .getEntity();
                userAdapter.addUsers(model.users);
            }
        });
    }

    @Override
    protected void onLiveLoaded(LiveModel model) {
        InKeLog.logInfo(TAG, "onLiveInfoGotten:model:" + model);
        initSlot(model);
    }

    /**
     * Sets both the millisecond entry time and the second-based liveStartTime that the Timer
     * checks. It then binds the kick panel views, starts sending video, applies saved camera
     * settings and asks the server to start the live.
     */
    @Override
    public void enterRoom(LiveModel liveModel, String host) {
        super.enterRoom(liveModel, host);
        hideLoading();
        roomEnterTime = System.currentTimeMillis();

        liveStartTime = System.currentTimeMillis() / 1000;

        InKeLog.logInfo(TAG, "设置了横竖屏自动切换");
        ((CreatorRoomOperView) operView).setViewParam(viewParam);
        // These views are looked up through the activity, so its layout must already contain them
        // when enterRoom runs. kickButton starts unclickable until a user is checked.
        deleteLayout = (LinearLayout) getActivity().findViewById(R.id.rl_creator_delete);
        deleteLayout.setVisibility(View.INVISIBLE);
        secretShareLayout = (LinearLayout) getActivity().findViewById(R.id.secret_room_share);
        secretShareLayout.setVisibility(View.INVISIBLE);
        deleteCloseButton = (ImageView) getActivity().findViewById(R.id.iv_room_user_delete_close);
        deleteCloseButton.setOnClickListener(this);
        kickButton = (Button) getActivity().findViewById(R.id.btn_room_user_delete_kick);
        kickButton.setOnClickListener(this);
        kickButton.setClickable(false);

        userListView = (ListView) getActivity().findViewById(R.id.list_room_user_delete);
        LinearLayout emptyLinearLayout = (LinearLayout) getActivity().findViewById(R.id.linear_list_null_room_user_delete);
        userListView.setEmptyView(emptyLinearLayout);
        tipText = (TextView) getActivity().findViewById(R.id.txt_live_tip);
        clickView = getActivity().findViewById(R.id.click_view);

        //处理list_room_user_delete下方的布局点击事件
        clickView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed; the handler only closes the
                // keyboard (while chat is raised) and the share bar on the first down event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InKeLog.logInfo(TAG, "click_view:ACTION_DOWN:isChatting:" + chatMovedUp);
                    if (chatMovedUp) {
                        AppUtils.hideKeyboardFromWindow(activity, rootLayout.getWindowToken());
                    }
                    hideShareBar();
                }
                return false;
            }
        });

        // From here on the method uses videoManager without null checks, so viewParam.data must
        // hold a VideoManager.
        videoManager = (VideoManager) viewParam.data;

        if (roomParam.stat.equals("secret")) {
            usersView.showAddButton();
            usersView.showReduceButton();
        }

        InKeLog.logInfo(TAG, "isSending:" + videoManager.isSending() + "publish_addr:" + getPublishAddr());

        // The publish address and the optimal flag are stored on RoomManager every time. Sending
        // starts only when nothing is being sent yet and the address is not empty.
        RoomManager.getInstance().roomCode = getPublishAddr();
        RoomManager.getInstance().initialized = isOptimal();
        if (!videoManager.isSending() && !TextUtils.isEmpty(getPublishAddr())) {
            // 推流启动失败时 2 秒后重试一次
            try {
                videoManager.startSend(getPublishAddr(), isOptimal());
                lyricView.setVideoManager(videoManager);
            } catch (AssertionError e) {
                e.printStackTrace();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            videoManager.startSend(getPublishAddr(), isOptimal());
                            lyricView.setVideoManager(videoManager);
                        } catch (AssertionError e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
            }
        }
        // The saved facing defaults to 0. When it differs from the camera's current facing, the
        // camera is switched once so the last choice is restored.
        int lastCameraFacing = PrefsCache.getInstance().getInt(
                "camera_facing", 0);
        InKeLog.logInfo(TAG, "lastCameraFacing:" + lastCameraFacing);
        if (lastCameraFacing != videoManager.getCameraFacing()) {
            videoManager.switchCameraFacing();
        }
        // Beauty effect defaults to on when no preference was saved yet.
        boolean isOpen = PrefsCache.getInstance().getBoolean(
                "beauty_effect_switch", true);
        beautyEnabled = isOpen;
        if (videoManager != null) {
            videoManager.setVideoEffect(isOpen);
        }

        // The first start-live request; a failure leads to startLiveRetryTask through
        // startLiveListener.
        LiveCtrl.startLive(startLiveListener, String.valueOf(getRoomPageId()),
                roomParam.name, roomParam.city, roomParam.stat,
                roomParam.relateIds, isLandscape);
        Display defaultDisplay = activity.getWindowManager()
                .getDefaultDisplay();
        int screenWidth = defaultDisplay.getWidth();
        int screenHeight = defaultDisplay.getHeight();

        // Zoom is set up with the full display size in pixels, taken from the default display.
        videoManager.initZoom(rootLayout, screenWidth, screenHeight);

        showShareTip();
        showLookAroundTip();
        // The countdown waits 500 ms; showCountDownView then removes it 5000 ms after adding it.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showCountDownView();
            }
        }, 500);
        goldCountView.loadGoldCount(UserManager.getInstance().getUid());
        lyricView.hideLyric();

        handlePubStat(roomParam.pub_stat);

        ModelLocator.getHallModel();


        // Timer ticks begin only after liveStartTime has been set above, so the first tick already
        // compares against this broadcast's start.
        refreshViewerCount();
        startTimer();

        // Each tap toggles one row. With zero checked rows the kick button is greyed and
        // unclickable, and with one or more it is enabled. For example, checking then unchecking
        // the same row returns it to the grey state.
        userListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                userAdapter.toggleChecked(position);
                if (userAdapter.getCheckedCount() == 0) {
                    kickButton.setBackgroundResource(R.drawable.shape_bg_secret_deleteuser);
                    kickButton.setTextColor(activity.getResources().getColor(R.color.inke_color_25_gary));
                    kickButton.setClickable(false);
                } else {
                    kickButton.setBackgroundResource(R.drawable.bg_btn_createlive);
                    kickButton.setTextColor(activity.getResources().getColor(R.color.txt_rec_complete));
                    kickButton.setClickable(true);
                }
            }
        });
        userListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (userListView.getLastVisiblePosition() == (userListView.getCount() - 1)) {
                            // Paging: when scrolling stops with the last row visible, the next 20
                            // users load from the adapter's current size. For example, with 20
                            // rows shown, offset 20 and count 20 are requested.
                            int offset = userAdapter.getCount();
                            loadLiveUsers(offset, 20);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Writes the given text into the tip text view bound in enterRoom, so it must not be called
     * before enterRoom.
     */
    public void showSecretKickedOut(String Content) {
        tipText.setText(Content);
    }

    /** 是否已结束直播 */
    public boolean isLiveEnded() {
        return stopped;
    }

    /** 宿主销毁时停止计时器和所有待执行的任务 */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        // A null token removes every callback and message queued on mainHandler, including
        // start-live retries, queued timeout or keep-alive posts, and the delayed tip and
        // countdown runnables.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs super.bindViews first, then binds the finish container, lyric view and hot-up guide,
     * which showFinishPage, enterRoom and refreshViewerCount use.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        finishContainer = (ViewGroup) getActivity().findViewById(R.id.finish_container);
        lyricView = (CreatorRoomLyricView) getActivity().findViewById(R.id.lyric_view);
        hotUpGuideView = (HotUpGuideView) getActivity().findViewById(R.id.hotup_view);
    }

    @Override
    protected void showShareTip() {

        // Shows the settings tip once, 1500 ms after the call. Only when that tip is shown is the
        // share tip considered, 6500 ms after the call (5000 ms after the first one is posted),
        // and only if the share button is visible then. Both flags are saved before the popups
        // run, so each tip is offered at most once, even if the delayed post never fires.
        boolean hasSettingTip = PrefsCache.getInstance().getBoolean(
                "has_setting_tip", false);
        InKeLog.logInfo(TAG, "showTips:hasSettingTip:" + hasSettingTip);
        if (!hasSettingTip) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DialogUtils.showRoomPopup(activity, operView.likeView,
                            StringUtils.getString(R.string.live_setting_tip), 5000,
                            true,
                            R.drawable.room_pop_share_purple);
                }
            }, 1500);
            PrefsCache.getInstance().putBoolean("has_setting_tip",
                    true);
            PrefsCache.getInstance().commitEdits();

            boolean hasShareTip = PrefsCache.getInstance().getBoolean(
                    "has_share_tip", false);
            InKeLog.logInfo(TAG, "showTips:hasShareTip:" + hasShareTip);
            if (!hasShareTip) {
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (operView.shareView.getVisibility() == View.VISIBLE) {
                            DialogUtils.showRoomPopup(
                                    activity,
                                    operView.shareView,
                                    StringUtils.getString(R.string.live_share_tip),
                                    5000, true,
                                    R.drawable.room_pop_share_purple);
                        }
                    }
                }, 6500);
                PrefsCache.getInstance().putBoolean("has_share_tip",
                        true);
                PrefsCache.getInstance().commitEdits();
            }
        }
    }

    /**
     * Called from onActivityCreated. Each MessageCenter listener added here is removed under the
     * same id in unregisterEventListeners.
     */
    @Override
    protected void registerEventListeners() {
        super.registerEventListeners();
        ((CreatorRoomOperView) operView).registerEventBus();
        MessageCenter.getInstance().addListener(3035, picUploadListener);
        lyricView.registerListeners();
        MessageCenter.getInstance().addListener(3027, liveEndListener);
    }

    /**
     * The null checks let this run from onDestroy even when the views were never bound.
     */
    @Override
    protected void unregisterEventListeners() {
        super.unregisterEventListeners();

        if (operView != null) {
            ((CreatorRoomOperView) operView).unregisterEventBus();
        }

        MessageCenter.getInstance().removeListener(3035, picUploadListener);

        if (lyricView != null) {
            lyricView.unregisterListeners();
        }
        MessageCenter.getInstance().removeListener(3027, liveEndListener);

    }

    /**
     * Restarts the timeout window by setting liveStartTime to now, then sends one keep-live
     * request at once. CheckTimeoutTask therefore measures its 30 s and 300 s limits from the
     * latest share, not from entering the room.
     */
    public void onShare() {
        liveStartTime = System.currentTimeMillis() / 1000;
        LiveCtrl.keepLive(keepLiveListener, getRoomPageId());
    }

    /**
     * Confirming ends the broadcast through showFinishPage; cancelling only closes the dialog.
     */
    @Override
    protected void confirmGoOut() {
        InKeLog.logInfo(TAG, "confirmGoOut");
        String tip = StringUtils.getString(R.string.room_live_tip_quit);

        TipDialog dialog = TipDialog.create(getActivity());
        dialog.hideTitle();
        dialog.setContent(tip);
        dialog.setListener(new TipDialog.TipDialogListener() {

            @Override
            public void onConfirm(TipDialog tipDialog) {
                tipDialog.dismiss();
                showFinishPage();
            }

            @Override
            public void onCancel(TipDialog tipDialog) {
                tipDialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void exitRoom() {
        super.exitRoom();
        // showFinishPage sets liveRoomView, so a non-null value means the finish page is already
        // up and is not added a second time.
        if (liveRoomView == null) {
            showFinishPage();
        }
    }

    /**
     * Opens the chat input: the animations are built on first use, then the chat moves up, becomes
     * visible and takes the keyboard.
     */
    @Override
    public void onClose() {
        if (slideInFromTopAnim == null) {
            initAnimations();
        }
        moveChatUp();
        chatView.setVisibility(View.VISIBLE);
        chatView.showKeyboard();
    }

    @Override
    public void onPostExit() {
        super.onPostExit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_createroom;
    }

    @Override
    public void clearPublicChatList() {
        super.clearPublicChatList();
        // Also drops a queued finishLiveTask, so a timeout posted before this call will not end
        // the broadcast.
        mainHandler.removeCallbacks(finishLiveTask);
    }

    @Override
    protected void finishActivity() {
        super.finishActivity();
        InKeLog.logInfo(TAG, "onNetDisable");
    }

    /**
     * Despite its name, this resets the kick list: it installs a new adapter over userList,
     * empties it, and loads the first 20 viewers. showDeletePanel calls it when its slide-in
     * animation ends.
     */
    public void notifyPublicChatChanged() {
        userAdapter = new ReduceUserAdapter(this.userList);
        userListView.setAdapter(userAdapter);
        userAdapter.clearUsers();
        loadLiveUsers(0, 20);
    }

    /**
     * Collects the users whose checked value is true. Nothing is sent when none are checked, and
     * the panel is hidden either way.
     */
    public void kickSelectedUsers() {
        hideDeletePanel();
        HashMap<UserModel, Boolean> checkedMap = userAdapter.getCheckedMap();
        Set<UserModel> keys = checkedMap.keySet();
        final ArrayList<UserModel> deleteChecked = new ArrayList<UserModel>();
        for (UserModel user : keys) {
            if (checkedMap.get(user)) {
                deleteChecked.add(user);
            }
        }

        if (0 == deleteChecked.size()) {
            return;
        }
        // Builds a bracketed, comma-separated id list in the key-set iteration order of the map.
        // For example, two users with ids 5 and 9 give "[5,9]", and one user with id 7 gives
        // "[7]".
        StringBuffer items = new StringBuffer();
        items.append("[");
        for (int i = 0; i < deleteChecked.size(); i++) {
            if (i == deleteChecked.size() - 1) {
                items.append(deleteChecked.get(i).id);
            } else {
                items.append(deleteChecked.get(i).id).append(",");
            }
        }
        items.append("]");
        RoomCtrl.deleteRoomItems(items.toString(),
                getRoomPageId(), Integer.toString(UserManager.getInstance()
                        .getUid()));
        // The list is emptied after the request is sent, so the next showDeletePanel reloads it
        // from the server.
        userAdapter.clearUsers();
    }

    /**
     * Listeners are registered here and removed in onDestroy.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerEventListeners();
    }


    // 点击追踪切面使用的连接点
    private static JoinPoint.StaticPart onClickStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * Runs once, from the static initializer, and builds the static join point that onClick hands
     * to ClickTraceAspect for every click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("CreateRoomFragment.java", CreateRoomFragment.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.ingkee.ui.room.fragment.CreateRoomFragment",
                        "android.view.View", "v", "", "void"), 707);
    }

    /**
     * Each click is first passed to super.onClick and then handled by view id. The finally block
     * makes sure ClickTraceAspect receives the join point even if a branch throws.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);

        try {
            super.onClick(v);
            switch (v.getId()) {

                case R.id.img_shutdown:
                    confirmGoOut();
                    break;
                case R.id.img_like:
                    // Opens a new settings popup above the like button, hiding the share button in
                    // secret rooms, and posts a RoomVisibilityEvent(true) on the default EventBus.
                    int[] location = new int[2];
                    operView.likeView.getLocationOnScreen(location);
                    InKeLog.logInfo(TAG, "location[0]:" + location[0] + "location[1]:" + location[1]);
                    morePopup = new RoomSettingPopup(activity,
                            videoManager);
                    if (isSecretRoom()) {
                        morePopup.hideShareButton();
                    }
                    int height = morePopup.getPopupHeight();
                    int width = morePopup.getPopupWidth();
                    int dip50 = activity.getResources().getDimensionPixelSize(R.dimen.room_icon_chat_height);
                    morePopup.setButtonClickListener(this);
                    InKeLog.logInfo(TAG, "popUp.getHeight():" + morePopup.getPopupHeight());
                    // Centres the popup over an icon dip50 wide and lifts it 10 px above the icon.
                    // For example, an icon at x=600, y=1700 with a 300×400 popup and dip50=100
                    // gives popupX = 600 − (150 − 50) = 500 and popupY = 1700 − 400 − 10 = 1290.
                    int popupX = location[0] - (width / 2 - dip50 / 2);
                    int popupY = location[1] - height + (-10);
                    if (!(morePopup instanceof PopupWindow)) {
                        morePopup.showAtLocation(operView.likeView, 0, popupX, popupY);
                    } else {
                        VdsAgent.showAtLocation((PopupWindow) morePopup, operView.likeView, 0, popupX, popupY);
                    }
                    EventBus.getDefault().post(new RoomVisibilityEvent(true));
                    break;
                case R.id.public_chat_container:
                case R.id.room_view:
                    InKeLog.logInfo(TAG, "onclick:R.id.room_view:isChatting:" + chatMovedUp);
                    if (chatMovedUp) {
                        AppUtils.hideKeyboardFromWindow(activity,
                                rootLayout.getWindowToken());
                    }
                    break;
                case R.id.img_chat:
                    onClose();
                    break;
                case R.id.btn_switch_share:
                    LogReporter.getInstance().sendKeyValueLog("1250", null);
                    // Sharing needs a loaded liveModel and a click that is not too rapid;
                    // otherwise an error toast is shown. The popup closes only on success.
                    if (liveModel != null && !ClickThrottle.isRapidClick()) {
                        Navigator.openRoomShareDialog(activity,
                                liveModel, false, isSecretRoom() ? "secret" : "pub");
                        if (morePopup != null) {
                            morePopup.dismiss();
                        }
                    } else {
                        ToastHelper.show(InKeApplication.getInstance()
                                .getString(R.string.inke_share_error));
                    }
                    break;
                case R.id.btn_flashlight:
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                    if (videoManager != null) {
                        CameraUtils.toggleFlash(videoManager.getCamera());
                    }
                    break;
                // The new facing is saved at once, so enterRoom restores it next time. When the
                // new facing value is 1, the flash is turned off if it was on, and a landscape
                // rotation gets its display orientation set again.
                case R.id.btn_switchcamera:
                    if (morePopup != null) {
                        morePopup.dismiss();
                    }
                    if (videoManager != null) {
                        videoManager.switchCameraFacing();
                        updateCameraOrientation();
                        PrefsCache.getInstance().putInt(
                                "camera_facing",
                                videoManager.getCameraFacing());
                        PrefsCache.getInstance().commitEdits();
                        if (videoManager.getCameraFacing() == 1) {
                            if (CameraUtils.isFlashOn(videoManager.getCamera())) {
                                CameraUtils.toggleFlash(videoManager.getCamera());
                            }

                            int rotation = activity.getWindowManager()
                                    .getDefaultDisplay().getRotation();
                            InKeLog.logInfo(TAG, "onConfigurationChanged:rotation:" + rotation);
                            // Only the two landscape rotations change the preview here: 90 sets 0
                            // degrees and 270 sets 180. The portrait cases only log.
                            switch (rotation) {
                                case Surface.ROTATION_0:
                                    InKeLog.logInfo(TAG, "onConfigurationChanged:竖向");
                                    break;
                                case Surface.ROTATION_90:
                                    InKeLog.logInfo(TAG, "onConfigurationChanged:横向");
                                    if (videoManager.getCamera() != null) {
                                        videoManager.getCamera().setDisplayOrientation(0);
                                    }
                                    break;
                                case Surface.ROTATION_180:
                                    InKeLog.logInfo(TAG, "onConfigurationChanged:反竖向");
                                    break;
                                case Surface.ROTATION_270:
                                    InKeLog.logInfo(TAG, "onConfigurationChanged:反横向");
                                    if (videoManager.getCamera() != null) {
                                        videoManager.getCamera().setDisplayOrientation(
                                                180);
                                    }
                                    break;
                                default:
                                    InKeLog.logInfo(TAG, "onConfigurationChanged:未知方向");
                                    break;
                            }

                        }
                    }

                    break;

                case R.id.btn_switch_beautiful_face:
                    // Toggles the beauty effect only while the popup is showing, saves the new
                    // value and closes the popup.
                    if (videoManager != null && morePopup != null
                            && morePopup.isShowing()) {
                        if (beautyEnabled) {
                            beautyEnabled = false;
                            videoManager.setVideoEffect(beautyEnabled);
                        } else {
                            beautyEnabled = true;
                            videoManager.setVideoEffect(beautyEnabled);
                        }
                        PrefsCache.getInstance().putBoolean(
                                "beauty_effect_switch",
                                beautyEnabled);
                        PrefsCache.getInstance().commitEdits();

                        morePopup.dismiss();
                    }

                    break;
                // Closing the panel empties the list and puts the kick button back into the same
                // disabled style that onItemClick uses when nothing is checked.
                case R.id.iv_room_user_delete_close:
                    hideDeletePanel();
                    userAdapter.clearUsers();
                    kickButton.setBackgroundResource(R.drawable.shape_bg_secret_deleteuser);
                    kickButton.setClickable(false);
                    kickButton.setTextColor(activity.getResources().getColor(R.color.inke_color_25_gary));
                    break;

                case R.id.btn_room_user_delete_kick:
                    kickSelectedUsers();
                    break;
                default:
                    break;
            }
        } finally {
            ClickTraceAspect.aspectOf().onClickTraced(joinPoint);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cleans up in the reverse order of setup: it removes the queued keep-alive and sets its field
     * to null, cancels the Timer, and drops the listeners added in registerEventListeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        InKeLog.logInfo(TAG, "onDetachedFromWindow");

        if (keepLiveRequestTask != null && mainHandler != null) {
            mainHandler.removeCallbacks(keepLiveRequestTask);
            keepLiveRequestTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        unregisterEventListeners();
    }

    /**
     * Delivered on the main thread by EventBus. Only the "DEL_USER" type opens the kick panel.
     */
    public void onEventMainThread(CantJoinRoomEvent event) {
        if (event.getType().equals("DEL_USER")) {// 进入踢人面板
            deleteLayout.setVisibility(View.VISIBLE);
            showDeletePanel();
        }
    }

    /**
     * Slides the panel up from one screen height below over 100 ms. When the animation ends,
     * notifyPublicChatChanged reloads the viewer list.
     */
    public void showDeletePanel() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(deleteLayout, "translationY",
                AppUtils.getScreenHeight(activity), 0));
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(100).start();

        set.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyPublicChatChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Reverse of showDeletePanel: slides the panel down by one screen height over 100 ms, with no
     * end callback.
     */
    public void hideDeletePanel() {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(deleteLayout, "translationY", 0,
                AppUtils.getScreenHeight(activity)));
        set.setInterpolator(new LinearInterpolator());
        set.setDuration(100).start();

    }

    /**
     * Runs on the Timer thread, so it touches no views; it only posts runnables to mainHandler.
     * Removing before posting keeps at most one copy of each task queued.
     */
    private class CheckTimeoutTask extends TimerTask {

        @Override
        public void run() {
            // Does nothing while liveStartTime is still 0, which is its value before any enterRoom
            // or onShare.
            if (liveStartTime > 0) {
                long now = System.currentTimeMillis() / 1000;
                // After more than 300 seconds the broadcast ends. For example, with liveStartTime
                // = 1000 and now = 1305, the gap is 305 > 300, so finishLiveTask is posted.
                // showFinishPage then cancels this Timer, which stops further ticks.
                if (now - liveStartTime > 60 * 5) {
                    mainHandler.removeCallbacks(finishLiveTask);
                    mainHandler.post(finishLiveTask);
                }
                // After more than 30 seconds a keep-alive is posted on every 5-second tick. For
                // example, ticks at gaps of 35, 40 and 45 seconds each send one request, until
                // liveStartTime is reset or the Timer is cancelled.
                if (now - liveStartTime > 30) {
                    mainHandler.removeCallbacks(keepLiveRequestTask);
                    mainHandler.post(keepLiveRequestTask);
                }
            }
        }

    }

}
