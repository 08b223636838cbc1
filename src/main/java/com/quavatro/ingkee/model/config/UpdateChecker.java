/*
 * Checks the server for a newer app version and tells the caller only when one is found. load
 * appends the session key to the upgrade URL, fetches it through HttpClientUtil and parses the
 * text as an UpdateModel. If every required field is present and the remote version is higher than
 * the installed one, it calls the callback with the model, its description and its mode; otherwise
 * nothing is reported.
 */
package com.quavatro.ingkee.model.config;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.main.UpdateModel;
import com.quavatro.ingkee.model.ContextListener;

import org.apache.http.Header;

public class UpdateChecker implements ContextListener {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Receives the context that was passed to load along with the parsed model; desc and mode
     * repeat model.upgrade.desc and model.upgrade.mode.
     */
    public static interface UpdateCallback {
        void onUpdateAvailable(Context context, UpdateModel model, String desc, int mode);
    }

    @Override
    public void load(final Context context, final UpdateCallback callback) {
        RequestParams para = new RequestParams(
                AppUtils.appendSessionKey(ConfigUrl.LIVE_SERVICEINFO_UPGRADE
                        .getUrl()));
        para.setMethod(0);

        TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                InKeLog.logInfo(TAG, "checkUpdate:onSuccess:responseString:"
                        + responseString);
                UpdateModel model = GsonHelper.fromJson(responseString,
                        UpdateModel.class);
                // An update is considered only when dm_error is 0, an upgrade block exists, its
                // mode is non-zero, and version, url, desc and md5 are all non-empty; a response
                // failing any of these is dropped without a callback.
                if (null != model && model.dm_error == 0
                        && null != model.upgrade
                        && model.upgrade.mode != 0
                        && !TextUtils.isEmpty(model.upgrade.version)
                        && !TextUtils.isEmpty(model.upgrade.url)
                        && !TextUtils.isEmpty(model.upgrade.desc)
                        && !TextUtils.isEmpty(model.upgrade.md5)) {
                    InKeLog.logInfo(
                            TAG,
                            "更新VersionName="
                                    + StringUtils
                                    .parseVersion(model.upgrade.version)
                                    + "，本地VersionName="
                                    + StringUtils.parseVersion(AppUtils
                                    .getVersionName(context)));

                    // 有新版本
                    if (StringUtils.parseVersion(model.upgrade.version) > StringUtils
                            .parseVersion(AppUtils.getVersionName(context))) {
                        callback.onUpdateAvailable(context, model, model.upgrade.desc,
                                model.upgrade.mode);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
            }
        };

        HttpClientUtil.getWithDns(para.getUrl(), textHttpResponseHandler);
    }
}
