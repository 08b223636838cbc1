/*
 * Runs the live-room viewer screen: playback, live-status polling, the end-of-live page and a
 * sideways swipe that reveals the creator watermark. The stream address comes from roomParam in
 * onCreate, from onLiveLoaded, or is replayed by setVideoPlayer, and the current address and
 * optimal flag stay in mStreamAddr and mStreamOptimal. statPollTask and LiveStatListener poll the
 * live status every second while isStreamOk is false, and onLiveEnd covers the room with a
 * LiveFinishView. The root touch listener and ScrollListener share mScrollOffset: the gesture
 * slides mScrollView, and ACTION_UP snaps it to rest or one screen width aside. bindViews must run
 * before any touch, and listeners registered in onActivityCreated are removed in onDestroy.
 */
package com.quavatro.ingkee.ui.room.creator;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.event.CantJoinRoomEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.event.OrientationEvent;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DateUtil;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DensityUtil;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveStatModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.ui.room.view.LiveFinishView;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.StatLogger;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.manager.ExamineManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.TipDialogOneButton;
import com.quavatro.ingkee.v1.ui.view.room.popup.RoomGiftViewController;
import com.quavatro.meelivevideo.VideoPlayer;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 直播间 fragment
 */
public class LiveRoomFragment extends RoomBaseFragment2 implements OnClickListener, OnItemClickListener {

    /**
     * Log tag for every InKeLog call here, also returned by getLogTag.
     */
    public static final String TAG4 = LiveRoomFragment.class.getSimpleName();

    /** 标志流是否成功，否则轮训请求liveStatListener */
    private boolean isStreamOk = false;

    // view视频部分
    private View mScrollView;
    /**
     * Created in onCreateView with a ScrollListener and fed every event the root view receives.
     */
    private GestureDetector mDetector;

    // 创建者水印
    private View mWatermarkView;

    // 管理员按钮
    private Button mManageButton;

    // 横屏竖屏切换标志
    private boolean mOrientationEnabled;

    /**
     * The next three are recomputed by layoutListener to place the orientation button;
     * mVideoHeight is 9/16 of mScreenWidth.
     */
    private int mContainerHeight;
    private int mVideoHeight;
    private int mScreenWidth;
    private ImageView mOrientationButton;
    private View mClickView;
    private ImageView mClose;

    // 视频播放器
    private VideoPlayer mVideoPlayer;
    // 创建者水印的 ID 和日期
    private TextView mWatermarkText;
    private TextView mWatermarkTimeText;
    // 视频播放地址
    private String mStreamAddr = null;
    /**
     * Passed to setStreamUrl together with mStreamAddr; true when the source model's optimal field
     * equals 1.
     */
    private boolean mStreamOptimal = false;
    // view视频部分
    private View mRootView;
    /**
     * scrollX captured in onDown: 0 means the gesture started at rest, and an absolute value equal
     * to the screen width means the page was slid fully aside.
     */
    private int mScrollOffset = 0;
    private View mContentView;

    // 离开房间的统计是否已上报
    private boolean leaveLogged = false;

    /**
     * Only way to build the fragment, since the constructor is private; onCreate reads roomParam,
     * so it must not be null.
     */
    public static LiveRoomFragment newInstance(RoomParam roomParam, LiveModel liveModel) {
        return new LiveRoomFragment(roomParam, liveModel);
    }

    /**
     * Stores both models into fields inherited from the base fragment, which the lifecycle methods
     * read later.
     */
    private LiveRoomFragment(RoomParam roomParam, LiveModel liveModel) {
        super();
        this.roomParam = roomParam;
        this.liveModel = liveModel;
    }

    private void hideWatermark() {
        watermarkText.setVisibility(View.GONE);
        this.watermarkTimeText.setVisibility(View.GONE);
    }

