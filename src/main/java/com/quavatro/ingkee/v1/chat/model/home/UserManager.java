/*
 * Singleton client for user account requests: verification info, Weibo bind, unbind and bind
 * check, and the hot-up apply and remaining-count calls. The request methods call HttpClientUtil
 * with the session key in the URL, parse the reply with a private Gson model, and report to a
 * ResultCallback as a value plus a code, 0 for success and -1 for failure, except that
 * fetchVerifyInfo passes the normalized server code. Verification and hot calls are signed by
 * buildSignedUrl. Binding runs in two steps: bindWeibo fetches the Weibo user, then
 * submitWeiboBind posts it to the server.
 */
package com.quavatro.ingkee.v1.chat.model.home;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.HttpClientUtil;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.model.ResponseCodes;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.manager.UserInfoManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.Random;

import org.apache.http.Header;

public class UserManager {
    
    protected static final String TAG = UserManager.class.getSimpleName();
    
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static UserManager instance;
    /**
     * Monitor held only while the instance is being created.
     */
    private static final Object LOCK = new Object();
    

    
    /**
     * Gson model for the verify reply; the profile is read from its data key next to the base
     * fields such as dm_error.
     */
    private class VerifyInfoModel  extends BaseModel{
		private static final long serialVersionUID = -6253735457266316521L;
		@SerializedName("data")
        public VerifyInfo data;
    }
    
    /**
     * Turns a bind or unbind reply into a Boolean callback: true with 0 only when the body parses
     * and dm_error is 0, false with -1 for any other reply or a transport failure.
     */
    private class BindResponseHandler extends TextHttpResponseHandler {
        
        public final ResultCallback<Boolean> callback;
        public BindResponseHandler(ResultCallback<Boolean> callback) {
            this.callback = callback;
        }
        
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            // With no callback the reply is dropped before it is parsed or logged.
            if (callback == null) {
                return;
            }
            
