/*
 * Gift message body holding gift text and a gift model, which starts as a new instance rather than
 * null.
 */
package com.quavatro.ingkee.v1.chat.model.chat.body;

import com.quavatro.ingkee.entity.room.ServerGiftModel;

public class GiftMessageBody extends MessageBody {

	public String		giftInfo;

	public ServerGiftModel	giftModel = new ServerGiftModel();

	@Override
	public String toString() {
		return "GiftMessageBody [giftInfo=" + giftInfo + ", giftModel=" + giftModel + "]";
	}
}
