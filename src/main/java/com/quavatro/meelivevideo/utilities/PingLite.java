/*
 * Pings an address on a background thread and, when the summary line can be parsed, reports the
 * whole-millisecond average round-trip time to native code through SDKToolkit.completePing.
 */
package com.quavatro.meelivevideo.utilities;

import com.quavatro.meelivevideo.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingLite {
    public static void ping(final String ip) {
        // Values starting with "-" are skipped, so they are never passed to ping as an option.
        if (ip == null || ip.isEmpty() || ip.startsWith("-")) {
            return;
        }
        // Each call starts a new thread, so the caller never waits for ping.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String line = "";
                BufferedReader reader = null;

                // Sends four echo requests with a TTL of 128.
                String[] PING_CMD = {"ping", "-c", "4", "-t", "128", ip};
                try {
                    Process process = Runtime.getRuntime().exec(PING_CMD);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder(line);
                    long startTime = System.currentTimeMillis();
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                        long stopTime = System.currentTimeMillis();
                        int timeout = 6000;
                        // Reading stops once more than 6000 ms have passed since reading began;
                        // the check runs each time a line arrives.
                        if ((stopTime - startTime) > timeout) {
                            break;
                        }
                    }
                    reader.close();
                    process.destroy();
                    // Lines are joined without separators, so the regex below works on one
                    // continuous string.
                    line = stringBuilder.toString();
                    Log.i("PingLite", line);
                    if (line.contains("min/avg/max")) {
                        // captures the integer part of the average round-trip time
                        String regex = "(?<=min/avg/max)(?:\\D+)(?:[\\d.]+)/([\\d]+)\\.(?:\\d*)/(?:[\\d.]+)/";
                        // For the summary "min/avg/max/mdev = 10.123/20.456/30.789/1.234 ms",
                        // group 1 is "20"; the average must contain a decimal point to match.
                        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(line);
                        if (matcher.find()) {
                            if (matcher.groupCount() == 1) {
                                SDKToolkit.completePing(ip, matcher.group(1));
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }
}
