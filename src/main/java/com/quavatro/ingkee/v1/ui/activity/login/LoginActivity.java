/*
 * Runs the login screen, which offers Weibo, WeChat, QQ and phone sign-in and takes each
 * third-party login through two stages. First the platform SDK authorizes the user and returns an
 * identity, then AccountCtrl sends it to the server, and a TextHttpResponseHandler parses the JSON
 * reply. On success each handler saves the login type, passes the model to UserManager, registers
 * push, starts a user-info task and calls onLoginComplete, which checks the server's secret before
 * switching storage, opening the main page and finishing. WeChat results arrive through
 * MessageCenter message 3020, so that listener is added in onResume and removed in onDestroy or
 * before phone login, while QQ and Weibo results come back through onActivityResult. onResume and
 * onClick are wrapped in AspectJ join points whose static parts are built once in the static
 * block.
 */
package com.quavatro.ingkee.v1.ui.activity.login;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.ClickTraceAspect;
import com.quavatro.ingkee.aspect.ResumeTraceAspect;
import com.quavatro.ingkee.common.ClickThrottle;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.CalendarUtil;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.FileUtil2;
import com.quavatro.ingkee.common.util.FunTask;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.db.DbManager;
import com.quavatro.ingkee.entity.account.LoginResultModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.logic.account.AccountCtrl;
import com.quavatro.ingkee.v1.core.logic.tencent.BaseUiListener;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboTokenStorage;
import com.quavatro.ingkee.v1.core.logic.weixin.WeixinAccount;
import com.quavatro.ingkee.v1.core.logic.weixin.bean.WxUserInfo;
import com.quavatro.ingkee.v1.core.manager.PushManager2;
import com.quavatro.ingkee.v1.core.manager.SessionManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.ui.activity.upload.QqUserInfoTask;
import com.quavatro.ingkee.v1.ui.activity.upload.WeiboUserInfoTask;
import com.quavatro.ingkee.v1.ui.activity.upload.WeixinUserInfoTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.component.view.AttentionComponentView;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends IngKeeBaseActivity implements OnClickListener {

	private static final String TAG = "LoginActivity";

	/**
	 * Set once by the static initializer before any instance exists, then shared by every onResume
	 * and onClick call to build that call's join point.
	 */
	private static JoinPoint.StaticPart resumeStaticPart;
	private static JoinPoint.StaticPart clickStaticPart;

	static {
		initJoinPoints();
	}

	private View sinaButton;
	private View wechatButton;
	private View qqButton;
	private View phoneButton;
	private TextView termsView;
	private Tencent tencent;
	private AttentionComponentView attentionView;

	private void reportLoginPage() {
		ServiceLogProxy.trackEvent(InKeApplication.getInstance(), "login");
	}

	// Static join point descriptors for the traced onResume and onClick executions
	private static void initJoinPoints() {
		Factory factory = new Factory("LoginActivity.java", LoginActivity.class);
		// The modifier strings follow java.lang.reflect.Modifier: 4 marks onResume as protected
		// and 1 marks onClick as public, matching the declarations below.
		resumeStaticPart = factory.makeSJP("method-execution",
		        factory.makeMethodSig("4", "onResume", "com.quavatro.ingkee.v1.ui.activity.login.LoginActivity", "", "",
		                "", "void"), 168);
		clickStaticPart = factory.makeSJP("method-execution",
		        factory.makeMethodSig("1", "onClick", "com.quavatro.ingkee.v1.ui.activity.login.LoginActivity",
		                "android.view.View", "v", "", "void"), 378);
	}

	@Override
	protected boolean canGotoLogin() {
		return false;
	}

	@Override
	protected boolean canShowCommand() {
		return false;
	}

	/**
	 * overridePendingTransition only takes effect right after finish(), so the exit slide must
	 * come after super.finish() and not before it.
	 */
	@Override
	public void finish() {
		super.finish();
		InKeLog.logDebug(TAG, "finish");
		playExitAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		InKeLog.logDebug(TAG, "onActivityResult requestCode=" + requestCode + " resultCode="
		        + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are forwarded, so a cancelled or failed return reaches neither
		// the Tencent nor the Weibo callback from here.
		if (resultCode == RESULT_OK) {
			/** QQ **/
			if (isQQLoginPending) {
				Tencent.onActivityResultData(requestCode, resultCode, data, tencentQQListener);
				// 10100: QQ SDK API request
				if (requestCode == 10100) {
					InKeLog.logDebug(TAG, "onActivityResult REQUEST_API");
					if (resultCode == 10101) {
						Tencent.handleResultData(data, tencentQQListener);
						InKeLog.logDebug(TAG, "-->onActivityResult handle logindata");
					}
				} else if (requestCode == 10102) {
					InKeLog.logDebug(TAG, "onActivityResult REQUEST_APPBAR");
				}
			}
			// 微博授权成功之后,执行相关操作
			switch (requestCode) {
				// Weibo SSO request code
				case 32973:
					// The SSO handler is read from the WeiboShareManager singleton, and the
					// callback is skipped when that handler is null.
					if (WeiboShareManager.getInstance().ssoHandler != null) {
						WeiboShareManager.getInstance().ssoHandler.authorizeCallBack(
						        requestCode,
						        resultCode, data);
					}
					break;
			}
		}
	}

	/**
	 * Counts back presses inside a 1500 ms window. A first press shows a toast and schedules a
	 * reset, and a second press before the reset sends the default request. For example, presses
	 * at 0 ms and 800 ms give a count of 2 and take the else branch, while presses at 0 ms and
	 * 2000 ms each show the toast. super.onBackPressed is never called, so back never finishes
	 * this screen directly.
	 */
	private int backPressCount = 0;

	@Override
	public void onBackPressed() {
		backPressCount++;
		if (backPressCount <= 1) {
			ToastHelper.showWithDuration(StringUtils.getString(
					R.string.tip_base_exit), 0);
			mHandler.postDelayed(new FunTask() {
				@Override
				public void execute() {
					backPressCount = 0;
				}
			}, 1500);
		} else {
			AppUtils.sendDefaultRequest(InKeApplication.getInstance());
		}
	}

	/**
	 * errorCode is only logged and the user always sees the same toast; every caller in this class
	 * passes -1.
	 */
	private void onLoginFail(int errorCode) {
		InKeLog.logDebug(TAG, "onLoginFail:errorCode:" + errorCode);
		ToastHelper.show(StringUtils.getString(R.string.login_fail));
	}

	/**
	 * Called after setLoginResult has stored the new session, and only continues when the server's
	 * secret matches a digest built on the client from that session and uid.
	 */
	private void onLoginComplete(String phone, String secrite_client_side) {
		InKeLog.logDebug(TAG, "onLoginComplete:userid:" + UserManager.getInstance().getUser()
		        + "phone:"
		        + phone);

		// Joins a fixed prefix, a constant, the current session, the uid and a second constant
		// with "#" separators, and FileUtil2.digest turns that text into the value compared below.
		String string = "IKLOGIN#" + "SIGN_CODE_PLACEHOLDER" + "#"
		        + UserManager.getInstance().getSession() + "#"
		        + UserManager.getInstance().getUid() + "#" + "PRIVATE_KEY_PLACEHOLDER";

		// An empty or mismatched secret ends the method with no toast, no navigation and no
		// finish, so the user stays on this screen after the server reported success.
		if (!(!TextUtils.isEmpty(secrite_client_side) && secrite_client_side
		        .equals(FileUtil2
		                .digest(string)))) {
			return;
		}

		// The database name and the chat controller are switched to the new user before message
		// 1001 is broadcast and the main page starts.
		DbManager.getInstance().updateDbName();
		ModelLocator.getChatController().resetChat();
		InKeLog.logDebug(TAG, "onLoginComplete:DATABASE_NAME:" + DbManager.dbName);
		// 1001: app login message
		MessageCenter.getInstance().sendMessage(1001, 0, 0, null);
		startMainActivity();
		SessionManager.getInstance().startSession();
		// The bound phone is saved only when the server returned one, keyed by the uid that was
		// just stored.
		if (!TextUtils.isEmpty(phone)) {
			AppUtils.saveUserBindPhone(phone, UserManager.getInstance().getUid());
		}

		finish();
	}

	/**
	 * Sends a loginOpenIDFinish analytics event with the current network info. errmsg may be null,
	 * for example when model.error_msg is absent, and it is stored as given.
	 */
	private void logLogin(String platform, String errmsg, String status) {
		InKeLog.logDebug(TAG, "logLogin:platform:" + platform
		        + "errmsg:" + errmsg
		        + "status:" + status);

		Map<String, String> params = new HashMap<String, String>();
		params.put("conn", NetworkUtil.getNetWorkInfo());
		params.put("platform", platform);
		params.put("errmsg", errmsg);
		params.put("status", status);
		ServiceLogProxy.trackEventWithParams(this, "login",
		        "loginOpenIDFinish", params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		reportLoginPage();

		InKeLog.logDebug(TAG, "isLogin:" + UserManager.getInstance().isLogin());

		// A user who is already logged in leaves at once, so no views or Tencent instance are
		// bound. Android then goes straight to onDestroy without calling onResume.
		if (UserManager.getInstance().isLogin()) {
			finish();
			return;
		}

		sinaButton = this.findViewById(R.id.btn_sina);
		sinaButton.setOnClickListener(this);
		wechatButton = this.findViewById(R.id.btn_wechat);
		wechatButton.setOnClickListener(this);
		// 腾讯的QQ
		qqButton = this.findViewById(R.id.btn_qq);
		qqButton.setOnClickListener(this);
		phoneButton = this.findViewById(R.id.btn_phone);
		phoneButton.setOnClickListener(this);
		termsView = (TextView) this.findViewById(R.id.txt_terms);
		// setFlags replaces every paint flag with underline alone, which turns anti-aliasing off,
		// so the next line turns it back on.
		termsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置条款下划线
		termsView.getPaint().setAntiAlias(true);// 消除锯齿
		termsView.setOnClickListener(this);
		attentionView = (AttentionComponentView) this.findViewById(R.id.attentionView);
		// This Tencent instance runs the QQ login, receives the token in doComplete, and is later
		// passed to QqUserInfoTask.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		playEnterAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InKeLog.logDebug("LoginActivity", "LoginActivity:onDestroy()=移除监听事件");
		unregisterEventListener();
	}

	// 微信登录的回调信息
	private MessageListener wxListener = new MessageListener() {
		@Override
		public void onMessage(int type, int arg1, int arg2, Object listenerContext) {
			InKeLog.logDebug(TAG, "wechatRequestUnionidListener:dataobj:"
			        + listenerContext);
			mWxUserInfo = (WxUserInfo) listenerContext;
			if (mWxUserInfo != null) {
				InKeLog.logDebug(TAG, "mWxUserInfo.errcode:" + mWxUserInfo.errcode);
				InKeLog.logDebug(TAG, "mWxUserInfo.errmsg:" + mWxUserInfo.errmsg);
				InKeLog.logDebug(TAG, "mWxUserInfo.openid:" + mWxUserInfo.openid);
				InKeLog
				        .logDebug(TAG, "mWxUserInfo.nickname:" + mWxUserInfo.nickname);
				InKeLog.logDebug(TAG, "mWxUserInfo.sex:" + mWxUserInfo.sex);
				InKeLog
				        .logDebug(TAG, "mWxUserInfo.province:" + mWxUserInfo.province);
				InKeLog.logDebug(TAG, "mWxUserInfo.city:" + mWxUserInfo.city);
				InKeLog
				        .logDebug(TAG, "mWxUserInfo.country:" + mWxUserInfo.country);
				InKeLog.logDebug(TAG, "mWxUserInfo.headimgurl:" + mWxUserInfo.headimgurl);
				InKeLog.logDebug(TAG, "mWxUserInfo.privilege:" + mWxUserInfo.privilege);
				InKeLog.logDebug(TAG, "mWxUserInfo.unionid:" + mWxUserInfo.unionid);

				// commitEdits flushes the unionid before the network call, so it is kept even if
				// the server login fails.
				PrefsCache.getInstance().putString("wechat_unionid", mWxUserInfo.unionid);
				PrefsCache.getInstance().commitEdits();

				AccountCtrl.loginWithWechat("weixin",
				        mWxUserInfo.unionid, mWxUserInfo.openid, mWxUserInfo.refresh_token,
				        CalendarUtil.getFutureTimeMillis(), CalendarUtil.getFutureDateTime(),
				        wxLoginListener);
			} else {
				onLoginFail(-1);
				logLogin("wechat", "sdk_err_userinfo_null", "status_0");
			}
		}

	};

	// wechat login
	private WxUserInfo mWxUserInfo = null;
	/**
	 * Handles the server reply to the WeChat login. An empty body fails without an analytics
	 * event. Otherwise the parsed model is logged with its dm_error, and any value other than 0
	 * fails: dm_error 5 logs status_5 and then shows the failure toast.
	 */
	private TextHttpResponseHandler wxLoginListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logDebug(TAG, "weChatLoginListener:onSuccess");
			if (TextUtils.isEmpty(responseString)) {
				onLoginFail(-1);
				return;
			}

			LoginResultModel model = GsonHelper.fromJson(responseString,
			        LoginResultModel.class);

			if (model != null) {
				logLogin("wechat", model.error_msg, "status_" + model.dm_error);
			}

			if (model == null || model.dm_error != 0) {
				onLoginFail(-1);
				return;
			}
			InKeLog.logDebug(TAG, "weChatLoginListener:model.uid:" + model.uid
			        + "model.dm_error:" + model.dm_error);
			PrefsCache.getInstance().putString("ingkee_login_type",
			        "login_type_wx");
			PrefsCache.getInstance().commitEdits();
			UserManager.getInstance().setLoginResult(model);
			PushManager2.getInstance().registerCurrentClient();

			LogReporter.getInstance().sendLoginResultLog("weixin",
			        model.first_login ? 1 : 0, 0, null);
			// The task gets the WxUserInfo captured by wxListener, which is still set because that
			// listener starts this request.
			WeixinUserInfoTask task = new WeixinUserInfoTask();
			task.setWxUserInfo(mWxUserInfo);
			task.execute();

			onLoginComplete(model.phone, model.secret);
		}

		// A null body is replaced by "error" so that the result log always has text. The failure
		// toast is shown before the cause is classified.
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
		        Throwable throwable) {
			if (responseString == null) {
				responseString = "error";
			}

			LogReporter.getInstance().sendLoginResultLog("weixin", -1, statusCode,
			        responseString);

			InKeLog.logDebug(TAG, "weChatLoginListener:responseString:" + responseString
			        + "throwable:" + throwable);

			onLoginFail(-1);

			// A throwable that matches none of the three types keeps the default label: an
			// IOException logs svr_err_socket_timeout. With no throwable, only the result log is
			// sent and logLogin is not called.
			if (throwable != null) {
				String co = "svr_err_socket_timeout";
				if (throwable instanceof NetworkErrorException) {
					co = "svr_err_no_net";
				} else if (throwable instanceof SocketTimeoutException) {
					co = "svr_err_socket_timeout";
				} else if (throwable instanceof ConnectTimeoutException) {
					co = "svr_err_connection_timeout";
				}

				logLogin("wechat", co, "status_" + statusCode);
			}
		}
	};

	// 腾讯QQ登录
	private boolean isQQLoginPending = false;
	/**
	 * Handles the QQ SDK authorization result. A null result fails at once. Otherwise the token,
	 * expiry and openid are read and the openid and token are sent to the server through
	 * qqLoginListener.
	 */
	private IUiListener tencentQQListener = new BaseUiListener() {

		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			InKeLog.logDebug("BaseUiListener", "qqClientLoginListener:doComplete");
			if (values == null) {
				logLogin("qq", "sdk_err_result_null", "status_0");
				onLoginFail(-1);

				LogReporter.getInstance().sendLoginThirdAuthLog("qq", -1, "error");
				return;
			}
			// getString throws JSONException when a key is missing, which sends the flow to the
			// catch block and logs it the same way as a null result.
			try {
				String token = values.getString("access_token");
				String expires = values.getString("expires_in");
				String openId = values.getString("openid");
				InKeLog.logDebug("BaseUiListener", "qqClientLoginListener:expires:" + expires
				        + "openId:" + openId);

				// The token and openid are set on tencent only when all three values are
				// non-empty, yet the third-party success log and the server exchange run in every
				// case.
				if (!(TextUtils.isEmpty(token) || TextUtils.isEmpty(expires) || TextUtils
				        .isEmpty(openId))) {

					tencent.setAccessToken(token, expires);
					tencent.setOpenId(openId);
				}

				LogReporter.getInstance().sendLoginThirdAuthLog("qq", 0, null);
				AccountCtrl.loginWithThirdPlatform("qq",
				        openId, token, CalendarUtil.getFutureTimeMillis(),
				        CalendarUtil.getFutureDateTime(),
				        qqLoginListener);

				Log.d("===", openId + "" + "+" + CalendarUtil.getFutureTimeMillis() + "+" + CalendarUtil.getFutureDateTime());
			} catch (JSONException e) {
				e.printStackTrace();
				logLogin("qq", "sdk_err_result_null", "status_0");
				onLoginFail(-1);
				LogReporter.getInstance()
				        .sendLoginThirdAuthLog("qq", -1, e == null ? "error"
				                : e.toString());
			}
		}
	};

	/**
	 * Follows the same success and failure path as the WeChat handler but records login_type_qq
	 * and starts QqUserInfoTask.
	 */
	private TextHttpResponseHandler qqLoginListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logDebug(TAG, "weChatLoginListener:onSuccess");
			if (TextUtils.isEmpty(responseString)) {
				onLoginFail(-1);
				return;
			}

			LoginResultModel model = GsonHelper.fromJson(responseString,
			        LoginResultModel.class);

			if (model != null) {
				logLogin("qq", model.error_msg, "status_" + model.dm_error);
			}

			if (model == null || model.dm_error != 0) {
				onLoginFail(-1);
				return;
			}
			InKeLog.logDebug(TAG, "qqLoginListener:model.uid:" + model.uid
			        + "model.dm_error:" + model.dm_error);
			PrefsCache.getInstance().putString("ingkee_login_type",
			        "login_type_qq");
			PrefsCache.getInstance().commitEdits();
			UserManager.getInstance().setLoginResult(model);
			PushManager2.getInstance().registerCurrentClient();

			LogReporter.getInstance().sendLoginResultLog("qq",
			        model.first_login ? 1 : 0, 0, null);
			// The new mTencent is used only to log its token; the user-info task receives the
			// activity's tencent, which holds the token from doComplete.
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
			InKeLog.logDebug(TAG,
			        "====================:QQToken:" + mTencent.getQQToken());
			QqUserInfoTask task = new QqUserInfoTask();
			task.setTencent(tencent);
			task.execute();
			onLoginComplete(model.phone, model.secret);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
		        Throwable throwable) {
			if (responseString == null) {
				responseString = "error";
			}
			LogReporter.getInstance().sendLoginResultLog("qq", -1, statusCode,
			        responseString);
			InKeLog.logDebug(TAG, "qqLoginListener:responseString:" + responseString
			        + "throwable:" + throwable);
			onLoginFail(-1);

			if (throwable != null) {
				String co = "svr_err_socket_timeout";
				if (throwable instanceof NetworkErrorException) {
					co = "svr_err_no_net";
				} else if (throwable instanceof SocketTimeoutException) {
					co = "svr_err_socket_timeout";
				} else if (throwable instanceof ConnectTimeoutException) {
					co = "svr_err_connection_timeout";
				}

				logLogin("qq", co, "status_" + statusCode);
			}
		}
	};

	// 新浪微博登录
	private WeiboAuthListener sinaAuthLinstener = new WeiboAuthListener() {
		@Override
		@SuppressLint("SimpleDateFormat")
		public void onComplete(Bundle bundle) {
			InKeLog.logDebug(TAG, "用户信息请求成功");
			if (bundle == null) {
				logLogin("weibo", "sdk_err_result_null", "status_0");
				onLoginFail(-1);

				LogReporter.getInstance().sendLoginThirdAuthLog("weibo", -1,
				        "error");
				return;
			}

			Oauth2AccessToken accessToken = Oauth2AccessToken
			        .parseAccessToken(bundle);
			InKeLog.logDebug(TAG, "accessToken.isSessionValid():"
			        + accessToken.isSessionValid());
			if (accessToken != null && accessToken.isSessionValid()) {
				LogReporter.getInstance().sendLoginThirdAuthLog("weibo", 0, null);
				// The expiry is formatted only for the debug log; the server receives
				// WeiboShareManager.formatTime of the same value.
				String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				        .format(new java.util.Date(accessToken.getExpiresTime()));
				InKeLog.logDebug(TAG, "授权成功:expireTime:" + date);
				InKeLog.logDebug(TAG, "授权成功:uid:" + accessToken.getUid());
				WeiboTokenStorage.saveToken(InKeApplication
				        .getInstance(), accessToken);

				// performClick triggers the follow component's own click handling. The returned
				// flag, which is true when a click listener ran, is only logged.
				boolean attention = attentionView.performClick();
				InKeLog.logDebug(TAG, "sinaAuthLinstener:attention:" + attention);

				AccountCtrl.loginWithThirdPlatform("weibo",
				        accessToken.getUid(), accessToken.getToken(),
				        accessToken.getExpiresTime(),
				        WeiboShareManager.formatTime(accessToken.getExpiresTime()),
				        sinaWeiboLoginListener);
			} else {
				logLogin("weibo", "sdk_err_session_fail", "status_0");
				onLoginFail(-1);
			}

		}

		// Cancelling only shows a toast; neither logLogin nor LogReporter records it.
		@Override
		public void onCancel() {
			InKeLog.logDebug(TAG, "取消微博授权");
			ToastHelper.show(StringUtils.getString(R.string.login_cancel));
		}

		@Override
		public void onWeiboException(WeiboException exception) {
			InKeLog.logException(TAG, "微博授权出现异常", exception);
			LogReporter
			        .getInstance()
			        .sendLoginThirdAuthLog("weibo", -1,
			                exception == null ? "error" : exception.toString());
			onLoginFail(-1);
		}
	};

	/**
	 * Handles the server reply to the Weibo login with the same checks as the other handlers,
	 * records login_type_sina, and starts WeiboUserInfoTask with no argument.
	 */
	private TextHttpResponseHandler sinaWeiboLoginListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logDebug(TAG, "sinaWeiboLoginListener:onSuccess");
			if (TextUtils.isEmpty(responseString)) {
				onLoginFail(-1);
				return;
			}

			LoginResultModel model = GsonHelper.fromJson(responseString,
			        LoginResultModel.class);

			if (model != null) {
				logLogin("weibo", model.error_msg, "status_" + model.dm_error);
			}

			if (model == null || model.dm_error != 0) {
				onLoginFail(-1);
				return;
			}
			InKeLog.logDebug(TAG, "sinaWeiboLoginListener:model.uid:" + model.uid
			        + "model.dm_error:" + model.dm_error);
			PrefsCache.getInstance().putString("ingkee_login_type",
			        "login_type_sina");
			PrefsCache.getInstance().commitEdits();
			UserManager.getInstance().setLoginResult(model);
			PushManager2.getInstance().registerCurrentClient();

			LogReporter.getInstance().sendLoginResultLog("weibo",
			        model.first_login ? 1 : 0, 0, null);
			WeiboUserInfoTask wbUserTask = new WeiboUserInfoTask();
			wbUserTask.execute();

			onLoginComplete(model.phone, model.secret);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
		        Throwable throwable) {
			// Unlike the other handlers, the body is converted with toString before logging, which
			// is the same text because the null case was replaced above.
			if (responseString == null) {
				responseString = "error";
			}
			LogReporter.getInstance().sendLoginResultLog("weibo", -1, statusCode,
			        responseString.toString());
			InKeLog.logDebug(TAG, "sinaWeiboLoginListener:responseString:"
			        + responseString
			        + "throwable:" + throwable);

			onLoginFail(-1);

			if (throwable != null) {
				String co = "svr_err_socket_timeout";
				if (throwable instanceof NetworkErrorException) {
					co = "svr_err_no_net";
				} else if (throwable instanceof SocketTimeoutException) {
					co = "svr_err_socket_timeout";
				} else if (throwable instanceof ConnectTimeoutException) {
					co = "svr_err_connection_timeout";
				}

				logLogin("weibo", co, "status_" + statusCode);
			}
		}
	};

	/**
	 * The incoming screen slides in from the right while the one below stays still;
	 * playExitAnimation reverses this when finishing.
	 */
	private void playEnterAnimation() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);
	}

	private void playExitAnimation() {
		overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
	}

	// 3020: wechat token message
	private void registerEventListener() {
		// Called on every onResume, so the WeChat result can arrive while this screen is in front
		// again after returning from another screen.
		MessageCenter.getInstance().addListener(3020, wxListener);
	}

	private void unregisterEventListener() {
		MessageCenter.getInstance().removeListener(3020, wxListener);
	}

	private void startMainActivity() {
		InKeLog.logDebug(TAG, "startMainActivity");

		// The from_login extra tells MainPageActivity that it was opened from this screen.
		Intent intent = new Intent(this, MainPageActivity.class);
		intent.putExtra("from_login", true);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		// The join point is created before super.onResume, and the finally block makes sure the
		// resume advice runs even if super or the registration throws.
		JoinPoint point = Factory.makeJP(resumeStaticPart, this, this);
		try {
			super.onResume();

			registerEventListener();
		} finally {
			ResumeTraceAspect.aspectOf().afterResume(point);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		JoinPoint point = Factory.makeJP(clickStaticPart, this, this, v);
		try {
			// Cleared on every click, so only the QQ branch leaves it set for onActivityResult.
			isQQLoginPending = false;
			switch (v.getId()) {
				case R.id.txt_terms:
					InKeWebActivity.openLink(this, new WebKitParam(
					        StringUtils.getString(R.string.url_inke_privacy),
					        false, StringUtils.getString(R.string.login_terms_suffix)));
					break;
				case R.id.btn_sina:
					// The Sina, WeChat and QQ branches call logout before starting authorization;
					// the terms and phone branches do not.
					UserManager.getInstance().logout();
					WeiboShareManager.getInstance().authorize(this, sinaAuthLinstener);
					break;
				case R.id.btn_wechat:
					UserManager.getInstance().logout();
					// When WeChat is not installed, only a one-button tip is shown and no login
					// starts.
					if (!WeixinAccount.getInstance(this).isWxInstalled()) {
						DialogUtils.showOneButtonTip(this, StringUtils.getString(R.string.share_fail_not_install_tip));
					} else {
						WeixinAccount.getInstance(this).login();
					}
					break;
				case R.id.btn_qq:
					isQQLoginPending = true;
					UserManager.getInstance().logout();
					tencent.login(LoginActivity.this, "all", tencentQQListener);
					break;
				case R.id.btn_phone:
					// The early return still runs the finally block, so a throttled click is still
					// traced.
					if (ClickThrottle.isRapidClick()) {
						return;
					}
					// Removing the WeChat listener keeps message 3020 from reaching this screen
					// during phone login; onResume adds it again on return.
					unregisterEventListener();
					Navigator.openPhoneLogin(this, "FROM_LOGIN");
					break;
			}
		} finally {
			ClickTraceAspect.aspectOf().onClickTraced(point);
		}
	}
}
