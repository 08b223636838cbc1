package com.quavatro.ingkee.v1.core.manager;

import android.os.Message;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.media.AudioRecorder;
import com.quavatro.ingkee.common.media.VoicePlayer;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.chat.model.chat.body.VoiceModel;
import com.quavatro.ingkee.v1.core.b.handler.RecordHandler;
import com.quavatro.ingkee.v1.core.b.task.VolumeProgressTask;

import java.io.File;

/**
 * Controls the recording of one voice clip at a time. tryStartRecording debounces taps, then
 * starts an AudioRecorder, a timer handler and a thread running VolumeProgressTask, whose progress
 * value is used as the clip length. finishRecordAndPost stops recording, drops empty or too-short
 * files and hands a VoiceModel to the result listener, while abandonRecord stops and deletes the
 * file. The state field moves from recording to stopped and guards against finishing twice.
 * stateListener is called without a null check on start, stop and auto-finish.
 */
public class VoiceRecordManager implements AudioRecorder.RecordListener {

    private static VoiceRecordManager instance = null;
    /**
     * The three state values are stored in the public state field.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_STOPPED = 2;
    public static int MAX_RECORD_SECONDS = 60;
    public static int MIN_RECORD_SECONDS = 1;
    private final String logTag = "chat.record";
    private RecordResultListener resultListener;
    private RecordStateListener stateListener;
    /**
     * Updated on every tap, including ignored ones, so a steady stream of taps less than 500 ms
     * apart keeps blocking a start. For example, taps at 0, 400 and 800 ms: the 400 and 800 ms
     * taps are both within 500 ms of the tap before them.
     */
    private long lastClickTime = 0;

    /**
     * Replaced on each start; its path names the file that is validated, posted or deleted.
     */
    private AudioRecorder voiceRecorder = null;
    public int state = STATE_IDLE;
    private Thread recordThread;
    /**
     * Runs on its own thread, and its progress field doubles as the recorded length in seconds
     * that finishRecordAndPost checks.
     */
    private VolumeProgressTask volumeProgress = new VolumeProgressTask();
    private VoiceModel voiceModel;
    private RecordHandler timerHandler;

    private VoiceRecordManager() {
    }

    public static VoiceRecordManager getInstance() {
        if (instance == null) {
            instance = new VoiceRecordManager();
        }
        return instance;
    }

    /**
     * Timer messages are removed before the listeners are told, and the recorder is stopped last.
     * onRecordCancel fires on every stop, including the normal finish path before onVoiceReady.
     */
    private void stopRecording() {
        removeTimerMessages();
        if (resultListener != null) {
            resultListener.onRecordCancel();
        }
        InKeLog.logInfo(logTag, "enter finishRecord");

        stateListener.onRecordStateChanged(false);
        removeTimerMessages();
        // Setting STOPPED here is what makes a second finishRecordAndPost return early.
        state = STATE_STOPPED;

        stateListener.onRecordStop();

        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
    }

    /**
     * Returns false only when the file exists and is empty, deleting it in that case; a missing
     * file or a null recorder counts as valid.
     */
    private boolean isFileValid() {
        if (voiceRecorder != null) {
            File recordFile = new File(voiceRecorder.getPath());
            if (recordFile != null && recordFile.exists()) {
                if (recordFile.length() <= 0) {
                    recordFile.delete();
                    return false;
                }
            }
        }
        return true;
    }

