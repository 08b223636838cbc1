/*
 * Runs the broadcaster's camera screen. onCreate binds a VideoManager to the GL surface and
 * registers for call messages. The preview starts only once a surface holder exists, the activity
 * is ready (resumed) and no call is in progress. Every start and stop goes through
 * startCameraPreview and stopCameraPreview, whether it comes from the surface callbacks,
 * onPause/onResume or the phone listener, and these also start and stop sending to RoomManager's
 * roomCode. Video engine events come into onVideoEvent, where they are logged, relayed through
 * MessageCenter or passed to the CreateRoomFragment once showCreatorRoomView has attached it.
 */
package com.quavatro.ingkee.ui.room.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.MeasureSpec;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.room.creator.CreateRoomFragment;
import com.quavatro.ingkee.ui.room.dialog.CreateRoomDialog;
import com.quavatro.ingkee.ui.room.fractory.AnimationGiftFactory;
import com.quavatro.ingkee.ui.room.view.GLSurfaceViewRoom;
import com.quavatro.ingkee.v1.core.device.DeviceUtil;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;
import com.quavatro.ingkee.v1.core.manager.PublicMessageManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.presenter.room.ActivityTracker;
import com.quavatro.meelivevideo.VideoEvent;
import com.quavatro.meelivevideo.VideoManager;

public class CreateRoomActivity extends RoomBaseActivity implements SurfaceHolder.Callback, VideoEvent.EventListener {

    public boolean resumed = true;
    private SurfaceHolder surfaceHolder;
    /**
     * Set true in onResume and false in onPause; surfaceCreated starts the preview only while this
     * is true, otherwise it just stores the holder.
     */
    private boolean ready = false;

    public GLSurfaceViewRoom surfaceView;

    private VideoManager videoManager;

    /**
     * True while no stream is being sent. startCameraPreview clears it after its one attempt to
     * send, even when loggedIn or roomCode stopped the send. stopCameraPreview sets it back only
     * when it actually stopped an active send.
     */
    private boolean suspended = true;

    /**
     * Ensures stopPreview runs only after a startPreview that did not throw.
     */
    private boolean previewing = false;

    private String topicName = "";

    public View freezeFrameView;

    public CreateRoomFragment creatorRoomView;

    public CreateRoomDialog roomDialog;

    private LiveModel liveModel;
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InKeLog.logDebug("CreateRoomActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createroom);

        // With no extras at all, topicName keeps its empty default. With a bundle that lacks
        // "topic_name", getString replaces it with null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            topicName = bundle.getString("topic_name");
            liveModel = (LiveModel) bundle.getSerializable("data");
            fromSource = bundle.getString("from");
        }

        // A null or empty source becomes "hall", so CreateRoomDialog never receives an empty
        // source.
        if (TextUtils.isEmpty(fromSource)) {
            fromSource = "hall";
        }

        RoomManager.getInstance().hidden = false;
        PublicMessageManager.getInstance().canReceiveGift = true;
        videoManager = new VideoManager(this);
        videoManager.setEventListener(this);

        freezeFrameView = findViewById(R.id.freeze_frame);

        // Makes the GL view measure at exactly the full screen height.
        int _h = MeasureSpec.makeMeasureSpec(DeviceUtil.getScreenHeight(), MeasureSpec.EXACTLY);
        surfaceView = (GLSurfaceViewRoom) findViewById(R.id.gl_surfaceview);
        surfaceView.setHeightMeasureSpec(_h);
        videoManager.init_view(surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // From here on the surface callbacks drive preview start and stop.
        surfaceHolder.addCallback(this);

        registerPhoneListener();

    }

    @Override
    public void initViews() {
        overridePendingTransition(R.anim.slide_top_in, R.anim.empyt_anim);
    }

