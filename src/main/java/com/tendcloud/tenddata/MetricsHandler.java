/*
 * Runs on the given Looper and forwards MetricEvent messages with what equal to 102 to
 * EventDispatcher. It drops messages while AgentOption reports the agent disabled, or when the
 * message carries another object.
 */
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 事件/指标处理器（基于 Android Handler）
 */
final class MetricsHandler extends Handler {

    MetricsHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!AgentOption.isEnabled()) {
            return;
        }

        // 检查消息携带对象：必须是 EventPacket.MetricEvent
        if (msg.obj == null || !(msg.obj instanceof EventPacket.MetricEvent)) {
            return;
        }

        EventPacket.MetricEvent me = (EventPacket.MetricEvent) msg.obj;
        // 开始标记
        ((EventPacket.Tracer) null).stage(1).begin();
        switch( msg.what ) {

            // Only code 102 posts. Dispatcher failures are swallowed so that they do not propagate
            // out of handleMessage.
            case 102 :

                try {
                    // 将事件转发给分发器
                    EventDispatcher.getInstance().post(me);
                } catch (Throwable ignore) {
                    // 忽略异常
                }

                break;
        }

        // 结束标记
        ((EventPacket.Tracer) null).stage(1).end();
    }

}