            BaseModel baseModel = GsonHelper.fromJson(s, BaseModel.class);
            InKeLog.logInfo(TAG, "" + s);
            if (baseModel == null || baseModel.dm_error != 0) {
                callback.onResult(false, -1);
            } else {
                callback.onResult(true, 0);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
            if (callback != null) {
                callback.onResult(false, -1);
            }
        }
    }
    
    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static UserManager getInstance(){
        if(instance == null) {
            synchronized (LOCK) {
                if(instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Appends uid, token and random to the session-keyed URL; the token is FileUtil2.hash of a
     * string built from the uid, a plus sign, the random number and a hyphen. Example: uid 42 and
     * random 123 hash "42+123-" and append &uid=42&token=<that hash>&random=123.
     */
    private String buildSignedUrl(String url, int uid) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer unSignBuffer = new StringBuffer();
        // nextInt(999999) yields 0 to 998 999 inclusive, drawn from a new Random on every call.
        int random = new Random().nextInt(999999);
        unSignBuffer.append(uid).append("+").append(random)
        .append("-").append("");
        String signed = FileUtil2.hash(unSignBuffer.toString());
        buffer.append(AppUtils.appendSessionKey(url)).append("&").append("uid=").append(uid)
        .append("&").append("token=").append(signed).append("&")
        .append("random=").append(random);
        return buffer.toString();
    }

    
    /**
     * 获取用户认证信息
     * @param uid
     * @param callback
     */
    public void fetchVerifyInfo(final int uid, final ResultCallback<VerifyInfo> callback) {
        // Signed with the uid being looked up, which need not be the current user's.
        String url = ConfigUrl.USER_SHOW.getUrl();
        url = buildSignedUrl(url, uid);
        HttpClientUtil.getWithDns(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                InKeLog.logInfo(TAG, "" + s);
                if (callback == null) {
                    return;
                }
                VerifyInfoModel infoModel = GsonHelper.fromJson(s, VerifyInfoModel.class);
                // A parsed reply passes its data, possibly null, with ResponseCodes.normalize
                // applied to dm_error; an unparsable body gives null and -1.
                if (infoModel != null) {
                    callback.onResult(infoModel.data, ResponseCodes.normalize(infoModel.dm_error));
                } else {
                    callback.onResult(null, -1);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                InKeLog.logInfo(TAG, "" + s);
                if (callback != null) {
                    callback.onResult(null, -1);
                }
            }
        });
    }
    
    /**
     * Only the session key is added, no signature; BindResponseHandler reports true with 0 or
     * false with -1.
     */
    public void unbindWeibo(final ResultCallback<Boolean> callback) {
        String url = ConfigUrl.USER_WEIBO_UNBIND.getUrl();
        url = AppUtils.appendSessionKey(url);
        HttpClientUtil.getWithDns(url, new BindResponseHandler(callback));
    }
    

    /**
     * A null callback returns at once without any request, since every outcome is reported through
     * it.
     */
    public void bindWeibo(final Oauth2AccessToken token, final ResultCallback<SinaWeiboInfo> callback) {
        if (callback == null) {
            return;
        }
        // An empty Weibo uid leaves weiboId at 0 and fails with null and -1; a non-numeric one
        // makes Long.parseLong throw NumberFormatException out of this method.
        long weiboId = 0;
        if (!TextUtils.isEmpty(token.getUid())) {
            weiboId = Long.parseLong(token.getUid());
        }
        if (weiboId <= 0) {
            callback.onResult(null, -1);
            return;
        }
        // The Weibo profile lookup must succeed first, because submitWeiboBind sends its profile
        // URL, screen name and avatar.
        WeiboShareManager.getInstance().showUser(InKeApplication.getInstance(),
                weiboId, new RequestListener() {
                    @Override
                    public void onComplete(String response) {
                        InKeLog.logInfo(TAG, "bindWeibo:response:" + response);
                        User user = User.parse(response);
                        if (user == null) {
                            callback.onResult(null, -1);
                            return;
                        }
                        submitWeiboBind(token, user, callback);
                    }

                    @Override
                    public void onWeiboException(WeiboException e) {
                        // Weibo SDK errors report the same null and -1 as a profile that fails to
                        // parse.
                        callback.onResult(null, -1);
                    }
                });
    }

	/**
	 * The caller always receives the prefilled profile, whatever the outcome; only the code, 0 or
	 * -1, tells success from failure.
	 */
	private void submitWeiboBind(final Oauth2AccessToken token, User user,
			final ResultCallback<SinaWeiboInfo> callback) {
		String url = ConfigUrl.USER_WEIBO_BIND.getUrl();
        url = AppUtils.appendSessionKey(url);
        InKeLog.logInfo(TAG, "bindWeibo:url=" + url);
        final RequestParams requestParams = new RequestParams(url);
        // The secret hashes the Weibo uid, app uid and session joined by "#"; e.g. Weibo uid 123
        // and app uid 42 give "123#42#" followed by the session before hashing.
        final String openidAndSecret = token.getUid() + "#"
                + UserInfoManager.getInstance().getUid() + "#"
                + UserInfoManager.getInstance().getSession();
        InKeLog.logInfo(TAG, "openId=" + token.getUid() + ";uid="
                + UserInfoManager.getInstance().getUid());
        String secret = FileUtil2.hash(openidAndSecret);
        requestParams.setMethod(1);
        requestParams.addParam("url", user.profile_url);
        requestParams.addParam("nick", user.screen_name);
        requestParams.addParam("img", user.avatar_large);
        requestParams.addParam("openid", token.getUid());
        requestParams.addParam("access_token", token.getToken());
        requestParams.addParam("expire_time", token.getExpiresTime());
        requestParams.addParam("secret", secret);
        // Filled from the Weibo profile before the request; isBinded is not set here and stays 0.
        final SinaWeiboInfo sinaWeiboInfo = new SinaWeiboInfo();
        sinaWeiboInfo.nickName = user.screen_name;
        sinaWeiboInfo.url = user.profile_url;
        sinaWeiboInfo.portrait = user.avatar_large;
        // Discards the Boolean from BindResponseHandler and forwards the prefilled info with its
        // code.
        ResultCallback<Boolean> cb = new ResultCallback<Boolean>() {
            
            @Override
            public void onResult(Boolean result, int code) {
                if (callback != null) {
                    callback.onResult(sinaWeiboInfo, code);
                }
            }
            
            @Override
            public void onFinish() {
            }
        };
        // Parameters go in a JSON body from transParamsToJson rather than in the URL.
        HttpClientUtil.postWithDns(requestParams.getUrl(), requestParams.transParamsToJson(), new BindResponseHandler(cb));
	}

	/**
	 * 检测用户是否绑定了微博
	 * @param uid 用户id
	 */
	public void checkWeiboBind(final int uid,final ResultCallback<SinaWeiboInfo> callback){
		// Reports the info with 0 only when the reply succeeds and says bound; every other case
		// gives null and -1.
		String url = ConfigUrl.USER_WEIBO_ISBIND.getUrl();
		url = AppUtils.appendSessionKey(url);
		RequestParams params = new RequestParams(url);
		params.addParam("", uid);
		HttpClientUtil.getWithDns(params.getUrl(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				InKeLog.logInfo(TAG, "isBind:responseString=" + s);
				if (callback == null) {
					return;
				}

				WeiboBindModel baseModel = GsonHelper.fromJson(s, WeiboBindModel.class);

				if (baseModel == null || baseModel.dm_error != 0) {
					callback.onResult(null, -1);
					return;
				}
				// Only isBinded 1 counts as bound; any other value reports null and -1 even though
				// the reply itself succeeded.
				if (baseModel.content.isBinded == 1) {
					callback.onResult(baseModel.content, 0);
				} else {
					callback.onResult(null, -1);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				if (callback != null) {
					callback.onResult(null, -1);
				}

			}
		});
	}
	
	/**
	 * Gson model for the bind check, with the info under the content key.
	 */
	private class WeiboBindModel extends BaseModel{
		private static final long	serialVersionUID	= 1L;
		@SerializedName("content")
		public SinaWeiboInfo        content;

	}
    
    /**
     * Gson model for hot-up replies; data carries a title and a result text.
     */
    private class HotUpModel extends BaseModel {
        private class HotUpData {
            @SerializedName("title")
            public String title;
            
            @SerializedName("result")
            public String result;
        }
        
		private static final long	serialVersionUID	= 1L;
		@SerializedName("data")
        public HotUpData           data;
    }
    
    /**
     * Signed with the current user's uid. The callback gets the title, empty when data is missing,
     * with 0 only when dm_error is 0 and data.result equals "success", and -1 otherwise.
     */
    public void applyHotUp(final ResultCallback<String> callback) {
        String url = ConfigUrl.USER_HOT_UP.getUrl();
        url = buildSignedUrl(url, UserInfoManager.getInstance().getUid());
        HttpClientUtil.getWithDns(url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                InKeLog.logInfo(TAG, "applyHotUp:responseString" + s);
                if (callback == null) {
                    return;
                }
                HotUpModel baseModel = GsonHelper.fromJson(s, HotUpModel.class);

                // An unparsable body returns without calling the callback, so the caller hears
                // nothing.
                if (baseModel == null) {
                    return;
                } else {
                    String title = "";
                    InKeLog.logInfo(TAG, "applyHotUp:responseString:errinfo"
                            + baseModel.error_msg);
                    if (baseModel != null && baseModel.data != null) {
                        title = baseModel.data.title;
                    }

                    if (baseModel == null || baseModel.dm_error != 0) {
                        callback.onResult(title, -1);
                        return;
                    }

                    if ("success".equals(baseModel.data.result)) {
                        callback.onResult(title, 0);
                    } else {
                        callback.onResult(title, -1);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    callback.onResult("", -1);
                }
            }
            
        });

    }
    
    /**
     * Gson model for the remaining-count reply, with the count under data.remain.
     */
    private class HotRemainModel extends BaseModel {
        private class RemainData {
            @SerializedName("remain")
            public int  remain;
        }
        
		private static final long	serialVersionUID	= 1L;
		@SerializedName("data")
        public RemainData           data;
    }
    
    /**
     * Signed with the current user's uid; reports the remain count with 0 when dm_error is 0 and
     * data is present.
     */
    public void fetchHotRemain(final ResultCallback<Integer> callback) {
        String url = ConfigUrl.USER_HOT_REMAIN.getUrl();
        url = buildSignedUrl(url, UserInfoManager.getInstance().getUid());
        HttpClientUtil.getWithDns(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
               InKeLog.logInfo(TAG, "getHotRemain:responseString=" + s);
               if (callback == null) {
                   return;
               }
               HotRemainModel baseModel = GsonHelper.fromJson(s, HotRemainModel.class);
               
               // An unparsable body returns without calling the callback.
               if (baseModel == null) {
                   return;
               }    
               if (baseModel != null && baseModel.dm_error == 0 && baseModel.data != null) {
                   callback.onResult(baseModel.data.remain, 0);
               } else if(baseModel != null && baseModel.data != null){
                   callback.onResult(baseModel.data.remain, -1);
               } else {
                   callback.onResult(0, -1);
               }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (callback != null) {
                    // Transport failure reports 0 with -1.
                    callback.onResult(0, -1);
                }
            }
        });
   }
   
    
}
