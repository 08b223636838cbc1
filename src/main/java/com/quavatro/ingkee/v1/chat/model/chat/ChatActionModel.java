/*
 * Serializable value for one displayed action: an icon resource id, a name and an integer type,
 * with a toString that prints all three.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import java.io.Serializable;

/**
 * 显示操作数据model
 */
public class ChatActionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int iconResId;
	public String name;
	public int type;

	@Override
	public String toString() {
		return "ChatActionModel [iconResId=" + iconResId + ", name=" + name + ", type=" + type + "]";
	}
}
