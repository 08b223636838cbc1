/*
 * Controls a gift panel that slides into a parent view: show adds the container, plays the show
 * animation and subscribes four MessageCenter listeners, and dismiss unsubscribes them and plays
 * the hide animation, whose end removes the container. The gift choice arrives through those
 * messages and is kept both locally and in the RoomSendGiftManager built by an overridable
 * factory. onSendClick logs by source type, sends the chosen gift, then by gift type closes the
 * panel or calls onGiftSelected, which subclasses override. release drops all references and ends
 * use of the instance.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.core.manager.RoomSendGiftManager;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.view.RoomGiftContainerView;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.view.RoomGiftView;

import java.util.ArrayList;

/**
 * 正常聊天室的礼物列表
 * 
 * 
 */
public class RoomGiftViewController implements AnimationListener, RoomGiftContainerView.OnBackgroundClickListener,
		RoomGiftView.GiftActionListener {

	private static final String TAG = "RoomGiftViewController";

	/** 礼物选中的订阅 **/
	private MessageListener giftChosenListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object object) {
			// Keeps the chosen gift locally and in the manager, enables sending and stops any
			// continuous send of the previous gift.
			chosenGift = (GiftModel) object;
			selectGift(chosenGift);

			InKeLog
					.logInfo(TAG, "roomGiftChosenListener:chosenGift:" + giftData.chosenGift);
			giftView.stopContinueSend();
		}
	};

	/** 礼物发送成功的订阅 **/
	private MessageListener giftSendListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object object) {
			InKeLog.logInfo(TAG, "giftSendSuccessListener:handleMessage");
			refreshUserStatistics();
		}
	};

	/** 礼物取消的订阅 **/
	private MessageListener giftCancelListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object object) {
			// Clears both copies of the choice; the message object must be the GiftModel being
			// deselected, since its flag is written without a null check.
			chosenGift = null;
			InKeLog.logInfo(
					TAG, "roomGiftCancelChosenListener:chosenGift:" + giftData.chosenGift);
			giftData.chosenGift = null;
			GiftModel model = (GiftModel) object;
			model.isSelected = false;
			giftView.setSendBtnEnabled(false);
			giftView.stopContinueSend();
		}
	};

	/** 充值成功的订阅 **/
	private MessageListener chargeSuccessListener = new MessageListener() {

		@Override
		public void handleMessage(int what, int arg1, int arg2, Object object) {
			InKeLog.logInfo(TAG, "chargeSuccessListener:\u5145\u503c\u6210\u529f");
			refreshUserStatistics();
		}
	};

	/** 礼物页显示的动画 **/
	private Animation showAnimation;

	/** 礼物页隐藏的动画 **/
	private Animation hideAnimation;

	/** 礼物页容器，点击背景可关闭 **/
	private RoomGiftContainerView containerView;

	/** 礼物列表视图 **/
	private RoomGiftView giftView;

	/** 当前的父类page **/
	private ViewGroup parentView;

	/** 礼物数据管理者 **/
	private RoomSendGiftManager giftData;

	/** 当前选中的礼物 **/
	private GiftModel chosenGift;

	/** 是否处于正在显示中 **/
	private boolean showing = false;

	/**
	 * 当前启动的入口 Room:普通聊天室 RecordRoom : 主播预录视频聊天室
	 */
	private String sourceType;

	public RoomGiftViewController(Activity activity) {
		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in);
		hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_out);
		// Only the hide animation gets this listener, so onAnimationEnd hears only its end.
		hideAnimation.setAnimationListener(this);
		containerView = new RoomGiftContainerView(activity);
		giftView = new RoomGiftView(activity);
		giftView.setListener(this);
		containerView.addRoomGiftView(giftView);

		// Called from the constructor, so a subclass override runs before that subclass's own
		// field initialisers.
		giftData = createGiftData();

	}

	/**
	 * 获得礼物数据管理者
	 */
	protected RoomSendGiftManager createGiftData() {
		return new RoomSendGiftManager();
	}

	/**
	 * 显示礼物列表
	 * 
	 * @param parent
	 */
	public void show(ViewGroup parent) {
		InKeLog.logInfo(TAG, "show");
		showing = true;
		parentView = parent;
		// Removing before adding lets show be called again on the same parent without adding the
		// container twice.
		this.parentView.removeView(containerView);
		this.parentView.addView(containerView);
		containerView.startAnimation(showAnimation);
		// Set again here because dismiss clears both listeners.
		containerView.setListener(this);
		giftView.setListener(this);
		// Added on every show and removed on every dismiss, so the subscriptions are live only
		// while the panel is shown.
		registerListeners();
	}

	private void registerListeners() {
		MessageCenter.getInstance().addListener(3022, chargeSuccessListener);
		MessageCenter.getInstance().addListener(2093, giftChosenListener);
		MessageCenter.getInstance().addListener(2096, giftCancelListener);
		MessageCenter.getInstance().addListener(3062, giftSendListener);
	}

	private void unregisterListeners() {
		MessageCenter.getInstance().removeListener(3022, chargeSuccessListener);
		MessageCenter.getInstance().removeListener(2093, giftChosenListener);
		MessageCenter.getInstance().removeListener(2096, giftCancelListener);
		MessageCenter.getInstance().removeListener(3062, giftSendListener);

	}

	private void selectGift(GiftModel model) {
		giftData.setChosenGift(model);
		giftView.setSendBtnEnabled(true);
		MessageCenter.getInstance().sendMessage(2095, 0, 0, null);
	}

	/**
	 * 连送礼物发送后的处理，开始连续赠送，子类可重写
	 * 
	 * @param model
	 */
	protected void onGiftSelected(GiftModel model) {
		giftView.startContinueSend();
	}

	public interface DismissListener {
		public void onDismissed();
	}

	private DismissListener dismissListener ;

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}


	/**
	 * 设置当前的来源页面，根据来源可以发送入口数据log
	 * @param sourceType
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * 更新礼物列表
	 * @param giftList
	 */
	public void setGiftList(ArrayList<GiftModel> giftList) {
		InKeLog.logInfo(TAG, "setData:giftList:" + giftList);
		// Returns early when the manager reports no change, so the pager is rebuilt only for a new
		// list.
		boolean isDataUpdated = giftData.isGiftListChanged(giftList);
		InKeLog.logInfo(TAG, "setData:isDataUpdated:" + isDataUpdated);
		if (isDataUpdated == false) {
			return;
		}
		giftData.setGifts(giftList);
		giftView.initViewPager(giftData.buildGiftPages(giftData.getGifts()));
	}

	/**
	 * 发送当前选中的礼物，如果送完后，界面会改变。
	 */
	@Override
	public void onSendClick() {

		// The log uses the locally chosen gift's id, or null when none; Room and RecordRoom use
		// different keys, and any other source type logs nothing.
		if(sourceType!=null) {
			//发送入口统计log
			if(sourceType.equals("Room")) {
				LogReporter.getInstance().sendKeyValueLog("1241", chosenGift==null ? null : Integer.toString(chosenGift.id));
			}
			if(sourceType.equals("RecordRoom")) {
				LogReporter.getInstance().sendKeyValueLog("3111", chosenGift==null ? null : Integer.toString(chosenGift.id));
			}
		}


		giftData.sendChosenGift();

		// The branch reads the manager's chosen gift after sending; with none, the panel stays as
		// it is.
		if (giftData.chosenGift == null) {
			return;
		}

		// Type 1 goes to onGiftSelected, which starts continuous sending in this class; types 0, 2
		// and 3 close the panel; any other type leaves it open.
		switch (giftData.chosenGift.type) {
		case 0:
			dismiss();
			break;
		case 1: // 连送礼物类型
			onGiftSelected(giftData.chosenGift);
			break;
		case 2:
			dismiss();
			break;
		case 3:
			dismiss();
			break;
		}
	}

	/**
	 * 当点击连续赠送时，赠送连续礼物
	 */
	@Override
	public void onContinueSendClick() {
		giftData.sendGift(giftData.chosenGift, 1, 2);
	}

	/**
	 * 当点击背景时，退出窗口的操作
	 */
	@Override
	public void onBackgroundClick() {
		dismiss();
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		InKeLog.logInfo(TAG, "onAnimationEnd:animation:" + animation + "mParent:"
				+ parentView);
		// The container stays attached through the hide animation and is removed only when it
		// ends; parentView is then cleared so a second end does nothing.
		if (animation == hideAnimation) {

			if (parentView != null) {
				InKeLog.logInfo(TAG, "onAnimationEnd:\u79fb\u9664");
				parentView.removeView(containerView);
				parentView = null;
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * 退出窗口。并取消事件的监听
	 * 退出窗口，触发Animation的结束释放指针。需要控制释放
	 */
	public void dismiss() {
		InKeLog.logInfo(TAG, "dismiss");

		// Listeners are cleared first so clicks during the hide animation reach nothing; the null
		// checks let dismiss still run after release.
		if (containerView != null) {
			containerView.setListener(null);
		}

		if (giftView != null) {
			giftView.stopContinueSend();
			giftView.setListener(null);
		}

		unregisterListeners();
		if (containerView != null) {
			containerView.startAnimation(hideAnimation);
		}

		if (dismissListener != null) {
			dismissListener.onDismissed();
		}

		// Becomes false at once, although the container stays in the parent until the hide
		// animation ends.
		showing = false;
	}

	/**
	 * 刷新用户信息数据
	 */
	public void refreshUserStatistics() {
		InKeLog.logInfo(TAG, "requestUserStatisticInfo");
		giftView.requestUserStatisticInfo();
	}

	public void updateSendButton() {
		// Enables the send button exactly when the manager holds a chosen gift.
		giftView.setSendBtnEnabled(giftData.chosenGift != null);
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * 重置界面。派生后可重写，具体可以看子类的使用方法
	 */
	protected void resetGiftView() {
		giftView.showSendButton();
	}

	/**
	 * 释放数据
	 */
	public void release() {

		// Release does not remove the container. show cannot be used after this.
		unregisterListeners();
		showing = false;
		containerView = null;
		showAnimation = null;
		hideAnimation = null;
		giftView = null;
		giftData = null;
		dismissListener = null;
		sourceType = null;
	}

}
