/*
 * Shows incoming gifts in two fixed slots. The constructor creates its own GiftContinueManager and
 * registers as its listener, and setGiftEventHost hands that manager to RoomGiftsManager, which
 * then calls showGift and the capacity queries. A slot counts as occupied while it is VISIBLE.
 * showGift first looks for a visible slot already showing the same sender and adds to it.
 * Otherwise it takes the first hidden slot and starts it according to the resource's aid, and it
 * drops the gift when both slots belong to other senders.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.manager.GiftContinueManager;
import com.quavatro.ingkee.v1.core.manager.RoomGiftsManager;
import com.quavatro.ingkee.v1.ui.view.room.popup.gift.view.RoomContinueGiftView;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;

public class RoomContinueGiftContainerView extends CustomBaseViewLinear implements GiftContinueManager.ContinueGiftListener {

    /**
     * Both lookups check giftViewOne first, so it fills before giftViewTwo.
     */
    private RoomContinueGiftView giftViewOne;
    private RoomContinueGiftView giftViewTwo;

    private GiftContinueManager giftCenter;

    public RoomContinueGiftContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        giftCenter = GiftContinueManager.create();
        giftCenter.setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_continue_gift_container;
    }

    @Override
    protected void initViews() {
        giftViewOne = (RoomContinueGiftView) findViewById(R.id.gift_one);
        giftViewTwo = (RoomContinueGiftView) findViewById(R.id.gift_two);
    }


    @Override
    public void showGift(GiftModel giftModel, GiftResourceModel resModel, UserModel sender, int seq) {
        InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:giftModel:" + giftModel + "resModel:" + resModel + "sender:" + sender + "seq:" + seq);
        // A gift with a null model or a null sender is dropped without being shown.
        if (giftModel == null || sender == null) {
            return;
        }

        InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:giftModel.name:" + giftModel.name + "sender.nick:" + sender.nick + "seq:" + seq + "sender.id:" + sender.id);
        // If the same sender is already on screen, the gift is counted on that slot through
        // onceMore instead of taking the other slot.
        RoomContinueGiftView userGiftView = getGiftViewBySender(sender);

        InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:userGiftView:" + userGiftView);
        if (userGiftView != null) {
            InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:已经有对应的");
            userGiftView.onceMore(giftModel, seq);
            return;
        }

        RoomContinueGiftView giftView = getNotShowingGiftView();

        InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:giftView:" + giftView);
        // Both slots are occupied by other senders, so the gift is not shown.
        if (giftView == null) {
            return;
        }
        // Defaults to 8 when resModel is null, so such gifts go down the showForOnce branch.
        int aid = 8;
        if (resModel != null) {
            aid = resModel.aid;
        }

        InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:aid:" + aid);
        switch (aid) {
            case 8: // 普通礼物
                InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:普通礼物");
                giftView.showForOnce(giftModel, sender);
                break;
            case 5: // 连送礼物
                InKeLog.logInfo("RoomContinueGiftContainerView", "showGift:连送礼物");
                // A seq of 0 is started as 1.
                giftView.start(giftModel, sender, seq == 0 ? 1 : seq);
                break;
            case 255:// 公聊礼物 (无操作)
                InKeLog.logInfo("RoomContinueGiftContainerView", "Gift:公聊礼物 无操作");
                break;
            default:
                InKeLog.logInfo("RoomContinueGiftContainerView", "Gift:通过aid无法判断");
                break;
        }
    }

    private RoomContinueGiftView getGiftViewBySender(UserModel sender) {
        InKeLog.logInfo("RoomContinueGiftContainerView", "getGiftViewBySender:sender:" + sender);
        // An id of 0 never matches an existing slot, so such senders always need a free slot.
        if (sender == null || sender.id == 0) {
            return null;
        }

        // Hidden slots are skipped even if they last showed this sender.
        if (giftViewOne.getVisibility() == View.VISIBLE && giftViewOne.isSelf(sender)) {

            InKeLog.logInfo("RoomContinueGiftContainerView", "getGiftViewBySender:gift_one");
            return giftViewOne;
        }

        if (giftViewTwo.getVisibility() == View.VISIBLE && giftViewTwo.isSelf(sender)) {
            InKeLog.logInfo("RoomContinueGiftContainerView", "getGiftViewBySender:gift_two");
            return giftViewTwo;
        }

        return null;
    }

    private RoomContinueGiftView getNotShowingGiftView() {

        if (giftViewOne.getVisibility() != View.VISIBLE) {
            InKeLog.logInfo("RoomContinueGiftContainerView", "getNotShowingGiftView:gift_one");
            return giftViewOne;
        }

        if (giftViewTwo.getVisibility() != View.VISIBLE) {
            InKeLog.logInfo("RoomContinueGiftContainerView", "getNotShowingGiftView:gift_two");
            return giftViewTwo;
        }

        InKeLog.logInfo("RoomContinueGiftContainerView", "getNotShowingGiftView:null");

        return null;
    }

    public void setGiftEventHost(RoomGiftsManager giftsManager) {
        giftsManager.setContinueGiftManager(giftCenter);
    }

    @Override
    public boolean hasVoidSpace(UserModel fromUser) {
        InKeLog.logInfo("RoomContinueGiftContainerView", "hasVoidSpace:fromUser:" + fromUser);
        if (!this.isBusy()) {
            if (fromUser == null) {
                return false;
            } else {
                RoomContinueGiftView giftView = getGiftViewBySender(fromUser);

                InKeLog.logInfo("RoomContinueGiftContainerView", "hasVoidSpace:giftView:" + giftView);
                if (giftView == null) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean isPlaying() {
        InKeLog.logInfo("RoomContinueGiftContainerView", "isPlaying:gift_one:" + giftViewOne.getVisibility() + "gift_two:" + giftViewTwo.getVisibility());
        // True while either slot is visible.
        if (giftViewOne.getVisibility() == View.VISIBLE
                || giftViewTwo.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBusy() {

        // True when at least one slot is not VISIBLE, and false only when both are showing.
        boolean hasVoidSpace = !(giftViewOne.getVisibility() == View.VISIBLE && giftViewTwo.getVisibility() == View.VISIBLE);

        InKeLog.logInfo("RoomContinueGiftContainerView", "hasVoidSpace:hasVoidSpace:" + hasVoidSpace);

        return hasVoidSpace;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
