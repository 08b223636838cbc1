/*
 * Java handle for a native audio sending engine. The constructor creates the native side. Its
 * native methods start and stop sending for a session, set gains and audio parameters, play
 * background music and apply tone and environment codes.
 */
package com.quavatro.meelivevideo;

import java.lang.ref.WeakReference;

public class AudioSender {
	
	public static final String TAG = "AudioSender-java";
	

	static {
		VideoEngine.loadLibraries();
		native_init();
	}

	private static native void native_init();
	private native void native_setup(Object videoEngine_this);
	private native void _release();
	private native void native_finalize();
	private int mNativeContext; // accessed by native methods

	/**
	 * Codes for setMusicTone run from 0 to 8, with tone_no in the middle.
	 */
	public final static int tone_lower_four = 0;
	public final static int tone_lower_three = 1;
	public final static int tone_lower_two = 2;
	public final static int tone_lower_one = 3;
	public final static int tone_no = 4;
	public final static int tone_higher_one = 5;
	public final static int tone_higher_two = 6;
	public final static int tone_higer_three = 7;
	public final static int tone_higer_four = 8;

	/**
	 * Codes for setEnvironment; values 1 to 4 have no constant here.
	 */
	public final static int env_none = 0;
	public final static int env_low = 5;
	public final static int env_round = 6;
	public final static int env_high = 7;
	public final static int env_pop = 8;
	public final static int env_holl = 9;
	public final static int env_vacant = 10;
	
	public AudioSender(VideoEngine videoEngine) {
		// The weak reference lets native code reach the engine without keeping it from garbage
		// collection.
		native_setup(new WeakReference<VideoEngine>(videoEngine));
	}
	
	public void release() {
		_release();	
	}
	
	public native void startSend(final int sessid);
	
	public native void stopSend();
	
	public native void setVoiceGain(final float gain);
	
	public native void setMusicGain(final float gain);
	
	public native void setAudioParams(final int channels, final int samplerate, final int buffer_size);
	
	public native void setHeadphone(final boolean flag);
	
	public native void playMusic(final String file_name, final long offset);
	
	public native void stopMusic();
	
	public native void setMusicTone(final int tone_code);
	
	public native int getMusicTime();
	
	public native String getMusicPath();
	
	public native long getMusicPos();
	
	public native int getPlayTime();
	
	public native void setEnvironment(final int env_code);
	
	public native void collectPublishInfo();
	
	public native void resetPublishParams();
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		native_finalize();
	}
}