    private void deleteRecordFile() {
        if (voiceRecorder != null) {
            File file = new File(voiceRecorder.getPath());
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    private void postVoiceModel() {
        InKeLog.logInfo(logTag, "postComment:mVoiceRecorder:" + voiceRecorder);
        if (voiceRecorder != null) {
            InKeLog.logInfo(logTag, voiceRecorder.getPath());

            voiceModel = new VoiceModel();
            // progress is cast to int for the duration; the format is fixed to amr.
            voiceModel.duration = (int) volumeProgress.progress;
            voiceModel.localPath = voiceRecorder.getPath();
            voiceModel.format = "amr";
            File f = new File(voiceModel.localPath);
            // The model is only delivered when the file is still on disk and a result listener is
            // set.
            if (f.exists() && resultListener != null) {
                resultListener.onVoiceReady(voiceModel);
            }
        }
    }

    private void startRecording() {
        // Looping is set when the player is neither paused nor playing; otherwise playback is
        // stopped before recording.
        if (!VoicePlayer.getInstance().isPaused() && !VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().setLooping(true);
        } else {
            VoicePlayer.getInstance().stop();
        }
        // Any earlier recorder is stopped before a new one replaces it.
        if (voiceRecorder != null) {
            voiceRecorder.stop();
        }
        // 录音文件以当前秒数命名
        voiceRecorder = new AudioRecorder(String.valueOf(System.currentTimeMillis() / 1000));
        // The file name comes from whole seconds, so for example 12345678 ms gives "12345". The
        // recorder reports auto-finish back to onAutoFinish.
        voiceRecorder.setListener(this);
        state = STATE_RECORDING;
        stateListener.onRecordStart();
        timerHandler = new RecordHandler();
        // A what=0 message is scheduled 450 ms after the start; removeTimerMessages cancels it on
        // stop.
        timerHandler.sendEmptyMessageDelayed(0, 450);
        startRecordThread();
    }

    private void startRecordThread() {
        recordThread = new Thread(volumeProgress);
        recordThread.start();
    }

    public void handleTimerMessage(Message msg) {
        if (msg.obj == null) {
            return;
        }
        // The cast requires obj to be a Boolean. A true value leaves recording running, while
        // false resets progress and finishes.
        boolean restart = (Boolean) msg.obj;
        try {
            if (voiceRecorder != null && !restart) {
                volumeProgress.progress = 0;
                finishRecordAndPost();
            }
        } catch (Exception e) {
            // If finishing throws, the recorder is stopped as a fallback, and any error from that
            // stop is only printed.
            if (voiceRecorder != null) {
                try {
                    voiceRecorder.stop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    public void tryStartRecording() {
        long current = System.currentTimeMillis();
        // A tap counts only when it comes more than 500 ms after the previous tap and no recording
        // is in progress.
        if (current - lastClickTime > 500) {
            if (state != STATE_RECORDING) {
                startRecording();
                if (resultListener != null) {
                    resultListener.onRecordPrepare();
                }
            }
        }
        // Set even when the tap was ignored.
        lastClickTime = current;
    }

    public void finishRecordAndPost() {
        synchronized (this) {
            InKeLog.logInfo(logTag, "enter finishRecordAndPost");
            // Already stopped, for example after onAutoFinish or an earlier finish, means nothing
            // is posted again.
            if (state == STATE_STOPPED) {
                return;
            }
            stopRecording();
            // An empty file has already been deleted by isFileValid, and nothing is posted.
            if (isFileValid()) {
                // Clips shorter than MIN_RECORD_SECONDS are deleted instead of posted.
                if (volumeProgress.progress < MIN_RECORD_SECONDS) {
                    InKeLog.logInfo(logTag, "你的录音太短了");
                    deleteRecordFile();
                } else {
                    // With a zero progress value, the length is read from the file through
                    // VoicePlayer instead.
                    if (volumeProgress.progress == 0) {
                        InKeLog.logInfo(logTag, "mRecodeTime is zero");
                        if (voiceRecorder != null) {
                            volumeProgress.progress = VoicePlayer.getInstance().prepareAndGetDuration(voiceRecorder.getPath());
                        }
                    }
                    // A length of 0 or less means nothing is posted; an error string is logged
                    // instead.
                    if (volumeProgress.progress > 0) {
                        postVoiceModel();
                    } else {
                        InKeLog.logInfo(logTag, StringUtils.getString(R.string.comment_publisher_record_error, new Object[0]));
                    }
                }
            }
        }
    }

    public void abandonRecord() {
        InKeLog.logInfo(logTag, "enter abandonRecord");
        // There is no state check here, so the stop callbacks run again even when recording had
        // already stopped.
        stopRecording();
        deleteRecordFile();
    }

    public void removeTimerMessages() {
        if (timerHandler == null) {
            return;
        }
        // Removes every timer message type this manager uses (0, 1 and 2), not only the start
        // timer.
        timerHandler.removeMessages(0);
        timerHandler.removeMessages(1);
        timerHandler.removeMessages(2);
    }

    public void pauseRecording() {
        try {
            if (voiceRecorder != null) {
                // This calls start on the current recorder; on failure the recorder is stopped and
                // the error printed.
                voiceRecorder.start();
            }
        } catch (Exception e) {
            if (voiceRecorder != null) {
                try {
                    voiceRecorder.stop();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a recorder; otherwise it resets progress to 0 before finishing.
     */
    public void forceFinishRecord() {

        if (voiceRecorder != null) {
            volumeProgress.progress = 0;
            finishRecordAndPost();
        }
    }

    @Override
    public void onAutoFinish() {
        InKeLog.logInfo(logTag, "onRecAutoFinish");
        // Acts only while recording. It stops without posting or deleting the file, and because
        // the state becomes STOPPED, a later finishRecordAndPost returns at once.
        if (state == STATE_RECORDING) {
            state = STATE_STOPPED;
            stateListener.onRecordStop();

            voiceRecorder.stop();
        }

    }

    public boolean isRecording() {
        if (state == STATE_RECORDING) {
            return true;
        }
        return false;
    }


    /**
     * onRecordCancel is called on every stop, and onVoiceReady only after a successful finish.
     */
    public interface RecordResultListener {
        public void onVoiceReady(VoiceModel body);

        public void onRecordCancel();

        public void onRecordPrepare();
    }

    /**
     * onRecordStateChanged is called with false on every stop, before onRecordStop.
     */
    public interface RecordStateListener {
        public void onRecordStart();

        public void onRecordStop();

        public void onRecordStateChanged(boolean clear);
    }

}
