// Stand-in for the cnc video-quality SDK listener (not served).
package cnc.cad.cncvideoquality;

import java.util.List;

public interface DetectTaskListener {
    void onStartTask();

    void onSuccess(List ipList);

    void onFailed(int error, String reason);
}
