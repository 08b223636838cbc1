/*
 * Serializable record that pairs a gift with the combo sequence number to display for it; toString
 * prints both fields for logging.
 */
package com.quavatro.ingkee.v1.ui.view.room.popup.gift.model;

import com.quavatro.ingkee.entity.resource.GiftModel;

import java.io.Serializable;

/**
 * 连续礼物实体 【后台】
 */
public class ContinueGiftModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 礼物model
     */
    public GiftModel giftModel;

    /**
     * 连击的次数
     */
    public int seq;

    @Override
    public String toString() {
        return "ContinueGiftModel [giftModel=" + giftModel + ", seq=" + seq + "]";
    }
}
