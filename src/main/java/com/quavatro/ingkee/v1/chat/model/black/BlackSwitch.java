/*
 * Flag object whose enabled field starts true and has no setter; only same-package code can change
 * it.
 */
package com.quavatro.ingkee.v1.chat.model.black;

public class BlackSwitch {
	boolean enabled;

	public boolean isEnabled() {
		return enabled;
	}

	public BlackSwitch() {
		super();
		this.enabled = true;
	}
}
