/*
 * Forwards continuous-gift display requests and state queries to one weakly held
 * ContinueGiftListener. setListener supplies that listener, and it should be called before the
 * other methods are useful. Each call first checks that the listener is set and still reachable,
 * then delegates to it. If it is not, showGift does nothing and all three queries answer false.
 */
package com.quavatro.ingkee.v1.core.manager;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.entity.user.UserModel;

import java.lang.ref.WeakReference;

/**
 * 连送礼物管理类
 */
public class GiftContinueManager {
    //连送礼物回调监听器
    private WeakReference<ContinueGiftListener> listener;

    /**
     * Instances come only from create(), and each call yields a separate manager that starts with
     * no listener.
     */
    private GiftContinueManager() {
    }

    /**
     * 创建连送管理类
     *
     * @return 连送管理实例
     */
    public static GiftContinueManager create() {
        return new GiftContinueManager();
    }

    /**
     * 展示连送
     */
    public void showGift(GiftModel gift, GiftResourceModel giftResource, UserModel fromUser, int seq) {
        InKeLog.logInfo(TAG_GROUP, "showGift:mContinueGiftListener:" + listener);
        if (listener == null || listener.get() == null) {
            InKeLog.logInfo(TAG_GROUP, "showGift:回调为空");
            return;
        }

        listener.get().showGift(gift, giftResource, fromUser, seq);
    }

    /**
     * 设置连送监听器
     */
    public void setListener(ContinueGiftListener listener) {
        // A WeakReference does not keep the listener alive; once it is collected, every method
        // falls back to its no-listener result, which is also the case for a null argument.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * 是否有空位
     */
    public boolean hasVoidSpace(UserModel fromUser) {
        InKeLog.logInfo(TAG_GROUP, "hasVoidSpace:mContinueGiftListener:" + listener);
        if (listener == null || listener.get() == null) {
            InKeLog.logInfo(TAG_GROUP, "hasVoidSpace:回调为空");
            // RoomGiftsManager's checkTask reads false as no free slot, so the head of its
            // continuous queue stays queued.
            return false;
        }

        return listener.get().hasVoidSpace(fromUser);
    }

    /**
     * 是否播放中
     */
    public boolean isPlaying() {
        InKeLog.logInfo(TAG_GROUP, "isPlaying:mContinueGiftListener:" + listener);
        if (listener == null || listener.get() == null) {
            InKeLog.logInfo(TAG_GROUP, "isPlaying:回调为空");
            // In RoomGiftsManager, false sends checkTask down its idle branch, which may pull from
            // the continuous or normal queue.
            return false;
        }

        return listener.get().isPlaying();
    }

    /**
     * 是否处于繁忙状态
     */
    public boolean isBusy() {
        InKeLog.logInfo(TAG_GROUP, "hasVoidSpace:mContinueGiftListener:" + listener);
        if (listener == null || listener.get() == null) {
            InKeLog.logInfo(TAG_GROUP, "hasVoidSpace:回调为空");
            // In checkTask, an aid 8 normal gift is handed over only when this returns true, so
            // false leaves it waiting at the head of its queue.
            return false;
        }

        return listener.get().isBusy();
    }

    /**
     * Implemented by the code that draws continuous gifts; every call reaches it through
     * GiftContinueManager's null and reachability checks.
     */
    public interface ContinueGiftListener {
        /**
         * 展示礼物
         */
        void showGift(GiftModel giftModel, GiftResourceModel resource, UserModel user, int serverGiftSeq);

        /**
         * 是否有空位
         */
        boolean hasVoidSpace(UserModel user);

        /**
         * 状态
         *
         * @return 是否播放中
         */
        boolean isPlaying();

        /**
         * 状态
         *
         * @return 是否处于繁忙状态
         */
        boolean isBusy();
    }

    private static final String TAG_GROUP = "RoomContinueGiftsManager";
}
