package com.quavatro.ingkee.v1.chat.ui.room;

import android.os.Handler;

import com.loopj.android.http.q;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.FileUploader;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.chat.ui.room.b.TextHolder;
import com.quavatro.ingkee.v1.core.logic.ImageUploader;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the file at RealNameCheckActivity.idCardPicPath. The URL returned by the server is then
 * passed to RealNameManager.uploadImageUrl.
 */
public class IdCardPicUploader {
    private static final String TAG = IdCardPicUploader.class.getSimpleName();

    public static String uploadedUrl = "";

    /**
     * 上传身份证
     */
    public void uploadPicture() {
        InKeLog.log(TAG, "doInBackground:uploadPicture");
        FileUploader.ProgressListener progressListener = new FileUploader.ProgressListener() {

            @Override
            public void onProgress(int progress) {
                InKeLog.log("实名", "progressListener:progress:" + progress);
            }
        };
        ImageUploader.uploadFile(RealNameCheckActivity.idCardPicPath, uploadListener, progressListener);
    }

    /**
     * Handler() binds to the Looper of the thread that first loads this class, so that thread
     * needs a Looper.
     */
    private static Handler handler = new Handler();

    /**
     * Each run counts and reschedules itself one second later. Scheduled once, it runs at 1, 2, 3
     * and 4 seconds, then stops and posts ID_AUTH_UPLOAD_FAIL. The count is per uploader instance.
     */
    private Runnable retryTask = new Runnable() {
        private int retryCount = 0;

        @Override
        public void run() {
            if (retryCount >= 3) {
                handler.removeCallbacks(retryTask);
                EventBus.getDefault().post(new TextHolder("ID_AUTH_UPLOAD_FAIL"));
                return;
            }
            retryCount++;
            InKeLog.log(TAG, "uploadImgRetryTask:mRetryCount:" + retryCount);
            handler.postDelayed(retryTask, 1000L);
        }
    };

    private q uploadListener = new q() {
        @Override
        public void a(int statusCode, Header[] headers, String responseString) {
            InKeLog.log(TAG, "uploadImgListener:onSuccess:responseString:" + responseString);
            JSONObject data = null;
            try {
                data = new JSONObject(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // optInt returns 0 for a missing key, so a JSON body without dm_error is handled like
            // dm_error 0.
            if (data != null && data.optInt("dm_error") == 0) {
                handler.removeCallbacks(retryTask);
                int errcode = data.optInt("err_code");
                String error = data.optString("error_msg");
                InKeLog.log(TAG, "errcode:" + errcode + "errmsg:" + error);
                String url = data.optString("url");
                uploadedUrl = url;
                InKeLog.log("实名", "图片上传成功，开始上传url" + uploadedUrl);
                RealNameManager.getInstance().uploadImageUrl(url);
                InKeLog.log(TAG, "uploadImgListener:onResult:url:" + url);
            } else {
                // An unparseable body or non-zero dm_error schedules retryTask.
                handler.postDelayed(retryTask, 1000L);
            }

        }

        @Override
        public void a(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.log("实名", "图片上传失败");
            InKeLog.log(TAG, "uploadImgListener:responseString:" + responseString + "throwable:" + throwable);
            InKeLog.log(TAG, StringUtils.getString(R.string.uploadidcard_failure, new Object[]{}));
            handler.postDelayed(retryTask, 1000L);
        }

        @Override
        public void e() {
            InKeLog.log(TAG, "uploadImgListener:onStart");
        }
    };

}
