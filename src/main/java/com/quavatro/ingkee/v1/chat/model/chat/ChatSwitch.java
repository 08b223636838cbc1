/*
 * Holds a chat on/off flag that starts as true.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

public class ChatSwitch {
	boolean enabled;

	public ChatSwitch() {
		this.enabled = true;
	}

	public boolean getEnabled() {
		return enabled;
	}
}
