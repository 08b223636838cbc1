/*
 * Maps a WeChat profile, given through setWxUserInfo before the task runs, onto the base task's
 * fields and uploads it. doInBackground fills the fields, then posts the updateUserInfo call to
 * the main thread through mainHandler.
 */
package com.quavatro.ingkee.v1.ui.activity.upload;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.WxUserInfo;

public class WeixinUserInfoTask extends UploadUserInfoTask {
	
	public static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private WxUserInfo wxUserInfo = null;

	@Override
	protected Void doInBackground(Void... arg0) {
		
		nickname = wxUserInfo.nickname;
		gender = 3;
		// WeChat sex 1 maps to 1 and 2 maps to 0; 0 or any other value keeps 3.
		if(1==wxUserInfo.sex) {
			gender = 1;
		}else if(2==wxUserInfo.sex) {
			gender = 0;
		}
		avatarUrl = wxUserInfo.headimgurl;
		verified = 0;
		verifiedReason = "";
		description = "";

		// Declared final so that the posted Runnable can capture it.
		final String location = PrefsCache.getInstance().getString("user_location", "");
		InKeLog.logInfo("UploadUserInfoTask", "location:" + location);
		// The upload request starts on the main looper, not on the background thread that
		// doInBackground runs on.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				
				UserInfoController.updateUserInfo(updateUserInfoListener, nickname, gender, avatarUrl, verified, verifiedReason, location, description);
				
			}
			
		});
		
		return null;
	}

	public void setWxUserInfo(WxUserInfo wxUserInfo) {
		this.wxUserInfo = wxUserInfo;
	}

}
