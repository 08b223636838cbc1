/*
 * Shares a ShareInfo to QQ through the shared TencentShare instance, passing title, summary,
 * target URL and image URL, and shows a toast for each SDK listener result. A null info makes the
 * call do nothing.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.logic.tencent.TencentShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShare implements ShareHandler {

    @Override
    public void share(InKeWebActivity webView, final ShareInfo info, final ShareCallback callback) {
        if (info == null) {
            return;
        }
        TencentShare.getInstance().shareToQQ(webView, false, info.title, info.summary,
                info.targetUrl, info.imageUrl, new IUiListener() {

                    @Override
                    public void onCancel() {
                        ToastHelper.show(StringUtils.getString(R.string.share_cancel));
                    }

                    @Override
                    public void onComplete(Object obj) {
                        // Only completion reaches the caller's callback, and only when one was
                        // given; cancel and error just show a toast.
                        if (callback != null) {
                            callback.onComplete(obj);
                        }
                        ToastHelper.show(StringUtils.getString(R.string.share_success));
                    }

                    @Override
                    public void onError(UiError error) {
                        ToastHelper.show(StringUtils.getString(R.string.share_failure));
                    }

                });
    }

}
