/*
 * Base task that holds the profile fields the platform subclasses fill in, plus the shared
 * handling of their upload. Subclasses set nickname, gender, avatarUrl and the verification
 * fields, then call UserInfoController.updateUserInfo with updateUserInfoListener. On success it
 * posts message 50103 and fetches the user again by uid, storing the result in UserManager when
 * dm_error is 0. Failures on the upload path go to onLoginFail, which here only logs and which
 * subclasses may override. doInBackground does nothing in this class.
 */
package com.quavatro.ingkee.v1.ui.activity.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserResultModel;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import org.apache.http.Header;

public class UploadUserInfoTask extends AsyncTask<Void, Void, Void> {

	private UserResultListener userResultListener = new UserResultListener();
	
	protected String nickname = null;
	/**
	 * 3 is the default; the subclasses map male to 1 and female to 0, and any other value keeps 3.
	 */
	protected int gender = 3;
	protected String avatarUrl = null;
	/**
	 * Sent as 1 for a verified account and 0 otherwise; the Weibo subclass sets it from the
	 * account.
	 */
	protected int verified = 0;
	protected String verifiedReason = null;
	protected String description = null;
	
protected void onLoginFail(int errorCode) {
	InKeLog.logInfo("UploadUserInfoTask", "onLoginFail:errorCode:" + errorCode);
}

	private class UserResultListener extends TextHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UploadUserInfoTask", "UserResultListener:onSuccess:responseString:" + responseString);
			UserResultModel model = GsonHelper.fromJson(responseString, UserResultModel.class);
			// An unparsable response stores nothing and reports no error.
			if(model==null){
				return ;
			}
			InKeLog.logInfo("UploadUserInfoTask", "userInfoListener:onResult:model:" + model);
			if(model !=null&& model.dm_error==0){
				UserManager.getInstance().setUser(model.user);
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UploadUserInfoTask", "userInfoListener:responseString:" + responseString + "throwable:" + throwable);
		}
		
	}
	
	private void requestUserInfo() {
		
		InKeLog.logInfo("UploadUserInfoTask", "requestUserInfo:是否登录:" + UserManager.getInstance().isLogin() + "用户ID:" + UserManager.getInstance().getUid());
		// The fetch is skipped when the user is logged out or the uid is 0, so the cached user
		// stays as it was.
		if(UserManager.getInstance().isLogin() && UserManager.getInstance().getUid() != 0) {
			
			UserInfoController.getUserInfo(userResultListener, UserManager.getInstance().getUid());
			
		}
		
	}
	
	
	
	protected TextHttpResponseHandler updateUserInfoListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UploadUserInfoTask", "updateUserInfoListener:onSuccess:responseString:" + responseString);
			// An empty body counts as failure with code -1. An unparsable body, handled below,
			// returns silently instead.
			if(TextUtils.isEmpty(responseString)) {
				onLoginFail(-1);
				return;
			}
			BaseModel model = GsonHelper.fromJson(responseString, BaseModel.class);
			if(model == null) {
				return;
			}else {
				if(model.dm_error != 0 ) {
					// The server's code is passed through as it is; a dm_error of 5, for example,
					// calls onLoginFail(5).
					onLoginFail(model.dm_error);
				}else {
					MessageCenter.getInstance().postMessage(50103, 0, 0, null);
					// The profile is fetched again after a successful upload so that UserManager
					// holds the server's copy.
					requestUserInfo();
				}
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UploadUserInfoTask", "updateUserInfoListener:responseString:" + responseString + "throwable:" + throwable);
			onLoginFail(-1);
		}
		
	};
	
	@Override
	protected Void doInBackground(Void... params) {

		return null;
	}

}
