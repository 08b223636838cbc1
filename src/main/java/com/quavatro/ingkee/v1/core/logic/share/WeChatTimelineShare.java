/*
 * Shares to the WeChat timeline by the same steps as WeChatSessionShare: check WeChat status, load
 * the image bitmap asynchronously, then hand a filled ShareData to WXShareUtil.share. Here the
 * last argument to share is 1, where the session share passes 0. Unlike the session share, the
 * unavailable cases only show a toast and post no message.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil.BitmapCallback;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.model.ShareData;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.wxapi.WXShareUtil;

public class WeChatTimelineShare implements ShareHandler {

    ShareData shareData = new ShareData();

    public void shareToWeChatTimeline(final Activity activity, final String title,
            final String summary, final String imageUrl, final String targetUrl) {
        int supportSDK = WXShareUtil.checkWxStatus();
        // -1 and 0 mean WeChat cannot be used for sharing
        switch (supportSDK) {
            default:
                final ShareData data = new ShareData();
                // ShareData is filled inside the bitmap callback, so the share starts only after
                // the image load reports back; nothing is sent before that.
                BitmapUtil.loadBitmapAsync(imageUrl, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        data.summary = summary;
                        data.title = title;
                        data.bitmap = bitmap;
                        data.imageUrl = imageUrl;
                        data.targetUrl = targetUrl;
                        data.bitmap = bitmap;
                        WXShareUtil.getInstance(activity).share(activity, data, 1, 1);
                    }
                });
                break;
            // Statuses -1 and 0 both show the same not-installed toast.
            case -1:
                ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
                break;
            case 0:
                ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
                break;
        }
    }

    @Override
    public void share(InKeWebActivity webView, ShareInfo info, ShareCallback callback) {
        if (info == null) {
            return;
        }
        shareToWeChatTimeline(webView, info.title, info.summary, info.imageUrl, info.targetUrl);
    }

}
