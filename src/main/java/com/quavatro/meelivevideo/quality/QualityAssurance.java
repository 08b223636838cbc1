/*
 * Static bridge to native quality reporting for push and pull streams; every method is native, and
 * the static block loads the libraries before any of them can be called. VideoPlayer resets the
 * data and marks the start time for each URL, records connection and buffering points and stream
 * values from player messages, and on stop marks the finish time and submits the normal report.
 */
package com.quavatro.meelivevideo.quality;

import com.quavatro.meelivevideo.VideoEngine;

public class QualityAssurance {
    static   {
        VideoEngine.loadLibraries();
    }

    //设置本次推流/拉流的域名，原始url、真实url
    public static native void setStreamURL(boolean isSender, String rawURL, String realURL, String serverHost, boolean isFastServer);

    //视频参数
    public static native void setVideoSize(int width, int height);
    //平均视频码率
    public static native void setVideoBitrate(int bitrate);
    //平均网络码率
    public static native void setNetworkBitrate(int bitrate);
    //平均串流码率
    public static native void setStreamBitrate(int bitrate);
    //缓冲时间
    public static native void setPowerInfoBuffTime(int buffTime);
    //相差时间
    public static native void setPowerInfoDiffTime(int diffTime);

    //重置
    public static native void resetData();
    public static native void setStartTimeNode();
    public static native void setFinishTimeNode();
    public static native void setConnectionStart();
    public static native void setConnectionFinish();
    public static native void setInteruption();
    public static native void setContinue();
    public static native void submitNormalInfo();
    public static native void submitExceptionInfo();
}
