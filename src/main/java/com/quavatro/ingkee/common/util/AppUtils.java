/*
 * Static helpers shared by the client's screens, covering text mapping, formatting, image URLs,
 * icon loading, gift filtering, camera launch, file I/O, clipboard, keyboard, screen lock and
 * device checks. Most methods stand alone and read global singletons such as UserManager,
 * LevelManager, ResourceManager, ConfigUrl and PrefsCache. The icon loaders decode bitmaps off the
 * calling thread and hand the result back through FunTask.handler or a loader callback. Follow
 * state travels as one of five string tokens ("following", "befollow", "mutual", "null", "self"),
 * and updateFollowState and mapFollowState derive the same next token from a token plus a followed
 * flag. The camera helpers each create a MediaStore URI, store it on the activity (and for some on
 * a static field of a target activity), then start the capture, so the result handler can find the
 * photo. The only mutable state here is userTypeCache; the synchronized static methods share the
 * class lock.
 */
package com.quavatro.ingkee.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.config.AppInit;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.resource.RankLevelModel;
import com.quavatro.ingkee.entity.resource.VerifiedModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.v1.chat.model.chat.ProcessHelper;
import com.quavatro.ingkee.v1.chat.ui.personal.PhoneInfoEditActivity;
import com.quavatro.ingkee.v1.chat.ui.room.RealNameCheckActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.manager.LevelManager;
import com.quavatro.ingkee.v1.core.manager.ResourceManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.activity.IngkeeLauncher;
import com.quavatro.ingkee.v1.ui.activity.user.UserInfoEditActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserPhotoActivity;
import com.quavatro.ingkee.v1.ui.view.main.HallView;
import com.quavatro.ingkee.v1.ui.view.room.adapter.PublicChatAdapter;
import com.quavatro.ingkee.v1.ui.view.user.UserSettingView;

import diff.strazzere.anti.emulator.FindEmulator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一些与实际业务相关的工具类
 */
public class AppUtils {

	/**
	 * Maps a portrait URL to the last nonzero verification type drawn for it, so a later call that
	 * reports 0 for the same user still shows the badge. It is read and written only inside
	 * setUserTypeIcon, which holds the class lock, and it is cleared wholesale once it grows past
	 * 256 entries.
	 */
	private static HashMap<String, Integer> userTypeCache = new HashMap<String, Integer>();

	/**
	 * 获取直播中的LiveModel
	 * @param activity
	 */
	public static LiveModel getLiveModel(LiveRecordActivity activity) {
		// Yields null when the activity or its live-room fragment is absent; otherwise returns the
		// fragment's liveModel2 field as it stands.
		LiveModel liveModel = null;
		if (activity != null && activity.getLiveRoomFragment() != null) {
			liveModel = activity.getLiveRoomFragment().liveModel2;
		}
		return liveModel;
	}

