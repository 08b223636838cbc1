/*
 * Builds the end-of-live screen and fills it from the network. With no cached live model in
 * RoomManager, setLiveInfo loads the live by id and, once the creator is known, asks for the
 * relation to that user. With a cached model, it sets host and isSelf from that model, switches
 * between the follow button and the gain line, requests statistics and, for viewers only, the
 * relation. The HTTP handlers parse JSON through GsonHelper and update the viewer count, the gain
 * and the follow button; the follow button also toggles host.isFollowing locally. Share icons and
 * the finish button forward to the RoomBaseFragment given to setLiveInfo.
 */
package com.quavatro.ingkee.ui.room.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.entity.live.LiveResultModel;
import com.quavatro.ingkee.entity.live.LiveStatisticModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserRelationModel;
import com.quavatro.ingkee.ui.room.creator.RoomBaseFragment;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.logic.callback.UserInfoController;
import com.quavatro.ingkee.v1.core.logic.gift.LiveCtrl;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.view.room.callback.ResultCallback;
import com.quavatro.ingkee.v1.ui.view.room.loader.LiveInfoLoader;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 直播结束视图
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class LiveFinishView extends CustomBaseViewLinear implements OnClickListener {

	protected TextView titleView;
	protected TextView usersNumView;

	protected TextView gainView;

	private View container;

	private View shareContainer;
	
	private TextView shareTipView;

	private ImageView weiboView;
	private ImageView wechatView;
	private ImageView friendCircleView;
	private ImageView qqView;
	private ImageView qqZoneView;

	private Button followButton;
	private Button finishButton;

	/**
	 * When true, the constructor hides the share icons and their tip.
	 */
	private boolean secret = false;

	protected RoomBaseFragment actionListener = null;

	/**
	 * Creator of the live. It stays null until setLiveInfo or the live loader supplies it, and the
	 * follow handler refuses to act while it is null.
	 */
	protected UserModel host = null;

	private LiveInfoLoader infoRequest = null;

	/**
	 * True when the current user is the creator; only then does setGain write anything.
	 */
	private boolean isSelf = false;

	public LiveFinishView(Context context, boolean isSecret) {
		super(context);

		InKeLog.logInfo("LiveFinishView", "isSecret:" + isSecret);

		secret = isSecret;

		// These checks apply secret only if the share views were already found. When they are
		// null, the visibility is left as the layout sets it.
		if (shareContainer != null) {
			shareContainer.setVisibility(secret ? View.GONE : View.VISIBLE);
		}

		if (shareTipView != null) {
			shareTipView.setVisibility(secret ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {
		container = findViewById(R.id.live_finish_container);
		// Consuming every touch keeps taps from reaching the views below this screen.
		container.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		titleView = (TextView) findViewById(R.id.txt_title);
		usersNumView = (TextView) findViewById(R.id.txt_users_num);

		gainView = (TextView) findViewById(R.id.txt_my_gain);

		shareContainer = findViewById(R.id.share_container);
		shareTipView = (TextView) findViewById(R.id.txt_share_tip);

		weiboView = (ImageView) findViewById(R.id.img_weibo);
		weiboView.setOnClickListener(this);

		wechatView = (ImageView) findViewById(R.id.img_wechat);
		wechatView.setOnClickListener(this);

		friendCircleView = (ImageView) findViewById(R.id.img_friendcircle);
		friendCircleView.setOnClickListener(this);

		qqView = (ImageView) findViewById(R.id.img_qq);
		qqView.setOnClickListener(this);

		qqZoneView = (ImageView) findViewById(R.id.img_qqzone);
		qqZoneView.setOnClickListener(this);

		followButton = (Button) findViewById(R.id.btn_follow);
		followButton.setOnClickListener(this);

		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

	}

	public void setLiveInfo(String pLiveId, RoomBaseFragment pActionListener) {
		actionListener = pActionListener;

		if (RoomManager.getInstance().liveModel == null) {
			// Uses the fragment's mainHandler, so pActionListener must be non-null on this path.
			infoRequest = new LiveInfoLoader(liveCallback, pActionListener.mainHandler);
			infoRequest.load(pLiveId);
		} else {
			host = RoomManager.getInstance().liveModel.creator;

			// isSelf compares the creator id with the logged-in uid, and setIsSelf uses it to
			// choose between the follow button and the gain line.
			isSelf = RoomManager.getInstance().liveModel.creator.id == UserManager.getInstance().getUid();

			setIsSelf(isSelf);

			LiveCtrl.getLiveStatistic(statisticListener, RoomManager.getInstance().liveModel.id);
			if (!isSelf) {
				// Only viewers need the relation, since the creator never sees the follow button.
				UserInfoController.getUserRelation(relationListener, RoomManager.getInstance().liveModel.creator.id);
			}

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_finish;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_friendcircle:
			InKeLog.logInfo("LiveFinishView", "分享到朋友圈");
			if (actionListener != null) {
				actionListener.shareLiveToWeibo("end");
			}
			break;
		case R.id.img_wechat:
			InKeLog.logInfo("LiveFinishView", "分享到微信");
			if (actionListener != null) {
				actionListener.shareLiveToTimeline("end");
			}
			break;
		case R.id.img_qq:
			if (actionListener != null) {
				actionListener.shareLiveToQzone("end");
			}
			break;
		case R.id.img_qqzone:
			if (actionListener != null) {
				actionListener.shareLiveToQq("end");
			}
			break;
		case R.id.btn_follow:
			InKeLog.logInfo("LiveFinishView", "关注主播");
			// Runs only when requireLogin returns true. The local flag is flipped and the button
			// redrawn right after the follow or unfollow call, without waiting for its result.
			if (UserManager.getInstance().requireLogin(getContext())) {
				if (host == null) {
					ToastHelper.show(StringUtils.getString(R.string.room_live_finish_nouser));
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("conn", NetworkUtil.getNetworkType());
				// Logs a liveEndLikeHost event tagged with the current network type before the
				// toggle.
				ServiceLogProxy.trackEventWithParams(context, "live", "liveEndLikeHost", map);
				if (host.isFollowing) { // 已经关注
					UserInfoController.unfollowUser(host);
				} else {
					UserInfoController.followUser(host);
				}
				host.isFollowing = !host.isFollowing;
				updateFollowButton(followButton, host.isFollowing);
			}
			break;
		case R.id.img_weibo:
			InKeLog.logInfo("LiveFinishView", "分享到微博");
			if (actionListener != null) {
				actionListener.shareLiveToSession("end");
			}
			break;
		case R.id.btn_finish:
			InKeLog.logInfo("LiveFinishView", "回到首页");
			if (actionListener != null) {
				actionListener.exitRoom();
			}
			break;

		}
	}

	public void setGain(int gain) {
		// Viewers never get the gain written, which matches setIsSelf hiding gainView for them.
		if (isSelf) {
			StringUtils.setColoredNumberText(gainView, R.string.room_live_finish_gain, gain, context.getResources().getColor(R.color.contributor_coin_count));
		}
	}

	/**
	 * Used when no live model was cached. It only sets host and asks for the relation, so isSelf
	 * keeps its false default and no statistics are requested on this path.
	 */
	private ResultCallback<LiveResultModel> liveCallback = new ResultCallback<LiveResultModel>() {

		@Override
		public void onResult(LiveResultModel pData) {
			// pData.live must be non-null. A null creator skips the relation request and leaves
			// host null.
			LiveModel data = pData.live;
			host = data.creator;
			InKeLog.logInfo("LiveFinishView", "onModelGotten:mCreator:" + host);
			if (host != null) {
				UserInfoController.getUserRelation(relationListener, host.id);
			}
		}
	};

	protected TextHttpResponseHandler relationListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("LiveFinishView", "userRelationListener:onSuccess:responseString:" + responseString);
			UserRelationModel model = GsonHelper.fromJson(responseString, UserRelationModel.class);
			// Only a parsed model with dm_error 0 updates the button. host was set before the
			// request was made, so it is non-null here.
			if (model != null && model.dm_error == 0) {
				host.isFollowing = (AppUtils.isFollowed(model.relation));
				updateFollowButton(followButton, host.isFollowing);
			} else {
				InKeLog.logInfo("LiveFinishView", "请求和当前用户的关系失败");
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("LiveFinishView", "userRelationListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	private TextHttpResponseHandler statisticListener = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			InKeLog.logInfo("LiveFinishView", "liveStatisticListener:onSuccess:responseString:" + responseString);
			LiveStatisticModel model = GsonHelper.fromJson(responseString, LiveStatisticModel.class);
			// On success, the gain (for the creator only, through setGain) and the viewed count
			// are both written as coloured numbers.
			if (model != null && model.dm_error == 0) {
				InKeLog.logInfo("LiveFinishView", "请求直播间点赞观看人数成功");
				setGain(model.gold_num);
				StringUtils.setColoredNumberText(usersNumView, R.string.room_live_finish_users_num, model.viewd_num, context.getResources().getColor(R.color.chargeinfor_balance));
			} else {
				InKeLog.logInfo("LiveFinishView", "请求直播间点赞观看人数失败");
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			InKeLog.logInfo("LiveFinishView", "liveStatisticListener:responseString:" + responseString + "throwable:" + throwable);
		}
	};

	private void updateFollowButton(TextView view, boolean isFollowing) {
		InKeLog.logInfo("LiveFinishView", "onRelationChanged:mUser.relation:" + host.relation + "isFollowing:" + isFollowing);
		InKeLog.logInfo("LiveFinishView", "onRelationChanged:修改过后的:" + host.relation);
		// Following shows the pressed background with white text; not following shows the default
		// background.
		view.setBackgroundResource(isFollowing ? R.drawable.btn_startlive_p : R.drawable.bg_btn_startlive);
		if (isFollowing) {
			view.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			view.setTextColor(context.getResources().getColor(R.color.txt_rec_complete));
			// The same resource is then read as a ColorStateList, so the text colour follows the
			// button's states and replaces the plain colour set just above.
			XmlResourceParser xrp = getResources().getXml(R.color.txt_rec_complete);
			// If the colour list fails to parse, the stack trace is printed and the text colour
			// set above still applies.
			try {
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
				view.setTextColor(csl);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				xrp.close();
			}

		}

		view.setText(isFollowing ? R.string.userhome_already_followed : R.string.room_live_finish_follow);
	}

	protected void setIsSelf(boolean isSelf) {
		// The creator sees the gain line without a follow button; a viewer sees the follow button
		// without the gain.
		followButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
		gainView.setVisibility(isSelf ? View.VISIBLE : View.GONE);

	}

}
