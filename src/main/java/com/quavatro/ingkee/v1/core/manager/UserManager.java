/*
 * Keeps the signed-in session and the user's profile, both cached on disk, and builds the
 * parameters sent with requests. The single instance restores the login result first and then the
 * profile, because the profile's cache path is keyed by the uid taken from that login result.
 * Every accessor reloads from disk when its field is null. Requests read uid and session from the
 * same login result, so they carry 0 and "" when nobody is signed in. Static helpers check the
 * login form input and return a Pair2 whose code is 0 on success. The main-thread handler opens
 * the login page after a short delay.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.HttpParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.task.SimpleBackgroundTask;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.connection.Network;
import com.quavatro.ingkee.config.AppConfig;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.values.Pair2;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.entity.user.SelfCenterCacheModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.room.dialog.CreateRoomDialog;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.socket.ConnectionManager;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserManager {

	private static UserManager instance = null;

	/**
	 * Bound to the main looper, so a what of 20 opens the login page on the UI thread. It uses the
	 * Context carried in msg.obj, which requireLogin sets.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			Context context = (Context) msg.obj;
			switch (msg.what) {
			case 20: // navigation to login page
				Navigator.openLogin(context, false);
				break;
			}
		}
	};

	/**
	 * Null means no login has been restored or set yet, or logout has cleared it.
	 */
	private LoginResultModel loginResult = null; // 登录信息对象
	private UserModel user = null; // 个人信息对象
	private SelfCenterCacheModel selfCenterCache = null; // 管理个人中心的缓存信息
	private UserModel cachedUser;

	/**
	 * The login result must be read before the profile. getUid() returns 0 while loginResult is
	 * null, so that order picks the right profile cache path.
	 */
	private UserManager() {
		loginResult = (LoginResultModel) AppUtils2.readObject(AppUtils2.getLoginCachePath());
		user = (UserModel) AppUtils2.readObject(AppUtils2.getUserCachePath(getUid()));
		selfCenterCache = new SelfCenterCacheModel();
		InKeLog.logInfo("UserManager", "UserManager():mLoginResult:" + loginResult + "mUserModel:" + user);
	}
	
	/**
	 * Returns code 3 for a null or blank code and code 4 for fewer than four characters. For
	 * example, "ab1" gives code 4. It also returns code 4 when the code contains a character in
	 * the CJK range that the regex names, and code 0 otherwise.
	 */
	public static Pair2 validateCode(Context context, String code) {
		if (code != null) {
			code = code.trim();
		}
		Pair2 result = new Pair2();
		try {
			if (StringUtils.isEmpty(code)) {
				result.code = 3;
				result.message = StringUtils.getString(R.string.login_input_code_tip);
				return result;
			}
			// 验证码至少4位
			else if (code.length() < 4) {
				result.code = 4;
				result.message = StringUtils.getString(R.string.login_code_format_error);
				return result;
			}
			// 验证码不能是包含汉字
			else if (code.matches("[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*")) {
				result.code = 4;
				result.message = StringUtils.getString(R.string.login_code_format_error);
				return result;
			} 
			else {
				result.code = 0;
				return result;
			}

		} catch (Resources.NotFoundException e) {
			InKeLog.logThrowable("UserManager", "resources not found", e);
		}
		
		return result;
	}
	
	

	// 正则验证手机号码
	/**
	 * @param length 手机号长度
	 */
	public static Pair2 validatePhone(Context context, String countryCode, String phoneOrEmail, int length) {
		if (phoneOrEmail != null) {
			phoneOrEmail = phoneOrEmail.trim();
		}
		
		Pair2 result = new Pair2();
		try {
			if (StringUtils.isEmpty(phoneOrEmail)) {
				result.code = 1;
				result.message = StringUtils.getString(R.string.login_phone_name_null);
				return result;
			} else if (phoneOrEmail.length() < length) {
				result.code = 2;
				result.message = StringUtils.getString(R.string.login_phone_name_fail_prefix) + length
						+ StringUtils.getString(R.string.login_phone_name_fail_suffix);
				return result;
			} else {
				// The pattern check is only for "+86" numbers.
				if (countryCode.equals("+86")) {
					Pattern phonePttern = Pattern.compile("^(\\+86|86)?1[0-9]{10}");
					Matcher m = phonePttern.matcher(phoneOrEmail);
					if (m.matches() == false) {
						result.code = 2;
						result.message = StringUtils.getString(R.string.login_phone_name_fail_prefix) + length
								+ StringUtils.getString(R.string.login_phone_name_fail_suffix);
						return result;
					}
				}
				result.code = 0;
				return result;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	
	
	private static class InstanceHolder {
		private static final UserManager INSTANCE = new UserManager();
	}

	/**
	 * InstanceHolder creates the manager when it is first used. After that, this always returns
	 * the same object.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			instance = InstanceHolder.INSTANCE;
		}
		return instance;
	}
	
	/**
	 * If encoding throws, the input is returned as it was given.
	 */
	public String urlEncode(String str){
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	// 设置登录信息对象
	public void setLoginResult(LoginResultModel r) {
		loginResult = r;
		LogReporter.getInstance().refreshLogUrls();
		AppUtils2.writeObject(AppUtils2.getLoginCachePath(), loginResult);
	}

	// 设置用户信息的对象
	public void setUser(UserModel user) {
		InKeLog.logInfo("UserManager", "setUser:user:" + user);
		this.user = user;
		AppUtils2.writeObject(AppUtils2.getUserCachePath(getUid()), this.user);
	}

	// 提示登录条件
	public boolean requireLogin(Context context) {
		if (!isLogin()) {
			ToastHelper.show(StringUtils.getString(R.string.login_more_fun));
			// 关闭之前的定时器，防止多次打开登录页面
			if (handler.hasMessages(20)) {
				handler.removeMessages(20);
			}
			// 启动一个定时器跳转到登录页面
			Message msg = handler.obtainMessage();
			msg.what = 20;
			msg.obj = context;
			handler.sendMessageDelayed(msg, 300);
			return false;
		}
		return true;
	}

	// 登录状态
	public boolean isLogin() {
		LoginResultModel r = getLoginResult();
		if (r == null || r.uid == 0 || TextUtils.isEmpty(r.session)) {
			InKeLog.logInfo("UserManager", "isLogin:false");
			return false;
		}
		InKeLog.logInfo("UserManager", "isLogin:true");
		return true;
	}

	// 获取登录信息对象
	public LoginResultModel getLoginResult() {
		if (loginResult == null) {
			loginResult = (LoginResultModel) AppUtils2.readObject(AppUtils2.getLoginCachePath());
		}
		return loginResult;
	}

	// 获取个人信息，内存中没有时从本地缓存读取
	public UserModel getUser() {
		if (user == null) {
			cachedUser = (UserModel) AppUtils2.readObject(AppUtils2.getUserCachePath(getUid()));
			user = cachedUser;
		}
		return user;
	}

	// 保存用户信息
	public void saveUser() {
		if (user == null) {
			return;
		}
		new SimpleBackgroundTask() {
			@Override
			protected void doInBackground() {
				AppUtils2.writeObject(AppUtils2.getUserCachePath(getUid()),
						user);
			}
		}.execute();
	}

	// 清除登录信息，退出
	public void logout() {

		ConnectionManager.getInstance().stop();
		PushManager2.getInstance().registerClient("");
		
		CreateRoomDialog.resetShareState();

		if (loginResult == null) {
			return;
		}
		AppUtils.saveUserBindPhone("", UserManager.getInstance().getUid());
		
		// The uid and session are blanked before the result is persisted, so the copy on disk is
		// already logged out.
		loginResult.uid = 0;
		loginResult.session = "";

		AppUtils2.writeObject(AppUtils2.getLoginCachePath(), loginResult);
		if (!FileUtil.deleteFile(new File(AppUtils2.getLoginCachePath()))) {
		}
		// With the field null, getLoginResult reloads from the cache path on its next call. Other
		// parts of the app learn of the logout through message 1002.
		loginResult = null;
		LogReporter.getInstance().refreshLogUrls();
		MessageCenter.getInstance().post(
				1002, 0, 0, null);
	}

	// 请求参数拼接（KV）
	public String buildRequestParams() {
		StringBuffer sb = new StringBuffer();
		String aid = Settings.Secure.getString(
				InKeApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		InKeLog.logInfo("UserManager", "androidId:" + aid);
		sb.append("lc=").append(AppConfig.locale);
		sb.append("&").append("cv=").append(AppConfig.clientVersion);
		sb.append("&").append("cc=").append(AppConfig.channelCode);
		sb.append("&").append("ua=").append(getEncodedUserAgent());
		sb.append("&").append("uid=").append(getUid());
		sb.append("&").append("sid=").append(getSession());
		sb.append("&").append("devi=")
				.append(AppConfig2.deviceId);
		sb.append("&").append("imsi=").append(AppConfig2.imsi);
		sb.append("&").append("imei=").append(AppConfig2.imei);
		sb.append("&").append("icc=").append(AppConfig2.iccid);
		sb.append("&").append("conn=").append(Network.getConnectionType(AppConfig2.appContext));
		sb.append("&").append("vv=").append(SDKToolkit.Version());
		sb.append("&").append("aid=").append(aid);
        sb.append("&").append("osversion=").append("android_"+Build.VERSION.SDK_INT);
		sb.append("&").append("proto=").append(4);
        sb.append("&smid="+urlEncode(AppConfig2.smId));
		return sb.toString();
	}
	/**
	 * Gives the same string as buildRequestParams, with tg= appended and set to the Android ID.
	 */
	public String buildRequestParamsWithTag() {
		StringBuffer sb = new StringBuffer();
		String aid = Settings.Secure.getString(
				InKeApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		InKeLog.logInfo("UserManager", "androidId:" + aid);
		sb.append("lc=").append(AppConfig.locale);
		sb.append("&").append("cv=").append(AppConfig.clientVersion);
		sb.append("&").append("cc=").append(AppConfig.channelCode);
		sb.append("&").append("ua=").append(getEncodedUserAgent());
		sb.append("&").append("uid=").append(getUid());
		sb.append("&").append("sid=").append(getSession());
		sb.append("&").append("devi=")
				.append(AppConfig2.deviceId);
		sb.append("&").append("imsi=").append(AppConfig2.imsi);
		sb.append("&").append("imei=").append(AppConfig2.imei);
		sb.append("&").append("icc=").append(AppConfig2.iccid);
		sb.append("&").append("conn=").append(Network.getConnectionType(AppConfig2.appContext));
		sb.append("&").append("vv=").append(SDKToolkit.Version());
		sb.append("&").append("aid=").append(aid);
        sb.append("&").append("osversion=").append("android_"+Build.VERSION.SDK_INT);
		sb.append("&").append("proto=").append(4);
        sb.append("&smid="+urlEncode(AppConfig2.smId));
        sb.append("&").append("tg=").append(aid);
		return sb.toString();
	}

	// 获取去掉空格的UserAgent
	public String getUserAgent() {
		try {
			return AppConfig2.userAgent.replace(" ", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// 获取编码后的UserAgent
	public String getEncodedUserAgent() {
		try {
			String ua = AppConfig2.userAgent.replace(" ", "");
			return URLEncoder.encode(ua, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	// 获取uid
	public int getUid() {
		if (loginResult == null) {
			return 0;
		}
		return loginResult.uid;
	}
	
	public SelfCenterCacheModel getSelfCenterCache() {
		return selfCenterCache;
	}

	// 获取session
	public String getSession() {
		if (loginResult == null) {
			return "";
		}
		return loginResult.session;
	}

	// 获取HTTP请求参数包
	public HttpParams getHttpParams() {
		HttpParams params = new HttpParams();
		String aid = Settings.Secure.getString(
				InKeApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		params.put("lc", AppConfig.locale);
		params.put("cv", AppConfig.clientVersion);
		params.put("cc", AppConfig.channelCode);
		params.put("ua", getUserAgent());
		params.put("uid", getUid());
		params.put("sid", getSession());
		params.put("devi", AppConfig2.deviceId);
		params.put("imsi", AppConfig2.imsi);
		params.put("imei", AppConfig2.imei);
		params.put("icc", AppConfig2.iccid);
		params.put("conn", Network.getConnectionType(AppConfig2.appContext));
		params.put("vv", SDKToolkit.Version());
		params.put("aid", aid);
        params.put("osversion",  "android_"+Build.VERSION.SDK_INT);
		params.put("proto", 4);
        params.put("smid", AppConfig2.smId);
		return params;

	}
}
