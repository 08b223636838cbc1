/*
 * Single shared audio player that loads a source to read its duration and can stop playback while
 * notifying listeners. prepareAndGetDuration replaces any existing MediaPlayer with a fresh one.
 * stop halts playback and wakes a thread waiting there on the player's monitor, and stop listeners
 * are posted to the main thread through a static handler.
 */
package com.quavatro.ingkee.common.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FunTask;

/**
 * 播放音频和播放控制单例类
 *
 */
public class VoicePlayer {

    private static Handler handler = new Handler(Looper.getMainLooper());
    private final String tag = VoicePlayer.class.getSimpleName();
    private String currentUrl;
    private MediaPlayer player;
    private boolean playing = false;
    private boolean paused = false;
    private boolean looping = false;
    private OnFinishListener completeListener;
    private OnFinishListener stopListener;
    private boolean prepared = false;
    private boolean released = false;

    private VoicePlayer() {
    }

    private static VoicePlayer instance = null;


    public static VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    public int prepareAndGetDuration(String url) {
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
        } else {
            // An active clip is stopped first, and its completion listener fires once and is then
            // cleared so it cannot fire again.
            if (isPaused() || isPlaying()) {
                stop();
                if (completeListener != null) {
                    completeListener.onFinish();
                    completeListener = null;
                }
            }
            // Stopping a player that never started throws IllegalStateException, which is only
            // logged before the player is released.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = new MediaPlayer();
        }

        int duration = 0;
        if (!isPaused() && !isPlaying()) {
            try {
                player.setDataSource(url);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                    }
                });
                // The wait below runs only if the prepared flag is still false. It lasts at most
                // 1500 ms, or until stop calls notifyAll.
                player.prepare();
                synchronized (player) {
                    if (!prepared) {
                        player.wait(1500);
                    }
                }

                // Milliseconds become whole seconds by integer division, so 45500 ms gives 45; any
                // exception leaves duration at 0.
                duration = player.getDuration() / 1000;
                InKeLog.logDebug("voicePlayer", "getDuration>>>" + duration);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Values above 90 or below 0 fall back to 15 seconds, so a 120000 ms clip reports 15; a
        // duration of 0 is returned unchanged.
        if (duration > 90 || duration < 0) {
            duration = 15;
        }
        return duration;
    }

    public void setLooping(boolean looping) {
        synchronized (this) {
            this.looping = looping;
        }
    }

    public boolean stop() {
        currentUrl = null;
        // Returns true only when a player exists and its stop call did not throw. The stop
        // listener is still posted whenever a player exists.
        boolean success = false;
        if (player != null) {
            try {
                synchronized (player) {
                    player.notifyAll();
                }
                this.playing = false;
                this.paused = false;
                this.player.stop();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.stopListener != null) {
                handler.post(new FunTask() {
                    @Override
                    public void execute() {
                        VoicePlayer.this.stopListener.onFinish();
                    }
                });
            }
        }
        return success;
    }

    /**
     * 播放中
     */
    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * 是否暂停
     */
    public boolean isPaused() {
        return paused;
    }

    public interface OnFinishListener {
        void onFinish();
    }

}
