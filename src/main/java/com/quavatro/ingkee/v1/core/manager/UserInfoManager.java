package com.quavatro.ingkee.v1.core.manager;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserResultModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;

import org.apache.http.Header;

/**
 * The logged-in account's identity and profile: uid and session come from UserManager, and sync
 * refetches the profile from the server.
 */
public class UserInfoManager {

    private static final String TAG = "UserInfoManager";
    private static final UserInfoManager instance = new UserInfoManager();

    private UserInfoManager() {
    }

    public static UserInfoManager getInstance() {
        return instance;
    }

    public int getUid() {
        return UserManager.getInstance().getUid();
    }

    public String getSession() {
        return UserManager.getInstance().getSession();
    }

    /**
     * Fetches the own profile; on success it replaces the stored user and message 50103 (user info
     * updated) is sent. Does nothing while logged out.
     */
    public void sync() {
        if (!UserManager.getInstance().isLogin()) {
            return;
        }
        UserInfoController.getUserInfo(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                UserResultModel model = GsonHelper.fromJson(responseString, UserResultModel.class);
                if (model == null || model.dm_error != 0 || model.user == null) {
                    InKeLog.logInfo(TAG, "sync:failed:" + responseString);
                    return;
                }
                UserManager.getInstance().setUser(model.user);
                MessageCenter.getInstance().sendMessage(50103, 0, 0, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo(TAG, "sync:onFailure:" + statusCode + " " + throwable);
            }
        }, getUid());
    }
}
