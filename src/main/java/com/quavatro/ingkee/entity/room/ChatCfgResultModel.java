/*
 * Chat configuration response wrapping a ChatCfgModel in cfg, null until set.
 */
package com.quavatro.ingkee.entity.room;

import com.quavatro.ingkee.entity.BaseModel;

/**
 * 聊天配置返回的结果
 */
public class ChatCfgResultModel extends BaseModel {
    public ChatCfgModel cfg;
}
