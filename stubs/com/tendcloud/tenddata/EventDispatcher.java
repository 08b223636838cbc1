// Stand-in for part of the TalkingData SDK (not served): the event sink; with no collection server here, events are kept in memory and logged.
package com.tendcloud.tenddata;

import java.util.ArrayList;
import java.util.List;

final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final List<EventPacket.MetricEvent> events = new ArrayList<EventPacket.MetricEvent>();

    static EventDispatcher getInstance() {
        return INSTANCE;
    }

    synchronized void post(EventPacket.MetricEvent event) {
        events.add(event);
        Logger2.debug("event " + event.params.get("apiType") + " " + event.params);
    }
}
