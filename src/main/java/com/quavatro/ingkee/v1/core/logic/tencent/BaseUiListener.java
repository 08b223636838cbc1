/*
 * Default callback for Tencent login UI results. It shows a toast for success, failure or cancel.
 * A non-empty JSON response is passed to doComplete, which subclasses can override and which only
 * logs here.
 */
package com.quavatro.ingkee.v1.core.logic.tencent;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {
	

	@Override
	public void onComplete(Object response) {
		if (response == null) {
			ToastHelper.show(StringUtils.getString(R.string.login_fail_empty));
			return;
		}
		// The response must be a JSONObject; any other type makes this cast throw.
		JSONObject jsonResponse = (JSONObject) response;
		// An empty JSON object is treated like a null response: the same failure toast appears and
		// doComplete is not reached.
		if (null != jsonResponse && jsonResponse.length() == 0) {
			ToastHelper.show(StringUtils.getString(R.string.login_fail_empty));
			return;
		}
		ToastHelper.show(StringUtils.getString(R.string.login_success));
		doComplete((JSONObject) response);
	}

	/**
	 * Runs only after the success toast, with a response that is non-null and non-empty.
	 */
	protected void doComplete(JSONObject values) {
		InKeLog.logInfo("BaseUiListener", "BaseUiListener:doComplete:values:"
				+ values);
	}

	@Override
	public void onError(UiError e) {
		ToastHelper.show(StringUtils.getString(R.string.login_fail));
		InKeLog.logInfo("BaseUiListener", "BaseUiListener:onError:e:" + e);
	}

	@Override
	public void onCancel() {
		InKeLog.logInfo("BaseUiListener", "BaseUiListener:onCancel");
		ToastHelper.show(StringUtils.getString(R.string.login_cancel));

	}

}
