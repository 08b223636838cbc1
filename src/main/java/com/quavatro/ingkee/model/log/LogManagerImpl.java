package com.quavatro.ingkee.model.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.entity.log.LogTypeModel;
import com.quavatro.ingkee.v1.core.manager.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.entity.InputStreamEntity;

public class LogManagerImpl implements LogWriter {
    private static final String TAG = "IKLogManagerImpl";

    private static volatile LogManagerImpl instance;
    private static final Object instanceLock = new Object();
    private static final Object fileLock = new Object();
    private static Handler logHandler;
    private Timer timer = null;
    private static com.loopj.android.http.AsyncHttpClient asyncClient = new com.loopj.android.http.AsyncHttpClient();
    private ConcurrentHashMap<String, ArrayList<String>> pendingLogs;

    private LogManagerImpl() {
        pendingLogs = new ConcurrentHashMap<String, ArrayList<String>>();
        init();
    }

    public static LogManagerImpl getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    HandlerThread handlerThread = new HandlerThread("logThread");
                    handlerThread.start();
                    logHandler = new Handler(handlerThread.getLooper());
                    instance = new LogManagerImpl();
                }
            }
        }
        return instance;
    }

    class NrtLogUploadTask implements Runnable {
        final LogTypeModel model;
        final File postFile;
        final File logFile;

        byte[] content;

        NrtLogUploadTask(LogTypeModel model, File postFile, File logFile) {
            this.model = model;
            this.postFile = postFile;
            this.logFile = logFile;
        }

        @Override
        public void run() {
            String url = model.url;

            if (StringUtils.isEmpty(url)) {
                return;
            }

            if (null == postFile || !postFile.exists()) {
                InKeLog.logInfo(TAG, "NrtLogUpLoadTask logFile is null or not exists");
                return;
            }

            content = readFileBytes(postFile);

            if (content == null || content.length < 1) {
                InKeLog.logInfo(TAG, "NrtLogUpLoadTask content is null");
                return;
            }

            postLog(url, content, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    InKeLog.logInfo(TAG, "NrtLogUpLoadTask " + model.type + " post success.");
                    deleteLogPostFile(postFile);
                    content = null;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    InKeLog.logInfo(TAG, "NrtLogUpLoadTask " + model.type + " post fail." + responseBody);
                    LogReporter.getInstance().updateLogType(model);
                    persistLog(model, postFile, logFile, content);
                    content = null;
                }
            });
        }
    }

    /**
     * 创建本地Log文件
     */
    private File createLogFile(LogTypeModel model) {
        InKeLog.logInfo(TAG, "tryCreateLogFile.");
        return createFile(AppConfig3.logDir, model.type);
    }

    private File createFile(final String logPath, final String fileName) {
        File file = null;
        boolean hasEnoughStorage = StorageChecker.hasEnoughStorage();

        if (!hasEnoughStorage) {
            return null;
        }
        file = new File(logPath, fileName);
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
                InKeLog.logInfo(TAG, "tryCreateFile createNewFile");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * 持久化log
     */
    private void persistLog(LogTypeModel model, File postFile, File logFile, byte[] content) {
        synchronized (instanceLock) {
            try {
                File f = logFile;
                if (null == f || !f.exists()) {
                    f = createLogFile(model);
                }
                if (null == f) {
                    return;
                }
                writeLogFile(f, content, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
            deleteLogPostFile(postFile);
        }
    }

    private void uploadPendingLog(LogTypeModel model, File logFile, Iterator<Map.Entry<String, ArrayList<String>>> it) {
        if (pendingLogs == null) {
            return;
        }
        if (!pendingLogs.containsKey(model.type)) {
            return;
        }
        final ArrayList<String> logs = pendingLogs.get(model.type);
        final int size = logs.size();
        if (size < 1) {
            return;
        }
        final StringBuilder logbuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            logbuilder.append(logs.get(i));
            if (i < size) {
                logbuilder.append("\b");
            }
        }

        final File logPostFile = createLogPostFile(model);
        if (null == logPostFile) {
            InKeLog.logInfo(TAG, "uploadLog logPostFile is null.");
            return;
        }

        try {
            writeLogFile(logFile, logbuilder.toString().getBytes(), true);
            InKeLog.logInfo(TAG, "uploadLog centent:" + logbuilder.toString());
        } catch (IOException e) {
            deleteLogPostFile(logPostFile);
            return;
        }

        if (it != null) {
            it.remove();
        } else {
            pendingLogs.remove(model.type);
        }

        boolean copyStatus = copyLogFile(logFile, logPostFile);
        if (!copyStatus) {
            InKeLog.logInfo(TAG, "uploadLog copyStatus:" + copyStatus);
            deleteLogPostFile(logPostFile);
            return;
        }

        logHandler.post(new NrtLogUploadTask(model, logPostFile, logFile));
    }

    class RtLogUploadTask implements Runnable {

        final LogTypeModel model;
        final String action;
        final String body;

        public RtLogUploadTask(LogTypeModel model, String action, String body) {
            this.model = model;
            this.action = action;
            this.body = body;
        }

        @Override
        public void run() {
            String url = model.url;

            if (StringUtils.isEmpty(url)) {
                return;
            }

            StringBuilder logbuilder = new StringBuilder();
            logbuilder.append(action).append("\u0001");
            if (StringUtils.isNotEmpty(body)) {
                logbuilder.append(body);
            }
            logbuilder.append("\u0001").append(currentTimeSeconds());

            final byte[] content = logbuilder.toString().getBytes();

            postLog(url, content, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    InKeLog.logInfo(TAG, "RtLogUpLoadTask post success.");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    InKeLog.logInfo(TAG, "RtLogUpLoadTask post fail." + responseBody);
                    LogReporter.getInstance().updateLogType(model);
                    writeRtLogFile(model, content);
                }
            });
        }
    }

    private void writeRtLogFile(final LogTypeModel model, byte[] content) {
        if (StringUtils.isEmpty(model.type)) {
            return;
        }

        File f = createRtLogFile(model);
        if (null == f) {
            return;
        }

        try {
            File postFile = f;
            if (null == postFile || !postFile.exists()) {
                postFile = createLogFile(model);
            }

            if (null == postFile) {
                return;
            }

            writeLogFile(postFile, content, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class RtLogUploadTaskByFile implements Runnable {

        final LogTypeModel model;
        final File logFile;
        byte[] content;

        public RtLogUploadTaskByFile(LogTypeModel model, byte[] content, File logFile) {
            this.model = model;
            this.content = content;
            this.logFile = logFile;
        }

        @Override
        public void run() {
            String url = model.url;

            if (StringUtils.isEmpty(url)) {
                content = null;
                return;
            }

            postLog(url, content, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    InKeLog.logInfo(TAG, "RtLogUpLoadTaskByFile post success.");
                    if (logFile == null) return;
                    try {
                        logFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        content = null;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    InKeLog.logInfo(TAG, "RtLogUpLoadTaskByFile post fail." + responseBody);
                    LogReporter.getInstance().updateLogType(model);
                    content = null;
                }
            });
        }
    }

    private void writeLogFile(File f, byte[] content, boolean append) throws IOException {
        synchronized (fileLock) {
            boolean isLarge = AppUtils.isFileLargerThan1M(f);
            if (isLarge) {
                f.delete();
            }
            AppUtils.writeFileWithMode(f, content, append);
        }
    }

    /**
     * copy 日志到待上传的文件
     */
    private boolean copyLogFile(File targetFile, File postFile) {
        boolean flag = false;
        if (targetFile != null && targetFile.exists()) {
            byte[] content = readFileBytes(targetFile);

            try {
                writeLogFile(postFile, content, false);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            deleteLogFile(targetFile);
            flag = true;
        } else {
            InKeLog.logInfo(TAG, "copyLogFileToLogPostFile mLogFile is null or not exists.");
        }

        return flag;
    }

    private File createRtLogFile(LogTypeModel model) {
        InKeLog.logInfo(TAG, "tryCreateRtLogFile.");

        return createFile(AppConfig3.rtLogDir, model.type + "." + System.currentTimeMillis());
    }

    /**
     * 上传log
     */
    private static void postLog(String url, byte[] content, TextHttpResponseHandler responseHandler) {
        SessionManager.getInstance().clear();

        content = Network.encode(content);
        InputStreamEntity e = new InputStreamEntity(new ByteArrayInputStream(content), content.length);

        Context context = InKeApplication.getInstance().getApplicationContext();
        asyncClient.post(context, url, SessionManager.getInstance().getSession(url), e, "text/plain", responseHandler);
    }

    /**
     * 创建log post文件
     */
    private File createLogPostFile(LogTypeModel model) {
        InKeLog.logInfo(TAG, "tryCreateLogPostFile.");
        return createFile(AppConfig3.logDir, model.type + "." + System.currentTimeMillis() + ".tmp");
    }

    // 启动本地上传Timer
    private void startTimer() {
        timer = new Timer();
        timer.schedule(logTimerTask, 0, 60000L);
    }

    public void init() {
        startTimer();
    }

    private TimerTask logTimerTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (instanceLock) {

                //如果有实时未上报的log，上报任务
                uploadRtLogs();

                if (pendingLogs == null || pendingLogs.size() < 1) {
                    return;
                }
                InKeLog.logInfo(TAG, "timertask begin");

                Iterator<Map.Entry<String, ArrayList<String>>> it = pendingLogs.entrySet().iterator();
                while (it.hasNext()) {
                    String key = it.next().getKey();
                    LogTypeModel model = LogReporter.getInstance().getLogType(key);
                    if (model == null) {
                        InKeLog.logInfo(TAG, "timertask remove:" + key);
                        it.remove();
                        continue;
                    }
                    File logFile = createLogFile(model);
                    if (null == logFile) {
                        return;
                    }

                    InKeLog.logInfo(TAG, "timertask uploadLog:type " + model.type);
                    uploadPendingLog(model, logFile, it);
                }
                InKeLog.logInfo(TAG, "timertask end");
            }
        }
    };

    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public void write(final LogTypeModel model, final String action, final String body) throws IKLogException {

        if (StringUtils.isEmpty(model.url)) {
            throw new IKLogException(model.url + " url is empty;action:" + action + ";body:" + body);
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(action).append("\u0001");
        if (StringUtils.isNotEmpty(body)) {
            builder.append(body);
        }
        builder.append("\u0001").append(currentTimeSeconds());
        InKeLog.logInfo(TAG, "nrtWriteLog:logType:" + model.type + " body:" + builder.toString());
        logHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingLogs == null) {
                    return;
                }
                synchronized (instanceLock) {
                    String type = model.type;
                    try {
                        File logFile = createLogFile(model);
                        if (null == logFile) {
                            return;
                        }
                        ArrayList<String> values;

                        if (pendingLogs.containsKey(type)) {
                            values = pendingLogs.get(type);
                            values.add(builder.toString());
                            pendingLogs.put(model.type, values);
                        } else {
                            values = new ArrayList<String>();
                            values.add(builder.toString());
                            pendingLogs.put(model.type, values);
                        }

                        if (values.size() < 4) {
                            InKeLog.logInfo(TAG, "nrtWriteLog type:" + type + " size:" + values.size());
                            return;
                        }

                        uploadPendingLog(model, logFile, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void writeImmediately(final LogTypeModel model, final String action, final String body) throws IKLogException {
        if (StringUtils.isEmpty(model.url)) {
            throw new IKLogException(model.url + " url is empty;action:" + action + ";body:" + body);
        }

        InKeLog.logInfo(TAG, "rtWriteLog:logType:" + model.type + " action:" + action + " body:" + body);

        logHandler.post(new RtLogUploadTask(model, action, body));
    }

    public boolean deleteLogFile(File f) {
        if (null != f) {
            InKeLog.logInfo(TAG, "deleteLogFile.");
            return f.delete();
        }
        return false;
    }

    public boolean deleteLogPostFile(File f) {
        synchronized (instanceLock) {
            if (null == f) {
                return false;
            }
            InKeLog.logInfo(TAG, "deleteLogPostFile delete");
            return f.delete();
        }
    }

    public void uploadRtLogs() {
        HashMap<File, LogTypeModel> logFiles = getRtLogFiles();
        if (logFiles == null || logFiles.entrySet() == null) {
            return;
        }

        Set<Map.Entry<File, LogTypeModel>> enries = logFiles.entrySet();
        for (Map.Entry<File, LogTypeModel> entry : enries) {
            File logFile = entry.getKey();
            if (logFile == null || !logFile.exists()) {
                continue;
            }
            byte[] content = readFileBytes(logFile);
            if (content == null) {
                logFile.delete();
                continue;
            }

            LogTypeModel model = entry.getValue();
            logHandler.post(new RtLogUploadTaskByFile(model, content, logFile));
        }
    }

    private HashMap<File, LogTypeModel> getRtLogFiles() {
        String logPath = AppConfig3.rtLogDir;

        if (TextUtils.isEmpty(logPath)) {
            return null;
        }

        File fileNode = new File(logPath);

        if (fileNode == null || !fileNode.isDirectory()) {
            return null;
        }

        HashMap<File, LogTypeModel> listFiles = new HashMap<File, LogTypeModel>();

        File[] files = fileNode.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    int index = fileName.lastIndexOf(".");

                    if (index > -1) {
                        fileName = fileName.substring(0, index);
                    }

                    InKeLog.logInfo(TAG, "getRtLogFiles,fileName:" + fileName);

                    LogTypeModel model = LogReporter.getInstance().getLogType(fileName);
                    if (model != null) {
                        listFiles.put(file, model);
                    }
                }
            }
            return listFiles;
        }
        return null;
    }


    public byte[] readFileBytes(File file) {
        synchronized (fileLock) {
            return AppUtils.readFileBytes(file);
        }
    }
}
