package com.quavatro.ingkee.entity.room;

import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;

/**
 * 消息 总
 */
public class PublicMessage {

    public UserModel fromUser;// 发消息用户
    public int toUserId;// 送给谁
    public int type = 0;// 消息类型
    public String content = ""; // 内容
    public int rcv;// 是否可接受礼物0不可，1可以
    public int sys;
    public int uid;// 用户uid
    public int like_id;// 点赞id
    public int num;// 第几次点赞
    public ServerGiftModel gift;// 礼物
    public HeartColor heartColor;
    public int packetId;// 红包id
}
