/*
 * Java handle for a native video echo object. Loading the class loads the native libraries and
 * runs native_init once, and each instance is set up natively. start, stop and release forward to
 * native calls, while mIsRunning records only the Java-side state.
 */
package com.quavatro.meelivevideo;

import android.view.Surface;

public class VideoEcho
{
    public static final String TAG = "VideoEcho-java";
    
    static
    { 
    	// 加载本地库
        VideoEngine.loadLibraries();
        native_init();
    }

    @SuppressWarnings("unused")
    private int mNativeContext; // accessed by native methods
    private boolean mIsRunning = false;

    public VideoEcho()
    {
        native_setup();
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        native_finalize();
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    public void release()
    {
        mIsRunning = false;
        _release();
    }

    public void start()
    {
        _start();
        // Set only after _start returns, so if start throws, mIsRunning stays false. stop and
        // release clear it before their native call.
        mIsRunning = true;
    }

    public void stop()
    {
        mIsRunning = false;
        _stop();
    }

    private native static void native_init();
    private native void _release();
    public native void _start();
    public native void _stop();
    private native void native_setup();
    private native void native_finalize();
    public native void setOutputSurface(Surface surface);
}
