/*
 * Finds a faster server for a stream URL and stores it in the native address cache reached through
 * SDKToolkit. findServer checks that cache first; on a miss it starts one asynchronous GetBestIps
 * lookup per scheme-and-host prefix, with requestQueue skipping prefixes already being looked up.
 * Each lookup gets its own FastServerSelector as callback. On success the first returned address
 * is written to the cache and pinged, and success or failure then frees the prefix in
 * requestQueue.
 */
package com.quavatro.meelivevideo.utilities;

import cnc.cad.cncvideoquality.DetectTaskListener;
import cnc.cad.cncvideoquality.VideoSdk;

import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FastServerSelector implements DetectTaskListener {
    private static final String TAG = "FastServerSelector";
    public static String lastStreamURL = "";
    public static Pattern addressPattern = Pattern.compile("^.*?://.*?(?=/)");
    public static Map<String, String> requestQueue = new HashMap();

    static   {
        VideoEngine.loadLibraries();
    }

    protected String mUrl;
    protected String mUrlKey;

    protected FastServerSelector(String url, String key) {
        mUrl = url;
        mUrlKey = key;
    }

    public static void networkChanged() {
        SDKToolkit.networkChanged();
        // After a network change, the last URL set by VideoPlayer.setStreamUrl is looked up again
        // without ping.
        FastServerSelector.preloadLiveStream(FastServerSelector.lastStreamURL);
    }

    public static void preloadLiveStream(String url) {
        FastServerSelector.findServer(url, false);
    }

    public static void findServer(String url, boolean ping) {
        // Class-level lock shared with both callbacks, so the check and put on requestQueue cannot
        // interleave with their removals.
        synchronized (FastServerSelector.class) {
            Matcher m = FastServerSelector.addressPattern.matcher(url);
            if (m.find()) {
                String originalHost = m.group(0);
                String checkResult = SDKToolkit.checkCacheURL(url, false);
                if ((checkResult == null) || checkResult.isEmpty()) {
                    if (!FastServerSelector.requestQueue.containsKey(originalHost)) {
                        FastServerSelector.requestQueue.put(originalHost, originalHost);
                        VideoSdk.GetBestIps(url, 1, new FastServerSelector(url, originalHost));
                    }
                } else if (ping) {
                    // Only on a cache hit with ping set: the cache is asked again with use_ping
                    // true, and a non-empty result is pinged.
                    checkResult = SDKToolkit.checkCacheURL(url, true);
                    if ((checkResult == null) || checkResult.isEmpty()) {
                    } else {
                        PingLite.ping(checkResult);
                    }
                }
            }
        }
    }

    @Override
    public void onStartTask() {
        Log.i(TAG, "begin parse url:" + mUrl);
    }

    @Override
    public void onSuccess(List ipList) {
        // 已经获得ip列表，可以直接使用ip地址进行其它操作
        if (!ipList.isEmpty()) {
            // Only the first address in the list is used.
            String fastServer = (String) ipList.get(0);
            SDKToolkit.updateAddress(mUrlKey, fastServer);
            PingLite.ping(fastServer);
            Log.i(TAG, "result:" + mUrl + " --> " + fastServer);
        }

        synchronized (FastServerSelector.class) {
            if (FastServerSelector.requestQueue.containsKey(mUrlKey)) {
                FastServerSelector.requestQueue.remove(mUrlKey);
            }
        }
    }

    @Override
    public void onFailed(int error, String reason) {
        synchronized (FastServerSelector.class) {
            if (FastServerSelector.requestQueue.containsKey(mUrlKey)) {
                FastServerSelector.requestQueue.remove(mUrlKey);
            }
        }
        Log.e(TAG,"error:" + String.valueOf(error) + " reason:" + reason);
    }
}
