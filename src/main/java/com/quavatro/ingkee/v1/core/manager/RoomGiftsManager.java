/*
 * Buffers incoming room gift messages in four bounded queues and releases them on the main thread
 * once per 300 ms tick. onGiftReceived routes each message. Type 2 messages go to the public
 * queue. Gifts whose catalog GiftModel has type 2 go to the full-screen queue. The rest are routed
 * by resource aid: 5 goes to the continuous queue, 8 goes to normal, and any other aid with
 * animation_id 4 also goes to normal. start() schedules a Timer that posts checkTask and a chat
 * refresh to a main-looper Handler. On each tick, checkTask plays at most one full-screen gift.
 * Otherwise it releases one public message and at most one continuous or normal gift through the
 * GiftContinueManager given to setContinueGiftManager. stop() cancels the timer, empties the
 * queues and drops the room callback.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.entity.room.PublicMessage;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.ui.room.fractory.AnimationGiftFactory;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 礼物对象处理管理类
 * 包含全屏礼物管理，普通礼物管理，连送礼物管理，公聊礼物管理
 * 礼物刷新间隔：全局300ms刷新一次
 */
public class RoomGiftsManager {
    //Handler
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled lazily by getInstance; create() returns separate instances that never touch this
     * field.
     */
    private static RoomGiftsManager instance;

    /**
     * 用户监听房间计时器
     */
    public interface RoomCallback {
        /**
         * 房间定时器回调
         */
        void onRoomTimer();
    }

