/*
 * Turns one server push message, a JSON object whose "tp" string picks its kind, into a
 * PublicMessage for the room to show, or into null when the message only changes state.
 * parsePublicMessage dispatches on that kind and calls parseUser, parseGift and parseHeartColor to
 * build the nested sender, gift and color parts, and parseGift reuses parseHeartColor for the
 * gift's own color. Some kinds also write into the shared RoomManager and UserManager singletons,
 * post a GoldChangeEvent on the default EventBus, or send a MessageCenter message. Callers must
 * therefore expect side effects even when nothing is returned.
 */
package com.quavatro.ingkee.v1.core.data.heart;

import com.quavatro.ingkee.event.GoldChangeEvent;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.room.RoomFreqModel;
import com.quavatro.ingkee.entity.room.RoomRedPacketMessage;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicMessageParser {


    /**
     * Returns null for a null input, an empty "tp", an unknown kind, and the "lmt" list, "cfg" and
     * "end" kinds, which act only through side effects. Every other known kind yields a new
     * message with its own type code. Keys read through the opt methods never throw when missing:
     * they become empty strings, 0, false or null.
     */
    public static PublicMessage parsePublicMessage(JSONObject msJsonObj) {
        InKeLog.logInfo("PublicMessageParser", "parse:msJsonObj:" + msJsonObj);
        if (msJsonObj == null) {
            return null;
        }
        String type = msJsonObj.optString("tp");
        InKeLog.logInfo("PublicMessageParser", "type:" + type);
        // optString gives an empty string when "tp" is absent, so this check is what stops
        // messages that have no kind.
        if (StringUtils.isEmpty(type)) {
            return null;
        } else {
            if ("pp".equals(type)) {
                //房间公聊
                InKeLog.logInfo("PublicMessageParser", "parse:房间公聊:" + msJsonObj.toString());
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 13;
                pubMsg.content = msJsonObj.optString("c");
                return pubMsg;


            } else if ("pub".equals(type)) {
                //这个是群聊天的话噢,群聊天
                InKeLog.logInfo("PublicMessageParser", "parse:房间公聊");
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 1;
                // fromUser is null when "from" is missing, and checkUserLevel accepts that and
                // only logs.
                pubMsg.fromUser = parseUser(msJsonObj.optJSONObject("from"));
                checkUserLevel(pubMsg.fromUser);//检查用户的等级是否改变
                pubMsg.content = msJsonObj.optString("c");
                pubMsg.toUserId = msJsonObj.optInt("to");
                pubMsg.rcv = msJsonObj.optInt("rcv");
                // A "pub" message with no "gift" object stays a plain chat message with type 1.
                // With one, it becomes a gift message with type 10.
                JSONObject giftJson = msJsonObj.optJSONObject("gift");
                //解析礼物
                ServerGiftModel giftModel = PublicMessageParser.parseGift(giftJson);
                if (giftModel == null) {
                    return pubMsg;
                }
                InKeLog.logInfo("PublicMessageParser", "parse:giftModel.name:" + giftModel.name + "giftModel.seq:" + giftModel.seq);

                pubMsg.type = 10;
                pubMsg.gift = giftModel;

                // These RoomManager updates and the GoldChangeEvent happen before the receiver
                // check below, so they take effect even when the message itself is dropped. For
                // example, with selectedIndex at 100 and a gift point of 5, it becomes 105, while
                // "in" replaces mode outright and gives 0 if missing.
                RoomManager.getInstance().selectedIndex += giftModel.point;
                RoomManager.getInstance().mode = giftJson.optInt("in");
                EventBus.getDefault().post(new GoldChangeEvent(RoomManager.getInstance().mode));//更新金币

                if (pubMsg.rcv == UserManager.getInstance().getUid()) {//不在显示自己的礼物
                    return null;
                }

                pubMsg.content = msJsonObj.optString("c");
                InKeLog.logInfo("PublicMessageParser", "parse:礼物消息:message:" + pubMsg);
                return pubMsg;


            } else if ("bg".equals(type)) {
                //弹幕
                InKeLog.logInfo("PublicMessageParser", "parse:弹幕");
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 14;
                pubMsg.content = msJsonObj.optString("c");
                pubMsg.toUserId = msJsonObj.optInt("to");
                pubMsg.fromUser = parseUser(msJsonObj.optJSONObject("from"));
                return pubMsg;

            } else if ("jr".equals(type)) {
                InKeLog.logInfo("PublicMessageParser", "parse:进房特效");
                //进房特效
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 16;
                // Entry messages carry the user under "u", not "from", and so do red packet
                // messages.
                pubMsg.fromUser = parseUser(msJsonObj.optJSONObject("u"));
                return pubMsg;
            } else if ("like".equals(type)) {
                InKeLog.logInfo("PublicMessageParser", "parse:点赞");
                //点赞 like人，like颜色
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 2;

                pubMsg.fromUser = parseUser(msJsonObj.optJSONObject("from"));
                // heartColor stays null when "cl" is absent, and like_id and sys default to 0.
                pubMsg.heartColor = parseHeartColor(msJsonObj.optJSONArray("cl"));
                pubMsg.like_id = msJsonObj.optInt("id");
                pubMsg.sys = msJsonObj.optInt("sys");

                return pubMsg;
            } else if ("sys".equals(type)) {
                InKeLog.logInfo("PublicMessageParser", "parse:系统消息");
                //系统消息
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 3;
                pubMsg.content = msJsonObj.optString("c");
                return pubMsg;

            } else if ("usernu".equals(type)) {
                InKeLog.logInfo("PublicMessageParser", "parse:人数变动");
                //人数变动
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 5;
                pubMsg.num = msJsonObj.optInt("n");
                return pubMsg;
            } else if ("lmt".equals(type) && !msJsonObj.has("lmts")) {
                InKeLog.logInfo("PublicMessageParser", "parse:聊天频率改变");
                //聊天频率改变
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 6;
                pubMsg.num = msJsonObj.optInt("n");
                return pubMsg;
            } else if ("rn".equals(type)) {
                InKeLog.logInfo("PublicMessageParser", "parse:红包");
                //红包
                RoomRedPacketMessage pubMsg = new RoomRedPacketMessage();
                pubMsg.type = 12;
                pubMsg.packetId = msJsonObj.optInt("id");
                pubMsg.fromUser = parseUser(msJsonObj.optJSONObject("u"));
                pubMsg.content = msJsonObj.optString("c");
                return pubMsg;
            } else if ("lmt".equals(type)) {
                //发言频率变动

                JSONArray lmtsArray = msJsonObj.optJSONArray("lmts");
                InKeLog.logInfo("PublicMessageParser", "handleSeverPub:发言频率发生变动:lmtsArray:" + lmtsArray);

                // An empty or missing "lmts" array changes nothing, and the method returns null
                // either way.
                if (lmtsArray != null && lmtsArray.length() > 0) {

                    ArrayList<RoomFreqModel> freqModelList = new ArrayList<>();
                    JSONObject lmtsObj = null;
                    for (int i = 0; i < lmtsArray.length(); i++) {
                        try {
                            lmtsObj = lmtsArray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (lmtsObj != null) {
                            RoomFreqModel model = new RoomFreqModel();
                            model.tp = lmtsObj.optString("tp");
                            model.lmt = lmtsObj.optInt("lmt");
                            freqModelList.add(model);
                        }
                    }


                    InKeLog.logInfo("PublicMessageParser", "handleSeverPub:发言频率发生变动:freqModelList:" + freqModelList);
                    // Entries are applied in array order, so a repeated "tp" lets the last one
                    // win, and any "tp" other than "cht" or "lk" is ignored. For example,
                    // [{"tp":"cht","lmt":3},{"tp":"lk","lmt":10}] sets onlineCount to 3 and
                    // giftCount to 10.
                    for (RoomFreqModel freqModel : freqModelList) {
                        if ("cht".equals(freqModel.tp)) {
                            //聊天
                            RoomManager.getInstance().onlineCount = freqModel.lmt;
                        } else if ("lk".equals(freqModel.tp)) {
                            //点赞
                            RoomManager.getInstance().giftCount = freqModel.lmt;
                        }
                    }

                    InKeLog.logInfo("PublicMessageParser", "handleSeverPub:发言频率发生变动:chatFreq:" + RoomManager.getInstance().onlineCount+"likeFreq:"+ RoomManager.getInstance().giftCount);

                }
                return null;
            } else if ("cfg".equals(type)) {
                //房间配置变动
                JSONArray roomConfigArray = msJsonObj.optJSONArray("cfg");
                InKeLog.logInfo("PublicMessageParser", "handleSeverPub:房间配置发生变动:roomConfigArray:" + roomConfigArray);
                // Entries that are not objects are logged and skipped, and a missing "cfg" array
                // leaves the room state untouched.
                if (roomConfigArray != null) {
                    for (int i = 0; i < roomConfigArray.length(); i++) {

                        JSONObject roomConfigObj = null;
                        try {
                            roomConfigObj = roomConfigArray.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        String tp = roomConfigObj.optString("tp");
                        // Kinds are matched by suffix, so any "tp" ending in chat, like or gift is
                        // accepted. The config's "freq" overwrites the same onlineCount that an
                        // "lmt" list's "cht" entry sets, so whichever message arrives last decides
                        // it.
                        if (tp.endsWith("chat")) {
                            //聊天配置
                            RoomManager.getInstance().micOpen = roomConfigObj.optBoolean("forbid");
                            RoomManager.getInstance().onlineCount = roomConfigObj.optInt("freq");

                        } else if (tp.endsWith("like")) {
                            //点赞配置
                            RoomManager.getInstance().locked = roomConfigObj.optBoolean("forbid");

                        } else if (tp.endsWith("gift")) {
                            //礼物配置
                            RoomManager.getInstance().managerFlag = roomConfigObj.optBoolean("forbid");
                            RoomManager.getInstance().giftIntervalSec = roomConfigObj.optInt("freq");
                            // managerIds is cleared before refilling, so each gift config replaces
                            // the whole list, and a missing "effect" array leaves it empty.
                            // Entries that getInt cannot read are skipped, so [1, "x", 3] yields 1
                            // and 3.
                            RoomManager.getInstance().managerIds.clear();
                            JSONArray effectArray = roomConfigObj.optJSONArray("effect");

                            if (effectArray != null) {
                                for (int j = 0; j < effectArray.length(); j++) {
                                    int effect = 0;
                                    try {
                                        effect = effectArray.getInt(j);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    RoomManager.getInstance().managerIds.add(effect);
                                }
                            }
                        } else {
                            InKeLog.logInfo("PublicMessageParser", "handleSeverPub:房间配置类型错误");
                            continue;
                        }
                    }
                }
                return null;
            } else if ("end".equals(type)) {
                //直播结束
                InKeLog.logInfo("PublicMessageParser", "parse:直播结束");
                // The "c" text is passed as the message payload, and this branch builds no
                // PublicMessage.
                MessageCenter.getInstance().sendMessage(3027, 0, 0, msJsonObj.optString("c"));
            } else if ("ec".equals(type)) {
                // 加入黑名单
                InKeLog.logInfo("PublicMessageParser", "parse:拉黑用户:" + msJsonObj.toString());
                PublicMessage pubMsg = new PublicMessage();
                pubMsg.type = 15;
                // uid defaults to 0 when the key is missing.
                pubMsg.uid = msJsonObj.optInt("uid");
                return pubMsg;
            } else {
                return null;
            }
        }
        // Reached only from the "end" branch, since every other branch returns on its own.
        return null;

    }

    /**
     * Reads the first three entries as red, green and blue, accepting numbers or numeric strings
     * because each goes through toString and parseInt, and ignoring any extra entries. A
     * non-integer text such as "12.5", a bad value or a short array stops at that entry and logs
     * it. The object is still returned, with the earlier components set and the rest as new
     * HeartColor left them, so ["255","x",0] sets only R to 255. A null array gives null.
     */
    public static HeartColor parseHeartColor(JSONArray cl) {
        if (cl == null) {
            return null;
        }
        HeartColor heartColor = new HeartColor();
        try {
            heartColor.R = Integer.parseInt(cl.get(0).toString());
            heartColor.G = Integer.parseInt(cl.get(1).toString());
            heartColor.B = Integer.parseInt(cl.get(2).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InKeLog.logInfo("PublicMessageParser", "parseHeartColor:color:" + heartColor);
        return heartColor;
    }

    /**
     * Acts only when the sender's id equals the id of RoomManager's currentUser. It then copies
     * the sender's level into currentUser and, if a stored user exists, into that user before
     * saveUser persists it. Equal levels return early, so ordinary chat from oneself causes no
     * save. currentUser is updated even when getUser returns null.
     */
    private static void checkUserLevel(UserModel user) {
        if(user!=null&&RoomManager.getInstance().currentUser!=null&&user.id==RoomManager.getInstance().currentUser.id){
            if(RoomManager.getInstance().currentUser.level==user.level){
                //没改变
                InKeLog.logInfo("PublicMessageParser", "checkUserLevel:等级没有变化");
                return;
            }
            RoomManager.getInstance().currentUser.level = user.level;
            //更新自己的等级
            UserModel userModel = UserManager.getInstance().getUser();
            if (userModel == null) {
                InKeLog.logInfo("PublicMessageParser", "checkUserLevel:个人信息为空");
                return;
            }
            userModel.level = user.level;
            UserManager.getInstance().saveUser();
        }else{
            //不是自己
            InKeLog.logInfo("PublicMessageParser", "checkUserLevel:不是自己");
        }
    }

    /**
     * Returns null only for a null object, and parsePublicMessage treats a non-null result as the
     * sign that a "pub" message carries a gift. Missing numeric fields default to 0, the name to
     * an empty string, and heartColor to null without "cl".
     */
    public static ServerGiftModel parseGift(JSONObject giftJsonObj) {
        InKeLog.logInfo("PublicMessageParser", "parseGift:giftJson:" + giftJsonObj);
        if (giftJsonObj == null) {
            return null;
        }
        ServerGiftModel gift = new ServerGiftModel();
        gift.id = giftJsonObj.optInt("id");
        gift.res_id = giftJsonObj.optInt("res_id");
        gift.name = giftJsonObj.optString("name");
        gift.point = giftJsonObj.optInt("point");
        gift.gold = giftJsonObj.optInt("gold");
        gift.repeat = giftJsonObj.optInt("repeat");
        gift.seq = giftJsonObj.optInt("seq");
        gift.heartColor = PublicMessageParser.parseHeartColor(giftJsonObj.optJSONArray("cl"));
        return gift;
    }

    /**
     * Maps the short server keys onto UserModel fields. A null input gives null, and missing keys
     * default to 0 or an empty string, so a user without "id" gets id 0, which checkUserLevel then
     * compares like any other id.
     */
    public static UserModel parseUser(JSONObject userJsonObj) {
        InKeLog.logInfo("PublicMessageParser", "parseUser:json:" + userJsonObj);
        if (userJsonObj == null) {
            return null;
        }
        UserModel user = new UserModel();
        user.id = userJsonObj.optInt("id");
        user.rank_veri = userJsonObj.optInt("rvf");
        user.nick = userJsonObj.optString("nic");
        user.gender = userJsonObj.optInt("gd");
        user.location = userJsonObj.optString("lc");
        user.veri_info = userJsonObj.optString("rvfr");
        user.description = userJsonObj.optString("dsc");
        user.portrait = userJsonObj.optString("ptr");
        user.level = userJsonObj.optInt("lvl");
        return user;
    }


}
