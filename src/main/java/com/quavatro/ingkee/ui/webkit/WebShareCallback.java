/*
 * Host callbacks through which the share web clients report loading state, progress, title,
 * current URL and window close.
 */
package com.quavatro.ingkee.ui.webkit;

/**
 * 通用Web分享界面返回值
 *
 **/
public interface WebShareCallback {
	void onStartLoading();
	void onHideLoading();
	void onReceivedTitle(String title);
	void onShowCloseBtn();
	void onFinish();
	void onProgressChanged(int progress);
	void onLoadShareUrl(String url);
}