    /**
     * onGiftReceived keeps each queue at 500 or fewer: when an offer makes the size 501, the head
     * (oldest) message is polled and lost.
     */
    private ConcurrentLinkedQueue<PublicMessage> fullScreenQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PublicMessage> continueQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PublicMessage> normalQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<PublicMessage> publicQueue = new ConcurrentLinkedQueue<>();
    /**
     * Must be set before the first tick that finds the full-screen queue empty, because checkTask
     * calls it without a null check.
     */
    private GiftContinueManager continueManager;
    private WeakReference<RoomCallback> roomCallback;
    /**
     * Non-null only between start() and stop(); start() uses it as the guard against scheduling
     * twice.
     */
    private Timer timer;
    /**
     * Runs on the main thread once per tick. A tick ends early while a full-screen animation
     * plays, and otherwise hands out at most one full-screen gift, or one public message plus one
     * continuous or normal gift.
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // The room callback fires on every tick, before any gift-state check, so it keeps
            // firing even while animations block the queues.
            if (canNotifyRoom()) {
                RoomGiftsManager.this.roomCallback.get().onRoomTimer();
            }

            // While a full-screen animation plays, no queue is drained, including public messages.
            if (AnimationGiftFactory.getInstance().isPlaying()) {
                InKeLog.logInfo(TAG, "checkTask:全屏礼物播放中");
                return;
            }

            if (AppUtils.isQueueNotEmpty(fullScreenQueue)) {
                InKeLog.logInfo(TAG, "checkTask:全屏礼物列表不为空");
                // The message is removed before validation, so one without a gift is discarded. A
                // full-screen gift also takes the whole tick: no public message is released on
                // that tick.
                PublicMessage msg = fullScreenQueue.poll();
                if (msg == null || msg.gift == null)
                    return;


                ServerGiftModel serverGiftModel = msg.gift;
                GiftModel giftModel = GiftManager.getInstance().giftsById.get(serverGiftModel.id);
                playFullScreenGift(msg, giftModel, serverGiftModel);
            } else {
                // Only one public message is released per tick, so with a full queue of 500 it
                // takes 150 seconds to drain.
                PublicMessage msg = publicQueue.poll();
                if (msg != null) {
                    MessageCenter.getInstance().sendMessage(3019, 0, 0, msg);
                }

                // While a continuous gift plays, the head is only peeked, so it stays queued until
                // hasVoidSpace accepts its sender; the normal queue is not served in this state.
                if (continueManager.isPlaying()) { //连送礼物是否正在播放
                    InKeLog.logInfo(TAG, "checkTask:连送礼物播放中");
                    PublicMessage continueGiftMsg = continueQueue.peek();
                    InKeLog.logInfo(TAG, "checkTask:continueGiftMsg:" + continueGiftMsg);
                    if (continueGiftMsg == null || !continueManager.hasVoidSpace(continueGiftMsg.fromUser)) {
                        return;
                    }

                    InKeLog.logInfo(TAG, "checkTask:连送礼物有空位");
                    showContinueGift();
                } else {

                    // When nothing continuous is playing, continuous gifts take priority over
                    // normal ones.
                    if (AppUtils.isQueueNotEmpty(continueQueue)) {
                        InKeLog.logInfo(TAG, "checkTask:连送礼物列表不为空");
                        showContinueGift();
                        return;
                    }

                    if (AppUtils.isQueueNotEmpty(normalQueue)) {
                        InKeLog.logInfo(TAG, "checkTask:普通礼物列表不为空");

                        // The head is peeked, not removed, until it is shown or found invalid.
                        // Invalid heads (no gift, no resources, unknown res_id) are polled so they
                        // cannot block the queue.
                        PublicMessage generalGiftMsg = normalQueue.peek();
                        if (generalGiftMsg == null || generalGiftMsg.gift == null || ResourceManager.getInstance().giftResources == null) {
                            normalQueue.poll();
                            return;
                        }

                        ServerGiftModel serverGiftModel = generalGiftMsg.gift;
                        GiftResourceModel resModel = ResourceManager.getInstance().giftResources.get(serverGiftModel.res_id);

                        if (resModel == null) {
                            normalQueue.poll();
                            return;
                        }

                        // If isBusy returns false, an aid 8 gift stays at the head and is retried
                        // next tick, which also holds back any gif gift queued behind it.
                        if (resModel.aid == 8) {
                            InKeLog.logInfo(TAG, "checkTask:普通礼物");
                            if (continueManager.isBusy()) { //当前的礼物弹框可用
                                InKeLog.logInfo(TAG, "checkTask:普通礼物-有空位");
                                GiftModel giftModel = null;
                                if (GiftManager.getInstance().giftsById != null) {
                                    giftModel = GiftManager.getInstance().giftsById.get(serverGiftModel.id);
                                }
                                if (giftModel == null) {
                                    giftModel = new GiftModel();
                                    giftModel.name = serverGiftModel.name;
                                    giftModel.image = resModel.pic;
                                    giftModel.gold = serverGiftModel.gold;
                                    giftModel.icon = resModel.pic;
                                }
                                continueManager.showGift(giftModel, resModel, generalGiftMsg.fromUser, generalGiftMsg.gift.seq);
                                normalQueue.poll();
                                return;
                            }
                        } else if (resModel.animation_id == 4) {
                            InKeLog.logInfo(TAG, "checkTask:gif礼物");
                            MessageCenter.getInstance().sendMessage(3061, 0, 0, resModel);
                            normalQueue.poll();
                            return;
                        }
                    }
                }
            }
        }

    };


    /**
     * 单例模式
     */
    public static RoomGiftsManager getInstance() {
        if (instance == null) {
            instance = new RoomGiftsManager();
        }
        return instance;
    }

    private RoomGiftsManager() {

    }

    //播放全屏
    private void playFullScreenGift(PublicMessage giftPublicMessage, GiftModel currentGiftModel, ServerGiftModel serverGiftModel) {
        // Returning here drops the gift, since checkTask already polled it from the full-screen
        // queue.
        if (ResourceManager.getInstance().giftResources == null) {
            return;
        }

        GiftResourceModel giftResourceModel = ResourceManager.getInstance().giftResources.get(serverGiftModel.res_id);
        InKeLog.logInfo(TAG, "playFullScreenGift:resModel:" + giftResourceModel);
        if (giftResourceModel == null) {
            return;
        }
        AnimationGiftFactory.AnimationInfo animationInfo = new AnimationGiftFactory.AnimationInfo();
        // Expects the message to carry a fromUser and the caller to pass a non-null GiftModel;
        // neither is null-checked here.
        animationInfo.giftSendTip = giftPublicMessage.content;
        animationInfo.senderPortrait = giftPublicMessage.fromUser.portrait;
        animationInfo.sendPerson = giftPublicMessage.fromUser.nick;
        animationInfo.giftName = currentGiftModel.name;
        animationInfo.animationId = giftResourceModel.aid;
        animationInfo.resourceId = serverGiftModel.res_id;
        animationInfo.roomMessageImage = giftResourceModel.link;
        animationInfo.privateMessageImage = giftResourceModel.pic;
        animationInfo.extraInfo = giftResourceModel.extra;
        animationInfo.taskId = 0L;

        AnimationGiftFactory.getInstance().playAnimation(animationInfo);
    }

