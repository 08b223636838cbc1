/*
 * Integer event codes, plus a Handler that passes each message's what field to an EventListener on
 * the handler's looper thread. The codes are plain int constants, so any int that arrives reaches
 * the listener unchanged, whether or not it is listed here.
 */
package com.quavatro.meelivevideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class VideoEvent
{

    /**
     * Codes are not contiguous: low values cover stream, playback and network states, values in
     * the hundreds cover network, bitrate, publish and reconnect notices, and 4096 is the stream
     * keep-alive.
     */
    public static final int MUSIC_PLAY_COMPLETE = 10; // 播放完成
    public static final int MUSIC_PLAY_START = 11; // 播放开始

    public static final int NETWORK_CHECK_POINT = 103;
    public static final int NETWORK_ERROR = 3; // 网络错误
    public static final int NETWORK_LONG_TIME_DISABLE = 200; // 网络长时间不可用
    public static final int NETWORK_PREPARED = 2; // 网络可用
    public static final int NETWORK_PREPARING = 1; // 网络准备状态
    public static final int NETWORK_UNREACH = 100; // 网络不可用
    public static final int LOW_BANDWIDTH = 101;
    public static final int BAD_BANDWIDTH = 102;
    public static final int RESET_SENDER = 104;
    public static final int RECONNECT_VIDEO = 121;
    public static final int RECONNECT_ALL = 122;
    public static final int RTMP_STREAM_KEEP_ALIVE = 4096; // 推流持续

    public static final int STOP_PUBLISH_BACKGROUND_TIMEOUT = 210; // 后台发送太久
    public static final int STOP_PUBLISH_UPLOAD_TIMEOUT = 220; // 发送太久
    public static final int STREAM_BUFFERING = 5;
    public static final int STREAM_CONTINUE = 6;
    public static final int STREAM_ENDED = 9;
    public static final int STREAM_NO_DATA = 110; // 长时间没有视频数据
    public static final int STREAM_PAUSED = 4;
    public static final int INC_BITRATE = 105; // 通知java增长码率
    public static final int DEC_BITRATE = 106; // 通知java减小码率
    public static final int COULD_PUSH_TO_HOT = 12;
    public static final int COULD_NOT_PUSH_TO_HOT = 13;
    public static final int CAMERA_CAN_NOT_OPEN = 14;
    public static final int MATCH_AUDIO_TS_OK = 123;
    public static final int MATCH_AUDIO_TS_FAIL = 124;

    static class EventHandler extends Handler
    {
        private EventListener mEventListener;

        protected EventHandler(Looper looper, EventListener l)
        {
            super(looper);
            mEventListener = l;
        }

        /**
         * Prefers the calling thread's looper, so callbacks run on that thread. It falls back to
         * the main looper and returns null only when neither exists.
         */
        public static EventHandler getEventHandler(EventListener l)
        {
            Looper myLooper = null;
            if ((myLooper = Looper.myLooper()) != null)
            {
                return new EventHandler(myLooper, l);
            }
            else if ((myLooper = Looper.getMainLooper()) != null)
            {
                return new EventHandler(myLooper, l);
            }
            else
            {
                // No event handler;
                return null;
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Only msg.what is passed on; the arg and obj fields are ignored, and messages are
            // dropped when no listener was given.
            if (mEventListener != null)
            {
                mEventListener.onVideoEvent(msg.what);
            }
        }
    }

    /**
     * Implementations receive one of the codes above, on the looper thread chosen by
     * getEventHandler.
     */
    public static interface EventListener
    {
        public void onVideoEvent(int event);
    }

}