    /**
     * Scales the video frame so it covers the whole screen, widening first and then heightening,
     * and computes the margins that centre it. Example: a 480x640 frame on a 1080x1920 screen
     * becomes 1080 wide and 1080/480*640 = 1440 high. Since 1920 > 1440 it then becomes
     * 1920/1440*1080 = 1440 wide and 1920 high. That gives margins of -(1440-1080)/2 = -180 left
     * and 0 top.
     */
    public void changeFreezeFrameViewParams(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        int leftMargin = 0;
        int topMargin = 0;
        InKeLog.logDebug("CreateRoomActivity", "changeFreezeFrameViewParams:standardWidth:" + videoWidth + "standardHeight:" + videoHeight);
        InKeLog.logDebug("CreateRoomActivity", "screenWidth:" + screenWidth);
        InKeLog.logDebug("CreateRoomActivity", "screenHeight:" + screenHeight);

        int tempWidth = videoWidth;
        int tempHeight = videoHeight;
        if (screenWidth > videoWidth) {
            tempHeight = (int) ((float) screenWidth / videoWidth * videoHeight);
            tempWidth = screenWidth;
            InKeLog.logDebug("CreateRoomActivity", "扩宽宽度后:videoWidth:" + tempWidth);
            InKeLog.logDebug("CreateRoomActivity", "扩宽宽度后:videoHeight:" + tempHeight);
        }

        if (screenHeight > tempHeight) {
            tempWidth = (int) ((float) screenHeight / tempHeight * tempWidth);
            tempHeight = screenHeight;
            InKeLog.logDebug("CreateRoomActivity", "扩宽高度后:videoWidth:" + tempWidth);
            InKeLog.logDebug("CreateRoomActivity", "扩宽高度后:videoHeight:" + tempHeight);
        }

        // Negative margins shift the oversized frame so half of the excess falls off each side;
        // integer division truncates an odd excess.
        leftMargin = -(tempWidth - screenWidth) / 2;
        topMargin = -(tempHeight - screenHeight) / 2;
        InKeLog.logDebug("CreateRoomActivity", "leftMargin:" + leftMargin);
        InKeLog.logDebug("CreateRoomActivity", "topMargin:" + topMargin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublicMessageManager.getInstance().canReceiveGift = false;
        unregisterPhoneListener();
        InKeLog.logDebug("CreateRoomActivity", "onDestroy");
        RoomManager.getInstance().reset();
        if (creatorRoomView != null) {
            creatorRoomView.release();
        }
        if (roomDialog != null && roomDialog.isShowing()) {
            roomDialog.dismiss();
        }
    }

    /**
     * Once creatorRoomView is set, startCameraPreview no longer opens the dialog, and
     * onPause/onResume begin reporting "backend"/"front" through RoomCtrl.
     */
    public void showCreatorRoomView(ViewParam viewParam, LiveModel liveModel, boolean isReplay) {
        this.creatorRoomView = CreateRoomFragment.newInstance(viewParam, liveModel, isReplay);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_room, creatorRoomView).commit();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        InKeLog.logDebug("CreateRoomActivity", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        InKeLog.logDebug("CreateRoomActivity", "surfaceCreated:mSuspended:" + suspended + "roominfoGetted:" + RoomManager.getInstance().loggedIn + "isPhoning:" + RoomManager
            .getInstance().inRoom);
        // Both branches keep the new holder. Only after onResume has set ready, and while no call
        // is in progress, does the surface start the preview itself.
        if (!ready) {
            surfaceHolder = holder;
        } else {
            surfaceHolder = holder;
            if (!RoomManager.getInstance().inRoom) {
                startCameraPreview();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        InKeLog.logDebug("CreateRoomActivity", "surfaceDestroyed");
        // The holder is cleared first so onResume and the call-ended path do not restart the
        // preview without a surface.
        surfaceHolder = null;
        stopCameraPreview();
    }

    @Override
    public void onVideoEvent(int eventType) {
        InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:eventCode:" + eventType + "creatorRoomView:" + creatorRoomView);
        // Codes without a case are ignored, and most cases only log. The exceptions relay a
        // MessageCenter message, warn through the fragment, trigger sharing, or close the screen.
        switch (eventType) {
            case 1:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:开始连接");
                break;
            case 2:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:连接成功");
                break;
            case 3:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:网络错误-网络中断");
                break;
            case 100:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:网络无法到达，例如连不上服务器。。。");
                break;
            case 11:
                InKeLog.logDebug("CreateRoomActivity", "音乐播放开始");
                // The playback start and finish events are relayed to MessageCenter listeners
                // under codes of their own.
                MessageCenter.getInstance().sendMessage(3056, 0, 0, null);
                break;
            case 10:
                InKeLog.logDebug("CreateRoomActivity", "音乐播放完成");
                MessageCenter.getInstance().sendMessage(3010, 0, 0, null);
                break;
            case 200:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:已经八秒没有流上传了");
                break;
            case 102:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:网很差");
                if (creatorRoomView != null) {
                    creatorRoomView.showSecretKickedOut(StringUtils.getString(R.string.room_live_net_2g));
                }
                break;
            case 101:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:低带宽网络");
                if (creatorRoomView != null) {
                    creatorRoomView.showSecretKickedOut(StringUtils.getString(R.string.room_live_net_2g));
                }
                break;
            case 4096:
                if (creatorRoomView != null) {
                    creatorRoomView.onShare();
                }
                break;
            case 14:
                InKeLog.logDebug("CreateRoomActivity", "CAMERA_CAN_NOT_OPEN");
                ToastHelper.show(StringUtils.getString(R.string.live_camera_unavailable));
                // Closes the screen with the same toast that startCameraPreview shows when the
                // camera fails to start.
                finish();
                break;
            case 105:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:增加码流");
                break;
            case 106:
                InKeLog.logDebug("CreateRoomActivity", "onVideoEvent:减少码流");
                break;
            case 12:
                InKeLog.logDebug("CreateRoomActivity", "COULD_PUSH_TO_HOT");
                break;
            case 13:
                InKeLog.logDebug("CreateRoomActivity", "COULD_NOT_PUSH_TO_HOT");
                break;

        }

    }

    private void startCameraPreview() {
        // Once the fragment reports the live has ended, neither the preview nor sending is
        // restarted.
        if (creatorRoomView != null && creatorRoomView.isLiveEnded()) {
            InKeLog.logDebug("CreateRoomActivity", "已经结束直播了");
            return;
        }

        try {
            videoManager.startPreview(surfaceHolder);
            // The preview size is passed height-first, so the camera frame is handled as portrait.
            // screenWidth and screenHeight come from RoomBaseActivity.
            changeFreezeFrameViewParams(videoManager.getCamera().getParameters().getPreviewSize().height,
                videoManager.getCamera().getParameters().getPreviewSize().width, screenWidth, screenHeight);
            adjustSurfaceView(videoManager.getCamera().getParameters().getPreviewSize().height,
                videoManager.getCamera().getParameters().getPreviewSize().width, screenWidth, screenHeight, surfaceView);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(StringUtils.getString(R.string.live_camera_unavailable));
            finish();
            return;
        } catch (AssertionError e) {
            e.printStackTrace();
            ToastHelper.show(StringUtils.getString(R.string.live_camera_unavailable));
            finish();
            return;
        }

        // 通知预览已开始
        MessageCenter.getInstance().sendMessage(3013, 0, 0, null);

        // The setup dialog is created only on the first successful preview, and only while no
        // fragment is attached.
        if (roomDialog == null && creatorRoomView == null) {
            roomDialog = new CreateRoomDialog(this, videoManager, topicName, liveModel, fromSource);
            roomDialog.show();
        }

        previewing = true;
        InKeLog.logDebug("CreateRoomActivity",
            "startSend:mSuspended:" + suspended + "roominfoGetted:" + RoomManager.getInstance().loggedIn + "publish_addr:" + RoomManager.getInstance().roomCode);
        // Sending starts only when RoomManager is logged in and has a non-empty roomCode.
        if (suspended) {
            if (RoomManager.getInstance().loggedIn) {
                InKeLog.logDebug("CreateRoomActivity", "publish_addr:" + RoomManager.getInstance().roomCode);
                if (!TextUtils.isEmpty(RoomManager.getInstance().roomCode)) {
                    videoManager.startSend(RoomManager.getInstance().roomCode, RoomManager.getInstance().initialized);
                }
            }
            suspended = false;
        }
    }

    private void stopCameraPreview() {
        // Sending is stopped before the preview, and only a real stop marks the stream as
        // suspended for the next start.
        if (videoManager.isSending()) {
            videoManager.stopSend();
            suspended = true;
        }

        if (previewing) {
            videoManager.stopPreview();
            previewing = false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        InKeLog.logDebug("CreateRoomActivity", "onPause:");
        PublicMessageManager.getInstance().canReceiveGift = false;
        if (isCreatorRoomViewShown()) {
            RoomCtrl.liveChange("backend");
        }

        // Releasing the camera here pairs with onResume, which restarts it on later resumes.
        stopCameraPreview();

        ready = false;
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        AnimationGiftFactory.getInstance().setActivity(this);
        InKeLog.logDebug("CreateRoomActivity", "onResume:");
        PublicMessageManager.getInstance().canReceiveGift = true;
        if (isCreatorRoomViewShown()) {
            RoomCtrl.liveChange("front");

        }
        resumed = true;
        InKeLog.logDebug("CreateRoomActivity", "onResume:hasResumed:" + hasResumed);
        // The first resume only marks the screen ready and leaves the start to surfaceCreated.
        // Later resumes restart the preview if the surface survived and no call is in progress,
        // then refresh the dialog.
        if (!hasResumed) {
            hasResumed = true;
            ready = true;
        } else {
            InKeLog.logDebug("CreateRoomActivity", "onResume:isPhoning:" + RoomManager.getInstance().inRoom);
            if (surfaceHolder != null && !RoomManager.getInstance().inRoom) {
                startCameraPreview();
            }
            ready = true;
            if (roomDialog != null) {
                roomDialog.onResumeRefresh();
            }
        }

    }


    private boolean hasResumed = false;

    private void registerPhoneListener() {
        MessageCenter.getInstance().register(3030, phoneListener);
        MessageCenter.getInstance().register(3031, phoneListener);
    }

    private void unregisterPhoneListener() {
        MessageCenter.getInstance().unregister(3030, phoneListener);
        MessageCenter.getInstance().unregister(3031, phoneListener);
    }

    /**
     * Handles the two call messages registered in onCreate and unregistered in onDestroy.
     */
    private MessageListener phoneListener = new MessageListener() {

        // 来电时是否停止了预览
        private boolean restorePending = false;
        private int savedVolume = 0;

        @Override
        public void handleMessage(int id, int arg1, int arg2, Object extras) {
            InKeLog.logDebug("CreateRoomActivity", "phoneListener:what:" + id);
            InKeLog.logDebug("CreateRoomActivity", "phoneListener:isInRoom:" + RoomManager.getInstance().ready);
            switch (id) {
                case 3030: // 来电
                    // inRoom, which blocks the preview in surfaceCreated and onResume, is changed
                    // only when RoomManager.ready is true.
                    if (RoomManager.getInstance().ready) {
                        RoomManager.getInstance().inRoom = true;
                    }

                    stopCameraPreview();

                    restorePending = true;
                    break;
                case 3031: // 通话结束
                    if (RoomManager.getInstance().ready) {
                        RoomManager.getInstance().inRoom = false;
                    }

                    // The preview is restored only if an incoming-call message stopped it earlier
                    // and the surface still exists.
                    if (restorePending) {
                        restorePending = false;
                        InKeLog.logDebug("CreateRoomActivity", "restore setStreamVolume:" + savedVolume + "mSurfaceHolder:" + surfaceHolder);
                        if (surfaceHolder != null) {
                            startCameraPreview();
                        }
                    }

                    break;
            }
        }
    };

    private boolean isCreatorRoomViewShown() {
        return creatorRoomView != null;
    }

    @Override
    public void finish() {
        super.finish();
        InKeLog.logDebug("CreateRoomActivity", "finish");
        // Set after super.finish so the closing slide-out replaces the default exit animation.
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_top_out);
    }

    @Override
    protected boolean canShowCommand() {
        InKeLog.logDebug("CreateRoomActivity", "method:canShowCommand");
        return false;
    }
}
