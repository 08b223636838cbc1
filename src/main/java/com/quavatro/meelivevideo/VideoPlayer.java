/*
 * Plays a live stream through one IjkMediaPlayer and reports playback quality to the native
 * QualityAssurance layer. setStreamUrl records the URL, starts a fast-server lookup and resets
 * quality data. start then uses a detected server address if one is cached, opens the stream and
 * prepares it asynchronously, and playback begins by itself once prepared. Native player messages
 * become QualityAssurance calls and listener events, and any player error stops and resets the
 * player, then retries start one second later. mTargetState is shared by these paths, moves
 * between IDLE, PLAYING and STOPED, and gates start, stop, release and the retry.
 */
package com.quavatro.meelivevideo;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.quavatro.meelivevideo.quality.QualityAssurance;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {
    private String TAG = VideoPlayer.class.getSimpleName();
    private String mStreamUrl = "";
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_STOPED = 4;
    /**
     * Only IDLE, PLAYING and STOPED are ever assigned; IDLE means no start has succeeded yet or
     * the player was released, and stop, release and the error retry all test for it.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * When false, start plays mStreamUrl as given and never consults the native fast-server cache.
     */
    private boolean mDetectFastServerFlag = false;

    SurfaceHolder mSurfaceHolder = null;
    VideoEvent.EventListener mEventListener = null;

    public boolean isPlaying() {
        return ijkMediaPlayer.isPlaying();
    }

    public void release() {
        // A second release, or a release before any successful start, does nothing.
        if (mTargetState == STATE_IDLE) {
            return;
        }
        // Stopping first also records the finish time and submits the normal quality report.
        if (isPlaying()) {
            stop();
        }
        ijkMediaPlayer.release();
        mTargetState = STATE_IDLE;
    }

    public void setDisplay(SurfaceHolder mSurfaceHolder) {
        ijkMediaPlayer.setDisplay(mSurfaceHolder);
        this.mSurfaceHolder = mSurfaceHolder;
    }

    public void setEventListener(VideoEvent.EventListener listener) {
        mEventListener = listener;
    }

    public void setStreamUrl(String streamUrl, boolean detectFastServerFlag) {
        // start to detect fast server
        FastServerSelector.findServer(streamUrl, true);

        // The lookup above runs with ping enabled, so a server already in the cache is pinged as
        // well; lastStreamURL lets FastServerSelector.networkChanged repeat the lookup later
        // without ping.
        FastServerSelector.lastStreamURL = streamUrl;
        mStreamUrl = streamUrl;
        mDetectFastServerFlag = detectFastServerFlag;

        // Quality data is reset and the start time is marked for every new URL, before start opens
        // the connection.
        QualityAssurance.resetData();
        QualityAssurance.setStartTimeNode();
    }

    public void start() {
        // A player that is already preparing or playing is left as it is; after stop the state is
        // STOPED and isPlaying is false, so start runs again.
        if (isPlaying() || (mTargetState == STATE_PLAYING)) {
            return;
        }
        try {
            String url = mStreamUrl;
            String host = SDKToolkit.getUrlHost(mStreamUrl);
            boolean isFast = false;
            if (mDetectFastServerFlag)
            {
                // Empty when the native cache has nothing for this URL, in which case the raw URL
                // and its host are kept.
                String urls = SDKToolkit.getFastServerInfo(mStreamUrl);
                if (!urls.isEmpty()) {
                    // format: "<fast flag>|<real url>|<server host>"
                    String[] vals = urls.split("\\|");
                    // All three fields must be present and non-empty: "1|u|h" gives isFast true,
                    // url u and host h, while "1||h" has an empty middle field and "1|u|" splits
                    // into only two parts, so both keep the defaults.
                    if (vals != null && vals.length == 3 && vals[0] != null && !vals[0].isEmpty() && vals[1] != null && !vals[1].isEmpty() && vals[2] != null && !vals[2].isEmpty()) {
                        isFast = (vals[0].charAt(0) == '1');
                        url = vals[1];
                        host = vals[2];
                    }
                }
            }
            QualityAssurance.setStreamURL(false, mStreamUrl, url, host, isFast);
            ijkMediaPlayer.setDataSource(url);
            QualityAssurance.setConnectionStart();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (mEventListener != null) {
            // Event 5 is sent before preparation starts; the message listener sends it again when
            // buffering begins.
            mEventListener.onVideoEvent(5);
        }
        // There is no explicit player start call, because the start-on-prepared option set in the
        // constructor begins playback when preparation completes.
        ijkMediaPlayer.prepareAsync();
        // Set right after prepareAsync, so a second start while the player is still preparing
        // returns early even though isPlaying is still false.
        mTargetState = STATE_PLAYING;

        // The stored holder is applied again on every start, including retries after the error
        // path has reset the player.
        ijkMediaPlayer.setDisplay(mSurfaceHolder);
    }

    public void stop() {
        // Each stop from PLAYING or STOPED submits a quality report, so a repeated stop reports
        // again.
        if (mTargetState == STATE_IDLE) {
            return;
        }
        ijkMediaPlayer.stop();
        mTargetState = STATE_STOPED;
        QualityAssurance.setFinishTimeNode();
        QualityAssurance.submitNormalInfo();
    }

    public VideoPlayer() {
        // Field initializers run before this body, so ijkMediaPlayer already exists when the
        // options below are set.
        IjkMediaPlayer.native_setLogLevel(6);

        // Options must be set before any data source; these turn off MediaCodec hardware decoding
        // and OpenSL ES audio output for this player.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

        // SDL_FCC_RV32
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                842225234L);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "inke_live_stream", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        // mMediaPlayer is the same object seen through IMediaPlayer, and it is used here to
        // register the two listeners.
        mMediaPlayer = ijkMediaPlayer;


        mMediaPlayer.setOnInkeMessageListener(mInkeMessageListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
    }

    private IMediaPlayer mMediaPlayer = null;
    public IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();

    private IMediaPlayer.OnInkeMessageListener mInkeMessageListener = new IMediaPlayer.OnInkeMessageListener() {
        @Override
        public void onMessage(Message msg, Object extra) {
            // With no listener set, the whole message is dropped, including the QualityAssurance
            // updates.
            if (mEventListener == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    QualityAssurance.setConnectionFinish();
                    break;
                }
                case 5: {
                    QualityAssurance.setVideoSize(msg.arg1, msg.arg2);
                    break;
                }
                case 100: {
                    QualityAssurance.submitExceptionInfo();
                    break;
                }
                case 200: {
                    switch (msg.arg1) {
                        case 3:
                            // arg1 3 maps to event 6, the same event that is sent when buffering
                            // ends.
                            mEventListener.onVideoEvent(6);
                            break;
                        // buffering start
                        case 701:
                            QualityAssurance.setInteruption();
                            // Buffering start sends event 5 and then event 110, in that order.
                            mEventListener.onVideoEvent(5);
                            mEventListener.onVideoEvent(110);
                            break;
                        // buffering end
                        case 702:
                            QualityAssurance.setContinue();
                            mEventListener.onVideoEvent(6);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 6000: {
                    switch (msg.arg1) {
                        case 91000:
                            // The single arg2 value is recorded as the stream, network and video
                            // bitrate alike.
                            QualityAssurance.setStreamBitrate(msg.arg2);
                            QualityAssurance.setNetworkBitrate(msg.arg2);
                            QualityAssurance.setVideoBitrate(msg.arg2);
                            break;
                        case 91060:
                            QualityAssurance.setPowerInfoDiffTime(msg.arg2);
                            break;
                        case 91070:
                            QualityAssurance.setPowerInfoBuffTime(msg.arg2);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e(TAG, "Error: " + what + "," + extra);
            // Event 3 is sent only for what -10000, but every error, whatever its code, still
            // leads to stop, reset and the retry.
            if (what == -10000 && mEventListener != null) {
                mEventListener.onVideoEvent(3);
            }
            stop();
            // Reset returns the player to idle so that setDataSource can be called again in the
            // retried start.
            ijkMediaPlayer.reset();    //特别重要!
            // retry after a second unless the player was released
            new Handler().postDelayed(new Runnable() {
                // new Handler() binds to the Looper of the thread that delivers this error, so the
                // retry runs on that thread.
                @Override
                public void run() {
                    // release sets IDLE, so a released player is not restarted; the stop above
                    // leaves STOPED, which does not block the retry.
                    if (mTargetState == STATE_IDLE) {
                        return;
                    }
                    start();
                }
            }, 1000);

            // Returning true tells the player that the error has been handled.
            return true;
        }
    };

    public enum ServiceProviderType {
        SPStandardHTTP_RTMP,
        SPChinaNetCenter,
        SPPowerinfo
    }

    ServiceProviderType mStreamType = ServiceProviderType.SPStandardHTTP_RTMP;
}
