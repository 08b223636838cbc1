/*
 * Controls accompaniment playback and its scrolling lyrics in the creator's live room.
 * MessageCenter messages drive it once registerListeners is called: choosing a song checks the
 * accompaniment, loads its lyric if it has one, plays the audio through VideoManager, and parses
 * LRC or DRC lyrics into the KTVLyricView. Other messages stop the music when it completes, pass
 * the headset state to VideoManager, reset the voice effects when a live starts, and reload the EQ
 * settings when music starts. setVideoManager must be called before any message arrives, because
 * the handlers use videoManager and accompanyController. Changes to view visibility go through a
 * handler on the main looper.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.accodownload.AccoDownloadUtil;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DensityUtil;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.lyricloader.LyricLoadUtil;
import com.quavatro.ingkee.entity.acco.AccoModel;
import com.quavatro.ingkee.entity.room.DRCModel;
import com.quavatro.ingkee.entity.room.LRCModel;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.lyric.DRCParser;
import com.quavatro.ingkee.v1.core.lyric.LrcParser;
import com.quavatro.ingkee.v1.core.manager.EqManager;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.view.room.dialog.EqDialog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.meelivevideo.VideoManager;

import java.util.HashMap;
import java.util.Map;

public class CreatorRoomLyricView extends CustomBaseViewLinear implements View.OnClickListener {
    private Button musicEffectButton;
    private Button musicCloseButton;
    private KTVLyricView lyricView;
    private TextView musicInfoText;
    /**
     * Read from the Activity in initViews; lyricWidth is this width minus the left padding
     * dimension taken twice.
     */
    private int screenWidth;
    private int lyricWidth;
    /**
     * Bound to the main looper, so the Runnables posted here change views on the UI thread even
     * when the caller is on another thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoManager videoManager;
    /**
     * Built in setVideoManager around the same VideoManager; it loads the EQ configuration and is
     * handed to EqDialog.
     */
    private EqManager accompanyController;

    private MessageListener musicStartListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object dataObj) {
            InKeLog.logInfo("CreatorRoomLyricView", "musicPlayStartListener:handleMessage");
            // Reapplies the stored EQ configuration each time playback reports a start.
            accompanyController.loadConfig();
        }
    };

    private MessageListener liveStartListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object dataObj) {
            InKeLog.logInfo("CreatorRoomLyricView", "liveStartListener:handleMessage");
            resetVoiceEffect();
        }
    };

    private MessageListener headsetListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object dataObj) {
            InKeLog.logInfo("CreatorRoomLyricView", "headsetPlugListener::handleMessage:state:" + arg1);
            // arg1 carries the headset state; any state other than 0 or 1 is handled the same as
            // an unplugged headset.
            switch (arg1) {
                case 0:  //拔出耳机
                    try {
                        InKeLog.logInfo("CreatorRoomLyricView", "耳机拔出");
                        // Exceptions and AssertionErrors from the video manager are printed and
                        // swallowed, so a failing call leaves the state unchanged and does not
                        // break message delivery.
                        videoManager.setHeadphone(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (AssertionError e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:  //插入耳机
                    try {
                        videoManager.setHeadphone(true);
                        InKeLog.logInfo("CreatorRoomLyricView", "耳机插入");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (AssertionError e) {
                        e.printStackTrace();
                    }
                    break;
                default:  //状态未知
                    try {
                        videoManager.setHeadphone(false);
                        InKeLog.logInfo("CreatorRoomLyricView", "耳机状态未知");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (AssertionError e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    private MessageListener musicCompleteListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object dataObj) {
            InKeLog.logInfo("CreatorRoomLyricView", "musicPlayCompleteListener:handleMessage:dataobj:" + dataObj);
            stopMusic();
        }
    };

    private MessageListener accoChosenListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object dataObj) {
            InKeLog.logInfo("CreatorRoomLyricView", "accoChosendListener:handleMessage:dataobj:" + dataObj);
            Map<String, Comparable> params = new HashMap<String, Comparable>();

            params.put("conn", NetworkUtil.getConnectionType());

            // The message payload is expected to be an AccoModel; any other type would fail this
            // cast.
            final AccoModel model = (AccoModel) dataObj;
            if (AccoDownloadUtil.isModelValid(model)) {
                // The song id is added to the analytics event only when the model passes
                // validation, so an invalid pick is still logged, without a song id.
                params.put("song_id", "songid_" + model.track.id);
            }

            ServiceLogProxy.trackEventWithParams(getContext(), "live", "liveStartMusic", params);

            if (!AppUtils.isWiredHeadsetOn(getContext())) { //提示打开耳机
                // This is only a warning; playback goes on without a wired headset.
                ToastHelper.show(StringUtils.getString(R.string.acco_heaset_tip));
            }
            // The current music and lyrics are stopped before the new pick is checked, so an
            // invalid pick leaves nothing playing.
            stopMusic();
            final boolean isAccoHasLyric = AccoDownloadUtil.hasLyric(model);
            InKeLog.logInfo("CreatorRoomLyricView", "accoChosendListener:isAccoHasLyric:" + isAccoHasLyric);
            lyricView.setVisibility(isAccoHasLyric ? View.VISIBLE : View.GONE);
            handleAccompany(model);
        }
    };


    public CreatorRoomLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CreatorRoomLyricView(Context context) {
        super(context);
    }


    /**
     * Checks the chosen accompaniment in order: a valid model, then downloaded audio, then a
     * positive track id, then a track different from the one whose lyric is already loaded. It
     * then plays at once if the song has no lyric, or after the lyric has loaded if it has one.
     */
    private void handleAccompany(final AccoModel accoModel) {
        InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:accoModel:" + accoModel);

        final boolean isAccoAvailable = AccoDownloadUtil.isModelValid(accoModel);
        InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:isAccoAvailable:" + isAccoAvailable);
        if (!isAccoAvailable) {
            ToastHelper.show("伴奏信息不完整");
            return;
        }

        final boolean isAccoHasAudioData = AccoDownloadUtil.isAudioDownloaded(accoModel);
        InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:isAccoHasAudioData:" + isAccoHasAudioData);
        if (!isAccoHasAudioData) {
            ToastHelper.show("伴奏音乐文件不存在");
            return;
        }

        InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:accoModel.track.id:" + accoModel.track.id);

        // A track id of zero or less clears the lyric view; with a duration of 0, setLyricView
        // sets the lyric but does not start refreshing.
        if (accoModel.track.id <= 0) {

            setLyricView(null, 0);
            return;
        }

        // getLrcKey holds the trackId that playAccompany stored on the last parsed lyric, so
        // choosing the same track again neither re-parses nor restarts it.
        if (accoModel.track.id == lyricView.getLrcKey()) {
            InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:lyricView 防止多次解析刷新 id=" + accoModel.track.id);
            return;
        }

        final boolean isAccoHasLyric = AccoDownloadUtil.hasLyric(accoModel);
        InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:isAccoHasLyric:" + isAccoHasLyric);
        if (!isAccoHasLyric) {
            // No lyric data is passed; playAccompany then plays only the audio, and the song name
            // and singer are shown in its place.
            playAccompany(accoModel, null, accoModel.track.id, accoModel.track.lyric.type);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    musicInfoText.setVisibility(View.VISIBLE);
                    musicInfoText.setText(accoModel.track.name + "  " + accoModel.track.singer.name);
                }
            });
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                musicInfoText.setVisibility(View.GONE);
            }
        });
        InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:audio_length:" + accoModel.track.audio.length);
        // The lyric loads asynchronously, and the callback gets the track id of the load that
        // finished; playAccompany compares that id with the model to drop stale results.
        LyricLoadUtil.loadLyric(new LyricLoadUtil.LyricLoadListener() {
            @Override
            public void onLyricLoaded(byte[] data, String lyricType, final int loadTrackId) {
                InKeLog.logInfo("CreatorRoomLyricView", "handleAccompany:onLyricLoaded:data:" + data + "lyricType:" + lyricType + "loadTrackId:" + loadTrackId);
                playAccompany(accoModel, data, loadTrackId, lyricType);
            }
        }, accoModel);
    }


    /**
     * Plays the audio and, if the model has a lyric, parses it and starts the lyric view. It
     * returns early if the live has ended, if the model is invalid or belongs to another track, or
     * if the audio file is missing.
     */
    private void playAccompany(final AccoModel acco, byte[] data, int trackId, String lyricType) {
        InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:data:" + data + "trackId:" + trackId + "lyricType:" + lyricType);
        // A missing lyric is reported only with a toast; playback continues past this check.
        if ((data == null || data.length <= 0) && AccoDownloadUtil.hasLyric(acco)) {
            ToastHelper.show("歌词下载失败");
            InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:download lyric failed");
        }

        // A null liveModel means the creator has already left the live, so a lyric load that
        // finishes late does not start any music.
        if (RoomManager.getInstance().liveModel == null) {
            InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:已经退出直播");
            return;
        } else {
            // Drops a callback whose track id no longer matches this model, so only the load for
            // this pick can start playback.
            if (!AccoDownloadUtil.isModelValid(acco) || acco.track.id != trackId) {
                InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:当前伴奏对象不可用" + trackId + " acco:" + acco);
                return;
            }

            int duration = acco.track.audio.length;
            if (duration <= 0) {
                // A missing or zero audio length falls back to 999 seconds, so the lyric refresh
                // still starts.
                duration = 999;
            }

            boolean isAccoHasAudio = AccoDownloadUtil.isAudioDownloaded(acco);
            if (!isAccoHasAudio) {
                ToastHelper.show("伴奏音乐文件不存在");
                return;
            }

            final String audioPath = AccoDownloadUtil.getAudioDownloadPath(acco);
            InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:audioPath:" + audioPath);

            if (!TextUtils.isEmpty(audioPath)) {
                try {
                    videoManager.playMusic(audioPath);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (AssertionError e) {
                    e.printStackTrace();
                }
                // Reapplies the EQ settings after the new track starts.
                accompanyController.loadConfig();
                InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:duration:(秒):" + acco.track.audio.length);

                final boolean isAccoHasLyric = AccoDownloadUtil.hasLyric(acco);
                InKeLog.logInfo("CreatorRoomLyricView", "playAccompany:isAccoHasLyric:" + isAccoHasLyric);
                showLyric(isAccoHasLyric);
                if (isAccoHasLyric) {
                    InKeLog.logInfo("CreatorRoomLyricView", "lyricWidth:" + lyricWidth);
                    // The lyric text is wrapped to 60% of the usable width; for example, a usable
                    // width of 1000 px gives 600 px per line.
                    float lrcWidth = lyricWidth * 0.6f;//解析歌词
                    // Any type other than "lrc" is parsed as DRC; only the DRC result is checked
                    // for null before it is used.
                    if (lyricType.equals("lrc")) {
                        LRCModel lrc = LrcParser.parse(data, "", lyricView.getTextSize(), lrcWidth);
                        // The key lets handleAccompany recognise this track the next time it is
                        // chosen.
                        lrc.key = trackId;
                        setLyricView(lrc, duration);
                    } else {
                        DRCModel drcModel = DRCParser.parseBytes(data, "", lyricView.getTextSize(), lrcWidth);
                        if (drcModel != null) {
                            drcModel.key = trackId;
                            setLyricView(drcModel, duration);
                        }
                    }
                }
            }
        }
    }


    private void setLyricView(LRCModel lrc, long duration) {
        InKeLog.logInfo("CreatorRoomLyricView", "setLyricView:lrc=" + lrc + "duration:" + duration);
        lyricView.setKTVMode(true);
        // The duration is in seconds and the lyric view gets milliseconds, so 240 becomes 240000.
        lyricView.setLrc(lrc, duration * 1000);
        // Refreshing starts only for a positive duration; the clearing call passes 0 and leaves
        // the view still.
        if (duration > 0) {
            lyricView.startRefresh(true);
        }
    }


    private void showLyric(final boolean isAccoHasLyric) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The whole panel is shown whenever a track plays; only the lyric child depends on
                // whether a lyric exists.
                setVisibility(View.VISIBLE);
                lyricView.setVisibility(isAccoHasLyric ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * Stops the lyric refresh first, then the audio, then resets the voice effects, and finally
     * hides the panel.
     */
    private void stopMusic() {
        InKeLog.logInfo("CreatorRoomLyricView", "stopMusic");
        stopLyric();
        videoManager.stopMusic();
        resetVoiceEffect();
        hideLyric();
    }


    private void resetVoiceEffect() {
        try {
            videoManager.setVoiceGain(50);
            videoManager.setVoiceEnvironment(0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (AssertionError e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initViews() {
        musicEffectButton = (Button) findViewById(R.id.btn_music_effect);
        musicEffectButton.setOnClickListener(this);
        musicCloseButton = (Button) findViewById(R.id.btn_music_close);
        musicCloseButton.setOnClickListener(this);
        lyricView = (KTVLyricView) findViewById(R.id.music_lyric);
        musicInfoText = (TextView) findViewById(R.id.txt_music_info);
        // The info text is sized to match the lyric; getTextSize returns pixels while setTextSize
        // expects sp, hence the conversion.
        musicInfoText.setTextSize(DensityUtil.pxToSp(context, lyricView.getTextSize()));
        // The cast needs the view to be created with an Activity context.
        screenWidth = AppUtils.getScreenWidth((Activity) context);
        lyricWidth = screenWidth - 2 * context.getResources().getDimensionPixelSize(R.dimen.room_lyric_padding_left);
    }


    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
        // A new EqManager is built for each VideoManager, so the EQ dialog and the music-start
        // handler always drive the current one.
        this.accompanyController = new EqManager(this.videoManager);
        resetVoiceEffect();
        // The lyric view is given the same VideoManager as the music playback.
        lyricView.setVideoManager(videoManager);
    }


    /**
     * Each listener must later be removed with the same code in unregisterListeners; otherwise
     * MessageCenter keeps calling this view after it is gone.
     */
    public void registerListeners() {
        MessageCenter.getInstance().register(3009, accoChosenListener);
        MessageCenter.getInstance().register(3010, musicCompleteListener);
        MessageCenter.getInstance().register(3011, headsetListener);
        MessageCenter.getInstance().register(3013, liveStartListener);
        MessageCenter.getInstance().register(3056, musicStartListener);
    }


    public void unregisterListeners() {
        MessageCenter.getInstance().unregister(3009, accoChosenListener);
        MessageCenter.getInstance().unregister(3010, musicCompleteListener);
        MessageCenter.getInstance().unregister(3011, headsetListener);
        MessageCenter.getInstance().unregister(3013, liveStartListener);
        MessageCenter.getInstance().unregister(3056, musicStartListener);
    }


    public void stopLyric() {
        lyricView.stopRefresh();
    }


    public void hideLyric() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.creator_room_lyric;
    }


    public int getLyricHeight() {
        // This is the height declared in the layout params, not a measured size.
        return lyricView.getLayoutParams().height;
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_music_effect:
                // The dialog edits the same VideoManager and EqManager that playback uses.
                new EqDialog(context, videoManager, accompanyController).show();
                break;
            case R.id.btn_music_close:
                Map<String, Comparable> params = new HashMap<String, Comparable>();

                params.put("conn", NetworkUtil.getConnectionType());
                // The music time is read before stopMusic, so the event records how long the track
                // played.
                params.put("duration", videoManager.getMusicTime());

                ServiceLogProxy.trackEventWithParams(getContext(), "live", "liveEndMusic", params);
                stopMusic();
                break;
        }
    }
}