    /**
     * Does nothing when the model or its creator is null; otherwise hides the regular watermark
     * and fills the creator ID and a date line.
     */
    private void showCreatorWatermark(LiveModel liveModel) {
        if (liveModel == null || liveModel.creator == null) {
            return;
        }
        // 检查数据的有效性
        String creatorId = String.valueOf(liveModel.creator.id);
        if (StringUtils.isEmpty(creatorId)) {
            return;
        }
        // 先隐藏其他水印
        hideWatermark();
        // 再显示创建者的水印
        mWatermarkView.setVisibility(View.VISIBLE);
        // android 这个东东也有些 html 的解析
        Spanned html = Html.fromHtml(String.format(activity.getString(R.string.inke_id_format), creatorId));
        mWatermarkText.setText(html);
        mWatermarkText.setVisibility(View.VISIBLE);

        // 录像页面显示开播日期，其他显示当天日期
        if (!StringUtils.isEmpty(liveModel.create_time) && activity != null
                && activity instanceof LiveRecordActivity) {
            String timeStr = DateUtil.formatDate(liveModel.create_time, "yyyy.MM.dd");
            mWatermarkTimeText.setText(timeStr);
            mWatermarkTimeText.setVisibility(View.VISIBLE);
        } else {
            String timeStr = DateUtil.getCurrentDate("yyyy.MM.dd");
            mWatermarkTimeText.setText(timeStr);
            mWatermarkTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever makes the button visible, so with an empty manage URL the button keeps its layout
     * visibility.
     */
    private void showManageButton() {
        if (!TextUtils.isEmpty(ExamineManager.getInstance().manageUrl)) {
            mManageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of showCreatorWatermark: hides the creator panel and lets the base showWatermark
     * restore the normal one.
     */
    private void resetWatermark() {
        mWatermarkView.setVisibility(View.GONE);
        showWatermark(liveModel);
    }


    /**
     * The click is tracked, with the network type under "conn", only when RoomManager's
     * managerFlag is false.
     */
    @Override
    protected void showGiftDialog() {
        super.showGiftDialog();
        if (!RoomManager.getInstance().managerFlag) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("conn", NetworkUtil.getNetworkType());
            ServiceLogProxy.trackEventWithParams(getActivity(), "live", "liveClickGift", param);
        }
    }

    /**
     * The orientation button is hidden while the chat input is raised.
     */
    @Override
    protected void moveChatUp() {
        super.moveChatUp();
        if(mOrientationButton != null){
            mOrientationButton.setVisibility(View.GONE);
        }
    }

    /**
     * The button returns only if setOrientationEnabled(true) was called, so a disabled button
     * stays hidden.
     */
    @Override
    protected void moveChatDown() {
        super.moveChatDown();
        if(mOrientationEnabled && mOrientationButton != null){
            mOrientationButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG4;
    }

    /**
     * True only when the last pub status seen was 0; handed to LiveFinishView when the live ends.
     */
    private boolean isPublished = false;

    @Override
    protected void handlePubStat(int pubStat) {
        super.handlePubStat(pubStat);
        isPublished = (pubStat == 0);
    }

    /**
     * The gold count loads even when the room isn't ready, but slot setup, cover preload and
     * playback need RoomManager.ready.
     */
    @Override
    protected void onLiveLoaded(LiveModel liveModel) {
        InKeLog.logInfo(TAG4, "onLiveInfoGotten:mVideoPlayer:" + mVideoPlayer + "isInRoom:"
                + RoomManager.getInstance().ready);
        if (anchorUser != null) {
            goldCountView.loadGoldCount(anchorUser.id);
        }
        if (!RoomManager.getInstance().ready) {
            return;
        }
        initSlot(liveModel);
        // 预加载直播封面图
        String picUrl = liveModel.image;
        InKeLog.logInfo(TAG4, "onLiveInfoGotten:onBitmapLoaded:picurl:" + picUrl);
        if (!TextUtils.isEmpty(picUrl)) {
            // A relative image path gets the image base URL prefixed; "a.jpg" becomes the base
            // followed by "a.jpg".
            if (!picUrl.startsWith("http")) {
                picUrl = ConfigUrl.IMAGE.getUrl().concat(picUrl);
            }
            // The callback only logs, so the async load serves to warm the bitmap cache.
            BitmapUtil.loadBitmapAsync(picUrl, new BitmapUtil.BitmapCallback() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    InKeLog.logInfo(TAG4, "onLiveInfoGotten:onBitmapLoaded:bitmap:" + bitmap);
                }
            });
        }
        // 视屏播放
        onStreamAddrGotten(liveModel.stream_addr, liveModel.optimal == 1);
    }

    @Override
    public void enterRoom(LiveModel liveModel, String from) {
        super.enterRoom(liveModel, from);
        giftDialog = new RoomGiftViewController(activity);
        giftDialog.setSourceType("Room");
        giftDialog
                .setDismissListener(new com.quavatro.ingkee.v1.ui.view.room.popup.RoomGiftViewController.DismissListener() {

                    @Override
                    public void onDismissed() {
                        operView.refreshState();
                        operView.disableShutdownTemporarily();
                        chatContainer.setVisibility(View.VISIBLE);
                    }
                });
        // extraText is taken from the activity layout; showSecretKickedOut writes into it and a
        // live status response clears it.
        extraText = (TextView) getActivity().findViewById(R.id.txt_live_tip);
        showShareTip();
        showManageButton();
    }

    /**
     * Replaces the player and, if an address is already known, feeds it that address and starts
     * it, so a swapped player resumes the same stream.
     */
    public void setVideoPlayer(VideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
        InKeLog.logInfo(TAG4, "resetVideoPlayer:mStreamAddr:" + mStreamAddr);
        if (!TextUtils.isEmpty(mStreamAddr)) {
            mVideoPlayer.setStreamUrl(mStreamAddr, mStreamOptimal);
            InKeLog.logInfo("[Player-Trace]", "RoomDialog resetVideoPlayer setSourceUrl " + mStreamAddr);
            mVideoPlayer.start();
        }
    }

    public void showSecretKickedOut(String text) {
        if (extraText != null) {
            extraText.setText(text);
        }
    }

    /**
     * Skips empty input and an address equal to the current one, so repeated live info does not
     * restart playback. The address is stored before the try, so if the player call throws (for
     * example while mVideoPlayer is still null) a later setVideoPlayer still starts it.
     */
    protected void onStreamAddrGotten(String stremaName, boolean isOptimal) {
        InKeLog.logInfo(TAG4, "onStreamAddrGotten:stream_addr:" + stremaName);

        if (TextUtils.isEmpty(stremaName)) {
            return;
        }

        if (mStreamAddr != null && mStreamAddr.compareTo(stremaName) == 0) {
            return;
        }
        // 播放流程
        mStreamAddr = stremaName;
        mStreamOptimal = isOptimal;

        try {
            // 可以很清晰的看出获取到流地址之后就开始播放
            mVideoPlayer.setStreamUrl(mStreamAddr, mStreamOptimal);
            InKeLog.logInfo("[Player-Trace]", "RoomDialog onStreamAddrGotten() setSourceUrl " + mStreamAddr);
            mVideoPlayer.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 是否显示纵横屏切换按钮
     */
    public void setOrientationEnabled(boolean b) {
        mOrientationEnabled = b;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.mScrollView = this.getActivity().findViewById(R.id.scroll_view);

        this.mClose = (ImageView) this.getActivity().findViewById(R.id.room_close);
        this.mClose.setOnClickListener(this);

        this.mWatermarkView = this.getActivity().findViewById(R.id.scroll_watermark);
        this.mWatermarkText = (TextView) this.getActivity().findViewById(R.id.live_scroll_watermark);
        this.mWatermarkTimeText = (TextView) this.getActivity().findViewById(R.id.live_scroll_watermark_time);

        // 布局完成后调整横竖屏切换按钮的位置
        mContentView = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        if (null != mContentView) {
            // The listener removes itself after its first run, so the button is placed once per
            // registration.
            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        this.mManageButton = (Button) this.getActivity().findViewById(R.id.btn_manage);
        this.mManageButton.setOnClickListener(this);

        this.mOrientationButton = (ImageView) this.getActivity().findViewById(R.id.oriention_iv);
        this.mOrientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                EventBus.getDefault().post(new OrientationEvent(1));
            }
        });

        mClickView = this.getActivity().findViewById(R.id.click_view);
        // Returns false so touches still reach the views below; only ACTION_DOWN hides the
        // keyboard (when chat is up) and the share bar.
        mClickView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InKeLog.logInfo(TAG4, "click_view:ACTION_DOWN:isChatting:" + chatMovedUp);
                    if (chatMovedUp) {
                        AppUtils.hideKeyboardFromWindow(activity, rootLayout.getWindowToken());
                    }
                    hideShareBar();
                }
                return false;
            }
        });
        // A pub_stat of 0 on the room param makes isPublished true before any live data arrives.
        if (roomParam.pub_stat == 0) {
            handlePubStat(roomParam.pub_stat);
        }
    }

    @Override
    protected void bindLiveModel(LiveModel liveModel) {
        super.bindLiveModel(liveModel);
        InKeLog.logInfo(TAG4, "onLiveResultGotten:pub_stat:" + liveModel.pub_stat);
        handlePubStat(liveModel.pub_stat);
    }

    /**
     * ======================
     * 初始化所有直播监听
     * ======================
     **/
    @Override
    protected void registerEventListeners() {
        // liveEndListener is added under message ID 3027, and unregisterEventListeners must remove
        // it under the same ID.
        super.registerEventListeners();
        InKeLog.logInfo(TAG4, "registerEventListener");
        MessageCenter.getInstance().addListener(3027, liveEndListener);
    }

    /** 移除监听 **/
    @Override
    protected void unregisterEventListeners() {
        super.unregisterEventListeners();
        InKeLog.logInfo(TAG4, "removeEventListener");
        MessageCenter.getInstance().removeListener(3027, liveEndListener);
    }

    /**
     * 流暂停后重新轮询直播状态
     **/
    public void onShare() {
        InKeLog.logInfo(TAG4, "onStreamPause:isStreamOk:" + isStreamOk);
        isStreamOk = false;
        mainHandler.removeCallbacks(statPollTask);
        mainHandler.postDelayed(statPollTask, 1000L);
    }

    @Override
    public void exitRoom() {
        super.exitRoom();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(statPollTask);
        }
        RoomActivity rActivity = (RoomActivity) activity;
        InKeLog.logInfo(TAG4, "leaveRoom:enterSucessTime:" + rActivity.enterSuccessTime);
        if (rActivity.enterSuccessTime == -1 && !leaveLogged) {
            int beenTime = (int) ((System.currentTimeMillis() - rActivity.enterTime) / 1000);
            StatLogger.startStat(getRoomPageId(), beenTime, 2);
            leaveLogged = true;
        }
    }

    @Override
    public void onClose() {
        if (RoomManager.getInstance().chatForbidden) {
            ToastHelper.show(StringUtils.getString(R.string.room_live_forbidchat));
            return;
        }
        if (RoomManager.getInstance().micOpen) {
            ToastHelper.show(StringUtils.getString(R.string.room_live_pausechat));
            return;
        }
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
        ModelLocator.getAdminManager().setAdminEnabled(false);
        mainHandler.removeCallbacks(statPollTask);
        ((RoomActivity) activity).initJoinPoints();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room;
    }

    // ==============直播消息监听==============
    private Runnable statPollTask = new Runnable() {

        @Override
        public void run() {
            LiveCtrl.getLiveStat(liveStatListener, getRoomPageId());
        }
    };

    @Override
    public void clearPublicChatList() {
        super.clearPublicChatList();
    }

    /** 流成功了=-= */
    public void notifyPublicChatChanged() {
        InKeLog.logInfo(TAG4, "onStreamOk:isStreamOk:" + isStreamOk);
        isStreamOk = true;
        mainHandler.removeCallbacks(statPollTask);
    }

    /** 直播结束 */
    public void onLiveEnd() {
        InKeLog.logInfo(TAG4, "onLiveEnd===");
        isStreamOk = true;
        if (chatMovedUp) {
            AppUtils.hideKeyboardFromWindow(activity, rootLayout.getWindowToken());
        }
        hideGiftDialog();
        operView.setVisibility(View.GONE);
        MessageCenter.getInstance().sendMessage(3088, 0, 0, null);
        liveRoomView = new LiveFinishView(activity, isPublished);
        liveRoomView.setLiveInfo(getRoomPageId(), this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 将结束页面放到finish layout中，覆盖一切显示；
        ViewGroup parent = (ViewGroup) getActivity().findViewById(R.id.finish_container);
        parent.removeAllViews();
        parent.addView(liveRoomView, lp);

        hideChildrenExceptFinish();
        ((RoomActivity) activity).initJoinPoints();
        MessageCenter.getInstance().sendMessage(2088, 0, 0, null);
    }

    private LiveStatListener liveStatListener = new LiveStatListener();

    /**
     * A null or errored response retries after 1000 ms while the stream isn't ok. alive 0 ends the
     * live; alive 1 keeps polling, clears the tip and removes a shown finish page. Any other value
     * posts nothing, so polling stops.
     */
    class LiveStatListener extends TextHttpResponseHandler {

        @Override
        public void onSuccess(int status, Header[] headers, String jsonString) {
            InKeLog.logInfo(TAG4, "liveStatListener:onSuccess:responseString:" + jsonString);
            LiveStatModel liveStat = GsonHelper.fromJson(jsonString, LiveStatModel.class);

            if (liveStat == null || liveStat.dm_error != 0) {
                if (!isStreamOk) {
                    mainHandler.postDelayed(statPollTask, 1000L);
                }
                return;
            }

            switch (liveStat.alive) {
            case 0:
                onLiveEnd();
                break;
            case 1:
                if (!isStreamOk) {
                    mainHandler.postDelayed(statPollTask, 1000L);
                }
                extraText.setText("");
                if (liveRoomView != null) {
                    ViewGroup parent = (ViewGroup) getActivity().findViewById(R.id.finish_container);
                    parent.removeView(liveRoomView);
                    liveRoomView = null;
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onFailure(int status, Header[] headers, String rs, Throwable e) {
            if (!isStreamOk) {
                mainHandler.postDelayed(statPollTask, 1000L);
            }
            InKeLog.logInfo(TAG4, "liveStatListener:responseString:" + rs + "throwable:" + e);
        }
    };

    /**
     * Ignores the message arguments; any message under its registered ID ends the live.
     */
    private MessageListener liveEndListener = new MessageListener() {
        @Override
        public void handleMessage(int messageID, int param, int caller, Object dataObj) {
            InKeLog.logInfo(TAG4, "liveEndListener:handleMessage:dataobj:" + dataObj);
            onLiveEnd();
        }
    };

    // =================UI响应事件===================

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        operView.setEnabled(true);
        registerEventListeners();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        super.onClick(v);
        switch (v.getId()) {
        case R.id.public_chat_container:
        case R.id.room_view:
            InKeLog.logInfo(TAG4, "onclick:R.id.room_view:isChatting:" + chatMovedUp);
            break;
        case R.id.btn_manage:
            InKeLog.logInfo(TAG4, "btn_manage:mManageUrl:" + ExamineManager.getInstance().manageUrl + "mLiveModel:"
                    + liveModel);
            if (liveModel != null && liveModel.creator != null) {
                RequestParams requestParams = new RequestParams(ExamineManager.getInstance().manageUrl);
                requestParams.addParam("live_id", liveModel.id);
                requestParams.addParam("live_uid", liveModel.creator.id);
                WebKitParam param = new WebKitParam(StringUtils.getString(R.string.global_manage), requestParams);
                InKeWebActivity.openLink(activity, param);
            }
            break;
        case R.id.room_close:
        case R.id.img_shutdown:
            long duration = System.currentTimeMillis() - ((RoomActivity) activity).enterTime;
            reportLiveDuration(duration);
            exitRoom();
            break;
        case R.id.img_chat:
            onClose();
            break;
        case R.id.img_shareroom:
            LogReporter.getInstance().sendKeyValueLog("1250", null);
            InKeLog.logInfo(TAG4, "onclick:R.id.img_shareroom");
            // A null model or a click rejected by ClickThrottle shows the share error toast
            // instead of the dialog.
            if (liveModel != null && !ClickThrottle.isRapidClick()) {
                Navigator.openRoomShareDialog(activity, liveModel, false, "pub");
            } else {
                ToastHelper.show(InKeApplication.getInstance().getString(R.string.inke_share_error));
            }
            break;
        case R.id.img_like:
            LogReporter.getInstance().sendKeyValueLog("1240", null);
            InKeLog.logInfo(TAG4, "onclick:R.id.img_like");
            showGiftDialog();
            break;
        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mStreamAddr = this.roomParam.stream_addr;
        // null is replaced by "" so the compareTo check in onStreamAddrGotten and the isEmpty
        // check in setVideoPlayer can run without a null test.
        if (this.mStreamAddr == null) {
            this.mStreamAddr = "";
        }
        this.mStreamOptimal = this.roomParam.optimal == 1;
        RoomManager.getInstance().hidden = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On ACTION_UP the scroll snaps. From rest, scrollX -400 passes 350 and slides a full
        // width aside with the creator watermark, while -300 returns to 0. Exactly 350 matches no
        // branch and leaves the view where it is.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        mDetector = new GestureDetector(this.getActivity(), new ScrollListener());
        View view = mRootView;
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // 手指离开屏幕仍执行
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (Math.abs(mScrollView.getScrollX()) < 350 && Math.abs(mScrollOffset) == 0) {
                        mScrollView.scrollTo(0, 0);
                    } else if (Math.abs(mScrollView.getScrollX()) > 350 && Math.abs(mScrollOffset) == 0) {
                        showCreatorWatermark(liveModel);

                        mScrollView.scrollTo(-DensityUtil.getScreenWidth(getActivity()), 0);
                    } else if ((Math.abs(mScrollOffset) - Math.abs(mScrollView.getScrollX()) < 200)
                            && Math.abs(mScrollOffset) == DensityUtil.getScreenWidth(getActivity())) {
                        mScrollView.scrollTo(-DensityUtil.getScreenWidth(getActivity()), 0);
                    } else if ((Math.abs(mScrollOffset) - Math.abs(mScrollView.getScrollX()) > 200)
                            && Math.abs(mScrollOffset) == DensityUtil.getScreenWidth(getActivity())) {
                        resetWatermark();
                        mScrollView.scrollTo(0, 0);
                    }
                }
                // The detector's result decides whether the root view consumes the event.
                return mDetector.onTouchEvent(event);
            }
        });
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventListeners();
    }

    /**
     * Called on the main thread by EventBus. The dialog can't be cancelled, so the user leaves
     * either by the button, which cancels the timer, or when autoExit fires 5 s later.
     */
    public void onEventMainThread(CantJoinRoomEvent event) {
        if (event.getType().equals("CANT_JOIN_ROOM")) {
            TipDialogOneButton tipDialog = TipDialogOneButton.create(getActivity());
            tipDialog.setContent("你被禁止进入此直播间");
            tipDialog.setCancelable(false);
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.show();
            final TipDialogOneButton fTipDialog = tipDialog;
            final Runnable autoExit = new Runnable() {
                @Override
                public void run() {
                    if (fTipDialog != null) {
                        // Errors from dismissing are ignored so that exitRoom still runs.
                        try {
                            fTipDialog.dismiss();
                        } catch (Exception exception) {}
                    }
                    exitRoom();
                }
            };
            tipDialog.setListener(new TipDialogOneButton.TipDialogOneButtonListener() {
                @Override
                public void onClick(Dialog dialog) {
                    mainHandler.removeCallbacks(autoExit);
                    dialog.dismiss();
                    exitRoom();
                }
            });
            mainHandler.postDelayed(autoExit, 5 * 1000);
        }
    }

    /**
     * Hides the loading view if any and treats the room as ended.
     */
    public void onInvalidRoom() {
        InKeLog.logInfo(TAG4, "invalidRoom===");
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        onLiveEnd();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (mOrientationEnabled && mOrientationButton != null) {
            mOrientationButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getRoomPageId() {
        return roomParam.roomId;
    }

    /**
     * Turns gestures on the root view into horizontal moves of mScrollView, working with the
     * ACTION_UP snapping in onCreateView.
     */
    private class ScrollListener extends SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // 隐藏键盘
            if (chatMovedUp) {
                AppUtils.hideKeyboardFromWindow(activity, rootLayout.getWindowToken());
            } else {
                sendLike();
            }

            mScrollOffset = mScrollView.getScrollX();
            return true;
        }

        // 参数解释：
        // e1：第1个ACTION_DOWN MotionEvent
        // e2：最后一个ACTION_MOVE MotionEvent
        // distanceX：滑动的距离
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // offset is start X minus current X, so a rightward drag from x=100 to x=500 gives
            // -400. From rest, scrollTo(-400) slides the content right.
            int offset = (int) (e1.getX() - e2.getX());
            if (offset < 0 && mScrollOffset == 0) {
                mScrollView.scrollTo(offset, 0);
            }
            else {
                // When already slid aside, the position is offset minus screen width; a 300 px
                // leftward drag on 1080 px gives -780.
                if (Math.abs(mScrollOffset) > 0) {
                    mScrollView.setVisibility(View.VISIBLE);
                    mScrollView.scrollTo(offset - DensityUtil.getScreenWidth(LiveRoomFragment.this.getActivity()), 0);
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Places the orientation button so its bottom margin is half of the container height minus a
     * 16:9 video height. With width 1080, 9*1080/16 truncates to 607, and a 1920 container gives a
     * margin of 656. The button's parent must use RelativeLayout params, or the cast fails.
     */
    OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Point point = DensityUtil.getScreenSize(activity);
            if (mContentView != null) {
                mContainerHeight = mContentView.getHeight();
            } else {
                mContainerHeight = point.y;
            }
            mScreenWidth = point.x;

            LayoutParams layoutParams = (LayoutParams) mOrientationButton.getLayoutParams();
            // 16:9
            mVideoHeight = 9 * mScreenWidth / 16;

            layoutParams.bottomMargin = (mContainerHeight - mVideoHeight) / 2;
            layoutParams.rightMargin = 0;
            mOrientationButton.setLayoutParams(layoutParams);
            if (null != mContentView) {
                mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };
}
