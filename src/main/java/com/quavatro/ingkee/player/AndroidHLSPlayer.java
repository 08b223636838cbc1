/*
 * Plays a stream URL onto a SurfaceView with MediaPlayer and reports progress, buffering and
 * numeric state events to one PlayerListener. startPlayback resets the player and prepares it
 * asynchronously. onPrepared then starts playback, records the duration and starts a one-second
 * progress timer. Pause, seek, completion and error stop that timer, while start and seek
 * completion restart it. A Wi-Fi lock is taken once preparation begins and is released in stop or
 * release. After release nulls the player, the methods that touch it return early with a default
 * value.
 */
package com.quavatro.ingkee.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.view.SurfaceView;

import com.quavatro.ingkee.common.log.InKeLog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidHLSPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		OnSeekCompleteListener {
	
	private Context context = null;
	private MediaPlayer mediaPlayer = null;
	private WifiLock wifiLock = null;
	private Timer progressTimer = null;
	private TimerTask progressTask = null;
	/**
	 * Stays 0 until onPrepared reads the real duration, and seekTo refuses to seek while it is 0.
	 */
	private int duration = 0;
	/**
	 * Set in startPlayback and cleared in stop, so onError reports errors only while playback has
	 * been requested.
	 */
	private boolean playRequested = false;
	
	private PlayerListener listener = null;
	public interface PlayerListener {
		public void onProgress(int progress);
		public void onBuffering(int percent);
		public void onEvent(int event);
	}

	
	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}
	
	
	public AndroidHLSPlayer(Context context) {
		super();
		this.context = context;
		mediaPlayer = new MediaPlayer();
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "AndroidHLSPlayer");
	}
	
	public boolean startPlayback(SurfaceView sfv, String url) {
		synchronized (this) {
			InKeLog.logInfo("AndroidHLSPlayer", "playback url:" + url);
			duration = 0;
			playRequested = true;

			if(null==mediaPlayer){
				return false;
			}

			try {
				// Returns the player to its idle state, so a new data source can be set even if a
				// previous URL was loaded.
				mediaPlayer.reset();
				mediaPlayer.setDisplay(sfv.getHolder());
				mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);

				mediaPlayer.setDataSource(url);
				// Returns immediately; either onPrepared or onError follows on a later callback.
				mediaPlayer.prepareAsync();
			}
			catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			catch (NullPointerException e) {
				e.printStackTrace();
				return false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// Reached only when no exception was thrown, because each catch returns false first.
			wifiLock.acquire();

			if(listener!=null) {
				// preparing
				listener.onEvent(4096);
			}

			InKeLog.logInfo("AndroidHLSPlayer", "play:" + "sss");

			return true;
		}
	}
	
	public void start() {
		synchronized (this) {
			if(mediaPlayer==null){
				return;
			}
			
			mediaPlayer.start();
			startProgressTimer();
		}
	}
	
	public void pause() {
		synchronized (this) {
			if(mediaPlayer==null){
				return;
			}
			mediaPlayer.pause();
			stopProgressTimer();
		}
	}
	
	public void stop() {
		synchronized (this) {
			if(mediaPlayer==null){
				return;
			}
			playRequested = false;
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				stopProgressTimer();
			}
			if(wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
	}
	
	
    public void release() {
    	synchronized (this) {
    		if(mediaPlayer==null){
				return;
			}
    		
			stopProgressTimer();
			if(wifiLock.isHeld()) {
				wifiLock.release();
			}
			mediaPlayer.release();
			mediaPlayer=null;
			context=null;
		}
    }
	
	public int getCurrentPosition() {
		synchronized (this) {
			if(mediaPlayer==null){
				return 0;
			}
			// Also returns 0 while paused, not only when there is no player.
			if(mediaPlayer.isPlaying()) {
				return mediaPlayer.getCurrentPosition();
			}
			else {
				return 0;
			}
		}
	}
	
	public int getDuration() {
		synchronized (this) {
			return this.duration;
		}
	}
	
	public boolean isPlaying() {
		synchronized (this) {
			if(mediaPlayer==null){
				return false;
			}
			return mediaPlayer.isPlaying();
		}
	}
	
	public boolean seekTo(int position) {
		synchronized (this) {
			if(mediaPlayer==null){
				return false;
			}
			if(this.duration==0){
				return false;
			}
			
			// Clamps the target into 0..duration: with duration 60000, seekTo(-5) seeks to 0 and
			// seekTo(90000) seeks to 60000.
			int pos = 0;
			
			if(position>0) {
				pos = position;
			}
			
			if(pos>=this.duration) {
				pos = this.duration;
			}
			
			mediaPlayer.seekTo(pos);
			// Progress ticks pause until onSeekComplete restarts the timer.
			stopProgressTimer();
			return true;
		}
	}
	
	private void startProgressTimer() {
		synchronized (this) {
			// Cancelling first keeps at most one timer alive when start and callbacks overlap.
			stopProgressTimer();
			progressTimer = new Timer();
			progressTask = new TimerTask() {
				public void run() {
					try	{
					if(mediaPlayer!=null && mediaPlayer.isPlaying()) {
						if(listener!=null) {
							// Runs on the Timer's own thread, so onProgress arrives off the
							// caller's thread; getCurrentPosition waits for the instance lock.
							listener.onProgress(getCurrentPosition());
						}
					}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// First tick runs immediately, then one every 1000 ms.
			progressTimer.schedule(progressTask, 0, 1000);
		}
	}
	
	private void stopProgressTimer() {
		synchronized (this) {
			if(progressTask!=null) {
				progressTask.cancel();
				progressTask = null;
			}
			if(progressTimer!=null) {
				progressTimer.cancel();
				progressTimer.purge();
				progressTimer = null;
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(listener!=null) {
			listener.onBuffering(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(listener!=null) {
			// play completed
			listener.onEvent(12288);
		}
		
		stopProgressTimer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(playRequested) {
			if(listener!=null) {
				// play error
				listener.onEvent(20480);
			}
		}
		stopProgressTimer();
		
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mediaPlayer==null) {
			return;
		}
		
		// Playback begins on its own once prepared, so callers need not call start after
		// startPlayback.
		mediaPlayer.start();
		duration = mediaPlayer.getDuration();
		
		if(listener!=null) {
			// prepared
			listener.onEvent(8192);
		}
		
		startProgressTimer();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(listener!=null) {
			// seek completed
			listener.onEvent(16384);
		}
		
		startProgressTimer();
	}


}
