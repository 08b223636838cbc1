/*
 * Share-reward state for WeChat red packets: the amount this user can earn by sharing, two 0/1
 * flags for the feature switch and a reminder popup, and the sharing user.
 */
package com.quavatro.ingkee.entity.redpacket;

import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;

/**
 * 微信红包相关实体
 */
public class WeChatRedPacketModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public float money;// 此用户当前分享可得的钱数
    public int switch_on;// 是否打开开关，0:关闭 1:打开
    public int pop;// 0: 不弹窗提醒, 1: 弹窗提醒
    public UserModel share_user;// 分享的用户
}
