// Stand-in for the cnc video-quality SDK (not served): the best addresses of a stream's host are the
// ones the system resolver gives, first ones first; the lookup runs on its own thread.
package cnc.cad.cncvideoquality;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class VideoSdk {
    public static void GetBestIps(final String url, final int count, final DetectTaskListener listener) {
        new Thread("VideoSdk") {
            @Override
            public void run() {
                listener.onStartTask();
                try {
                    String host = URI.create(url).getHost();
                    if (host == null) {
                        listener.onFailed(1, "no host in " + url);
                        return;
                    }
                    List<String> ips = new ArrayList<String>();
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        if (ips.size() < count) {
                            ips.add(address.getHostAddress());
                        }
                    }
                    listener.onSuccess(ips);
                } catch (Exception e) {
                    listener.onFailed(2, String.valueOf(e));
                }
            }
        }.start();
    }
}
