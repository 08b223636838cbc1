/*
 * Java side of a native video sender: preview frames, encoding parameters and the server URL go to
 * native methods, and native events come back through postEventFromNative. setPreviewParams must
 * run before previewFrame, because it allocates the direct buffer that each frame is copied into
 * before the no-argument native previewFrame is called. Events are queued on an EventHandler
 * created with this object as listener, and onVideoEvent passes each one on to the listener set by
 * setEventListener.
 */
package com.quavatro.meelivevideo;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class VideoSender implements VideoEvent.EventListener {
    public VideoSender() {
        mEventHandler = VideoEvent.EventHandler.getEventHandler(this);
        // The native side gets only a weak reference, so it does not keep this object alive.
        native_setup(new WeakReference<VideoSender>(this));
    }

    private static String TAG = "VideoSender-java";

    static {
        VideoEngine.loadLibraries();
        native_init();
    }

    private static native void native_init();
    private native void native_setup(Object weak_this);
    private native void native_finalize();
    private native void _release();
    public native void beautyShotFrame(byte[] data);
    public native void _setPreviewParams(int width, int height, int framesPerSecond, int bitRate, int videocodecid, int quality);
    public native void setNetworkClass(int networkClass);
    public native void setFlip(boolean flip);
    public native boolean isSending();
    public native void startSend();
    public native void setServerUrl(String url, boolean limit_end_point);
    public native void stopSend();
    public static native void NV21_YUV420P(byte []nv21_byte, byte []i420_byte, int width, int height);
    public static native void YV12_YUV420P(byte []yv12_byte, byte []i420_byte, int width, int height);
    private native void previewFrame();
    public native static void beginQualityAssurance();
    public native static void submitQualityInfo();

    private ByteBuffer mByteBuffer = null;
    public void previewFrame(byte[] data) {
        // Each frame overwrites the buffer from position zero; data longer than the buffer throws
        // BufferOverflowException.
        mByteBuffer.rewind();
        mByteBuffer.put(data, 0, data.length);
        previewFrame();
    }

    public void setPreviewParams(int width, int height, int framesPerSecond, int bitRate, int videocodecid, int quality) {
        // For example, 640x480 gives 640*480*3/2 = 460800 bytes.
        int dataSize = width * height * 3 / 2;      //yuv420
        mByteBuffer =  ByteBuffer.allocateDirect(dataSize);
        _setPreviewParams(width, height, framesPerSecond, bitRate, videocodecid, quality);
    }

    public void release() {
        if (mEventHandler != null) {
            // Pending events are dropped first, so none reach the listener after the native side
            // is released.
            mEventHandler.removeCallbacksAndMessages(null);
        }
        _release();

        // A previewFrame call after release fails until setPreviewParams allocates a new buffer.
        mByteBuffer = null;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        native_finalize();
    }

    @Override
    public void onVideoEvent(int what) {
        if (mEventListener != null) {
            mEventListener.onVideoEvent(what);
        }
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        mEventListener = listener;
    }

    private static void postEventFromNative(Object weak_this, int what) {
        // Events for a sender that has already been collected are discarded.
        VideoSender sender = (VideoSender) ((WeakReference) weak_this).get();
        if (sender == null) {
            return;
        }

        if (sender.mEventHandler != null) {
            sender.mEventHandler.sendEmptyMessage(what);
        }
    }

    private VideoEvent.EventListener mEventListener;
    private VideoEvent.EventHandler mEventHandler;
    private int mNativeContext; // accessed by native methods
}
