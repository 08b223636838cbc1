/*
 * After phone login, fetches the logged-in user's profile and decides where the hosting Activity
 * goes next. requestUserInfo sends the request only when the user is logged in with a nonzero uid.
 * On dm_error 0, UserResultListener stores the user and opens the phone-info edit screen. On any
 * other error code or network failure it runs onLoginComplete, and in these cases it then finishes
 * the Activity. onLoginComplete opens the main page only when the sign given to the constructor
 * matches an MD5 built from the session and uid.
 */
package com.quavatro.ingkee.v1.ui.activity.upload;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.db.DbManager;
import com.quavatro.ingkee.entity.user.UserResultModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.SessionManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import org.apache.http.Header;

public class UploadPhoneInfoTask {

	private UserResultListener userResultListener = new UserResultListener();
	
	/**
	 * Both callbacks cast this to Activity in order to finish it, so it must be an Activity
	 * context.
	 */
	private Context context = null;
	/**
	 * Compared against the MD5 digest in onLoginComplete; a null or empty sign never matches, so
	 * the main page is not opened.
	 */
	private String sign = null;
	
	public UploadPhoneInfoTask(Context context, String sign) {
		this.context = context;
		this.sign = sign;
	}
	
	private class UserResultListener extends TextHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UploadPhoneInfoTask", "UserResultListener:onSuccess:responseString:" + responseString);
			UserResultModel model = GsonHelper.fromJson(responseString, UserResultModel.class);
			// An unparsable response returns here without navigating or finishing the Activity.
			if(model==null){
				return ;
			}
			InKeLog.logInfo("UploadPhoneInfoTask", "userInfoListener:onResult:model:" + model);
			if(model !=null&& model.dm_error==0){
				UserManager.getInstance().setUser(model.user);
				Navigator.openPhoneInfoEdit(context);
			}else{
				onLoginComplete();
			}
			((Activity)context).finish();
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UploadPhoneInfoTask", "userInfoListener:responseString:" + responseString + "throwable:" + throwable);
			onLoginComplete();
			((Activity)context).finish();
		}
		
	}
	
	public void requestUserInfo() {
		
		InKeLog.logInfo("UploadPhoneInfoTask", "requestUserInfo:是否登录:" + UserManager.getInstance().isLogin() + "用户ID:" + UserManager.getInstance().getLoginResult().uid);
		// When the user is logged out or the uid is 0, no request is sent and neither callback
		// runs.
		if(UserManager.getInstance().isLogin() && UserManager.getInstance().getLoginResult().uid != 0) {
			
			UserInfoController.getUserInfo(userResultListener, UserManager.getInstance().getLoginResult().uid);
			
		}
		
	}

	//登录到主页面
	private void onLoginComplete() {
		
			InKeLog.logInfo("UploadPhoneInfoTask", "onLoginComplete:userid:"+UserManager.getInstance().getUser());
			// The digest input joins the fixed parts, the session and the uid with '#' in this
			// order. Changing the order or the separators changes the hash, and sign will no
			// longer match.
			String stringForMd5 = "IKLOGIN#" + "LOGIN_SALT_PLACEHOLDER_1" + "#" + 
		    		UserManager.getInstance().getSession() + "#" + 
		    		UserManager.getInstance().getUid() + "#" + 
		    		"LOGIN_SALT_PLACEHOLDER_2";
			if((!TextUtils.isEmpty(sign))&& sign.equals(FileUtil2.md5(stringForMd5))) {
			
				// The database name switches to this user before chat state is reset and message
				// 1001 is posted.
				DbManager.getInstance().updateDbName();
				ModelLocator.getChatController().resetChat();
				InKeLog.logInfo("UploadPhoneInfoTask", "onLoginComplete:DATABASE_NAME:"+DbManager.dbName);
				MessageCenter.getInstance().postMessage(1001, 0, 0, null);
		    	
		    	SessionManager.getInstance().clear();
				Navigator.openMainPageFromLogin(context);
			}
	}
	
}
