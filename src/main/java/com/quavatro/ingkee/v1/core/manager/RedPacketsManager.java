/*
 * Collects room red-packet messages into a thread-safe queue through a lazily created singleton.
 * onRedPacketReceived drops null messages, posts MessageCenter code 3062 for every other message,
 * and queues only messages whose type is 12. onRedPacketOver resets the processing flag, and
 * clearPackets also empties the queue.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.room.RoomRedPacketMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 房间红包管理类.
 */
public class RedPacketsManager {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 单例.
     */
    private static RedPacketsManager instance;

    /**
     * 红包队列.
     */
    private ConcurrentLinkedQueue<RoomRedPacketMessage> packetQueue = new ConcurrentLinkedQueue<RoomRedPacketMessage>();

    //是否正在处理红包.
    private boolean processing = false;

    private RedPacketsManager() {
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static RedPacketsManager getInstance() {

        if (instance == null) {
            instance = new RedPacketsManager();
        }
        return instance;

    }

    /**
     * 接收到消息.
     */
    public void onRedPacketReceived(final RoomRedPacketMessage msg) {
        InKeLog.logInfo("RoomRedPacketsManager", "onRedPacketReceived:msg:" + msg);
        if (null == msg) {
            InKeLog.logInfo("RoomRedPacketsManager", "onRedPacketReceived:消息为空");
            return;
        }

        // Posted before the type check, so this notification goes out for every non-null message,
        // including types that are not queued.
        MessageCenter.getInstance().sendMessage(3062, 0, 0, null);

        // Messages of any type other than 12 are only announced and never enter the queue.
        if (12 == msg.type) {
            packetQueue.offer(msg);
            InKeLog.logInfo("RoomRedPacketsManager", "onRedPacketReceived:红包");
            return;
        }

    }

    /**
     * 红包处理结束.
     */
    public void onRedPacketOver() {
        InKeLog.logInfo("RoomRedPacketsManager", "onRedPacketOver");
        processing = false;
    }


    /**
     * Empties the queue and resets the processing flag in one call.
     */
    public void clearPackets() {
        if (packetQueue != null) {
            packetQueue.clear();
        }
        processing = false;
    }

}
