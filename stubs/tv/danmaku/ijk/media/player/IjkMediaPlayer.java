// Stand-in for ijkplayer (not served; its native decoder cannot load here): a player without a decoder.
// prepareAsync reports the stream as prepared (message 1) on the main thread and, with the
// "start-on-prepared" option, counts as playing; no frame is decoded, so no video size or first-frame
// message follows. stop, reset and release end playing and drop a pending prepared report.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    private static int logLevel;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Long> playerOptions = new HashMap<String, Long>();
    private OnInkeMessageListener messageListener;
    private OnErrorListener errorListener;
    private String dataSource;
    private SurfaceHolder display;
    private boolean playing;
    private int generation;

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    @Override
    public void setOnInkeMessageListener(OnInkeMessageListener listener) {
        messageListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("setDataSource was not called");
        }
        final int token = ++generation;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (token != generation) {
                    return;
                }
                Long startOnPrepared = playerOptions.get("start-on-prepared");
                playing = startOnPrepared != null && startOnPrepared != 0;
                if (messageListener != null) {
                    messageListener.onMessage(Message.obtain(null, 1), null);
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        generation++;
        playing = false;
    }

    public void reset() {
        stop();
        dataSource = null;
    }

    public void release() {
        reset();
        display = null;
        messageListener = null;
        errorListener = null;
    }
}
