/*
 * Requests an address from the live operation auth endpoint through LiveCtrl each time requestAuth
 * is called, and keeps it in the singleton's public manageUrl field. The response handler below
 * parses the JSON and stores the address only when dm_error is 0. Failures are only logged.
 */
package com.quavatro.ingkee.v1.core.manager;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.LiveOperAuthResultModel;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;

public class ExamineManager {
    private static ExamineManager instance;

    /**
     * Read directly by callers. It stays "" until the first successful response and keeps its old
     * value after a failed or rejected request.
     */
    public String manageUrl = "";

    private ExamineManager() {
    }

    public static ExamineManager getInstance() {
        if (instance == null) {
            instance = new ExamineManager();
        }
        return instance;
    }

    public void requestAuth() {
        LiveCtrl.getOperAuth(liveOperAuthListener);
    }

    private TextHttpResponseHandler liveOperAuthListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("ExamineManager", "liveOperAuthListener:responseString:" + responseString + "throwable:" + throwable);
        }

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
            InKeLog.logInfo("ExamineManager", "liveOperAuthListener:onSuccess:responseString:" + responseString);

            LiveOperAuthResultModel result = GsonHelper.fromJson(
                    responseString, LiveOperAuthResultModel.class);

            // A null result covers a body Gson cannot map; any nonzero dm_error is treated as
            // failure.
            if (result == null || result.dm_error != 0) {
                // request_error
                InKeLog.logInfo("ExamineManager", "liveOperAuthListener:onResult:请求失败");
            } else {
                manageUrl = result.addr;
                InKeLog.logInfo("ExamineManager", "liveOperAuthListener:onResult:mManageUrl:" + manageUrl);
            }
        }
    };
}
