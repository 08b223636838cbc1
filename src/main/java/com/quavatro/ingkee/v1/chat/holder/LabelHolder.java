/*
 * Wraps one mutable text string as a label value.
 */
package com.quavatro.ingkee.v1.chat.holder;

/**
 * 标签
 */
public class LabelHolder {

	public LabelHolder(String text) {
		this.text = text;
	}
	public String text;
}
