/*
 * Gson model for a send-message response: BaseModel fields plus key, initialised to "0", a next
 * flag, and the server time kept as a string.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

/**
 * 发送消息响应model
 */
public class MessageSendModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	// 标识
	@SerializedName("key")
	public String key = "0";
	// 是否有下一条消息
	@SerializedName("next")
	public boolean next;
	// 服务器系统时间
	@SerializedName("system_time")
	public String system_time;
}
