/*
 * Turns system broadcasts about connectivity, calls and headset plugging into app events. A
 * connectivity change is posted to HandlerUtil.handler, which refreshes the cached network type
 * and log URLs, posts a NetworkChangeEvent on the default EventBus, and notifies SDKToolkit when a
 * network is available before dispatching two event codes. An outgoing call, ringing or off-hook
 * state dispatches one EventManager code, and idle dispatches another. A headset broadcast
 * dispatches a single code whose first argument is 0 for unplugged or 1 for plugged.
 */
package com.quavatro.ingkee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.HandlerUtil;
import com.quavatro.ingkee.common.util.NetStateUtil;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.config.PhoneInfoConfig;
import com.quavatro.ingkee.event.EventManager;
import com.quavatro.ingkee.event.NetworkChangeEvent;
import com.quavatro.ingkee.model.log.LogManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import de.greenrobot.event.EventBus;

/**
 * 统一广播接收器
 *
 */
public class DMReceiver extends BroadcastReceiver {

    private final String TAG = DMReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null intent is ignored, so every later branch can read its action and extras.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        InKeLog.logInfo(TAG, "action:" + action);
        // The connectivity work is deferred to a posted Runnable instead of running directly
        // inside onReceive.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //网络状态发生变化

            HandlerUtil.handler.post(new Runnable() {
                @Override
                public void run() {
                    // netType is assigned first, so the log line at the end of the runnable shows
                    // the freshly read value.
                    PhoneInfoConfig.netType = Network.getNetType(context);

                    LogManager.getInstance().refreshLogUrls();

                    // 通知网络状态变化
                    NetworkChangeEvent event = new NetworkChangeEvent(NetStateUtil.getNetState(context));
                    EventBus.getDefault().post(event);

                    if (Network.getNetworkMode() != Network.NetworkMode.NO_AVAILABLE_NETWORK) {
                        // Throwable is caught, so an error in the SDK call cannot skip the log
                        // line and the two dispatches that follow.
                        try {
                            SDKToolkit.networkChanged();
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }

                    InKeLog.logInfo(TAG, "PhoneInfoConfig.netType :" + PhoneInfoConfig.netType);
                    EventManager.getInstance().dispatch(2048, 0, 0, null);
                    EventManager.getInstance().dispatch(2050, 0, 0, null);
                }
            });
        } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            //自己拨打电话时

            EventManager.getInstance().dispatch(3030, 0, 0, null);
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            InKeLog.logInfo(TAG, "state:" + state);
            // Idle is compared ignoring case, while ringing and off-hook use exact comparison.
            if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
                //手机空闲

                EventManager.getInstance().dispatch(3031, 0, 0, null);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                //电话响起

                EventManager.getInstance().dispatch(3030, 0, 0, null);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                //通话

                EventManager.getInstance().dispatch(3030, 0, 0, null);
            }

        } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            //接收耳机插拔事件
            InKeLog.logInfo(TAG, "接收到耳机事件");

            // A missing "state" extra reads as 0 and counts as unplugged; values other than 0 and
            // 1 dispatch nothing.
            if (intent.getIntExtra("state", 0) == 0) {
                InKeLog.logInfo(TAG, "耳机拔出");
                EventManager.getInstance().dispatch(3011, 0, 0, null);
            } else if (intent.getIntExtra("state", 0) == 1) {
                InKeLog.logInfo(TAG, "耳机插入");
                EventManager.getInstance().dispatch(3011, 1, 0, null);
            }
        }
    }

}
