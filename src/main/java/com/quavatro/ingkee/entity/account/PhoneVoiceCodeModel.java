/*
 * Extends the bind response with a request_id string, so it also carries the bind flag.
 */
package com.quavatro.ingkee.entity.account;

public class PhoneVoiceCodeModel extends IsPhoneBindModel {
	private static final long serialVersionUID = 1L;

	public String request_id;
}
