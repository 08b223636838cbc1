/*
 * Hosts a PrivateChatRoomGiftView and connects its send buttons to a ChatRoomGiftsManager, while
 * MessageCenter messages update the selection and user statistics. initViews adds the gift view
 * and requests statistics, and the listeners are registered in a posted Runnable, so they are
 * added on a later UI-thread message. setChatModel must be called before any send click, because
 * sends go through chatGiftModel. Choosing a gift stores it in the manager and enables sending,
 * and cancelling clears it. Detaching stops continuous sending, removes the listeners and drops
 * the manager.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.v1.chat.model.chat.ChatRoomGiftsManager;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.view.PrivateChatRoomGiftView;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.view.RoomGiftView;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

public class ChatGiftView extends CustomBaseViewLinear implements RoomGiftView.GiftActionListener {

    private MessageListener giftSendListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("ChatGiftView", "giftSendSuccessListener:handleMessage");
            requestUserStatistic();
        }
    };

    /**
     * Expects obj to be the GiftModel being deselected; clears the selection in both this view and
     * the manager, then disables send.
     */
    private MessageListener roomGiftCancelListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            chosenGift = null;
            InKeLog.logInfo("ChatGiftView", "roomGiftCancelChosenListener:chosenGift:" + chatGiftModel.chosenGift);
            chatGiftModel.chosenGift = null;
            ((GiftModel)obj).isSelected = false;
            giftView.setSendBtnEnabled(false);
            giftView.stopContinueSend();
        }
    };

    /**
     * Expects obj to be the chosen GiftModel; onGiftChosen stores it in the manager before
     * continuous sending is stopped.
     */
    private MessageListener roomGiftChosenListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            chosenGift = (GiftModel) obj;
            onGiftChosen((GiftModel) obj);
            InKeLog.logInfo("ChatGiftView", "roomGiftChosenListener:chosenGift:"+ chatGiftModel.chosenGift);
            giftView.stopContinueSend();
        }
    };

    private ChatRoomGiftsManager chatGiftModel;
    /**
     * Local copy of the selection, read only for the log value in onSendClick; the sends read
     * chatGiftModel.chosenGift.
     */
    private GiftModel chosenGift;
    protected PrivateChatRoomGiftView giftView;

    private MessageListener chargeSuccessListener = new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            InKeLog.logInfo("ChatGiftView", "chargeSuccessListener:充值成功");
            requestUserStatistic();
        }
    };

    public ChatGiftView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return -1;
    }

    @Override
    protected void initViews() {
        giftView = new PrivateChatRoomGiftView(context);

        // -1 is MATCH_PARENT for the width; the height comes from a dimension resource.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.chat_gift_view_height));
        addView(giftView, layoutParams);
        giftView.setListener(this);
        requestUserStatistic();
        giftView.setListener(this);

        // Deferred with post, so registration happens on a later UI-thread message rather than
        // during initViews.
        post(new Runnable() {
            @Override
            public void run() {
                registerListeners();
            }
        });
    }

    public void setChatModel(ChatRoomGiftsManager model){
        chatGiftModel = model;
        giftView.setChatModel(chatGiftModel);
        // Send starts enabled only if the manager already holds a chosen gift; the pager is built
        // from the manager's gift items.
        giftView.setSendBtnEnabled(chatGiftModel.chosenGift!=null);
        giftView.initViewPager(chatGiftModel.getGiftItems());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops continuous sending and unhooks the gift view's listener before dropping the
        // manager that those callbacks use.
        giftView.stopContinueSend();
        giftView.setListener(null);
        unregisterListeners();
        chatGiftModel = null;
    }

    @Override
    public void onSendClick() {
        // The logged value is the chosen gift's id as text, or null when no gift is chosen.
        LogReporter.getInstance().sendKeyValueLog(
                "4111", chosenGift == null ? null : Integer.toString(chosenGift.id));
        this.chatGiftModel.sendChosenGift();
        switch(chatGiftModel.chosenGift.type) {
            case 1:
                break;
            case 2:
                break;
        }
    }

    @Override
    public void onContinueSendClick() {
        this.chatGiftModel.sendGift(this.chatGiftModel.chosenGift, 1, 2);
    }


    /**
     * Each listener is added under its own message id; unregisterListeners removes the same id and
     * listener pairs.
     */
    private void registerListeners() {
        MessageCenter.getInstance().addListener(3022, chargeSuccessListener);
        MessageCenter.getInstance().addListener(2093, roomGiftChosenListener);
        MessageCenter.getInstance().addListener(2096,
        roomGiftCancelListener);
        MessageCenter.getInstance().addListener(3062, giftSendListener);
    }

    private void unregisterListeners() {
        MessageCenter.getInstance().removeListener(3022, chargeSuccessListener);
        MessageCenter.getInstance().removeListener(2093, roomGiftChosenListener);
        MessageCenter.getInstance().removeListener(2096,
        roomGiftCancelListener);
        MessageCenter.getInstance().removeListener(3062, giftSendListener);

    }

    private void onGiftChosen(GiftModel gift) {
        this.chatGiftModel.setChosenGift(gift);
        this.giftView.setSendBtnEnabled(true);
        // Dispatched with no arguments after the choice is stored in the manager and send is
        // enabled.
        MessageCenter.getInstance().dispatch(2095, 0, 0, null);
    }

    private void requestUserStatistic() {
        InKeLog.logInfo("ChatGiftView", "requestUserStatisticInfo");
        this.giftView.requestUserStatisticInfo();
    }

}
