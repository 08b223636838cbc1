// Stand-in for the ijkplayer player interface (not served): the listeners the app sets.
package tv.danmaku.ijk.media.player;

import android.os.Message;

public interface IMediaPlayer {
    interface OnInkeMessageListener {
        void onMessage(Message msg, Object extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void setOnInkeMessageListener(OnInkeMessageListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
