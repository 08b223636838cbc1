// Stand-in for part of the TalkingData SDK (not served): the agent's entry point. Events go through the fragment's MetricsHandler to the in-memory EventDispatcher.
package com.tendcloud.tenddata;

import android.content.Context;
import android.os.Message;

import java.util.Map;

public class TCAgent {
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channel) {
        AgentOption.setEnabled(true);
        HandlerProvider.getHandler().post(new DeviceInfoTask(context.getApplicationContext()));
        Logger2.info("init " + appId + " channel " + channel);
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        MetricEvent event = new MetricEvent();
        event.params.put("apiType", 2);
        event.params.put("eventId", eventId);
        if (label != null) {
            event.params.put("eventLabel", label);
        }
        if (params != null) {
            event.params.put("map", params);
        }
        event.params.put("occurTime", String.valueOf(System.currentTimeMillis()));
        Message.obtain(HandlerProvider.getHandler(), 102, event).sendToTarget();
    }
}