    /**
     * 创建数据管理类
     */
    public static RoomGiftsManager create() {
        // Unlike getInstance, each call gives a fresh manager with its own queues, timer and
        // callbacks.
        return new RoomGiftsManager();
    }


    /**
     * 播放连送
     */
    private void showContinueGift() {
        // The message is polled before it is validated, so an invalid one is dropped rather than
        // retried.
        PublicMessage continueGiftMessage = continueQueue.poll();
        if (continueGiftMessage == null || continueGiftMessage.gift == null || GiftManager.getInstance().giftsById == null) {
            return;
        }
        ServerGiftModel serverGiftModel = continueGiftMessage.gift;
        int seq = serverGiftModel.seq;
        // Only sequence numbers of 1 or more are shown; a gift with seq 0 is consumed and silently
        // discarded.
        if (seq >= 1) {
            InKeLog.logInfo(TAG, "onGiftReceived:礼物连送第一次");
            GiftModel giftModel = GiftManager.getInstance().giftsById.get(serverGiftModel.id);
            GiftResourceModel giftResourceModel = ResourceManager.getInstance().giftResources.get(serverGiftModel.res_id);
            continueManager.showGift(giftModel, giftResourceModel, continueGiftMessage.fromUser, continueGiftMessage.gift.seq);
        }
    }

    /**
     * 是否能用更新房间计时器回调
     */
    private boolean canNotifyRoom() {
        // This is false after stop(), which nulls the reference, or once the callback has been
        // collected.
        if (roomCallback == null || roomCallback.get() == null) {
            InKeLog.logInfo(TAG, "canNotifyRoomTimer:回调为空");
            return false;
        }
        return true;
    }

    /**
     * 清空用户ID
     */
    public void clearUserGifts(int userId) {
        // Drops every queued message from the given sender across all four queues, whatever their
        // kind.
        removeUserMessages(fullScreenQueue, userId);
        removeUserMessages(continueQueue, userId);
        removeUserMessages(normalQueue, userId);
        removeUserMessages(publicQueue, userId);
    }


