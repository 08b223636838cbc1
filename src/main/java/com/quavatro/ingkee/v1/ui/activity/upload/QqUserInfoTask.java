/*
 * Fetches the signed-in QQ user's profile through the Tencent SDK and passes it to the profile
 * upload in the base task. doInBackground builds a UserInfo from the QQ token given to setTencent
 * and hands it uiListener. onComplete copies nickname, gender and avatar into the inherited
 * fields, then calls updateUserInfo with updateUserInfoListener. Errors, cancels and null
 * responses each report onLoginFail(-1).
 */
package com.quavatro.ingkee.v1.ui.activity.upload;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqUserInfoTask extends UploadUserInfoTask {

	/**
	 * Must be set through setTencent before the task runs, because doInBackground reads its token
	 * with no null check.
	 */
	private Tencent tencent = null;
	
	private IUiListener uiListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {

			if(response==null){
				onLoginFail(-1);
				return ;
			}
			JSONObject jsonResponse = (JSONObject)response;
			InKeLog.logInfo("UploadUserInfoTask", "qqUserInfoListener:onComplete:response:" + jsonResponse);
			// 3 stays as the gender when the field is neither "男" nor "女", for example when it is
			// empty or absent.
			int gender = 3;
			if("男".equals(jsonResponse.optString("gender"))) {
				gender = 1;
			}else if("女".equals(jsonResponse.optString("gender"))) {
				gender = 0;
			}
			String avatarUrl = jsonResponse.optString("figureurl_qq_2");
			
			nickname = jsonResponse.optString("nickname");
			// Qualified with the outer class because the local gender and avatarUrl variables hide
			// the inherited fields.
			QqUserInfoTask.this.gender = gender;
			QqUserInfoTask.this.avatarUrl = avatarUrl;
			
			String location = PrefsCache.getInstance().getString("user_location", "");
			InKeLog.logInfo("UploadUserInfoTask", "location:" + location);
			// verified, verifiedReason and description keep the base defaults of 0, null and null,
			// because the QQ response sets none of them.
			UserInfoController.updateUserInfo(updateUserInfoListener, nickname, gender, avatarUrl, verified, verifiedReason, location, description);
			
		}

		@Override
		public void onError(UiError e) {

			InKeLog.logInfo("UploadUserInfoTask", "IUiListener:onError:e:" + e);
			onLoginFail(-1);
			
		}

		@Override
		public void onCancel() {

			InKeLog.logInfo("UploadUserInfoTask", "IUiListener:onCancel");
			onLoginFail(-1);
			
		}
		
	};
	
	
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		UserInfo userInfo = new UserInfo(InKeApplication.getInstance(), tencent.getQQToken());
		userInfo.getUserInfo(uiListener);
		return null;
	}


	public void setTencent(Tencent tencent) {
		this.tencent = tencent;
	}

}
