/*
 * Builds room messages for the live-room socket and hands them to the shared ConnectionManager
 * singleton; nothing here touches the UI. Each sender puts the result of AppUtils.buildJsonParams
 * for a command string such as c.lk or c.g under key b, adds its own fields, logs the object and
 * calls send, or sendWithAck where the acknowledgement is only logged. sendUserMessage opens the
 * connection, and sendLike reads and updates throttle fields on the RoomManager singleton, the
 * only state these methods change.
 */
package com.quavatro.ingkee.v1.core.logic.gift;

import com.quavatro.infrastructure.socketio.http.socketio.Acknowledge;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.socket.ConnectionManager;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述 : 直播间业务逻辑控制类
 *         不直接与UI接触, 包含与socket相关的逻辑
 */
public class RoomCtrl{

	/**
	 * c.lk 发送点亮消息
	 * @param color
	 * @param isSystem 是否是系统发送
	 * @param msgId 
	 */
	public static void sendLike(HeartColor color, boolean isSystem, int msgId) {
		// A null color makes the like a no-op: nothing is logged, throttled or sent.
		if (color == null) {// 类型实体null数据不正确
			return;
		}
		
		
		InKeLog.logInfo("RoomCtrl","like:lastLikeTime:"+RoomManager.getInstance().lastLeaveTime+"currentTimeMillis:"+System.currentTimeMillis()+"chatFreq:"+RoomManager.getInstance().giftCount);
		// Throttle: lastLeaveTime holds the time of the last like that was sent (-1 before any),
		// and giftCount sets the window in seconds. With lastLeaveTime 10,000 ms and giftCount 3,
		// a like at 12,500 is dropped (2,500 <= 3,000) and one at 13,001 is sent; a giftCount of 0
		// drops only likes in the same millisecond.
		if(-1 != RoomManager.getInstance().lastLeaveTime && System.currentTimeMillis()-RoomManager.getInstance().lastLeaveTime <= 1000*RoomManager.getInstance().giftCount)
		{
			InKeLog.logInfo("RoomCtrl","like:点赞频率过高");
			return;
		}
		// The timestamp moves only when a like passes the check, so dropped likes do not extend
		// the window.
		RoomManager.getInstance().lastLeaveTime = System.currentTimeMillis();

		JSONObject su = new JSONObject();

		try {
			su.put("b", AppUtils.buildJsonParams("", "c.lk"));
			JSONArray jsonColor = new JSONArray();
			jsonColor.put(color.R);
			jsonColor.put(color.G);
			jsonColor.put(color.B);
			su.put("cl", jsonColor);
			su.put("id", msgId);
			// sys is sent as 1 or 0 rather than as a JSON boolean.
			su.put("sys", isSystem ? 1:0);
			
			
		} catch (JSONException e) {
			// On JSONException the trace is printed and the object is still sent with whatever
			// fields were put before the failure; the other senders here behave the same way.
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "like:json:" + su);

		ConnectionManager.getInstance().send(su);
	}

