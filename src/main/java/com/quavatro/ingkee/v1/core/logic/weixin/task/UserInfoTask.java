/*
 * Fetches WeChat user info from a URL off the main thread and parses it into a WxUserInfo.
 * requestUserInfo requests the URL through HttpUtil; a thrown exception or a JSON parse error is
 * reported as a "loginOpenIDFinish" analytics event with status_0, and the method returns null. A
 * reply with an errcode is still parsed and returned. onPostExecute sends null to onError and any
 * parsed object to onSuccess with the constructor's request code, so the callback set through
 * setCallback must be in place before the task completes.
 */
package com.quavatro.ingkee.v1.core.logic.weixin.task;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.connection.HttpUtil;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.ingkee.v1.core.logic.weixin.listener.AccountCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取微信用户信息接口.
 *
 */
public class UserInfoTask extends AsyncTask<String, Integer, Object> {

	/** The callback. */
	private AccountCallback callback;

	/**
	 * The request code, handed back to the callback.
	 */
	private int requestCode;

	/**
	 * Instantiates a new user info task.
	 * 
	 * @param reqCode
	 *            the req code
	 */
	public UserInfoTask(int reqCode) {
		this.requestCode = reqCode;
	}

	/**
	 * Requests the WeChat user info.
	 * 
	 * @param params
	 *            the request url as first element
	 * @return the parsed user info, or null on failure
	 */
	protected Object requestUserInfo(String... params) {

		String url = params[0];
		String resp = null;
		try {
			resp = HttpUtil.requestString(url, "UTF-8", InKeApplication.getInstance());
		} catch (Exception e) {
			e.printStackTrace();

			// The event carries the current network type and a platform label, so failures can be
			// grouped by connection.
			Map<String, String> bundle = new HashMap<String, String>();
			bundle.put("conn", NetworkUtil.getNetworkType());
			bundle.put("platform", "wechat");

			// The exception type picks the errmsg label; any type not listed gets the same
			// socket-timeout label as SocketTimeoutException.
			if(e instanceof NetworkErrorException) {
				bundle.put("errmsg", "sdk_err_no_net");
			} else if(e instanceof SocketTimeoutException) {
				bundle.put("errmsg", "sdk_err_socket_timeout");
			} else if(e instanceof ConnectTimeoutException) {
				bundle.put("errmsg", "sdk_err_connection_timeout");

			} else{
				bundle.put("errmsg", "sdk_err_socket_timeout");
			}

			bundle.put("status", "status_0");
			ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(),"login",
					"loginOpenIDFinish",bundle);


		}

		InKeLog.logInfo("RequestUnionidAsyncTask", "doInBackground:resp:" + resp);

		// Both a thrown request and a null reply from HttpUtil end here, but only the thrown case
		// is tracked above.
		if (resp == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(resp);
			WxUserInfo data = new WxUserInfo();
			data.errcode = json.optString("errcode");
			data.errmsg = json.optString("errmsg");
			data.openid = json.optString("openid");
			data.nickname = json.optString("nickname");
			data.sex = json.optInt("sex");
			data.province = json.optString("province");
			data.city = json.optString("city");
			data.country = json.optString("country");
			data.headimgurl = json.optString("headimgurl");
			// Each array entry is copied as a string; without the key, data.privilege stays null.
			if (json.has("privilege")) {
				JSONArray privilege = json.optJSONArray("privilege");
				ArrayList<String> privilegeList = new ArrayList<String>();
				for (int i = 0; i < privilege.length(); i++) {
					privilegeList.add(privilege.getString(i));
				}
				data.privilege = privilegeList;
			}
			data.unionid = json.optString("unionid");

			return data;
		} catch (JSONException e) {
			e.printStackTrace();


			// Parse failures get their own errmsg label, so analytics can tell them apart from
			// network errors; the method still returns null, so onError fires.
			Map<String, String> bundle = new HashMap<String, String>();
			bundle.put("conn", NetworkUtil.getNetworkType());
			bundle.put("platform", "wechat");
			bundle.put("errmsg", "sdk_err_userinfo_jsonparse");
			bundle.put("status", "status_0");
			ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(),"login",
					"loginOpenIDFinish",bundle);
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
		return this.requestUserInfo(params);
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
