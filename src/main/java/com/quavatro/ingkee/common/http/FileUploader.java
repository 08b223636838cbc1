/*
 * Uploads one local file as the raw body of an HTTP POST on a new background thread and reports
 * progress and the outcome on the main thread. upload stores the url and path on the shared
 * instance, and the UploadTask built right after copies them before its thread runs doUpload.
 * doUpload streams the file in 5 KB chunks, posts each change of whole percent to the single
 * shared ProgressListener, then reads the reply and posts onSuccess for status 200 or onFailure
 * for anything else. URL and I/O errors reach the caller as onFailure with status 0.
 */
package com.quavatro.ingkee.common.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件上传工具.
 */
public class FileUploader {
    public static final String TAG = FileUploader.class.getSimpleName();
    /**
     * One shared instance. Each upload call overwrites uploadUrl and filePath, and the task copies
     * them when it is created.
     */
    private static FileUploader instance;
    private String uploadUrl = "";
    private String filePath = "";
    /**
     * Bound to the main looper, so every progress and result callback runs on the UI thread even
     * though doUpload runs on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One field read by every running upload, so setting it changes the listener for uploads
     * already in progress as well.
     */
    private ProgressListener progressListener;

    public static FileUploader getInstance() {
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    public interface ProgressListener {
        public void onProgress(int progress);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    class UploadTask implements Runnable {
        private TextHttpResponseHandler responseHandler;
        private final String taskUploadUrl = uploadUrl;
        private final String taskFilePath = filePath;

        public UploadTask(TextHttpResponseHandler responseHandler) {
            this.responseHandler = responseHandler;
        }

        @Override
        public void run() {
            doUpload(taskUploadUrl, taskFilePath, responseHandler);
        }
    }

    private void notifyError(final Exception e, final TextHttpResponseHandler responseHandler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Status 0 and null headers mark a local failure rather than a server reply; the
                // message text is the exception's toString.
                responseHandler.onFailure(0, null, e.toString(), e);
            }
        });
    }

    /**
     * Sends the file bytes as stored, with Content-Length set to file.length() and no multipart
     * wrapping around them.
     */
    private void doUpload(String uploadUrl, String filePath, final TextHttpResponseHandler responseHandler) {
        Log.d(TAG, "uploadFile:filePath:" + filePath + "uploadUrl:" + uploadUrl);
        File file = new File(filePath);
        HttpURLConnection conn = null;
        OutputStream out = null;
        FileInputStream in = null;
        InputStream is = null;
        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 10 seconds.
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            long fileLength = file.length(); // 获取文件大小
            Log.d(TAG, "uploadFile:fileLength:" + fileLength);
            conn.setRequestProperty("Content-Length", String.valueOf(fileLength));
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Getting the output stream connects first; a missing file, whose length() was 0, then
            // fails to open with FileNotFoundException, an IOException reported through
            // notifyError.
            out = conn.getOutputStream();
            in = new FileInputStream(file);
            byte[] buffer = new byte[5 * 1024];
            long total = 0;
            int len = 0;
            int oldPercent = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                // Example: fileLength 12000, after the first 5120-byte chunk percent is (int)
                // 42.67 = 42. An empty file never enters the loop, so the division by zero length
                // is never reached.
                int percent = (int) (100.0F * total / fileLength);// 算出百分比
                InKeLog.logInfo(TAG, "progress:" + percent + "oldProgress:" + oldPercent);
                // Only a change in whole percent is posted, so chunks that leave the percent
                // unchanged post nothing and the listener gets at most about 100 calls.
                if (progressListener != null && percent != oldPercent) {
                    final int progress = percent;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.onProgress(progress);
                        }
                    });
                } else {
                    percent = oldPercent;
                }
                oldPercent = percent;
            }
            // Reads the status, waiting for the server's reply. Statuses of 400 and above are read
            // from the error stream, which may be null and then leaves the result empty.
            final int responseCode = conn.getResponseCode();
            is = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
            String result = "", line = "";
            if (is != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                // Lines are joined without their line breaks.
                while ((line = br.readLine()) != null) {
                    result += line;
                }
            }
            Log.d(TAG, "result:" + result);
            InKeLog.logInfo(TAG, "responseCode:" + responseCode);
            final String finalResult = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, goes to onFailure with the body text and no Throwable.
                    if (200 == responseCode) {
                        InKeLog.logInfo("实名", "图片上传成功");
                        responseHandler.onSuccess(responseCode, null, finalResult);
                    } else {
                        responseHandler.onFailure(responseCode, null, finalResult, null);
                    }
                }
            });
            // The finally block still runs after this return, closing the streams and
            // disconnecting.
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            notifyError(e, responseHandler);
        } catch (IOException e) {
            e.printStackTrace();
            notifyError(e, responseHandler);
        } finally {
            AppUtils2.close(is);
            AppUtils2.close(in);
            AppUtils2.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public void upload(final TextHttpResponseHandler responseHandler, String uploadUrl, String filePath) {
        InKeLog.logInfo(TAG, "dispatch:filePath:" + filePath + "uploadUrl:" + uploadUrl);
        // These must be set before UploadTask is constructed below, because its field initializers
        // read them at that moment.
        this.uploadUrl = uploadUrl;
        this.filePath = filePath;
        // Each call starts its own thread, so several uploads can overlap, each with its own url
        // and path but all reporting to the same listener.
        new Thread(new UploadTask(responseHandler)).start();
    }
}
