/*
 * Turns UI actions into starting an activity or showing a dialog, passing the arguments as intent
 * extras under fixed keys or through dialog setters. Several entry points share one throttle
 * pattern: they compare a static timestamp with System.currentTimeMillis(), drop the call if it
 * falls inside a one- or two-second window, and then store the new time. These timestamps are
 * class-wide static state, so each window covers every caller in the process. requestAndEnterLive
 * fetches live info through LiveCtrl and then calls openRoom, so a room entry from it passes both
 * a two-second gate and openRoom's one-second gate.
 */
package com.quavatro.ingkee.v1.core.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.pay.ConversionIsBindModel;
import com.quavatro.ingkee.entity.pay.ConversionMoneyModel;
import com.quavatro.ingkee.entity.user.ShareModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.ui.city.activity.CityActivity;
import com.quavatro.ingkee.ui.main.HomeChoiceAreaActivity;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.main.SearchActivity;
import com.quavatro.ingkee.ui.room.activity.CreateRoomActivity;
import com.quavatro.ingkee.ui.room.activity.LiveRecordActivity;
import com.quavatro.ingkee.ui.room.activity.RoomActivity;
import com.quavatro.ingkee.ui.room.dialog.RoomShareDialog;
import com.quavatro.ingkee.ui.room.roomparam.LiveParcelableParam;
import com.quavatro.ingkee.ui.room.roomparam.RoomParcelableParam;
import com.quavatro.ingkee.ui.user.CheckNetworkActivity;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.ui.webkit.UrlShareDialog;
import com.quavatro.ingkee.v1.chat.model.home.VerifyInfo;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.ui.chat.BlackListActivity;
import com.quavatro.ingkee.v1.chat.ui.chat.ChatRoomActivity;
import com.quavatro.ingkee.v1.chat.ui.chat.ContactsListActivity;
import com.quavatro.ingkee.v1.chat.ui.chat.dialog.RoomContactsDialog;
import com.quavatro.ingkee.v1.chat.ui.chat.dialog.RoomPrivateChatDialog;
import com.quavatro.ingkee.v1.chat.ui.personal.PhoneInfoEditActivity;
import com.quavatro.ingkee.v1.chat.ui.personal.PhoneLoginActivity;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicActivity;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicBaikeActivity;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicHotActivity;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.logic.share.ShareInfo;
import com.quavatro.ingkee.v1.ui.activity.ChargeActivity;
import com.quavatro.ingkee.v1.ui.activity.GiftContributorListActivity;
import com.quavatro.ingkee.v1.ui.activity.IngkeeLauncher;
import com.quavatro.ingkee.v1.ui.activity.InviteFriendActivity;
import com.quavatro.ingkee.v1.ui.activity.account.ConversionListActivity;
import com.quavatro.ingkee.v1.ui.activity.account.FirstWithdrawCashBindPhoneNumActivity;
import com.quavatro.ingkee.v1.ui.activity.account.FirstWithdrawCashNoWechatActivity;
import com.quavatro.ingkee.v1.ui.activity.account.FirstWithdrawCashStepOneActivity;
import com.quavatro.ingkee.v1.ui.activity.account.FirstWithdrawCashStepTwoActivity;
import com.quavatro.ingkee.v1.ui.activity.account.WithDrawCashConfirmActivity;
import com.quavatro.ingkee.v1.ui.activity.account.WithDrawCashSuccessActivity;
import com.quavatro.ingkee.v1.ui.activity.account.WithDrawHistoryActivity;
import com.quavatro.ingkee.v1.ui.activity.login.LoginActivity;
import com.quavatro.ingkee.v1.ui.activity.room.SecretLiveUsersActivity;
import com.quavatro.ingkee.v1.ui.activity.user.MyGainActivity;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeSavePortraitActivity;
import com.quavatro.ingkee.v1.ui.activity.user.PushUserListActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserAccountSafeActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserInfoEditActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserListActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserLiveRecordsActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserSettingActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserSettingMsgNoDisturbActivity;
import com.quavatro.ingkee.v1.ui.view.room.acco.dialog.AccoInsertSongDialog;
import com.quavatro.ingkee.v1.ui.view.room.acco.dialog.RoomGoldCountDialog;

