/*
 * Fetches a WeChat access-token URL off the main thread and turns the JSON reply into an
 * AccessTokenBean. doInBackground hands its parameters to requestAccessToken, which requests the
 * URL through HttpUtil and returns null on a network or parse failure. Otherwise each field is
 * copied with opt* calls, so absent keys become empty strings or 0. onPostExecute then sends null
 * to onError and a bean to onSuccess, both with the constructor's request code. setCallback must
 * be called before the task finishes, or the result is dropped.
 */
package com.quavatro.ingkee.v1.core.logic.weixin.task;

import android.os.AsyncTask;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.connection.HttpUtil;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.AccessTokenBean;
import com.quavatro.ingkee.v1.core.logic.weixin.listener.AccountCallback;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取accessToken接口
 * 
 */
public class AccessTokenTask extends AsyncTask<String, Integer, Object> {

	/** The thread pool. */
	public static Executor threadPool = new ThreadPoolExecutor(5, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/** The callback. */
	private AccountCallback callback;

	/**
	 * The request code, handed back to the callback.
	 */
	private int requestCode;

	public AccessTokenTask(int reqCode) {
		this.requestCode = reqCode;
	}

	protected Object requestAccessToken(String... params) {
		// Only the first parameter is used, as the complete request URL; executing with no
		// arguments throws here.
		String url = params[0];

		InKeLog.logInfo("WXAccount", "doInBackground:url:" + url);

		String resp = null;
		try {
			resp = HttpUtil.requestString(url, "UTF-8", InKeApplication.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// the response carries tokens, so only its size is logged
		InKeLog.logInfo("RequestJsonAsyncTask", "doInBackground:resp:" + (resp == null ? "null" : resp.length() + " chars"));

		// A failed request leaves resp null, and returning null makes onPostExecute call onError.
		if (resp == null) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(resp);
			AccessTokenBean data = new AccessTokenBean();
			// An errcode in the body does not fail the task: the bean is still returned and
			// reaches onSuccess, so the callback has to check errcode itself.
			data.errcode = json.optString("errcode");
			data.errmsg = json.optString("errmsg");
			data.access_token = json.optString("access_token");
			data.expires_in = json.optLong("expires_in");
			data.refresh_token = json.optString("refresh_token");
			data.openid = json.optString("openid");
			data.scope = json.optString("scope");
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 设置回调接口.
	 * 
	 * @param callback
	 *            the new callback
	 */
	public void setCallback(AccountCallback callback) {
		this.callback = callback;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(String... params) {
		return this.requestAccessToken(params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// With no callback set, a null result falls through to the second check, which also does
		// nothing.
		if (result == null) {
			if (this.callback != null) {
				this.callback.onError(this.requestCode);
				return;
			}
		}
		if (callback != null) {
			callback.onSuccess(result, requestCode);
			return;
		}
	}
}
