/*
 * Holds one chat message's metadata alongside its typed MessageBody. messageText and messageBody
 * are separate fields, and setting one does not update the other.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.chat.body.MessageBody;

public class MessageInfo {
	public int id;
	public long createTime; // 创建时间
	public long messageId; // 消息id
	public int peerId; // 通讯方id
	public int peerType; // 通讯方类型
	public int messageType; // 消息类型
	public int sendState; // 消息接收状态
	public int sendFlag; // 消息发送标志
	public boolean firstFlag = false; // 是否第一条消息
	/**
	 * Pre-created, so readers and toString get a UserModel rather than null until it is replaced.
	 */
	public UserModel receiveUserInfo = new UserModel();
	public String messageText; // 消息

	public MessageBody messageBody;

	public MessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(MessageBody messageBody) {
		this.messageBody = messageBody;
	}

	@Override
	public String toString() {
		// The labels isSend and isFirst print sendFlag and firstFlag, and messageBody prints
		// through its own toString.
		return "MessageInfo [id=" + id + ", createtime=" + createTime
				+ ", messageId=" + messageId + ", peerId=" + peerId
				+ ", peerType=" + peerType + ", messageType=" + messageType
				+ ", sendState=" + sendState + ", isSend=" + sendFlag
				+ ", isFirst=" + firstFlag + ", receiveUserInfo="
				+ receiveUserInfo + ", message=" + messageText
				+ ", _messageBody=" + messageBody + "]";
	}

}
