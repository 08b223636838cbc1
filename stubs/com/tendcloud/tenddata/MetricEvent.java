// Stand-in for part of the TalkingData SDK (not served): the event a page task posts, the same kind the metrics handler takes.
package com.tendcloud.tenddata;

final class MetricEvent extends EventPacket.MetricEvent {
}
