/*
 * Process-wide singleton that calls two verification endpoints with the session key appended.
 * fetchRealNameCheckPicAndTip loads the sample image url and tip text that RealNameCheckActivity
 * shows. uploadImageUrl reports the url of an uploaded ID photo, and its replies become TextHolder
 * events on EventBus. The fetched fields are plain public values, and readers are not notified
 * when they change. Each read sees whatever the last accepted fetch stored.
 */
package com.quavatro.ingkee.v1.chat.ui.room;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.v1.chat.ui.room.bean.TextHolder;
import com.quavatro.ingkee.v1.chat.ui.room.model.RealNameCheckModel;
import com.quavatro.ingkee.v1.chat.ui.room.model.UploadPicModel;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

public class RealNameManager {


    private static final String TAG = RealNameManager.class.getSimpleName();
    private static RealNameManager instance = null;

    private RealNameManager() {
    }

    public static RealNameManager getInstance() {
        // Locks on the class so concurrent first calls cannot create two instances.
        synchronized (RealNameManager.class) {
            if (instance == null) {
                instance = new RealNameManager();
            }
            return instance;
        }
    }

    /**
     * Maps the reply to an event: status 1 posts ID_AUTH_UPLOAD_SUCCESS and status 2 posts
     * ID_AUTH_ING. Any other status, an empty body or one Gson cannot parse posts nothing.
     */
    TextHttpResponseHandler uploadListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logDebug(TAG, "arg2 = " + responseString);
            if (!TextUtils.isEmpty(responseString)) {
                UploadPicModel model = GsonHelper.fromJson(responseString, UploadPicModel.class);
                InKeLog.logDebug(TAG, "model.status = " + (model != null ? String.valueOf(model.status) : "null"));
                // For example, a reply whose status is 2 means the url was already submitted, and
                // the activity closes just as on success.
                if (model != null && model.status == 1) {
                    InKeLog.logDebug("实名", "url上传成功");
                    EventBus.getDefault().post(new TextHolder("ID_AUTH_UPLOAD_SUCCESS"));
                } else if (model != null && model.status == 2) {
                    InKeLog.logDebug("实名", "url已经上传过");
                    EventBus.getDefault().post(new TextHolder("ID_AUTH_ING"));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logDebug(TAG, "arg3 = " + throwable);
            InKeLog.logDebug("实名", "url上传失败");
            // A transport failure posts ID_AUTH_UPLOAD_FAIL, the same event IdCardPicUploader
            // posts after its retries, so the activity treats both alike; there is no retry here.
            EventBus.getDefault().post(new TextHolder("ID_AUTH_UPLOAD_FAIL"));
        }
    };

    /**
     * Both fields stay empty until a fetch succeeds; loadPicAndTip reads them.
     */
    public String imageUrl = "";
    public String description = "";

    /**
     * 通知后台将接收的图片url进行保存
     */
    public void uploadImageUrl(final String url) {
        String realUrl = ConfigUrl.EVENT_VERIFY_INFO.getUrl();
        realUrl = AppUtils.appendSessionKey(realUrl);
        InKeLog.logDebug(TAG, "uploadImageUrl:url = " + realUrl);
        RequestParams params = new RequestParams(realUrl);
        // The photo url is the only parameter sent; it is converted to JSON for the POST body.
        params.addParam("url", url);
        params.setMethod(1);
        HttpClientUtil.post(uploadListener, params.getUrl(), params.transParamsToJson(),
                3);
    }

    TextHttpResponseHandler picInfoListener = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            InKeLog.logDebug(TAG, "getHandler:responseString = " + responseString);
            if (!TextUtils.isEmpty(responseString)) {
                RealNameCheckModel model = GsonHelper.fromJson(responseString,
                        RealNameCheckModel.class);
                // Only a reply with dm_error 0 overwrites the fields; a rejected or failed fetch
                // keeps the previous values.
                if (model != null && model.dm_error == 0) {
                    imageUrl = model.image;
                    description = model.descp;
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failed fetch is only logged, leaving imageUrl and description unchanged.
            InKeLog.logDebug(TAG, "getHandler:Throwable = " + throwable);
        }
    };

    /**
     * 获取实名认证时的示例图以及提示文字
     */
    public void fetchRealNameCheckPicAndTip() {
        String realUrl = ConfigUrl.EVENT_VERIFY_CFG.getUrl();
        realUrl = AppUtils.appendSessionKey(realUrl);
        InKeLog.logDebug(TAG, "getRealNameCheckPicAndTip:url = " + realUrl);
        RequestParams params = new RequestParams(realUrl);
        params.setMethod(0);
        // Sent with getWithDns; the reply is handled by picInfoListener.
        HttpClientUtil.getWithDns(params.getUrl(), picInfoListener);
    }
}