	/**
	 * 关注
	 */
	public static void clientFollow() {

		JSONObject su = new JSONObject();

		try {
			su.put("b", AppUtils.buildJsonParams("", "c.fl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "clientFollow:json:" + su);

		ConnectionManager.getInstance().send(su);
	}

	/**
	 * c.g 发送socket 礼物消息
	 * 
	 * @param productId
	 * @param repeat
	 * @param color
	 * @param messageID
	 */
	public static void sendGift(int productId, int repeat, HeartColor color,
			int messageID) {
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.g"));
			su.put("id", productId);
			su.put("repeat", repeat);

			JSONArray jsonColor = new JSONArray();
			// Without a color the cl array gets the three fixed values below instead, so cl holds
			// three entries either way.
			if (null != color) {
				jsonColor.put(color.R);
				jsonColor.put(color.G);
				jsonColor.put(color.B);

			} else {
				jsonColor.put(0x6d);
				jsonColor.put(0xc6);
				jsonColor.put(0xe8);

			}
			su.put("cl", jsonColor);
			// The message id goes under seq here, whereas sendLike uses id and the chat methods
			// use to.
			su.put("seq", messageID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "sendGift:json:" + su);

		ConnectionManager.getInstance().send(su);
	}

	

	/**
	 * 连接直播socket
	 * 
	 * @param guid
	 * @param id
	 * @param port
	 * @param pwd
	 */
	public static void sendUserMessage(String guid, String id,int port,String pwd) {
		// Opens the socket through ConnectionManager, passing the RoomManager singleton along with
		// guid, port and pwd.
		ConnectionManager.getInstance().connect(guid, port, RoomManager.getInstance(),pwd);
	}

	/**
	 * c.ch 聊天消息发送
	 * 
	 * @param chat
	 */
	public static void publicChat(String chat, int msgId) {
		InKeLog.logInfo("RoomCtrl", "publicChat:聊天发送:chat:" + chat);
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.ch"));
			// tp is fixed to pub and msgId travels under to; broadcastChat builds the same object
			// with command c.br instead of c.ch.
			su.put("tp", "pub");
			su.put("c", chat);
			su.put("to", msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "publicChat:json:" + su);
		
		ConnectionManager.getInstance().send(su);
	}
	
	
	/**
	 * c.sl 分享房间
	 */
	public static void sendShareLive(){
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.sl"));
			// The text is the current user's nick followed by a localized string resource, joined
			// on the device.
			su.put("c", UserManager.getInstance().getUser().nick+ StringUtils.getString(R.string.live_shared_live));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "publicChat:json:" + su);
		ConnectionManager.getInstance().send(su);
	}

	/**
	 * c.br 广播聊天
	 * 
	 * @param chat
	 */
	public static void broadcastChat(String chat, int msgId) {
		InKeLog.logInfo("RoomCtrl", "publicChat:聊天发送:chat:" + chat);
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.br"));
			su.put("tp", "pub");
			su.put("c", chat);
			su.put("to", msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "publicChat:json:" + su);
		ConnectionManager.getInstance().send(su);
		
	}

	/**
	 * 离开直播时调用
	 */
	public static void leaveRoom(String roomId) {
		ConnectionManager.getInstance().leaveRoom();
	}
	/**
	 * 分享
	 */
	public static void shareLive() {
		sendShareLive();

	}

	/**
	 * c.lc socket 直播间信息状态改变
	 * 
	 * @param action
	 */
	public static void liveChange(String action) {
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.lc"));
			su.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "liveChange:json:" + su);

		// The acknowledgement callback only logs the reply array, so the caller gets no result
		// back; action is passed through unchecked.
		ConnectionManager.getInstance().sendWithAck(su, new Acknowledge() {
			@Override
			public void acknowledge(final JSONArray json) {
				InKeLog.logInfo("RoomCtrl",
						"liveChange:acknowledge:arguments:" + json);
			}
		});

	}

	/**
	 * c.cf socket 禁言
	 * 
	 * @param userId
	 */
	public static void forbitChat(int userId) {
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.cf"));
			// userId goes under to, and the ack is only logged, as in liveChange.
			su.put("to", userId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "forbitChat:json:" + su);

		ConnectionManager.getInstance().sendWithAck(su, new Acknowledge() {
			@Override
			public void acknowledge(final JSONArray json) {
				InKeLog.logInfo("RoomCtrl",
						"forbitChat:acknowledge:arguments:" + json);
			}
		});
	}

	/**
	 * c.nr 移除用户
	 * 
	 * @param seqs
	 */
	public static void removeUsers(String seqs) {
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.nr"));
			// seqs is put as a single string under ids, not as a JSON array.
			su.put("ids", seqs);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "publicChat:json:" + su);
		ConnectionManager.getInstance().send(su);
	}

	/**
	 * c.dr 删除直播间条目
	 * 
	 * @param seqs
	 * @param content 直播id
	 * @param msgId 用户id
	 */
	public static void deleteRoomItems(String seqs, String content, String msgId) {
		JSONObject su = new JSONObject();
		try {
			su.put("b", AppUtils.buildJsonParams("", "c.dr"));
			// Arguments map by position, not by name: seqs to ids, content to liveid, msgId to
			// uid.
			su.put("ids", seqs);
			su.put("liveid", content);
			su.put("uid", msgId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		InKeLog.logInfo("RoomCtrl", "publicChat:json:" + su);
		ConnectionManager.getInstance().send(su);
	}


}
