/*
 * Loads the Weibo account's profile and uploads it through the base task. doInBackground reads the
 * stored OAuth token, turns its uid string into a long, and calls showUser with weiboListener.
 * onComplete parses the JSON into a User and copies the screen name, gender, large avatar,
 * verification flag and reason, and description into the inherited fields. It then calls
 * updateUserInfo with the saved location. An empty response, an unparsable User or a Weibo
 * exception each report onLoginFail(-1).
 */
package com.quavatro.ingkee.v1.ui.activity.upload;

import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboTokenStorage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

public class WeiboUserInfoTask extends UploadUserInfoTask {
	
	/** show 用户信息 接口返回结果的监听器 */
    private RequestListener weiboListener = new RequestListener() {
        
        @Override
        public void onComplete(String response) {
            
        	InKeLog.logInfo("UploadUserInfoTask", "response:" + response);
            if (TextUtils.isEmpty(response)) {
                
            	onLoginFail(-1);
                return;
            }
            // 调用 User#parse 将JSON串解析成User对象
            User user = User.parse(response);
            if (user != null) {
                
            	InKeLog.logInfo("UploadUserInfoTask", "获取User信息成功，用户昵称：" + user.screen_name);
            	// Weibo gender "m" maps to 1 and "f" maps to 0; any other value keeps 3.
            	int gender = 3;
            	if("m".equals(user.gender)) {
            		gender = 1;
            	}else if("f".equals(user.gender)) {
            		gender = 0;
            	}
            	InKeLog.logInfo("UploadUserInfoTask", "user.avatar_large:" + user.avatar_large);
            	WeiboUserInfoTask.this.nickname = user.screen_name;
            	WeiboUserInfoTask.this.gender = gender;
            	WeiboUserInfoTask.this.avatarUrl = user.avatar_large;
            	// The boolean flag becomes the 1 or 0 form that the upload takes.
            	WeiboUserInfoTask.this.verified = user.verified ? 1 : 0;
            	WeiboUserInfoTask.this.verifiedReason = user.verified_reason;
            	WeiboUserInfoTask.this.description = user.description;

    			// The location is read from the preference key user_location and is an empty
    			// string when unset.
    			String location = PrefsCache.getInstance().getString("user_location", "");
    			InKeLog.logInfo("UploadUserInfoTask", "location:" + location);
    			UserInfoController.updateUserInfo(updateUserInfoListener, nickname, gender, avatarUrl, verified, verifiedReason, location, description);
            	
            }else {
            	
            	onLoginFail(-1);
            	
            }
            
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
            
        	InKeLog.logDebug("UploadUserInfoTask", "onWeiboException:" + e.getMessage());
        	// The exception message is parsed as a Weibo error only for logging; the failure code
        	// is -1 either way.
        	ErrorInfo info = ErrorInfo.parse(e.getMessage());
        	InKeLog.logInfo("UploadUserInfoTask", "onWeiboException:ErrorInfo:" + info.toString());
        	onLoginFail(-1);
        	
        }
        
    };

	@Override
	protected Void doInBackground(Void... params) {
		
		Oauth2AccessToken accessToken = WeiboTokenStorage.loadToken(InKeApplication.getInstance());
		// An empty uid gives 0, so "" leads to showUser with uid 0; Long.parseLong throws on a uid
		// that is not numeric.
		long uid = TextUtils.isEmpty(accessToken.getUid()) ? 0:Long.parseLong(accessToken.getUid());
		WeiboShareManager.getInstance().showUser(InKeApplication.getInstance(), uid, weiboListener);
		return null;
	}

}
