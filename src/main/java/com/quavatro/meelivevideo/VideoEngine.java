/*
 * Lazily created singleton plus static helpers: one checks NEON support through CpuInfo, the other
 * loads the native libraries in a fixed order under the class lock.
 */
package com.quavatro.meelivevideo;

public class VideoEngine
{
    private static VideoEngine s_Inst;
    private static final String TAG = "VideoEngine";

    static public VideoEngine getInst()
    {
        synchronized (VideoEngine.class)
        {
            // The null check sits inside the class lock, so concurrent first calls create only one
            // instance.
            if (s_Inst == null)
                s_Inst = new VideoEngine();
        }
        return s_Inst;
    }

    static public boolean isCompatibleDevice()
    {
        return CpuInfo.getInstance().isSupportNEON();
    }

    /**
     * Calling this again is harmless, because System.loadLibrary ignores a library name that is
     * already loaded in the same class loader.
     */
    static public void loadLibraries()
    {
        synchronized (VideoEngine.class)
        {
            // load library
            System.loadLibrary("stlport_shared"); // for c++
            System.loadLibrary("openh264");
            System.loadLibrary("meelivesimageffect");
            System.loadLibrary("curl");
            System.loadLibrary("ijkffmpeg");
            System.loadLibrary("ijksdl");
            System.loadLibrary("ijkplayer");
            System.loadLibrary("PSLogUpload");
            System.loadLibrary("meelivevideo");

        }
    }
}
