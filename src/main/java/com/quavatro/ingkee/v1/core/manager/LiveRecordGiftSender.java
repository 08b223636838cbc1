/*
 * Fills in RoomSendGiftManager's hooks for this sender. The gift list is narrowed by
 * AppUtils.filterGiftsWithPacket, and each send becomes a MessageCenter message that carries the
 * gift model.
 */
package com.quavatro.ingkee.v1.core.manager;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.entity.resource.GiftModel;

import java.util.ArrayList;

public class LiveRecordGiftSender extends RoomSendGiftManager {

    @Override
    protected ArrayList<GiftModel> filterGifts(
            ArrayList<GiftModel> gifts) {
        ArrayList<GiftModel> giftWithPacket = AppUtils.filterGiftsWithPacket(gifts);
        return giftWithPacket;
    }

    @Override
    protected void sendGiftOnce(GiftModel giftInfo) {
        // A single send is a count of 1 with sequence 1.
        sendGift(giftInfo, 1, 1);
    }

    @Override
    public void sendGift(GiftModel giftInfo, int sendnum, int seq) {

        InKeLog.logInfo("LiveRecordSendGiftManager", "sendGift:model:"
                + giftInfo

                + "seq:" + seq);

        // seq is only logged. The message carries sendnum, 0 and the gift model.
        MessageCenter.getInstance().sendMessage(
                3060,
                sendnum,
                0,
                giftInfo);
    }
}
