/*
 * Declares the chat controller contract: the contact list and last message text, display mode,
 * unread and online counts, lifecycle calls from start and stop through reset and release, sending
 * text, messages or typed bodies to a user, list removals by index, and setters for limit,
 * visibility, priority and status.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.chat.body.MessageBody;

import java.util.ArrayList;

public interface ChatController {
	ArrayList<ContactModel> getMessages();

	String getLastMessageText();

	void setDisplayMode(int curTab);

	int getDisplayMode();

	void setUnreadCount(int val);

	int getUnreadCount();

	int getOnlineCount();

	void clearMessages();

	void releaseChat();

	void resetChat();

	void startChat();

	void stopChat();

	void showChat();

	void hideChat();

	void refreshChat();

	void sendTextToUser(final UserModel u, String message);

	void sendMessageToUser(MessageInfo mi, UserModel u);

	void sendMessage(final MessageBody body, final int messageType, final UserModel u);

	void addUser(UserModel uInfo);

	void removeUser(int index);

	void removeMessage(int index);

	void setLimit(int value);

	/**
	 * 设置UI的可见性
	 */
	void setVisible(int visible);

	void setPriority(int visible);

	void setStatus(int value);

}
