// Stand-in for the netease diagnosis service (not served; obfuscated name kept). c(String[]) starts it
// on its own thread: it reports the app and network facts it was given, resolves the domain through
// the system resolver and times it, then hands the whole log to the listener. Listener calls come on
// the main thread; a(boolean) or g() stops it and no call follows. The native traceroute (c(boolean))
// and the logcat copy (b(boolean)) are settings only: there is no native code here.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.net.InetAddress;

public class b {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String[] facts;
    private final String domain;
    private final a listener;
    private final StringBuilder log = new StringBuilder();
    private volatile boolean stopped;
    private boolean useJniTrace;
    private boolean logcat;
    private Thread worker;

    public b(Context context, String appCode, String appName, String appVersion, String uid, String deviceId,
             String domain, String carrier, String iso, String mcc, String mnc, a listener) {
        this.domain = domain;
        this.listener = listener;
        this.facts = new String[]{"App: " + appName + " " + appVersion + " (" + appCode + ")", "User: " + uid,
                "Device: " + deviceId, "Carrier: " + carrier + " " + iso + " " + mcc + " " + mnc, "Domain: " + domain};
    }

    public void c(boolean useJniTrace) {
        this.useJniTrace = useJniTrace;
    }

    public void b(boolean logcat) {
        this.logcat = logcat;
    }

    public synchronized void c(String... params) {
        if (worker != null) {
            return;
        }
        worker = new Thread("LDNetDiagno") {
            @Override
            public void run() {
                for (String fact : facts) {
                    step(fact);
                }
                long start = SystemClock.elapsedRealtime();
                try {
                    StringBuilder ips = new StringBuilder();
                    for (InetAddress address : InetAddress.getAllByName(domain)) {
                        ips.append(ips.length() == 0 ? "" : ",").append(address.getHostAddress());
                    }
                    step("DNS: " + ips + " (" + (SystemClock.elapsedRealtime() - start) + "ms)");
                } catch (Exception e) {
                    step("DNS failed: " + e.getMessage() + " (" + (SystemClock.elapsedRealtime() - start) + "ms)");
                }
                final String all = log.toString();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            listener.a(all);
                        }
                    }
                });
            }
        };
        worker.start();
    }

    private void step(String text) {
        final String line = text + "\n";
        log.append(line);
        if (logcat) {
            Log.i("LDNetDiagno", text);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    listener.b(line);
                }
            }
        });
    }

    public synchronized boolean a(boolean mayInterrupt) {
        stopped = true;
        if (worker != null && mayInterrupt) {
            worker.interrupt();
        }
        return worker != null;
    }

    public void g() {
        stopped = true;
    }
}
