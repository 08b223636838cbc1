/*
 * Downloads an update APK described by the UpdateModel passed in the start intent and shows
 * progress in notification ID 0. onStartCommand builds the paths and the notification, then starts
 * a DownloadTask thread. That thread streams the file through download and sends messageHandler
 * one message: what 0 for success, 1 for failure. The handler compares the file's MD5 with the
 * server value and switches the notification to install or failure text before stopping the
 * service. Fields set in onStartCommand are read from both the download thread and the handler.
 */
package com.quavatro.ingkee.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.main.UpdateModel;
import com.quavatro.ingkee.v1.ui.activity.IngkeeLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    public static String TAG = UpdateService.class.getSimpleName();

    private UpdateModel updateModel;
    private String appName;
    private File downloadDir = null;//下载包的存放目录
    private File apkFile = null;//下载的APK文件
    private NotificationManager notificationManager = null;//通知管理器
    private Notification notification = null;//下载通知
    private Intent launchIntent = null;//启动应用的Intent
    private PendingIntent pendingIntent = null;//点击通知时的意图
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * is the main thread, so handleMessage runs there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    InKeLog.logInfo(TAG, "服务器返回的Md5=" + updateModel.upgrade.md5 + "，本地文件的Md5="
                            + FileUtil2.getFileMd5(apkFile));
                    // An empty local MD5 counts as a mismatch, so a missing or unreadable file
                    // takes the failure branch.
                    if (!TextUtils.isEmpty(FileUtil2.getFileMd5(apkFile))
                            && updateModel.upgrade.md5.equals(FileUtil2.getFileMd5(apkFile))) {

                        // In mode 2 a per-version counter, keyed by version plus
                        // UpdateModel.downNum and starting from 0, is incremented only after a
                        // verified download.
                        if(updateModel.upgrade.mode == 2){
                            //记录该版本的下载次数
                            PrefsCache.getInstance().putInt(updateModel.upgrade.version + UpdateModel.downNum
                                    , PrefsCache.getInstance().getInt(updateModel.upgrade.version + UpdateModel.downNum, 0) + 1);
                            PrefsCache.getInstance().commitEdits();
                        }
                        //安装应用
                        Uri uri = Uri.fromFile(apkFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // Replaces the launch intent, so tapping the notification opens the
                        // package installer for the downloaded file.
                        pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);
                        notification.defaults = Notification.DEFAULT_SOUND;//铃声提醒
                        notification.setLatestEventInfo(UpdateService.this, getResources().getString(R.string.app_name), "下载完成,点击安装。", pendingIntent);
                        notificationManager.notify(0, notification);
                    } else {
                        //文件校验失败，提示前往应用商店更新
                        notification.setLatestEventInfo(UpdateService.this, getResources().getString(R.string.app_name), "文件损坏，请前往应用商店更新", pendingIntent);
                        notificationManager.notify(0, notification);
                    }
                    //关闭服务
                    stopSelf();
                    return;
                case 1:
                    notification.setLatestEventInfo(UpdateService.this, getResources().getString(R.string.app_name), "下载失败，请前往应用商店更新", pendingIntent);
                    notificationManager.notify(0, notification);
                    //关闭服务
                    stopSelf();
                    return;
                 default:
                    //关闭服务
                    stopSelf();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent causes the service to stop at once without downloading.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        //命名APK名称
        appName = super.getResources().getString(R.string.app_name);
        //接收传递过来的updateModel
        updateModel = (UpdateModel) intent.getSerializableExtra("UPDATE_INFO");

        //生成文件路径
        downloadDir = new File(AppConfig3.downloadPath);
        // The file name depends only on the app name, so each download overwrites the same path.
        apkFile = new File(downloadDir.getPath(), appName + ".apk");

        //实例化通知管理器和通知栏
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();

        //点击通知时启动应用
        launchIntent = new Intent(this, IngkeeLauncher.class);
        pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);

        //设置通知
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = "开始下载";
        notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), "0%", pendingIntent);
        notificationManager.notify(0, notification);

        //下载线程
        Thread downloadThread = new Thread(new DownloadTask());
        downloadThread.start();

        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载任务线程类
     */
    class DownloadTask implements Runnable {
        /**
         * Obtained once when the task is built; each path through run sends it exactly once.
         */
        Message message = messageHandler.obtainMessage();

        @Override
        public void run() {
            // Success is assumed until an empty download or an exception switches it to 1.
            message.what = 0;
            try {
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }

                //调用下载方法
                long downloadSize = download(updateModel.upgrade.url, apkFile);
                if (downloadSize <= 0) {
                    message.what = 1;
                }
                messageHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();

                message.what = 1;
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * 下载方法
     */
    public long download(String path, File file) throws Exception {
        long downloadSize = 0;
        int percent = 0;
        URL url = null;
        HttpURLConnection httpURLConnection = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            url = new URL(path);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            httpURLConnection.setConnectTimeout(10 * 1000);
            httpURLConnection.setReadTimeout(20 * 1000);

            // Returns -1 when the length is unknown, which turns off progress updates below.
            int updateTotalSize = httpURLConnection.getContentLength();

            // Only a 404 is rejected explicitly; the thrown exception reaches DownloadTask's catch
            // and becomes a failure message.
            if (httpURLConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }

            inputStream = httpURLConnection.getInputStream();
            // Opened without append, so any earlier content of the file is truncated.
            fileOutputStream = new FileOutputStream(file, false);

            byte buffer[] = new byte[4096];
            int readsize = 0;
            while ((readsize = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, readsize);
                downloadSize += readsize;
                // Throttles notifications. With 1000000 bytes total, the first 4096-byte chunk
                // posts "0%" because percent is 0, and percent becomes 1. The next post waits
                // until the computed value reaches 3, which is about 30000 bytes. After that,
                // percent advances by one per post and trails the computed value.
                if (updateTotalSize > 0 && (percent == 0 || (int) (downloadSize * 100 / updateTotalSize) - 1 > percent)) {
                    percent += 1;
                    notification.setLatestEventInfo(UpdateService.this, "正在下载", (int) (downloadSize * 100 / updateTotalSize) + "%", pendingIntent);
                    notificationManager.notify(0, notification);
                }
            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
        // Returns the number of bytes actually written; DownloadTask treats 0 or less as a
        // failure.
        return downloadSize;
    }
}