	/**
	 * 通过反射创建子View对象
	 */
	public static IngKeeBaseView createView(Context context, Class<?> cls, ViewParam viewParam) {
		IngKeeBaseView view = null;
		Constructor<?> constructor;
		try {
			// Uses the declared single-Context constructor and makes it accessible, so view
			// classes may keep that constructor non-public. Reflection failures are only printed.
			constructor = cls.getDeclaredConstructor(new Class<?>[] {Context.class});
			constructor.setAccessible(true);
			view = (IngKeeBaseView) constructor.newInstance(new Object[] {context});
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// The view param is assigned before onShow so the view can read it while it first shows
		// itself.
		view.setViewParam(viewParam);
		view.onShow();
		return view;
	}
	/**
	 * 保留两位小数
	 */
	public static String formatTwoDecimals(float f) {
		// Pattern "0.00" always gives exactly two fraction digits with DecimalFormat's default
		// half-even rounding, e.g. 1.5f becomes "1.50" and 3.14159f becomes "3.14".
		DecimalFormat format = new DecimalFormat("0.00");
		return format.format(f);
	}

	/**
	 * 根据错误码获取错误消息
	 */
	public static String getErrorMessage(int resultCode) {
		// Maps a server result code to a localized message; any code not listed and outside the
		// 19..33 block returns an empty string, so callers can test for "" to decide whether to
		// show anything.
		switch (resultCode) {
		case 601:		// 用户名已存在
			return StringUtils.getString(R.string.login_name_exist);
		case 602:
			return StringUtils.getString(R.string.login_name_no_exist);
		case 603:		// 用户名或密码错误
			return StringUtils.getString(R.string.account_user_pass_error);
		case 604:
			return StringUtils.getString(R.string.login_session_timeout);

		case 1401:		// 昵称已存在
			return StringUtils.getString(R.string.login_nick_name_exist);

		case 900:
			return StringUtils.getString(R.string.account_email_need_activation);

		case 902:
			return StringUtils.getString(R.string.account_email_activated);

		case 903:
			return StringUtils.getString(R.string.account_mobile_need_activation);

		case 904:
			return StringUtils.getString(R.string.account_need_activation);

		case 905:
			return StringUtils.getString(R.string.account_mobile_activated);

		case 907:
			return StringUtils.getString(R.string.account_captcha_invalid);
		case 906:
			return  StringUtils.getString(R.string.account_mobile_used);

		case 908:
			return StringUtils.getString(R.string.account_eeail_used);

		case 909:
			return StringUtils.getString(R.string.account_smscode_request_toomuch);

		case 1302:
			return StringUtils.getString(R.string.account_photo_over_max);

		case 41:
			return StringUtils.getString(R.string.request_service_canceled);
		case 18:
			return StringUtils.getString(R.string.play_fail_disk_full);
		default:
			// Each code from 19 to 33 inclusive collapses into one network error text, e.g. 25;
			// code 18 is matched by its own case before this range test.
			if (resultCode >= 19 && resultCode <= 33) {
				return StringUtils.getString(R.string.network_connect_server_error);
			}
			break;
		}
		return "";
	}

	/**
	 * 格式化数量的单位
	 */
	public static String formatCountWithUnit(int value, int deepLen) {
		// A negative deepLen returns "" before the value is looked at.
		if(deepLen < 0){
			return "";
		}
		// Below 10000 the plain integer is returned, e.g. 9999 gives "9999".
		if (value < 10000) {
			return String.valueOf(value);
		}
		// From 10000 up the value is scaled to units of ten thousand, e.g. 25000 becomes 2.5f, and
		// passed as the only argument to a pattern built from deepLen followed by the localized
		// unit string.
		float result = (float) value / 10000f;
		return String.format("" + deepLen + StringUtils.getString(R.string.unit_wan), result);
	}

	/**
	 * 格式化持续时间
	 * @param _duration 单位ms
	 */
	public static String formatDuration(long _duration) {
		// Integer division drops sub-second milliseconds. Trace: 3,725,000 ms is 3725 s, giving
		// seconds 5, total minutes 62, mins 2, hours 1, so "1:02:05"; 125,000 ms gives "2:05"
		// because minutes are unpadded when there are no hours.
		long duration = _duration / 1000;
		int seconds = (int) (duration % 60);
		long temps = duration / 60;
		int mins = (int) (temps % 60);
		long hours = temps/60;
		DecimalFormat df = new DecimalFormat("00");
		if (hours>0) {
			return (int) hours + ":" + df.format(mins) + ":" + df.format(seconds);
		} else {
			return mins + ":" + df.format(seconds);
		}

	}
	/**
	 * 更新当前详情页面的关注状态。
	 */
	public static String updateFollowState(TextView focusView,String followStatus, boolean isFollowed) {
		String followed = "";
		// An empty or null status returns "" and leaves the view untouched.
		if (TextUtils.isEmpty(followStatus)) {
			return followed;
		}
		
		// Made visible first so a status that was hidden as "self" earlier shows again; only the
		// "self" branch hides it.
		focusView.setVisibility(View.VISIBLE);
		// isFollowed is the user's new choice; the text offers the opposite action and the
		// returned token is the relation after it, e.g. "befollow" with isFollowed true gives
		// "mutual", "mutual" with false gives "befollow". An unknown status keeps the old text and
		// returns "". The "null" branch compares a literal token, not a Java null.
		if (followStatus.equals("following")) {
			if (isFollowed) {
				focusView.setText(StringUtils.getString(R.string.userhome_cancel_follow));
				followed = "following";
			} else {
				focusView.setText(StringUtils.getString(R.string.userhome_add_attention));
				followed = "null";
			}
		} else if (followStatus.equals("befollow")) {
			if (isFollowed) {
				focusView.setText(StringUtils.getString(R.string.userhome_cancel_follow));
				followed = "mutual";
			} else {
				focusView.setText(StringUtils.getString(R.string.userhome_add_attention));
				followed = "befollow";
			}
		} else if (followStatus.equals("mutual")) {
			if (isFollowed) {
				focusView.setText(StringUtils.getString(R.string.userhome_cancel_follow));
				followed = "mutual";
			} else {
				focusView.setText(StringUtils.getString(R.string.userhome_add_attention));
				followed = "befollow";
			}
		} else if (followStatus.equals("null")) {
			if (isFollowed) {
				focusView.setText(StringUtils.getString(R.string.userhome_cancel_follow));      // 取关
				followed = "following";
			} else {
				focusView.setText(StringUtils.getString(R.string.userhome_add_attention));
				followed = "null";
			}
		} else if (followStatus.equals("self")) {
			followed = "self";
			focusView.setVisibility(View.GONE);

		}
		return followed;
	}
	/**
	 * 追加用户HTTP请求的Token
	 */
	public static String appendSessionKey(String tempUrl) {

		// Always inserts "?", so tempUrl must not already carry a query part; the parameters come
		// from UserManager's current session.
		String key = UserManager.getInstance().buildRequestParams();
		return tempUrl + "?" + key;
	}

	/**
	 * 追加用户HTTP请求的Token
	 */
	public static String appendUserToken(String tempUrl) {

		// Same as appendSessionKey but uses the tagged parameter string from
		// buildRequestParamsWithTag.
		String key = UserManager.getInstance().buildRequestParamsWithTag();
		return tempUrl + "?" + key;
	}
	/**	
	 * 拼装请求网络需要使用的json
	 * @param key  key值 为空则不用key
	 */
	public static JSONObject buildJsonParams(String key ,String value) {
		JSONObject buildJson = new JSONObject();
		try {
			// An empty or null key is left out of the object; only the value is written.
			if (!StringUtils.isEmpty(key)) {
				buildJson.put("", key);
			}
			buildJson.put("", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buildJson;
	}
	/**
	 * 从客户端状态到服务器状态的映射
	 */
	public static String mapFollowState(String followState, boolean isFollowed) {
		// Same transition table as updateFollowState without touching a view, e.g. "following"
		// with false gives "null" and "befollow" with true gives "mutual"; empty or unknown input
		// returns "". Keep the two methods in step when a token is added.
		String state = "";
		if (TextUtils.isEmpty(followState)) {
			return state;
		}

		if (followState.equals("following")) {
			if (isFollowed) {
				state = "following";
			} else {
				state = "null";
			}
		} else if (followState.equals("befollow")) {
			if (isFollowed) {
				state = "mutual";
			} else {
				state = "befollow";
			}
		} else if (followState.equals("mutual")) {
			if (isFollowed) {
				state = "mutual";
			} else {
				state = "befollow";
			}
		} else if (followState.equals("null")) {
			if (isFollowed) {
				state = "following";
			} else {
				state = "null";
			}
		} else if (followState.equals("self")) {
			state = "self";
		}
		return state;
	}

	/**
	 * 昵称为空的时候显示默认昵称
	 * @param nickName 昵称
	 * @param uid
	 */
	public static String withDefaultNickName(String nickName, int uid) {
		// Null or empty nickname becomes the default name followed by the uid, e.g. uid 1024 gives
		// the default text plus "1024".
		if (TextUtils.isEmpty(nickName)) {
			nickName = StringUtils.getString(R.string.default_nick_name) + String.valueOf(uid);
		}
		return nickName;
	}

	/**
	 * 打印首页滚动状态
	 */
	public static void logHallScrollState(String TAG, int scrollType, String tag) {
		// Both checks treat 0 as the idle scroll state; HallView.pageScrollState is a static field
		// read directly, and scrollType comes from the caller. The method only logs.
		if (HallView.pageScrollState != 0) {
			InKeLog.logInfo(TAG, tag + "当前HallView滚动状态不是IDLE");
		} else {
			InKeLog.logInfo(TAG, tag + "当前HallView滚动状态是IDLE");
		}

		if (scrollType != 0) {
			InKeLog.logInfo(TAG, tag + "当前HallHotView滚动状态不是IDLE");
		} else {
			InKeLog.logInfo(TAG, tag + "当前HallHotView滚动状态是IDLE");
		}
	}

	private static String buildImageUrlSimple(String url, int width, int height) {

		// A relative path is prefixed with the image host from ConfigUrl.IMAGE; an absolute http
		// or https URL is kept.
		if (!URLUtil.isNetworkUrl(url)) {//判断url是否已经有域名
			url = ConfigUrl.IMAGE.getUrl().concat(url);
		}

		// Decoding happens after the host is joined, so escaped characters in the stored path are
		// turned back into plain ones before the scale prefix is added.
		url = URLDecoder.decode(url);

		// With no scale service configured the decoded absolute URL is returned as is.
		if (StringUtils.isEmpty(AppInit.getImageScaleUrl())) return url;

		StringBuilder builder = new StringBuilder();
		builder.append(AppInit.getImageScaleUrl());
		// Width and height play no part here; only fixed suffixes follow the URL.
		builder.append(url).append("").append("").append("");

		return builder.toString();
	}

	/**
	 * 处理图片URL
	 */
	public static String buildImageUrl(String url, int width, int height) {
		// Empty or null input returns "" rather than a bare host.
		if (StringUtils.isEmpty(url)) {
			return "";
		}

		// A zero or negative dimension means no resize request, so the URL goes through the
		// fixed-suffix path.
		if (width <= 0 || height <= 0) {
			return buildImageUrlSimple(url, width, height);
		}

		if (!URLUtil.isNetworkUrl(url)) {//判断url是否已经有域名
			url = ConfigUrl.IMAGE.getUrl().concat(url);
		}

		url = URLDecoder.decode(url);

		if (StringUtils.isEmpty(AppInit.getImageScaleUrl())) return url;

		StringBuilder builder = new StringBuilder();
		builder.append(AppInit.getImageScaleUrl());
		// Appends width, height and a shape flag: 0 when square, 1 otherwise, e.g. 200x200 gives 0
		// and 200x100 gives 1.
		builder.append(url).append("").append(width).append("").append(height).append("")
		.append(width == height ? 0 : 1).append("");
		return builder.toString();
	}

	/**
	 * 将彩色法拉利从礼物列表中剔除
	 */
	public static ArrayList<GiftModel> filterGifts(ArrayList<GiftModel> list) {
		// 信息为空直接返回
		List<GiftModel> giftModels = list;
		// Null or empty input is returned as the same reference, so a null list comes back null;
		// otherwise a new list is built and the input is not changed.
		if (AppUtils.isListEmpty(giftModels)) {
			InKeLog.logInfo("", "removeColourfulFerrari:信息为空");
			return list;
		}

		ArrayList<GiftModel> listPure = new ArrayList<GiftModel>();//取出不包含彩色法拉利的列表
		boolean shouldAbort = false;
		for (GiftModel gm : giftModels) {
			// A gift is dropped when its id is 110 or its name matches the fixed literal; null
			// entries are kept. A non-null gift must have a non-null name, since equals is called
			// on it.
			shouldAbort = (gm != null && gm.id == 110)
					|| (gm != null && gm.name.equals(""));
			InKeLog.logInfo("", "removeColourfulFerrari:shouldAbort:" + shouldAbort);
			if (shouldAbort) {

			} else {
				listPure.add(gm);
			}
		}

		return listPure;
	}

	/**
	 * 隐藏键盘。
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			if (activity != null) {
				// The keyboard is tied to the focused view's window token, so with no focused view
				// there is nothing to hide and the method returns.
				View locationView = activity.getCurrentFocus();

				if (locationView == null) {
					return;
				}

				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(locationView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从指定Uri加载图片
	 * @param uri
	 */
	public static void sendImageFromUri(final Activity activity, Uri uri, final Handler handler, final int requestCode) {
		Cursor cs = null;
		try {
			// loadInBackground is called directly, so the media query runs on the calling thread.
			CursorLoader cursorLoader = new CursorLoader(activity,
					uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cs = cursorLoader.loadInBackground();
			if (cs != null && cs.getCount() > 0) {
				cs.moveToFirst();
				// Only the first row's file path column is read.
				String filePath = cs.getString(cs.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// A null path throws in the File constructor and lands in the catch below, with no
				// toast; an empty path or a missing file shows a toast and returns, and the
				// finally block still closes the cursor.
				final File file = new File(filePath);
				if (StringUtils.isEmpty(filePath) || !file.exists()) {
					ToastHelper.show(StringUtils.getString(R.string.global_pic_noexsists));
					return;
				}
				// 延时处理图片
				handler.postDelayed(new FunTask() {
					@Override
					public void execute() {
						DialogUtils.showCropDialog(activity, file, requestCode);
					}
				}, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including the early return and the exception
			// path.
			if (cs != null) {
				cs.close();
			}
		}
	}

	/**
	 * 隐藏键盘。
	 * @param activity
	 * @param windowDecorView
	 */
	public static void hideKeyboardFromWindow(Activity activity, IBinder windowDecorView) {
		// The caller supplies the window token; neither the activity nor the token is checked for
		// null.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowDecorView, 0);
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDialog(Dialog dialog) {
		try {
			// Only a dialog that is still showing is dismissed; errors such as a window already
			// gone are printed and swallowed.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送默认请求
	 */
	public static void sendDefaultRequest(Context context) {
		// Sends message 3023 through MessageCenter with two zero arguments and no payload; the
		// context is not used.
		MessageCenter.getInstance().send(3023, 0, 0, null);

	}
	/**
	 * 根据用户等级设置座驾和普聊的等级图标
	 * @param level 等级
	 * @param intettype 1就是普聊，其他就是座驾
	 * @param callback 图标加载完成的回调
	 */
	public static void showRoomUserLevel(final Context context, int level, final int intettype, final PublicChatAdapter.BitmapCallback callback) {
		InKeLog.logInfo("", "getRoomPublicChatUserLevelBitmap:level:" + level);
		// 尚未获取到用户等级，默认显示1级图标
		if (level == 0) {
			level = 1;
		}

		// A positive value from getDefaultExp is passed to BitmapUtil.loadBitmap as a local image,
		// the same call this class uses with drawable ids, so no download is needed.
		int defaultExp = LevelManager.getDefaultExp(level);
		InKeLog.logInfo("", "getRoomPublicChatUserLevelBitmap:defaultExp:" + defaultExp);
		final int finalLevel = level;
		if (defaultExp > 0) {
			new Thread() {
				public void run() {
					Bitmap bitmapLevel = BitmapUtil.loadBitmap(context, defaultExp);
					int base = context.getResources().getDimensionPixelSize(R.dimen.room_public_chat_imgsize);
					// Target height is the chat image dimension and width is 2.15 times that,
					// truncated, e.g. 40 px high gives 86 px wide.
					final int targetHeight = base;
					final int targetWidth = (int) ((float) targetHeight * 2.15f);
					if (BitmapUtil.isBitmapAvailable(bitmapLevel)) {
						bitmapLevel = BitmapUtil.scaleBitmapTo(bitmapLevel, targetWidth, targetHeight);
					}

					final Bitmap finalBitmap = bitmapLevel;
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							callback.onBitmapLoaded(finalBitmap, finalLevel);
						}
					};
					// The scaled bitmap, which can be the unscaled or null bitmap when loading
					// failed, is handed to the callback through FunTask.handler, not on this
					// worker thread.
					FunTask.handler.post(runnable);
				}
			}.start();

			return;
		}

		RankLevelModel expLevel = LevelManager.getRankLevel(level);
		InKeLog.logInfo("", "getRoomPublicChatUserLevelBitmap:exp:" + expLevel);
		// With no rank model the callback runs at once on the caller's thread with a null bitmap,
		// unlike the other paths, which call back later through the handler.
		if (expLevel == null) {
			callback.onBitmapLoaded(null, finalLevel);
		} else {
			// Type 1 uses the blk image path and every other type uses glk; both are joined to the
			// image host and downloaded on a new thread, then scaled and posted the same way as
			// the local case.
			if (intettype == 1) {
				final String fullUrl = ConfigUrl.IMAGE.getUrl().concat(expLevel.blk);
				new Thread() {
					public void run() {
						BitmapUtil.loadBitmapAsync(fullUrl, new BitmapUtil.BitmapCallback() {

							@Override
							public void onBitmapLoaded(Bitmap bitmapLevel) {
								int base = context.getResources().getDimensionPixelSize(R.dimen.room_public_chat_imgsize);
								final int targetHeight = base;
								final int targetWidth = (int) ((float) targetHeight * 2.15f);
								if (BitmapUtil.isBitmapAvailable(bitmapLevel)) {
									bitmapLevel = BitmapUtil.scaleBitmapTo(bitmapLevel, targetWidth, targetHeight);
								}

								final Bitmap finalBitmap = bitmapLevel;
								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										callback.onBitmapLoaded(finalBitmap, finalLevel);
									}
								};
								FunTask.handler.post(runnable);
							}
						});
					}
				}.start();
			} else {
				final String fullUrl = ConfigUrl.IMAGE.getUrl().concat(expLevel.glk);
				new Thread() {
					public void run() {
						BitmapUtil.loadBitmapAsync(fullUrl, new BitmapUtil.BitmapCallback() {

							@Override
							public void onBitmapLoaded(Bitmap bitmapLevel) {
								int base = context.getResources().getDimensionPixelSize(R.dimen.room_public_chat_imgsize);
								final int targetHeight = base;
								final int targetWidth = (int) ((float) targetHeight * 2.15f);
								if (BitmapUtil.isBitmapAvailable(bitmapLevel)) {
									bitmapLevel = BitmapUtil.scaleBitmapTo(bitmapLevel, targetWidth, targetHeight);
								}

								final Bitmap finalBitmap = bitmapLevel;
								Runnable runnable = new Runnable() {

									@Override
									public void run() {
										callback.onBitmapLoaded(finalBitmap, finalLevel);
									}
								};
								FunTask.handler.post(runnable);
							}
						});
					}
				}.start();
			}

		}
	}

	/**
	 * 显示用户认证信息
	 * @param view 控件
	 * @param verifiedReason 认证描述
	 */
	public static void showVerifiedReason(Context context, TextView view, String verifiedReason) {
		// The verification icon is loaded from resources and scaled to the width and height
		// dimensions for the user home header.
		Bitmap bitmap = BitmapUtil.loadBitmap(context, R.drawable.me_renzheng);
		bitmap = BitmapUtil.scaleBitmapTo(bitmap, context.getResources().getDimensionPixelSize(R.dimen.userhome_head_verified_icon_width), context.getResources().getDimensionPixelSize(R.dimen.userhome_head_verified_icon_height));
		String reason = StringUtils.getString(R.string.userhome_verified_reason, verifiedReason);
		// Two leading spaces are added before the reason text before it goes to setTextWithIcon
		// with the icon.
		StringUtils.setTextWithIcon(context, bitmap, view, "  " + reason);
	}

	/**
	 * 在后台执行配置加载，并在开始和结束时通知回调
	 */
	public static void preloadConfigAsync(Context context, final UserSettingView.CacheClearCallback callback) {
		// AsyncTask order: onCacheClearStart runs in onPreExecute before work starts,
		// AppConfig3.loadConfig runs in the background, and onCacheClearEnd runs in onPostExecute.
		// The task must be started from the main thread, and the callback must be non-null.
		new AsyncTask<Void, Object, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				AppConfig3.loadConfig();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				callback.onCacheClearEnd();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				callback.onCacheClearStart();
			}
		}.execute();
	}

	/**
	 * 通知系统扫描新的媒体文件
	 * @param context
	 * @param path
	 */
	public static void scanMediaFile(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		context.sendBroadcast(intent);		
	}

	/** 根据用户是否已关注，设置已关注按钮文本 */
	public static void setFollowButtonText(Button view, boolean isFollowed) {
		// Only the text changes; the three log lines record the flag, the button's hash code and
		// the final text.
		InKeLog.logInfo("HAHAHA", "isFollowing = " + isFollowed);
		String ifText = StringUtils.getString(R.string.userhome_already_followed);
		String elseText = StringUtils.getString(R.string.userhome_follows_num_default);
		view.setText((isFollowed ? ifText : elseText));

		InKeLog.logInfo("HAHAHA", "hashcode = " + view.hashCode());
		InKeLog.logInfo("HAHAHA", "text = " + view.getText());
	}

	/**
	 * 设置用户性别图标
	 * @param userGender 用户性别
	 */
	public static void setGenderIcon(ImageView imgGender, int userGender) {
		// 0 selects the female icon and 1 the male icon; any other value leaves the current image
		// unchanged.
		switch (userGender) {
		case 0:
			imgGender.setImageResource(R.drawable.global_female);
			break;
		case 1:
			imgGender.setImageResource(R.drawable.global_male);
			break;
		}
	}

	/**
	 * 设置用户等级图标
	 * @param img_level 等级控件
	 * @param level 等级
	 * @param inettype 1就是普聊，其他就是座驾
	 */
	public static void setUserLevelImage(final ImageView img_level, int level, int inettype) {
		InKeLog.logInfo("", "setUserLevel:level:" + level + "img_level:" + img_level);

		// A null view returns before any level lookup.
		if (img_level == null) {
			return;
		}

		// 尚未获取到用户等级，默认显示1级图标
		if (level == 0) {
			level = 1;
		}

		int defaultExp = LevelManager.getDefaultExp(level);
		InKeLog.logInfo("", "setUserLevel:defaultExp:" + defaultExp);
		// A local level image is decoded and set synchronously on the caller's thread.
		if (defaultExp > 0) {
			Bitmap bitmapLevel = BitmapUtil.loadBitmap(img_level.getContext(), defaultExp);
			img_level.setImageBitmap(bitmapLevel);
			return;
		}

		RankLevelModel expLevel = LevelManager.getRankLevel(level);
		InKeLog.logInfo("", "setUserLevel:exp:" + expLevel);
		// No rank model clears the image so a recycled view does not keep an old level.
		if (expLevel == null) {
			img_level.setImageBitmap(null);
		} else {
			String fullUrl = "";
			if (inettype == 1) {
				fullUrl = expLevel.blk;
			} else {
				fullUrl = expLevel.glk;
			}
			// Type 1 picks blk and any other type picks glk; the path goes through
			// ImageUrlBuilder, and the image is set only if the loaded bitmap is usable.
			BitmapUtil.loadBitmapAsync(ImageUrlBuilder.buildUrl(fullUrl), new BitmapUtil.BitmapCallback() {

				@Override
				public void onBitmapLoaded(Bitmap bitmapLevel) {
					InKeLog.logInfo("", "setUserLevel:callback:bitmap:" + bitmapLevel);
					if (BitmapUtil.isBitmapAvailable(bitmapLevel) && img_level != null) {
						img_level.setImageBitmap(bitmapLevel);
					}
				}
			});
		}
	}

	/** 根据是否已关注设置关注图标 */
	public static void setFollowIcon(ImageView imgFollow, boolean isFollowed, String followState) {
		boolean val = false;
		// The icon follows isFollowed, while visibility depends only on followState: "self" hides
		// it and any other value, null included, shows it.
		int resource = isFollowed ? R.drawable.me_following : R.drawable.me_follow;
		imgFollow.setImageResource(resource);
		val = !"self".equals(followState);
		imgFollow.setVisibility(val ? View.VISIBLE : View.GONE);
	}

	/**
	 * 关闭弹出菜单
	 */
	public static void dismissPopup(PopupWindow mPopupWindow) {
		try {
			// Dismisses only a popup that is still showing; exceptions are printed and swallowed.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示直播名称文本
	 * @param view
	 * @param live
	 */
	public static void setLiveRecordName(TextView view, LiveModel live) {
		// live must be non-null; an empty name is replaced by the no-content text.
		String liveName = TextUtils.isEmpty(live.name) ? "" + StringUtils.getString(R.string.global_no_content)
				: live.name;
		liveName = ""  + liveName;
		Bitmap bitmap = BitmapUtil.loadBitmap(view.getContext(), R.drawable.live_record_icon);
		int base = view.getContext().getResources().getDimensionPixelSize(R.dimen.hall_live_record_name_height);
		final int targetHeight = base;
		// The icon is scaled to the name-row height and 2.15 times that width, e.g. 30 px high
		// gives 64 px wide, before it is set beside the text.
		final int targetWidth = (int) ((float) targetHeight * 2.15f);
		if (BitmapUtil.isBitmapAvailable(bitmap)) {
			bitmap = BitmapUtil.scaleBitmapTo(bitmap, targetWidth, targetHeight);
		}
		StringUtils.setTextWithIcon(view.getContext(), bitmap, view, liveName);
	}

	/** 修改关注按钮文本 */
	public static void updateFollowText(TextView tvFollow, String followState) {

		// A null view or an empty state leaves the view untouched.
		if(tvFollow == null){
			return;
		}
		if (TextUtils.isEmpty(followState)) {
			return;
		}

		tvFollow.setVisibility(View.VISIBLE);
		// Unlike updateFollowState, this shows the text for the current state without a toggle:
		// following and mutual offer unfollow, befollow and null offer follow, self hides the
		// view, and an unknown token keeps the old text but makes the view visible.
		if (followState.equals("following")) {
			tvFollow.setText(StringUtils.getString(R.string.userhome_cancel_follow));
		} else if (followState.equals("befollow")) {
			tvFollow.setText(StringUtils.getString(R.string.userhome_add_attention));
		} else if (followState.equals("mutual")) {
			tvFollow.setText(StringUtils.getString(R.string.userhome_cancel_follow));
		} else if (followState.equals("null")) {
			tvFollow.setText(StringUtils.getString(R.string.userhome_add_attention));
		} else if (followState.equals("self")) {
			tvFollow.setVisibility(View.GONE);
		}

		return;
	}

	/**
	 * 设置认证图标
	 * @param img_user_type 认证控件
	 * @param rank_veri 认证类型
	 */
	synchronized public static void setUserTypeIcon(SimpleDraweeView img_user_type, final int rank_veri, Object... objects) {
		InKeLog.logInfo("", "setUserType:img_user_type:" + img_user_type + "rank_veri:" + rank_veri);
		// Holding more than 256 entries empties the whole cache, so the next lookups start cold.
		if(userTypeCache.size() > 256){
			userTypeCache.clear();
		}
		String userPortrait = "";
		// The first extra argument, when present, must be a UserModel with a non-null portrait;
		// the portrait is the cache key.
		if(objects != null && objects.length > 0){
			UserModel userModel = (UserModel)objects[0];
			userPortrait = userModel.portrait;
		}
		int show = rank_veri;
		// A reported type of 0 falls back to the cached type for the same portrait. Trace: a call
		// with type 3 for portrait P stores P→3; a later call with type 0 for P draws type 3.
		if(rank_veri == 0 && ! userPortrait.isEmpty()){
			Integer val = userTypeCache.get(userPortrait);
			if(val != null){
				show = val;
			}

		}
		if (img_user_type != null) {

			if (show == 0) {
				img_user_type.setVisibility(View.GONE);
			} else {
				// Stored only for a nonzero type with a non-null view. Entries under an empty
				// portrait are never read back, since lookups skip empty portraits.
				userTypeCache.put(userPortrait,show);
				// Without verification resources the view keeps its current visibility and a
				// resource load is started; this call does not retry, so the badge appears only on
				// a later call.
				if (ResourceManager.getInstance().verifiedResources == null) {
					InKeLog.logInfo("", "setUserType:ResourceManager.ins().verifies:" + "为空");

					ResourceManager.getInstance().loadResources();
				} else {
					VerifiedModel verifiedModel = LevelManager.getVerifiedModel(show);
					InKeLog.logInfo("", "setUserType:verifiedModel:" + verifiedModel);
					if (verifiedModel == null) {
						img_user_type.setVisibility(View.GONE);
					} else {
						InKeLog.logInfo("", "setUserType:verifiedModel.pic:" + verifiedModel.pic);

						img_user_type.setVisibility(View.VISIBLE);

						// The badge is requested at 100x100 through ImageUrlBuilder and loaded
						// with the small image type.
						String url  = ImageUrlBuilder.buildUrl(verifiedModel.pic, 100, 100);//添加压缩的尺寸
						ImageLoader.load(img_user_type, url, ImageRequest.ImageType.SMALL);
					}
				}
			}
		}
	}

	/**
	 * 加载礼物图标
	 * @param giftModel 礼物实体类
	 * @param imgViewGift 礼物图标
	 */
	public static void loadGiftIcon(GiftModel giftModel, SimpleDraweeView imgViewGift) {
		InKeLog.logInfo("", "loadGiftIcon:model:" + giftModel + "img_gift_icon:" + imgViewGift);

		// A null gift returns at once; a null view skips loading without error.
		if (giftModel == null) {
			return;
		}

		if (imgViewGift != null) {
			String url = ImageUrlBuilder.buildUrl(giftModel.image);
			InKeLog.logInfo("", "loadGiftIcon:imgUrl:" + url);
			//加载礼物图片
			ImageLoader.load(imgViewGift,url,ImageRequest.ImageType.DEFAULT);
		}
	}


	/**
	 * 打开相机，拍摄头像
	 */
	public static void openCameraForUserInfo(IngKeeBaseActivity activity, int requestCode) {
		// Camera flow shared by the capture helpers: create a MediaStore URI, publish it in the
		// static field read by the user info screen and on the activity, then ask the camera to
		// write the full photo there through EXTRA_OUTPUT.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		Uri uri = createTempImageUri();
		UserInfoEditActivity.imageUri = uri;
		activity.setImageCaptureUri(uri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		// If no camera activity can take the intent, the exception is printed and no result
		// arrives.
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载头像
	 * @param portrait 头像url
	 * @param img_hall_live_portrait 头像
	 * @param defaultResId 默认头像
	 */
	public static void loadLiveUserPortrait(String portrait, final SimpleDraweeView img_hall_live_portrait, int defaultResId) {
		InKeLog.logInfo("", "loadLiveUserPortrait:portrait:" + portrait);
		// Empty portrait shows the local default image through a resource URI built from
		// defaultResId, with no network request.
		if (TextUtils.isEmpty(portrait)) {
			Uri uri = Uri.parse("res://com.quavatro.ingkee/" + defaultResId);
			img_hall_live_portrait.setImageURI(uri);
			return;
		}

		// Non-empty portraits are requested at 100x100 with the small image type.
		String url = ImageUrlBuilder.buildUrl(portrait, 100, 100);//添加压缩的尺寸
		ImageLoader.load(img_hall_live_portrait, url, ImageRequest.ImageType.SMALL);
	}

	/**
	 * 检测手机设备信息
	 */
	public static boolean isEmptyBuildInfo() {
		int version = Build.VERSION.SDK_INT;
		// Logs SDK level and build fields on every call before comparing MANUFACTURER, DEVICE and
		// PRODUCT with fixed literals.
		InKeLog.logInfo("", "version:" + version + ";Build.MANUFACTURER:" + Build.MANUFACTURER
				+ ";Build.MODEL:" + Build.MODEL + ";Build.DEVICE:" + Build.DEVICE + ";Build.PRODUCT:" + Build.PRODUCT);
		return Build.MANUFACTURER.equalsIgnoreCase("") && Build.DEVICE.startsWith("") && Build.PRODUCT.startsWith("");
	}

	/**
	 * 显示键盘
	 * @param context
	 * @param etInput
	 */
	public static boolean showKeyboard(Context context, EditText etInput) {
		try {
			// The field is made focusable and given focus first, since the input method only shows
			// the keyboard for the focused view.
			etInput.setFocusable(true);
			etInput.setFocusableInTouchMode(true);
			etInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Returns the input method's own answer; any exception gives false.
			boolean imm_result = imm.showSoftInput(etInput, 0);
			return imm_result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 判断SparseArray是否为空 */
	public static boolean isSparseArrayEmpty(SparseArray<?> array) {
		boolean val = (array == null || array.size() <= 0);
		return val;
	}

	/**
	 * 判断触摸点是否发生在view上的内部
	 * @param ev
	 * @param view
	 */
	public static boolean isTouchInsideView(MotionEvent ev, View view) {
		// Null view or event counts as outside.
		if (view == null || ev == null) {
			return false;
		}

		// Any action other than ACTION_DOWN returns true, so only the first press of a gesture can
		// count as outside.
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}

		float rawX = ev.getRawX();
		float rawY = ev.getRawY();

		int[] location = new int[2];
		Rect dialogAreaRect = new Rect();
		view.getLocationOnScreen(location);
		// getDrawingRect gives the view's local size and offsetTo moves it to the on-screen
		// corner, so it can be compared with raw screen coordinates. Trace: view at (100,200)
		// sized 300x150 spans x 100..399 and y 200..349; a touch at (250,300) is inside, at
		// (400,300) it is outside because the right edge is exclusive.
		view.getDrawingRect(dialogAreaRect);
		dialogAreaRect.offsetTo(location[0], location[1]);

		boolean val = dialogAreaRect.contains((int) rawX, (int) rawY);
		InKeLog.logInfo("", "" + ev);
		return val;
	}

	/**
	 * 判断当前是否直播中
	 */
	public static boolean isLiveRecording(IngKeeBaseActivity activity) {
		boolean val;
		// The instanceof check also rejects null; a live room also needs its fragment to exist.
		val = activity != null && activity instanceof LiveRecordActivity &&((LiveRecordActivity) activity).getLiveRoomFragment() != null; 
		return val;
	}

	/**
	 * 同步IO写文件 
	 * @param f
	 * @param data
	 * @throws IOException
	 */
	synchronized public static boolean writeFile(File f, byte[] data) throws IOException {
		// Overwrites the file; it takes the class lock and then re-enters it in writeFileWithMode.
		return writeFileWithMode(f, data, false);
	}

	/**
	 * 同步IO写文件
	 * @param f
	 * @param data
	 * @param append
	 * @throws IOException
	 */
	synchronized public static boolean writeFileWithMode(File f, byte[] data, boolean append) throws IOException {
		boolean val = false;
		FileOutputStream fos = null;
		// Nothing is written when data is null or the file already holds 524,288 bytes or more;
		// one append can cross that cap, e.g. a 524,000-byte file plus 1,000 bytes ends at
		// 525,000, and only the next call is refused.
		if (data != null && ! isFileLargerThan1M(f)) {
			try {
				// Creates the file if missing; the parent directory must already exist or the
				// write fails and false is returned.
				if (!f.exists()) {
					f.createNewFile();
				}
				fos = new FileOutputStream(f, append);
				fos.write(data);
				fos.flush();
				val = true;
			} catch (Exception e) {
				e.printStackTrace();
				val = false;
			} finally {
				// Closing in finally releases the handle on success and on failure.
				if (fos != null) {
					try {
						fos.close();
						fos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return val;
	}

	/** 判断List是否为空 */
	public static boolean isListEmpty(List<?> list) {
		boolean val = (list == null || list.size() <= 0);
		return val;
	}

	/** 判断队列是否为空 */
	public static boolean isQueueEmpty(Queue<?> queue) {
		boolean val = (queue == null || queue.size() <= 0);
		return val;
	}

	/** 读取文件内容 */
	public static byte[] readFileBytes(File file) {
		byte[] buf = null;
		// The file must be non-null; a missing file returns null without opening anything.
		if (file.exists()) {
			ByteArrayOutputStream bos = null;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// buf first serves as the 1 KiB read buffer and is then replaced by the complete
				// contents.
				buf = new byte[1024];
				bos = new ByteArrayOutputStream();
				int len = -1;
				while ((len = fis.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				bos.flush();
				// toByteArray returns a separate copy, so resetting the stream in finally does not
				// touch the result; an empty file gives a zero-length array and any read error
				// gives null.
				buf = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				buf = null;
			} finally {
				if (bos != null) {
					try {
						bos.reset();
						bos.close();
						bos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return buf;
	}

	/** 获取List元素个数 */
	public static int getListSize(List<?> list) {
		return (list == null ? 0 : list.size());
	}

	/** 获取SparseArray中存储的元素个数  */
	public static int getSparseArraySize(SparseArray<?> array) {
		return (array == null ? 0 : array.size());
	}

	/**
	 * 获取DisplayMetrics对象
	 * @param activity
	 */
	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		// Fills a fresh DisplayMetrics from the activity's default display.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * 除以100后保留两位小数
	 */
	public static String formatPercent(int f) {

		// Divides by 100 in float, then keeps two decimals, e.g. 1234 gives "12.34" and 5 gives
		// "0.05".
		return String.valueOf(formatTwoDecimals( (float)f / (float)100));
	}

	/**
	 * 获取应用版本名
	 */
	public static String getVersionName(Context context) {
		try {
			// Reads this app's own package info; if the package is not found the stack trace is
			// printed and "" is returned.
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 过滤(彩色法拉利和红包礼物)从礼物列表。
	 * @param list
	 */
	public static ArrayList<GiftModel> filterGiftsWithPacket(ArrayList<GiftModel> list) {
		// 信息为空直接返回
		List<GiftModel> giftModels = list;
		// Same contract as filterGifts: null or empty input comes back as the same reference,
		// otherwise a new list is returned.
		if (AppUtils.isListEmpty(giftModels)) {
			InKeLog.logInfo("", "removeColourfulFerrariAndRecPacket:信息为空");
			return list;
		}

		ArrayList<GiftModel> listPure = new ArrayList<GiftModel>();//取出不包含彩色法拉利的列表
		boolean shouldAbort = false;
		for (GiftModel gm : giftModels) {
			// Adds gift type 3 to the drop rules of filterGifts, e.g. gifts with id 110, type 3,
			// and id 5 of type 1 leave only the last, provided its name does not match the
			// literal.
			shouldAbort = (gm != null && gm.id == 110)
					|| (gm != null && gm.name.equals("")) || (gm != null && gm.type == 3);
			InKeLog.logInfo("", "removeColourfulFerrariAndRecPacket:shouldAbort:" + shouldAbort);
			if (shouldAbort) {

			} else {
				listPure.add(gm);
			}
		}

		return listPure;
	}

	/**
	 * 复制文字到剪切板
	 * @param context
	 * @param text
	 */
	@SuppressLint("NewApi")
	public static void copyTextWithToast(Context context, String text) {

		// From API 11 the text goes in as ClipData labelled "simple text"; older systems use the
		// old setText call. The success toast is shown on both paths.
		if (DeviceInfo.isHoneycombOrLater()) {

			ClipData clip = ClipData.newPlainText("simple text", text);

			ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			copy.setPrimaryClip(clip);

		} else {

			ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			copy.setText(text);

		}
		ToastHelper.show(StringUtils.getString(R.string.global_copy_to_clipboard_success));

	}

	/** 设置黑名单按钮文本 */
	public static void setBlacklistButtonText(Button btnBlacklist, boolean isBlacklist) {
		// Passes a string resource id; true shows the blacklist text and false the other text.
		btnBlacklist.setText((isBlacklist ? R.string.otheruserhome_blacklist : R.string.otheruserhome_blacklist_no));
	}

	/**
	 * 设置图片透明度
	 * @param imgView
	 * @param value
	 */
	@SuppressLint("NewApi")
	public static void setImageAlphaCompat(ImageView imgView, int value) {
		// Three paths by API level: 16+ sets the image alpha, 11–15 uses ImageView.setAlpha(int),
		// and older ones change the background drawable, which must then exist. value is the usual
		// 0–255 alpha.
		if (DeviceInfo.isJellyBeanOrLater()) {
			imgView.setImageAlpha(value);
		} else if (DeviceInfo.isHoneycombOrLater()) {
			imgView.setAlpha(value);
		} else {
			imgView.getBackground().setAlpha(value);
		}
	}

	/** 打开相机，拍摄照片 */
	public static void openCameraForPhoneInfo(IngKeeBaseActivity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		Uri uri = createTempImageUri();
		// Same capture flow as openCameraForUserInfo, but the URI goes to the phone-info edit
		// screen's static field.
		PhoneInfoEditActivity.imageUri = uri;
		activity.setImageCaptureUri(uri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 保存用户绑定的手机号
	 * @param phonenum
	 * @param uid
	 */
	public static void saveUserBindPhone(String phonenum, int uid) {
		InKeLog.logInfo("", "saveUserBindPhonenum:phonenum:" + phonenum + "uid:" + uid);
		try {
			// Writes the number as text to the per-uid path from AppUtils2; write errors are
			// printed and not passed on.
			FileUtil.writeTextFile(phonenum, AppUtils2.getPhonePath(uid));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	/*判断是否使用的是中国移动的运营商*/
	public static boolean isChinaMobileOperator() {
		// True only for a non-empty operator code starting with one of three fixed prefixes; null
		// or empty codes are false.
		if (StringUtils.isEmpty(AppConfig2.operatorCode) ||
				(!AppConfig2.operatorCode.startsWith("46000") && 
						!AppConfig2.operatorCode.startsWith("46002") && 
						!AppConfig2.operatorCode.startsWith("46007"))) {	
			return false;
		}
		return true;
	}

	/** 判断SparseArray中是否含有数据 */
	public static boolean isSparseArrayNotEmpty(SparseArray<?> array) {
		boolean val = !isSparseArrayEmpty(array);
		return val;
	}

	/**
	 * 判断埋点文件是否达到512KB
	 * @param f
	 */
	public static boolean isFileLargerThan1M(File f){
		// Null or missing files count as length 0, so they are never over the limit.
		long len = 0;
		if(f != null && f.exists()){
			len = f.length();
		}
		// Threshold is 512 * 1024 = 524,288 bytes, inclusive; writeFileWithMode uses this result
		// as its write cap.
		boolean val = len >= (512 * 1024);
		InKeLog.logInfo("", "判断埋点文件是否大于1M" + val);
		return val;
	}

	/** 判断是否为正常手机号 */
	public static boolean isValidChinesePhone(String areaCode, String phonenum) {
		InKeLog.logInfo("", "areaCode:" + areaCode + "phonenum:" + phonenum);
		boolean val = true;
		// Only area code "+86" can pass, and only with at least 11 characters, e.g. ("+86",
		// "13800000000") is true; digits are not checked and longer input also passes.
		val = !TextUtils.isEmpty(areaCode) && !TextUtils.isEmpty(phonenum) && areaCode.equals("+86")
				&& phonenum.length() >= 11;
		return val;
	}

	/** 判断队列是否不为空 */
	public static boolean isQueueNotEmpty(Queue<?> queue) {
		boolean val = !isQueueEmpty(queue);
		return val;
	}

	/** 获取版本号 */
	public static int getVersionCode(Context context) {
		try {
			// Reads this app's own version code; if the package is not found the stack trace is
			// printed and 0 is returned.
			PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}


	/**
	 * 格式化在线人数，达到一万时以万为单位
	 */
	public static String formatOnlineUsers(int onlineUsers) {

		// Below 10000 the raw count is returned; negative counts come back unchanged.
		if (onlineUsers < 10000) {

			return String.valueOf(onlineUsers);
		}

		// Scaled to units of ten thousand and rounded to two decimals, e.g. 123456 gives 12.3456f,
		// shown as "12.35" inside the resource string.
		float f = (float) onlineUsers / 10000f;

		return StringUtils.getString(R.string.live_online_users_w, formatTwoDecimals(f));

	}

	/**
	 * 复制文字到剪切板
	 * @param context
	 * @param text
	 */
	@SuppressLint("NewApi")
	public static void copyText(Context context, String text) {

		// Same clipboard paths as copyTextWithToast, without the confirmation toast.
		if (DeviceInfo.isHoneycombOrLater()) {

			ClipData clip = ClipData.newPlainText("simple text", text);

			ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			copy.setPrimaryClip(clip);

		} else {

			ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

			copy.setText(text);

		}

	}

	/**
	 * 打开相机，拍摄头像
	 */
	public static void openCameraForUserPhoto(IngKeeBaseActivity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		Uri uri = createTempImageUri();
		// Same capture flow, with the URI published for the user photo screen.
		UserPhotoActivity.imageUri = uri;
		activity.setImageCaptureUri(uri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 判断配置目录是否可写 */
	public static boolean canWriteConfigDir() {
		boolean val;
		// File.canWrite is false when the directory does not exist.
		File file = new File(AppConfig3.configDir);	
		val = file.canWrite();
		return val;
	}

	/** 根据服务器配置判断是否已关注 */
	public static boolean isFollowed(String followState) {
		boolean val = false;
		// Only "following" and "mutual" count as followed; null, unknown tokens and the other
		// three tokens give false.
		if (followState != null) {
			if (followState.equals("following")) {
				val = true;
			} else if (followState.equals("befollow")) {
				val = false;
			} else if (followState.equals("mutual")) {
				val = true;
			} else if (followState.equals("null")) {
				val = false;
			} else if (followState.equals("self")) {
				val = false;
			}
		}
		return val;
	}

	/** 判断List是否不为空 */
	public static boolean isListNotEmpty(List<?> list) {
		boolean val = !isListEmpty(list);
		return val;
	}

	/**
	 * 获取直播间列表项背景颜色
	 * @param pos
	 */
	public static int getLiveItemLineColor(int pos) {

		// Cycles four colors by position, e.g. pos 5 gives line2 and pos 4 gives line1; a negative
		// pos has a negative remainder and falls to line1.
		switch (pos % 4) {
		case 1:
			return R.color.live_item_nopic_line2;

		case 2:
			return R.color.live_item_nopic_line3;

		case 3:
			return R.color.live_item_nopic_line4;

		default:
			return R.color.live_item_nopic_line1;
		}

	}

	/**
	 *  计算显示宽度
	 * @param str
	 */
	public static int getDisplayWidth(String str) {
		// Empty or null text has width 0.
		if (StringUtils.isEmpty(str)) {
			return 0;
		}

		int en = 0;
		int zh = 0;
		String tmp;
		for (int i = 0; i < str.length(); i++) {
			tmp = String.valueOf(str.charAt(i));
			// A character that encodes to one byte in the default charset counts as half width and
			// any other as full width.
			if (tmp.getBytes().length < 2) {
				en++;
			} else {
				zh++;
			}
		}

		// Half-width characters round up in pairs, e.g. "ab中" gives (2+1)/2 + 1 = 2 and "abc"
		// gives (3+1)/2 = 2.
		return (en + 1) / 2 + zh;
	}

	/**
	 * 获取本地城市
	 */
	public static String getUserLocation() {
		// Reads the cached "user_location" preference; "" when never stored.
		String strLocation = PrefsCache.getInstance().getString("user_location", "");
		return strLocation;
	}

	/**
	 * 创建桌面快捷方式
	 * @param context
	 */
	public static void createShortcut(Context context) {
		boolean has = hasShortcut(context);
		boolean temp = PrefsCache.getInstance().getBoolean("has_ask_create_shortcut", false);

		// 已经存在或已经提示过创建桌面快捷方式，则不再创建
		if (has || temp) {
			return;
		}

		// 创建快捷方式的Intent
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		// 需要显示的名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// 快捷图片
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// 点击快捷图片，运行的程序主入口
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(context, IngkeeLauncher.class));

		// 发送广播，让系统创建快捷方式
		context.sendBroadcast(shortcut);
		// The flag is stored after the broadcast and committed at once, so no second request is
		// sent even if the launcher ignored the first.
		PrefsCache.getInstance().putBoolean("has_ask_create_shortcut", true);
		PrefsCache.getInstance().commitEdits();

	}

	/**
	 * 弹出轻量提示。
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		// Hands msg to LinkRouter.handleLink with the argument 1 and builds no toast here.
		LinkRouter.handleLink(context, msg, 1);
	}

	//调用系统相机
	public static void openCamera(IngKeeBaseActivity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Same capture flow, but only the activity keeps the URI; no static field is set.
		Uri uri = createTempImageUri();
		activity.setImageCaptureUri(uri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取屏幕宽度
	 * @param context
	 */
	public static int getScreenWidth(Context context) {
		// Pixel width of the default display as reported by the older Display.getWidth call.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int screenWidth = display.getWidth();
		return screenWidth;
	}

	/**
	 * 解析long，空字符串返回0。
	 * @param longString
	 */
	public static long parseLongSafe(String longString) {
		// Null or empty returns 0, but any other non-numeric text still throws
		// NumberFormatException.
		if (TextUtils.isEmpty(longString)) {
			return 0;
		}

		return Long.parseLong(longString);
	}

	/**
	 * 返回所有的服务器地址的Host
	 */
	public static ArrayList<String> getHostList() {
		ArrayList<String> hostList = new ArrayList<String>();
		String host;
		// Walks ConfigUrl in enum order and keeps each host once, in order of first appearance;
		// URLs that fail to parse are skipped.
		for (ConfigUrl config : ConfigUrl.values()) {
			try {
				URL url = new URL(config.getUrl());
				host = url.getHost();
				if (!hostList.contains(host)) {
					hostList.add(host);
				}
			} catch (MalformedURLException e) {
				//ignore
			}
		}
		return hostList;
	}

	/**
	 * Same capture flow as the other camera helpers, with the URI published in the real-name check
	 * screen's cameraUri field and on the activity.
	 */
	public static void openCameraForRealName(IngKeeBaseActivity activity, int requestCode) {
		//开启系统相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		Uri uri = createTempImageUri();
		RealNameCheckActivity.cameraUri = uri;
		activity.setImageCaptureUri(uri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取屏幕高度
	 * @param context
	 */
	public static int getScreenHeight(Context context) {
		// Pixel height of the default display as reported by the older Display.getHeight call.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int screenHeight = display.getHeight();
		return screenHeight;
	}

	/**
	 * 获取手机号码长度
	 * @param areacode
	 */
	public static int getPhoneNumberLength(String areacode) {
		// Expected phone number length per area code; null and unknown codes fall back to 8, e.g.
		// "+61" gives 9.
		int len = 0;
		if ("+86".equals( areacode)) {
			len = 11;
		} else if ("+81".equals( areacode)) {
			len = 10;
		} else if ( "+1".equals( areacode)) {
			len = 10;
		} else if ( "+61".equals( areacode)) {
			len = 9;
		} else if ( "+852".equals( areacode)) {
			len = 8;
		} else if ( "+886".equals( areacode)) {
			len = 10;
		} else {
			len = 8;
		}
		return len;
	}

	/**
	 * 创建临时图片路径
	 */
	private static Uri createTempImageUri() {
		// Only the title is given to MediaStore, which picks where the photo is stored. A storage
		// root not ending in "/" gives a title like "/storage/emulated/0/tmp_img_12345.jpg"; a
		// root ending in "/" uses the root path alone.
		String fileName = "";
		if (Environment.getExternalStorageDirectory().getAbsolutePath().endsWith("/")) {
			fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			fileName = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/")
					+ "tmp_img_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		// Uses the application's content resolver, so callers need no Context; the returned URI is
		// what the capture helpers pass as EXTRA_OUTPUT.
		return InKeApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 获取Grid展示时每项的宽度。
	 * @param context
	 */
	public static int getGridItemWidth(Context context) {
		// Half the screen width minus 10 pixels, e.g. 1080 gives 530; the 10 is pixels, not dp.
		return getScreenWidth(context) / 2 - 5 * 2;
	}

	/**
	 * 获取手机号码的最大长度
	 * @param areacode
	 */
	public static int getPhoneMaxLength(String areacode) {
		// Same table as getPhoneNumberLength except null and unknown codes allow 11 characters.
		int len = 0;
		if ("+86".equals(areacode)) {
			len = 11;
		} else if ("+81".equals(areacode)) {
			len = 10;
		} else if ("+1".equals(areacode)) {
			len = 10;
		} else if ("+61".equals(areacode)) {
			len = 9;
		} else if ("+852".equals(areacode)) {
			len = 8;
		} else if ("+886".equals(areacode)) {
			len = 10;
		} else {
			len = 11;
		}
		return len;
	}

	/**
	 * 打开应用市场的详情页
	 * @param context
	 */
	public static void openAppMarket(Context context) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("market://details?id=");
			builder.append(context.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString()));

			// NEW_TASK lets a non-activity context start the market screen; if no app handles the
			// link the exception is printed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取每行4项、项间隔4dp时每项的宽度。
	 * @param context
	 */
	public static int getGridSpacing(Context context) {
		// Density is truncated to an int, e.g. 2.75 becomes 2. Trace with 1080 px and density 3:
		// three gaps of 12 px leave 1044, and 1044 / 4 = 261 px per item.
		int densityDpi = (int) context.getResources().getDisplayMetrics().density;
		int spacing = context.getResources().getDisplayMetrics().widthPixels - 3 * (densityDpi * 4);
		return spacing / 4;
	}

	/**
	 * 获取Grid展示时项的宽度和高度。
	 * @param context
	 */
	public static int getDefaultItemSize(Context context) {
		// 110 dp converted to pixels for the current density.
		return DensityUtil.dpToPx(context, 110.0F);
	}

	/**
	 * 获取每行2项时每项的宽度。
	 * @param context
	 */
	public static int getHalfWidthMargin(Context context) {
		// One gap of the truncated density in pixels is removed before halving, e.g. 1080 px at
		// density 3 gives (1080 - 3) / 2 = 538 with integer division.
		int densityDpi = (int) context.getResources().getDisplayMetrics().density;
		int spacing = context.getResources().getDisplayMetrics().widthPixels - 2 * densityDpi;
		return spacing / 2;
	}

	/*********************判断手机锁屏和解锁****************************/
	public static boolean isKeyguardLocked(Context context) { 
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 
		// True while the keyguard restricts input, that is while the lock screen is up.
		boolean flag = keyguardManager.inKeyguardRestrictedInputMode(); 
		return flag; 
	}

	public static void unlockScreen(Context context) { 
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 
		// Disables the keyguard through a KeyguardLock tagged "unLock"; it stays off only while
		// that lock is in effect.
		KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("unLock"); 
		keyguardLock.disableKeyguard();
		PowerManager  mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE); 
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so the wake lock is released
		// at once; the wakeup is its only purpose here.
		PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock( 
				PowerManager.ACQUIRE_CAUSES_WAKEUP | 
				PowerManager.SCREEN_DIM_WAKE_LOCK, "bright"); 
		mWakeLock.acquire(); 
		mWakeLock.release();
	}

	/**
	 * 判断是否锁屏了，如果没有锁屏直接返回false，如果是锁屏就解锁返回true
	 * @param context
	 */
	public static boolean unlockIfLocked(Context context) {
		try {
			// Returns whether the device was locked before the call; on any exception it returns
			// false and no unlock is attempted.
			boolean isKeyguardLocked = AppUtils.isKeyguardLocked(context);
			// 判断手机锁屏了，并进行解锁
			if (isKeyguardLocked) {
				AppUtils.unlockScreen(context);
			}
			return isKeyguardLocked;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 是否插入了有线耳机
	 * @param context
	 */
	public static boolean isWiredHeadsetOn(Context context) {
		// Asks AudioManager whether a wired headset is connected.
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		return am.isWiredHeadsetOn();
	}


	public static boolean isEmulator(Context context) {
		try {
			// Reading the device id needs phone-state permission; a refusal throws, is caught, and
			// reports not an emulator.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null && imei.equals("000000000000000")) {
				return true;
			}
			// Otherwise the model name is checked against two fixed names, then
			// FindEmulator.hasQEmuDrivers is consulted.
			return (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"))
					||FindEmulator.hasQEmuDrivers();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 判断是否是主进程
	 * @param context
	 */
	public static boolean isMainProcess(Context context) {
		// 判断是否是在主进程中
		String process = ProcessHelper.getProcessNameByPid(context, android.os.Process.myPid());

		// Looks up this process's name by pid; with no name found it reports not main.
		if (process == null) {
			return false;
		}
		
		// The main process is named after the package, so a secondary process named
		// "package:suffix" gives false.
		return process.equals(context.getPackageName());
	}

	// 判断快捷方式是否存在，根据名称来判断
	private static boolean hasShortcut(Context context) {
		boolean result = false;
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			String authority = "";
			if (DeviceInfo.isFroyoOrLater()) {
				authority = "";
			}
			// Queries the launcher's favorites table through a fixed authority string for a row
			// titled with the app name.
			Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
			String[] projection = new String[] { "title", "iconResource" };
			String selection = "title=?";
			String name = StringUtils.getString(R.string.app_name);

			String[] selectionArgs = new String[] { name };
			cursor = resolver.query(CONTENT_URI, projection, selection, selectionArgs, null);
			// Any matching row counts as an existing shortcut.
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}

		} catch (Throwable e) {
			result = false;
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, and a failure while closing is only printed.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

}
