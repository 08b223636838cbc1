/*
 * Gift panel for the recorded room: it supplies a LiveRecordGiftSender as its gift data and, after
 * a type 1 gift is sent, resets the panel and refreshes user statistics instead of starting
 * continuous sending.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup;

import android.app.Activity;

import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.v1.core.manager.LiveRecordGiftSender;
import com.quavatro.ingkee.v1.core.manager.RoomSendGiftManager;

/**
 * 录播聊天室礼物列表
 * 
 * 
 */
public class RecordRoomGiftPopup extends RoomGiftViewController {


	public RecordRoomGiftPopup(Activity activity) {
		super(activity);
		setSourceType("RecordRoom");
	}


	/**
	 * 获得礼物数据管理者
	 */
	@Override
	protected RoomSendGiftManager createGiftData() {
		return new LiveRecordGiftSender();
	}


	/**
	 * 重置界面并刷新用户信息
	 */
	@Override
	protected void onGiftSelected(GiftModel model) {
		resetGiftView();
		refreshUserStatistics();
	}




}
