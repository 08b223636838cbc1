/*
 * Shows a live room in landscape as a full-screen dialog over its activity, with a host-id
 * watermark, a date line, a tip line, and close and rotate buttons. The constructor reads the room
 * id from the "room_params" extra, fills the watermark and registers a date-change receiver on the
 * activity. After onStreamPause clears streamOk, pollRunnable asks for the live status one second
 * later, and liveStatListener keeps re-posting it through the shared handler until the room ends
 * or dismiss stops it. The close button, the rotate button, Back and the end of the live either
 * leave the room or post a ScreenOrientationEvent.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageDispatcher;
import com.quavatro.ingkee.event.ScreenOrientationEvent;
import com.quavatro.ingkee.ui.room.roomparam.RoomParcelableParam;
import com.quavatro.ingkee.common.http.ResponseParser;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.DateUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveStatModel;
import com.quavatro.ingkee.entity.room.RoomParam;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.ui.room.view.LiveFinishView;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.gift.RoomCtrl;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

/**
 * 此类为横版直播房间dialog对象
 */
public class LandscapeRoomDialog extends Dialog implements View.OnClickListener {

    private final static String TAG = LandscapeRoomDialog.class.getSimpleName();
    private TextView tipView;

    private RelativeLayout roomLandView;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the dialog;
     * every poll is scheduled and cancelled through this one handler.
     */
    public Handler handler;
    private LiveFinishView liveEndView;
    private RoomLoadingView loadingView;
    private TextView watermarkView, watermarkTimeView;
    private ImageView orientationView;
    private ImageView closeView;
    private IngKeeBaseActivity activity;
    private ViewParam viewParam;
    /**
     * Stays null when no room_params was passed; this null check gates both polling and
     * RoomCtrl.leaveRoom.
     */
    private RoomParam roomParam = null;
    /**
     * Keeps the empty default when room_params is missing, but pollRunnable returns before using
     * it in that case.
     */
    private String roomId = "";

    public LandscapeRoomDialog(IngKeeBaseActivity owerActivity, ViewParam param,LiveModel model) {
        super(owerActivity,R.style.room_land_dialog);
        handler = new Handler();
        this.activity = owerActivity;
        this.viewParam = param;
        setContentView(R.layout.room_land);

        tipView = (TextView)findViewById(R.id.txt_live_tip);
        watermarkView = (TextView) findViewById(R.id.live_watermark);
        watermarkTimeView = (TextView) findViewById(R.id.live_watermark_time);
        closeView = (ImageView) findViewById(R.id.land_close_iv);
        closeView.setOnClickListener(this);
        orientationView = (ImageView) findViewById(R.id.land_oriention_iv);
        orientationView.setOnClickListener(this);
        roomLandView = (RelativeLayout) findViewById(R.id.room_land_view);

        if (this.viewParam != null){
            // When viewParam is present, its extras bundle is read without a null check; only the
            // parcelable inside may be absent.
            RoomParcelableParam roomParcelable = (RoomParcelableParam) viewParam.extras
                    .getParcelable("room_params");
            if (roomParcelable != null)roomParam = roomParcelable.getRoomParam();
            if (roomParam != null)roomId = roomParam.roomId;
        }
        // The watermark is filled before the date receiver exists, so the first date comes from
        // bindLiveInfo and later ones come from the receiver.
        bindLiveInfo(model);
        registerDateReceiver();
    }
    private void leaveRoom() {
        // The activity is cast to RoomActivity here, so leaveRoom relies on the dialog being owned
        // by that activity type.
        RoomActivity ac = (RoomActivity) activity;
        ModelLocator.getAdminManager().setAdminEnabled(false);
        ((RoomActivity) activity).initJoinPoints();
        InKeLog.logInfo(TAG, "leaveRoom:enterSucessTime:" + ac.enterSuccessTime);

        // roomParam is what the constructor read from room_params. RoomCtrl.leaveRoom runs only
        // when room_params was supplied; the activity is finished either way.
        if (roomParam != null)RoomCtrl.leaveRoom(roomId);
        ac.finish();
    }

    /**
     * 插流暂停
     */

    private boolean streamOk;//为true时停止轮询直播状态

