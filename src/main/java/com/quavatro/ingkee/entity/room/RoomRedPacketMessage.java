/*
 * Room chat message for a red packet, tracking whether it was opened and the grab result.
 */
package com.quavatro.ingkee.entity.room;

import com.quavatro.ingkee.entity.redpacket.RedPacketGainModel;

/**
 * 红包消息
 */
public class RoomRedPacketMessage extends PublicMessage {
    public boolean hasOpened = false;
    public RedPacketGainModel gainModel;
}
