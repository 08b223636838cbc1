/*
 * Shows a user's top three gift contributors as three avatars, and opens the full contributor list
 * when the rest of the view is tapped. setUID stores the user id and requests the contributions.
 * The response handler stores the list, and updateAvatars fills each avatar slot and remembers its
 * user, so that tapping the slot opens that user's home. An empty or failed result, or message
 * 1002 while the listener is registered, puts the placeholder back in every slot and clears the
 * remembered users.
 */
package com.quavatro.ingkee.v1.ui.view.main.my.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.user.GiftContributorListModel;
import com.quavatro.ingkee.entity.user.GiftContributorModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.util.ArrayList;

import org.apache.http.Header;

public class UserHomeGiftContributorListView extends CustomBaseViewLinear implements View.OnClickListener {

	private SimpleDraweeView firstAvatar;
	private SimpleDraweeView secondAvatar;
	private SimpleDraweeView thirdAvatar;
	/**
	 * Set to null after an empty or failed response; updateAvatars handles null the same way as an
	 * empty list.
	 */
	private ArrayList<GiftContributorModel> contributors = new ArrayList<GiftContributorModel>();
	/**
	 * firstUser through thirdUser mirror the three slots, and a null value means a tap on that
	 * slot does nothing.
	 */
	private UserModel firstUser;
	private UserModel secondUser;
	private UserModel thirdUser;
	/**
	 * Any message 1002 resets all slots, whatever its arguments.
	 */
	private MessageListener logOutListener = new MessageListener() {

		@Override
		public void onMessage(int messageId, int errorCode, int arg2, Object dataobj) {
			InKeLog.logInfo("UserHomeGiftContributorListView", "logOutListener:errorCode:" + errorCode + "arg2:" + arg2 + ":dataobj:" + dataobj + ":isLogin:" + UserManager.getInstance().isLogin());
			resetAvatars();
		}
	};
	private int userId = 0;

	public UserHomeGiftContributorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes the slot visible and, for a non-null user, loads the portrait at 100 by 100. A null
	 * user leaves whatever image the slot already showed.
	 */
	private void setImage(SimpleDraweeView user_portrait, UserModel user) {
		InKeLog.logInfo("UserHomeGiftContributorListView", "setImage:user_portrait:" + user_portrait + "user:" + user);
		user_portrait.setVisibility(VISIBLE);
		if (user != null) {
			ImageLoader.loadImage(user_portrait, ImageUrlBuilder.buildUrl(user.portrait, 100, 100), ImageRequest.ImageType.SMALL);
		}
	}

	private void updateAvatars() {
		InKeLog.logInfo("UserHomeGiftContributorListView", "makedata:dataList:" + contributors);
		if (contributors != null && contributors.size() != 0) {
			// Slots beyond the list size get the placeholder and a null user, and then each
			// existing entry fills its slot in order. For example, two contributors fill slots one
			// and two, and slot three is reset.
			if (contributors.size() < 3) {
				thirdAvatar.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837913"));
				thirdUser = null;
			}
			if (contributors.size() < 2) {
				secondAvatar.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837913"));
				secondUser = null;
			}
			if (contributors.size() < 1) {
				firstAvatar.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837913"));
				firstUser = null;
			}
			if (contributors.size() >= 1) {
				// If an entry's user is null, the slot keeps its old image but firstUser becomes
				// null, so a tap on it does nothing.
				UserModel user = contributors.get(0).user;
				setImage(firstAvatar, user);
				firstUser = user;
			}
			if (contributors.size() >= 2) {
				UserModel user = contributors.get(1).user;
				setImage(secondAvatar, user);
				secondUser = user;
			}
			if (contributors.size() >= 3) {
				UserModel user = contributors.get(2).user;
				setImage(thirdAvatar, user);
				thirdUser = user;
			}
		} else {
			resetAvatars();
		}
	}

	private void resetAvatars() {
		firstAvatar.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837913"));
		secondAvatar.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837913"));
		thirdAvatar.setImageURI(Uri.parse("res://com.quavatro.ingkee/2130837913"));
		firstUser = null;
		secondUser = null;
		thirdUser = null;
	}

	private TextHttpResponseHandler contributorListListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("UserHomeGiftContributorListView", "giftContributorListListener:onSuccess:responseString:" + responseString);

			GiftContributorListModel giftContributorListModel = GsonHelper.fromJson(responseString, GiftContributorListModel.class);
			if (giftContributorListModel != null && giftContributorListModel.dm_error == 0) {
				if (AppUtils.isListEmpty(giftContributorListModel.contributions)) {
					InKeLog.logInfo("UserHomeGiftContributorListView", "giftContributorListListener:onResult:数据为空");
					// An empty response and a server error both end in resetAvatars through a null
					// list.
					contributors = null;
					updateAvatars();
				} else {
					contributors = giftContributorListModel.contributions;
					updateAvatars();
				}
			} else {
				InKeLog.logInfo("UserHomeGiftContributorListView", "giftContributorListListener:onResult:请求失败");
				contributors = null;
				updateAvatars();
			}
		}

		// A network failure leaves the current avatars and users as they are.
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("UserHomeGiftContributorListView", "giftContributorListListener:responseString:" + responseString + "throwable:" + throwable);
		}

	};

	@Override
	protected void initViews() {
		firstAvatar = (SimpleDraweeView) findViewById(R.id.img1);
		firstAvatar.setOnClickListener(this);
		secondAvatar = (SimpleDraweeView) findViewById(R.id.img2);
		secondAvatar.setOnClickListener(this);
		thirdAvatar = (SimpleDraweeView) findViewById(R.id.img3);
		thirdAvatar.setOnClickListener(this);
		// The view itself also listens, so taps outside the three avatars reach the default branch
		// of onClick.
		setOnClickListener(this);
	}

	public void registerListener() {
		MessageCenter.getInstance().addListener(1002, logOutListener);
	}

	public void unregisterListener() {
		MessageCenter.getInstance().removeListener(1002, logOutListener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.userhome_gift_contributor_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
			if (firstUser != null) {
				Navigator.openOtherUserHomeById((IngKeeBaseActivity) context, firstUser.id);
			}
			break;
		case R.id.img2:
			if (secondUser != null) {
				Navigator.openOtherUserHomeById((IngKeeBaseActivity) context, secondUser.id);
			}
			break;
		case R.id.img3:
			if (thirdUser != null) {
				Navigator.openOtherUserHomeById((IngKeeBaseActivity) context, thirdUser.id);
			}
			break;
		default:
			InKeLog.logInfo("UserHomeGiftContributorListView", "onClick:default:mUId:" + userId);
			// With no user id set, a tap on the background does nothing.
			if (userId != 0) {
				Navigator.openGiftContributorList(getContext(), userId);
				String page = "uc";
				// The page-view log tags the viewer's own home as uc and anyone else's as otheruc.
				if (UserManager.getInstance().getUid() == userId) {
					page = "uc";
				} else {
					page = "otheruc";
				}
				LogReporter.getInstance().sendPageViewLog("7000", page);
			}
			break;
		}
	}

	/**
	 * The id is stored even when it is 0, which turns off the background tap, but no request is
	 * sent for 0.
	 */
	public void setUID(int uid) {
		this.userId = uid;
		InKeLog.logInfo("UserHomeGiftContributorListView", "setUID:uid:" + uid);
		if (uid == 0) {
			return;
		}
		UserInfoController.getUserStatisticContribution(contributorListListener, uid, 0, 3);
	}
}
