/*
 * Measures how long a check request to a fixed endpoint takes while the app is in the foreground,
 * and reports the result as an account log. start() schedules a timer task that fires at once and
 * then every 60 seconds. Each tick on the timer thread hands off to MonitorHandler, which runs
 * checkNetwork on the handler's thread. The shared response handler times each request from
 * onStart to its result and passes the status code and elapsed milliseconds to LogReporter.
 */
package com.quavatro.ingkee.model.log;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Message;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.v1.chat.model.chat.ProcessHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkLogMonitor {
    private static final String TAG = NetworkLogMonitor.class.getSimpleName();
    /**
     * Handler() binds to the Looper of the thread that constructs this monitor, so the monitor
     * must be created on a thread that has one.
     */
    private MonitorHandler handler = new MonitorHandler(this);
    private Timer timer = new Timer();
    private MonitorTask monitorTask;

    public NetworkLogMonitor() {
    }

    private void checkNetwork() {
        RequestParams requestParams = new RequestParams(ConfigUrl.LOG_NETWORK_CHECK.getUrl());
        HttpGetter.get(requestParams, responseHandler);
    }

    /**
     * One instance serves every check, so requestStartTime always holds the start of the most
     * recent request.
     */
    HttpResponseHandlerImpl responseHandler = new HttpResponseHandlerImpl() {
        long requestStartTime;

        @Override
        public void onResult(SuccessResp successResp) {
            long requestResponseTime = System.currentTimeMillis() - requestStartTime;
            // Times below zero or above one minute (60000 ms) are logged and dropped rather than
            // reported. For example, a start at 1000 and a result at 1350 reports 350.
            if (requestResponseTime < 0 || requestResponseTime > 1000 * 60) {
                InKeLog.logError(TAG, "requestStartTime =" + requestStartTime);
                return;
            }

            InKeLog.logError(TAG, "successResp =" + successResp + " requestResponseTime=" + requestResponseTime);
            // Success is reported with code "0"; onError passes the HTTP code instead.
            LogReporter.getInstance().sendAccountLog("" + 0, "" + requestResponseTime);
            if (successResp != null) {
                InKeLog.logError(TAG, "successResp =" + successResp.toString());
            }
        }

        @Override
        public void onError(ErrorResp errResp) {
            long requestResponseTime = System.currentTimeMillis() - requestStartTime;
            if (requestResponseTime < 0 || requestResponseTime > 1000 * 60) {
                InKeLog.logError(TAG, "requestStartTime =" + requestStartTime);
                return;
            }

            InKeLog.logError(TAG, "errResp =" + errResp + " requestResponseTime=" + requestResponseTime);
            LogReporter.getInstance().sendAccountLog("" + errResp.getHttpCode(), "" + requestResponseTime);
            if (errResp != null) {
                InKeLog.logError(TAG, "errResp =" + errResp.toString());
            }
        }

        @Override
        public void onStart() {
            requestStartTime = System.currentTimeMillis();
            InKeLog.logError(TAG, "requestStartTime =" + requestStartTime);
        }
    };

    class MonitorTask extends TimerTask {

        @Override
        public void run() {

            // Ticks while the app process is not in the foreground send nothing.
            if (isTopActivity(InKeApplication.getInstance().getPackageName())) {
                if (handler != null) {
                    // Removing any queued check first keeps at most one pending check, so ticks
                    // don't pile up if the handler thread falls behind.
                    handler.removeMessages(MonitorHandler.WHAT_TAG_NET_WORK);
                    handler.sendEmptyMessage(MonitorHandler.WHAT_TAG_NET_WORK);
                }
            }
        }
    }

    public void start() {
        try {
            monitorTask = new MonitorTask();
            timer.schedule(monitorTask, 0, 60000);
        } catch (Exception e) {
            e.printStackTrace();
            InKeLog.logDebug(TAG, "e =" + e.toString());
        }
    }

    public boolean isTopActivity(String myPackageName) {
        boolean ret = false;
        try {
            // Any exception leaves the result false, so that tick's check is skipped.
            ret = ProcessHelper.getProcessImportance(myPackageName)
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    static class MonitorHandler extends Handler {
        public static final int WHAT_TAG_NET_WORK = 1;
        /**
         * Held weakly so queued messages don't keep the monitor reachable; once it is collected,
         * messages are ignored.
         */
        private WeakReference<NetworkLogMonitor> monitor;

        public MonitorHandler(NetworkLogMonitor monitor) {
            this.monitor = new WeakReference<NetworkLogMonitor>(monitor);
        }

        @Override
        public void handleMessage(Message msg) {
            if (monitor != null && monitor.get() != null) {
                NetworkLogMonitor currentMonitor = monitor.get();
                switch (msg.what) {
                    case WHAT_TAG_NET_WORK:
                        currentMonitor.checkNetwork();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
