/*
 * Shares a ShareInfo to Qzone by packing title, summary, target URL and a one-element image list
 * into a Bundle. It then creates a Tencent instance bound to the web activity, logs it out and
 * calls shareToQzone. The listener forwards cancel, completion or the error code to the caller's
 * callback and shows the matching toast.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QzoneShare implements ShareHandler {

    @Override
    public void share(InKeWebActivity webView, ShareInfo info, final ShareCallback callback) {
        if (info == null) {
            return;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", info.title);
        params.putString("summary", info.summary);
        params.putString("targetUrl", info.targetUrl);
        // Qzone takes images as a string list, so the single image URL becomes a one-item list; a
        // null imageUrl becomes a null entry.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(info.imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", webView);
        tencent.logout(webView);
        tencent.shareToQzone(webView, params, new IUiListener() {

            @Override
            public void onCancel() {
                // With a null callback the listener does nothing at all, so no toast appears
                // either.
                if (callback != null) {
                    callback.onCancel();
                    ToastHelper.show(StringUtils.getString(R.string.share_cancel));
                }
            }

            @Override
            public void onComplete(Object obj) {
                if (callback != null) {
                    callback.onComplete(obj);
                    ToastHelper.show(StringUtils.getString(R.string.share_success));
                }
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onError(error.errorCode);
                    ToastHelper.show(StringUtils.getString(R.string.share_failure));
                }
            }

        });
    }

}
