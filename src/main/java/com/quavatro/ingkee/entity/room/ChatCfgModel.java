/*
 * Chat configuration block holding only the socket.io address string.
 */
package com.quavatro.ingkee.entity.room;

import java.io.Serializable;

/**
 * 聊天配置返回中cfg的model
 */
public class ChatCfgModel implements Serializable {
    public String sio;// socket.io 地址
}