    /**
     * 礼物信息
     */
    public void onGiftReceived(PublicMessage publicMessage) {
        InKeLog.logInfo(TAG, "onGiftReceived:msg:" + publicMessage);
        if (publicMessage == null) {
            InKeLog.logInfo(TAG, "onGiftReceived:消息为空");
            return;
        }

        // Public messages are queued before any resource check, so they are accepted even when no
        // gift resources are loaded or the message has no gift.
        if (publicMessage.type == 2) {
            this.publicQueue.offer(publicMessage);
            if (this.publicQueue.size() > 500) {
                this.publicQueue.poll();
            }
            return;
        }

        // This notification is sent for every non-public message, including ones rejected by the
        // checks below.
        MessageCenter.getInstance().sendMessage(3062, 0, 0, null);

        // Asks for resources to load but drops this gift instead of keeping it for later.
        if (ResourceManager.getInstance().giftResources == null) {
            InKeLog.logInfo(TAG, "onGiftReceived:礼物资源为空");
            ResourceManager.getInstance().ensureLoaded();
            return;
        }

        ServerGiftModel serverGiftModel = publicMessage.gift;
        InKeLog.logInfo(TAG, "onGiftReceived:serverGiftModel:" + serverGiftModel);
        if (serverGiftModel == null) {
            InKeLog.logInfo(TAG, "onGiftReceived:服务端传过来的礼物信息为空");
            return;
        }
        InKeLog.logInfo(TAG, "onGiftReceived:serverGiftModel.name:" + serverGiftModel.name + "serverGiftModel.seq:" + serverGiftModel.seq);
        GiftResourceModel giftResourceModel = ResourceManager.getInstance().giftResources.get(serverGiftModel.res_id);
        InKeLog.logInfo(TAG, "onGiftReceived:resModel:" + giftResourceModel);
        if (giftResourceModel == null) {
            InKeLog.logInfo(TAG, "onGiftReceived:礼物资源为空");
            return;
        }

        // Full-screen status comes from the catalog model's type; if the catalog is empty or lacks
        // the id, the gift falls through to routing by aid.
        if (AppUtils.isSparseArrayNotEmpty(GiftManager.getInstance().giftsById)) {
            InKeLog.logInfo(TAG, "onGiftReceived:礼物列表信息为空");
            GiftModel giftModel = GiftManager.getInstance().giftsById.get(serverGiftModel.id);
            if (giftModel != null) {
                InKeLog.logInfo(TAG, "onGiftReceived:礼物列表无此礼物");
                if (giftModel.type == 2) {
                    InKeLog.logInfo(TAG, "onGiftReceived:全屏礼物");
                    this.fullScreenQueue.offer(publicMessage);
                    if (this.fullScreenQueue.size() > 500) {
                        this.fullScreenQueue.poll();
                    }
                    return;
                }
            }
        }
        switch (giftResourceModel.aid) {
            // Resources with aid 255 are not queued anywhere.
            case 255:
                InKeLog.logInfo(TAG, "onGiftReceived:公聊礼物 无操作");
                break;

            case 5: // 连送图层
                InKeLog.logInfo(TAG, "onGiftReceived:连送礼物，集合大小" + this.continueQueue.size());
                this.continueQueue.offer(publicMessage);
                if (this.continueQueue.size() > 500) {
                    this.continueQueue.poll();
                }
                break;

            case 8: // 普通图层
                InKeLog.logInfo(TAG, "onGiftReceived:普通礼物");
                this.normalQueue.offer(publicMessage);

                if (this.normalQueue.size() > 500) {
                    this.normalQueue.poll();
                }
                break;
            // With any other aid, only resources whose animation_id is 4 are queued (into the
            // normal queue); the rest are dropped.
            default:
                InKeLog.logInfo(TAG, "onGiftReceived:通过aid无法判断");
                if (giftResourceModel.animation_id == 4) {  //gif礼物
                    InKeLog.logInfo(TAG, "onGiftReceived:gif礼物");
                    this.normalQueue.offer(publicMessage);

                    if (this.normalQueue.size() > 500) {
                        this.normalQueue.poll();
                    }
                }
        }
    }


    /**
     * 设置连送控制器
     */
    public void setContinueGiftManager(GiftContinueManager continueManager) {
        this.continueManager = continueManager;
    }

    /**
     * 设置房间回调
     */
    public void setRoomCallback(RoomCallback roomCallback) {
        // Held weakly, so the room timer callback stops once its target is collected; see
        // canNotifyRoom.
        this.roomCallback = new WeakReference<>(roomCallback);
    }

    /**
     * 移除用户消息集合
     */
    public void removeUserMessages(ConcurrentLinkedQueue<PublicMessage> messageList, int userId) {
        if (messageList == null || messageList.size() <= 0) {
            return;
        }
        // A ConcurrentLinkedQueue iterator is weakly consistent, so removing during this loop does
        // not throw. Every queued item must have a non-null fromUser.
        for (PublicMessage item : messageList) {
            if (item.fromUser.id == userId) {
                messageList.remove(item);
            }
        }
    }

    /**
     * 刷新timerTask
     */
    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            InKeLog.logInfo(TAG, "执行一次刷新");
            mainHandler.post(checkTask);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ModelLocator.getChatController().refreshChat();
                }
            });
        }
    }

    /**
     * 开始循环刷新
     */
    public void start() {
        InKeLog.logInfo(TAG, "start:mTimer:" + timer);
        // Repeated calls while running do nothing. Timer.schedule with a 300 ms delay and period
        // gives a first tick after 300 ms and fixed-delay ticks after that.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RefreshTimerTask(), 300L, 300L);
        }
    }

    /**
     * 停止刷新
     */
    public void stop() {
        InKeLog.logInfo(TAG, "stop:mTimer:" + timer);
        if (timer != null) {
            // Cancelling stops future ticks, but a checkTask already posted to the main handler
            // can still run, and it then finds empty queues.
            timer.cancel();
            timer = null;
        }
        //数据集合清空
        this.fullScreenQueue.clear();
        this.continueQueue.clear();
        this.normalQueue.clear();
        this.publicQueue.clear();
        this.roomCallback = null;
    }

    /**
     * 日志
     */
    private static final String TAG = "RoomGiftsManager";

}
