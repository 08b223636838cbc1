/*
 * Uploads the processed ID card photo at RealNameCheckActivity.idCardPicPath. When the reply
 * carries dm_error 0, it stores the returned url in uploadedUrl and hands it to
 * RealNameManager.uploadImageUrl. A failed request, a reply that is not JSON or a nonzero dm_error
 * schedules retryTask on the shared handler one second later. That task re-runs uploadPicture
 * until it has retried three times, then posts ID_AUTH_UPLOAD_FAIL on EventBus for the activity to
 * show.
 */
package com.quavatro.ingkee.v1.chat.ui.room;

import android.os.Handler;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.FileUploader;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.chat.ui.room.bean.TextHolder;
import com.quavatro.ingkee.v1.core.logic.ImageUploader;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IdCardPicUploader {
    private static final String TAG = IdCardPicUploader.class.getSimpleName();

    /**
     * Static, so it holds the url from the latest successful upload by any instance; it stays
     * empty until one succeeds.
     */
    public static String uploadedUrl = "";

    /**
     * 上传身份证
     */
    public void uploadPicture() {
        InKeLog.logDebug(TAG, "doInBackground:uploadPicture");
        FileUploader.ProgressListener progressListener = new FileUploader.ProgressListener() {

            @Override
            public void onProgress(int progress) {
                InKeLog.logDebug("实名", "progressListener:progress:" + progress);
            }
        };
        // The reply arrives in uploadListener, which decides between handing the url on and
        // scheduling retryTask.
        ImageUploader.uploadFile(RealNameCheckActivity.idCardPicPath, uploadListener, progressListener);
    }

    /**
     * Static and shared by all uploaders; new Handler() binds to the looper of the thread that
     * first loads this class.
     */
    private static Handler handler = new Handler();

    /**
     * Each run counts and starts the upload again; a failed upload schedules it one second later.
     * After three retries it stops and posts ID_AUTH_UPLOAD_FAIL. The count is per uploader instance.
     */
    private Runnable retryTask = new Runnable() {
        private int retryCount = 0;

        @Override
        public void run() {
            // Trace: the first failure posts this task, the count goes 0 to 1 and a second upload
            // starts; when the task runs with the count at 3 it gives up, so four uploads are
            // tried in all.
            if (retryCount >= 3) {
                handler.removeCallbacks(retryTask);
                EventBus.getDefault().post(new TextHolder("ID_AUTH_UPLOAD_FAIL"));
                return;
            }
            retryCount++;
            InKeLog.logDebug(TAG, "uploadImgRetryTask:mRetryCount:" + retryCount);
            uploadPicture();
        }
    };

    private TextHttpResponseHandler uploadListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logDebug(TAG, "uploadImgListener:onSuccess:responseString:" + responseString);
            JSONObject data = null;
            try {
                data = new JSONObject(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A body that is not JSON leaves data null and is retried like a server error; optInt
            // returns 0 for a missing dm_error, which counts as success.
            if (data != null && data.optInt("dm_error") == 0) {
                // Cancels any retry still pending so it cannot start another upload after this
                // success.
                handler.removeCallbacks(retryTask);
                // err_code and error_msg are only logged; success is decided by dm_error alone.
                int errcode = data.optInt("err_code");
                String error = data.optString("error_msg");
                InKeLog.logDebug(TAG, "errcode:" + errcode + "errmsg:" + error);
                String url = data.optString("url");
                uploadedUrl = url;
                InKeLog.logDebug("实名", "图片上传成功，开始上传url" + uploadedUrl);
                RealNameManager.getInstance().uploadImageUrl(url);
                InKeLog.logDebug(TAG, "uploadImgListener:onResult:url:" + url);
            } else {
                handler.postDelayed(retryTask, 1000L);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logDebug("实名", "图片上传失败");
            InKeLog.logDebug(TAG, "uploadImgListener:responseString:" + responseString + "throwable:" + throwable);
            InKeLog.logDebug(TAG, StringUtils.getString(R.string.uploadidcard_failure, new Object[]{}));
            // Network or HTTP failures take the same one-second retry path as a rejected reply.
            handler.postDelayed(retryTask, 1000L);
        }

        @Override
        public void onStart() {
            InKeLog.logDebug(TAG, "uploadImgListener:onStart");
        }
    };

}
