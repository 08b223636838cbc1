/*
 * Turns a user or a chat message into a JSONObject by filling a RequestParams with an empty URL
 * and calling transToJson, so the output follows RequestParams' conversion. userToJson copies a
 * fixed set of profile fields. messageToJson picks fields by messageType: 4096 writes a text type
 * and content, 12288 writes the gift details, and 20480 writes a link type with content and link.
 * Any other value adds no parameters.
 */
package com.quavatro.ingkee.v1.chat.model.chat;

import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.chat.model.chat.body.GiftMessageBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.SystemLinkBody;
import com.quavatro.ingkee.v1.chat.model.chat.body.TextMessageBody;

import org.json.JSONObject;

public class MessageJsonBuilder {

	/**
	 * user must be non-null, since each field is read directly.
	 */
	public static JSONObject userToJson(UserModel user) {
		JSONObject jo = new JSONObject();
		RequestParams params = new RequestParams("");
		params.addParam("", user.id);
		params.addParam("nick", user.nick);
		params.addParam("portrait", user.portrait);
		params.addParam("gender", user.gender);
		params.addParam("location", user.location);
		params.addParam("description", user.description);
		params.addParam("third_platform", user.third_platform);
		params.addParam("rank_veri", user.rank_veri);
		params.addParam("veri_info", user.veri_info);
		params.addParam("level", user.level);
		params.addParam("relation", user.relation);

		jo = params.transToJson();
		return jo;
	}

	public static JSONObject messageToJson(MessageInfo message) {

		JSONObject jo = new JSONObject();
		RequestParams params = new RequestParams("");
		//消息类型
		if (message.messageType == 4096) {
			params.addParam("type", "text");
			// The cast must match the type code; a body of another class throws
			// ClassCastException.
			params.addParam("content", ((TextMessageBody) message.getMessageBody()).content);
		}
		//礼物
		if (message.messageType == 12288) {
			// Each gift field repeats the cast and getter. All of them read the same giftModel,
			// which must be non-null.
			params.addParam("", ((GiftMessageBody) message.getMessageBody()).giftModel.id);
			params.addParam("name", ((GiftMessageBody) message.getMessageBody()).giftModel.name);
			params.addParam("repeat", ((GiftMessageBody) message.getMessageBody()).giftModel.repeat);
			params.addParam("res_id", ((GiftMessageBody) message.getMessageBody()).giftModel.res_id);
			params.addParam("gold", ((GiftMessageBody) message.getMessageBody()).giftModel.gold);
			params.addParam("point", ((GiftMessageBody) message.getMessageBody()).giftModel.point);
			params.addParam("seq", ((GiftMessageBody) message.getMessageBody()).giftModel.seq);
		}
		// The three checks are separate ifs, but messageType holds one value, so at most one
		// branch runs.
		if (message.messageType == 20480) {
			params.addParam("type", "link");
			params.addParam("content", ((SystemLinkBody) message.getMessageBody()).content);
			params.addParam("link", ((SystemLinkBody) message.getMessageBody()).link);
		}

		jo = params.transToJson();
		return jo;
	}
}
