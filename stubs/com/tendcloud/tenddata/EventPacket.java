// Stand-in for part of the TalkingData SDK (not served): the event carried to the metrics handler, and the stage tracer it marks.
package com.tendcloud.tenddata;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

final class EventPacket {
    static class MetricEvent {
        final Map<String, Object> params = new HashMap<String, Object>();
    }

    // stage() is static: the handler calls it on a null reference.
    static final class Tracer {
        private final int stage;
        private long start;

        private Tracer(int stage) {
            this.stage = stage;
        }

        static Tracer stage(int stage) {
            return new Tracer(stage);
        }

        void begin() {
            start = SystemClock.elapsedRealtime();
        }

        void end() {
            Logger2.debug("stage " + stage + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