import org.apache.http.Header;

/**
 * Only static members, so callers never instantiate it and all throttle state lives in the fields
 * below.
 */
public class Navigator {

	/**
	 * Time the last live-info request was sent from requestAndEnterLive. It starts at 0, so the
	 * first call's difference is the whole epoch time and always passes the two-second check.
	 */
	private static long lastRequestTime = 0;

	/**
	 * Time of the last successful pass through openRoom's gate. As with lastRequestTime, the
	 * initial 0 lets the first entry through.
	 */
	private static long lastRoomEnterTime = 0;

	/**
	 * The timestamps from here on start at -1, meaning "never opened yet", and each gate skips the
	 * time comparison while the value is still -1.
	 */
	private static long lastLiveRecordTime = -1;

	private static long lastChargeTime = -1;

	private static long lastAccoInsertTime = -1;

	/**
	 * Shared by openGiftContributorList and showRoomGoldCountDialog. Opening either one blocks the
	 * other for a second as well.
	 */
	private static long lastGiftListTime = -1;

	private static long lastChatRoomTime = -1;

	private static long lastPrivateChatTime = -1;

	/**
	 * Shows the room contacts dialog. A null activity is ignored silently, and this dialog has no
	 * throttle.
	 */
	public static void openRoomContactsDialog(Activity activity) {

		InKeLog.logInfo("DMGT", "gotoRoomContactsDialog");

		if (activity == null) {
			return;
		}

		RoomContactsDialog d = new RoomContactsDialog(activity);

		// Dialog.show() can throw, for example Android's BadTokenException when the activity's
		// window is already gone, so the failure is only printed and does not crash.
		try {
			d.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the share dialog for a live room. isShareEnabled and fromPage are applied to the
	 * dialog before liveModel is checked.
	 */
	public static void openRoomShareDialog(Activity activity,
			LiveModel liveModel, boolean isShareEnabled, String fromPage) {
		InKeLog.logInfo("DMGT", "gotoRoomShareDialog");

		if (activity == null) {
			return;
		}
		RoomShareDialog d = new RoomShareDialog(activity);
		d.setShareEnabled(isShareEnabled);
		d.setShareText(fromPage);
		// With a null liveModel the dialog has already been built and configured but is dropped
		// without being shown.
		if (liveModel == null)
			return;

		d.setLiveModel(liveModel);
		try {
			d.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the in-room private chat dialog behind a one-second throttle. A null activity or user
	 * produces an "illegal user" toast instead of a dialog.
	 */
	public static void openRoomPrivateChatDialog(Activity activity,
			UserModel userModel, int from, boolean isAnchor) {
		InKeLog.logInfo("DMGT", "gotoRoomPrivateChatDialog:user:" + userModel);
		long curTime = System.currentTimeMillis();
		InKeLog.logInfo("DMGT", "gotoRoomPrivateChatDialog:curTime:" + curTime
				+ "lastChatRoomDialogTime:" + lastPrivateChatTime);

		// Example: if the last open was at 5,000 ms, a call at 5,600 ms gives a difference of 600
		// < 1000 and returns, while a call at 6,000 ms gives exactly 1000 and passes.
		if (lastPrivateChatTime != -1
				&& (curTime - lastPrivateChatTime < 1 * 1000L)) {
			InKeLog.logInfo("DMGT", "gotoChatRoomActivity:时间太频繁");
			return;
		}
		// The timestamp is stored before the null checks, so a rejected call with a null user
		// still starts a new one-second window.
		lastPrivateChatTime = System.currentTimeMillis();

		if (activity != null && userModel != null) {
			RoomPrivateChatDialog d = new RoomPrivateChatDialog(activity,
					userModel, from, isAnchor);
			try {
				d.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastHelper.show(StringUtils.getString(R.string.chat_user_illegal));
		}
	}

	/**
	 * Shows the URL share dialog. Nothing is shown if either the activity or the share info is
	 * null.
	 */
	public static void openWebShareDialog(Activity activity, ShareInfo info) {

		InKeLog.logInfo("DMGT", "gotoWebShareDialog");

		if (activity == null) {
			return;
		}

		UrlShareDialog d = new UrlShareDialog(activity);

		if (info != null) {
			d.setShareData(info);
		} else {
			return;
		}

		try {
			d.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts room creation. The topic name, the LiveModel and the source page all go into one
	 * Bundle, so the receiving activity has to read these same keys.
	 */
	public static void openCreateRoom(Activity act, String topicName,
			LiveModel createLive, String fromPage) {
		Intent intent = new Intent(act, CreateRoomActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("topic_name", topicName);
		bundle.putSerializable("data", createLive);
		// A String is Serializable, so putSerializable works here, but the value must be read back
		// as a serializable extra under "from".
		bundle.putSerializable("from", fromPage);
		intent.putExtras(bundle);
		act.startActivity(intent);
	}

	public static void openMainPage(Context context) {
		context.startActivity(new Intent(context, MainPageActivity.class));
	}

	/**
	 * point is passed under the upper-case key "POINT", unlike the lower-case keys used elsewhere
	 * in this class.
	 */
	public static void openConversionList(Context act, int point) {
		Intent intent = new Intent(act, ConversionListActivity.class);
		intent.putExtra("POINT", point);
		act.startActivity(intent);
	}

	/**
	 * Opens another user's home page. The flag records whether the page was reached from a private
	 * chat.
	 */
	public static void openOtherUserHome(Context context, int userId,
			boolean from_private_chat) {

		InKeLog.logInfo("DMGT", "gotoOtherUserHomeActivity:不是自己");

		Intent intent = new Intent(context, OtherUserHomeActivity.class);
		intent.putExtra("userid", userId);
		intent.putExtra("from_private_chat", from_private_chat);
		context.startActivity(intent);
	}

	/**
	 * Opens a recorded live session with a one-second throttle. liveModel and its creator must be
	 * non-null, because both are dereferenced for the log call without a check.
	 */
	public static void openLiveRecord(Context context, LiveModel liveModel,
			int mDttime) {

		InKeLog.logInfo("DMGT", "gotoLiveRecord:liveModel:" + liveModel);

		if (-1 != lastLiveRecordTime) {
			if ((System.currentTimeMillis() - lastLiveRecordTime) < 1000L) {
				InKeLog.logInfo("DMGT", "gotoLiveRecord:太快了");
				return;
			}
		}

		// The entry log is sent before the timestamp is stored and the activity started, with the
		// source fixed to "record" and mDttime in the position slot that openRoom uses for
		// fromPos.
		LogReporter.getInstance().sendUserIntoRoomLog(liveModel.id,
				liveModel.creator.id, "record", mDttime, liveModel.online_users);

		lastLiveRecordTime = System.currentTimeMillis();
		Intent intent = new Intent(context, LiveRecordActivity.class);
		intent.putExtra("live_model", liveModel);
		context.startActivity(intent);
	}

	/**
	 * Enters a live room. A null liveInfo is ignored, and liveInfo.creator must be non-null
	 * because its id is logged.
	 */
	public static void openRoom(Context context, LiveModel liveInfo,
			String fromSub, int fromPos) {

		if (liveInfo == null) {
			return;
		}

		// Math.abs makes the window symmetric. If the clock moved backwards to within a second of
		// the stored time, entry is still refused. Because the check uses <=, a difference of
		// exactly 1000 ms is also refused, whereas the other gates in this class allow it.
		if (Math.abs(System.currentTimeMillis() - lastRoomEnterTime) <= 1000) {
			return;
		}

		LogReporter.getInstance().sendUserIntoRoomLog(liveInfo.id,
				liveInfo.creator.id, fromSub, fromPos, liveInfo.online_users);
		// Stored only after the gate passes and the log is sent, so calls refused by the gate do
		// not extend the window.
		lastRoomEnterTime = System.currentTimeMillis();

		Intent intent = new Intent(context, RoomActivity.class);

		Bundle bl = new Bundle();
		// The room's stream parameters are copied field by field into a Parcelable. The whole
		// LiveModel goes separately into the bundle under "live_info", wrapped in
		// LiveParcelableParam.
		RoomParcelableParam param = new RoomParcelableParam();
		param.live_id = liveInfo.id;
		param.stream_name = liveInfo.name;
		param.stream_addr = liveInfo.stream_addr;
		param.optimal = liveInfo.optimal;

		// The room param's postCount is filled from the live model's slot field.
		param.postCount = liveInfo.slot;
		param.fromSub = fromSub;
		param.pub_stat = liveInfo.pub_stat;
		bl.putParcelable("room_params", param);

		LiveParcelableParam lparam = new LiveParcelableParam(liveInfo);
		bl.putParcelable("live_info", lparam);
		intent.putExtras(bl);
		// If startActivity fails, the entry log has already been sent and the one-second window
		// already started.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the withdrawal confirmation screen with the bound-account model and the amount.
	 */
	public static void openWithDrawCashConfirm(Context act,
			ConversionIsBindModel bind, int money) {
		Intent intent = new Intent(act, WithDrawCashConfirmActivity.class);
		intent.putExtra("bind_model", bind);
		intent.putExtra("money", money);
		act.startActivity(intent);
	}

	/**
	 * Opens the withdrawal success screen with the result model and the account string.
	 */
	public static void openWithDrawCashSuccess(Context act,
			ConversionMoneyModel model, String account) {
		Intent intent = new Intent(act, WithDrawCashSuccessActivity.class);
		intent.putExtra("result_data", model);
		intent.putExtra("account", account);
		act.startActivity(intent);
	}

	public static void openInviteFriend(Context act, ShareModel mShareModel) {
		Intent intent = new Intent(act, InviteFriendActivity.class);
		intent.putExtra("sharemodel", mShareModel);
		act.startActivity(intent);
	}

	public static void openOtherUserHomeSavePortrait(Context act,
			UserModel userModel) {
		Intent intent = new Intent(act,
				OtherUserHomeSavePortraitActivity.class);
		intent.putExtra("user_info", userModel);
		act.startActivity(intent);
	}

	/**
	 * Opens a chat room with a user behind a one-second throttle measured with Math.abs. The
	 * timestamp is stored before the null-user check, so even a failed call blocks the next
	 * second.
	 */
	public static void openChatRoom(final Context context, UserModel user,
			int peerType, boolean isShield) {
		InKeLog.logInfo("DMGT", "gotoChatRoomActivity:user:" + user);
		long curTime = System.currentTimeMillis();
		InKeLog.logInfo("DMGT", "gotoChatRoomActivity:curTime:" + curTime
				+ "lastChatRoomTime:" + lastChatRoomTime);

		if (lastChatRoomTime != -1
				&& (Math.abs(curTime - lastChatRoomTime) < (1000L))) {
			InKeLog.logInfo("DMGT", "gotoChatRoomActivity:时间太频繁");
			return;
		}
		lastChatRoomTime = System.currentTimeMillis();

		// A null user gets the same "illegal user" toast as the private chat dialog, and no
		// activity is started.
		if (user != null) {
			Intent intent = new Intent(context, ChatRoomActivity.class);
			intent.putExtra("peer_type", peerType);
			intent.putExtra("user_info", user);
			intent.putExtra("is_shield", isShield);
			context.startActivity(intent);
		} else {
			ToastHelper.show(StringUtils.getString(R.string.chat_user_illegal));
		}

	}

	public static void openTopicBaike(Context context, VerifyInfo info) {
		final Intent intent = new Intent(context, TopicBaikeActivity.class);
		intent.putExtra("result_data", info);
		context.startActivity(intent);
		return;
	}

	public static void openTopic(Context context, TopicInfo info,
			String topicType) {
		final Intent intent = new Intent(context, TopicActivity.class);
		intent.putExtra("result_data", info);
		intent.putExtra("topicType", topicType);
		context.startActivity(intent);
		return;
	}
	/**
	 * Starts the contacts list without extras. The page-view log is sent only when from is
	 * non-empty, and only after the activity has been started.
	 */
	public static void openContactsList(Context context, String from) {
		context.startActivity(new Intent(context, ContactsListActivity.class));
		
		if(StringUtils.isNotEmpty(from)){
			LogReporter.getInstance().sendPageViewLog("4000", from);
		}
	}

	public static void openUserList(Context context, String friend_type,
			int userid) {
		Intent intent = new Intent(context, UserListActivity.class);
		intent.putExtra("friend_type", friend_type);
		intent.putExtra("userid", userid);
		context.startActivity(intent);
		return;
	}

	public static void openSearch(Context context, String keyword, String from) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	/**
	 * Fetches live info from requestUrl and enters the room on success. Calls within two seconds
	 * of the previous request are dropped, whether that request succeeded or failed.
	 */
	public static void requestAndEnterLive(final Context context,
			String requestUrl, final String from, final int position) {

		// Example: a request made at 10,000 ms blocks every call until 12,000 ms inclusive,
		// because the check is <= 2000. A call at 12,001 ms passes.
		if (Math.abs(System.currentTimeMillis() - lastRequestTime) <= 1000 * 2) {
			return;
		}

		TextHttpResponseHandler handler = new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				// The body is parsed into LiveResultModel. A null result, for example from a body
				// that does not parse, and any non-zero dm_error are both treated as failure.
				LiveResultModel resultModel = GsonHelper.fromJson(content,
						LiveResultModel.class);
				if (resultModel == null || resultModel.dm_error != 0) {

					ToastHelper.show(StringUtils
							.getString(R.string.room_live_enter_fail));
					return;
				}
				// openRoom logs live.creator.id, so a response without live or creator is rejected
				// here rather than passed on.
				if (resultModel.live == null
						|| resultModel.live.creator == null) {
					ToastHelper.show(StringUtils
							.getString(R.string.room_live_enter_fail));
					return;
				}
				// openRoom still applies its own one-second gate, so even a successful response
				// can end without entering the room, and no toast is shown in that case.
				Navigator.openRoom(context, resultModel.live, from, position);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				// Network and HTTP failures show the same enter-failed toast as a bad response
				// body.
				ToastHelper.show(StringUtils.getString(R.string.room_live_enter_fail));

			}

		};
		// The timestamp is set before the request is sent, so the two-second gate also covers the
		// time the request is in flight.
		lastRequestTime = System.currentTimeMillis();
		LiveCtrl.getLiveInfo(handler, requestUrl);
	}

	/**
	 * Starts the login screen with no extras.
	 */
	public static void openLogin(Context context, boolean notShowLogin) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void openSecretLiveUsers(IngKeeBaseActivity context,
			int userId) {
		Intent intent = new Intent(context, SecretLiveUsersActivity.class);
		intent.putExtra("user_id", userId);
		context.startActivity(intent);
	}

	/**
	 * Restores the app's entry point when the main page is not running. It does nothing if
	 * MainPageActivity.active is true. Otherwise it starts the launcher when
	 * IngkeeLauncher.showFlash is set, and the main page when it is not.
	 */
	public static void startIfNotAlive(Activity context) {
		// Any exception from reading these flags or starting the activity is printed and
		// swallowed.
		try {
			InKeLog.logInfo("DMGT", "startIfNotAlive:isAlive:"
					+ MainPageActivity.active + "showFlash:"
					+ IngkeeLauncher.showFlash);
			if (MainPageActivity.active) {

			} else {

				if (IngkeeLauncher.showFlash) {
					Intent i = new Intent(context, IngkeeLauncher.class);
					context.startActivity(i);
				} else {
					openMainPage(context);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openBlackList(Context context) {
		context.startActivity(new Intent(context, BlackListActivity.class));
	}

	/**
	 * Opens the gift contributor list with a one-second throttle on lastGiftListTime, the same
	 * timestamp that showRoomGoldCountDialog uses.
	 */
	public static void openGiftContributorList(Context context, int userId) {
		long curTime = System.currentTimeMillis();
		InKeLog.logInfo("DMGT", "goToGiftContributorListActivity:curTime:"
				+ curTime + "lastGiftContributorListTime:" + lastGiftListTime);

		if (lastGiftListTime != -1
				&& (curTime - lastGiftListTime < 1 * 1000L)) {
			InKeLog.logInfo("DMGT", "goToGiftContributorListActivity:时间太频繁");
			return;
		}
		lastGiftListTime = System.currentTimeMillis();
		Intent intent = new Intent(context, GiftContributorListActivity.class);
		intent.putExtra("userid", userId);
		context.startActivity(intent);
	}

	/**
	 * Opens search with the given keyword and an empty source.
	 */
	public static void openSearchByKeyword(Context act, String key) {
		openSearch(act, key, "");
	}

	public static void openUserInfoEdit(Context act,
			String transforImageUrlFromLocal, String from) {
		Intent intent = new Intent(act, UserInfoEditActivity.class);
		intent.putExtra("transforImageUrlFromLocal", transforImageUrlFromLocal);
		intent.putExtra("from", from);
		act.startActivity(intent);
	}

	public static void openUserSettingMsgNoDisturb(Context context) {
		context.startActivity(new Intent(context,
				UserSettingMsgNoDisturbActivity.class));
	}

	/**
	 * Shows the gold count dialog. Because it shares lastGiftListTime and the log text with
	 * openGiftContributorList, a call here within a second of opening that list is dropped, and
	 * the reverse is also true.
	 */
	public static void showRoomGoldCountDialog(Context context, int userid) {
		long curTime = System.currentTimeMillis();
		InKeLog.logInfo("DMGT", "goToGiftContributorListActivity:curTime:"
				+ curTime + "lastGiftContributorListTime:" + lastGiftListTime);

		if (lastGiftListTime != -1
				&& (curTime - lastGiftListTime < 1 * 1000L)) {
			InKeLog.logInfo("DMGT", "goToGiftContributorListActivity:时间太频繁");
			return;
		}
		lastGiftListTime = System.currentTimeMillis();
		// Unlike the other dialog helpers, this show() call is not wrapped in a try/catch, so an
		// exception from it reaches the caller.
		new RoomGoldCountDialog(context, userid).show();
	}

	/**
	 * Opens the charge screen behind a one-second throttle, passing the source as "enter_type".
	 */
	public static void openCharge(Context act, String from) {

		long curTime = System.currentTimeMillis();
		InKeLog.logInfo("DMGT", "gotoChargeActivity:curTime:" + curTime
				+ "lastChargeTime:" + lastChargeTime);

		if (lastChargeTime != -1
				&& (curTime - lastChargeTime < 1 * 1000L)) {
			InKeLog.logInfo("DMGT", "gotoChargeActivity:时间太频繁");
			return;
		}
		lastChargeTime = System.currentTimeMillis();

		Intent intent = new Intent(act, ChargeActivity.class);
		intent.putExtra("enter_type", from);
		act.startActivity(intent);
	}

	/**
	 * Shows the song-insert dialog behind its own one-second throttle. As with the gold count
	 * dialog, show() is not wrapped in a try/catch.
	 */
	public static void showAccoInsertSongDialog(Context context) {
		long curTime = System.currentTimeMillis();
		InKeLog.logInfo("DMGT", "gotoAccoInsertSongDialog:curTime:" + curTime
				+ "lastAccoInsertTime:" + lastAccoInsertTime);
		if (lastAccoInsertTime != -1
				&& (curTime - lastAccoInsertTime < 1 * 1000L)) {
			InKeLog.logInfo("DMGT", "gotoAccoInsertSongDialog:时间太频繁");
			return;
		}
		lastAccoInsertTime = System.currentTimeMillis();
		new AccoInsertSongDialog(context).show();
	}

	public static void openUserLiveRecords(Context context, int userId) {
		Intent intent = new Intent(context, UserLiveRecordsActivity.class);
		intent.putExtra("userid", userId);
		context.startActivity(intent);
		return;
	}

	/**
	 * Opens area selection and tags it with the source page.
	 */
	public static void openHomeChoiceArea(Context context, String from) {
		Intent intent = new Intent(context, HomeChoiceAreaActivity.class);
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	public static void openMyGain(Context act) {
		Intent intent = new Intent(act, MyGainActivity.class);
		act.startActivity(intent);
	}

	/**
	 * Delegates to openOtherUserHome with from_private_chat set to false, so the same info message
	 * is logged twice, once here and once in openOtherUserHome.
	 */
	public static void openOtherUserHomeById(Context act, final int userid) {

		InKeLog.logInfo("DMGT", "gotoOtherUserHomeActivity:不是自己");

		openOtherUserHome(act, userid, false);
	}

	/**
	 * The source is stored under the key "FROMPHONELOGIN".
	 */
	public static void openPhoneLogin(Context context, String from) {

		Intent intent = new Intent(context, PhoneLoginActivity.class);
		intent.putExtra("FROMPHONELOGIN", from);
		context.startActivity(intent);

	}

	public static void openWithDrawHistory(Context act) {
		Intent intent = new Intent(act, WithDrawHistoryActivity.class);
		act.startActivity(intent);
	}

	/**
	 * Reopens the main page with the push_to_hall value as an extra.
	 */
	public static void openHallHot(Context context, int push_to_hall) {
		InKeLog.logInfo("DMGT", "gotoHallHot");
		Intent i = new Intent(context, MainPageActivity.class);
		i.putExtra("push_to_hall", push_to_hall);
		context.startActivity(i);
	}

	/**
	 * Reopens the main page with the user from a link or push stored under "user_from_push".
	 */
	public static void openMainByLink(Context context, String linkuser) {
		InKeLog.logInfo("DMGT", "gotoMainByLink:user:" + linkuser);
		Intent i = new Intent(context, MainPageActivity.class);
		i.putExtra("user_from_push", linkuser);
		context.startActivity(i);
	}

	public static void openFirstWithdrawCashStepOne(Context act) {
		Intent intent = new Intent(act, FirstWithdrawCashStepOneActivity.class);
		act.startActivity(intent);
	}

	/**
	 * Opens the verification page in the in-app web view, using the URL from ConfigUrl. The
	 * page-view log is then sent even when from is null or empty.
	 */
	public static void openInkeVerify(Context act, String from) {

		InKeWebActivity.openLink(act, new WebKitParam(ConfigUrl.USER_INKE_VERIFY.getUrl()));
		
		LogReporter.getInstance().sendPageViewLog(
				"2300", from);
	}

	public static void openFirstWithdrawCashBindPhone(Context act) {
		Intent intent = new Intent(act,
				FirstWithdrawCashBindPhoneNumActivity.class);
		act.startActivity(intent);
	}

	public static void openCity(Context context, String city) {
		Intent intent = new Intent(context, CityActivity.class);
		intent.putExtra("city_name", city);
		context.startActivity(intent);
	}

	public static void openUserSetting(Context context) {
		context.startActivity(new Intent(context, UserSettingActivity.class));
	}

	public static void openUserAccountSafe(Context context) {
		context.startActivity(new Intent(context,
				UserAccountSafeActivity.class));
	}

	public static void openFirstWithdrawCashStepTwo(Context act) {
		Intent intent = new Intent(act, FirstWithdrawCashStepTwoActivity.class);
		act.startActivity(intent);
	}

	public static void openFirstWithdrawCashNoWechat(Context act) {
		Intent intent = new Intent(act, FirstWithdrawCashNoWechatActivity.class);
		act.startActivity(intent);
	}

	public static void openPushUserList(Context context) {
		context.startActivity(new Intent(context, PushUserListActivity.class));
	}

	/**
	 * Same as openHomeChoiceArea with the source fixed to "hall".
	 */
	public static void openHallChoiceArea(Context context) {
		openHomeChoiceArea(context, "hall");
	}

	public static void openPhoneInfoEdit(Context context) {
		context.startActivity(new Intent(context, PhoneInfoEditActivity.class));
	}

	/**
	 * Differs from openMainPage only by the from_login=true extra.
	 */
	public static void openMainPageFromLogin(Context context) {
		Intent intent = new Intent(context, MainPageActivity.class);
		intent.putExtra("from_login", true);
		context.startActivity(intent);
	}

	public static void openTopicHot(Context context) {
		context.startActivity(new Intent(context, TopicHotActivity.class));
	}

	public static void openCheckNetwork(Context context) {
		context.startActivity(new Intent(context, CheckNetworkActivity.class));
	}

}
