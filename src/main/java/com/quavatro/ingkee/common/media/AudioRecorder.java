/*
 * Records microphone audio into an AMR narrowband file whose path is fixed at construction. start
 * sets up and launches a MediaRecorder, and stop ends and releases it, doing nothing when no
 * recorder is held.
 */
package com.quavatro.ingkee.common.media;

import android.media.MediaRecorder;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private final String path;

    private MediaRecorder recorder = null;
    private RecordListener listener;

    public AudioRecorder(String name) {
        path = buildPath(name);
    }

    /**
     * For name "clip" the result is the configured audio directory, the platform separator and
     * clip.amr.
     */
    private String buildPath(String name) {
        return new StringBuilder().append(AppConfig3.AUDIO_DIR).append(File.separator).append(name).append(".")
                .append("amr").toString();
    }

    public String getPath() {
        return path;
    }


    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void stop() {
        InKeLog.logInfo("AudioRecorder", "stop:mRecorder:" + recorder);
        if (recorder == null) return;
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 开始录音
     */
    public void start() {
        File file = new File(path).getParentFile();
        // A failed directory creation only shows a toast; recording setup still continues.
        if (!file.exists()) if (!file.mkdirs())
            ToastHelper.show(StringUtils.getString(R.string.global_audio_record_fail));
        InKeLog.logInfo("AudioRecorder", "startRecord:VoiceRecorder>>asyncStart>>path:" + path);
        recorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the format before the
        // output file and encoder, so this order must be kept.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setOutputFile(path);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            InKeLog.logInfo("AudioRecorder", "startRecord:prepare() failed");
            // On a failed prepare the recorder is released and cleared, so a later stop does
            // nothing.
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
    }

    public interface RecordListener {
        void onAutoFinish();
    }
}
