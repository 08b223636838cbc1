/*
 * Static native helpers for URL hosts, the fast-server address cache, ping results and network
 * changes, plus delivery of native log text to a listener. logCallback can be called from any
 * thread; it posts the text to a Handler on the main Looper, which hands it to the LogListener if
 * that listener is still reachable. The listener is held weakly, so the caller must keep its own
 * reference, or log messages are dropped.
 */
package com.quavatro.meelivevideo.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quavatro.meelivevideo.VideoEngine;

import java.lang.ref.WeakReference;

public class SDKToolkit {
    static Handler handler = null;
    private static final int LOG_SDK_MESSAGE = 1;

    static   {
        VideoEngine.loadLibraries();
        native_init();
        // Created in the static block, so the handler exists before logCallback can run.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOG_SDK_MESSAGE: {
                        if (mLogListener != null) {
                            LogListener listener = mLogListener.get();
                            if (listener != null) {
                                listener.onSDKLog((String)msg.obj);
                            }
                        }
                        break;
                    }
                }
            }
        };

        mLogListener = null;
    }

    private static native void native_init();
    public static native void updateAddress(String url, String fastServer);
    public static native void completePing(String ip, String latency);
    public static native void networkChanged();
    public static native String Version();
    public static void releaseHandle() {
        if (handler != null) {
            if (handler.hasMessages(LOG_SDK_MESSAGE)) {
                handler.removeMessages(LOG_SDK_MESSAGE);
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static native String getUrlHost(String url);

    public static native String checkCacheURL(String url, boolean use_ping);
    public static native String getFastServerInfo(String url);

    public static void logCallback(String s) {
        Message msg = new Message();
        msg.what = LOG_SDK_MESSAGE;
        msg.obj = s;
        handler.sendMessage(msg);
    }
    /**
     * Static initializers run in textual order, so this null is assigned after the static block;
     * either way no listener is set until setLogListener is called.
     */
    private static WeakReference<LogListener> mLogListener = null;
    public static void setLogListener(LogListener listener) {
        mLogListener = new WeakReference<LogListener>(listener);
    }

    public interface LogListener {
        void onSDKLog(String msg);
    }
}
