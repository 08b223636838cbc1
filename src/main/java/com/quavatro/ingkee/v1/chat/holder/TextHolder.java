/*
 * Carries one text string; the admin refresh posts an empty one on the EventBus as a signal.
 */
package com.quavatro.ingkee.v1.chat.holder;

public class TextHolder {

	public TextHolder(String text) {
		this.text = text;
	}
	public String text;
}
