/*
 * Shares to a WeChat chat session. WXShareUtil.checkWxStatus decides whether sharing can go ahead.
 * If it can, the image is loaded asynchronously, and once the bitmap arrives a ShareData holding
 * it, the text and the URLs is passed to WXShareUtil.share. share() adapts a ShareInfo to this
 * path and returns early on null info.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil.BitmapCallback;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.core.model.ShareData;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.wxapi.WXShareUtil;

public class WeChatSessionShare implements ShareHandler {

	ShareData shareData = new ShareData();

	public void shareToWeChatSession(final Activity activity, final String title,
			final String summary, final String imageUrl, final String targetUrl) {
		int supportSDK = WXShareUtil.checkWxStatus();
		// -1 and 0 mean WeChat cannot be used for sharing
		switch (supportSDK) {
		// Any status other than -1 and 0 takes this branch and starts the share. Default is listed
		// first, but Java still matches the -1 and 0 cases before falling back to it.
		default:
			final ShareData data = new ShareData();
			BitmapUtil.loadBitmapAsync(imageUrl, new BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					data.summary = summary;
					data.title = title;
					data.bitmap = bitmap;
					data.imageUrl = imageUrl;
					data.targetUrl = targetUrl;
					data.bitmap = bitmap;
					WXShareUtil.getInstance(activity).share(activity, data, 1, 0);
				}
			});
			break;
		case -1:
			ToastHelper.show(StringUtils
					.getString(R.string.share_not_install_tip));
			// Besides the toast, each unavailable case posts a message to MessageCenter carrying
			// its own status text.
			MessageCenter.getInstance().sendMessage(50000,
					4, 0, "微信不支持此操作");
			break;
		case 0:
			ToastHelper.show(StringUtils
					.getString(R.string.share_not_install_tip));
			MessageCenter.getInstance().sendMessage(50000,
					4, 0, "微信没有安装");
			break;
		}
	}

	@Override
	public void share(InKeWebActivity webView, ShareInfo info,
			ShareCallback callback) {
		if (info == null) {
			return;
		}
		shareToWeChatSession(webView, info.title, info.summary, info.imageUrl,
				info.targetUrl);
	}

}