    /**
     * Calling removeCallbacks first keeps at most one poll pending, so two pauses 300 ms apart
     * give a single request one second after the second pause.
     */
    public void onStreamPause() {
        InKeLog.logInfo(TAG, "onStreamPause:isStreamOk:" + streamOk);
        this.streamOk = false;
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 1000);
    }

    /**
     * Each run sends exactly one status request; the next run is scheduled by liveStatListener.
     * Without a roomParam the loop never starts.
     */
    private Runnable pollRunnable = new Runnable() {
        public void run() {
            if (roomParam == null) {
                return;
            }
            LiveCtrl.getLiveStat(liveStatListener, roomId);
        }
    };



    /**
     * While streamOk is false, another poll is posted when alive is 1, when the body does not
     * parse, when dm_error is nonzero, and from onFailure. alive 0 ends the loop
     * through onLiveEnd. Any other alive value posts nothing, so the loop stops.
     */
    private TextHttpResponseHandler liveStatListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logInfo(TAG, "liveStatListener:onSuccess:responseString:" + responseString);

            LiveStatModel model = ResponseParser.fromJson(responseString, LiveStatModel.class);
            if (model != null && model.dm_error == 0) {
                switch (model.alive) {
                    case 0: {
                        onLiveEnd();// 直播主播结束
                        break;
                    }
                    case 1: {
                        // streamOk is checked again on the response because a live end or a
                        // dismiss may have set it while the request was in flight.
                        if (!streamOk) {
                            handler.postDelayed(pollRunnable, 1000);
                        }
                        // 直播正常

                        tipView.setText("");

                        // A live that is back to alive drops any finish view from finish_container
                        // and clears the reference, so later alive responses skip the removal.
                        if (liveEndView != null) {
                            ((ViewGroup) findViewById(R.id.finish_container))
                                    .removeView(liveEndView);
                            liveEndView = null;
                        }
                        break;
                    }
                }
            }else {
                if (!streamOk) {
                    handler.postDelayed(pollRunnable, 1000);
                }
            }
        }

        @Override
        public void onFailure(int errorCode, Header[] headers,
                      String responseString, Throwable throwable) {

            // Failures retry every second for as long as streamOk is false, so network errors
            // alone never end the loop.
            if (!streamOk) {
                handler.postDelayed(pollRunnable, 1000);
            }
            InKeLog.logInfo(TAG, "liveStatListener:responseString:"
                    + responseString + "throwable:" + throwable);

        }

        // streamOk is set first so that responses still arriving post no further polls. It then
        // posts the same ScreenOrientationEvent(0) as Back and dispatches message 2088 with zero
        // arguments and no payload.
        public void onLiveEnd() {
            InKeLog.logInfo(TAG, "onLiveEnd===");
            streamOk = true;
            EventBus.getDefault().post(new ScreenOrientationEvent(0));
            MessageDispatcher.getInstance().dispatch(2088, 0, 0, null);
        }

    };

    /**
     * 绑定直播基本信息
     */
    protected void bindLiveInfo(LiveModel live) {
        // Without a live or a creator, both watermark views keep whatever the layout gives them.
        if (live != null && live.creator != null) {
            String strId = String.valueOf(live.creator.id);
            if(!StringUtils.isEmpty(strId)){
                // The id is put into the inke_id_format resource and then parsed as HTML, so the
                // format string may carry markup.
                String strid = String.format(getContext().getString(R.string.inke_id_format), strId);
                Spanned spanned = Html.fromHtml(strid);
                watermarkView.setText(spanned);
                watermarkView.setVisibility(View.VISIBLE);

                // Only recorded playback (LiveRecordActivity) with a create_time shows the live's
                // own date. Every other case shows today's date, both as yyyy.MM.dd.
                if(!StringUtils.isEmpty(live.create_time)
                        && activity != null && activity instanceof LiveRecordActivity){
                    watermarkTimeView.setText(DateUtil.format(live.create_time, "yyyy.MM.dd"));
                    watermarkTimeView.setVisibility(View.VISIBLE);
                }else {
                    watermarkTimeView.setText(DateUtil.formatNow( "yyyy.MM.dd"));
                    watermarkTimeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setTipText(String tip){
        if (tipView != null)tipView.setText(tip);
    }


    /**
     * Updates the date line to today when the system date changes. In LiveRecordActivity it leaves
     * the line alone, because that date belongs to the recording.
     */
    private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            // Intents without an action are ignored, so equals below is never called on null.
            if (StringUtils.isEmpty(action))
                return;
            if (activity != null && (activity instanceof LiveRecordActivity)) {
                // do nothing
            }
            else {
                if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                    if (watermarkTimeView != null) {
                        watermarkTimeView.setText(DateUtil.formatNow("yyyy.MM.dd"));
                    }
                }
            }
        }
    };

    protected void registerDateReceiver() {
        if (activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_DATE_CHANGED);
            // Registered on the activity, not the dialog context, so it must be unregistered
            // through the same activity. Nothing is registered when activity is null.
            activity.registerReceiver(dateReceiver, filter);
        }

    }

    public void unregisterDateReceiver() {
        try {
            if (activity != null && dateReceiver != null) {
                // Clearing dateReceiver afterwards makes a second call skip this branch. The catch
                // covers unregisterReceiver throwing when the receiver is not registered.
                activity.unregisterReceiver(dateReceiver);
                dateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopLoading() {
        InKeLog.logInfo(TAG, "stopLoading");

        // Safe to call repeatedly: once loadingView is null, only the log line and the null
        // assignment run.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView.stopAnimations();
            roomLandView.removeView(loadingView);
        }

        loadingView = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // RoomActivity shows this dialog again after a dismiss, so polling stops only when the
        // activity goes away.
        if (activity == null || activity.isFinishing()) {
            streamOk = true;
            handler.removeCallbacks(pollRunnable);
        }
        // The receiver is unregistered on every dismiss, even when the activity stays and shows
        // the dialog again.
        unregisterDateReceiver();
    }

    @Override
    public void onBackPressed() {
        InKeLog.logInfo(TAG, "onBackPressed");
        // super is not called, so Back does not close the dialog; it posts the same event as the
        // rotate button.
        EventBus.getDefault().post(new ScreenOrientationEvent(0));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is first passed to the GrowingIO agent, then handled by the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.land_close_iv:
                leaveRoom();
                break;
            case R.id.land_oriention_iv:
            {
                EventBus.getDefault().post(new ScreenOrientationEvent(0));
            }
                break;
        }
    }
}
