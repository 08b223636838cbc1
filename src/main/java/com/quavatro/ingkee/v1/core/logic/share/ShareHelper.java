/*
 * Builds share text and links for a live room and sends them to WeChat chats and Moments, QQ, QQ
 * Zone and Sina Weibo, and reads a share key back from the clipboard. Message text comes from
 * getTipsModel, which looks up server-supplied tips by type in RoomResourceManager and falls back
 * to local string resources; the replace* helpers then fill the {$...} placeholders. Each
 * live-share method first reports the share through LogReporter, appends the current user's id and
 * a channel tag to the share address, then checks that the target app is present. Image shares
 * load the picture asynchronously, and the actual share call is made from that load callback.
 * Weibo shares run an SSO authorization first when no valid stored token exists.
 */
package com.quavatro.ingkee.v1.core.logic.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.TipsModel;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.logic.tencent.TencentShare;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboShareManager;
import com.quavatro.ingkee.v1.core.logic.weibo.WeiboTokenStorage;
import com.quavatro.ingkee.v1.core.manager.RoomResourceManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.model.ShareData;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.wxapi.WXShareUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareHelper {

	/**
	 * Log tag for this class; some calls below log under other literal tags instead.
	 */
	public static final String TAG = ShareHelper.class.getSimpleName();

	/**
	 * Scans RoomResourceManager's tipsList in order and returns the first entry whose type equals
	 * the given type (compareTo == 0 means an exact match). If the list is null or has no match,
	 * it returns a new TipsModel built from the two string resources, so the result is never null.
	 * The type must be non-null because compareTo is called on it.
	 */
	public static TipsModel getTipsModel(String type, int contentID, int titleID) {
		TipsModel tipsModel = null;

		if (RoomResourceManager.getInstance().tipsList != null) {
			// 拿到tipslist后检索tips 根据相应的type进行第二次类型分化
			InKeLog.logInfo(TAG, "tips.size()3=" + RoomResourceManager.getInstance().tipsList.size());
			for (int i = 0; i < RoomResourceManager.getInstance().tipsList.size(); i++) {
				if (type.compareTo(RoomResourceManager.getInstance().tipsList.get(i).getType()) == 0) {
					tipsModel = RoomResourceManager.getInstance().tipsList.get(i);
					break;
				}
			}
		}

		// Fallback path: no server tip of this type, so content and title come from local
		// resources.
		if (tipsModel == null) {
			InKeLog.logInfo(TAG, "tipsModel = null");
			tipsModel = new TipsModel();
			tipsModel.setContent(StringUtils.getString(contentID));
			tipsModel.setType(type);
			tipsModel.setTitle(StringUtils.getString(titleID));
		}

		return tipsModel;
	}

	/*尝试从粘贴板中解析出Key信息*/
	static public String readClipboardCode() {
		// An empty string is returned whenever the clipboard, its primary clip, the first item or
		// that item's text is missing.
		String key = "";

		ClipboardManager clipboard = (ClipboardManager) InKeApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) {
			return key;
		}

		ClipData clipData = clipboard.getPrimaryClip();
		if (clipData == null) {
			return key;
		}

		// Only the first clip item is examined.
		ClipData.Item item = clipData.getItemAt(0);
		if (item == null) {
			return key;
		}

		CharSequence charSequence = item.getText();
		if (charSequence == null) {
			return key;
		}

		key = charSequence.toString();
		if (TextUtils.isEmpty(key)) {
			return "";
		}

		// The key is expected between two key-emoji markers: begin is set one char past the start
		// of the first match and end to the start of the second.
		Pattern pattern = Pattern.compile("🔑");
		Matcher matcher = pattern.matcher(key);

		int begin = 0;
		if (matcher.find()) {
			begin = matcher.start() + 1;
		}

		// If fewer than two markers are found, end stays 0. With one marker, begin is at least 1,
		// so begin > end returns "". With none, begin and end are both 0, giving an empty
		// substring and then "".
		int end = 0;
		if (matcher.find()) {
			end = matcher.start();
		}

		String result = "";
		if (begin < 0 || begin > end || end > key.length())
			return result;

		// The text between the markers is decoded as Base64 and read as UTF-8. An empty slice
		// returns "", but a decode or charset failure returns null, so callers must handle both.
		result = key.substring(begin, end);
		try {
			if (TextUtils.isEmpty(result)) return "";
			byte[] value = Base64.decode(result, Base64.DEFAULT);
			if (value == null) return null;
			return new String(value, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取分享类型
	 */
	public static String getShareType(LiveModel liveModel) {
		// Returns the sharer role code used in share logs. The creator check comes first, so a
		// creator who is also an admin still gets "0". Admins get "2" and everyone else gets "1".
		String shareType = "0";
		if (liveModel.creator.id == UserManager.getInstance().getUid()) {
			//主播分享
			shareType = "0";
		} else if (ModelLocator.getAdminManager().isAdminEnabled()) {
			//管理员分享
			shareType = "2";
		} else {
			//普通用户/访客分享
			shareType = "1";
		}
		return shareType;
	}

	/**
	 * 获得直播暗号的分享内容
	 *
	 * @param type 0 为私密直播暗号
	 */
	public static String getShareContent(IngKeeBaseActivity context, String nickname, String
			uID, String myAddress, String liveName, String liveID, int type) {
		// Picks the "inke_private_signal" tip when type is 0 and "inke_signal" otherwise. The same
		// resource supplies the fallback content and title.
		TipsModel tipsModel;

		if (type == 0) {
			//自己  secret
			tipsModel = getTipsModel("inke_private_signal", R.string.share_tips_content_default, R.string.share_tips_content_default);
		} else {
			tipsModel = getTipsModel("inke_signal", R.string.share_tips_content_default, R.string.share_tips_content_default);
		}

		if (tipsModel == null) return "";

		String content;

		content = tipsModel.getContent();
		if (StringUtils.isEmpty(content)) return "";

		// Each missing value is turned into "" so that replace() always gets a non-null
		// replacement.
		if (TextUtils.isEmpty(nickname)) nickname = "";
		if (TextUtils.isEmpty(uID)) uID = "";
		if (TextUtils.isEmpty(myAddress)) myAddress = "";
		if (TextUtils.isEmpty(liveName)) liveName = "";
		if (TextUtils.isEmpty(liveID)) liveID = "";

		try {
			// The live id is Base64-encoded with the platform default charset before substitution.
			// Base64.DEFAULT line-wraps and ends the output with a newline, so the placeholder
			// receives that trailing newline too.
			liveID = Base64.encodeToString(liveID.getBytes(), Base64.DEFAULT);
			// String.replace swaps every literal occurrence. For example, "{$nickname} in {$city}"
			// with nickname "Ann" and city "Oslo" becomes "Ann in Oslo". A placeholder missing
			// from the template is simply left out.
			content = content.replace("{$nickname}", nickname);
			content = content.replace("{$uid}", uID);
			content = content.replace("{$city}", myAddress);
			content = content.replace("{$livename}", liveName);
			content = content.replace("{$liveid}", liveID);
		} catch (Exception e) {
			// Any failure while substituting yields null, which differs from the "" returned when
			// the tip content is empty.
			return null;
		} catch (Throwable thowable) {
			return null;
		}
		return content;
	}

	/**
	 * Wei xin分享bitmap
	 *
	 * @param bitmap
	 */
	public static void shareBitmapToWeixin(Activity activity, Bitmap bitmap) {
		// checkWxStatus returns -1 when WeChat cannot handle the request and 0 when it is not
		// installed. Any other value proceeds to the image share with scene argument 1. Both
		// failure cases show the same toast and post a failure message through MessageCenter.
		switch (WXShareUtil.getInstance(activity).checkWxStatus()) {
			case -1:
				InKeLog.logInfo(TAG, "微信不支持此操作");
				ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
				MessageCenter.getInstance().send(50000, 4, 0, "微信不支持此操作");
				break;
			case 0:
				ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
				MessageCenter.getInstance().send(50000, 4, 0, "微信没有安装");
				break;
			default:
				InKeLog.logInfo("InviteView", "执行分享");
				WXShareUtil.getInstance(activity).shareImage(bitmap, 1);
				break;
		}
	}

	/**
	 * 判断新浪微博是否已经授权
	 */
	public static void checkSinaWeiboAuth(final Activity activity, SsoHandler mSsoHandler) {
		// Only ensures a Weibo token exists and shares nothing. With a valid stored session it
		// just logs; otherwise it starts SSO through the supplied handler.
		Oauth2AccessToken mAccessToken = WeiboTokenStorage.loadToken(activity);
		if (mAccessToken.isSessionValid()) {
			InKeLog.logInfo(TAG, "checkSinaWeiboAuth:新浪微博已经验证过了");
		} else {
			InKeLog.logInfo(TAG, "checkSinaWeiboAuth:新浪微博还没有验证 开始验证");
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
					InKeLog.logInfo(TAG, "checkSinaWeiboAuth:Auth exception : " + arg0.getMessage());
				}

				@Override
				public void onComplete(Bundle values) {
					// A parsed token is stored only when its session is valid. Otherwise the
					// failure toast includes any "code" value returned in the bundle.
					Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
					if (accessToken.isSessionValid()) {
						WeiboTokenStorage.saveToken(activity, accessToken);
						ToastHelper.show(StringUtils.getString(R.string.share_auth_success));
						InKeLog.logInfo(TAG, "checkSinaWeiboAuth:授权完成了");
					} else {
						String code = values.getString("code");
						String message = StringUtils.getString(R.string.share_auth_failure);

						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}

						ToastHelper.show(message);
					}
				}

				@Override
				public void onCancel() {
					ToastHelper.show(StringUtils.getString(R.string.share_auth_cancel));
				}
			});
		}
	}

	/**
	 * 分享直播到朋友圈
	 */
	@SuppressWarnings("deprecation")
	public static void shareLiveWithFriendCircle(final Activity activity, final
	String NickName, String liveName
			, String pic, final String share_addr
			, LiveModel liveModal, String share_from) {
		// Shares started by the broadcaster ("start" or "secret") are logged with the current
		// user's id and role "0". Other sources log the creator's id and the role from
		// getShareType. share_from and liveModal must be non-null because both are dereferenced
		// here.
		if (share_from.equals("start") || share_from.equals("secret")) {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, UserManager.getInstance().getUid()
					, "0", share_from, "weixin_zone", "0");
		} else {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, liveModal.creator.id
					, getShareType(liveModal)
					, share_from, "weixin_zone", "0");
		}

		// The current uid is appended to the caller's address. For example, "page?id=7" becomes
		// "page?id=7&share_uid=42", and the callback later adds "&share_from=moments".
		final String shareAddr = share_addr + "&share_uid=" + UserManager.getInstance().getUid();
		switch (WXShareUtil.getInstance(activity).checkWxStatus()) {
			case -1:
				InKeLog.logInfo(TAG, "微信不支持此操作");
				ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
				MessageCenter.getInstance().send(50000, 4, 0, "微信不支持此操作");
				break;
			case 0:
				ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
				MessageCenter.getInstance().send(50000, 4, 0, "微信没有安装");
				break;
			default:
				InKeLog.logInfo(TAG, "shareLiveWithFriendCircle:hostName:" + NickName + "livename:" + liveName + "picurl:" + pic + "share_addr:" + shareAddr);
				final ShareData shareData = new ShareData();
				shareData.type = 8;
				TipsModel tm = null;
				// The "wxfriends_noname" tip is used when the room has no name. Both branches put
				// the tip content, with the nickname filled in, into both title and content, and
				// the tip's own title is not used.
				if (TextUtils.isEmpty(liveName)) {
					tm = getTipsModel("wxfriends_noname", R.string.share_tips_content_default, R.string.share_tips_content_default);
					shareData.content = replaceNickname(tm.getContent(), NickName);
					shareData.title = replaceNickname(tm.getContent(), NickName);
				} else {
					tm = getTipsModel("wxfriends", R.string.share_tips_content_default, R.string.share_tips_content_default);
					shareData.content = replaceNickname(tm.getContent(), NickName);
					shareData.title = replaceNickname(tm.getContent(), NickName);
				}

				// pic must be non-null. A relative path gets the configured image base URL
				// prepended, so "a/b.jpg" becomes the image host URL followed by "a/b.jpg".
				if (!pic.startsWith("http")) {
					pic = ConfigUrl.IMAGE.getUrl().concat(pic);
				}
				final String finalPicUrl = pic;
				// The share runs only after the bitmap finishes loading, so shareData is completed
				// inside the callback. That is why shareData, activity and the URLs are final
				// captures.
				BitmapUtil.loadBitmapAsync(pic, new BitmapUtil.BitmapCallback() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap) {
						shareData.bitmap = bitmap;
						shareData.imageUrl = finalPicUrl;
						shareData.targetUrl = shareAddr + "&share_from=" + "moments";
						InKeLog.logInfo(TAG, "shareLiveWithFriendCircle:onBitmapLoaded:bitmap:" + bitmap + "picurltemp:" + finalPicUrl + "shareAddr:" + shareAddr);
						// The trailing argument 1 differs from the 0 passed in
						// shareLiveWithWeixin; those two calls differ only in this argument and
						// the share_from tag.
						WXShareUtil.getInstance(activity).share(activity, shareData, 1, 1);
					}
				});

				break;
		}
	}

	public static void shareImageWithSinaWeibo(final IngKeeBaseActivity activity, SsoHandler mSsoHandler, final String share_desc, final String shareImgUrl, LiveModel liveModal, final String share_from) {

		// Rejects a null handler, an empty description or an empty image URL with a generic
		// failure toast before anything is logged. TextUtils.isEmpty also covers a null image URL.
		if (share_desc == null || mSsoHandler == null || TextUtils.isEmpty(share_desc) || TextUtils.isEmpty(shareImgUrl)) {
			ToastHelper.show(StringUtils.getString(R.string.share_failure));
			return;
		}
		if (!mSsoHandler.isWeiboAppInstalled()) {
			ToastHelper.show(StringUtils.getString(R.string.share_sina_not_install_tip));
			return;
		}

		// Unlike the live-share methods, this logs with the creator id and the last argument "1".
		// liveModal must be non-null.
		LogReporter.getInstance().sendStartShareLog(liveModal.id
				, liveModal.creator.id
				, getShareType(liveModal)
				, share_from, "weibo", "1");
		// With a valid stored token the image is loaded and shared at once. Otherwise SSO runs
		// first, and only a successful authorization saves the token and repeats the same
		// load-then-share steps.
		Oauth2AccessToken mAccessToken = WeiboTokenStorage.loadToken(activity);
		if (mAccessToken.isSessionValid()) {
			InKeLog.logInfo(TAG, "新浪微博已经验证过了");
			String tempUrl = shareImgUrl;

			if (!tempUrl.startsWith("http")) {
				tempUrl = ConfigUrl.IMAGE.getUrl().concat(tempUrl);
			}
			BitmapUtil.loadBitmapAsync(tempUrl, new BitmapUtil.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {

					MessageCenter.getInstance().send(50001, 5, 0, null);
					WeiboShareManager.getInstance().shareImage(activity, share_desc, bitmap);

				}
			});
		} else {
			InKeLog.logInfo(TAG, "新浪微博还没有验证 开始验证");
			final String finalPicUrl = shareImgUrl;

			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
					InKeLog.logInfo(TAG, "Auth exception : " + arg0.getMessage());
					// Each auth outcome posts its own MessageCenter status: an exception and a
					// failed token use one status, cancel uses another, and success uses the same
					// status as the direct share path.
					MessageCenter.getInstance().send(50001, 4, 0, "发生异常:" + arg0);
				}

				@Override
				public void onComplete(Bundle values) {
					Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
					if (accessToken.isSessionValid()) {
						WeiboTokenStorage.saveToken(activity, accessToken);
						ToastHelper.show(StringUtils.getString(R.string.share_auth_success));
						String tempUrl = finalPicUrl;
						if (!tempUrl.startsWith("http")) {
							tempUrl = ConfigUrl.IMAGE.getUrl().concat(finalPicUrl);
						}
						BitmapUtil.loadBitmapAsync(tempUrl, new BitmapUtil.BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {

								MessageCenter.getInstance().send(50001, 5, 0, null);
								WeiboShareManager.getInstance().shareImage(activity, share_desc, bitmap);

							}
						});
					} else {
						String code = values.getString("code");
						String message = StringUtils.getString(R.string.share_auth_failure);

						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}

						ToastHelper.show(message);
						MessageCenter.getInstance().send(50001, 4, 0, "认证失败");
					}
				}

				@Override
				public void onCancel() {
					ToastHelper.show(StringUtils.getString(R.string.share_auth_cancel));
					MessageCenter.getInstance().send(50001, 2, 0, "没有验证-验证完后分享-取消分享");
				}
			});
		}
	}

	/**
	 * 微信分享
	 */
	public static void shareLiveWithWeixin(final Activity activity, final String NickName, String liveName, String pic, final String share_addr, LiveModel liveModal, String share_from) {

		// The logging rule is the same as in shareLiveWithFriendCircle, with channel label
		// "weixin".
		if (share_from.equals("start") || share_from.equals("secret")) {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, UserManager.getInstance().getUid()
					, "0", share_from, "weixin", "0");
		} else {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, liveModal.creator.id
					, getShareType(liveModal)
					, share_from, "weixin", "0");
		}

		final String shareAddr = share_addr + "&share_uid=" + UserManager.getInstance().getUid();

		switch (WXShareUtil.getInstance(activity).checkWxStatus()) {
			case -1:
				InKeLog.logInfo(TAG, "微信不支持此操作");
				ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
				MessageCenter.getInstance().send(50000, 4, 0, "微信不支持此操作");
				break;
			case 0:
				ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip));
				MessageCenter.getInstance().send(50000, 4, 0, "微信没有安装");
				break;
			default:
				// Unlike the Moments share, the title here is the tip's title, and only the
				// content gets the nickname substituted.
				final ShareData shareData = new ShareData();
				shareData.type = 8;
				TipsModel tm = null;
				if (TextUtils.isEmpty(liveName)) {
					tm = getTipsModel("wechat_noname", R.string.share_tips_content_default, R.string.share_tips_content_default);
					shareData.content = replaceNickname(tm.getContent(), NickName);
					shareData.title = tm.getTitle();
				} else {
					tm = getTipsModel("wechat", R.string.share_tips_content_default, R.string.share_tips_content_default);
					shareData.content = replaceNickname(tm.getContent(), NickName);
					shareData.title = tm.getTitle();
				}
				if (!pic.startsWith("http"))   //如果不是以http起头的就加上http头部
				{
					pic = ConfigUrl.IMAGE.getUrl().concat(pic);
				}
				final String finalPicUrl = pic;
				BitmapUtil.loadBitmapAsync(pic, new BitmapUtil.BitmapCallback() {
					@Override
					public void onBitmapLoaded(final Bitmap bitmap) {
						shareData.bitmap = bitmap;
						shareData.imageUrl = finalPicUrl;
						shareData.targetUrl = shareAddr + "&share_from=" + "wechat";
						InKeLog.logInfo(TAG, "shareLiveWithWx:onBitmapLoaded:bitmap:" + bitmap + "picurltemp:" + finalPicUrl + "shareAddr:" + shareAddr);
						// The bitmap, image URL and "&share_from=wechat" target are set in the
						// load callback before sharing with trailing argument 0.
						WXShareUtil.getInstance(activity).share(activity, shareData, 1, 0);
					}
				});
				break;
		}

	}

	public static void shareLiveWithQQ(final IngKeeBaseActivity activity, final boolean isLocalImg, final String NickName, String liveName, final String share_addr, String pic, final IUiListener qqShareListener, LiveModel liveModal, String share_from) {

		// The QQ tag is appended immediately, giving an address ending in
		// "&share_uid=<uid>&share_from=qq".
		final String shareAddr = share_addr + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "qq";

		InKeLog.logInfo(TAG, "shareLiveWithQQ:picUrl:" + pic + "livename:" + liveName + "hostName:" + NickName + "share_addr:" + shareAddr);

		if (share_from.equals("start") || share_from.equals("secret")) {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, UserManager.getInstance().getUid()
					, "0", share_from, "qq", "0");
		} else {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, liveModal.creator.id
					, getShareType(liveModal)
					, share_from, "qq", "0");
		}

		buildShareMessage(false, NickName, liveName, shareAddr);
		buildShareMessage(false, NickName, liveName, shareAddr);
		String summary = "";
		String title = "";
		// An unnamed room uses "qq_noname" with the nickname filled in. A named room uses "qq"
		// with only {$livename} filled in, so a {$nickname} in that tip is left as is. A space is
		// appended to each title.
		if (TextUtils.isEmpty(liveName)) {
			TipsModel tm = getTipsModel("qq_noname", R.string.share_tips_content_default, R.string.share_tips_content_default);
			summary = replaceNickname(tm.getContent(), NickName);
			title = tm.getTitle() + " ";
			InKeLog.logInfo("IngKee", "summary1=title1= " + summary);
		} else {
			TipsModel tm = getTipsModel("qq", R.string.share_tips_content_default, R.string.share_tips_content_default);
			summary = replaceLiveName(tm.getContent(), liveName);
			title = tm.getTitle() + " ";
			InKeLog.logInfo("IngKee", "summary2=title2= " + summary);
		}
		String imagePath = pic;

		// The image base URL is prepended only for non-null remote paths without an "http" prefix.
		// Local images keep their path unchanged.
		if (imagePath != null && !isLocalImg && !imagePath.startsWith("http"))   //如果不是以http起头的就加上http头部
		{
			imagePath = ConfigUrl.IMAGE.getUrl().concat(imagePath);
		}

		InKeLog.logInfo(TAG, "shareLiveWithQQ:title:" + title + "summary:" + summary + "isLocalImg:" + isLocalImg + "picUrl:" + imagePath + "share_addr:" + shareAddr);
		TencentShare.getInstance().shareToQQ(activity, isLocalImg, title, summary, shareAddr, imagePath, qqShareListener);
	}

	public static void shareLiveWithSinaWeibo(final IngKeeBaseActivity activity
			, SsoHandler mSsoHandler, final String NickName
			, final String liveName, final String share_addr
			, final String pic, final Bitmap picImg
			, final boolean isLocalImg, LiveModel liveModal, final String share_from) {

		// The share is logged before the Weibo install check, so a share attempted without the app
		// installed is still reported.
		if (share_from.equals("start") || share_from.equals("secret")) {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, UserManager.getInstance().getUid()
					, "0", share_from, "weibo", "0");
		} else {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, liveModal.creator.id
					, getShareType(liveModal)
					, share_from, "weibo", "0");
		}
		InKeLog.logInfo("IKLogManager", "=================shareLiveWithSinaWeibo");
		// mSsoHandler must be non-null; it is dereferenced in the log line below.
		final String shareAddr = share_addr + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "weibo";

		InKeLog.logInfo(TAG, "shareLiveWithSinaWeibo:picUrl:" + pic + "bitmap:" + picImg + "isWeiboAppInstalled:" + mSsoHandler.isWeiboAppInstalled());

		if (!mSsoHandler.isWeiboAppInstalled()) {
			ToastHelper.show(StringUtils.getString(R.string.share_sina_not_install_tip));
			return;
		}

		Oauth2AccessToken mAccessToken = WeiboTokenStorage.loadToken(activity);
		if (mAccessToken.isSessionValid()) {
			InKeLog.logInfo(TAG, "新浪微博已经验证过了");
			// When no picture URL is given, the caller's picImg bitmap is shared directly with no
			// download. Tip text has its name placeholder and {$shareurl} filled in.
			if (TextUtils.isEmpty(pic)) {
				InKeLog.logInfo(TAG, "shareLiveWithSinaWeibo:picUrl是空的");
				MessageCenter.getInstance().send(50001, 5, 0, null);
				if (TextUtils.isEmpty(liveName)) {
					TipsModel tm = getTipsModel("weibo_noname", R.string.share_tips_content_default, R.string.share_tips_content_default);
					WeiboShareManager.getInstance().shareImage(activity, replaceShareUrl(replaceNickname(tm.getContent(), NickName), shareAddr), picImg);
				} else {
					TipsModel tm = getTipsModel("weibo", R.string.share_tips_content_default, R.string.share_tips_content_default);
					WeiboShareManager.getInstance().shareImage(activity, replaceShareUrl(replaceLiveName(tm.getContent(), liveName), shareAddr), picImg);
				}
				return;
			}
			// With a URL, the image is downloaded first, and the tip selection repeats inside the
			// callback, which captures liveName and NickName.
			String tempUrl = pic;
			if (!tempUrl.startsWith("http")) {
				tempUrl = ConfigUrl.IMAGE.getUrl().concat(pic);
			}
			BitmapUtil.loadBitmapAsync(tempUrl, new BitmapUtil.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {

					MessageCenter.getInstance().send(50001, 5, 0, null);
					if (TextUtils.isEmpty(liveName)) {
						TipsModel tm = getTipsModel("weibo_noname", R.string.share_tips_content_default, R.string.share_tips_content_default);
						if (tm == null) {
							WeiboShareManager.getInstance().shareImage(activity, replaceShareUrl(replaceNickname("", NickName), shareAddr), bitmap);
							return;
						}
						WeiboShareManager.getInstance().shareImage(activity, replaceShareUrl(replaceNickname(tm.getContent(), NickName), shareAddr), bitmap);
					} else {
						TipsModel tm = getTipsModel("weibo", R.string.share_tips_content_default, R.string.share_tips_content_default);
						if (tm == null) return;
						WeiboShareManager.getInstance().shareImage(activity, replaceShareUrl(replaceLiveName(tm.getContent(), liveName), shareAddr), bitmap);
					}

				}
			});

		} else {
			InKeLog.logInfo(TAG, "新浪微博还没有验证 开始验证");
			// After a fresh authorization, the text comes from buildShareMessage's Sina resources
			// rather than from the weibo tips used by the already-authorized path above.
			final String finalPicUrl = pic;
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException arg0) {
					InKeLog.logInfo(TAG, "Auth exception : " + arg0.getMessage());
					MessageCenter.getInstance().send(50001, 4, 0, "发生异常:" + arg0);
				}

				@Override
				public void onComplete(Bundle values) {
					Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
					if (accessToken.isSessionValid()) {
						WeiboTokenStorage.saveToken(activity, accessToken);
						ToastHelper.show(StringUtils.getString(R.string.share_auth_success));
						// Same rule as before authorization: an empty URL means the passed bitmap
						// is shared as is.
						if (TextUtils.isEmpty(finalPicUrl)) {
							MessageCenter.getInstance().send(50001, 5, 0, null);
							WeiboShareManager.getInstance().shareImage(activity, buildShareMessage(true, NickName, liveName, shareAddr), picImg);
							return;
						}
						String tempUrl = finalPicUrl;
						if (!tempUrl.startsWith("http")) {
							tempUrl = ConfigUrl.IMAGE.getUrl().concat(finalPicUrl);
						}
						BitmapUtil.loadBitmapAsync(tempUrl, new BitmapUtil.BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {

								MessageCenter.getInstance().send(50001, 5, 0, null);
								WeiboShareManager.getInstance().shareImage(activity, buildShareMessage(true, NickName, liveName, shareAddr), bitmap);

							}
						});
					} else {
						String code = values.getString("code");
						String message = StringUtils.getString(R.string.share_auth_failure);

						if (!TextUtils.isEmpty(code)) {
							message = message + "\nObtained the code: " + code;
						}

						ToastHelper.show(message);
						MessageCenter.getInstance().send(50001, 4, 0, "认证失败");
					}
				}

				@Override
				public void onCancel() {
					ToastHelper.show(StringUtils.getString(R.string.share_auth_cancel));
					MessageCenter.getInstance().send(50001, 2, 0, "没有验证-验证完后分享-取消分享");
				}
			});
		}

	}

	/**
	 * With isSail true, the Sina format resources are used and the share address is passed as a
	 * format argument. Otherwise the WeChat formats receive only the nickname or room name. The
	 * nickname is used only when liveName is empty.
	 */
	private static String buildShareMessage(boolean isSail, final String NickName, String liveName, final String share_addr) {

		String shareAddr = share_addr;
		if (isSail) {
			if (TextUtils.isEmpty(liveName)) {
				return StringUtils.getString(R.string.share_withsina_withoutdesc, NickName, shareAddr);
			} else {
				return StringUtils.getString(R.string.share_withsina_withdesc, liveName, shareAddr);
			}
		} else {
			if (TextUtils.isEmpty(liveName)) {
				return StringUtils.getString(R.string.share_withwechat_withoutdesc, NickName);
			} else {
				return StringUtils.getString(R.string.share_withwechat_withdesc, liveName);
			}
		}
	}

	public static void shareLiveWithQQZone(final IngKeeBaseActivity activity, final boolean isLocalImg, final String NickName, String liveName, final String share_addr, String pic, final IUiListener qqShareListener, LiveModel liveModal, String share_from) {

		// The logging rule is the same as for the other live shares, under the channel label
		// "qq_zone".
		if (share_from.equals("start") || share_from.equals("secret")) {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, UserManager.getInstance().getUid()
					, "0", share_from, "qq_zone", "0");
		} else {
			LogReporter.getInstance().sendStartShareLog(liveModal.id
					, liveModal.creator.id
					, getShareType(liveModal)
					, share_from, "qq_zone", "0");
		}

		InKeLog.logInfo("IKLogManager", "=================shareLiveWithSinaWeibo");
		// The address ends in "&share_uid=<uid>&share_from=qzone".
		final String shareAddr = share_addr + "&share_uid=" + UserManager.getInstance().getUid() + "&share_from=" + "qzone";

		InKeLog.logInfo(TAG, "shareLiveWithQQZone:picUrl:" + pic + "livename:" + liveName + "hostName:" + NickName + "share_addr:" + shareAddr);

		buildShareMessage(false, NickName, liveName, shareAddr);
		buildShareMessage(false, NickName, liveName, shareAddr);

		String summary = "";
		String title = "";
		if (TextUtils.isEmpty(liveName)) {
			TipsModel tm = getTipsModel("qzone_noname", R.string.share_tips_content_default, R.string.share_tips_content_default);
			// If the tip is null, the title becomes a single space and the summary stays empty.
			if (tm == null) {
				title = " ";
			} else {
				summary = replaceNickname(tm.getContent(), NickName);
				title = tm.getTitle() + " ";
			}

		} else {
			TipsModel tm = getTipsModel("qzone", R.string.share_tips_content_default, R.string.share_tips_content_default);
			summary = replaceLiveName(tm.getContent(), liveName);
			title = tm.getTitle() + " ";
		}
		String imagePath = pic;

		// isLocalImg only controls whether the base URL is prepended. Unlike shareToQQ, it is not
		// passed to shareToQzone.
		if (imagePath != null && !isLocalImg && !imagePath.startsWith("http"))   //如果不是以http起头的就加上http头部
		{
			imagePath = ConfigUrl.IMAGE.getUrl().concat(imagePath);
		}

		InKeLog.logInfo(TAG, "shareLiveWithQQZone:title:" + title + "summary:" + summary + "isLocalImg:" + isLocalImg + "picUrl:" + imagePath + "share_addr:" + shareAddr);
		TencentShare.getInstance().shareToQzone(activity, title, summary, shareAddr, imagePath, qqShareListener);
	}

	/**
	 * All three helpers use literal String.replace, so every occurrence of the placeholder is
	 * replaced. content must be non-null.
	 */
	private static String replaceNickname(String content, String nickname) {
		return content.replace("{$nickname}", nickname);
	}

	private static String replaceLiveName(String content, String livename) {
		return content.replace("{$livename}", livename);
	}

	private static String replaceShareUrl(String content, String shareurl) {
		return content.replace("{$shareurl}", shareurl);
	}

}
