/*
 * Adapts the shared room gift-sending flow to private chat: it supplies the chat gift page view
 * class and packet filter, forwards every send to a ChatRoomManager as a timestamped gift message,
 * and keeps the gift pages it built from the last gift list. getGiftItems returns null until
 * setGifts has run. clear resets the counter, the chat manager's user and the pages together under
 * one lock.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.v1.core.manager.RoomSendGiftManager;
import com.quavatro.ingkee.v1.ui.gift.PageAdapter.PageEntry;
import com.quavatro.ingkee.v1.ui.view.room.RoomGiftPageView;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.view.ChatRoomGiftPageView;

import java.util.ArrayList;

public class ChatRoomGiftsManager extends RoomSendGiftManager {

	private ChatRoomManager chatManager;
	private ArrayList<PageEntry> pageItems;
	public int count = 0;

	private ChatRoomGiftsManager(ChatRoomManager manager) {
		super();
		this.chatManager = manager;
	}

	public static ChatRoomGiftsManager create(ChatRoomManager manager) {
		return new ChatRoomGiftsManager(manager);
	}

	@Override
	protected Class<? extends RoomGiftPageView> getPageViewClass() {
		return ChatRoomGiftPageView.class;
	}

	@Override
	protected ArrayList<GiftModel> filterGifts(ArrayList<GiftModel> gifts) {
		return AppUtils.filterGiftsWithPacket(gifts);
	}

	@Override
	protected void sendGiftOnce(GiftModel gift) {
		// A single tap sends one gift as sequence 1.
		sendGift(gift, 1, 1);
	}

	@Override
	public void sendGift(GiftModel giftModel, int repeat, int seq) {
		InKeLog.logInfo("ChatRoomGiftsManager", "sendGift:model:" + giftModel + "seq:" + seq);
		// With no chat manager the send is only logged and dropped.
		if (null != this.chatManager) {
			this.chatManager.sendGiftMessage(giftModel, repeat, seq, ChatRoomManager.getCurrentTime());
		}
	}

	public ArrayList<PageEntry> getGiftItems() {
		return this.pageItems;
	}

	@Override
	public void setGifts(ArrayList<GiftModel> gifts) {
		super.setGifts(gifts);
		// Pages are rebuilt from getGifts() after the superclass has stored the list, so each call
		// replaces the earlier page list.
		this.pageItems = buildGiftPages(this.getGifts());
	}

	@Override
	public void clear() {
		synchronized (this) {
			super.clear();
			count = 0;

			if (null != this.chatManager) {
				this.chatManager.clear();
			}

			if (null != this.pageItems) {
				// The list is emptied in place, so callers still holding the getGiftItems
				// reference also see it empty.
				this.pageItems.clear();
			}
		}
	}

}
