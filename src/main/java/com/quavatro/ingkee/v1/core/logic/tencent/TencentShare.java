/*
 * Shares a link with title, summary and image to QQ or Qzone through the Tencent SDK. getInstance
 * hands out one shared object, whose shareType records the target of the latest share. Each share
 * creates a Tencent instance for the app id and logs out any existing session before sharing.
 */
package com.quavatro.ingkee.v1.core.logic.tencent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ分享
 * 
 */
public class TencentShare {

	private static TencentShare instance = null;
	// 1是分享到qqzone 0是分享到qq
	public int shareType = 0;
	/**
	 * Bound to the main looper, so runnables posted to it run on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Synchronizing on the class ensures threads racing here still receive the same single
	 * instance.
	 */
	public static TencentShare getInstance() {
		synchronized (TencentShare.class) {
			if (instance == null) {
				instance = new TencentShare();
			}
			return instance;
		}

	}

	public void shareToQzone(final Activity activity, String title,
			String summary, String targetUrl, String imageUrl,
			IUiListener listener) {
		shareType = 1;
		Bundle params = new Bundle();

		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		ArrayList<String> imageUrls = new ArrayList<>();
		imageUrls.add(imageUrl);
		// Qzone takes a list of images. The single URL is wrapped, so a null imageUrl becomes a
		// one-element list holding null.
		params.putStringArrayList("imageUrl", imageUrls);
		final Tencent tencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID", activity);
		tencent.logout(activity);
		tencent.shareToQzone(activity, params, listener);

	}

	public void shareToQQ(final Activity activity, boolean local,
			String title, String summary, String targetUrl, String imageUrl,
			final IUiListener listener) {
		shareType = 0;
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("targetUrl", targetUrl);
		params.putString("summary", summary);
		// The local flag picks the key. A file path goes under imageLocalUrl and a remote address
		// goes under imageUrl.
		params.putString(local ? "imageLocalUrl"
				: "imageUrl", imageUrl);

		final Tencent tencent = Tencent.createInstance(
				"YOUR_QQ_APP_ID", activity);
		tencent.logout(activity);
		// The QQ share is posted to the main thread, so it runs later and can be requested from
		// any thread. The Qzone share runs directly on the caller's thread.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				tencent.shareToQQ(activity, params, listener);
			}
		});

	}

}
